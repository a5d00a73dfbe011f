/*
 * Holds the channels of an imported AsyncAPI definition, one AsyncApiChannel per channel element
 * of the config. createConfig turns the project's generic interface config into this type before
 * the service is built. addNewChannel grows the config and the channel list together and then
 * tells the interface listeners.
 */
package com.eviware.soapui.impl.asyncapi;

import com.eviware.soapui.config.AsyncApiChannelConfig;
import com.eviware.soapui.config.AsyncApiServiceConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.DefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An event-driven API from an AsyncAPI definition: its channels. No definition is kept, so it has
 * no definition context.
 */
public class AsyncApiService extends AbstractInterface<AsyncApiServiceConfig, AsyncApiChannel> {
    public static final String TYPE = "asyncapi";

    /**
     * The list follows the order of the config's channel elements: the constructor reads them in
     * order, and addNewChannel appends to both.
     */
    private final List<AsyncApiChannel> channels = new ArrayList<>();

    public AsyncApiService(WsdlProject project, AsyncApiServiceConfig config) {
        super(config, project, "/rest_api.png");
        for (AsyncApiChannelConfig channelConfig : config.getChannelList()) {
            channels.add(new AsyncApiChannel(this, channelConfig));
        }
    }

    public static AsyncApiServiceConfig createConfig(InterfaceConfig config, String name, String definitionUrl) {
        // changeType replaces the generic interface config with one of the AsyncAPI config type,
        // which is why the result can be cast.
        AsyncApiServiceConfig serviceConfig = (AsyncApiServiceConfig) config.changeType(AsyncApiServiceConfig.type);
        serviceConfig.setType(TYPE);
        serviceConfig.setName(name);
        serviceConfig.setDefinitionUrl(definitionUrl);
        return serviceConfig;
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public List<AsyncApiChannel> getOperationList() {
        return Collections.unmodifiableList(channels);
    }

    @Override
    public DefinitionContext<?> getDefinitionContext() {
        return null;
    }

    public AsyncApiChannel addNewChannel(String name, String description) {
        AsyncApiChannelConfig channelConfig = getConfig().addNewChannel();
        channelConfig.setName(name);
        // A null or empty description is not written, so the element then has no description at
        // all rather than an empty one.
        if (description != null && !description.isEmpty()) {
            channelConfig.setDescription(description);
        }
        AsyncApiChannel channel = new AsyncApiChannel(this, channelConfig);
        channels.add(channel);
        // Listeners are told only after the channel is in the list, so getOperationList already
        // includes it.
        fireInterfaceEvent(listener -> listener.operationAdded(channel));
        return channel;
    }
}
