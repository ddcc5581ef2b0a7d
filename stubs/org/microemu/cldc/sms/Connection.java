/*
 * Stand-in for the carrier's SMS billing service: the sms:// handler that MicroEmulator's Connector
 * looks up by this name. It stands ahead of microemu-jsr-120's handler on the classpath (that one
 * opens nothing). It opens, gives a working TextMessage, keeps the last message sent, and answers
 * unpaid (send throws IOException) unless a test's own call to setPaid(true) says otherwise.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private static boolean paid = false;

    public static String lastAddress;

    public static String lastPayload;

    private String address;

    /** For tests only: whether the billing service takes the next messages as paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    /**
     * Always 1 in this stub, whereas MessageConnection.numberOfSegments counts the segments a
     * message needs and gives 0 when it cannot be sent.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    /**
     * Throws at once in this stub, unlike MessageConnection.receive, which blocks until a message
     * arrives.
     */
    public Message receive() throws IOException {
        throw new IOException("no messages");
    }

    public void send(Message message) throws IOException {
        lastAddress = message.getAddress();
        lastPayload = ((TextMessage) message).getPayloadText();
        System.out.println("sms to " + lastAddress + ": " + lastPayload + (paid ? " (paid)" : " (unpaid)"));
        if (!paid) {
            throw new IOException("not paid");
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        private String address;
        private String payload;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
