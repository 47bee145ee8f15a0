/*
 * Sends error reports and events to Umeng's MobclickAgent. reportComputeEvent copies the caller's
 * parameters into a new map and drops, with a log line, each pair whose key or value is empty. It
 * adds the channel code and SDK level, then sends the event with its numeric value.
 */
package com.jaltalor.lib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jaltalor.lib.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 类描述：统计工具类
 **/
public class StatsUtils {

	/**
	 * 上传统计错误
	 * @param context 上下文
	 * @param tr 错误
	 */
	public static void reportError(Context context, Throwable tr) {
		MobclickAgent.reportError(context, tr);
	}

	/**
	 * 上传计算事件
	 * @param eventId 事件ID
	 * @param params 事件参数，键或值为空的参数会被忽略
	 * @param takes 事件数值
	 */
	public static void reportComputeEvent(String eventId, Map<String,String> params, int takes) {
		HashMap<String,String> eventParams = new HashMap<String,String>();
		// A null or empty map is allowed and sends only the added fields.
		if (params != null && params.size() > 0) {
			Set<Map.Entry<String, String>> set = params.entrySet();
			for (Map.Entry<String, String> entry : set) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (TextUtils.isEmpty(key)
						|| TextUtils.isEmpty(value)
						) {
					alog.logSecondaryObject("upLoadComputeEvent --event_id:"
							+ eventId + " key:" + key + " value:" + value);
					continue;
				}
				eventParams.put(key, value);
			}
		}
		String channelCode = DeviceInfo.getChannel(AppContext.getInstance());
		if(!TextUtils.isEmpty(channelCode)){
			// Added after the copy, so it replaces any "channelCode" or "OS" pair passed in
			// params.
			eventParams.put("channelCode", channelCode);
		}
		// Stored as a string, for example "28" on API 28.
		eventParams.put("OS",Build.VERSION.SDK_INT+"");
		alog.logDefaultWithTag("umeng", "upLoadComputeEvent " + eventParams
				+ " event_id=" + eventId);
		MobclickAgent.onEventValue(AppContext.getInstance(), eventId, eventParams, takes);
	}

	/**
	 * 上传一个简单的计算事件
	 * @param eventId 事件ID
	 */
	public static void reportCountEvent(String eventId) {
		alog.logDefault("uploadCountEvent --event_id:" + eventId);
		MobclickAgent.onEvent(AppContext.getInstance(), eventId);
	}
}
