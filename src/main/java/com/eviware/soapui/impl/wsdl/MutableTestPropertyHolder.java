package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyHolder;

/**
 * A property holder whose properties can be added and removed.
 */
public interface MutableTestPropertyHolder extends TestPropertyHolder {

    /**
     * Adds an empty property of the name at the end.
     */
    TestProperty addProperty(String name);

    void removeProperty(String name);
}
