/*
 * Client for the server's form-posted methods. Each public instance method names a server method
 * and its fields. post joins them into a form body, and call sends it with HttpURLConnection and
 * buffers an HTTP 200 reply into the ServiceResult stream. get and getBitmap reuse call without a
 * body for plain downloads. Exceptions do not leave call; they come back as a ServiceResult that
 * is not ok, with a code and a message. AddSampleInfo, EditSampleInfo and SaveLeakData also pass
 * the reply through message.
 */
package com.example.proxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务代理：每个方法对应服务器的一个调用 <address>/<方法名>，参数按名称以表单提交。
 * 参数原样传递（调用者已按需编码），服务器只解码一次；
 * 调用者未编码的用户文字（填写数据、停止说明、漏点记录与审核意见、查询关键字）由 text() 编码。
 */
public class ProxyService {

	/**
	 * Milliseconds, applied separately to connecting and to reading, so a slow request can take up
	 * to 30 s at each stage.
	 */
	private static final int TIMEOUT = 30000;

	public static boolean isHttps(String url) {
		// Case-insensitive prefix test; null gives false.
		return url != null && url.toLowerCase().startsWith("https");
	}

	/** 下载图片保存到 saveAs 并返回位图；失败返回 null */
	public static Bitmap getBitmap(String url, File saveAs) {
		// call has already read the whole image into memory before it is written to saveAs.
		ServiceResult sr = get(url);
		if (!sr.getOk()) {
			return null;
		}
		try {
			OutputStream out = new FileOutputStream(saveAs);
			copy(sr.getStream(), out);
			out.close();
			sr.close();
			// The bitmap is decoded from the saved file, so the file remains on disk. decodeFile
			// yields null if the bytes are not an image.
			return BitmapFactory.decodeFile(saveAs.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		// Copies until read returns a non-positive count, which for this non-empty buffer means
		// end of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/** GET url；成功时 Stream 为内容 */
	public static ServiceResult get(String url) {
		// A null body makes call issue a GET.
		return call(url, null);
	}

	/** POST address/method，names 与 values 交替；失败时 Message 非空，Code 为 HTTP 状态或 -1 */
	private ServiceResult post(String address, String method, Object... fields) {
		StringBuilder body = new StringBuilder();
		// Fields are taken two at a time and a trailing odd element is ignored. For example,
		// ("token","t1","type",3) gives "token=t1&type=3".
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty field. Other values go through
			// StringBuilder.append, so ints, doubles and booleans appear in their Java text forms.
			body.append(fields[i]).append('=').append(fields[i + 1] == null ? "" : fields[i + 1]);
		}
		// With no fields the body is empty but not null, so the request is still a POST.
		return call(address + "/" + method, body.toString());
	}

	private static ServiceResult call(String url, String body) {
		ServiceResult sr = new ServiceResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				// Output and method must be set before getOutputStream opens the request.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// The body is sent as UTF-8 bytes. Escaping the values is left to the callers or
				// to text().
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if it has not been sent and waits for the status
			// line.
			int code = conn.getResponseCode();
			// Only 200 counts as success. Any other status, even another 2xx code, returns with ok
			// false and a message such as "HTTP 404 Not Found".
			if (code != HttpURLConnection.HTTP_OK) {
				sr.setCode(code);
				String msg = conn.getResponseMessage();
				sr.setMessage("HTTP " + code + (msg == null ? "" : " " + msg));
				return sr;
			}
			// The reply is read fully into memory so the stream stays usable after the disconnect
			// in finally.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, data);
			in.close();
			sr.setStream(new ByteArrayInputStream(data.toByteArray()));
			sr.setOk(true);
		} catch (Exception e) {
			// Any exception, such as a timeout, a malformed URL or an I/O error, becomes code -1.
			// toString stands in when the exception has no message.
			sr.setCode(-1);
			sr.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a status other than 200.
				conn.disconnect();
			}
		}
		return sr;
	}

	/** 用户文字按服务器解码所用的 UTF-8 编码 */
	private static String text(String value) {
		try {
			// UTF-8 matches the bytes call writes, so the server's single decode restores the
			// text. A null value throws NullPointerException here.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new RuntimeException(e);
		}
	}

	/** 回复读入 Message：空消息表示成功 */
	private ServiceResult message(ServiceResult sr) {
		// Only an ok reply is parsed into Message. A failed one keeps the text set by call.
		if (sr.getOk()) {
			sr.setMessage("");
			sr.parseMessage(true);
		}
		return sr;
	}

