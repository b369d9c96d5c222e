// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public class World extends Group
{
    private Camera activeCamera;

    public World()
    {
    }

    public void setActiveCamera(Camera camera)
    {
        activeCamera = camera;
    }
}
