/*
 * Runnable that sends a back press to the Android activity hosting the given
 * ChangeActivityFragment.
 */
package com.zenvolio.service.activitymanager.views;

class ActivityBackPressTask implements Runnable {
   final ChangeActivityFragment owner;
   
   ActivityBackPressTask(ChangeActivityFragment owner) {
      this.owner = owner;
   }
   
   @Override
   public void run() {
      owner.getActivity().onBackPressed();
   }
}
