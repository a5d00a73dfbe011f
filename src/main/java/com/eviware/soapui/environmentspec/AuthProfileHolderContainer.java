/*
 * Lets an item that is not a holder itself expose the holder whose profile it uses.
 */
package com.eviware.soapui.environmentspec;

import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;

/**
 * An item whose authorization profile is that of an item it holds; null when it holds none.
 */
public interface AuthProfileHolderContainer {

    AuthProfileHolder getAuthProfileHolder();
}
