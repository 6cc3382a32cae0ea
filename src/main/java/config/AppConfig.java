/*
 * Generates random UUID strings for profile uids, and sequential "r"-prefixed request ids from a
 * process-wide counter.
 */
package config;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes identifiers: uids for stored profiles and names for requests.
 */
public class AppConfig {
    private static final AtomicLong requestCounter = new AtomicLong();

    public static String newUid() {
        return UUID.randomUUID().toString();
    }

    // Unique within the process; requests are matched to their replies by it.
    public static String nextRequestId() {
        // incrementAndGet makes the first id "r1" and keeps ids distinct across threads; the count
        // starts over when the process restarts.
        return "r" + requestCounter.incrementAndGet();
    }
}
