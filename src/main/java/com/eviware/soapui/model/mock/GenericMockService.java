/*
 * Declares a virtual service by its operations, typed by operation and dispatcher parameters. It
 * also gives name and value strings for analytics.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

public interface GenericMockService<MockOperationTypeT extends MockOperation, MockDispatcherTypeT> extends ModelItem {

    List<MockOperationTypeT> getMockOperationList();

    /**
     * Name and value pairs that describe the service to analytics.
     */
    String[] getCompleteAnalyticsStrings();
}
