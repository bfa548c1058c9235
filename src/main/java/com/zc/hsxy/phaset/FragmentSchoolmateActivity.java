package com.zc.hsxy.phaset;

/** 同学活动栏目 */
public class FragmentSchoolmateActivity extends FragmentColumn {
}
