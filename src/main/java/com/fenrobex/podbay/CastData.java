/*
 * Holds a podcast's feed URL, name and optional id as fixed values. The two-argument constructor
 * leaves the id null, so getCastId then returns null.
 */
package com.fenrobex.podbay;

public class CastData {
	
	private String url = null;
	private String name = null;
	private String id = null;
	
	public CastData(String url, String name) {
		this.url = url;
		this.name = name;
	}
	
	public CastData(String url, String name, String id) {
		this.url = url;
		this.name = name;
		this.id = id;
	}
	
	public String getCastId() {
		return this.id;
	}
	
	public String getCastName() {
		return name;
	}
	
	public String getCastUrl() {
		return this.url;
	}
	
}
