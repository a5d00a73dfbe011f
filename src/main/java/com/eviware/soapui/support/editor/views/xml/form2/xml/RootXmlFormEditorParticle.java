/*
 * Holds the top-level particles of a form and passes each call on to them in insertion order.
 * Particles below it call changed to make the model notify its listeners.
 */
package com.eviware.soapui.support.editor.views.xml.form2.xml;

import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.support.ModelItemFormEditorModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The particles of a message's parts; an edit in any of them is reported to the model.
 */
public class RootXmlFormEditorParticle implements FormEditorParticle {
    private final ModelItemFormEditorModel<?> model;
    private final List<FormEditorParticle> particles = new ArrayList<>();

    public RootXmlFormEditorParticle(ModelItemFormEditorModel<?> model) {
        this.model = model;
    }

    public void add(FormEditorParticle particle) {
        particles.add(particle);
    }

    public FormEditorParticle[] getParticles() {
        // Returns a new array each time, so callers cannot change the list through it.
        return particles.toArray(new FormEditorParticle[0]);
    }

    /**
     * Package-private, so only particles in this package, such as those the factory builds, can
     * report edits.
     */
    void changed() {
        model.fireChanged();
    }

    @Override
    public void addTo(JPanel form, int depth) {
        // All top-level particles share the same depth; the particles add any deeper nesting
        // themselves.
        particles.forEach(particle -> particle.addTo(form, depth));
    }

    @Override
    public void beforeSave() {
        particles.forEach(FormEditorParticle::beforeSave);
    }

    @Override
    public void release() {
        particles.forEach(FormEditorParticle::release);
        // Cleared after releasing, so a second release does nothing, and later calls to beforeSave
        // or addTo find no particles.
        particles.clear();
    }
}
