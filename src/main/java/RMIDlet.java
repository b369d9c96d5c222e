/*
 * Connects the MIDlet lifecycle to AppController: the first start registers this instance and
 * sends command 1, and destruction calls shutdown.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RMIDlet extends MIDlet {

	public void startApp() throws MIDletStateChangeException {
		// startApp runs again on resume, so this check limits setup to the first start.
		if (AppController.midlet == null) {
			AppController.midlet = this;
			AppController.handleCommand(1);
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		AppController.shutdown();
	}
}
