/**
 * Global settings; only the control mode lives here.
 */
public final class Settings
{
    // 2 would hide the steering bar; the game has one control mode
    public static int controlMode = 0;
}
