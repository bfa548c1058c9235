package com.zc.hsxy.phaset;

/** 资讯栏目 */
public class FragmentInformation extends FragmentColumn {
}
