/* Stand-in for the IM protocol client library (stubs/jump): packet id generator. */
package com.yonyou.uap.sns.protocol.util;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public final class IDMaker {
    private static final String PREFIX = Long.toString(new SecureRandom().nextInt(Integer.MAX_VALUE), 36);
    private static final AtomicLong COUNTER = new AtomicLong();

    private IDMaker() {
    }

    /** A fresh id, unique within this process and (by its random prefix) across processes. */
    public static String makeId() {
        return PREFIX + "-" + Long.toString(System.currentTimeMillis(), 36) + "-" + COUNTER.incrementAndGet();
    }
}
