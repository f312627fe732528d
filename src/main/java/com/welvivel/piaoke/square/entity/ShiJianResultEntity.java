/*
 * Serializable BaseEntity wrapping a list of ShiJianCountEntity elements. The list stays null
 * until the setter is called.
 */
package com.welvivel.piaoke.square.entity;

import com.welvivel.piaoke.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShiJianResultEntity extends BaseEntity implements Serializable{
	private ArrayList<ShiJianCountEntity> elements;

	public ArrayList<ShiJianCountEntity> getElements() {
		return elements;
	}

	public void setElements(ArrayList<ShiJianCountEntity> elements) {
		this.elements = elements;
	}
	
	
}
