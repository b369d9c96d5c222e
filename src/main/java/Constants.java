/*
 * Runs one race from loading to results. start loads the level and builds the player plus either a
 * single pace car (when Game.mode is 2) or the opponent field, and adds every car to one collision
 * world. After a 2000 ms countdown, each update steers the player from the held keys, drives the
 * computer cars, moves and collides all racers, advances them along the racing line, re-sorts for
 * the player's place and counts laps until end writes the results into Game and saves. draw clears
 * the view, renders the world, the cars and the traffic, then the HUD. The static fields are read
 * by other classes; Feedback uses player and vibrateOn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

// the race screen and the race's static switches
public final class Constants extends Screen
{
    /**
     * The racer the keys steer; release sets it to null, and update then returns at once.
     */
    public static Orderable player;
    public static boolean vibrateOn = true;
    /**
     * Picks the TrackData, the Game.lapTimes slot and the difficulty band.
     */
    public static int levelIndex;
    public static boolean newGame;
    public static boolean levelStarted;
    public static boolean returnToGame;
    // the challenge's pace car got ahead of the player
    public static boolean finished;
    // 0 won, 1 lost
    public static int trackMode;
    public static float tiltAdjust;
    public static float offsetAdjust;
    public static float difficultyScale = 1.0F;
    public static Image2D hudImageOne;
    public static Image2D hudImageTwo;
    /**
     * The race ends once player.lap passes this, that is after the third full lap; reaching lap 3
     * shows the final-lap message.
     */
    public static final int laps = 3;

    // up, down, left, right held
    private static final boolean[] keys = new boolean[ 5 ];
    /**
     * Shared by every drawModel call and reset to identity each time, so only one draw may use it
     * at a time.
     */
    private static final Transform drawTransform = new Transform();

    /**
     * The music passed to start, played again when the pause menu opens.
     */
    private int menuMusic;
    private TrackData track;
    private Orderable[] racers;
    private CollisionWorld collisions;
    private WalkerSpawner traffic;
    private CameraController camera;
    /**
     * Milliseconds left before the race starts; until then update only moves the camera.
     */
    private int countdown;
    /**
     * Milliseconds until the current HUD message is cleared to message 0.
     */
    private int messageTime;
    /**
     * Game.elapsedTime when the player's current lap began.
     */
    private int lapStart;
    /**
     * Fastest full lap of this race in ms; 0 means no lap is complete yet.
     */
    private int bestLap;
    /**
     * The player's place at the last sort, where 1 is the leader.
     */
    private int rank;
    /**
     * 0 while racing; after end it counts down in ms, then becomes -1 once command 16 is queued,
     * so the command is sent only once.
     */
    private int endDelay;

    public Constants()
    {
        screenType = 2;
    }

    // the pace car of a challenge drives without rubber band and start delay
    public static boolean isAssistEnabled()
    {
        return Game.mode == 2;
    }

    public static int getDifficulty()
    {
        // Integer division gives bands of four levels: levelIndex 9 gives 2.
        return levelIndex / 4;
    }

    /**
     * Builds an empty Group tagged with kind as its user ID, scaled to a tenth and raised to
     * 3.125, the same height place gives each car. place uses kind 0 for the player, 1 for
     * opponents and 2 for the pace car.
     */
    public static Group createNode( final int kind )
    {
        final Group node = new Group();
        node.setUserID( kind );
        node.setScale( 0.1F , 0.1F , 0.1F );
        node.setTranslation( 0.0F , 0.0F , 3.125F );
        return node;
    }

    /**
     * Composes translate, then rotate about z by angle in degrees, then an optional mirror in x. A
     * null model draws nothing.
     */
    public static void drawModel( final Graphics3D g , final Node model , final float[] position , final float angle , final boolean mirrored )
    {
        if( model == null )
        {
            return;
        }
        drawTransform.setIdentity();
        drawTransform.postTranslate( position[ 0 ] , position[ 1 ] , position[ 2 ] );
        drawTransform.postRotate( angle , 0.0F , 0.0F , 1.0F );
        if( mirrored )
        {
            drawTransform.postScale( -1.0F , 1.0F , 1.0F );
        }
        g.render( model , drawTransform );
    }

    /**
     * If loading the sound, the level or the track throws, the error is logged and start returns
     * before any car is built or levelLoaded is set.
     */
    public final void start( final int music )
    {
        menuMusic = music;
        try
        {
            MenuController.loadSoundForLevel( levelIndex );
            LevelLoader.load( levelIndex );
            track = new TrackData( levelIndex );
        }
        catch( Exception e )
        {
            DebugLog.logException( e , "level " + levelIndex );
            return;
        }
        Game.levelLoaded = true;
        // Challenge mode is on only when Game.mode is 2, the same test isAssistEnabled uses.
        Game.challengeMode = Game.mode == 2;
        RaceHud.initLayout();
        collisions = new CollisionWorld( 12 );
        player = new Orderable();
        player.routePoints = track.points;
        place( player , 0 , 0 );
        if( Game.challengeMode )
        {
            // The pace car uses grid slot 2 with no opponents. It becomes Game.ghost, so update
            // drives it and draw gives it model 2. The time to beat is the stored best lap for
            // this level.
            final Car2 pace = new Car2();
            pace.autoDrive = true;
            pace.maxSpeed = 66.0F;
            place( pace , 2 , 2 );
            Game.opponents = new Car2[ 0 ];
            Game.ghost = pace;
            Game.ghostActive = true;
            racers = new Orderable[]{ player , pace };
            Challenge.targetTime = Game.lapTimes[ levelIndex ];
        }
        else
        {
            Game.opponents = new Car2[ Game.opponentCount ];
            Game.ghost = null;
            Game.ghostActive = false;
            racers = new Orderable[ Game.opponentCount + 1 ];
            racers[ 0 ] = player;
            for( int i = 0; i < Game.opponentCount; i++ )
            {
                Game.opponents[ i ] = new Car2();
                // Opponents get faster with slot and difficulty: opponent 1 on level 5 (difficulty
                // 1) gets 64 + 4 + 4 = 72.
                Game.opponents[ i ].maxSpeed = 64.0F + 4.0F * i + 4.0F * getDifficulty();
                // Opponents fill grid slots 1 up to opponentCount, after the player in slot 0.
                place( Game.opponents[ i ] , i + 1 , 1 );
                racers[ i + 1 ] = Game.opponents[ i ];
            }
        }
        // The traffic shares the race's collision world, player and track.
        traffic = new WalkerSpawner();
        traffic.collisions = collisions;
        traffic.player = player;
        traffic.trackData = track;
        try
        {
            camera = new CameraController( player );
        }
        catch( Exception e )
        {
            // If the camera fails, start returns before the HUD, timers and rank are reset.
            DebugLog.logException( e , "camera" );
            return;
        }
        camera.attach( track );
        // Places the camera once with zero elapsed time, as update does during the countdown.
        camera.update( 0.0F , true );
        RaceHud.startRace();
        RaceHud.clearBonus();
        RaceHud.showMessage( 1 );
        Game.elapsedTime = 0;
        Game.bonus = 0;
        Game.steerValue = 0.0F;
        finished = false;
        countdown = 2000;
        bestLap = 0;
        // The starting place becomes the baseline, so the overtaking bonus counts only places
        // gained after the start.
        rank = sortRacers();
        endDelay = 0;
        // Drops any keys still marked held from the menu.
        clear( keys );
    }

    /**
     * The grid slot supplies x, y and heading. index and waypoint start at the finish point, so
     * the first move from that point to the next one counts as lap 1 in Orderable.advanceIndex.
     */
    private void place( final Orderable car , final int slot , final int kind )
    {
        car.node = createNode( kind );
        car.setTrackData( track );
        final short[] spot = track.grid[ slot ];
        car.angle = spot[ 2 ];
        car.setPosition( spot[ 0 ] , spot[ 1 ] , 3.125F );
        car.refresh();
        car.index = track.finishIndex;
        car.waypoint = track.finishIndex;
        car.advanceIndex();
        collisions.add( car );
    }

    private static void clear( final boolean[] held )
    {
        for( int i = 0; i < held.length; i++ )
        {
            held[ i ] = false;
        }
    }

    /**
     * Clearing the keys keeps a key released during the pause from staying held when the race
     * returns.
     */
    public static void stop()
    {
        clear( keys );
    }

    public static void resume()
    {
        clear( keys );
        RaceHud.fullRedraw = true;
    }

    // the race is over: the menus' resources come back
    public static void reset()
    {
        finished = false;
        Game.ghostActive = false;
        MenuController.loadCoreResources();
    }

    /**
     * Each part is disposed only if it was built, so release also works after a start that failed
     * midway. The opponents become an empty array rather than null, so loops over Game.opponents
     * still run.
     */
    public final void release()
    {
        if( camera != null )
        {
            camera.detach();
            camera.release();
        }
        if( traffic != null )
        {
            traffic.clear();
        }
        if( collisions != null )
        {
            collisions.dispose();
        }
        camera = null;
        traffic = null;
        collisions = null;
        track = null;
        racers = null;
        player = null;
        Game.opponents = new Car2[ 0 ];
        Game.ghost = null;
    }

    /**
     * Keys 1 to 4 set held flags at the same index (slot 0 is never used). Key 6 pauses only while
     * endDelay is 0, so it is ignored once the race has ended.
     */
    public final void handleKey( final int key )
    {
        if( key >= 1 && key <= 4 )
        {
            keys[ key ] = true;
        }
        else if( key == 6 && endDelay == 0 )
        {
            // pause: the pause menu, with the menus' resources and music
            clear( keys );
            Game.subState = 1;
            Game.subFlag = 0;
            MenuController.loadCoreResources();
            Sound.play( menuMusic , -1 );
            // Opens screen 41, the pause list built by Menu.getLabel.
            AppController.setScreen( Menu.getLabel( 41 ) , false );
        }
    }

    public final void releaseKey( final int key )
    {
        if( key >= 1 && key <= 4 )
        {
            keys[ key ] = false;
        }
    }

    public final void setActive( final boolean active )
    {
        RaceHud.fullRedraw = true;
    }

    /**
     * The order matters. Steering and driving set speeds, move applies them, and collisions are
     * resolved before the indices advance, so lap counting and sorting use resolved positions.
     */
    public final void update( final int ms )
    {
        if( player == null )
        {
            return;
        }
        final float dt = ms / 1000.0F;
        // At 16 ms a frame, a 1000 ms message is cleared on the 63rd frame.
        if( messageTime > 0 && ( messageTime -= ms ) <= 0 )
        {
            RaceHud.showMessage( 0 );
        }
        if( countdown > 0 )
        {
            // When the countdown crosses zero, message 2 shows for 1000 ms. The frame still
            // returns, so race time starts counting on the next frame.
            if( ( countdown -= ms ) <= 0 )
            {
                RaceHud.showMessage( 2 );
                messageTime = 1000;
            }
            camera.update( dt , true );
            return;
        }
        Game.elapsedTime += ms;
        drivePlayer( dt );
        for( int i = 0; i < Game.opponents.length; i++ )
        {
            drive( Game.opponents[ i ] , dt );
        }
        if( Game.ghost != null )
        {
            drive( Game.ghost , dt );
        }
        for( int i = 0; i < racers.length; i++ )
        {
            move( racers[ i ] , dt );
        }
        collisions.resolveCollisions();
        traffic.update( dt );
        // The lap before advancing is kept so a finish-line crossing during this frame can be
        // detected below.
        final int playerLap = player.lap;
        for( int i = 0; i < racers.length; i++ )
        {
            racers[ i ].advanceIndex();
        }
        camera.update( dt , false );
        final int place = sortRacers();
        // Gaining places while racing adds 50 per place: going from 4th to 2nd adds 100.
        if( place < rank && endDelay == 0 )
        {
            // an overtaking bonus
            Game.bonus += 50 * ( rank - place );
            RaceHud.startBonus();
        }
        rank = place;
        player.earning = rank == 1 && Game.bonus > 0;
        RaceHud.setPosition( rank , racers.length );
        // Picks the first gear whose top speed is not exceeded, capped at the last gear. At speed
        // 40, gears 0 (20) and 1 (35) are exceeded, so gear 2 is shown.
        int gear = 0;
        while( gear < player.gearTopSpeeds.length - 1 && player.speed > player.gearTopSpeeds[ gear ] )
        {
            gear++;
        }
        RaceHud.setSpeed( (int) player.speed , gear );
        // After end, the cars still move and sort, but the lap logic is skipped until the results
        // command is sent.
        if( endDelay != 0 )
        {
            if( endDelay > 0 && ( endDelay -= ms ) <= 0 )
            {
                endDelay = -1;
                AppController.enqueue( 16 , this );
            }
            return;
        }
        // Only crossings after the first one close a timed lap. If lap 1 starts at 5000 ms and lap
        // 2 at 47000 ms, the lap time is 42000.
        if( player.lap > playerLap && player.lap > 1 )
        {
            final int lapTime = Game.elapsedTime - lapStart;
            if( bestLap == 0 || lapTime < bestLap )
            {
                bestLap = lapTime;
            }
        }
        if( player.lap > playerLap )
        {
            lapStart = Game.elapsedTime;
            if( player.lap == laps )
            {
                RaceHud.showMessage( 3 );
                messageTime = 2000;
            }
        }
        // Ends on lap 4 (all three laps done) or when the pace car has got ahead.
        if( player.lap > laps || finished )
        {
            end();
        }
    }

    // sorts the racers, the leader first, and gives the player's place
    private int sortRacers()
    {
        // The place is found by scanning for the player, which start always puts in racers, so the
        // loop ends.
        MathUtil.sort( racers );
        int place = 1;
        while( racers[ place - 1 ] != player )
        {
            place++;
        }
        return place;
    }

    // the results go into Game and, after a moment, command 16 shows them
    private void end()
    {
        // A challenge is won unless the pace car finished first; a race is won only in first
        // place.
        final boolean won = Game.challengeMode ? !finished : rank == 1;
        trackMode = won ? 0 : 1;
        Game.raceTime = Game.elapsedTime;
        Game.racePosition = rank;
        Game.raceCount = racers.length;
        // Keeps the lowest non-zero best lap per level. A later challenge on this level uses it as
        // its time to beat.
        if( bestLap > 0 && ( Game.lapTimes[ levelIndex ] == 0 || bestLap < Game.lapTimes[ levelIndex ] ) )
        {
            Game.lapTimes[ levelIndex ] = bestLap;
        }
        // The best time is kept in whole seconds and only for a completed race: 95400 ms is stored
        // as 95.
        if( player.lap > laps && ( Game.bestTime == 0 || Game.elapsedTime / 1000 < Game.bestTime ) )
        {
            Game.bestTime = Game.elapsedTime / 1000;
        }
        // In mode 0, race time adds to the total. Winning the furthest open level moves
        // currentLevel on by one.
        if( Game.mode == 0 )
        {
            Game.totalTime += Game.elapsedTime / 1000;
            if( won && levelIndex == Game.currentLevel )
            {
                Game.currentLevel++;
                if( Game.currentLevel >= MenuController.levelNameIds.length )
                {
                    // the whole career won: every track opens
                    Game.unlocked[ 3 ] = true;
                }
            }
        }
        Game.subState = 5;
        Game.subFlag = 1;
        Game.dirty = true;
        Game.save();
        // The player brakes to a stop while the results wait 1500 ms.
        player.setActive( false );
        RaceHud.showMessage( 4 );
        messageTime = 0;
        endDelay = 1500;
    }

    private void drivePlayer( final float dt )
    {
        final Orderable car = player;
        // Braking after the race takes priority over the up key, which takes priority over down.
        // With no key held, the car coasts at half of baseValues[1].
        if( car.braking )
        {
            car.speed -= car.baseValues[ 2 ] * dt;
        }
        else if( keys[ 1 ] )
        {
            car.speed += car.getAcceleration() * dt;
        }
        else if( keys[ 2 ] )
        {
            car.speed -= car.baseValues[ 2 ] * dt;
        }
        else
        {
            car.speed -= car.baseValues[ 1 ] * 0.5F * dt;
        }
        // off the track the car is slower
        final float top = Math.abs( car.lateral ) > track.halfWidth ? car.maxSpeed * 0.4F : car.maxSpeed;
        if( car.speed > top )
        {
            car.speed -= car.baseValues[ 2 ] * dt;
            // Above the cap the car brakes, and snaps to the cap if this step lands just below it.
            // With cap 32, speed 33, braking 60 and dt 0.05, speed becomes 30, then is set to 32.
            if( car.speed < top && car.speed > top - car.baseValues[ 2 ] * dt )
            {
                car.speed = top;
            }
        }
        car.speed = MathUtil.clamp( car.speed , 0.0F , car.maxSpeed );
        // Turning runs at 90 degrees a second, scaled by speed over 20 and clamped to 1. A car at
        // speed 10 turns 45 degrees a second, and a stopped car does not turn.
        final float turn = 90.0F * dt * MathUtil.clamp01( car.speed / 20.0F );
        float steer = 0.0F;
        if( keys[ 3 ] && !car.braking )
        {
            car.angle += turn;
            steer = -1.0F;
        }
        // With left and right both held, the angle changes cancel out and steer ends as 1.
        if( keys[ 4 ] && !car.braking )
        {
            car.angle -= turn;
            steer = 1.0F;
        }
        // The HUD steer value eases toward the target: at dt 0.05 it closes 40% of the gap each
        // frame.
        Game.steerValue += ( steer - Game.steerValue ) * MathUtil.clamp01( 8.0F * dt );
        // Once the crash recoil from Feedback runs out, shaking is cleared so a new crash can
        // register.
        if( car.recoil > 0.0F && ( car.recoil -= dt ) <= 0.0F )
        {
            car.shaking = false;
        }
    }

    private static void drive( final Car2 car , final float dt )
    {
        car.updateScale( dt , player );
        car.updateSpeed( dt );
        // delay counts down in seconds.
        car.delay -= dt;
    }

    // moves a car along its heading and by its knock, which dies away
    private static void move( final Orderable car , final float dt )
    {
        final Transform rotation = MathUtil.scratchTransform;
        rotation.setIdentity();
        rotation.postRotate( car.angle , 0.0F , 0.0F , 1.0F );
        // Forward is the y axis of the heading rotation; the knock velocity is added on top of it.
        final float[] forward = MathUtil.getYAxis( rotation );
        car.offset[ 0 ] = forward[ 0 ] * car.speed * dt + car.velocity[ 0 ] * dt;
        car.offset[ 1 ] = forward[ 1 ] * car.speed * dt + car.velocity[ 1 ] * dt;
        final float[] p = car.getPosition();
        car.setPositionXY( p[ 0 ] + car.offset[ 0 ] , p[ 1 ] + car.offset[ 1 ] );
        // At dt 0.05 the knock keeps 85% each frame; at dt of 1/3 second or more it stops at once.
        final float damping = MathUtil.clamp01( 1.0F - 3.0F * dt );
        car.velocity[ 0 ] *= damping;
        car.velocity[ 1 ] *= damping;
        car.refresh();
    }

    public final void draw( final Graphics g )
    {
        // Nothing is drawn until a track is loaded.
        if( track == null )
        {
            return;
        }
        // the stand-in renderer draws nothing: the view is cleared to sky and ground
        g.setClip( 0 , Game.viewTop , Game.viewWidth , Game.viewHeight );
        g.setColor( 0x6090D0 );
        g.fillRect( 0 , Game.viewTop , Game.viewWidth , Game.viewHeight / 2 );
        g.setColor( 0x506040 );
        // The sky fills the top half and the ground the rest, so an odd view height gives the
        // ground the extra row.
        g.fillRect( 0 , Game.viewTop + Game.viewHeight / 2 , Game.viewWidth , Game.viewHeight - Game.viewHeight / 2 );
        final Graphics3D g3d = Graphics3D.getInstance();
        try
        {
            // The finally block releases the bound target even if rendering throws.
            g3d.bindTarget( g );
            g3d.setViewport( 0 , Game.viewTop , Game.viewWidth , Game.viewHeight );
            g3d.render( track.world );
            // Model 3 is drawn at the camera position.
            drawModel( g3d , track.models[ 3 ] , camera.getPosition() , 0.0F , false );
            for( int i = 0; i < racers.length; i++ )
            {
                // The player uses model 0, the ghost model 2 and every other racer model 1.
                drawModel( g3d , track.models[ racers[ i ] == player ? 0 : ( racers[ i ] == Game.ghost ? 2 : 1 ) ] , racers[ i ].getPosition() , racers[ i ].angle , false );
            }
            traffic.render( g3d );
        }
        finally
        {
            g3d.releaseTarget();
        }
        // The clip is widened to the full screen so the HUD can draw outside the 3D view.
        g.setClip( 0 , 0 , Screen.width , Screen.height );
        RaceHud.draw( g );
    }
}
