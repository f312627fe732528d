// Stands in for the Baidu map SDK (com.baidu.mapapi.search.route.TransitRoutePlanOption), which no registry serves.
package com.baidu.mapapi.search.route;

/**
 * A transit search: from, to, and the city it runs in.
 */
public final class TransitRoutePlanOption {
	PlanNode from;
	PlanNode to;
	String city;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}
}
