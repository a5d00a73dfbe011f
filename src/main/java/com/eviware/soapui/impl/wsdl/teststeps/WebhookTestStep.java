/*
 * A test step that waits until a request whose path matches its configured path shows up in the
 * shared WebhookServer.requests collection. It passes on a match, fails on timeout, and is marked
 * cancelled if cancel is called. The path supports property expansion, is saved in the step config
 * under "path", and is exposed as a test step property. run clears the cancel flag and then polls
 * the collection every 5 ms, removing the matched entry so it cannot satisfy a later wait.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.WebhookServer;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContainer;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionUtils;
import com.eviware.soapui.model.support.TestStepBeanProperty;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.settings.WebhookSettings;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.toolbar.ToolbarStateProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebhookTestStep extends WsdlTestStepWithProperties
		implements
			PropertyExpansionContainer,
            ToolbarStateProvider {

	public final static String ICON_NAME = "/webhook_regular_16.svg";

	private static final Logger log = LogManager.getLogger(WebhookTestStep.class);

	/**
	 * The same name serves as the config key, the test step property name and the bean property
	 * name.
	 */
	public final String PATH_PROPNAME = "path";
	private String path = "/";

	/**
	 * Set by cancel and cleared at the start of each run; the poll loop checks it on every pass.
	 */
	boolean canceled = false;

	public WebhookTestStep(WsdlTestCase testCase, TestStepConfig config,
			boolean forLoadTest) {
		super(testCase, config, true, forLoadTest);
		if (!forLoadTest) {
			setIcon(SVGCollectionManager.getOrCreateImage(ICON_NAME, SVGIconState.DEFAULT));
        }

        // A step with no stored config gets one written with the default path "/" (except
        // load-test instances); a stored config is read instead.
        if (config.getConfig() == null) {
            if (!forLoadTest) {
                updateConfig();
            }
        } else {
            readConfig();
        }

		// Exposes the path as a test step property backed by getPath and setPath on this step.
		addProperty(new TestStepBeanProperty(PATH_PROPNAME, false, this,
				"path", this));
	}

	@Override
	public void beforeSave() {
		super.beforeSave();
		updateConfig();
	}

	private void readConfig() {
		XmlObjectConfigurationReader reader = new XmlObjectConfigurationReader(
				getConfig().getConfig());
		// A missing entry gives "/"; setPath then rewrites the config and fires change events.
		path = reader.readString(PATH_PROPNAME, "/");
		setPath(path);
	}

	private void updateConfig() {
		// The whole config is replaced with a single path entry each time.
		XmlObjectConfigurationBuilder builder = new XmlObjectConfigurationBuilder();

		builder.add(PATH_PROPNAME, getPath());

		if (getConfig() != null) {
			getConfig().setConfig(builder.finish());
		}
	}

	@Override
	public TestStepResult run(TestCaseRunner testRunner,
			TestCaseRunContext context) {
		canceled = false;
		return waitForHook();
	}

	/**
	 * The timeout setting is in seconds, with "10" as the default; for example, 10 × 1000L gives a
	 * 10000 ms deadline from startTime. The path is expanded once here for logging, while
	 * processRequest expands it again for each request it compares.
	 */
	public WsdlTestStepResult waitForHook() {
		WsdlTestStepResult result = new WsdlTestStepResult(this);
		result.startTimer();
		String resolvedPath = PropertyExpander.expandProperties(this,
				getPath());
		log.info("Webhook waiting for path " + resolvedPath);

		try {

			long startTime = System.currentTimeMillis();
			String timeoutString = ApplicationEnvironment.getSettings().getString(
					WebhookSettings.WEBHOOK_TIMEOUT, "10");
			boolean timeout = false;

			String toBeRemoved = null;
			while (!timeout && !canceled) {

				// check timeout
				timeout = System.currentTimeMillis() > startTime + Integer
						.parseInt(timeoutString) * 1000L;

				// check all requests
				for (String request : WebhookServer.requests) {
					boolean forMe = processRequest(request);
					if (forMe) {
						toBeRemoved = request;
						break;
					}
				}

				// if request found exit wait loop
				if (toBeRemoved != null) {
					break;
				}

				// A short pause between passes so the loop does not spin on the CPU.
				Thread.sleep(5);
			}

			// if request found remove
			if (toBeRemoved != null) {
				// Removal happens after the loop, so the matched request is consumed and cannot
				// unlock another wait.
				WebhookServer.requests.remove(toBeRemoved);
			}

			// for canceled set step canceled
			
			if (canceled) {
				log.info("Webhook canceled for path " + resolvedPath);
				result.stopTimer();
				result.setStatus(TestStepResult.TestStepStatus.CANCELED);
				return result;
			}
			// for timeout set step failed
			if (timeout) {
				log.info("Webhook timeout for path " + resolvedPath);
				result.stopTimer();
				result.addMessage("Timeout occurred (" + timeoutString + ") "
						+ resolvedPath);
				result.setStatus(TestStepResult.TestStepStatus.FAILED);
				return result;
			}
			
			result.stopTimer();
			result.setStatus(TestStepResult.TestStepStatus.OK);
			return result;

		} catch (InterruptedException e) {
			result.setError(e);
			result.stopTimer();
			result.setStatus(TestStepResult.TestStepStatus.FAILED);
			return result;
		}
	}

	/**
	 * Both sides are lowercased and query-encoded before comparison, so an expected "/Orders"
	 * matches a request of "/orders". An encoding error gives false.
	 */
	public boolean processRequest(String requestURI) {
		String request = "";

		try {
			request = URIUtil.encodeQuery(requestURI.toLowerCase());

			String expandedExpectedPath = PropertyExpander.expandProperties(
					this, getPath());
			String expected = URIUtil.encodeQuery(expandedExpectedPath)
					.toLowerCase();

			// paths dont match
			if (!expected.equalsIgnoreCase(request)) {
				return false;
			}

			log.info("Unlocking webhook for path: " + request);
			return true;

		} catch (URIException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean cancel() {
		// Only sets the flag; the wait loop notices it on its next pass. The method always returns
		// false.
		canceled = true;
		return false;
	}

	@Override
	public PropertyExpansion[] getPropertyExpansions() {
		List<PropertyExpansion> result = new ArrayList<PropertyExpansion>();
		result.addAll(PropertyExpansionUtils.extractPropertyExpansions(this,
				this, PATH_PROPNAME));
		return result.toArray(new PropertyExpansion[result.size()]);
	}

    @Override
    public boolean isRunActionEnabled() {
        return true;
    }

    @Override
    public boolean isStopActionAvailable() {
        return true;
    }

    public String getPath() {
		return path;
	}

	/**
	 * Writes the config straight away, then fires both the bean change and the test-property value
	 * change with the old and new path.
	 */
	public void setPath(String path) {
		String old = this.path;
		this.path = path;
		updateConfig();
		notifyPropertyChanged(PATH_PROPNAME, old, path);
		firePropertyValueChanged(PATH_PROPNAME, old, path);
	}

	@Override
	public ImageIcon getIcon() {
		// Always returns the default-state webhook icon, whatever was passed to setIcon in the
		// constructor.
		return SVGCollectionManager.getOrCreateImage(ICON_NAME, SVGIconState.DEFAULT);
	}

}
