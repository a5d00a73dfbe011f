/*
 * Lets a JMS step replace any of the JMS objects of a send with a Groovy closure. With no step in
 * the context, JmsConnectionManager uses an implementation with no overrides, so every object then
 * comes from JNDI. A non-null session or connection closure also means the manager does not close
 * that object.
 */
package com.eviware.soapui.ready.jms;

import groovy.lang.Closure;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;

import javax.naming.Context;

/**
 * Closures that give the JMS objects of a send in place of the JNDI defaults; null for a default.
 * {@link JmsConnectionManager} says what each is called with.
 */
public interface JmsConfigurationProducer {

    default Closure<Context> getContextProducer() {
        return null;
    }

    default Closure<ConnectionFactory> getConnectionFactoryProducer() {
        return null;
    }

    default Closure<Connection> getConnectionProducer() {
        return null;
    }

    default Closure<Session> getSessionProducer() {
        return null;
    }

    default Closure<Destination> getDestinationProducer() {
        return null;
    }

    default Closure<MessageConsumer> getMessageConsumerProducer() {
        return null;
    }
}
