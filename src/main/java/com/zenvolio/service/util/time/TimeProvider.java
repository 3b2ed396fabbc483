package com.zenvolio.service.util.time;

public interface TimeProvider {
   /**
    * Clock stores this name as its sync source and treats "none" and "persist" specially.
    */
   String getName();

   /*
   * Return time now from the provider
   * Return -1 if failed
   * */
   long fetchTime();
}
