/*
 * Two-button prompt whose text and button actions depend on an integer type. Types 1 and 2 offer
 * to install a downloaded APK, type 3 is a forced update where cancelling ends the app, type 4
 * asks the user to re-enable notifications, and any other value shows an invite prompt with an
 * exit option. initData sets the texts and cancel behaviour for the type, and the shared onClick
 * branches on the button id and then on the type. Several paths report statistics events or call
 * killApp on a BaseActivity host.
 */
package com.privevio.dzjianqian1.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.BaseActivity;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.util.NotificationSettings;
import com.privevio.dzjianqian1.util.ToastUtils;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StatsUtils;
import com.jaltalor.lib.utils.StringUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义按钮的对话框
 */
@SuppressWarnings("ALL")
public class CommonButtonDialog extends BaseDialog implements View.OnClickListener {
    private Button rightButton, leftButton;
    private TextView tipsText;
    private int type;
    private String apkPath;
    private Activity activity;
    private View rootLayout;

    public CommonButtonDialog(Activity activity, int state) {
        super(activity, R.style.dialog_normal);
        this.activity = activity;
        // type must be set before setContentView, because setContentView runs initData, which
        // branches on it.
        this.type=state;
        setContentView(R.layout.dialog_common_with_button);
        // This runs after initData and overrides its setCanceledOnTouchOutside(true), so outside
        // touches never cancel the dialog for any type.
        setCanceledOnTouchOutside(false);
    }

    public CommonButtonDialog(Activity activity, int state, String apk_path) {
        super(activity, R.style.dialog_normal);
        this.activity = activity;
        this.type=state;
        this.apkPath = apk_path;
        setContentView(R.layout.dialog_common_with_button);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        rightButton = (Button) findViewById(R.id.button_right);
        leftButton = (Button) findViewById(R.id.button_left);
        tipsText = (TextView) findViewById(R.id.textview_show_center_tips);
        rootLayout=findViewById(R.id.layout_root);
    }

    @Override
    protected void initData() {
        // Back-press cancelling stays enabled; type 3 turns it into an app exit through its cancel
        // listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (type ==1 || type ==2) {//安装APK的下载弹框
            tipsText.setText("新的版本更新已经下载完成，是否安装？");
            rightButton.setText("取消");
            leftButton.setText("安装");
            Drawable drawable= activity.getResources().getDrawable(R.drawable.ic_launcher);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipsText.setCompoundDrawables(drawable,null,null,null);//只放左边
            StatsUtils.reportComputeEvent("update_show",null,1);
        } else if (type ==3) {
            tipsText.setText("亲，老版本已经不再维护，请使用最新版本!");
            rightButton.setText("取消");
            leftButton.setText("安装");
            setCanceledOnTouchOutside(false);
            // For type 3, cancelling with back kills the app when the host is a BaseActivity, so
            // the forced-update prompt cannot simply be closed.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).killApp();
                    }
                }
            });
            Drawable drawable= activity.getResources().getDrawable(R.drawable.ic_launcher);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipsText.setCompoundDrawables(drawable,null,null,null);//只放左边
            StatsUtils.reportComputeEvent("update_show",null,1);
        } else if (type ==4) {
            tipsText.setText("亲,关闭通知权限可能错过重要资讯哦!");
            rightButton.setText("再用用看");
            leftButton.setText("设置");
            // For type 4, cancelling only dismisses the dialog.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonButtonDialog.this.dismiss();
                }
            });
            StatsUtils.reportComputeEvent("check_notify",null,1);
        }else {
            rightButton.setText("去看看");
            leftButton.setText("退出");
            SpannableString s = new SpannableString("客观请留步,试试邀请好友来赚钱\n不劳而获奖励上不封顶！");
            // Every match of the phrase is colored red. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge uncolored.
            Pattern p = Pattern.compile("上不封顶");
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tipsText.setText(s);
        }
        tipsText.setOnClickListener(this);

    }

    @Override
    protected void initListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.button_left:
                    if(type ==1 || type ==2 || type ==3) {
                        // For types 1 to 3, a missing file at apkPath shows a toast instead of
                        // starting the installer.
                        if (!new File(apkPath).exists()) {
                            ToastUtils.showLongText("安装包已损坏");
                        } else {
                            StatsUtils.reportComputeEvent("update_ok",null,1);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Hands the file to the system installer using a file URI and the APK
                            // MIME type. context is the field inherited from BaseDialog.
                            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        }
                        // The dialog is dismissed and the app killed whether or not the installer
                        // was launched.
                        CommonButtonDialog.this.dismiss();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity)activity).killApp();
                        }
                    }else if(type ==4){
                        // Type 4 opens the notification settings and leaves the dialog open.
                        NotificationSettings.openNotificationSettings(activity);
                    }else {
                        // For the invite prompt, the left button exits the app.
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity)activity).killApp();
                        }
                    }
                    break;

                case R.id.button_right:
                    // In the forced update, the right button (cancel) also kills the app.
                    if (type ==3) {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity)activity).killApp();
                        }
                    } else {
                        // Both values default to "" when absent from SpStore.
                        final String quitUrl = SpStore.getDefault().getStringOr("dz_quit_url", "");
                        String userId = SpStore.getDefault().getStringOr(SpStore.userIdKey, "");
                        // If either value is empty, the main screen's tab 2 is selected when a
                        // MainActivity instance exists. Otherwise the stored quit URL opens in
                        // BrowserActivity and a statistics event is reported.
                        if (StringUtils.anyEmpty(quitUrl, userId)) {
                            if (MainActivity.mInstance != null) {
                                MainActivity.mInstance.setSelect(2);
                            }
                        } else {
                            BrowserActivity.show(activity,quitUrl);
                            StatsUtils.reportComputeEvent("quit_url",null,1);
                        }
                    }
                    // Every right-button path ends by dismissing, including after killApp in type
                    // 3.
                    this.dismiss();
                    break;

                case R.id.layout_root:
                    this.dismiss();
                    break;


            }
        }
    }
}
