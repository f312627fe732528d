/*
 * Wraps a single float taken from one route entry; the same type carries both durations and
 * distances.
 */
package com.welvivel.piaoke.square.entity;

import java.io.Serializable;

/**
 * 一段路程的时间(秒)或距离(米)
 */
public class ShiJianElementEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private float value;

	public float getValue() {
		return value;
	}
}
