/*
 * Checks that a two-worker WorkManager runs both queued tasks and that a type 1 task runs at
 * Thread.MIN_PRIORITY. Each task records its type and thread priority in a shared Vector and wakes
 * the waiting test.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class WorkManagerTest {

	static Task task(final int type, final Vector done) {
		return new Task() {
			public int getType() {
				return type;
			}

			public void run() {
				synchronized (done) {
					done.addElement(new int[] { type, Thread.currentThread().getPriority() });
					done.notifyAll();
				}
			}
		};
	}

	@Test
	public void workersRunQueuedTasksAndLeaveTypeOneToTheLowPriorityThread() throws Exception {
		WorkManager pool = new WorkManager(2);
		Vector done = new Vector();
		pool.add(task(1, done));
		pool.add(task(0, done));
		long end = System.currentTimeMillis() + 5000;
		synchronized (done) {
			// Waits in 100 ms steps for up to 5 s, so a lost task fails the count instead of
			// hanging the test.
			while (done.size() < 2 && System.currentTimeMillis() < end) {
				done.wait(100);
			}
		}
		pool.stop();
		assertEquals(2, done.size());
		for (int i = 0; i < done.size(); i++) {
			int[] ran = (int[]) done.elementAt(i);
			if (ran[0] == 1) {
				assertEquals(Thread.MIN_PRIORITY, ran[1]);
			}
		}
	}
}
