/*
 * Runs one server query off the UI thread for an IActivityAsyncTask caller. onPreExecute shows the
 * caller's dialog. doInBackground lets the subclass's call choose the ProxyService request and its
 * read turn a successful reply into a PostResult. onPostExecute dismisses the dialog and hands the
 * result back with reqCode. Subclasses supply only call and read.
 */
package com.example.myasynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 菜单的后台查询：显示调用者的进度框，调用服务器，读回复的 Message，结束后交给
 * IActivityAsyncTask.onPostExecute(reqCode, PostResult)。失败时 what 为 -1，msg 为原因。
 */
public abstract class ProxyAsyncTask<T> extends AsyncTask<Void, Void, PostResult<T>> {
	protected IActivityAsyncTask activity;
	protected int reqCode;
	protected String token;
	protected String address;
	private ProgressDialog dg;

	public ProxyAsyncTask(IActivityAsyncTask activity, int reqCode, String token, String address) {
		this.activity = activity;
		this.reqCode = reqCode;
		this.token = token;
		this.address = address;
		// Only tokens that contain '+' are URL-encoded, so the plus reaches the server as itself
		// rather than as a form-decoded space; other tokens pass unchanged.
		if (this.token != null && this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	/** 调用服务器 */
	protected abstract ServiceResult call(ProxyService proxy);

	/** 由回复 Message 得出结果 */
	protected abstract PostResult<T> read(StringResult r);

	@Override
	protected void onPreExecute() {
		dg = activity.getProgressDialog();
		dg.setMessage("正在查询，请稍候...");
		dg.show();
	}

	@Override
	protected PostResult<T> doInBackground(Void... params) {
		PostResult<T> pr = new PostResult<T>();
		// what starts at -1 so every path that does not return read's result reports failure.
		pr.what = -1;
		try {
			ServiceResult sr = call(new ProxyService());
			if (sr.getOk()) {
				StringResult r = new StringResult(sr.getStream());
				sr.close();
				return read(r);
			}
			// The code from ServiceResult is appended, for example 连接服务器失败！404 for an HTTP 404
			// reply.
			pr.msg = "连接服务器失败！" + sr.getCode();
		} catch (Exception e) {
			e.printStackTrace();
			pr.msg = "出现异常！" + e.getMessage();
		}
		return pr;
	}

	@Override
	protected void onPostExecute(PostResult<T> result) {
		// dg was set in onPreExecute, which AsyncTask runs on the UI thread before this method.
		dg.dismiss();
		activity.onPostExecute(reqCode, result);
	}
}
