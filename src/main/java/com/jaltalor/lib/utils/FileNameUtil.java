/*
 * Builds cache file names from a string: its hashCode as the base name and the text after the last
 * dot as the extension.
 */
package com.jaltalor.lib.utils;

public class FileNameUtil {

    /**
     * 获取文件的后缀名（不包含点）
     */
    public static String getFileExtension(String fileName){
        // Returns "dz" for null, empty, dotless or dot-ending input; for example, "a.apk" gives
        // "apk" and "x.apk?v=2" gives "apk?v=2".
        if(fileName != null && fileName.length() > 0) {
            int dotStart = fileName.lastIndexOf('.');
            if (dotStart > -1 && dotStart < fileName.length() - 1) {
                return fileName.substring(dotStart + 1);
            }
        }
        return "dz";
    }

    /**
     * 得到字符串的转换的hashcode字符串
     */
    public static String getHashCodeString(String str) {
        return String.valueOf(str.hashCode());
    }

    public static String buildCacheFileName(String url) {
        String ext = getFileExtension(url);
        String filePart = getHashCodeString(url);
        return filePart + "." + ext;
    }

}
