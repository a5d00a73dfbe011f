/*
 * Holds only the enum of ways an attachment part is carried; the interface itself declares no
 * methods.
 */
package com.eviware.soapui.model.iface;

/**
 * A file attached to a request or response.
 */
public interface Attachment {

    /**
     * How an attachment part is carried: a MIME part of a multipart message, or a MIME part that a
     * swaRef element of the message refers to.
     */
    enum AttachmentType {
        MIME, SWAREF
    }
}
