package com.eviware.soapui.hosts;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Hosts of the steps, run in-process by tests and by hand through main. FTP and SFTP let the user
 * {@value #USER} with the password {@value #PASSWORD} write into a folder; SFTP also takes the key of
 * {@link #writeClientKey(Path)}. The XML-RPC server answers the methods of {@link Calculator}. The JMS
 * broker answers the text messages on the queue "requests".
 */
public final class StepHosts {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";
    private static final KeyPair clientKey = generateKey();

    private StepHosts() {
    }

    /**
     * Starts the servers on the ports the README names, serving target/hosts/files.
     */
    public static void main(String[] args) throws Exception {
        Path root = Files.createDirectories(Path.of("target", "hosts", "files")).toAbsolutePath();
        Path key = writeClientKey(root.resolveSibling("sftp-key.pem"));
        int ftpPort = ftpPort(startFtp(root, 2121));
        int sftpPort = startSftp(root, 2222).getPort();
        int xmlRpcPort = startXmlRpc(8090).getPort();
        startJms(61616);
        System.out.println("FTP  localhost:" + ftpPort + "  user " + USER + " / " + PASSWORD);
        System.out.println("SFTP localhost:" + sftpPort + "  user " + USER + " / " + PASSWORD + ", or key " + key);
        System.out.println("Uploads land in " + root);
        System.out.println("XML-RPC http://localhost:" + xmlRpcPort + "/  methods calc.add, calc.divide");
        System.out.println("JMS  tcp://localhost:61616  replies to messages on the queue requests");
        Thread.currentThread().join();
    }

    /**
     * Starts an FTP server on the port (0 for a free one) whose user writes into the folder.
     */
    public static FtpServer startFtp(Path root, int port) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.toString());
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    public static int ftpPort(FtpServer server) {
        Listener listener = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default");
        return listener.getPort();
    }

    /**
     * Starts an SFTP server on the port (0 for a free one) whose user writes into the folder.
     */
    public static SshServer startSftp(Path root, int port) throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> USER.equals(user)
                && KeyUtils.compareKeys(key, clientKey.getPublic()));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        return server;
    }

    /**
     * Starts an XML-RPC server on the port (0 for a free one) with the handler "calc".
     */
    public static WebServer startXmlRpc(int port) throws IOException, XmlRpcException {
        WebServer server = new WebServer(port);
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.addHandler("calc", Calculator.class);
        server.getXmlRpcServer().setHandlerMapping(mapping);
        server.start();
        return server;
    }

    public static class Calculator {
        public int add(int a, int b) {
            return a + b;
        }

        public int divide(int a, int b) {
            return a / b;
        }
    }

    /**
     * Starts a JMS broker on the port whose responder answers each text message on the queue
     * "requests" at its reply destination with {"received": text}, correlated by message id. Closing
     * the result stops both.
     */
    public static AutoCloseable startJms(int port) throws Exception {
        EmbeddedActiveMQ broker = new EmbeddedActiveMQ().setConfiguration(new ConfigurationImpl()
                .setPersistenceEnabled(false).setSecurityEnabled(false)
                .addAcceptorConfiguration("tcp", "tcp://localhost:" + port));
        broker.start();
        Connection connection = ((ConnectionFactory) jndi(port).lookup("ConnectionFactory")).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer replies = session.createProducer(null);
        session.createConsumer(session.createQueue("requests")).setMessageListener(message -> {
            try {
                if (message.getJMSReplyTo() != null) {
                    TextMessage reply = session.createTextMessage("{\"received\": \"" + ((TextMessage) message).getText() + "\"}");
                    reply.setJMSCorrelationID(message.getJMSMessageID());
                    replies.send(message.getJMSReplyTo(), reply);
                }
            } catch (JMSException e) {
                throw new IllegalStateException(e);
            }
        });
        connection.start();
        return () -> {
            connection.close();
            broker.stop();
        };
    }

    /**
     * A JNDI context of the broker on the port, as jndi.properties makes for the program.
     */
    public static Context jndi(int port) throws NamingException {
        return new InitialContext(new Hashtable<>(Map.of(Context.INITIAL_CONTEXT_FACTORY,
                "org.apache.activemq.artemis.jndi.ActiveMQInitialContextFactory", Context.PROVIDER_URL, "tcp://localhost:" + port)));
    }

    /**
     * Writes the private key that SFTP takes for the user, as a PEM file.
     */
    public static Path writeClientKey(Path file) throws IOException {
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                        .encodeToString(clientKey.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        return Files.writeString(file, pem);
    }

    private static KeyPair generateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
