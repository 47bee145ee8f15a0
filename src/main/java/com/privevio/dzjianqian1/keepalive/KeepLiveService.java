package com.privevio.dzjianqian1.keepalive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.privevio.dzjianqian1.R;

public class KeepLiveService extends Service {
    private KeepLiveReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("KeepLiveService", "KeepLiveService -> onCreate");

        registerScreenReceiver();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(17, new Notification());
        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.ic_launcher);
            startForeground(17, builder.build());
            startService(new Intent(this, InnerService.class));

        }

    }

    public void registerScreenReceiver() {
        screenReceiver = new KeepLiveReceiver();
        IntentFilter actions = new IntentFilter();
        actions.addAction(Intent.ACTION_SCREEN_OFF);
        actions.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, actions);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Log.e("KeepLiveService", "InnerService -> onCreate");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.ic_launcher);
                startForeground(17, builder.build());
                stopForeground(true);

                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancel(17);
                stopSelf();

            }
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Log.e("KeepLiveService", "InnerService -> onDestroy");
            super.onDestroy();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        Log.e("KeepLiveService", "KeepLiveService -> onDestroy");
    }
}
