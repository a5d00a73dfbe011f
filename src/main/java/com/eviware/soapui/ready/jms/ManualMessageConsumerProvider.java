/*
 * Builds the JMS message consumer for one receive destination, either through a consumer producer
 * configured on the model item or directly on the given session. The constructor builds the
 * consumer at once only when no message selector is given. When a selector is given, the
 * constructor sets no consumer, and createMessageConsumer is the method that turns a selector into
 * a consumer.
 */
package com.eviware.soapui.ready.jms;

import com.eviware.soapui.support.StringUtils;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.Topic;

public class ManualMessageConsumerProvider extends AbstractMessageConsumerProvider {
    private final JmsConfigurationProducer jmsModelItem;
    private final Session session;
    private final Destination receiveDestination;
    private final String receiveDestinationName;
    private final String durableSubscriptionName;

    public ManualMessageConsumerProvider(JmsConfigurationProducer jmsModelItem, Session session,
                                         Destination receiveDestination, String receiveDestinationName,
                                         String durableSubscriptionName, String messageSelector) throws JMSException {
        super(messageSelector);
        this.jmsModelItem = jmsModelItem;
        this.session = session;
        this.receiveDestination = receiveDestination;
        this.receiveDestinationName = receiveDestinationName;
        this.durableSubscriptionName = durableSubscriptionName;

        // A null or empty selector means the consumer is built right away with a null selector, so
        // no message is filtered out.
        if (StringUtils.isNullOrEmpty(messageSelector)) {
            setMessageConsumer(createMessageConsumer(null));
        }
    }

    @Override
    protected MessageConsumer createMessageConsumer(String selector) throws JMSException {
        if (jmsModelItem.getMessageConsumerProducer() == null) {
            // A durable subscriber is used only for a topic with a non-empty subscription name;
            // queues, and topics without that name, get a plain consumer instead.
            if (JmsConnectionManager.isTopicDestination(receiveDestination) && StringUtils.hasContent(durableSubscriptionName)) {
                // The durable name joins the subscription name and the destination name, so "sub"
                // with "orders" gives "suborders". The false noLocal flag keeps messages published
                // on this connection.
                return session.createDurableSubscriber((Topic) receiveDestination,
                        durableSubscriptionName + receiveDestinationName, selector, false);
            } else {
                return session.createConsumer(receiveDestination, selector);
            }
        } else {
            // A configured producer gets, in this order, the session, destination, subscription
            // name and selector. Its result is returned as the consumer, so it must be a
            // MessageConsumer.
            return jmsModelItem.getMessageConsumerProducer().call(new Object[]{session,
                    receiveDestination, durableSubscriptionName, selector});
        }
    }
}
