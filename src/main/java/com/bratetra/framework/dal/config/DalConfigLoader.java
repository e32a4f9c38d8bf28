/*
 * Turns a config address into a DalConfig. Addresses starting with file: are resolved to a file
 * and parsed as XML, and any other address is rejected with IllegalArgumentException.
 */
package com.bratetra.framework.dal.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * @Desc Dal 配置信息加载类
 * 
 */
public class DalConfigLoader {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 加载配置信息
	 * @param address 数据源DataSource的地址，目前只支持文件配置方式：file:文件路径
	 * @return
	 */
	public DalConfig load(String address) {
		// The prefix check is case-sensitive. For example, "file:conf/dal.xml" leaves
		// "conf/dal.xml", which is handed to Spring's ResourceUtils.getFile for resolution.
		if (address.startsWith("file:")) {
			String localConfigPath = address.substring("file:".length());
			logger.info("load dal config:{}", localConfigPath);
			return loadByLocalConfig(localConfigPath);
		} else {
			throw new IllegalArgumentException("动态数据源address地址不合法。请用[file:|remote:]开头");
		}
	}

	/**
	 *  根据配置文件读配置信息
	 * @param configFilePath 本地配置文件的文件路径
	 * @return
	 */
	private DalConfig loadByLocalConfig(String configFilePath){
		DalConfigXmlParser dalConfigParser = new DalConfigXmlParser();
		File configFile = null;
		try {
			// The parser closes the stream in its finally block, so it is not closed here. If
			// getFile itself fails, configFile stays null and the message falls back to the raw
			// path.
			configFile = ResourceUtils.getFile(configFilePath);
			return dalConfigParser.parse(new FileInputStream(configFile));
		} catch (FileNotFoundException ex) {  
            throw new IllegalArgumentException("Dal config file does not exist! the filePath is "
                    + (configFile != null ? configFile.getAbsolutePath() : configFilePath));
        } 
	}

	/**
	 *  从远程配置服务器读配置信息，暂未实现
	 * @param remoteAddr 远程配置服务器的地址
	 * @return
	 */
	private DalConfig loadByRemoteConfig(String remoteAddr) {
		return  null;
	}

}
