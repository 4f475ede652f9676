/**
 * Worker loop that takes tasks from its manager's queue under the manager's lock and runs each
 * one. When the queue is empty it waits on that lock, so adding a task or stopping the manager
 * needs a notify on the same lock. It exits once the manager stops running. The task is removed
 * while the lock is held, and runTask() is called after the lock is released, so other threads can
 * dequeue in the meantime.
 */
final class TaskThread extends Thread {
   volatile boolean running;
   private WorkManager manager;

   TaskThread(WorkManager manager) {
      this.manager = manager;
      this.running = false;
   }

   public final void run() {
      while(true) {
         outer:
         while(WorkManager.isRunning(this.manager)) {
            Task task;
            synchronized(WorkManager.getLock(this.manager)) {
               while(true) {
                  if(WorkManager.getQueue(this.manager).size() == 0) {
                     try {
                        WorkManager.getLock(this.manager).wait();
                     } catch (InterruptedException e) {
                     }

                     if(!WorkManager.isRunning(this.manager)) {
                        return;
                     }
                     continue;
                  }

                  task = (Task)WorkManager.getQueue(this.manager).firstElement();
                  // Normal-priority threads leave type 1 tasks for others and re-check later
                  if(this.getPriority() == Thread.NORM_PRIORITY && task.getType() == 1) {
                     try {
                        Thread.sleep(400L);
                     } catch (InterruptedException e) {
                     }
                     // Leaving through the outer loop releases the lock and re-checks isRunning;
                     // the task stays at the head of the queue.
                     continue outer;
                  }

                  // Peek and remove happen in one synchronized block, so threads locking the same
                  // object cannot both take this task.
                  WorkManager.getQueue(this.manager).removeElement(task);
                  break;
               }
            }

            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
            }

            this.running = false;
            WorkManager.runTask(this.manager, task, this);
         }

         return;
      }
   }
}
