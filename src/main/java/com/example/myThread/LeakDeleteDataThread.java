/*
 * Runs on a worker thread to ask ProxyService to delete one leak data record identified by guid,
 * then reports the outcome through the given Handler. The constructor stores the address, token
 * and guid. run makes one blocking call, wraps the returned stream in a StringResult, and posts a
 * Message. When the server answered "OK", that Message has what=1 with the result data and a
 * goBack flag. Otherwise it has what=0 with a "result" text.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakDeleteDataThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    private String guid = "";

    public LeakDeleteDataThread(String address, String token, String guid,
            Handler _handler) {
        this.token = token;
        this.address = address;
        this.guid = guid;
        handler = _handler;
        // A token containing '+' has the whole token URL-encoded, so the plus becomes %2B rather
        // than reading as a space in a URL, and other reserved characters are escaped too. Tokens
        // without '+' are kept exactly as given.
        if (this.token.indexOf("+") != -1) {
            this.token=URLEncoder.encode(this.token);
        }
    }

    @Override
    public void run() {
        // what starts at 0, the failure code. Only the success branch raises it, so every error
        // path can send this message as is.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        try {
            ProxyService proxy = new ProxyService();
            ServiceResult r = proxy.DeleteLeakData(this.address, this.token, this.guid);
            if (r.getOk()) {
                StringResult data=new StringResult(r.getStream());
                // Any result text other than "OK" goes to the handler verbatim under "result",
                // with what still 0.
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", data.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", data.getData());
                    bundle.putBoolean("goBack", true);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                Bundle bundle = new Bundle();
                // The service call itself failed. The text is a fixed prefix followed by
                // r.getCode().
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
