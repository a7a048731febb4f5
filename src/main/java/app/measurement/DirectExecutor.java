/*
 * Runs each task at once on the calling thread when mode is 0; any other mode hands the task to
 * ArchTaskExecutor's disk-IO executor.
 */
package app.measurement;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
   public final int mode;

   /** Runs each task on the calling thread (mode 0). */
   public DirectExecutor() {
      this(0);
   }

   public DirectExecutor(int mode) {
      this.mode = mode;
   }

   @Override
   public final void execute(Runnable runnable) {
      switch (this.mode) {
         case 0:
            runnable.run();
            break;
         // Every nonzero mode lands here, so execute returns without waiting for the task to
         // finish.
         default:
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
      }

   }
}
