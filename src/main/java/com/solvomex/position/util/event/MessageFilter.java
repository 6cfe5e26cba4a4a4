/*
 * Keeps a bounded set of message bodies in insertion order and answers whether a new body repeats
 * one of them. The whole check runs under the class lock, so pushes arriving on different threads
 * see one consistent set.
 */
package com.solvomex.position.util.event;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Drops repeated deliveries of the same friend-request push. Remembers the latest bodies only.
 */
public class MessageFilter {

    private static final int MAX_SEEN = 100;
    private static final Set<String> seen = new LinkedHashSet<>();

    /**
     * True when this body was seen before (a repeat, to be dropped); otherwise remembers it.
     */
    public static synchronized boolean isFiltered(String messageBody) {
        // Null or empty bodies are never remembered and never filtered.
        if (TextUtils.isEmpty(messageBody)) {
            return false;
        }
        // A repeat does not refresh its position, so eviction follows the order of first arrival.
        if (!seen.add(messageBody)) {
            return true;
        }
        // Adding the 101st distinct body evicts the oldest. A body is therefore treated as new
        // again once 100 newer distinct bodies have followed it.
        if (seen.size() > MAX_SEEN) {
            Iterator<String> oldest = seen.iterator();
            oldest.next();
            oldest.remove();
        }
        return false;
    }
}
