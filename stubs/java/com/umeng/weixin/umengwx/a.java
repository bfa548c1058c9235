// Stand-in for the UMeng WeChat adapter (a sign-in/share service that can't be had here): a request from WeChat.
package com.umeng.weixin.umengwx;

public class a {
}
