/*
 * Holds one picture record: four strings decoded from a PicInfo XML element through DataPacket's
 * XMLDecodeProperty hook, plus a Bitmap kept only in memory. The strings can also pass through an
 * Android Parcel. writeToParcel and the private Parcel constructor must keep the same field order.
 * Serializable lets the same object go through Java serialization as well.
 */
package com.example.classes;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 图片
 */
public class PicInfo extends DataPacket implements Serializable, Parcelable
{
	private static final long serialVersionUID = -632410108554232451L;

	public PicInfo()
	{
	}
	// #region Bitmap

	private Bitmap Bitmap;

	public Bitmap getBitmap()
	{
		return Bitmap;
	}

	public void setBitmap(Bitmap value)
	{
		Bitmap = value;
	}

	// #endregion

	// #region Guid

	private String Guid = "";

	public String getGuid()
	{
		return Guid;
	}

	public void setGuid(String value)
	{
		Guid = value;
	}

	// #endregion

	// #region UploadName

	private String UploadName = "";

	public String getUploadName()
	{
		return UploadName;
	}

	public void setUploadName(String value)
	{
		UploadName = value;
	}

	// #endregion

	// #region FileName

	private String FileName = "";

	public String getFileName()
	{
		return FileName;
	}

	public void setFileName(String value)
	{
		FileName = value;
	}

	// #endregion

	// #region FileUrl

	private String FileUrl = "";

	public String getFileUrl()
	{
		return FileUrl;
	}

	public void setFileUrl(String value)
	{
		FileUrl = value;
	}

	// #endregion

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.example.entitybase.DataPacket#GetRootName()
	 */
	@Override
	public String GetRootName()
	{
		return "PicInfo";
	}

	/**
	 * true returns FileName and false returns FileUrl. With FileName "big.jpg" and FileUrl
	 * "small.jpg", getImageURL(true) gives "big.jpg".
	 */
	public String getImageURL(boolean isBigImage)
	{
		return isBigImage ? getFileName() : getFileUrl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.example.entitybase.DataPacket#XMLDecodeProperty(org.xmlpull. v1.XmlPullParser,
	 * java.lang.String)
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser xpp, String name)
			throws XmlPullParserException, IOException
	{
		// Tags other than these four are ignored, so those fields keep their earlier values, which
		// are "" for a new instance.
		if ("Guid".equals(name))
		{
			Guid = xpp.nextText();
		}
		else if ("UploadName".equals(name))
		{
			UploadName = xpp.nextText();
		}
		else if ("FileName".equals(name))
		{
			FileName = xpp.nextText();
		}
		else if ("FileUrl".equals(name))
		{
			FileUrl = xpp.nextText();
		}
	}

	// 添加Parcelable支持
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order Guid, UploadName, FileName, FileUrl must match the reads in the Parcel
		// constructor. Swapping either side mixes up the fields.
		dest.writeString(Guid);
		dest.writeString(UploadName);
		dest.writeString(FileName);
		dest.writeString(FileUrl);
	}

	public static final Parcelable.Creator<PicInfo> CREATOR = new Parcelable.Creator<PicInfo>()
	{
		public PicInfo createFromParcel(Parcel source)
		{
			return new PicInfo(source);
		}

		@Override
		public PicInfo[] newArray(int size)
		{
			return new PicInfo[size];
		}
	};

	private PicInfo(Parcel source)
	{
		Guid = source.readString();
		UploadName = source.readString();
		FileName = source.readString();
		FileUrl = source.readString();
	}

}
