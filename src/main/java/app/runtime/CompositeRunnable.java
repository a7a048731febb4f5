/*
 * Picks its work by mode. Mode 1 wraps the EmojiCompat load in a trace section and loads only when
 * EmojiCompat is already configured. Any other nonzero mode walks the tracked executors, dropping
 * those that are shut down and purging the rest. toString names only mode 0 specially.
 */
package app.runtime;

import android.os.Trace;

import androidx.emoji2.text.EmojiCompat;

import executors.ExecutorTracker;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import tracing.TraceSupport;

// mode 0 does nothing, mode 1 loads EmojiCompat, any other mode purges the tracked executors.
public final class CompositeRunnable implements Runnable {
   public final int mode;

   public CompositeRunnable(int mode) {
      this.mode = mode;
   }

   private final void doNothing() {
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            return;
         case 1:
            // On a failure the trace section is closed before the error is rethrown, and the
            // normal path closes it after the try, so each beginSection has exactly one
            // endSection.
            try {
               int initFlag = TraceSupport.initFlag;
               Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
               boolean configured;
               // Checking isConfigured first means EmojiCompat.get() is never called before
               // EmojiCompat has been set up.
               if (EmojiCompat.isConfigured()) {
                  configured = true;
               } else {
                  configured = false;
               }

               if (configured) {
                  EmojiCompat.get().load();
               }
            } catch (Throwable error) {
               int initFlag = TraceSupport.initFlag;
               Trace.endSection();
               throw error;
            }

            Trace.endSection();
            return;
         default:
            // Iterates over a copy of the key set, so removing entries from trackedExecutors
            // inside the loop does not disturb the iteration.
            Iterator executors = (new ArrayList(((AbstractMap) ExecutorTracker.trackedExecutors).keySet())).iterator();

            while(executors.hasNext()) {
               ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor)executors.next();
               if (executor.isShutdown()) {
                  ExecutorTracker.trackedExecutors.remove(executor);
               } else {
                  // ThreadPoolExecutor.purge drops cancelled tasks still waiting in the executor's
                  // queue.
                  executor.purge();
               }
            }
      }
   }

   @Override
   public String toString() {
      String result;
      switch (this.mode) {
         case 0:
            result = "EmptyRunnable";
            break;
         default:
            result = super.toString();
      }

      return result;
   }
}
