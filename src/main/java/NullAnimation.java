/**
 * 一个空动画动作<br>
 * 继承自角色
 */
public final class NullAnimation extends Actor
{

    /** 初始化 */
    public final void initialize()
    {
    }

    /**
     * 按状态选动作
     */
    public final void applyStateAnim()
    {
    }

    /**
     * 获得动画帧
     */
    public final byte[][] getSpriteMap()
    {
        // Has no sprite frames, so callers always receive null.
        return null;
    }

    /**
     * 现在能否被攻击
     */
    public final boolean canAct()
    {
        // Always false, so this actor never counts as acting.
        return false;
    }

    /**
     * 每帧逻辑
     */
    public final boolean update()
    {
       // Still advances the inherited animation state each frame, then returns false.
       advanceAnim();
       return false;
    }
}
