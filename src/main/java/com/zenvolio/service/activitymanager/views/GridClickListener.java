/*
 * Click handler for ActivityGridFragment buttons. It takes the activity id that
 * PagedActivityAdapter stored in the view's tag and passes it to stopActivity with null extras.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class GridClickListener implements View.OnClickListener {

   final ActivityGridFragment owner;

   GridClickListener(ActivityGridFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      owner.activityManager.stopActivity((String) v.getTag(), null);
   }
}
