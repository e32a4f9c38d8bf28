/*
 * Describes one connection pool: the bean id it is registered under, whether it is master or
 * slave, the pool class name, optional init and destroy method names, and pool properties.
 * DynamicDataSourceHelper turns each item into a Spring bean definition, sets every poolPropertys
 * entry as a bean property, and later fetches the bean again by this id.
 */
package com.bratetra.framework.dal.config.configitem;

import com.bratetra.framework.dal.datasource.DataSourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * 具体数据源配置对象
 */
public class DataSourceConfigItem {
    /**数据源对象在spring中的Id*/
    private String id;

    /**主库或从库*/
    private DataSourceType mode;

    /**数据源连接池实现类类名*/
    private String dataSourceClass;

    /**
     * Name of a method Spring calls once the pool bean is built; the helper sets it only when it
     * is neither null nor empty.
     */
    private String initMethod;

    /**
     * Name of a method Spring calls when the pool bean is destroyed; null or empty means the
     * helper sets none.
     */
    private String destroyMethod;

    /**具体的数据库连接池属性*/
    private Map<String,String> poolPropertys = new HashMap<>();

    public DataSourceConfigItem(){

    }

    /**
     * Keeps the given map reference; the helper iterates its entries while registering, so it must
     * not be null.
     */
    public DataSourceConfigItem(String id,DataSourceType mode,String dataSourceClass,String initMethod,String destroyMethod, Map<String,String> poolPropertys){
        this.id = id;
        this.mode = mode;
        this.dataSourceClass = dataSourceClass;
        this.initMethod = initMethod;
        this.destroyMethod = destroyMethod;
        this.poolPropertys = poolPropertys;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DataSourceType getMode() {
        return mode;
    }

    public void setMode(DataSourceType mode) {
        this.mode = mode;
    }

    public String getDataSourceClass() {
        return dataSourceClass;
    }

    public void setDataSourceClass(String dataSourceClass) {
        this.dataSourceClass = dataSourceClass;
    }

    /**
     * Each key must be a writable property of the pool class, because the helper sets the entries
     * as bean properties with string values that Spring converts to the property types.
     */
    public Map<String, String> getPoolPropertys() {
        return poolPropertys;
    }

    public void setPoolPropertys(Map<String, String> poolPropertys) {
        this.poolPropertys = poolPropertys;
    }

    public String getInitMethod() {
        return initMethod;
    }

    public void setInitMethod(String initMethod) {
        this.initMethod = initMethod;
    }

    public String getDestroyMethod() {
        return destroyMethod;
    }

    public void setDestroyMethod(String destroyMethod) {
        this.destroyMethod = destroyMethod;
    }
}
