package it.sauronsoftware.ftp4j.connectors;

import it.sauronsoftware.ftp4j.FTPConnector;

import org.apache.commons.net.ftp.FTPHTTPClient;

/**
 * Stand-in for ftp4j: connects to the FTP server through an HTTP proxy's CONNECT tunnel.
 */
public class HTTPTunnelConnector extends FTPConnector {

    private String proxyHost;

    private int proxyPort;

    public HTTPTunnelConnector(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    @Override
    protected org.apache.commons.net.ftp.FTPClient createClient() {
        return new FTPHTTPClient(proxyHost, proxyPort);
    }
}
