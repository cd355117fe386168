package resources;

import java.util.AbstractQueue;
import java.util.PriorityQueue;

import log.LogLevel;
import log.Logger;

import lombok.NonNull;
import lombok.ToString;

@ToString
public class Resources {
  public static final Resources INSTANCE = new Resources();

  private final AbstractQueue<Closable> closables;

  private Resources() {
    closables = new PriorityQueue<>(new Closable.ClosableComparator());
    // Runs on the hook thread itself, as the JavaFX thread may be gone by then.
    Runtime.getRuntime().addShutdownHook(new Thread(this::closeAllResources));
  }

  /**
   * Only deregisters the closable; its closeResources is not called here.
   */
  public void closeResource(@NonNull Closable closable) {
    try {
      closables.remove(closable);
    } catch (Exception ex) {
      Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not close resource: " + closable, ex);
    }
  }

  public void addClosable(Closable closable) {
    closables.add(closable);
  }

  public void closeAllResources() {
    System.out.println("\nDeallocate resources: ");
    // A failing closable is logged and the remaining ones still run, lowest priority first.
    closables.stream().sorted(new Closable.ClosableComparator()).forEach(
        closable -> {
          try {
            closable.closeResources();
          } catch (Exception ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not close resource", ex);
          }
        });
  }
}
