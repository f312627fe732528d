/*
 * Holds a company's id, name, address and coordinates, and is Serializable for Intent extras. The
 * text fields have setters. Latitude and longitude are read-only and stay 0.0 unless the parser
 * fills them.
 */
package com.welvivel.piaoke.userinfo.addcompany.entity;

import java.io.Serializable;

public class CompanyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String address;
	private double lat;
	private double lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
