/*
 * Strategy that returns the key of one slave data source to use.
 */
package com.bratetra.framework.dal.loadbalance;

/**
 * slave负载均衡接口，扩展点
 */
public interface SlaveLoadBalance {
    String selectSlaveDataSourceKey();
}
