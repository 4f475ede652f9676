/**
 * 怪物发射子弹：子弹 bulletId 从 (x, y - height) 向前飞出，主角在弹道上时受到发射者的攻击
 */
final class Bullet {
	/**
	 * The effect is placed in screen coordinates, but the hit test uses world ones: the hero is
	 * hit when ahead of x by less than 208 and within 16 vertically.
	 */
	static void fire(int bulletId, boolean left, int x, int y, int height, Actor owner) {
		ParticleEffect.spawn(GameState.effectLayer, (short) bulletId, x - GameState.cameraX, y - height - GameState.cameraY,
				left ? -8 : 8, 0, 0, 0, null, (byte) 26);
		Hero h = GameState.player;
		if (h == null || owner == null)
			return;
		int dx = h.props[8] - x;
		if ((left ? dx <= 0 : dx >= 0) && Math.abs(dx) < 208 && Math.abs(h.props[9] - y) < 16)
			h.takeDamage(owner, owner.vals[6]);
	}
}
