// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public class Camera extends Node
{
    private float fovy;
    private float aspectRatio;
    private float near;
    private float far;

    public Camera()
    {
    }

    /**
     * Stores the values unchecked; M3G's Camera throws IllegalArgumentException on invalid
     * arguments.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
