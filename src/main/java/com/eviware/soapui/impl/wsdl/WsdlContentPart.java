package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.MessagePart.ContentPart;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

/**
 * A header or body part of a SOAP message, with the schema type its element has.
 */
public class WsdlContentPart implements ContentPart {
    private final String name;
    private final PartType partType;
    private final SchemaType schemaType;
    private final QName partElementName;

    public WsdlContentPart(String name, PartType partType, SchemaType schemaType, QName partElementName) {
        this.name = name;
        this.partType = partType;
        this.schemaType = schemaType;
        this.partElementName = partElementName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PartType getPartType() {
        return partType;
    }

    @Override
    public SchemaType getSchemaType() {
        return schemaType;
    }

    @Override
    public QName getPartElementName() {
        return partElementName;
    }
}
