/*
 * Sleeps for the given milliseconds and swallows any interruption or other Throwable.
 */
package com.zenvolio.service.util.thread;

public class ThreadUtil {

   public static void sleep(long millis) {
     try {
       Thread.sleep(millis);
     } catch(Throwable t) {

     }
   }

}
