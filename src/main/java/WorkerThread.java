/**
 * 返回主菜单：存档 (挑战中不存)，释放游戏数据，载入主菜单图片，然后进入主菜单
 */
final class WorkerThread extends Thread {
	public void run() {
		if (!GameState.challengeMode)
			SaveManager.save(SaveManager.currentSlot);
		GameState.releaseGame();
		GameMenu.loadMenuImages();
		GameState.setState(1);
	}
}
