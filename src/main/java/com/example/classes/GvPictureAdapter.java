package com.example.classes;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.database.DataBase;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;

import java.util.ArrayList;

/**
 * Grid cells of ImageInfo thumbnails with their state. A tap on the take-photo tile (Flag 1) takes
 * a new photo id and starts the camera for UtilTool.GetFullFileName, with the tile's Sequence as
 * request code; the activity reads the same file name when the camera returns.
 */
public class GvPictureAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private DataBase db;
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

	public GvPictureAdapter(Activity activity, DataBase db) {
		this.activity = activity;
		this.db = db;
	}

	void setImages(ArrayList<ImageInfo> images) {
		this.images = images;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageInfo info = images.get(position);
		LinearLayout cell = new LinearLayout(activity);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView iv = new ImageView(activity);
		iv.setImageBitmap(info.getThumbnail());
		cell.addView(iv, new LinearLayout.LayoutParams(200, 200));
		TextView tv = new TextView(activity);
		tv.setText(info.getFlag() == 1 ? "拍照" : (info.getIsSend() == 1 ? "已发送" : "未发送"));
		cell.addView(tv);
		return cell;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageInfo info = images.get(position);
		if (info.getFlag() != 1) {
			return;
		}
		UtilTool.StartTakingPictures(activity, db, info.getSequence());
	}
}
