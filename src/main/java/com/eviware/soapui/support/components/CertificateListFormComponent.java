/*
 * Manages a Swing panel with two certificate lists: certificates found as X.509 files
 * ("available") and certificates held in the trust store ("whitelisted"). Uploads, Add, Remove and
 * Delete move names between the two list models while keeping three maps in step: display name to
 * file, whitelisted name to trust-store alias, and whitelisted name to original file path. After
 * most changes the available list is written to discovered-certs.json and the path cache to
 * removed-cert-paths.json, both in the .readyapi folder under user.home. Trust-store changes go
 * through ReadyApiTrustManagerFactory, and the trust managers are reloaded after each change.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.google.gson.Gson;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.PreferenceStyle;
import com.welvitro.ready.ui.style.integrations.IntegrationPanelStyle;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import net.miginfocom.swing.MigLayout;

/**
 * Form component whose value, through setValue and getValue, is the available list as StringList
 * XML; it also acts as the action listener of the Whitelist button.
 */
public class CertificateListFormComponent extends JPanel implements JFormComponent, ActionListener {

	/**
	 * Fixed row height in pixels for both lists.
	 */
	private static final int CELL_HEIGHT = 18;
	private static final String CERTIFICATE_ADDED_TO_FILE_SUCCESS = "Certificate has been successfully added to the file.";
	private static final String TITLE = "Add...";
	public static final String WHITELIST_CERTIFICATES = "Whitelisted Certificates:";
	public static final String AVAILABLE_CERTIFICATES = "Available Certificates:";
	public static final String UPLOAD_CERTIFICATE_PEM_CRT = "Upload Certificate (.pem/.crt):";
	private DefaultListModel<String> availableListModel;
	private DefaultListModel<String> whitelistedListModel;
	private JList<String> availableList;
	private JList<String> whitelistedList;
	private CommonJScrollPane availableScrollPane;
	private CommonJScrollPane whitelistedScrollPane;
	private JButton addButton;
	private JButton removeButton;
	private JButton detailsButton;
	private JButton deleteButton;
	private JButton whitelistButton;
	private JComponent rightComponent;
	/**
	 * Maps each whitelisted display name (the certificate's CN) to its trust-store alias; it is
	 * filled from the trust store at startup and by Add.
	 */
	private Map<String, String> aliasMap = new HashMap<>();
	/**
	 * Maps each available display name to its certificate file; list entries without a mapping are
	 * skipped by saveDiscoveredCerts and rejected by Add.
	 */
	private Map<String, File> availableCertFiles = new HashMap<>();
	/**
	 * Keyed by CN, this holds the file path a certificate was whitelisted from, so Remove can put
	 * it back in the available list; it is persisted to removed-cert-paths.json.
	 */
	private final Map<String, String> removedCertPaths = new HashMap<>();



