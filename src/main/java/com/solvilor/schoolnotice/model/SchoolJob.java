/*
 * Holds one homework item as a plain bean whose getters and setters pass values through unchanged.
 * It has no subject field, so the subject a job belongs to is not recorded here; read starts
 * false.
 */
package com.solvilor.schoolnotice.model;

/**
 * 一条作业
 */
public class SchoolJob {
	private String id;
	private String title;
	private String time;
	private String conUrl;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getConUrl() {
		return conUrl;
	}

	public void setConUrl(String conUrl) {
		this.conUrl = conUrl;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
