/*
 * Base for resources Resources closes at shutdown; ClosableComparator orders instances by
 * ascending closePriority, so lower values come first.
 */
package resources;

import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.ToString;

@ToString
@AllArgsConstructor
public abstract class Closable {
  private final int closePriority;

  public abstract void closeResources();

  public static final class ClosableComparator implements Comparator<Closable> {
    @Override
    public int compare(Closable o1, Closable o2) {
      return Integer.compare(o1.closePriority, o2.closePriority);
    }
  }
}
