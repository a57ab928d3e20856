/*
 * Wraps a ScheduleVO as a draggable desktop icon and turns its integer flags into the two
 * permissions the drag code checks.
 */
package com.solvilor.greenw.student.drap.model;

import com.solvilor.greenw.student.db.ScheduleVO;

/**
 * 拖动页面中的一个应用图标
 */
public class Node {
	private final ScheduleVO app;

	public Node(ScheduleVO app) {
		this.app = app;
	}

	public ScheduleVO getApp() {
		return app;
	}

	public String getPackageName() {
		return app.getPackageName();
	}

	/**
	 * 可拖到删除区卸载：允许删除并且家长允许孩子卸载（卸载标志 0）
	 */
	public boolean canDelete() {
		// Example: delFlag 1 with uninstallFlag 1 is not deletable.
		return app.getDelFlag() == 1 && app.getUninstallFlag() == 0;
	}

	public boolean canBeChange() {
		return app.getChangeFlag() == 1;
	}
}
