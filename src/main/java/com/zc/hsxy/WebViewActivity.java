/*
 * Hosts a WebView screen whose content comes from the launching Intent. It loads raw HTML from
 * "result", or a "url" extra with optional login and client-code parameters added, or otherwise
 * starts a server lookup chosen by other extras, whose reply is loaded in taskFinished. Navigation
 * passes through shouldOverrideUrlLoading, which turns custom schemes into native actions such as
 * phone calls, payment results, third-party order creation, page jumps and external payment apps.
 * Pages call into the activity through the Phone and zcPhone JavaScript bridges, and the activity
 * answers them by running JavaScript through callbackWeb. File-chooser callbacks are held in
 * fields until onActivityResult settles them under request code 10020, and the WebView is paused,
 * resumed and destroyed along with the activity.
 */
package com.zc.hsxy;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.util.CMBKeyboardFunc;

import com.common.helper.PermissionsHelper;
import com.common.helper.TbsReaderActivity;
import com.priledor.photoalbum.ChooseImageHelper;
import com.model.Configs;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.umeng.socialize.UMShareAPI;
import com.util.ColorProgressBar;
import com.util.Des3Utils;
import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.entity.EditImageEntity;
import com.zc.hsxy.pay.CommodityDetails;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
	public static String kWebViewHtmlKey = "webviewhtml";

	private WebView mWebView;
	private ColorProgressBar mColorProgressBar;
	private ChooseImageHelper mPopAlbum;

	private static final int CALL_PHONE_REQUEST_CODE = 101;
	/**
	 * Set to the most recent tel: URL that shouldOverrideUrlLoading handed to Utils.call.
	 */
	private String phoneUrl = null;
	/**
	 * The third-party payment request built from a gotohtmlpay URL and signed; it is kept here so
	 * the handler for message 52 can later read clienturl and thirdordernum to report the payment
	 * to the page. It stays null until such a URL arrives.
	 */
	private JSONObject mThirdPayObj;

	/**
	 * @Description: view点击
	 *
	 */
	public void onWebCloseClick(View view) {
		finish();
	}

	public void onShareClick(View view) {
		JSONObject shareObj = new JSONObject();
		try {
			String name = getApplication().getString(R.string.app_name);
			shareObj.put("android_download_url", "http://www.download.example/code/index.html");
			shareObj.put("name", name);
			shareObj.put("content", "我已经使用" + name + "来报名考试、查成绩、查课表、充值一卡通，你也一起来使用吧！\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ------------------------//

	/**
	 * 生命周期
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// loadTopbar reads the title and button extras before loadView configures the WebView and
		// starts loading, so onPageFinished can tell whether a title extra was given.
		loadTopbar();
		loadView();
	}

	// ------------------------//

	private void loadTopbar() {
		Intent intent = getIntent();
		if (intent != null) {
			setTitleText(intent.getStringExtra("title"));

			// The close icon shows whenever isQues is false; with isQues true it shows only when
			// isOpenBox is also true.
			if (!intent.getBooleanExtra("isQues", false) || intent.getBooleanExtra("isOpenBox", false)) {
				findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
			}
			if (intent.getBooleanExtra("isAboutMe",false)){
				findViewById(R.id.ico_share).setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadView() {
		mColorProgressBar = findViewById(R.id.progress);
		mWebView = findViewById(R.id.webview);
		// The bar starts visible at 1 so a load shows progress at once; onProgressChanged then
		// drives it and onReceivedError hides it.
		mColorProgressBar.setVisibility(View.VISIBLE);
		mColorProgressBar.setProgress(1);
		// Settings and both JavaScript bridges are installed before compileUrl loads anything, so
		// the first page already sees the Phone and zcPhone objects.
		webSetting();
		mWebView.setWebChromeClient(chromeClient());
		mWebView.setWebViewClient(webViewClient());
		compileUrl();
	}

	// ------------------------//
	private Disposable mSubscribe;

	/**
	 * Runs a countdown on the privacy confirmation button. intervalRange(0, 6, 0, 1, SECONDS)
	 * emits ticks 0 to 5 one second apart, starting at once, on io and observed on the main
	 * thread. The label shows 6 - tick - 1, so it counts 5, 4, 3, 2, 1, 0. Only after completion
	 * is the button enabled and RESULT_OK set, so the caller sees OK only if the user waited the
	 * full time; a tap then just finishes.
	 */
	private void readPrivacy() {
		TextView tvReadPrivacy = findViewById(R.id.tv_had_read_privacy);
		tvReadPrivacy.setEnabled(false);
		// The Disposable is kept so onDestroy can stop the countdown if the screen closes early.
		mSubscribe = Flowable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
			@Override
			public void accept(Long tick) throws Exception {
				tvReadPrivacy.setText("请详细阅读以上全部内容（" + (6 - tick - 1) + "）s");

			}
		}).doOnComplete(new Action() {
			@Override
			public void run() throws Exception {
				tvReadPrivacy.setText("我已阅读并同意以上全部内容");
				tvReadPrivacy.setEnabled(true);
				setResult(RESULT_OK);
			}
		}).subscribe();

		tvReadPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	// ------------------------//

	private void compileUrl() {
		// "result" wins over "url". A null or empty url falls through to the custom-lookup branch.
		if (getIntent().getStringExtra("result") != null) {
			// 加载html
			loadHtml(getIntent().getStringExtra("result"));
		} else if (getIntent().getStringExtra("url") != null && getIntent().getStringExtra("url").length() > 0) {
			// load url
			String url = getIntent().getStringExtra("url");

			HashMap<String, String> paramsMap = new HashMap<>();
			// Parameters are added only when the URL asks for them. For example,
			// .../page?needLogin=1 gets token, XPS-UserId and XPS-Xh entries passed to
			// Utils.appendUrlParams, and needClientCode=1 adds XPS-ClientCode from Configs.
			if (url.contains("needLogin=1")) {
				paramsMap.put("token", SharedPreferenceHandler.getXPSToken(mContext));
				paramsMap.put("XPS-UserId", SharedPreferenceHandler.getXPSUserId(mContext));
				paramsMap.put("XPS-Xh", DataLoader.getInstance().getUserInfoObj().optString("xh"));
			}
			if (url.contains("needClientCode=1")) {
				paramsMap.put("XPS-ClientCode", Configs.ClientCode);
			}
			url = Utils.appendUrlParams(paramsMap, url);

			loadUrl(url);

		} else {
			//以下加载三种定制URL

			int which = 0;
			// The first matching extra wins, checked in this order; with none of them which stays
			// 0 and getLoadUrl starts no task.
			if (getIntent().getBooleanExtra("isOpenBox", false)) {
				which = 1;
			} else if (getIntent().getBooleanExtra("isInformBook", false)) {
				which = 2;
			} else if (getIntent().getLongExtra("leaveSchoolId", -1) != -1) {
				which = 3;
			}
			getLoadUrl(which);

		}
	}

	/**
	 * @Description:加载服务器获取的html
	 *
	 * @param result
	 */
	private void loadHtml(String result) {
		// A null body shows a toast and finishes the activity instead of leaving an empty page.
		if (result != null) {
			// 加载html
			mWebView.loadDataWithBaseURL("", result, "text/html", "UTF-8", "");
		} else {
			Toast.makeText(this, "网页配置为空，请检查！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * @Description: 加载服务器获取的url
	 *
	 * @param url
	 */
	private void loadUrl(String url) {
		if (url != null) {
			mWebView.loadUrl(url);
		} else {
			Toast.makeText(this, "Url配置为空，请检查！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * @Description:加载定制URL后加载地址
	 *
	 */
	private void getLoadUrl(int which) {
		HashMap<String, Object> mHashMap = new HashMap<>();
		// Dialog 1001 is removed at the start of taskFinished when the task answers, whatever its
		// result.
		showDialogCustom(1001);

		switch (which) {
			case 1:
				// 开箱
				mHashMap.put("phone", getIntent().getStringExtra("phone"));
				// This activity is passed as the listener, so the reply arrives in taskFinished,
				// where the url from the OpenBox reply is loaded.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OpenBox, mHashMap, this);
				break;
			case 2:
				// getInformBook(1) supplies the request parameters; taskFinished turns the reply's
				// itme object into a URL or HTML.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform, DataLoader.getInstance().getInformBook(1), this);
				break;
			case 3:
				// which is 3 only when leaveSchoolId is not -1, so the real id is sent here; type
				// goes as the string "1".
				mHashMap.put("id", getIntent().getLongExtra("leaveSchoolId", 0l));
				mHashMap.put("type", "1");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo, mHashMap, this);
				break;
			default:

				break;
		}
	}

	/**
	 * Configures the WebView and registers two bridge objects, JsInteration as window.Phone and
	 * zcJsInteration as window.zcPhone. JavaScript, DOM storage, database, app cache and
	 * geolocation are on. File access from pages and from file URLs is off, and from API 21 http
	 * content inside https pages is refused.
	 */
	private void webSetting() {
		// Js交互
		mWebView.addJavascriptInterface(new JsInteration(), "Phone");

		//  本地js交互
		mWebView.addJavascriptInterface(new zcJsInteration(), "zcPhone");
		WebSettings setting = mWebView.getSettings();
		// 是否使用UserAgent中的wide viewport
		setting.setUseWideViewPort(false);
		// 确定是否可以缩放
		setting.setSupportZoom(true);
		// 如果该值为false，那么WebView缩放没有作用。(该值设为true,setSupportZoom才有效)
		setting.setBuiltInZoomControls(false);
		// 使能JavaScript
		setting.setJavaScriptEnabled(true);
		// 使能DOM存储
		setting.setDomStorageEnabled(true);
		// 使用overview mode加载页面(使用一般的屏幕宽度)。
		setting.setLoadWithOverviewMode(true);
		// 是否允许访问文件系统
		setting.setAllowFileAccess(false);
		// 是否使能本地存储APIS。
		setting.setDatabaseEnabled(true);
		//启用应用缓存
		setting.setAppCacheEnabled(true);
		//启用地理定位
		setting.setGeolocationEnabled(true);
		//是否允许file URL中的JavaScript访问其他file URL
		setting.setAllowFileAccessFromFileURLs(false);
		//设置是否允许javascript打开New window
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		//是否允许file URL中的JavaScript访问任意来源
		setting.setAllowUniversalAccessFromFileURLs(false);
		if (Build.VERSION.SDK_INT >= 21) {
			//5.0以上不允许https页面加载http内容(5.0以下默认允许，5.0+默认禁止)
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// 支持多窗口
		setting.setJavaScriptCanOpenWindowsAutomatically(true);

		//硬件加速
		try {
			// The hardware layer is requested inside try, so an exception only logs and the
			// default layer stays.
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ------------------------//

	private WebChromeClient chromeClient() {
		// Handles progress updates, geolocation prompts and file choosers from pages; the chooser
		// callbacks are stored in the activity fields and completed in onActivityResult.
		WebChromeClient chromeClient = new WebChromeClient() {
			// 加载进度
			public void onProgressChanged(WebView webView, int newProgress) {
				mColorProgressBar.setProgress(newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// 由用户决定是否允许该网站获取位置
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button grants. The final false means the choice is not
						// retained, so the origin is asked again next time.
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				};
				new AlertDialog.Builder(WebViewActivity.this).setMessage(origin + " 请求获取您的位置").setCancelable(false)
						.setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
			}

			// 旧版WebView的文件选择
			public void openFileChooser(ValueCallback callback, String acceptType, String capture) {
				// Any pending callback is answered with null first, since the WebView waits on
				// each callback and a replaced one would never be settled.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				mUploadMessage = callback;
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
				pickIntent.setType("*/*");
				Intent chooserIntent = Intent.createChooser(pickIntent, "File Chooser");
				// 10020 is the request code that onActivityResult treats as a file-chooser reply.
				startActivityForResult(chooserIntent, 10020);
			}

			// For Android >= 5.0
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				if (mUploadMessageList != null) {
					mUploadMessageList.onReceiveValue(null);
					mUploadMessageList = null;
				}
				mUploadMessageList = filePathCallback;
				// If the chooser Intent cannot be started, the stored callback is dropped and
				// false is returned, which tells the WebView no chooser is open.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = fileChooserParams.createIntent();
					try {
						startActivityForResult(intent, 10020);
					} catch (Exception e) {
						mUploadMessageList = null;
						return false;
					}
				}
				return true;
			}
		};
		return chromeClient;
	}

	/**
	 * Pending file-chooser callbacks: mUploadMessage for the older openFileChooser path with a
	 * single Uri, mUploadMessageList for onShowFileChooser with a Uri array. At most one of each
	 * is held, and each is cleared once answered.
	 */
	ValueCallback mUploadMessage;
	ValueCallback<Uri[]> mUploadMessageList;

	// ------------------------//

	private WebViewClient webViewClient() {
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the progress bar is hidden on a load error; the page is left as the WebView
				// shows it.
				mColorProgressBar.setVisibility(View.GONE);
			}

			/*
			 * 证书错误时停止加载
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// CMBKeyboardFunc gets the first look at every URL, and returning true keeps the
				// WebView from loading it. Each check below also returns true once it acts, so
				// later branches see only URLs the earlier ones skipped.
				CMBKeyboardFunc mCMBKeyboardFunc = new CMBKeyboardFunc(WebViewActivity.this);
				if (mCMBKeyboardFunc.HandleUrlCall(mWebView, url)) {
					return true;
				}

				Uri uri = Uri.parse(url);
				// tel: links are dialled through Utils.call and never loaded.
				if (url.startsWith("tel:")) {
					phoneUrl = url;
					Utils.call(url);
					return true;
				}

//*******************以下定制URL*********************************

				//支付页支付，返回后结束
				if (url.toLowerCase().contains("localaccesshsej://paymentresult")) {
					// The payment-result URL is matched in lower case, so any capitalisation
					// counts. With isTybs, event 29 is sent through EventManager before finishing.
					// Otherwise, with isNeedSuccessPage, a dealNumber parameter opens
					// StorePayFinishActivity, and without that flag RESULT_OK goes back to the
					// caller.
					if (getIntent().getBooleanExtra("isTybs", false)) {
						EventManager.getInstance().sendMessage(29, new Object());
						WebViewActivity.this.finish();
					} else {
						//链接带参数时，返回指定页
						if (getIntent().getBooleanExtra("isNeedSuccessPage",false)){
							HashMap<String, String> map = Utils.getUrlParamsMap(url);
							if (map.containsKey("dealNumber")){
								Intent intent = new Intent(WebViewActivity.this,StorePayFinishActivity.class);
								intent.putExtra("dealNumber",map.get("dealNumber"));
								startActivity(intent);
							}
						}else {
							setResult(RESULT_OK);
						}
						WebViewActivity.this.finish();
					}
					return true;
				}

				//第三方支付
				if (url.toLowerCase().contains("accessresource://gotohtmlpay")) {
					EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							//支付成功返回
							if (msg.what == 52) {
								if (mThirdPayObj != null) {
									if (Utils.isTextEmptyNull(mThirdPayObj.optString("clienturl")) || !mThirdPayObj.optString("clienturl").startsWith("http")) {
										mWebView.post(new Runnable() {
											@Override
											public void run() {
												// post runs the call on the WebView's thread; the
												// order number goes in unquoted as the apppaynotify
												// argument.
												mWebView.loadUrl("javascript:apppaynotify(" + mThirdPayObj.optString("thirdordernum") + ")");
											}
										});
									} else {
										StringBuffer mBuffer = new StringBuffer();
										mBuffer.append(mThirdPayObj.optString("clienturl"));
										mBuffer.append(mThirdPayObj.optString("thirdordernum"));
										System.out.println(mBuffer.toString());
										mWebView.loadUrl(mThirdPayObj.optString("clienturl") + "?orderno=" + mThirdPayObj.optString("thirdordernum"));
									}
								}
							}
						}
					});
					HashMap<String, String> mHashMap = Utils.getUrlParamsMap(url);
					// All seven parameters must be present. If any is missing nothing is sent, but
					// true is still returned, so the WebView does not load the custom URL.
					if (mHashMap != null && mHashMap.size() != 0 && mHashMap.containsKey("description") && mHashMap.containsKey("money") && mHashMap.containsKey("feetype") && mHashMap.containsKey("thirdordernum") && mHashMap.containsKey("uniqueid") && mHashMap.containsKey("clienturl") && mHashMap.containsKey("remark")) {
						//description+feetype+money+uniqueid+thirdordernum+clienturl
						StringBuilder mBuilder = new StringBuilder();
						// The sign source is six values in the order of the comment above, without
						// remark. With description a, feetype b, money 1, uniqueid u,
						// thirdordernum 7 and clienturl c it is "ab1u7c", and its MD5 is
						// upper-cased into sign.
						mBuilder.append(mHashMap.get("description"));
						mBuilder.append(mHashMap.get("feetype"));
						mBuilder.append(mHashMap.get("money"));
						mBuilder.append(mHashMap.get("uniqueid"));
						mBuilder.append(mHashMap.get("thirdordernum"));
						mBuilder.append(mHashMap.get("clienturl"));

						mThirdPayObj = new JSONObject();
						try {
							mThirdPayObj.put("description", mHashMap.get("description"));
							mThirdPayObj.put("money", mHashMap.get("money"));
							mThirdPayObj.put("feetype", mHashMap.get("feetype"));
							mThirdPayObj.put("thirdordernum", mHashMap.get("thirdordernum"));
							mThirdPayObj.put("uniqueid", mHashMap.get("uniqueid"));
							mThirdPayObj.put("clienturl", mHashMap.get("clienturl"));
							mThirdPayObj.put("remark", mHashMap.get("remark"));
							mThirdPayObj.put("sign", MD5.getStringMD5String(mBuilder.toString()).toUpperCase());
							HashMap<String, Object> mOrdeMap = new HashMap<>();
							// The JSON is encoded with Des3Utils and sent with resourceType 3. The
							// reply is handled under TaskOrMethod_SaveNewOrders in taskFinished,
							// which opens CommodityDetails.
							mOrdeMap.put("resourceType", 3);
							mOrdeMap.put("data", Des3Utils.encodeText(mThirdPayObj.toString()));
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, mOrdeMap, WebViewActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
				//************转运到其他控制器
				if (url.contains("accessResource://gotopage") || url.contains("accessresource://gotopage")) {
					// Both capitalisations of the scheme are accepted. type is required; id may be
					// absent, and then null is passed to openQrcodeSources.
					HashMap<String, String> mHashMap = Utils.getUrlParamsMap(url);
					if (mHashMap != null && mHashMap.size() != 0 && mHashMap.containsKey("type")) {
						DataLoader.getInstance().openQrcodeSources(WebViewActivity.this, mHashMap, mHashMap.get("type"), mHashMap.get("id"), false);
					}
					return true;
				}
				//调支付宝
				if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
					// Payment app schemes are handed to the system with ACTION_VIEW. If no app
					// takes them, a dialog appears whose install button opens the download page in
					// a browser.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						new AlertDialog.Builder(WebViewActivity.this)
								.setMessage("未检测到支付客户端，请安装后重试。")
								.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Uri alipayUrl = Uri.parse("https://d.alipay.com");
										startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
									}
								}).setNegativeButton("取消", null).show();

					}
					return true;
				}
				// Every other URL keeps the default WebViewClient behaviour, so the WebView loads
				// it itself.
				return super.shouldOverrideUrlLoading(view, url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page title replaces the top bar text only when the Intent gave no title;
				// inform-book pages keep the name that taskFinished set from the server reply.
				if (!getIntent().hasExtra("title")) {
					if (getIntent().getBooleanExtra("isInformBook", false))
						return;
					setTitleText(view.getTitle());
				}
				// For type privacy, the confirmation button is shown and its countdown started
				// each time a page finishes loading.
				if (TextUtils.equals(getIntent().getStringExtra("type"), "privacy")) {
					findViewById(R.id.tv_had_read_privacy).setVisibility(View.VISIBLE);
					readPrivacy();
				}
			}
		};
		return webViewClient;
	}

	/**
	 * 网页回调
	 * 
	 * @param fun
	 */
	private void callbackWeb(final String fun) {
		// fun must be a complete JavaScript call such as zc_callbackReadLink(1,'...'); it runs in
		// the current page by being loaded as a javascript: URL.
		mWebView.loadUrl("javascript:" + fun);
	}


	/**
	 * 选择图片回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Successful results with any code other than 10020 go to the image picker when it exists
		// and stop there. Everything else goes to UMShareAPI and is then checked for a
		// file-chooser reply.
		if (resultCode == RESULT_OK) {
			if (mPopAlbum != null && requestCode != 10020) {
				mPopAlbum.iamgeHandle(requestCode, resultCode, data);
				return;
			}
		}

		// umeng
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10020) {
			// A 10020 reply with no pending callback is ignored.
			if (null == mUploadMessage && null == mUploadMessageList)
				return;
			try {
				// A cancelled chooser is answered with null so the page's file input is released;
				// the array callback is preferred when both are set.
				if (resultCode != RESULT_OK) {
					if (mUploadMessageList != null) {
						mUploadMessageList.onReceiveValue(null);
						mUploadMessageList = null;
					} else {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				} else {
					// Only the single Uri from getData is passed on; the newer callback gets it
					// wrapped in a one-element array.
					Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
					if (mUploadMessageList != null) {
						if (result == null) {
							mUploadMessageList.onReceiveValue(null);
							mUploadMessageList = null;
						} else {
							Uri[] results = new Uri[]{result};
							mUploadMessageList.onReceiveValue(results);
							mUploadMessageList = null;
						}
					} else {
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}
				}
			} catch (Exception e) {
				// On any exception the pending callback is still answered with null so the WebView
				// is not left waiting.
				if (mUploadMessageList != null) {
					mUploadMessageList.onReceiveValue(null);
					mUploadMessageList = null;
				} else {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}

		}
	}
	// ------------------------//

	/**
	 * 标题视图的 返回/关闭 按钮
	 */
	@Override
	public void onBackClick(View sender) {
		// The title bar back button walks the WebView history first and closes the screen only
		// when no earlier page exists.
		if (mWebView != null && mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}
	/*
	 * 点击返回上一页面而不是退出浏览器
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule and always consumes the event, so the
		// default back handling never runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 反射调用WebView的隐藏方法
	 **/
	private void callHiddenWebViewMethod(String name) {
		// Looks up a public no-argument WebView method by name and invokes it; if the method is
		// missing or throws, the failure is swallowed.
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (Exception e) {
			}
		}
	}

	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			// Below API 11, JavaScript timers are paused and WebView.onPause is reached by
			// reflection; when finishing, the page is blanked and the content view swapped first.
			// From API 11 the public onPause is called.
			if (Utils.getAndroidSDKVersion() < 11) {
				mWebView.pauseTimers();

				if (isFinishing()) {
					mWebView.loadUrl("about:blank");
					setContentView(new FrameLayout(this));
				}

				callHiddenWebViewMethod("onPause");
			} else {
				mWebView.onPause();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			// Mirrors onPause: reflection below API 11, the public method from 11 on.
			if (Utils.getAndroidSDKVersion() < 11) {
				callHiddenWebViewMethod("onResume");
			} else {
				mWebView.onResume();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null){

			// The WebView is hidden and detached from mMainLayout, when that layout is set, so it
			// is out of the view tree before destroy() tears it down.
			mWebView.setVisibility(View.GONE);
			if (mMainLayout != null){

				mMainLayout.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
		}

		UMShareAPI.get(this).release();
		// Stops the privacy countdown if it still runs, so its callbacks do not touch views of a
		// destroyed activity.
		if (mSubscribe != null && !mSubscribe.isDisposed()) {
			mSubscribe.dispose();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean suc) {
		super.taskFinished(taskType, obj, suc);
		// The dialog from getLoadUrl is dismissed before any early return, so null and Error
		// results still close it.
		removeDialogCustom();
		if (obj == null)
			return;
		// An Error result only shows its message as a toast; nothing is loaded.
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
			//获取定制网页信息
			case TaskOrMethod_GetNewcomersInform:
				if (obj instanceof JSONObject) {
					JSONObject rstObj = (JSONObject) obj;
					if (rstObj.has("itme")) {

						JSONObject itmeObj = rstObj.optJSONObject("itme");
						String getUrl = itmeObj.optString("url");
						setTitleText(itmeObj.optString("name"));

						try {
							if (getUrl.contains("?")) {
								getUrl = getUrl + "&token=" + SharedPreferenceHandler.getXPSToken(this);
							} else {
								getUrl = getUrl + "?token=" + SharedPreferenceHandler.getXPSToken(this);
							}
							getUrl = getUrl + "&&" + "userId=" + SharedPreferenceHandler.getXPSUserId(this);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A non-empty info field wins: its HTML is shown and the built URL is not
						// used.
						if (!TextUtils.isEmpty(itmeObj.optString("info"))) {
							loadHtml(itmeObj.optString("info"));
						} else {
							loadUrl(getUrl);
						}
					}
				}
				break;
			case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:
				if (obj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) obj;
					if (jsonObject.has("items")) {
						String items = jsonObject.optString("items");
						// Each <img tag gets a height and width inserted, so <img src=x> becomes
						// <img height="auto"; width="100%" src=x> and images fit the screen width.
						items = items.replace("<img", "<img height=\"auto\"; width=\"100%\"");
						mWebView.loadDataWithBaseURL("", items, "text/html", "UTF-8", "");
					}
				}
				break;
			case TaskOrMethod_SaveNewOrders:
				if (obj instanceof JSONObject) {
					JSONObject mJsonObject = (JSONObject) obj;
					if (mJsonObject.has("item")) {
						// Only a reply with item opens CommodityDetails. It passes the
						// description, order number and money from item, the payTools value from
						// the top level, and pay_type 11.
						Intent intent = new Intent(this, CommodityDetails.class);
						intent.putExtra("name", mJsonObject.optJSONObject("item").optString("description"));
						intent.putExtra("orderNum", mJsonObject.optJSONObject("item").optString("orderNum"));
						intent.putExtra("money", mJsonObject.optJSONObject("item").optDouble("money"));
						intent.putExtra("pay_show", mJsonObject.optString("payTools"));
						intent.putExtra("pay_type", 11);
						startActivity(intent);
					}
				}
				break;
			//开箱地址
			case TaskOrMethod_OpenBox:
			    if (obj instanceof JSONObject){
			        JSONObject jsonObject = (JSONObject) obj;
			        loadUrl(jsonObject.optString("url"));
                }
			default:
				break;
		}

	}
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//***********************************  webview调用native  **************************************

	/**
	 * 供网页调用的本地接口
	 */
	public class JsInteration {
		//从android 4.2开始，必须添加@JavascriptInterface注解才可以被js调用
		@JavascriptInterface
		public  void  backToNative(final  String url) {
			//加载的的js方法需要在主线程中执行
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only values beginning with http, which covers https, are loaded; null and
					// any other scheme are ignored.
					if (url != null && url.startsWith("http")) {
						mWebView.loadUrl(url);
					}
				}
			});
		}
	}

	/**
	 * 本地H5 用到了图片编辑
	 * 图片上传
	 * 图片选取
	 * 图片编辑（编辑）
	 */
	public  class  zcJsInteration{
		/**
		 * 图片上传
		 */
		@JavascriptInterface
		public void zcActionCamera(){
			// The camera permission is checked on the UI thread. When it is granted,
			// ChooseImageHelper is created once and reused; its listener shows dialog 1001 when
			// picking starts and removes it when edited images arrive.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionsHelper.verifyCameraPermissions(WebViewActivity.this, new PermissionsHelper.PermissionsListener() {
						@Override
						public void verifyResult(boolean reuslt, boolean alwaysDenied) {
							if (reuslt){
								if (mPopAlbum == null) {
									mPopAlbum = new ChooseImageHelper(WebViewActivity.this, 1, false, true, false);
									mPopAlbum.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {
										@Override
										public void startChooseImage() {
											showDialogCustom(1001);
										}

										@Override
										public void chooseImage(ArrayList<String> imgList) {

										}

										@Override
										public void operateIamges(ArrayList<EditImageEntity> editList) {
											removeDialogCustom();

											// Only the first edited image is sent: its base64 text
											// and the file name after the last slash. For example,
											// /sdcard/p/a.jpg reaches the page as
											// zc_callbackPicture(1,'<base64>','a.jpg').
											String base64Str = editList.get(0).getImageStr();
											String fileName = editList.get(0).getPath().substring(editList.get(0).getPath().lastIndexOf("/") + 1);
											callbackWeb("zc_callbackPicture(" + 1 + "," + "'"+base64Str+"'" + "," + "'"+fileName+"'" + ")");
										}

									});
								}
								mPopAlbum.popPhotoAlbumDialog();
							}else {
								// When permission is refused, the helper's settings prompt is
								// shown instead.
								PermissionsHelper.alertCameraSetting(WebViewActivity.this);
							}

						}
					});
				}
			});



		}

		/**
		 * 打开附件
		 */
		@JavascriptInterface
		public void zcActionOpenFileLink(final String type,final String name,final String link){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// previewFile takes name, type, link, which differs from this bridge method's
					// type, name, link order.
					previewFile(name,type,link);
				}
			});

		}

		/**
		 * 打开二维码扫描
		 */
		@JavascriptInterface
		public void zcActionOpenQRCode(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

		/**
		 * 打开反馈功能
		 */
		@JavascriptInterface
		public void zcActionOpenFeedback(final String typeNum,final String campusCode){

				// Only the QAType_DMTBX type is handled: it opens OnlineConsultActivity with
				// resourceType 13 and the campus code, and other type values do nothing.
				if (TextUtils.equals(typeNum,DefineHandler.QAType_DMTBX)){
					Intent intent = new Intent(WebViewActivity.this,OnlineConsultActivity.class);
					intent.putExtra("resourceType", 13);
					intent.putExtra("typeNum", DefineHandler.QAType_DMTBX);
					intent.putExtra("campusCode", campusCode);
					startActivity(intent);
				}

		}
	}

	/**
	 * 预览文件
	 * @param name
	 * @param type
	 * @param link
	 */
	private void  previewFile(String name,String type,String link){
		// status stays 0 unless type is pdf, word, ppt or excel. These map to codes 3, 0, 2 and 1,
		// and any of them opens TbsReaderActivity and sets status to 1. So "pdf" gives status 1
		// and a viewer, "zip" gives status 0 and no viewer, and an empty type skips both switches.
		int status = 0;
		if (!TextUtils.isEmpty(type)){
			int fileType = -1;
			switch (type){
				case "pdf":
					fileType = 3;
					break;
				case "word":
					fileType = 0;
					break;
				case "ppt":
					fileType = 2;
					break;
				case "excel":
					fileType = 1;
					break;
				default:
					break;
			}
			switch (fileType){
				case 0:
				case 1:
				case 2:
				case 3:
					status = 1;
					TbsReaderActivity.startActivity(this, name, link);
					break;
			}
		}
		// The page is always called back through zc_callbackReadLink. The same message text is
		// sent whether status is 0 or 1, so only status tells the page the outcome.
		callbackWeb("zc_callbackReadLink("+status+",'"+"类型无法识别！"+"')");
	}
}
