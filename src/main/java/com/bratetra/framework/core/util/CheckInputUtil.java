/*
 * Turns the first bean-validation failure reported by ValidateEntityUtil into a ServiceException,
 * reading the error code out of the constraint message; a valid bean returns normally.
 */
package com.bratetra.framework.core.util;

import com.bratetra.framework.core.exception.CommonErrorCode;
import com.bratetra.framework.core.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

/**
 * 入参校验及参数解析工具类
 */
public class CheckInputUtil {
	/**
	 * This is a regex for String.split, so the dot is escaped; the default splits a message like
	 * "Prefix.CODE" into two parts.
	 */
	private static String SPLIT_STRING = "\\.";

	/**
	 * 入参校验(failfast模式)
	 * 
	 * @param bean 请求pojo
	 */
	public static void validate(Object bean) {
		validate(bean, SPLIT_STRING);
	}


	/**
	 * 入参校验(failfast模式)
	 * 
	 * @param bean 请求pojo
	 * @param splitStr 解析验证时返回信息的分隔符
	 */
	public static void validate(Object bean, String splitStr) {

		if (null == bean) {
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "请求对象" });
		}

		String msg = ValidateEntityUtil.validate(bean);
		if (StringUtils.isBlank(msg)) {
			return;
		}

		// msg is "message##field##detail", or "field##text" when the constraint message was blank;
		// index 0 must be "prefix<sep>ENUM_NAME".
		String[] msgArray = msg.split("##");
		String[] codeParts = msgArray[0].split(splitStr);

		if (2 != codeParts.length) {
			throw new ServiceException(CommonErrorCode.UNKHOWN_ERROR, new String[] { msgArray[0] },
					"解析验证的返回信息失败！hibernate validate返回信息：" + msg);
		}
		try {
			// An unknown enum name (IllegalArgumentException) or a two-part msg (no index 2) lands
			// in the generic catch and becomes UNKHOWN_ERROR, while the ServiceException catch
			// rethrows the intended exception unwrapped.
			throw new ServiceException(CommonErrorCode.valueOf(codeParts[1]), new String[] { msgArray[1] },
					msgArray[2]);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(CommonErrorCode.UNKHOWN_ERROR, e, null,
					"输入验证失败！验证的hibernate validate返回信息：" + msg);
		}

	}



}
