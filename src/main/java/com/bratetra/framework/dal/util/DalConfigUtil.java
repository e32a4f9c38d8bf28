/*
 * Picks the routing config for an intercepted method by building string keys and looking them up
 * in the two maps held by DalConfig. A key joins the target's runtime class name, the method name
 * and a parameter signature with underscores. Lookup tries the exact signature first, then the
 * DEFAULT_PARAM entry, then a prefix match against the fuzzy map.
 */
package com.bratetra.framework.dal.util;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.config.configitem.MethodRouterConfig;

import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;

public class DalConfigUtil {

    /**
     * 根据切面中的相关信息，找到对相应的dal策略配置
     *
     * @param dalConfig
     * @param invocation
     * @return
     */
    public static MethodRouterConfig getMethodRouteConfig(DalConfig dalConfig, MethodInvocation invocation) {
        // Uses the runtime class of the target object, so a subclass or proxy class name forms the
        // key rather than the declaring class.
        String className = invocation.getThis().getClass().getName();
        String methodName = invocation.getMethod().getName();
        String param = getMethodParam(invocation);

        return getMethodRouteConfig(dalConfig, className, methodName, param);
    }

    public static MethodRouterConfig getMethodRouteConfig(DalConfig dalConfig, String className, String methodName, String param) {
        Map<String, MethodRouterConfig> methodRouterConfigMap = dalConfig.getMethodRouteConfigMap();
        MethodRouterConfig methodRouterConfig = methodRouterConfigMap.get(getMethodRouteIndexKey(className, methodName, param));

        //可以根据直接指定的参数类型的方式找到，则直接返回
        if (methodRouterConfig != null) {
            return methodRouterConfig;
        }

        //如果没有直接找到，则根据*号的特别配置，查找
        MethodRouterConfig defaultParamRouterConfig = methodRouterConfigMap.get(getMethodRouteIndexKey(className, methodName, MethodRouterConfig.DEFAULT_PARAM));
        // A no-argument method already produces this same key in the first lookup, since
        // getMethodParam returns DEFAULT_PARAM for it.
        if (defaultParamRouterConfig != null) {
            return defaultParamRouterConfig;
        }

        //根据模糊查找的方式，是否找到指定配置
        Map<String, MethodRouterConfig> fuzzyMethodRouterConfigMap = dalConfig.getFuzzyMethodRouteConfigMap();
        // The first key that is a prefix wins, and the map's iteration order decides which one
        // that is when several match. For example, a key "com.a.Foo_get" matches method getUser of
        // com.a.Foo.
        for (String key : fuzzyMethodRouterConfigMap.keySet()) {
            if (getFuzzyMethodRouteIndexKey(className, methodName).startsWith(key)) {
                return fuzzyMethodRouterConfigMap.get(key);
            }
        }

        // Callers must handle null when no exact, default or fuzzy entry applies.
        return null;
    }


    /**
     * 获取调用方法的参数类型列表
     *
     * @param invocation
     * @return
     */
    public static String getMethodParam(MethodInvocation invocation) {
        // 根据参数类型，动态寻找相应的route
        Class[] paramClassArray = invocation.getMethod().getParameterTypes();
        if (paramClassArray == null || paramClassArray.length <= 0) {
            return MethodRouterConfig.DEFAULT_PARAM;
        }

        StringBuilder paramBuilder = new StringBuilder(20);
        paramBuilder.append("[");
        for (int i = 0; i < paramClassArray.length; i++) {
            // Only simple names are used, so (String, int) gives "[String,int]", and same-named
            // types from different packages produce identical keys.
            paramBuilder.append(paramClassArray[i].getSimpleName());
            if (i != paramClassArray.length - 1) {
                paramBuilder.append(",");
            }
        }
        paramBuilder.append("]");

        return paramBuilder.toString();
    }

    /**
     * 到获取方法xml配置的唯一key
     *
     * @param invocation
     * @return
     */
    public static String getMethodRouteIndexKey(MethodInvocation invocation) {
        String className = invocation.getThis().getClass().getName();
        String methodName = invocation.getMethod().getName();
        String param = getMethodParam(invocation);
        return getMethodRouteIndexKey(className, methodName, param);
    }

    /**
     * 到获取方法xml配置的唯一key
     *
     * @param className
     * @param methodName
     * @param param
     * @return
     */
    public static String getMethodRouteIndexKey(String className, String methodName, String param) {
        // Example: "com.a.Foo_getUser_[String,int]".
        return className + "_" + methodName + "_" + param;
    }

    /**
     * 用于针对*号模式的method key的获取的key
     *
     * @param className
     * @param methodName
     * @return
     */
    public static String getFuzzyMethodRouteIndexKey(String className, String methodName) {
        // The regex escape is needed because a bare * is a quantifier; every asterisk is removed,
        // not only a trailing one.
        return className + "_" + methodName.replaceAll("\\*", "");
    }
}
