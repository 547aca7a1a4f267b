/*
 * Holds one operation's outcome as a success flag, a code string and an error message; the fields
 * start as false and empty strings until a setter changes them.
 */
package com.example.classes;

/**
 * 操作结果：是否成功、返回码(登录时为 "令牌|用户名|表单版本")、错误信息
 */
public class ResponseCode {

	private Boolean Success = false;
	private String Code = "";
	private String Error = "";

	public Boolean getSuccess() {
		return Success;
	}

	public void setSuccess(boolean success) {
		this.Success = success;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		this.Code = code;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}
}
