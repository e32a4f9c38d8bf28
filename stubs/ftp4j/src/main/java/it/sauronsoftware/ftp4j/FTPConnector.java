package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j: how an FTPClient reaches its server. A connector makes the commons-net
 * client that carries the connection.
 */
public abstract class FTPConnector {

    /**
     * Real ftp4j connectors open sockets; this stub's hook returns a commons-net client instead.
     */
    protected abstract org.apache.commons.net.ftp.FTPClient createClient();
}
