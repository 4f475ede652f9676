/*
 * Loads animation banks and draws frames from them. Actor reads frames through value, hasBox and
 * nextFrame, and GameState.animators caches one instance per bank through get. Every frame lookup
 * falls back to built-in default frames, so an action or frame number outside the data reads a
 * default or frame 0 instead of throwing. nextFrame moves a {frame, tick} cursor owned by the
 * caller, so one Animator can serve many actors at the same time.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 动画组：动作 → 帧序列，每帧有图块、时长、位移、攻击类型/等级、攻击框与受击框。
 * <p>
 * 资源 /anim/N.bin (大端)：s16 动作数；每个动作 s16 帧数，每帧 20 个 s16 (下标见常量)：
 * 图块 x y w h (在 /anim/N.png 中)，图块左上角相对脚下点的偏移 ox oy，时长 (tick)，位移 dx dy，
 * 加速度，攻击类型，打击等级，攻击框 左上右下，受击框 左上右下 (都相对脚下点、面向右；左 >= 右为无)。
 * 帧数为 0 的动作与超出范围的动作用内置的默认帧。没有 .bin 时整组都用默认帧，没有 .png 时画框线。
 */
public final class Animator {
	static final int X = 0, Y = 1, W = 2, H = 3, OX = 4, OY = 5, DURATION = 6, DX = 7, DY = 8, STEP = 9, TYPE = 10,
			LEVEL = 11, ATTACK = 12, BODY = 16, FIELDS = 20;

	/** 默认帧：站立不动的 20x40 身体，3 tick */
	private static final short[][] DEFAULT = { { 0, 0, 20, 40, -10, -40, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, -10, -40, 10, 0 } };

	/** 默认行走帧 (动作 1、2)：每帧位移 4, 2 */
	private static final short[][] DEFAULT_MOVE = { { 0, 0, 20, 40, -10, -40, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0, -10, -40, 10, 0 } };

	/**
	 * Shared by every bank that has neither a .bin nor a .png file.
	 */
	private static Animator placeholder;

	private short[][][] actions;
	private Image image;

	private Animator(short[][][] actions, Image image) {
		this.actions = actions;
		this.image = image;
	}

	/** 载入动画组 bank；没有数据时返回默认组 */
	public static Animator load(int bank) {
		Image img = null;
		try {
			// A missing image is tolerated, and frames are then drawn as outlines.
			img = Image.createImage("/anim/" + bank + ".png");
		} catch (Exception e) {
		}
		InputStream in = Animator.class.getResourceAsStream("/anim/" + bank + ".bin");
		if (in == null) {
			if (img != null)
				return new Animator(new short[0][][], img);
			if (placeholder == null)
				placeholder = new Animator(new short[0][][], null);
			return placeholder;
		}
		try {
			DataInputStream data = new DataInputStream(in);
			// The counts come from the file, so a short or bad file falls into the catch and
			// yields an empty action table that keeps the image.
			short[][][] actions = new short[data.readShort()][][];
			for (int a = 0; a < actions.length; a++) {
				actions[a] = new short[data.readShort()][FIELDS];
				for (int f = 0; f < actions[a].length; f++)
					for (int i = 0; i < FIELDS; i++)
						actions[a][f][i] = data.readShort();
			}
			data.close();
			return new Animator(actions, img);
		} catch (Exception e) {
			return new Animator(new short[0][][], img);
		}
	}

	/** GameState.animators[bank]，还没载入时先载入 */
	public static Animator get(int bank) {
		// A bank outside the cache array gives null, which the Actor getters treat as no
		// animation.
		if (bank < 0 || bank >= GameState.animators.length)
			return null;
		if (GameState.animators[bank] == null)
			GameState.animators[bank] = load(bank);
		return GameState.animators[bank];
	}

	/** 载入 GameState.animators 中还空着的各组 */
	public static void loadAll() {
		for (int i = 0; i < GameState.animators.length; i++)
			if (GameState.animators[i] == null)
				GameState.animators[i] = load(i);
	}

	private short[][] frames(int action) {
		if (action >= 0 && action < actions.length && actions[action].length > 0)
			return actions[action];
		// Actions 1 and 2 fall back to the moving frame, so walking still shifts the actor when
		// there is no data.
		return action == 1 || action == 2 ? DEFAULT_MOVE : DEFAULT;
	}

	private short[] frame(int action, int frame) {
		short[][] f = frames(action);
		// A frame number out of range reads frame 0.
		return f[frame >= 0 && frame < f.length ? frame : 0];
	}

	public int frameCount(int action) {
		return frames(action).length;
	}

	/** 帧字段 field 的值 */
	public short value(int action, int frame, int field) {
		return frame(action, frame)[field];
	}

	/** 帧有 ATTACK 或 BODY 框 */
	public boolean hasBox(int action, int frame, int field) {
		short[] f = frame(action, frame);
		// A box exists only when left is less than right. For example, -10..10 counts and 0..0
		// does not.
		return f[field] < f[field + 2];
	}

	public boolean hasAttack(int action, int frame) {
		return hasBox(action, frame, ATTACK);
	}

	public int attackTypeAt(int action, int frame) {
		return value(action, frame, TYPE);
	}

	/** 打击等级：>1 有音效，>4 有震动 */
	public int hitLevelAt(int action, int frame) {
		return value(action, frame, LEVEL);
	}

	/**
	 * 游标 {帧, tick} 前进一个 tick；动作播完一遍回到第 0 帧并返回 true。
	 */
	public boolean nextFrame(int action, short[] cursor) {
		// With a 3-tick frame, ticks run 1 and 2, then 3 reaches the duration, so the tick resets
		// and the frame advances. After the last frame the cursor wraps to 0 and true is returned.
		if (++cursor[1] < frame(action, cursor[0])[DURATION])
			return false;
		cursor[1] = 0;
		if (++cursor[0] < frameCount(action))
			return false;
		cursor[0] = 0;
		return true;
	}

	/** 在屏幕点 (x, y) 画 action 的第 frame 帧，flip 时左右翻转 */
	public void draw(Graphics g, int action, int frame, int x, int y, boolean flip) {
		short[] f = frame(action, frame);
		// Frames with zero width or height draw nothing.
		if (f[W] <= 0 || f[H] <= 0)
			return;
		// When flipped, the offset is mirrored. With ox -10 and width 20, left = x + 10 - 20 = x -
		// 10, the same span as unflipped.
		int left = flip ? x - f[OX] - f[W] : x + f[OX];
		if (image == null) {
			g.setColor(flip ? 0x6080c0 : 0x80a0e0);
			g.drawRect(left, y + f[OY], f[W] - 1, f[H] - 1);
			return;
		}
		// Regions that run outside the image are skipped, since drawRegion rejects them.
		if (f[X] + f[W] > image.getWidth() || f[Y] + f[H] > image.getHeight())
			return;
		g.drawRegion(image, f[X], f[Y], f[W], f[H], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + f[OY],
				Graphics.TOP | Graphics.LEFT);
	}

	/** 画游标所在的帧，然后游标前进 (界面中的预览动画) */
	public void drawAction(Graphics g, int action, short[] cursor, int x, int y, boolean flip) {
		draw(g, action, cursor[0], x, y, flip);
		nextFrame(action, cursor);
	}
}
