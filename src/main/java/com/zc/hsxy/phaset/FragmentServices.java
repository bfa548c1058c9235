package com.zc.hsxy.phaset;

/** 校内服务栏目 */
public class FragmentServices extends FragmentColumn {
}
