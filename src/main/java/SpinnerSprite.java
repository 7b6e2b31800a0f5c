import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * Animated tile that cycles through frames of a 13-frame strip, in a direction chosen at random.
 */
class SpinnerSprite extends GameObject
{

    int frame = 0; // frame animation
    int step = 0; // animation step

    SpinnerSprite(World world, int xPos, int yPos, int dir)
    {
        phase = 4;
        this.world = world;
        bounds[0] = xPos;
        bounds[1] = yPos;
        bounds[2] = spinnerImage.getWidth()/13; // frame width
        bounds[3] = spinnerImage.getHeight(); // frame height
        bounds[4] = dir;
        world.add(this);
        // set random animation frame and step
        frame = StoryText.randomInt(11)+1;
        step = StoryText.randomInt(2);
        // A zero step would never advance the frame, so it becomes -1 and the spinner runs
        // backwards.
        if (step == 0)  step = -1;
    }


    // paint
    void paint(Graphics gr, DirectGraphics dg)
    {

        // avoid double paint in same frame
        if (lastFrame == world.frames) return;
        lastFrame = world.frames;

        saveClip(gr);

        // draw at local coordinates
        gr.setClip(getWorldX()-world.getViewX(),getWorldY()-world.getViewY(),bounds[2], bounds[3]);
        // Shifting the sheet left by frame widths inside the one-frame clip leaves only that frame
        // visible.
        gr.drawImage(spinnerImage, getWorldX() - world.getViewX() - frame*bounds[2], getWorldY() - world.getViewY(), Graphics.TOP | Graphics.LEFT);
        // increase frame counter
        frame += step;
        if (step > 0){
            // Forward play wraps 12 to 0 and shows frames 0..11; reverse wraps 0 to 12 and shows
            // 1..12, e.g. 1, then 0 becomes 12.
            frame -= ((frame == 12)?(12):0);
        } else {
            frame += ((frame == 0)?(12):0);
        }

        restoreClip(gr);

    }


}
