/*
 * Screen that only sets the logout-busy layout, with no logic of its own beyond the base activity.
 */
package com.zenvolio.service.authentication.views;

import android.os.Bundle;

import com.zenvolio.service.R;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;

public class LogoutBusy extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_logout_busy);
    }

}
