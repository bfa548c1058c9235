/*
 * Sets up the process on launch: stores the single instance, initialises the third-party SDKs
 * imported here, clears an old web image cache when due, and readies the shared utility, data and
 * image loaders. It also keeps three separate activity lists that screens register in and leave,
 * each with add, remove and finish-all operations. A process-wide exit finishes the main list and
 * then ends the process. Helpers check whether the app is in the foreground or whether an activity
 * heads a running task.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.common.umeng.UmPushHandler;
import com.priledor.emoji.EmojiUtils;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.image.ImageLoaderConfigs;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.util.Utils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

// 程序入口
public class PlatformApp extends Application {

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static PlatformApp instance;
    /**
     * Main registry of live screens, filled by addActivity and emptied one entry at a time by
     * removeActivity. The Store and SinglePoint lists work the same way but are independent of it.
     */
    private List<Activity> activitys = new LinkedList<>();
    private List<Activity> activitysStore = new LinkedList<>();
    private List<Activity> activitysSinglePoint = new LinkedList<>();
    /**
     * Generated once when the class loads, so it is a new random value each time the process
     * starts rather than a stored device id.
     */
    private static String IMEI_UUID = UUID.randomUUID().toString();
    public boolean isLoginFailed = false;
    public boolean isInsideBaseActivity = false;
    public int tybsImgSize = 0;

    //初始化
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that code run from the calls below can already use
        // getInstance.
        instance = this;
        //初始化友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        UMConfigure.setLogEnabled(true);
        new UmPushHandler(this).initUpush();
        // Runs once per process start, before the loaders are initialised.
        isNeedAutoCleanCache();
        initX5WebView();
        Utils.init(this);
        DataLoader.setApplicationContext(this);
        ImageLoaderConfigs.initImageLoader(this);
        EmojiUtils.setContext(this);
    }
    //单例
    public static PlatformApp getInstance() {
        return instance;
    }
    public void removeActivityByName(String activityName) {
        // Finishes only the first activity whose class name matches, then stops. The entry stays
        // in the list, and the scan ends early at a null entry.
        for (int i = 0; i < activitys.size(); i++) {
            Activity act = activitys.get(i);
            if (act == null)
                return;
            if (TextUtils.equals(activityName,
                    act.getComponentName().getClassName().toString())) {
                if (act != null)
                    act.finish();
                return;
            }
        }
    }

    public List<Activity> getActivityList() {
        return activitys;
    }

    // 添加
    public void addActivity(Activity activity) {
        // Duplicates are skipped, so registering the same activity twice keeps one entry.
        if (activitys == null)
            activitys = new LinkedList<>();
        if (activitys != null && activitys.size() > 0) {
            if (!activitys.contains(activity))
                activitys.add(activity);
        } else {
            activitys.add(activity);
        }
    }

    // 删除
    public void removeActivity(Activity activity) {
        if (activitys != null && activitys.size() > 0) {
            if (activitys.contains(activity))
                activitys.remove(activity);
        }
    }

    // 关闭所有activity
    public void finishActivityList() {
        // Finishing does not clear the list; entries leave only when each activity calls
        // removeActivity.
        if (activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
    }


    // 退出
    public void exit() {
        if (activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
        // After the screens are finished, System.exit(0) ends the whole process at once.
        System.exit(0);
    }


    // 添加
    public void addActivityStore(Activity activity) {
        if (activitysStore == null)
            activitysStore = new LinkedList<>();
        if (activitysStore != null && activitysStore.size() > 0) {
            if (!activitysStore.contains(activity))
                activitysStore.add(activity);
        } else {
            activitysStore.add(activity);
        }
    }

    // 删除
    public void removeActivityStore(Activity activity) {
        if (activitysStore != null && activitysStore.size() > 0) {
            if (activitysStore.contains(activity))
                activitysStore.remove(activity);
        }
    }

    // 关闭所有activity
    public void finishActivityListStore() {
        if (activitysStore != null && activitysStore.size() > 0) {
            for (Activity activity : activitysStore) {
                activity.finish();
            }
        }
    }

    public void addActivitySinglePoint(Activity activity) {
        if (activitysSinglePoint == null)
            activitysSinglePoint = new LinkedList<>();
        if (activitysSinglePoint != null && activitysSinglePoint.size() > 0) {
            if (!activitysSinglePoint.contains(activity))
                activitysSinglePoint.add(activity);
        } else {
            activitysSinglePoint.add(activity);
        }
    }

    // 删除
    public void removeActivitySinglePoint(Activity activity) {
        if (activitysSinglePoint != null && activitysSinglePoint.size() > 0) {
            if (activitysSinglePoint.contains(activity))
                activitysSinglePoint.remove(activity);
        }
    }

    // 关闭所有activity
    public void finishActivityListSinglePoint() {
        if (activitysSinglePoint != null && activitysSinglePoint.size() > 0) {
            for (Activity activity : activitysSinglePoint) {
                activity.finish();
            }
        }
    }
    //是否在前台
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Returns true only when a process named after the package has IMPORTANCE_FOREGROUND;
            // a null process list counts as background.
            if (appProcess.processName.equals(packageName)      && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        return true;
        }
        return  false;
    }
    //获取当前 判断某个Activity是否还在运行
    public static boolean isActivityStartAndExit(Class<?> activityClass) {
        Intent intent = new Intent(instance, activityClass);
        ComponentName cmpName = intent.resolveActivity(instance.getPackageManager());
        // A null component means no such activity is declared, so the answer is false without
        // checking any tasks.
        if (cmpName != null) { //说明系统中存在这个activity
            ActivityManager am = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
            // Looks at no more than 10 running tasks and compares only each task's base activity,
            // so an activity started on top of another in a task is not found.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { //说明它已经启动了
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 超过3天自动清理网页图片缓存
     */
    private void isNeedAutoCleanCache() {
        long saveTime = SharedPreferenceHandler.getAutoCleanCache(getApplicationContext());
        // 1000 x 60 x 60 x 24 x 3 = 259,200,000 ms, which still fits in an int before it is
        // widened to long.
        final long DAY_NUM = 1000 * 60 * 60 * 24 * 3;// 3天
        // -1 means no time has been saved yet: the first run just records the current time and
        // deletes nothing.
        if (saveTime == -1)
            SharedPreferenceHandler.saveAutoCleanCache(getApplicationContext(), new Date().getTime());
        else {
            long nowTime = new Date().getTime();
            // For example, a time saved 4 days ago gives about 345,600,000 ms, which is over the
            // limit, so the time is reset to now and the web image cache directory is deleted.
            if (nowTime - saveTime > DAY_NUM) {
                // The new time is saved before deletion starts, so the next check waits another 3
                // days even if deletion fails.
                SharedPreferenceHandler.saveAutoCleanCache(getApplicationContext(), nowTime);
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        CacheHandler.deleteDirAndFile(CacheHandler.getSaveWebImageCacheDir(getApplicationContext()).getAbsolutePath());
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                    }
                };
                // From API 11 the task runs on the shared thread pool; older versions use
                // execute(). Either way deletion happens off the main thread.
                if (Utils.getAndroidSDKVersion() >= 11)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();
            }
        }
    }
    private void initX5WebView() {
        // Lets the web engine core download over mobile data; both init callbacks ignore their
        // results.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {}
            @Override
            public void onViewInitFinished(boolean success) {}
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    public static String getImeiUuid() {
        return IMEI_UUID;
    }
}
