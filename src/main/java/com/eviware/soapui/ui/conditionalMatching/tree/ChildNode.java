/*
 * A Node built from a ConditionalMatchingNodeModel, which it passes unchanged to Node's
 * constructor.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;

/**
 * A parameter row of a matching tree table.
 */
public class ChildNode extends Node {

    public ChildNode(ConditionalMatchingNodeModel node) {
        super(node);
    }
}
