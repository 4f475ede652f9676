/**
 * 姓名 + 值<br>
 * key value
 */
final class NamedValue
{
    /**
     * Set only by the constructor.
     */
    private String name;
    private String value;

    public NamedValue(String name)
    {
        this.name = name;
    }

    /**
     * value stays null until this is called.
     */
    protected final void setValue(String value)
    {
       this.value = value;
    }

    /**
     * 获得名称
     */
    public final String getName()
    {
        return this.name;
    }

    /**
     * 获得值
     */
    public final String getValue()
    {
        return this.value;
    }
}
