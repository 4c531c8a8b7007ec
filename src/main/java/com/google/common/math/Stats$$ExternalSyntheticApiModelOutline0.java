/*
 * Static helpers that forward one call each: completion checks on two subscriber types, a
 * millisecond Duration factory, and a Supplier read.
 */
package com.google.common.math;

import io.reactivex.rxjava3.internal.jdk8.FlowableFirstStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableLastStageSubscriber;

import java.time.Duration;
import java.util.function.Supplier;

public final class Stats$$ExternalSyntheticApiModelOutline0 {

    /**
     * Returns the subscriber's own isDone result; the FlowableLastStageSubscriber overload below
     * does the same.
     */
    public static boolean m(FlowableFirstStageSubscriber flowableFirstStageSubscriber) {
        return flowableFirstStageSubscriber.isDone();
    }

    public static boolean m(FlowableLastStageSubscriber flowableLastStageSubscriber) {
        return flowableLastStageSubscriber.isDone();
    }

    /**
     * millis is read as milliseconds, so 1500 gives 1.5 seconds; negative values give a negative
     * Duration.
     */
    public static Duration m(long millis) {
        return Duration.ofMillis(millis);
    }

    /**
     * Calls get once per invocation and returns its result as a plain Object.
     */
    public static Object m(Supplier supplier) {
        return supplier.get();
    }
}
