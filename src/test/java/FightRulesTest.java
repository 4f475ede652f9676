import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The rules the fights rest on: rolls at their bounds, boxes, directions, damage. */
public class FightRulesTest {

	@After
	public void stop() {
		Emu.stop();
	}

	@Test
	public void rollsAtTheirBoundsBoxesAndDirections() {
		// 200 rounds because the rolls are random; the bounds must hold on every draw.
		for (int i = 0; i < 200; i++) {
			assertFalse(Rng.chance(0) || Rng.roll(0, 100));
			assertTrue(Rng.chance(100) && Rng.chance(100, 100));
			int r = Rng.nextInt(6);
			assertTrue(r >= 0 && r < 6);
		}
		short[] a = { 0, 0, 10, 10 };
		assertTrue(Rng.overlaps(a, new short[] { 10, 10, 20, 20 })); // touching edges count
		assertFalse(Rng.overlaps(a, new short[] { 11, 0, 20, 10 }));
		assertFalse(Rng.overlaps(a, new short[] { 5, 5, 5, 9 })); // an empty box (left >= right) never hits
		// Points on the edge count too: (10, 0) is a corner of a.
		assertTrue(Rng.inRect(10, 0, a) && !Rng.inRect(-1, 5, a));
		assertEquals(0, Actor.directionTo(50, 10)); // the other one is to the left
		assertEquals(1, Actor.directionTo(50, 50));
		assertEquals(0, Actor.animForDir((short) 6));
		assertEquals(1, Actor.animForDir((short) 5));
		assertEquals(3, Actor.animForDir((short) 3));
		assertEquals(0, Actor.opposingAnim((short) 1));
		assertEquals(1, Actor.opposingAnim((short) 0));
	}

	@Test
	public void damageIsAttackMinusDefenceAtLeastOneAndThePatrolUnitAddsTheAttackersAttack() {
		Pet pet = Pet.create(1), biter = Pet.create(2);
		pet.active = true;
		pet.setFlag(16);
		pet.setFlag(8);
		// A hit of 30 removes 30 minus vals[7]; one of 0 still removes 1.
		int hp = pet.vals[2], def = pet.vals[7];
		pet.takeHit(biter, 30);
		assertEquals(hp - (30 - def), pet.vals[2]);
		pet.takeHit(biter, 0);
		assertEquals(hp - (30 - def) - 1, pet.vals[2]);
		pet.takeHit(biter, 30000);
		assertEquals(1, pet.vals[2]); // a pet never dies
		PatrolUnit unit = new PatrolUnit();
		unit.applyRecord(LevelData.patrolUnit(100, 100));
		unit.initialize();
		unit.setFlag(16);
		unit.setFlag(8);
		unit.takeHit(biter, 50);
		// 200 less the 50 dealt less the biter's vals[6], the attack the test name adds.
		assertEquals(200 - 50 - biter.vals[6], unit.vals[2]);
		unit.takeHit(biter, 500);
		assertEquals(6, unit.props[3]); // down, then it walks off
	}

	@Test
	public void evadeAndCritFollowTheirPercentages() throws Exception {
		Object hero = FightTest.newGame();
		short[] h = FightTest.vals(hero);
		// 30000 hp so the hero survives every round of swings.
		h[2] = h[3] = 30000;
		Object brawler = FightTest.actor(1);
		Object[] actors = (Object[]) Emu.get("GameState", "actors");
		for (int i = 0; i < actors.length; i++)
			if (actors[i] != hero && actors[i] != brawler)
				actors[i] = null; // only the two of them: no other hits
		short[] e = FightTest.vals(brawler);
		e[13] = 300; // 100 % even while it attacks (a third of it then)
		for (int i = 0; i < 6; i++)
			hitOnce(hero, brawler);
		assertEquals(e[3], e[2]); // never hit
		e[13] = 0;
		// With h[8] at 100 the first hit that lands must be critical; the loop stops there.
		h[8] = 100;
		for (int i = 0; i < 10 && e[2] == e[3]; i++)
			hitOnce(hero, brawler);
		assertTrue((Boolean) FightTest.field(brawler, "lastHitCritical"));
		// At least one and a half times h[6] less e[7]; h[6] 20 and e[7] 5 give at least 25.
		assertTrue(e[3] - e[2] >= h[6] * 3 / 2 - e[7]);
	}

	@Test
	public void aPatrolUnitsHitCountsOnlyInTheTickItLands() throws Exception {
		Object hero = FightTest.newGame();
		FightTest.vals(hero)[2] = FightTest.vals(hero)[3] = 30000;
		Object unit = FightTest.actor(5);
		Emu.set("GameState", "paused", true); // the game waits; the test ticks the unit
		FightTest.invoke(unit, "setState", (short) 3); // its attack: the hit is on frame 1 of 3
		short[] p = FightTest.props(hero), u = FightTest.props(unit);
		// Up to 12 ticks, with the hero moved onto the unit each time so the landing frame finds
		// him.
		for (int i = 0; i < 12 && !(Boolean) FightTest.field(unit, "attackedThisTurn"); i++) {
			p[8] = u[8];
			p[9] = u[9];
			tick(unit);
		}
		assertTrue((Boolean) FightTest.field(unit, "attackedThisTurn"));
		p[8] += 100; // the hero is away: the next tick is a turn with no hit
		tick(unit);
		assertFalse((Boolean) FightTest.field(unit, "attackedThisTurn"));
	}

	private static void tick(Object actor) throws Exception {
		// frameCounter is raised by hand, since the paused game no longer advances it.
		Emu.set("GameState", "frameCounter", Emu.getInt("GameState", "frameCounter") + 1);
		FightTest.invoke(actor, "update");
	}

	private static void hitOnce(Object hero, Object enemy) throws Exception {
		short[] p = FightTest.props(hero), q = FightTest.props(enemy);
		// Moves the hero 30 left of the enemy on its row before each FIRE.
		p[8] = (short) (q[8] - 30);
		p[9] = q[9];
		p[16] = 1;
		Emu.tap(-5);
	}
}
