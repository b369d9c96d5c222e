// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
    Node parent;

    Node()
    {
    }
}
