/*
 * Keeps one shared, lazily created list of Activity objects, with each newly added one placed at
 * the head. So getTopActivity and getActivity(0) give the newest, getLastActivity the oldest, and
 * finishRecent works from the oldest end. Only getInstance is synchronized; the list itself is not
 * locked, so concurrent calls are not guarded.
 */
package com.garlara.baselib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityStack {

    private static final String TAG = "a";

    private static ActivityStack instance = null;

    private LinkedList<Activity> activities = new LinkedList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
            return instance;
        }
    }

    /**
     * Finishes and removes up to closeNumberActivities entries, walking from index size-1 (the
     * earliest added, since adds go to the head) toward index 0. Nothing happens for a count of
     * zero or less, or when one or no entry is held. Example: adding A, B, C gives C,B,A, and a
     * count of 2 finishes A, then B.
     */
    public void finishRecent(int closeNumberActivities) {
        if (closeNumberActivities <= 0) {
            return;
        }
        if (activities != null && activities.size() <= 1) return;
        try {
            int num = 0;
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (a != null) {
                    a.finish();
                    activities.remove(a);
                    num++;
                } else {
                    if (activities.size() > 1) {
                        a.finish();
                        activities.remove(a);
                        num++;
                    } else {
                        break;
                    }
                }
                if (num == closeNumberActivities) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing through the iterator is what lets the list shrink during the walk without a
     * ConcurrentModificationException.
     */
    public void finishAllActivities() {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            iterator.remove();
            activity.finish();
        }
    }

    public void removeActivity(Activity a) {
        if (activities.contains(a)) {
            activities.remove(a);
        }
    }

    @SuppressLint("NewApi")
    public void pushActivity(Activity a) {
        // push on a LinkedList is addFirst, so both branches put a at the head.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            activities.push(a);
        } else {
            activities.addFirst(a);
        }
    }

    /**
     * finishAll, removeFromStack and addToStack go through the static instance, which is set once
     * getInstance has run.
     */
    public void finishAll() {
        instance.finishAllActivities();
    }

    /**
     * Returns the live list, so changes made by callers alter the stack directly.
     */
    public LinkedList<Activity> getActivities() {
        return activities;
    }

    public int size() {
        return activities.size();
    }

    public Activity getLastActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.getLast();
        }
        return null;
    }

    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.peek();
        }
        return null;
    }

    public void removeFromStack(Activity a) {
        instance.removeActivity(a);
    }

    /**
     * Position 0 is the newest entry; positions at or past size give null, and the position must
     * not be negative.
     */
    public Activity getActivity(int postion) {
        if (activities != null && activities.size() > postion) {
            return activities.get(postion);
        }
        return null;
    }

    public void addToStack(Activity a) {
        instance.pushActivity(a);
    }
}
