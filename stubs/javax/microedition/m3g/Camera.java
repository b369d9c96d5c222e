// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public class Camera extends Node
{
    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projectionType = GENERIC;
    private float fovy;
    private float aspectRatio;
    private float near;
    private float far;

    public Camera()
    {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        this.projectionType = PERSPECTIVE;
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    public int getProjection(float[] params)
    {
        if (params != null && projectionType != GENERIC)
        {
            if (params.length < 4)
            {
                throw new IllegalArgumentException("params.length < 4");
            }
            params[0] = fovy;
            params[1] = aspectRatio;
            params[2] = near;
            params[3] = far;
        }
        return projectionType;
    }
}
