/*
 * Runs an embedded Apache FtpServer on the loopback interface, with one user whose home is a
 * temporary folder. It then checks that FtpUtil uploads and downloads a file byte for byte, and
 * that missing settings or a refused login raise ServiceException. A new server starts before each
 * test and stops after it.
 */
package com.bratetra.framework.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bratetra.framework.core.exception.CommonErrorCode;
import com.bratetra.framework.core.exception.ServiceException;
import com.bratetra.framework.core.util.FtpUtil.FtpDto;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FtpServer server;

    private File home;

    private int port;

    @Before
    public void startServer() throws Exception {
        // The data subdirectory is the remote directory every dto points at, so it must exist
        // before any transfer.
        home = folder.newFolder("home");
        new File(home, "data").mkdir();
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the FTP
        // listener can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets this user store files; the upload in the first test needs it.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts from FtpUtil's default dto and sets the connection, login and remote target
     * data/report.bin. Only the local path varies, so a download fetches exactly what an upload
     * stored.
     */
    private FtpDto dto(String localFilePathName) {
        FtpDto dto = FtpUtil.initFtpDto();
        dto.setIp("127.0.0.1");
        dto.setPort(port);
        dto.setUser("tester");
        dto.setPassword("secret");
        dto.setRemoteDir("data");
        dto.setRemoteFileName("report.bin");
        dto.setLocalFilePathName(localFilePathName);
        return dto;
    }

    @Test
    public void uploadThenDownload() throws Exception {
        byte[] bytes = { 0, 1, 13, 10, (byte) 255, 'f', 't', 'p' };
        File local = folder.newFile("local.bin");
        Files.write(local.toPath(), bytes);
        FtpUtil.upload(dto(local.getPath()));
        // The uploaded file lands under the user's home at data/report.bin, and its content must
        // equal the local bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(home, "data/report.bin").toPath()));
        File copy = new File(folder.getRoot(), "copy.bin");
        FtpUtil.download(dto(copy.getPath()));
        // The download must return the same bytes again, so any change to the content in either
        // direction fails.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void missingSettingsAndRefusedLoginThrow() throws Exception {
        // A blank user is treated as empty and is rejected with NULL_PROPERTIES, named as
        // uploadDto.user.
        FtpDto noUser = dto("local.bin");
        noUser.setUser(" ");
        assertEquals("uploadDto.user must not be empty", assertThrows(ServiceException.class, () -> FtpUtil.upload(noUser)).getMessage());
        FtpDto noProxyHost = dto("copy.bin");
        // Choosing an HTTP proxy makes proxyHost required, and a download without it is rejected.
        noProxyHost.setProxyType(FtpUtil.ProxyType.HTTP);
        assertEquals("proxyHost must not be empty", assertThrows(ServiceException.class, () -> FtpUtil.download(noProxyHost)).getMessage());
        // Everything else is valid, so the wrong password fails at login and is reported with the
        // ERROR_FILE_UPLOAD code.
        FtpDto wrongPassword = dto(folder.newFile("local.bin").getPath());
        wrongPassword.setPassword("wrong");
        assertEquals(CommonErrorCode.ERROR_FILE_UPLOAD.getCode(), assertThrows(ServiceException.class, () -> FtpUtil.upload(wrongPassword)).getCode());
    }
}
