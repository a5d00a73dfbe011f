/*
 * Answers the run toolbar's two questions: whether Run is enabled and whether Stop is offered.
 */
package com.welvitro.ready.ui.toolbar;

/**
 * Tells the run toolbar of an item's panel which of its actions to offer.
 */
public interface ToolbarStateProvider {

    boolean isRunActionEnabled();

    /**
     * Whether a Stop action is offered while the item runs.
     */
    boolean isStopActionAvailable();
}
