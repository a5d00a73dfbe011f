/*
 * An annotation kept at run time and allowed only on types, so an action class can be asked by
 * reflection which model item class it targets.
 */
package com.eviware.soapui.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an action with the type of model item it acts on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionConfiguration {

    Class<?> targetType();
}
