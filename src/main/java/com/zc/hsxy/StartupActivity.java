/*
 * Runs the launch screen: it shows a cached launch image, fetches server settings, and lets the
 * user into the main screen only after version checks, a saved auto-login attempt and privacy
 * consent. Control moves through callbacks. loadSetting starts the settings task, and taskFinished
 * passes its JSON to checkVerion. checkVerion may refresh the cached image and picks an update
 * case for showVersionDialog, whose dialogs or normal case lead to userCheckLogin. The login
 * result, success or failure, goes through newPageStart to nextStep, which either shows the
 * privacy dialog or calls startContent to open FrameActivity after a delay.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.common.helper.PermissionsHelper;
import com.elmevia.FrameActivity;
import com.model.AdvertiseLoader;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskListener;
import com.model.TaskType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.view.PrivacyDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//启动页
public class StartupActivity extends FragmentActivity implements TaskListener {
	/**
	 * The three cases checkVerion passes to showVersionDialog: a forced update, an optional
	 * update, and no dialog at all, which goes straight to userCheckLogin.
	 */
	private final int  UpdateForce=1;
	private final int UpdateNonobligatory=2;
    private final int UpdateNormal=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher intent that brings an existing task to the front closes this activity at
		// once, so the running instance is shown instead of a second startup sequence.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
	        return;
	    }
		
		setContentView(R.layout.activity_startup);
		PushAgent.getInstance(this).onAppStart();
		// The cached image is set before the settings request starts, so it is visible while
		// waiting; checkVerion may later start AdvertiseLoader to fetch a different one.
		initAdvertise();
		loadSetting();
		
	}
		
	private void initAdvertise()
	{
		
		// The image is shown only if a file was saved earlier at this path in the ad cache
		// directory; otherwise the layout's own content stays, and the image fades in over 800 ms.
		String advertisePath=CacheHandler.getSaveAdverCacheDir(this)+"/advertise.jpg";
		File file = new File(advertisePath);
		ImageView imageView=(ImageView)findViewById(R.id.imageview);
		if(file.exists())
		{
			imageView.setImageURI(Uri.parse(advertisePath));
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(800);
			imageView.startAnimation(alphaAnimation);
		}
	}
	
	private void loadSetting(){
        // The result comes back through taskFinished as TaskOrMethod_SettingsGet; the retry button
        // of showUnInternet calls this again.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, this);
	}
    /**
     * Chooses load_fail when the network is up but loading failed, else internet_avaiable_false;
     * exit finishes and ends the process, retry re-shows this dialog while still offline or
     * reloads settings, and any exception while showing is swallowed so no dialog appears.
     */
    private void showUnInternet(){
		try {
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(Utils.isInternetAvaiable() ? R.string.load_fail : R.string.internet_avaiable_false)
	        .setPositiveButton(R.string.confirm_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

		            StartupActivity.this.finish();
					System.exit(0);
				}})
	        .setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!Utils.isInternetAvaiable()) {
						showUnInternet();
					} else {
						loadSetting();
					}
				}})
			.show();
		} catch (Exception e) {
		}
	}

    private void nextStep(){
		// Consent is saved as true by the confirm button in showPrivacyPop, so once given, later
		// launches skip the privacy dialog.
		if(SharedPreferenceHandler.getPrivacy(StartupActivity.this)) {
			startContent();
		} else {
			showPrivacyPop();
		}
	}
	
	private void checkPermissions(){
		//提示用户开起设置权限
		PermissionsHelper.alertPhoneSetting(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PermissionsHelper.verifyNeedPermissions(StartupActivity.this, new PermissionsHelper.PermissionsListener() {
					@Override
					public void verifyResult(boolean isGranted, boolean hasgranted) {
						startContent();
					}
				});
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startContent();
			}
		});
	}
	
	private void startContent(){
		// The delay is the "residence" setting in milliseconds, 2000 by default; "3000" gives 3 s,
		// while an empty, missing or unparsable value such as "abc" keeps 2000.
		long time=2000;
		String residenceTime=DataLoader.getInstance().getSettingKey("residence");
		if(residenceTime!=null && residenceTime.length()>0)
		{
			try {
				time=Long.parseLong(residenceTime);
			} catch (Exception e) {
				time=2000;
			}
		}
		
		Handler handler =new Handler();
		Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				// Finishing after starting FrameActivity takes the startup screen off the back
				// stack, so back does not return here.
				Intent intent = new Intent(StartupActivity.this, FrameActivity.class);
				startActivity(intent);;
				finish();
			}
		};
		handler.postDelayed(runnable, time);
	}
	
	private void showPrivacyPop(){
		PrivacyDialog privacyDialog = new PrivacyDialog(this);
		privacyDialog.setOnConfirmListener(new PrivacyDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// Consent is stored before startContent so nextStep skips this dialog on the next
				// launch; disagreeing opens showDisagreePrivacyDialog instead.
				SharedPreferenceHandler.savePrivacy(StartupActivity.this, true);
				startContent();
			}

			@Override
			public void onDisagree() {
				showDisagreePrivacyDialog();
			}
		});
		privacyDialog.show();
	}

	protected void showDisagreePrivacyDialog(){
		// The negative button finishes the activity; the positive button only dismisses this
		// dialog and starts no further step itself.
		new AlertDialog.Builder(this).setMessage("亲，要不要再想想？")
				.setNegativeButton("残忍退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StartupActivity.this.finish();
					}
				})
				.setPositiveButton("再次查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void newPageStart()
    {
		// Hides the loading indicator that taskStarted showed. This runs after the login task ends
		// either way, or straight away when no login is saved.
		findViewById(R.id.loading).setVisibility(View.GONE);
		nextStep();
    }

    private void checkVerion(final JSONObject settingsJson){
		//广告图
		if(settingsJson==null )
		{
			showUnInternet();
			return;
		}

		if(settingsJson.has("launchImage"))
		{
			String imageUrl=settingsJson.optString("launchImage");
			if(imageUrl!=null && imageUrl.length()>0) {
				String verifyMd5 = null;
				try {
					verifyMd5 = SharedPreferenceHandler.getAdvertisePath(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String validateMd5 = null;
				try {
					validateMd5 = MD5.getStringMD5String(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The stored value is compared with the MD5 of the launchImage URL, so a new
				// download starts only when nothing is stored or the URL has changed.
				if( verifyMd5==null|| verifyMd5.length()==0 ||  !validateMd5.equalsIgnoreCase(verifyMd5)) {
					//需要保存或者刷新图片
					new AdvertiseLoader(this).execute(imageUrl);
				}
			}
		}

		//version
        int  currentCode=Utils.getVersionNumber(this);

        if(settingsJson!=null && settingsJson.has("minVersion") && settingsJson.has("currentVersion"))
        {
			if(currentCode==0){
				showVersionDialog(UpdateNormal,settingsJson);
				return;
			}
            if(currentCode<settingsJson.optInt("minVersion"))
            {
                showVersionDialog(UpdateForce,settingsJson);
            }
            else if (currentCode==settingsJson.optInt("currentVersion") ||currentCode>settingsJson.optInt("currentVersion") )
            {
				showVersionDialog(UpdateNormal,settingsJson);
            }
            else if (currentCode<settingsJson.optInt("currentVersion") ){
                showVersionDialog(UpdateNonobligatory,settingsJson);
            }
        }
        else
        {
			showVersionDialog(UpdateNormal,settingsJson);
			return;
        }

	}
    
    /**
     * Shown when the upgrade URL is empty; in the forced case the only button ends the process,
     * otherwise it continues to userCheckLogin.
     */
    private void upadloadUrlError(final boolean isforce){
        new AlertDialog.Builder(this)
        .setCancelable(false)
        .setMessage(R.string.version_valid)
        .setPositiveButton(getResources().getString(isforce?R.string.version_exit:R.string.stores_goods_confirm), new DialogInterface.OnClickListener() {
                @Override
            public void onClick(DialogInterface dialog,int which){
                if(isforce){
                    finish();
                    System.exit(0);
                }else{
                	userCheckLogin();
                }
            }
        })
        .show();
    }

    /**
     * Both update dialogs cannot be cancelled, so the user must choose a button. The update button
     * opens upgradeUrl with ACTION_VIEW when Utils.checkStringRealNUll accepts it, and no further
     * startup step follows. The negative button ends the process in the forced case and continues
     * to userCheckLogin in the optional case.
     */
    private void showVersionDialog(int type, final JSONObject settingsJson){
		switch (type){
			case UpdateForce:
				try {
					new AlertDialog.Builder(this)
							.setCancelable(false)
							.setMessage(settingsJson.optString("intro"))
							.setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url=settingsJson.optString("upgradeUrl");
									if(Utils.checkStringRealNUll(url)){
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivity(intent);
									}else {
										upadloadUrlError(true);
									}
								}
							})
							.setNegativeButton(getResources().getString(R.string.version_exit), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									finish();
									System.exit(0);
								}
							})
							.show();
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case UpdateNonobligatory:
				try {
					new AlertDialog.Builder(this)
							.setCancelable(false)
							.setMessage(settingsJson.optString("intro"))
							.setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url=settingsJson.optString("upgradeUrl");
									if(Utils.checkStringRealNUll(url)){
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivity(intent);
									}else {
										upadloadUrlError(false);
									}
								}
							})
							.setNegativeButton(getResources().getString(R.string.version_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									userCheckLogin();
								}
							})
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UpdateNormal:
				userCheckLogin();
				break;
		}

	}

    /**
     * Without a saved login it goes straight to newPageStart. A non-null unionid sends a
     * third-party id check using thirdType, otherwise an account and password login; either result
     * arrives in taskFinished, which continues to newPageStart whether or not it succeeded.
     */
    private void userCheckLogin(){
		LoginParamsItem paramsItem = null;
		try {
			paramsItem = SharedPreferenceHandler.getLoginParamsItem(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(paramsItem==null)
        {
            newPageStart();
        }
        else{

            if(paramsItem.unionid!=null){
                   HashMap<String, Object> params = new HashMap<String, Object>();
                   params.put("type", paramsItem.thirdType);
				params.put("openId", paramsItem.unionid);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CheckThirdId, params, this);

            }else{
                HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("type", paramsItem.loginType);
				params.put("sign", paramsItem.userType);
				params.put("account", paramsItem.userAccount);
				params.put("password", paramsItem.userPassword);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
            }

        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; it pairs with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void taskStarted(TaskType task) {
		// Shown for every task started with this listener and hidden again at the start of
		// taskFinished.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isMock) {
		
		
		findViewById(R.id.loading).setVisibility(View.GONE);
		// A failed settings load shows the offline dialog. A failed login marks isLoginFailed on
		// PlatformApp and still continues into the app, and failures of other tasks are ignored.
		if(result==null || result instanceof Error) {
			
			if(task==TaskType.TaskOrMethod_SettingsGet){
				showUnInternet();
			}
			else if (task==TaskType.TaskOrMethod_UserLogin || task==TaskType.TaskOrMethod_CheckThirdId){
				((PlatformApp) getApplication()).isLoginFailed = true;
				newPageStart();
			}
			return;
		}

		switch (task) {
		case TaskOrMethod_SettingsGet:
			if(result instanceof JSONObject){
				JSONObject json=(JSONObject)result;
				// Channel menus are saved only when they form a non-empty array; an empty array
				// shows the offline dialog, and this branch does not return, so the settings check
				// below still runs.
				if(json.has("channelMenus")){
					JSONArray channel= json.optJSONArray("channelMenus");
					if(channel!=null && channel.length()>0){
						try {
							SharedPreferenceHandler.saveChannel(this, ((JSONObject)result).optString("channelMenus"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						showUnInternet();
					}
				}
			}

			if(result instanceof JSONObject){
				JSONObject json=(JSONObject)result;
				if(json.has("settings")){
					checkVerion(json.optJSONObject("settings"));
				}else{
					showUnInternet();
				}
			}else{
				showUnInternet();
			}

			break;
        // Success on either login task uses the same path as failure, and the returned data is not
        // read here.
        case TaskOrMethod_UserLogin:
        case TaskOrMethod_CheckThirdId:
            newPageStart();
            break;
		default:
			break;
		}

	}

	@Override
	public void taskIsCanceled(TaskType task) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
