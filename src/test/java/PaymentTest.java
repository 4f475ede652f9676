/*
 * Checks the payment screen reached from the assist menu, and the store that keeps a channel
 * record. The first test moves the screen through its states with keys, and after each cancelled
 * purchase asserts that coins and the pending point are unchanged. The second test builds a record
 * through reflection, saves it and reads it back. waitForState reads the state field of the
 * current screen, so it only works while the payment screen is showing.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

public class PaymentTest {
	@After
	public void stop() {
		Emu.stop();
	}

	/** Waits until the payment screen reaches state. */
	static void waitForState(int state) throws Exception {
		// Makes at most 100 polls of 50 frames each before asserting.
		for (int i = 0; i < 100 && Emu.currentInt("state") != state; i++) {
			Emu.frames(50);
		}
		assertEquals(state, Emu.currentInt("state"));
	}

	@Test
	public void assistPurchaseOpensThePaymentScreenWhichStaysUnpaid() throws Exception {
		Emu.startOnline();
		InGameMenuTest.play();
		int coins = Emu.getInt("GameState", "coins");
		Emu.tap(-6);
		Emu.frames(500);
		// Key 0 opens the assist menu, and FIRE takes its first row.
		Emu.tap('0');
		Emu.tap(-5);
		assertEquals("com.garsario.channel.PaymentCanvas", Emu.current());
		waitForState(2);
		// confirm: the SMS is never delivered
		Emu.tap(-6);
		waitForState(4);
		// sendStatus 2 follows the message that was never delivered.
		assertEquals(2, Emu.getInt("com.garsario.channel.PaymentCanvas", "sendStatus"));
		// back to the offer, then * asks the channel server again: it refuses
		Emu.tap(-7);
		waitForState(2);
		Emu.tap('*');
		waitForState(1);
		// subState 2 marks the channel server's refusal.
		assertEquals(2, Emu.currentInt("subState"));
		Emu.tap(-7);
		assertEquals("MainCanvas", Emu.current());
		assertEquals(coins, Emu.getInt("GameState", "coins"));
		// Nothing was paid, so the coins and the pending point keep their values.
		assertEquals(0, Emu.getInt("Config", "pendingPoint"));
		// a second purchase (购买技能点): its screen stays until 确定 or 返回, and sends nothing
		Emu.tap(-2);
		Emu.tap(-5);
		assertEquals("com.garsario.channel.PaymentCanvas", Emu.current());
		waitForState(2);
		Emu.tap(-6);
		waitForState(4);
		Emu.tap(-7);
		waitForState(2);
		Emu.tap(-7);
		// the exchange's offer (too few coins): back from the payment screen to the whole exchange list
		Emu.tap(-2);
		Emu.tap(-2);
		Emu.tap(-5);
		Emu.tap(-5);
		Emu.tap(-6);
		waitForState(2);
		Emu.tap(-7);
		assertEquals("MainCanvas", Emu.current());
		// RSK on the offer returns to the exchange list, frame 16, with no popup waiting and all
		// 20 rows present.
		assertEquals(16, Emu.getInt("FrameManager", "currentFrame"));
		assertFalse((Boolean) Emu.get("FrameManager", "popupPending"));
		assertEquals(20, ((Object[]) Emu.get("FrameManager", "listEntries")).length);
		assertEquals(coins, Emu.getInt("GameState", "coins"));
	}

	@Test
	public void storeKeepsOnlyValidPointsAndReadsThemBack() throws Exception {
		Emu.start();
		Class<?> infoClass = Emu.cls("com.garsario.channel.ChannelInfo");
		Class<?> store = Emu.cls("com.garsario.channel.ChannelStore");
		Object info = newInstance(infoClass);
		method(infoClass, "setServiceCode", String.class).invoke(info, "10660001");
		method(infoClass, "setGameCode", String.class).invoke(info, "G1");
		method(infoClass, "setMessage", String.class).invoke(info, "资费2元");
		method(infoClass, "setStatus", String.class).invoke(info, "2");
		method(infoClass, "setFeeAmount", int.class).invoke(info, 200);
		Method save = store.getDeclaredMethod("saveChannel", infoClass);
		Method load = store.getDeclaredMethod("loadChannel");
		save.setAccessible(true);
		load.setAccessible(true);
		save.invoke(null, info);
		assertNull("status 2 is not a valid point", load.invoke(null));
		method(infoClass, "setStatus", String.class).invoke(info, "1");
		save.invoke(null, info);
		Object read = load.invoke(null);
		// Loading gives a new object rather than the saved one, so each field is compared on its
		// own.
		assertNotSame(info, read);
		assertEquals("10660001", method(infoClass, "getServiceCode").invoke(read));
		assertEquals(200, method(infoClass, "getFeeAmount").invoke(read));
		assertEquals("资费2元", method(infoClass, "getMessage").invoke(read));
	}

	static Method method(Class<?> c, String name, Class<?>... params) throws Exception {
		// Finds a public method by name and parameter types; setAccessible lets it run even when
		// its class is not public.
		Method m = c.getMethod(name, params);
		m.setAccessible(true);
		return m;
	}

	static Object newInstance(Class<?> c) throws Exception {
		// The no-argument constructor may not be public, so it is made accessible before use.
		java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}
}
