/*
 * Holds a list of Thumbnail entries, each with an image, an attachment, and check and send flags,
 * and acts on them in bulk. The selection methods set the check flag on every item or only on
 * unsent ones. deleteAll removes checked items together with their images and files, and
 * getSampleGuids joins the GUIDs of sent items. The list also travels through a Parcel as a typed
 * list of Thumbnail.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片准备集合类
 * @describe ThumbnailList
 */
public class ThumbnailList extends DataList<Thumbnail> implements Serializable, Parcelable {

	private static final long serialVersionUID = -62892223450L;

	public ThumbnailList() {
		
	}

	@Override
	public Thumbnail newInstance() {
		return new Thumbnail();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the items as a typed list; the private Parcel constructor must read them back
		// with Thumbnail.CREATOR in the same form.
		dest.writeTypedList(Datas);
	}

	private ThumbnailList(Parcel in) {
		Datas = new ArrayList<Thumbnail>();
		in.readTypedList(Datas, Thumbnail.CREATOR);
	}

	public static final Parcelable.Creator<ThumbnailList> CREATOR = new Parcelable.Creator<ThumbnailList>() {
		public ThumbnailList createFromParcel(Parcel source) {
			return new ThumbnailList(source);
		}

		public ThumbnailList[] newArray(int size) {
			return new ThumbnailList[size];
		}
	};
	
	public String getSampleGuids() {
		String guids = "";
		for(Thumbnail info : GetDats()) {
			if (info.getIsSend()) {
				guids += "|" + info.getAttach().getSampleGuid();
			}
		}
		if (guids.length() > 0) {
			// Drops the leading separator: sent GUIDs "a" and "b" build "|a|b", which is returned
			// as "a|b"; with nothing sent the result stays empty.
			guids = guids.substring(1, guids.length());
		}
		return guids;
	}
	
	public void selectAll(boolean checked) {
		for(Thumbnail info : GetDats()) {
			info.setIsCheck(checked);
		}
	}
	
	public void selectAllNoSend(boolean checked) {
		for(Thumbnail info : GetDats()) {
			if (info.getIsSend() == false) {
				info.setIsCheck(checked);
			}
		}
	}
	
	public boolean existsIsCheck() {
		for(Thumbnail info : GetDats()) {
			if (info.getIsCheck()) {
				return true;
			}
		}
		return false;
	}
	
	public void deleteAll() {
		// Walks backwards so that removing index i does not shift the items not yet visited.
		for(int i=GetDats().size() - 1; i >= 0; i--) {
			Thumbnail t = GetDats().get(i);
			if (t.getIsCheck()) {
				if (t.getImage() != null && !t.getImage().isRecycled()) {
					t.getImage().recycle();
				}
				GetDats().remove(i);
				//如果文件存在，则删除此文件
				File f = new File(t.getAttach().getFileName());
				if (f.exists() && f.isFile()) {
					f.delete();
				}
			}
		}
	}
	
	public void recycleThumbnail() {
		for(int i=GetDats().size() - 1; i >= 0; i--) {
			Thumbnail t = GetDats().get(i);
			if (t.getImage() != null && !t.getImage().isRecycled()) {
				t.getImage().recycle();
			}
			GetDats().remove(i);
		}
	}
}
