/*
 * Keeps a Vector of Tasks, guarded by one lock, for a set of TaskThreads. add appends a task and
 * wakes every waiter; stop clears running and wakes them too. The static accessors hand the
 * threads the flag, the lock and the queue. runTask sets a thread's running flag only while a task
 * runs, even if it throws.
 */
import java.util.Vector;

/**
 * 后台任务池: 若干个 TaskThread 从共享队列取任务执行
 */
final class WorkManager {
	private volatile boolean running = true;
	private final Object lock = new Object();
	private final Vector queue = new Vector();

	/**
	 * 启动 count 个线程; 第一个为普通优先级, 其余较低, 由它们执行类型 1 的任务
	 */
	WorkManager(int count) {
		for (int i = 0; i < count; i++) {
			TaskThread thread = new TaskThread(this);
			// Only index 0 gets normal priority, so with count 1 no low-priority thread exists.
			thread.setPriority(i == 0 ? Thread.NORM_PRIORITY : Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	final void add(Task task) {
		synchronized (lock) {
			queue.addElement(task);
			lock.notifyAll();
		}
	}

	final void stop() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}

	static boolean isRunning(WorkManager m) {
		return m.running;
	}

	static Object getLock(WorkManager m) {
		return m.lock;
	}

	static Vector getQueue(WorkManager m) {
		return m.queue;
	}

	static void runTask(WorkManager m, Task task, TaskThread thread) {
		thread.running = true;
		try {
			task.run();
		} finally {
			thread.running = false;
		}
	}
}
