/*
 * Parses a response envelope rooted at Message into a result string, a numeric error code, a
 * remark and a list of material entries. The stream constructor first runs the no-argument
 * constructor so that Data exists. It then reads the stream through htmlDecode and hands the text
 * to Deserialize.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EntryMaterialResult extends DataPacket implements Serializable {
    public static String OK = "OK";
    /**
     * 结果
     */
    private String Result;
    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }
    /**
     * 错误码
     */
    private int ErrorCode;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    /**
     * 备注
     */
    private String Remark;

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    /**
     * 数据
     */
    private EntryMaterialList Data;
    public EntryMaterialList getData() {
        return Data;
    }
    public void setData(EntryMaterialList data) {
        Data = data;
    }


    public EntryMaterialResult(){
        // The Data node is decoded into this existing list rather than replacing it, so the list
        // must exist before decoding starts.
        this.Data=new EntryMaterialList();
    }

    public EntryMaterialResult(InputStream in) throws XmlPullParserException,
            IOException {
        this();
        String xml = htmlDecode(in);
        Deserialize(xml);
    }

    @Override
    public String GetRootName() {
        return "Message";
    }

    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
            throws XmlPullParserException, IOException {
        if ("Result".equals(nodeName)) {
            this.Result=parser.nextText();
        }else if ("ErrorCode".equals(nodeName)) {
            // Null or blank text leaves ErrorCode at 0; non-integer text makes Integer.parseInt
            // throw NumberFormatException.
            String str=parser.nextText();
            if (str!=null&&!str.trim().isEmpty()){
                this.ErrorCode=Integer.parseInt(str);
            }
        }else if ("Remark".equals(nodeName)) {
            this.Remark=parser.nextText();
        }else if ("Data".equals(nodeName)) {
            this.Data.XMLDecode(parser, "Data");
        }
    }
}
