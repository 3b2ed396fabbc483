/*
 * Broadcast receiver holding a reference to a MessagingTabs fragment; its onReceive ignores every
 * broadcast.
 */
package com.zenvolio.service.messaging.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagingTabsReceiver extends BroadcastReceiver {
   final MessagingTabs tabs;

   public MessagingTabsReceiver(MessagingTabs tabs) {
      this.tabs = tabs;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
