package com.zenvolio.service.fms;

import java.util.Map;

/**
 * Contract for FMS sources. FmsDataCollector implements getData and addListener and leaves the
 * rest to subclasses.
 */
public interface FmsDataSource {
	
	public Map getData();
	public void addListener(FmsListener listener);
	public void setActive(boolean active);
    public void setDataTypes(String[] dataTypes);
    public boolean isDataTypeEnabled(String dataType);
    public String getSourceType();
    public void setSourceType(String sourceType);
    public void setRecording(boolean recording);
    public boolean isConnected();
    public boolean isReady();
	public boolean isStarted();
	public void start3();
	public void stop();
	public boolean isActive();

}
