/*
 * Declares an empty package-private class, visible only within the timer package.
 */
package com.zenvolio.service.util.timer;

class TimerHelper {

}
