// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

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
        if (target == null)
        {
            throw new NullPointerException("target is null");
        }
        if (!(target instanceof Graphics))
        {
            throw new IllegalArgumentException("target is not a javax.microedition.lcdui.Graphics");
        }
        if (this.target != null)
        {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public void releaseTarget()
    {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height)
    {
    }

    public void render(World world)
    {
        checkTarget();
    }

    public void render(Node node, Transform transform)
    {
        checkTarget();
    }

    private void checkTarget()
    {
        if (target == null)
        {
            throw new IllegalStateException("no target is bound");
        }
    }
}
