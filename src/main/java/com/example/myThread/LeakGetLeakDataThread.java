/*
 * Fetches one leak record by guid from ProxyService on a worker thread and hands it to a Handler.
 * The reply stream is parsed into a LeakDataResult and then closed. An "OK" result posts what=1
 * with the data under LEAKDATA_KEY. Anything else posts what=0 with an "error" string, whereas the
 * delete threads use a "result" key.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.LeakDataResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakGetLeakDataThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    private String guid = "";
    /**
     * Bundle key the receiver reads the record from. It has the same text as
     * LeakGetLeakPicsThread.LEAKDATA_KEY, so both payloads arrive under one key name.
     */
    public static final String LEAKDATA_KEY="LeakData";

    public LeakGetLeakDataThread(String address, String token, String guid,
            Handler _handler) {
        this.token = token;
        this.address = address;
        this.guid = guid;
        handler = _handler;
        // Tokens containing '+' are URL-encoded as a whole; all others pass through unchanged.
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
            ServiceResult r = proxy.GetLeakData(this.address, this.token, this.guid);
            if (r.getOk()) {
                LeakDataResult data=new LeakDataResult(r.getStream());
                // Closing after parsing relies on LeakDataResult having already consumed the
                // stream.
                r.getStream().close();
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", data.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LEAKDATA_KEY, data.getData());
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                Bundle bundle = new Bundle();
                // Connection failure text: a fixed prefix followed by r.getCode().
                bundle.putString("error", "连接服务器失败！" + r.getCode());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("error", "出现异常！" + e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
