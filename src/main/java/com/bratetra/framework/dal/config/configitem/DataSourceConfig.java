/*
 * Holds the data source part of the DAL configuration: the bean id of the default data source, the
 * master pool's settings and a list of slave pool settings. DynamicDataSourceHelper reads it
 * twice. First it registers one bean per item. Then it builds the routing map and looks up the
 * default bean by the id kept here.
 */
package com.bratetra.framework.dal.config.configitem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库连接相关配置对象
 */
public class DataSourceConfig {
    /**默认数据源在spring中的Id*/
    private String defauleDataSource;

    /**主库数据源配置*/
    private DataSourceConfigItem masterDatasourceConfig;

    /**从库数据源配置*/
    private List<DataSourceConfigItem> slaveDataSourceConfigs = new ArrayList<>();

    public DataSourceConfig(){

    }

    /**
     * Keeps the given list reference as it is. A null list replaces the empty default, and the
     * helper handles null by registering and routing to the master only.
     */
    public DataSourceConfig(String defauleDataSource,DataSourceConfigItem masterDatasourceConfig ,List<DataSourceConfigItem> slaveDataSourceConfigs){
        this.defauleDataSource = defauleDataSource;
        this.masterDatasourceConfig = masterDatasourceConfig;
        this.slaveDataSourceConfigs =slaveDataSourceConfigs;
    }

    /**
     * The helper passes this id to getBean for the default target, so it must name a bean that
     * exists in the context.
     */
    public String getDefauleDataSource() {
        return defauleDataSource;
    }

    public DataSourceConfigItem getMasterDatasourceConfig() {
        return masterDatasourceConfig;
    }

    public void setMasterDatasourceConfig(DataSourceConfigItem masterDatasourceConfig) {
        this.masterDatasourceConfig = masterDatasourceConfig;
    }

    public List<DataSourceConfigItem> getSlaveDataSourceConfigs() {
        return slaveDataSourceConfigs;
    }

    public void setSlaveDataSourceConfigs(List<DataSourceConfigItem> slaveDataSourceConfigs) {
        this.slaveDataSourceConfigs = slaveDataSourceConfigs;
    }

    public void setDefauleDataSource(String defauleDataSource) {
        this.defauleDataSource = defauleDataSource;
    }
}
