/*
 * Saves bitmaps as JPEG files and registers them with the media store, with path helpers for an
 * app folder on external storage. getAppDir builds the folder path and tries to create it.
 * saveBitmap writes and closes the file, then calls notifyMediaScan. saveBase64Image decodes text
 * to a bitmap and reuses saveBitmap.
 */
package com.jaltalor.lib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Base64;

import com.jaltalor.lib.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 类描述：保存图片工具类。
 */
public class ImageStore {

	/**
	 * Returns true only when storage is mounted and the folder exists or was just created; any
	 * exception gives false.
	 */
	private static boolean ensureAppDir() {
		boolean isSuc = false;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String appPath = Environment.getExternalStorageDirectory() + File.separator + "PriveVio";
				File dir = new File(appPath);
				if (!dir.exists()) {
					if (dir.mkdirs()) {
						isSuc = true;
					}
				}else{
					isSuc = true;
				}
			}
		} catch (Exception e) {
		}
		
		return isSuc;
	}
	
	public static String getAppDir() {
		String dir = "";
		try {
			dir = Environment.getExternalStorageDirectory() + File.separator + "PriveVio";
			// The result of ensureAppDir is ignored, so the path comes back even when storage is
			// unmounted or creation failed.
			ensureAppDir();
		} catch (Exception e) {
		}
		
		return dir;
	}

	public static String getImageDir() {
        String path = "";
		try {
			// Only the path is built; the img subfolder is not created here.
			path = getAppDir() + "/img/";
		} catch (Exception e) {
		}
		return path;
	}
	
	public static String getLogDir() {
        String path = "";
		try {
			path = getAppDir() + "/log/";
		} catch (Exception e) {
		}
		return path;
	}
	
	/**
	 * 保存图片到本地
	 * @param fileName 保存路径
	 * @param bitmap 要保存的图片，保存后会被回收
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(String fileName, Bitmap bitmap) {
		FileOutputStream fileOutputStream = null;
        try {
        	File file = new File(fileName);
        	if(!file.exists()){
        		File tempF = file.getParentFile();
        		// getParentFile is null for a bare file name, which throws here and makes the
        		// method return false.
        		tempF.mkdirs();
        	}
        	file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // Always JPEG at quality 100, whatever extension fileName has.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            notifyMediaScan(AppContext.getInstance(), file);
            return saved;
        } catch (Exception e) {
        	alog.logThrowable(e);
        	return false;
        } finally {
			// The bitmap is recycled on success and on failure alike.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
			}
		}
    }
	
	public static boolean saveBase64Image(String encodeImg,String filePath){
		
		boolean flag = false;
		try {

			byte[] bytes = Base64.decode(encodeImg, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not an image, and saveBitmap then
			// returns false. Bad Base64 throws IllegalArgumentException, which is caught here.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			flag = saveBitmap(filePath, bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	

	public static void notifyMediaScan(Context context, File file) {
		try {
			ContentValues values = new ContentValues();
			ContentResolver contentResolver = context.getContentResolver();
			values.put(Images.Media.DATA, file.toString());
			values.put(Images.ImageColumns.DESCRIPTION, "save image ---");
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			// Adds a media row pointing at the path, then asks the scanner to scan the file;
			// failures are swallowed.
			contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Exception e) {
		}
	}


}
