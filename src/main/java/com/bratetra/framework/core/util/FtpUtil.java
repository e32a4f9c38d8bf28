/*
 * Transfers one file to or from an FTP server through ftp4j, configured by the nested FtpDto.
 * upload and download follow the same sequence: check required fields, build a client, install an
 * HTTP tunnel connector when a proxy type is set, switch to binary mode, then connect, log in,
 * optionally change to remoteDir and transfer. A failure inside the transfer block is logged and
 * rethrown as a ServiceException, and the finally block disconnects whenever a connection is open.
 * initFtpDto creates an FtpDto by reflection from this class's own name.
 */
package com.bratetra.framework.core.util;

import com.bratetra.framework.base.BaseEntity;
import com.bratetra.framework.core.exception.CommonErrorCode;
import com.bratetra.framework.core.exception.ServiceException;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.connectors.HTTPTunnelConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpUtil {
	

	private static final Logger logger = LoggerFactory.getLogger(FtpUtil.class);
	
	/***
	 * 上传文件
	 * 
	 * @param uploadDto
	 */
	public static void upload(FtpDto uploadDto){
		
		// Each required field is checked in turn and the first missing one is named in the
		// NULL_PROPERTIES error; remoteDir and the proxy fields are optional.
		if(null == uploadDto){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto" });
		}
		if(StringUtils.isBlank(uploadDto.getIp())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.ip" });
		}
		if(StringUtils.isBlank(uploadDto.getPassword())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.password" });
		}
		// port defaults to 21 in FtpDto, so this only fails when 0 is set explicitly.
		if(0 == uploadDto.getPort()){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.port" });
		}
		if(StringUtils.isBlank(uploadDto.getUser())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.user" });
		}
		if(StringUtils.isBlank(uploadDto.getLocalFilePathName())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.localFilePathName" });
		}
		if(StringUtils.isBlank(uploadDto.getRemoteFileName())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.remoteFileName" });
		}
		
		
		FTPClient ftpClient = new FTPClient();
		// Must run before connect, since the connector decides how the control connection is
		// opened; with no proxy type the client keeps its default connector.
		setFtpConnector(ftpClient, uploadDto.getProxyType(), uploadDto.getProxyHost(), uploadDto.getProxyPort());
		// Binary mode sends the bytes unchanged, with no line-ending conversion.
		ftpClient.setType(FTPClient.TYPE_BINARY);

		FileInputStream input = null;
		try {
			
			ftpClient.connect(uploadDto.getIp(), uploadDto.getPort());
			ftpClient.login(uploadDto.getUser(), uploadDto.getPassword());
			// A blank remoteDir leaves the client in the login directory, and remoteFileName is
			// resolved relative to it.
			if(!StringUtils.isBlank(uploadDto.getRemoteDir())){
				ftpClient.changeDirectory(uploadDto.getRemoteDir());
			}
			input = new FileInputStream(uploadDto.getLocalFilePathName());
			
			// The zeros are the restart offset and stream skip, so the whole stream is sent from
			// its start; no transfer listener is attached.
			ftpClient.upload(uploadDto.getRemoteFileName(), input, 0, 0,
					null);
			
			
			logger.info("上传文件【{}】成功", uploadDto.getLocalFilePathName());

		} catch (Exception e) {
			logger.error("上传文件失败，参数:{}", uploadDto, e);
			// Checked ftp4j and I/O exceptions are wrapped, with the local path as the message
			// argument.
			throw new ServiceException(CommonErrorCode.ERROR_FILE_UPLOAD, e, new String[] { uploadDto.getLocalFilePathName() });
		} finally {
			// Closing is best-effort: a failing disconnect is only logged, so it cannot replace
			// the exception from the try block; disconnect(true) sends QUIT before closing.
			try {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
			} catch (Exception e2) {
				logger.warn("关闭ftp连接失败!");
			}
			
			// The stream is still null when the failure came before it was opened; close errors
			// are ignored.
			if(null != input){
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Mirrors upload with the same checks, connector setup and cleanup, but copies remoteFileName
	 * into the local file at localFilePathName.
	 */
	public static void download(FtpDto downloadDto){
		
		if(null == downloadDto){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto" });
		}
		if(StringUtils.isBlank(downloadDto.getIp())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.ip" });
		}
		if(StringUtils.isBlank(downloadDto.getPassword())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.password" });
		}
		if(0 == downloadDto.getPort()){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.port" });
		}
		if(StringUtils.isBlank(downloadDto.getUser())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.user" });
		}
		if(StringUtils.isBlank(downloadDto.getLocalFilePathName())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.localFilePathName" });
		}
		if(StringUtils.isBlank(downloadDto.getRemoteFileName())){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "uploadDto.remoteFileName" });
		}
		
		
		FTPClient ftpClient = new FTPClient();
		setFtpConnector(ftpClient, downloadDto.getProxyType(), downloadDto.getProxyHost(), downloadDto.getProxyPort());
		ftpClient.setType(FTPClient.TYPE_BINARY);

		File out = null;
		try {
			
			ftpClient.connect(downloadDto.getIp(), downloadDto.getPort());
			ftpClient.login(downloadDto.getUser(), downloadDto.getPassword());
			if(!StringUtils.isBlank(downloadDto.getRemoteDir())){
				ftpClient.changeDirectory(downloadDto.getRemoteDir());
			}
			// The target is handed to ftp4j as a File, so ftp4j opens and writes it itself and
			// there is no stream to close here.
			out = new File(downloadDto.getLocalFilePathName());
			ftpClient.download(downloadDto.getRemoteFileName(), out);
			logger.info("下载文件【{}】成功", downloadDto.getLocalFilePathName());

		} catch (Exception e) {
			logger.error("下载文件失败，参数：{}", downloadDto, e);
			throw new ServiceException(CommonErrorCode.ERROR_FILE_UPLOAD, e, new String[] { downloadDto.getLocalFilePathName() });
		} finally {
			try {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
			} catch (Exception e2) {
				logger.warn("关闭ftp连接失败!");
			}
		}
		
	}
	
	/**
	 * getClassName yields this class's binary name, so the lookup is for "...FtpUtil$FtpDto", the
	 * nested class's runtime name. newInstance uses its implicit public no-arg constructor, and
	 * any reflective failure becomes an unchecked RuntimeException.
	 */
	public static FtpDto initFtpDto(){
		try {
			return (FtpDto) Class.forName(getClassName() + "$FtpDto").newInstance();
		} catch (Exception e) {
			throw new RuntimeException("init FtpDto error", e);
		} 
	}
	
    // 通过匿名内部类的类名取得外部类的全名
    private static String getClassName() {
        // The anonymous class is named like "com.bratetra.framework.core.util.FtpUtil$1". Cutting at
        // the last '$' leaves the outer class name.
        return new Object() {
            public String getClassName() {
                String clazzName = this.getClass().getName();
                return clazzName.substring(0, clazzName.lastIndexOf('$'));
            }
        }.getClassName();
    }
	
	/**
	 * A null proxyType means a direct connection. Otherwise proxyHost is required and HTTP
	 * installs a tunnel connector at proxyHost:proxyPort, while any other type is rejected with
	 * ERROR_PARAM_VALUE.
	 */
	private static void setFtpConnector(FTPClient ftpClient, ProxyType proxyType, String proxyHost, int proxyPort){
		if(null == proxyType){
			return;
		}
		if(StringUtils.isBlank(proxyHost)){
			throw new ServiceException(CommonErrorCode.NULL_PROPERTIES, new String[] { "proxyHost" });
		}
		
		if(ProxyType.HTTP == proxyType){
			ftpClient.setConnector(new HTTPTunnelConnector(proxyHost, proxyPort));
			return;
		}else{
			throw new ServiceException(CommonErrorCode.ERROR_PARAM_VALUE, new String[] { "proxyType" }, "proxyType=" + proxyType.name());
		}
		
		
		
	}
	
	/**
	 * Connection, file and optional proxy settings for a single transfer, read only through its
	 * getters by upload and download.
	 */
	public static class FtpDto extends BaseEntity{
		
		private static final long serialVersionUID = 2610830652396624141L;

		private String ip;
		/**
		 * The standard FTP control port, so callers may leave it unset.
		 */
		private int port = 21;
		private String user;
		private String password;
		private String remoteDir;
		private String localFilePathName;
		private String remoteFileName;
		
		/**
		 * Left null for a direct connection; when set, proxyHost becomes required and proxyPort
		 * keeps its default of 0 unless set.
		 */
		private ProxyType proxyType;
		private String proxyHost;
		private int proxyPort;
		
		
		
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public String getRemoteDir() {
			return remoteDir;
		}
		public void setRemoteDir(String remoteDir) {
			this.remoteDir = remoteDir;
		}
		public String getLocalFilePathName() {
			return localFilePathName;
		}
		public void setLocalFilePathName(String localFilePathName) {
			this.localFilePathName = localFilePathName;
		}
		public String getRemoteFileName() {
			return remoteFileName;
		}
		public void setRemoteFileName(String remoteFileName) {
			this.remoteFileName = remoteFileName;
		}
		public ProxyType getProxyType() {
			return proxyType;
		}
		public void setProxyType(ProxyType proxyType) {
			this.proxyType = proxyType;
		}
		public String getProxyHost() {
			return proxyHost;
		}
		public void setProxyHost(String proxyHost) {
			this.proxyHost = proxyHost;
		}
		public int getProxyPort() {
			return proxyPort;
		}
		public void setProxyPort(int proxyPort) {
			this.proxyPort = proxyPort;
		}
		
	}
	
	/**
	 * Only HTTP tunnelling is supported; setFtpConnector rejects any other value.
	 */
	public static enum ProxyType{
		HTTP
	}
	
	/**
	 * Transfer callback that logs each event prefixed with the operation label given to instance;
	 * transferred is called per data chunk with its length, which is not logged.
	 */
	private static class FtpListener implements FTPDataTransferListener {
		
		private String optType;
		
		public static FtpListener instance(String optType){
			return new FtpListener(optType);
		}
		
		private FtpListener(String optType){
			this.optType = optType;
		}

		public void started() {
			logger.info(optType + "：FTP启动ok。。。。。。");
		}

		public void transferred(int length) {
			logger.info(optType + "：FTP传输ok。。。。。。");
		}

		public void completed() {
			logger.info(optType + "：FTP已完成。。。。。。");
		}

		public void aborted() {
			logger.info(optType + "：FTP已中止。。。。。。");
		}

		public void failed() {
			logger.info(optType + "：FTP挂掉了。。。。。。");
		}

	}
	
	/**
	 * Manual run that fills an FtpDto and downloads through an HTTP proxy type.
	 */
	public static void main(String []args){
		FtpDto ftpDto = new FtpDto();
		ftpDto.setIp("203.0.113.10");
		ftpDto.setPort(21);
		ftpDto.setUser("ftp_user");
		ftpDto.setPassword("<password>");
		ftpDto.setRemoteDir("data");
		ftpDto.setRemoteFileName("test123.txt");
		ftpDto.setLocalFilePathName("d:/test123.txt");
		
		ftpDto.setProxyType(ProxyType.HTTP);
		
		FtpUtil.download(ftpDto);
	}
	
}
