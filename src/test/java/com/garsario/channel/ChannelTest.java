/*
 * Tests three parts of the channel package: splitLink's parsing of one anchor tag, InputUtil's key
 * flags and one-frame latch, and HttpRequest reading a reply that a local server sends in two
 * pieces without a Content-Type.
 */
package com.garsario.channel;

import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ChannelTest {

	@Test
	public void splitLinkMarksTheLinkTextAndKeepsTheRest() {
		// The result holds the text with the link words wrapped in \r\b and \b\r, then the href,
		// then the link words. Text with no anchor, or with an unclosed one, gives null.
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
		// The compound assignment adds 65536 to heldKeys and enqueues the new value. While it
		// stays held, it reads as pressed for one latch only.
		InputUtil.enqueue(InputUtil.heldKeys |= 65536);
		InputUtil.latch();
		assertTrue(InputUtil.hasFlag(65536));
		assertFalse(InputUtil.hasFlag(131072));
		InputUtil.latch();
		assertFalse("held, not pressed again", InputUtil.hasFlag(65536));
	}

	@Test
	public void aReplyWithoutContentTypeOrInTwoPiecesIsReadWhole() throws Exception {
		HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = "2|0|0|1|0|ok".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length); // no Content-Type
				// Five bytes are flushed before a 300 ms pause, so the client receives part of the
				// body before the rest arrives.
				ex.getResponseBody().write(body, 0, 5);
				ex.getResponseBody().flush();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				ex.getResponseBody().write(body, 5, body.length - 5);
				ex.close();
			}
		});
		server.start();
		try {
			byte[] reply = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/wlist.php", false, "a=1").execute();
			assertEquals("2|0|0|1|0|ok", new String(reply, "UTF-8"));
		} finally {
			server.stop(0);
		}
	}
}
