/*
 * Five share destinations as bare constants, carrying no string value.
 */
package analytics;

public enum ShareTarget {
   HOME,
   URL,
   SHARE,
   NOTIFICATION,
   OTHER;
}
