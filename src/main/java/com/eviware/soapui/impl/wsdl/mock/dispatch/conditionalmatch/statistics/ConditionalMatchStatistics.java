/*
 * Takes a snapshot of an action's match, response and signature counts. Later it reports the
 * difference from the action's current counts in an information dialog.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.statistics;

import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.support.UISupport;

/**
 * Counts an action's matches, responses and signatures before a load, and reports how many the
 * load added.
 */
public class ConditionalMatchStatistics {
    private final RESTMockActionConfig action;
    private final int matches;
    private final int responses;
    private final int signatures;

    /**
     * Counts are read at construction, so create the object before loading and show the dialog
     * after loading.
     */
    private ConditionalMatchStatistics(RESTMockActionConfig action) {
        this.action = action;
        this.matches = action.sizeOfConditionalMatchArray();
        this.responses = action.sizeOfResponseArray();
        this.signatures = action.sizeOfSignatureArray();
    }

    public static ConditionalMatchStatistics initializeFromRestModel(RESTMockActionConfig action) {
        return new ConditionalMatchStatistics(action);
    }

    /**
     * Each figure is the current count minus the snapshot; e.g. 4 matches before and 7 after
     * report 3, and removals would show as negative numbers.
     */
    private String getSummary() {
        return "Loaded %d conditional matches, %d responses and %d signatures".formatted(
                action.sizeOfConditionalMatchArray() - matches, action.sizeOfResponseArray() - responses,
                action.sizeOfSignatureArray() - signatures);
    }

    public void showStatisticsDialog() {
        UISupport.showInfoMessage(getSummary(), "Load from files");
    }
}
