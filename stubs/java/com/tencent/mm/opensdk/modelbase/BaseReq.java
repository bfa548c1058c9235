// Stand-in for the WeChat open SDK (sign-in and pay that can't be had here): a request from WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
