/*
 * Callback interface whose one method hands its implementer an int view value.
 */
package com.solvilor.greenw.student.interfaces;

public interface OnViewChangeListener {
	void OnViewChange(int view);
}
