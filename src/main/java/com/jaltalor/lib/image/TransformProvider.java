/*
 * Supplies a Glide bitmap Transformation built from a Context, so each load can choose its own
 * transformation.
 */
package com.jaltalor.lib.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public interface TransformProvider {
    Transformation<Bitmap> getTransformation(Context context);
}
