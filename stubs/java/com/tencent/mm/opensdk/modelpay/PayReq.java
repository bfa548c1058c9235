// Stand-in for the WeChat open SDK (sign-in and pay that can't be had here): a pay request to WeChat.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
}
