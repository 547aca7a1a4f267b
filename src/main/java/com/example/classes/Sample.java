/*
 * Represents one sample summary decoded from a SampleSummary XML element. Its string fields cover
 * identity, number, work position, times, people and state. Every field starts as "" in the public
 * constructor. Fields are filled by tag in XMLDecodeProperty, copied from another instance by
 * refresh, or restored from an Android Parcel whose write and read order must match. getWorks
 * splits the work text into a title and text pair.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Sample extends DataPacket implements Serializable, Parcelable
{
	private static final long serialVersionUID = -6299232411108922451L;

	// #region SampleId

	private String _sampleId;

	/**
	 * 样品标识
	 */
	public String getSampleId()
	{
		return _sampleId;
	}

	/**
	 * 样品标识
	 */
	public void setSampleId(String value)
	{
		_sampleId = value;
	}

	// #endregion

	// #region SampleName

	private String _sampleName;

	/**
	 * 样品名称
	 */
	public String getSampleName()
	{
		return _sampleName;
	}

	/**
	 * 样品名称
	 */
	public void setSampleName(String value)
	{
		_sampleName = value;
	}

	// #endregion

	// #region Sampler

	private String _sampler;

	/**
	 * 取样人
	 */
	public String getSampler()
	{
		return _sampler;
	}

	/**
	 * 取样人
	 */
	public void setSampler(String value)
	{
		_sampler = value;
	}

	// #endregion

	// #region Work

	private String _work;

	/**
	 * 工作部位
	 */
	public String getWork()
	{
		return _work;
	}

	/**
	 * 工作部位
	 */
	public void setWork(String value)
	{
		_work = value;
	}

	// #endregion

	// #region Time

	private String _time;

	/**
	 * 完成时间
	 */
	public String getTime()
	{
		return _time;
	}

	/**
	 * 完成时间
	 */
	public void setTime(String value)
	{
		_time = value;
	}

	// #endregion

	// #region State

	private String _state;

	/**
	 * 样品状态
	 */
	public String getState()
	{
		return _state;
	}

	/**
	 * 样品状态
	 */
	public void setState(String value)
	{
		_state = value;
	}

	// #endregion

	// #region Witnesser

	private String _witnesser;

	/**
	 * 见证人
	 */
	public String getWitnesser()
	{
		return _witnesser;
	}

	/**
	 * 见证人
	 */
	public void setWitnesser(String value)
	{
		_witnesser = value;
	}

	// #endregion

	// #region WitnessTime

	private String _witnessTime;

	/**
	 * 见证时间
	 */
	public String getWitnessTime()
	{
		return _witnessTime;
	}

	/**
	 * 见证时间
	 */
	public void setWitnessTime(String value)
	{
		_witnessTime = value;
	}

	// #endregion

	// #region Number

	private String _number;

	public String getNumber()
	{
		return _number;
	}

	public void setNumber(String value)
	{
		_number = value;
	}

	// #endregion

	public Sample()
	{
		_sampleId = "";
		_sampleName = "";
		_sampler = "";
		_time = "";
		_witnesser = "";
		_witnessTime = "";
		_work = "";
		_state = "";
		_number = "";
	}

	public TitleText getWorks()
	{
		TitleText r = new TitleText();
		String[] worklist=getWork().split("@split@");
		if(worklist.length==2){
			// The title gets a full-width colon appended; the text is used as is.
			r.Title = worklist[0] + "：";
			r.Text = worklist[1];
		}else{
			r.Title = "";
			r.Text  ="";
		}
		return r;
	}

	// #region DataPacket Members

	/**
	 * 分析数据时，应该定位的根节点名称 也是子类新建实例并需要的必要数据
	 * 
	 * @return
	 */
	@Override
	public String GetRootName()
	{
		return "SampleSummary";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser xpp, String name)
			throws XmlPullParserException, IOException
	{
		// Several tag names differ from the field names: Guid fills the id, ProjectPart the work
		// text, CreateDate the time, CreateOper the sampler and Witness the witnesser. Other tags
		// are ignored.
		if ("Guid".equals(name))
			_sampleId = xpp.nextText();
		else if ("Name".equals(name))
			_sampleName = xpp.nextText();
		else if ("Number".equals(name))
			_number = xpp.nextText();
		else if ("ProjectPart".equals(name))
			_work = xpp.nextText();
		else if ("CreateDate".equals(name))
			_time = xpp.nextText();
		else if ("CreateOper".equals(name))
			_sampler = xpp.nextText();
		else if ("Witness".equals(name))
			_witnesser = xpp.nextText();
		else if ("WitnessDate".equals(name))
			_witnessTime = xpp.nextText();
		else if ("State".equals(name))
			_state = xpp.nextText();
	}

	// #endregion

	// 添加Parcelable支持
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order is id, name, number, work, time, sampler, witnesser, witness time, state. The
		// Parcel constructor reads in this order, which differs from the order the fields are
		// declared in.
		dest.writeString(_sampleId);
		dest.writeString(_sampleName);
		dest.writeString(_number);
		dest.writeString(_work);
		dest.writeString(_time);
		dest.writeString(_sampler);
		dest.writeString(_witnesser);
		dest.writeString(_witnessTime);
		dest.writeString(_state);
	}

	public static final Parcelable.Creator<Sample> CREATOR = new Parcelable.Creator<Sample>()
	{
		public Sample createFromParcel(Parcel source)
		{
			return new Sample(source);
		}

		public Sample[] newArray(int size)
		{
			return new Sample[size];
		}
	};

	/**
	 * Reads fields in writeToParcel's order. A string written as null comes back null rather than
	 * "".
	 */
	private Sample(Parcel source)
	{
		_sampleId = source.readString();
		_sampleName = source.readString();
		_number = source.readString();
		_work = source.readString();
		_time = source.readString();
		_sampler = source.readString();
		_witnesser = source.readString();
		_witnessTime = source.readString();
		_state = source.readString();
	}

	/**
	 * Copies all nine fields from data into this instance, so anything holding this reference sees
	 * the new values. A null argument leaves the instance unchanged.
	 */
	public void refresh(Sample data)
	{
		if (data != null)
		{
			this._sampleId = data.getSampleId();
			this._sampleName = data.getSampleName();
			this._sampler = data.getSampler();
			this._time = data.getTime();
			this._witnesser = data.getWitnesser();
			this._witnessTime = data.getWitnessTime();
			this._work = data.getWork();
			this._state = data.getState();
			this._number = data.getNumber();
		}
	}
}
