/*
 * Fetches one page of a project's samples on a worker thread and posts it to the handler. The
 * reply is HTML-decoded and walked with a pull parser: the Result and Remark text are kept, and
 * each SampleSummary element is decoded into a Sample added to a SampleInfoList. An OK result
 * sends the list, with the Remark as the page count, under what 1. Otherwise what 0 carries the
 * remark, or the result when the remark is empty, or a connection or exception message.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.Sample;
import com.example.classes.SampleInfoList;
import com.example.entitybase.DataPacket;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.StringReader;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取样品列表的一页（type 0 项目样品，1 待见证，2 已见证）。
 * 成功 what 1："SampleInfoList" 与 "totalPages"（回复 Remark 中的总页数）；失败 what 0："result"。
 */
public class GetSamplelistThread implements Runnable {
	private String address;
	private String token;
	private String projectId;
	private int type;
	private Integer pageIndex;
	private Integer pageSize;
	private Handler handler;

	public GetSamplelistThread(String address, String token, String projectId, int type, Integer pageIndex,
			Integer pageSize, Handler handler) {
		this.address = address;
		this.token = token;
		this.projectId = projectId;
		this.type = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.handler = handler;
		// Only a token containing a plus sign is URL-encoded, and only once, here.
		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		Bundle bundle = new Bundle();
		try {
			ServiceResult sr = new ProxyService().GetSampleList(address, token, projectId, type, pageIndex, pageSize);
			if (sr.getOk()) {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new StringReader(DataPacket.htmlDecode(sr.getStream())));
				sr.getStream().close();
				String result = "", remark = "";
				SampleInfoList list = new SampleInfoList();
				// Start tags are matched by name wherever they occur, and the loop runs to the end
				// of the document.
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG)
						continue;
					if ("Result".equals(parser.getName())) {
						result = parser.nextText();
					} else if ("Remark".equals(parser.getName())) {
						remark = parser.nextText();
					} else if ("SampleSummary".equals(parser.getName())) {
						Sample sample = list.newInstance();
						// Hands the parser, positioned on the SampleSummary start tag, to the
						// sample's decoder.
						sample.XMLDecode(parser, "SampleSummary");
						list.GetDats().add(sample);
					}
				}
				if ("OK".equals(result)) {
					bundle.putSerializable("SampleInfoList", list);
					// The page count is passed as the raw Remark string, not as a number.
					bundle.putString("totalPages", remark);
					msg.what = 1;
				} else {
					// Example: Result "ERR" with an empty Remark reports "ERR".
					bundle.putString("result", remark.length() > 0 ? remark : result);
				}
			} else {
				bundle.putString("result", "连接服务器失败！" + sr.getCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("result", "出现异常！" + e.getMessage());
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
