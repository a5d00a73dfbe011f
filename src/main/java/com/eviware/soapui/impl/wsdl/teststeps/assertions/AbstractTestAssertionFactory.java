/*
 * Describes one assertion type by its id, label and class, and builds instances of it by
 * reflection. Subclasses supply the category and the list entry used to show the type.
 * buildAssertion requires the class to have a public constructor that takes exactly a
 * TestAssertionConfig and an Assertable.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.panels.assertions.AssertionListEntry;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.testsuite.Assertable;

/**
 * Builds the assertions of one type through the class's (TestAssertionConfig, Assertable)
 * constructor.
 */
public abstract class AbstractTestAssertionFactory {
    /**
     * The key the registry stores this factory under; an assertion config's type is looked up
     * against it.
     */
    private final String assertionId;
    private final String assertionLabel;
    private final Class<? extends WsdlMessageAssertion> assertionClass;

    protected AbstractTestAssertionFactory(String assertionId, String assertionLabel,
            Class<? extends WsdlMessageAssertion> assertionClass) {
        this.assertionId = assertionId;
        this.assertionLabel = assertionLabel;
        this.assertionClass = assertionClass;
    }

    public String getAssertionId() {
        return assertionId;
    }

    public String getAssertionLabel() {
        return assertionLabel;
    }

    public abstract String getCategory();

    public Class<? extends WsdlMessageAssertion> getAssertionClassType() {
        return assertionClass;
    }

    public abstract AssertionListEntry getAssertionListEntry();

    public WsdlMessageAssertion buildAssertion(TestAssertionConfig config, Assertable assertable) {
        try {
            // Goes through getAssertionClassType rather than the field, so a subclass that
            // overrides it builds that class; getConstructor finds only public constructors.
            return getAssertionClassType().getConstructor(TestAssertionConfig.class, Assertable.class)
                    .newInstance(config, assertable);
        } catch (ReflectiveOperationException e) {
            // A missing constructor, or one that throws, ends as an unchecked exception that names
            // the assertion id and keeps the reflective failure as its cause.
            throw new IllegalStateException("Cannot build the assertion " + assertionId, e);
        }
    }
}
