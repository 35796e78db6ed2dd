/*
 * Callback that receives a task list and whether items were inserted or removed.
 */
package com.cyvolio.appmarket.downloadengine;

import java.util.List;

public interface OnTaskListSizeChangedListener {
	public void onChanged(List taskList, boolean insertedOrRemoved);
}
