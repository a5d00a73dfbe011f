/*
 * Ties a test step property to a JavaBeans property. The constructor resolves the getter and
 * setter once through a PropertyDescriptor. getValue and setValue call them by reflection on the
 * bean, and invoke unwraps any failure.
 */
package com.eviware.soapui.model.support;

import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestStep;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A test step property read and written through a bean property of type String, such as the
 * getHost and setHost of a step. A read-only one ignores setValue.
 */
public class TestStepBeanProperty implements TestProperty {
    private final String name;
    private final boolean readOnly;
    private final Object bean;
    private final PropertyDescriptor descriptor;

    public TestStepBeanProperty(String name, boolean readOnly, Object bean, String beanProperty, TestStep testStep) {
        this.name = name;
        this.readOnly = readOnly;
        this.bean = bean;
        try {
            // Introspection runs once here. An unknown bean property makes the constructor throw
            // IllegalArgumentException, so a bad name fails when the property is created rather
            // than on the first read.
            descriptor = new PropertyDescriptor(beanProperty, bean.getClass());
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        // The getter's result is cast to String, so a getter of another type throws
        // ClassCastException.
        return (String) invoke(descriptor.getReadMethod());
    }

    @Override
    public void setValue(String value) {
        // A read-only property drops the value without throwing.
        if (!readOnly) {
            invoke(descriptor.getWriteMethod(), value);
        }
    }

    /**
     * Runs the method on the bean. A RuntimeException thrown by the getter or setter is rethrown
     * as it is. Any other cause is wrapped in IllegalStateException, and so is an access failure.
     */
    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(bean, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }
}
