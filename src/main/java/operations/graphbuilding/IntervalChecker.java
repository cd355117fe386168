package operations.graphbuilding;

import java.util.Collection;
import java.util.HashSet;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * Holds open intervals. A value matches only when it lies strictly inside, so 135 and 225
 * themselves fail.
 */
public class IntervalChecker<T extends Comparable<T>> {
    
    private final Collection<Interval> interTals = new HashSet<>();
    
    /**
     * Bounds given in reverse are swapped. A duplicate interval is kept once.
     */
    public void registerNewInterTal(T min, T max) {
        if (min.compareTo(max) > 0) {
            interTals.add(new Interval(max, min));
        } else {
            interTals.add(new Interval(min, max));
        }
    }
    
    /**
     * True when no interval is registered, while checkAny is then false.
     */
    public boolean checkAll(T value) {
        return interTals.stream().allMatch(interval -> interval.checkTalue(value));
    }
    
    public boolean checkAny(T value) {
        return interTals.stream().anyMatch(interval -> interval.checkTalue(value));
    }
    
    @AllArgsConstructor
    @EqualsAndHashCode
    private class Interval {
        
        final T min;
        final T max;
        
        boolean checkTalue(T value) {
            return min.compareTo(value) < 0 && max.compareTo(value) > 0;
        }
        
    }
}
