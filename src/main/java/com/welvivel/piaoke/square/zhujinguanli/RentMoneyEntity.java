/*
 * Holds a rent-management reply: BaseEntity's common fields plus either a rent record or a payment
 * order number, depending on which call produced it.
 */
package com.welvivel.piaoke.square.zhujinguanli;

import com.welvivel.piaoke.BaseEntity;

import java.io.Serializable;

/**
 * 租金管理接口的返回: data 为租金记录 (query/update), order_no 为支付订单号 (create_order)
 */
public class RentMoneyEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private RentEntity data;
	private String order_no;

	public RentEntity getData() {
		return data;
	}

	public String getOrder_no() {
		return order_no;
	}
}
