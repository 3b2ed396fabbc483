/*
 * Dagger factory that builds a CameraConfiguration with its no-argument constructor; the factory
 * itself is a lazily created singleton.
 */
package io.gallero.sdk.util;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CameraConfiguration_Factory implements Factory<CameraConfiguration> {
  @Override
  public CameraConfiguration get() {
    // No caching here: every get returns a fresh CameraConfiguration.
    return newInstance();
  }

  public static CameraConfiguration_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CameraConfiguration newInstance() {
    return new CameraConfiguration();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE on first use of create(), thread-safely, with no
   * explicit locking.
   */
  private static final class InstanceHolder {
    private static final CameraConfiguration_Factory INSTANCE = new CameraConfiguration_Factory();
  }
}
