/*
 * Describes one method call that goes onto ContextHolder's per-thread stack: its class, name,
 * parameter type text, the data source it asks for and whether it is transactional. ContextHolder
 * reads only tx, raising the thread's global transaction flag when tx is TRUE.
 */
package com.bratetra.framework.dal.context;

import com.bratetra.framework.dal.datasource.DataSourceType;

/**
 * 方法信息
 */
public class MethodInfo {
    /**
     * 类名
     */
    private String className;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 方法入参类型
     */
    private String methodParamType;

    /**
     * 指定使用的数据源
     */
    private DataSourceType use;

    /**
     * 是否有事务
     */
    private Boolean tx;



    public MethodInfo() {

    }

    /**
     * A null tx counts as no transaction, since ContextHolder checks Boolean.TRUE.equals.
     */
    public MethodInfo(String className, String methodName, String methodParamType, DataSourceType use,Boolean tx) {
        this.className = className;
        this.methodName = methodName;
        this.methodParamType = methodParamType;
        this.use = use;
        this.tx = tx;

    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodParamType() {
        return methodParamType;
    }

    public void setMethodParamType(String methodParamType) {
        this.methodParamType = methodParamType;
    }

    public DataSourceType getUse() {
        return use;
    }

    public void setUse(DataSourceType use) {
        this.use = use;
    }

    public Boolean getTx() {
        return tx;
    }

    public void setTx(Boolean tx) {
        this.tx = tx;
    }

    /**
     * Drops the package part: class "com.x.UserDao" with method "find" gives "UserDao.find". With
     * no dot, lastIndexOf returns -1 and substring(0) keeps the whole name. A null className
     * throws NullPointerException.
     */
    public String getSimpleMethodName(){
        String simpleClassName = className.substring(className.lastIndexOf(".")+1);
        return simpleClassName+"."+methodName;
    }

}
