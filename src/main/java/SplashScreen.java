/*
 * Shows the logo image for one frame. On the next render it loads the text strings, switches to a
 * new MenuScreen and plays the start sound. The constructor restores the sound setting from
 * storage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// logo splash screen
class SplashScreen extends Actor
{

    int frame = 0; // frame counter

    SplashScreen(GameMidlet midlet)
    {
        Sound.enabled = HighScoreScreen.load_settings();

        frameInterval = 0;
        this.midlet = midlet;
    }

    protected void onKey(int index)
    {
    }

    protected void render(Graphics gr)
    {

        if (frame == 1)
        {
            // load strings
            Strings.loadTexts();
            register(new MenuScreen());
            Sound.playStart(1);
            return;
        }
        try
        {
            gr.drawImage(Image.createImage("/icons/logo1.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        frame++;
    }
}
