/*
 * Builds the Swing side at once and the JavaFX side later: the constructor queues creation of the
 * WebView on the FX thread, and setContent queues each load behind it, so the engine exists before
 * any load runs. Bootstrap entries may be added from any thread into a concurrent map that the
 * load listener reads on the FX thread.
 */
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javax.swing.JPanel;

import netscape.javascript.JSObject;

/**
 * A browser in a Swing panel: a JavaFX WebView in a JFXPanel. Objects given to
 * addBootstrapJavaScript become members of the page's window after each load, and their scripts
 * then run. The engine holds such objects weakly, so the component keeps them.
 */
public class WebViewBasedBrowserComponent {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final Map<String, Bootstrap> bootstrap = new ConcurrentHashMap<>();
    private WebEngine engine;

    WebViewBasedBrowserComponent() {
        JFXPanel fxPanel = new JFXPanel();
        // Keeps the JavaFX runtime alive after its last window closes, so it stays usable for
        // later browser panels.
        Platform.setImplicitExit(false);
        panel.add(fxPanel);
        // WebView and WebEngine must be created on the JavaFX application thread.
        Platform.runLater(() -> {
            WebView view = new WebView();
            engine = view.getEngine();
            engine.getLoadWorker().stateProperty().addListener((property, old, state) -> {
                // Runs after every successful load, so the members are set again on each new page;
                // an entry added after a load applies from the next one, and the order among
                // entries is not defined.
                if (state == Worker.State.SUCCEEDED) {
                    JSObject window = (JSObject) engine.executeScript("window");
                    bootstrap.forEach((name, entry) -> {
                        window.setMember(name, entry.object());
                        if (!entry.script().isEmpty()) {
                            engine.executeScript(entry.script());
                        }
                    });
                }
            });
            fxPanel.setScene(new Scene(view));
        });
    }

    public Component getComponent() {
        return panel;
    }

    /**
     * After each load the object becomes the window member of that name, then the script runs.
     */
    public void addBootstrapJavaScript(String script, String name, Object object) {
        // Adding under an existing name replaces that name's object and script.
        bootstrap.put(name, new Bootstrap(script, object));
    }

    public void setContent(String html) {
        // Runnables queued with runLater run in submission order, so this load runs after the
        // constructor's setup has assigned engine.
        Platform.runLater(() -> engine.loadContent(html));
    }

    private record Bootstrap(String script, Object object) {
    }
}
