/*
 * Checks the three fields on the UI thread, then runs the request on a worker thread and reports
 * back through a Handler. what 0 means success and closes the screen; anything else shows msg.obj
 * as text. The server address comes from AppData, falling back to the saved config. It is read
 * only in onCreate, so a changed setting takes effect when the screen is opened again.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.StringResult;
import com.example.mytools.ConfigInfo;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 注册新用户：用户名、密码、确认密码，提交到服务器(Regist)
 */
public class RegistActivity extends Activity {

	private EditText et_user, et_pswd, et_pswd2;
	private ProgressDialog mDialog;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		et_user = (EditText) findViewById(R.id.et_regist_user);
		et_pswd = (EditText) findViewById(R.id.et_regist_pswd);
		et_pswd2 = (EditText) findViewById(R.id.et_regist_pswd2);
		address = ((AppData) getApplication()).getAddress();
		if (StringUtils.isNullOrEmpty(address)) {
			ConfigInfo config = ConfigInfoReader.Instance(getApplicationContext()).getConfig();
			// With no config the address stays empty, and the submit check then refuses.
			address = config == null ? "" : config.getAddress();
		}
		findViewById(R.id.bt_regist_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user name is trimmed and the passwords are not, so a password of only spaces
				// counts as filled in.
				String user = et_user.getText().toString().trim();
				String pswd = et_pswd.getText().toString();
				if ("".equals(user) || "".equals(pswd) || "".equals(et_pswd2.getText().toString())) {
					Toast.makeText(getApplicationContext(), "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!pswd.equals(et_pswd2.getText().toString())) {
					Toast.makeText(getApplicationContext(), "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isNullOrEmpty(address)) {
					Toast.makeText(getApplicationContext(), "请先设置登录地址！", Toast.LENGTH_SHORT).show();
					return;
				}
				// mDialog is set before the thread starts because the handler cancels it on the
				// reply.
				mDialog = ProgressDialog.show(RegistActivity.this, "注册", "正在注册，请稍候...");
				new Thread(new RegistThread(user, pswd)).start();
			}
		});
	}

	/** 注册线程：用户名和密码按登录时的方式编码后提交 */
	class RegistThread implements Runnable {
		private String user, pswd;

		RegistThread(String user, String pswd) {
			this.user = user;
			this.pswd = pswd;
		}

		@Override
		public void run() {
			// Starts as a failure (what 1); only an OK result from the server sets what 0.
			Message msg = handler.obtainMessage(1);
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				// The password gets a fixed prefix, is hashed with MD5 and is Base64-encoded
				// without line breaks.
				String encodepswd = Base64.encodeToString(md5.digest(("P%y2K&ja" + pswd).getBytes()), Base64.NO_WRAP);
				// Both values are URL-encoded with the platform default charset before sending.
				ServiceResult sr = new ProxyService().Regist(address, URLEncoder.encode(user), URLEncoder.encode(encodepswd));
				if (sr.getOk()) {
					StringResult rst = new StringResult(sr.getStream());
					// The stream is closed once the result has been parsed from it.
					sr.close();
					if (StringResult.OK.equals(rst.getResult())) {
						msg.what = 0;
					} else {
						// On a refusal, the server's remark becomes the message shown.
						msg.obj = rst.getRemark();
					}
				} else {
					msg.obj = "连接服务器失败！错误码：" + sr.getCode() + "，消息：" + sr.getMessage();
				}
			} catch (Exception e) {
				// Any exception, such as a missing MD5 algorithm or a network error, becomes a
				// message, so the handler always gets a reply.
				e.printStackTrace();
				msg.obj = "连接服务器异常！" + e.getMessage();
			}
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for both outcomes.
			mDialog.cancel();
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
