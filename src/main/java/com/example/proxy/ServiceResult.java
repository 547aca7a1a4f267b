/*
 * Holds the outcome of a proxy call: the success flag, a message, an error code and the raw
 * response stream. parseMessage turns the stream into Message, and trim and cut then reshape
 * Message in place. All three return this, so calls can chain, for example
 * parseMessage(true).trim(...).cut(...). trim and cut read Message directly, so Message must be
 * set before they are called.
 */
package com.example.proxy;

import com.example.classes.HtmlEntities;
import com.example.mytools.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ServiceResult {

	/*** 是否操作成功 */
	private Boolean Ok = false;
	/*** 操作成功提示信息 操作异常或失败错误消息 */
	private String Message;
	/*** 操作失败错误码 */
	private int Code;
	/*** 返回流数据 */
	private InputStream Stream;

	public Boolean getOk() {
		return Ok;
	}

	public void setOk(Boolean ok) {
		this.Ok = ok;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		this.Code = code;
	}

	public InputStream getStream() {
		return Stream;
	}

	public void setStream(InputStream stream) {
		this.Stream = stream;
	}

	/**
	 * Reads the whole stream as UTF-8, strips <string> tags and unescapes HTML entities. A null
	 * stream or an empty body leaves Message unchanged. An error is printed and put in Message, and
	 * this is returned for chaining.
	 */
	public ServiceResult parseMessage(boolean close) {
		try {
			if (this.Stream != null) {
				InputStreamReader reader = new InputStreamReader(this.Stream, "UTF-8");
				BufferedReader inputSource = new BufferedReader(reader);
				String line;
				String ret = "";
				while ((line = inputSource.readLine()) != null) {
					// Lines are joined with no separator, so line breaks in the body are lost.
					ret = ret + line;
				}
				if (!StringUtils.isNullOrEmpty(ret)) {

					// Every <string> and </string> tag is removed, wherever it appears, before
					// entities are unescaped.
					this.Message = ret.replace("<string>", "").replace("</string>", "");
					if (!StringUtils.isNullOrEmpty(this.Message)) {
						this.Message = HtmlEntities.unescapeHtml(this.Message);
					}
				}
				if (close) {
					this.Stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.Message = "出现异常！" + e.getMessage();
		}
		return this;
	}

	/**
	 * An IOException on close is printed and not rethrown.
	 */
	public void close() {
		if (this.Stream != null) {
			try {
				this.Stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ServiceResult trim(String wrap) {
		String start = "<" + wrap + ">";
		String end = "</" + wrap + ">";
		// Example: Message "x<r>abc</r>y" with wrap "r" becomes "abc". The end tag must follow the
		// start tag for the substring bounds to hold, and a message without the start tag is left
		// unchanged.
		if (getMessage().indexOf(start) >= 0) {
			Message = Message.substring(Message.indexOf(start) + start.length(), Message.indexOf(end));
		}
		return this;
	}

	public ServiceResult cut(int length) {
		// Example: with length 5, "abcdefg" becomes "abcde…", so the result is one character
		// longer than length; a message of 5 or fewer characters is left as is.
		if (Message.length() > length) {
			Message = Message.substring(0, length) + "…";
		}
		return this;
	}
}
