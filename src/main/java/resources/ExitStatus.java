/*
 * Maps failure kinds to process exit codes that Terminator passes to System.exit.
 */
package resources;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public enum ExitStatus {
  SQL(1),
  FILE(2),
  THREAD(3);

  private final int statusCode;
}