	public CertificateListFormComponent() {

		// One column of full-width rows: the upload panel on top, then the three-part list panel.
		super(new MigLayout("insets 10 0 0 0, gap 10, wrap 1", "[left, grow, fill]", "[]10[]"));
		// The upload component must exist before createUploadPanel runs, because that panel embeds
		// it.
		rightComponent = getCustomFileFormComponent();

		setBackground(PreferenceStyle.MAIN_PANEL_BACKGROUND);
		rightComponent.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

		availableListModel = new DefaultListModel<String>();
		whitelistedListModel = new DefaultListModel<String>();

		// Runs before the JLists are built, since it needs only the models.
		reloadAvailableCertificates();
		availableList = createList(availableListModel, "Available certificates");
		whitelistedList = createList(whitelistedListModel, "Whitelisted certificates");

		// The scroll panes must exist before createTriplePanel, which places them.
		availableScrollPane = createScrollPane(availableList);
		whitelistedScrollPane = createScrollPane(whitelistedList);

		add(createUploadPanel(), "growx");
		add(createTriplePanel(), "grow");

		// The path cache is loaded before the trust store is read, so Remove can use paths saved
		// in earlier sessions.
		loadRemovedCertPaths();

		loadWhitelistedCertificates();

		// Each time the panel is added to a visible hierarchy, the available list is rebuilt from
		// the discovered-certificate store, which picks up changes made elsewhere.
		this.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				reloadAvailableCertificates();
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {

			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	/**
	 * Clears the available model and refills it with discovered entries whose file still exists;
	 * entries with missing files are dropped from the list. The file map is only added to here, so
	 * names from earlier loads stay mapped.
	 */
	public void reloadAvailableCertificates() {
		availableListModel.clear();
		List<DiscoveredCert> discoveredCerts = CertUtils.loadDiscoveredCerts();
		for (DiscoveredCert discovered : discoveredCerts) {
			String name = discovered.getDisplayName();
			String path = discovered.getFilePath();
			File file = new File(path);
			if (file.exists()) {
				availableListModel.addElement(name);
				availableCertFiles.put(name, file);
			}
		}
	}

	private void addToRemovedCache(String name, String path) {
		removedCertPaths.put(name, path);
	}

	/**
	 * Rebuilds the discovered list from the available model in list order, pairing each name with
	 * its file's absolute path, and overwrites the JSON file. Names with no file mapping are left
	 * out. Write errors are only printed.
	 */
	private void saveDiscoveredCerts() {
		List<DiscoveredCert> discoveredCerts = new ArrayList<>();
		for (int i = 0; i < availableListModel.size(); i++) {
			String displayName = availableListModel.get(i);
			File file = availableCertFiles.get(displayName);
			if (file != null) {
				discoveredCerts.add(new DiscoveredCert(displayName, file.getAbsolutePath()));
			}
		}

		Path path = Paths.get(System.getProperty("user.home"), ".readyapi", "discovered-certs.json");
		try (Writer writer = Files.newBufferedWriter(path)) {
			new Gson().toJson(discoveredCerts, writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the file chooser. For each selected file that passes
	 * CertUtils.isValidCertificateFile, it parses the file as X.509 and adds it under a unique
	 * name. It then saves once and reports how many files were added.
	 */
	private CustomFileFormComponent getCustomFileFormComponent() {
		CustomFileFormComponent uploadComponent = new CustomFileFormComponent("Select certificate(s) to upload");

		uploadComponent.setCertificateFilesSelectedListener(files -> {
			if (files == null || files.isEmpty()) {
				UISupport.showInfoMessage("No certificate files selected.", "Info");
				return;
			}

			int successCount = 0;

			for (File file : files) {
				if (!CertUtils.isValidCertificateFile(file)) {
					continue;
				}

				try {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					try (FileInputStream fis = new FileInputStream(file)) {
						X509Certificate cert = (X509Certificate) cf.generateCertificate(fis);

						String cn = extractCommonName(cert.getSubjectX500Principal().getName());
						// Uses the subject CN as the name, or the file name when the CN is blank.
						String displayName = (cn != null && !cn.trim().isEmpty()) ? cn : file.getName();
						int suffix = 1;
						// If the name is taken, a counter is appended to the CN until the name is
						// unique, for example "Test CA" becoming "Test CA (1)" and then "Test CA
						// (2)".
						while (availableCertFiles.containsKey(displayName)) {
							displayName = cn + " (" + (suffix++) + ")";
						}

						availableCertFiles.put(displayName, file);
						availableListModel.addElement(displayName);
					}

					successCount++;
				} catch (Exception ex) {
					ex.printStackTrace();
					UISupport.showErrorMessage("Failed to process certificate: " + file.getName());
				}
			}

			// Saves even when nothing was added, which rewrites the file from the current model.
			saveDiscoveredCerts();

			if (successCount == 1) {
				UISupport.showInfoMessage("1 certificate added successfully. Please restart the application for the changes to take effect.", "Success");
			} else if (successCount > 1) {
				UISupport.showInfoMessage(successCount + " certificates added successfully. Please restart the application for the changes to take effect.", "Success");
			} else {
				UISupport.showInfoMessage("No valid certificate files were added.", "Warning");
			}
		});

		return uploadComponent;
	}

	/**
	 * Creates a styled list. Its second listener clears the other list's selection, so at most one
	 * list has a selection at a time; Delete and Details rely on this to know which list to act
	 * on.
	 */
	private JList<String> createList(DefaultListModel<String> model, String tooltip) {
		JList<String> jList = new JList<String>(model);
		jList.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
		jList.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
		jList.setToolTipText(tooltip);
		jList.setFixedCellHeight(CELL_HEIGHT);
		jList.addListSelectionListener(e -> setButtonState());
		jList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && jList.getSelectedIndex() != -1) {
				// The comparison uses the fields when the event fires, after the constructor has
				// assigned both lists, not while this method is running.
				if (jList == availableList && whitelistedList.getSelectedIndex() != -1) {
					whitelistedList.clearSelection();
				} else if (jList == whitelistedList && availableList.getSelectedIndex() != -1) {
					availableList.clearSelection();
				}
			}
			setButtonState();
		});
		return jList;
	}

	/**
	 * Shows a modal dialog with subject, issuer, validity and fingerprint sections. setVisible
	 * blocks until the dialog is closed.
	 */
	private void showCertificateDialog(X509Certificate cert) {

		JDialog dialog = new JDialog(UISupport.getMainFrame(), "Certificate Details", true);
		dialog.setMinimumSize(new Dimension(600, 600));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		X500Principal subject = cert.getSubjectX500Principal();
		// Subject fields that are not in the DN show a placeholder instead of being left out, so
		// every section always has three rows.
		Map<String, String> subjectFields = parseX500Principal(subject.getName());
		String[][] subjectRows = {
				{"Common Name (CN)", subjectFields.getOrDefault("CN", "<Not Part Of Certificate>")},
				{"Organization (O)", subjectFields.getOrDefault("O", "<Not Part Of Certificate>")},
				{"Organizational Unit (OU)", subjectFields.getOrDefault("OU", "<Not Part Of Certificate>")}
		};
		panel.add(createKeyValueSection("Issued To", subjectRows));
		panel.add(Box.createVerticalStrut(20));


		X500Principal issuer = cert.getIssuerX500Principal();
		Map<String, String> issuerFields = parseX500Principal(issuer.getName());
		String[][] issuerRows = {
				{"Common Name (CN)", issuerFields.getOrDefault("CN", "<Not Part Of Certificate>")},
				{"Organization (O)", issuerFields.getOrDefault("O", "<Not Part Of Certificate>")},
				{"Organizational Unit (OU)", issuerFields.getOrDefault("OU", "<Not Part Of Certificate>")}
		};
		panel.add(createKeyValueSection("Issued By", issuerRows));
		panel.add(Box.createVerticalStrut(20));

		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");

		String[][] validityRows = {
				{"Issued On", dateFormat.format(cert.getNotBefore())},
				{"Expires On", dateFormat.format(cert.getNotAfter())}
		};
		panel.add(createKeyValueSection("Validity Period", validityRows));
		panel.add(Box.createVerticalStrut(20));

		// === SHA-256 Fingerprints ===
		try {
			String sha256Fingerprint = getSha256Fingerprint(cert);
			String[][] fingerprintRows = {
					{"Certificate", sha256Fingerprint},
					{"Public Key", cert.getPublicKey().getAlgorithm() + " (" + cert.getPublicKey().getFormat() + ")"}
			};
			panel.add(createKeyValueSection("SHA-256 Fingerprints", fingerprintRows));
		} catch (Exception e) {
			String[][] fallbackRows = {
					{"Certificate", "⚠ Failed to generate fingerprint"},
					{"Public Key", "⚠ Not available"}
			};
			panel.add(createKeyValueSection("SHA-256 Fingerprints", fallbackRows));
		}

		dialog.setContentPane(new JScrollPane(panel));
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	/**
	 * Splits an RFC 2253 name from getName() on commas, then splits each part at its first '='.
	 * For example, "CN=Test CA,O=Org" gives {CN=Test CA, O=Org}. Parts with no '=' are skipped,
	 * and a repeated key keeps its last value.
	 */
	private Map<String, String> parseX500Principal(String dn) {
		Map<String, String> result = new HashMap<>();
		for (String part : dn.split(",")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2) {
				result.put(kv[0], kv[1]);
			}
		}
		return result;
	}

	/**
	 * Hashes the DER encoding with SHA-256 and prints each of the 32 bytes as two uppercase hex
	 * digits followed by a colon. The trailing colon is then cut, which gives 95 characters such
	 * as "AB:CD:…:EF".
	 */
	private String getSha256Fingerprint(X509Certificate cert) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] encoded = cert.getEncoded();
		byte[] digest = md.digest(encoded);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02X:", b));
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Lays out a bold header over a two-column grid. Key labels are fixed at 200 pixels wide, and
	 * the value column takes the extra width. gridy goes up by one for each pair, so rows stack in
	 * array order.
	 */
	private JPanel createKeyValueSection(String header, String[][] rows) {
		JPanel sectionPanel = new JPanel();
		sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
		sectionPanel.setOpaque(false);
		sectionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel headerLabel = new JLabel(header);
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
		sectionPanel.add(headerLabel);

		JPanel rowPanel = new JPanel(new GridBagLayout());
		rowPanel.setOpaque(false);
		rowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 20, 2, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;

		for (String[] pair : rows) {
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;

			JLabel labelKey = new JLabel(pair[0] + ":");
			labelKey.setPreferredSize(new Dimension(200, labelKey.getPreferredSize().height));
			rowPanel.add(labelKey, gbc);

			gbc.gridx = 1;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			JLabel labelValue = new JLabel(pair[1]);
			rowPanel.add(labelValue, gbc);

			gbc.gridy++;
		}

		sectionPanel.add(rowPanel);
		return sectionPanel;
	}


	private CommonJScrollPane createScrollPane(JList<String> list) {
		CommonJScrollPane pane = new CommonJScrollPane(list);
		pane.setBorder(BorderFactory.createLineBorder(GlobalStyles.TextField.BORDER_COLOR));
		// The vertical scrollbar is always shown, so both lists keep the same width whether or not
		// they overflow.
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		pane.setPreferredSize(new Dimension(250, 200));
		return pane;
	}

	private JPanel createUploadPanel() {
		JPanel panel = new JPanel(new MigLayout("insets 0, gap 0, wrap 1", "[grow]"));
		stylePanel(panel);
		JLabel title = new JLabel(UPLOAD_CERTIFICATE_PEM_CRT);
		title.setForeground(IntegrationPanelStyle.OFFLINE_PANEL_TEXT_COLOR);
		panel.add(title, "gapbottom 5");
		panel.add(rightComponent, "growx");
		return panel;
	}

	private JPanel createTriplePanel() {
		// Three columns: the two list panels grow to share the width, and the button column keeps
		// its preferred width.
		JPanel panel = new JPanel(new MigLayout("insets 0, gap 0", "[grow,fill][pref!][grow,fill]", "[]5[]"));
		stylePanel(panel);

		// The Whitelist button's action runs actionPerformed; setButtonState enables it only while
		// a whitelisted entry is selected.
		whitelistButton = ButtonFactory.createPreferenceButton().withText("Whitelist");
		whitelistButton.addActionListener(this);

		JPanel leftPanel = new JPanel(new MigLayout("wrap 0, insets 0", "[grow,fill]", "[]8[grow]"));
		stylePanel(leftPanel);
		JLabel availableLabel = new JLabel(AVAILABLE_CERTIFICATES);
		availableLabel.setForeground(IntegrationPanelStyle.OFFLINE_PANEL_TEXT_COLOR);
		leftPanel.add(availableLabel);
		leftPanel.add(availableScrollPane, "growy, pushy, gapright 10");

		// A top inset of 23 pixels places the buttons below the level of the list labels.
		JPanel middlePanel = new JPanel(new MigLayout("insets 23 0 0 0, wrap 1, gapy 8", "[fill, 100%]"));
		stylePanel(middlePanel);

		addButton = ButtonFactory.createPreferenceButton().withText("Add >");
		removeButton = ButtonFactory.createPreferenceButton().withText("< Remove");
		detailsButton = ButtonFactory.createPreferenceButton().withText("Details");
		deleteButton = ButtonFactory.createPreferenceButton().withText("Delete");

		addButton.addActionListener(e -> handleAddCertificate());
		removeButton.addActionListener(e -> handleRemoveCertificate());
		detailsButton.addActionListener(e -> handleShowDetails());
		deleteButton.addActionListener(e -> handleDeleteCertificate());

		middlePanel.add(addButton);
		middlePanel.add(removeButton);
		middlePanel.add(detailsButton);
		middlePanel.add(deleteButton);


		JPanel rightPanel = new JPanel(new MigLayout("wrap 0, insets 0", "[grow,fill]", "[]8[grow]"));
		stylePanel(rightPanel);
		JLabel whitelistedLabel = new JLabel(WHITELIST_CERTIFICATES);
		whitelistedLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
		whitelistedLabel.setForeground(IntegrationPanelStyle.OFFLINE_PANEL_TEXT_COLOR);
		rightPanel.add(whitelistedLabel, "aligny top");
		rightPanel.add(whitelistedScrollPane, "growy, pushy, gapleft 10");

		panel.add(leftPanel, "growy, pushy");
		panel.add(middlePanel, "top");
		panel.add(rightPanel, "growy, pushy");

		// Called last, after whitelistButton exists, since setButtonState uses it.
		setButtonState();
		return panel;
	}

	/**
	 * Deletes the selected entry, checking the available list first. For a whitelisted entry with
	 * a known alias, the certificate is removed from the trust store first; if that fails, the
	 * method returns and the list is left as it was. For an available entry, only the list entry
	 * and its file mapping are dropped and the JSON is rewritten; the file itself is left on disk.
	 */
	private void handleDeleteCertificate() {
		int selectedIndex = -1;
		String certDisplayName = null;
		DefaultListModel<String> targetModel = null;

		if (availableList.getSelectedIndex() != -1) {
			selectedIndex = availableList.getSelectedIndex();
			certDisplayName = availableListModel.getElementAt(selectedIndex);
			targetModel = availableListModel;
		} else if (whitelistedList.getSelectedIndex() != -1) {
			selectedIndex = whitelistedList.getSelectedIndex();
			certDisplayName = whitelistedListModel.getElementAt(selectedIndex);
			targetModel = whitelistedListModel;
		}

		if (certDisplayName == null || targetModel == null) {
			UISupport.showInfoMessage("Please select a certificate from a list to delete.", "No Selection");
			return;
		}

		boolean confirm = UISupport.confirm("Are you sure you want to delete " + certDisplayName + " certificate?", "Delete certificate");
		if (!confirm) return;


		String alias = targetModel == whitelistedListModel ? aliasMap.get(certDisplayName) : null;
		if (alias != null) {
			try {
				ReadyApiTrustManagerFactory.removeCertificate(alias);
				ReadyApiTrustManagerFactory.reloadTrustManagers();
				aliasMap.remove(certDisplayName);
			} catch (Exception e) {
				e.printStackTrace();
				UISupport.showErrorMessage("Failed to remove certificate: " + certDisplayName);
				return;
			}
		}


		targetModel.remove(selectedIndex);

		if (targetModel == availableListModel) {
			availableCertFiles.remove(certDisplayName);
			saveDiscoveredCerts();
		}

		setButtonState();
	}

	/**
	 * Tries the available selection first and shows the file's certificate. Otherwise it shows the
	 * whitelisted selection from the trust store using its alias. The prompt appears only when
	 * neither gives a certificate.
	 */
	private void handleShowDetails() {
		if (availableList.getSelectedValue() != null) {
			String selectedCert = availableList.getSelectedValue();
			File certFile = availableCertFiles.get(selectedCert);
			if (certFile != null && certFile.exists()) {
				showCertificateDialogFromFile(certFile);
				return;
			}
		}
		if (whitelistedList.getSelectedValue() != null) {
			String selectedCert = whitelistedList.getSelectedValue();
			String alias = aliasMap.get(selectedCert);
			if (alias != null) {
				showCertificateDialogFromTrustStore(alias);
				return;
			}
		}
		UISupport.showInfoMessage("Please select a certificate from either list to view details.", "No Selection");

	}

	private void showCertificateDialogFromFile(File file) {
		try (FileInputStream fis = new FileInputStream(file)) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(fis);
			showCertificateDialog(cert);
		} catch (Exception e) {
			e.printStackTrace();
			UISupport.showErrorMessage("Failed to read certificate from file: " + file.getName());
		}
	}

