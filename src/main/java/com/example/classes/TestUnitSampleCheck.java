/*
 * Holds the sample check result for one test unit: an error flag, the unit and laboratory ids, and
 * a SampleTokenList of samples. Helper methods walk the samples to build a comma-joined id string,
 * the first id, and a semicolon-joined overdue warning. The object is Parcelable, and the nested
 * list is written as a Parcelable of its own.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.Serializable;

/**
 * 试验单元样品检查结果
 */
public class TestUnitSampleCheck extends DataPacket implements Serializable, Parcelable
{

	private static final long serialVersionUID = 347634765544551L;

	public TestUnitSampleCheck()
	{
		// Starts with an empty list so that add and the helpers can call GetDats without a null
		// check. setSamples or a parcel read can replace it.
		this.samples = new SampleTokenList();
	}

	// #region Property IsError
	private boolean isError;

	/**
	 * 试验单元是否错误
	 */
	public boolean isError()
	{
		return isError;
	}

	public void setError(boolean isError)
	{
		this.isError = isError;
	}
	// #endregion

	// #region Property UnitGuid
	private String testUnitGuid;

	public String getTestUnitGuid()
	{
		return testUnitGuid;
	}

	public void setTestUnitGuid(String testUnitGuid)
	{
		this.testUnitGuid = testUnitGuid;
	}
	// #endregion

	// region Property LaboratoryGuid
	private String laboratoryGuid;

	public String getLaboratoryGuid()
	{
		return laboratoryGuid;
	}

	public void setLaboratoryGuid(String laboratoryGuid)
	{
		this.laboratoryGuid = laboratoryGuid;
	}
	// endregion

	// #region Property Samples
	private SampleTokenList samples;

	public SampleTokenList getSamples()
	{
		return samples;
	}

	public void setSamples(SampleTokenList samples)
	{
		this.samples = samples;
	}

	// #endregion

	// #region add
	public void add(SampleToken data)
	{
		samples.GetDats().add(data);
	}

	// #endregion

	// #region getSampleGuids
	public String getSampleGuids()
	{
		// Joins sample ids with commas and no spaces: ids "A" and "B" give "A,B", and an empty
		// list gives "".
		StringBuffer sb = new StringBuffer();
		for (SampleToken item : samples.GetDats())
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append(item.getGuid());
		}

		return sb.toString();
	}

	// #region getFirstSampleGuid
	public String getFirstSampleGuid()
	{
		String result = "";
		// The size check ensures getFirst is called only on a non-empty list; otherwise "" is
		// returned.
		if (samples.GetDats().size() > 0)
		{
			result = samples.getFirst().getGuid();
		}

		return result;
	}
	// #endregion

	// #region getWarning
	/**
	 * 获取警告信息
	 * 
	 * @return
	 */
	public String getWarning()
	{
		StringBuffer sb = new StringBuffer();

		for (SampleToken item : samples.GetDats())
		{
			// Only tokens whose getIsOverdue() equals 1 contribute. Each adds its title and
			// overdue value into the fixed message, and messages are joined by semicolons. Two
			// overdue samples give two messages split by ";", and none give "".
			if (item.getIsOverdue() == 1)
			{
				if (sb.length() > 0)
					sb.append(";");

				sb.append(String.format("%s超期送样%s分钟", item.getTitle(),
						String.valueOf(item.getOverdueDay())));
			}
		}

		return sb.toString();
	}

	// #endregion

	/**
	 * 分析数据时，应该定位的根节点名称 也是子类新建实例并需要的必要数据
	 * 
	 * @return
	 */
	@Override
	public String GetRootName()
	{
		return "TestUnitSampleCheck";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes testUnitGuid, samples, isError then laboratoryGuid; the reading constructor must read
	 * them in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(testUnitGuid);
		dest.writeParcelable(samples, flags);
		// The boolean is stored as 1 or 0 and read back as true only for 1.
		dest.writeInt(isError ? 1 : 0);
		dest.writeString(laboratoryGuid);
	}

	public static final Parcelable.Creator<TestUnitSampleCheck> CREATOR = new Parcelable.Creator<TestUnitSampleCheck>()
	{
		public TestUnitSampleCheck createFromParcel(Parcel source)
		{
			return new TestUnitSampleCheck(source);
		}

		public TestUnitSampleCheck[] newArray(int size)
		{
			return new TestUnitSampleCheck[size];
		}
	};

	private TestUnitSampleCheck(Parcel source)
	{
		this.testUnitGuid = source.readString();
		// Uses SampleTokenList's class loader so the Parcel can resolve the nested list type.
		this.samples = source
				.readParcelable(SampleTokenList.class.getClassLoader());
		this.isError = source.readInt() == 1;
		this.laboratoryGuid = source.readString();
	}
}
