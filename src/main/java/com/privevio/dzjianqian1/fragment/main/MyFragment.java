/*
 * Main web page with the "MyFrag" tag that adds a hidden shortcut: seven taps on the title within
 * 1500 ms open Main2Activity.
 */
package com.privevio.dzjianqian1.fragment.main;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.privevio.dzjianqian1.Main2Activity;

public class MyFragment extends BaseFragmentImpl {
    public static final String TAG = "MyFrag";
    long[] mHits = new long[7];//连击数组

    @Override
    protected String getPageTag() {
        return TAG;
    }


    @Override
    protected void setListener() {
        super.setListener();
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shifts the window left and appends the newest tap, so mHits[0] holds the
                    // seventh-most-recent tap. For example, taps at 0, 200, …, 1200 ms leave
                    // mHits[0] = 0, and 0 >= 1200 - 1500 holds, so the activity opens. Slots start
                    // at 0, so once uptime passes 1500 ms, seven real taps are needed.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 1500)) {//7次点击都在1500毫秒内算连击
                        //连击成功,打开Main2Activity
                        getContext().startActivity(new Intent(getContext(), Main2Activity.class));
                    }
                }
            });
        }
    }
}
