/*
 * Hands out browser components through one static method; the private constructor means the class
 * is never instantiated.
 */
package com.eviware.soapui.support.components;

/**
 * Makes the program's browser components.
 */
public final class WebViewBasedBrowserComponentFactory {

    private WebViewBasedBrowserComponentFactory() {
    }

    public static WebViewBasedBrowserComponent createBrowserComponent(boolean addStatusBar) {
        return new WebViewBasedBrowserComponent();
    }
}
