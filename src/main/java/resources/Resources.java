package resources;

import java.util.AbstractQueue;
import java.util.PriorityQueue;

import javafx.application.Platform;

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
    Runtime.getRuntime()
        .addShutdownHook(
            new Thread(
                () -> {
                  // The hook thread only schedules cleanup on the JavaFX thread and does not wait
                  // for it.
                  Platform.runLater(this::closeAllResources);
                }));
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
    // A failing closable is logged and the remaining ones still run.
    closables.forEach(
        closable -> {
          try {
            closable.closeResources();
          } catch (Exception ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not close resource", ex);
          }
        });
  }
}
