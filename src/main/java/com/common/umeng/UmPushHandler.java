/*
 * Sets up push messaging for the application. initUpush gets the PushAgent singleton and installs
 * a message handler: custom messages are shown as toasts on the main thread, and messages with
 * builder_id 1 get a custom notification layout. It then installs a click handler that saves the
 * raw message before handing control to DataLoader. Last, it registers the device and saves the
 * returned token. The main-looper Handler is created inside initUpush and kept in a static field,
 * so initUpush must run before any custom-message callback posts to it.
 */
package com.common.umeng;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zc.gdlg.R;
import com.zc.hsxy.PlatformApp;

import org.json.JSONObject;

public class UmPushHandler {

    /**
     * Broadcast after registration both succeeds and fails, so receivers learn that registration
     * has ended but must check preferences to see whether a token exists.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    private static final String TAG = UmPushHandler.class.getName();
    private PlatformApp application;
    /**
     * Static, so it is shared by every instance. It stays null until initUpush assigns it, and
     * dealWithCustomMessage posts to it.
     */
    private static Handler handler;

    public UmPushHandler(PlatformApp application) {
        this.application = application;
    }

    public void initUpush() {
        PushAgent mPushAgent = PushAgent.getInstance(application);
        /** 统计应用启动数据 */
        mPushAgent.onAppStart();
        mPushAgent.setResourcePackageName("com.zc.hsxy");
        // Bound to the main looper so that the posted Toast runs on the UI thread, whatever thread
        // the SDK callback arrives on.
        handler = new Handler(application.getMainLooper());
        mPushAgent.setNotificationPlaySound(1);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The custom message is first recorded as clicked through UTrack, then its custom
                // text is shown for a long toast; both steps run on the main thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        UTrack.getInstance(application).trackMsgClick(msg);
                        Toast.makeText(application, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id comes with the message. A value of 1 selects the custom RemoteViews
                // layout, and every other value falls through to the SDK's own notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        // The same small icon id is used inside the custom view and as the
                        // status-bar icon. setAutoCancel removes the notification once it is
                        // tapped.
                        builder.setContent(myNotificationView).setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker).setAutoCancel(true);

                        return builder.getNotification();
                    default:
                        // 默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // The app is launched first. Then the raw JSON is saved so the app can read the
                // push payload later. A failed save is only printed, and pushApplication still
                // runs.
                super.launchApp(context, msg);
                JSONObject msgJObj = msg.getRaw();
                try {
                    SharedPreferenceHandler.savePushMsg(context, msgJObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataLoader.getInstance().pushApplication(context);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // super is not called here, so the SDK's default custom action is replaced
                // entirely by showing the message's custom text.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        // 使用自定义的NotificationHandler
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        IUmengRegisterCallback umengRegisterCallback = new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.i(TAG, "device token received");
                application.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
                try {
                    // The token is saved through the application context. A failure is only
                    // printed, so a missing token shows up later as an empty stored value.
                    SharedPreferenceHandler.saveUmengRegistrar(application.getApplicationContext(), deviceToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "register failed: " + s + " " + s1);
                application.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        };

        // Registration is called last, after both handlers are installed, so messages and clicks
        // that follow registration already reach the handlers above.
        mPushAgent.register(umengRegisterCallback);

    }

}