	/**
	 * Loads a new key store of the default type from the cacerts used by
	 * ReadyApiTrustManagerFactory, so the certificate shown is the one actually stored under the
	 * alias.
	 */
	private void showCertificateDialogFromTrustStore(String alias) {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			ReadyApiTrustManagerFactory.loadReadyApiCacerts(trustStore);
			Certificate cert = trustStore.getCertificate(alias);
			if (cert instanceof X509Certificate) {
				showCertificateDialog((X509Certificate) cert);
			} else {
				UISupport.showErrorMessage("Certificate not found or invalid format.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			UISupport.showErrorMessage("Failed to read certificate from TrustStore.");
		}
	}

	/**
	 * Whitelists the selected available certificate. The file is parsed only to get its CN, and
	 * ReadyApiTrustManagerFactory stores it and returns the alias. The entry then moves to the
	 * whitelisted list under that CN, so "Test CA (1)" is shown there as "Test CA". The file path
	 * is cached under the CN for a later Remove. Both JSON files are saved before the trust
	 * managers are reloaded.
	 */
	private void handleAddCertificate() {
		int selectedIndex = availableList.getSelectedIndex();

		if (selectedIndex == -1) {
			UISupport.showInfoMessage("Please select a certificate from the available list to whitelist.", "Warning");
			return;
		}

		String certDisplayName = availableListModel.getElementAt(selectedIndex);
		File certFile = availableCertFiles.get(certDisplayName);

		if (certFile == null || !certFile.exists()) {
			UISupport.showErrorMessage("Certificate file not found: " + certDisplayName);
			return;
		}

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert;
			try (FileInputStream fis = new FileInputStream(certFile)) {
				cert = (X509Certificate) cf.generateCertificate(fis);
			}

			String cn = extractCommonName(cert.getSubjectX500Principal().getName());

			String alias = ReadyApiTrustManagerFactory.addCertificate(certFile);
			// Keyed by CN, so whitelisting two certificates with the same CN leaves only the later
			// alias in the map.
			aliasMap.put(cn, alias);

			whitelistedListModel.addElement(cn);
			availableListModel.removeElementAt(selectedIndex);

			availableCertFiles.remove(certDisplayName);
			addToRemovedCache(cn, certFile.getAbsolutePath());
			saveRemovedCertPaths();
			saveDiscoveredCerts();
			setButtonState();

			ReadyApiTrustManagerFactory.reloadTrustManagers();

		} catch (Exception ex) {
			ex.printStackTrace();
			UISupport.showErrorMessage("Failed to add certificate to TrustStore: " + certDisplayName);
		}
	}

