/*
 * Wraps one settings config element and forwards every read and write to it, so edits land
 * straight in the stored element. Only the settings type and the registry flag live in fields, and
 * both are fixed at construction. The publish and subscribe interfaces both read this one object.
 * Each number setter also clears that limit's expression, so the number is what applies
 * afterwards.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;

/**
 * Kafka connection settings kept in their config element. Setting a limit's number drops its
 * property expression.
 */
public class KafkaConnectionSettings implements KafkaPublishConnectionSettings, KafkaSubscribeConnectionSettings {
    /**
     * Not copied: every write goes to the element the caller passed in.
     */
    private final KafkaConnectionSettingsConfig config;
    private final SettingsType settingsType;
    private final boolean confluent;

    public KafkaConnectionSettings(KafkaConnectionSettingsConfig config, SettingsType settingsType, boolean confluent) {
        this.config = config;
        this.settingsType = settingsType;
        this.confluent = confluent;
    }

    @Override
    public SettingsType getSettingsType() {
        return settingsType;
    }

    @Override
    public boolean showConfluentSettings() {
        return confluent;
    }

    @Override
    public String getSchemaRegistryUrl() {
        return config.getSchemaRegistryUrl();
    }

    @Override
    public void setSchemaRegistryUrl(String url) {
        config.setSchemaRegistryUrl(url);
    }

    @Override
    public String getSchemaRegistryAuthProfile() {
        return config.getSchemaRegistryAuthProfile();
    }

    @Override
    public void setSchemaRegistryAuthProfile(String profile) {
        config.setSchemaRegistryAuthProfile(profile);
    }

    @Override
    public PropertiesTypeConfig getPublishConnectionProperties() {
        // Creates the publish properties element on the first read, so even a read can add it to
        // the config; later reads return that same element.
        return config.isSetPublishProperties() ? config.getPublishProperties() : config.addNewPublishProperties();
    }

    @Override
    public PropertiesTypeConfig getSubscribeConnectionProperties() {
        return config.isSetSubscribeProperties() ? config.getSubscribeProperties() : config.addNewSubscribeProperties();
    }

    @Override
    public KafkaSubscribeCloseConditionTypeConfig.Enum getCloseConditionType() {
        return config.getCloseConditionType();
    }

    @Override
    public void setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.Enum type) {
        config.setCloseConditionType(type);
    }

    @Override
    public int getMaxIdleTime() {
        return config.getMaxIdleTime();
    }

    @Override
    public void setMaxIdleTime(int seconds) {
        // Clearing the expression after storing the number leaves only the number. For example,
        // setMaxIdleTimeProperty with an expression and then setMaxIdleTime(30) leaves only 30.
        // The reverse order keeps both, and the expression then wins.
        config.setMaxIdleTime(seconds);
        if (config.isSetMaxIdleTimeProperty()) {
            config.unsetMaxIdleTimeProperty();
        }
    }

    @Override
    public String getMaxIdleTimeProperty() {
        return config.getMaxIdleTimeProperty();
    }

    @Override
    public void setMaxIdleTimeProperty(String expression) {
        // Leaves the stored number in place.
        config.setMaxIdleTimeProperty(expression);
    }

    @Override
    public int getMaxMessagesReceived() {
        return config.getMaxMessagesReceived();
    }

    @Override
    public void setMaxMessagesReceived(int count) {
        // Same rule as the idle time: setting the count drops any expression.
        config.setMaxMessagesReceived(count);
        if (config.isSetMaxMessagesReceivedProperty()) {
            config.unsetMaxMessagesReceivedProperty();
        }
    }

    @Override
    public String getMaxMessagesReceivedProperty() {
        return config.getMaxMessagesReceivedProperty();
    }

    @Override
    public void setMaxMessagesReceivedProperty(String expression) {
        config.setMaxMessagesReceivedProperty(expression);
    }

    @Override
    public int getMaxRunTime() {
        return config.getMaxRunTime();
    }

    @Override
    public void setMaxRunTime(int seconds) {
        // Same rule again, for the run time in seconds.
        config.setMaxRunTime(seconds);
        if (config.isSetMaxRunTimeProperty()) {
            config.unsetMaxRunTimeProperty();
        }
    }

    @Override
    public String getMaxRunTimeProperty() {
        return config.getMaxRunTimeProperty();
    }

    @Override
    public void setMaxRunTimeProperty(String expression) {
        config.setMaxRunTimeProperty(expression);
    }

    @Override
    public boolean getIgnoreMessagesBeforeConnect() {
        return config.getIgnoreMessagesBeforeConnect();
    }

    @Override
    public void setIgnoreMessagesBeforeConnect(boolean ignore) {
        config.setIgnoreMessagesBeforeConnect(ignore);
    }
}
