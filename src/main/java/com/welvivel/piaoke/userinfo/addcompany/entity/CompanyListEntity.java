/*
 * Holds a server reply that carries a list of companies and a single company, on top of the fields
 * inherited from the base entity, and is marked serializable.
 */
package com.welvivel.piaoke.userinfo.addcompany.entity;

import com.welvivel.piaoke.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyListEntity extends BaseEntity implements Serializable {
	private ArrayList<CompanyEntity> list;
	private CompanyEntity company;

	public ArrayList<CompanyEntity> getList() {
		return list;
	}

	public void setList(ArrayList<CompanyEntity> list) {
		this.list = list;
	}

	public CompanyEntity getCompany() {
		return company;
	}

	public void setCompany(CompanyEntity company) {
		this.company = company;
	}
}
