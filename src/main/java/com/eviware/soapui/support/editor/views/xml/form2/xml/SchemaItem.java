/*
 * Gives the form one view of schema facts, whether they come from a bare type or from an element
 * or attribute declaration in XMLBeans. TypeSchemaItem stores values the caller passes in.
 * FieldSchemaItem reads them from the declaration on every call and turns missing occurrence
 * bounds into defaults.
 */
package com.eviware.soapui.support.editor.views.xml.form2.xml;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaField;
import org.apache.xmlbeans.SchemaType;

/**
 * What the schema says of an element or attribute of a form: its name, type and how often it may
 * occur (a maximum of -1 for unbounded).
 */
public abstract class SchemaItem {

    public abstract QName getName();

    public abstract SchemaType getType();

    public abstract int getMinOccurs();

    public abstract int getMaxOccurs();

    public abstract boolean isAttribute();

    /**
     * An item of a type alone, as for a message part declared by type.
     */
    public static class TypeSchemaItem extends SchemaItem {
        private final SchemaType type;
        private final QName name;
        private final int minOccurs;
        private final int maxOccurs;
        private final boolean attribute;

        /**
         * Stores its values as given, so the caller decides the bounds, including passing -1 for
         * unbounded.
         */
        public TypeSchemaItem(SchemaType type, QName name, int minOccurs, int maxOccurs, boolean attribute) {
            this.type = type;
            this.name = name;
            this.minOccurs = minOccurs;
            this.maxOccurs = maxOccurs;
            this.attribute = attribute;
        }

        @Override
        public QName getName() {
            return name;
        }

        @Override
        public SchemaType getType() {
            return type;
        }

        @Override
        public int getMinOccurs() {
            return minOccurs;
        }

        @Override
        public int getMaxOccurs() {
            return maxOccurs;
        }

        @Override
        public boolean isAttribute() {
            return attribute;
        }
    }

    /**
     * An item of an element or attribute declaration.
     */
    public static class FieldSchemaItem extends SchemaItem {
        private final SchemaField field;

        public FieldSchemaItem(SchemaField field) {
            this.field = field;
        }

        @Override
        public QName getName() {
            return field.getName();
        }

        @Override
        public SchemaType getType() {
            return field.getType();
        }

        @Override
        public int getMinOccurs() {
            // XMLBeans gives the bound as a BigInteger. A null becomes 1, the XML Schema default
            // for minOccurs; for attributes, 0 marks an optional one.
            return field.getMinOccurs() == null ? 1 : field.getMinOccurs().intValue();
        }

        @Override
        public int getMaxOccurs() {
            // XMLBeans returns null for an unbounded maximum, which becomes -1 here; a declared
            // bound of 5 comes back as 5.
            return field.getMaxOccurs() == null ? -1 : field.getMaxOccurs().intValue();
        }

        @Override
        public boolean isAttribute() {
            // True for attribute declarations. The factory uses it to put "@" in labels and to
            // read and write attributes instead of element text.
            return field.isAttribute();
        }
    }
}
