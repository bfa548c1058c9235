/*
 * The main tabbed screen. onCreate reads the tab list saved in preferences into the Configs arrays
 * and maps each menuCode to one of five channels, each with a fragment, title and icons. It then
 * builds the TabBarView, whose selection listener swaps fragments into layout_content and counts
 * how often each tab is left. The last tab needs login and carries the unread badge, and EventBus
 * login events jump to the first or last tab. Click counts are saved on exit, and a five-second
 * timer after start uploads any saved counts. A handler registered with EventManager reacts to
 * message 24 by closing activities and showing an error.
 */
package com.elmevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.SinglePointError;
import com.priledor.qrcode.QRcodeCaptureActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventManager;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.util.Utils;
import com.zc.gdlg.R;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.FragmentHall;
import com.zc.hsxy.phaset.FragmentPersonPage;
import com.zc.hsxy.phaset.TabBarView;
import com.zc.hsxy.phaset_unlinkage.FragmentHomepage;
import com.zc.hsxy.phaset_unlinkage.FragmentLife;
import com.zc.hsxy.phaset_unlinkage.FragmentSchoolmate;
import com.zc.hsxy.phaset_unlinkage.NewLifeFragment;
import com.zc.hsxy.phaset_unlinkage.model.TabBarItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameActivity extends BaseActivity implements TaskListener {
    /**
     * Assigned in setupTabBar. Event checks it for null because EventBus can deliver before it is
     * set.
     */
    TabBarView mTabBarView;

    /**
     * Index of the tab whose fragment is currently shown.
     */
    int mCurrentTab = 0;
    /**
     * Index of the previously selected tab; its count is increased when the user switches away. It
     * starts at 0 because the first tab is selected at startup.
     */
    int mLastTab = 0;

    JSONObject obj;

    ProgressDialog mProgressDialog;
    Handler mHandler;

    /**
     * One item per configured tab, at the same index as Configs.mTabCode and mFragment.
     */
    private ArrayList<TabBarItem> tabBarItems = new ArrayList<TabBarItem>();

    private FrameLayout mTobBarLayout;

    protected FragmentManager mFragmentManager;
    protected FragmentTransaction mFragmentTransaction;
    protected Fragment mCurrentFragment;
    /**
     * Tab indices that have already added a back-stack entry, so each tab adds at most one.
     */
    private ArrayList<Integer> mIdList = new ArrayList<Integer>();
    /**
     * Aligned with tabBarItems. An entry stays null for a menuCode that matches no known channel.
     */
    protected Fragment[] mFragment;

    /**
     * Maps each menuCode to the number of times the user left that tab. It is created on the first
     * real switch and saved when the user confirms exit.
     */
    private JSONObject columnClickObj;

    /**
     * Builds the handler for message 24, whose obj is an Object[] holding the error text first. It
     * registers the handler with EventManager; onDestroy removes it again.
     */
    private void addSinglePointHanlder() {
        mParentHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 24) {
                    Object[] obj = (Object[]) msg.obj;
                    // A missing or empty payload is ignored, so no activities are closed without
                    // an error text to show.
                    if (obj == null || obj.length == 0) {
                        return;
                    }
                    ((PlatformApp) ((Activity) (mContext)).getApplication())
                            .finishActivityListSinglePoint();
                    // Posts a type-2 login event with ext true. Event below then selects the first
                    // tab before the error message is shown.
                    EventBus.getDefault().post(new EventMessage(null, 2, true));
                    new SinglePointError((String) obj[0]).showErrorMsg(FrameActivity.this);
                }
            }
        };

        EventManager.getInstance().setHandlerListenner(mParentHandler);
    }

    private Handler mParentHandler;

    /**
     * Fires once, 5000 ms after onCreate starts it. Ticks do nothing; only onFinish uploads.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(5000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Counts saved by the exit dialog in an earlier run. An empty value means there is
            // nothing to upload.
            String columnClickObj = SharedPreferenceHandler.getColumnClickObj(FrameActivity.this);
            if (Utils.isTextEmptyNull(columnClickObj)) {
                return;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("data", columnClickObj);
            // The result arrives in taskFinished, which clears the saved counts once the server
            // answers with a JSONObject.
            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_AppmenubarColumnOneClick,
                    params, FrameActivity.this);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed here so that no event or message 24 reaches this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().removeHandlerListenner(mParentHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19. On older systems the status bar stays
        // opaque and the tint below has nothing to show through.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        ((PlatformApp) getApplication()).removeActivitySinglePoint(this);

        getNavibar().setVisibility(View.GONE);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // The status and navigation bars are tinted with the main tone, matching the selected tab
        // text colour.
        tintManager.setTintColor(getResources().getColor(R.color.color_main_tone));


        setContentView(R.layout.activity_newphase_homepage);


        // Must be assigned before setupTabBarData, because selecting the first tab runs the
        // listener, which sets this layout's visibility.
        mTobBarLayout = (FrameLayout) findViewById(R.id.group_topbar);
        /** 统计应用启动数据 */
        PushAgent.getInstance(this).onAppStart();
        // Registration, the login-failure dialog and tab building run in this order. The tab views
        // exist because setContentView has already run.
        checkPushId();
        initLoginStatu();
        setupTabBarData();

        EventBus.getDefault().register(this);

        // Starts the delayed upload of last run's click counts.
        mCountDownTimer.start();
        addSinglePointHanlder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage msg) {
        // Only type 2 with a boolean ext is handled. True selects the first tab; false selects the
        // last one, where the login-guarded tab sits.
        if (msg.getType() == 2 && mTabBarView != null && msg.getExt() != null) {
            boolean isLogin = (boolean) msg.getExt();
            mTabBarView.selectItem(isLogin ? 0 : tabBarItems.size() - 1, false);
        }
    }

    /**
     * If the preference is missing, is not a JSON array or is empty, the Configs arrays keep
     * whatever they held before, and the loop below builds tabs from them.
     */
    private void setupTabBarData() {
        try {
            String channelStr = SharedPreferenceHandler.getChannel(this);
            JSONArray array = new JSONArray(channelStr);
            if (array.length() > 0) {
                // All four arrays are given the same length so that index i describes one tab
                // across all of them.
                Configs.mTabCode = new String[array.length()];
                Configs.mTabNames = new String[array.length()];
                Configs.mTabImgs = new String[array.length()];
                Configs.mTabImgsSeleted = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Configs.mTabCode[i] = jsonObject.optString("menuCode");
                    Configs.mTabNames[i] = jsonObject.optString("name");
                    Configs.mTabImgs[i] = jsonObject.optString("imageOne");
                    Configs.mTabImgsSeleted[i] = jsonObject.optString("imageTwo");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // title, imgNormal and imgHighLight are indexed by channel number 0–4, not by tab
        // position.
        String[] title = getResources().getStringArray(R.array.channel_name_unlinkage);

        int[] imgNormal = {R.drawable.tab_home_nor, R.drawable.ico_xiaoyuan, R.drawable.tab_life_nor,
                R.drawable.tab_cm_nor, R.drawable.tab_me_nor};
        int[] imgHighLight = {R.drawable.tab_home_pre, R.drawable.ico_xiaoyuan_p, R.drawable.tab_life_pre,
                R.drawable.tab_cm_pre, R.drawable.tab_me_pre};
        mFragmentManager = getSupportFragmentManager();
        mFragment = new Fragment[Configs.mTabCode.length];
        for (int i = 0; i < Configs.mTabCode.length; i++) {
            TabBarItem tabbarItem = new TabBarItem();
            int index = -1;
            // menuCode selects the channel. For example, "channel_3" gives index 2, which leads to
            // NewLifeFragment, ChannelType_Life, title[2] and the tab_life icons, and also sets
            // IsShowStoreChannel.
            switch (Configs.mTabCode[i]) {
                case "channel_1":
                    index = 0;
                    break;
                case "channel_2":
                    index = 1;
                    break;
                case "channel_3":
                    index = 2;
                    break;
                case "channel_4":
                    index = 3;
                    break;
                case "channel_5":
                    index = 4;
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    tabbarItem.setChannelType(TabBarItem.ChannelType_Homepage);
                    mFragment[i] = new FragmentHomepage();
                    break;
                case 1:
                    tabbarItem.setChannelType(TabBarItem.ChannelType_Hall);
                    mFragment[i] = new FragmentHall();
                    break;
                case 2:
                    tabbarItem.setChannelType(TabBarItem.ChannelType_Life);
                    mFragment[i] = new NewLifeFragment();
                    Configs.IsShowStoreChannel = true;
                    break;
                case 3:
                    tabbarItem.setChannelType(TabBarItem.ChannelType_Schoolmate);
                    mFragment[i] = new FragmentSchoolmate();
                    break;
                case 4:
                    tabbarItem.setChannelType(TabBarItem.ChannelType_PersonPage);
                    mFragment[i] = new FragmentPersonPage();
                    break;
                default:
                    // 未知的频道没有页面，标题和图标用第一个
                    index = 0;
                    break;
            }
            // The remote icon URLs and the name from the configuration are stored next to the
            // local resources chosen by channel index.
            tabbarItem.setIcon_url(Configs.mTabImgs[i]);
            tabbarItem.setHighlight_icon_url(Configs.mTabImgsSeleted[i]);
            tabbarItem.setOnline_title(Configs.mTabNames[i]);
            tabbarItem.setTitle(title[index]);
            tabbarItem.setIcon_resourcesId(imgNormal[index]);
            tabbarItem.setHighlight_icon_resourcesId(imgHighLight[index]);
            ImageLoader.getInstance().displayImage(Configs.mTabImgsSeleted[i]);
            ImageLoader.getInstance().displayImage(Configs.mTabImgs[i]);
            tabBarItems.add(tabbarItem);
        }
        setupTabBar();
    }

    /**
     * _isTransparent:true 透明， false 不透明
     * */
    private void setTranslucentStatus(boolean _isTransparent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared; every other window flag is kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (_isTransparent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void setupTabBar() {
        try {
            // The settings JSON is parsed into obj. If parsing fails, obj keeps its earlier value
            // and the exception is only printed.
            String str = SharedPreferenceHandler.getSetting(FrameActivity.this);
            obj = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTabBarView = (TabBarView) findViewById(R.id.view_channel_tabbar);
        mTabBarView.setVisibility(View.VISIBLE);
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

            @Override
            public View getSeletedView(int position, View convertView) {
                // A recycled view is reused, and a new one is inflated only when none is passed
                // in.
                if (convertView == null) {
                    convertView = ViewGroup.inflate(FrameActivity.this, R.layout.channel_item, null);
                }

                ImageView imageview = (ImageView) convertView.findViewById(R.id.view_tab);
                TextView textView = (TextView) convertView.findViewById(R.id.textview_tab);

                TabBarItem item = tabBarItems.get(position);

                // The configured name wins. The local channel title is used only when the online
                // title is null.
                String title = item.getOnline_title() != null ? item.getOnline_title() : item.getTitle();
                textView.setText(title);
                ImageLoader.getInstance().displayImage(item.getHighlight_icon_url(), imageview, item.getHighlight_icon_resourcesId());
                textView.setTextColor(getResources().getColor(R.color.color_main_tone));
                // The badge is hidden first because a recycled view may still show it. It is shown
                // only on the last tab, only with unread items and only when logged in.
                convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
                if (position == getCount() - 1
                        && DefineHandler.getAllUnreadCount(FrameActivity.this) != 0
                        && DataLoader.getInstance().isLogin()) {
                    convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
                }


                return convertView;
            }

            @Override
            public View getNOSeletedView(int position, View convertView) {
                if (convertView == null) {
                    convertView = ViewGroup.inflate(FrameActivity.this, R.layout.channel_item, null);
                }
                ImageView imageview = (ImageView) convertView.findViewById(R.id.view_tab);
                TextView textView = (TextView) convertView.findViewById(R.id.textview_tab);

                TabBarItem item = tabBarItems.get(position);
                String title = item.getOnline_title() != null ? item.getOnline_title() : item.getTitle();
                textView.setText(title);
                ImageLoader.getInstance().displayImage(item.getIcon_url(), imageview, item.getIcon_resourcesId());
                textView.setTextColor(Color.parseColor("#868686"));
                convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);

                // Same badge rule as for the selected view, so selecting or leaving the last tab
                // keeps the badge.
                if (position == getCount() - 1
                        && DefineHandler.getAllUnreadCount(FrameActivity.this) != 0
                        && DataLoader.getInstance().isLogin()) {
                    convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
                }

                return convertView;
            }

            @Override
            public int getCount() {
                return tabBarItems.size();
            }
        });

        mTabBarView.setOnItemSelectedBeforeListeners(new TabBarView.onItemSelectedBeforeListeners() {
            @Override
            public boolean onItemSelectedBefore(int index) {
                // Returning true stops the selection. Tapping the last tab while logged out opens
                // the login screen instead of switching.
                boolean isInterceptClick = false;
                if (index == tabBarItems.size() - 1 &&
                        !DataLoader.getInstance().isLogin()) {
                    UIHelper.presentLoginActivity(FrameActivity.this);
                    isInterceptClick = true;
                }
                return isInterceptClick;
            }
        });

        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
            @Override
            public void onItemSelected(int index, boolean isInittab) {
                TabBarItem item = tabBarItems.get(index);

                // The top bar shows only for Homepage and Hall. Hall shows campus_title in place
                // of the logo.
                if (item.getChannelType() == TabBarItem.ChannelType_Homepage || item.getChannelType() == TabBarItem.ChannelType_Hall) {
                    mTobBarLayout.setVisibility(View.VISIBLE);
                } else {
                    mTobBarLayout.setVisibility(View.GONE);
                }

                if (item.getChannelType() == TabBarItem.ChannelType_Hall) {
                    findViewById(R.id.campus_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_logo).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.campus_title).setVisibility(View.GONE);
                    findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
                }


                // For an initial selection only the top bar is updated: no click is counted and no
                // fragment is shown. A tab of an unknown channel has no page, so nothing changes.
                if (isInittab || mFragment[index] == null) {
                    return;
                }

                try {
                    // Leaving a tab increases its count; reselecting the same tab counts nothing.
                    // For example, with codes [channel_1, channel_5], tapping tab 1 from tab 0
                    // gives {channel_1:1, channel_5:0} and sets mLastTab to 1.
                    if (mLastTab != index) {
                        if (columnClickObj == null) {
                            columnClickObj = new JSONObject();
                            // Every code is seeded with 0, so the saved object lists all tabs,
                            // including unvisited ones.
                            for (int i = 0; i < Configs.mTabCode.length; i++) {
                                columnClickObj.putOpt(Configs.mTabCode[i], 0);
                            }
                        }
                        int toatl = columnClickObj.optInt(Configs.mTabCode[mLastTab], 0);
                        toatl++;
                        columnClickObj.putOpt(Configs.mTabCode[mLastTab], toatl);
                    }
                    mLastTab = index;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mCurrentTab = index;
                mCurrentFragment = mFragment[index];

                mFragmentTransaction = mFragmentManager.beginTransaction();
                // replace shows only the chosen fragment. A back-stack entry is added only the
                // first time each tab is shown, so the stack holds at most one entry per tab.
                mFragmentTransaction.replace(R.id.layout_content, mFragment[index]);
                if (!mIdList.contains(index)) {
                    mIdList.add(index);
                    mFragmentTransaction.addToBackStack(null);
                }
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, at the cost of that transaction possibly not being restored.
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });

        // The first tab is selected at startup, and the top bar is made visible whatever that
        // tab's channel is.
        mTabBarView.selectItem(0, false);
        mTobBarLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Runs only when the application flagged a failed login. The flag is cleared at once, so the
     * dialog appears once. All preferences are wiped, and then a non-cancelable dialog is shown
     * whose confirm button opens login.
     */
    private void initLoginStatu() {
        if (!((PlatformApp) getApplication()).isLoginFailed) {
            return;
        }
        ((PlatformApp) getApplication()).isLoginFailed = false;
        try {
            SharedPreferenceHandler.removeAllSharedPreference(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.login_fail))
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                UIHelper.presentLoginActivity(FrameActivity.this);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

    }

    private void checkPushId() {
        try {
            // isRegistr is true when no token is stored, so registration runs only then. A failure
            // is ignored, so the next start tries again.
            boolean isRegistr = Utils.isTextEmpty(SharedPreferenceHandler.getUmengRegistrar(this));
            if (isRegistr) {
                PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        try {
                            SharedPreferenceHandler.saveUmengRegistrar(FrameActivity.this, deviceToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openQRcodeActivity() {
        startActivity(new Intent(this, QRcodeCaptureActivity.class));
    }

    /**
     * Dispatches by view id. QR opens the scanner, search opens SearchActivity, and the logo opens
     * a web view with the "operate" setting as URL. Other ids are ignored.
     */
    public void onUnLinkageTabBarClick(View view) {
        switch (view.getId()) {
            case R.id.group_unlinkage_qr:
                openQRcodeActivity();
                break;
            case R.id.group_unlinkage_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.view_logo:
                Intent webViewActivity = new Intent(this, WebViewActivity.class);
                String url = DataLoader.getInstance().getSettingKey("operate");
                webViewActivity.putExtra("url", url);
                startActivity(webViewActivity);
                break;
            default:
                break;
        }
    }

    public void onPersonPageClick(View view) {
        // Forwards the click to the first tab whose channel is PersonPage; nothing happens when no
        // such tab exists.
        for (int i = 0; i < tabBarItems.size(); i++) {
            if (tabBarItems.get(i).getChannelType() == TabBarItem.ChannelType_PersonPage) {
                FragmentPersonPage mFragmentPersonPage = (FragmentPersonPage) mFragment[i];
                mFragmentPersonPage.onPersonPageClick(view);
                break;
            }
        }
    }

    public void onSchoolMateClick(View view){
    }

    /**
     * On confirm, the click counts are saved for upload at the next start and the saved push
     * message is cleared. Analytics are then told of the kill before the activity finishes and the
     * process exits.
     */
    protected void showExitAlertDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_or_not)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                try {
                                    if (columnClickObj != null) {
                                        SharedPreferenceHandler.saveColumnClickObj(FrameActivity.this, columnClickObj.toString());
                                    }
                                    SharedPreferenceHandler.savePushMsg(FrameActivity.this, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MobclickAgent.onKillProcess(FrameActivity.this);
                                finish();
                                System.exit(0);
                            }
                        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every Back press opens the exit dialog instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both request codes refresh the current life page only when it is shown; 121 also
            // covers FragmentLife.
            if (requestCode == 121) {
                if (mCurrentFragment instanceof FragmentLife) {
                    ((FragmentLife) mCurrentFragment).refreshEasyBuyAndUseMarket();
                } else if (mCurrentFragment instanceof NewLifeFragment) {
                    ((NewLifeFragment) mCurrentFragment).Refresh();
                }
            } else if (requestCode == 10027) {
                if (mCurrentFragment instanceof NewLifeFragment) {
                    ((NewLifeFragment) mCurrentFragment).Refresh();
                }
            }
        }
    }

    @Override
    public void taskStarted(TaskType taskType) {
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        // A null result is dropped, and an Error shows its message as a short toast; neither
        // clears the saved counts, so they are uploaded again at the next start.
        if (result == null) {
            return;
        }

        if (result instanceof Error) {
            Toast.makeText(FrameActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_AppmenubarColumnOneClick:
                if (result instanceof JSONObject) {
                    // Any JSONObject reply counts as accepted, and the saved counts are cleared so
                    // they are not sent twice.
                    SharedPreferenceHandler.saveColumnClickObj(this, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {
    }

}
