package com.zenvolio.service.activitymanager.views;

/**
 * Runnable that presses back on the owner's activity.
 */
class ActivityBackPressTask implements Runnable {
   final PagedSelectActivityFragment owner;
   
   ActivityBackPressTask(PagedSelectActivityFragment owner) {
      this.owner = owner;
   }
   
   @Override
   public void run() {
      owner.getActivity().onBackPressed();
   }
}
