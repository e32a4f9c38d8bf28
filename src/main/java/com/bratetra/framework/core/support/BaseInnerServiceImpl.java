/*
 * Generic service that forwards single-row operations to the Dao from getDao and turns a map of
 * filters into an Example object by reflection. queryByCriteria and findByCondition both go
 * through buildCriteria. It instantiates E, calls its createCriteria, then for each map entry
 * calls a method named and + Field + operator suffix on the criteria object. findByCondition
 * counts with that criteria, sizes a PageHelper from the count, writes the offset and page size
 * into the Example, then selects and wraps the rows in a page. Failures in these two methods are
 * logged and turned into null.
 */
package com.bratetra.framework.core.support;

import com.bratetra.framework.base.IPage;
import com.bratetra.framework.core.page.PageHelper;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <T>   实体类(domain)的 class
 * @param <E>   Example的 class
 * @param <K>   实体类的主键类型
 * @param <Dao> BaseDao 或者其子类
 */
public abstract class BaseInnerServiceImpl<T, E, K, Dao extends BaseDao<T, E, K>>  implements BaseInnerService<T, K> {
    /**
     * Maps the operator prefix of a filter key to the suffix of a criteria method name, so "GE"
     * turns field Age into andAgeGreaterThanOrEqualTo. Filled once in the static block, shared by
     * every subclass and only read afterwards.
     */
    private static Map<String, String> actionMap = new HashMap<>();

    protected Logger logger = LoggerFactory.getLogger(getClass());

    static {
        actionMap.put("EQ", "EqualTo");
        actionMap.put("NE", "NotEqualTo");
        actionMap.put("IsNull", "IsNull");
        actionMap.put("NotNull", "IsNotNull");
        actionMap.put("GT", "GreaterThan");
        actionMap.put("GE", "GreaterThanOrEqualTo");
        actionMap.put("LT", "LessThan");
        actionMap.put("LE", "LessThanOrEqualTo");
        actionMap.put("BT", "Between");
        actionMap.put("NBT", "NotBetween");
        actionMap.put("IN", "In");
        actionMap.put("NotIN", "NotIn");
        actionMap.put("Like", "Like");
        actionMap.put("NotLike", "NotLike");
    }


    /**
     * 交给子类实现具体处理
     *
     * @return
     */
    protected abstract Dao getDao();

    /**
     * Returns the argument itself; the row count from the Dao is dropped.
     */
    @Override
    public T insert(T info) {
        getDao().insert(info);
        return info;
    }

    @Override
    public T queryByKey(K key) {
        return getDao().selectByPrimaryKey(key);
    }

    /**
     * Updates only non-null fields through the Dao and returns the argument itself; the row count
     * is dropped.
     */
    @Override
    public T updateByKey(T info) {
        getDao().updateByPrimaryKeySelective(info);
        return info;
    }

    @Override
    public void delete(K key) {
        getDao().deleteByPrimaryKey(key);
    }

    @Override
    public List<T> queryByCriteria(Map<String, Object> param) {
        // Returns null, not a list, both when E has no createCriteria and when any exception is
        // thrown; the exception is only logged.
        try {
            E criteria = buildCriteria(param);
            return criteria == null ? null : getDao().selectByCriteria(criteria);
        } catch (Exception e) {
            logger.error("查询基类发生错误:", e);
        }
        return null;
    }

    @Override
    public void batchInsert(List<T> list) {
        // One Dao insert per element in list order; an exception stops the loop and propagates,
        // and a null list throws NullPointerException.
        for (T info : list) {
            getDao().insert(info);
        }
    }

    @Override
    public IPage<T> findByCondition(Map<String, Object> params, Integer page, Integer pageSize) {
        try {
            E criteria = buildCriteria(params);
            if (criteria == null) {
                return null;
            }
            // Counts with the same criteria before any limits are set, so the total covers every
            // matching row rather than one page.
            int count = getDao().countByCriteria(criteria);
            // Example: page 2, size 10, count 25 gives offset 10 below; page 4 lies past the end
            // and is clamped to 3, giving offset 20.
            PageHelper<T> helper = new PageHelper<>(page, pageSize, count);
            // A null page or pageSize fails unboxing, and the call returns null. setPageSize gets
            // the helper's page size, which falls back to 20 like the offset.
            invokeMethodByName(criteria, "setLimitStart", helper.getCurrentPageFirstElementNo());
            // Both setters run only if E declares them; otherwise invokeMethodByName returns null,
            // the select below is not limited, and the page still reports the requested page
            // number.
            invokeMethodByName(criteria, "setPageSize", helper.getPageSize());
            List<T> result = getDao().selectByCriteria(criteria);
            // The page number and size handed on here already reflect the clamping and size
            // fallback done by the helper calls above.
            return helper.buildPageEntity(result);
        } catch (InstantiationException e) {
            logger.error("查询基类发生InstantiationException 错误:", e);
        } catch (IllegalAccessException e) {
            logger.error("查询基类发生IllegalAccessException 错误:", e);
        } catch (InvocationTargetException e) {
            logger.error("查询基类发生InvocationTargetException 错误:", e);
        } catch (Exception e) {
            logger.error("查询基类发生错误:", e);
        }

        return null;
    }

