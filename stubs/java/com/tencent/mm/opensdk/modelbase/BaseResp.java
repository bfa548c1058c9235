// Stand-in for the WeChat open SDK (sign-in and pay that can't be had here): an answer from WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
