package com.zenvolio.service.powermanagement.components;

import com.zenvolio.service.event.Event;

import java.util.Map;

/**
 * Interface which must be implemented by all power management components.
 * 
 */
public interface PowerComponent {

  /**
   * Power component status indicating the status isn't known (yet)
   */
  int STATUS_UNKNOWN = -1;
  /**
   * Power component status indicating the initial state
   */
  int STATUS_INITIAL = 0;
  /**
   * Power component status indicating the component is enabled
   */
  int STATUS_ENABLED = 1;
  /**
   * Power component status indicating the component is disabled
   */
  int STATUS_DISABLED = 2;

  /**
   * Gets the component id.
   * 
   * @return the component id
   */
  String getComponentId();

  /**
   * Gets the status of the component.
   * 
   * @return the status of the component
   */
  int getStatus();

  /**
   * Invoked by the {@link com.zenvolio.service.powermanagement.PowerManagementService} to stop the {@link PowerComponent}.
   */
  void stop();

  /**
   * Invoked by the {@link com.zenvolio.service.powermanagement.PowerManagementService} when the configuration has been updated.
   * 
   * @param configuration the updated configuration
   */
  void configurationUpdated(Map configuration);

  /**
   * Invoked by the {@link com.zenvolio.service.powermanagement.PowerManagementService} for each event which has been registered in the {@link com.zenvolio.service.event.EventService}.
   * 
   * @param type the type of event
   * @param event the event
   */
  void event(int type, Event event);
  
}
