package com.zc.hsxy.phaset;

/** 商城栏目 */
public class FragmentHSStreet extends FragmentColumn {
}
