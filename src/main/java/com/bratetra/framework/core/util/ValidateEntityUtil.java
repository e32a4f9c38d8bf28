/*
 * Runs bean validation one property at a time and stops at the first violation. It returns a
 * "##"-separated string that CheckInputUtil splits into error code, field name and detail, or null
 * when no checked field fails.
 */
package com.bratetra.framework.core.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于hibernate validator的实体校验工具，返回第一个校验失败字段的信息
 */
public class ValidateEntityUtil {
	/**
	 * Built once when the class loads and shared by every call.
	 */
	private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	public static String validate(Object obj, Class<?>... groups) {

		// 获取该对象及其父类的字段
		Set<Field> fields = getFieldsOfThisAndSuper(obj);
		Iterator<ConstraintViolation<Object>> iter = null;
		// fields is a HashSet, so when several fields fail, which one is reported depends on set
		// iteration order, not declaration order.
		for (Field field : fields) {
			boolean isSkip = true;
			for (Annotation anno : field.getAnnotations()) {
				// Only fields carrying an annotation whose type name contains one of these package
				// names are validated; the rest get no validator call.
				if (anno.annotationType().getName().indexOf("org.hibernate.validator") != -1 
						|| anno.annotationType().getName().indexOf("javax.validation") != -1) {
					isSkip = false;
					break;
				}
			}

			if (!isSkip) {
				iter = validator.validateProperty(obj, field.getName(), groups).iterator();
				if (iter.hasNext() ) {
					String msg = iter.next().getMessage();
					// Needed to read private fields for the detail text; a failed read reports the
					// value as null.
					field.setAccessible(true);
					Object fieldValue = null;
					try {
						fieldValue = field.get(obj);
					} catch (Exception e) {
						fieldValue = null;
					}
					// A message "X.CODE" on field age with value 5 yields
					// "X.CODE##age##fieldName=age,fieldValue=5"; a blank message yields "age##the
					// value of property[age], is invalid!".
					msg = StringUtils.isBlank(msg) ? field.getName()
							+ "##the value of property[" + field.getName()
							+ "], is invalid!" : msg + "##" + field.getName() + "##fieldName="+field.getName() + ",fieldValue="+fieldValue;
					return msg;
				}
			}
		}

		return null;
	}

	/**
	 * 获取类字段（包含该类及其直接父类声明的字段）
	 * 
	 * @param obj
	 * @return
	 */
	private static Set<Field> getFieldsOfThisAndSuper(Object obj) {
		// 获取父类的class
		Class<?> superClass = obj.getClass().getSuperclass();
		// 获取父类的所有声明的字段
		Field[] fieldsOfSuper = superClass == null ? null : superClass.getDeclaredFields();
		// 获取子类的所有声明的字段
		Field[] fieldsOfThis = obj.getClass().getDeclaredFields();
		// Only the class and its direct superclass are scanned, so fields of further ancestors are
		// not validated; obj must be non-null.
		Set<Field> fields = new HashSet<Field>();

		// 加入父类的字段
		if (fieldsOfSuper != null) {
			for (Field field : fieldsOfSuper) {
				fields.add(field);
			}
		}

		for (Field field : fieldsOfThis) {
			fields.add(field);
		}
		return fields;
	}

}
