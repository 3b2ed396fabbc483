/*
 * Callback that receives the signal status and plug-in state of one input on a camera interface.
 */
package com.galrenex.qcarapi.cb;

public interface IQCarCamInStatusCB {

    void statusCB(int csiIndex, int id, int signal_stable, boolean isPlugin);
}
