/*
 * Declares add, delete, update and list operations for stored file records, each exchanging
 * SchoolResource objects with the store.
 */
package com.solvilor.schoolnotice.db;

import com.solvilor.schoolnotice.model.SchoolResource;

import java.util.List;

/**
 * 文件数据库增删改查借口
 * 
 */
public interface FileDao {

	public boolean addFile(SchoolResource sr);

	public boolean deleteFile(SchoolResource sr);

	public boolean updateFile(SchoolResource sr);

	public List<SchoolResource> getFiles();

}
