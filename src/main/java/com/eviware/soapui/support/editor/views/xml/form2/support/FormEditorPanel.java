/*
 * Lays out the form for a form model. rebuild clears the panel and builds a two-column MigLayout
 * grid inside a scroll pane: a bold title, an optional description, then either the root
 * particle's rows or a notice when the root has no particles.
 */
package com.eviware.soapui.support.editor.views.xml.form2.support;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.xml.RootXmlFormEditorParticle;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the form of a form model: the message's name and description above the rows of its
 * particles.
 */
public class FormEditorPanel extends JPanel {
    private final ModelItemFormEditorModel<?> model;

    public FormEditorPanel(ModelItemFormEditorModel<?> model) {
        super(new BorderLayout());
        this.model = model;
    }

    /**
     * Builds the form anew from the model's particles.
     */
    public void rebuild() {
        // Drops the previous form so that rebuilding does not stack a second scroll pane.
        removeAll();
        JPanel form = new JPanel(new MigLayout("wrap 2, insets 8", "[][grow, fill]", ""));
        JLabel title = new JLabel(model.getName());
        // The title is bold and two points larger than the label's default font.
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() + 2));
        form.add(title, "span 2");
        if (StringUtils.hasContent(model.getDescription())) {
            form.add(new JLabel(model.getDescription()), "span 2");
        }
        FormEditorParticle root = model.getRootParticle();
        // Only a RootXmlFormEditorParticle is checked for emptiness; any other root is always
        // asked to add its rows.
        if (root instanceof RootXmlFormEditorParticle rootParticle && rootParticle.getParticles().length == 0) {
            form.add(new JLabel("The message has no parts to edit here."), "span 2");
        } else {
            root.addTo(form, 0);
        }
        add(new JScrollPane(form), BorderLayout.CENTER);
        // Needed because the children change after the panel may already be on screen.
        revalidate();
        repaint();
    }
}
