/*
 * Builds a fragment from a list of items and a columns-by-rows grid size.
 */
package com.zenvolio.service.util.views.pager;

import android.app.Fragment;

import java.util.List;

public interface FragmentFactory {
    Fragment createFragment(List items, int columns, int rows);
}
