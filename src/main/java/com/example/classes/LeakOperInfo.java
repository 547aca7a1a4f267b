/*
 * Represents one processing step record: step name, person, conclusion, opinion and submit time,
 * all as strings. XMLDecodeProperty copies the text of each of the five known child elements into
 * its field and ignores other names. As a Parcelable, writeToParcel and the private Parcel
 * constructor move the same five strings in the same order. Adding a field means changing both in
 * step, or every later field reads the wrong value.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 漏项操作信息项
 * 
 */
public class LeakOperInfo extends DataPacket implements Serializable,Parcelable
{
	private static final long serialVersionUID = -63241023008532451L;

	@Override
    public String GetRootName()
    {
        return "LeakOperInfo";
    }
	
	private String StepName;
	
    public String getStepName()
    {
        return StepName;
    }
    
    public void setStepName(String stepName)
    {
        this.StepName = stepName;
    }
	
	private String PersonName;
    
    public String getPersonName()
    {
        return PersonName;
    }
    
    public void setPersonName(String personName)
    {
        this.PersonName = personName;
    }
    
    private String Conclusion;
    
    public String getConclusion()
    {
        return Conclusion;
    }
    
    public void setConclusion(String conclusion)
    {
        this.Conclusion = conclusion;
    }
    
    private String Opinion;
    
    public String getOpinion()
    {
        return Opinion;
    }
    
    public void setOpinion(String opinion)
    {
        this.Opinion = opinion;
    }
    
    private String SubmitTime;
    
    public String getSubmitTime()
    {
        return SubmitTime;
    }
    
    public void setSubmitTime(String submitTime)
    {
        this.SubmitTime = submitTime;
    }
    
    public LeakOperInfo()
    {
        // Each field starts as "", so an element absent from the XML leaves an empty string
        // instead of null.
        StepName = "";
        PersonName = "";
        Conclusion = "";
        Opinion = "";
        SubmitTime = "";
    }
    
    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException
    {
        if ("StepName".equals(nodeName))
        {
            StepName = parser.nextText();
        }
        else if ("PersonName".equals(nodeName))
        {
            PersonName = parser.nextText();
        }
        else if ("Conclusion".equals(nodeName))
        {
            Conclusion = parser.nextText();
        }
        else if ("Opinion".equals(nodeName))
        {
            Opinion = parser.nextText();
        }
        else if ("SubmitTime".equals(nodeName))
        {
            // SubmitTime is kept as the raw element text; no date parsing or format check happens
            // here.
            SubmitTime = parser.nextText();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(StepName);
        dest.writeString(PersonName);
        dest.writeString(Conclusion);
        dest.writeString(Opinion);
        dest.writeString(SubmitTime);
    }
    
    private LeakOperInfo(Parcel source)
    {
        // Fields come back exactly as written. A field set to null through a setter therefore
        // returns as null, unlike the "" defaults of the public constructor.
        StepName = source.readString();
        PersonName = source.readString();
        Conclusion = source.readString();
        Opinion = source.readString();
        SubmitTime = source.readString();
    }
    
    /**
     * LeakOperInfoList passes this creator to readTypedList to rebuild each entry.
     */
    public static final Parcelable.Creator<LeakOperInfo> CREATOR = new Parcelable.Creator<LeakOperInfo>()
    {
        @Override
        public LeakOperInfo createFromParcel(Parcel source)
        {
            return new LeakOperInfo(source);
        }

        @Override
        public LeakOperInfo[] newArray(int size)
        {
            return new LeakOperInfo[size];
        }
    };
}
