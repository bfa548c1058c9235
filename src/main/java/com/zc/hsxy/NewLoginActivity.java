/*
 * Login screen that signs a user in either with an account and password or through a QQ or WeChat
 * authorization followed by a server check of the returned id. Clicks arrive in onViewClicked,
 * which checks the agreement box and the inputs. Then login or thirdLogin starts a DataLoader
 * task, and its reply comes back through taskFinished. A JSON reply leads to finishLogin, which
 * announces the new login state and closes the screen; an HttpError with code 101 instead offers
 * binding or activation. The selected tab decides the account type sent, and cached QQ and WeChat
 * ids let a later tap skip a second authorization.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.EventMessage;
import com.model.HttpError;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.util.ToastUtils;
import com.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 新登录
 */
public class NewLoginActivity extends BaseActivity
{
	private IWXAPI api;  // 微信第三方登陆使用
	ImageView mCloseLoginId;
	LinearLayout mTopBarId;
	TabLayout mTabNewLogin;
	View mViewNewLogin1;
	EditText mEtNewLoginCode;
	View mViewNewLogin2;
	EditText mEtNewLoginPsd;
	View mViewNewLogin3;
	TextView mTvNewLogin;
	TextView mTvNewLoginRegister;
	TextView mTvNewLoginActiviation;
	TextView mTvNewLoginFqa;
	TextView mTvForgetPwd;
	ImageView mLoginIconQq;
	ImageView mLoginIconWeixin;
	LinearLayout mBottomViewLyId;
	CheckBox mCbAgree;
	/**
	 * Holds the WeChat "unionid" from the last completed authorization; once it is non-empty,
	 * WeChat taps go straight to thirdLogin without authorizing again.
	 */
	private String mUid;
	/**
	 * Holds the "unionid" value returned by a QQ authorization; once it is non-empty, QQ taps skip
	 * authorization in the same way.
	 */
	private String mAccessToken;
	/**
	 * Sent to the server as "sign": 3 for a mobile-number account or for credentials delivered
	 * through the handler, 2 otherwise.
	 */
	private int mUserType = 2;
	/**
	 * thirdLogin and showThirdBindDialog read this to choose between mUid and mAccessToken and
	 * between "wx" and "qq".
	 */
	private boolean wechatLogin; // false qq登录  true 微信登录

