// Stand-in for the Firebase Cloud Messaging class FirebaseMessaging (not available here): a singleton
// that keeps the topics subscribed to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> m_topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        m_topics.add(topic);
    }

    /** The topics subscribed to so far. */
    public Set<String> getTopics() {
        return m_topics;
    }
}
