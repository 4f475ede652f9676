/*
 * Runs one opponent that fights the hero. initialize loads its stats and skill list from
 * FrameManager.nameLines, update runs a per-tick state machine keyed on attrs[3], and setState
 * with applyStateAnim switches states and picks frames. The idle, wander and chase states decide
 * when it closes in, counters, evades or starts a skill, and attackPlayer puts the hero into a hit
 * state and deals damage. takeHit and applyDamage lower health and spawn damage digits; at zero
 * health they move it to state 34, where handleFlee awards experience and sets
 * GameState.battleOver. paint draws the actor and a lagging health bar.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyHunter extends Actor {
    /**
     * This is a shared static alias of Hero.slotMap, and applyStateAnim indexes it by state. State
     * 5 also adds idleStep (0..3), so the table must have rows up to state 8.
     */
    private static short[][] spriteTable = Hero.slotMap;
    /**
     * Shared by every instance and overwritten by each initialize. It sets the Rng.roll odds for
     * critical hits, counters and charges, and it sets the idle cooldown.
     */
    private static short aggression = 10;
    /**
     * One character per Hero.skillIds slot: a '1' at position i gives the hunter the skill
     * Hero.skillIds[i].
     */
    private String skillMask = "0000000000";
    /**
     * Counts down once per idle tick while the hero is in sight, and reloads from cooldownReset,
     * which is 18 minus aggression.
     */
    private short cooldownTimer = 0;
    private short cooldownReset = 0;
    private short[] knownSkills;
    /**
     * Lagging health value drawn as the trailing bar in paint. applyDamage snapshots it before
     * health falls, and healthDrop is one eighth of that fall.
     */
    private short displayHealth = 0;
    private short healthDrop = 0;
    /**
     * paint advances this while health is under one eighth of max, and the bar is drawn only on
     * even values.
     */
    private byte blinkCounter = 0;
    private boolean aggroed;
    private short lastHitValue;
    /**
     * Set when the hero is in state 9 during a hit. The net damage then waits in deferredDamage
     * until state 44 reaches a tile level above 4 other than 15.
     */
    private boolean damageDeferred = false;
    private int deferredDamage = 0;
    /**
     * Ticks left during which canAct reports false. update counts it down at the start of each
     * tick.
     */
    private short invulnTimer = 0;
    /**
     * Counts entries into states 23 and 24 made while not invulnerable; at 5, setState forces a
     * skill attack. Only attackPlayer resets it.
     */
    private byte stallCount = 0;
    private short savedSpeed = -1;
    /**
     * Lets the first tick of state 44 copy the hero's direction, while later ticks move.
     */
    private boolean handoffDone = false;
    /**
     * While idleFlip is set, wander steps idleStep through 1, 2, 3 and back to 0, and clears
     * idleFlip when it returns to 0.
     */
    private boolean idleFlip;
    private byte idleStep;
    /**
     * Index into Hero.skillIds for the skill used in state 11. It also indexes the hero's skills
     * when attackPlayer reads the damage bonus.
     */
    private byte actionIndex;
    /**
     * Holds attrs[16] from before a charge turn. State 42 restores it when the charge ends; it is
     * -1 at other times.
     */
    private short pendingState;
    private short chargeSteps;
    private boolean stalking;
    private short[] meleeRange;
    private short[] rangedRange;
    private short[] flankRange;
    private short[] approachRange;
    private short[] sightRange;
    private short[] patrolRange;
    private short[] guardRange;
    /**
     * attackPlayer sets this to true on a critical hit; this class only ever sets it.
     */
    public static boolean criticalHit = false;

    public EnemyHunter() {
        idleFlip = false;
        idleStep = 0;
        actionIndex = 0;
        pendingState = -1;
        chargeSteps = 0;
        stalking = false;
        // Each pair is {max horizontal, max vertical} distance to the hero, and inRange checks
        // both limits inclusively.
        meleeRange = new short[] { 20, 3 };
        rangedRange = new short[] { 80, 10 };
        flankRange = new short[] { 80, 10 };
        approachRange = new short[] { 50, 10 };
        sightRange = new short[] { 300, 100 };
        patrolRange = new short[] { 25, 5 };
        guardRange = new short[] { 60, 5 };
    }

    public final boolean canAct() {
        // Rolled on every call, even when state 11 is never tested, so each check uses up a random
        // number.
        boolean roll = Rng.roll(8);
        // True only when flags 16 and 8 are set, flag 8192 is clear, there is no invulnerability
        // and the state is outside the listed ones. State 11 passes only for actionIndex 1 when
        // the roll fails.
        if (this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 32 && this.attrs[3] != 34 && this.attrs[3] != 23 && this.attrs[3] != 27 && this.attrs[3] != 27 && this.attrs[3] != 24 && (this.attrs[3] != 11 || actionIndex == 1 && !roll) && this.attrs[3] != 37 && this.attrs[3] != 39 && this.attrs[3] != 40 && this.attrs[3] != 41 && this.attrs[3] != 38 && invulnTimer == 0) return true;
        return false;
    }

    public final byte[][] getSpriteMap() {
        return null;
    }

    public final void initialize() {
        // Shifts the values in attrs[48], attrs[50] and attrs[52] by Clock.delta.
        this.attrs[48] += Clock.delta;
        this.attrs[50] += Clock.delta;
        this.attrs[52] += Clock.delta;
        this.extras = newStats(34);
        this.facingDir = this.attrs[15];
        this.flipped = this.attrs[16];
        // Starting value of extras[1], the figure that wander and the other movement calls pass to
        // moveAlong.
        this.extras[1] = 5;
        // The stat lines are parsed with no guard. A blank or non-numeric line throws
        // NumberFormatException and stops initialize before knownSkills is built.
        this.extras[0] = (short) Integer.parseInt(FrameManager.nameLines[0]);
        // Slots by use: extras[6] is base attack damage in attackPlayer, extras[7] is subtracted
        // from each hit in takeHit, extras[3] is max health and extras[2] is current health.
        this.extras[6] = (short) Integer.parseInt(FrameManager.nameLines[1]);
        this.extras[7] = (short) Integer.parseInt(FrameManager.nameLines[2]);
        this.extras[3] = (short) Integer.parseInt(FrameManager.nameLines[3]);
        this.extras[2] = this.extras[3];
        // An empty line keeps the default all-'0' mask, which leaves knownSkills empty and the
        // hunter with no skill attacks.
        if (!FrameManager.nameLines[4].equals("")) skillMask = FrameManager.nameLines[4];
        // Two passes: the first counts the '1's to size knownSkills, the second fills it in mask
        // order. Example: "0100100000" gives {skillIds[1], skillIds[4]}.
        int count = 0;
        for (int i1 = 0; i1 < skillMask.length(); i1++) {
            if (skillMask.charAt(i1) == '1') count++;
        }
        knownSkills = new short[count];
        int i1 = 0;
        for (int i2 = 0; i2 < skillMask.length(); i2++) {
            if (skillMask.charAt(i2) == '1') {
                knownSkills[i1] = Hero.skillIds[i2];
                i1++;
            }
        }
        // Shift binds looser than division, so extras[0] of 25 gives (25/10)<<2 = 8 and
        // cooldownReset 10. From 50 up, aggression is 20 or more, the cooldown goes negative and
        // the idle check fires on every tick in sight.
        aggression = (short) (this.extras[0] / 10 << 2);
        if (aggression < 0) aggression = 0;
        cooldownTimer = cooldownReset = (short) (18 - aggression);
        this.setState((short) 0);
        GameState.loadedMap = this.attrs[6];
        GameState.mapReady = true;
    }

    public final void applyStateAnim() {
        short state = this.attrs[3];
        // State 5 offsets the table row by idleStep. State 11 skips the table and uses the skill
        // id itself as the frame.
        if (this.attrs[3] == 5) state += idleStep; else if (this.attrs[3] == 11) {
            super.setFrame(Hero.skillIds[actionIndex]);
            return;
        }
        super.setFrame(spriteTable[state][0]);
    }

    public final void paint(Graphics canvas, int cameraX, int cameraY) {
        super.paint(canvas, cameraX, cameraY);
        // Frame around the bar, drawn even when max health is 0.
        canvas.setColor(-802580071);
        canvas.fillRect(15, 159, 180, 6);
        // Returning here keeps the divisions below from dividing by zero.
        if (this.extras[3] == 0) return;
        // The trailing bar drops by healthDrop each frame while it is at or above current health,
        // so it can stop one step below. Example: health 100 to 60 gives healthDrop 5, and the bar
        // runs 100, 95 … 60, 55.
        if (displayHealth >= this.extras[2]) displayHealth -= healthDrop;
        canvas.setColor(16777215);
        canvas.fillRect(16, 160, this.displayHealth * 178 / this.extras[3], 4);
        int barColor = 16711680;
        // Colour bands: with max 400, health above 350 gets one colour, above 200 another,
        // otherwise the default. Below 50 the blink counter advances.
        if (this.extras[2] > this.extras[3] - 50) barColor = 722185;
        else if (this.extras[2] > this.extras[3] >> 1) barColor = 11478045;
        else if (this.extras[2] < this.extras[3] >> 3) blinkCounter = (byte) ((blinkCounter + 1) % 100);
        canvas.setColor(barColor);
        // Skipped on odd blink counts, which makes the bar flash at low health.
        if (blinkCounter % 2 == 0) canvas.fillRect(16, 160, this.extras[2] * 178 / this.extras[3], 4);
    }

    public final boolean update() {
        if (isReady()) advance();
        if (invulnTimer > 0) invulnTimer--;
        switch (this.attrs[3]) {
            case 0:
                // The cooldown is decremented only while the hero is inside sightRange, which is
                // 300 by 100.
                if (inRange(sightRange) && --cooldownTimer < 0) {
                    cooldownTimer = cooldownReset;
                    this.aimAtPlayer();
                    this.tryCounter();
                    this.setState((short) 1);
                }
                break;
            case 1:
                wander();
                break;
            case 5:
            case 9:
                chase();
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                this.attackPlayer();
                // Skill and attack states return to idle once their animation ends.
                if (this.animationDone()) this.setState((short) 0);
                break;
            case 22:
                if (this.animationDone()) this.setState((short) 0);
                break;
            case 23:
                holdPosition();
                break;
            case 24:
            case 26:
            case 27:
            case 29:
            case 30:
                // Knockback states end in recovery state 22, with the borrowed speed slot
                // restored.
                if (this.animationDone()) {
                    this.extras[1] = savedSpeed;
                    savedSpeed = -1;
                    this.setState((short) 22);
                } else {
                    // The speed slot extras[1] is saved once on entry and borrowed for the
                    // knockback move. It is restored when the animation ends, so savedSpeed equal
                    // to -1 marks "not borrowed".
                    if (savedSpeed == -1) {
                        savedSpeed = this.extras[1];
                        this.extras[1] = (short) this.centerX();
                    }
                    // Moves against attrs[16]: a value of 1 moves in direction 0, anything else in
                    // direction 1.
                    this.moveAlong(this.attrs[16] == 1 ? 0 : 1, this.centerX(), this.centerY());
                }
                break;
            case 34:
                handleFlee();
                break;
            case 42:
                this.attackPlayer();
                if (this.animationDone()) {
                    // When the charge ends, the pre-charge attrs[16] in pendingState goes back
                    // into attrs[16], facing and flip, and pendingState is reset to -1. The step
                    // below still runs once more this tick.
                    chargeSteps = 0;
                    this.setState((short) 0);
                    this.attrs[16] = this.pendingState;
                    this.facingDir = this.pendingState;
                    this.flipped = this.pendingState;
                    this.pendingState = -1;
                }
                this.chargeSteps++;
                // The offset grows by stepSize each tick, so tick n aims at centerX + n ×
                // stepSize.
                this.moveAlong(this.facingDir, this.centerX() + this.stepSize() * chargeSteps, this.centerY());
                break;
            case 44:
                if (this.animationDone()) {
                    this.handoffDone = false;
                    // Toggles attrs[16] between 0 and 1 while dropping to recovery state 22.
                    if (this.attrs[16] == 1) this.attrs[16] = 0; else this.attrs[16] = 1;
                    this.setState((short) 22);
                }
                int tile = GameState.animators[this.attrs[6]].hitLevelAt(this.attrs[7], this.bounds[0]);
                // A tile level above 4, other than 15, applies any damage takeHit held back and
                // plays a sound.
                if (tile > 4 && tile != 15) {
                    if (this.damageDeferred) {
                        this.damageDeferred = false;
                        this.applyDamage(-this.deferredDamage);
                        this.deferredDamage = 0;
                    }
                    GameState.playSound(5, 400);
                }
                // The first tick copies the hero's direction; later ticks move against the hero's
                // attrs[16].
                if (!this.handoffDone) {
                    this.attrs[15] = GameState.hero.attrs[15];
                    this.handoffDone = true;
                } else this.moveAlong(GameState.hero.attrs[16] == 1 ? 0 : 1, this.centerX(), this.centerY());
                break;
            case 45:
                // The evade move returns to idle when the move is blocked, or when x or y comes
                // within 30 px of 0 or 50 px of the map width or height. It also returns when the
                // hunter is 200 px across or 50 px vertically from the hero.
                if (!this.moveAlong(this.attrs[16], this.extras[1], this.extras[1]) || this.attrs[8] >= GameState.map.getMapPixelWidth() - 50 || this.attrs[8] <= 30 || this.attrs[9] >= GameState.map.getMapPixelHeight() - 50 || this.attrs[9] <= 30 || Math.abs(this.attrs[8] - GameState.hero.attrs[8]) >= 200 || Math.abs(this.attrs[9] - GameState.hero.attrs[9]) >= 50) this.setState((short) 0);
                break;
        }
        // Always returns false.
        return false;
    }

    public final void setState(short state) {
        // While GameState.suspended is set, every requested state becomes 0.
        if (GameState.suspended) state = 0;
        this.prevState = this.attrs[3];
        this.attrs[3] = state;
        switch (this.attrs[3]) {
            case 23:
            case 24: {
                // Entries made during invulnerability don't count toward stallCount.
                if (invulnTimer == 0) stallCount++;
                if (stallCount >= 5) {
                    // After five counted stalls it forces a skill: index 3 when Rng.roll(10)
                    // succeeds, otherwise any Hero.skillIds index. The recursive call switches to
                    // state 11 before invulnTimer is set to 40.
                    if (Rng.roll(10)) actionIndex = 3;
                    else actionIndex = (byte) Rng.nextInt(Hero.skillIds.length);
                    setState((short) 11);
                    invulnTimer = 40;
                }
            }
            // States 23 and 24 fall through to here. Facing turns toward the hero's x and the move
            // is refreshed; with equal x the flip is left as it is.
            case 26:
            case 27:
            case 29:
            case 30:
            case 44:
                if (GameState.hero.attrs[8] < this.attrs[8]) this.flipped = 0;
                else if (GameState.hero.attrs[8] > this.attrs[8]) this.flipped = 1;
                this.refreshMove();
                break;
        }
        this.applyStateAnim();
    }

    /**
     * Same borrow-and-restore of extras[1] as the knockback states in update, but it ends in idle
     * state 0 instead of 22.
     */
    public final void holdPosition() {
        if (this.animationDone()) {
            this.extras[1] = savedSpeed;
            savedSpeed = -1;
            this.setState((short) 0);
        } else {
            if (savedSpeed == -1) {
                savedSpeed = this.extras[1];
                this.extras[1] = (short) this.centerX();
            }
            this.moveAlong(this.attrs[16] == 1 ? 0 : 1, this.centerX(), this.centerY());
        }
    }

    public final void handleFlee() {
        if (this.animationDone()) {
            // Experience depends on the gap between nameLines[1] and the hero's extras[0]. A gap
            // above 10 gives 100, 5 to 10 gives 60, 0 to 4 gives 30 and a negative gap gives
            // nothing. Example: 12 - 5 = 7 gives 60.
            if (Integer.parseInt(FrameManager.nameLines[1]) - GameState.hero.extras[0] > 10) GameState.pendingExp += 100;
            else if (Integer.parseInt(FrameManager.nameLines[1]) - GameState.hero.extras[0] >= 5) GameState.pendingExp += 60;
            else if (Integer.parseInt(FrameManager.nameLines[1]) - GameState.hero.extras[0] >= 0 && Integer.parseInt(FrameManager.nameLines[1]) - GameState.hero.extras[0] < 5) GameState.pendingExp += 30;
            // Enters state 28 first. Setting GameState.suspended afterwards makes later setState
            // calls land in state 0.
            this.setState((short) 28);
            GameState.suspended = true;
            GameState.battleOver = true;
            GameState.setMusic((byte) 20);
        } else if (isReady()) {
            this.tryAct();
        }
        // Moves along the hero's attrs[16] on every tick, including after the end animation.
        this.moveAlong(GameState.hero.attrs[16], this.extras[1], this.extras[1]);
    }

    public final boolean takeHit(Actor attacker, int damage) {
        // The first hit with a nonzero centerY sets aggroed and sets attrs[4] to 100; later hits
        // only refresh lastHitValue.
        lastHitValue = (short) this.centerY();
        if (!aggroed && lastHitValue != 0) {
            aggroed = true;
            this.attrs[4] = 100;
        }
        // applyDamage sets flag 16384 at zero health, so a defeated hunter goes to state 8 and
        // takes no damage. Returning false reports the hit as not taken.
        if (this.hasFlag(8192) || this.hasFlag(16384)) {
            this.setState((short) 8);
            return false;
        }
        // Defence extras[7] is subtracted first: 30 damage against 12 leaves 18.
        int net = damage - this.extras[7];
        // The hero's best-hit counter records the raw damage, before defence.
        if (damage > GameState.hero.statCounters[8]) {
            GameState.hero.statCounters[8] = damage;
            StatTracker.record((byte) 8, GameState.hero.statCounters[8]);
        }
        // A hit that defence fully absorbs still costs 1.
        if (net <= 0) this.applyDamage(-1);
        else {
            // With the hero in state 9, the net damage is stored instead of applied.
            // damageDeferred stays set until state 44 applies it, and a later hit replaces the
            // stored value.
            if (GameState.hero.attrs[3] == 9) damageDeferred = true;
            if (damageDeferred) deferredDamage = net;
            else this.applyDamage(-net);
        }
        Hero.flashHit = true;
        return true;
    }

    public final void wander() {
        // Chase trigger: the hero is 58 to 62 px away horizontally (guardRange[0] ± 2), within 5
        // px vertically and in state 0, 5, 6 or 21, and Rng.roll(5) succeeds.
        if (Math.abs(this.attrs[8] - GameState.hero.attrs[8]) >= guardRange[0] - 2 && Math.abs(this.attrs[8] - GameState.hero.attrs[8]) <= guardRange[0] + 2 && Math.abs(this.attrs[9] - GameState.hero.attrs[9]) <= guardRange[1] && Rng.roll(5) && (GameState.hero.attrs[3] == 0 || GameState.hero.attrs[3] == 21 || GameState.hero.attrs[3] == 5 || GameState.hero.attrs[3] == 6)) this.setState((short) 9);
        else if (inRange(patrolRange)) {
            // Stalking, which tryCounter sets, waits until the hero is within approachRange. It
            // then tries a random skill from the list and stops stalking even when that skill
            // isn't known.
            if (this.stalking) {
                if (this.inRange(approachRange)) {
                    byte[] kinds = new byte[] { 2, 3, 4, 5, 8, 9 };
                    int choice = Rng.nextInt(kinds.length);
                    if (this.hasSkill(kinds[choice])) {
                        actionIndex = kinds[choice];
                        this.setState((short) 11);
                    }
                    stalking = false;
                } else if (GameState.hero.attrs[3] >= 11 && GameState.hero.attrs[3] <= 14) stalking = false;
            } else {
                // choice runs 0–99. An active idle cycle goes first; otherwise 0–20 starts a new
                // cycle, 21–55 plays state 5 and anything above 55 uses a random known skill, if
                // there is one.
                int choice = Rng.nextInt(100);
                if (idleFlip) {
                    idleStep = idleStep + 1 > 3 ? (byte) 0 : (byte) (idleStep + 1);
                    this.setState((short) 5);
                    if (idleStep == 0) idleFlip = false;
                } else if (choice <= 55) {
                    if (!idleFlip && choice <= 20) {
                        idleStep = 0;
                        this.setState((short) 5);
                        idleFlip = true;
                    }
                    this.setState((short) 5);
                } else if (this.knownSkills.length > 0) {
                    // skillIndexOf turns the skill id back into the Hero.skillIds index that
                    // actionIndex holds.
                    actionIndex = Hero.skillIndexOf(this.knownSkills[Rng.nextInt(this.knownSkills.length)]);
                    this.setState((short) 11);
                }
            }
        } else if (this.animationDone()) {
            // Outside patrolRange it only re-aims, and only once the current animation has
            // finished.
            this.aimAtPlayer();
            this.applyStateAnim();
        }
        // Every tick then moves. Within 5 px vertically it moves horizontally along attrs[15];
        // otherwise it moves in direction 2 when its y is greater than the hero's, else 3.
        // tryCounter is checked on both paths.
        if (Math.abs(this.attrs[9] - GameState.hero.attrs[9]) <= patrolRange[1]) { this.tryCounter(); this.moveAlong(this.attrs[15], this.extras[1], this.extras[1]); }
        else {
            short dy = (short) (this.attrs[9] - GameState.hero.attrs[9]);
            this.tryCounter(); this.moveAlong(dy > 0 ? 2 : 3, this.extras[1], this.extras[1]);
        }
    }

    public final void chase() {
        // Charges only on idle step 0, when Rng.roll(aggression × 5) succeeds (roll(40) at
        // aggression 8) and the animation is still running. attrs[16] must also be 1 with the hero
        // to the left, or 0 with the hero to the right. attrs[16] is flipped and its old value
        // kept in pendingState.
        if (idleStep == 0 && Rng.roll(aggression * 5) && !this.animationDone() && (this.attrs[16] == 1 && GameState.hero.attrs[8] < this.attrs[8] || this.attrs[16] == 0 && GameState.hero.attrs[8] > this.attrs[8])) {
            pendingState = this.attrs[16];
            this.facingDir = this.attrs[16] == 1 ? (short) 0 : (short) 1;
            this.attrs[16] = this.facingDir;
            setState((short) 42);
        } else {
            this.attackPlayer();
            if (this.animationDone()) this.setState((short) 0);
        }
    }

    // Reacts to the hero's attack by tool type: counter with a skill or dodge away.
    private boolean tryCounter() {
        // Reacts only while the hero is in states 11 to 14 and Rng.roll(aggression + 5) succeeds.
        // The hero's tool is read through skillIndexOf on the hero's attrs[7].
        if (GameState.hero.attrs[3] >= 11 && GameState.hero.attrs[3] <= 14 && Rng.roll(aggression + 5)) {
            if (Hero.skillIndexOf(GameState.hero.attrs[7]) == 1 && this.inRange(meleeRange) && this.hasSkill((byte) 6)) {
                actionIndex = 6;
                this.setState((short) 11);
            } else if (Hero.skillIndexOf(GameState.hero.attrs[7]) == 3 && this.inRange(rangedRange) && this.hasSkill((byte) 1)) {
                // Ten invulnerable ticks keep canAct false while this counter plays.
                invulnTimer = 10;
                actionIndex = 1;
                this.setState((short) 11);
            } else if (Hero.skillIndexOf(GameState.hero.attrs[7]) == 7 && this.inRange(flankRange)) {
                this.chooseFacing();
                this.refreshMove();
                this.updateNavigation();
                this.setState((short) 45);
            } else if (this.inRange(approachRange)) {
                stalking = true;
                this.chooseFacing();
                this.refreshMove();
                this.updateNavigation();
                this.setState((short) 45);
            }
        }
        // Always returns false.
        return false;
    }

    private void chooseFacing() {
        // Picks the horizontal direction from the side the hero is on, unless Rng.roll(40)
        // succeeds, which picks a vertical one. The direction-2 test is a real moveAlong call, so
        // it moves the hunter when it succeeds. With equal x nothing changes.
        if (this.attrs[8] < GameState.hero.attrs[8]) {
            if (Rng.roll(40)) {
                // Direction 2 is tried only when y is above 199; if it is not tried or the move is
                // blocked, direction 3 is used.
                if (this.attrs[9] > 199 && this.moveAlong(2, this.extras[1], this.extras[1])) {
                    this.facingDir = 2;
                    this.flipped = 2;
                } else {
                    this.facingDir = 3;
                    this.flipped = 3;
                }
            } else {
                this.facingDir = 0;
                this.flipped = 0;
            }
        } else if (this.attrs[8] > GameState.hero.attrs[8]) {
            if (Rng.roll(40)) {
                if (this.attrs[9] > 199 && this.moveAlong(2, this.extras[1], this.extras[1])) {
                    this.facingDir = 2;
                    this.flipped = 2;
                } else {
                    this.facingDir = 3;
                    this.flipped = 3;
                }
            } else {
                this.facingDir = 1;
                this.flipped = 1;
            }
        }
    }

    /**
     * kind is a Hero.skillIds index, matched by id against knownSkills. An empty or unset list
     * always gives false.
     */
    private boolean hasSkill(byte kind) {
        if (this.knownSkills == null || this.knownSkills.length <= 0) return false;
        for (int i1 = 0; i1 < this.knownSkills.length; i1++) if (this.knownSkills[i1] == Hero.skillIds[kind]) return true;
        return false;
    }

    private boolean inRange(short[] ranges) {
        return Math.abs(this.attrs[8] - GameState.hero.attrs[8]) <= ranges[0] && Math.abs(this.attrs[9] - GameState.hero.attrs[9]) <= ranges[1];
    }

    private void aimAtPlayer() {
        this.setDirection(this.directionTo(GameState.hero));
        this.faceTowards(GameState.hero);
    }

    private void attackPlayer() {
        // Acts only when the actor is ready and tryAct succeeds. If the hero is out of reach, a
        // chase (state 9) drops back to idle.
        if (isReady() && this.tryAct()) {
            if (GameState.hero == null || !GameState.hero.canAct() || !this.canTarget(GameState.hero) || !Rng.overlaps(this.getAttackRange(), GameState.hero.getDefenseRange())) {
                if (this.attrs[3] == 9) this.setState((short) 0);
                return;
            }
            // A landed hit clears the stall count that setState builds up.
            if (stallCount != 0) stallCount = 0;
            int dir;
            // Attack types 10 and up map onto 0 and up. Type 2 throws the hero into state 44;
            // other types go to 23 + type, so 0 gives 23 and 1 gives 24.
            if ((dir = this.getAttackType()) >= 10) dir -= 10;
            GameState.hero.facingDir = facingOf(GameState.hero.attrs[8], this.attrs[8]);
            GameState.hero.flipped = opposingAnim(this.attrs[16]);
            if (dir == 2) GameState.hero.setState((short) 44);
            else GameState.hero.setState((short) (dir + 23));
            int tile = GameState.animators[this.attrs[6]].hitLevelAt(this.attrs[7], this.bounds[0]);
            int dmg = this.extras[6];
            // Skill states add the hero skill's bonus percent: extras[6] of 20 with a bonus of 50
            // gives 30.
            if (this.attrs[3] == 11 || this.attrs[3] == 12 || this.attrs[3] == 13 || this.attrs[3] == 14) dmg += this.extras[6] * GameState.hero.skills[actionIndex].getBonuses()[9] / 100;
            // A successful Rng.roll(aggression) adds half again, so 30 becomes 45.
            if (Rng.roll(aggression)) {
                criticalHit = true;
                GameState.hero.takeHit(this, dmg + (dmg >> 1));
            } else GameState.hero.takeHit(this, dmg);
            if (tile > 1) GameState.playSound(1, 400);
            // The effect id is 33, 34 or 35.
            int effect = Rng.nextInt(3) + 33;
            ParticleEffect.spawnTimed(GameState.effectLayer, (short) effect, GameState.hero.attrs[8], GameState.hero.attrs[9], (byte) 1);
        }
    }

    /**
     * amount is negative for damage. displayHealth is snapshot before the drop so that healthDrop
     * is one eighth of the loss: 100 to 60 gives 5.
     */
    public final void applyDamage(int amount) {
        this.displayHealth = this.extras[2];
        super.applyDamage(amount);
        this.healthDrop = (short) (displayHealth - this.extras[2] >> 3);
        // Example: -127 spawns digit effects 42, 43 and 48, 15 px apart and 52 px above the
        // hunter.
        String digits = String.valueOf(Math.abs(amount));
        // One floating digit effect per damage digit
        for (int i = 0; i < digits.length(); i++) ParticleEffect.spawn(GameState.effectLayer, (short) (41 + digits.charAt(i) - 48), this.attrs[8] + i * 15 - GameState.cameraX, this.attrs[9] - 52 - GameState.cameraY, 0, 0, 0, 0, null, (byte) 1);
        // At zero or below, it releases the global event, cutscene and input locks and clears
        // three global flags. It then enters defeat state 34 and sets flag 16384, which makes
        // later takeHit calls return false.
        if (this.extras[2] <= 0) {
            Actor.eventRunning = false;
            Actor.cutscene = false;
            Actor.inputLocked = false;
            Actor.clearGlobalFlag(9);
            Actor.clearGlobalFlag(8);
            Actor.clearGlobalFlag(16);
            this.setState((short) 34);
            setFlag(16384);
        }
    }
}
