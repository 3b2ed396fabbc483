/*
 * Callback that gets each newline-terminated line from SocketReceiver, with the newline removed.
 */
package com.zenvolio.service.adapter.simulation.socket;

public interface LineListener {
    void lineReceived(String line);
}
