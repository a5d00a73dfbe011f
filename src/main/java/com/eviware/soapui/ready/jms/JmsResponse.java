/*
 * Built from a reply message, or from null when no reply was asked for. The constructor reads the
 * body once and copies the header values; the getters only return the stored fields. The content
 * type is always text/plain.
 */
package com.eviware.soapui.ready.jms;

import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The reply to a JMS request: its text (a bytes message read as UTF-8) and, as headers, its message
 * and correlation ids and its properties. Empty when no reply was asked for.
 */
public class JmsResponse implements Response {
    private final Request request;
    private final String content;
    private final StringToStringsMap headers = new StringToStringsMap();
    private final long timestamp;
    private final long timeTaken;

    /**
     * The timestamp and time taken are in milliseconds, as measured by the caller around the send.
     */
    public JmsResponse(Request request, Message reply, long timestamp, long timeTaken) throws JMSException {
        this.request = request;
        this.timestamp = timestamp;
        this.timeTaken = timeTaken;
        // Null and any message type other than text or bytes give empty content.
        if (reply instanceof TextMessage text) {
            content = text.getText();
        } else if (reply instanceof BytesMessage bytes) {
            // The whole body is read into one array sized from getBodyLength and then decoded as
            // UTF-8.
            byte[] body = new byte[(int) bytes.getBodyLength()];
            bytes.readBytes(body);
            content = new String(body, StandardCharsets.UTF_8);
        } else {
            content = "";
        }
        if (reply != null) {
            headers.put("JMSMessageID", reply.getJMSMessageID());
            // The correlation id is added only when the reply has one.
            if (reply.getJMSCorrelationID() != null) {
                headers.put("JMSCorrelationID", reply.getJMSCorrelationID());
            }
            // Every property is copied with its value turned into text, so an int property 3
            // becomes "3".
            for (Object name : Collections.list(reply.getPropertyNames())) {
                headers.put(name.toString(), String.valueOf(reply.getObjectProperty(name.toString())));
            }
        }
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public String getContentAsString() {
        return content;
    }

    @Override
    public String getContentType() {
        return "text/plain";
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        return headers;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
