/*
 * Two ways a connection ends, each with its own string value.
 */
package analytics;

public enum ConnectionEvent {
   APP_DISCONNECT("app_disconnect"),
   CONNECTION_LOST("connection_lost");

   public final String value;

   private ConnectionEvent(String value) {
      this.value = value;
   }
}
