/*
 * The id keys the action in the registry, name and description label it, and perform runs it on a
 * target; actions run from built menus get a null param.
 */
package com.eviware.soapui.support.action;

import com.eviware.soapui.model.ModelItem;

/**
 * An action on a model item, kept in the action registry under its id.
 */
public interface ModelItemAction<T extends ModelItem> {

    String getId();

    String getName();

    String getDescription();

    void perform(T target, Object param);
}
