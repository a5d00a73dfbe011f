/*
 * Runs work under a ProgressDialog, once with its own Worker interface and once with a
 * SwingWorker. Each case either completes or is cancelled through the dialog's Cancel button. The
 * helpers build the dialog on the event thread and find Cancel by searching the component tree. A
 * watcher thread clicks Cancel once the dialog shows, because run does not return while the dialog
 * is up. Every test body has a 20 second limit, so a dialog that never closes fails the test
 * instead of hanging it.
 */
package com.eviware.soapui.support.components;

import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProgressDialogTest {

    private static ProgressDialog dialog() throws Exception {
        AtomicReference<ProgressDialog> d = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> d.set(new ProgressDialog("Working", "Please wait", 10, "start", true)));
        return d.get();
    }

    private static void clickCancelWhenShown(ProgressDialog d) {
        // Polls every 20 ms until the dialog is showing, then clicks Cancel on the event thread.
        new Thread(() -> {
            try {
                while (!d.isShowing()) {
                    Thread.sleep(20);
                }
                SwingUtilities.invokeAndWait(() -> findCancel(d).doClick());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }

    /**
     * Searches depth first and returns the first button whose text is exactly "Cancel", or null if
     * there is none.
     */
    private static JButton findCancel(Container root) {
        for (Component c : root.getComponents()) {
            JButton found = c instanceof JButton b && "Cancel".equals(b.getText()) ? b
                    : c instanceof Container child ? findCancel(child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The latch count decides the behaviour: with 0, construct returns at once; with 1, it blocks
     * until onCancel counts down. Events keeps a record of callbacks in the order they arrive.
     */
    private static class CountingWorker implements Worker {
        final CountDownLatch release;
        final AtomicReference<String> events = new AtomicReference<>("");

        CountingWorker(int blocks) {
            release = new CountDownLatch(blocks);
        }

        @Override
        public Object construct(XProgressMonitor monitor) {
            monitor.setProgress(5, "half");
            try {
                release.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the thread that runs construct can still see
                // it.
                Thread.currentThread().interrupt();
            }
            return "result";
        }

        @Override
        public void finished() {
            events.accumulateAndGet("finished;", String::concat);
        }

        @Override
        public void onCancel() {
            events.accumulateAndGet("cancel;", String::concat);
            release.countDown();
        }
    }

    @Test
    void workerRunsToTheEndAndClosesTheDialog() {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            CountingWorker quick = new CountingWorker(0);
            ProgressDialog d = dialog();
            d.run(quick);
            // Once run returns, finished has been recorded and the dialog is hidden.
            assertEquals("finished;", quick.events.get());
            assertFalse(d.isVisible());

            ProgressDialog progress = dialog();
            SwingWorker<String, Void> swing = new SwingWorker<>() {
                @Override
                protected String doInBackground() throws Exception {
                    Thread.sleep(200);
                    return "token";
                }

                // This worker closes the dialog itself when it is done, by releasing the dialog's
                // workers and disposing it.
                @Override
                protected void done() {
                    progress.releaseWorkers();
                    progress.dispose();
                }
            };
            SwingUtilities.invokeAndWait(() -> progress.run(swing));
            // The one second limit shows the worker has already completed, not merely started.
            assertEquals("token", swing.get(1, TimeUnit.SECONDS));
        });
    }

    @Test
    void cancelStopsTheWorkerAndClosesTheDialog() {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            CountingWorker blocked = new CountingWorker(1);
            ProgressDialog d = dialog();
            // The click is scheduled before run, since run does not return until the dialog
            // closes.
            clickCancelWhenShown(d);
            d.run(blocked);
            // Only the start is checked, so a finished call after the cancel is allowed.
            assertTrue(blocked.events.get().startsWith("cancel;"));
            // The dialog is disposed, not just hidden.
            assertFalse(d.isDisplayable());

            CountDownLatch interrupted = new CountDownLatch(1);
            SwingWorker<Void, Void> swing = new SwingWorker<>() {
                @Override
                protected Void doInBackground() {
                    try {
                        // The long sleep means only an interrupt can end this worker within the
                        // test.
                        Thread.sleep(60_000);
                    } catch (InterruptedException e) {
                        interrupted.countDown();
                    }
                    return null;
                }
            };
            ProgressDialog d2 = dialog();
            clickCancelWhenShown(d2);
            SwingUtilities.invokeAndWait(() -> d2.run(swing));
            // Cancel must interrupt the worker's thread within five seconds and mark the
            // SwingWorker as cancelled.
            assertTrue(interrupted.await(5, TimeUnit.SECONDS));
            assertTrue(swing.isCancelled());
        });
    }
}
