/*
 * Forwards clicks on the users button to Login.toggleUserDropDown, which opens or re-arms the
 * known-users list.
 */
package com.zenvolio.service.authentication.views;

import android.view.View;

class UsersButtonClickListener implements View.OnClickListener {
    final Login login;

    UsersButtonClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        login.toggleUserDropDown();
    }
}
