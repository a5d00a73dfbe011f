/*
 * A Node whose data array starts with the text "root" and otherwise holds only a reference to the
 * node itself.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

/**
 * The hidden root row of a matching tree table; its model is set by the table model.
 */
public class RootNode extends Node {

    public RootNode() {
        super(new Object[]{"root", null, null, null, null, null});
        // The second slot is filled after super returns, because the node cannot refer to itself
        // inside the super call's arguments.
        getData()[1] = this;
    }
}
