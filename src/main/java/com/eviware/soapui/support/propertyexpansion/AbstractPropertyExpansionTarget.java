/*
 * Abstract base for places a property expansion can go. Subclasses must supply insertion at a
 * point, appending to a field value, and the name and value used for creation.
 */
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;

import java.awt.Point;

public abstract class AbstractPropertyExpansionTarget {

    protected AbstractPropertyExpansionTarget(ModelItem modelItem) {
    }

    public abstract void insertPropertyExpansion(PropertyExpansion expansion, Point pt);

    public abstract String appendPropertyExpansionToField(String initialValue, String appendedValue);

    public abstract String getValueForCreation();

    public abstract String getNameForCreation();
}
