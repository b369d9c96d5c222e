// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public final class Graphics3D
{
    private static final Graphics3D INSTANCE = new Graphics3D();

    private Object target;

    private Graphics3D()
    {
    }

    public static Graphics3D getInstance()
    {
        return INSTANCE;
    }

    public void bindTarget(Object target)
    {
        this.target = target;
    }

    public void releaseTarget()
    {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height)
    {
    }

    /**
     * Draws nothing, unlike M3G, which renders into the bound target.
     */
    public void render(World world)
    {
    }

    public void render(Node node, Transform transform)
    {
    }
}
