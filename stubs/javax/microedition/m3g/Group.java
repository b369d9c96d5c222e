// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
    private final Vector children = new Vector();

    public Group()
    {
    }

    public void addChild(Node child)
    {
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child)
    {
        if (child != null && child.parent == this && children.removeElement(child))
        {
            child.parent = null;
        }
    }
}
