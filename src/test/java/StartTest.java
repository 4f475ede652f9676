import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	@After
	public void stop() {
		Emu.stop();
	}

	@Test
	public void titleThenAnyKeyShowsTheMenu() throws Exception {
		Emu.start();
		Emu.frames(300);
		assertEquals(1, Emu.getInt("GameState", "state"));
		assertFalse((Boolean) Emu.get("GameMenu", "titleActive"));
		Emu.tap('5');
		assertTrue((Boolean) Emu.get("GameMenu", "titleActive"));
		assertEquals(0, Emu.getInt("GameMenu", "selectedIndex"));
	}
}
