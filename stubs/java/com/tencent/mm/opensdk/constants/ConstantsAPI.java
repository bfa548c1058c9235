// Stand-in for the WeChat open SDK (sign-in and pay that can't be had here): answer types.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
