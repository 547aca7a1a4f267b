/*
 * Fetches the state of one sample by guid and posts the result to the Handler, using message codes
 * chosen by the caller. The constructor takes ok and error values. run starts with what set to
 * error, parses the reply into a SampleOneResult, and switches what to ok only when the result
 * equals "OK", putting the data under "Sample".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.SampleOneResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetSampleStateThread implements Runnable{

	private String address = "";
	private String token, guid;
	private Handler handler;
	private int ok = 0;
	private int error = 0;
	
	public GetSampleStateThread(String address, String token, String guid,Handler handler,int ok,int error) {
		super();
		this.token = token;
		this.address = address;
		this.guid = guid;
		this.handler = handler;
		this.ok = ok;
		this.error = error;
		// Same '+' rule as the other request threads; e.g. "t+1" becomes "t%2B1".
		if(this.token.indexOf("+")!=-1){
			this.token = URLEncoder.encode(this.token);
		}
	}
	
	
	@Override
	public void run() {
		
		Message msg = handler.obtainMessage();
		// Defaulting to the caller's error code means no failure branch below needs its own what
		// assignment.
		msg.what = error;
			
		
		try {
			
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetSampleState(address, token, guid);
			if(r.getOk()){
				SampleOneResult data = new SampleOneResult(r.getStream());
				r.getStream().close();
				
				if(!data.getResult().equals("OK")){
					Bundle bundle = new Bundle();
					bundle.putString("error", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("Sample", data.getData());
					msg.setData(bundle);
					msg.what = ok;
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("error", "连接服务器失败！"+ r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("error", "出现异常！"+ e.getMessage());
			msg.setData(bundle);		
			handler.sendMessage(msg);
		}
	}
	

}
