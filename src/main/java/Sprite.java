import javax.microedition.lcdui.Graphics;

/**
 * 挂在怪物身上的特效动画 (中毒、吸血、眩晕、死亡、炸弹)：动画组 bank 的动作 action。
 * loops：0 不播放，-1 一直循环，n 播 n 遍后结束。每个 GameState.frameCounter 前进一次 tick，
 * 画或询问 isFinished 时都会前进，所以不画也会按时结束。
 */
final class Sprite {
	private short bank, action;
	private short[] cursor = new short[2];
	private boolean flip;
	private int loops;
	private int clock;

	/** x、y 与第 5、6、9 个参数不使用 (位置由 draw 给出) */
	Sprite(short bank, short action, int x, int y, int speedX, int speedY, boolean flip, int loops, int alpha) {
		start(bank, action, x, y, flip, loops);
	}

	/** 从头播放 */
	void start(short bank, short action, int x, int y, boolean flip, int loops) {
		this.bank = bank;
		this.action = action;
		this.flip = flip;
		this.loops = loops;
		cursor[0] = cursor[1] = 0;
		// The start frame is not a tick, so the first frame advance comes on a later frameCounter
		// value.
		clock = GameState.frameCounter;
	}

	private void step() {
		// A count of 0 freezes it, and repeated calls in one frame advance it only once.
		if (loops == 0 || clock == GameState.frameCounter)
			return;
		clock = GameState.frameCounter;
		Animator a = Animator.get(bank);
		// Only a positive count goes down, when nextFrame returns true; -1 never reaches 0 and
		// loops forever.
		if (a != null && a.nextFrame(action, cursor) && loops > 0)
			loops--;
	}

	/** 在屏幕点 (x, y) 画当前帧 */
	void draw(Graphics g, int x, int y, int alpha) {
		step();
		Animator a = Animator.get(bank);
		if (loops != 0 && a != null)
			a.draw(g, action, cursor[0], x, y, flip);
	}

	boolean isFinished() {
		step();
		return loops == 0;
	}
}
