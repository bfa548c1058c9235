/*
 * Hosts a tabbed pager whose pages come from the "columns" array passed to setData, one page per
 * column, with the page type chosen from each column's "parentcode" channel and "code". setData
 * must run before onCreate: it sizes the shared mFragment cache and supplies mListColumn, which
 * both the tab strip and the ViewPagerAdapter read. After setup, page changes, cart counts and
 * jump requests arrive as messages from NewPhaseMessageManager on mHandler. The handler and the
 * adapter fill the same mFragment slots lazily, so each position keeps one fragment instance. The
 * top bar is switched between a normal bar and a shop bar according to the current channel.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.priledor.qrcode.QRcodeCaptureActivity;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.Utils;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.MyClassmateHobbyGroupFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.data.ChannelEnum;
import com.zc.hsxy.phaset.data.Definds;
import com.zc.hsxy.phaset.enrollment.fragment.FragmentEnrol;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPageList extends BaseFragment {
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Fragment mCurrentFragment;

	PagerSlidingTabStrip mPagerSlidingTabStrip;
	ViewPager mViewPager;
	ViewPagerAdapter mViewPagerAdapter;
	/**
	 * One slot per column, indexed like mListColumn and the pager positions; slots stay null until
	 * the adapter or the handler first needs that page.
	 */
	Fragment[] mFragment;
	ArrayList<Integer> mIdList = new ArrayList<Integer>();

	JSONObject mAppMenuObj;
	JSONArray mListChannel;
	JSONArray mListColumn;

	/**
	 * Starts at ChannelType_1, so the first changeNavBarType call for a ChannelType_1 column
	 * returns early and leaves the top bar as the layout defines it.
	 */
	ChannelEnum mCurrentChannelType = ChannelEnum.ChannelType_1;

	int mCurrentPage = 0;// 当前显示的页面

	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registers.
	 */
	Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_homepage_fragment_listpage);
		mFragmentManager = ((FragmentActivity) mActivity)
				.getSupportFragmentManager();
		// The pager must exist before initPagerSlidingView, which binds the tab strip to
		// mViewPager.
		initViewPager();
		initPagerSlidingView();
		NewPhaseMessageManager.getInstance().setHandlerListenner(
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Every message carries an Object[] payload; an empty or missing payload
						// is ignored for all message kinds.
						Object[] result = (Object[]) msg.obj;
						if (result == null || result.length == 0)
							return;
						switch (msg.what) {
						// 切换页面
						case 1:
							// Message 1 means the page at result[0] became current; result[1] says
							// whether the pager itself must still be moved there, without
							// animation.
							mCurrentPage = (Integer) result[0];
							if (mListColumn != null
									&& mListColumn.length() != 0) {
								// 页面滑动
								if ((Boolean) result[1])
									mViewPager.setCurrentItem(mCurrentPage,
											false);

								JSONObject columnObject = mListColumn
										.optJSONObject(mCurrentPage);
								String parentCode = columnObject
										.optString("parentcode");
								// The top bar is updated before the page fragment so it matches
								// the channel even if the fragment branch below does nothing.
								changeNavBarType(parentCode);
								String code = columnObject.optString("code");
								// These branches choose the same fragment class per channel and
								// column code as ViewPagerAdapter.getItem, so a slot filled by
								// either side is cast to the right type here.
								switch (Definds.getChannelEnumType(parentCode)) {
								case ChannelType_1:
									if (mFragment[mCurrentPage] == null) {
										mFragment[mCurrentPage] = new FragmentInformation();
									}
									((FragmentInformation) mFragment[mCurrentPage])
											.setColumn(columnObject);
									((FragmentInformation) mFragment[mCurrentPage])
											.onResume();
									break;
								case ChannelType_2:
									switch (Definds.getColumnEnumType(code)) {
									case ColumnCode_hall:// 导报大厅
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentHall();
										}
										((FragmentHall) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentHall) mFragment[mCurrentPage])
												.onResume();
										break;
									case ColumnCode_serve:// 校内服务
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentServices();
										}
										((FragmentServices) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentServices) mFragment[mCurrentPage])
												.onResume();
										break;
									case ColumnCode_enrol:// 新生迎新
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentEnrol();
										}
										((FragmentEnrol) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentEnrol) mFragment[mCurrentPage])
												.onResume();
										break;
									// The graduate page gets no column and no onResume call,
									// unlike the other pages.
									case ColumnCode_graduate:// 毕业离校
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new TestFragment();
										}
										break;
									default:
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentServices();
										}
										((FragmentServices) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentServices) mFragment[mCurrentPage])
												.onResume();
										break;
									}
									break;
								case ChannelType_3:
									switch (Definds.getColumnEnumType(code)) {
									case ColumnCode_huashangjie:// 商城
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentHSStreet();
										}
										((FragmentHSStreet) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentHSStreet) mFragment[mCurrentPage])
												.onResume();
										break;
									default:
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentHSStreet();
										}
										((FragmentHSStreet) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentHSStreet) mFragment[mCurrentPage])
												.onResume();
										break;
									}
									break;
								case ChannelType_4:
									switch (Definds.getColumnEnumType(code)) {
									case ColumnCode_casual:// 同校取经
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentSchoolmateHomepage();
										}
										((FragmentSchoolmateHomepage) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentSchoolmateHomepage) mFragment[mCurrentPage])
												.onResume();
										break;
									case ColumnCode_activity:// 同校活动
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentSchoolmateActivity();
										}
										((FragmentSchoolmateActivity) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentSchoolmateActivity) mFragment[mCurrentPage])
												.onResume();
										break;
									case ColumnCode_community:// 同学社区
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentSchoolmateCommunity();
										}
										((FragmentSchoolmateCommunity) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentSchoolmateCommunity) mFragment[mCurrentPage])
												.onResume();
										break;
									case ColumnCode_plate://同学版块
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new MyClassmateHobbyGroupFragment();
										}
										((MyClassmateHobbyGroupFragment) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((MyClassmateHobbyGroupFragment) mFragment[mCurrentPage])
												.onResume();
										break;
									default:
										if (mFragment[mCurrentPage] == null) {
											mFragment[mCurrentPage] = new FragmentSchoolmateHomepage();
										}
										((FragmentSchoolmateHomepage) mFragment[mCurrentPage])
												.setColumn(columnObject);
										((FragmentSchoolmateHomepage) mFragment[mCurrentPage])
												.onResume();
										break;
									}
									break;
								default:
									if (mFragment[mCurrentPage] == null) {
										mFragment[mCurrentPage] = new TestFragment();
									}
									break;
								}
								// Re-broadcasts the current channel code as message 0 so other
								// listeners can follow the page change.
								NewPhaseMessageManager.getInstance()
										.sendMessage(0, parentCode);
							}
							break;
						// 设置购物车数量
						case 3:
							// The cart badge is hidden when the user is logged out, the payload is
							// not an Integer, or the count is 0; for example a payload of 5 shows
							// "5", a payload of 0 hides the badge.
							if (!DataLoader.getInstance().isLogin()
									|| result[0] == null
									|| !(result[0] instanceof Integer)
									|| (Integer) result[0] == 0) {
								mMainLayout.findViewById(R.id.tv_shopcar_num)
										.setVisibility(View.GONE);
								return;
							} else {
								try {
									mMainLayout.findViewById(R.id.tv_shopcar_num)
											.setVisibility(View.VISIBLE);
									((TextView) mMainLayout
											.findViewById(
													R.id.tv_shopcar_num))
											.setText(result[0] + "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						// 同学栏目下，默认跳到第一个版块栏目
						case 4:
							// Message 4 selects the first column whose code equals
							// "ColumnCode_plate", ignoring case; if none matches, nothing changes.
							if (mListColumn == null || mListColumn.length() == 0)
								return;
							for (int i = 0; i < mListColumn.length(); i++) {
								String code = mListColumn.optJSONObject(i)
										.optString("code");
								if (!Utils.isTextEmpty(code)&&code.equalsIgnoreCase("ColumnCode_plate")) {
									if (mPagerSlidingTabStrip!=null) {
										mPagerSlidingTabStrip.setItem(i);
									}
									break;
								}
							}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Returns early when the channel is unchanged, so views are only touched on a real channel
	 * switch. Otherwise it resets to the normal bar with the shop bar hidden, then adjusts it for
	 * the new channel.
	 */
	private void changeNavBarType(String type) {
		ChannelEnum channelEnum = Definds.getChannelEnumType(type);
		if (mCurrentChannelType == channelEnum)
			return;
		mCurrentChannelType = channelEnum;

		mMainLayout.findViewById(R.id.group_newphase_topbar_normal)
				.setVisibility(View.VISIBLE);
		mMainLayout.findViewById(R.id.group_newphase_topbar_shop)
				.setVisibility(View.GONE);
		switch (channelEnum) {
		case ChannelType_1:// 资讯
			mMainLayout.findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.GONE);
			break;
		case ChannelType_2:// 校园
			mMainLayout.findViewById(R.id.view_logo).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
			((TextView)mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_xiaoyuan);
			break;
		// The shop channel replaces the whole normal bar with the shop bar instead of changing the
		// logo or title.
		case ChannelType_3:// 微商城
			mMainLayout.findViewById(R.id.group_newphase_topbar_shop)
					.setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_newphase_topbar_normal)
					.setVisibility(View.GONE);
			break;
		case ChannelType_4:// 同学
			mMainLayout.findViewById(R.id.view_logo).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
			((TextView)mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_tongxue);
			break;
		// Unknown channels keep the reset state: normal bar visible, shop bar hidden, logo and
		// title as they were.
		default:
			break;
		}
	}

	/** 处理迎新在线报名点击事件 */
	public void onEnrolClick(View view) {
		// Forwards the click only when the current page is the enrolment fragment; on any other
		// page the click is dropped.
		if (mFragment[mCurrentPage] != null
				&& mFragment[mCurrentPage] instanceof FragmentEnrol)
			((FragmentEnrol) mFragment[mCurrentPage]).onEnrolClick(view);
	}

	/** 处理综合顶部tab点击事件 */
	public void onNewPhaseTabBarClick(View v) {
		// Dispatches by the clicked view's id; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.group_newphase_qr:// 二维码
			startActivity(new Intent(mActivity,
					QRcodeCaptureActivity.class));
			break;
		case R.id.group_newphase_search:// 搜索
			startActivity(new Intent(mActivity, SearchActivity.class));
			break;
		case R.id.group_shopcar_num:// 购物车
			// Opening the cart needs a logged-in user; otherwise the login screen is shown.
			if (DataLoader.getInstance().isLogin()) {
				startActivity(new Intent(mActivity,
						StoreShoppingCarActivity.class));
			} else {
				UIHelper.presentLoginActivity(mActivity);
				return;
			}
			break;
		case R.id.group_shop_search:
			startActivity(new Intent(mActivity,
					StoreSearchActivity.class));
			break;
		case R.id.view_logo:
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			// The web page address comes from the "operate" setting held by DataLoader.
			intent.putExtra("url", DataLoader.getInstance().getSettingKey(
					"operate"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 设置数据 */
	public void setData(JSONObject data) {
		// Allocates a single slot first, so mFragment exists even when data is null or has no
		// columns; with columns it is replaced by one slot per column.
		mFragment = new Fragment[1];
		if (data == null)
			return;
		mAppMenuObj = data;
		// Each array is only replaced when its key is present, so a missing key keeps whatever an
		// earlier call stored.
		if (data.has("channels")) {
			mListChannel = data.optJSONArray("channels");
		}
		if (data.has("columns")) {
			mListColumn = data.optJSONArray("columns");
		}
		if (mListColumn != null && mListColumn.length() > 0) {
			mFragment = new Fragment[mListColumn.length()];
		}
	}
	
	/** 切换fragment */
	public void setPagerItem(int index) {
		// Before initPagerSlidingView has run this does nothing.
		if (mPagerSlidingTabStrip!=null) {
			mPagerSlidingTabStrip.setItem(index);
		}		
	}

	/** 导航栏 */
	protected void initPagerSlidingView() {
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) mMainLayout
				.findViewById(R.id.view_pagersliding);
		// Sets the two tab text colours, a grey and a red.
		mPagerSlidingTabStrip
				.setTextColor(Color.parseColor("#797979"), Color.parseColor("#de504f"));
		// Reads mListColumn as it is now, so setData has to come first for the tabs to show.
		mPagerSlidingTabStrip.setData(mListColumn);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		// Pre-creates the first page as an information fragment and broadcasts its channel code.
		// Any exception here, such as from a missing column list, is ignored, and setup carries on
		// without this.
		try {
			if (mFragment[mCurrentPage] == null) {
				mFragment[mCurrentPage] = new FragmentInformation();
			}
			JSONObject columnObject = mListColumn
					.optJSONObject(mCurrentPage);
			((FragmentInformation) mFragment[mCurrentPage])
					.setColumn(columnObject);
			NewPhaseMessageManager
					.getInstance()
					.sendMessage(0,
							columnObject.optString("parentcode"));}catch(
		Exception e)
		{}
	}

	/** 设置viewpager */
	protected void initViewPager() {
		mViewPager = (ViewPager) mMainLayout.findViewById(R.id.view_pager);
		mViewPagerAdapter = new ViewPagerAdapter(mFragmentManager);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Keeps two pages on each side of the current one alive, so nearby pages are not rebuilt
		// when the user swipes.
		mViewPager.setOffscreenPageLimit(2);
		// Converts 4 dp into pixels for this screen; for example, at a density of 2.0 the margin
		// is 8 px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the shop's main street column needs work on resume: it redraws the cart badge from
		// the count stored in shared preferences.
		if (mListColumn == null || mListColumn.length() == 0) {
			return;
		}
		JSONObject columnObject = mListColumn.optJSONObject(mCurrentPage);
		if (columnObject == null)
			return;
		String parentCode = columnObject.optString("parentcode");
		String code = columnObject.optString("code");
		switch (Definds.getChannelEnumType(parentCode)) {
		case ChannelType_3:// 微商城
			switch (Definds.getColumnEnumType(code)) {
			case ColumnCode_huashangjie:// 华商街
				// The badge shows only for a logged-in user with a stored count other than 0;
				// otherwise it is hidden.
				if (DataLoader.getInstance().isLogin()
						&& SharedPreferenceHandler.getShopcarNum(mActivity) != 0) {
					try {
						mMainLayout.findViewById(R.id.tv_shopcar_num)
								.setVisibility(View.VISIBLE);
						((TextView) mMainLayout.findViewById(R.id.tv_shopcar_num))
								.setText(SharedPreferenceHandler
										.getShopcarNum(mActivity)
										+ "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(
							View.GONE);
					break;
				}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the handler registered in onCreate, so messages sent after the fragment is
		// destroyed do not reach its views.
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
	}

	/** viewpager适配器 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns null when no column list is set or the index has no object.
		 */
		public JSONObject getColumnsObj(int index) {
			if (mListColumn != null)
				return mListColumn.optJSONObject(index);
			return null;
		}

		/**
		 * Tab titles come from each column's "name", or an empty string when the column is
		 * missing.
		 */
		public String getTitle(int index) {
			JSONObject columnObj = getColumnsObj(index);
			if (columnObj != null) {
				return columnObj.optString("name");
			}
			return "";
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTitle(position);
		}

		@Override
		public int getCount() {
			// With no columns the pager shows no pages, so getItem is not reached.
			if (mListColumn != null && mListColumn.length() > 0) {
				return mListColumn.length();
			}
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses the fragment already in mFragment[position], which the handler may have
			// created; otherwise it creates one by channel and column code and caches it.
			JSONObject columnObj = getColumnsObj(position);
			String parentCode = columnObj.optString("parentcode");
			String code = columnObj.optString("code");
			switch (Definds.getChannelEnumType(parentCode)) {
			case ChannelType_1:// 资讯
				if (mFragment[position] == null) {
					mFragment[position] = new FragmentInformation();
				}
				// The style code is looked up, but every style takes the default branch, so the
				// information fragment is the same for all styles.
				String stylecode = columnObj.optString("stylecode");
				switch (Definds.getStyleCodeType(stylecode)) {
				default:
					break;
				}
				break;
			case ChannelType_2:// 校园
				switch (Definds.getColumnEnumType(code)) {
				case ColumnCode_hall:// 导报大厅
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentHall();
					}
					break;
				case ColumnCode_serve:// 校内服务
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentServices();
					}
					break;
				case ColumnCode_enrol:// 迎新
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentEnrol();
					}
					break;
				case ColumnCode_graduate:// 毕业
					if (mFragment[position] == null) {
						mFragment[position] = new TestFragment();
					}
					break;
				default:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentServices();
					}
					break;
				}
				break;
			case ChannelType_3:// 微商城
				switch (Definds.getColumnEnumType(code)) {
				case ColumnCode_huashangjie:// 华商街
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentHSStreet();
					}
					break;
				default:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentHSStreet();
					}
					break;
				}
				break;
			case ChannelType_4:// 同学
				switch (Definds.getColumnEnumType(code)) {
				case ColumnCode_casual:// 同校取经
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateHomepage();
					}
					break;
				case ColumnCode_activity:// 同学活动
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateActivity();
					}
					break;
				case ColumnCode_community:// 同学社区
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateCommunity();
					}
					break;
				case ColumnCode_plate://同学版块
					if (mFragment[position] == null) {
						mFragment[position] = new MyClassmateHobbyGroupFragment();
					}
					break;
				default:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateHomepage();
					}
					break;
				}
				break;
			// Channel 5 has no dedicated page here and gets a TestFragment.
			case ChannelType_5:
				if (mFragment[position] == null) {
					mFragment[position] = new TestFragment();
				}
				break;
			// For an unknown channel no fragment is created, and the slot is returned as it
			// stands, which can be null.
			default:
				break;
			}
			return mFragment[position];
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);
	}
}
