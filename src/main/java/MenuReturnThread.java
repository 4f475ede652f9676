/**
 * 返回主菜单：存档 (挑战中只在赢了之后存，存回挑战的存档位)，释放游戏数据，载入主菜单图片，然后进入主菜单
 */
final class MenuReturnThread extends Thread {
	public void run() {
		// A lost challenge is not saved, so the slot keeps its earlier state.
		if (!GameState.challengeMode || GameState.battleWon)
			SaveManager.save(SaveManager.currentSlot);
		GameState.releaseGame();
		GameMenu.loadMenuImages();
		GameState.setState(1);
	}
}
