import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RMIDlet extends MIDlet {

	public void startApp() throws MIDletStateChangeException {
		if (Game.midlet == null) {
			Game.midlet = this;
			Game.handleCommand(1);
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Game.shutdown();
	}
}
