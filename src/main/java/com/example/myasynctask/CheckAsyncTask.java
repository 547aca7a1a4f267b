/*
 * Base for pre-entry checks. An OK reply passes its ErrorCode through as what, any other Result
 * gives -1, and the remark and the Intent to launch travel along. Subclasses supply only the
 * request.
 */
package com.example.myasynctask;

import android.content.Intent;

import com.example.classes.StringResult;

/**
 * 进入功能前的检查：回复 Message 的 ErrorCode 为 what（0 通过，>0 提示后通过，<0 拒绝），
 * Remark 为提示；data 为要启动的 Intent
 */
public abstract class CheckAsyncTask extends ProxyAsyncTask<Intent> {
	private Intent intent;

	public CheckAsyncTask(IActivityAsyncTask activity, int reqCode, String token, String address, Intent intent) {
		super(activity, reqCode, token, address);
		this.intent = intent;
	}

	@Override
	protected PostResult<Intent> read(StringResult r) {
		PostResult<Intent> pr = new PostResult<Intent>();
		pr.what = StringResult.OK.equals(r.getResult()) ? r.getErrorCode() : -1;
		pr.msg = r.getRemark();
		pr.data = intent;
		return pr;
	}
}
