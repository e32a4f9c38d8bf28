package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stand-in for ftp4j: an FTP client in passive mode, doing the work through commons-net. A reply
 * that refuses a command throws IOException with the server's reply text.
 */
public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private int type;

    private FTPConnector connector;

    private org.apache.commons.net.ftp.FTPClient client;

    public void setType(int type) {
        this.type = type;
    }

    public void setConnector(FTPConnector connector) {
        this.connector = connector;
    }

    public void connect(String host, int port) throws IOException {
        client = connector == null ? new org.apache.commons.net.ftp.FTPClient() : connector.createClient();
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException(reply);
        }
        client.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException {
        check(client.login(user, password));
        // The type is sent only here at login, and any value other than TYPE_BINARY, including the
        // unset default, gives ASCII; ftp4j sets the type for each transfer and by default picks
        // it from the file extension.
        check(client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException {
        check(client.changeWorkingDirectory(path));
    }

    /**
     * Skips streamOffset bytes of the stream and, when fileOffset is positive, restarts the remote
     * file at that offset.
     */
    public void upload(String fileName, InputStream inputStream, long streamOffset, long fileOffset,
            FTPDataTransferListener listener) throws IOException {
        inputStream.skip(streamOffset);
        client.setRestartOffset(fileOffset);
        if (listener != null) {
            listener.started();
        }
        boolean done = client.storeFile(fileName, inputStream);
        if (listener != null) {
            if (done) {
                listener.completed();
            } else {
                listener.failed();
            }
        }
        check(done);
    }

    public void download(String remoteFileName, File localFile) throws IOException {
        try (OutputStream out = new FileOutputStream(localFile)) {
            check(client.retrieveFile(remoteFileName, out));
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (sendQuitCommand) {
            client.logout();
        }
        client.disconnect();
    }

    private void check(boolean accepted) throws IOException {
        if (!accepted) {
            // Where this stub throws IOException, ftp4j throws FTPException carrying the reply
            // code.
            throw new IOException(client.getReplyString());
        }
    }
}
