/*
 * Click handler for SelectActivityFragment buttons. It passes the activity id from the view's tag
 * to stopActivity with null extras.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class SelectClickListener implements View.OnClickListener {
   
   final SelectActivityFragment owner;
   
   SelectClickListener(SelectActivityFragment owner) {
      this.owner = owner;
   }
   
   @Override
   public void onClick(View v) {
      owner.activityManager.stopActivity((String) v.getTag(), null);
   }
}
