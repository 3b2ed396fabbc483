/*
 * Holds one float per driving-style category in static fields, so every caller in the process
 * reads and writes the same values without an instance. Each category has a plain getter and
 * setter, getByName looks a value up by its string key, and getTotal adds the categories together.
 * The views read these values directly; for example, the coast value decides whether extra
 * begin-trip debug text is shown.
 */
package com.zenvolio.service.drivingstyleui;

public class DrivingStyleValues
{
    /**
     * Every field starts at 0 until its setter runs, so getters and getTotal return 0 for
     * categories that were never set.
     */
    private static float sCruise;
    private static float sOverSpeed;
    private static float sIdle;
    private static float sOverRpm;
    private static float sAccel;
    private static float sPedalAccel;
    private static float sBrake;
    private static float sCoast;
    private static float sBehavior;

    public static float getCruise()
    {
        return sCruise;
    }

    public static void setCruise(float cruise)
    {
        sCruise = cruise;
    }

    public static float getOverSpeed()
    {
        return sOverSpeed;
    }

    public static void setOverSpeed(float overSpeed)
    {
        sOverSpeed = overSpeed;
    }

    public static float getIdle()
    {
        return sIdle;
    }

    public static void setIdle(float idle)
    {
        sIdle = idle;
    }

    public static float getOverRpm()
    {
        return sOverRpm;
    }

    public static void setOverRpm(float overRpm)
    {
        sOverRpm = overRpm;
    }

    public static float getAccel()
    {
        return sAccel;
    }

    public static void setAccel(float accel)
    {
        sAccel = accel;
    }

    public static float getBrake()
    {
        return sBrake;
    }

    public static void setPedalAccel(float pedalaccel)
    {
        sPedalAccel = pedalaccel;
    }

    public static float getPedalAccel()
    {
        return sPedalAccel;
    }

    public static void setBrake(float brake)
    {
        sBrake = brake;
    }

    public static float getCoast()
    {
        return sCoast;
    }

    public static void setCoast(float coast)
    {
        sCoast = coast;
    }

    public static float getBehavior()
    {
        return sBehavior;
    }

    public static void setBehavior(float behavior)
    {
        sBehavior = behavior;
    }

    /**
     * Matches the name exactly and case-sensitively against one key per field, so "pedalaccel"
     * returns the pedal value while "pedalAccel" or "OverSpeed" fall through.
     */
    public static float getByName(String name)
    {
        if ("cruise".equals(name))
        {
            return getCruise();
        }
        if ("overSpeed".equals(name))
        {
            return getOverSpeed();
        }
        if ("idle".equals(name))
        {
            return getIdle();
        }
        if ("overRpm".equals(name))
        {
            return getOverRpm();
        }
        if ("accel".equals(name))
        {
            return getAccel();
        }
        if ("pedalaccel".equals(name))
        {
            return getPedalAccel();
        }
        if ("brake".equals(name))
        {
            return getBrake();
        }
        if ("coast".equals(name))
        {
            return getCoast();
        }
        if ("behavior".equals(name))
        {
            return getBehavior();
        }
        // Unknown or null names give 0 rather than an error, so a caller cannot tell an unknown
        // key from a zero value.
        return 0;
    }

    // pedal acceleration is not part of the total
    public static float getTotal()
    {
        // Example: cruise 10, brake 5, pedal acceleration 7 and every other value 0 give a total
        // of 15.
        return DrivingStyleValues.getCruise() + DrivingStyleValues.getOverSpeed() + DrivingStyleValues.getIdle() + DrivingStyleValues.getOverRpm() + DrivingStyleValues.getAccel() + DrivingStyleValues.getBrake() + DrivingStyleValues.getCoast() + DrivingStyleValues.getBehavior();
    }

}
