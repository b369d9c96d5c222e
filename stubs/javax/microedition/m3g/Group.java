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
        if (child == null)
        {
            throw new NullPointerException("child is null");
        }
        if (child == this || child instanceof World)
        {
            throw new IllegalArgumentException("child is this Group or a World");
        }
        if (child.parent != null)
        {
            throw new IllegalArgumentException("child already has a parent");
        }
        for (Node n = this.parent; n != null; n = n.parent)
        {
            if (n == child)
            {
                throw new IllegalArgumentException("child is an ancestor of this Group");
            }
        }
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
