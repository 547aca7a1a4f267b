/*
 * Holds one task record that is filled from XML by element name and can be passed between Android
 * components as a Parcel. The no-argument constructor starts every string field as "" and every
 * int as 0, so a record decoded from XML keeps those defaults for any element the message leaves
 * out. XMLDecodeProperty receives one child element name at a time and stores that element's text
 * in the matching field. writeToParcel and the private Parcel constructor must handle the sixteen
 * parceled fields in the same order, because a Parcel is read back strictly in sequence.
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
 *         基础处理  任务
 */
public class FoundTask extends DataPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = -622410108554232451L;
	
	/**
	 * Non-null defaults mean getters return "" or 0 rather than null for elements absent from the
	 * XML; _Selected is not set here and starts false.
	 */
	public FoundTask() {
		_Guid = "";
		_PileNum = "";
		_DocumentNum = "";
		_DetectionContent = "";
		_DetectionMethod = "";
		_StateName = "";
		_DevState = "";
		_AppState = "";
		_Enabled = 0;
		_Title = "";
		_Type = "";
		_Camera = 0;
		_UI = "";
		_StartEnabled = 0;
		_StopEnabled = 0;
		_ChangeEnabled = 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is a contract with the Parcel constructor below; inserting or reordering
		// a field here without the same change there shifts every later value into the wrong
		// field.
		dest.writeString(_Guid);
		dest.writeString(_PileNum);
		dest.writeString(_DocumentNum);
		dest.writeString(_DetectionContent);
		dest.writeString(_DetectionMethod);
		dest.writeString(_StateName);
		dest.writeString(_DevState);
		dest.writeString(_AppState);
		dest.writeInt(_Enabled);
		dest.writeString(_Title);
		dest.writeString(_Type);
		dest.writeInt(_Camera);
		dest.writeString(_UI);
		dest.writeInt(_StartEnabled);
		dest.writeInt(_StopEnabled);
		dest.writeInt(_ChangeEnabled);
	}
	
	/**
	 * Android calls createFromParcel to rebuild a FoundTask from an Intent or Bundle, and newArray
	 * when unparceling an array of them.
	 */
	public static final Parcelable.Creator<FoundTask> CREATOR = new Parcelable.Creator<FoundTask>() {
		@Override
		public FoundTask createFromParcel(Parcel source) {
			
			return new FoundTask(source);
		}

		@Override
		public FoundTask[] newArray(int size) {
			return new FoundTask[size];
		}
	};

	/**
	 * Reads the values back in exactly the order writeToParcel wrote them; _Selected is not in the
	 * Parcel, so a rebuilt task always has it false.
	 */
	private FoundTask(Parcel source) {
		_Guid = source.readString();
		_PileNum = source.readString();
		_DocumentNum = source.readString();
		_DetectionContent = source.readString();
		_DetectionMethod = source.readString();
		_StateName = source.readString();
		_DevState = source.readString();
		_AppState = source.readString();
		_Enabled = source.readInt();
		_Title = source.readString();
		_Type = source.readString();
		_Camera = source.readInt();
		_UI = source.readString();
		_StartEnabled = source.readInt();
		_StopEnabled = source.readInt();
		_ChangeEnabled = source.readInt();
	}

	//Guid
	private String _Guid;
	public String getGuid() { return _Guid; }
	public void setGuid( String _value ) { _Guid = _value; }

	//PileNum
	private String _PileNum;
	public String getPileNum() { return _PileNum; }
	public void setPileNum( String _value ) { _PileNum = _value; }

	//DocumentNum
	private String _DocumentNum;
	public String getDocumentNum() { return _DocumentNum; }
	public void setDocumentNum( String _value ) { _DocumentNum = _value; }

	//DetectionContent
	private String _DetectionContent;
	public String getDetectionContent() { return _DetectionContent; }
	public void setDetectionContent( String _value ) { _DetectionContent = _value; }

	//DetectionMethod
	private String _DetectionMethod;
	public String getDetectionMethod() { return _DetectionMethod; }
	public void setDetectionMethod( String _value ) { _DetectionMethod = _value; }
	
	//StateName
	private String _StateName;
	public String getStateName() { return _StateName; }
	public void setStateName( String _value ) { _StateName = _value; }

	//DevState
	private String _DevState;
	public String getDevState() { return _DevState; }
	public void setDevState( String _value ) { _DevState = _value; }

	//AppState
	private String _AppState;
	public String getAppState() { return _AppState; }
	public void setAppState( String _value ) { _AppState = _value; }
	
	//Enabled
	private int _Enabled;
	public int getEnabled() { return _Enabled; }
	public void setEnabled( int _value ) { _Enabled = _value; }
	
	//Title
	private String _Title;
	public String getTitle() { return _Title; }
	public void setTitle( String _value ) { _Title = _value; }
	
	//Type
	private String _Type;
	public String getType() { return _Type; }
	public void setType( String _value ) { _Type = _value; }
		
	//Camera
	private int _Camera;
	public void setCamera( int _value ) { _Camera = _value; }
	public int getCamera() { return _Camera; }
	
	//UI
	private String _UI;
	public String getUI() { return _UI; }
	public void setUI( String _value ) { _UI = _value; }
	
	//StartEnabled
	private int _StartEnabled;
	public int getStartEnabled() { return _StartEnabled; }
	public void setStartEnabled( int _value ) { _StartEnabled = _value; }
	
	//Selected
	private boolean _Selected;
	public boolean getSelected() { return _Selected; }
	public void setSelected( boolean _value ) { _Selected = _value; }
	
	//StopEnabled
	private int _StopEnabled;
	public int getStopEnabled() { return _StopEnabled; }
	public void setStopEnabled( int _value ) { _StopEnabled = _value; }
	
	//ChangeEnabled
	private int _ChangeEnabled;
	public int getChangeEnabled() { return _ChangeEnabled; }
	public void setChangeEnabled( int _value ) { _ChangeEnabled = _value; }

	@Override
	public String GetRootName() {
		return "FoundTask";
	}

	@Override
	public void XMLDecodeProperty( XmlPullParser parser, String Name ) throws XmlPullParserException, IOException {
		if ( "Guid".equals( Name ) ){
			_Guid = parser.nextText();
		}
		else if ( "PileNum".equals( Name ) ){
			_PileNum = parser.nextText();
		}
		else if ( "DocumentNum".equals( Name ) ){
			_DocumentNum = parser.nextText();
		}
		else if ( "DetectionContent".equals( Name ) ){
			_DetectionContent = parser.nextText();
		}
		else if ( "DetectionMethod".equals( Name ) ){
			_DetectionMethod = parser.nextText();
		}
		else if ( "StateName".equals( Name ) ){
			_StateName = parser.nextText();
		}
		else if ( "DevState".equals( Name ) ){
			_DevState = parser.nextText();
		}
		else if ( "AppState".equals( Name ) ){
			_AppState = parser.nextText();
		}
		else if ( "Enabled".equals( Name ) ){
			// Blank or whitespace-only text keeps the previous value, so <Enabled> </Enabled>
			// leaves 0; Integer.parseInt does not trim, so "1" sets 1 but " 1" or "yes" throws
			// NumberFormatException.
			String text = parser.nextText();
			if ( text != null && !text.trim().isEmpty() ){
				_Enabled = Integer.parseInt( text );
			}
		}
		else if ( "Title".equals( Name ) ){
			_Title = parser.nextText();
		}
		else if ( "Type".equals( Name ) ){
			_Type = parser.nextText();
		}
		else if ( "Camera".equals( Name ) ){
			String text = parser.nextText();
			if ( text != null && !text.trim().isEmpty() ){
				_Camera = Integer.parseInt( text );
			}	
		}
		else if ( "UI".equals( Name ) ){
			_UI = parser.nextText();
		}
		else if ( "StartEnabled".equals( Name ) ){
			String text = parser.nextText();
			if ( text != null && !text.trim().isEmpty() ){
				_StartEnabled = Integer.parseInt( text );
			}	
		}
		else if ( "StopEnabled".equals( Name ) ){
			String text = parser.nextText();
			if ( text != null && !text.trim().isEmpty() ){
				_StopEnabled = Integer.parseInt( text );
			}	
		}
		else if ( "ChangeEnabled".equals( Name ) ){
			String text = parser.nextText();
			if ( text != null && !text.trim().isEmpty() ){
				_ChangeEnabled = Integer.parseInt( text );
			}	
		}		
	}
}
