package com.mivitro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of the slideshow being edited, in order, as a process-wide singleton.
 */
public class TransitionTimeline {

    private static volatile TransitionTimeline instance = null;
    private final List<TimelineItem> items = new ArrayList<>();

    private TransitionTimeline() {}

    public static TransitionTimeline getInstance() {
        if (instance == null) {
            synchronized (TransitionTimeline.class) {
                if (instance == null) {
                    instance = new TransitionTimeline();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list, so changes made by callers affect the timeline.
     */
    public List<TimelineItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public TimelineItem getItem(int index) {
        return items.get(index);
    }

    public void add(TimelineItem item) {
        items.add(item);
    }

    /**
     * Start of slide index in ms: the sum of the durations before it, so durations [3, 4, 5] give
     * start times 0, 3000 and 7000.
     */
    public long getStartTime(int index) {
        long start = 0;
        // An index past the end gives the sum of all durations: [3, 4, 5] with index 10 gives
        // 12000.
        for (int i = 0; i < index && i < items.size(); i++) {
            // 1000L makes the product long, so large durations do not overflow int.
            start += items.get(i).duration * 1000L;
        }
        return start;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Playing length in ms. The last slide is only ever shown as the end of the last transition,
     * so its own duration is not counted: durations [3, 4, 5] give 7000.
     */
    public long getTotalDuration() {
        long total = 0;
        // An empty or one-slide timeline gives 0, since the loop does not run.
        for (int i = 0; i < items.size() - 1; i++) {
            total += items.get(i).duration * 1000L;
        }
        return total;
    }

    /**
     * Brings the timings from slide index on up to date after its duration changed. Start times
     * and the total are summed from the durations each time they are read (getStartTime,
     * getTotalDuration), so nothing is cached and they are already current.
     */
    public void recalculateFrom(int index) {
    }
}
