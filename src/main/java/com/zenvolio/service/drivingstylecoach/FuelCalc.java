package com.zenvolio.service.drivingstylecoach;

/**
 * Converts kilometers, liters and liters per 100 km to the selected unit.
 */
interface FuelCalc {
    double toEconomy(double l100km);

    double toDistance(double km);

    double toVolume(double liter);
}
