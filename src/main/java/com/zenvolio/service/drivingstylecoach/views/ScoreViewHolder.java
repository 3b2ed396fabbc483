/*
 * Keeps the top, bottom and value labels of one score tile, so the fragment can update them
 * without searching the view tree again.
 */
package com.zenvolio.service.drivingstylecoach.views;

import android.widget.TextView;

class ScoreViewHolder {

	TextView labelTop;
	TextView labelBottom;
	TextView labelValue;
	final DrivingStyleCoachFragment fragment;


	ScoreViewHolder(DrivingStyleCoachFragment fragment) {
		this.fragment = fragment;
	}
}
