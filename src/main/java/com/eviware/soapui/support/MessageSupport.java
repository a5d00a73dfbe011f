/*
 * Looks up texts in one shared resource bundle, loaded on first use, and fills in MessageFormat
 * arguments when there are any. Every caller gets the same instance whatever owner class it
 * passes.
 */
package com.eviware.soapui.support;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts from the application's message bundle. A key that the bundle lacks is returned as it is,
 * so plain texts can serve as their own keys.
 */
public class MessageSupport {
    private static final String BUNDLE_NAME = "com.eviware.soapui.messages";
    /**
     * Set by getBundle on the first lookup; volatile so other threads see the loaded bundle.
     */
    private static volatile ResourceBundle bundle;

    private static final MessageSupport INSTANCE = new MessageSupport();

    private MessageSupport() {
    }

    /**
     * The owner class is not used.
     */
    public static MessageSupport getMessages(Class<?> owner) {
        return INSTANCE;
    }

    public String get(String key) {
        // A bundle that cannot be found also throws MissingResourceException inside this try, so
        // then every key comes back as itself.
        try {
            return getBundle().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String get(String key, Object... args) {
        String text = get(key);
        // Without arguments the text is returned untouched, so its quotes and braces are not read
        // as MessageFormat syntax; e.g. get("Saved {0}", "x") gives "Saved x" when the bundle
        // lacks that key.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    private static ResourceBundle getBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        return bundle;
    }
}
