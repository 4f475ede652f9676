/*
 * Runs a patrolling unit that walks across the screen, sweeps an attack at the hero and at Enemy
 * and Merchant actors, and reacts to hits. initialize copies its stats from attrs and starts it in
 * patrol state 2 or standing state 0. update dispatches on attrs[3] each tick, and setState resets
 * stateTicks, refreshes movement and frame, and rewrites extras[1] for moveAlong. takeHit lowers
 * health and picks a reaction state; the defeat path runs from 6 to 7, where the unit walks
 * off-screen and is flagged 8192. State 100 walks back to targetX/targetY and then restores
 * returnDir.
 */
import javax.microedition.lcdui.Graphics;

public final class PatrolUnit extends Actor {
    /**
     * This maps state to frame. States 1 and 6 share frame 1, and state 100 is handled separately
     * in applyStateAnim.
     */
    private static short[][] stateTable = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {1}, {6}, {7}};
    /**
     * Cleared at the start of each update and set when scanForTargets hits anything. While set, it
     * blocks the bounds[1] advance for that tick.
     */
    private boolean attackedThisTurn = false;

    public final void initialize() {
        // extras[6] is damage added to hits, extras[2] and extras[3] are current and max health,
        // and extras[13] is the Rng.chance figure for reaction state 8. attrs[24] of 0 starts the
        // unit patrolling; any other value leaves it standing in state 0.
        this.extras = newStats(15);
        this.facingDir = this.attrs[15];
        this.flipped = this.attrs[16];
        this.extras[6] = this.attrs[22];
        this.extras[2] = this.attrs[21];
        this.extras[3] = this.extras[2];
        this.extras[13] = this.attrs[23];
        this.extras[14] = this.attrs[24];
        if (this.extras[14] == 0) {
            this.setState((short) 2);
        } else {
            this.setState((short) 0);
        }
    }

    public final void applyRecord(short[] map) {
        super.applyRecord(map);
    }

    public final void applyStateAnim() {
        // State 100 has no table row, so it uses frame 2 directly.
        if (this.attrs[3] == 100) {
            super.setFrame((short) 2);
        } else {
            super.setFrame(stateTable[this.attrs[3]][0]);
        }
    }

    public final boolean update() {
        // A frozen unit skips everything, including stateTicks.
        if (this.isFrozen()) {
            return false;
        }
        ++this.stateTicks;
        this.attackedThisTurn = false;
        if (this.isReady()) {
            this.advance();
        }
        // State 0 has no case, so a standing unit stays put until takeHit moves it.
        switch (this.attrs[3]) {
            case 1: {
                if (!this.animationDone()) break;
                this.setState((short) 2);
                break;
            }
            case 2: {
                this.patrol();
                break;
            }
            case 3: {
                // Attack sweep: each ready tick that tryAct allows plays a sound when the tile
                // level is above 1, then scans. The unit keeps moving and returns to patrol when
                // the animation ends.
                if (this.isReady() && this.tryAct()) {
                    if (GameState.animators[this.attrs[6]].hitLevelAt(this.attrs[7], this.bounds[0]) > 1) {
                        GameState.playSound(2, 1200);
                    }
                    this.scanForTargets();
                }
                if (this.animationDone()) {
                    this.setState((short) 2);
                }
                this.moveAlong(this.attrs[15], this.extras[1], this.extras[1]);
                break;
            }
            case 4: {
                this.idleMove();
                break;
            }
            case 5: {
                this.idleMove();
                break;
            }
            case 6: {
                if (!this.animationDone()) break;
                this.setState((short) 7);
                break;
            }
            case 7: {
                // Exit walk: the unit is forced to direction 0 each tick. Once x is more than 40
                // px outside screenBounds[0]..[2], it sets flag 8192 and clears flags 16 and 8,
                // which makes canAct false.
                this.flipped = 0;
                this.facingDir = 0;
                this.refreshMove();
                this.updateNavigation();
                this.moveAlong(this.attrs[15], this.extras[1], this.extras[1]);
                if (this.attrs[8] >= GameState.screenBounds[0] - 40 && this.attrs[8] <= GameState.screenBounds[2] + 40) break;
                this.setFlag(8192);
                this.clearFlag(16);
                this.clearFlag(8);
                break;
            }
            case 8: {
                if (!this.animationDone()) break;
                this.setState((short) 2);
                break;
            }
            case 100: {
                this.returnToPost();
            }
        }
        // bounds[1] advances by the elapsed ticks only on ready ticks with no hit this tick.
        if (this.isReady() && !this.attackedThisTurn) {
            this.bounds[1] += this.elapsedTicks();
        }
        return false;
    }

    public final void patrol() {
        if (this.isReady() && this.tryAct()) {
            this.scanForTargets();
        }
        // Waits until the state is more than three ticks old before moving.
        if (this.stateTicks > 3) {
            this.moveAlong(this.attrs[15], this.extras[1], this.extras[1]);
        }
        // Enters the attack sweep when the hero's 10×20 box above its feet overlaps the unit's
        // 30×20 box and Rng.chance(10, 100) passes. Otherwise it enters on Rng.chance(1, 100),
        // which is only evaluated when the first part is false.
        if (Rng.overlaps(new short[]{(short) (GameState.hero.attrs[8] - 5), (short) (GameState.hero.attrs[9] - 20), (short) (GameState.hero.attrs[8] + 5), GameState.hero.attrs[9]}, new short[]{(short) (this.attrs[8] - 15), (short) (this.attrs[9] - 10), (short) (this.attrs[8] + 15), (short) (this.attrs[9] + 10)}) && Rng.chance(10, 100) || Rng.chance(1, 100)) {
            this.setState((short) 3);
        }
        // Only runs while extras[1], the centerX stored by setState, is positive. Past 20 px
        // beyond either screen edge, the unit turns back and snaps its y to the hero's. Example:
        // with screenBounds[0] 100, x 79 turns to direction 1.
        if (this.extras[1] > 0) {
            if (this.attrs[8] < GameState.screenBounds[0] - 20) {
                this.flipped = 1;
                this.facingDir = 1;
                this.refreshMove();
                this.updateNavigation();
                this.attrs[9] = GameState.hero.attrs[9];
                return;
            }
            if (this.attrs[8] > GameState.screenBounds[2] + 20) {
                this.flipped = 0;
                this.facingDir = 0;
                this.refreshMove();
                this.updateNavigation();
                this.attrs[9] = GameState.hero.attrs[9];
            }
        }
    }

    private void idleMove() {
        if (this.animationDone()) {
            this.setState((short) 2);
        }
        this.moveAlong(this.attrs[15], this.extras[1], this.extras[1]);
    }

    public final void returnToPost() {
        // Closes the horizontal distance first, then the vertical one. When the unit is already at
        // the target, dir stays 1.
        int dir = 1;
        if (this.attrs[8] < this.targetX) {
            dir = 1;
        } else if (this.attrs[8] > this.targetX) {
            dir = 0;
        } else if (this.attrs[9] < this.targetY) {
            dir = 3;
        } else if (this.attrs[9] > this.targetY) {
            dir = 2;
        }
        // Turns only when the direction changes, so facing and move are not refreshed every tick.
        if (dir != this.attrs[15]) {
            this.setDirection((short) dir);
            this.flipped = Actor.animForDir((short) dir);
            this.refreshMove();
        }
        // A blocked move adds to stuckCount; at four, the return ends anyway.
        if (!this.moveAlong(this.attrs[15], 0, 0)) {
            ++this.stuckCount;
        }
        // If curX or curY has passed the target in the travel direction, the position is snapped
        // to the target so the equality check below can succeed.
        switch (this.attrs[15]) {
            case 0: {
                if (this.curX < this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (this.curX > this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (this.curY < this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (this.curY > this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            }
        }
        // On arrival, or after four stuck moves, the unit stands in state 0 facing returnDir. If
        // flag 2048 is set, it is cleared and Actor.chainCount is decremented once.
        if (this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
            this.setState((short) 0);
            this.setDirection(this.returnDir);
            this.flipped = Actor.animForDir(this.returnDir);
            this.refreshMove();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                --Actor.chainCount;
            }
        }
    }

    public final void paint(Graphics canvas, int cameraX, int cameraY) {
        Animator animator;
        if ((animator = this.getAnimator()) == null) {
            return;
        }
        // Drawn mirrored when attrs[16] is 0. The status is drawn 50 px higher and is hidden once
        // flag 8192 is set.
        animator.draw(canvas, this.attrs[7], this.bounds[0], cameraX, cameraY, this.attrs[16] == 0);
        if (!this.hasFlag(8192)) {
            this.drawStatus(canvas, cameraX, cameraY - 50);
        }
    }

    public final byte[][] getSpriteMap() {
        return null;
    }

    public final boolean canAct() {
        // extras[2] of -1 always blocks. Otherwise flags 16 and 8 must be set and 8192 clear, the
        // state must not be 1, 6 or 7, and states 4 and 5 pass only within 3 ticks of the last
        // hit.
        if (this.extras != null && this.extras[2] == -1) {
            return false;
        }
        return this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 1 && this.attrs[3] != 6 && this.attrs[3] != 7 && (this.attrs[3] != 4 || this.currentTick() - this.getLastHitTick() < 3) && (this.attrs[3] != 5 || this.currentTick() - this.getLastHitTick() < 3);
    }

    public final void setState(short state) {
        this.prevState = this.attrs[3];
        this.attrs[3] = state;
        this.stateTicks = 0;
        // Every state change refreshes motion and frame and rewrites extras[1] with centerX, which
        // the movement calls then pass to moveAlong.
        this.refreshMove();
        this.updateNavigation();
        this.applyStateAnim();
        this.extras[1] = (short) this.centerX();
    }

    private boolean scanForTargets() {
        this.attackedThisTurn = false;
        short[] range = this.getAttackRange();
        // The hero is put into state 25 and takeHit is called with 0 extra damage.
        if (GameState.hero != null && !GameState.hero.hasFlag(8192) && GameState.hero.canAct() && this.canTarget(GameState.hero) && Rng.overlaps(range, GameState.hero.getDefenseRange())) {
            GameState.hero.facingDir = Actor.facingOf(GameState.hero.attrs[8], this.attrs[8]);
            GameState.hero.setState((short) 25);
            GameState.hero.takeHit(this, 0);
            this.attackedThisTurn = true;
        }
        for (int i1 = 0; i1 < GameState.actorCount; ++i1) {
            Actor actor;
            // Skips actors that are missing, flagged 8192, unable to act, untargetable or outside
            // the attack range.
            if ((actor = GameState.actorById(GameState.actorOrder[i1])) == null || actor.hasFlag(8192) || !actor.canAct() || !this.canTarget(actor) || !Rng.overlaps(range, actor.getDefenseRange())) continue;
            // Enemy actors go to state 15 and take 200; Merchant actors take 200 with no state
            // change.
            if (actor instanceof Enemy) {
                actor.facingDir = Actor.facingOf(actor.attrs[8], this.attrs[8]);
                actor.setState((short) 15);
                actor.takeHit(this, 200);
                this.attackedThisTurn = true;
            }
            if (!(actor instanceof Merchant)) continue;
            actor.facingDir = Actor.facingOf(actor.attrs[8], this.attrs[8]);
            actor.takeHit(this, 200);
            this.attackedThisTurn = true;
        }
        return this.attackedThisTurn;
    }

    public final boolean takeHit(Actor attacker, int damage) {
        // A unit flagged 8192 ignores hits and returns false.
        if (this.hasFlag(8192)) {
            return false;
        }
        // Once health is below zero, later hits change nothing but still return true. Damage is
        // attacker.extras[6] plus the given amount: 50 health hit for 20 + 200 falls to -170 and
        // enters state 6.
        if (this.extras[2] >= 0) {
            this.extras[2] -= attacker.extras[6] + damage;
            if (this.extras[2] <= 0) {
                this.setState((short) 6);
            } else if (this.attrs[3] == 0) {
                this.setState((short) 1);
            } else {
                this.facingDir = Actor.facingOf(this.attrs[8], attacker.attrs[8]);
                this.updateNavigation();
                if (Rng.chance(this.extras[13], 100)) {
                    this.setState((short) 8);
                } else if (attacker.getAttackType() < 2) {
                    this.setState((short) 4);
                } else {
                    this.setState((short) 5);
                }
            }
        }
        return true;
    }
}
