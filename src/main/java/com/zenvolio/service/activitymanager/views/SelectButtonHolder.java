/*
 * Caches the button of a recycled cell, so SelectActivityAdapter skips findViewWithTag on reuse.
 */
package com.zenvolio.service.activitymanager.views;

import com.zenvolio.service.util.widget.ImageStateButton;

class SelectButtonHolder {
   ImageStateButton button;
}
