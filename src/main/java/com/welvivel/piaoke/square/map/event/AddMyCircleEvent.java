/*
 * Carries a radius and a flag for whether it concerns a company. Both are set through the
 * constructor.
 */
package com.welvivel.piaoke.square.map.event;

public class AddMyCircleEvent {
	public AddMyCircleEvent(boolean is_company,int radirs) {
		this.radirs = radirs;
		setIs_company(is_company);
	}

	private int radirs = 0;
	private boolean is_company = false;

	public int getRadirs() {
		return radirs;
	}

	public void setRadirs(int radirs) {
		this.radirs = radirs;
	}

	public boolean isIs_company() {
		return is_company;
	}

	public void setIs_company(boolean is_company) {
		this.is_company = is_company;
	}
}
