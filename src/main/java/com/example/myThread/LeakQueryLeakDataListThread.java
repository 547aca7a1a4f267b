/*
 * Searches the leak records of one project on a worker thread. It passes the project guid,
 * keyword, step name, category, node and a manager flag to ProxyService.QueryLeakDataList. The
 * constructor normalizes three text filters with StringUtils.getEmptyIsNull before the call. The
 * reply is parsed into a LeakDataResult and posted to the Handler, either as what=1 with the list
 * under LEAKDATALIST_KEY or as what=0 with an "error" text.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.LeakDataResult;
import com.example.mytools.StringUtils;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class LeakQueryLeakDataListThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    private String projectGuid;
    private String keyWord;
    private String stepName;
    private String category;
    private String node;
    /**
     * Passed to the query unchanged as an int; the thread itself does not interpret it.
     */
    private int isManager;
    /**
     * Key the receiver reads the result list from. It differs from
     * LeakGetLeakDataThread.LEAKDATA_KEY, so list replies and single-record replies use different
     * keys.
     */
    public static final String LEAKDATALIST_KEY = "LeakDataList";

    public LeakQueryLeakDataListThread(String address, String token,
            String projectGuid, String keyWord, String stepName, String category,String node,int isManager,
            Handler _handler) {
        this.token = token;
        this.address = address;
        this.projectGuid = projectGuid;
        this.keyWord = keyWord;
        // stepName, category and node go through StringUtils.getEmptyIsNull, while keyWord and
        // projectGuid are stored as given, so only these three filters are normalized.
        this.stepName = StringUtils.getEmptyIsNull(stepName);
        this.category = StringUtils.getEmptyIsNull(category);
        this.node = StringUtils.getEmptyIsNull(node);
        this.isManager = isManager;
        handler = _handler;
        // Only a token containing '+' is URL-encoded, and then as a whole.
        if (this.token.indexOf("+") != -1) {
            this.token = URLEncoder.encode(this.token);
        }
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        try {
            ProxyService proxy = new ProxyService();
            // The argument order must match QueryLeakDataList's parameters exactly, because most
            // filters are Strings and a swapped pair would still compile.
            ServiceResult r = proxy.QueryLeakDataList(this.address, this.token,
                    this.projectGuid, this.keyWord, this.stepName, this.category,this.node,this.isManager);
            if (r.getOk()) {
                LeakDataResult data = new LeakDataResult(r.getStream());
                r.getStream().close();
                // A non-"OK" result sends the server text under "error" with what still 0.
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", data.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LEAKDATALIST_KEY, data.getData());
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
