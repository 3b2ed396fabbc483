package com.obsatro.navapp;

import com.obsatro.navapp.internals.VersionConfig;

/**
 * The Build class contains information about the build information of NavApp-sdk contained in this API.
 */
public class Build {

  /**
  * Prevent instantiation of this class.
  */
  private Build() {
    // no instantiation needed
    throw new AssertionError();
  }

  /**
   * Class that stores all version information.
   */
  public static class Version {

    /**
    * Value that is used when no API level is available.
    */
    public static final int API_LEVEL_NOT_AVAILABLE = 0;

    /**
     * Value that is used when no supported NavApp version is available.
     */
    public static final String SDK_VERSION_NOT_AVAILABLE = "-1";

    /**
     * The API level mentions the version of the API that is used for communicating
     * with NavApp.
     */
    public static final int API_LEVEL = readApiLevel();

    /**
     * SDK version of the this SDK, correspondng to the version of the SDK which is actually bundled in the NavApp.
     */
    @Deprecated
    public static final String SDK_VERSION = readVersion();

    /**
     * Prevent instantiation of this class.
     */
    private Version() {
      // no instantiation needed
      throw new AssertionError(); // safeguard class
    }

    /**
     * Reads the field by reflection instead of as a compile-time constant, so the value is not
     * inlined here and comes from the VersionConfig present at run time. This runs in a static
     * initializer, so any exception thrown fails the loading of Version.
     */
    private static int readApiLevel() {
      try {
        // The field must hold an int or Integer; reflection boxes an int into Integer before the
        // cast.
        return ((Integer) Class.forName(VersionConfig.class.getName()).getField("API_LEVEL").get(null)).intValue();
      } catch (final ClassNotFoundException e) {
        // A missing class maps to API_LEVEL_NOT_AVAILABLE, which is 0.
        return API_LEVEL_NOT_AVAILABLE;
      } catch (final NoSuchFieldException e) {
        throw new RuntimeException(
            "API_LEVEL field not found in generated code - check SDK/build.xml");
      } catch (final IllegalArgumentException e) {
        throw new RuntimeException(
            "Is API_LEVEL field non-static in generated code? - check SDK/build.xml");
      } catch (final IllegalAccessException e) {
        throw new RuntimeException(
            "Can't access API_LEVEL field in generated code - check SDK/build.xml");
      }
    }

    /**
     * Same lookup as readApiLevel, for SDK_VERSION. A missing class gives "-1"; any other
     * reflection failure is rethrown unchecked.
     */
    private static String readVersion() {
      try {
        return (String) Class.forName(VersionConfig.class.getName()).getField("SDK_VERSION")
            .get(null);
      } catch (final ClassNotFoundException e) {
        return SDK_VERSION_NOT_AVAILABLE;
      } catch (final NoSuchFieldException e) {
        throw new RuntimeException(
            "SDK_VERSION field not found in generated code - check SDK/build.xml");
      } catch (final IllegalArgumentException e) {
        throw new RuntimeException(
            "Is SDK_VERSION field non-static in generated code? - check SDK/build.xml");
      } catch (final IllegalAccessException e) {
        throw new RuntimeException(
            "Can't access SDK_VERSION field in generated code - check SDK/build.xml");
      }
    }

  }
}
