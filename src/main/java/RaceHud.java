/*
 * Lays out and draws the race HUD onto a MIDP Graphics. initLayout derives every panel, gauge,
 * minimap and text position from the Screen size and writes the 3D view rectangle back into Game.
 * startRace resets per-race state, and draw is then called once per frame. The setters
 * (setPosition, setSpeed, showMessage, startBonus, clearBonus) store values that draw reads on its
 * next call. draw keeps "drawn" copies of position, best time, health and indicators, repaints
 * those only when they change or fullRedraw is set, and repaints the panel only on every other
 * call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * HUD renderer for race gameplay.
 *
 * Call initLayout() once, startRace() before each race, then draw() per frame.
 */
public final class RaceHud
{
    // Top panel layout
    public static int panelLeftX;
    public static int panelLeftY;
    /**
     * Must be set before initLayout, which sizes timeSegmentX from it and places the health block
     * after the last segment.
     */
    public static int timeSegmentCount = 3;
    /**
     * Null until initLayout runs; draw indexes this and the other layout arrays, so initLayout
     * must come first.
     */
    public static int[] timeSegmentX = null;
    public static int timeSegmentY;
    public static int healthX;
    public static int healthY;
    public static int fillerCount;
    public static int[] fillerX = null;
    public static int fillerY;
    public static int elapsedTimeY;
    public static int bestTimeY;

    // Bottom panel layout
    public static int bottomTileCount;
    public static int[] bottomTileX = null;
    public static int bottomTileY;
    public static int bottomCornerX;
    public static int bottomCornerY;
    public static int gaugeLeftX;
    public static int gaugeX;
    public static int gaugeY;

    // Screen positions
    public static int messageX;
    public static int messageY;
    public static int bonusY;
    public static int positionX;
    public static int positionY;
    public static int speedTextX;
    public static int speedTextY;
    public static int gearTextX;
    public static int gearTextY;
    public static int firstIndicatorX;
    public static int firstIndicatorY;
    public static int secondIndicatorX;
    public static int secondIndicatorY;
    public static int thirdIndicatorX;
    public static int thirdIndicatorY;
    public static int minimapX;
    public static int minimapY;
    public static int minimapWidth;
    public static int minimapHeight;
    public static int steerBarY;
    public static int steerBarTileCount;
    public static int steerBarLeftX;
    public static int steerBarRightX;
    public static int steerBarScale;
    public static int steerMarkerX;
    public static int countdownX;
    public static int countdownY;
    public static int cornerIconX;
    public static int cornerIconY;

    // Sprite IDs of the rev counter segments
    public static final int[] revSprites = {151, 153, 154, 155, 156, 157, 158, 159, 160, 152};

    // Redraw state
    public static boolean fullRedraw = true;
    /**
     * The *On flags are set from outside; the matching *Drawn flags record what was last painted,
     * so draw repaints an indicator only when the two differ.
     */
    public static boolean firstIndicatorOn = false;
    public static boolean secondIndicatorOn = false;
    public static boolean thirdIndicatorOn = false;
    public static boolean firstIndicatorDrawn = false;
    public static boolean secondIndicatorDrawn = false;
    public static boolean thirdIndicatorDrawn = false;
    public static int lastHealth;
    /**
     * Reused by formatTime to avoid allocating a buffer per call; each call clears it first.
     */
    private static StringBuffer timeBuffer = new StringBuffer();
    public static int bestTime;
    private static int drawnBestTime;
    private static int gear = 0;
    /**
     * Counts down between painted panel frames; see draw.
     */
    private static int frameSkip = 0;
    public static int position = Game.opponentCount;
    public static int drawnPosition = Game.opponentCount;
    public static int racerCount = Game.opponentCount;
    /**
     * -1 means no centre message is shown.
     */
    private static int messageSprite = -1;
    private static int speed = 0;
    /**
     * Elapsed time at which the bonus text started floating; values of 0 or below mean it is not
     * floating.
     */
    private static int bonusStartTime = 0;
    private static int bonusAmount = 0;

