/*
 * Runnable that sends a back press to the Android activity hosting the given
 * SelectActivityFragment, leaving the selection screen.
 */
package com.zenvolio.service.activitymanager.views;

class SelectBackPressTask implements Runnable {
  
  final SelectActivityFragment owner;
  
  SelectBackPressTask(SelectActivityFragment owner) {
      this.owner = owner;
  }
  
  @Override
  public void run() {
      owner.getActivity().onBackPressed();
  }
}
