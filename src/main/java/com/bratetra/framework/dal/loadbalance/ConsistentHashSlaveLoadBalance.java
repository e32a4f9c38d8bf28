/*
 * Picks a slave by taking the current thread id modulo the number of slave configs, so one thread
 * keeps hitting the same slave. It returns SLAVE_PREFIX plus that index.
 */
package com.bratetra.framework.dal.loadbalance;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.datasource.DynamicDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsistentHashSlaveLoadBalance implements SlaveLoadBalance {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private DalConfig dalConfig;

    public ConsistentHashSlaveLoadBalance(DalConfig dalConfig) {
        this.dalConfig = dalConfig;
    }

    @Override
    public String selectSlaveDataSourceKey() {
        int size = dalConfig.getDataSourceConfig().getSlaveDataSourceConfigs().size();
        // With a thread id of 13 and 3 slaves, 13 % 3 = 1 gives SLAVE_PREFIX + "1". With zero
        // slaves the modulo throws ArithmeticException.
        int threadHashCode = (int) Thread.currentThread().getId() % size;
        logger.debug(">>>ConsistentHashSlaveLoadBalance,slave size={},selected index:{}", size, threadHashCode);
        return DynamicDataSource.SLAVE_PREFIX + threadHashCode;
    }
}
