/*
 * Describes a part of an operation message by name and kind. Content parts add the schema type and
 * element name that describe the part's XML.
 */
package com.eviware.soapui.model.iface;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

/**
 * A part of a message of an operation: a SOAP header or body part, or an attachment.
 */
public interface MessagePart {

    enum PartType {
        CONTENT, HEADER, ATTACHMENT
    }

    String getName();

    PartType getPartType();

    /**
     * A header or body part: an element of the part's element name, or, when it has none, an
     * unqualified element of the part's name with content of the part's type.
     */
    interface ContentPart extends MessagePart {

        SchemaType getSchemaType();

        QName getPartElementName();
    }
}
