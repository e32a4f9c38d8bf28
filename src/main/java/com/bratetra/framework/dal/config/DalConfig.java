/*
 * Holds the parsed DAL configuration: application info, the data source setup, and two indexes of
 * method routes. Exact routes are keyed by DalConfigUtil from class name, method and param. Routes
 * whose method contains a wildcard go into a separate map keyed by class and method only. That
 * fuzzy map is a TreeMap with a reversed comparator, so iterating it visits keys in descending
 * string order. The parser fills an instance through the add methods, and the getters return the
 * field maps themselves.
 */
package com.bratetra.framework.dal.config;

import com.bratetra.framework.dal.config.configitem.ApplicationInfo;
import com.bratetra.framework.dal.config.configitem.DataSourceConfig;
import com.bratetra.framework.dal.config.configitem.MethodRouterConfig;
import com.bratetra.framework.dal.util.DalConfigUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * dal中所有配置信息的管理
 * 
 */
public class DalConfig {	
    //应用基本信息
    private ApplicationInfo applicationInfo;
	//数据源配置信息
	private DataSourceConfig dataSourceConfig;		
	//类、方法路由信息, Map里面的key由xml dal中配置的className+method+param生成
	private Map<String, MethodRouterConfig> methodRouteConfigMap = new HashMap<String, MethodRouterConfig>();
	//模糊路由配置信息
	private Map<String, MethodRouterConfig> fuzzyMethodRouteConfigMap = new TreeMap<String, MethodRouterConfig>(new Comparator<String>() {
		//倒序排序
		@Override
		public int compare(String key1, String key2) {
			// Reverses natural String order, so when one key is a prefix of another the longer key
			// comes first, e.g. "ab" before "a".
			return key2.compareTo(key1);
		}
	});

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public DataSourceConfig getDataSourceConfig() {
		return dataSourceConfig;
	}

	public void setDataSourceConfig(DataSourceConfig dataSourceConfig) {
		this.dataSourceConfig = dataSourceConfig;
	}

	public Map<String, MethodRouterConfig> getMethodRouteConfigMap() {
		return methodRouteConfigMap;
	}

	public void setMethodRouteConfigMap(
			Map<String, MethodRouterConfig> methodRouteConfigMap) {
		this.methodRouteConfigMap = methodRouteConfigMap;
	}

	public void addMethodRouteConfig(MethodRouterConfig methodRouterConfig) {
		// Entries that produce the same class, method and param key overwrite each other, so the
		// last one added wins.
		methodRouteConfigMap.put(buildMethodRouteIndexKey(methodRouterConfig), methodRouterConfig);
	}
	
	public Map<String, MethodRouterConfig> getFuzzyMethodRouteConfigMap() {
		return fuzzyMethodRouteConfigMap;
	}

	public void setFuzzyMethodRouteConfigMap(
			Map<String, MethodRouterConfig> fuzzyMethodRouteConfigMap) {
		// A replacement map keeps whatever ordering it has, so the descending comparator is lost
		// unless the caller supplies one.
		this.fuzzyMethodRouteConfigMap = fuzzyMethodRouteConfigMap;
	}

	public void addFuzzyMethodRouteConfig(MethodRouterConfig methodRouterConfig) {
		// The key leaves out param, so two wildcard routes with the same class and pattern but
		// different params collapse into one, and the later replaces the earlier.
		fuzzyMethodRouteConfigMap.put(DalConfigUtil.getFuzzyMethodRouteIndexKey(methodRouterConfig.getClassName(), methodRouterConfig.getMethod()), methodRouterConfig);
	}
	
	private String buildMethodRouteIndexKey(MethodRouterConfig methodRouterConfig) {
		return DalConfigUtil.getMethodRouteIndexKey(methodRouterConfig.getClassName(), methodRouterConfig.getMethod(), methodRouterConfig.getParam());
	}

}
