/*
 * A serializable record of rent details made of twelve String fields, each with a plain getter and
 * setter, on top of whatever BaseEntity holds. Values are stored and returned exactly as given,
 * with no parsing, checks or defaults, so null is kept and any numeric or time value stays as text
 * that callers must parse themselves.
 */
package com.welvivel.piaoke.square.zhujinguanli;

import com.welvivel.piaoke.BaseEntity;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance go through Java object serialization, for example as
 * a Serializable extra in an Intent.
 */
public class RentEntity extends BaseEntity implements Serializable {
	/**
	 * Every field stays null until its setter is called; each accessor uses the field name as its
	 * suffix, so getClient_ip reads client_ip and getRent_yue reads rent_yue.
	 */
	private String rent;
	private String owner;
	private String style;
	private String client_ip;
	private String join_time;
	private String rent_time;
	private String accout_type;
	private String accout_number;
	private String rent_remind;
	private String sum_rent;
	private String rent_yue;
	private String rent_redenvelope;
	public String getRent() {
		return rent;
	}
	public void setRent(String rent) {
		this.rent = rent;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getClient_ip() {
		return client_ip;
	}
	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}
	public String getJoin_time() {
		return join_time;
	}
	public void setJoin_time(String join_time) {
		this.join_time = join_time;
	}
	public String getRent_time() {
		return rent_time;
	}
	public void setRent_time(String rent_time) {
		this.rent_time = rent_time;
	}
	public String getAccout_type() {
		return accout_type;
	}
	public void setAccout_type(String accout_type) {
		this.accout_type = accout_type;
	}
	public String getAccout_number() {
		return accout_number;
	}
	public void setAccout_number(String accout_number) {
		this.accout_number = accout_number;
	}
	public String getRent_remind() {
		return rent_remind;
	}
	public void setRent_remind(String rent_remind) {
		this.rent_remind = rent_remind;
	}
	public String getSum_rent() {
		return sum_rent;
	}
	public void setSum_rent(String sum_rent) {
		this.sum_rent = sum_rent;
	}
	public String getRent_yue() {
		return rent_yue;
	}
	public void setRent_yue(String rent_yue) {
		this.rent_yue = rent_yue;
	}
	public String getRent_redenvelope() {
		return rent_redenvelope;
	}
	public void setRent_redenvelope(String rent_redenvelope) {
		this.rent_redenvelope = rent_redenvelope;
	}
	
}
