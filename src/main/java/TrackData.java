import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

// one level's track, built from the loaded level data and its models
public final class TrackData
{
    // the centre line, the racing line and the track's edges (left empty: nothing reads them)
    public short[][] points;
    public short[][] frameIndices;
    public short[][] frames;
    public short[][] shapeA;
    public short[][] shapeB;
    // the start grid: x, y, heading
    public short[][] grid;
    public float halfWidth = 40.0F;
    // the winding value of MathUtil's polygon walk: 0 for a closed circuit
    public int bounceWay = 0;
    public float threshold;
    public float scale;
    public int finishIndex = 0;
    // the racing line's length to each point, and in all
    public float[] distances;
    public float length;
    // 0 player, 1 rival, 2 pace car, 3 the level group's scenery, 4 traffic, 5 common scenery
    public Node[] models = new Node[ 9 ];
    public World world = new World();

    public TrackData( final int level )
    {
        final LevelLoader.LevelData data = LevelLoader.getState();
        final int n = data.trackXs.length;
        points = new short[ n ][];
        for( int i = 0; i < n; i++ )
        {
            points[ i ] = new short[]{ data.trackXs[ i ] , data.trackYs[ i ] };
        }
        frameIndices = data.pathNodes;
        // Both fields hold the same array, so a change through one shows in the other.
        frames = data.pathNodes;
        grid = data.spawnPoints;
        // With the default half width of 40: threshold 30, scale 40.
        threshold = halfWidth * 0.75F;
        scale = halfWidth;
        // distances[i] is the length walked before point i; each step adds the straight distance
        // to the next point, the last one's next given by wrapIndex. Points (0,0), (3,4), (3,0)
        // give distances 0, 5, 9.
        distances = new float[ frameIndices.length ];
        for( int i = 0; i < frameIndices.length; i++ )
        {
            final short[] a = frameIndices[ i ];
            final short[] b = frameIndices[ MathUtil.wrapIndex( i + 1 , frameIndices.length ) ];
            // length starts at 0, so distances[0] is always 0.
            distances[ i ] = length;
            length += MathUtil.sqrt( ( b[ 0 ] - a[ 0 ] ) * ( b[ 0 ] - a[ 0 ] ) + ( b[ 1 ] - a[ 1 ] ) * ( b[ 1 ] - a[ 1 ] ) );
        }
        // Order follows the models slots; only the scenery item depends on the level.
        final int[] items = { 53 , 54 , 56 , LevelLoader.getSceneryItemId( level ) , 55 , 57 };
        for( int i = 0; i < items.length; i++ )
        {
            final Object loaded = ResourceLoader.getObject( items[ i ] );
            // An item not loaded as an Object3D array leaves its slot null; otherwise only its
            // first object is used and it must be a Node. Slots 6 to 8 are never filled here.
            if( loaded instanceof Object3D[] )
            {
                models[ i ] = (Node) ( (Object3D[]) loaded )[ 0 ];
            }
        }
    }

    public final void addCamera( final Camera camera )
    {
        world.addChild( camera );
    }
}
