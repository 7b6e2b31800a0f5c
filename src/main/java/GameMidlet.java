import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    static Display display;
    public r gameScreen;    // core game scene
    static GameCanvas canvas; // full-screen canvas for input/rendering

    /**
     * Constructor that wires everything up
     */
    public GameMidlet() {

        
        new c();
		new h();


        // grab the display and set the canvas as current
        display = Display.getDisplay(this);
        // The canvas comes before the scene because its constructor sets GameCanvas.width, height
        // and the instance that resume() repaints.
        canvas = new GameCanvas(this);
        display.setCurrent(canvas);

        // create main scene and make it the canvas's screen
        gameScreen = new r(this);
        canvas.setScreen(gameScreen);

        // resume painting
        canvas.resume();
        
        // Light 0 is the display backlight, and 100 is its highest level.
        DeviceControl.setLights(0, 100);  // maximum brightness
    }

    public void startApp() {
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
    }
}
