/*
 * Sends one local file plus its form fields to a remote upload endpoint as a multipart/form-data
 * POST, over HTTPS or plain HTTP depending on the URL. upload builds the endpoint from picAddress
 * and picks uploadByHttps when ProxyService.isHttps reports true. It falls back to uploadByHttp
 * when that URL is not HTTPS or the HTTPS path throws NoSuchProviderException. Both transfer
 * methods write the file part, then the text parts from buildFormText, then the closing delimiter,
 * and they report the outcome in the caller's ResponseCode instead of throwing. A listener
 * registered through AddProgressListener before the upload gets percentage updates while
 * isReportProgress is true.
 */
package com.example.classes;

import android.content.Context;

import com.example.proxy.ProxyService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Uploader {

	/**
	 * Receives the share of file bytes written so far as an integer percentage.
	 */
	public interface ProgressListener {
        void progressEvent(int progress);
    }
	
	/**
	 * 提交的字符串或分割字符串
	 */
	private static final String LINEEND = "\r\n";
	private static final String MULTIPART_FORMDATA = "multipart/form-data";
	private static final String CONTENTTYPE = "application/octet-stream";
	private static final String PREFIX = "--";

	private static final String CHARSET = "utf-8";//设置编码

	/**
	 * Every delimiter written in the body is PREFIX followed by this value, so the long literals
	 * in the upload methods and buildFormText must be changed together with it.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * Holds a single listener, replaced on each AddProgressListener call; while it is null no
	 * progress events are sent.
	 */
	private ProgressListener Listener;
	
	/**
	 * The %s is replaced by picAddress as given, so the address must carry the scheme and host,
	 * and a trailing slash would produce a double slash before the path.
	 */
	private static final String REMOTEUPLOAD = "%s/RemoteSvrWebsite/Service/RemoteUpload.Remote";
	
	private Context MyContext;
	private String token;
	private String picAddress;
	private UserInfo userInfo;
	/**
	 * Only when this is true does the copy loop count bytes and notify the listener.
	 */
	private boolean isReportProgress;
	
	/**
	 * token and userInfo are read on every transfer to build the form fields; a null userInfo
	 * makes the transfer methods fail through their generic catch.
	 */
	public Uploader(String token, Context context, UserInfo userInfo, boolean isReportProgress, String picAddress){
		this.MyContext = context;
		this.token = token;
		this.userInfo = userInfo;
		this.isReportProgress = isReportProgress;
		this.picAddress = picAddress;
	}
	
	public ResponseCode upload(AttachmentInfo ainfo){
		ResponseCode result = new ResponseCode();
		// A null or empty address fails at once with a fixed message, before any URL is built or
		// network is touched.
		if(picAddress == null || "".equals(picAddress)){
			result.setSuccess(false);
			result.setCode("照片接收地址为空");
			return result;
		}
		String fileURL = String.format(REMOTEUPLOAD, picAddress);
		if(ProxyService.isHttps(fileURL)){
			try {
				return this.uploadByHttps(result, fileURL, ainfo);
			} catch (NoSuchProviderException e) { 					
				// Execution falls through to uploadByHttp with the same URL and the same result
				// object.
				e.printStackTrace();
			}
		}
		return this.uploadByHttp(result, fileURL, ainfo);			
	}
	
	/**
	 * Fills and returns the caller's result object; every failure is recorded in it and nothing is
	 * thrown.
	 */
	public ResponseCode uploadByHttp(ResponseCode result, String urlString, AttachmentInfo ainfo){
		try {
			Map<String, Object> spt_params = ainfo.GetParams(token, userInfo.getUserName(), userInfo.getPersonGuid());
			File filePath = new File(ainfo.getFileName());
			// The value returned by getFileMd5 becomes the name of the file part below.
			String imageMd5 = MyFunction.getFileMd5(filePath);
			HttpURLConnection con = null;
			//允许Input、Output，不使用Cache
			con = (HttpURLConnection)new URL(urlString).openConnection();
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);
			// Chunked streaming with 1 MiB chunks sends the body as it is written, so the file is
			// never buffered whole and no Content-Length is needed.
			con.setChunkedStreamingMode(1 * 1024 * 1024);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			//设置请求头信息
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("accept-language", "zh-cn,zh;q=5");
			con.setRequestProperty("Charset", CHARSET);
			// The header carries BOUNDARY itself; per multipart rules each delimiter in the body
			// is "--" followed by it.
			con.setRequestProperty("Content-Type", MULTIPART_FORMDATA +";boundary="+BOUNDARY);
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes("-----------------------------7da2137580612" + LINEEND);
			// The part name is the value returned by MyFunction.getFileMd5, and the filename
			// is the full local path.
			dos.writeBytes("Content-Disposition: form-data; name=\"" + imageMd5
					+ "\";filename=\"" + filePath + "\"" + LINEEND);
			dos.writeBytes("Content-Type:" + CONTENTTYPE + ";charset=" + CHARSET + LINEEND);
			// The blank line ends the part headers; file bytes follow directly.
			dos.writeBytes(LINEEND);
			int bufferSize;
			int maxBufferSize = 1024 * 1024;
			FileInputStream fileInputStream = new FileInputStream(filePath);
			// available() supplies both the first chunk size and the total used for percentages.
			int bytesAvailable = fileInputStream.available();
			int totalBytes = bytesAvailable;
			// For a 2.5 MiB file the buffer is 1 MiB and the loop writes 1 MiB, 1 MiB, then 0.5
			// MiB; for an empty file the buffer has length 0, the first read returns 0, and the
			// loop and all progress events are skipped.
			bufferSize = Math.min(bytesAvailable, maxBufferSize);

			byte[] buffer2 = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer2, 0, bufferSize);
			int finish = 0;
			while (bytesRead > 0) {
				dos.write(buffer2, 0, bufferSize);
				if(isReportProgress){
					finish += bufferSize;
					if (Listener != null) {
		            	// Percent is written bytes over total times 100, truncated; the 2.5 MiB
		            	// example reports 40, 80, then 100.
		            	Listener.progressEvent((int)(((float)finish / (float)totalBytes) * 100));
		            }
				}
				
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer2, 0, bufferSize);
			}
			// Ends the file part before the form parts from buildFormText.
			dos.writeBytes(LINEEND);
			// buildFormText returns an empty string for null or empty parameters, so the body then
			// holds only the file part.
			String formText = buildFormText(spt_params);
			dos.write(formText.getBytes(CHARSET));
			dos.writeBytes("-----------------------------7da2137580612--" + LINEEND);
			// Closing the stream ends the chunked body, which must happen before the response
			// status is read.
			dos.close();		
			
			int on = con.getResponseCode();
			if(on == HttpURLConnection.HTTP_OK){
				result.setSuccess(true);		
				// On success the stored code is the trimmed HTTP reason phrase, not a response
				// body.
				result.setCode(con.getResponseMessage().trim());
			}else{
				result.setSuccess(false);
				result.setCode("连接服务器出错！错误码："+ on);
			}
			con.disconnect();
			
			fileInputStream.close();
			
		} catch (FileNotFoundException e) {
			// This catch must stay before the IOException one, because FileNotFoundException is a
			// subclass and would otherwise never be reached.
			e.printStackTrace();			
			result.setSuccess(false);
			result.setCode("FileNotFoundException:" + e.getMessage());
		}  catch (IOException e) {
			e.printStackTrace();		
			result.setSuccess(false);			
			result.setCode("错误：" + e.getMessage());
		}  catch (Exception e) {
			// Catches failures from GetParams, getFileMd5 and buildFormText; getMessage may be
			// null here.
			e.printStackTrace();
			result.setSuccess(false);
			result.setCode(e.getMessage());
		}
        return result;		
	}
	
	/**
	 * Follows the same request and body sequence as uploadByHttp, but over a connection using a
	 * socket factory from its own TLS context; NoSuchProviderException is declared so that upload
	 * can fall back to HTTP.
	 */
	private ResponseCode uploadByHttps(ResponseCode result, String urlString, AttachmentInfo ainfo) throws NoSuchProviderException{
	    SSLContext ctx = null;
	    try{
	        ctx = SSLContext.getInstance("TLS");
	        // Default trust managers validate the server certificate chain
	        ctx.init(new KeyManager[0], null, new SecureRandom());
	    } catch (KeyManagementException e) {
	         e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	         e.printStackTrace();
	    }
        SSLSocketFactory ssf = ctx.getSocketFactory();
	    
		try {
			Map<String, Object> spt_params = ainfo.GetParams(token, userInfo.getUserName(), userInfo.getPersonGuid());
			File filePath = new File(ainfo.getFileName());
			String imageMd5 = MyFunction.getFileMd5(filePath);
			HttpsURLConnection con = null;
			// The cast only holds for an https URL, which upload checks before calling this
			// method.
			con = (HttpsURLConnection)new URL(urlString).openConnection();
			con.setSSLSocketFactory(ssf); 
			//允许Input、Output，不使用Cache
			con.setChunkedStreamingMode(1 * 1024 * 1024);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			//设置请求头信息
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("accept-language", "zh-cn,zh;q=5");
			con.setRequestProperty("Charset", CHARSET);
			con.setRequestProperty("Content-Type", MULTIPART_FORMDATA +";boundary="+BOUNDARY);
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes("-----------------------------7da2137580612" + LINEEND);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + imageMd5
					+ "\";filename=\"" + filePath + "\"" + LINEEND);
			dos.writeBytes("Content-Type:" + CONTENTTYPE + ";charset=" + CHARSET + LINEEND);
			dos.writeBytes(LINEEND);
			int bufferSize;
			int maxBufferSize = 1024 * 1024;
			FileInputStream fileInputStream = new FileInputStream(filePath);
			int bytesAvailable = fileInputStream.available();
			int totalBytes = bytesAvailable;
			bufferSize = Math.min(bytesAvailable, maxBufferSize);

			byte[] buffer2 = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer2, 0, bufferSize);
			int finish = 0;
			while (bytesRead > 0) {
				dos.write(buffer2, 0, bufferSize);
				if(isReportProgress){
					finish += bufferSize;
					if (Listener != null) {
		            	Listener.progressEvent((int)(((float)finish / (float)totalBytes) * 100));
		            }
				}
				
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer2, 0, bufferSize);
			}
			dos.writeBytes(LINEEND);
			String formText = buildFormText(spt_params);
			dos.write(formText.getBytes(CHARSET));
			dos.writeBytes("-----------------------------7da2137580612--" + LINEEND);
			dos.close();		
			
			int on = con.getResponseCode();
			if(on == HttpURLConnection.HTTP_OK){
				result.setSuccess(true);		
				result.setCode(con.getResponseMessage().trim());
			}else{
				result.setSuccess(false);
				result.setCode("连接服务器出错！错误码："+ on);
			}
			con.disconnect();
			
			fileInputStream.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();			
			result.setSuccess(false);
			result.setCode("FileNotFoundException:" + e.getMessage());
		}  catch (IOException e) {
			e.printStackTrace();		
			result.setSuccess(false);			
			result.setCode("错误：" + e.getMessage());
		}  catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setCode(e.getMessage());
		}
        return result;		
	}
	
	public static String buildFormText(Map<String, Object> spt_params)
			throws Exception {

		// Returns an empty string before even the fixed "NULL" part is added.
		if (spt_params == null || spt_params.isEmpty()) {
			return "";
		}

		// Starts with a fixed part named "NULL" holding fixed text, then adds one text part per
		// map entry in the map's iteration order.
		StringBuffer sb = new StringBuffer("");
		sb.append("-----------------------------7da2137580612" + LINEEND);
		sb.append("Content-Disposition:form-data;name=\"NULL\"" + LINEEND);
		sb.append(LINEEND);
		sb.append("空");
		sb.append(LINEEND);

		for (Entry<String, Object> entry : spt_params.entrySet()) {

			sb.append("-----------------------------7da2137580612" + LINEEND);
			sb.append("Content-Disposition:form-data;name=\"" + entry.getKey() + "\"").append(
					LINEEND);
			sb.append(LINEEND);
			// append(Object) uses String.valueOf, so a null value is written as the text "null".
			sb.append(entry.getValue());
			// Each part ends with a line break so the next delimiter starts on its own line; the
			// closing delimiter is left to the caller.
			sb.append(LINEEND);			
		}
		
		// Encodes with the platform default charset and decodes as UTF-8, which leaves the text
		// unchanged where the default is UTF-8, as on Android.
		return new String(sb.toString().getBytes() , "UTF-8");
	}
	
	/**
	 * Register before calling upload; a later call replaces the earlier listener.
	 */
	public void AddProgressListener(ProgressListener listener) {
        this.Listener = listener;
    }
}
