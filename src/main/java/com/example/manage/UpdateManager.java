/*
 * Checks the server for a newer app version and, if the user agrees, downloads and installs it.
 * checkUpdate asks GetAppVersion on a background thread and compares the reply's version code with
 * the installed one; a newer code sets the app-data flag and posts message 0, so the prompt
 * appears on the handler's thread. Accepting the prompt starts downloadApk, which streams the
 * DownloadApk body into update.apk in the app's external files folder and posts 1 on success or 2
 * with a reason. Message 1 starts the installer for a result; installApk reopens a file already
 * downloaded.
 */
package com.example.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.entitybase.DataPacket;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检查更新：向服务器询问最新版本(GetAppVersion)，比本程序版本新时提示更新，
 * 下载安装包(DownloadApk)到程序目录后启动安装(请求码 2018)。
 */
public class UpdateManager {
	public static final int INSTALL_REQUEST = 2018;
	private Context context;
	private String address;
	private AppData ad;
	private String versionName;
	private ProgressDialog dialog;
	private File apkFile;

	public UpdateManager(Context context, String address, AppData ad) {
		this.context = context;
		this.address = address;
		this.ad = ad;
		// Each download overwrites this one file, and installApk reads it.
		this.apkFile = new File(context.getExternalFilesDir(null), "update.apk");
	}

	/**
	 * Created on the constructing thread, so messages posted by the worker threads run there; that
	 * thread needs a Looper, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 有新版本
				showNoticeDialog();
				break;
			case 1:// 下载完成
				dialog.dismiss();
				((Activity) context).startActivityForResult(getInstallIntent(), INSTALL_REQUEST);
				break;
			case 2:// 下载失败
				dialog.dismiss();
				Toast.makeText(context, "下载更新失败！" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 检查更新（在后台线程询问服务器） */
	public void checkUpdate() {
		// With no server address there is no check at all.
		if (address == null || address.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceResult sr = new ProxyService().GetAppVersion(address);
				// A failed request is dropped without telling the user.
				if (!sr.getOk()) {
					return;
				}
				try {
					VersionResult v = new VersionResult();
					v.Deserialize(DataPacket.htmlDecode(sr.getStream()));
					int local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Example: server code 12 against installed 11 prompts the user; equal codes,
					// or a Result other than "OK", do not.
					if ("OK".equals(v.result) && v.versionCode > local) {
						versionName = v.versionName;
						ad.setHaveNewVersion(true);
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(context).setTitle("软件更新").setMessage("发现新版本" + versionName + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						downloadApk();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk() {
		dialog = ProgressDialog.show(context, "", "正在下载更新...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as the failure message, so every path that does not reach what = 1
				// reports failure.
				Message msg = handler.obtainMessage(2);
				ServiceResult sr = new ProxyService().DownloadApk(address);
				if (sr.getOk()) {
					try {
						InputStream in = sr.getStream();
						FileOutputStream out = new FileOutputStream(apkFile);
						byte[] buf = new byte[8192];
						// Copies in 8 KB chunks until read returns no more bytes.
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						sr.close();
						msg.what = 1;
					} catch (IOException e) {
						msg.obj = e.getMessage();
					}
				} else {
					msg.obj = sr.getMessage();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Intent getInstallIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		return intent;
	}

	/** 安装已下载的安装包 */
	public void installApk() {
		// Does nothing when update.apk is absent.
		if (apkFile.exists()) {
			context.startActivity(getInstallIntent());
		}
	}

	/** 版本回复：<Data><VersionCode/><VersionName/></Data> */
	private static class VersionResult extends DataPacket {
		String result;
		int versionCode;
		String versionName;

		@Override
		public String GetRootName() {
			return "Message";
		}

		@Override
		public void XMLDecodeProperty(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
			// Reads the Result, VersionCode and VersionName children. A non-numeric VersionCode
			// throws NumberFormatException, which checkUpdate catches and treats as no update.
			if ("Result".equals(name)) {
				result = parser.nextText();
			} else if ("VersionCode".equals(name)) {
				versionCode = Integer.parseInt(parser.nextText());
			} else if ("VersionName".equals(name)) {
				versionName = parser.nextText();
			}
		}
	}
}
