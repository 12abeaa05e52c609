// Stand-in for the Firebase Cloud Messaging class RemoteMessage (not available here): a sender and a
// data map, built by the host that delivers the message.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final String m_from;
    private final Map<String, String> m_data;

    public RemoteMessage(String from, Map<String, String> data) {
        m_from = from;
        m_data = data;
    }

    public String getFrom() {
        return m_from;
    }

    public Map<String, String> getData() {
        return m_data;
    }
}
