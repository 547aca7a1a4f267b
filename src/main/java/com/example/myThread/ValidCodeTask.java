/*
 * Checks a supervise code against a project on the server as an AsyncTask. onPreExecute shows a
 * non-cancellable progress dialog on the UI thread. doInBackground makes the ValidSuperviseCode
 * request and returns null for an OK reply or a reason text otherwise. onPostExecute closes the
 * dialog and hands the outcome to IHandle.
 */
package com.example.myThread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 在服务器上验证一个监管码对该工程是否有效且未绑定（ValidSuperviseCode），结束后在 UI 线程调用
 * IHandle.doWork(是否有效, 监管码, 原因)。
 */
public class ValidCodeTask extends AsyncTask<Void, Void, String> {
	public interface IHandle {
		public boolean doWork(boolean isOk, String superviseCode, String msg);
	}

	private Context context;
	private String token;
	private String code;
	private String address;
	private String projectGuid;
	private IHandle handle;
	private ProgressDialog dg;

	public ValidCodeTask(Context context, String token, String code, String address, String projectGuid,
			IHandle handle) {
		this.context = context;
		this.token = token;
		this.code = code;
		this.address = address;
		this.projectGuid = projectGuid;
		this.handle = handle;
		// A plus sign in the token would turn into a space in the request, so such tokens are
		// URL-encoded.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	protected void onPreExecute() {
		dg = new ProgressDialog(context);
		dg.setMessage("正在验证监管码，请稍候...");
		// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
		dg.setCancelable(false);
		dg.show();
	}

	/** 有效时返回 null，否则返回原因 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			ServiceResult sr = new ProxyService().ValidSuperviseCode(address, token, URLEncoder.encode(code, "UTF-8"),
					projectGuid);
			if (!sr.getOk()) {
				return "连接服务器失败！" + sr.getCode();
			}
			StringResult r = new StringResult(sr.getStream());
			sr.close();
			return StringResult.OK.equals(r.getResult()) ? null : r.getRemark();
		} catch (Exception e) {
			e.printStackTrace();
			return "出现异常！" + e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		dg.dismiss();
		// null means valid; any returned text, even an empty remark, counts as invalid. The
		// boolean that doWork returns is ignored.
		handle.doWork(error == null, code, error);
	}
}
