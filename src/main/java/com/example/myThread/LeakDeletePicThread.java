/*
 * Deletes one picture of a leak record through ProxyService on a worker thread, then refreshes the
 * remaining pictures before notifying the Handler. The reply is parsed into a PicInfoResult. On
 * "OK", the returned PicInfoList gets its bitmaps through LeakGetLeakPicsThread.loadBitmap, with
 * dataGuid naming the local folder, and is posted with what=2 under "LeakData". Failures post
 * what=0 with a "result" text.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.PicInfoResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakDeletePicThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    private String guid = "";
    private String dataGuid;

    public LeakDeletePicThread(String address, String token, String dataGuid,
            String guid, Handler _handler) {
        this.token = token;
        this.address = address;
        this.dataGuid = dataGuid;
        this.guid=guid;
        handler = _handler;
        // Only tokens containing '+' are URL-encoded, and then the whole token is encoded.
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
            ServiceResult r = proxy.DeleteLeakPic(this.address, this.token, this.dataGuid,this.guid);
            if (r.getOk()) {
                // The stream is parsed first and closed afterwards, so PicInfoResult must read
                // everything it needs inside its constructor.
                PicInfoResult data=new PicInfoResult(r.getStream());
                r.getStream().close();
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", data.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    // Bitmaps are loaded here on the worker thread before sending, so the list
                    // reaches the Handler with images already attached and no disk or network work
                    // left for the receiving thread.
                    LeakGetLeakPicsThread.loadBitmap(this.dataGuid,data.getData());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("LeakData", data.getData());
                    msg.setData(bundle);
                    // Here the success code is 2, unlike the 1 used by the data threads, so the
                    // receiver can tell a picture list from a record.
                    msg.what = 2;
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
