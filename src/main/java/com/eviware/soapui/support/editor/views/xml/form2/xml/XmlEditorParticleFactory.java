/*
 * Turns an XML element and its schema item into a tree of form particles, and later writes their
 * edits back to the same DOM. Every particle keeps the shared root, so any edit calls root.changed
 * and the model's listeners hear of it. At save time beforeSave walks the tree children first, and
 * only particles whose value actually changed touch the DOM.
 */
package com.eviware.soapui.support.editor.views.xml.form2.xml;

import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the particles of an element from its schema item: a field for an element of simple
 * content, with its attributes below; a heading for an element of element content, with its
 * attributes and its child elements below, in the order of its content model. A child element of
 * simple type that the XML lacks gets an empty field and is added once the field has a value.
 */
public class XmlEditorParticleFactory {

    /**
     * parent must be the root particle or a particle built here, since root casts anything else to
     * XmlParticle.
     */
    public FormEditorParticle buildEditorParticle(SchemaItem item, Element element, FormEditorParticle parent) {
        return build(item, element, null, root(parent));
    }

    private static RootXmlFormEditorParticle root(FormEditorParticle parent) {
        // Nested particles carry the root reference, so a parent at any depth resolves to the same
        // root.
        return parent instanceof RootXmlFormEditorParticle root ? root : ((XmlParticle) parent).root;
    }

    private XmlParticle build(SchemaItem item, Element element, String label, RootXmlFormEditorParticle root) {
        SchemaType type = item.getType();
        // A null type counts as simple, so an item without a type still gets a text field.
        XmlParticle particle = isSimple(type) ? new ValueParticle(item, element, null, null, label, root)
                : new ComplexParticle(item, element, label, root);
        // Complex types with simple content become a ValueParticle but can still have attributes,
        // so this test uses isSimpleType and not the kind of particle.
        if (type != null && !type.isSimpleType()) {
            for (SchemaLocalAttribute attribute : type.getAttributeModel().getAttributes()) {
                // Each attribute particle reads and writes its attribute on this same element.
                particle.children.add(new ValueParticle(new SchemaItem.FieldSchemaItem(attribute), element, null, null, null, root));
            }
        }
        if (particle instanceof ComplexParticle) {
            List<SchemaItem> fields = new ArrayList<>();
            // Flattens sequence, choice and all groups into one list of element declarations in
            // content-model order.
            collectElements(type.getContentModel(), fields);
            for (int i = 0; i < fields.size(); i++) {
                SchemaItem field = fields.get(i);
                // Looks only at direct children, matching namespace and local name, in document
                // order.
                List<Element> occurrences = childElements(element, List.of(field.getName()));
                for (int n = 0; n < occurrences.size(); n++) {
                    // A field allowed once is labelled by its own name; any other maximum,
                    // unbounded -1 included, numbers each occurrence from 1, so the second "item"
                    // is "item [2]".
                    String childLabel = field.getMaxOccurs() == 1 ? null : field.getName().getLocalPart() + " [" + (n + 1) + "]";
                    particle.children.add(build(field, occurrences.get(n), childLabel, root));
                }
                // Only an absent simple field gets a placeholder; an absent complex child is not
                // shown at all.
                if (occurrences.isEmpty() && isSimple(field.getType())) {
                    // The names after this field in content-model order. A placeholder that later
                    // creates its element inserts it before the first existing sibling with one of
                    // these names, which keeps schema order.
                    List<QName> later = fields.subList(i + 1, fields.size()).stream().map(SchemaItem::getName).toList();
                    particle.children.add(new ValueParticle(field, null, element, later, null, root));
                }
            }
        }
        return particle;
    }

    private static boolean isSimple(SchemaType type) {
        // A simple type, or a complex type with simple content such as text plus attributes, is
        // edited as a single value.
        return type == null || type.isSimpleType() || type.getContentType() == SchemaType.SIMPLE_CONTENT;
    }

