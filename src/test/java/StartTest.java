/*
 * Drives the game through Emu from the title into the main menu. It then checks cursor movement,
 * the help and about viewer, the quit prompt, the recommendations pages and the game-centre entry
 * by tapping key codes and reading menu fields. Menu tests call toMenu first and set selectedIndex
 * directly to reach an entry. The last test checks KeyInput's press latch on its own, without the
 * emulator.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	/**
	 * Runs after every test, failed ones included, so the next test's Emu.start never meets an
	 * emulator that is still running.
	 */
	@After
	public void stop() {
		Emu.stop();
	}

	/** The title, then any key: the main menu on its first entry. */
	static void toMenu() throws Exception {
		Emu.start();
		// After 300 frames the state must be 1 with titleActive still false, so it is the tap of
		// '5' that sets it.
		Emu.frames(300);
		assertEquals(1, Emu.getInt("GameState", "state"));
		assertFalse((Boolean) Emu.get("GameMenu", "titleActive"));
		Emu.tap('5');
		assertTrue((Boolean) Emu.get("GameMenu", "titleActive"));
	}

	static int menuIndex() throws Exception {
		return Emu.getInt("GameMenu", "selectedIndex");
	}

	static int menuState() throws Exception {
		return Emu.getInt("GameMenu", "state");
	}

	@Test
	public void menuMovesWithWrapAndSkipsTheEmptyEntry() throws Exception {
		toMenu();
		assertEquals(0, menuIndex());
		// From 0, -1 gives 9 and -4 gives 0 again. Four -2 taps give 4, one more gives 6, and -3
		// from 6 gives 4, so both directions step over 5.
		Emu.tap(-1);
		assertEquals("up from the first wraps to the last", 9, menuIndex());
		Emu.tap(-4);
		assertEquals(0, menuIndex());
		for (int i = 0; i < 4; i++) {
			Emu.tap(-2);
		}
		assertEquals(4, menuIndex());
		Emu.tap(-2);
		assertEquals("the empty entry 5 is skipped", 6, menuIndex());
		Emu.tap(-3);
		assertEquals(4, menuIndex());
	}

	@Test
	public void helpPagesAndReturns() throws Exception {
		toMenu();
		Emu.set("GameMenu", "selectedIndex", 6);
		Emu.tap(-5);
		assertEquals(5, menuState());
		int pages = Emu.getInt("GameMenu", "pageCount");
		assertTrue(pages > 1);
		assertEquals(0, menuIndex());
		// This taps one more time than there are pages, so with 3 pages the index stops at 2
		// rather than wrapping to 0 or reaching 3.
		for (int i = 0; i < pages + 1; i++) {
			Emu.tap(-4);
		}
		assertEquals("paging stops at the last page", pages - 1, menuIndex());
		Emu.tap(-3);
		assertEquals(pages - 2, menuIndex());
		// Leaving the viewer puts selectedIndex back to 6, so the viewer uses that field for the
		// page number while it is open.
		Emu.tap(-7);
		assertEquals(0, menuState());
		assertEquals(6, menuIndex());
		Emu.tap(-4);
		Emu.tap(-5);
		assertEquals("about uses the same viewer", 6, menuState());
	}

	@Test
	public void quitAsksThenExitsOrReturns() throws Exception {
		toMenu();
		Emu.set("GameMenu", "selectedIndex", 8);
		Emu.tap(-5);
		assertEquals(7, menuState());
		Emu.tap(-7);
		assertEquals(0, menuState());
		assertEquals(8, menuIndex());
		Emu.tap(-5);
		Emu.tap(-6);
		Emu.frames(300);
		assertTrue(Emu.destroyed);
	}

	@Test
	public void recommendationsFlipAndDownloadOpensItsLink() throws Exception {
		toMenu();
		Emu.set("GameMenu", "selectedIndex", 9);
		Emu.tap(-5);
		assertEquals(9, menuState());
		Emu.tap(-4);
		assertEquals(1, Emu.getInt("GameMenu", "pageIndex"));
		Emu.tap(-3);
		assertEquals(0, Emu.getInt("GameMenu", "pageIndex"));
		Emu.tap(-7);
		assertEquals(0, menuState());
		Emu.tap(-5);
		Emu.tap(-4);
		Emu.tap(-6);
		Emu.frames(300);
		assertEquals(((String[]) Emu.get("Config", "links"))[12], Emu.lastPlatformRequest);
		assertTrue(Emu.destroyed);
	}

	@Test
	public void gameCenterOpensItsLinkAndExits() throws Exception {
		toMenu();
		Emu.set("GameMenu", "selectedIndex", 2);
		Emu.tap(-5);
		Emu.frames(300);
		assertEquals(((String[]) Emu.get("Config", "links"))[4], Emu.lastPlatformRequest);
		assertTrue(Emu.destroyed);
	}

	@Test
	public void keysCountAsPressedInOneFrameOnly() {
		KeyInput.reset();
		KeyInput.keyPressed(2);
		KeyInput.keyReleased(2);
		assertFalse("not before the frame latches it", KeyInput.isPressed(2));
		KeyInput.latch();
		// 10 holds the bit 2 and 5 does not, so isPressed tests its argument as a mask.
		assertTrue(KeyInput.isPressed(10));
		assertFalse(KeyInput.isPressed(5));
		assertTrue(KeyInput.anyKeyPressed());
		KeyInput.latch();
		assertFalse(KeyInput.isPressed(2));
		KeyInput.keyPressed(262144);
		KeyInput.latch();
		KeyInput.latch();
		assertFalse(KeyInput.isPressed(262144));
		assertTrue("held", KeyInput.isDown(262144));
		KeyInput.reset();
		assertFalse(KeyInput.isDown(262144));
	}
}
