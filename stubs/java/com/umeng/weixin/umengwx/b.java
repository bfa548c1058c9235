// Stand-in for the UMeng WeChat adapter (a sign-in/share service that can't be had here): an answer from WeChat.
package com.umeng.weixin.umengwx;

public class b {
}
