/*
 * Shows a property holder in a two-column table whose model reads the holder on every call, so
 * rows always reflect the holder's current properties and updateModel only has to ask the table to
 * redraw. Edits to the Value column are written straight to the property, and read-only properties
 * cannot be edited. For a mutable holder, Add prompts for a name and Remove deletes the selected
 * row's property, each followed by updateModel. When a context is given, a value's tooltip shows
 * it expanded against that context.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyHolder;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.soapui.ui.components.PropertiesTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 * The properties of a holder as name and value rows; values are edited in place. A mutable
 * holder gets Add and Remove on the toolbar. With a context, a value's tooltip shows it expanded.
 */
public class PropertyHolderTable extends JPanel {
    private final TestPropertyHolder holder;
    private final JXToolBar toolbar = UISupport.createSmallToolbar();
    private final PropertiesModel model = new PropertiesModel();
    private final PropertiesTable table;

    public PropertyHolderTable(TestPropertyHolder holder, ModelItem modelItem, String title, Color background,
            PropertyExpansionContext context) {
        super(new BorderLayout());
        this.holder = holder;
        table = new PropertiesTable(model) {
            @Override
            public String getToolTipText(MouseEvent event) {
                int row = rowAtPoint(event.getPoint());
                // A row of -1 means the mouse is below the last row. Without a context, or for a
                // null value, no tooltip is shown.
                String value = row < 0 || context == null ? null : holder.getPropertyAt(row).getValue();
                return value == null ? null : PropertyExpander.expandProperties(context, value);
            }
        };
        // Setting any tooltip text registers the table with the ToolTipManager. Without it, the
        // overridden getToolTipText would never be asked.
        table.setToolTipText("");
        if (holder instanceof MutableTestPropertyHolder mutableHolder) {
            toolbar.addFixed(new JButton("Add")).addActionListener(e -> {
                String name = UISupport.prompt("Specify name of the property", "Add Property", "");
                // A cancelled prompt, a blank name or a name that exists after trimming adds
                // nothing and gives no message. For example, "  id " is added as "id" unless "id"
                // already exists.
                if (name != null && !name.isBlank() && holder.getProperty(name.trim()) == null) {
                    mutableHolder.addProperty(name.trim());
                    updateModel();
                }
            });
            toolbar.addFixed(new JButton("Remove")).addActionListener(e -> {
                if (table.getSelectedRow() >= 0) {
                    // Discards any edit in progress so the editor does not stay over a row whose
                    // property is being removed.
                    table.removeEditor();
                    // The selected row index is used directly as the holder's property index,
                    // which matches how the model maps rows.
                    mutableHolder.removeProperty(holder.getPropertyAt(table.getSelectedRow()).getName());
                    updateModel();
                }
            });
        }
        JScrollPane scrollPane = new JScrollPane(table);
        // The viewport, the panel and the toolbar all get the background, so empty areas match.
        scrollPane.getViewport().setBackground(background);
        setBackground(background);
        toolbar.setBackground(background);
        // With a null title, the panel gets no border at all.
        if (title != null) {
            setBorder(BorderFactory.createTitledBorder(title));
        }
        add(toolbar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JXToolBar getToolbar() {
        return toolbar;
    }

    public PropertiesTable getPropertiesTable() {
        return table;
    }

    /**
     * Shows the holder's properties anew, after they changed outside the table.
     */
    public void updateModel() {
        model.fireTableDataChanged();
    }

    private class PropertiesModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            // Read live, so properties added or removed elsewhere show up once the table is told
            // to redraw.
            return holder.getPropertyCount();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Names are never editable, and values are editable only when the property is not
            // read-only.
            return column == 1 && !holder.getPropertyAt(row).isReadOnly();
        }

        @Override
        public Object getValueAt(int row, int column) {
            TestProperty property = holder.getPropertyAt(row);
            return column == 0 ? property.getName() : property.getValue();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // A null value from the editor is stored as an empty string.
            holder.getPropertyAt(row).setValue(value == null ? "" : value.toString());
        }
    }
}
