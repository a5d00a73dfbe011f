package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview;

import java.util.List;

/**
 * A selected item and the names of the matches, signatures and responses related to it.
 */
public record ItemOverview(ItemOverviewType type, String selectedItemName, List<String> conditionalMatchNames,
                           List<String> signatureNames, List<String> responseNames) {
}
