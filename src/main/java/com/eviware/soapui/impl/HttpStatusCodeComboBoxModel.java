/*
 * Fills a Swing combo box model with every status from 100 to 599 that has a reason phrase, in
 * ascending order of code.
 */
package com.eviware.soapui.impl;

import javax.swing.DefaultComboBoxModel;

/**
 * The HTTP status codes that have a reason phrase, in order; more can be added.
 */
public class HttpStatusCodeComboBoxModel extends DefaultComboBoxModel<CompleteHttpStatus> {

    public HttpStatusCodeComboBoxModel() {
        for (int code = 100; code < 600; code++) {
            CompleteHttpStatus status = CompleteHttpStatus.from(code);
            // Codes without a phrase, such as 299, are left out.
            if (status.hasReasonPhrase()) {
                addElement(status);
            }
        }
    }
}
