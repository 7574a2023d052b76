/*
 * Holds one podcast's name, image URL, description and id, set at construction and read through
 * getters.
 */
package com.fenrobex.podbay;

public class CastItem {
	
	private String name, desc, id;
	private String url;
	
	/**
	 * The copy is a separate object with the same strings. CastItem has no equals override, so
	 * list lookups by object will not match it, only comparisons by id.
	 */
	public CastItem(CastItem object) {
		// Duplicate CastItem
		this.name = object.getCastName();
		this.url = object.getImageUrl();
		this.desc = object.getCastDescription();
		this.id = object.getCastId();
	}
	
	public CastItem(String name, String url, String desc, String id) {
		this.name = name;
		this.url = url;
		this.desc = desc;
		this.id = id;
	}
	
	public String getCastName() {
		return this.name;
	}
	
	public String getCastDescription() {
		return this.desc;
	}
	
	public String getImageUrl() {
		return this.url;
	}
	
	public String getCastId() {
		return this.id;
	}
}