    public static void initLayout()
    {
        panelLeftX = 0;
        panelLeftY = 0;
        timeSegmentX = new int[timeSegmentCount];
        for (int index = 0; index < timeSegmentCount; index++)
        {
            // Segments are 24 px wide starting at x 64, so three segments sit at 64, 88 and 112.
            timeSegmentX[index] = 64 + index * 24;
        }
        timeSegmentY = 0;
        // The health block follows the last segment: 64 + 24 * 3 = 136.
        healthX = 64 + 24 * timeSegmentCount;
        healthY = 0;
        // Filler tiles cover from 19 px past the health block to the right edge, with ceiling
        // division so the last tile may overhang. At width 240: 240 - 136 - 19 = 85, and 85 / 16 =
        // 5 with remainder 5, giving 6 tiles at x 155 to 235. The width must exceed 155 so that
        // fillerX[0], read below, exists.
        int fillerWidth = Screen.width - healthX - 19;
        fillerCount = fillerWidth / 16;
        if (fillerWidth % 16 != 0)
        {
            fillerCount++;
        }
        fillerX = new int[fillerCount];
        for (int index = 0; index < fillerCount; index++)
        {
            fillerX[index] = healthX + 19 + index * 16;
        }
        fillerY = 0;
        elapsedTimeY = 2;
        // With elapsedTimeY = 2 this puts the best time line at y 15.
        bestTimeY = 11 + elapsedTimeY + elapsedTimeY;
        // 27 px bottom tiles fill the width left of the 52 px corner, again rounded up. At width
        // 240: 188 / 27 = 6 with remainder 26, giving 7 tiles, and the last one runs under the
        // corner.
        bottomTileCount = (Screen.width - 52) / 27;
        if ((Screen.width - 52) % 27 != 0)
        {
            bottomTileCount++;
        }
        bottomTileX = new int[bottomTileCount];
        for (int index = 0; index < bottomTileCount; index++)
        {
            bottomTileX[index] = index * 27;
        }
        bottomTileY = Screen.height - 66;
        bottomCornerX = Screen.width - 52;
        bottomCornerY = Screen.height - 66;
        // Centres the 188 px gauge block in the area left of the corner; at width 240 this is 0,
        // so gaugeX is 69.
        gaugeLeftX = (Screen.width - 52 - 188) / 2;
        gaugeX = gaugeLeftX + 69;
        gaugeY = Screen.height - 62;
        Game.viewWidth = Screen.width;
        // The 3D view sits between the 35 px top panel and the 66 px bottom panel; a 320 px screen
        // gives a view height of 219.
        Game.viewHeight = Screen.height - 35 - 66;
        Game.viewTop = 35;
        if (Game.usesSteeringBar() && Settings.controlMode != 2)
        {
            // leave room for the steering bar
            Game.viewTop += 9;
            Game.viewHeight -= 9;
        }
        // Computed after the steering bar adjustment so the aspect ratio matches the final view
        // height.
        Game.viewAspect = (float) Game.viewWidth / Game.viewHeight;
        messageX = Game.viewWidth / 2;
        messageY = Game.viewTop + Game.viewHeight / 5;
        bonusY = Game.viewTop + 2 * (Game.viewHeight / 7);
        positionX = 3;
        positionY = 3;
        if (Game.viewWidth <= 320)
        {
            // On views up to 320 px wide, the 76 px indicator row is centred in the space right of
            // the first filler. At width 240: 155 + (240 - 155 - 76) / 2 = 159.
            firstIndicatorX = fillerX[0] + (Game.viewWidth - fillerX[0] - 76) / 2;
        }
        else
        {
            firstIndicatorX = fillerX[0];
        }
        firstIndicatorY = 31;
        secondIndicatorX = firstIndicatorX + 25;
        secondIndicatorY = firstIndicatorY;
        thirdIndicatorX = secondIndicatorX + 26;
        thirdIndicatorY = firstIndicatorY;
        // Fractional offsets from the gauge origin are truncated to whole pixels.
        speedTextX = (int) (gaugeX + 6.0927997F);
        speedTextY = (int) (gaugeY + 30.008F);
        gearTextX = (int) (gaugeX + 69.02F);
        gearTextY = (int) (gaugeY + 38.998F);
        minimapX = gaugeLeftX + 19;
        minimapY = gaugeY + 22;
        minimapWidth = 49;
        minimapHeight = 30;
        steerBarY = 35;
        // Steering bar background tiles are 9 px wide; the extra tile covers the remainder of the
        // division.
        steerBarTileCount = Game.viewWidth / 9 + 1;
        // The left half starts 111 px left of centre and the right half starts at the centre; draw
        // clamps the marker between steerBarLeftX and steerBarRightX + 112.
        steerBarLeftX = Game.viewWidth / 2 - 111;
        steerBarRightX = Game.viewWidth / 2;
        steerBarScale = 71;
        countdownX = Game.viewWidth / 2 - 12;
        countdownY = Game.viewTop + Game.viewHeight / 2;
        cornerIconX = Screen.width - 8 - 2;
        cornerIconY = Screen.height - 2;
    }

