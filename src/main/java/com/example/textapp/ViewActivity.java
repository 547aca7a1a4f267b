/*
 * Fetches one sample's form data from the server and hands the result to the UI thread.
 * GetDataThread reads the logged-in user's code as the token and calls GetDataById, which uses
 * ProxyService and stores the parsed FormInfo and element list in fields. Every outcome ends with
 * a message of what=1 to handler, which records the error text and calls ShowInfomation.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ViewActivity extends Activity{
	
	 private Context cotxt;					//上下文，用来生成控件
	 private LinearLayout linearLayout;		//主界面布局
	 private ImageButton img_back;
	 private TextView title;
	 private ScrollView sv;
	 private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	 private LinearLayout empty;
	 private ProgressDialog mDialog = null;
	 private FormInfo forminfo = new FormInfo();
	 private String sampleId = "";
	 private String token = "";
	 private String address="";
	 private AppData ad;
	 private String errorStr = "";
	 private boolean isReady = false;
	 private boolean isSuperviseCode = true;
	 
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 empty = new LinearLayout(this);
	 }
	
	 //通过表单编号获取表单的所有数据
	 private void GetDataById(String address, String sampleId, String token) {	
			// The message is obtained before the try so that success, server failure and exception
			// each send exactly one what=1 message.
			Message msg = handler.obtainMessage();
			try{
				ProxyService proxy=new ProxyService();
				ServiceResult sr = proxy.GetSampleInfo(address, token, sampleId);
				if(sr.getOk()){
					isReady=true;
					// rst[0] is the success flag, and rst[1] is the FormInfo when it is true or
					// the error text when it is false; rst[2] is read on both outcomes.
					Object[] rst=  MyFunction.getData(sr.getStream());

					String error ="";
					if((Boolean) rst[0]){
						forminfo = (FormInfo) rst[1];
					}else{
						error=rst[1].toString();
					}
					elementList = (List<ElementInfo>)rst[2];
					msg.what=1;
					Bundle bd = new Bundle();
					errorStr=error;
					bd.putString("error", error);
					bd.putBoolean("successed", (Boolean) rst[0]);
					msg.setData(bd);
					handler.sendMessage(msg);
				}else{
					Bundle bd = new Bundle();
					bd.putString("error", "连接服务器失败!错误码：" + sr.getCode());
					bd.putBoolean("successed", false);
					msg.setData(bd);
					msg.what=1;
					isReady=true;
					handler.sendMessage(msg);
				}
			}catch (Exception e) {
				e.printStackTrace();
				Bundle bd = new Bundle();
				bd.putString("error", "连接服务器出现异常！");
				bd.putBoolean("successed", false);
				msg.setData(bd);
				msg.what=1;
				isReady=true;
				handler.sendMessage(msg);
			}
		}
	 
	 private void ShowInfomation(){
		 
	 }
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
			// Back finishes the activity and returns true to consume the key; every other key gets
			// the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
	
	 class GetDataThread implements Runnable{
			@Override
			public void run() {
				
					String token = ad.getLoginUser().getCode();
					// URLEncoder is applied only when a plus sign is present, for example "a+b"
					// becomes "a%2Bb"; tokens without one pass through unencoded.
					if(token.indexOf("+") != -1)
					{
						token = URLEncoder.encode(token);
					}
					GetDataById(address, sampleId, token);
			}
		}

	
	 //活动结束时关闭对话框
		@Override
		protected void onDestroy(){
			if (mDialog!=null){
				mDialog.dismiss();
			}
			super.onDestroy();
		}
	
	 /**
	  * Created on the thread that builds the activity, so handleMessage runs there rather than on
	  * the worker thread.
	  */
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mDialog.cancel();
					Bundle bundle = msg.getData();
					// The failure paths put their text only in the bundle, so errorStr is
					// refreshed from it here.
					errorStr = bundle.getString("error");
					ShowInfomation();
					break;
				default:
					break;
				}
			}
		};
	
}
