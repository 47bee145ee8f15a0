/*
 * Launch screen that shows its layout, starts MainActivity and finishes at once, so back from
 * MainActivity does not return here.
 */
package com.privevio.dzjianqian1.activity;

import android.content.Intent;
import android.os.Bundle;

import com.privevio.dzjianqian1.R;

/**
 * 启动页，进入主页面
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
