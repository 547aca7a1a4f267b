/*
 * Requests one page of material suppliers for a project and sample type, filtered by a keyword,
 * and posts the outcome to the Handler. run calls ProxyService.GetSupplierList, parses the stream
 * into a MatSupplierResult, and sends what 1 with the data on an OK result. Any other result code,
 * a failed connection or an exception sends what 0. Every branch stores its payload under the
 * single "result" key, so the receiver must read what first to know whether that value is data or
 * a message.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.MatSupplierResult;
import com.example.classes.PersonTaskResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetSupplierListThread implements Runnable{
	
	private String address = "";
	private String token;
	private String projectGuid;
	private String sampleType;
	private String keyWord;
	private int pageNum;
	
	private Handler handler;

	
	public GetSupplierListThread(String address, String token,
			String projectGuid,String sampleType,String keyWord,int pageNum,Handler handler) {
		super();
		this.token = token;
		this.address = address;
		this.projectGuid = projectGuid;
		this.sampleType = sampleType;
		this.keyWord = keyWord;
		this.pageNum = pageNum;
		this.handler = handler;
		// Only a token containing '+' is encoded, e.g. "k+v" becomes "k%2Bv".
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
			// keyWord (encoded by ProxyService) and pageNum go to the server. The page number is not
			// range-checked here.
			ServiceResult r = proxy.GetSupplierList(address, token, projectGuid,sampleType,keyWord,pageNum);
			if(r.getOk()){
				MatSupplierResult data = new MatSupplierResult(r.getStream());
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
			// Exceptions, including one from closing the stream, end here as a what 0 message.
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！"+ e.getMessage());
			msg.setData(bundle);			
			handler.sendMessage(msg);
		}
	}
}
