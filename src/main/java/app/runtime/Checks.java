/*
 * Creates shared AppCallbacks and CompositeRunnable instances once in the static block, and offers
 * two argument guards that throw with a caller-supplied message or name.
 */
package app.runtime;

import anchor.AppCallbacks;

public abstract class Checks {
   public static final AppCallbacks BACKGROUND_EXECUTOR;
   public static final AppCallbacks DEFAULT_EXECUTOR;
   public static final CompositeRunnable EMPTY_RUNNABLE;
   public static final AppCallbacks IO_EXECUTOR;
   public static final AppCallbacks MAIN_EXECUTOR;

   static {
      DEFAULT_EXECUTOR = new AppCallbacks(14);
      // Mode 0 makes run return at once and makes toString report "EmptyRunnable".
      EMPTY_RUNNABLE = new CompositeRunnable(0);
      IO_EXECUTOR = new AppCallbacks(12);
      MAIN_EXECUTOR = new AppCallbacks(13);
      BACKGROUND_EXECUTOR = new AppCallbacks(15);
   }

   public static void requireNonNull(Object value, String message) {
      if (value == null) {
         throw new NullPointerException(message);
      }
   }

   public static void requirePositive(int value, String name) {
      // Zero is rejected: requirePositive(0, "n") throws with "n > 0 required but it was 0".
      if (value <= 0) {
         throw new IllegalArgumentException(name + " > 0 required but it was " + value);
      }
   }
}
