/*
 * Carries out DynamicDataSource's start-up steps against the Spring context. It loads the DAL
 * config from the data source's address, registers one bean definition per configured pool, and
 * then builds the routing map, default target, slave balancer and router. The three public methods
 * must run in that order, because each reads what the one before stored on the DynamicDataSource
 * or in the bean factory.
 */
package com.bratetra.framework.dal.datasource;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.config.DalConfigLoader;
import com.bratetra.framework.dal.config.configitem.DataSourceConfig;
import com.bratetra.framework.dal.config.configitem.DataSourceConfigItem;
import com.bratetra.framework.dal.loadbalance.ConsistentHashSlaveLoadBalance;
import com.bratetra.framework.dal.loadbalance.RandomSlaveLoadBalance;
import com.bratetra.framework.dal.router.DefaultDataSourceRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;

public class DynamicDataSourceHelper {
    private DynamicDataSource dynamicDataSource;
    private ApplicationContext applicationContext;

    public DynamicDataSourceHelper(DynamicDataSource dynamicDataSource, ApplicationContext applicationContext){
        this.dynamicDataSource = dynamicDataSource ;
        this.applicationContext = applicationContext ;
    }

    /**
     * 加载Dal配置并解析
     */
    public void loadAndParseDalConfig() {
        DalConfigLoader dalConfigLoader = new DalConfigLoader();
        // The parsed config goes onto the data source, where both later steps read it.
        DalConfig dalConfig = dalConfigLoader.load(dynamicDataSource.getAddress());
        dynamicDataSource.setDalConfig(dalConfig);
    }

    /**
     * Registers the master first, then each slave, if any.
     */
    public void addDataSourceBeanToSpringContainer(){

        // A master item is required: it is registered first, and its id becomes its bean name.
        registerDataSourceBean(dynamicDataSource.getDalConfig().getDataSourceConfig().getMasterDatasourceConfig());

        List<DataSourceConfigItem> slaveDatasourceConfigItems = dynamicDataSource.getDalConfig().getDataSourceConfig().getSlaveDataSourceConfigs() ;
        // A null slave list leaves only the master registered; an empty list just loops zero
        // times.
        if (slaveDatasourceConfigItems == null) {//从库可以为空
            return;
        }

        for (DataSourceConfigItem slaveDatasourceConfigItem : slaveDatasourceConfigItems) {

            registerDataSourceBean(slaveDatasourceConfigItem);
        }
    }

    public void initDynamicDataSource(){
        DataSourceConfig datasourceConfig = dynamicDataSource.getDalConfig().getDataSourceConfig() ;

        Map<Object, Object> targetDataSources = new HashMap<>();
        // getBean creates the pool from the definition registered earlier, running its init method
        // if one was set.
        targetDataSources.put(DynamicDataSource.MASTER_NAME,
                applicationContext.getBean(datasourceConfig.getMasterDatasourceConfig().getId()));
        if(datasourceConfig.getSlaveDataSourceConfigs()!=null) {//从库可以为空
            // Numbering follows list order; three slaves become slave_0, slave_1 and slave_2.
            for (int i=0;i<datasourceConfig.getSlaveDataSourceConfigs().size();i++){
                targetDataSources.put(DynamicDataSource.SLAVE_PREFIX + i,
                        applicationContext.getBean(datasourceConfig.getSlaveDataSourceConfigs().get(i).getId()));
            }
        }

        dynamicDataSource.setTargetDataSources(targetDataSources);
        // The default id may name any bean in the context; if no bean has that name, getBean
        // throws and start-up fails.
        dynamicDataSource.setDefaultTargetDataSource(applicationContext.getBean(datasourceConfig.getDefauleDataSource()));

        // Both balancers get the whole DAL config rather than the target map.
        if(LoadBalanceType.Random.equals(dynamicDataSource.getSlaveBalance())){
            dynamicDataSource.setSlaveLoadBalanceBean(new RandomSlaveLoadBalance(dynamicDataSource.getDalConfig()));
        }else if(LoadBalanceType.ConsistentHash.equals(dynamicDataSource.getSlaveBalance())){
            dynamicDataSource.setSlaveLoadBalanceBean(new ConsistentHashSlaveLoadBalance(dynamicDataSource.getDalConfig()));
        }else{
            // Reached only when slaveBalance is null, since both enum values are handled above.
            throw new IllegalArgumentException("未知的SlaveLoadBalance类型:"+dynamicDataSource.getSlaveBalance());
        }

        // Built last because the router needs the balancer that was just chosen.
        dynamicDataSource.setDataSourceRouter(new DefaultDataSourceRouter(dynamicDataSource.getDalConfig(),dynamicDataSource.getSlaveLoadBalanceBean()));



    }



    /**
     * 将数据源Bean添加到Spring容器
     */
    private void registerDataSourceBean(DataSourceConfigItem datasourceConfigItem){

        // The cast requires the context's autowire factory to be a DefaultListableBeanFactory, or
        // a ClassCastException follows.
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) applicationContext.getAutowireCapableBeanFactory();
        // The pool class is given by name and Spring resolves it when the bean is created.
        BeanDefinitionBuilder beanBuilder = BeanDefinitionBuilder.rootBeanDefinition(datasourceConfigItem.getDataSourceClass());


        // A null or empty name leaves no init method on the definition.
        if(!StringUtils.isEmpty(datasourceConfigItem.getInitMethod())) {
            beanBuilder.setInitMethodName(datasourceConfigItem.getInitMethod());
        }


        // A null or empty name leaves no destroy method on the definition.
        if(!StringUtils.isEmpty(datasourceConfigItem.getDestroyMethod())) {
            beanBuilder.setDestroyMethodName(datasourceConfigItem.getDestroyMethod());
        }

        // Values stay strings here; Spring converts each one to the target property's type when it
        // creates the bean.
        for (Map.Entry<String, String> entry : datasourceConfigItem.getPoolPropertys().entrySet()) {
            beanBuilder.addPropertyValue(entry.getKey(), entry.getValue());
        }
        // If the id is already registered, the factory either replaces the earlier definition or
        // throws, depending on its overriding setting.
        beanFactory.registerBeanDefinition(datasourceConfigItem.getId(), beanBuilder.getBeanDefinition());
    }


}
