/*
 * Saves or submits one leak record on a worker thread. The caller passes the record already
 * serialized as a string plus an isSubmit flag, and ProxyService.SaveLeakData sends both. The
 * reply text from r.getMessage() is parsed into a StringResult. "OK" posts what=1 with the
 * returned data and goBack=true; other results post what=0 with the text and a refresh flag;
 * failures post what=0 with a "result" message.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakSaveDataThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    private String data = "";
    /**
     * Forwarded unchanged to SaveLeakData together with the data string.
     */
    private boolean isSubmit=false;

    public LeakSaveDataThread(String address, String token, boolean isSubmit,String data,
            Handler _handler) {
        this.token = token;
        this.address = address;
        this.data = data;
        this.isSubmit=isSubmit;
        handler = _handler;
        if (this.token.indexOf("+") != -1) {
            this.token=URLEncoder.encode(this.token);
        }
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        try {
            ProxyService proxy = new ProxyService();
            ServiceResult r = proxy.SaveLeakData(this.address, this.token, this.isSubmit,this.data);
            if (r.getOk()) {
                // Unlike the other leak threads, this parses r.getMessage() rather than the
                // stream, so no stream is closed here.
                StringResult data=new StringResult(r.getMessage());
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", data.getResult());
                    // refresh is true only when the error code is 0 even though the result was not
                    // "OK". For example, errorCode 0 gives refresh=true and errorCode 5 gives
                    // false.
                    bundle.putBoolean("refresh", data.getErrorCode()==0);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Bundle bundle = new Bundle();
                    // The data goes in with putSerializable under the same "result" key that
                    // failures fill with putString, so the receiver must check what before reading
                    // it.
                    bundle.putSerializable("result", data.getData());
                    bundle.putBoolean("goBack", true);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("result", "连接服务器失败！" + r.getCode());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("result", "出现异常！" + e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
