/*
 * Builds a form-editor particle tree from the XML of a SOAP message and writes the edited form
 * back into that XML. setXml parses the text into xmlObject and rebuilds the tree. For each header
 * or content part, the matching element under the envelope is found or created, parsed against the
 * part's schema type into a separate document, and recorded in updateMap, while MIME and swaRef
 * attachment parts get attachment particles. getXml lets the particles save, then replaces each
 * part element in xmlObject with its edited copy. Subclasses supply the operation and its message
 * parts, and isRequest chooses between request and response for skeletons and RPC wrapper names.
 */
package com.eviware.soapui.support.editor.views.xml.form2.wsdl;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.HttpAttachmentPart;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlContext;
import com.eviware.soapui.model.iface.Attachment.AttachmentType;
import com.eviware.soapui.model.iface.MessagePart;
import com.eviware.soapui.model.iface.MessagePart.ContentPart;
import com.eviware.soapui.model.iface.MessagePart.PartType;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.support.ModelItemFormEditorModel;
import com.eviware.soapui.support.editor.views.xml.form2.xml.RootXmlFormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.xml.SchemaItem;
import com.eviware.soapui.support.editor.views.xml.form2.xml.XmlEditorParticleFactory;
import com.eviware.soapui.support.xml.XmlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaField;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static com.welvitro.ready.core.Logging.logError;

/**
 * FormEditorModel for WSDL
 *
 */
