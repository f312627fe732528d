/*
 * Parses a subway-line response into BaseEntity's common fields plus the line numbers as a list of
 * boxed Integers.
 */
package com.welvivel.piaoke.square.entity;

import com.welvivel.piaoke.BaseEntity;

import java.util.ArrayList;

/**
 * 一个城市的地铁线路号
 */
public class SubWayLineEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private ArrayList<Integer> lines;

	public ArrayList<Integer> getLines() {
		return lines;
	}
}
