/*
 * An API operation knows its owning API and the requests made to it. The requests come as a list
 * of some Request subtype, so callers can read from it but not add to it.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

/**
 * An operation of an API and the requests made to it.
 */
public interface Operation extends ModelItem {
    Interface<?> getInterface();


    List<? extends Request> getRequestList();
}
