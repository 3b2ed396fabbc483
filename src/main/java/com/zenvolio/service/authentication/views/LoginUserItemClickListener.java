/*
 * Clears the owning Login's password field whenever a user name is picked from the autocomplete
 * list, whatever the picked index.
 */
package com.zenvolio.service.authentication.views;

import android.view.View;
import android.widget.AdapterView;

class LoginUserItemClickListener implements AdapterView.OnItemClickListener {
    final Login login;

    LoginUserItemClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int index, long id) {
        login.passwordField.setText(null);
    }
}
