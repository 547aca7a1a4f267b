/*
 * Makes sure the tip file named by AppData.Tip exists in a Tip folder on external storage. If the
 * file is missing, the server config is fetched through GetTipsInvoker, and when that returns a
 * value, deleteAllFile runs on the folder and the file is saved. If the file is present, the
 * config reads from it.
 */
package com.example.myThread;

import android.os.Environment;
import android.util.Log;

import com.example.classes.AppData;
import com.example.classes.GetTipsInvoker;

import java.io.File;

public class GetTipsThread extends Thread{
	
	private AppData ad;
	public GetTipsThread(AppData ad){
		this.ad = ad;
	}
	
	@Override
	public void run() {
		if (ad != null && ad.Tip != null) {
			checkTipFile(ad.Tip);
		}
	}
	
	

	private void checkTipFile(String tipFileName) {

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Tip";
		
		File folder = new File(path);// 创建一个文件夹对象
		if(!folder.exists() || !folder.isDirectory()){
			folder.mkdirs();// 如果不存在则创建文件夹
		} 
		
		String fileName = path + "/" +tipFileName;
		File file = new File(fileName);

		if (!file.exists()) {// 如果文件不存在
		
			GetTipsInvoker invoker = new GetTipsInvoker(ad.getAddress(), "",path,
					fileName,tipFileName);
			
			ad.setServerConfig(invoker.Invok());
			
			if (ad.getServerConfig(false) != null) {
				
				// The folder call runs before saveFile, so the new file is written after it and is
				// not exposed to it.
				ad.getServerConfig(false).deleteAllFile(folder);
				
				ad.getServerConfig(false).saveFile(file);
			}else{
				Log.i("GetTipsThread-GetTipsInvoker", "is null");
			}
		} else{
			ad.getServerConfig(true).readFile();
		}
	}

}
