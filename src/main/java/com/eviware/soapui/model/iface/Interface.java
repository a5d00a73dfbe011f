package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

/**
 * An API of a project: the operations of one definition.
 */
public interface Interface extends ModelItem {
}
