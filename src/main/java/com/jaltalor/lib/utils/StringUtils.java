package com.jaltalor.lib.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：字符串工具类
 **/
public class StringUtils {

	public static final String[] EMPTY_ARRAY = new String[0];

	/**
	 * 为URL追加参数或者更新参数
	 * @param url 原URL
	 * @param key 参数名称
	 * @param value 参数值
	 * @return 新的URL地址
     */
	public static String appendOrReplaceParam(String url, String key, String value){
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return url;
		}
		try{
			String lowerUrl = url.toLowerCase();
			String lowerKey = key.toLowerCase();
			int keyIndex = lowerUrl.indexOf("?" + lowerKey + "=");
			if(keyIndex == -1){
				keyIndex = lowerUrl.indexOf("&" + lowerKey + "=");
			}
			String appendParam;
			if(keyIndex == -1){
				appendParam = url;
				if(lowerUrl.indexOf('?') != -1){
					appendParam += "&";
				}else{
					appendParam += "?";
				}
				appendParam += key + "=" + value;
				url = appendParam;
			}else{
				keyIndex += (1 + lowerKey.length() + 1);
				int valueSplitIndex = lowerUrl.indexOf("&", keyIndex);
				if(-1 == valueSplitIndex){
					valueSplitIndex = lowerUrl.length();
				}
				url = url.substring(0, keyIndex) + value + url.substring(valueSplitIndex);
			}
		}catch (Exception e){
			// ignore
		}
		return url;
	}

	/**
	 * 判断给定字符串是否为null或者空白字符串.
	 * <p/>
	 * StringUtils.isBlank(null)      = true
	 * StringUtils.isBlank("")        = true
	 * StringUtils.isBlank(" ")       = true
	 * StringUtils.isBlank("bob")     = false
	 * StringUtils.isBlank("  bob  ") = false
	 *
	 * @param s the string to check, may be null
	 * @return <code>true</code> if the string is null or blank
	 */
	public static boolean isBlank(String s) {
		return (s == null) || (s.trim().length() == 0);
	}

	/**
	 * 批量判断给定字符串是否全部非空
	 * @param texts 待判断的字符串
	 * @return	true：其中任何一个字符串为空；false：没有任何一个字符串为空
	 */
	public static boolean anyEmpty(CharSequence ... texts){
		boolean isEmpty = false;
		for(CharSequence str : texts){
			if(TextUtils.isEmpty(str)){
				isEmpty = true;
				break;
			}
		}
		return isEmpty;
	}



	/**
	 * 判断字符串是否包含中文
	 * @param str 待判断的字符串
	 * @return true：包含中文; false：不包含中文
	 */
	public static boolean containsChinese(String str){
		try{
			Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
			Matcher m=p.matcher(str);
			if(m.find()){
				return true;
			}
		}catch (Exception e){

		}
		return false;
	}

	/**
	 * 从URL中获取参数
	 * @param url 包含参数的URL
	 * @param key 参数名称
	 * @return 参数值，未找到时返回空字符串
	 */
	public static String getQueryParam(String url, String key){
		try{
			String value = "";
			if(!TextUtils.isEmpty(url)){
				int startIndex = url.indexOf("?");
				String query = url.substring(startIndex+1);
				String[] pairs = query.split("&");
				for (String pair : pairs) {
					if(pair.startsWith(key + "=")){
						return pair.substring(key.length() + 1);
					}
				}
			}
			return value;
		}catch (Exception e){
			alog.logThrowable(e);
			return "";
		}
	}

}
