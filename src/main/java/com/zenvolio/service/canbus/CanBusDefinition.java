/*
 * Holds a named, versioned set of CAN bus data definitions plus an FMS flag, which the
 * three-argument constructor sets to false. The map is stored and returned as given, so changes
 * through any reference to it are shared.
 */
package com.zenvolio.service.canbus;

import java.io.Serializable;
import java.util.Map;

public class CanBusDefinition implements Serializable {
    private static final long serialVersionUID = 5547471297052613407L;

    private final String name;
    private final int version;
    private final boolean fms;
    private final Map canBusDataDefinitions;

    public CanBusDefinition(final String name, final int version, final Map canBusDataDefinitions) {
        this(name, version, false, canBusDataDefinitions);
    }

    public CanBusDefinition(final String name, final int version, final boolean fms, final Map canBusDataDefinitions) {
        this.name = name;
        this.version = version;
        this.fms = fms;
        this.canBusDataDefinitions = canBusDataDefinitions;
    }

    public String getName() {
        return this.name;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isFms() {
        return fms;
    }

    public Map getCanBusDataDefinitions() {
        return this.canBusDataDefinitions;
    }
}
