/*
 * Converts kilometers to miles, liters by 4.5, and economy by way of liters per 100 km.
 */
package com.zenvolio.service.drivingstylecoach;

class MpgImpFuelCalc implements FuelCalc {
    public double toEconomy(double kmPerLiter) {
        // For example, 10 km/l gives 100 / 10 = 10, then 282 / 10 = 28.2; input of zero or below
        // gives 0.
        return kmPerLiter > 0 ? 282 / (100 / kmPerLiter) : 0;
    }

    public double toDistance(double km) {
        return km / 1.609344;
    }

    public double toVolume(double liter) {
        return liter / 4.5;
    }


}
