/*
 * Reads a DAL XML document from a stream into a DalConfig and signals any bad input with
 * IllegalArgumentException. parse runs its steps in a fixed order: root version check, application
 * info, data sources, method routes, then cross-checks on the finished object. The cross-checks
 * need both the data source config and the route maps filled, so they must run after all parsing.
 * Other exceptions are wrapped, and the input stream is closed whatever the outcome.
 */
package com.bratetra.framework.dal.config;

import com.bratetra.framework.core.util.XmlUtil;
import com.bratetra.framework.dal.config.configitem.ApplicationInfo;
import com.bratetra.framework.dal.config.configitem.DataSourceConfig;
import com.bratetra.framework.dal.config.configitem.DataSourceConfigItem;
import com.bratetra.framework.dal.config.configitem.MethodRouterConfig;
import com.bratetra.framework.dal.datasource.DataSourceType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @Desc dal 配置信息转换xml工具类
 * 
 */
public class DalConfigXmlParser {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 通过文件输入流转换成DalConfig 
	 * @param is 读取配置文件流
	 * @return DalConfig对象
	 */
	public DalConfig parse(InputStream is) {
		try {
			Document document = XmlUtil.doc(is);
			//验证xml
			validateXml(document);
			DalConfig dalConfig = new DalConfig();
			parseApplicationInfo(document, dalConfig);
			parseDatasourceConfig(document, dalConfig);
			parseMethodRouteConfigMap(document, dalConfig);
			//验证配置信息是否正确
			validateDalConfig(dalConfig);
			return dalConfig;
		}catch (IllegalArgumentException ex) {
			// Rethrown as is, so validation messages reach the caller unwrapped instead of being
			// caught by the generic handler below.
			throw ex;
		}catch (Exception ex) {
			throw new IllegalArgumentException("Dal config format is error！", ex);
        }finally{
            if(is!=null){
                try {
					// A failure while closing is ignored so it cannot replace the parse result or
					// the exception already thrown.
					is.close();
				} catch (IOException ignore) {
				}
            }
        }
	}

	/**
	 * 验证dal的xml文件格式
	 * @param document
	 */
	private void validateXml(Document document){
		Element root = document.getDocumentElement();
		String version = root.getAttribute("version");
		// Only the exact string "1.0" passes; any other value, such as "1.1", is rejected.
		if(!"1.0".equals(version)){
			throw new IllegalArgumentException("The dal config file format error. Please make sure to use the 1.0 version");
		}
	}

	/**
	 * 读写分离综合验证配置信息是否正确
	 * @param dalConfig
	 */
	private void validateDalConfig(DalConfig dalConfig){
		//1、正常情况下，必须要有一个master数据源，但是可以没有slave数据源
		DataSourceConfig datasourceConfig = dalConfig.getDataSourceConfig();
		//1.1、判断是否有master数据源
		if(datasourceConfig.getMasterDatasourceConfig()==null){
			// The master is null when no data-source element had mode Master.
			// parseDatasourceConfig always sets the DataSourceConfig, so it is not null-checked.
			throw new IllegalArgumentException("没有配置主数据源。请增加主数据源的配置");
		}
		//1.2 判断是否有slave数据源配置，如果没有则判断数据源路由配置中是否有走从数据源的,如果有则提示配置错误
		if(datasourceConfig.getSlaveDataSourceConfigs()==null || datasourceConfig.getSlaveDataSourceConfigs().size() ==0){
			// Both exact and fuzzy routes are scanned, since either kind could send calls to a
			// slave that is not configured.
			Collection<MethodRouterConfig> methodRouterConfigs = new ArrayList<MethodRouterConfig>(dalConfig.getMethodRouteConfigMap().values());
			methodRouterConfigs.addAll(dalConfig.getFuzzyMethodRouteConfigMap().values());
			for(MethodRouterConfig methodRouterConfig :methodRouterConfigs){
				//注意：使用了equals避免空指针异常
				if(DataSourceType.Slave.equals(methodRouterConfig.getUse())){
					throw new IllegalArgumentException("方法路由配置有误。只配置了一个主数据源，但是方法路由中配置了走从的方法。请增加从数据源配置或注释掉从方法路由");
				}
			}
		}
		//2、需要校验方法路由配置信息：配置的类不存在或者配置的类中方法不存在
		Collection<MethodRouterConfig> methodRouterConfigs = dalConfig.getMethodRouteConfigMap().values();
		// Only exact routes get the class and method check. Fuzzy entries carry a * in the method
		// name, which can never match a real Java method.
		for(MethodRouterConfig methodRouterConfig :methodRouterConfigs){
			String className = methodRouterConfig.getClassName();
			String method = methodRouterConfig.getMethod();
			checkClassOrMethodHasAvailable(className, method);
		}
	}

