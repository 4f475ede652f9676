/**
 * 后台任务: 类型 1 的任务只由非普通优先级的线程执行
 */
interface Task extends Runnable {
	/**
	 * Type 1 waits for a lower-priority worker; other types run on any worker.
	 */
	int getType();
}
