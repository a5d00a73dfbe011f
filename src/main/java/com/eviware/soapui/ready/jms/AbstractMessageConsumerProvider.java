/*
 * Holds the selector given at construction and the single consumer made from it.
 * getMessageConsumer creates that consumer through the subclass's createMessageConsumer on the
 * first call and returns the same one afterwards, and close closes it. Both are synchronized on
 * the provider, so two threads never create two consumers.
 */
package com.eviware.soapui.ready.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;

/**
 * Gives the consumer that replies are received with. One with a message selector is made on first
 * use, after the request has been sent.
 */
public abstract class AbstractMessageConsumerProvider {
    private final String messageSelector;
    private MessageConsumer messageConsumer;

    protected AbstractMessageConsumerProvider(String messageSelector) {
        this.messageSelector = messageSelector;
    }

    protected abstract MessageConsumer createMessageConsumer(String selector) throws JMSException;

    /**
     * Lets a subclass supply the consumer ahead of time; getMessageConsumer then returns it
     * without calling createMessageConsumer.
     */
    protected void setMessageConsumer(MessageConsumer messageConsumer) {
        this.messageConsumer = messageConsumer;
    }

    public synchronized MessageConsumer getMessageConsumer() throws JMSException {
        // If createMessageConsumer throws, the field stays null and the next call tries again.
        if (messageConsumer == null) {
            messageConsumer = createMessageConsumer(messageSelector);
        }
        return messageConsumer;
    }

    public synchronized void close() throws JMSException {
        // Does nothing if no consumer was ever made or set.
        if (messageConsumer != null) {
            messageConsumer.close();
        }
    }
}
