/*
 * Holds the application settings and the class loader for extensions. Both are fixed at
 * construction, and the getters hand them out unchanged.
 */
package com.eviware.soapui;

import com.eviware.soapui.model.settings.Settings;

public class SoapUICore {
    private final Settings settings;
    private final ClassLoader extensionClassLoader;

    public SoapUICore(Settings settings) {
        // Without an explicit loader, the loader that loaded this class is used.
        this(settings, SoapUICore.class.getClassLoader());
    }

    public SoapUICore(Settings settings, ClassLoader extensionClassLoader) {
        this.settings = settings;
        this.extensionClassLoader = extensionClassLoader;
    }

    public Settings getSettings() {
        return settings;
    }

    public ClassLoader getExtensionClassLoader() {
        return extensionClassLoader;
    }
}
