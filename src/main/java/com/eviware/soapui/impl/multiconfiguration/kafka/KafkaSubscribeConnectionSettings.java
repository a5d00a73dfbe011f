/*
 * Gives a subscriber the consumer properties, the close condition, and three limits, each held as
 * a number plus an optional expression. It also holds the flag for messages sent before
 * connecting.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;

/**
 * A subscription closes when any, or all, of its limits are reached. A limit's property
 * expression, when set, replaces its number.
 */
public interface KafkaSubscribeConnectionSettings extends KafkaCommonConnectionSettings {

    /**
     * The consumer properties, edited in place.
     */
    PropertiesTypeConfig getSubscribeConnectionProperties();

    KafkaSubscribeCloseConditionTypeConfig.Enum getCloseConditionType();

    void setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.Enum type);

    /**
     * Idle and run time are in seconds and the message limit is a count. In
     * KafkaConnectionSettings, setting a number clears that limit's expression.
     */
    int getMaxIdleTime();

    void setMaxIdleTime(int seconds);

    String getMaxIdleTimeProperty();

    void setMaxIdleTimeProperty(String expression);

    int getMaxMessagesReceived();

    void setMaxMessagesReceived(int count);

    String getMaxMessagesReceivedProperty();

    void setMaxMessagesReceivedProperty(String expression);

    int getMaxRunTime();

    void setMaxRunTime(int seconds);

    String getMaxRunTimeProperty();

    void setMaxRunTimeProperty(String expression);

    boolean getIgnoreMessagesBeforeConnect();

    void setIgnoreMessagesBeforeConnect(boolean ignore);
}
