/*
 * Stand-in for the tracking service's log levels (com.adjust.sdk.LogLevel).
 */
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Adjust also has DEBUG, INFO, ERROR and ASSERT.
     */
    VERBOSE, WARN
}
