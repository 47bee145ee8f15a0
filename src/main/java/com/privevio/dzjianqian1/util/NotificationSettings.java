/*
 * Checks whether the app may post notifications and, if not, shows a dialog; it can also open the
 * system screen where the user turns them on. checkNotificationEnabled picks a detection path by
 * API level: the NotificationManager check on API 24 and up, or a reflective AppOps lookup on API
 * 16 to 23. openNotificationSettings tries a Huawei-specific notification screen first. If that
 * launch throws, or on any other device, it falls back to the app's details page.
 */
package com.privevio.dzjianqian1.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.dialog.CommonButtonDialog;
import com.jaltalor.lib.utils.alog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationSettings {
    /**
     * Read once when the class loads; the Huawei check compares it case-insensitively.
     */
    private static final String manufacturer = Build.MANUFACTURER;

    public static String getManufacturer() {
        return manufacturer;
    }

    private static boolean isHuawei() {
        return getManufacturer().equalsIgnoreCase("HUAWEI");
    }

    /**
     * 检测该包名所对应的应用消息通知是否开启
     *
     * @param activity
     */
    public static void checkNotificationEnabled(Activity activity) {
        // enabled starts true so that an exception before the assignment below leaves it true and
        // no dialog appears. allowed starts false, so a null manager or an unmatched API level
        // ends with enabled false.
        boolean enabled = true;
        boolean allowed = false;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
       if(null!=notificationManager){
           try {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//API24以上
                   allowed = notificationManager.areNotificationsEnabled();
               }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//API16以上
                   AppOpsManager mAppOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                   ApplicationInfo appInfo = activity.getApplicationInfo();
                   String pkg = activity.getPackageName();
                   int uid = appInfo.uid;
                   // AppOpsManager.checkOpNoThrow and OP_POST_NOTIFICATION are reached by
                   // reflection here; a missing member throws and lands in the catch.
                   Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                   Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                           Integer.TYPE, Integer.TYPE, String.class);
                   Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                   // OP_POST_NOTIFICATION is static, so the argument to get is ignored and only
                   // the field's int value is used.
                   int value = (int) opPostNotificationValue.get(Integer.class);
                   allowed = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)
                           == AppOpsManager.MODE_ALLOWED);
               }
               enabled = allowed;
           } catch (Exception e) {
               // 检测失败时不弹框
               alog.logThrowable(e);
           }
       } else {
           enabled = allowed;
       }
        if (!enabled) {
            //弹框提示跳转通知设置
            new CommonButtonDialog(activity, 4).show();
        }
    }

    /**
     * 手动打开通知
     */
    public static void openNotificationSettings(Activity activity) {
        try {
            // If the Huawei activity cannot be started, the exception sends control to the catch,
            // which opens the app details page instead.
            if (isHuawei()) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.huawei.systemmanager"
                        , "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                intent.setComponent(comp);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // Tells the user to pick this app by its display name in the system list and then
                // switch notifications on.
                ToastUtils.showLongText("请选择【" + activity.getResources().getString(R.string.app_name) + "】 然后点击开启"
                );
            } else {
                openAppDetailSettings(activity);
            }
        } catch (Exception e) {
            openAppDetailSettings(activity);
        }
    }

    private static void openAppDetailSettings(Activity activity) {
        try {
            // The package URI makes the settings screen open directly on this app's page; a failed
            // launch is only logged.
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(),
                    null));
            activity.startActivity(localIntent);
            ToastUtils.showLongText("请勾选通知");
        } catch (Exception e) {
            alog.logThrowable(e);
        }
    }
}
