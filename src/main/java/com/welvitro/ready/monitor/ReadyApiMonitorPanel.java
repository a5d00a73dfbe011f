/*
 * An empty Swing panel placed in a module's desktop for monitoring.
 */
package com.welvitro.ready.monitor;

import com.welvitro.ready.core.module.ModuleType;

import javax.swing.JPanel;

/**
 * The monitor strip of a module's desktop panels; nothing is monitored yet, so it stays empty.
 */
public class ReadyApiMonitorPanel extends JPanel {

    public ReadyApiMonitorPanel(ModuleType moduleType) {
        // A fixed component name, so the panel can be found through Component.getName.
        setName("ReadyApiMonitorPanel");
    }
}
