import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    static Display display;
    public SplashScreen splashScreen;    // first screen: logo, then the menu
    static MainCanvas canvas; // full-screen canvas for input/rendering

    /**
     * Constructor that wires everything up
     */
    public GameMidlet() {

        
        new StoryText();
		new Sound();


        // grab the display and set the canvas as current
        display = Display.getDisplay(this);
        // The canvas comes before the scene because its constructor sets MainCanvas.screenWidth, screenHeight
        // and the instance that resume() repaints.
        canvas = new MainCanvas(this);
        display.setCurrent(canvas);

        // create the splash screen and make it the canvas's screen
        splashScreen = new SplashScreen(this);
        canvas.setCurrentScreen(splashScreen);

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
