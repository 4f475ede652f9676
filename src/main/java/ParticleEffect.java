/*
 * Keeps two tables of short-lived sprite effects: a 90-entry anonymous pool and 8 addressable
 * slots. Each frame, updateAll walks both tables, and each effect first moves according to its
 * mode. It is then drawn through the shared GameState.animators, and its frame counter pair is
 * advanced. Its ttl counts down every time those counters come back to rest, and an entry is
 * cleared once ttl reaches zero. The spawn methods only create and place effects, so nothing moves
 * or draws until updateAll runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 游戏特效
 */
public final class ParticleEffect
{
    /**
     * Counter pair written by Animator.nextFrame; frame[0] is passed to draw as the frame to show,
     * and both being zero marks the end of a cycle.
     */
    private short[] frame = new short[2];
    private short spriteId = 0;
    private short frameIndex = 0;
    private int x = 0;
    private int y = 0;
    private int velocityX = 0;
    private int velocityY = 0;
    private int accelX = 0;
    private int accelY = 0;
    /**
     * Read only in mode 3, as the vertical velocity at which vertical acceleration stops being
     * applied.
     */
    private int endY = 0;
    /**
     * 1 follows the owner, 2 and 3 move with acceleration, 4 is a world position shifted by the
     * camera at draw time, and 0 or any other value draws x, y as screen coordinates.
     */
    private byte mode = 0;
    private Actor owner = null;
    /**
     * Remaining animation cycles; -1 never counts down, so such an effect stays until replaced.
     */
    byte ttl = 0;
    /**
     * Filled from the highest free index downward by spawn, spawnLine and spawnTimed.
     */
    private static ParticleEffect[] pool;
    /**
     * Addressed directly by index, so a new effect overwrites whatever occupied that slot.
     */
    public static ParticleEffect[] slots;

    static
    {
        pool = new ParticleEffect[90];
        slots= new ParticleEffect[8];
        // Loads the animators so GameState.animators is populated before any effect indexes into
        // it.
        Animator.loadAll();
    }

    private ParticleEffect(short spriteId, short frameIndex, int x, int y, Actor owner, byte mode, byte ttl)
    {
        this.spriteId = spriteId;
        this.frameIndex = frameIndex;
        this.x = x;
        this.y = y;
        this.owner = owner;
        this.mode = mode;
        this.ttl = ttl;
    }

    /**
     * 更新位置并绘制到 g 上
     * 
     * @return 特效已结束时返回 true
     */
    private boolean updateAndDraw(Graphics g)
    {
    	// An effect already at ttl 0 reports itself finished without being drawn.
    	if(this.ttl == 0)
            return true;
    	
        switch(mode)
        {
            /** 跟随所属角色 */
            case 1:
                if(this.owner != null)
                {
                	// Mode 1 converts the owner's props[8] and props[9] to screen space here; with
                	// a null owner the last position is kept.
                	this.x = this.owner.props[8] - GameState.cameraX;
                	this.y = this.owner.props[9] - GameState.cameraY;
                }
                break;

            case 2:
            	// Position moves by the old velocity before acceleration is added: x 0, vx 2, ax 1
            	// gives x 2, 5, 9 over three frames.
            	this.x = this.x + this.velocityX;
            	this.y = this.y + this.velocityY;
            	this.velocityX = this.velocityX + this.accelX;
            	this.velocityY = this.velocityY + this.accelY;
                break;

            case 3:
            	this.x = this.x + this.velocityX;
            	this.y = this.y + this.velocityY;
            	this.velocityX = this.velocityX + this.accelX;
                // Vertical acceleration stops once velocityY equals endY exactly: velocityY 0,
                // accelY 2, endY 6 settles at 6 after three frames.
                if(this.velocityY != this.endY)
                	this.velocityY = this.velocityY + this.accelY;
                break;

           default:
        }
        boolean flag = false;
        Animator animator;
        // Only mode 4 subtracts the camera here; every other mode draws x and y as they stand.
        if(mode == 4)
        {
        	animator = GameState.animators[this.spriteId];
        	animator.draw(g, frameIndex, frame[0], this.x - GameState.cameraX, this.y - GameState.cameraY, false);
        }
        else
            GameState.animators[this.spriteId].draw(g, frameIndex, frame[0], this.x, this.y, false);
        animator = GameState.animators[this.spriteId];
        // Counters advance after drawing, so the rest test below sees the values for the next
        // frame.
        animator.nextFrame(this.frameIndex, this.frame);
        if(isAtRest())
        {
            // With ttl 1 the effect ends on its first return to rest, and with ttl 3 on the third.
            if(ttl != -1)
            	ttl = (byte)(ttl + -1);
            if(ttl == 0)
                flag = true;
        }
        return flag;
    }

