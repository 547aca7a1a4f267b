/*
 * Keeps key/message settings in a string map, filled either from a text file of key=value lines or
 * from a Tip list decoded from XML under "Tips". saveFile writes the current Tip list to a file,
 * rebuilds the map from it and empties the list. The getMessage methods read the map and, while it
 * is still empty, first load it from the /Tip folder on external storage. Only the Tip list and
 * the file name go through a Parcel, so the map starts empty after unparcelling.
 */
package com.example.classes;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.example.entitybase.DataItemList;
import com.example.entitybase.DataPacket;
import com.example.entitybase.Tip;
import com.example.entitybase.TipList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Tip管理器
 * @describe TipManager
 */
public class TipManager extends DataPacket implements Serializable, Parcelable {


	private static final long serialVersionUID = -6223222410198922447L;
	private TipList tips;
	/**
	 * Key-to-message lookup used by the getMessage methods; isEmpty reports on this map, not on
	 * the Tip list.
	 */
	private HashMap<String, String> maps;
	private String folder;
	private String fileName;
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public TipList getTips() {
		return tips;
	}

	public TipManager() {
		tips = new TipList();
		maps = new HashMap<String, String>();
	}
	
	@Override
	public String GetRootName() {
		return "TipManager";
	}
	
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Tips".equals(nodeName)) {
			tips.XMLDecode(parser, "Tips");
		}
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only tips and fileName are written, and the Parcel constructor reads them in this order;
		// folder and the map are not carried.
		dest.writeParcelable(tips, flags);
		dest.writeString(fileName);
	}
	
	private TipManager(Parcel source)
	{
		tips = source.readParcelable(DataItemList.class.getClassLoader());
		fileName = source.readString();
		maps = new HashMap<String, String>();
	}

	public static final Parcelable.Creator<TipManager> CREATOR = new Parcelable.Creator<TipManager>() {
		public TipManager createFromParcel(Parcel source) {
			return new TipManager(source);
		}

		public TipManager[] newArray(int size) {
			return new TipManager[size];
		}
	};
	
	public void readFile() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tip";
		File file = new File(path);
		// 判断目录是否存在  
		if (!file.isDirectory()) {
			return;
		}
		File[] list = file.listFiles();
		if (list == null || list.length == 0) {
			return;
		}
		
		try {
			// Reads only the first entry listFiles returns; File.listFiles gives no guaranteed
			// order, so with several files in the folder, which one is read is not fixed.
			file = list[0];
			
			InputStreamReader read = new InputStreamReader(new FileInputStream(file),"utf-8");  
			BufferedReader bufferedReader = new BufferedReader(read); 
			String lineTxt = null;
	        while((lineTxt = bufferedReader.readLine()) != null) {
	        	// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". Lines with no
	        	// '=' or starting with it are skipped, and a repeated key keeps its last value.
	        	int pos = lineTxt.indexOf("=");
	        	if (pos > 0) {
	        		String key = lineTxt.substring(0, pos);
	        		String val = lineTxt.substring(pos + 1, lineTxt.length());
	        		maps.put(key, val);
	        	}
	        }
	        read.close();  
		} catch (Exception e) {  
			Log.e("TipManager","读取文件内容错误");  
			e.printStackTrace();  
		}
		
	}
	
	/** 
	 * 删除文件夹内的所有文件
	 * @param file 文件夹 
	 */  
	public void deleteAllFile(File file) {
		if (file.isDirectory()) {
	        File[] files = file.listFiles();
	        if (files != null) {
		        for (int i = 0; i < files.length; i++) {
		        	files[i].delete();  
				}
	        }
	     }  
	}
	
	public void saveFile(File file) {
		
		FileWriter fw = null;
		try {
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			
			// The old file is already deleted at this point, so an empty Tip list leaves no file
			// and keeps the map as it was.
			if(tips.GetDats().size() == 0){
				return;
			}
			
			fw = new FileWriter(file, true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (fw != null) {
			try {
				// The map is rebuilt from the same tips written to the file, so after saving it
				// mirrors the file without rereading it.
				maps.clear();
				PrintWriter pw = new PrintWriter(fw);
				for(Tip tip : tips.GetDats()) {
					pw.println(String.format("%s=%s", tip.getK(), tip.getM()));
					maps.put(tip.getK(), tip.getM());
				}
				pw.flush();
				fw.flush();
				pw.close();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Empties the Tip list once it is written, so a second saveFile without a new decode
		// deletes the file and writes nothing.
		tips.GetDats().clear();
	}
	
	
	public boolean isEmpty() {
		return maps.isEmpty();
	}
	
	public String getMessage(String key) {
		String message = "";
		if (maps.containsKey(key)) {
			message = maps.get(key);
		} else {
			// The file is loaded only while the map is empty; once anything is loaded, a missing
			// key returns "" without another read.
			if (maps.isEmpty()) {
				this.readFile();
				if (maps.containsKey(key)) {
					return maps.get(key);
				}
			}
		}
		return message;
	}
	
	public int getMessageAsInt(String key, int defValue) {
		String message = "";
		if (maps.containsKey(key)) {
			message = maps.get(key);
		} else {
			if (maps.isEmpty()) {
				this.readFile();
				if (maps.containsKey(key)) {
					message = maps.get(key);
				}
			}
		}
		int result = defValue;
		// Missing or empty text returns defValue, and "15" returns 15; text that is not an integer
		// makes parseInt throw NumberFormatException.
		if (message != null && !"".equals(message)) {
			result = Integer.parseInt(message);
		}
		return result;
	}
	
	public boolean getMessageAsBool(String key, boolean defValue) {
		String message = "";
		if (maps.containsKey(key)) {
			message = maps.get(key);
		} else {
			if (maps.isEmpty()) {
				this.readFile();
				if (maps.containsKey(key)) {
					message = maps.get(key);
				}
			}
		}
		boolean result = defValue;
		if (message != null && (!"".equals(message))) {
			// Only "true" or "True" count as true; "TRUE", "1" or any other non-empty text gives
			// false, and only missing or empty text yields defValue.
			result = "true".equals(message) || "True".equals(message);
		}
		return result;
	}
	
}
