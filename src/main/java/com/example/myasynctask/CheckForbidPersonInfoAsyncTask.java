/*
 * Runs the shared check flow with the CheckForbidPersonInfo request for the current token;
 * CheckAsyncTask turns the reply into what, msg and the Intent to start.
 */
package com.example.myasynctask;

import android.content.Intent;

import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

/**
 * 检查当前用户是否被禁止（现场检查之前）
 */
public class CheckForbidPersonInfoAsyncTask extends CheckAsyncTask {

	public CheckForbidPersonInfoAsyncTask(IActivityAsyncTask activity, int reqCode, String token, String address,
			Intent intent) {
		super(activity, reqCode, token, address, intent);
	}

	@Override
	protected ServiceResult call(ProxyService proxy) {
		return proxy.CheckForbidPersonInfo(address, token);
	}
}
