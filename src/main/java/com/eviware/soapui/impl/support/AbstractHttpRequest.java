/*
 * Base for requests sent over HTTP, keeping endpoint, body, media type, headers and authorization
 * profile in its config element and announcing changes with property-change events. The response
 * lives only in memory: submit picks the transport from the expanded endpoint, lets it send this
 * request, and stores the result through setResponse. An optional RequestIconAnimator switches the
 * icon while a submit runs, and getIcon prefers it over the base icon. getSettings, getMaxSize and
 * getTimeout supply the transport with the limits to send with.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.AbstractRequestConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.submit.RequestTransportRegistry;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.ready.core.ApplicationEnvironment;

import javax.swing.ImageIcon;

/**
 * A request sent over HTTP: endpoint, headers and body are kept in its config. Submitting expands
 * the endpoint in the submit context, sends the request on the transport of the endpoint's scheme
 * and keeps the response (not saved with the project). Its authorization profile, No Authorization
 * until one is set, is applied when it is sent.
 */
public abstract class AbstractHttpRequest<T extends AbstractRequestConfig> extends AbstractWsdlModelItem<T>
        implements AbstractHttpRequestInterface<T>, AuthProfileHolder {
    public static final String REQUEST_PROPERTY = AbstractHttpRequest.class.getName() + "@request";
    public static final String MEDIA_TYPE_PROPERTY = AbstractHttpRequest.class.getName() + "@mediaType";
    public static final String HEADERS_PROPERTY = AbstractHttpRequest.class.getName() + "@headers";

    /**
     * Volatile, so a response or animator set on one thread is seen by other threads that read it.
     */
    private volatile Response response;
    private volatile RequestIconAnimator iconAnimator;

    protected AbstractHttpRequest(T config, ModelItem parent, String iconPath) {
        super(config, parent, iconPath);
    }

    @Override
    public String getEndpoint() {
        return getConfig().getEndpoint();
    }

    @Override
    public void setEndpoint(String endpoint) {
        String old = getEndpoint();
        getConfig().setEndpoint(endpoint);
        notifyPropertyChanged(ENDPOINT_PROPERTY, old, endpoint);
    }

    @Override
    public String getRequestContent() {
        return getConfig().getRequest();
    }

    public void setRequestContent(String content) {
        String old = getRequestContent();
        getConfig().setRequest(content);
        notifyPropertyChanged(REQUEST_PROPERTY, old, content);
    }

    @Override
    public String getMediaType() {
        return getConfig().getMediaType();
    }

    @Override
    public void setMediaType(String mediaType) {
        String old = getMediaType();
        getConfig().setMediaType(mediaType);
        notifyPropertyChanged(MEDIA_TYPE_PROPERTY, old, mediaType);
    }

    @Override
    public StringToStringsMap getRequestHeaders() {
        // Builds a fresh map from the header elements on each call; changes to the map reach the
        // config only through setRequestHeaders.
        StringToStringsMap headers = new StringToStringsMap();
        for (PropertyConfig header : getConfig().getHeaderList()) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    @Override
    public void setRequestHeaders(StringToStringsMap headers) {
        StringToStringsMap old = getRequestHeaders();
        // All header elements are removed first, so the map fully replaces the stored headers; an
        // empty map leaves none.
        while (getConfig().sizeOfHeaderArray() > 0) {
            getConfig().removeHeader(0);
        }
        // Each value becomes its own header element, so a name with two values is stored as two
        // elements with the same name.
        headers.forEach((name, values) -> values.forEach(value -> {
            PropertyConfig header = getConfig().addNewHeader();
            header.setName(name);
            header.setValue(value);
        }));
        notifyPropertyChanged(HEADERS_PROPERTY, old, headers);
    }

    @Override
    public String getAuthProfile() {
        return AuthProfileHolder.profileOf(getConfig().getEnvironmentSpec());
    }

    /**
     * Adds the environment spec element on first use, then stores the profile; unlike the other
     * setters it fires no change event.
     */
    @Override
    public void setAuthProfile(String profile) {
        (getConfig().isSetEnvironmentSpec() ? getConfig().getEnvironmentSpec() : getConfig().addNewEnvironmentSpec()).setAuthProfile(profile);
    }

    @Override
    public Response getResponse() {
        return response;
    }

    /**
     * Fires RESPONSE_PROPERTY with the old and the new response; passing null clears the kept
     * response.
     */
    public void setResponse(Response response) {
        Response old = this.response;
        this.response = response;
        notifyPropertyChanged(RESPONSE_PROPERTY, old, response);
    }

    /**
     * The HTTP settings it is sent with: its test case's for the request of a step, else the
     * program's.
     */
    public Settings getSettings() {
        // A request of an HTTP test step reads its test case's settings; any other request reads
        // the program-wide settings.
        return this instanceof HttpTestRequest testRequest ? testRequest.getTestCase().getSettings()
                : ApplicationEnvironment.getSettings();
    }

    /**
     * Bytes of the response body to read at most; 0 for the settings' limit.
     */
    public long getMaxSize() {
        return getConfig().getMaxSize();
    }

    /**
     * The socket timeout in milliseconds, possibly a property expansion; none when empty.
     */
    public String getTimeout() {
        return getConfig().getTimeout();
    }

    @Override
    public Response submit(SubmitContext context) throws Exception {
        // Read once into a local, so both setSending calls reach the same animator even if
        // setIconAnimator replaces it in the meantime.
        RequestIconAnimator animator = iconAnimator;
        if (animator != null) {
            animator.setSending(true);
        }
        try {
            // The transport is chosen by the expanded endpoint, so an expansion can change the
            // scheme and with it the transport; the request itself is passed on to be sent.
            Response result = RequestTransportRegistry.getTransport(context.expand(getEndpoint())).sendRequest(context, this);
            setResponse(result);
            return result;
        } finally {
            // Resets the icon even when sending throws; the previous response is then kept,
            // because setResponse was skipped.
            if (animator != null) {
                animator.setSending(false);
            }
        }
    }

    public void setIconAnimator(RequestIconAnimator iconAnimator) {
        this.iconAnimator = iconAnimator;
    }

    @Override
    public ImageIcon getIcon() {
        RequestIconAnimator animator = iconAnimator;
        // The same single read as in submit, so a concurrent setIconAnimator(null) between the
        // check and the call does no harm.
        return animator != null ? animator.getIcon() : super.getIcon();
    }

    /**
     * The icon of a request: its base icon, and while it is being sent its sending icon.
     */
    public static class RequestIconAnimator {
        private final AbstractWsdlModelItem<?> modelItem;
        private final ImageIcon baseIcon;
        private final ImageIcon sendingIcon;
        /**
         * Volatile, so getIcon on another thread sees the state that submit set last.
         */
        private volatile boolean sending;

        public RequestIconAnimator(AbstractWsdlModelItem<?> modelItem, String baseIconPath, String sendingIconPath, int frames) {
            this.modelItem = modelItem;
            baseIcon = UISupport.createImageIcon(baseIconPath);
            sendingIcon = UISupport.createImageIcon(sendingIconPath);
        }

        public ImageIcon getBaseIcon() {
            return baseIcon;
        }

        public ImageIcon getIcon() {
            return sending ? sendingIcon : baseIcon;
        }

        void setSending(boolean sending) {
            this.sending = sending;
            // Announces the icon of the state just set through the model item's property-change
            // event, with no old value.
            modelItem.notifyPropertyChanged(ICON_PROPERTY, null, getIcon());
        }
    }
}