	/**
	 * 验证类或方法，是否存在，暂时不验证方法的参数，以方法名判断
	 * @param className 	
	 * @param methodName
	 */
	private void checkClassOrMethodHasAvailable(String className, String methodName){
		try {
			// Class.forName(String) also runs the class's static initialisers, so validation can
			// trigger side effects in the configured classes.
			Class clazz = Class.forName(className);
			//如果使用了默认的方法，则不进行检验
			if(MethodRouterConfig.DEFAULT_METHOD.equals(methodName)){
				return;
			}
			// A null parameter-type array makes findMethod match by name alone, searching
			// superclasses too, so any overload with that name passes.
			if(ReflectionUtils.findMethod(clazz, methodName, null) == null){
				throw new IllegalArgumentException("读写分离配置，方法路由中配置的方法不存在，class="+className + ",method="+methodName);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("读写分离配置，方法路由中配置的类不存在:"+ className);
		}
	}

	/**
	 * 解析applicationInfo配置信息
	 * @param document
	 * @param dalConfig
	 */
	private void parseApplicationInfo(Document document, DalConfig dalConfig) throws Exception {
		Element root = document.getDocumentElement();
		Element applicationInfoElement = XmlUtil.element(root, "application-info");
		if(applicationInfoElement != null){
			// The three child values are read together into one ApplicationInfo; without an
			// application-info element the field stays null.
			String applicationName = XmlUtil.element(applicationInfoElement, "application-name").getTextContent();
			String applicationDesc = XmlUtil.element(applicationInfoElement, "application-desc").getTextContent();
			String applicationOwner = XmlUtil.element(applicationInfoElement, "application-owner").getTextContent();
			dalConfig.setApplicationInfo(new ApplicationInfo(applicationName, applicationDesc, applicationOwner));
		}
	}
	
	/**
	 * 解析DatasourceConfig
	 * @param document
	 * @param dalConfig
	 */
	private void parseDatasourceConfig(Document document, DalConfig dalConfig) throws Exception {
		Element root = document.getDocumentElement();
		Element dataSourceConfigElement = XmlUtil.element(root, "data-source-config");
		List<Element> dataSourceList = XmlUtil.elements(dataSourceConfigElement, "data-source");
		//主数据源配置信息
		DataSourceConfigItem masterDatasourceConfig = null;
		//从数据源配置信息
		List<DataSourceConfigItem> slaveDataSourceConfigs = new ArrayList<DataSourceConfigItem>();
		for(Element dataSource : dataSourceList){
			String id = dataSource.getAttribute("id");
			String mode = dataSource.getAttribute("mode");
			// mode must match a DataSourceType constant name exactly, e.g. "Master". Otherwise
			// valueOf throws IllegalArgumentException, which parse passes on unwrapped.
			DataSourceType dataSourceType = DataSourceType.valueOf(mode);
			String dataSourceClass = dataSource.getAttribute("data-source-class");
			String initMethod = dataSource.getAttribute("init-method");
			String destroyMethod = dataSource.getAttribute("destroy-method");
			Map<String, String> poolPropertys = new HashMap<String, String>();
			Element dataSourcePoolPropertysElement = XmlUtil.element(dataSource, "data-source-pool-propertys");
			List<Element> dataSourcePoolPropertys = XmlUtil.elements(dataSourcePoolPropertysElement, "property");
			for(Element property : dataSourcePoolPropertys){
				poolPropertys.put(property.getAttribute("name"), property.getAttribute("value"));
			}
			// Each Master element replaces the previous one, so with two masters only the last is
			// kept; every other type is collected as a slave.
			if(DataSourceType.Master.equals(dataSourceType)){
				masterDatasourceConfig = new DataSourceConfigItem(id, dataSourceType, dataSourceClass, initMethod, destroyMethod, poolPropertys);
			}else{
				DataSourceConfigItem slaveDatasourceConfigItem = new DataSourceConfigItem(id, dataSourceType, dataSourceClass, initMethod, destroyMethod, poolPropertys);
				slaveDataSourceConfigs.add(slaveDatasourceConfigItem);
			}
		}
		// The master's id becomes the default data source. It is null when no master was found,
		// which validateDalConfig then rejects.
		String defauleDataSource = masterDatasourceConfig == null ? null : masterDatasourceConfig.getId();
		dalConfig.setDataSourceConfig(new DataSourceConfig(defauleDataSource, masterDatasourceConfig, slaveDataSourceConfigs));
	}

	/**
	 * 解析方法路由配置信息
	 * @param document
	 * @param dalConfig
	 */
	private void parseMethodRouteConfigMap(Document document, DalConfig dalConfig) throws Exception {
		Map<String,MethodRouterConfig> methodRouteConfigMap = new HashMap<String,MethodRouterConfig>();
		Element root = document.getDocumentElement();
		Element methodRouterConfigElement = XmlUtil.element(root, "method-router-config");
		List<Element> methodRouterConfigList = XmlUtil.elements(methodRouterConfigElement, "method-router");
		for(Element methodRouter : methodRouterConfigList){
			String classname = methodRouter.getAttribute("classname");
			String method = methodRouter.getAttribute("method");
			if(StringUtils.isEmpty(method)){
				// StringUtils.isEmpty covers both null and empty. The fallback DEFAULT_METHOD is
				// skipped by checkClassOrMethodHasAvailable.
				method = MethodRouterConfig.DEFAULT_METHOD;
			}
			String param = methodRouter.getAttribute("param");
			if(param == null){
				param = MethodRouterConfig.DEFAULT_PARAM;
			}
			String use = methodRouter.getAttribute("use");
			// use must name a DataSourceType constant; an unknown value aborts the whole parse.
			DataSourceType dataSourceType = DataSourceType.valueOf(use);
			//方法可能有多个，以|分隔，如：queryUserList|queryItemList
			String[] methods = method.split("\\|");
			for(String m : methods){
				//m为空的情况：xml文件中配置了|xx这种
				if(!StringUtils.isEmpty(m)){
					//如果包含*则换成模糊路由
					if(m.indexOf("*") >= 0){
						// A * anywhere in the name, e.g. "query*" or "*List", sends the entry to
						// the fuzzy map.
						dalConfig.addFuzzyMethodRouteConfig(new MethodRouterConfig(classname, m, param, dataSourceType));
					}else{
						dalConfig.addMethodRouteConfig(new MethodRouterConfig(classname, m, param, dataSourceType));
					}
				}
			}
		}
	}
}
