package com.jaltalor.lib.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.f;

public interface TransformProvider {
    f<Bitmap> getTransformation(Context context);
}
