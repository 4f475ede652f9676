/**
 * 城镇里的人物：站着不动，不会被攻击 (主角的攻击对它不起反应)。
 */
public class Npc extends Actor {
	/** 说的话 (LevelData.talks 的行) */
	public byte talk;

	public void initialize() {
		// Allocates 8 stat values and takes the facing and flip from placement props 15 and 16.
		newStats(8);
		dir = facingDir = props[15];
		animFrame = flipped = props[16];
		setState((short) 0);
	}

	/** 动作号与状态号相同 */
	public final void applyStateAnim() {
		setAnim(props[3]);
	}

	/**
	 * Does nothing each frame; subclasses such as Merchant override this.
	 */
	public boolean update() {
		return false;
	}

	public final byte[][] getSpriteMap() {
		return null;
	}

	public boolean canAct() {
		return false;
	}
}
