/*
 * Builds a projectile that World holds in its active list and draws from sprite strips. The
 * constructor sets kind, damage, bounds and heading, then registers the object. World updates it,
 * files it as a secondary collider because phase is 3, and paints it on the second effects pass
 * because bounds[4] is 1.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

class Mine extends Bullet
{
 Mine(World world, int x, int y, int direction, int kind, int flags)
 {
  // Reverses the index, so 0 becomes 2 and 2 becomes 0; every later use sees the reversed value.
  kind = 2 - kind;
  lastSpawn = GameScreen.now;
  variant = flags;
  phase = 3;
  this.world = world;
  spawnTime = GameScreen.now;
  this.kind = kind;
  speed = 15;
  // 2 - kind undoes the reversal: caller kind 2 gives 1 + 2*5 = 11, and caller kind 0 gives 1.
  damage = 1 + (2 - kind) * 5;
  hitRadius = 1;
  // The strip holds 16 frames, one per direction, so one frame is a sixteenth of the width.
  bounds[2] = Icons.rocketImages[kind][0].getWidth()/16;
  bounds[3] = Icons.rocketImages[kind][0].getHeight();
  bounds[0] = x - bounds[2]/2;
  bounds[1] = y - bounds[3]/2;
  bounds[4] = 1;
  this.fixedX = bounds[0]*scaleFactor;
  this.fixedY = bounds[1]*scaleFactor;
  this.angleIndex = direction;
  this.velocity = GameObject.directionToVector(this.angleIndex);
  world.insert(this, 0);
  if(flags == 0)
  {
   switch(kind)
   {
    case 0:{Sound.playRocket(1); break;}
    case 1:{Sound.playRocketAlt(1); break;}
    case 2:{Sound.playRocket3(1); break;}
   }
  }
 }
 
 void paint(Graphics g, DirectGraphics dg)
 {
	GameObject.saveClip(g);

	int fl = 0;
	int direction = angleIndex;
	
	// Each group of four directions shares one rotation: 0-3 none, 4-7 ROTATE_270, 8-11
	// ROTATE_180, 12-15 ROTATE_90.
	if(direction/4 == 1)
	{
	   fl = DirectGraphics.ROTATE_270;
	}
	else if(direction/4 == 2)
	{
	   fl = DirectGraphics.ROTATE_180;
	}
	else if(direction/4 == 3)
	{
	   fl = DirectGraphics.ROTATE_90;
	}
	
	
   if(kind < 2)
   {
	g.setClip(getWorldX() - world.getViewX() - 20,
  		              getWorldY() - world.getViewY() - 25,
		              bounds[2],
		              bounds[3]);

	dg.drawImage(Icons.rocketImages[kind][1 + direction%4],
		      getWorldX() - world.getViewX() - 20,
		      getWorldY() - world.getViewY() - 25,
		      Graphics.LEFT | Graphics.TOP,
		  fl);


	g.setClip(getWorldX() - world.getViewX() + Icons.offsets[kind][2 * direction],
  		              getWorldY() - world.getViewY() + Icons.offsets[kind][2 * direction + 1],
		              Icons.fireImage[0].getWidth(),
		              Icons.fireImage[0].getHeight()/2);

	// The clip shows half the fire image, and frames/4 % 2 shifts it up by half its height every
	// four frames, which swaps the halves.
	g.drawImage(Icons.fireImage[0],
		      getWorldX() - world.getViewX() + Icons.offsets[kind][2 * direction],
		      getWorldY() - world.getViewY()
		      - Icons.fireImage[0].getHeight()/2 * ((int) world.frames/4 % 2)
		      + Icons.offsets[kind][2 * direction + 1],
		      Graphics.LEFT | Graphics.TOP);
   }

   g.setClip(getWorldX() - world.getViewX(),
  		              getWorldY() - world.getViewY(),
		              bounds[2],
		              bounds[3]);

   // Shifting the strip left by direction frame widths puts frame number direction inside the
   // one-frame clip.
   g.drawImage(Icons.rocketImages[kind][0],
		      getWorldX() - world.getViewX() - direction * bounds[2],
		      getWorldY() - world.getViewY(),
		      Graphics.LEFT | Graphics.TOP);

   GameObject.restoreClip(g);
 }
}
