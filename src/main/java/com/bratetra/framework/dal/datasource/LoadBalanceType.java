/*
 * Picks how DynamicDataSourceHelper builds the slave balancer: random or consistent hash.
 */
package com.bratetra.framework.dal.datasource;

public enum LoadBalanceType {
    /**随机*/
    Random,
    /**一致性hash*/
    ConsistentHash;
}
