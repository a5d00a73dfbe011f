/*
 * Callers get the active module, then its Gui, to ask for inspectors to be hidden.
 */
package com.welvitro.ready.core.module;

/**
 * Shows the program's modules. The main window's desktop is the only module, and it has no
 * inspectors to hide.
 */
public class ReadyApiDisplayDispatcher {
    /**
     * A Module whose Gui does nothing on hideInspectors. It is built once per dispatcher and
     * returned on every call.
     */
    private final Module desktop = () -> () -> { };

    public Module getActiveModule() {
        return desktop;
    }

    public interface Module {
        Gui getGui();
    }

    public interface Gui {
        void hideInspectors();
    }
}
