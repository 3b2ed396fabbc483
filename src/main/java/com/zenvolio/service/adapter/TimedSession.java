/*
 * A keyed session that can be opened and closed, takes a timeout and reports a duration.
 */
package com.zenvolio.service.adapter;

public interface TimedSession {

    void open();

    void setTimeout(long timeout);

    void close();

    long getDuration();

    String getKey();
}
