package com.bratetra.framework.dal.datasource;

/**
 * 数据库读写类型
 */
public enum DataSourceType {
    /**主库*/
    Master,
    /**从库*/
    Slave,
    /**默认数据源*/
    Default;
}
