/*
 * One routing rule that ties a class, method and parameter pattern to a master or slave choice.
 * The setters and the four-argument constructor turn a null or empty method into "*" and a null or
 * empty parameter into "[*]". A rule built that way never holds a blank method or parameter.
 */
package com.bratetra.framework.dal.config.configitem;

import com.bratetra.framework.dal.datasource.DataSourceType;

import org.springframework.util.StringUtils;

/**
 * 方法级别数据源使用配置
 */
public class MethodRouterConfig {

    /**
     * These replace blank method and parameter values; they are public and non-final, so other
     * code can reassign them.
     */
    public static String DEFAULT_METHOD = "*";
    public static String DEFAULT_PARAM = "[*]";

    /**
     * 类名
     */
    private String className;

    /**
     * 方法名
     */
    private String method;

    /**
     * 参数
     */
    private String param;

    /**
     * 数据源的选择Master或Slave
     */
    private DataSourceType use;

    public MethodRouterConfig() {

    }

    /**
     * Goes through the setters so the blank-value defaults apply; for example ("a.B", "", null,
     * Slave) stores method "*" and param "[*]".
     */
    public MethodRouterConfig(String className, String method, String param, DataSourceType use) {
        this.setClassName(className);
        this.setMethod(method);
        this.setParam(param);
        this.setUse(use);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        // isEmpty is true for null and "" only, so a value of whitespace such as " " is kept as
        // given.
        if (StringUtils.isEmpty(method)) {
            this.method = DEFAULT_METHOD;
        } else {
            this.method = method;
        }

    }

    public DataSourceType getUse() {
        return use;
    }

    public void setUse(DataSourceType use) {
        this.use = use;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        if (StringUtils.isEmpty(param)) {
            this.param = DEFAULT_PARAM;
        } else {
            this.param = param;
        }

    }


}
