/*
 * Names the print features, plus the separate send and print steps of network print, each with the
 * snake_case string stored in value.
 */
package analytics;

public enum PrintType {
   SIMPLE_PRINT("simple_print"),
   WELDEVIK_CAMERA("weldevik_camera"),
   FRAME_PRINT("frame_print"),
   COLLAGE_PRINT("collage_print"),
   SKETCH_PRINT("sketch_print"),
   PRINT_HISTORY("print_history"),
   AR_PRINT("ar_print"),
   NETWORK_PRINT("network_print"),
   NETWORK_PRINT_SEND("network_print_send"),
   NETWORK_PRINT_PRINT("network_print_print");

   public final String value;

   private PrintType(String value) {
      this.value = value;
   }
}
