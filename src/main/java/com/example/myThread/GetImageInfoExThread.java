/*
 * Reads stored image records for a guid and material type, optionally stamps each with a distance,
 * builds a thumbnail for each, and posts the list. For every row passed to doWork it may compute
 * the nearest distance to labList through UtilTool.GetMinDistance and map, store it, append the
 * record and build a 200×200 thumbnail. The list goes out as what 1 under "AttachFileInfo" when
 * select returns true.
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.CalDistanceResult;
import com.example.database.DataBase;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.util.ArrayList;

public class GetImageInfoExThread implements Runnable{
	
	private String guid;
	private String materialType;
	private Handler handler;
	private ArrayList<ImageInfo> Images;
	private DataBase db;
	private LaboratoryList labList;
	private MapHelper map;
	
	public GetImageInfoExThread(DataBase myHelper,String guid,String materialType, LaboratoryList labList,MapHelper map,Handler handler) {
		super();
		this.handler = handler;
		this.guid = guid;
		this.materialType = materialType;
		this.db = myHelper;
		this.labList = labList;
		this.map = map;
		this.Images = new ArrayList<ImageInfo>();
	}
	
	@Override
	public void run() {
		
		boolean r = ImageInfoManager.select(db,guid,materialType, new ImageInfoManager.IHandle() {
			
			@Override
			public boolean doWork(ImageInfo imageInfo) {
				
				// With a null labList no distance is computed and the record keeps whatever
				// distance it already had.
				if(labList!=null){
					CalDistanceResult cal = UtilTool.GetMinDistance(map, imageInfo.getLongitude(), imageInfo.getLatitude(), labList);
					// Math.ceil rounds up before the int cast, so 12.1 becomes 13 and 12.0 stays
					// 12.
					imageInfo.setDistance((int)Math.ceil(cal.getDistance()));
				}
				
				Images.add(imageInfo);
				Bitmap btmp = null;
				try{
					btmp = BitmapFactory.decodeFile(imageInfo.getImagePath());	
					btmp = ThumbnailUtils.extractThumbnail(btmp, 200, 200);	
					imageInfo.setThumbnail(btmp); 
					return true;			
				}catch(OutOfMemoryError ex){
					ex.printStackTrace();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("error", "出现异常！"+ ex.getMessage());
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
			bundle.putParcelableArrayList("AttachFileInfo", Images);
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	

}