    /**
     * Builds an E by reflection from params. Returns null if E has no createCriteria.
     */
    private E buildCriteria(Map<String, Object> params) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        // Index 1 is the second type argument of the runtime class's direct generic superclass,
        // which is E whether a service extends this class or DefaultInnerService. newInstance
        // needs an accessible no-argument constructor on E.
        Class<E> eClass = getClass(1);
        assert eClass != null;
        E criteria = eClass.newInstance();
        // The returned object is the one that receives the and-method calls below.
        Object criteriaCon = invokeMethodByName(criteria, "createCriteria");
        if (criteriaCon == null) {
            logger.error(eClass.getName() + "没有查找到方法[createCriteria]");
            return null;
        }
        // 键名格式: 操作_字段, 无操作时按等于处理
        for (String key : params.keySet()) {
            // Only the first two parts count: "GE_age" gives GE and age, "XX_age" falls back to EQ
            // on age, and "GE_create_time" uses field create. A key without an underscore is an
            // equality filter on the whole key.
            String[] elements = key.split("_");
            String action = "EQ";
            String field = key;
            if (elements.length > 1) {
                action = elements[0];
                if (!actionMap.containsKey(action)) {
                    action = "EQ";
                }
                field = elements[1];
            }
            // Capitalises the first letter, so age becomes Age; an empty key makes substring
            // throw, which the callers log and turn into null.
            field = field.substring(0, 1).toUpperCase() + field.substring(1);
            Object value = params.get(key);
            // Null values and values whose text is blank add no filter.
            if (value != null && !StringUtils.isEmpty(value.toString().trim())) {
                String methodName = "and" + field + actionMap.get(action);
                // Keys whose method is not declared on the criteria class are skipped silently, as
                // are fields without an EqualTo method below.
                Method method = getMethodByName(criteriaCon.getClass(), methodName);
                if(method == null){
                    continue;
                }
                Type[] parameterTypes = method.getParameterTypes();
                List<Object> param = new ArrayList<>();
                if (parameterTypes.length > 0) {
                    // The field type comes from its EqualTo method, because In and Between
                    // take other parameter shapes. In and NotIn take a List of that type.
                    Class<?> paramType = getParamType(field, criteriaCon.getClass());
                    if(paramType == null){
                        continue;
                    }
                    // True when the method wants a List but the value is not one, as with "IN_id"
                    // given the text "1,2,3".
                    boolean listArg = parameterTypes[0] == List.class && !(value instanceof List);
                    // A value already of the field's exact class that needs no splitting is passed
                    // as is; an Integer value for an int parameter still goes through conversion
                    // from its text.
                    if (value.getClass() != paramType || listArg) {
                        if (!listArg && parameterTypes.length <= 1) {
                            // A List value for a single-argument method is passed unchanged;
                            // anything else is parsed from its text by convertObj.
                            if (!List.class.isAssignableFrom(value.getClass())) {
                                // 统一处理参数
                                param.add(convertObj(value.toString(), paramType));
                            } else {
                                param.add(value);
                            }
                        } else {
                            // Comma-separated input. For a List argument, each part becomes an
                            // element of the field type. For multi-argument methods such as
                            // Between, parts fill the arguments in order and missing ones are
                            // null: "1,5" gives (1, 5).
                            String[] strs = value.toString().split(",");
                            if (listArg) {
                                List<Object> list = new ArrayList<>();
                                for (String str : strs) {
                                    list.add(convertObj(str, paramType));
                                }
                                param.add(list);
                            } else {
                                for (int i = 0; i < parameterTypes.length; i++) {
                                    if (i >= strs.length) {
                                        param.add(null);
                                    } else {
                                        param.add(convertObj(strs[i], paramType));
                                    }
                                }

                            }
                        }
                    } else {
                        param.add(value);
                    }
                    // Replaces the converted argument with the raw text wrapped in percent signs:
                    // "Like_name" with bob calls andNameLike("%bob%").
                    if (action.equals("Like") && param.size() > 0) {
                        param.remove(0);
                        param.add("%" + value + "%");
                    }
                }
                // Each call's return value becomes the target of the next, so every and-method
                // must return the criteria object. Methods without parameters, such as IsNull, get
                // an empty argument array, though the value must still be non-blank.
                criteriaCon = method.invoke(criteriaCon, param.toArray());
            }
        }
        return criteria;
    }

    /**
     * 获取方法的参数类型
     *
     * @param field
     * @param criteriaClass
     * @return
     */
    private Class<?> getParamType(String field, Class criteriaClass) {
        // The EqualTo method's first parameter gives the field's Java type, used to convert values
        // for every operator.
        String methodName = "and" + field + actionMap.get("EQ");
        Method method = getMethodByName(criteriaClass, methodName);
        if(method == null || method.getParameterTypes().length == 0){
            return null;
        }
        return method.getParameterTypes()[0];
    }

    /**
     * 将String 按照目标类型转化
     *
     * @param obj
     * @param toType
     * @return
     */
    private Object convertObj(String obj, Class<?> toType) {
        // Types not listed here, such as String, get the text back unchanged; malformed numbers
        // throw NumberFormatException, and an unparseable date becomes null.
        if (toType == BigDecimal.class) {
            return new BigDecimal(obj);
        } else if (toType == Date.class) {
            return strToDate(obj);
        } else if (toType == Integer.class || toType == int.class) {
            return Integer.parseInt(obj);
        } else if (toType == Long.class || toType == long.class) {
            return Long.parseLong(obj);
        } else if (toType == Double.class || toType == double.class) {
            return Double.parseDouble(obj);
        } else if (toType == float.class || toType == Float.class) {
            return Float.parseFloat(obj);
        }
        return obj;
    }

    /**
     * 获取泛型的class 对象 0, 为实体的泛型， 1 为Example的泛型
     *
     * @param i
     * @return
     */
    @SuppressWarnings("unchecked")
    private Class<E> getClass(int i) {
        // Returns null when the direct superclass carries no type arguments, as for a subclass of
        // a concrete service; the assert in buildCriteria catches that only with assertions
        // enabled.
        Type superclassType = getClass().getGenericSuperclass();
        if (!ParameterizedType.class.isAssignableFrom(superclassType.getClass())) {
            return null;
        }
        return this.getClass(superclassType, i);
    }

    /**
     * A parameterized type yields its argument at index i, a type variable resolves through its
     * first bound, and anything else is cast to a Class.
     */
    @SuppressWarnings("unchecked")
    private Class<E> getClass(Type type, int i) {
        if (type instanceof ParameterizedType) { // 处理泛型类型
            return getGenericClass((ParameterizedType) type, i);
        } else if (type instanceof TypeVariable) {
            return getClass(((TypeVariable<?>) type).getBounds()[0], 0); // 处理泛型擦拭对象
        } else {// class本身也是type，强制转型
            return (Class<E>) type;
        }
    }

    @SuppressWarnings("unchecked")
    private Class<E> getGenericClass(ParameterizedType parameterizedType, int i) {
        // A parameterized argument such as List<String> yields List, an array argument yields its
        // component type, and a type variable resolves through its first bound.
        Object genericClass = parameterizedType.getActualTypeArguments()[i];
        if (genericClass instanceof ParameterizedType) { // 处理多级泛型
            return (Class<E>) ((ParameterizedType) genericClass).getRawType();
        } else if (genericClass instanceof GenericArrayType) { // 处理数组泛型
            return (Class<E>) ((GenericArrayType) genericClass).getGenericComponentType();
        } else if (genericClass instanceof TypeVariable) { // 处理泛型擦拭对象
            return getClass(((TypeVariable<?>) genericClass).getBounds()[0], 0);
        } else {
            return (Class<E>) genericClass;
        }
    }


    /**
     * 通过方法名称获取对象的 method
     *
     * @param clazz
     * @param name
     * @return
     */
    private Method getMethodByName(Class<?> clazz, String name) {
        // Searches only methods declared on clazz itself, not inherited ones, and the first name
        // match wins, so among overloads the choice follows the unspecified order of
        // getDeclaredMethods.
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * 通过方法名和参数调用方法
     *
     * @param obj
     * @param name
     * @param params
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private Object invokeMethodByName(Object obj, String name, Object... params) throws InvocationTargetException, IllegalAccessException {
        // Returns null both when no method has that name and when the method itself returns null
        // or void.
        Method method = getMethodByName(obj.getClass(), name);
        if (method != null) {
            return method.invoke(obj, params);
        }
		return null;
	}


    /**
     * 字符串转换成日期
     *
     * @param str
     * @return date
     */
    private Date strToDate(String str) {
        Date date = null;
        try {
            // Patterns are tried in order, full timestamp first; text matching none prints a stack
            // trace and yields null.
            date = DateUtils.parseDate(str, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
