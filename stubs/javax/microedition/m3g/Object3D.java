// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public abstract class Object3D
{
    private int userID;

    Object3D()
    {
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }
}
