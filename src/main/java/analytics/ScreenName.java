package analytics;

public enum ScreenName {
   PRINT_HISTORY_SCREEN("print_history_screen"),
   AR_SELECTION_SCREEN("ar_selection_screen"),
   /**
    * The value differs from the constant name: "weldevik_connect_screen".
    */
   NETWORK_PRINT_SCREEN("weldevik_connect_screen");

   public final String value;

   private ScreenName(String value) {
      this.value = value;
   }
}
