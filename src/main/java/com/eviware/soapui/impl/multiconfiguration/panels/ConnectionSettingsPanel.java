/*
 * Builds and manages a Swing form for editing Kafka connection settings: an optional schema
 * registry section, a publish properties table, and subscribe options with close conditions.
 * populate reads a settings holder and creates the sections its settings type asks for, keeping
 * each widget in a field. reloadSettings, validateSettings, isUserMadeChanges and saveSettings
 * then work on those same fields, so populate must run first for every section they touch.
 * Property tables edit a parsed copy of the stored properties, which saveSettings writes back only
 * after validation passes. Numeric subscribe fields accept either an integer or a whole ${...}
 * expression, and each is stored through a matching property or value setter.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.AuthRepository.AuthOptionsProvider;
import com.eviware.soapui.impl.multiconfiguration.ConnectionSettingTools;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublishConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscribeConnectionSettings;
import com.eviware.soapui.impl.support.AuthProfilesComboBoxModel;
import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTable;
import com.eviware.soapui.impl.wsdl.support.MapTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.JUndoableTextField;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.PropertiesTable;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.combobox.StyledComboBoxUIRenderer;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

import org.apache.xmlbeans.XmlException;

/**
 * Lays out its sections in a GridBagLayout, one per row, as populate adds them.
 */
public class ConnectionSettingsPanel extends JPanel {
	private static final String CONFLUENT_SETTINGS_LABEL = "Confluent Settings";
	private static final String SCHEMA_REGISTRY_URL_LABEL = "Schema Registry URL";
	private static final String SCHEMA_REGISTRY_AUTH_LABEL = "Registry Authorization";
	private static final String SUBSCRIBE_SETTINGS_LABEL = "Subscribe Settings";
	private static final String PUBLISH_SETTINGS_LABEL = "Publish Settings";
	private static final String CLOSE_SUBSCRIPTION_WHEN_LABEL = "Close Subscription When";
	private static final String ANY_CONDITION_RADIO_BUTTON_TEXT = "Any of the following is true";
	private static final String ALL_CONDITIONS_RADIO_BUTTON_TEXT = "All of the following are true";
	private static final String IDLE_TIME_LABEL = "Idle Time";
	private static final String MESSAGES_RECEIVED_LABEL = "Messages Received";
	/**
	 * Hint shown beside the messages field; validateSettings passes the same 500 as a limit.
	 */
	private static final String MAX_MESSAGES_RECEIVED_LABEL = "max 500";
	private static final String RUN_TIME_LABEL = "Run Time";
	private static final String SECONDS_LABEL = "sec";
	private static final String IGNORE_MESSAGES_SENT_WHILE_DISCONNECTED = "Ignore messages sent while disconnected";

	/**
	 * Source of the auth profiles listed in the registry authorization combo box, through
	 * AuthProfilesComboBoxModel.
	 */
	private final AuthOptionsProvider authOptionsProvider;

	/**
	 * Editable copy of the subscribe connection properties, shown by subscribePropertiesTable;
	 * null until the subscribe section is built, and also null if parsing the copy failed.
	 */
	private MutableTestPropertyHolder subscribePropertiesHolder;
	/**
	 * Either a PropertyHolderTable or an empty JPanel placeholder; reloadSettings refreshes it
	 * only in the first case.
	 */
	private JComponent subscribePropertiesTable;

	/**
	 * Publish counterpart of the subscribe holder and table pair, with the same null and
	 * placeholder rules.
	 */
	private MutableTestPropertyHolder publishPropertiesHolder;
	private JComponent publishPropertiesTable;

	/**
	 * Exists only after populate built the Confluent section, which happens when
	 * showConfluentSettings is true; saveSettings and isUserMadeChanges read it under that same
	 * condition.
	 */
	private TextField schemaRegistryUrlTextField;
	private ComboBox<?> schemaRegistryAuthProfileField;

	/**
	 * Both radio buttons share one ButtonGroup, so only one is selected at a time; a selected
	 * all-conditions button stores ALL_CONDITIONS, otherwise ANY_CONDITION is stored.
	 */
	private JRadioButton anyConditionRadioButton;
	private JRadioButton allConditionsRadioButton;

