/*
 * Common base of every API in a project. It keeps the project, makes sure its config has an
 * endpoints element, and maintains the endpoint list without duplicates or blanks, announcing each
 * change with the old and new arrays. Interface listeners are held in a copy-on-write list, so
 * fireInterfaceEvent can run while listeners are added or removed. Subclasses such as
 * XmlRpcService supply the operations and the definition context, and release is a hook for when
 * the API leaves the project.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.EndpointsConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.InterfaceListener;
import com.eviware.soapui.model.iface.Operation;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * An API of a project, kept in an interface element of the project document. Its authorization
 * profile is No Authorization until one is set.
 */
public abstract class AbstractInterface<T extends InterfaceConfig, O extends Operation> extends AbstractWsdlModelItem<T>
        implements Interface<O>, AuthProfileHolder {
    private final WsdlProject project;
    private final List<InterfaceListener> interfaceListeners = new CopyOnWriteArrayList<>();

    protected AbstractInterface(T config, WsdlProject project, String iconPath) {
        super(config, project, iconPath);
        this.project = project;
        // Creating the endpoints element here lets getEndpoints and the endpoint methods use it
        // without null checks.
        if (config.getEndpoints() == null) {
            config.addNewEndpoints();
        }
    }

    public WsdlProject getProject() {
        return project;
    }

    public String getType() {
        return getConfig().getType();
    }

    @Override
    public String getTechnicalId() {
        return getId();
    }

    @Override
    public String[] getEndpoints() {
        return getConfig().getEndpoints().getEndpointArray();
    }

    @Override
    public void addEndpoint(String endpoint) {
        String[] old = getEndpoints();
        // Null, blank and already listed endpoints are ignored without an event; the comparison is
        // exact, so endpoints that differ only in case or in a trailing slash count as different.
        if (endpoint != null && !endpoint.isBlank() && !Arrays.asList(old).contains(endpoint)) {
            getConfig().getEndpoints().addEndpoint(endpoint);
            notifyPropertyChanged(ENDPOINT_PROPERTY, old, getEndpoints());
        }
    }

    @Override
    public void removeEndpoint(String endpoint) {
        String[] old = getEndpoints();
        // Only the first equal entry is removed; an endpoint that is not listed is ignored without
        // an event.
        int index = Arrays.asList(old).indexOf(endpoint);
        if (index >= 0) {
            EndpointsConfig endpoints = getConfig().getEndpoints();
            endpoints.removeEndpoint(index);
            notifyPropertyChanged(ENDPOINT_PROPERTY, old, getEndpoints());
        }
    }

    @Override
    public String getAuthProfile() {
        return AuthProfileHolder.profileOf(getConfig().getEnvironmentSpec());
    }

    @Override
    public void setAuthProfile(String profile) {
        (getConfig().isSetEnvironmentSpec() ? getConfig().getEnvironmentSpec() : getConfig().addNewEnvironmentSpec()).setAuthProfile(profile);
    }

    @Override
    public void addInterfaceListener(InterfaceListener listener) {
        interfaceListeners.add(listener);
    }

    @Override
    public void removeInterfaceListener(InterfaceListener listener) {
        interfaceListeners.remove(listener);
    }

    public void fireInterfaceEvent(Consumer<InterfaceListener> event) {
        // Listeners receive the event in registration order; the copy-on-write list lets a
        // listener unregister itself while it is being called.
        interfaceListeners.forEach(event);
    }

    /**
     * Whether the project document holds a copy of the definition.
     */
    protected boolean isCached() {
        // A definition cache element without parts counts as not cached.
        return getConfig().isSetDefinitionCache() && getConfig().getDefinitionCache().sizeOfPartArray() > 0;
    }

    /**
     * Called when the API leaves the project.
     */
    public void release() {
    }
}
