/*
 * Tells the user that the network state changed and that the app must restart. The OK button
 * schedules SplashActivity to open 1.5 seconds later through AlarmManager and then kills the app
 * through MainActivity.mInstance.
 */
package com.privevio.dzjianqian1.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.activity.SplashActivity;

@SuppressWarnings("ALL")
public class NetworkTipsDialog extends BaseDialog  {
    private Button okButton;
    private TextView tipsText;

    public NetworkTipsDialog(Context context) {
        super(context, R.style.dialog_normal);
        setContentView(R.layout.dialog_tips);
    }

    @Override
    protected void initViews() {
        okButton = (Button) findViewById(R.id.button_ok);
        tipsText = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void initData() {
        tipsText.setText("检测到您网络状态发生变化\n需要重启应用");
    }

    @Override
    protected void initListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SplashActivity.class);//从新启动一次!
                // Wraps the launch of SplashActivity in a PendingIntent (request code 0) so the
                // alarm can start it after the process is gone.
                PendingIntent restartIntent = PendingIntent.getActivity(
                        context, 0, intent,Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm uses wall-clock time 1500 ms from now. Unlike RTC_WAKEUP, it does
                // not wake a sleeping device.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, restartIntent);
                // Without a MainActivity instance the alarm is still set but nothing kills the
                // app.
                if (MainActivity.mInstance!=null){
                    MainActivity.mInstance.killApp();
                }
            }
        });
    }
}
