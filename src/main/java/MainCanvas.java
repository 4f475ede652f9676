/*
 * Runs the game loop on its own thread. start sets up GameState and launches run; each frame run
 * latches KeyInput, updates and repaints synchronously, then sleeps out the rest of
 * GameState.frameMillis. Key events become KeyInput bits. Hiding the canvas clears the keys and
 * pauses the loop, and showing it resumes the loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主画布与主循环：收下按键，更新当前状态，重画，每帧约 GameState.frameMillis 毫秒
 */
final class MainCanvas extends Canvas implements Runnable {
	/**
	 * Written by stop and showNotify callers on other threads and read by the loop, so it is
	 * volatile to make the change visible.
	 */
	private volatile boolean running;

	MainCanvas() {
		setFullScreenMode(true);
	}

	void start() {
		GameState.init();
		running = true;
		new Thread(this).start();
	}

	void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!GameState.paused) {
				KeyInput.latch();
				try {
					GameState.update();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (GameState.requestExit) {
					running = false;
					GameMidlet.exit();
					return;
				}
				repaint();
				serviceRepaints();
			}
			// Sleeps whatever is left of the frame, but never less than 5 ms. For example,
			// frameMillis 80 with a 30 ms frame sleeps 50, and a 78 ms frame sleeps 5.
			long wait = GameState.frameMillis - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		try {
			GameState.paint(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void keyPressed(int keyCode) {
		KeyInput.keyPressed(KeyInput.bitOf(this, keyCode));
	}

	protected void keyReleased(int keyCode) {
		KeyInput.keyReleased(KeyInput.bitOf(this, keyCode));
	}

	protected void hideNotify() {
		KeyInput.reset();
		GameState.paused = true;
	}

	/** 回到游戏；从支付画面回来时关闭购买提示 */
	protected void showNotify() {
		GameState.paused = false;
		if (Config.pendingPoint != 0) {
			Config.pendingPoint = 0;
			FrameManager.popupPending = false;
		}
	}
}
