/*
 * Builds a list of locally stored image records for a task and material type, each with a 200×200
 * thumbnail, and posts it to the Handler. ImageInfoManager.select feeds each matching row to
 * doWork, which appends it to Images and decodes its file into a thumbnail. The collected list is
 * sent as what 1 only when select returns true.
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.database.DataBase;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.util.ArrayList;

public class GetFoundImageInfoThread implements Runnable{

	private String taskGuid;
	private String materialType;
	private Handler handler;
	private ArrayList<ImageInfo> Images;
	private DataBase db;
	
	public GetFoundImageInfoThread(DataBase myHelper,String guid,String materialType, Handler handler) {
		super();
		this.handler = handler;
		this.taskGuid = guid;
		this.materialType = materialType;
		this.db = myHelper;
		this.Images = new ArrayList<ImageInfo>();
	}
	
	@Override
	public void run() {
		
		boolean r = ImageInfoManager.select(db, taskGuid, materialType, new ImageInfoManager.IHandle() {
			
			@Override
			public boolean doWork(ImageInfo imageInfo) {
				// The record is added before decoding, so it is in the list even if the thumbnail
				// step fails.
				Images.add(imageInfo);
				Bitmap btmp = null;
				try{
					btmp = BitmapFactory.decodeFile(imageInfo.getImagePath());	
					// extractThumbnail scales and center-crops the decoded bitmap to 200 by 200
					// pixels.
					btmp = ThumbnailUtils.extractThumbnail(btmp, 200, 200);	
					imageInfo.setThumbnail(btmp); 
					return true;			
				}catch(OutOfMemoryError ex){
					ex.printStackTrace();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "出现异常！"+ ex.getMessage());
					msg.what = 0;
					msg.setData(bundle);
					handler.sendMessage(msg);
					return false;
				}				
			}
		});
		if(r){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("result", Images);
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	

}
