/*
 * Picks a slave index uniformly at random on each call and returns SLAVE_PREFIX plus that index.
 */
package com.bratetra.framework.dal.loadbalance;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.datasource.DynamicDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomSlaveLoadBalance implements SlaveLoadBalance {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private DalConfig dalConfig;

    public RandomSlaveLoadBalance(DalConfig dalConfig) {
        this.dalConfig = dalConfig;
    }

    @Override
    public String selectSlaveDataSourceKey() {
        int size = dalConfig.getDataSourceConfig().getSlaveDataSourceConfigs().size();
        // Math.random is in [0,1), so truncation yields 0..size-1; for example, size 3 and 0.7
        // give 2.1, which becomes 2. With zero slaves it yields 0.
        int randomNum = (int) (Math.random() * size);
        logger.debug(">>>RandomSlaveLoadBalance:slave size={},selected index:{}", size, randomNum);
        return DynamicDataSource.SLAVE_PREFIX + randomNum;
    }
}