	/**
	 * Merges the saved path cache into the in-memory map. If the file is absent, the map stays
	 * empty. Gson reads the JSON object into a raw Map, so its values are whatever the JSON holds.
	 */
	private void loadRemovedCertPaths() {
		Path path = Paths.get(System.getProperty("user.home"), ".readyapi", "removed-cert-paths.json");
		if (!Files.exists(path)) return;

		try (InputStream in = Files.newInputStream(path)) {
			Map<String, String> loaded = new Gson().fromJson(new InputStreamReader(in), Map.class);
			if (loaded != null) {
				removedCertPaths.putAll(loaded);
			}
		} catch (IOException e) {
			e.printStackTrace();
			UISupport.showErrorMessage("Failed to load removed certificate paths.");
		}
	}

	/**
	 * Removes the selected whitelisted entry. Its alias, if known, is deleted from the trust store
	 * first; on failure the method returns and nothing else changes. It then looks for the
	 * original file so the entry can return to the available list. If no existing file is found,
	 * the entry is dropped from the whitelist without reappearing.
	 */
	private void handleRemoveCertificate() {
		int selectedIndex = whitelistedList.getSelectedIndex();
		if (selectedIndex == -1) {
			UISupport.showInfoMessage("Please select a certificate from the whitelisted list to remove.", "Warning");
			return;
		}

		String certEntry = whitelistedListModel.getElementAt(selectedIndex);
		String alias = aliasMap.get(certEntry);

		if (alias != null) {
			try {
				ReadyApiTrustManagerFactory.removeCertificate(alias);
				ReadyApiTrustManagerFactory.reloadTrustManagers();
				aliasMap.remove(certEntry);
			} catch (Exception e) {
				e.printStackTrace();
				UISupport.showErrorMessage("Failed to remove certificate from TrustStore: " + certEntry);
				return;
			}
		}

		File originalFile = null;

		// Step 1: Check cache first
		String removedPath = removedCertPaths.get(certEntry);
		if (removedPath != null) {
			originalFile = new File(removedPath);
		}

		// Step 2: If not found, check discovered certs (json)
		if (originalFile == null || !originalFile.exists()) {
			for (DiscoveredCert cert : CertUtils.loadDiscoveredCerts()) {
				File file = new File(cert.getFilePath());
				// A discovered entry matches if its file exists and its file name equals the
				// entry, or if its display name equals the entry.
				if ((file.exists() && file.getName().equals(certEntry)) || cert.getDisplayName().equals(certEntry)) {
					originalFile = file;
					break;
				}
			}
		}

		// Step 3: Re-add to available list if found
		if (originalFile != null && originalFile.exists()) {
			// The entry returns to the available list under the whitelisted name (the CN), not
			// under any earlier suffixed name.
			availableCertFiles.put(certEntry, originalFile);
			availableListModel.addElement(certEntry);
		}

		whitelistedListModel.removeElementAt(selectedIndex);
		saveDiscoveredCerts();
		setButtonState();
	}


