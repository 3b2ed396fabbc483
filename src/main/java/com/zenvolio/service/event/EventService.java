/*
 * Defines the event bus contract. Observers register for integer type codes, and postEvent hands
 * an event tagged with a code to the implementation. In EventDispatcher, each post is appended to
 * a queue, and a separate thread delivers the queued events in order to every observer registered
 * for that code. That thread starts only when code 10 is posted, so anything posted earlier waits
 * in the queue until then.
 */
package com.zenvolio.service.event;

public interface EventService {

    /**
     * Each constant's value equals the number in its name, and all values here are distinct.
     * Observers match codes by exact int equality.
     */
    public static final int EVENT_CODE_26 = 26;

    public static final int EVENT_CODE_27 = 27;

    public static final int EVENT_CODE_28 = 28;

    public static final int EVENT_CODE_29 = 29;

    public static final int EVENT_CODE_30 = 30;

    public static final int EVENT_CODE_31 = 31;

    public static final int EVENT_CODE_32 = 32;

    public static final int EVENT_CODE_33 = 33;

    public static final int EVENT_CODE_34 = 34;

    public static final int EVENT_CODE_35 = 35;

    public static final int EVENT_CODE_36 = 36;

    public static final int EVENT_CODE_37 = 37;

    public static final int EVENT_CODE_38 = 38;

    public static final int EVENT_CODE_39 = 39;

    public static final int EVENT_CODE_40 = 40;

    public static final int EVENT_CODE_41 = 41;

    public static final int EVENT_CODE_42 = 42;

    public static final int EVENT_CODE_43 = 43;

    public static final int EVENT_CODE_44 = 44;

    public static final int EVENT_CODE_45 = 45;

    public static final int EVENT_CODE_46 = 46;

    public static final int EVENT_CODE_47 = 47;

    public static final int EVENT_CODE_48 = 48;

    public static final int EVENT_CODE_49 = 49;

    public static final int EVENT_CODE_50 = 50;

    public static final int EVENT_CODE_51 = 51;

    public static final int EVENT_CODE_0 = 0;

    public static final int EVENT_CODE_52 = 52;

    public static final int EVENT_CODE_53 = 53;

    public static final int EVENT_CODE_54 = 54;

    public static final int EVENT_CODE_55 = 55;

    public static final int EVENT_CODE_56 = 56;

    public static final int EVENT_CODE_57 = 57;

    public static final int EVENT_CODE_59 = 59;

    public static final int EVENT_CODE_60 = 60;

    public static final int EVENT_CODE_100 = 100;

    public static final int EVENT_CODE_101 = 101;

    public static final int EVENT_CODE_102 = 102;

    public static final int EVENT_CODE_103 = 103;

    public static final int EVENT_CODE_104 = 104;

    public static final int EVENT_CODE_105 = 105;

    public static final int EVENT_CODE_106 = 106;

    public static final int EVENT_CODE_108 = 108;

    public static final int EVENT_CODE_200 = 200;

    public static final int EVENT_CODE_201 = 201;

    public static final int EVENT_CODE_202 = 202;

    public static final int EVENT_CODE_203 = 203;

    public static final int EVENT_CODE_210 = 210;

    public static final int EVENT_CODE_211 = 211;

    public static final int EVENT_CODE_1 = 1;

    public static final int EVENT_CODE_2 = 2;

    public static final int EVENT_CODE_3 = 3;

    public static final int EVENT_CODE_4 = 4;

    public static final int EVENT_CODE_5 = 5;

    public static final int EVENT_CODE_6 = 6;

    public static final int EVENT_CODE_7 = 7;

    public static final int EVENT_CODE_8 = 8;

    public static final int EVENT_CODE_9 = 9;

    /**
     * Posting this code to EventDispatcher creates and starts its delivery thread; before that,
     * events are only queued.
     */
    public static final int EVENT_CODE_10 = 10;

    public static final int EVENT_CODE_11 = 11;

    public static final int EVENT_CODE_12 = 12;

    public static final int EVENT_CODE_13 = 13;

    public static final int EVENT_CODE_14 = 14;

    public static final int EVENT_CODE_15 = 15;

    public static final int EVENT_CODE_16 = 16;

    public static final int EVENT_CODE_17 = 17;

    public static final int EVENT_CODE_18 = 18;

    public static final int EVENT_CODE_19 = 19;

    public static final int EVENT_CODE_20 = 20;

    public static final int EVENT_CODE_21 = 21;

    public static final int EVENT_CODE_22 = 22;

    public static final int EVENT_CODE_23 = 23;

    public static final int EVENT_CODE_24 = 24;

    public static final int EVENT_CODE_25 = 25;

    /**
     * In EventDispatcher, a second call for the same observer replaces its earlier code array, and
     * the call returns true. An observer receives each event at most once, even if its array
     * repeats the code.
     */
    public boolean addObserver(EventObserver observer, int[] eventTypes);

    /**
     * Returns true only if the observer was registered before the call.
     */
    public boolean removeObserver(EventObserver observer);

    /**
     * Queues the event and returns without waiting for delivery. Observers then receive events in
     * posting order on the dispatcher thread.
     */
    public void postEvent(int eventType, Event event);

}
