package com.zc.hsxy.phaset;

/** 同学社区栏目 */
public class FragmentSchoolmateCommunity extends FragmentColumn {
}
