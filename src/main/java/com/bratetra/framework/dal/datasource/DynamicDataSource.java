/*
 * A Spring routing DataSource that holds the master pool under key "master" and each slave under
 * "slave_0", "slave_1" and so on, and picks one on every connection request. afterPropertiesSet
 * needs address set first. It then has DynamicDataSourceHelper load the DAL config, register each
 * pool as a bean, fill the target map and default, and create the slave balancer and router. Only
 * after that does the superclass resolve the targets. Each lookup asks the router for a key.
 */
package com.bratetra.framework.dal.datasource;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.loadbalance.SlaveLoadBalance;
import com.bratetra.framework.dal.router.DataSourceRouter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源，配置Spring的数据源时需要注入该Bean
 *
 * 此类负责维护多个数据源，在被调用时计算出当前应该采用 主库数据源/ 从库数据源中的哪个来执行DB操作；
 */
public class DynamicDataSource extends AbstractRoutingDataSource implements ApplicationContextAware {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Key of the master pool in the target map; any key the router returns must match one of these
     * map keys.
     */
    public static final String MASTER_NAME = "master";

    /**
     * Slave keys are this prefix plus the slave's position in the configured list, starting at 0.
     */
    public static final String SLAVE_PREFIX = "slave_";



    /**配置*/
    private DalConfig dalConfig;

    /**配置文件地址*/
    private String address;

    /**
     * Chooses which slave balancer the helper builds. A null value makes initialisation throw
     * IllegalArgumentException, because neither enum branch matches.
     */
    private LoadBalanceType slaveBalance = LoadBalanceType.ConsistentHash;

    /**数据源选择器*/
    private DataSourceRouter dataSourceRouter = null;

    /**负载均衡策略*/
    private SlaveLoadBalance slaveLoadBalanceBean = null;

    /**
     * Spring sets this through setApplicationContext before afterPropertiesSet runs, and the
     * helper needs it to register and fetch pool beans.
     */
    private ApplicationContext applicationContext;




    /**
     * 由数据源选择器确定当前数据源的key，出错时返回null
     */
    @Override
    protected Object determineCurrentLookupKey() {
        // A null key makes AbstractRoutingDataSource use the default target, which is the bean
        // named by the configured default data source id.
        try {
            return dataSourceRouter.selectCurrentDataSourceKey();
        } catch (Exception ex) {
            logger.error("判断数据源出错，请检查。此异常发生后，数据源自动选择主数据源，不会对业务产生影响", ex);
            return null;
        }
    }

    @Override
    public void afterPropertiesSet() {


        // Checked before the helper runs, because loading the config reads this address.
        if (this.address == null) {
            throw new IllegalArgumentException("Property 'address' is required");
        }

        // The order matters. Registering reads the loaded config, and initDynamicDataSource
        // fetches the beans registered in the step before.
        DynamicDataSourceHelper helper = new DynamicDataSourceHelper(this, applicationContext);
        helper.loadAndParseDalConfig();
        helper.addDataSourceBeanToSpringContainer();
        helper.initDynamicDataSource();

        // Must come after the helper sets the target map, because the superclass rejects a null
        // targetDataSources and resolves the map only here.
        super.afterPropertiesSet();

        logger.info("DynamicDataSource 已初始化完成");

    }

    /*********************  开放get/set方法 *********************/

    public LoadBalanceType getSlaveBalance() {
        return slaveBalance;
    }

    /**
     * Takes effect only if set before afterPropertiesSet, which reads it to pick the balancer
     * class.
     */
    public void setSlaveBalance(LoadBalanceType slaveBalance) {
        this.slaveBalance = slaveBalance;
    }

    public SlaveLoadBalance getSlaveLoadBalanceBean() {
        return slaveLoadBalanceBean;
    }

    public void setSlaveLoadBalanceBean(SlaveLoadBalance slaveLoadBalanceBean) {
        this.slaveLoadBalanceBean = slaveLoadBalanceBean;
    }

    public DataSourceRouter getDataSourceRouter() {
        return dataSourceRouter;
    }

    /**
     * Replaced during afterPropertiesSet by the router the helper builds.
     */
    public void setDataSourceRouter(DataSourceRouter dataSourceRouter) {
        this.dataSourceRouter = dataSourceRouter;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDalConfig(DalConfig dalConfig) {
        this.dalConfig = dalConfig;
    }

    public DalConfig getDalConfig() {
        return dalConfig;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }


}
