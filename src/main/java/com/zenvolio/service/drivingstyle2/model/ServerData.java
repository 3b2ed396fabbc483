/*
 * Serializable carrier that pairs an integer type code with an untyped body, an optional URI
 * parameter string and a metadata map. The two-argument constructor delegates to the four-argument
 * one and leaves uriParams and metaData null; setters can replace any field afterwards.
 */
package com.zenvolio.service.drivingstyle2.model;

import java.io.Serializable;
import java.util.Map;

public class ServerData implements Serializable {
    /**
     * These codes run from 1 to 5, but neither constructor nor setDataType checks a value against
     * them, and null is accepted too.
     */
    public static final int DATA_TYPE_RAW_DATA = 1;
    public static final int DATA_TYPE_DEVICE_TOKEN = 2;
    public static final int DATA_TYPE_ASSET_MONITORING_START = 3;
    public static final int DATA_TYPE_ASSET_MONITORING_UPDATE = 4;
    public static final int DATA_TYPE_ASSET_MONITORING_END = 5;

    private static final long serialVersionUID = -5235253271181805016L;
    private Object body;
    private Integer dataType;
    private Map<String, Object> metaData;
    private String uriParams;

    public ServerData(Integer dataType, Object body) {
        this(dataType, null, body, null);
    }

    public Object getBody() {
        return body;
    }

    public Integer getDataType() {
        return dataType;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public String getUriParams() {
        return uriParams;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }

    public void setUriParams(String uriParams) {
        this.uriParams = uriParams;
    }

    /**
     * Every argument is stored as given; the metadata map reference is kept, not copied.
     */
    public ServerData(Integer dataType, String uriParams, Object body, Map<String, Object> metaData) {
        this.dataType = dataType;
        this.uriParams = uriParams;
        this.body = body;
        this.metaData = metaData;
    }
}
