/*
 * Lists a step's assertions and keeps that list in step with the step. After every add or remove,
 * the list model is refilled from the assertable, and while the panel is displayed a status
 * listener repaints the rows. Adding builds a choice list from the registered factories, prompts
 * the user, adds the chosen type by its id, then selects the new assertion and opens its editor.
 * Each row shows the assertion's name, its status and the first line of each error.
 */
package com.eviware.soapui.impl.wsdl.panels.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.AbstractTestAssertionFactory;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The assertions of a step with the status of their last check. "Add Assertion" offers the
 * registered assertion types and opens the new assertion's editor; a double click edits one.
 */
public class AssertionsPanel extends JPanel {
    private final WsdlTestStep testStep;
    /**
     * The same object as testStep, seen through its Assertable side. The constructor's
     * intersection type guarantees that it is both.
     */
    private final Assertable assertable;
    private final DefaultListModel<WsdlMessageAssertion> listModel = new DefaultListModel<>();
    private final JList<WsdlMessageAssertion> list = new JList<>(listModel);
    /**
     * The repaint is posted with invokeLater, so it runs on the event thread whichever thread
     * fires the status change.
     */
    private final PropertyChangeListener statusListener = evt -> UISupport.invokeLater(list::repaint);

    public <T extends WsdlTestStep & Assertable> AssertionsPanel(T testStep) {
        super(new BorderLayout());
        this.testStep = testStep;
        this.assertable = testStep;
        JXToolBar toolbar = UISupport.createSmallToolbar();
        toolbar.addFixed(new JButton("Add Assertion")).addActionListener(e -> addAssertion());
        toolbar.addFixed(new JButton("Remove")).addActionListener(e -> {
            if (list.getSelectedValue() != null) {
                // The list model does not follow the assertable by itself, so every change must be
                // followed by refresh.
                assertable.removeAssertion(list.getSelectedValue());
                refresh();
            }
        });
        list.setName("Assertions");
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                WsdlMessageAssertion assertion = (WsdlMessageAssertion) value;
                // For example, a failed assertion with one error gives "Name - FAILED: first line
                // of the message". Every error adds its own ": " part, and a message with no lines
                // adds an empty one.
                StringBuilder text = new StringBuilder(assertion.getName()).append(" - ").append(assertion.getStatus());
                for (AssertionError error : assertion.getErrors()) {
                    text.append(": ").append(error.getMessage().lines().findFirst().orElse(""));
                }
                return super.getListCellRendererComponent(list, text.toString(), index, isSelected, cellHasFocus);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens the editor of the selected assertion. When nothing is
                // selected it does nothing.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    list.getSelectedValue().configure();
                }
            }
        });
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        refresh();
    }

    public void addAssertion() {
        // Keys are the "category: name - description" strings that the prompt shows. LinkedHashMap
        // keeps the registry's order, and two factories that give the same text collapse into the
        // later one.
        Map<String, AbstractTestAssertionFactory> choices = new LinkedHashMap<>();
        for (AbstractTestAssertionFactory factory : TestAssertionRegistry.getInstance().getFactories()) {
            choices.put(factory.getCategory() + ": " + factory.getAssertionListEntry(), factory);
        }
        Object choice = UISupport.prompt("Select the assertion to add", "Add Assertion", choices.keySet().toArray());
        if (choice != null) {
            // The chosen string maps back to its factory, whose entry supplies the type id.
            // refresh runs before setSelectedValue so the new assertion is already in the model
            // when it is selected.
            WsdlMessageAssertion assertion = assertable.addAssertion(choices.get(choice).getAssertionListEntry().getTypeId());
            refresh();
            list.setSelectedValue(assertion, true);
            assertion.configure();
        }
    }

    private void refresh() {
        // The model is rebuilt from scratch, so the row order always follows getAssertionList.
        listModel.clear();
        assertable.getAssertionList().forEach(listModel::addElement);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is attached only while the panel is displayed. removeNotify detaches it, so
        // a closed panel is no longer referenced by the step.
        testStep.addPropertyChangeListener(Assertable.STATUS_PROPERTY, statusListener);
    }

    @Override
    public void removeNotify() {
        testStep.removePropertyChangeListener(Assertable.STATUS_PROPERTY, statusListener);
        super.removeNotify();
    }
}
