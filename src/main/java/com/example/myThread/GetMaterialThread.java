/*
 * Fetches the material category list from the server and posts it to the Handler. The token is
 * encoded inside run, then handed to GetMaterialServer, which asks ProxyService for the list and
 * lets MyFunction.getMaterialType parse the stream. The parse returns an array with a Boolean
 * success flag at index 0 and, at index 1, either the error text or the serializable data.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.MyFunction;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.Serializable;
import java.net.URLEncoder;

public class GetMaterialThread implements Runnable{
	
	private String address;
	private String token;
	private Handler handler;
	
	
	public GetMaterialThread(String address, String token, Handler handler) {
		super();
		this.address = address;
		this.token = token;
		this.handler = handler;
	}


	@Override
	public void run() {
		// Once encoded, the token has no '+' left, so a second run would not encode it again.
		if(token.indexOf("+")!=-1){
			token = URLEncoder.encode(token);
		}
		GetMaterialServer(token);
	}
	
		
	/**
	 *   获取材料类别
	 */
	private boolean GetMaterialServer(String token){

		
		Message msg = handler.obtainMessage();	
		
		try {
			ProxyService proxy = new ProxyService();	
			ServiceResult sr = proxy.GetMatCateInfoList(address, token);
			if(sr.getOk()){
				
				Object rst[] = MyFunction.getMaterialType(sr.getStream());
				sr.close();
				
				Bundle bundle = new Bundle();
				// rst[0] must hold a Boolean; the cast fails for anything else, and that exception
				// is caught below.
				if(!(Boolean)rst[0]){
					bundle.putString("error",  rst[1].toString());
					msg.setData(bundle);
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
					bundle.putSerializable("result", (Serializable)rst[1]);
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}

			}else{
				Bundle bundle = new Bundle();
				bundle.putString("error",  "连接服务器失败！"+ sr.getCode());
				msg.setData(bundle);
				msg.what = 0;
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("error",  "连接服务器异常！"+ e.getMessage());
			msg.setData(bundle);
			msg.what = 0;
			handler.sendMessage(msg);
		}
		
		// The return value is true on every path, including failures.
		return true;
		}
		

}
