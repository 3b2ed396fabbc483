// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): connection
// callbacks of a bound provider.
package com.garmin.android.fleet.api;

public interface IConnectionListener {

    void onServiceConnected(BaseProvider provider);

    void onServiceDisconnected(BaseProvider provider);
}
