/**
 * 一个空动画动作<br>
 * 继承自角色
 */
public final class NullAnimation extends Actor
{

    /** 更新 */
    public final void initialize()
    {
    }

    /**
     * 释放动画
     */
    public final void applyStateAnim()
    {
    }

    /**
     * 获得动画帧
     */
    public final byte[][] getSpriteMap()
    {
        return null;
    }

    /**
     * 是否结束
     */
    public final boolean canAct()
    {
        return false;
    }

    /**
     * 间隔
     */
    public final boolean update()
    {
       advanceAnim();
       return false;
    }
}
