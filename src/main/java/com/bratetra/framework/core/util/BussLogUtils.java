/*
 * Writes business log lines to the logger named "buss." at info level, with the input serialized
 * to JSON through JacksonUtil. A JsonParseException during serialization is printed to stderr, so
 * nothing is logged and the caller sees no exception.
 */
package com.bratetra.framework.core.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.bratetra.framework.enums.BaseEvent;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务日志工具类
 */
public class BussLogUtils {
	
	private static final Logger logger_buss = LoggerFactory.getLogger("buss.");
	
	
	/**
	 * 记录业务日志
	 * @param event 业务事件
	 * @param obj 日志内容
	 * 
	 * */
	public static void info(BaseEvent event, Object obj) {
		try {
			EventLogObject object = new EventLogObject();
			object.setEvent(event);
			object.setObj(obj);
			String json = JacksonUtil.beanToJson(object);
			// The line is the event code, a pipe, then the JSON of the wrapper, so a null event
			// fails here with a NullPointerException.
			logger_buss.info(event.getCode() + "|" + json);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录业务日志
	 * @param map 存储日志内容
	 * 
	 * */
	public static void info(Map<String, Object> map) {
		try {
			String json = JacksonUtil.beanToJson(map);
			logger_buss.info(json);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}
	
}
