/*
 * Requests the current user's rights through GetRights and turns an OK reply into what 1, with a
 * PermissList built from the reply's data.
 */
package com.example.myasynctask;

import com.example.classes.PermissList;
import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

/**
 * 取当前用户的权限码（GetRights）：成功 what=1，data 为 PermissList；否则 msg 为原因
 */
public class GetRightAsyncTaskEx extends ProxyAsyncTask<PermissList> {

	public GetRightAsyncTaskEx(IActivityAsyncTask activity, int reqCode, String token, String address) {
		super(activity, reqCode, token, address);
	}

	@Override
	protected ServiceResult call(ProxyService proxy) {
		return proxy.GetRights(address, token);
	}

	@Override
	protected PostResult<PermissList> read(StringResult r) {
		PostResult<PermissList> pr = new PostResult<PermissList>();
		if (StringResult.OK.equals(r.getResult())) {
			pr.what = 1;
			pr.data = new PermissList(r.getData());
		} else {
			// Failure gives -1 and the server remark with no data, so callers must check what
			// before using data.
			pr.what = -1;
			pr.msg = r.getRemark();
		}
		return pr;
	}
}
