/*
 * Marker interface for event payloads, which must be Serializable.
 */
package com.zenvolio.service.event;

import java.io.Serializable;

public interface Event extends Serializable {

}
