/*
 * Identity calculator: kilometers per liter, kilometers and liters are returned unchanged.
 */
package com.zenvolio.service.drivingstylecoach;

class KmlFuelCalc implements FuelCalc {
    public double toEconomy(double kmPerLiter) {
        return kmPerLiter;
    }

    public double toDistance(double km) {
        return km;
    }

    public double toVolume(double liter) {
        return liter;
    }

}
