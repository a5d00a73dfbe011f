/*
 * Swing action that resolves its help address on each click and hands it to the desktop browser.
 * Each failing step (no address, no browse support, a failing browser) ends in a log entry rather
 * than an exception reaching the caller.
 */
package com.eviware.soapui.impl.support.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a help page in the desktop browser. An absolute URL is opened as it is. A path such as
 * "/apis/organize/graphql.html" is resolved against the documentation address given by the
 * system property help.baseUrl; without it the page is not opened.
 */
public class ShowOnlineHelpAction extends AbstractAction {
    private static final Logger log = LoggerFactory.getLogger(ShowOnlineHelpAction.class);

    private static final String HELP_BASE_URL_PROPERTY = "help.baseUrl";

    private final String helpUrl;

    public ShowOnlineHelpAction(String helpUrl) {
        this(null, helpUrl, null);
    }

    public ShowOnlineHelpAction(String title, String helpUrl, String description) {
        // The name falls back from title to description to a fixed label, so the one-argument
        // constructor gets "Online Help".
        super(title != null ? title : description != null ? description : "Online Help");
        putValue(SHORT_DESCRIPTION, description != null ? description : "Show online help for this item");
        this.helpUrl = helpUrl;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        URI uri = resolve(helpUrl);
        if (uri == null) {
            log.warn("No address to open for help page [{}]; set -D{}", helpUrl, HELP_BASE_URL_PROPERTY);
            return;
        }
        // Checked before browsing because not every platform offers a desktop or its browse
        // action.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            log.warn("No desktop browser available to open {}", uri);
            return;
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (Exception ex) {
            log.error("Failed to open {}", uri, ex);
        }
    }

    private static URI resolve(String url) {
        if (url == null || url.isBlank()) {
            return null;
        }
        try {
            URI uri = new URI(url.trim());
            if (uri.isAbsolute()) {
                return uri;
            }
            String base = System.getProperty(HELP_BASE_URL_PROPERTY);
            if (base == null || base.isBlank()) {
                return null;
            }
            // Trailing slashes of the base and leading slashes of the path are trimmed, and one
            // slash joins them: a base ending "docs//" and the path "/page.html" give
            // "docs/page.html".
            return URI.create(base.replaceAll("/+$", "") + "/" + url.trim().replaceFirst("^/+", ""));
        } catch (Exception e) {
            log.warn("Invalid help address [{}]", url, e);
            return null;
        }
    }
}
