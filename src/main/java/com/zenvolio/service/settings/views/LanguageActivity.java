/*
 * Hosts LanguageSettingsFragment in its own screen, and Back closes the whole activity.
 */
package com.zenvolio.service.settings.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zenvolio.service.R;
import com.zenvolio.service.util.service.BaseFragment;

public class LanguageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_language_selection);
    }

    @Override
    protected void onResume() {
        // The fragment is added only when the container is empty, so resuming or recreating the
        // activity does not stack a second copy.
        if (getFragmentManager().findFragmentById(R.id.login_language_selection) == null) {
            BaseFragment languageSelection = new LanguageSettingsFragment();
            showFragment(languageSelection);
        }
        super.onResume();
    }

    private void showFragment(BaseFragment languageSelection) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.login_language_selection, languageSelection, languageSelection.getClass().getName());
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
