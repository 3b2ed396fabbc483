/*
 * Contract for a vehicle data source: merged data and listeners, command queuing and execution,
 * activation, pause and resume, tachograph and threshold control, and connection state.
 */
package com.zenvolio.service.fms;

import java.util.Map;

public interface FmsDataSource {
	
	public Map getData();
	public void addListener(FmsListener listener);
	public void setActive(boolean active);
    public void queueCommands(String[] commands);
    public boolean executeCommand(String command);
    public String getSourceType();
    public void executeWithoutPrefix(String command);
    public void setTachoEnabled(boolean enabled);
    public boolean isActive();
    public boolean pause();
	public boolean resume();
	public void closeConnection();
	public void sendThresholds();
	public boolean isConnected();

}
