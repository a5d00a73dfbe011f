/*
 * Uploads one local file to a remote server over plain FTP or SFTP as a test step, then marks the
 * step passed or failed and changes its icon to match. Connection settings live in the step's XML
 * config, and the local path, server path and file name live in a nested transaction element; all
 * are exposed as bean properties so they can hold property expansions. run expands these values,
 * connects unless a kept session is already open, then runs the FTP or SFTP workflow: make sure
 * the remote directory exists, stream the file, verify it. With keep-session on, prepare connects
 * once and finish disconnects; otherwise each run connects and disconnects itself. The FTP client,
 * JSch instance, SSH session and SFTP channel are fields shared by all of these calls.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import static com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus.FAILED;
import static com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus.OK;

import com.eviware.soapui.config.FTPTestStepConfig;
import com.eviware.soapui.config.FTPTransactionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContainer;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionUtils;
import com.eviware.soapui.model.support.AnimatableItem;
import com.eviware.soapui.model.support.TestStepBeanProperty;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunContext;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FTPTestStep extends WsdlTestStepWithProperties implements PropertyExpansionContainer, AnimatableItem {

	/**
	 * Context property whose mere presence, whatever its value, forces a fresh connect and a
	 * disconnect on every run, overriding keep-session.
	 */
	public static final String RUN_FROM_UI_CONTEXT_OPTION = "runFromUI";

	public static final String ICON_NAME = "/ftp_step.svg";

	/**
	 * Event names passed to firePropertyValueChanged; Class.toString adds a "class " prefix, so
	 * the host event is "class com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep@host".
	 */
	public static final String HOST_NAME_PROPERTY = FTPTestStep.class + "@host";
	public static final String PORT_PROPERTY = FTPTestStep.class + "@port";
	public static final String LOCAL_PATH_PROPERTY = FTPTestStep.class + "@localPath";
	public static final String SERVER_PATH_PROPERTY = FTPTestStep.class + "@serverPath";
	public static final String FILE_NAME_PROPERTY = FTPTestStep.class + "@fileName";

	private final static Logger log = LogManager.getLogger(FTPTestStep.class);

	private final static MessageSupport messages = MessageSupport.getMessages(FTPTestStep.class);

	/**
	 * Step property names; each is also the bean property name handed to TestStepBeanProperty and
	 * the name scanned in getPropertyExpansions.
	 */
	private static final String HOST_PROP_NAME = "host";
	private static final String PORT_PROP_NAME = "port";
	private static final String LOCAL_PATH_PROP_NAME = "localPath";
	private static final String SERVER_PATH_PROP_NAME = "serverPath";
	private static final String FILE_NAME_PROP_NAME = "fileName";

	private static final ImageIcon defaultIcon = SVGCollectionManager.getOrCreateImage(ICON_NAME,
			SVGIconState.DEFAULT);
	/**
	 * The reference is final, but resetConfigOnMove swaps the config it wraps.
	 */
	private final FTPTransaction ftpTransaction;

	private FTPTestStepConfig ftpStepConfig;

	/**
	 * Created once in the constructor and reused for every FTP connect and disconnect.
	 */
	private FTPClient ftpClient;
	/**
	 * Identities added in connect stay on this instance across connects.
	 */
	private JSch jsch;
	/**
	 * Null until the first SFTP connect; replaced on every later connect together with the
	 * session.
	 */
	private ChannelSftp channelSftp;
	private Session session;

	/**
	 * Null until the first run, which keeps getLastResultIcon on the default icon.
	 */
	private WsdlTestStepResult lastResult;

	public FTPTestStep(WsdlTestCase testCase, TestStepConfig config, boolean hasEditor, boolean forLoadTest) {
		super(testCase, config, hasEditor, forLoadTest);
		// Reuses an existing config element, retyped to FTPTestStepConfig, or adds one when the
		// step is new.
		if (getConfig().getConfig() != null) {
			ftpStepConfig = (FTPTestStepConfig) getConfig().getConfig().changeType(FTPTestStepConfig.type);
		} else {
			ftpStepConfig = (FTPTestStepConfig) getConfig().addNewConfig().changeType(FTPTestStepConfig.type);
		}
		ftpClient = new FTPClient();
		jsch = new JSch();
		// Adds the transaction element when it is missing, so the FTPTransaction getters always
		// have a config to read.
		ftpTransaction = new FTPTransaction(ftpStepConfig.getTransaction() == null ? ftpStepConfig.addNewTransaction()
				: ftpStepConfig.getTransaction());

		addProperty(new TestStepBeanProperty(HOST_PROP_NAME, false, this, "host", this));
		// An empty port is stored as "0" because setPort parses with Integer.parseInt, which
		// throws on an empty string.
		addProperty(new TestStepBeanProperty(PORT_PROP_NAME, false, this, "port", this) {
			@Override
			public void setValue(String value) {
				if (StringUtils.isNullOrEmpty(value)) {
					super.setValue("0");
				} else {
					super.setValue(value);
				}
			}
		});
		addProperty(new TestStepBeanProperty(LOCAL_PATH_PROP_NAME, false, this, "localPath", this));
		addProperty(new TestStepBeanProperty(SERVER_PATH_PROP_NAME, false, this, "serverPath", this));
		addProperty(new TestStepBeanProperty(FILE_NAME_PROP_NAME, false, this, "fileName", this));

	}

	public FTPTransaction getFtpTransaction() {
		return ftpTransaction;
	}

	public PropertyExpansion[] getPropertyExpansions() {
		List<PropertyExpansion> result = new ArrayList<>();

		result.addAll(PropertyExpansionUtils.extractPropertyExpansions(this, this, HOST_PROP_NAME));
		result.addAll(PropertyExpansionUtils.extractPropertyExpansions(this, this, PORT_PROP_NAME));
		result.addAll(PropertyExpansionUtils.extractPropertyExpansions(this, this, LOCAL_PATH_PROP_NAME));
		result.addAll(PropertyExpansionUtils.extractPropertyExpansions(this, this, SERVER_PATH_PROP_NAME));
		result.addAll(PropertyExpansionUtils.extractPropertyExpansions(this, this, FILE_NAME_PROP_NAME));

		return result.toArray(new PropertyExpansion[result.size()]);
	}

	public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
		WsdlTestStepResult result = new WsdlTestStepResult(this);

		// Only host and the three transfer fields are expanded here; user and password are
		// expanded when the connection is made.
		String host = PropertyExpander.expandProperties(testRunContext, getHost());
		String localPath = PropertyExpander.expandProperties(testRunContext, getFtpTransaction().getLocalPath());
		String fileName = PropertyExpander.expandProperties(testRunContext, getFtpTransaction().getFileName());
		// Makes the server path absolute and Unix-style: "in/data" becomes "/in/data", and an
		// empty value becomes "/", which the SFTP workflow treats as the root.
		String serverPath = FilenameUtils
				.separatorsToUnix(FilenameUtils.concat(File.separator, PropertyExpander.expandProperties(testRunContext, getFtpTransaction().getServerPath())));

		// The && skips connecting when a kept session from prepare is in use; a failed connect
		// ends the run without touching either workflow.
		if (shouldEstablishConnection(testRunContext) && !establishConnection(testRunContext)) {
			result.setStatus(FAILED);
			result.addMessage(messages.get("FTPTestStep.EstablishConnection.Connect.Error"));
		} else if (isSftpMode()) {
			runSftpWorkflow(result, host, localPath, fileName, serverPath, testRunContext);
		} else {
			runFtpWorkflow(result, host, localPath, fileName, serverPath, testRunContext);
		}

		// Stored so getIcon keeps showing this outcome after the run.
		lastResult = result;
		setIcon(getLastResultIcon());

		return result;
	}

	private void runFtpWorkflow(WsdlTestStepResult result, String host, String localPath, String fileName,
			String serverPath, TestCaseRunContext testRunContext) {
		try {
			File fileToTransfer = new File(localPath);
			if (!fileToTransfer.exists()) {
				throw new FileNotFoundException(messages.get("FTPTestStep.FileNotFound.Error", localPath));
			}
			log.debug(messages.get("FTPTestStep.StartUploading.Message", localPath, host, getPort()));
			// Changes into the server path, or creates it and then changes into it; the upload
			// below is relative to this working directory.
			if (!ftpClient.changeWorkingDirectory(serverPath)
					&& !(ftpClient.makeDirectory(serverPath) && ftpClient.changeWorkingDirectory(serverPath))) {
				throw new IOException(messages.get("FTPTestStep.CreateDirectory.Fail", serverPath));
			}
			uploadFileFtp(fileToTransfer, fileName);
			checkFtpResult(fileName, result);
		} catch (Exception e) {
			log.error(messages.get("FTPTestStep.Uploading.Error", e.getMessage()));
			// The last server reply is logged as well, because it usually holds the server's own
			// reason for the failure.
			String reply = ftpClient.getReplyString();
			if (reply != null) {
				log.error(messages.get("FTPTestStep.Result.Fail", reply));
			}
			result.setStatus(FAILED);
			result.addMessage(messages.get("FTPTestStep.Uploading.Error", e.getMessage()));
		} finally {
			// Runs in finally so a failed upload still closes a per-run connection.
			if (shouldDisconnect(testRunContext)) {
				disconnect();
			}
		}
	}

	/**
	 * storeFileStream opens the data transfer; bytes are copied in 4096-byte chunks.
	 * try-with-resources closes the output stream before checkFtpResult runs, and the transfer is
	 * only finished once it is closed.
	 */
	private void uploadFileFtp(File file, String destination) throws IOException {
		try (OutputStream outputStream = ftpClient.storeFileStream(destination);
				InputStream fileInputStream = new FileInputStream(file);) {

			byte[] bytesIn = new byte[4096];
			int read;

			while ((read = fileInputStream.read(bytesIn)) != -1) {
				outputStream.write(bytesIn, 0, read);
			}
		}
	}

	/**
	 * completePendingCommand reads the server's final reply for the transfer; true means success.
	 * It must follow the close of the upload stream.
	 */
	private void checkFtpResult(String fileName, WsdlTestStepResult result) throws IOException {
		if (ftpClient.completePendingCommand()) {
			log.info(messages.get("FTPTestStep.Result.Success", fileName));
			result.setStatus(OK);
			result.addMessage(messages.get("FTPTestStep.Result.Success", fileName));
		} else {
			log.error(messages.get("FTPTestStep.Result.Fail", ftpClient.getReplyString()));
			result.setStatus(FAILED);
			result.addMessage(messages.get("FTPTestStep.Result.Fail", ftpClient.getReplyString()));
		}
	}

	private void runSftpWorkflow(WsdlTestStepResult result, String host, String localPath, String fileName,
			String serverPath, TestCaseRunContext testRunContext) {
		try {
			File fileToTransfer = new File(localPath);
			if (!fileToTransfer.exists()) {
				throw new FileNotFoundException(messages.get("FTPTestStep.FileNotFound.Error", localPath));
			}
			// Without a configured name, the uploaded file keeps its local name.
			String uploadedFileName = fileName != null ? fileName : fileToTransfer.getName();
			log.debug(messages.get("FTPTestStep.StartUploading.Message", localPath, host, getPort()));

			// With serverPath "/" and name "a.txt" the destination is "/a.txt". With "/in" the
			// directory is ensured first and the destination is "/in/a.txt".
			String destination = serverPath + uploadedFileName;
			if (!serverPath.equals("/")) {

				createRemoteDirectorySftp(serverPath);
				destination = serverPath + "/" + uploadedFileName;
			}
			uploadFileSftp(fileToTransfer, destination);
			checkSftpResult(destination, uploadedFileName, result);
		} catch (Exception e) {
			log.error(messages.get("FTPTestStep.Uploading.Error", e.getMessage()));
			result.setStatus(FAILED);
			result.addMessage(messages.get("FTPTestStep.Uploading.Error", e.getMessage()));
		} finally {
			if (shouldDisconnect(testRunContext)) {
				disconnect();
			}
		}
	}

	/**
	 * ls serves as an existence check: any exception counts as "missing" and triggers a
	 * single-level mkdir. A failed mkdir becomes an IOException for the workflow's catch.
	 */
	private void createRemoteDirectorySftp(String serverPath) throws IOException {
		try {
			channelSftp.ls(serverPath);
		} catch (Exception e) {
			try {
				channelSftp.mkdir(serverPath);
			} catch (Exception ex) {
				throw new IOException("Failed to create directory: " + serverPath, ex);
			}
		}
	}

	/**
	 * Any failure from put is wrapped in an IOException, so the workflow's catch reports it like
	 * every other upload error.
	 */
	private void uploadFileSftp(File file, String destination) throws IOException {
		try (InputStream fileInputStream = new FileInputStream(file);) {
			channelSftp.put(fileInputStream, destination);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * lstat on the destination confirms the file now exists. A failed lstat becomes an
	 * IOException, and the caller's catch marks the step FAILED.
	 */
	private void checkSftpResult(String destination, String fileName, WsdlTestStepResult result) throws IOException {
		try {
			channelSftp.lstat(destination);
			log.info(messages.get("FTPTestStep.Result.Success", fileName));
			result.setStatus(OK);
			result.addMessage(messages.get("FTPTestStep.Result.Success", fileName));
		} catch (Exception e) {
			throw new IOException(messages.get("FTPTestStep.Result.Fail", e.getMessage()));
		}
	}

	/**
	 * Returns false only when keep-session is on outside the UI, the case where prepare already
	 * connected.
	 */
	private boolean shouldEstablishConnection(TestRunContext context) {
		// if run from ui always reEstablish connection
		if (context.hasProperty(RUN_FROM_UI_CONTEXT_OPTION) || !getKeepSession()) {
			return true;
		}
		return false;
	}

	/**
	 * Same condition as shouldEstablishConnection, but also requires that one of the two
	 * connections is open, so a never-connected client is left alone. Both clients are checked
	 * whatever the mode.
	 */
	private boolean shouldDisconnect(TestRunContext context) {
		// for ui always disconnect
		if (context.hasProperty(RUN_FROM_UI_CONTEXT_OPTION) || !getKeepSession()) {
			if (ftpClient.isConnected() || (channelSftp != null && channelSftp.isConnected())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the client by the current mode. Errors are only logged, so cleanup never changes a
	 * step result or throws out of finally.
	 */
	private void disconnect() {
		try {
			if (isSftpMode()) {
				disconnectSftp();
			} else {
				disconnectFtp();
			}
		} catch (Exception e) {
			log.error(messages.get("FTPTestStep.Disconnect.Error"), e);
		}
	}

	private void disconnectFtp() throws IOException {
		log.debug(messages.get("FTPTestStep.Disconnect.Message"));
		if (ftpClient != null) {
			ftpClient.disconnect();
		}
	}

	/**
	 * The channel is closed before the session that carries it.
	 */
	private void disconnectSftp() {
		log.debug(messages.get("FTPTestStep.Sftp.Disconnect.Message"));
		if (channelSftp != null) {
			channelSftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}

	/**
	 * With keep-session on, one connection is opened here before the runs and reused by each run;
	 * the boolean result is not checked.
	 */
	@Override
	public void prepare(TestCaseRunner testRunner, TestCaseRunContext testRunContext) throws Exception {
		super.prepare(testRunner, testRunContext);

		if (getKeepSession()) {
			establishConnection(testRunContext);
		}
	}

	/**
	 * Closes the kept session at the end, but only if a connection is actually open.
	 */
	@Override
	public void finish(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
		super.finish(testRunner, testRunContext);

		if (getKeepSession() && (ftpClient.isConnected() || (channelSftp != null && channelSftp.isConnected()))) {
			disconnect();
		}
	}

	/**
	 * Drops any open connection whatever keep-session says, and always reports the cancel as
	 * accepted.
	 */
	@Override
	public boolean cancel() {
		disconnect();
		return true;
	}

	/**
	 * The step's XML config has been replaced, so both the step config and the transaction wrapper
	 * are pointed at the new elements.
	 */
	@Override
	public void resetConfigOnMove(TestStepConfig config) {
		super.resetConfigOnMove(config);
		ftpStepConfig = (FTPTestStepConfig) config.getConfig().changeType(FTPTestStepConfig.type);
		ftpTransaction.config = ftpStepConfig.getTransaction();
	}

	private boolean establishConnection(TestCaseRunContext testRunContext) {
		if (isSftpMode()) {
			return establishSftpConnection(testRunContext);
		} else {
			return establishFtpConnection(testRunContext);
		}
	}

	/**
	 * The private key is used as given, without the property expansion applied to host, user and
	 * password.
	 */
	private boolean establishSftpConnection(TestCaseRunContext testRunContext) {

		String host = PropertyExpander.expandProperties(testRunContext, getHost());
		String user = PropertyExpander.expandProperties(testRunContext, getUser());
		String password = PropertyExpander.expandProperties(testRunContext, getPassword());
		String privateKey = getPrivateKey();

		try {
			connect(privateKey, user, password, host);
			return true;
		} catch (Exception e) {
			log.error(messages.get("FTPTestStep.EstablishConnection.Sftp.Connect.Error"), e);
		}
		return false;
	}

	/**
	 * Uses key authentication when a key path is set, otherwise the password. Any JSchException,
	 * from getSession, connect or openChannel, propagates to establishSftpConnection, which logs
	 * it and returns false. The channel can only be opened once the session is connected.
	 */
	private void connect(String privateKey, String user, String password, String host) throws JSchException {

		if (!StringUtils.isNullOrEmpty(privateKey)) {
			// private key in local file, should add
			jsch.addIdentity(privateKey);
			session = jsch.getSession(user, host, Integer.parseInt(getPort()));
			// this will skip host key checking
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();

			if (session.isConnected()) {
				log.debug(messages.get("FTPTestStep.EstablishConnection.Sftp.Connect.PrivateKey"));
			}

		} else {
			// build session
			session = jsch.getSession(user, host, Integer.parseInt(getPort()));
			session.setPassword(password);
			// this will skip host key checking
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();

			if (session.isConnected()) {
				log.debug(messages.get("FTPTestStep.EstablishConnection.Sftp.Connect.Password"));
			}
		}

		// open channel
		channelSftp = (ChannelSftp) session.openChannel("sftp");
		channelSftp.connect();
		log.debug(messages.get("FTPTestStep.EstablishConnection.Sftp.Connect.OK", host, getPort()));
	}

	/**
	 * Passive mode and binary type are set only after a successful login. Binary keeps the
	 * uploaded bytes unchanged, and passive mode has the client open the data connections. A
	 * refused login is logged with the server reply and returns false.
	 */
	private boolean establishFtpConnection(TestCaseRunContext testRunContext) {
		String host = PropertyExpander.expandProperties(testRunContext, getHost());
		String user = PropertyExpander.expandProperties(testRunContext, getUser());
		String password = PropertyExpander.expandProperties(testRunContext, getPassword());
		try {
			ftpClient.connect(host, Integer.parseInt(getPort()));

			log.debug(messages.get("FTPTestStep.EstablishConnection.Connect.OK", host, getPort()));

			if (ftpClient.login(user, password)) {
				log.debug(messages.get("FTPTestStep.EstablishConnection.Login.OK", host));
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				return true;
			}
			log.error(messages.get("FTPTestStep.EstablishConnection.Login.Error", ftpClient.getReplyString()));
			return false;
		} catch (Exception e) {
			log.error(messages.get("FTPTestStep.EstablishConnection.Connect.Error"), e);
		}
		return false;
	}

	@Override
	public ImageIcon getIcon() {
		return getLastResultIcon();
	}

	/**
	 * OK maps to the passed icon and FAILED to the failed icon; any other status, or no run yet,
	 * gives the default icon.
	 */
	protected ImageIcon getLastResultIcon() {
		if (lastResult != null) {
			switch (lastResult.getStatus()) {
			case OK:
				return SVGCollectionManager.getOrCreateImage(ICON_NAME, SVGIconState.PASSED);
			case FAILED:
				return SVGCollectionManager.getOrCreateImage(ICON_NAME, SVGIconState.FAILED);
			default:
				return defaultIcon;
			}
		} else {
			return defaultIcon;
		}
	}

	public String getHost() {
		return ftpStepConfig.getHost();
	}

	/**
	 * Like the other path setters, fires a change event only when the value actually differs
	 * according to StringUtils.sameString.
	 */
	public void setHost(String server) {
		String old = ftpStepConfig.getHost();
		if (!StringUtils.sameString(old, server)) {
			ftpStepConfig.setHost(server);
			firePropertyValueChanged(HOST_NAME_PROPERTY, old, server);
		}
	}

	public String getPort() {
		return String.valueOf(ftpStepConfig.getPort());
	}

	/**
	 * Compares in string form: an old port 21 and an incoming "21" match, so nothing is written or
	 * fired. A non-numeric value throws NumberFormatException.
	 */
	public void setPort(String port) {
		String old = String.valueOf(ftpStepConfig.getPort());
		if (!StringUtils.sameString(old, port)) {
			ftpStepConfig.setPort(Integer.parseInt(port));
			firePropertyValueChanged(PORT_PROPERTY, old, port);
		}
	}

	public String getPassword() {
		return ftpStepConfig.getPassword();
	}

	/**
	 * The user, password, mode, key and keep-session setters write straight to the config without
	 * firing any event.
	 */
	public void setPassword(String password) {
		ftpStepConfig.setPassword(password);
	}

	public String getUser() {
		return ftpStepConfig.getUser();
	}

	public void setUser(String user) {
		ftpStepConfig.setUser(user);
	}

	public String getServerPath() {
		return getFtpTransaction().getServerPath();
	}

	public void setServerPath(String destination) {
		String old = getFtpTransaction().getServerPath();
		if (!StringUtils.sameString(old, destination)) {
			getFtpTransaction().setServerPath(destination);
			firePropertyValueChanged(SERVER_PATH_PROPERTY, old, destination);
		}
	}

	public String getLocalPath() {
		return getFtpTransaction().getLocalPath();
	}

	public void setLocalPath(String localPath) {
		String old = getFtpTransaction().getLocalPath();
		if (!StringUtils.sameString(old, localPath)) {
			getFtpTransaction().setLocalPath(localPath);
			firePropertyValueChanged(LOCAL_PATH_PROPERTY, old, localPath);
		}
	}

	public String getFileName() {
		return getFtpTransaction().getFileName();
	}

	public void setFileName(String fileName) {
		String old = getFtpTransaction().getFileName();
		if (!StringUtils.sameString(old, fileName)) {
			getFtpTransaction().setFileName(fileName);
			firePropertyValueChanged(FILE_NAME_PROPERTY, old, fileName);
		}
	}

	public boolean isSftpMode() {
		return ftpStepConfig.getSftpMode();
	}

	public void setSftpMode(boolean sftpMode) {
		ftpStepConfig.setSftpMode(sftpMode);
	}

	public String getPrivateKey() {
		return ftpStepConfig.getPrivateKey();
	}

	public void setPrivateKey(String privateKey) {
		ftpStepConfig.setPrivateKey(privateKey);
	}

	public boolean getKeepSession() {
		return ftpStepConfig.getKeepSession();
	}

	public void setKeepSession(boolean keepSession) {
		ftpStepConfig.setKeepSession(keepSession);
	}

	/**
	 * Thin view over the transaction config element. Its config field is reassigned by
	 * resetConfigOnMove, so callers should reach it through getFtpTransaction rather than keeping
	 * the config.
	 */
	public class FTPTransaction {
		private FTPTransactionConfig config;

		FTPTransaction(FTPTransactionConfig config) {
			this.config = config;
		}

		public String getServerPath() {
			return config.getServerPath();
		}

		public void setServerPath(String destination) {
			config.setServerPath(destination);
		}

		public String getLocalPath() {
			return config.getLocalPath();
		}

		public void setLocalPath(String localPath) {
			config.setLocalPath(localPath);
		}

		public String getFileName() {
			return config.getFileName();
		}

		public void setFileName(String fileName) {
			config.setFileName(fileName);
		}
	}
}