	/**
	 * Receives the outcome of getPlatformInfo; every outcome dismisses the progress dialog.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener()
	{
		@Override
		public void onStart(SHARE_MEDIA platform)
		{
			//授权开始的回调
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
		{
			removeDialogCustom();
			// The platform decides which field keeps the id, so a WeChat result never overwrites
			// the cached QQ id and the reverse.
			wechatLogin = platform == SHARE_MEDIA.WEIXIN;
			if (wechatLogin)
			{
				mUid = data.get("unionid");
			} else
			{
				mAccessToken = data.get("unionid");
			}
			// If the map held no "unionid", thirdLogin returns without sending a request.
			thirdLogin();
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t)
		{
			// String.valueOf passes the text "null" instead of a null reference when the throwable
			// has no message.
			Log.e("login", String.valueOf(t.getMessage()));
			removeDialogCustom();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action)
		{
			removeDialogCustom();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		setContentView(R.layout.activity_new_login);
		// Binding must follow setContentView because the binding searches the window content; run
		// earlier, the view lookups fail.
		ButterKnife.bind(this);
		getNavibar().setVisibility(View.GONE);
		// 添加TabItem 单独行为
		mTabNewLogin.addTab(mTabNewLogin.newTab().setText("校内人员"));
		// Tab 0 is in-school staff and tab 1 is external users. The tabs are added before
		// initListener, so no selection callback runs for the first tab, and the starting
		// visibility comes from the layout.
		mTabNewLogin.addTab(mTabNewLogin.newTab().setText("校外人员"));
		//隐私提示
		setUserAgreement();
		initListener();

		// 收到账号和密码后自动登录
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler()
		{
			// Messages with what 11 carry an Object[] of username and password; they fill both
			// fields, force sign 3 and log in at once, while any message without an array is
			// ignored.
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				Object[] args;
				args = (Object[]) msg.obj;
				if (args == null)
				{
					return;
				}
				if (msg.what == 11)
				{
					String username = (String) args[0];
					String password = (String) args[1];
					mEtNewLoginCode.setText(username);
					mEtNewLoginPsd.setText(password);
					mUserType = 3;
					login(username, password);
				}
			}
		});
	}

	private void initListener()
	{
		mTabNewLogin.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Tab 0 shows activation and the third-party icons; tab 1 shows register and FAQ
				// and asks only for a phone number.
				if (mTabNewLogin.getSelectedTabPosition() == 0)
				{
					mTvNewLoginRegister.setVisibility(View.GONE);
					mTvNewLoginFqa.setVisibility(View.GONE);
					mTvNewLoginActiviation.setVisibility(View.VISIBLE);
					mEtNewLoginCode.setHint("请输入学号/工号/手机号");
					mBottomViewLyId.setVisibility(View.VISIBLE);
				} else
				{
					mTvNewLoginRegister.setVisibility(View.VISIBLE);
					mTvNewLoginFqa.setVisibility(View.VISIBLE);
					mTvNewLoginActiviation.setVisibility(View.GONE);
					mEtNewLoginCode.setHint("请输入手机号");
					mBottomViewLyId.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});
	}

	/**
	 * Shared click handler, dispatched by view id; the login, QQ and WeChat branches only show a
	 * toast until the agreement box is checked.
	 */
	public void onViewClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.close_login_id:
				finish();
				break;
			case R.id.tv_new_login:
				/*****
				 * 新登陆
				 * *****/
				if (!mCbAgree.isChecked())
				{
					ToastUtils.showShort(R.string.privacy_register_tip3);
					return;
				}
				String username = mEtNewLoginCode.getText().toString().trim();
				if (TextUtils.isEmpty(username))
				{
					Toast.makeText(mContext, getResources().getString(R.string.login_account_null), Toast.LENGTH_SHORT).show();
					return;
				}
				String pwd = mEtNewLoginPsd.getText().toString().trim();
				if (TextUtils.isEmpty(pwd))
				{
					Toast.makeText(mContext, getResources().getString(R.string.login_password_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: an input that Utils.isMobileNO accepts is sent with sign 3, and any
				// other input, such as a student number, with sign 2.
				if (Utils.isMobileNO(username))
				{
					mUserType = 3;
				} else
				{
					mUserType = 2;
				}
				login(username, pwd);
				break;
			case R.id.tv_new_login_register:
				/*****
				 * 注册
				 * ****/
				Intent intent = new Intent(mContext, NewRegisterActivity.class);
				intent.putExtra("from", "out_school");
				// Request code 1001 makes onActivityResult close this screen when registration
				// returns RESULT_OK.
				startActivityForResult(intent, 1001);
				break;
			case R.id.tv_new_login_activiation:
				/*****
				 * 激活
				 * ****/
				activiation();
				break;
			case R.id.tv_new_login_fqa:
				/*****
				 * 常见问题
				 * ****/
				intent = new Intent(mContext, WebViewActivity.class);
				String url = DataLoader.getInstance().getSettingKey("commonQA");
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.tv_forget_pwd:
				/*****
				 * 忘记密码
				 * ****/
				int loginType = 2;//标识校外人员
				// Tab 0 maps to type 1 and any other tab to 2.
				if (mTabNewLogin.getSelectedTabPosition() == 0)
				{
					//校内人员
					loginType = 1;
				}
				PasswordAuthCodeActivity.startAct(NewLoginActivity.this, loginType);
				break;
			case R.id.login_icon_qq:
				/***  qq 登陆**/
				if (!mCbAgree.isChecked())
				{
					ToastUtils.showShort(R.string.privacy_register_tip3);
					return;
				}
				// The config tells the SDK to authorize when it fetches user info.
				UMShareConfig config = new UMShareConfig();
				config.isNeedAuthOnGetUserInfo(true);
				UMShareAPI.get(this).setShareConfig(config);
				// With a cached QQ id the request goes straight to the server check without a new
				// authorization.
				if (TextUtils.isEmpty(mAccessToken))
				{
					UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
				} else
				{
					wechatLogin = false;
					thirdLogin();
				}
				break;
			case R.id.login_icon_weixin:
				//wx 登陆
				if (!mCbAgree.isChecked())
				{
					ToastUtils.showShort(R.string.privacy_register_tip3);
					return;
				}
				config = new UMShareConfig();
				config.isNeedAuthOnGetUserInfo(true);
				UMShareAPI.get(this).setShareConfig(config);
				if (TextUtils.isEmpty(mUid))
				{
					UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
				} else
				{
					wechatLogin = true;
					thirdLogin();
				}
				break;

		}
	}

	/**
	 * 激活
	 */
	private void activiation()
	{
		Intent intent = new Intent(mContext, NewRegisterActivity.class);
		// "on_school" opens the same registration screen as the register link, which sends
		// "out_school".
		intent.putExtra("from", "on_school");
		startActivity(intent);
	}

	/**
	 * Picks the cached id that matches wechatLogin. An empty id returns before the dialog is
	 * shown, so no task starts and taskFinished is not called.
	 */
	private void thirdLogin()
	{
		String openId = wechatLogin ? mUid : mAccessToken;
		if (TextUtils.isEmpty(openId))
		{
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", wechatLogin ? "wx" : "qq");
		map.put("openId", openId);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CheckThirdId, map, NewLoginActivity.this);
	}


	/**********
	 * 登陆操作
	 */
	private void login(String username, String pwd)
	{
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Example: tab 1 selected with a phone number sends type 2 and sign 3.
		int adminType = 1;//默认校内
		if (mTabNewLogin.getSelectedTabPosition() != 0)
		{
			//校外人员
			adminType = 2;
		}
		map.put("type", adminType);
		map.put("sign", mUserType);
		map.put("account", username);
		// If encryptionPassword throws, the request goes out with no "password" entry.
		try
		{
			map.put("password", com.util.Utils.encryptionPassword(pwd));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, map, NewLoginActivity.this);
	}

	/**
	 * 设置用户协议
	 */

	private void setUserAgreement()
	{
		// The checkbox starts from the stored read-privacy flag, which taskFinished sets to true
		// after a login or id-check reply.
		boolean isAgreement = SharedPreferenceHandler.getReadPrivacy(mContext);
		mCbAgree.setChecked(isAgreement);
		TextView textView = findViewById(R.id.tv_login_user_agreement);
		String privacyPath = com.util.Utils.getPrivacyPath();
		String userAgreement = DataLoader.getInstance().getSettingConfigKey("userAgreement");
		//创建一个 SpannableString对象
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String privacyLabel = getString(R.string.privacy_register_tip);
		sb.append(privacyLabel);
		//设置点击事件
		ClickableSpan clickableUserAgreement = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				toSettingUrl(userAgreement);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setUnderlineText(false);
			}

		};
		ClickableSpan clickablePrivacy = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				toSettingUrl(privacyPath);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setUnderlineText(false);
			}

		};
		String user_agreement = getString(R.string.privacy_user_agreement);
		String privacy = getString(R.string.privacy);
		// The agreement span uses the first occurrence of its label and the privacy span the last.
		// Both labels must appear inside privacy_register_tip, because an index of -1 makes
		// setSpan throw.
		int userAgreementStart = privacyLabel.indexOf(user_agreement);
		int privacyStart = privacyLabel.lastIndexOf(privacy);
		//设置点击事件
		sb.setSpan(clickableUserAgreement, userAgreementStart, userAgreementStart + user_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(clickablePrivacy, privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置字体颜色
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main_tone)), userAgreementStart, userAgreementStart + user_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main_tone)), privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent
		// highlight hides the press color.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(sb);
		textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
	}

	/**
	 * An empty url shows the credit_building toast instead of opening a web view.
	 */
	private void toSettingUrl(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
		} else
		{
			Toast.makeText(mContext, mContext.getString(R.string.credit_building), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shared reply handler for the password login and the third-party id check; the dialog is
	 * dismissed first so it closes on every reply, including null.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isInvalidate)
	{
		super.taskFinished(taskType, result, isInvalidate);
		removeDialogCustom();
		if (result == null)
		{
			return;
		}
		if (result instanceof Error)
		{
			Error error = (Error) result;
			try
			{
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		if (result instanceof HttpError)
		{
			HttpError httpError = (HttpError) result;
			// Code 101 opens the bind-or-register dialog; the switch below still runs afterwards
			// but closes the screen only for a JSONObject.
			if (httpError.getCode() == 101)
			{
				showThirdBindDialog();
			}
		}
		switch (taskType)
		{
			case TaskOrMethod_UserLogin:
			case TaskOrMethod_CheckThirdId:
				// The flag is saved for any non-null reply to these two tasks that is not an
				// Error, including an HttpError.
				SharedPreferenceHandler.saveReadPrivacy(mContext, true);
				if (result instanceof JSONObject)
				{
					finishLogin();
				}
				break;
			default:
				break;
		}
	}

	private void showThirdBindDialog()
	{
		new AlertDialog.Builder(this)
				.setMessage(R.string.xt_login_no_bindding)
				.setPositiveButton(R.string.xt_login_go_binding, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Passes the same cached id that thirdLogin sent, plus whether it came
						// from WeChat.
						ThirdBindActivity.startActivity(NewLoginActivity.this, wechatLogin ? mUid : mAccessToken, wechatLogin);
					}
				})
				.setNegativeButton(R.string.xt_login_go_register, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activiation();
					}
				})
				.show();
	}

	/**
	 * Request 1001 with RESULT_OK means the register screen finished a sign-up. Forwarding to
	 * UMShareAPI lets the QQ or WeChat authorization result reach umAuthListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1001)
		{
			finishLogin();
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the "LoginStateChange" broadcast and an EventBus EventMessage of type 2 before closing
	 * with the slide-out animation.
	 */
	private void finishLogin()
	{
		Intent intent = new Intent();
		intent.setAction("LoginStateChange");
		NewLoginActivity.this.sendBroadcast(intent);
		EventBus.getDefault().post(new EventMessage(null, 2, false));
		NewLoginActivity.this.finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing the handler stops EventManager from delivering auto-login messages to a
		// destroyed screen.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Back closes with the same animation as finishLogin instead of the default transition.
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN)
		{
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

}
