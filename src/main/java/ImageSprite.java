/*
 * Draws one fixed image from galaxyFrames at its wrapped position relative to the view. Its bounds
 * are sized to that image, and it is placed in the world when built.
 */
import javax.microedition.lcdui.Graphics;

class ImageSprite extends GameObject {
    int imageIndex;
    ImageSprite(World w, int gX, int gY, int damage, int imageIndex) {
        this.world = w;
        this.imageIndex = imageIndex;
        bounds[0] = gX;
        bounds[1] = gY;
        bounds[2] = galaxyFrames[this.imageIndex].getWidth();
        bounds[3] = galaxyFrames[this.imageIndex].getHeight();
        bounds[4] = damage;
        w.place(this);
    }

    void paint(Graphics g) {
    	// Marks it as drawn this frame, for intersectsWrapped.
    	lastFrame = world.frames;
        g.drawImage(galaxyFrames[imageIndex], (getWorldX() - world.getViewX()), (getWorldY() - world.getViewY()), 0);
    }

}
