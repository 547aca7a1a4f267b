/*
 * Runs the shared check flow with the CheckEnterprise request for the current token;
 * CheckAsyncTask reads the reply into what, msg and the Intent.
 */
package com.example.myasynctask;

import android.content.Intent;

import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

/**
 * 检查当前用户所在企业（样本管理、委托登记之前）
 */
public class CheckEnterpriseAsyncTask extends CheckAsyncTask {

	public CheckEnterpriseAsyncTask(IActivityAsyncTask activity, int reqCode, String token, String address,
			Intent intent) {
		super(activity, reqCode, token, address, intent);
	}

	@Override
	protected ServiceResult call(ProxyService proxy) {
		return proxy.CheckEnterprise(address, token);
	}
}
