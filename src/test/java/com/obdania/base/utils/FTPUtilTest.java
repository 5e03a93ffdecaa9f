/*
 * Tests FTPUtil's connect and upload methods against an in-process FTP server and an in-process
 * SFTP server. startServers runs once for the class and must finish before any test, because the
 * tests read the servers' ports and sftpRoot from the static fields it sets. It also points
 * user.home at a temporary home whose known_hosts holds the SFTP host key, and stopServers puts
 * the saved value back. The FTP checks read the fake file system directly, and the SFTP checks
 * read the files under sftpRoot/up.
 */
package com.obdania.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obdania.base.exception.PresapException;
import com.obdania.base.sftp.SftpChannelPool;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Scanner;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.PooledObject;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * FTP and SFTP servers on 127.0.0.1, started by the test; the SFTP host key is written to a known_hosts under a
 * user.home of the test's own.
 */
public class FTPUtilTest {
    private static FakeFtpServer ftpServer;
    private static SshServer sshServer;
    private static File sftpRoot;
    private static String userHome;
    private static String home;

    @BeforeClass
    public static void startServers() throws Exception {
        ftpServer = new FakeFtpServer();
        // Port 0 lets the server pick a free port, so the tests read it back with
        // getServerControlPort once the server has started.
        ftpServer.setServerControlPort(0);
        ftpServer.addUserAccount(new UserAccount("ftpuser", "secret", "/data"));
        ftpServer.setFileSystem(new UnixFakeFileSystem());
        ftpServer.getFileSystem().add(new DirectoryEntry("/data"));
        ftpServer.start();

        // The virtual file system roots the SFTP session here, so the remote path "/up" maps to
        // sftpRoot/up, which is created on the next line.
        sftpRoot = Files.createTempDirectory("sftp-root").toFile();
        new File(sftpRoot, "up").mkdirs();
        File hostKey = Files.createTempDirectory("sftp-key").resolve("hostkey.ser").toFile();
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(hostKey.toPath());
        keys.setAlgorithm("RSA");
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        sshServer.setPort(0);
        sshServer.setKeyPairProvider(keys);
        // Only the pair sftpuser/secret logs in.
        sshServer.setPasswordAuthenticator((user, password, session) -> "sftpuser".equals(user) && "secret".equals(password));
        sshServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshServer.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot.toPath()));
        sshServer.start();

        File testHome = Files.createTempDirectory("home").toFile();
        new File(testHome, ".ssh").mkdirs();
        // loadKeys returns the key pair generated into hostKey, and its public half becomes the
        // known_hosts entry.
        KeyPair keyPair = keys.loadKeys(null).iterator().next();
        String knownHost = "[127.0.0.1]:" + sshServer.getPort() + " " + PublicKeyEntry.toString(keyPair.getPublic()) + "\n";
        Files.write(new File(testHome, ".ssh/known_hosts").toPath(), knownHost.getBytes(StandardCharsets.UTF_8));
        // The earlier user.home is saved so stopServers can restore it after the class runs.
        userHome = System.getProperty("user.home");
        home = testHome.getAbsolutePath();
        System.setProperty("user.home", home);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // user.home is restored first, so the temporary home no longer applies even if stopping a
        // server throws.
        System.setProperty("user.home", userHome);
        ftpServer.stop();
        sshServer.stop();
    }

    /**
     * Builds a root updateDatas with a getscene child holding the text; the tests compare uploads
     * against doc.asXML().
     */
    private static Document document(String text) {
        Document doc = DocumentHelper.createDocument();
        doc.addElement("updateDatas").addElement("getscene").setText(text);
        return doc;
    }

    private static String sftpFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File(sftpRoot, "up/" + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void ftpUploadsTheDocumentIntoThePath() throws Exception {
        FTPClient ftpClient = FTPUtil.getConnectedFTPClient("/data", "127.0.0.1", ftpServer.getServerControlPort(), "ftpuser", "secret");
        Document doc = document("ftp");
        FTPUtil.uploadDocment(doc, "a.xml", ftpClient);
        // The delimiter \A makes next() return the whole stream as one token, which is the full
        // uploaded file.
        try (InputStream in = ((FileEntry) ftpServer.getFileSystem().getEntry("/data/a.xml")).createInputStream();
                Scanner scanner = new Scanner(in, "UTF-8")) {
            assertEquals(doc.asXML(), scanner.useDelimiter("\\A").next());
        }
    }

    @Test
    public void sftpUploadsDocumentAndXml() throws Exception {
        Document doc = document("sftp");
        // Each upload gets a newly connected channel.
        FTPUtil.uploadDocment("/up", doc, "b.xml", FTPUtil.getConnectedChannelSftp("127.0.0.1", sshServer.getPort(), "sftpuser", "secret"));
        assertEquals(doc.asXML(), sftpFile("b.xml"));
        FTPUtil.uploadDocment("/up", "<xml/>", "c.xml", FTPUtil.getConnectedChannelSftp("127.0.0.1", sshServer.getPort(), "sftpuser", "secret"));
        assertEquals("<xml/>", sftpFile("c.xml"));
    }

    @Test
    public void pooledSftpUploadsAndRetriesOnAReplacementSession() throws Exception {
        // The pool is built from the same credentials that the server accepts.
        SftpChannelPool pool = new SftpChannelPool("127.0.0.1", sshServer.getPort(), "sftpuser", "secret");
        Document doc = document("pooled");
        FTPUtil.uploadDocment(pool, "/up", "d.xml", doc);
        assertEquals(doc.asXML(), sftpFile("d.xml"));
        // The session is disconnected and handed back, so the pool now holds a dead session; the
        // next upload must still succeed, as the test name says, on a replacement session.
        PooledObject<Session> broken = pool.borrowObject();
        broken.getObject().disconnect();
        pool.returnObject(broken);
        FTPUtil.uploadDocment(pool, "/up", "e.xml", doc);
        assertEquals(doc.asXML(), sftpFile("e.xml"));
    }

    @Test
    public void errorPaths() throws Exception {
        // A wrong password yields null, not an exception.
        assertNull(FTPUtil.getConnectedFTPClient("/data", "127.0.0.1", ftpServer.getServerControlPort(), "ftpuser", "wrong"));
        try {
            // /data has no directory called missing, so the upload is expected to fail with code
            // 10001.
            FTPUtil.uploadDocment(document("refused"), "missing/a.xml",
                    FTPUtil.getConnectedFTPClient("/data", "127.0.0.1", ftpServer.getServerControlPort(), "ftpuser", "secret"));
            fail();
        } catch (PresapException e) {
            assertEquals("10001", e.getCode());
        }
        // This home has no .ssh/known_hosts, so connecting is expected to fail with code 10001;
        // the finally block restores the test home for the other tests.
        System.setProperty("user.home", Files.createTempDirectory("empty-home").toString());
        try {
            FTPUtil.getConnectedChannelSftp("127.0.0.1", sshServer.getPort(), "sftpuser", "secret");
            fail();
        } catch (PresapException e) {
            assertEquals("10001", e.getCode());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
