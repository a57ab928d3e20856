/*
 * Holds one school news or class news message as a plain bean. Every field is set and read through
 * its own getter and setter with no checks or conversion, so strings such as time keep whatever
 * form the caller gives. read is false for a new instance until setRead is called.
 */
package com.solvilor.schoolnotice.model;

/**
 * 校园信息、班级新闻的一条消息
 */
public class SchoolInfo {
	private String id;
	private String title;
	private String content;
	private String time;
	private String imgUrl;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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
