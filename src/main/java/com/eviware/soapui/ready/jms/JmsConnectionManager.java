/*
 * sendRequest runs the request filters around send. send parses the endpoint into names and
 * options, and then builds the context, factory, connection, session and destinations through
 * produce, which takes either a step closure or the JNDI default. It then sends the text message
 * and waits for the reply. For the whole send the connection is kept in the submit context under a
 * private key, so abortRequest can close it while send is waiting. A session or connection made by
 * a step closure is left open; the defaults are closed in the finally block.
 */
package com.eviware.soapui.ready.jms;

import com.eviware.soapui.impl.wsdl.submit.AbstractRequestTransport;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.support.StringUtils;

import groovy.lang.Closure;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.Message;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Sends requests whose endpoint is {@code jms://SEND[::RECEIVE][?timeout=MS&subscription=NAME&selector=EXPR]}:
 * the expanded content goes as a text message (replies to RECEIVE) to the destination SEND, and the
 * first message on RECEIVE within the timeout (10 s by default) is the response; none fails the
 * send. Without RECEIVE the response is empty. For a topic RECEIVE, subscription names a durable
 * subscription and is the connection's client ID unless it has one. SEND and RECEIVE are JNDI names
 * of a JNDI InitialContext (jndi.properties), whose connection factory is "ConnectionFactory".
 * When the context holds a JMS step ({@value #JMS_TEST_STEP}), its producer closures give these
 * objects instead: the context (no arguments), the factory (context), the connection (factory), the
 * session (connection), each destination (session, name) and the consumer (session, destination,
 * subscription, selector).
 */
public class JmsConnectionManager extends AbstractRequestTransport {
    public static final String JMS_TEST_STEP = "JMS_TEST_STEP";
    public static final String CONNECTION_FACTORY = "ConnectionFactory";
    /**
     * The private key under which send keeps the connection; it is present only while a send is in
     * progress.
     */
    private static final String CONNECTION = "jmsConnection";
    /**
     * In milliseconds: the receive wait used when the endpoint has no timeout option.
     */
    private static final long DEFAULT_TIMEOUT = 10000;

    /**
     * True only for Topic destinations; a queue gives false.
     */
    public static boolean isTopicDestination(Destination destination) {
        return destination instanceof Topic;
    }

    @Override
    public void abortRequest(SubmitContext submitContext) {
        // Nothing happens when no send is in progress, because send removes this key in its
        // finally block.
        if (submitContext.getProperty(CONNECTION) instanceof Connection connection) {
            try {
                connection.close();
            } catch (Exception e) {
                // the send ends with the closed connection's error
            }
        }
    }

    @Override
    public Response sendRequest(SubmitContext submitContext, Request request) throws Exception {
        // Every filter sees the request before the send and also gets afterRequest, even when the
        // send throws.
        filters.forEach(filter -> filter.filterRequest(submitContext, request));
        try {
            return send(submitContext, request);
        } finally {
            filters.forEach(filter -> filter.afterRequest(submitContext, request));
        }
    }

    private Response send(SubmitContext submitContext, Request request) throws Exception {
        // Properties are expanded before parsing, and the result is trimmed so that surrounding
        // spaces do not become part of a name.
        String endpoint = submitContext.expand(request.getEndpoint()).trim();
        String[] parts = endpoint.substring(endpoint.indexOf("://") + 3).split("\\?", 2);
        // Split only at the first "::", so names[0] is SEND and names[1], if present, is RECEIVE;
        // q.in gives a single name.
        String[] names = parts[0].split("::", 2);
        Map<String, String> options = new HashMap<>();
        // Each option is split at its first "=" and its value is URL-decoded as UTF-8, so
        // selector=type%3D'a' gives type='a' and "+" becomes a space. An option without "=" maps
        // to an empty string, and a repeated name keeps its last value.
        for (String option : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String[] pair = option.split("=", 2);
            options.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String subscription = options.get("subscription");
        // A non-numeric timeout, including an empty one, throws NumberFormatException before any
        // JMS object is made.
        long timeout = Long.parseLong(options.getOrDefault("timeout", String.valueOf(DEFAULT_TIMEOUT)));
        // With no step in the context, every closure of this empty implementation is null, so
        // produce always takes the JNDI default.
        JmsConfigurationProducer producer = submitContext.getProperty(JMS_TEST_STEP) instanceof JmsConfigurationProducer step
                ? step : new JmsConfigurationProducer() {
                };

        Context jndi = produce(producer.getContextProducer(), InitialContext::new);
        ConnectionFactory factory = produce(producer.getConnectionFactoryProducer(),
                () -> (ConnectionFactory) jndi.lookup(CONNECTION_FACTORY), jndi);
        Connection connection = produce(producer.getConnectionProducer(), factory::createConnection, factory);
        // Stored before the try block so that abortRequest can reach the connection during the
        // whole send; the finally block removes it again.
        submitContext.setProperty(CONNECTION, connection);
        ManualMessageConsumerProvider consumer = null;
        Session session = null;
        try {
            // Applies only when a subscription is named and the connection came without a client
            // ID. The subscription name then becomes the client ID, which is set before the
            // session is made.
            if (StringUtils.hasContent(subscription) && connection.getClientID() == null) {
                connection.setClientID(subscription);
            }
            // Non-transacted with automatic acknowledgement, so a reply is acknowledged as receive
            // returns it.
            session = produce(producer.getSessionProducer(),
                    () -> connection.createSession(false, Session.AUTO_ACKNOWLEDGE), connection);
            Destination sendDestination = destination(producer, jndi, session, names[0]);
            // With no RECEIVE name there is no receive destination and no consumer, and the
            // reply-to header is null.
            Destination receiveDestination = names.length > 1 ? destination(producer, jndi, session, names[1]) : null;
            if (receiveDestination != null) {
                // Only the provider is built here; its consumer comes from getMessageConsumer
                // after the message has been sent.
                consumer = new ManualMessageConsumerProvider(producer, session, receiveDestination, names[1], subscription,
                        options.get("selector"));
            }
            // Started before sending, because a connection that has not been started delivers no
            // messages to its consumers.
            connection.start();
            TextMessage message = session.createTextMessage(submitContext.expand(request.getRequestContent()));
            message.setJMSReplyTo(receiveDestination);
            // Timing starts just before the send, so the time taken covers sending and waiting for
            // the reply but not the setup.
            long timestamp = System.currentTimeMillis();
            session.createProducer(sendDestination).send(message);
            if (consumer == null) {
                // Without RECEIVE the response carries no message, so its content is empty.
                return new JmsResponse(request, null, timestamp, System.currentTimeMillis() - timestamp);
            }
            // Waits at most timeout milliseconds; in JMS receive(0) waits with no limit, so
            // timeout=0 blocks until a reply arrives or the send is aborted.
            Message reply = consumer.getMessageConsumer().receive(timeout);
            if (reply == null) {
                // A missing reply fails the send, for example with "No reply on [q.out] within 500
                // ms".
                throw new Exception("No reply on [" + names[1] + "] within " + timeout + " ms");
            }
            return new JmsResponse(request, reply, timestamp, System.currentTimeMillis() - timestamp);
        } finally {
            // Cleanup runs in the order consumer, session, connection. A session or connection
            // that came from a step closure is left open for whoever made it.
            submitContext.removeProperty(CONNECTION);
            if (consumer != null) {
                consumer.close();
            }
            if (session != null && producer.getSessionProducer() == null) {
                session.close();
            }
            if (producer.getConnectionProducer() == null) {
                connection.close();
            }
        }
    }

    private static Destination destination(JmsConfigurationProducer producer, Context jndi, Session session, String name)
            throws Exception {
        // The step's destination closure receives the session and the name; the default looks the
        // name up in JNDI.
        return produce(producer.getDestinationProducer(), () -> (Destination) jndi.lookup(name), session, name);
    }

    private static <T> T produce(Closure<T> closure, Callable<T> otherwise, Object... arguments) throws Exception {
        // The closure receives the extra arguments, for example (session, name) for a destination,
        // while the default Callable takes none. Exceptions from either go straight to the caller.
        return closure != null ? closure.call(arguments) : otherwise.call();
    }
}
