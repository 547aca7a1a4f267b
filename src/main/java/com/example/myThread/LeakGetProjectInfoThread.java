/*
 * Retrieves the project information list through ProxyService.LeakGetProjectInfo on a worker
 * thread and posts it to a Handler. The reply is parsed into a ProjectInfoResult and the stream is
 * closed. An "OK" result sends what=1 with the list under PROJECTINFOLIST_KEY. A server-reported
 * result, a failed call or any exception sends what=0 with an "error" text.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.ProjectInfoResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakGetProjectInfoThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    /**
     * Key under which the receiver finds the serialized project list in the message data.
     */
    public static final String PROJECTINFOLIST_KEY = "ProjectInfoList";

    public LeakGetProjectInfoThread(String address, String token,
            Handler _handler) {
        this.token = token;
        this.address = address;
        handler = _handler;
        // A token containing '+' is URL-encoded as a whole; other tokens are used unchanged.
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
            ServiceResult r = proxy.LeakGetProjectInfo(this.address, this.token);
            if (r.getOk()) {
                ProjectInfoResult list=new ProjectInfoResult(r.getStream());
                // The stream is closed only after ProjectInfoResult has been built from it.
                r.getStream().close();
                if (!list.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", list.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(PROJECTINFOLIST_KEY, list.getData());
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                Bundle bundle = new Bundle();
                // Connection failure text: a fixed prefix followed by r.getCode(), sent with what
                // still 0.
                bundle.putString("error", "连接服务器失败！" + r.getCode());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception from the call, parsing or closing ends up here as what=0, so the
            // Handler always receives one reply.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("error", "出现异常！" + e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

}
