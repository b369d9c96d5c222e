// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

/**
 * Keeps translation, orientation, scale and a general matrix, which getCompositeTransform combines
 * as T·R·S·M.
 */
public abstract class Transformable extends Object3D
{
    private float tx;
    private float ty;
    private float tz;
    private final Transform orientation = new Transform();
    private float sx = 1.0F;
    private float sy = 1.0F;
    private float sz = 1.0F;
    private final Transform matrix = new Transform();

    Transformable()
    {
    }

    public void setTranslation(float tx, float ty, float tz)
    {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    /**
     * A too-short array throws ArrayIndexOutOfBoundsException here, unlike M3G, which throws
     * IllegalArgumentException.
     */
    public void getTranslation(float[] xyz)
    {
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setOrientation(float angle, float ax, float ay, float az)
    {
        orientation.setIdentity();
        orientation.postRotate(angle, ax, ay, az);
    }

    public void preRotate(float angle, float ax, float ay, float az)
    {
        Transform r = new Transform();
        r.postRotate(angle, ax, ay, az);
        r.postMultiply(orientation);
        orientation.set(r);
    }

    public void postRotate(float angle, float ax, float ay, float az)
    {
        orientation.postRotate(angle, ax, ay, az);
    }

    public void setScale(float sx, float sy, float sz)
    {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public void setTransform(Transform transform)
    {
        if (transform == null)
        {
            matrix.setIdentity();
        }
        else
        {
            matrix.set(transform);
        }
    }

    public void getCompositeTransform(Transform transform)
    {
        Transform c = new Transform();
        c.postTranslate(tx, ty, tz);
        c.postMultiply(orientation);
        c.postScale(sx, sy, sz);
        c.postMultiply(matrix);
        transform.set(c);
    }
}