    /**
     * 帧计数是否已归零
     */
    public final boolean isAtRest()
    {
    	return ((this.frame[0] == 0) && (this.frame[1] == 0));
    }

    /**
     * 次数已用完
     */
    public final boolean isDone()
    {
        // Since ttl -1 never reaches zero, such an effect never reports done.
        return ttl == 0;
    }

    public static void spawn(short spriteId, short frameIndex, int x, int y, int velocityX, int velocityY, int accelX, int accelY, Actor owner, byte ttl)
    {
        // Created with mode 0 and ttl 1, so it stays at the given screen position and ends after
        // one animation cycle.
        ParticleEffect effect = new ParticleEffect(spriteId, frameIndex, x, y, null, (byte)0, (byte)1);
        // Takes the highest free index; when all 90 entries are occupied the new effect is
        // dropped.
        for(int i = 89; i >= 0; i--)
            if(pool[i] == null)
            {
                pool[i] = effect;
                return;
            }
    }

    public static void spawnLine(short spriteId, short frameIndex, int x, int y, int velocityX, int velocityY, int accelX, int accelY, int endX, int endY, Actor owner, byte ttl)
    {
        ParticleEffect effect = new ParticleEffect(spriteId, frameIndex, x, 70, null, (byte)0, (byte)1);
        for(int i = 89; i >= 0; i--)
            if(pool[i] == null)
            {
                pool[i] = effect;
                return;
            }
    }

    public static void spawnTimed(short spriteId, short frameIndex, int x, int y, byte ttl)
    {
        // Mode 4 with ttl 1: drawn at world x, y shifted by the camera and removed after one
        // cycle.
        ParticleEffect effect = new ParticleEffect(spriteId, frameIndex, x, y, null, (byte)4, (byte)1);
        for(int i = 89; i >= 0; i--)
            if(pool[i] == null)
            {
                pool[i] = effect;
                return;
            }
    }

    /**
     * 更新并绘制所有特效，结束的特效被移除
     */
    public static void updateAll(Graphics g)
    {
        // Pool entries are drawn before slot entries, so slot effects paint over them, and
        // finished entries are cleared in the same pass, freeing the index for the next spawn.
        for(int i = 89; i >= 0; i--)
        {
        	if((pool[i] != null) && (pool[i].updateAndDraw(g)))
        		pool[i] = null;
        }
        for(int j = 7; j >= 0; j--)
        {
        	if((slots[j] != null) && (slots[j].updateAndDraw(g)))
        		slots[j] = null;
        }
    }
    
    public static void spawnSlot(byte slot, short spriteId, short frameIndex, int x, int y, Actor owner, byte ttl)
    {
        // Replaces any effect already in that slot; a slot outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException. Velocity and acceleration stay zero, so mode 2 leaves it
        // at 104, 104.
        ParticleEffect effect = new ParticleEffect(spriteId, frameIndex, 104, 104, null, (byte)2, (byte)1);
        slots[slot] = effect;
    }

    /**
     * 静态特效，固定放入第 5 个槽位
     */
    public static void spawnSlotStatic(byte slot, short spriteId, short frameIndex, int x, int y, byte ttl)
    {
        // Mode 4, so x and y are world coordinates; whatever was in slot 5 is replaced.
        ParticleEffect effect = new ParticleEffect(spriteId, frameIndex, x, y, null, (byte)4, (byte)1);
        slots[5] = effect;
    }
}
