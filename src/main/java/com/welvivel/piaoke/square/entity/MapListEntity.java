/*
 * Holds a list of MapEntity items inside a BaseEntity, with a plain getter and setter.
 */
package com.welvivel.piaoke.square.entity;

import com.welvivel.piaoke.BaseEntity;

import java.util.ArrayList;

public class MapListEntity extends BaseEntity{
	private ArrayList<MapEntity> list;
	

	public ArrayList<MapEntity> getList() {
		return list;
	}

	public void setList(ArrayList<MapEntity> list) {
		this.list = list;
	}

	
}
