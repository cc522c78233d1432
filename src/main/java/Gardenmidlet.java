/*
 * Hosts the game: the canvas is built with the MIDlet, and startApp loads its images and starts
 * its threads before showing it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gardenmidlet extends MIDlet {

	GardenGameCanvas garden = new GardenGameCanvas();
	
	protected void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {

	}

	protected void startApp() {
		Display display = Display.getDisplay( this );
		garden.start();
		display.setCurrent(garden);
	}
}
