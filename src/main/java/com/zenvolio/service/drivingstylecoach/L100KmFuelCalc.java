package com.zenvolio.service.drivingstylecoach;

class L100KmFuelCalc implements FuelCalc {
    public double toEconomy(double l100km) {
        // Example: 8 gives 100 / 8 = 12.5. Zero or a negative value gives 0.
        return l100km > 0 ? 100 / l100km : 0;
    }

    public double toDistance(double km) {
        return km;
    }

    public double toVolume(double liter) {
        return liter;
    }

}
