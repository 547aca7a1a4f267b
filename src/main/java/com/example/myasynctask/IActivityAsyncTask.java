/*
 * Callback contract that lets a background task borrow the caller's progress dialog and report its
 * result.
 */
package com.example.myasynctask;

import android.app.ProgressDialog;

/**
 * 由发起后台任务的 Activity 实现：任务显示它的进度框，结束后以请求码回调 onPostExecute
 */
public interface IActivityAsyncTask {
	ProgressDialog getProgressDialog();

	void onPostExecute(int reqCode, Object result);
}
