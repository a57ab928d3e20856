/*
 * Describes one school resource file as it moves from an online listing entry to a local file. url
 * is where the file is fetched from; after a download, path holds the saved file's absolute
 * location and complete is true. size and time are plain strings passed through unchanged, and
 * type holds an int code.
 */
package com.solvilor.schoolnotice.model;

/**
 * 一个校本资源文件，type 为 ConstantUtil 的 RS_TYPE_*
 */
public class SchoolResource {
	private String id;
	private String name;
	private String url;
	private boolean complete;
	private String size;
	private String time;
	private int type;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
