/*
 * Two colour tones, each paired with the lowercase string held in value.
 */
package analytics;

public enum ColorTone {
   RICH("rich"),
   NATURAL("natural");

   public final String value;

   private ColorTone(String value) {
      this.value = value;
   }
}
