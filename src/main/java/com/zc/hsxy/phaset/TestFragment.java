package com.zc.hsxy.phaset;

/** 未开放的栏目（毕业离校等）：空白页 */
public class TestFragment extends FragmentColumn {
}
