/*
 * Receives a worker's progress: a value with text, and a switch to determinate mode.
 */
package com.eviware.x.dialogs;

public interface XProgressMonitor {

    void setProgress(int value, String string);

    void setDeterminate();
}
