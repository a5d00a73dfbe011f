/*
 * Declares the schema registry settings that both Kafka settings views share, and which of
 * publish, subscribe or both a settings object serves. The registry URL and auth profile are read
 * and written through it.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

/**
 * Connection settings shared by publishing and subscribing Kafka steps: the schema registry.
 */
public interface KafkaCommonConnectionSettings {

    /**
     * Which of the publish and subscribe settings apply.
     */
    enum SettingsType {
        PUBLISH, SUBSCRIBE, BOTH
    }

    SettingsType getSettingsType();

    /**
     * Whether the Confluent schema registry settings apply.
     */
    boolean showConfluentSettings();

    String getSchemaRegistryUrl();

    void setSchemaRegistryUrl(String url);

    /**
     * The authorization profile for the schema registry; null or empty for none.
     */
    String getSchemaRegistryAuthProfile();

    void setSchemaRegistryAuthProfile(String profile);
}
