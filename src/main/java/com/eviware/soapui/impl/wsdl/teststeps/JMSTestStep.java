/*
 * Wraps an inner SOAP or REST request test step, built from a copy of this step's own XML config,
 * and hands running, cancelling, interface lookup, renaming and auth-profile lookup to it. The
 * inner step's properties are copied in at construction and then kept in sync by a listener, and
 * its property-change events are re-fired as this step's own. On load and before save, the inner
 * step's config is written back into this step's config, so the saved data follows the inner step.
 * The icon comes from the inner request's animator and assertion status. Six Groovy closures for
 * JMS objects are only stored and returned here; nothing in this class calls them.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.RequestStepConfig;
import com.eviware.soapui.config.RestRequestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.environmentspec.AuthProfileHolderContainer;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.registry.RestRequestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestRequestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.ready.jms.JmsConfigurationProducer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.toolbar.ToolbarStateProvider;

import groovy.lang.Closure;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.naming.Context;
import javax.swing.ImageIcon;

import org.apache.xmlbeans.XmlObject;

public class JMSTestStep extends WsdlTestStepWithProperties
        implements PropertyChangeListener, AuthProfileHolderContainer, JmsConfigurationProducer, ToolbarStateProvider {

    /**
     * When true, initIcons is never called and getIcon always returns null.
     */
    private final boolean forLoadTest;
    /**
     * Both listeners are kept in fields so that release can remove the same instances that were
     * added.
     */
    private final InternalTestPropertyListener requestPropertylistener = new InternalTestPropertyListener();
    private final IconPropertyChangeListener iconChangeListener = new IconPropertyChangeListener();
    /**
     * Stays null when the stored config is null or is neither kind of request config. afterLoad,
     * beforeSave, release and getIcon check for null; run, cancel, getRequiredInterfaces and
     * setName use it without a check.
     */
    protected WsdlTestStep requestStep;
    private ImageIcon disabledRequestIcon;
    private ImageIcon unknownRequestIcon;
    private AbstractHttpRequest.RequestIconAnimator iconAnimator;
    /**
     * Producer closures for each JMS object, from JNDI context through to consumer; they are set
     * and read only through the accessors below.
     */
    private Closure<Context> contextProducer;
    private Closure<ConnectionFactory> connectionFactoryProducer;
    private Closure<Connection> connectionProducer;
    private Closure<Session> sessionProducer;
    private Closure<Destination> destinationProducer;
    private Closure<MessageConsumer> messageConsumerProducer;
    /**
     * Key under which run puts this step into the run context, so that anything reading the
     * context during the inner run can reach the JMS wrapper.
     */
    private static final String JMS_TEST_STEP = "JMS_TEST_STEP";

    public JMSTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, true, forLoadTest);
        this.forLoadTest = forLoadTest;

        XmlObject xmlConfig = getConfig().getConfig();
        TestStepConfig requestConfig = TestStepConfig.Factory.newInstance();
        if (xmlConfig != null) {
            // The inner step gets a copy of the XML rather than the same object.
            XmlObject configCopy = xmlConfig.copy();
            RequestStepConfig requestStepConfig = (RequestStepConfig) configCopy.changeType(RequestStepConfig.type);
            requestConfig.setConfig(requestStepConfig);
            WsdlTestStepFactory factory = null;
            // The factory is chosen by the type of the original config, not the copy: a SOAP
            // request config gives type "request", a REST one gives "restrequest", and any other
            // type leaves requestStep null.
            if (xmlConfig instanceof RequestStepConfig) {
                requestConfig.setType("request");
                factory = new WsdlTestRequestStepFactory();
            } else if (xmlConfig instanceof RestRequestStepConfig) {
                requestConfig.setType("restrequest");
                factory = new RestRequestStepFactory();
            }
            if (factory != null) {
                requestStep = factory.buildTestStep(testCase, requestConfig, forLoadTest);
                // Existing properties are copied before the listener is attached, so each is added
                // once and later changes come through the listener.
                copyPropertiesFromRequestStep();
                requestStep.addTestPropertyListener(requestPropertylistener);
                // This step's propertyChange receives the inner step's events, including renames.
                requestStep.addPropertyChangeListener(this);
                if (!forLoadTest) {
                    initIcons();
                }
            }
        }
    }

    public WsdlTestStep getRequestStep() {
        return requestStep;
    }

    private void copyPropertiesFromRequestStep() {
        for (TestProperty property : requestStep.getPropertyList()) {
            addProperty(property);
        }
    }

    /**
     * Stores this step in the context, runs the inner step, and tags a WsdlTestStepResult with
     * this step so the result can be traced back to the JMS wrapper.
     */
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        UISupport.notifyOfTestStarted(this);
        TestStepResult requestStepResult;
        try {
            testRunContext.setProperty(JMS_TEST_STEP, this);
            requestStepResult = requestStep.run(testRunner, testRunContext);
            if (requestStepResult instanceof WsdlTestStepResult) {
                ((WsdlTestStepResult) requestStepResult).setJmsTestStep(this);
            }
        } finally {
            // Done in finally so the UI is told the step stopped even when the inner run throws.
            UISupport.notifyOfTestStopped(this);
        }
        return requestStepResult;
    }

    public boolean cancel() {
        return requestStep.cancel();
    }

    public Collection<Interface> getRequiredInterfaces() {
        return requestStep.getRequiredInterfaces();
    }

    /**
     * The inner step loads first, and then its config overwrites this step's config, so both start
     * from the same content.
     */
    @Override
    public void afterLoad() {
        super.afterLoad();
        if (requestStep != null) {
            requestStep.afterLoad();
            copyConfigFromUnderlyingRequestStep();
        }
    }

    @Override
    public void beforeSave() {
        super.beforeSave();
        if (requestStep != null) {
            requestStep.beforeSave();
            copyConfigFromUnderlyingRequestStep();
        }
    }

    /**
     * Replaces this step's inner XML with the inner step's current config content; afterLoad and
     * beforeSave depend on it.
     */
    private void copyConfigFromUnderlyingRequestStep() {
        TestStepConfig requestConfig = requestStep.getConfig();
        getConfig().setConfig(requestConfig.getConfig());
    }

    /**
     * The inner step is renamed before this one.
     */
    public void setName(String name) {
        requestStep.setName(name);
        super.setName(name);
    }

    /**
     * Both fixed icons use the same SVG in different states. The animator is installed on the
     * underlying request, and iconChangeListener re-fires that request's icon changes from this
     * step.
     */
    protected void initIcons() {
        unknownRequestIcon = SVGCollectionManager.getOrCreateImage("/jms_test_step.svg", SVGIconState.DEFAULT);
        disabledRequestIcon = SVGCollectionManager.getOrCreateImage("/jms_test_step.svg", SVGIconState.DISABLED);
        if (requestStep instanceof WsdlTestRequestStep) {
            WsdlTestRequest wsdlRequest = ((WsdlTestRequestStep) requestStep).getHttpRequest();
            iconAnimator = new JMSWsdlIconAnimator(wsdlRequest);
            wsdlRequest.setIconAnimator(iconAnimator);
            wsdlRequest.addPropertyChangeListener(WsdlTestRequest.ICON_PROPERTY, iconChangeListener);
        } else if (requestStep instanceof RestTestRequestStep) {
            RestTestRequest restRequest = ((RestTestRequestStep) requestStep).getTestRequest();
            iconAnimator = new JMSRestIconAnimator(restRequest);
            restRequest.setIconAnimator(iconAnimator);
            restRequest.addPropertyChangeListener(RestTestRequest.ICON_PROPERTY, iconChangeListener);
        }
    }

    /**
     * Order of checks: while a load or security test runs on the inner step's test case, the
     * disabled icon is shown. Otherwise, if the animator is showing its base icon, the assertion
     * status chooses a passed, failed or unknown icon. Any other animator icon is returned as is.
     * The method returns null for load-test instances or when there is no animator.
     */
    public ImageIcon getIcon() {
        if (!forLoadTest) {
            if (getIconAnimator() != null && requestStep != null) {
                TestMonitor testMonitor = ApplicationEnvironment.getTestMonitor();
                if (testMonitor != null) {
                    if (testMonitor.hasRunningLoadTest(requestStep.getTestCase())
                            || testMonitor.hasRunningSecurityTest(requestStep.getTestCase())) {
                        return disabledRequestIcon;
                    }
                }

                ImageIcon icon = getIconAnimator().getIcon();
                // This compares object references: the status icons are only used when the
                // animator's current icon is the very same object as its base icon.
                if (icon == getIconAnimator().getBaseIcon()) {
                    Assertable.AssertionStatus status = null;

                    if (requestStep instanceof WsdlTestRequestStep) {
                        status = ((WsdlTestRequestStep) requestStep).getAssertionStatus();
                    } else if (requestStep instanceof RestTestRequestStep) {
                        status = ((RestTestRequestStep) requestStep).getAssertionStatus();
                    }

                    if (status == Assertable.AssertionStatus.VALID) {
                        return SVGCollectionManager.getOrCreateImage("/jms_test_step.svg", SVGIconState.PASSED);
                    } else if (status == Assertable.AssertionStatus.FAILED) {
                        return SVGCollectionManager.getOrCreateImage("/jms_test_step.svg", SVGIconState.FAILED);
                    } else if (status == Assertable.AssertionStatus.UNKNOWN) {
                        // A status outside VALID, FAILED and UNKNOWN, or a null one, falls through
                        // to the animator's icon.
                        return unknownRequestIcon;
                    }
                }

                return icon;
            }
        }

        return null;
    }

    public AbstractHttpRequest.RequestIconAnimator getIconAnimator() {
        return iconAnimator;
    }

    /**
     * Detaches the listeners that were registered on requestStep in the constructor before
     * releasing the inner step.
     */
    public void release() {
        super.release();
        if (requestStep != null) {
            requestStep.removeTestPropertyListener(requestPropertylistener);
            requestStep.removePropertyChangeListener(iconChangeListener);
            requestStep.removePropertyChangeListener(this);
            requestStep.release();
        }
    }

    /**
     * When the inner step reports a new name that differs from this step's, the superclass setter
     * is used so the name is not pushed back into the inner step. Every event is then re-fired
     * with the same name and values.
     */
    public void propertyChange(PropertyChangeEvent event) {

        if (event.getSource() == requestStep && event.getPropertyName().equals(WsdlTestRequest.NAME_PROPERTY)
                && !getName().equals(requestStep.getName())) {
            super.setName((String) event.getNewValue());
        }

        notifyPropertyChanged(event.getPropertyName(), event.getOldValue(), event.getNewValue());
    }

    /**
     * Both request kinds return their test request as the auth holder; any other inner step, or
     * none, gives null.
     */
    public AuthProfileHolder getAuthProfileHolder() {
        if (requestStep instanceof WsdlTestRequestStep) {
            return ((WsdlTestRequestStep) requestStep).getTestRequest();
        } else if (requestStep instanceof RestTestRequestStep) {
            return ((RestTestRequestStep) requestStep).getTestRequest();
        } else {
            return null;
        }
    }

    /**
     * Animator for the SOAP request that uses the JMS request SVG for both icon arguments.
     */
    protected static class JMSWsdlIconAnimator extends WsdlTestRequest.TestRequestIconAnimator {
        public JMSWsdlIconAnimator(WsdlTestRequest modelItem) {
            super(modelItem,
                    "/jms_request.svg",
                    "/jms_request.svg", 3);
        }
    }

    /**
     * Same as the SOAP animator, but for REST test requests.
     */
    protected static class JMSRestIconAnimator extends RestTestRequest.TestRequestIconAnimator {
        public JMSRestIconAnimator(RestTestRequestInterface modelItem) {
            super(modelItem,
                    "/jms_request.svg",
                    "/jms_request.svg", 3);
        }
    }

    public Closure<Context> getContextProducer() {
        return contextProducer;
    }

    public void setContextProducer(Closure<Context> contextProducer) {
        this.contextProducer = contextProducer;
    }

    public Closure<ConnectionFactory> getConnectionFactoryProducer() {
        return connectionFactoryProducer;
    }

    public void setConnectionFactoryProducer(Closure<ConnectionFactory> connectionFactoryProducer) {
        this.connectionFactoryProducer = connectionFactoryProducer;
    }

    public Closure<Session> getSessionProducer() {
        return sessionProducer;
    }

    public void setSessionProducer(Closure<Session> sessionProducer) {
        this.sessionProducer = sessionProducer;
    }

    public Closure<Connection> getConnectionProducer() {
        return connectionProducer;
    }

    public void setConnectionProducer(Closure<Connection> connectionProducer) {
        this.connectionProducer = connectionProducer;
    }

    public Closure<Destination> getDestinationProducer() {
        return destinationProducer;
    }

    public void setDestinationProducer(Closure<Destination> destinationProducer) {
        this.destinationProducer = destinationProducer;
    }

    public Closure<MessageConsumer> getMessageConsumerProducer() {
        return messageConsumerProducer;
    }

    public void setMessageConsumerProducer(Closure<MessageConsumer> messageConsumerProducer) {
        this.messageConsumerProducer = messageConsumerProducer;
    }

    /**
     * The toolbar's run and stop actions are always offered for this step.
     */
    @Override
    public boolean isRunActionEnabled() {
        return true;
    }

    @Override
    public boolean isStopActionAvailable() {
        return true;
    }

    private class IconPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            notifyPropertyChanged(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * Mirrors each change to the inner step's property list onto this step's own properties, using
     * the same names and indices.
     */
    private class InternalTestPropertyListener implements TestPropertyListener {
        public void propertyAdded(String name) {
            // The property object is looked up by name on the inner step and added here.
            addProperty(requestStep.getProperty(name), true);
        }

        public void propertyRemoved(String name) {
            deleteProperty(name, true);
        }

        public void propertyRenamed(String oldName, String newName) {
            // Only the old name is passed on to this step's propertyRenamed.
            JMSTestStep.this.propertyRenamed(oldName);
        }

        public void propertyValueChanged(String name, String oldValue, String newValue) {
            setPropertyValue(name, newValue);
        }

        public void propertyMoved(String name, int oldIndex, int newIndex) {
            moveProperty(oldIndex, newIndex);
        }
    }

}
