package com.eviware.soapui.model.iface;

/**
 * A file attached to a request or response.
 */
public interface Attachment {
}
