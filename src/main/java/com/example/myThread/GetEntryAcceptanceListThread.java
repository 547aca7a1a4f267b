/*
 * Requests the entry-acceptance material list for a project, sample type and date range, then
 * reports back through the Handler. run parses the reply into an EntryMaterialResult; on success
 * it sends what 1 with the data, otherwise what 0 with a message. Both outcomes use the same
 * "result" key, holding serializable data on success and a String on failure, so a receiver must
 * check what before reading it.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.EntryMaterialResult;
import com.example.classes.PersonTaskResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetEntryAcceptanceListThread implements Runnable{
	
	private String address = "";
	private String token;
	private String projectGuid;
	private String sampleType;
	private String startDate;
	private String endDate;
	private Handler handler;

	
	public GetEntryAcceptanceListThread(String address, String token,
			String projectGuid,String sampleType,String startDate,String endDate,Handler handler) {
		super();
		this.token = token;
		this.address = address;
		this.projectGuid = projectGuid;
		this.sampleType = sampleType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.handler = handler;
		// '+' triggers encoding of the whole token, e.g. "a+b" becomes "a%2Bb"; tokens without a
		// plus pass unchanged.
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
			// startDate and endDate are passed through as given; no format or order check happens
			// here.
			ServiceResult r = proxy.GetEntryAcceptanceList(address, token, projectGuid,sampleType,startDate,endDate);
			if(r.getOk()){
				EntryMaterialResult data = new EntryMaterialResult(r.getStream());
				r.getStream().close();
				if(!data.getResult().equals(PersonTaskResult.OK)){
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", data.getData());
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！"+ r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！"+ e.getMessage());
			msg.setData(bundle);			
			handler.sendMessage(msg);
		}
	}
}
