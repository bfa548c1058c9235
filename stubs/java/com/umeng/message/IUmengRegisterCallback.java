// Stand-in for the UMeng push SDK (a push service that can't be had here): the answer to PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String code, String msg);
}
