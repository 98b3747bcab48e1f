/*
 * Serves as API options whose equality and hash both depend only on clientId, compared
 * null-safely, so equal keys always hash alike.
 */
package app.nearby.connections;

import com.google.android.gms.common.internal.Objects;

public class ClientKey implements com.google.android.gms.common.api.Api.ApiOptions {

  private String clientId;

  @Override
  public final boolean equals(Object obj) {
    // Identity shortcut; a null argument fails the instanceof check below.
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ClientKey)) {
      return false;
    }
    ClientKey clientKey = (ClientKey) obj;
    // clientId is never assigned, so any two keys compare equal
    return Objects.equal(clientId, clientKey.clientId);
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(clientId);
  }
}
