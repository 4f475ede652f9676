import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 仓库与账号：即 GameMenu 的成员 (同一对象、同一方法)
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
