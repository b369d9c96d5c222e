// a racer: its progress along the racing line and its speed model
public class Orderable extends Car
{
    // laps times the track's length plus the distance into the lap
    public float position;
    // the racing line point it heads for, and the one it headed for at the last advance
    public int index;
    public int waypoint;
    public int furthestWaypoint;
    // finish line crossings; lap 1 starts at the first
    public int lap;
    public boolean lapStarted;
    public int health = 3;
    public boolean earning;
    /**
     * The gear shown by the race screen is the first whose top speed the car does not exceed.
     */
    public final float[] gearTopSpeeds = { 20.0F , 35.0F , 50.0F , 65.0F , 80.0F };

    public float maxSpeed;
    public float minSpeed;
    // acceleration, the slowing of a steering car, braking
    public float[] baseValues;
    public boolean braking;
    // seconds before it starts steering
    public float delay;
    public int activeFlag;
    // the signed distance from the racing line, left positive
    public float lateral;
    public boolean locked;
    public float slip;
    public boolean shaking;

    // what the traffic reads of the player
    public int startIndex;
    public int endIndex;
    public int spawnKind = 2;
    public int signal;
    public short[][] routePoints;

    public void reset()
    {
        maxSpeed = 80.0F;
        minSpeed = 0.0F;
        // Acceleration 25, steering slowdown 20 and braking 60.
        baseValues = new float[]{ 25.0F , 20.0F , 60.0F };
        braking = false;
        activeFlag = 1;
        speed = 0.0F;
        recoil = 0.0F;
    }

    public Orderable()
    {
        reset();
    }

    public final float getAcceleration()
    {
        return baseValues[ 0 ];
    }

    // a racer that is no longer active brakes to a stop
    public final void setActive( final boolean active )
    {
        braking = !active;
    }

    public final float getSpeed()
    {
        return speed;
    }

    public final float getRecoil()
    {
        // Reported scaled by 100 and as zero once it has run out.
        return recoil > 0.0F ? recoil * 100.0F : 0.0F;
    }

    // the one further along comes first
    public final int compareTo( final Orderable other )
    {
        // Descending by position, so the leader sorts first.
        if( other.position > position )
        {
            return 1;
        }
        return other.position < position ? -1 : 0;
    }

    // the slip is the point's side of the racing line
    public final void updateSlip( final float[] point )
    {
        slip = offsetFrom( point , false );
    }

    // moves the index on once the car passed its point and counts the finish line crossings
    public final void advanceIndex()
    {
        final float[] p = getPosition();
        final int count = frameIndices.length;
        index = MathUtil.nextPolygonIndex( frameIndices , index , p , trackData.bounceWay );
        if( index != waypoint )
        {
            // Passing the finish point forward counts a lap. Passing it backward takes that lap
            // away again.
            if( waypoint == trackData.finishIndex && index == MathUtil.wrapIndex( waypoint + 1 , count ) )
            {
                lap++;
                lapStarted = true;
                furthestWaypoint = index;
            }
            else if( index == trackData.finishIndex && waypoint == MathUtil.wrapIndex( index + 1 , count ) )
            {
                lap--;
            }
            waypoint = index;
            if( index > furthestWaypoint )
            {
                furthestWaypoint = index;
            }
        }
        lateral = offsetFrom( p , false );
        // With a track length of 1000 on lap 2, 300 to the previous point and 40 along the
        // segment, the position is 1340. Before the first crossing, lap 0 makes it negative.
        position = ( lap - 1 ) * trackData.length + trackData.distances[ MathUtil.wrapIndex( index - 1 , count ) ] + offsetFrom( p , true );
        startIndex = index;
        // Two points behind, wrapped: index 1 of 20 gives 19.
        endIndex = MathUtil.wrapIndex( index - 2 , count );
        signal = index / 4;
    }

    // the point's distance along the current racing line segment, or its signed distance from it
    private float offsetFrom( final float[] p , final boolean along )
    {
        final short[] a = frameIndices[ MathUtil.wrapIndex( index - 1 , frameIndices.length ) ];
        final short[] b = frameIndices[ index ];
        final float dx = b[ 0 ] - a[ 0 ];
        final float dy = b[ 1 ] - a[ 1 ];
        final float length = MathUtil.sqrt( dx * dx + dy * dy );
        final float px = p[ 0 ] - a[ 0 ];
        final float py = p[ 1 ] - a[ 1 ];
        if( along )
        {
            // Kept within the segment, from its start to its end point.
            return MathUtil.clamp( ( px * dx + py * dy ) / length , 0.0F , length );
        }
        // The cross product over the length gives the distance with its sign.
        return ( dx * py - dy * px ) / length;
    }
}
