/*
 * Converts economy to liters per 100 km; distance and volume stay unchanged.
 */
package com.zenvolio.service.drivingstylecoach;

class L100KmFuelCalc implements FuelCalc {
    public double toEconomy(double kmPerLiter) {
        // For example, 12.5 km/l gives 100 / 12.5 = 8; zero or negative input gives 0 instead of
        // dividing by zero.
        return kmPerLiter > 0 ? 100 / kmPerLiter : 0;
    }

    public double toDistance(double km) {
        return km;
    }

    public double toVolume(double liter) {
        return liter;
    }

}
