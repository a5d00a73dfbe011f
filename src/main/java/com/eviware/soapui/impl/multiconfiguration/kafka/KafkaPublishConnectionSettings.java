/*
 * Narrows the shared settings to a publisher's view, adding only the producer properties element.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.PropertiesTypeConfig;

public interface KafkaPublishConnectionSettings extends KafkaCommonConnectionSettings {

    /**
     * The producer properties, edited in place.
     */
    PropertiesTypeConfig getPublishConnectionProperties();
}
