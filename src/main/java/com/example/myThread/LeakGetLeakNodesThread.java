/*
 * Loads the list of leak nodes for a token from ProxyService on a worker thread and delivers it to
 * a Handler. Unlike the other leak threads it takes no guid, only an address and a token. The
 * reply is parsed into a LeakNodeResult and its stream closed. An "OK" result is posted as what=1
 * with the list under LEAKNODELIST_KEY; otherwise what=0 carries an "error" text.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.LeakNodeResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakGetLeakNodesThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    /**
     * Key the receiver must use to read the serialized node list from the message data.
     */
    public static final String LEAKNODELIST_KEY = "LeakNodeList";

    public LeakGetLeakNodesThread(String address, String token,
            Handler _handler) {
        this.token = token;
        this.address = address;
        handler = _handler;
        // Only a token containing '+' is URL-encoded, and then as a whole.
        if (this.token.indexOf("+") != -1) {
            this.token=URLEncoder.encode(this.token);
        }
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        // Preset to the failure code, so the error and exception branches only need to attach
        // their text.
        msg.what = 0;
        try {
            ProxyService proxy = new ProxyService();
            ServiceResult r = proxy.GetLeakNodes(this.address, this.token);
            if (r.getOk()) {
                LeakNodeResult data=new LeakNodeResult(r.getStream());
                r.getStream().close();
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", data.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LEAKNODELIST_KEY, data.getData());
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                Bundle bundle = new Bundle();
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
