import javax.microedition.lcdui.Display;

public final class Feedback
{
    // a crash of the player: it loses health once a crash and the phone vibrates when that is on
    public static void onCrash( final boolean player )
    {
        final Orderable car = Constants.player;
        if( !player || car == null || car.shaking )
        {
            return;
        }
        car.shaking = true;
        car.recoil = 1.0F;
        if( car.health > 0 )
        {
            car.health--;
        }
        if( Constants.vibrateOn )
        {
            Display.getDisplay( AppController.midlet ).vibrate( 200 );
        }
    }
}
