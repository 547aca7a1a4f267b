/*
 * Fetches the dynamic UI view list for one id on a worker thread and posts the outcome to the
 * Handler. run calls ProxyService.GetDynUI and parses the stream into a UIViewResult. On success
 * it sends what 1 with the list under UIVIEWLISTKEY. A bad result code, a failed connection or any
 * exception sends what 0 with an "error" string.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.PersonTaskResult;
import com.example.classes.UIViewResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetDynUIThread implements Runnable{

	private String address = "";
	private String token, id;
	public static final String UIVIEWLISTKEY = "UIViewList";
	private Handler handler;
	
	public GetDynUIThread(String address, String token, String id,Handler handler) {
		super();
		this.token = token;
		this.address = address;
		this.id = id;
		this.handler = handler;
		// Same token rule as the other request threads: only a token holding '+' is URL-encoded.
		if(this.token.indexOf("+")!=-1){
			this.token = URLEncoder.encode(this.token);
		}
	}
	
	
	@Override
	public void run() {
		
		Message msg = handler.obtainMessage();
		msg.what = 0;
			
		
		try {
			
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetDynUI(address, token, id);
			if(r.getOk()){
				UIViewResult data = new UIViewResult(r.getStream());
				// The stream is closed after UIViewResult has read it, and only on this path.
				r.getStream().close();
				
				if(!data.getResult().equals(PersonTaskResult.OK)){
					Bundle bundle = new Bundle();
					bundle.putString("error", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable(UIVIEWLISTKEY, data.getData());
					msg.setData(bundle);
					msg.what = 1;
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
