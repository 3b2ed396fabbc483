/*
 * Converts kilometers to miles, liters to US gallons, and economy by way of liters per 100 km.
 */
package com.zenvolio.service.drivingstylecoach;

class MpgUsFuelCalc implements FuelCalc {
    public double toEconomy(double kmPerLiter) {
        // For example, 10 km/l gives 100 / 10 = 10, then 235 / 10 = 23.5; input of zero or below
        // gives 0.
        return kmPerLiter > 0 ? 235 / (100 / kmPerLiter) : 0;
    }

    public double toDistance(double km) {
        return km / 1.6093472;
    }

    public double toVolume(double liter) {
        return liter / 3.785;
    }

}
