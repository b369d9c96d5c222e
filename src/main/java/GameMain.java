public final class GameMain
{
    // its class finds the MIDlet jar's resources in the host and in plain-JVM tests
    public static final GameMain GAME_URL = new GameMain();
}
