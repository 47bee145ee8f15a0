/*
 * Shows a modal loading spinner with a message and an optional seconds countdown that blocks
 * cancelling until it runs out. show resets the background and passes through a one-second
 * debounce, so rapid repeated calls display the dialog once. startCountDown replaces any running
 * timer, and dismissing stops the timer and restores cancelability through the listener set in
 * onCreate.
 */
package com.privevio.dzjianqian1.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privevio.dzjianqian1.R;
import com.jaltalor.lib.utils.alog;

public class LoadingDialog extends BaseDialog {

    private TextView loadingText;
    private TextView countDownText;
    private ProgressBar progressBar;
    /**
     * Epoch milliseconds of the last accepted show. It starts at 0, so the first show always
     * passes the debounce.
     */
    private long lastShowTime;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_normal);
        setContentView(R.layout.dialog_load);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs on the first show, after the constructor's setContentView, so countDownText is
        // already bound. On dismiss the timer stops, the countdown hides and the dialog is cancelable
        // again, so a reused dialog starts clean.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownText.setVisibility(View.GONE);
                setCancelable(true);
            }
        });
    }

    @Override
    protected void initViews() {
        loadingText = (TextView) findViewById(R.id.loading_text);
        countDownText = (TextView) findViewById(R.id.count_down_text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setIndeterminate(true);
        try {
            progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.com_loading_bg));
        } catch (Exception e) {
            alog.logThrowable(e);
        }
    }

    @Override
    protected void initData() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void show() {
        // The background is set on every call, even when the debounce then drops the show.
        findViewById(R.id.layout).setBackgroundResource(R.drawable.com_progress_bg);
        showSafely();
    }

    public void setMessage(CharSequence msg) {
        loadingText.setText(msg);
    }


    /**
     * Shared between startCountDown and the dismiss listener, which cancels it and sets it to
     * null.
     */
    CountDownTimer countDownTimer = null;

    public void startCountDown(long ms) {
        // Stops any earlier countdown, so only one timer updates countDownText at a time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Durations under one second show no countdown and leave the dialog cancelable.
        if (ms < 1000) {
            countDownText.setVisibility(View.GONE);
            setCancelable(true);
        } else {
            setCancelable(false);
            // Ticks every 1000 ms. For example, 3500 ms first shows "3", then each tick shows the
            // whole seconds left, truncated.
            countDownTimer = new CountDownTimer(ms, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long second = millisUntilFinished / 1000;
                    countDownText.setText("" + second);
                    // While more than one second remains, each tick makes the dialog
                    // non-cancelable again.
                    if (second > 1) {
                        setCancelable(false);
                    }
                }

                @Override
                public void onFinish() {
                    countDownText.setVisibility(View.GONE);
                    setCancelable(true);
                }
            };
            countDownText.setText(ms / 1000 + "");
            countDownText.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }

    private void showSafely() {
        try {
            long time = System.currentTimeMillis();
            //避免弹出多次
            if (time - lastShowTime > 1000) {
                super.show();
                lastShowTime = time;
            }
        } catch (Exception e) {
            alog.logThrowable(e);
        }
    }
}
