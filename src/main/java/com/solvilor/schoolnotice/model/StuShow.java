/*
 * Holds one student performance record as a plain bean whose getters and setters pass values
 * through unchanged. well is the praise flag, so false covers any record not marked as praise, and
 * read marks whether the record has been seen. Both booleans start false for a new instance.
 */
package com.solvilor.schoolnotice.model;

/**
 * 一条学生表现
 */
public class StuShow {
	private String id;
	private String title;
	private String content;
	private String conUrl;
	private String time;
	private boolean well;// 表扬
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConUrl() {
		return conUrl;
	}

	public void setConUrl(String conUrl) {
		this.conUrl = conUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isWell() {
		return well;
	}

	public void setWell(boolean well) {
		this.well = well;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
