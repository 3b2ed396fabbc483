// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): a position in
// semicircles (2^31 semicircles = 180 degrees).
package com.garmin.android.fleet.api;

public class SemicirclePoint {

    private static final double SEMICIRCLES_PER_DEGREE = 2147483648.0 / 180.0;

    private final int latitude;
    private final int longitude;

    public SemicirclePoint(int latitude, int longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static SemicirclePoint fromDegrees(double latitude, double longitude) {
        return new SemicirclePoint(degreesToSemicircles(latitude), degreesToSemicircles(longitude));
    }

    public static int degreesToSemicircles(double degrees) {
        return (int) Math.round(degrees * SEMICIRCLES_PER_DEGREE);
    }

    public static double semicirclesToDegrees(int semicircles) {
        return semicircles / SEMICIRCLES_PER_DEGREE;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "SemicirclePoint[" + semicirclesToDegrees(latitude) + ", " + semicirclesToDegrees(longitude) + "]";
    }
}
