/*
 * Shows a static credits page over the menu ground image and returns to the menu on the right soft
 * key or 3. Every text is drawn twice: first in black, offset two pixels as a shadow, then in
 * colour on top.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// credits screen
class CreditsScreen extends Actor
{

    int frame = 0; // animation frame
    MenuScreen menu; // back target

    int width = 176;
    int height = 208;

    static final String[] creditLines = new String[] {"(c) Developer:",
                                                      "   devstudio.example",
                                                      "",
                                                      "",
                                                      "",
                                                      ""};


    // opened from menu
    CreditsScreen(MenuScreen prev)
    {
        frameInterval = 100;
        menu = prev;
    }

    // opened from game
    CreditsScreen(GameScreen prev)
    {
        frameInterval = 150;
        // Coming from the game, the back target is the shared MenuScreen.instance, not the game
        // screen passed in.
        menu = MenuScreen.instance;
    }


    protected void onKey(int keycode)
    {
        if (keycode == KEY_SOFT_RIGHT || keycode == KEY_3)
        {
            // go back to menu
            register(menu);
            // Makes the menu repaint its full logo background on its next render, not only the
            // label strip.
            menu.needsRedraw = true;
        }
        else if (keycode == KEY_SOFT_LEFT || keycode == KEY_1)
        {
            // Counts up by one per press and stays at 7 once reached.
            frame += frame == 7 ? 0 : 1;
        }
    }

    protected void render(Graphics gr)
    {
        gr.drawImage(MenuScreen.groundImage, 0, 0, 0);

        // draw credits
        gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        gr.setColor(0);
        // Six rows, one per creditLines entry, 16 pixels apart from y 60.
        for (int i = 0; i < 6; i++)
        {
            gr.drawString(creditLines[i], 22 , 60 + i*16 + 2 , 0);
        }
        gr.setColor(0x22ff22);
        for (int i = 0; i < 6; i++)
        {
            gr.drawString(creditLines[i], 20, 60 + i*16, 0);
        }

        // draw screen title
        gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        gr.setColor(0);
        // Centred on two thirds of the 176-pixel width, which is x 117.
        gr.drawString(Strings.labels[5], 2*width/3 + 2, 6, Graphics.HCENTER | Graphics.TOP);
        gr.setColor(0xffffff);
        gr.drawString(Strings.labels[5], 2*width/3, 4, Graphics.HCENTER | Graphics.TOP);
        // CMD button
        gr.drawImage(MenuScreen.buttonImage, this.width - 4, this.height - 6, Graphics.RIGHT | Graphics.BOTTOM);
        gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        gr.setColor(0);
        // The button is anchored by its bottom-right corner at (172, 202), and the back label is
        // centred at x 135 over it.
        gr.drawString(Strings.commands[0], 137,  this.height - 1 - 5, Graphics.HCENTER | Graphics.BOTTOM);
        gr.setColor(0xffffff);
        gr.drawString(Strings.commands[0], 135, this.height - 1 - 7, Graphics.HCENTER | Graphics.BOTTOM);
    }

}
