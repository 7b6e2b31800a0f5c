/*
 * A still 2x2 dot that is added to the world, never moves and ignores collisions.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Date;

import javax.microedition.lcdui.Graphics;

class ColorDot extends GameObject
{

    int size = 20;
    
    ColorDot(World world, int xPos, int yPos)
    {
        super(world, xPos, yPos);
        bounds[2] = 2;
        bounds[3] = 2;
        bounds[4] = 1;
        size = 50;
        spawnTime = new Date();
        world.add(this);
    }


    void update(GameObject obj)
    {
    }

    void paint(Graphics gr, DirectGraphics dg)
    {
        // 50*256*256*10 = 32768000 = 0x1F40000, and setColor ignores the top byte, so the dot is
        // drawn as 0xF40000.
        gr.setColor(size * 256 * 256 * 10);
        gr.fillArc(getWorldX() - world.getViewX(), getWorldY() - world.getViewY(),  bounds[2], bounds[3], 0, 360);
    }

    void collideWith(GameObject obj)
    {
        // don't collide
    }

}
