package com.zc.hsxy;

import com.zc.hsxy.phaset.FragmentColumn;

/** 同学版块栏目 */
public class MyClassmateHobbyGroupFragment extends FragmentColumn {
}
