/*
 * Table-based header editor that sends a freshly built map to the callback after every change to
 * the table. The rows start from the initial map, one row per value, so a header with two values
 * shows as two rows. Add appends an empty row and Remove deletes the selected one, and both
 * changes fire the listener.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits HTTP headers in a table with Add and Remove; every edit hands the headers on, rows without
 * a name left out.
 */
public class HeadersEditor extends JPanel {

    public HeadersEditor(StringToStringsMap initial, Consumer<StringToStringsMap> onChange) {
        super(new BorderLayout());
        DefaultTableModel headers = new DefaultTableModel(new Object[] {"Header", "Value"}, 0);
        // The rows are added before the listener is attached, so filling the table does not call
        // onChange.
        initial.forEach((name, values) -> values.forEach(value -> headers.addRow(new Object[] {name, value})));
        headers.addTableModelListener(e -> {
            StringToStringsMap map = new StringToStringsMap();
            for (int row = 0; row < headers.getRowCount(); row++) {
                // Names are trimmed but values are not; a row whose name is blank is left out,
                // e.g. the empty row from Add until a name is typed in.
                String name = String.valueOf(headers.getValueAt(row, 0)).trim();
                if (!name.isEmpty()) {
                    map.put(name, String.valueOf(headers.getValueAt(row, 1)));
                }
            }
            onChange.accept(map);
        });
        JTable table = new JTable(headers);
        table.setName("Headers");
        JXToolBar toolbar = UISupport.createSmallToolbar();
        // The new empty row fires the listener, whose map leaves that row out until it has a name.
        toolbar.addFixed(new JButton("Add")).addActionListener(e -> headers.addRow(new Object[] {"", ""}));
        toolbar.addFixed(new JButton("Remove")).addActionListener(e -> {
            // A selected row of -1 means none is selected, so the click is ignored.
            if (table.getSelectedRow() >= 0) {
                headers.removeRow(table.getSelectedRow());
            }
        });
        add(toolbar, BorderLayout.NORTH);
        // Added without a constraint, the scroll pane takes the centre of the BorderLayout.
        add(new CommonJScrollPane(table));
    }
}
