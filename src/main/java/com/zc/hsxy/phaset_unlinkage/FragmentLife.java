package com.zc.hsxy.phaset_unlinkage;

import com.zc.hsxy.BaseFragment;

/**
 * 旧版生活页（生活 tab 现由 NewLifeFragment 承担）：FrameActivity 在请求码 121 返回时调用 refreshEasyBuyAndUseMarket
 */
public class FragmentLife extends BaseFragment {
	public void refreshEasyBuyAndUseMarket() {
	}
}
