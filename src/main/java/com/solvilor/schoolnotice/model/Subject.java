/*
 * Pairs a subject's id with its display name. Both fields are final, so an instance never changes
 * after construction.
 */
package com.solvilor.schoolnotice.model;

import java.io.Serializable;

/**
 * 作业的科目
 */
public class Subject implements Serializable {
	private final String id;
	private final String name;

	public Subject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