	/**
	 * Condition fields hold either an integer as text or a whole ${...} expression, as told apart
	 * by PROPERTY_PATTERN_REGEX.
	 */
	private TextField idleTimeTextField;
	private TextField messagesReceivedTextField;
	private TextField runTimeTextField;

	/**
	 * Created in buildSubscribeSettingsPanel before buildSubscribeConditionsPanel runs, since that
	 * method also sets its state.
	 */
	private JCheckBox ignoreMessagesBeforeConnect;

	// Matches a property expansion such as ${propertyName}
	public static final String PROPERTY_PATTERN_REGEX = "\\$\\{[^}]+}";

	/**
	 * Only the layout and provider are set here; the visible sections are added later by populate.
	 */
	public ConnectionSettingsPanel(AuthOptionsProvider authOptionsProvider) {
		setLayout(new GridBagLayout());
		this.authOptionsProvider = authOptionsProvider;
	}

	private JPanel buildConfluentSettingsPanel(KafkaCommonConnectionSettings  settingsHolder) {
		// Two columns, label then field, with 12 pixel gaps between columns and rows.
		JPanel confluentSettingsPanel = new JPanel(new MigLayout("wrap 2", "0[]12[fill]0", "0[]12[]12"));
		confluentSettingsPanel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

		confluentSettingsPanel.add(LabelFactory.createDefaultLabel(SCHEMA_REGISTRY_URL_LABEL));

		// The URL field has a fixed width of 437 pixels.
		schemaRegistryUrlTextField = TextFieldFactory.createTextField().withWidth(437);
		styleTextField(schemaRegistryUrlTextField);
		confluentSettingsPanel.add(schemaRegistryUrlTextField);

		schemaRegistryUrlTextField.setText(settingsHolder.getSchemaRegistryUrl());

		confluentSettingsPanel.add(LabelFactory.createDefaultLabel(SCHEMA_REGISTRY_AUTH_LABEL));

		// The combo box lists profiles from authOptionsProvider; its renderer is cast to
		// StyledComboBoxUIRenderer, so any other renderer type throws ClassCastException here.
		schemaRegistryAuthProfileField = ComboBoxFactory.createAuthComboBox(new AuthProfilesComboBoxModel(authOptionsProvider), SCHEMA_REGISTRY_AUTH_LABEL).withXSSize();
		StyledComboBoxUIRenderer renderer = (StyledComboBoxUIRenderer)schemaRegistryAuthProfileField.getRenderer();
		renderer.setEmptyBorder(ConnectionSettingsStyle.REGISTRY_AUTH_COMBOBOX_BORDER);

		// A one-cell GridLayout stretches the combo box to the wrapper's full size, and the
		// wrapper sits in the fill column of the grid.
		JPanel container = new JPanel(new GridLayout());
		container.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
		container.add(schemaRegistryAuthProfileField);
		confluentSettingsPanel.add(container);

		// Must run after the combo box exists; an empty or null profile selects the
		// no-authorization entry.
		setSelectedAuthProfile(settingsHolder.getSchemaRegistryAuthProfile());

		// The semibold heading sits above the two-column grid in a single wrapping column.
		JPanel result = new JPanel(new MigLayout("wrap", "0[]0", "4[]10[]0"));
		result.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
		result.add(LabelFactory.createSemiboldLabel(CONFLUENT_SETTINGS_LABEL));
		result.add(confluentSettingsPanel);

		return result;
	}

	/**
	 * Reads the stored subscribe properties into a fresh holder and shows them in a table of fixed
	 * height.
	 */
	private JPanel buildSubscribeSettingTablePanel(KafkaSubscribeConnectionSettings  settingsHolder, @Nullable PropertyExpansionContext context){
		JPanel result = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]8[]12"));
		result.add(LabelFactory.createSemiboldLabel(SUBSCRIBE_SETTINGS_LABEL));

		// The holder and table are kept in fields so reloadSettings, saveSettings and
		// isUserMadeChanges can reach them later.
		subscribePropertiesHolder = createPropertyHolder(settingsHolder.getSubscribeConnectionProperties());
		subscribePropertiesTable = createPropertyTableComponent(subscribePropertiesHolder, context);
		// The exclamation mark in "height 100!" fixes the table at 100 pixels instead of letting
		// it grow.
		result.add(subscribePropertiesTable, String.format("height %d!", 100));
		result.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

