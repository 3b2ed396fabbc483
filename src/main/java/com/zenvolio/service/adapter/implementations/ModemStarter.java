/*
 * Runs one modem startup pass: a network check with possible reboot, then starts the check timer
 * and closes the network watchdog.
 */
package com.zenvolio.service.adapter.implementations;

class ModemStarter
    implements Runnable
{
    final AndroidModem modem;

    ModemStarter(AndroidModem modem) {
        this.modem = modem;
    }

    @Override
    public void run() {
        modem.checkNetworkAndReboot();
        modem.networkCheckTimer.start();
        modem.networkWatchdog.close();
    }
}
