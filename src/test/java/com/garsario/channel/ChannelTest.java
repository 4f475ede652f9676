package com.garsario.channel;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChannelTest {

	@Test
	public void splitLinkMarksTheLinkTextAndKeepsTheRest() {
		String[] parts = TextRenderer.splitLink("请关注<a href=\"http://x.example/a\">网站</a>！");
		assertEquals("请关注\r\b网站\b\r！", parts[0]);
		assertEquals("http://x.example/a", parts[1]);
		assertEquals("网站", parts[2]);
		assertNull(TextRenderer.splitLink("没有链接"));
		assertNull(TextRenderer.splitLink("<a href=\"http://x.example/a\">坏链接"));
	}

	@Test
	public void keysAreSeenOnceInTheFrameAfterThePress() {
		assertEquals(262144, InputUtil.getKeyFlag(8, -5));
		assertEquals(16384, InputUtil.getKeyFlag(0, '*'));
		assertEquals(0, InputUtil.getKeyFlag(0, '5'));
		InputUtil.enqueue(InputUtil.pendingCount |= 65536);
		InputUtil.latch();
		assertTrue(InputUtil.hasFlag(65536));
		assertFalse(InputUtil.hasFlag(131072));
		InputUtil.latch();
		assertFalse("held, not pressed again", InputUtil.hasFlag(65536));
	}
}
