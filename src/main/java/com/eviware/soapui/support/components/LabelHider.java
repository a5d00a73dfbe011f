/*
 * Reacts to the component being shown or hidden by setting the label's visibility the same way
 * and, when gapRow is usable, swapping that row's spec between its original and a zero-height one,
 * then revalidating the parent so the layout closes the gap.
 */
package com.eviware.soapui.support.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

/**
 * Hides and shows a form component's label together with the component. When gapRow is a row of
 * the parent's FormLayout (1-based), that spacing row also collapses while the component is hidden;
 * pass -1 for none. The label may be null.
 */
public class LabelHider extends ComponentAdapter {
    private static final RowSpec COLLAPSED_ROW = RowSpec.decode("0px");
    private final JComponent label;
    private final int gapRow;
    /**
     * Original spec of gapRow, captured on the first update so that showing the component restores
     * it; because one row is cached, each instance serves one component.
     */
    private RowSpec gapRowSpec;

    public LabelHider(JComponent label, int gapRow) {
        this.label = label;
        this.gapRow = gapRow;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        update(e.getComponent(), true);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        update(e.getComponent(), false);
    }

    private void update(Component component, boolean visible) {
        if (label != null) {
            label.setVisible(visible);
        }
        Container parent = component.getParent();
        // Skipped unless gapRow is positive, the parent exists and uses FormLayout, and the row is
        // in range, so -1 or an out-of-range row never throws. Example: a SimpleForm field in row
        // 5 has gapRow 4; hiding it sets row 4 to 0px.
        if (gapRow > 0 && parent != null && parent.getLayout() instanceof FormLayout layout
                && gapRow <= layout.getRowCount()) {
            if (gapRowSpec == null) {
                gapRowSpec = layout.getRowSpec(gapRow);
            }
            layout.setRowSpec(gapRow, visible ? gapRowSpec : COLLAPSED_ROW);
            parent.revalidate();
        }
    }
}
