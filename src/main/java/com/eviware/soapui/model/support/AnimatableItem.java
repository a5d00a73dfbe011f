package com.eviware.soapui.model.support;

/**
 * A model item whose icon follows the state of its runs.
 */
public interface AnimatableItem {
}
