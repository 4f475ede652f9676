/*
 * Platform entry point for the game. The first startApp builds the canvas and starts its loop, and
 * later calls only clear the pause flag and show the canvas again. pauseApp sets GameState.paused
 * and destroyApp stops the canvas. The static instance lets other code exit, open links or
 * vibrate.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：创建主画布并运行主循环
 */
public final class GameMidlet extends MIDlet {
	static GameMidlet instance;
	private MainCanvas canvas;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			GameState.paused = false;
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
		GameState.paused = true;
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null)
			canvas.stop();
	}

	/** 结束程序 (GameState.requestExit) */
	static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/** 打开链接 */
	static void openLink(String url) {
		try {
			instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void vibrate(int ms) {
		if (instance != null)
			Display.getDisplay(instance).vibrate(ms);
	}
}
