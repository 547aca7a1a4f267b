/*
 * Adds or edits a sample record on a worker thread and reports the outcome to a Handler. run
 * URL-encodes the XML data and the form id as gb2312, then calls AddSampleInfo when materialID is
 * empty and EditSampleInfo otherwise. A null or empty service message counts as success (what=2).
 * Any other message, and any exception, posts what=3 with an "error" text. The token is used
 * exactly as passed, unlike in the leak threads.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.mytools.StringUtils;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class SaveSampleDataThread implements Runnable {
    private Handler handler;
    private String token;
    private String address;
    private String formId;
    private String xmldata;
    private String projectId;
    private String materialID;
    private String ver;

    public SaveSampleDataThread(String address, String token,
            String projectId, String materialID, String formId, String ver, String xmldata,
            Handler handler) {
        this.address = address;
        this.token = token;
        this.projectId = projectId;
        this.materialID=materialID;
        this.formId = formId;
        this.xmldata = xmldata;
        this.ver=ver;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        try{
            // The fields are replaced by their encoded form, so each instance should be run only
            // once. If the charset is unsupported, the exception is caught below as what=3.
            xmldata = URLEncoder.encode(xmldata, "gb2312");
            formId= URLEncoder.encode(formId, "gb2312");
            ProxyService proxy=new ProxyService();
            ServiceResult sr;
            // An empty material id means a new sample is added
            if("".equals(materialID))
                sr =proxy.AddSampleInfo(address, token, projectId, formId, formId, ver, xmldata);
            else
                sr = proxy.EditSampleInfo(address, token, materialID, xmldata);
            // Success is judged by the message being null or empty, not by getOk. For example,
            // message "" gives what=2, while any text gives what=3 carrying that text under
            // "error".
            if(sr!=null && StringUtils.isNullOrEmpty(sr.getMessage()))
                msg.what = 2;
            else
            {
                Bundle bd = new Bundle();
                bd.putString("error", sr.getMessage());
                msg.setData(bd);
                msg.what = 3;
            }
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            // Exceptions from encoding or the service call are reported with what=3, the same
            // failure code as a non-empty message.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("error", "出现异常！" + e.getMessage());
            msg.setData(bundle);
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
}
