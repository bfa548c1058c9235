package com.zc.hsxy.phaset;

/** 同校取经栏目 */
public class FragmentSchoolmateHomepage extends FragmentColumn {
}
