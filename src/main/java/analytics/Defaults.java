/*
 * Builds one shared WeldevikAnalytics whose token array is empty and whose label is blank.
 */
package analytics;

public abstract class Defaults {
   public static final WeldevikAnalytics DEFAULT_INFO;

   static {
      WeldevikAnalytics info = new WeldevikAnalytics();
      info.values = new String[0];
      info.label = "";
      DEFAULT_INFO = info;
   }
}
