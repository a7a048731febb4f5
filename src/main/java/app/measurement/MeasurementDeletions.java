package app.measurement;

import android.adservices.measurement.DeletionRequest;

public abstract class MeasurementDeletions {
   // Only constructs a DeletionRequest builder; the result is discarded.
   public static void newDeletionRequestBuilder() {
      new DeletionRequest.Builder();
   }

   /**
    * Both placeholders have empty bodies, so calling them has no effect.
    */
   public static void createDeletionBuilder() {
      newDeletionRequestBuilder();
   }

   public static void initPlaceholder() {
   }

   public static void resetPlaceholder() {
   }
}
