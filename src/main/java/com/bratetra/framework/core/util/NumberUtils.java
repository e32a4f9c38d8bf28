/*
 * Parses percentage text such as "12%" into a fraction (0.12) using the default locale's percent
 * format, returning null for blank or unparseable input.
 */
package com.bratetra.framework.core.util;

import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;

public class NumberUtils {
	
	public static Double parsePercent(String source){
		if(StringUtils.isBlank(source)){
			return null;
		}
		NumberFormat nf = NumberFormat.getPercentInstance();
	    Object val = null;
		try {
			val = nf.parseObject(source);
		} catch (Exception e) {
		}
		// 整数结果会被解析为Long，统一转为Double
		return val == null ? null : ((Number) val).doubleValue();
	  }

}
