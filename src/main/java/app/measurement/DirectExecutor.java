package app.measurement;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
   public final int mode;

   public DirectExecutor(int mode) {
      this.mode = mode;
   }

   @Override
   public final void execute(Runnable runnable) {
      // Mode 0 runs the task on the calling thread before execute returns. Any other mode hands it
      // to the shared IO executor.
      switch (this.mode) {
         case 0:
            runnable.run();
            break;
         default:
            taskexec.TaskExecutorHolder.getInstance().delegate.ioExecutor.execute(runnable);
      }

   }
}
