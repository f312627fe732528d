/*
 * Serializable holder that groups ad banners and menu entries, both as AdvEntity lists, with a
 * list of ProductEntity items; each list stays null until its setter is called, and the getters
 * return the stored list itself.
 */
package com.welvivel.piaoke.views.viewpager.entity;

import com.welvivel.piaoke.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListEntity  extends BaseEntity  implements Serializable  {
	
	private ArrayList<AdvEntity> advs;
	private ArrayList<AdvEntity> menu;
	private ArrayList<ProductEntity> list;
	
	public ArrayList<AdvEntity> getAdvs() {
		return advs;
	}
	public void setAdvs(ArrayList<AdvEntity> advs) {
		this.advs = advs;
	}
	public ArrayList<AdvEntity> getMenu() {
		return menu;
	}
	public void setMenu(ArrayList<AdvEntity> menu) {
		this.menu = menu;
	}
	public ArrayList<ProductEntity> getList() {
		return list;
	}
	public void setList(ArrayList<ProductEntity> list) {
		this.list = list;
	}

	
}