	public ServiceResult Login(String address, String user, String pswd) {
		// Login and Regist post the same two fields to different server methods.
		return post(address, "Login", "user", user, "pswd", pswd);
	}

	public ServiceResult Regist(String address, String user, String pswd) {
		return post(address, "Regist", "user", user, "pswd", pswd);
	}

	public ServiceResult GetFormMetadatas(String address, String token, String version) {
		return post(address, "GetFormMetadatas", "token", token, "version", version);
	}

	public ServiceResult GetAppVersion(String address) {
		// No fields, so an empty POST body.
		return post(address, "GetAppVersion");
	}

	public ServiceResult DownloadApk(String address) {
		return post(address, "DownloadApk");
	}

	public ServiceResult GetTips(String address, String token, String tipFileName) {
		return post(address, "GetTips", "token", token, "fileName", tipFileName);
	}

	public ServiceResult GetRights(String address, String token) {
		return post(address, "GetRights", "token", token);
	}

	public ServiceResult CheckEnterprise(String address, String token) {
		return post(address, "CheckEnterprise", "token", token);
	}

	public ServiceResult CheckForbidPersonInfo(String address, String token) {
		return post(address, "CheckForbidPersonInfo", "token", token);
	}

	public ServiceResult GetSampleInfo(String address, String token, String sampleId) {
		return post(address, "GetSampleInfo", "token", token, "sampleId", sampleId);
	}

	public ServiceResult GetMatCateInfoList(String address, String token) {
		return post(address, "GetMatCateInfoList", "token", token);
	}

	public ServiceResult GetSampleList(String address, String token, String projectId, int type, int pageIndex,
			int pageSize) {
		// The int arguments are sent as decimal text, for example pageIndex=2.
		return post(address, "GetSampleList", "token", token, "projectId", projectId, "type", type, "pageIndex",
				pageIndex, "pageSize", pageSize);
	}

	public ServiceResult DeleteSampleInfo(String address, String token, String sampleId) {
		return post(address, "DeleteSampleInfo", "token", token, "sampleId", sampleId);
	}

	/** 空消息表示成功 */
	public ServiceResult AddSampleInfo(String address, String token, String projectId, String formId,
			String xmlNodeName, String version, String data) {
		// Passed through message, so the outcome is read from the reply's Message.
		return message(post(address, "AddSampleInfo", "token", token, "projectId", projectId, "formId", formId,
				"xmlNodeName", xmlNodeName, "version", version, "data", data));
	}

	/** 空消息表示成功 */
	public ServiceResult EditSampleInfo(String address, String token, String sampleId, String data) {
		return message(post(address, "EditSampleInfo", "token", token, "sampleId", sampleId, "data", data));
	}

	public ServiceResult AuditSampleInfo(String address, String token, String sampleId, boolean warnPosition,
			double latitude, double longitude, double distance, double hours, String witnessDate) {
		// warnPosition and the doubles use Java text forms, for example true and 30.25. A small
		// value such as 0.0001 goes out as 1.0E-4.
		return post(address, "AuditSampleInfo", "token", token, "sampleId", sampleId, "warnPosition", warnPosition,
				"latitude", latitude, "longitude", longitude, "distance", distance, "hours", hours, "witnessDate",
				witnessDate);
	}

	public ServiceResult GetSampleState(String address, String token, String sampleId) {
		return post(address, "GetSampleState", "token", token, "sampleId", sampleId);
	}

	public ServiceResult ValidSuperviseCode(String address, String token, String code, String projectGuid) {
		return post(address, "ValidSuperviseCode", "token", token, "code", code, "projectGuid", projectGuid);
	}

	public ServiceResult BindSuperviseCode(String address, String token, String codes, String sampleId,
			String sampleData) {
		return post(address, "BindSuperviseCode", "token", token, "codes", codes, "sampleId", sampleId,
				"sampleData", sampleData);
	}

	public ServiceResult GetBuildInfo(String address, String token, String projectGuid) {
		return post(address, "GetBuildInfo", "token", token, "projectGuid", projectGuid);
	}

	public ServiceResult GetDynUI(String address, String token, String taskGuid) {
		return post(address, "GetDynUI", "token", token, "taskGuid", taskGuid);
	}

	public ServiceResult GetEntryAcceptanceList(String address, String token, String projectGuid,
			String sampleType, String startDate, String endDate) {
		return post(address, "GetEntryAcceptanceList", "token", token, "projectGuid", projectGuid, "sampleType",
				sampleType, "startDate", startDate, "endDate", endDate);
	}

