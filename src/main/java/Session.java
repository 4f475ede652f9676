import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 仓库与账号：与 GameMenu 的成员相同 (FrameManager 用这些名字)
 */
final class Session {
	static Hashtable depotItems = GameMenu.depotItems;
	static Hashtable depotEquips = GameMenu.depotEquips;
	static String[] account = GameMenu.menuItems;

	static void storeConsumable(Item item, int count) {
		GameMenu.storeConsumable(item, count);
	}

	static void storeEquipment(Item item) {
		GameMenu.storeEquipment(item);
	}

	static void close() {
		GameMenu.returnToMenu();
	}

	static void paintBackground(Graphics g) {
		GameState.drawBackground(g, 0);
	}

	static boolean isBusy() {
		return GameMenu.handleSoundKeys();
	}
}
