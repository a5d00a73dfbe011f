/*
 * Creates a JPanel, applies the current style and adds the panel to the container under the given
 * constraints. withPanelStyle returns the builder so calls chain. The default JPanelStyle sets no
 * layout or background and clears the border.
 */
package com.welvitro.ready.ui.swing;

import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Container;

import javax.swing.JPanel;

/**
 * Makes panels in a style and adds them to a container.
 */
public class JPanelBuilder {
    private JPanelStyle style = new JPanelStyle();

    public JPanelBuilder withPanelStyle(JPanelStyle style) {
        this.style = style;
        return this;
    }

    public JPanel addTo(Container container, Object constraints) {
        JPanel panel = new JPanel();
        style.applyTo(panel);
        container.add(panel, constraints);
        return panel;
    }
}
