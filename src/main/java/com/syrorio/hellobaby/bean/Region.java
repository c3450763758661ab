/*
 * A named region with an id; a province holds its cities in children.
 */
package com.syrorio.hellobaby.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省或市，省的children是它的市
 */
public class Region {
	private int id;
	private String name;
	/**
	 * Initialised empty, so getChildren never returns null and callers can add to it directly.
	 */
	private List<Region> children = new ArrayList<Region>();

	public Region(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Region> getChildren() {
		return children;
	}
}
