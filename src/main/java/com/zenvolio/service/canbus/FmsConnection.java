/*
 * Holds reassembly state for one multi-packet transport transfer, stored by PGN in the service;
 * expectedSequence holds the announced packet count, marking the final packet, and lastSequence
 * starts at 0 so sequence 1 matches first.
 */
package com.zenvolio.service.canbus;

import com.zenvolio.service.util.time.Clock;

class FmsConnection {

    boolean complete;
    final int pgn;
    final int totalBytes;
    long lastTime;
    final int expectedSequence;
    int lastSequence;
    long timestamp;

    boolean logging;

    String assembledText;

	final CanBusService canBusService;

	public FmsConnection(CanBusService canBusService, int totalBytes,
                            int expectedSequence, int pgn) {
		this.canBusService = canBusService;

        this.totalBytes = totalBytes;
        this.expectedSequence = expectedSequence;
        this.pgn = pgn;
        this.lastTime = Clock.now();
        this.complete = true;
    }

}
