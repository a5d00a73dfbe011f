/*
 * A job handed to XProgressDialog.run, with callbacks for completion and cancellation.
 */
package com.eviware.x.dialogs;

public interface Worker {

    Object construct(XProgressMonitor monitor);

    void finished();

    void onCancel();
}