	/**
	 * Lists only trust-store entries whose alias starts with "user_cert_" and that hold an X.509
	 * certificate, shown by CN. Any failure while loading gives one error message and leaves
	 * whatever was already added.
	 */
	private void loadWhitelistedCertificates() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			ReadyApiTrustManagerFactory.loadReadyApiCacerts(trustStore);

			Enumeration<String> aliases = trustStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();

				Certificate cert = trustStore.getCertificate(alias);
				if (cert instanceof X509Certificate && alias.startsWith("user_cert_")) {
					X509Certificate x509 = (X509Certificate) cert;
					String cn = extractCommonName(x509.getSubjectX500Principal().getName());
					whitelistedListModel.addElement(cn);
					aliasMap.put(cn, alias);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UISupport.showErrorMessage("Failed to load trusted certificates.");
		}
	}

	private void saveRemovedCertPaths() {
		Path path = Paths.get(System.getProperty("user.home"), ".readyapi", "removed-cert-paths.json");
		try (Writer writer = Files.newBufferedWriter(path)) {
			new Gson().toJson(removedCertPaths, writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text after "CN=" in the first part that starts with it, so "CN=Test CA,O=Org"
	 * gives "Test CA". If there is no CN part, the whole DN is returned, so a name is never empty
	 * because of a missing CN.
	 */
	private String extractCommonName(String distinguishedName) {
		for (String part : distinguishedName.split(",")) {
			part = part.trim();
			if (part.startsWith("CN=")) {
				return part.substring(3);
			}
		}
		return distinguishedName;
	}

	@Override
	public void setValue(String value) {
		availableListModel.clear();
		try {
			StringList stringList = StringList.fromXml(value);
			for (String file : stringList.toStringArray()) {
				if (file.trim().isEmpty()) {
					continue;
				}
				availableListModel.addElement(file);
			}
		} catch (Exception e) {
			Logging.logError(e);
		}
	}

	@Override
	public String getValue() {
		// Serializes the available names in list order; whitelisted entries are not part of the
		// value.
		return new StringList(availableListModel.toArray()).toXml();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String value = UISupport.prompt(CERTIFICATE_ADDED_TO_FILE_SUCCESS, TITLE, "");
		if (value != null) {
			whitelistedListModel.addElement(value);
		}
	}

	public void setButtonState() {
		whitelistButton.setEnabled(whitelistedList.getSelectedIndex() != -1);
	}

	private void stylePanel(JComponent panel) {
		panel.setBackground(PreferenceStyle.MAIN_PANEL_BACKGROUND);
	}
}
