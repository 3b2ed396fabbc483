package com.zenvolio.service.drivingstylecoach;

/**
 * Converts kilometers, liters and kilometers per liter to the selected unit.
 */
interface FuelCalc {
    double toEconomy(double kmPerLiter);

    double toDistance(double km);

    double toVolume(double liter);
}