    private static void collectElements(SchemaParticle particle, List<SchemaItem> fields) {
        // A type with empty content has no content model, so nothing is collected.
        if (particle == null) {
            return;
        }
        switch (particle.getParticleType()) {
            case SchemaParticle.ELEMENT -> fields.add(new SchemaItem.FieldSchemaItem((SchemaLocalElement) particle));
            case SchemaParticle.SEQUENCE, SchemaParticle.CHOICE, SchemaParticle.ALL -> {
                for (SchemaParticle child : particle.getParticleChildren()) {
                    collectElements(child, fields);
                }
            }
            // Wildcards and any other particle kinds are skipped, so their content gets no fields.
            default -> {
            }
        }
    }

    private static List<Element> childElements(Element parent, List<QName> names) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // A child with no namespace is compared as the empty namespace, the form QName uses
            // for no namespace; both the namespace and the local name must match.
            if (node instanceof Element child && names.contains(new QName(Objects.toString(child.getNamespaceURI(), ""), child.getLocalName()))) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Shared state of the particles built here: the schema item, the display label, the shared
     * root and the child particles.
     */
    private abstract static class XmlParticle implements FormEditorParticle {
        final SchemaItem item;
        final String label;
        final RootXmlFormEditorParticle root;
        final List<XmlParticle> children = new ArrayList<>();

        XmlParticle(SchemaItem item, String label, RootXmlFormEditorParticle root) {
            this.item = item;
            // Without a given label the local name is used, with "@" in front for attributes, so
            // the attribute lang becomes "@lang".
            this.label = label != null ? label : (item.isAttribute() ? "@" : "") + item.getName().getLocalPart();
            this.root = root;
        }

        static String indent(int depth) {
            // 16 pixels per level as a MigLayout constraint, so depth 2 gives "gapleft 32".
            return "gapleft " + (depth * 16);
        }

        @Override
        public void beforeSave() {
            // Children save first, so a subclass that calls this before its own work writes after
            // its descendants.
            children.forEach(XmlParticle::beforeSave);
        }
    }

    private static class ComplexParticle extends XmlParticle {

        ComplexParticle(SchemaItem item, Element element, String label, RootXmlFormEditorParticle root) {
            super(item, label, root);
        }

        @Override
        public void addTo(JPanel form, int depth) {
            // The heading spans both columns, and its children are laid out one level deeper.
            JLabel heading = new JLabel(label);
            heading.setFont(heading.getFont().deriveFont(Font.BOLD));
            form.add(heading, "span 2, " + indent(depth));
            children.forEach(child -> child.addTo(form, depth + 1));
        }
    }

    /**
     * The text of an element or the value of an attribute: a combo box for enumerations and
     * booleans, else a text field. A missing element is created, among the siblings before the
     * later ones of its content model, once it has a value; an optional attribute left empty is
     * removed.
     */
    private static class ValueParticle extends XmlParticle {
        private final Element parent;
        private final List<QName> laterSiblings;
        /**
         * Null for an absent field until beforeSave creates it under parent.
         */
        private Element element;
        private JComponent editor;
        /**
         * The current text, loaded from the XML; edits replace it.
         */
        private String value;
        /**
         * Set only by a real change, so a particle the user never touched leaves the XML
         * unchanged.
         */
        private boolean edited;

        ValueParticle(SchemaItem item, Element element, Element parent, List<QName> laterSiblings, String label,
                RootXmlFormEditorParticle root) {
            super(item, label, root);
            this.element = element;
            this.parent = parent;
            this.laterSiblings = laterSiblings;
            if (item.isAttribute()) {
                String name = item.getName().getLocalPart();
                String namespace = item.getName().getNamespaceURI();
                // An empty namespace is passed to the DOM as null, its way of naming no namespace,
                // and a missing attribute shows as empty text.
                value = element.hasAttributeNS(namespace.isEmpty() ? null : namespace, name)
                        ? element.getAttributeNS(namespace.isEmpty() ? null : namespace, name) : "";
            } else {
                // A placeholder with no element starts empty.
                value = element == null ? "" : textOf(element);
            }
        }