		return result;
	}

	private JPanel buildSubscribeCloseWhenPanel(KafkaSubscribeConnectionSettings settingsHolder) {
		JPanel result = new JPanel(new MigLayout("wrap", "0[]0", "0[]11[]8[]11"));
		result.add(LabelFactory.createSemiboldLabel(CLOSE_SUBSCRIPTION_WHEN_LABEL));

		anyConditionRadioButton = ButtonFactory.createRadioButton(ANY_CONDITION_RADIO_BUTTON_TEXT);
		allConditionsRadioButton = ButtonFactory.createRadioButton(ALL_CONDITIONS_RADIO_BUTTON_TEXT);

		ButtonGroup conditionTypeButtonGroup = new ButtonGroup();
		conditionTypeButtonGroup.add(anyConditionRadioButton);
		conditionTypeButtonGroup.add(allConditionsRadioButton);

		result.add(anyConditionRadioButton);
		result.add(allConditionsRadioButton);

		// Any stored type other than ALL_CONDITIONS, including null, selects the any-condition
		// button.
		if (settingsHolder.getCloseConditionType() == KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS) {
			allConditionsRadioButton.setSelected(true);
		} else {
			anyConditionRadioButton.setSelected(true);
		}

		result.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
		return result;
	}

	private JPanel buildSubscribeConditionsPanel(KafkaSubscribeConnectionSettings settingsHolder){
		// Three columns per row: label, text field, and a unit or hint label; "wrap 3" starts a
		// new row after each third cell.
		JPanel conditionsPanel = new JPanel(new MigLayout("wrap 3", "0[]21[]0", "0[]12[]10[]0"));

		conditionsPanel.add(LabelFactory.createDefaultLabel(IDLE_TIME_LABEL));
		idleTimeTextField = createConditionTextField();
		styleTextField(idleTimeTextField);
		conditionsPanel.add(idleTimeTextField);
		conditionsPanel.add(LabelFactory.createDefaultLabel(SECONDS_LABEL));
		// A non-empty expression takes priority over the stored integer; for example a property
		// "${idle}" with value 60 shows "${idle}", while a null or empty property with value 60
		// shows "60".
		String maxIdleTimeProperty = settingsHolder.getMaxIdleTimeProperty();
		if (maxIdleTimeProperty != null && !maxIdleTimeProperty.isEmpty()) {
            idleTimeTextField.setText(maxIdleTimeProperty);
        } else {
            idleTimeTextField.setText(String.valueOf(settingsHolder.getMaxIdleTime()));
        }

		conditionsPanel.add(LabelFactory.createDefaultLabel(MESSAGES_RECEIVED_LABEL));
		messagesReceivedTextField = createConditionTextField();
		styleTextField(messagesReceivedTextField);
		conditionsPanel.add(messagesReceivedTextField);
		conditionsPanel.add(LabelFactory.createHintLabel(MAX_MESSAGES_RECEIVED_LABEL));
		String maxMessagesReceivedProperty = settingsHolder.getMaxMessagesReceivedProperty();
		if (maxMessagesReceivedProperty != null && !maxMessagesReceivedProperty.isEmpty()) {
            messagesReceivedTextField.setText(maxMessagesReceivedProperty);
        } else {
            messagesReceivedTextField.setText(String.valueOf(settingsHolder.getMaxMessagesReceived()));
        }

		conditionsPanel.add(LabelFactory.createDefaultLabel(RUN_TIME_LABEL));
		runTimeTextField = createConditionTextField();
		styleTextField(runTimeTextField);
		conditionsPanel.add(runTimeTextField);
		conditionsPanel.add(LabelFactory.createDefaultLabel(SECONDS_LABEL));

		conditionsPanel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

		String maxRunTimeProperty = settingsHolder.getMaxRunTimeProperty();
		if(maxRunTimeProperty!=null && !maxRunTimeProperty.isEmpty()){
			runTimeTextField.setText(maxRunTimeProperty);
		}else{
			runTimeTextField.setText(String.valueOf(settingsHolder.getMaxRunTime()));
		}

		// Relies on buildSubscribeSettingsPanel having created the checkbox before calling this
		// method; otherwise this line throws NullPointerException.
		ignoreMessagesBeforeConnect.setSelected(settingsHolder.getIgnoreMessagesBeforeConnect());

		return conditionsPanel;
	}

	private void styleTextField(TextField textField) {
        textField.withStyle(new ConnectionSettingsTextFieldStyle());
        textField.withBorder(true);
    }

	/**
	 * Stacks the properties table, the ignore checkbox, the close-when choice and the condition
	 * fields in one column.
	 */
	private JPanel buildSubscribeSettingsPanel(KafkaSubscribeConnectionSettings  settingsHolder, @Nullable PropertyExpansionContext context){
		JPanel result = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "2[]8[]8[]0"));

		result.add(buildSubscribeSettingTablePanel(settingsHolder, context));

		// Created before buildSubscribeConditionsPanel is called below, which dereferences this
		// field.
		ignoreMessagesBeforeConnect = ButtonFactory.createCheckBox(IGNORE_MESSAGES_SENT_WHILE_DISCONNECTED);
		ignoreMessagesBeforeConnect.setSelected(settingsHolder.getIgnoreMessagesBeforeConnect());
		result.add(ignoreMessagesBeforeConnect);

		result.add(buildSubscribeCloseWhenPanel(settingsHolder));
		result.add(buildSubscribeConditionsPanel(settingsHolder));
		result.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

		// Installed on this whole panel, not on the subscribe section, so focus starts on the
		// any-condition button once the subscribe section has been built.
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			@Override
			public Component getDefaultComponent(Container aContainer) {
				return anyConditionRadioButton;
			}
		});

		return result;
	}

	/**
	 * Same layout as the subscribe table panel but with a 10 pixel bottom gap and no other
	 * controls.
	 */
	private JPanel buildPublishSettingTablePanel(KafkaPublishConnectionSettings settingsHolder, @Nullable PropertyExpansionContext context){
		JPanel result = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]8[]10"));
		result.add(LabelFactory.createSemiboldLabel(PUBLISH_SETTINGS_LABEL));

		publishPropertiesHolder = createPropertyHolder(settingsHolder.getPublishConnectionProperties());
		publishPropertiesTable = createPropertyTableComponent(publishPropertiesHolder, context);
		result.add(publishPropertiesTable, String.format("height %d!", 100));
		result.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);


		return result;
	}

	/**
	 * Adds sections according to the holder: the Confluent section when showConfluentSettings is
	 * true, then publish, subscribe, or both. The holder must be an instance of the class the
	 * settings type names, and for BOTH an instance of both, or the casts throw
	 * ClassCastException.
	 */
	public void populate(KafkaCommonConnectionSettings settingsHolder, @Nullable PropertyExpansionContext context){
		GridBagConstraintsHelper gridBagConstraints = new GridBagConstraintsHelper();
		// Sections span the full width from the top; a vertical weight of 0 keeps the Confluent
		// section at its preferred height.
		gridBagConstraints.fillHorizontally().setAnchor(GridBagConstraints.PAGE_START).setWeights(1, 0);
		if (settingsHolder.showConfluentSettings()) {
			add(buildConfluentSettingsPanel(settingsHolder), gridBagConstraints);
			gridBagConstraints.nextRow();
		}
		// These insets apply to every section added after the Confluent one.
		gridBagConstraints.setInsets(ConnectionSettingsStyle.SCHEMA_REGISTRY_INSETS);

		KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();
		if(settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH) {
			// Giving the only remaining section a vertical weight of 1 makes it take all extra
			// height.
			gridBagConstraints.setWeights(1, 1);
			add(buildPublishSettingTablePanel((KafkaPublishConnectionSettings)settingsHolder, context), gridBagConstraints);
		} else if(settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE) {
			gridBagConstraints.setWeights(1, 1);
			add(buildSubscribeSettingsPanel((KafkaSubscribeConnectionSettings)settingsHolder, context), gridBagConstraints);
		} else if(settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			// For BOTH the publish table keeps vertical weight 0 from above, and only the
			// subscribe section on the next row grows.
			add(buildPublishSettingTablePanel((KafkaPublishConnectionSettings)settingsHolder, context), gridBagConstraints);
			gridBagConstraints.nextRow().setWeights(1, 1);
			add(buildSubscribeSettingsPanel((KafkaSubscribeConnectionSettings)settingsHolder, context), gridBagConstraints);
		}
	}

	/**
	 * Refreshes widgets already built by populate from the holder's current values; each widget is
	 * checked for null, so sections that were never built are skipped instead of failing.
	 */
	public void reloadSettings(KafkaCommonConnectionSettings settingsHolder) {
		if (schemaRegistryUrlTextField != null) {
			schemaRegistryUrlTextField.setText(settingsHolder.getSchemaRegistryUrl());
		}
		if (schemaRegistryAuthProfileField != null) {
			setSelectedAuthProfile(settingsHolder.getSchemaRegistryAuthProfile());
		}

		KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();
		if (settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			KafkaSubscribeConnectionSettings subscribeSettings = (KafkaSubscribeConnectionSettings)settingsHolder;
			// Only an XmlBeans-backed holder shown in a real table is refreshed, with a copy of
			// the stored properties, followed by updateModel so the table shows the new rows; a
			// map holder or placeholder panel is left unchanged.
			if (subscribePropertiesHolder instanceof XmlBeansPropertiesTestPropertyHolder && subscribePropertiesTable instanceof PropertyHolderTable) {
				((XmlBeansPropertiesTestPropertyHolder)subscribePropertiesHolder).updatePropertiesConfig((PropertiesTypeConfig) subscribeSettings.getSubscribeConnectionProperties().copy());
				((PropertyHolderTable) subscribePropertiesTable).updateModel();
			}
			if (allConditionsRadioButton != null && anyConditionRadioButton != null) {
				if (subscribeSettings.getCloseConditionType() == KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS) {
					allConditionsRadioButton.setSelected(true);
				} else {
					anyConditionRadioButton.setSelected(true);
				}
			}
			if (idleTimeTextField != null) {
				// expressionOrValue makes the same choice as buildSubscribeConditionsPanel, so a
				// reload shows the same text as the first build.
				idleTimeTextField.setText(expressionOrValue(subscribeSettings.getMaxIdleTimeProperty(), subscribeSettings.getMaxIdleTime()));
			}
			if (messagesReceivedTextField != null) {
				messagesReceivedTextField.setText(expressionOrValue(subscribeSettings.getMaxMessagesReceivedProperty(), subscribeSettings.getMaxMessagesReceived()));
			}
			if (runTimeTextField != null) {
				runTimeTextField.setText(expressionOrValue(subscribeSettings.getMaxRunTimeProperty(), subscribeSettings.getMaxRunTime()));
			}
			if (ignoreMessagesBeforeConnect != null) {
				ignoreMessagesBeforeConnect.setSelected(subscribeSettings.getIgnoreMessagesBeforeConnect());
			}
		}
		if (settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			KafkaPublishConnectionSettings publishSettings = (KafkaPublishConnectionSettings)settingsHolder;
			// Same refresh as for subscribe properties, guarded by the same two type checks.
			if (publishPropertiesHolder instanceof XmlBeansPropertiesTestPropertyHolder && publishPropertiesTable instanceof PropertyHolderTable) {
				((XmlBeansPropertiesTestPropertyHolder)publishPropertiesHolder).updatePropertiesConfig((PropertiesTypeConfig) publishSettings.getPublishConnectionProperties().copy());
				((PropertyHolderTable) publishPropertiesTable).updateModel();
			}
		}
	}

	/**
	 * Returns the expression unless it is null or empty; for example (null, 30) gives "30" and
	 * ("${t}", 30) gives "${t}".
	 */
	private static String expressionOrValue(String expression, int value) {
		return StringUtils.isNullOrEmpty(expression) ? String.valueOf(value) : expression;
	}

	/**
	 * Null and empty names both map to the no-authorization entry's string form before selection.
	 */
	private void setSelectedAuthProfile(String authProfile) {
		String authProfileToSet = authProfile;
		if(StringUtils.isNullOrEmpty(authProfileToSet)){
			authProfileToSet = AuthEntryTypeConfig.NO_AUTHORIZATION.toString();
		}
		schemaRegistryAuthProfileField.setSelectedItem(authProfileToSet);
	}

	/**
	 * Falls back to an empty JPanel when no table is returned, so callers always get a component
	 * to lay out.
	 */
	private JComponent createPropertyTableComponent(MutableTestPropertyHolder propertiesHolder, @Nullable PropertyExpansionContext context) {
		PropertyHolderTable propertyHolderTable = createPropertyHolderTable(propertiesHolder, context);
		return propertyHolderTable != null ? propertyHolderTable : new JPanel();
	}

	@Nullable
	private PropertyHolderTable createPropertyHolderTable(MutableTestPropertyHolder propertiesHolder, @Nullable PropertyExpansionContext context) {
		// Builds the table over the given holder with the dialog background; the context is passed
		// through for the table's use.
		PropertyHolderTable propertyHolderTable = new PropertyHolderTable(propertiesHolder, null, null, GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR, context);
		propertyHolderTable.getToolbar().setBorder(ConnectionSettingsStyle.TABLE_TOOLBAR_BORDER);
		// String cells are edited through a JUndoableTextField.
		propertyHolderTable.getPropertiesTable().setDefaultEditor(String.class, new DefaultCellEditor(new JUndoableTextField(true)));

		JTableHeader header = propertyHolderTable.getPropertiesTable().getTableHeader();
		// The cast requires the header's default renderer to be a
		// PropertiesHeaderTableCellRenderer; any other renderer throws ClassCastException here.
		PropertiesTable.PropertiesHeaderTableCellRenderer headerRenderer = (PropertiesTable.PropertiesHeaderTableCellRenderer)header.getDefaultRenderer();
		headerRenderer.setComponentBackgroundColor(GlobalStyles.Table.HEADER_BACKGROUND_COLOR);

		return propertyHolderTable;
	}

	/**
	 * Returns an empty map-backed holder when there are no stored properties; otherwise an
	 * XmlBeans holder over a reparsed copy, so table edits reach the stored settings only through
	 * saveConnectionProperties. A parse or read failure is logged and yields null.
	 */
	private MutableTestPropertyHolder createPropertyHolder(PropertiesTypeConfig connectionProperties) {
		if(connectionProperties == null){
			return new MapTestPropertyHolder(null);
		} else {
			PropertiesTypeConfig connectionPropertiesCopy;
			try {
				// copy() produces a detached XmlBeans copy; reading it back through newReader and
				// Factory.parse gives a standalone PropertiesTypeConfig document.
				connectionPropertiesCopy = PropertiesTypeConfig.Factory.parse(connectionProperties.copy().newReader());
			} catch (XmlException | IOException e) {
				Logging.logError(e);
				return null;
			}
			return new XmlBeansPropertiesTestPropertyHolder(null, connectionPropertiesCopy);
		}
	}

	/**
	 * Condition fields share a width of 100 pixels.
	 */
	private TextField createConditionTextField(){
		return TextFieldFactory.createTextField().withWidth(100);
	}

	/**
	 * Returns false, writing nothing, when validation fails; otherwise copies each built section
	 * back into the holder and returns true. Only sections the settings type names are written,
	 * and populate must have built them, since these fields are used without null checks.
	 */
	public boolean saveSettings(KafkaCommonConnectionSettings settingsHolder) {
		KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();
		if(!validateSettings(settingsType)) {
			return false;
		}
		if (settingsHolder.showConfluentSettings()) {
			settingsHolder.setSchemaRegistryUrl(schemaRegistryUrlTextField.getText());
			settingsHolder.setSchemaRegistryAuthProfile(getSelectedAuthProfile());
		}

		if (settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			KafkaSubscribeConnectionSettings subscribeSettings = (KafkaSubscribeConnectionSettings)settingsHolder;
			saveConnectionProperties(subscribePropertiesHolder, subscribeSettings.getSubscribeConnectionProperties());
			if (allConditionsRadioButton.isSelected()) {
				subscribeSettings.setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS);
			} else {
				subscribeSettings.setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ANY_CONDITION);
			}
			// Each field is handled only after validateSettings returned true for the same
			// settings type.
			handleTextFieldExpandedInput(idleTimeTextField, subscribeSettings::setMaxIdleTimeProperty, subscribeSettings::setMaxIdleTime);
			handleTextFieldExpandedInput(messagesReceivedTextField, subscribeSettings::setMaxMessagesReceivedProperty, subscribeSettings::setMaxMessagesReceived);
			handleTextFieldExpandedInput(runTimeTextField, subscribeSettings::setMaxRunTimeProperty, subscribeSettings::setMaxRunTime);
			subscribeSettings.setIgnoreMessagesBeforeConnect(ignoreMessagesBeforeConnect.isSelected());
		}
		if (settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			KafkaPublishConnectionSettings publishSettings = (KafkaPublishConnectionSettings)settingsHolder;
			saveConnectionProperties(publishPropertiesHolder, publishSettings.getPublishConnectionProperties());
		}
		return true;
	}

	/**
	 * A whole-text match of the pattern passes the text to the property setter; any other text is
	 * parsed as an int for the value setter. For example "${runTime}" goes to the property setter,
	 * "45" sends 45 to the value setter, and "${a}5" is parsed and throws NumberFormatException.
	 * Only one of the two setters is called per field.
	 */
	private void handleTextFieldExpandedInput(TextField textField, Consumer<String> propertySetter, Consumer<Integer> valueSetter){
		String text = textField.getText();
		// String.matches must match the entire text, so "x${a}" and "${a}${b}" both fail the
		// match.
		if(text.matches(PROPERTY_PATTERN_REGEX)) {
			propertySetter.accept(text);
		} else {
			valueSetter.accept(Integer.parseInt(text));
		}
	}

	/**
	 * Only subscribe fields are checked; for PUBLISH the result is always true. Each check goes
	 * through ConnectionSettingTools with the field's label, the messages check also passes 500,
	 * and the method returns false at the first failing field.
	 */
	public boolean validateSettings(KafkaCommonConnectionSettings.SettingsType settingsType) {
		if (settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			if(!ConnectionSettingTools.validateExpandedIntSetting(IDLE_TIME_LABEL, idleTimeTextField.getText())) {
				return false;
			}
			if(!ConnectionSettingTools.validateExpandedIntSetting(MESSAGES_RECEIVED_LABEL, messagesReceivedTextField.getText(), 500)) {
				return false;
			}
			if(!ConnectionSettingTools.validateExpandedIntSetting(RUN_TIME_LABEL, runTimeTextField.getText())) {
				return false;
			}
		}
		return true;
	}

	@Nullable
	private String getSelectedAuthProfile(){
		// Reads the current combo selection as a String; the cast fails if the model holds other
		// item types.
		String result = (String)schemaRegistryAuthProfileField.getSelectedItem();
		// A selected row of dashes is treated as no authorization, and the combo is moved to that
		// entry as a side effect, so even isUserMadeChanges can change the selection.
		if (StringUtils.sameText(result, "------------------")) {
			result = AuthEntryTypeConfig.NO_AUTHORIZATION.toString();
			setSelectedAuthProfile(result);
		}
		return result;
	}

	/**
	 * Replaces every stored property with the holder's properties in holder order; for example
	 * stored [a=1, b=2] and a holder with [b=5] leave only b=5.
	 */
	private void saveConnectionProperties(MutableTestPropertyHolder propertiesHolder, PropertiesTypeConfig connectionProperties) {
		// Removing index 0 until the array is empty clears it without tracking shifting indexes.
		while (connectionProperties.sizeOfPropertyArray() > 0) {
			connectionProperties.removeProperty(0);
		}
		for(int i = 0; i < propertiesHolder.getPropertyCount(); i++) {
			TestProperty testProperty = propertiesHolder.getPropertyAt(i);
			PropertyConfig propertyConfig = connectionProperties.addNewProperty();
			propertyConfig.setName(testProperty.getName());
			propertyConfig.setValue(testProperty.getValue());
		}
	}

	/**
	 * Compares each built widget with the holder and returns true at the first difference:
	 * registry URL and auth profile when Confluent settings show, then subscribe properties, close
	 * type, the three conditions and the checkbox, then publish properties. For BOTH, subscribe
	 * differences are checked before the publish result is returned.
	 */
	public boolean isUserMadeChanges(KafkaCommonConnectionSettings settingsHolder){
		if (settingsHolder.showConfluentSettings()) {
			if (!StringUtils.sameString(settingsHolder.getSchemaRegistryUrl(), schemaRegistryUrlTextField.getText())) {
				return true;
			}
			String savedAuthProfile = settingsHolder.getSchemaRegistryAuthProfile();
			// A stored null or empty profile counts as no authorization, matching what
			// setSelectedAuthProfile selects, so an untouched combo is not reported as a change.
			if(!StringUtils.sameString(StringUtils.isNullOrEmpty(savedAuthProfile) ? AuthEntryTypeConfig.NO_AUTHORIZATION.toString() : savedAuthProfile, getSelectedAuthProfile())) {
				return true;
			}
		}

		KafkaCommonConnectionSettings.SettingsType settingsType = settingsHolder.getSettingsType();
		if (settingsType == KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			KafkaSubscribeConnectionSettings subscribeSettings = (KafkaSubscribeConnectionSettings)settingsHolder;
			if (isUserChangedConnectionProperties(subscribePropertiesHolder, subscribeSettings.getSubscribeConnectionProperties())) {
				return true;
			}
			KafkaSubscribeCloseConditionTypeConfig.Enum closeConditionType;
			if (allConditionsRadioButton.isSelected()) {
				closeConditionType = KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS;
			} else {
				closeConditionType = KafkaSubscribeCloseConditionTypeConfig.ANY_CONDITION;
			}
			if (subscribeSettings.getCloseConditionType() != closeConditionType) {
				return true;
			}
			// An expression is compared with the stored expression property; plain text is parsed
			// and compared with the stored integer. For example stored 60 and text "60" count as
			// unchanged, while text "${idle}" against a null stored property counts as changed.
			if(idleTimeTextField.getText().matches(PROPERTY_PATTERN_REGEX)) {
				if(!idleTimeTextField.getText().equals(subscribeSettings.getMaxIdleTimeProperty())) {
					return true;
				}
			} else {
				if(subscribeSettings.getMaxIdleTime() != Integer.parseInt(idleTimeTextField.getText())) {
					return true;
				}
			}
			if(messagesReceivedTextField.getText().matches(PROPERTY_PATTERN_REGEX)) {
				if(!messagesReceivedTextField.getText().equals(subscribeSettings.getMaxMessagesReceivedProperty())) {
					return true;
				}
			}else{
				if(subscribeSettings.getMaxMessagesReceived() != Integer.parseInt(messagesReceivedTextField.getText())) {
					return true;
				}
			}
			if(runTimeTextField.getText().matches(PROPERTY_PATTERN_REGEX)) {
				if(!runTimeTextField.getText().equals(subscribeSettings.getMaxRunTimeProperty())) {
					return true;
				}
			}else{
				if(subscribeSettings.getMaxRunTime() != Integer.parseInt(runTimeTextField.getText())) {
					return true;
				}
			}
			if (subscribeSettings.getIgnoreMessagesBeforeConnect() != ignoreMessagesBeforeConnect.isSelected()) {
				return true;
			}
		}
		if (settingsType == KafkaCommonConnectionSettings.SettingsType.PUBLISH || settingsType == KafkaCommonConnectionSettings.SettingsType.BOTH) {
			KafkaPublishConnectionSettings publishSettings = (KafkaPublishConnectionSettings)settingsHolder;
			return isUserChangedConnectionProperties(publishPropertiesHolder, publishSettings.getPublishConnectionProperties());
		}
		return false;
	}

	/**
	 * Reports a change when the counts differ or when some stored property has no entry in the
	 * holder with the same name and value. For example stored [a=1, b=2] against holder [a=1, b=3]
	 * gives a match count of 1, not 2, so it returns true; the holder's order does not matter.
	 */
	private boolean isUserChangedConnectionProperties(MutableTestPropertyHolder propertiesHolder, PropertiesTypeConfig connectionProperties) {
		if(propertiesHolder.getPropertyCount() != connectionProperties.sizeOfPropertyArray()){
			return true;
		}
		List<PropertyConfig> oldProperties = connectionProperties.getPropertyList();
		List<TestProperty> newProperties = propertiesHolder.getPropertyList();
		// Counts stored properties that have an exact name and value match anywhere in the holder.
		long theSamePropertiesCount = oldProperties.stream().filter(
				oldProp -> newProperties.stream().anyMatch(
						newProp -> newProp.getName().equals(oldProp.getName()) && newProp.getValue().equals(oldProp.getValue()))).count();
		if(theSamePropertiesCount != connectionProperties.sizeOfPropertyArray()){
			return true;
		}
		return false;
	}
}
