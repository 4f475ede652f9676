/**
 * 一个空动画动作<br>
 * 继承自角色
 */
public final class NullAnimation extends Actor
{

    /** 更新 */
    public final void update()
    {
    }

    /**
     * 释放动画
     */
    public final void release()
    {
    }

    /**
     * 获得动画帧
     */
    public final byte[][] getFrames()
    {
        return null;
    }

    /**
     * 是否结束
     */
    public final boolean isFinished()
    {
        return false;
    }

    /**
     * 间隔
     */
    public final boolean tick()
    {
       updateState();
       return false;
    }
}
