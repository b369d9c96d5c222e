/**
 * Keeps one shared LevelData and fills it from a level's binary resource. load resets that data,
 * picks the resource for the level index and passes the bytes to a StoreLoader that has a new
 * LevelLoader as its payload. readSegment writes each segment, chosen by its type, into the shared
 * static LevelData. getState returns null until a load has completed. getLevelGroup and
 * getSceneryItemId map the twelve levels to four groups and each group to an item id.
 */
public final class LevelLoader
{
  private static LevelData state = new LevelData();
  /**
   * Set only after load returns normally and never cleared. After one successful load, a later
   * load that throws still leaves getState returning the partly reset data.
   */
  private static boolean loaded = false;
  
  public static LevelData getState()
  {
    if (!loaded)
      return null;
    
    return state;
  }
  
  public static void load(int index)
    throws Exception
  {
    // Resetting first means any segment the new resource lacks keeps its default (null, -1, 32767
    // or 0) instead of the previous level's value.
    state.reset();
    byte[] data = null;
    
    // Level indices do not map to resource ids in order. Indices 3, 7 and 11 use 11, 12 and 13,
    // and the others take 2 to 10 in index order. Any other index leaves data null, and that null
    // is passed on to the loader.
    switch (index)
    {
      case 0:
        data = (byte[])ResourceLoader.getObject(2);
        break;
      case 1:
        data = (byte[])ResourceLoader.getObject(3);
        break;
      case 2:
        data = (byte[])ResourceLoader.getObject(4);
        break;
      case 3:
        data = (byte[])ResourceLoader.getObject(11);
        break;
      case 4:
        data = (byte[])ResourceLoader.getObject(5);
        break;
      case 5:
        data = (byte[])ResourceLoader.getObject(6);
        break;
      case 6:
        data = (byte[])ResourceLoader.getObject(7);
        break;
      case 7:
        data = (byte[])ResourceLoader.getObject(12);
        break;
      case 8:
        data = (byte[])ResourceLoader.getObject(8);
        break;
      case 9:
        data = (byte[])ResourceLoader.getObject(9);
        break;
      case 10:
        data = (byte[])ResourceLoader.getObject(10);
        break;
      case 11:
        data = (byte[])ResourceLoader.getObject(13);
    }
    
    // readSegment only touches the static state, so the fresh instance used as payload carries no
    // data of its own.
    SectionLoader loader = new StoreLoader();
    loader.payload = new LevelLoader();
    loader.load(data);
    loaded = true;
  }
  
  /**
   * A level that getLevelGroup does not know gives -1 there, which reaches the default branch and
   * returns -1.
   */
  public static int getSceneryItemId(int level)
  {
    switch (getLevelGroup(level))
    {
      case 0:
        return 49;
      
      case 1:
        return 50;
      
      case 2:
        return 51;
      
      case 3:
        return 52;
      
      default:
        return -1;
    }
  }
  
  /**
   * Levels form four groups of three: 0-2 are group 0, 4-6 group 1, 8-10 group 2, and every fourth
   * level (3, 7, 11) group 3. Any other value gives -1.
   */
  public static int getLevelGroup(int level)
  {
    switch (level)
    {
      case 3:
      case 7:
      case 11:
        return 3;
             
      case 0:
      case 1:
      case 2:
        return 0;
         
      case 4:
      case 5:
      case 6:
        return 1;
        
      case 8:
      case 9:
      case 10:
        return 2;
    }
    
    return -1;
  }
  
  /**
   * Each segment type fills one LevelData field, read as a short matrix, a short array or a single
   * short to match that field. Types 7 and 8 are read but their values are discarded. Any other
   * type throws an exception whose message names the type.
   */
  public final void readSegment(Segment seg)
    throws Exception
  {
    switch (seg.segmentType)
    {
      case 0:
        state.mapTiles = SectionLoader.readShortMatrix(seg);
        return;
      
      case 1:
        state.collisionGrid = SectionLoader.readShortMatrix(seg);
        return;
      
      case 2:
        state.pathNodes = SectionLoader.readShortMatrix(seg);
        return;
      
      case 3:
        state.spawnPoints = SectionLoader.readShortMatrix(seg);
        return;
      
      case 4:
        state.decorations = SectionLoader.readShortMatrix(seg);
        return;
      
      case 7:
        SectionLoader.readShortMatrix(seg);
        return;
      
      case 5:
        state.originX = SectionLoader.readShort(seg);
        return;
      
      case 6:
        state.originY = SectionLoader.readShort(seg);
        return;
      
      case 11:
        state.routeIndices = SectionLoader.readShortArray(seg);
        return;
      
      case 8:
        SectionLoader.readShortArray(seg);
        return;
      
      case 9:
        state.labels = SectionLoader.readShortMatrix(seg);
        return;
      
      case 10:
        state.signals = SectionLoader.readShortMatrix(seg);
        return;
      
      case 12:
        state.triggers = SectionLoader.readShortMatrix(seg);
        return;
      
      case 13:
        state.scripts = SectionLoader.readShortMatrix(seg);
        return;
      
      case 14:
        state.routeCount = SectionLoader.readShort(seg);
        return;
      
      case 15:
        state.trackXs = SectionLoader.readShortArray(seg);
        return;
      
      case 16:
        state.trackYs = SectionLoader.readShortArray(seg);
        return;
      
      case 17:
        state.exits = SectionLoader.readShortMatrix(seg);
        return;
    }
    
    throw new Exception(new StringBuffer().append("Unknown segment type:").append(seg.segmentType).toString());
  }
  
  public static final class LevelData
  {
    public int version = -1;
    public short[][] mapTiles = null;
    public short[] trackXs = null;
    public short[] trackYs = null;
    public int revision = -1;
    /**
     * 32767, the largest short, stays in place until segments 5 and 6 are read.
     */
    public short originX = 32767;
    public short originY = 32767;
    public short[][] collisionGrid = null;
    public short[][] spawnPoints = null;
    public short[][] decorations = null;
    
    public short[][] pathNodes = null;
    public short[][] labels = null;
    public short[][] signals = null;
    
    public short[] routeIndices = null;
    public short[][] triggers = null;
    public short[][] scripts = null;
    public int routeCount = 0;
    public short[][] exits = null;
    
    /**
     * Puts every field back to the value of its initializer, so the single reused LevelData starts
     * each load as if new.
     */
    public final void reset()
    {
      this.version = -1;
      this.mapTiles = null;
      this.trackXs = null;
      this.trackYs = null;
      this.revision = -1;
      this.originX = 32767;
      this.originY = 32767;
      this.collisionGrid = null;
      this.spawnPoints = null;
      this.decorations = null;
      
      this.pathNodes = null;
      this.labels = null;
      this.signals = null;
      
      this.routeIndices = null;
      this.triggers = null;
      this.scripts = null;
      this.routeCount = 0;
      this.exits = null;
    }
  }
}
