/*
 * Manages up to six traffic cars that drive along the track's point list near the player. update
 * may spawn a car when the player's signal changes. It then steers each car toward an anchor point
 * and moves to the next route point once the car is within 15 units of it. Cars that fall behind
 * the player are removed. The per-slot arrays share indices with walkers, and each live car is
 * also registered in the collision world. clear nulls every array, so the other methods cannot run
 * after it.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class WalkerSpawner
{
  private int spawnCounter;
  private int[] slotIndices;
  private int[] directions;
  private int lastSignal;
  private float[] headings;
  
  private float[] timers;
  private int[] routeIndices;
  public float[][] anchors;
  
  private float elapsed = 2.0F;
  
  /**
   * Six slots, and every per-slot array is sized to match.
   */
  public Car[] walkers = new Car[6];
  public CollisionWorld collisions;
  public boolean reversed;
  public Orderable player;
  public TrackData trackData;
  
  /**
   * Shared by every instance. computeRoutePoint returns this same array, so a caller must copy the
   * result before the next call.
   */
  private static final float[] scratchPoint = new float[2];
  
  public WalkerSpawner()
  {
    this.directions = new int[6];
    this.slotIndices = new int[6];
    this.routeIndices = new int[6];
    this.headings = new float[6];
    this.anchors = new float[6][];
    
    for (int i = 0; i < this.anchors.length; i++)
      this.anchors[i] = new float[2];
    
    this.timers = new float[6];
    
    for (int i = 0; i < 6; i++)
    {
      this.walkers[i] = null;
      this.directions[i] = 0;
      this.timers[i] = 100.0F;
    }
    
    this.resetReversed();
  }
  
  /**
   * Drops every car and nulls the arrays themselves. Cars are not removed from the collision world
   * here.
   */
  public final void clear()
  {
    this.slotIndices = null;
    this.routeIndices = null;
    this.headings = null;
    
    if (this.anchors != null)
    {
      for (int i = 0; i < this.anchors.length; i++)
        this.anchors[i] = null;
    }
    
    this.anchors = null;
    
    for (int i = 0; i < 6; i++)
    {
      this.walkers[i] = null;
      this.directions[i] = 0;
      this.timers[i] = 100.0F;
    }
    
    this.walkers = null;
    this.directions = null;
    this.timers = null;
  }
  
  private void resetReversed()
  {
    this.reversed = false;
  }
  
  /**
   * Fills only the first empty slot. When all six slots are taken, nothing happens.
   */
  private void spawn()
  {
    for (int i = 0; i < this.walkers.length; i++)
    {
      if (this.walkers[i] == null)
      {
        this.spawnCounter++;
        // spawnCounter is incremented before the test, so spawns alternate direction. Odd counts
        // get direction 0, which walks toward lower route indices, and even counts get direction
        // 1, which walks toward higher ones.
        if (this.spawnCounter % 2 == 0)
          this.directions[i] = 1;
        else
          this.directions[i] = 0;
        
        this.timers[i] = 100.0F;
        this.walkers[i] = new Car();
        this.walkers[i].type = Car.TYPE_TRAFFIC;
        
        int startIndex = this.player.startIndex;
        this.walkers[i].node = Constants.createNode(this.player.spawnKind);
        this.walkers[i].setTrackData(this.trackData);
        
        // Cars start four points past the player's start index, wrapping at the point count. For
        // example, start 18 on 20 points gives 2.
        int routeIndex = (startIndex + 4) % this.trackData.points.length;
        if (this.directions[i] == 0)
          this.walkers[i].angle += 180.0F;
        
        this.walkers[i].speed = 38.277515F;
        this.routeIndices[i] = routeIndex;
        
        float[] start = this.computeRoutePoint(i, this.routeIndices[i]);
        // Copied out because the next computeRoutePoint call overwrites the shared scratch array.
        this.anchors[i][0] = start[0];
        this.anchors[i][1] = start[1];
        
        float[] target = this.computeRoutePoint(i, routeIndex);
        this.walkers[i].setPositionXY(target[0], target[1]);
        
        float[] dir = MathUtil.tmp2b;
        dir[0] = target[0] - this.anchors[i][0];
        dir[1] = target[1] - this.anchors[i][1];
        
        MathUtil.normalize2D(dir);
        // atan2 gives radians, and multiplying by 57.29578 gives degrees. The two checks then
        // bring the angle into the range (-180, 180].
        this.walkers[i].angle = (MathUtil.atan2(dir[0], dir[1]) * 57.29578F);
        
        if (this.walkers[i].angle > 180.0F)
          this.walkers[i].angle -= 360.0F;
        if (this.walkers[i].angle <= -180.0F)
          this.walkers[i].angle += 360.0F;
        
        this.walkers[i].refresh();
        this.headings[i] = this.walkers[i].angle;
        
        // The collision slot handle is kept so the car can be removed from the collision world
        // later.
        this.slotIndices[i] = this.collisions.add(this.walkers[i]);
        return;
      }
    }
  }
  
  /**
   * Each car draws models[4], plus models[8] when it exists, at the car's position and angle.
   */
  public final void render(Graphics3D g)
  {
    for (int i = 0; i < this.walkers.length; i++)
    {
      if (this.walkers[i] != null)
      {
        Constants.drawModel(g, this.trackData.models[4], this.walkers[i].getPosition(), this.walkers[i].angle, false);
        if (this.trackData.models[8] != null)
          Constants.drawModel(g, this.trackData.models[8], this.walkers[i].getPosition(), this.walkers[i].angle, false);
      }
    }
  }
  
  public final void update(float dt)
  {
    this.elapsed += dt;
    
    int signal = this.player.signal;
    
    if (!this.reversed)
    {
      // Any change in the player's signal gives one chance, decided by randomBoolean, to spawn a
      // car. The first test covers a change to a non-zero value and the second a change back to
      // zero. In reversed mode no car is ever spawned.
      if (signal != 0 && signal != this.lastSignal && MathUtil.randomBoolean())
        this.spawn();
      
      if (signal == 0 && this.lastSignal != 0 && MathUtil.randomBoolean())
        this.spawn();
    }
    
    this.lastSignal = signal;
    
    for (int i = 0; i < this.walkers.length; i++)
    {
      if (this.walkers[i] != null)
      {
        // Cars below cruise speed gain 10 per second, so a single step can take them slightly past
        // it.
        if (this.walkers[i].speed < 38.277515F)
          this.walkers[i].speed += dt * 10.0F;
        
        float[] position = this.walkers[i].getPosition();
        float[] delta = MathUtil.tmp2b;
        float[] side = Constants.player.getRight();
        
        delta[0] = position[0] - side[0];
        delta[1] = position[1] - side[1];
        
        // The car position minus the player's getRight() value is projected onto getForward(). A
        // negative result puts the car behind the player along that axis.
        float forward = MathUtil.dot2D(delta, Constants.player.getForward());
        
        // drop walkers left behind the player, or past the end when running reversed
        if (forward < 0.0F && this.routeIndices[i] <= this.player.endIndex || this.reversed && this.routeIndices[i] - 1 >= this.player.endIndex)
        {
          this.walkers[i] = null;
          this.collisions.remove(this.slotIndices[i]);
          continue;
        }
        
        float dx = 0.0F;
        float dy = 0.0F;
        
        float[] headingVec = MathUtil.tmp3f;
        headingVec[0] = position[0] - this.anchors[i][0];
        headingVec[1] = position[1] - this.anchors[i][1];
        
        // The heading comes from the vector from anchor to car, converted to degrees and turned by
        // 90.
        this.headings[i] = (MathUtil.atan2(headingVec[0], headingVec[1]) * 57.29578F + 90.0F);
        
        this.timers[i] = 0.0F;
        this.walkers[i].angle = this.headings[i];
        float ang = this.walkers[i].angle;
        
        Transform rot = MathUtil.scratchTransform;
        rot.setIdentity();
        rot.postRotate(ang, 0.0F, 0.0F, 1.0F);
        // Rotating about z by the heading and taking the y axis gives a unit direction. Scaled by
        // speed times dt, it becomes this frame's step, and the car's own velocity times dt is
        // added to it.
        float[] yAxis = MathUtil.getYAxis(rot);
        
        float speed = this.walkers[i].speed * dt;
        this.walkers[i].offset[0] = yAxis[0] * speed;
        this.walkers[i].offset[1] = yAxis[1] * speed;
        
        this.walkers[i].offset[0] += this.walkers[i].velocity[0] * dt;
        this.walkers[i].offset[1] += this.walkers[i].velocity[1] * dt;
        
        position[0] += this.walkers[i].offset[0];
        position[1] += this.walkers[i].offset[1];
        
        ((Transformable)this.walkers[i].node).setTranslation(position[0], position[1], position[2]);
        this.walkers[i].refresh();
        
        dx = position[0] - this.anchors[i][0];
        dy = position[1] - this.anchors[i][1];
        
        float dist = MathUtil.sqrt(dx * dx + dy * dy);
        // Within 15 units of the anchor, the route index steps one point in the car's direction,
        // wrapping at the player's route point count, and a new anchor is computed from it.
        if (dist < 15.0F)
        {
          if (this.directions[i] == 0)
            this.routeIndices[i] -= 1;
          else
            this.routeIndices[i] += 1;
          
          this.routeIndices[i] = MathUtil.wrapIndex(this.routeIndices[i], this.player.routePoints.length);
          
          this.walkers[i].angle = this.headings[i];
          float[] newPoint = this.computeRoutePoint(i, this.routeIndices[i]);
          this.anchors[i][0] = newPoint[0];
          this.anchors[i][1] = newPoint[1];
        }
      }
    }
  }
  
  /**
   * Returns the route point shifted by 0.6 times the track scale along the y axis of a rotation.
   * The rotation angle points toward the neighbouring point (the previous one for direction 0, the
   * next otherwise), turned by 180 degrees. Any exception, such as an index out of range, gives
   * null.
   */
  private float[] computeRoutePoint(int index, int routeIndex)
  {
    try
    {
      float[] point = scratchPoint;
      point[0] = this.trackData.points[routeIndex][0];
      point[1] = this.trackData.points[routeIndex][1];
      
      int nextIndex = 0;
      
      if (this.directions[index] == 0)
        nextIndex = MathUtil.wrapIndex(routeIndex - 1, this.trackData.points.length);
      else
        nextIndex = MathUtil.wrapIndex(routeIndex + 1, this.trackData.points.length);
      
      MathUtil.tmp2b[0] = this.trackData.points[nextIndex][0] - point[0];
      MathUtil.tmp2b[1] = this.trackData.points[nextIndex][1] - point[1];
      
      float heading = MathUtil.atan2(MathUtil.tmp2b[0], MathUtil.tmp2b[1]);
      
      // heading is in radians, and multiplying by 180/pi gives degrees. For example, pi/2 gives
      // 90, plus 180 makes 270, which is then reduced to -90.
      float finalAngle = heading * 180.0F / 3.1415927F + 180.0F;
      if (finalAngle > 180.0F)
        finalAngle -= 360.0F;
      
      Transform rot = MathUtil.scratchTransform;
      rot.setIdentity();
      rot.postRotate(finalAngle, 0.0F, 0.0F, 1.0F);
      
      float[] yAxis = MathUtil.getYAxis(rot);
      
      float offset = this.trackData.scale * 0.6F;
      point[0] += yAxis[0] * offset;
      point[1] += yAxis[1] * offset;
      
      return point;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
