/*
 * Callback for item selection. onProceedingsHaveBegun announces which type is being gathered, and
 * onItemSelected later delivers the finished overview.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview;

/**
 * Hears a match, response or signature being selected: first that its related items are being
 * gathered, then the overview of them.
 */
public interface ConditionalMatchSelectItemListener {

    void onItemSelected(ItemOverview itemOverview);

    void onProceedingsHaveBegun(ItemOverviewType itemOverviewType);
}