    // Formats milliseconds as m:ss.t
    private static String formatTime(int time)
    {
        // Example: 83456 ms gives tenths 4, seconds 23 and minutes 1, so "1:23.4". Minutes are not
        // wrapped, so 61 minutes shows as "61:00.0".
        int tenths = time / 100 % 10;
        int sec = time / 1000 % 60;
        int min = time / 60000;
        timeBuffer.setLength(0);
        timeBuffer.append(min);
        timeBuffer.append(':');
        // Pads seconds to two digits so that 5 s prints as "05".
        if (sec < 10)
        {
            timeBuffer.append('0');
        }
        timeBuffer.append(sec);
        timeBuffer.append('.');
        timeBuffer.append(tenths);
        return timeBuffer.toString();
    }

    public static int getElapsedTime()
    {
        return Game.elapsedTime;
    }

    public static void startRace()
    {
        // resetState counts opponents only; the next two lines overwrite that to include the
        // player.
        resetState();
        position = Game.opponentCount + 1;
        drawnPosition = Game.opponentCount + 1;
        // Control mode 2 shows 1 racer, or 2 in challenge mode; otherwise the count is the
        // opponents plus the player.
        if (Settings.controlMode == 2)
        {
            racerCount = Game.challengeMode ? 2 : 1;
        }
        else
        {
            racerCount = Game.opponentCount + 1;
        }
        gear = 0;
        frameSkip = 0;
        messageSprite = -1;
        speed = 0;
        // In challenge mode the best time shown is the challenge target; otherwise it is the
        // stored lap time for the current level.
        if (Game.challengeMode)
        {
            bestTime = Challenge.targetTime;
            return;
        }
        bestTime = Game.lapTimes[Constants.levelIndex];
    }

    public static void startBonus()
    {
        // draw treats a start time of 0 or below as "not floating", so a bonus started at elapsed
        // time 0 does not float.
        bonusStartTime = getElapsedTime();
    }

    public static void clearBonus()
    {
        // Stops the floating text and forgets the amount that draw keeps showing.
        bonusStartTime = -1;
        bonusAmount = 0;
    }

