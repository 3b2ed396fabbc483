package com.zenvolio.service.adapter.listeners;

/**
 * Receives vehicle speed and moving state updates, each with an unknown counterpart.
 */
public interface SpeedAndMovementListener {


    /**
     * Fired when the speed of the vehicle changed.
     * @param kmph speed in kph.
     */
    void speedUpdated(int kmph);

    /**
     * Fired when the speed is unknown.
     */
    void speedUnknown();

    /**
     * Fired when the vehicle starts or stops moving.
     */
    void movementUpdated(boolean moving);

    /**
     * Fired when it is unknown whether the vehicle is moving.
     */
    void movementUnknown();

}
