/*
 * Holds a mode that is fixed at construction, after being passed with the label "mode" to a_2.q,
 * plus four mutable int fields.
 */
package app.printer;

public final class PrinterStatusBuilder {
   public int busyFlag;
   public int coverFlag;
   public int count;
   public int errorState;
   public final int mode;

   public PrinterStatusBuilder(int mode) {
      com.google.android.gms.internal.mlkit_vision_text_common.a_2.q(mode, "mode");
      this.mode = mode;
   }
}
