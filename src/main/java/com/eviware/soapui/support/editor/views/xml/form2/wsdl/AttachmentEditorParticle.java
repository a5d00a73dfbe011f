/*
 * Shows one attachment part as a read-only row: its name, indented 16 pixels per depth level,
 * beside a label giving the attachment type and the allowed content types, with a tooltip that
 * names the containing item.
 */
package com.eviware.soapui.support.editor.views.xml.form2.wsdl;

import com.eviware.soapui.impl.wsdl.HttpAttachmentPart;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A message part sent as an attachment: its name and the content types its binding allows. The
 * XML has nothing of it to edit.
 */
public class AttachmentEditorParticle implements FormEditorParticle {
    private final HttpAttachmentPart part;
    private final ModelItem container;

    public AttachmentEditorParticle(HttpAttachmentPart part, FormEditorParticle parent, ModelItem container) {
        this.part = part;
        this.container = container;
    }

    @Override
    public void addTo(JPanel form, int depth) {
        form.add(new JLabel(part.getName()), "gapleft " + (depth * 16));
        // The content types are joined with commas, so text/xml and image/png give ": text/xml,
        // image/png", and an empty list leaves nothing after the colon.
        JLabel types = new JLabel(part.getAttachmentType() + " attachment: " + String.join(", ", part.getContentTypes()));
        types.setToolTipText("Attached to " + container.getName() + " as a part of its multipart message");
        form.add(types);
    }

    @Override
    public void beforeSave() {
    }
}
