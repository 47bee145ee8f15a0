/*
 * Diagnostic screen that collects app, build, device and usage values into one text, with one
 * "name: value" pair per line, and shows it in tv_info when the activity is created. The text is
 * not refreshed afterwards.
 */
package com.privevio.dzjianqian1;

import android.os.Bundle;
import android.widget.TextView;

import com.privevio.dzjianqian1.activity.BaseActivity;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.SpStore;

/**
 * 测试页：显示本机和本版本的信息
 */
public class Main2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The layout must contain tv_info, because the finished text is set there by id once every
        // value has been appended.
        StringBuilder info = new StringBuilder();
        info.append("versionName: ").append(DeviceInfo.getAppVersionName()).append('\n');
        info.append("channel: ").append(DeviceInfo.getChannel(this)).append('\n');
        info.append("gitCode: ").append(DeviceInfo.getGitCode(this)).append('\n');
        info.append("gitTag: ").append(DeviceInfo.getGitTag(this)).append('\n');
        info.append("userAgent: ").append(DeviceInfo.getUserAgent()).append('\n');
        info.append("brand: ").append(DeviceInfo.getBrand()).append('\n');
        info.append("model: ").append(DeviceInfo.getModel()).append('\n');
        info.append("sdk: ").append(DeviceInfo.getSdkVersion()).append('\n');
        // Screen size is written as width, then x, then height; for example 1080x1920.
        info.append("screen: ").append(DeviceInfo.getScreenWidth(this)).append('x').append(DeviceInfo.getScreenHeight(this)).append('\n');
        info.append("imei: ").append(DeviceInfo.getImei(this)).append('\n');
        info.append("imsi: ").append(DeviceInfo.getImsi(this)).append('\n');
        info.append("mac: ").append(DeviceInfo.getWifiMacAddress(this)).append('\n');
        // Shows whatever DeviceInfo.isRooted returns at creation time.
        info.append("rooted: ").append(DeviceInfo.isRooted()).append('\n');
        info.append("testMode: ").append(DeviceInfo.readTestMode(this)).append('\n');
        // These are the same SpStore values that ApiRequests sends as installhour and counter.
        info.append("installHours: ").append(SpStore.getDefault().getHoursSinceInstall()).append('\n');
        info.append("launches: ").append(SpStore.getDefault().getCounter()).append('\n');
        ((TextView) findViewById(R.id.tv_info)).setText(info);
    }
}
