/*
 * Runs a Worker behind a progress dialog with a settable cancel label.
 */
package com.eviware.x.dialogs;

public interface XProgressDialog {

    void run(Worker worker);

    void setVisible(boolean visible);

    void setCancelLabel(String text);
}
