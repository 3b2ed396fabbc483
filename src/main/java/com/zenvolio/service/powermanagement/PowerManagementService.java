package com.zenvolio.service.powermanagement;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.powermanagement.components.DevicePowerManager;
import com.zenvolio.service.powermanagement.components.PowerComponent;
import com.zenvolio.service.powermanagement.components.ScreenPowerManager;
import com.zenvolio.service.util.android.AndroidVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Power Management Service
 * 
 * The power management components offer power saving features which can be controlled through configuration. <br>
 * <br>
 * Currently the following components are part of the power management service :
 * <ul>
 * <li>DevicePowerManager</li>
 * <li>ScreenPowerManager</li>
 * </ul>
 * 
 */
public class PowerManagementService implements ConfigurationObserver, EventObserver, ServiceComponent {

  private EventService eventService;
  private PersistenceStore persistService;

  private AuthenticationService authService;
  private List components;

  private boolean screenPowerSave;
  private boolean devicePowerSave;

  private Map configuration;

  /**
   * Parameter identifying whether the screen power save feature should be activated
   */
  private final static String screenPowerSaveParam = "paramScreenPowerSave";
  /**
   * Parameter identifying whether the device power save feature should be activated
   */
  private final static String devicePowerSaveParam = "paramDevicePowerSave";

  /**
   * @return see {@link ServiceComponent#getServiceDependencies()}
   */
  @Override
  public String[] getServiceDependencies() {
    // start() picks out exactly these three types by instanceof. A dependency that is not passed
    // in leaves its field null.
    return new String[] { EventService.class.getName(), PersistenceStore.class.getName(), AuthenticationService.class.getName() };
  }

  /**
   * @return see {@link ServiceComponent#getServiceId()}
   */
  @Override
  public String getServiceId() {
    return PowerManagementService.class.getName();
  }

  /**
   * Starts the PowerManagementService.
   * 
   * @param services all the services that have been acquired
   */
  @Override
  public void start(ServiceComponent[] services, Context context) {

    // Services are matched by type, not by position. If two services share a type, the last one in
    // the array wins.
    for (int i = 0; i < services.length; i++) {
      ServiceComponent serviceComponent = services[i];

      if (serviceComponent instanceof EventService) {
        eventService = (EventService) serviceComponent;
      }
      else if (serviceComponent instanceof PersistenceStore) {
        persistService = (PersistenceStore) serviceComponent;
      }
      else if (serviceComponent instanceof AuthenticationService) {
        authService = (AuthenticationService) serviceComponent;
      }
    }

    // Components, and the event registration in initComponents, are only set up when
    // checkApiLevel(26) or the firmware reports power management support. Otherwise components
    // stays null and every later dispatch does nothing.
    if (AndroidVersion.checkApiLevel(26) || FWController.getInstance().isPowerManagementSupported()){
      initComponents();
    }
  }

  /**
   * Stops the PowerManagementService
   */
  @Override
  public void stop() {
    if (components != null) {
      eventService.removeObserver(this);
      for (int i = 0; i < components.size(); i++) {
        PowerComponent pc = (PowerComponent) components.get(i);
        pc.stop();
      }
    }
  }

  /**
   * @param configuration see {@link ConfigurationObserver#configurationUpdated(java.util.Map)}
   */
  @Override
  public void configurationUpdated(Map configuration) {
    // Kept so that initComponents can hand an earlier configuration to components it creates
    // later.
    this.configuration = configuration;

    // A missing parameter keeps the previous value, false by default. Boolean.valueOf yields true
    // only for "true" in any case. The two flags only matter for the first initComponents call;
    // later changes neither add nor remove components.
    String param = (String) configuration.get(screenPowerSaveParam);

    if (param != null) {
      this.screenPowerSave = Boolean.valueOf(param).booleanValue();
    }

    param = (String) configuration.get(devicePowerSaveParam);

    if (param != null) {
      this.devicePowerSave = Boolean.valueOf(param).booleanValue();
    }

    if (components != null) {
      for (int i = 0; i < components.size(); i++) {
        PowerComponent pc = (PowerComponent) components.get(i);
        pc.configurationUpdated(configuration);
      }
    }
  }

  /**
   * @param event see {@link EventObserver#event(int, com.zenvolio.service.event.Event)}
   */
  @Override
  public void event(int type, Event event) {
    if (components != null) {
      for (int i = 0; i < components.size(); i++) {
        PowerComponent pc = (PowerComponent) components.get(i);
        pc.event(type, event);
      }
    }
  }

  /**
   * Adds the given PowerComponent to the list of existing PowerComponents.
   * 
   * @param component the PowerComponent to add
   */
  public void addComponent(PowerComponent component) {
    // Only valid once initComponents has created the list; before that, components is null.
    components.add(component);
  }

  /**
   * Removes the given PowerComponent from the list of existing PowerComponents.
   * 
   * @param component the PowerComponent to remove
   */
  public void removeComponent(PowerComponent component) {
    components.remove(component);
  }

  /**
   * The screen manager is created first so it can be handed to DevicePowerManager. With screen
   * power save off, DevicePowerManager receives null.
   */
  private void initComponents() {
    // The guard keeps repeated calls from rebuilding the list. The configuration pass below still
    // runs on every call.
    if (components == null) {
      components = new ArrayList();

      ScreenPowerManager screenPowerManager = null;

      if (screenPowerSave) {
        screenPowerManager = new ScreenPowerManager();
        components.add(screenPowerManager);
      }

      if (devicePowerSave) {
        components.add(new DevicePowerManager(screenPowerManager, persistService, authService));
      }
    }

    // Components created after the configuration arrived would otherwise never see it.
    // DevicePowerManager only starts its thread on its first configurationUpdated.
    if (configuration != null) {
      for (int i = 0; i < components.size(); i++) {
        PowerComponent pc = (PowerComponent) components.get(i);
        pc.configurationUpdated(configuration);
      }
    }

    // Register for events once the components are set up
    eventService.addObserver(this, new int[] { 0, 17, 20, 202, 100, 13, 14, 57 });

  }

  /**
   * Gets the service configuration id
   * 
   * @return the service configuration id
   */
  @Override
  public String getServiceConfigurationId() {
    return "powermanagement";
  }

  /**
   * Gets the service configuration resource where the service configuration parameters can be found.
   * 
   * @return the service configuration resource
   */
  @Override
  public int getServiceConfigurationResourceId() {
    return R.xml.powermanagement;
  }

}
