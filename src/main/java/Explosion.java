/*
 * Models a destructible target. applyDamage lowers health and arms either a small hit effect or a
 * destruction effect, and each later paint moves that effect on one step until its timer runs out.
 * paintSprite draws the body frame and the hit effect, and paint adds the health bar and the
 * destruction effect. update sets phase 6 once health is gone, and otherwise plots a radar dot.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

class Explosion extends GameObject {
	long lastFrame = -1;
	int effectState = 0;
	int effectX = 0;
	int effectY = 0;
	int effectTimer = 0;
	
	Explosion(World w, int posX, int posY, int h, int n, int v) {
		this.variant = v;
		this.phase = 5;
		this.world = w;
		this.type = n;
		// Health grows with type: type 2 gets 6 * 5 = 30.
		this.health = this.maxHealth = 6 * ( 3 + n);
		bounds[0] = posX;
		bounds[1] = posY;
		// Types 4 and 5 use the whole image as one frame, and the other types split the image into
		// three equal frames.
		if (n == 4 || n == 5)
			bounds[2] = buildImages[n].getWidth();
		else
			bounds[2] = buildImages[n].getWidth() / 3;
		bounds[3] = buildImages[n].getHeight();
		bounds[4] = h;
		w.add(this);
	}

    void paint(Graphics g, DirectGraphics g2d) {
    	paintSprite(this, g);
    	if (this.variant != 3 && this.health > 0) {
			GameObject.drawHealthBar(this.health, this.maxHealth, variant, (getWorldX() - world.getViewX()), (getWorldY() - world.getViewY()) - 1, bounds[2] - 1, bounds[3] - 1, g);	
		}
    	if (this.effectState == 2) {
    		this.saveClip(g);
    		// frameRects holds four values per frame: x, y, width and height. The timer
    		// starts at 9, so the frames run from 4 down to 0.
    		int frame = effectTimer / 2;
			// Centres the current frame rectangle on the target's on-screen centre, then shifts
			// the sheet by the frame's source offset so that only that frame shows in the clip.
			int effX = (getWorldX() - world.getViewX()) - frameRects[frame * 4 + 2]/2 + bounds[2] / 2;
			int effY = (getWorldY() - world.getViewY()) - frameRects[frame * 4 + 3]/2 + bounds[3] / 2;
			g.setClip(effX, effY, frameRects[frame * 4 + 2], frameRects[frame * 4 + 3]);								
			effX -= frameRects[frame * 4];
			effY -= frameRects[frame * 4 + 1];
			g.drawImage(effectImages[1], effX, effY, 0);
			effectTimer--;
			if (effectTimer <=0) {
				effectState = 0;
			}
			this.restoreClip(g);
    	}
	}
	static void paintSprite(Explosion sprite, Graphics g) {
		// Draws at most once per world frame.
		if (sprite.lastFrame == sprite.world.frames)
			return;
		sprite.lastFrame = sprite.world.frames;
		sprite.saveClip(g);
		g.setClip(sprite.getWorldX() - sprite.world.getViewX(), sprite.getWorldY() - sprite.world.getViewY(), sprite.bounds[2], sprite.bounds[3]);
		int frame = 0;
		// Frame 1 shows below two thirds health, except for types 4 and 5. With maxHealth 30,
		// health 19 gives 28 < 30, but health 20 gives 30. At zero health both tests pass, which
		// gives frame 2.
		if (sprite.type != 4 && sprite.type != 5 && 3 * sprite.health / 2 < sprite.maxHealth) {
			frame++;
		}
		if (sprite.health <= 0) {
			frame++;
		}
		g.drawImage(buildImages[sprite.type], sprite.getWorldX() - sprite.world.getViewX() - frame * sprite.bounds[2], sprite.getWorldY() - sprite.world.getViewY(),
					Graphics.TOP | Graphics.LEFT);
		
		if (sprite.effectState == 1) {
			frame = sprite.effectTimer /2;
			int effX = sprite.getWorldX() - sprite.world.getViewX() + sprite.effectX;
			int effY = sprite.getWorldY() - sprite.world.getViewY() + sprite.effectY;
			g.setClip(effX, effY, effectImages[0].getWidth() / 3, effectImages[0].getHeight());
			// From timer 5, the columns shown over five paints are 0, 0, 1, 1, 2.
			g.drawImage(effectImages[0], effX - (2-frame) * (effectImages[0].getWidth() / 3), effY, Graphics.TOP | Graphics.LEFT);
			sprite.effectTimer--;
			if (sprite.effectTimer <=0) {
				sprite.effectState = 0;
			}
		}
		restoreClip(g);
		
	}
	
	void update(GameObject sprite) {
		if (this.health <= 0) { this.phase = 6; return; }
		GameScreen.radarGraphics.setColor(0x99FFBB);
		// A 3 by 3 dot placed 13 px in, plus one pixel per 25 px from the view origin: a centre
		// 500 px right of that origin lands at x 33.
		GameScreen.radarGraphics.fillRect(13+(this.getCenterX() - world.getViewX())/25, 13+(this.getCenterY() - world.getViewY())/25, 3, 3);
	}
	
	void applyDamage(int damage) {
		// Damage after destruction is ignored, so each target counts down spawnCounter only once.
		if (this.health <=0)
			return;
		this.health -= damage;
		if (this.health > 0) {
			this.effectX = StoryText.randomInt(this.bounds[2] - effectImages[0].getWidth()/3);
			this.effectY = StoryText.randomInt(this.bounds[3] - effectImages[0].getHeight());
			this.effectTimer = 5;
			this.effectState = 1;
		} else {
			if (Map.stage == 9) {
				Map.spawnCounter--;
			}
			Sound.playBoom(1);
			this.effectX = this.bounds[2] / 2;
			this.effectY = this.bounds[3] / 2;
			this.effectTimer = 9;
			this.effectState = 2;
		}			
	}
}
