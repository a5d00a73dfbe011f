/*
 * Reaches one string property of a model item's config by reflection. invoke joins a prefix with
 * the capitalized property name, finds that public method on the config's runtime class and calls
 * it on the current config. Both get and set go through invoke, and set reads the old value first
 * so it can report it.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.support.resolver.ResolveContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A string property of a model item's config, read and written through the config's bean
 * accessors (e.g. "docroot" through getDocroot and setDocroot).
 */
public class BeanPathPropertySupport {
    private static final Logger log = LoggerFactory.getLogger(BeanPathPropertySupport.class);

    private final AbstractWsdlModelItem<?> modelItem;
    private final String propertyName;

    public BeanPathPropertySupport(AbstractWsdlModelItem<?> modelItem, String propertyName) {
        this.modelItem = modelItem;
        this.propertyName = propertyName;
    }

    public String get() {
        return (String) invoke("get", new Class[0]);
    }

    /**
     * With notify, the model item's listeners hear of the change under the property name.
     */
    public void set(String value, boolean notify) {
        // Read before the write, since afterwards only the new value remains.
        String old = get();
        invoke("set", new Class[]{String.class}, value);
        if (notify) {
            modelItem.notifyPropertyChanged(propertyName, old, value);
        }
    }

    /**
     * Logs the message when the property names a file that does not exist.
     */
    public void resolveFile(ResolveContext<?> context, String message) {
        String path = get();
        // A null, empty or whitespace-only path is skipped; only a non-blank path with no file
        // behind it is logged.
        if (StringUtils.isNotBlank(path) && !new File(path).exists()) {
            log.warn("{} [{}]: {}", message, modelItem.getName(), path);
        }
    }

    private Object invoke(String prefix, Class<?>[] types, Object... arguments) {
        try {
            // getMethod sees only public methods and needs exact parameter types. For example,
            // "endpoint" with "set" and String resolves to setEndpoint(String).
            Method method = modelItem.getConfig().getClass().getMethod(prefix + StringUtils.capitalize(propertyName), types);
            return method.invoke(modelItem.getConfig(), arguments);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Every reflection failure, including an exception thrown inside the accessor, becomes
            // an unchecked IllegalStateException naming the property and the item.
            throw new IllegalStateException("No property [" + propertyName + "] in " + modelItem.getName(), e);
        }
    }
}
