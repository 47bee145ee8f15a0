/*
 * Encodes a bitmap to bytes and tries to bring the result under a size limit given in kilobytes.
 * It first writes lossless PNG. While that output is larger than limit*1024 bytes, it re-encodes
 * as JPEG at falling quality. It returns the last output and recycles the source bitmap.
 */
package com.jaltalor.lib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 类描述：图片压缩帮助类
 **/
public class BitmapCompressor {

    /**
     * 工具类进行压缩,先以PNG格式输出,超过目标值时改用JPEG格式逐步降低质量
     * @param activity：上下文
     * @param src：原图，处理后会被回收
     * @param limit：压缩目标值(KB为单位)  如 压缩到 100kb 输入 100
     * @return：压缩后图片
     */
    public static byte[] compressToLimit(Activity activity, Bitmap src, int limit){
        // A null or already recycled bitmap gives null and nothing is recycled. The activity must
        // be non-null for the display query below.
        if(src == null || src.isRecycled()){
            return null;
        }
        //获取手机的分辨率大小
        DisplayMetrics dm = new DisplayMetrics();
        //获得窗口对象
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取分辨率信息
        display.getMetrics(dm);
        float hh = dm.heightPixels;// 屏幕的高度
        float ww = dm.widthPixels;// 屏幕宽度
        int be = 1; // 压缩比例(1--不压缩,2--1/2,3--1/3,4--1/4,5--1/5,8--1/8，根据该比例对图片进行压缩)

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // 高缩放比例，2的指数，
        double scale = 2;
        if (w <= ww && h <= hh) {
            be = 1;
        } else {
            // 缩放比,用高或者宽其中较大的一个数据进行计算,取2的指数
            double ratio = w >= h ? w / ww : h / hh;
            // Rounds the ratio up to a power of two: a ratio of 2.78 gives log2 ≈ 1.47, ceil 2, so
            // be = 4.
            be = (int) Math.pow(scale, Math.ceil(Math.log(ratio) / Math.log(scale)));
        }
        options.inSampleSize = be; // 设置缩放比例
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //先以PNG格式无损输出
        src.compress(Bitmap.CompressFormat.PNG, 100, baos);
        System.out.println(baos.toByteArray().length);
        //循环判断如果压缩后图片是否大于limit,大于继续压缩
        int quality = 100;
        // The JPEG tries run at quality 100, 95, … down to 15, after which quality reaches 10 and
        // the loop stops, so the result can still be over the limit. With limit 0 all eighteen
        // tries run.
        while (baos.toByteArray().length > limit*1024 && quality > 10) {
            //重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            //图片质量为quality
            src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // 每次都减少5
            quality = quality - 5;
            alog.logDebug("baos.toByteArray().length:"+baos.toByteArray().length);
        }
        //压缩后的比特数组
        byte[] result = null;

        try {
            result = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                // src is recycled here on every path, so callers must not draw or reuse it after
                // this call.
                src.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
