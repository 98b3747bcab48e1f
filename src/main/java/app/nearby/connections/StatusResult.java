/*
 * Wraps one Status, fixed at construction and returned as is by getStatus.
 */
package app.nearby.connections;

import com.google.android.gms.common.api.Status;

public final class StatusResult {

  private final Status status;

  @Deprecated
  public StatusResult(Status status) {
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }
}
