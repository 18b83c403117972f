package com.tellalin.sdk.session;

import java.util.UUID;

/** Holds the id of the current SDK session (null until a session starts). */
public class SessionManager {
    private static volatile UUID sessionId;

    public static UUID getSessionId() {
        return sessionId;
    }

    public static void startSession() {
        sessionId = UUID.randomUUID();
    }
}