	public ServiceResult GetSupplierList(String address, String token, String projectGuid, String sampleType,
			String keyWord, int pageNum) {
		// keyWord goes through text(), so a query such as "a&b" arrives as a%26b, one field
		// instead of splitting at '&'.
		return post(address, "GetSupplierList", "token", token, "projectGuid", projectGuid, "sampleType",
				sampleType, "keyWord", text(keyWord), "pageNum", pageNum);
	}

	public ServiceResult GetDetectProjects(String address, String token) {
		return post(address, "GetDetectProjects", "token", token);
	}

	public ServiceResult GetDetectTasks(String address, String token, String dataGuid, String zdh, String method,
			String state) {
		// Only zdh is escaped as user text; the other fields are sent as given.
		return post(address, "GetDetectTasks", "token", token, "dataGuid", dataGuid, "zdh", text(zdh), "method", method,
				"state", state);
	}

	public ServiceResult GetDetectMethods(String address, String token) {
		return post(address, "GetDetectMethods", "token", token);
	}

	public ServiceResult GetFoundEquips(String address, String token, String taskGuid) {
		return post(address, "GetFoundEquips", "token", token, "taskGuid", taskGuid);
	}

	public ServiceResult StartTask(String address, String token, String taskGuid) {
		return post(address, "StartTask", "token", token, "taskGuid", taskGuid);
	}

	public ServiceResult FoundChangeEquip(String address, String token, String taskGuid, String guids) {
		return post(address, "FoundChangeEquip", "token", token, "taskGuid", taskGuid, "guids", guids);
	}

	public ServiceResult FoundCompletedFillData(String address, String token, String taskGuid, String appState,
			String data) {
		// Only data is escaped; appState is sent as given.
		return post(address, "FoundCompletedFillData", "token", token, "taskGuid", taskGuid, "appState", appState,
				"data", text(data));
	}

	public ServiceResult FoundCompletedPicture(String address, String token, String taskGuid, String appState) {
		return post(address, "FoundCompletedPicture", "token", token, "taskGuid", taskGuid, "appState", appState);
	}

	public ServiceResult FoundStopData(String address, String token, String taskGuid, String reason,
			String detail) {
		// Both free-text fields are escaped, so a space becomes '+', which the server decodes back
		// to a space.
		return post(address, "FoundStopData", "token", token, "taskGuid", taskGuid, "reason", text(reason), "detail",
				text(detail));
	}

	public ServiceResult LeakGetProjectInfo(String address, String token) {
		return post(address, "LeakGetProjectInfo", "token", token);
	}

	public ServiceResult GetLeakNodes(String address, String token) {
		return post(address, "GetLeakNodes", "token", token);
	}

	public ServiceResult QueryLeakDataList(String address, String token, String projectGuid, String keyWord,
			String stepName, String category, String node, int isManager) {
		// keyWord is escaped, and isManager is sent as an int such as 1.
		return post(address, "QueryLeakDataList", "token", token, "projectGuid", projectGuid, "keyWord", text(keyWord),
				"stepName", stepName, "category", category, "node", node, "isManager", isManager);
	}

	public ServiceResult GetLeakData(String address, String token, String guid) {
		return post(address, "GetLeakData", "token", token, "guid", guid);
	}

	/** 回复读入 Message */
	public ServiceResult SaveLeakData(String address, String token, boolean isSubmit, String data) {
		// isSubmit is sent as "true" or "false", data is escaped, and the reply is parsed into
		// Message.
		return message(post(address, "SaveLeakData", "token", token, "isSubmit", isSubmit, "data", text(data)));
	}

	public ServiceResult AuditLeakData(String address, String token, String guid, String conclusion,
			String opinion) {
		// conclusion and opinion are both escaped as user text.
		return post(address, "AuditLeakData", "token", token, "guid", guid, "conclusion", text(conclusion), "opinion",
				text(opinion));
	}

	public ServiceResult DeleteLeakData(String address, String token, String guid) {
		return post(address, "DeleteLeakData", "token", token, "guid", guid);
	}

	public ServiceResult GetLeakPics(String address, String token, String guid) {
		return post(address, "GetLeakPics", "token", token, "guid", guid);
	}

	public ServiceResult DeleteLeakPic(String address, String token, String dataGuid, String guid) {
		return post(address, "DeleteLeakPic", "token", token, "dataGuid", dataGuid, "guid", guid);
	}
}
