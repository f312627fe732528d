/*
 * Serializable BaseEntity pairing two ShiJianElementEntity values, one for duration and one for
 * distance. Each has a plain getter and setter with no checks.
 */
package com.welvivel.piaoke.square.entity;

import com.welvivel.piaoke.BaseEntity;

import java.io.Serializable;

public class ShiJianCountEntity extends BaseEntity implements Serializable{
	private ShiJianElementEntity duration;
	private ShiJianElementEntity distance;
	public ShiJianElementEntity getDistance() {
		return distance;
	}
	public void setDistance(ShiJianElementEntity distance) {
		this.distance = distance;
	}
	public ShiJianElementEntity getDuration() {
		return duration;
	}
	public void setDuration(ShiJianElementEntity duration) {
		this.duration = duration;
	}
	
}
