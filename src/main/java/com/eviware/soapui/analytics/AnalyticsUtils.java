/*
 * Sorts a test step factory's type string into a category by looking it up in two fixed sets, then
 * pairs the type and category in an immutable descriptor.
 */
package com.eviware.soapui.analytics;

import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;

import java.util.Set;

/**
 * What analytics reports of a test step type: the type and whether it sends requests, handles
 * data or does something else.
 */
public class AnalyticsUtils {
    /**
     * Lookups are exact and case-sensitive: jdbc matches, but Jdbc falls to OTHER.
     */
    private static final Set<String> REQUEST_TYPES = Set.of("restrequest", "request", "httprequest", "jdbc", "JMS",
            "graphqltestqueryrequest", "graphqltestmutationrequest", "graphqltestrequest", "XmlRpcTestStep",
            "multiConfigureTestStep");
    private static final Set<String> DATA_TYPES = Set.of("datasource", "datasourceloop", "datasink", "datagen");

    public enum TestStepCategory {
        REQUEST, DATA, OTHER
    }

    public static TestStepDescriptor getTestStepTypeDescriptor(WsdlTestStepFactory factory) {
        String type = factory.getType();
        // The request set is checked first, then the data set; a type in neither is OTHER. A null
        // type throws NullPointerException, because sets made by Set.of reject null lookups.
        return new TestStepDescriptor(type, REQUEST_TYPES.contains(type) ? TestStepCategory.REQUEST
                : DATA_TYPES.contains(type) ? TestStepCategory.DATA : TestStepCategory.OTHER);
    }

    public static class TestStepDescriptor {
        private final String type;
        private final TestStepCategory category;

        /**
         * Package-private, so descriptors come only from getTestStepTypeDescriptor.
         */
        TestStepDescriptor(String type, TestStepCategory category) {
            this.type = type;
            this.category = category;
        }

        public String getType() {
            return type;
        }

        public TestStepCategory getCategory() {
            return category;
        }
    }
}
