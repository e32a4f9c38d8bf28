/*
 * Chooses the data source key for the current call; implementations may return null.
 */
package com.bratetra.framework.dal.router;

/**
 * 数据源路由器接口
 */
public interface DataSourceRouter {
    String selectCurrentDataSourceKey();
}
