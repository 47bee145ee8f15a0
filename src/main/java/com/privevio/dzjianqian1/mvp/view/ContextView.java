/*
 * Lets a view hand out a Context without exposing its type.
 */
package com.privevio.dzjianqian1.mvp.view;

import android.content.Context;

public interface ContextView {
    Context getContext();
}
