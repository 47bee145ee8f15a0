/*
 * Draws a bitmap clipped to a rounded rectangle that fills the drawable's bounds, painting through
 * an anti-aliased paint whose shader is the bitmap. The static helper wraps two such drawables in
 * a state list and sets it as a view's background, so pressed, focused or selected states show one
 * bitmap and the rest show the other.
 */
package com.privevio.dzjianqian1.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * 圆角位图
 */
public class RoundedBitmapDrawable extends Drawable{
    private Bitmap bitmap;
    private Paint paint;
    private RectF bounds;
    public RoundedBitmapDrawable (Bitmap bitmap){
        this.bitmap = bitmap;
        // CLAMP repeats the bitmap's edge pixels beyond its size, and no matrix is set, so the
        // shader stays unscaled and anchored at the canvas origin.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);//create shader with bitmap
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Kept for draw, which needs it; it stays null until the first setBounds call.
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {

        // Both corner radii are a fixed 30 pixels, whatever the bounds' size.
        canvas.drawRoundRect(bounds,30,30,paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners and any alpha leave pixels undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    public static void applyStateBackground(View view,Bitmap selected,Bitmap normal){
        StateListDrawable stateListDrawable = new StateListDrawable();
        RoundedBitmapDrawable defaultRoundedDrawable = new RoundedBitmapDrawable(normal);
        RoundedBitmapDrawable selectedRoundedDrawable = new RoundedBitmapDrawable(selected);
        // A state list uses the first entry that matches, so order matters: pressed wins over
        // focused and focused over selected, while the last entry matches any state that is not
        // pressed.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedRoundedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedRoundedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedRoundedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, defaultRoundedDrawable);

        view.setBackgroundDrawable(stateListDrawable);
    }

}
