/*
 * Loads the equipment list for one found task and posts it to the Handler. After
 * ProxyService.GetFoundEquips succeeds and the FoundEquipResult reports OK, it sends what 3 with
 * the list under FOUNDEQUIPLIST and the task guid under FOUNDTASKGUID. Every failure sends what 0
 * with a "result" string.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.FoundEquipResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetFoundEquipsThread implements Runnable{

	private String address = "";
	private String token, taskGuid;
	public static final String FOUNDEQUIPLIST = "FoundEquipList";
	public static final String FOUNDTASKGUID = "FoundTaskGuid";
	private Handler handler;
	

	public GetFoundEquipsThread(String address, String token, String taskGuid,Handler handler) {
		super();
		this.token = token;
		this.address = address;
		this.taskGuid = taskGuid;
		this.handler = handler;
		// A token with '+' is encoded whole before any request, e.g. "x+y" becomes "x%2By".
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
			ServiceResult r = proxy.GetFoundEquips(address, token, taskGuid);
			if(r.getOk()){
				FoundEquipResult data = new FoundEquipResult(r.getStream());
				r.getStream().close();
				
				if(!data.getResult().equals(FoundEquipResult.OK)){
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable(FOUNDEQUIPLIST, data.getData());
					// The reply carries taskGuid, pairing the list with the task that was
					// requested.
					bundle.putString(FOUNDTASKGUID, taskGuid);
					msg.setData(bundle);
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！"+ r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception from the request, the parsing or the stream close lands here and
			// becomes a what 0 message with the exception text.
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！"+ e.getMessage());
			msg.setData(bundle);			
			handler.sendMessage(msg);
		}
	}
	

}
