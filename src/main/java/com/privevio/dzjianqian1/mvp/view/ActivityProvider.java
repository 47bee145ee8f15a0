/*
 * Lets a view hand out the Activity that hosts it.
 */
package com.privevio.dzjianqian1.mvp.view;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();
}
