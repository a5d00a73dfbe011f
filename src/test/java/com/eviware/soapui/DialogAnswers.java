/*
 * Lets a test script modal dialogs. answer() starts a background task that, for each step in
 * order, polls every 20 ms for a showing JDialog that has not been handled yet, then runs the step
 * on the event thread and waits for it to finish. The test starts answer() before making the call
 * that opens a dialog and blocks, then joins the returned future to see any step failure. onEdt
 * runs a call on the event thread and returns its result.
 */
package com.eviware.soapui;

import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;

/**
 * Answers modal dialogs for tests: each step acts on the next dialog that shows, on the event
 * thread; and runs calls on the event thread.
 */
public final class DialogAnswers {

    private DialogAnswers() {
    }

    @SafeVarargs
    public static CompletableFuture<Void> answer(Consumer<JDialog>... steps) {
        return CompletableFuture.runAsync(() -> {
            // An identity set marks each dialog instance once, so a dialog that is still closing
            // after its step is not answered again.
            Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<>());
            try {
                for (Consumer<JDialog> step : steps) {
                    JDialog dialog = null;
                    // Polls until a dialog shows. There is no time limit, so the future stays
                    // incomplete if no new dialog ever appears.
                    while (dialog == null) {
                        Thread.sleep(20);
                        for (Window w : Window.getWindows()) {
                            // When several new dialogs are showing, the last one in
                            // Window.getWindows() order is taken.
                            if (w instanceof JDialog d && d.isShowing() && !answered.contains(d)) {
                                dialog = d;
                            }
                        }
                    }
                    answered.add(dialog);
                    JDialog shown = dialog;
                    // invokeAndWait makes the next step wait until this step's work on the event
                    // thread has finished.
                    SwingUtilities.invokeAndWait(() -> step.accept(shown));
                }
            } catch (Exception e) {
                // Wraps an interruption, or a step's failure (including an AssertionError, which
                // reaches this point inside an InvocationTargetException), so that the future
                // completes exceptionally.
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Runs the call on the event thread and gives its result.
     */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        // Carries the call's result out of the lambda that runs on the event thread.
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // A failing call reaches the caller as the InvocationTargetException thrown by
                // invokeAndWait. Calling onEdt from the event thread itself throws an Error,
                // because invokeAndWait does not allow that.
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    public static Consumer<JDialog> click(String label) {
        return d -> {
            AbstractButton button = button(d, label);
            // Fails the step with a message that names the missing label and the dialog's title.
            if (button == null) {
                throw new AssertionError("No button " + label + " in " + d.getTitle());
            }
            // doClick fires the button's action listeners immediately, on the current event
            // thread.
            button.doClick();
        };
    }

    /**
     * Types into the dialog's first text field, then clicks the button.
     */
    public static Consumer<JDialog> type(String text, String label) {
        return d -> {
            // Uses the first text field found depth first, and throws NullPointerException if the
            // dialog has none.
            find(d, JTextField.class).setText(text);
            click(label).accept(d);
        };
    }

    /**
     * Selects the option in the dialog's first combo box, then clicks OK.
     */
    public static Consumer<JDialog> choose(String option) {
        return d -> {
            JComboBox<?> combo = find(d, JComboBox.class);
            // Compares the toString() of each item with the option; if several match, the last one
            // is selected. If none matches, the selection is left as it was and OK is still
            // clicked.
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (option.equals(combo.getItemAt(i).toString())) {
                    combo.setSelectedIndex(i);
                }
            }
            click("OK").accept(d);
        };
    }
}