        private static String textOf(Element element) {
            StringBuilder text = new StringBuilder();
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                // Joins only direct text and CDATA children and skips comments and nested
                // elements, so <a>x<!--c-->y</a> gives "xy".
                if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(node.getNodeValue());
                }
            }
            return text.toString();
        }

        @Override
        public void addTo(JPanel form, int depth) {
            form.add(new JLabel(label), indent(depth));
            String[] choices = choices(item.getType());
            if (choices.length > 0) {
                JComboBox<String> combo = new JComboBox<>(choices);
                // Editable, so a value outside the enumeration can still be typed.
                combo.setEditable(true);
                // The stored value is selected before the listener is added, so the initial fill
                // does not count as an edit.
                combo.setSelectedItem(value);
                // A null selection is treated as empty text.
                combo.addActionListener(e -> edited(Objects.toString(combo.getSelectedItem(), "")));
                editor = combo;
            } else {
                JTextField field = new JTextField(value);
                // The field is created with the value before this listener is added, so only later
                // typing reaches edited.
                field.getDocument().addDocumentListener(new DocumentListenerAdapter() {
                    @Override
                    public void update(Document document) {
                        edited(field.getText());
                    }
                });
                editor = field;
            }
            // The label doubles as the component name.
            editor.setName(label);
            form.add(editor, "growx");
            // Attribute particles sit one level below the row of their element.
            children.forEach(child -> child.addTo(form, depth + 1));
        }

        private static String[] choices(SchemaType type) {
            if (type == null) {
                return new String[0];
            }
            // Types whose primitive type is boolean, derived ones included, offer true and false.
            if (type.getPrimitiveType() != null && type.getPrimitiveType().getBuiltinTypeCode() == SchemaType.BTC_BOOLEAN) {
                return new String[] {"true", "false"};
            }
            XmlAnySimpleType[] values = type.getEnumerationValues();
            // Enumeration values in schema order; a type without them yields an empty array and so
            // a plain text field.
            return values == null ? new String[0] : Arrays.stream(values).map(XmlAnySimpleType::getStringValue).toArray(String[]::new);
        }

        private void edited(String text) {
            // Equal text, such as a combo box firing again for the same selection, is ignored;
            // each real change notifies the model.
            if (!text.equals(value)) {
                value = text;
                edited = true;
                root.changed();
            }
        }

        @Override
        public void beforeSave() {
            // The children write attributes, while the text reset below removes only child nodes,
            // so those attributes survive it.
            super.beforeSave();
            if (!edited) {
                return;
            }
            if (item.isAttribute()) {
                String namespace = item.getName().getNamespaceURI().isEmpty() ? null : item.getName().getNamespaceURI();
                // An empty value removes the attribute only when it is optional (minOccurs 0); a
                // required one is written as an empty string.
                if (value.isEmpty() && item.getMinOccurs() == 0) {
                    element.removeAttributeNS(namespace, item.getName().getLocalPart());
                } else {
                    element.setAttributeNS(namespace, item.getName().getLocalPart(), value);
                }
                return;
            }
            // A placeholder that is cleared again without ever holding text creates nothing.
            if (element == null && !value.isEmpty()) {
                QName name = item.getName();
                element = parent.getOwnerDocument().createElementNS(name.getNamespaceURI().isEmpty() ? null : name.getNamespaceURI(),
                        name.getLocalPart());
                List<Element> later = childElements(parent, laterSiblings);
                // For fields a, b and c with only c present, a new b goes before c; with no later
                // sibling present, insertBefore with null appends at the end of parent.
                parent.insertBefore(element, later.isEmpty() ? null : later.get(0));
            }
            if (element != null) {
                // Every child node is removed, so mixed content and comments are replaced by the
                // single text node, and an empty value leaves the element with empty text.
                while (element.getFirstChild() != null) {
                    element.removeChild(element.getFirstChild());
                }
                element.appendChild(element.getOwnerDocument().createTextNode(value));
            }
        }
    }
}
