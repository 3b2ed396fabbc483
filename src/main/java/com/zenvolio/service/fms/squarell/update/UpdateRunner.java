package com.zenvolio.service.fms.squarell.update;

/**
 * Mirrors Thread's setDaemon, setPriority and start, so a Thread subclass can implement it, and
 * passes on the ignition state that the install waits for.
 */
public interface UpdateRunner {

	void setDaemon(boolean b);

	void setPriority(int min);

	void start();

	void setIgnitionState(boolean ignitionState);

}