    private static void drawMinimap(Graphics graphics)
    {
        int waypoint = Constants.player.waypoint;
        graphics.setClip(minimapX, minimapY, minimapWidth, minimapHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(minimapX, minimapY, minimapWidth, minimapHeight);
        int centerX = minimapX + minimapWidth / 2;
        // 30 / 1.45 is about 20.7, which places the player about 20 px below the top and leaves
        // more of the map above.
        int centerY = (int) (minimapY + minimapHeight / 1.45F);
        TrackData track = Constants.player.trackData;
        float[] playerPos = Constants.player.getPosition();
        float angle = 180.0F - Constants.player.angle;
        float cosA = MathUtil.cosDeg(angle);
        float sinA = MathUtil.sinDeg(angle);
        int pointCount = track.points.length;
        // Only a window of 8 waypoints either side of the player's waypoint is drawn, clamped at
        // the start of the track.
        int first = waypoint - 8;
        int last = waypoint + 8;
        if (first < 0)
        {
            first = 0;
        }
        if (track.bounceWay == 1)
        {
            // For tracks with bounceWay 1 the window stops two points before the end; otherwise it
            // may reach pointCount, which wrapIndex folds to 0 to close the loop.
            if (last > pointCount - 2)
            {
                last = pointCount - 2;
            }
        }
        else
        {
            if (last > pointCount)
            {
                last = pointCount;
            }
            // While the player is behind their furthest waypoint after the lap has started, the
            // last 8 segments of the track are drawn instead of the normal window.
            if (Constants.player.furthestWaypoint > waypoint && Constants.player.lapStarted)
            {
                last = pointCount;
                first = pointCount - 8;
            }
        }
        // map coordinates are scaled down by 29 and rotated to the car's heading
        short[] point = track.points[MathUtil.wrapIndex(first, pointCount)];
        // The offset is truncated to int before dividing by 29, so a point 290 units away maps to
        // 10 px.
        int dx = (int) (point[0] - playerPos[0]) / 29;
        int dy = (int) (point[1] - playerPos[1]) / 29;
        // Rotates the offset by 180 minus the car angle so the map turns with the car's heading.
        int rotX = (int) (-dx * sinA - dy * cosA);
        int rotY = (int) (-dx * cosA + dy * sinA);
        int prevX = rotX + centerX;
        int prevY = rotY + centerY;
        graphics.setColor(5733311);
        for (int index = first; index < last; index++)
        {
            short[] nextPoint = track.points[MathUtil.wrapIndex(index + 1, pointCount)];
            int nextDx = (int) (nextPoint[0] - playerPos[0]) / 29;
            int nextDy = (int) (nextPoint[1] - playerPos[1]) / 29;
            int nextRotX = (int) (-nextDx * sinA - nextDy * cosA);
            int nextRotY = (int) (-nextDx * cosA + nextDy * sinA);
            int nextX = nextRotX + centerX;
            int nextY = nextRotY + centerY;
            graphics.drawLine(prevX, prevY, nextX, nextY);
            prevX = nextX;
            prevY = nextY;
        }
        // The finish line appears only once lap 1 has started, and on every later lap.
        if (Constants.player.lap == 1 && Constants.player.lapStarted || Constants.player.lap > 1)
        {
            // finish line across the track
            short[] finishPoint = track.points[track.finishIndex];
            short[] beforeFinish = track.points[MathUtil.wrapIndex(track.finishIndex - 1, track.points.length)];
            // tmp2c and tmp2d are shared MathUtil scratch vectors that receive the two opposite
            // normals of the segment ending at the finish point; the line reaches 150 units out
            // along each.
            MathUtil.tmp2c[0] = -(finishPoint[1] - beforeFinish[1]);
            MathUtil.tmp2c[1] = finishPoint[0] - beforeFinish[0];
            MathUtil.normalize2D(MathUtil.tmp2c);
            MathUtil.tmp2d[0] = finishPoint[1] - beforeFinish[1];
            MathUtil.tmp2d[1] = -(finishPoint[0] - beforeFinish[0]);
            MathUtil.normalize2D(MathUtil.tmp2d);
            int startDx = (int) (MathUtil.tmp2c[0] * 150.0F + finishPoint[0] - playerPos[0]) / 29;
            int startDy = (int) (MathUtil.tmp2c[1] * 150.0F + finishPoint[1] - playerPos[1]) / 29;
            int startRotX = (int) (-startDx * sinA - startDy * cosA);
            int startRotY = (int) (-startDx * cosA + startDy * sinA);
            int startX = startRotX + centerX;
            int startY = startRotY + centerY;
            int endDx = (int) (MathUtil.tmp2d[0] * 150.0F + finishPoint[0] - playerPos[0]) / 29;
            int endDy = (int) (MathUtil.tmp2d[1] * 150.0F + finishPoint[1] - playerPos[1]) / 29;
            int endRotX = (int) (-endDx * sinA - endDy * cosA);
            int endRotY = (int) (-endDx * cosA + endDy * sinA);
            int endX = endRotX + centerX;
            int endY = endRotY + centerY;
            graphics.setColor(16777215);
            graphics.drawLine(startX, startY, endX, endY);
        }
        graphics.setColor(16711680);
        for (int index = 0; index < Game.opponents.length; index++)
        {
            float[] opponentPos = Game.opponents[index].getPosition();
            int opponentDx = (int) (opponentPos[0] - playerPos[0]) / 29;
            int opponentDy = (int) (opponentPos[1] - playerPos[1]) / 29;
            graphics.fillRect((int) (-opponentDx * sinA - opponentDy * cosA) + centerX - 1, (int) (-opponentDx * cosA + opponentDy * sinA) + centerY - 1, 3, 3);
        }
        if (Game.ghostActive)
        {
            float[] ghostPos = Game.ghost.getPosition();
            int ghostDx = (int) (ghostPos[0] - playerPos[0]) / 29;
            int ghostDy = (int) (ghostPos[1] - playerPos[1]) / 29;
            graphics.fillRect((int) (-ghostDx * sinA - ghostDy * cosA) + centerX - 1, (int) (-ghostDx * cosA + ghostDy * sinA) + centerY - 1, 3, 3);
        }
        // The player marker is drawn last so it sits on top of the other markers.
        graphics.setColor(16776960);
        graphics.fillRect(centerX - 1, centerY - 1, 3, 3);
        // Restores the full-screen clip; without this, everything drawn after the minimap would be
        // clipped to the minimap box.
        graphics.setClip(0, 0, Screen.width, Screen.height);
    }

    public static void draw(Graphics graphics)
    {
        // The message, countdown and bonus text are drawn on every call, before the frame-skip
        // check.
        if (messageSprite != -1)
        {
            ResourceLoader.drawSprite(messageX, messageY, messageSprite, graphics);
        }
        int seconds;
        // The countdown shows only when the steering bar is in use and steerValue is below -1;
        // seconds is rounded, so 2600 ms shows 3, and 0 or below shows nothing.
        if (Game.usesSteeringBar() && Settings.controlMode != 2 && Game.steerValue < -1.0F && (seconds = (int) (Game.raceTimeMs / 1000.0F + 0.5F)) > 0)
        {
            Game.digitFont.drawString(countdownX, countdownY, Integer.toString(seconds), 0, graphics);
        }
        // Bonus text shows while the player is earning or while a started bonus is still floating.
        if (!Constants.player.earning && bonusStartTime <= 0)
        {
            bonusAmount = 0;
        }
        else
        {
            int bonus = Game.getBonus();
            // A bonus of 0 or less keeps the last positive amount, so the text stays readable
            // while it floats.
            if (bonus > 0)
            {
                bonusAmount = bonus;
            }
            String text = new StringBuffer().append("$").append(Integer.toString(bonusAmount)).toString();
            int textX = (Game.viewWidth - Game.moneyFont.stringWidth(text, 0)) / 2;
            int textY = bonusY;
            if (bonusStartTime > 0)
            {
                // the bonus text floats upwards after it was awarded
                textY -= getElapsedTime() - bonusStartTime >> 3;
            }
            // Once the text passes the top of the view, the float ends; the text is also hidden
            // while overlayTimer is positive.
            if (textY < Game.viewTop)
            {
                bonusStartTime = -1;
            }
            else if (Game.overlayTimer <= 0)
            {
                Game.moneyFont.drawString(textX, textY, text, 0, graphics);
            }
        }
        // The counter alternates: a painting call sets it to 2, the next call drops it to 1 and
        // returns early, and the call after that paints again. A full redraw always paints.
        if (frameSkip > 1)
        {
            frameSkip--;
            if (!fullRedraw) return;
        }
        frameSkip = 2;
        if (fullRedraw)
        {
            // Static panel pieces are repainted only on a full redraw, together with the racer
            // count, which setPosition forces to repaint by setting fullRedraw.
            for (int index = 0; index < bottomTileCount; index++)
            {
                ResourceLoader.drawSprite(bottomTileX[index], bottomTileY, 38, graphics);
            }
            ResourceLoader.drawSprite(bottomCornerX, bottomCornerY, 39, graphics);
            ResourceLoader.drawSprite(panelLeftX, panelLeftY, 42, graphics);
            for (int index = 0; index < timeSegmentCount; index++)
            {
                ResourceLoader.drawSprite(timeSegmentX[index], timeSegmentY, 43, graphics);
            }
            ResourceLoader.drawSprite(healthX, healthY, 44, graphics);
            for (int index = 0; index < fillerCount; index++)
            {
                ResourceLoader.drawSprite(fillerX[index], fillerY, 45, graphics);
            }
            ResourceLoader.drawSprite(gaugeX, gaugeY, 41, graphics);
            Game.smallFont.drawString(positionX + 24, positionY, Integer.toString(racerCount), 0, graphics);
            ResourceLoader.drawSprite(positionX + 24, positionY + 11, 147, graphics);
        }
        if (position != drawnPosition || fullRedraw)
        {
            // Clears the 24x25 position box before drawing the new digits over it.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(positionX, positionY, 24, 25);
            Game.digitFont.drawString(positionX, positionY, Integer.toString(position), 0, graphics);
            drawnPosition = position;
        }
        for (int index = 0; index < timeSegmentCount; index++)
        {
            // Sprite 19 is painted over the time segments on every painted frame, under the
            // elapsed time text.
            ResourceLoader.drawSprite(timeSegmentX[index], timeSegmentY, 19, graphics);
        }
        // When the best time changes, the segments are repainted with sprite 43 and the best time
        // text is redrawn.
        if (bestTime != drawnBestTime || fullRedraw)
        {
            for (int index = 0; index < timeSegmentCount; index++)
            {
                ResourceLoader.drawSprite(timeSegmentX[index], timeSegmentY, 43, graphics);
            }
            Game.smallFont.drawString(timeSegmentX[0], bestTimeY, formatTime(bestTime), 0, graphics);
            drawnBestTime = bestTime;
        }
        Game.timeFont.drawString(timeSegmentX[0], elapsedTimeY, formatTime(Game.elapsedTime), 0, graphics);
        if (Constants.player.health != lastHealth || fullRedraw)
        {
            // Damage overlays build up: health 2 draws sprite 148, health 1 adds 149, and health 0
            // adds 150. Any other value draws nothing but is still recorded as drawn.
            if (Constants.player.health == 2)
            {
                ResourceLoader.drawSprite(healthX, healthY, 148, graphics);
            }
            else if (Constants.player.health == 1)
            {
                ResourceLoader.drawSprite(healthX, healthY, 148, graphics);
                ResourceLoader.drawSprite(healthX, healthY, 149, graphics);
            }
            else if (Constants.player.health == 0)
            {
                ResourceLoader.drawSprite(healthX, healthY, 148, graphics);
                ResourceLoader.drawSprite(healthX, healthY, 149, graphics);
                ResourceLoader.drawSprite(healthX, healthY, 150, graphics);
            }
            lastHealth = Constants.player.health;
        }
        if (firstIndicatorOn != firstIndicatorDrawn || fullRedraw)
        {
            if (firstIndicatorOn)
            {
                ResourceLoader.drawSprite(firstIndicatorX, firstIndicatorY, 169, graphics);
            }
            else
            {
                ResourceLoader.drawSprite(firstIndicatorX, firstIndicatorY, 170, graphics);
            }
            firstIndicatorDrawn = firstIndicatorOn;
        }
        if (secondIndicatorOn != secondIndicatorDrawn || fullRedraw)
        {
            if (secondIndicatorOn)
            {
                ResourceLoader.drawSprite(secondIndicatorX, secondIndicatorY, 171, graphics);
            }
            else
            {
                ResourceLoader.drawSprite(secondIndicatorX, secondIndicatorY, 172, graphics);
            }
            secondIndicatorDrawn = secondIndicatorOn;
        }
        if (thirdIndicatorOn != thirdIndicatorDrawn || fullRedraw)
        {
            if (thirdIndicatorOn)
            {
                ResourceLoader.drawSprite(thirdIndicatorX, thirdIndicatorY, 163, graphics);
            }
            else
            {
                ResourceLoader.drawSprite(thirdIndicatorX, thirdIndicatorY, 164, graphics);
            }
            thirdIndicatorDrawn = thirdIndicatorOn;
        }
        if (Game.usesSteeringBar() && Settings.controlMode != 2)
        {
            if (fullRedraw)
            {
                for (int index = 0; index < steerBarTileCount; index++)
                {
                    ResourceLoader.drawSprite(index * 9, steerBarY, 16, graphics);
                }
            }
            ResourceLoader.drawSprite(steerBarLeftX, steerBarY, 17, graphics);
            ResourceLoader.drawSprite(steerBarRightX, steerBarY, 18, graphics);
            // The marker moves 71 px per unit of steerValue from the centre; at width 240 a value
            // of 0.5 gives 120 + 35 = 155, clamped to the bar ends.
            steerMarkerX = Game.viewWidth / 2 + (int) (steerBarScale * Game.steerValue);
            if (steerMarkerX < steerBarLeftX)
            {
                steerMarkerX = steerBarLeftX;
            }
            else if (steerMarkerX > steerBarRightX + 112)
            {
                steerMarkerX = steerBarRightX + 112;
            }
            ResourceLoader.drawSprite(steerMarkerX, steerBarY, 15, graphics);
        }
        drawMinimap(graphics);
        ResourceLoader.drawSprite(gaugeLeftX, gaugeY, 40, graphics);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(speedTextX, speedTextY, 36, 11);
        // The raw speed is scaled by 2.09, made absolute, and converted from km/h to mph with
        // 0.6213712 unless Game.useKmh is set.
        int rawSpeed = (int) (speed * 2.09F);
        int displaySpeed = rawSpeed < 0 ? -rawSpeed : rawSpeed;
        if (!Game.useKmh)
        {
            displaySpeed = (int) (displaySpeed * 0.6213712F);
        }
        String speedText;
        // Pads to three digits, so 7 shows as "007" and 42 as "042"; values of 1000 or more print
        // four digits into the 36 px box.
        if (displaySpeed < 10)
        {
            speedText = new StringBuffer().append("00").append(displaySpeed).toString();
        }
        else if (displaySpeed < 100)
        {
            speedText = new StringBuffer().append("0").append(displaySpeed).toString();
        }
        else
        {
            speedText = new StringBuffer().append("").append(displaySpeed).toString();
        }
        Game.timeFont.drawString(speedTextX, speedTextY, speedText, 0, graphics);
        ResourceLoader.drawSprite(gaugeX, gaugeY, 161, graphics);
        // gear is zero-based internally and shown one-based.
        Game.timeFont.drawString(gearTextX, gearTextY, Integer.toString(gear + 1), 0, graphics);
        // Lit segments are speed divided by the current gear's top speed, times 10, truncated: 60
        // of 100 lights 6. The result is capped at 9 and floored at 0, so reversing shows none.
        // gear must be a valid index into gearTopSpeeds.
        float revRatio = speed / Constants.player.gearTopSpeeds[gear];
        float revCount = (int) (revRatio * revSprites.length);
        if (revCount >= revSprites.length) revCount = 9.0F;
        if (revCount < 0.0F) revCount = 0.0F;
        for (int index = 0; index < (int) revCount; index++)
        {
            ResourceLoader.drawSprite(gaugeX, gaugeY, revSprites[index], graphics);
        }
        if (fullRedraw)
        {
            ResourceLoader.drawSprite(cornerIconX, cornerIconY, 89, graphics);
        }
        fullRedraw = false;
    }

    private static void resetState()
    {
        // startRace overwrites position and drawnPosition straight after this call.
        position = Game.opponentCount;
        drawnPosition = Game.opponentCount;
        bestTime = 0;
        drawnBestTime = 0;
        bonusStartTime = -1;
        bonusAmount = 0;
        speed = 0;
        gear = 0;
        frameSkip = 0;
        firstIndicatorOn = false;
        secondIndicatorOn = false;
        thirdIndicatorOn = false;
        firstIndicatorDrawn = false;
        secondIndicatorDrawn = false;
        thirdIndicatorDrawn = false;
        // Forces the next draw to repaint the whole HUD for the new race.
        fullRedraw = true;
    }

    public static void setPosition(int newPosition, int newRacerCount)
    {
        position = newPosition;
        // The racer count is drawn only during a full redraw, so a change to it forces one;
        // position is tracked separately through drawnPosition.
        if (racerCount != newRacerCount)
        {
            fullRedraw = true;
        }
        racerCount = newRacerCount;
    }

    public static void setSpeed(int newSpeed, int newGear)
    {
        // The stored values are read by draw for the speed text, the gear digit and the rev
        // segments.
        speed = newSpeed;
        gear = newGear;
    }

    public static void showMessage(int message)
    {
        // Codes 1 to 4 pick a centre message sprite and 0 clears it; any other code leaves the
        // current message unchanged.
        switch (message)
        {
            case 0:
                messageSprite = -1;
                return;
            case 1:
                messageSprite = 167;
                return;
            case 2:
                messageSprite = 165;
                return;
            case 3:
                messageSprite = 166;
                return;
            case 4:
                messageSprite = 168;
                break;
            default:
                break;
        }
    }
}