public abstract class AbstractWsdlFormEditorModel<T extends AbstractWsdlModelItem<?>> extends ModelItemFormEditorModel<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractWsdlFormEditorModel.class);
    private static final MessageSupport message = MessageSupport.getMessages(AbstractWsdlFormEditorModel.class);

    /**
     * rootParticle holds every part particle, while editorParticle is what getRootParticle hands
     * out: the single child when there is exactly one, otherwise rootParticle itself.
     */
    private RootXmlFormEditorParticle rootParticle;
    private FormEditorParticle editorParticle;
    /**
     * Stays null when the xml is empty, or when it fails to parse and no generated skeleton is
     * accepted; getXml and getCashedXml then return null.
     */
    private XmlObject xmlObject;
    /**
     * Maps each content part to the root element of its separately parsed, schema-typed copy,
     * which is what the particles edit; getXml copies these elements back into xmlObject, and
     * release clears the map.
     */
    private Map<ContentPart, Element> updateMap = new HashMap<>();
    private String xml;
    private final boolean isRequest;

    public AbstractWsdlFormEditorModel(T modelItem, boolean isRequest) {
        super(modelItem);
        this.isRequest = isRequest;
    }

    @Override
    public FormEditorParticle getRootParticle() {
        // Built lazily on first access; if setXml was never called, xml is null and the result is
        // an empty root particle.
        if (editorParticle == null) {
            buildRootParticle();
        }

        return editorParticle;
    }

    @Override
    public String getName() {
        return Optional.ofNullable(getOperation()).map(AbstractWsdlModelItem::getName).orElse("");
    }

    @Override
    public String getDescription() {
        return Optional.ofNullable(getOperation()).map(AbstractWsdlModelItem::getDescription).orElse("");
    }

    @Override
    public void setXml(String xml) {
        this.xml = xml;
        buildRootParticle();
    }

    private void buildRootParticle() {
        // Releasing first drops the old particles and clears updateMap, so stale parts are never
        // merged into the newly set XML.
        release();

        rootParticle = new RootXmlFormEditorParticle(this);
        xmlObject = null;

        if (!StringUtils.isNullOrEmpty(xml)) {
            try {
                xmlObject = null;
                xmlObject = XmlUtils.createXmlObject(xml);
            } catch (Exception e) {
                // On a parse failure the user may accept a freshly generated request or response
                // from the operation, unless the suppress.api.request.validation.message system
                // property is "true"; if declined, xmlObject stays null, no XML parts are built,
                // but attachment particles are still added below.
                if (!suppressApiRequestValidationMessagePopup() && UISupport.confirm(message.get("AbstractWsdlFormEditorModel.CreateXMLObject.Error.Dialog.Description"), message.get("AbstractWsdlFormEditorModel.CreateXMLObject.Error.Dialog.Title"))) {
                    try {
                        xmlObject = isRequest ? XmlUtils.createXmlObject(getOperation().createRequest(true)) : XmlUtils.createXmlObject(getOperation().createResponse(true));
                    } catch (XmlException e1) {
                        logError(e1);
                    }
                }
            }

            // Any exception here is logged and leaves rootParticle with whatever particles were
            // added before it.
            try {
                WsdlContext wsdlContext = getOperation().getInterface().getWsdlContext();
                XmlEditorParticleFactory particleFactory = new XmlEditorParticleFactory();
                MessagePart[] messageParts = getMessageParts();

                // Header and content parts go first and attachments are added in a second pass, so
                // attachment particles always follow the XML parts in the root.
                for (MessagePart part : messageParts) {
                    switch (part.getPartType()) {
                        case HEADER:
                        case CONTENT:
                            XmlCursor partCursor = findElementForPart((ContentPart) part, wsdlContext);
                            if (partCursor != null) {
                                FormEditorParticle p = createPartParticle(particleFactory, (ContentPart) part, partCursor);
                                if (p != null) {
                                    rootParticle.add(p);
                                }

                                // The cursor only locates the element; the particle works on its
                                // own parsed copy, so the cursor can be disposed here.
                                partCursor.dispose();
                            }
                            break;
                        case ATTACHMENT:
                            break;
                        default:
                            break;
                    }
                }

                for (MessagePart part : messageParts) {
                    if (part instanceof HttpAttachmentPart) {
                        HttpAttachmentPart attachmentPart = (HttpAttachmentPart) part;
                        AttachmentType attachmentType = attachmentPart.getAttachmentType();

                        // swaRef attachments are handled the same way as MIME attachments
                        if (attachmentType == AttachmentType.MIME || attachmentType == AttachmentType.SWAREF) {
                            AttachmentEditorParticle attachmentEditorParticle = new AttachmentEditorParticle(attachmentPart, rootParticle, getAttachmentContainer());
                            rootParticle.add(attachmentEditorParticle);
                        }
                    }
                }

            } catch (Exception e) {
                logError(e);
            }
        }

        // For example, a request whose body has one part and no attachments yields one particle,
        // which is shown directly without the root wrapper; zero or two or more particles leave
        // the root as the editor particle.
        if (rootParticle.getParticles().length == 1) {
            editorParticle = rootParticle.getParticles()[0];
        } else {
            editorParticle = rootParticle;
        }
    }

    private boolean suppressApiRequestValidationMessagePopup() {
        // Boolean.parseBoolean gives true only for "true" in any case, so an unset property yields
        // false and the popup is shown.
        return Boolean.parseBoolean(System.getProperty("suppress.api.request.validation.message"));
    }

    protected abstract WsdlOperation getOperation();

    protected abstract MessagePart[] getMessageParts();

    /**
     * Walks from the document start to the Envelope, then to Header or Body (plus the RPC wrapper
     * element), then to the part's child. A missing child is appended empty so the form can fill
     * it. Returns null without an xmlObject, without an envelope of this SOAP version, or if the
     * child still cannot be reached; the caller disposes the returned cursor.
     */
    private XmlCursor findElementForPart(ContentPart contentPart, WsdlContext wsdlContext) throws Exception {
        if (xmlObject == null) {
            return null;
        }

        XmlCursor cursor = xmlObject.newCursor();
        cursor.toStartDoc();

        if (cursor.toChild(wsdlContext.getSoapVersion().getEnvelopeQName())) {
            if (contentPart.getPartType() == PartType.HEADER) {
                cursor.toChild(wsdlContext.getSoapVersion().getHeaderQName());
            } else if (contentPart.getPartType() == PartType.CONTENT) {
                cursor.toChild(wsdlContext.getSoapVersion().getBodyQName());

                // In RPC style the parts sit one level lower, under the request's or the
                // response's body element.
                if (getOperation().getInterface().getStyle().equals("RPC")) {
                    cursor.toChild(isRequest ? getOperation().getRequestBodyElementQName() : getOperation().getResponseBodyElementQName());
                }
            }

            if (contentPart.getPartElementName() != null) {
                if (cursor.toChild(contentPart.getPartElementName())) {
                    return cursor;
                }

                // The element is added through the live DOM view of the same store, which is why
                // the cursor can then move to it with toChild.
                Node domNode = cursor.getObject().getDomNode();
                Node child = domNode.getOwnerDocument().createElementNS(contentPart.getPartElementName().getNamespaceURI(),
                        contentPart.getPartElementName().getLocalPart());
                domNode.appendChild(child);

                if (cursor.toChild(contentPart.getPartElementName())) {
                    return cursor;
                }
            } else {
                // Parts without an element name are matched by an unqualified QName built from the
                // part name, and created without a namespace.
                if (cursor.toChild(new QName(contentPart.getName()))) {
                    return cursor;
                }

                Node domNode = cursor.getObject().getDomNode();
                Node child = domNode.getOwnerDocument().createElement(contentPart.getName());
                domNode.appendChild(child);

                if (cursor.toChild(contentPart.getName())) {
                    return cursor;
                }
            }

        }

        return null;
    }

    @Override
    public void release() {
        if (rootParticle != null) {
            rootParticle.release();
        }

        updateMap.clear();
    }

    private FormEditorParticle createPartParticle(XmlEditorParticleFactory particleFactory, ContentPart contentPart,
                                          XmlCursor cursor) throws XmlException {
        {
            SchemaType schemaType = contentPart.getSchemaType();

            // Namespace declarations in scope are copied onto the part element as xmlns
            // attributes, so prefixes declared on ancestors still resolve once the element is
            // parsed apart from the envelope; this also adds those attributes to the element
            // inside the message.
            Element partElement = (Element) cursor.getDomNode();
            Map<String, String> map = new HashMap<>();
            cursor.getAllNamespaces(map);
            for (Object key : map.keySet()) {
                partElement.setAttribute("xmlns:" + key, map.get(key).toString());
            }

            // Produces a new, independent document typed by the part's schema type, with line
            // numbers recorded for the particles.
            XmlObject xmlObject = schemaType.getTypeSystem().parse(partElement, contentPart.getSchemaType(), new XmlOptions().setLoadLineNumbers());

            // The type's container field is preferred, then a global element named like the part;
            // if both are null, a TypeSchemaItem with the root name and occurrence 1..1 describes
            // the part instead.
            Object field = schemaType.getContainerField();
            if (field == null) {
                field = schemaType.getTypeSystem().findElement(contentPart.getPartElementName());
            }

            Element docElm = ((Document) xmlObject.getDomNode()).getDocumentElement();
            QName root = contentPart.getPartElementName() == null ? new QName(contentPart.getName()) : contentPart.getPartElementName();
            FormEditorParticle particle = particleFactory.buildEditorParticle(field == null ? new SchemaItem.TypeSchemaItem(schemaType, root, 1, 1, false) : new SchemaItem.FieldSchemaItem((SchemaField) field), docElm, rootParticle);
            // Edits land in docElm rather than in the message, so they reach xmlObject only when
            // getXml copies them back.
            updateMap.put(contentPart, docElm);
            return particle;
        }
    }

    @Override
    public String getXml() {
        if (xmlObject == null) {
            return null;
        }

        // Lets the particles flush pending edits into their elements before those elements are
        // copied.
        rootParticle.beforeSave();

        WsdlContext wsdlContext = getOperation().getInterface().getWsdlContext();
        for (ContentPart contentPart : updateMap.keySet()) {
            // A copy is taken per part, so a failure restores xmlObject to its state before this
            // part while keeping replacements already made for earlier parts; a null cursor from
            // findElementForPart also ends up in this path.
            XmlObject backup = xmlObject.copy();
            XmlCursor cursor = null;
            try {
                cursor = findElementForPart(contentPart, wsdlContext);
                // The edited element is reparsed and its document element imported as a deep copy,
                // because a node from another document cannot be inserted directly into this one.
                XmlObject newObject = XmlUtils.createXmlObject(updateMap.get(contentPart));
                Node existingChild = cursor.getObject().getDomNode();
                Element newChildElm = ((Document) newObject.getDomNode()).getDocumentElement();
                Node newChild = existingChild.getOwnerDocument().importNode(newChildElm, true);
                existingChild.getParentNode().replaceChild(newChild, existingChild);
            } catch (Throwable e) {
                log.error(message.get("AbstractWsdlFormEditorModel.GetXML.Error.Log"), e);
                xmlObject = backup;
            } finally {
                if (cursor != null) {
                    cursor.dispose();
                }
            }
        }

        return xmlObject.xmlText();
    }

    @Override
    public String getCashedXml() {
        // Returns the current text without calling beforeSave or merging updateMap, so form edits
        // not yet merged by getXml are absent.
        if (xmlObject == null) {
            return null;
        }

        return xmlObject.xmlText();
    }
}
