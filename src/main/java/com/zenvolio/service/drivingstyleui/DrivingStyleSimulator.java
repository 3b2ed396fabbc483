/*
 * Generates demo driving style summaries on its own thread, which the constructor starts. Every
 * five seconds run nudges one randomly chosen counter and then posts a single DrivingStyleSummary
 * under the LOGIN, BEGIN_DAY and BEGIN_TRIP keys as a type 35 event. After 101 rounds the counters
 * go back to their starting values. The thread ends only when it is interrupted during its sleep.
 * Every summary is tagged GPS, so DrivingStyleAlerter scores it only when its source is set to
 * that value.
 */
package com.zenvolio.service.drivingstyleui;

import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingStyleSummaryEvent;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.util.time.Clock;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DrivingStyleSimulator extends Thread
{
    private int rpm;
    private int speed;
    private int gearShiftCount;
    private int fuelCount;
    private int behaviorEventCount;
    private Map eventTypeCounts;
    private long startTime;
    private long endTime;
    private long tripStartTime;
    private long tripEndTime;
    private int cruiseTime;
    private int overSpeedTime;
    private int idleTime;
    private int overRpmTime;
    private int accelTime;
    private int brakeTime;
    private int coastTime;
    private int behaviorTime;
    private int odometerEnd;
    private int engineOnTime;
    private int engineOffTime;
    private int fuelUsed;
    private int averageLoad;
    private double peakLoad;
    private int travelDistance;
    private double accumulatedFactor;
    private double averageSpeed;
    private final String source = "GPS";
    /**
     * Shared by every instance and reseeded from the clock each round.
     */
    private static Random random = new Random();
    private int pedalAccelTime = -1;
    private int odometerStart = -1;
    private double durationScale = 2;
    private boolean running = true;
    private EventService eventBus;

    /**
     * Counters are set before start, so run begins from initialized values.
     */
    public DrivingStyleSimulator(EventService eventBus)
    {
        super("DrivingStyleDemo");
        this.eventBus = eventBus;
        resetCounters();
        start();
    }

    public void run()
    {
        publishSummary();
        int i = 0;
        while (true)
        {
            random.setSeed(Clock.now());
            // The window end moves 900000 ms per round, although rounds are only five seconds
            // apart.
            endTime += 900000;
            tripEndTime += 12 * 60;
            // One increment from 0 to 899 goes to both behavior and coast time.
            int increment = random.nextInt(900);
            behaviorTime += increment;
            coastTime += increment;
            // Distance is replaced each round, not accumulated: 1000 to 1999.
            travelDistance = random.nextInt(1000) + 1000;
            speed = 120;
            rpm = 1400;
            double load = random.nextInt(100);
            if (load > peakLoad)
            {
                peakLoad = load;
            }
            // peakLoad holds the highest load seen and is never cleared by resetCounters; e.g.
            // load 40 with peak 90 gives an average of 65.
            averageLoad = (int) ((load + peakLoad) / 2);
            double delta = random.nextDouble() * 0.0345;
            durationScale += delta;
            accumulatedFactor += delta;
            // (tripEnd - tripStart) / 1000, divided by the scale: 720 elapsed with scale 2 gives
            // 0.36.
            averageSpeed = (double) (tripEndTime - tripStartTime) / 1000;
            averageSpeed = averageSpeed / durationScale;
            // overwrite the trip values with fixed demo values
            if (running)
            {
                tripStartTime = 90370000L;
                tripEndTime = 90398000L;
                accumulatedFactor = 2;
                durationScale = 2;
                averageSpeed = 12;
            }
            // nextInt(12) yields 0 to 11; 10 and 11 match no case, so about one round in six
            // changes no category counter.
            switch (random.nextInt(12))
            {
            case 0:
                cruiseTime += 2;
                break;
            case 1:
                overSpeedTime += 2;
                break;
            case 2:
                overRpmTime += 10;
                break;
            case 3:
                accelTime += 10;
                break;
            case 4:
                brakeTime += 30;
                break;
            case 5:
                // Takes up to 899 off behavior time, clamped at zero.
                behaviorTime -= random.nextInt(900);
                if (behaviorTime < 0)
                    behaviorTime = 0;
                break;
            case 6:
                pedalAccelTime += random.nextInt(50);
                break;
            case 7:
                brakeTime += random.nextInt(10);
                break;
            case 8:
                behaviorEventCount++;
                if (eventTypeCounts == null)
                    eventTypeCounts = new HashMap();
                // Types run from 1 to 4, and mapping 0 to 1 makes type 1 twice as likely as each
                // of the others.
                int eventType = random.nextInt(5);
                if (eventType == 0)
                    eventType = 1;
                Integer val = (Integer) eventTypeCounts.get(eventType);
                if (val == null)
                    eventTypeCounts.put(eventType, 1);
                else
                    eventTypeCounts.put(eventType, val.intValue() + 1);
                break;
            case 9:
                idleTime += 2;
            }
            try
            {
                // An interrupt during the sleep restores the interrupt flag and ends the thread
                // without posting another summary.
                sleep(5000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
            // i counts 0 to 100 across rounds, so the reset comes on the 101st round.
            if (i >= 100)
            {
                resetCounters();
                i = 0;
            }
            else
                i++;
            publishSummary();
        }
    }

    private void publishSummary()
    {
        // Each post builds a new summary with its own copy of the type-count map, so later
        // increments leave summaries already posted unchanged.
        DrivingStyleSummary summary = new DrivingStyleSummary(startTime, endTime, source, cruiseTime, overSpeedTime, overRpmTime, accelTime, brakeTime,
            coastTime, behaviorTime, pedalAccelTime, odometerStart, odometerEnd, engineOnTime, engineOffTime, fuelUsed, tripStartTime, tripEndTime, averageLoad,
            peakLoad, travelDistance, accumulatedFactor, durationScale, averageSpeed, fuelCount, gearShiftCount, rpm, speed, behaviorEventCount, eventTypeCounts == null ? null : new HashMap(eventTypeCounts),
            idleTime);

        // All three keys share one summary instance, so the LOGIN counts and the BEGIN_TRIP score
        // move together.
        Map summaries = new HashMap();
        summaries.put(DrivingStyleKeys.KEY_LOGIN, summary);
        summaries.put(DrivingStyleKeys.KEY_BEGIN_DAY, summary);
        summaries.put(DrivingStyleKeys.KEY_BEGIN_TRIP, summary);
        // 35: driving style summary event
        eventBus.postEvent(35, new DrivingStyleSummaryEvent(summaries));
    }

    private void resetCounters()
    {
        startTime = Clock.now();
        endTime = Clock.now();
        cruiseTime = 0;
        overSpeedTime = 0;
        idleTime = 0;
        accelTime = 0;
        overRpmTime = 0;
        brakeTime = 0;
        coastTime = 0;
        behaviorTime = 0;
        averageLoad = 0;
        durationScale = 0;
        accumulatedFactor = 0;
        travelDistance = 0;
        pedalAccelTime = 0;
        // The type map restarts at {1=1, 2=3, 3=2, 4=1} while the total restarts at 0; that drop
        // is not a rise to the alerter, so a reset raises no behavior alerts. Speed, rpm, peak
        // load, odometer, engine, fuel and gear values are kept.
        behaviorEventCount = 0;
        eventTypeCounts = new HashMap();
        eventTypeCounts.put(1, 1);
        eventTypeCounts.put(2, 3);
        eventTypeCounts.put(4, 1);
        eventTypeCounts.put(3, 2);
        // The trip starts with zero length; run's fixed demo values replace both times on the
        // first round.
        tripEndTime = tripStartTime = 210000L;
    }
}
