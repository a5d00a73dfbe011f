/*
 * Shows a PickUniqueNameDialog whose taken names are "Foo" and "Other", and checks whether Save is
 * enabled and whether the "taken" error label is visible as the name changes. A helper thread
 * records each state as "saveEnabled/errorVisible", then presses a chosen button. The dialog is
 * built and shown on the event thread. The helper polls isShowing, and pick returns only after
 * setVisible returns; the state assertions rely on that happening after the helper's final click.
 * The whole run is cut off after 20 seconds.
 */
package com.eviware.soapui.ui.common.dialog;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PickUniqueNameDialogTest {

    /**
     * Walks the component tree depth first and collects every descendant of the given type, nested
     * containers included, in tree order. That order is why get(0) picks the first text field.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container child) {
                all(child, type, found);
            }
        }
        return found;
    }

    private static PickUniqueNameDialog pick(String suggested, String finalButton, List<String> states) {
        AtomicReference<PickUniqueNameDialog> dialog = new AtomicReference<>();
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            SwingUtilities.invokeAndWait(() -> {
                // "Foo" and "Other" are the names that count as taken, and suggested is the name
                // the field starts with.
                PickUniqueNameDialog d = new PickUniqueNameDialog("Pick", List.of("Foo", "Other"), suggested);
                d.setErrorMessage("taken");
                dialog.set(d);
            });
            PickUniqueNameDialog d = dialog.get();
            new Thread(() -> {
                try {
                    // Polls every 20 milliseconds, because showing the dialog blocks the event
                    // thread call that opens it.
                    while (!d.isShowing()) {
                        Thread.sleep(20);
                    }
                    SwingUtilities.invokeAndWait(() -> {
                        JTextField field = all(d, JTextField.class, new ArrayList<>()).get(0);
                        AbstractButton save = all(d, AbstractButton.class, new ArrayList<>()).stream()
                                .filter(b -> "Save".equals(b.getText())).findFirst().orElseThrow();
                        JLabel error = all(d, JLabel.class, new ArrayList<>()).stream()
                                .filter(l -> "taken".equals(l.getText())).findFirst().orElseThrow();
                        // The first entry reflects the suggested name, before any typing.
                        states.add(save.isEnabled() + "/" + error.isVisible());
                        // "fOO" differs from "Foo" only in case, and the expected states show it
                        // is still treated as taken. The empty name disables Save without showing
                        // the error, and "Bar" is free.
                        for (String name : new String[] {"fOO", "", "Bar"}) {
                            field.setText(name);
                            states.add(save.isEnabled() + "/" + error.isVisible());
                        }
                        all(d, AbstractButton.class, new ArrayList<>()).stream()
                                .filter(b -> finalButton.equals(b.getText())).findFirst().orElseThrow().doClick();
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            SwingUtilities.invokeAndWait(() -> d.setVisible(true));
        });
        return dialog.get();
    }

    @Test
    void saveIsOfferedOnlyForANewNonBlankName() {
        List<String> states = new ArrayList<>();
        PickUniqueNameDialog saved = pick("Foo", "Save", states);
        // With "Foo" suggested, the trace is: Foo gives false/true, fOO gives false/true, the
        // empty name gives false/false, and Bar gives true/false.
        assertEquals(List.of("false/true", "false/true", "false/false", "true/false"), states);
        assertTrue(saved.isApproved());
        assertEquals("Bar", saved.getSelectedName());

        states.clear();
        // "Copy" is not taken, so Save starts enabled. After Cancel, getSelectedName still reports
        // the suggested "Copy", not "Bar", the last text typed.
        PickUniqueNameDialog cancelled = pick("Copy", "Cancel", states);
        assertEquals("true/false", states.get(0));
        assertFalse(cancelled.isApproved());
        assertEquals("Copy", cancelled.getSelectedName());
    }
}
