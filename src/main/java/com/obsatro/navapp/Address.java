package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * The resolved address of a {@link Routeable}: house number, street, postal code, city and country
 * code, as NavApp reads them.
 */
public interface Address extends Data {
}
