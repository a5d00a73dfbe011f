/*
 * A concrete listener with every callback left at its empty default, so it can be subclassed.
 */
package com.eviware.soapui.model.support;

import com.eviware.soapui.model.iface.InterfaceListener;

public class InterfaceListenerAdapter implements InterfaceListener {
}
