/*
 * Stores a set of ranges and tests whether a value lies strictly inside all of them or any of
 * them.
 */
package operations.graphbuilding;

import java.util.Collection;
import java.util.HashSet;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

public class IntervalChecker<T extends Comparable<T>> {
    
    private final Collection<Interval> intervals = new HashSet<>();
    
    /**
     * Reversed bounds are swapped, so (225, 135) is stored as (135, 225), and a repeated range is
     * kept once.
     */
    public void registerNewInterval(T min, T max) {
        if (min.compareTo(max) > 0) {
            intervals.add(new Interval(max, min));
        } else {
            intervals.add(new Interval(min, max));
        }
    }
    
    /**
     * With no ranges registered, checkAll returns true and checkAny returns false.
     */
    public boolean checkAll(T value) {
        return intervals.stream().allMatch(interval -> interval.checkValue(value));
    }
    
    public boolean checkAny(T value) {
        return intervals.stream().anyMatch(interval -> interval.checkValue(value));
    }
    
    @AllArgsConstructor
    @EqualsAndHashCode
    private class Interval {
        
        final T min;
        final T max;
        
        /**
         * Both bounds are exclusive: for (135, 225), 135 fails and 135.5 passes.
         */
        boolean checkValue(T value) {
            return min.compareTo(value) < 0 && max.compareTo(value) > 0;
        }
        
    }
}
