public final class Challenge
{
    // the time the HUD shows to beat in a challenge, in ms
    public static int targetTime = 0;
}
