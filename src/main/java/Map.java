/*
 * Runs a ten-stage mission game in two phases: setting up a stage over a series of numbered build
 * steps, then handling scripted events on every frame. enterStage loads an asset group for the
 * step, resets the timer and the event counters, and then dispatches through loadStage to that
 * stage's spawn method. That method builds the background world, the play world, the player, the
 * scenery and the enemies, keyed on the step index. Step 9 of every stage points sprites[0] at the
 * player, builds a new EntityUpdater and pre-runs the play world. On each paint, canAdvance is
 * asked once whether an event's trigger holds and once whether that event is already handled. The
 * first event that is triggered and not handled is drawn by renderStage; if there is none, a
 * normal frame runs. The stage, the counters, the flags, the sprites table and the game screen are
 * all kept in static fields that these methods share.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores each new Map in the static instance, and nearly all state is static.
 * Setup and the per-frame event logic therefore see the same arrays through any Map object.
 */
class Map {

   /**
    * Current stage, 0 to 9. loadStage uses it to choose a spawn method, and paint, renderStage and
    * canAdvance use it to choose that stage's event table. paint and paintFrame also apply their
    * own rules for stages 3, 8 and 9.
    */
   static int stage;
   /**
    * Per-event scratch counters. Slot 0 counts intro frames. Slots 2 and 6 are first-call guards
    * for the message events. Slot 5 counts boss-entry frames. Slot 8 holds the number of spawns
    * left in stages 1 and 8. Slot 9 is a one-shot guard shared by the failure splash and the stage
    * 8 timer.
    */
   static int[] counters = new int[20];
   /**
    * Slots 0 to 9 are cleared on every enterStage call, together with counters and stageDone.
    */
   static boolean[] stepFlags = new boolean[20];
   /**
    * Returned by canAdvance as the "already handled" answer for some events: slot 0 for stages 0
    * and 2, and slot 5 for stage 4, which updateBossEntry sets once its animation ends.
    */
   static boolean[] stageDone = new boolean[20];
   /**
    * Holds the most recently constructed Map.
    */
   static Map instance;

   /**
    * Stage 3 reach flags, indexed 1 to 9 to match sprites[1..9]. paint sets one when the player
    * comes within 150 of that anchor, and event 4 needs all nine. Step 0 of stages 3 to 9 clears
    * them.
    */
   static boolean[] collected = new boolean[10];
   /**
    * Table of the objects that the event checks read. Slot 0 is the player from step 9 onward, and
    * the other slots hold mission targets or tracked enemies. Its size depends on the stage (10,
    * 20, 50 or 100), and it is handed to the EntityUpdater built at step 9.
    */
   static GameObject[] sprites;
   /**
    * Built at step 9 of each stage over that stage's sprites array. enterStage sets its paused
    * flag before any step runs, so it must already exist on the very first call.
    */
   static EntityUpdater updater;
   /**
    * Stamped at the end of every spawn call, whichever step ran.
    */
   static Date setupTime;
   /**
    * Stamped at the start of each paint call.
    */
   static Date frameTime;
   /**
    * Play-world size used by every stage except 4, which builds an 8448 by 9984 world from local
    * values. updateBossEntry still places its target from these fields during stage 4.
    */
   int worldWidth = 6336;
   int worldHeight = 7488;

   /**
    * Stage 9 tally: reset at step 0, set to 9 at step 4 and raised by one for every enemy placed
    * there. Event 11 fires when it reads zero.
    */
   static int spawnCounter = 0;
   /**
    * Set by each enterStage call. Every spawn and event method reaches the worlds, the player, the
    * timer and the key state through it.
    */
   static GameScreen gameScreen;
   /**
    * Set on the first intro step; lastFrame is restamped on each later intro frame that draws the
    * label.
    */
   Date startTime;
   Date lastFrame;

   /**
    * Registers this object as the shared instance. A later Map replaces it.
    */
   Map() {
      instance = this;
   }

   /**
    * Performs one build step of a stage. It loads the resource group tied to the step, restarts
    * the game timer, records the stage, clears the first ten event slots and blanks the radar, and
    * only then runs loadStage. Each spawn method indexes sprites and worlds created at earlier
    * steps, so the steps of one stage are expected in increasing order, with step 0 first and step
    * 9 last.
    */
   void enterStage(GameScreen screen, int stageIndex, int assetIndex) {
      // Steps 1 to 5 each load one resource group before the stage work. Splitting setup over ten
      // calls therefore also splits asset loading, and other step numbers load nothing here.
      if (assetIndex == 1) {
         new Icons();
      }
      if (assetIndex == 2) {
         Icons.loadCargoAndBuilds();
      }
      if (assetIndex == 3) {
         Icons.loadTurrets();
      }
      if (assetIndex == 4) {
         Sound.loadSounds();
      }
      if (assetIndex == 5) {
         Strings.reloadTexts();
      }

      gameScreen = screen;
      // The timer restarts on every step, so getElapsed counts from the last step that ran. That
      // value drives the time-window events and the values stored in elapsedTimes.
      gameScreen.resetTimer();
      stage = stageIndex;

      // Only slots 0 to 9 are reset, and every slot this class reads is below 10. Because the
      // reset runs on every step, a counter set by a spawn method (such as counters[8] in stage 1)
      // survives only if it is set on the final step.
      for (int i = 0; i < 10; ++i) {
         counters[i] = 0;
         stepFlags[i] = false;
         stageDone[i] = false;
      }

      // Paints the 60 by 60 radar image black before the new stage draws into it.
      gameScreen.radarGraphics.setColor(0);
      gameScreen.radarGraphics.fillRect(0, 0, 60, 60);
      // updater is read here, before loadStage runs, so it must already be non-null. Each stage's
      // step 9 replaces it with a new EntityUpdater over the new sprites array.
      updater.paused = false;
      // An exception from any spawn step is printed and swallowed, so enterStage returns normally
      // and later steps still run on whatever was built.
      try {
         loadStage(stageIndex, assetIndex);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Applies the per-stage settings that depend on the step and then hands the step to the spawn
    * method for the stage. It repeats the stage assignment, so calling it directly also updates
    * the event tables that paint uses.
    */
   void loadStage(int stageIndex, int assetIndex) {
      stage = stageIndex;
      // Step 1 picks the galaxy image group by integer division. Stages 0 to 2 load group 0,
      // stages 3 to 5 group 1 and stages 6 to 8 group 2, while stage 9 loads group 1 instead of 3.
      if (assetIndex == 1) {
         if (stageIndex != 9) {
            Icons.loadGalaxy(stageIndex / 3);
         } else {
            Icons.loadGalaxy(1);
         }
      }
      // Step 9 runs after the spawn method has created the player at step 2 or 3, and the health
      // grows by 60 per stage. For example, stage 4 gives 600 + 4 * 60 = 840. The last stage gets
      // a flat 40000.
      if (assetIndex == 9) {
         if (stageIndex != 9) {
            gameScreen.player.health = 600 + stageIndex * 60;
            gameScreen.player.maxHealth = 600 + stageIndex * 60;
         } else {
            gameScreen.player.health = 40000;
            gameScreen.player.maxHealth = 40000;
         }
      }
      // A stage index outside 0 to 9 matches no case, so such a step spawns nothing.
      switch (stageIndex) {
         case 0 -> spawnEntities(assetIndex);
         case 1 -> spawnIntroEntities(assetIndex);
         case 2 -> spawnWave(assetIndex);
         case 3 -> spawnFormation(assetIndex);
         case 4 -> spawnGrid(assetIndex);
         case 5 -> spawnRing(assetIndex);
         case 6 -> spawnSwarm(assetIndex);
         case 7 -> spawnChase(assetIndex);
         case 8 -> spawnBoss(assetIndex);
         case 9 -> spawnFinale(assetIndex);
      }
   }

   /**
    * Stage 0 setup. Step 0 sizes sprites to 10 and step 1 builds the play world. Step 3 places the
    * player at the centre plus 40 enemies in four clusters, step 4 tiles the background, steps 5
    * to 8 place one target each, and step 9 wires everything up. Step 2 does nothing in this
    * stage.
    */
   void spawnEntities(int assetIndex) {
      switch (assetIndex) {
         case 0 -> {
            // Step 0 must come first. It allocates sprites, which later steps index into, and the
            // background world worlds[0], which steps 4 and 9 fill.
            sprites = new GameObject[10];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);
         }
         // The play world worlds[1] must exist before the player and enemies are created in it.
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 3 -> {
            // The player starts at the world centre, (3168, 3744) with the default size.
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 0);
            gameScreen.player.phase = 1;

            // Each loop places 10 enemies around a point set as fifths of the world, with integer
            // division. This first cluster centres on (6336 / 5, 7488 / 5) = (1267, 1497), and the
            // later ones on (2534, 5990), (3801, 2995) and (5068, 5990), each offset by
            // randomInt(1000) - 500 on both axes.
            for (int i = 0; i < 10; ++i) {
               new Tank(gameScreen.worlds[1], worldWidth * 1 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 1 / 5 + StoryText.randomInt(1000) - 500, 1, 1);
            }

            for (int i = 0; i < 10; ++i) {
               new Tank(gameScreen.worlds[1], worldWidth * 2 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 4 / 5 + StoryText.randomInt(1000) - 500, 1, 1);
            }

            for (int i = 0; i < 10; ++i) {
               new Tank(gameScreen.worlds[1], worldWidth * 3 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 2 / 5 + StoryText.randomInt(1000) - 500, 1, 1);
            }

            for (int i = 0; i < 10; ++i) {
               new Tank(gameScreen.worlds[1], worldWidth * 4 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 4 / 5 + StoryText.randomInt(1000) - 500, 1, 1);
            }
         }
         // The 12 by 12 tiles step 88 across and 104 down, so they cover 12 * 88 = 1056 by 12 *
         // 104 = 1248, exactly the size of the background world built at step 0.
         case 4 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         // The four targets must sit in slots 5 to 8, because canAdvance ends stage 0 when their
         // summed health drops to zero or below.
         case 5 -> sprites[5] = new Explosion(gameScreen.worlds[1], worldWidth * 1 / 4 + StoryText.randomInt(1000) - 500, worldHeight * 1 / 4 + StoryText.randomInt(1000) - 500, 0, 1, 1);
         case 6 -> sprites[6] = new Explosion(gameScreen.worlds[1], worldWidth * 2 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 4 / 5 + StoryText.randomInt(1000) - 500, 0, 1, 1);
         case 7 -> sprites[7] = new Explosion(gameScreen.worlds[1], worldWidth * 3 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 2 / 5 + StoryText.randomInt(1000) - 500, 0, 1, 1);
         case 8 -> sprites[8] = new Explosion(gameScreen.worlds[1], worldWidth * 4 / 5 + StoryText.randomInt(1000) - 500, worldHeight * 4 / 5 + StoryText.randomInt(1000) - 500, 0, 1, 1);
         // Step 9 scatters 200 background objects at random positions inside the 1056 by 1248
         // background world. This same closing sequence appears at step 9 of every stage.
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            // Slot 0 must hold the player before the updater is built and before paint starts
            // reading sprites[0].health for the failure event.
            sprites[0] = gameScreen.player;
            // Stage 0 unlocks only ammo slot 0; later stages set more of the six slots, up to all
            // of them in stage 9.
            int[] ammo = new int[]{1, 0, 0, 0, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            updater = new EntityUpdater(gameScreen, sprites);
            // The view is square in width, using screenHeight for both width and height, and is
            // shifted down 15 while being 30 shorter. For example, with screenHeight 208 and the
            // player centre at (3200, 3760), the view starts at (3200 - 104, 3760 + 15 - 104) =
            // (3096, 3671), sized 208 by 178.
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            // Pre-runs the play world for 16 updates, incrementing frames after each one, so the
            // first drawn frame already shows a settled world.
            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      // Requests a collection after every step, since each step can allocate many objects, and
      // stamps setupTime.
      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 1 setup. It is laid out like stage 0, but the play world starts paused, the target in
    * sprites[1] gets 400 health, and step 6 builds a fortified ring around it. Step 9 also arms
    * the 40-spawn budget that drives events 1 and 2.
    */
   void spawnIntroEntities(int assetIndex) {
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[20];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);
         }
         case 1 -> {
            gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
            // The play world is created paused; the player and scenery are added to it in later
            // steps.
            gameScreen.worlds[1].paused = true;
         }
         case 3 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 4 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 5 -> {
            // This target at the centre is checked by stage 1's failure event, which fires if it
            // or the player reaches zero health.
            sprites[1] = new Explosion(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 3, 0);
            sprites[1].health = 400;
            sprites[1].maxHealth = 400;
         }
         case 6 -> {
            // The ring around the centre uses offsets of 150. Five objects sit at (-150, -150),
            // (150, -150), (-150, 0), (150, 0) and (0, 150), and three spinners fill (0, -150),
            // (-150, 150) and (150, 150).
            int spreadX = 150;
            int spreadY = 150;
            new Explosion(gameScreen.worlds[1], worldWidth / 2 - spreadX, worldHeight / 2 - spreadY, 0, StoryText.randomInt(2), 3);
            new Explosion(gameScreen.worlds[1], worldWidth / 2 + spreadX, worldHeight / 2 - spreadY, 0, StoryText.randomInt(2), 3);
            new Explosion(gameScreen.worlds[1], worldWidth / 2 - spreadX, worldHeight / 2, 0, StoryText.randomInt(2), 3);
            new Explosion(gameScreen.worlds[1], worldWidth / 2 + spreadX, worldHeight / 2, 0, StoryText.randomInt(2), 3);
            new Explosion(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2 + spreadY, 0, StoryText.randomInt(2), 3);
            new SpinnerSprite(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2 - spreadY, 0);
            new SpinnerSprite(gameScreen.worlds[1], worldWidth / 2 - spreadX, worldHeight / 2 + spreadY, 0);
            new SpinnerSprite(gameScreen.worlds[1], worldWidth / 2 + spreadX, worldHeight / 2 + spreadY, 0);

            // With i from 0 to 2, the x offset 2 * 150 * (i - 1) gives -300, 0 and 300 on the rows
            // 300 above and below the centre. Adding the two turrets at (-300, 0) and (300, 0)
            // completes an outer ring of eight.
            for (int i = 0; i < 3; ++i) {
               new TurretSprite(gameScreen.worlds[1], worldWidth / 2 + 2 * spreadX * (i - 1), worldHeight / 2 - 2 * spreadY, 0, 3);
               new TurretSprite(gameScreen.worlds[1], worldWidth / 2 + 2 * spreadX * (i - 1), worldHeight / 2 + 2 * spreadY, 0, 3);
            }

            new TurretSprite(gameScreen.worlds[1], worldWidth / 2 - 2 * spreadX, worldHeight / 2, 0, 3);
            new TurretSprite(gameScreen.worlds[1], worldWidth / 2 + 2 * spreadX, worldHeight / 2, 0, 3);
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            int[] ammo = new int[]{1, 0, 0, 0, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }

            // counters[8] is the number of enemies updateSpawns may still add. It is set here on
            // the final step so that no later enterStage reset clears it, and event 2 fires once
            // it reaches zero.
            counters[8] = 40;
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 2 setup. Step 2 creates the player and step 3 the background tiles (the reverse of
    * stage 0's order), and step 4 builds a central base whose core is sprites[1]. Steps 5 to 8
    * each build an outpost whose core goes into sprites[2] to sprites[5]. Event 3 ends the stage
    * when those four cores' summed health reaches zero.
    */
   void spawnWave(int assetIndex) {
      int spreadX = 150;
      int spreadY = 150;
      int explosionSpreadX = 150;
      int explosionSpreadY = 150;
      // The count is drawn again on every call, so each outpost step gets its own enemy count of
      // randomInt(10) + 2.
      int enemyCount = StoryText.randomInt(10) + 2;
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[20];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);
         }
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 2 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            // The central core, sprites[1], is read by stage 2's failure event alongside the
            // player.
            sprites[1] = new Explosion(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 3, 0);
            int centerX = 150;
            int centerY = 150;
            new Explosion(gameScreen.worlds[1], worldWidth / 2 - centerX, worldHeight / 2 - centerY, 0, StoryText.randomInt(2), 0);
            new Explosion(gameScreen.worlds[1], worldWidth / 2 + centerX, worldHeight / 2 - centerY, 0, StoryText.randomInt(2), 0);
            new Explosion(gameScreen.worlds[1], worldWidth / 2 - centerX, worldHeight / 2, 0, StoryText.randomInt(2), 0);
            new Explosion(gameScreen.worlds[1], worldWidth / 2 + centerX, worldHeight / 2, 0, StoryText.randomInt(2), 0);
            new Explosion(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2 + centerY, 0, StoryText.randomInt(2), 0);
            new SpinnerSprite(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2 - centerY, 0);
            new SpinnerSprite(gameScreen.worlds[1], worldWidth / 2 - centerX, worldHeight / 2 + centerY, 0);
            new SpinnerSprite(gameScreen.worlds[1], worldWidth / 2 + centerX, worldHeight / 2 + centerY, 0);

            for (int i = 0; i < 3; ++i) {
               new TurretSprite(gameScreen.worlds[1], worldWidth / 2 + 2 * centerX * (i - 1), worldHeight / 2 - 2 * centerY, 0, 0);
               new TurretSprite(gameScreen.worlds[1], worldWidth / 2 + 2 * centerX * (i - 1), worldHeight / 2 + 2 * centerY, 0, 0);
            }

            new TurretSprite(gameScreen.worlds[1], worldWidth / 2 - 2 * centerX, worldHeight / 2, 0, 0);
            new TurretSprite(gameScreen.worlds[1], worldWidth / 2 + 2 * centerX, worldHeight / 2, 0, 0);
         }
         // First outpost, at (6336 / 6, 7488 / 7) = (1056, 1069). It uses the same five-object and
         // three-spinner layout as the central base, without turrets.
         case 5 -> {
            int half = 150;
            int spacing = 150;
            int centerX = worldWidth * 1 / 6;
            int centerY = worldHeight * 1 / 7;
            sprites[2] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

            // Scatters the step's enemy count within an offset of randomInt(400) - 200 of the
            // outpost centre.
            for (int k = 0; k < enemyCount; ++k) {
               new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, 1, 1);
            }
         }
         // Second outpost, at (6336 * 4 / 7, 1069) = (3620, 1069). Multiplying before dividing
         // keeps the fraction: 25344 / 7 = 3620.
         case 6 -> {
            int half = 150;
            int spacing = 150;
            int centerX = worldWidth * 4 / 7;
            int centerY = worldHeight * 1 / 7;
            sprites[3] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

            for (int k = 0; k < enemyCount; ++k) {
               new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, 1, 1);
            }
         }
         // Third outpost, at (1056, 7488 * 5 / 6) = (1056, 6240).
         case 7 -> {
            int half = 150;
            int spacing = 150;
            int centerX = worldWidth * 1 / 6;
            int centerY = worldHeight * 5 / 6;
            sprites[4] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

            for (int k = 0; k < enemyCount; ++k) {
               new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, 1, 1);
            }
         }
         // Fourth outpost, at (6336 * 5 / 7, 7488 * 5 / 7) = (4525, 5348). Its core fills
         // sprites[5], the last slot that event 3 sums.
         case 8 -> {
            int half = 150;
            int spacing = 150;
            int centerX = worldWidth * 5 / 7;
            int centerY = worldHeight * 5 / 7;
            sprites[5] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
            new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
            new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

            for (int k = 0; k < enemyCount; ++k) {
               new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, 1, 1);
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            // Stage 2 adds 99 to ammo slot 3.
            int[] ammo = new int[]{1, 0, 0, 99, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 3 setup. Step 4 builds nine fortified anchors stored in sprites[1..9], and step 5
    * scatters twenty more objects. Progress comes from visiting every anchor, which paint tracks
    * in collected.
    */
   void spawnFormation(int assetIndex) {
      int spreadX = 150;
      int spreadY = 150;
      int explosionSpreadX = 150;
      int explosionSpreadY = 150;
      // A single count per call, drawn with randomInt(6), is used for every anchor at step 4.
      int enemyCount = StoryText.randomInt(6);
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[20];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            // Clears the reach flags so that a replayed stage starts with no anchors visited.
            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 2 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            // Anchor cells on an 8 by 9 grid over the world; each pair is (column, row).
            int[][] anchors = new int[][]{{2, 2}, {2, 8}, {3, 5}, {4, 3}, {4, 6}, {5, 1}, {6, 4}, {6, 7}, {7, 6}};

            for (int i = 0; i < 9; ++i) {
               int center = 150;
               int spacing = 150;
               // The product comes before the division so no precision is lost. For example,
               // anchor {3, 5} lands at (3 * 6336 / 8, 5 * 7488 / 9) = (2376, 4160).
               int centerX = anchors[i][0] * worldWidth / 8;
               int centerY = anchors[i][1] * worldHeight / 9;
               // Anchor i goes to slot i + 1, so slots 1 to 9 line up with collected[1..9] and
               // with the proximity loop in paint.
               sprites[i + 1] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
               new Explosion(gameScreen.worlds[1], centerX - center, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + center, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX - center, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + center, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX - center, centerY + spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX + center, centerY + spacing, 1);

               for (int j = 0; j < 3; ++j) {
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * center * (j - 1), centerY - 2 * spacing, 0, 1);
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * center * (j - 1), centerY + 2 * spacing, 0, 1);
               }

               new TurretSprite(gameScreen.worlds[1], centerX - 2 * center, centerY, 0, 1);
               new TurretSprite(gameScreen.worlds[1], centerX + 2 * center, centerY, 0, 1);

               // Each anchor gets the same enemy count, scattered within an offset of
               // randomInt(400) - 200.
               for (int k = 0; k < enemyCount; ++k) {
                  new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, 1, 1);
               }
            }
         }
         // Step 5 places 20 objects at random points, each offset 100 in from the left and top
         // edges of the play world.
         case 5 -> {
            int centerX = 0;
            int centerY = 0;

            for (int i = 0; i < 20; ++i) {
               // The range is narrowed by 200 and shifted by 100, so along x the value is 100 plus
               // randomInt(6136).
               int posX = StoryText.randomInt(worldWidth - 200) + 100;
               int posY = StoryText.randomInt(worldHeight - 200) + 100;
               Explosion explosion = new Explosion(gameScreen.worlds[1], posX, posY, 0, StoryText.randomInt(2), 3);
               // Each of these objects has its health set to zero right after creation.
               explosion.health = 0;
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            // Stage 3 unlocks ammo slot 1 in addition to slots 0 and 3.
            int[] ammo = new int[]{1, 1, 0, 99, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 4 setup, on a larger play world. Step 4 builds nine anchors in sprites[1..9] and,
    * beside the sixth, an extra object in sprites[10]. Reaching that object starts the boss-entry
    * event, which later puts a second object into sprites[11].
    */
   void spawnGrid(int assetIndex) {
      int spreadX = 150;
      int spreadY = 150;
      int explosionSpreadX = 150;
      int explosionSpreadY = 150;
      int enemyCount = StoryText.randomInt(10) + 2;
      // The world is 8448 by 9984, exactly 4/3 of the default 6336 by 7488. These values are
      // local, so worldWidth and worldHeight keep their defaults.
      int maxX = 8448;
      int maxY = 9984;
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[20];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> gameScreen.worlds[1] = new World(maxX, maxY, 176, 208, false, true);
         case 2 -> {
            // The player starts at (8448 / 5, 9984 / 5) = (1689, 1996).
            gameScreen.player = new Tank(gameScreen.worlds[1], maxX / 5, maxY / 5, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            // Same layout as stage 3's anchors, except the first cell is column 1 instead of 2.
            int[][] grid = new int[][]{{1, 2}, {2, 8}, {3, 5}, {4, 3}, {4, 6}, {5, 1}, {6, 4}, {6, 7}, {7, 6}};

            for (int i = 0; i < 9; ++i) {
               int half = 150;
               int spacing = 150;
               int centerX = grid[i][0] * maxX / 8;
               int centerY = grid[i][1] * maxY / 9;
               sprites[i + 1] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
               // Only anchor 5, cell {5, 1}, gets the extra object, offset by half the spacing.
               // Its core is at (5 * 8448 / 8, 9984 / 9) = (5280, 1109), so the extra object sits
               // at (5355, 1184). Event 5 fires when the player comes within 40 of it.
               if (i == 5) {
                  sprites[10] = new Explosion(gameScreen.worlds[1], centerX + half / 2, centerY + spacing / 2, 0, 4, 3);
               }

               new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

               for (int j = 0; j < 3; ++j) {
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * half * (j - 1), centerY - 2 * spacing, 0, 1);
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * half * (j - 1), centerY + 2 * spacing, 0, 1);
               }

               new TurretSprite(gameScreen.worlds[1], centerX - 2 * half, centerY, 0, 1);
               new TurretSprite(gameScreen.worlds[1], centerX + 2 * half, centerY, 0, 1);

               for (int k = 0; k < enemyCount; ++k) {
                  new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, 1, 1);
               }
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            int[] ammo = new int[]{1, 1, 0, 99, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 5 setup. Step 4 builds nine unstored anchors and then 39 enemies stored in
    * sprites[1..39]. Event 7 ends the stage only when every one of them has zero or less health.
    */
   void spawnRing(int assetIndex) {
      int spreadX = 150;
      int spreadY = 150;
      int explosionSpreadX = 150;
      int explosionSpreadY = 150;
      switch (assetIndex) {
         case 0 -> {
            // 50 slots leave room for the player plus the 39 tracked enemies.
            sprites = new GameObject[50];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 2 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 6, worldHeight / 6, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            int[][] grid = new int[][]{{1, 2}, {2, 8}, {3, 5}, {4, 3}, {4, 6}, {5, 1}, {6, 4}, {6, 7}, {7, 6}};

            for (int i = 0; i < 9; ++i) {
               int half = 150;
               int spacing = 150;
               int centerX = grid[i][0] * worldWidth / 8;
               int centerY = grid[i][1] * worldHeight / 9;
               // Unlike stages 3 and 4, the anchor cores here are not put into sprites, so no
               // event checks them.
               new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
               new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

               for (int j = 0; j < 3; ++j) {
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * half * (j - 1), centerY - 2 * spacing, 0, 1);
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * half * (j - 1), centerY + 2 * spacing, 0, 1);
               }

               new TurretSprite(gameScreen.worlds[1], centerX - 2 * half, centerY, 0, 1);
               new TurretSprite(gameScreen.worlds[1], centerX + 2 * half, centerY, 0, 1);
            }

            // Enemies fill slots 1 to 39 across the middle three fifths of the world. x is
            // randomInt(3801) + 1267 and y is randomInt(4492) + 1497. Event 7's check reads every
            // one of these slots, so all of them must be filled.
            for (int k = 1; k < 40; ++k) {
               sprites[k] = new Tank(gameScreen.worlds[1], StoryText.randomInt(worldWidth * 3 / 5) + worldWidth * 1 / 5, StoryText.randomInt(worldHeight * 3 / 5) + worldHeight * 1 / 5, 1, 1);
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            // Stage 5 adds ammo slot 2.
            int[] ammo = new int[]{1, 1, 1, 99, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 6 setup. Step 4 spreads 98 unstored enemies over the middle of the world, and step 5
    * puts a Seeker at the centre in sprites[1]. Event 8 fires when the player comes within 100 of
    * that Seeker.
    */
   void spawnSwarm(int assetIndex) {
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[50];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 2 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 6, worldHeight / 6, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            // The loop runs for i from 2 to 99, which places 98 enemies. Their type argument is 1
            // + randomInt(2), so it varies between enemies.
            for (int i = 2; i < 100; ++i) {
               new Tank(gameScreen.worlds[1], StoryText.randomInt(worldWidth * 3 / 5) + worldWidth * 1 / 5, StoryText.randomInt(worldHeight * 3 / 5) + worldHeight * 1 / 5, 1 + StoryText.randomInt(2), 1);
            }
         }
         // The Seeker starts at the world centre, (3168, 3744).
         case 5 -> sprites[1] = new Seeker(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 1, 0);
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            int[] ammo = new int[]{1, 1, 1, 99, 0, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 7 setup. Step 2 creates the player, a Seeker in sprites[1] at the same start point, and
    * a target in sprites[2] at (6336 * 4 / 6, 7488 * 4 / 6) = (4224, 4992). Event 9 fires when the
    * Seeker, not the player, comes within 60 of that target.
    */
   void spawnChase(int assetIndex) {
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[50];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 2 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 6, worldHeight / 6, 0, 0);
            gameScreen.player.phase = 1;
            // The Seeker starts on top of the player at (1056, 1248).
            sprites[1] = new Seeker(gameScreen.worlds[1], worldWidth / 6, worldHeight / 6, 1, 0);
            sprites[2] = new Explosion(gameScreen.worlds[1], worldWidth * 4 / 6, worldHeight * 4 / 6, 0, 5, 3);
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            for (int i = 2; i < 100; ++i) {
               new Tank(gameScreen.worlds[1], StoryText.randomInt(worldWidth * 3 / 5) + worldWidth * 1 / 5, StoryText.randomInt(worldHeight * 3 / 5) + worldHeight * 1 / 5, 1 + StoryText.randomInt(2), 1);
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            // Stage 7 adds 99 to ammo slot 4.
            int[] ammo = new int[]{1, 1, 1, 99, 99, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 8 setup: a timed defence in a paused play world. The player starts next to a
    * 1000-health target in sprites[1], and a Seeker sits in sprites[2]. The failure event fires if
    * the player or the target dies, and updateTimer keeps adding enemies until ten minutes have
    * elapsed.
    */
   void spawnBoss(int assetIndex) {
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[50];
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> {
            gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
            // As in stage 1, the play world is created paused.
            gameScreen.worlds[1].paused = true;
         }
         case 2 -> {
            // The player starts 40 right of and 40 below the centre, at (3208, 3784).
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 2 + 40, worldHeight / 2 + 40, 0, 0);
            gameScreen.player.phase = 1;
            // The Seeker takes slot 2, which updateTimer also scans. It is left alone there as
            // long as it is non-null and its health is above zero.
            sprites[2] = new Seeker(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 1, 3);
            // The target is created at the centre and then given 1000 health, the value that
            // canAdvance compares against zero.
            sprites[1] = new Explosion(gameScreen.worlds[1], worldWidth / 2, worldHeight / 2, 0, 3, 0);
            sprites[1].health = 1000;
            sprites[1].maxHealth = 1000;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            int[] ammo = new int[]{1, 1, 1, 99, 99, 0};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Stage 9 setup. It uses the same nine-anchor layout as stage 3, but every enemy is stored in
    * sprites and counted in spawnCounter. The player has 40000 health and full ammo, and event 11
    * fires when spawnCounter reaches zero.
    */
   void spawnFinale(int assetIndex) {
      int spreadX = 150;
      int spreadY = 150;
      int explosionSpreadX = 150;
      int explosionSpreadY = 150;
      // The count is drawn once per call with randomInt(10), so at step 4 every anchor gets the
      // same count.
      int enemyCount = StoryText.randomInt(10);
      switch (assetIndex) {
         case 0 -> {
            sprites = new GameObject[100];
            // Clears the tally before step 4 rebuilds it.
            spawnCounter = 0;
            gameScreen.worlds[0] = new World(1056, 1248, 176, 208, true, false);

            for (int i = 0; i < 10; ++i) {
               collected[i] = false;
            }
         }
         case 1 -> gameScreen.worlds[1] = new World(worldWidth, worldHeight, 176, 208, false, true);
         case 2 -> {
            gameScreen.player = new Tank(gameScreen.worlds[1], worldWidth / 5, worldHeight / 5, 0, 0);
            gameScreen.player.phase = 1;
         }
         case 3 -> {
            int spriteCount = 12;

            for (int k = 0; k < spriteCount; ++k) {
               for (int j = 0; j < spriteCount; ++j) {
                  new ImageSprite(gameScreen.worlds[0], k * 88, j * 104, 0, 0);
               }
            }
         }
         case 4 -> {
            int[][] grid = new int[][]{{1, 2}, {2, 8}, {3, 5}, {4, 3}, {4, 6}, {5, 1}, {6, 4}, {6, 7}, {7, 6}};
            // The tally starts at 9 for the anchor cores in slots 1 to 9.
            spawnCounter = 9;

            for (int i = 0; i < 9; ++i) {
               int half = 150;
               int spacing = 150;
               int centerX = grid[i][0] * worldWidth / 8;
               int centerY = grid[i][1] * worldHeight / 9;
               sprites[i + 1] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 3, 1);
               new Explosion(gameScreen.worlds[1], centerX - half, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + half, centerY - spacing, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX - half, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX + half, centerY, 0, StoryText.randomInt(2), 1);
               new Explosion(gameScreen.worlds[1], centerX, centerY + spacing, 0, StoryText.randomInt(2), 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX, centerY - spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX - half, centerY + spacing, 1);
               new SpinnerSprite(gameScreen.worlds[1], centerX + half, centerY + spacing, 1);

               for (int j = 0; j < 3; ++j) {
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * half * (j - 1), centerY - 2 * spacing, 0, 1);
                  new TurretSprite(gameScreen.worlds[1], centerX + 2 * half * (j - 1), centerY + 2 * spacing, 0, 1);
               }

               new TurretSprite(gameScreen.worlds[1], centerX - 2 * half, centerY, 0, 1);
               new TurretSprite(gameScreen.worlds[1], centerX + 2 * half, centerY, 0, 1);

               for (int k = 0; k < enemyCount; ++k) {
                  // Anchor i owns slots 10 + 10 * i to 19 + 10 * i, so anchor 8 ends at slot 99,
                  // the last one. This holds only while enemyCount is at most 10. For example,
                  // with enemyCount 4 the enemies of anchor 2 go to slots 30 to 33, and
                  // spawnCounter ends at 9 + 9 * 4 = 45.
                  sprites[k + i * 10 + 10] = new Tank(gameScreen.worlds[1], centerX + StoryText.randomInt(400) - 200, centerY + StoryText.randomInt(400) - 200, StoryText.randomInt(2) + 1, 1);
                  ++spawnCounter;
               }
            }
         }
         case 9 -> {
            for (int l = 0; l < 200; ++l) {
               new ImageSprite(gameScreen.worlds[0], StoryText.randomInt(1056), StoryText.randomInt(1248), 1, StoryText.randomInt(8) + 1);
            }

            sprites[0] = gameScreen.player;
            updater = new EntityUpdater(gameScreen, sprites);
            // Stage 9 unlocks all six ammo slots; paint also refills slot 5 every frame.
            int[] ammo = new int[]{1, 1, 1, 99, 99, 99};
            gameScreen.player.ammoCounts = ammo;
            int viewX = gameScreen.player.getCenterX2() - gameScreen.screenHeight / 2;
            int viewY = gameScreen.player.getCenterY2() + 15 - gameScreen.screenHeight / 2;
            gameScreen.worlds[1].setView(viewX, viewY, gameScreen.screenHeight, gameScreen.screenHeight - 30);

            for (int i = 0; i < 16; ++i) {
               gameScreen.worlds[1].update();
               ++gameScreen.worlds[1].frames;
            }
         }
      }

      System.gc();
      setupTime = new Date();
   }

   /**
    * Runs once per frame. It first applies the per-frame rules for stages 3 and 9, then scans
    * event indices -1 to 11. The first event that is triggered and not yet handled is drawn
    * through renderStage; otherwise a normal frame is played. Starting the scan at -1 lets the
    * failure event take priority over every other event.
    */
   void paint(Graphics g) {
      frameTime = new Date();
      boolean rendered = false;
      // Stage 3 marks each anchor the player is within 150 of. Once set, a flag is never cleared
      // here. This needs sprites[1..9] from step 4 and sprites[0] from step 9.
      if (stage == 3) {
         for (int i = 1; i < 10; ++i) {
            if (this.gameScreen.worlds[1].distance(sprites[i], sprites[0]) < 150) {
               collected[i] = true;
            }
         }
      }

      // Stage 9 refills ammo slot 5 to 99 on every frame.
      if (stage == 9) {
         gameScreen.player.ammoCounts[5] = 99;
      }

      // the first event whose trigger holds and which is not yet handled takes over this frame
      for (int i = -1; i < 12; ++i) {
         // For events whose handled check returns a constant false, this test reduces to the
         // trigger alone, so those events redraw every frame while their condition holds.
         if (canAdvance(stage, i, true) && !canAdvance(stage, i, false)) {
            renderStage(i, g);
            rendered = true;
            // Input stays locked while an event frame is drawn and is released on the next
            // ordinary frame.
            gameScreen.inputLocked = 10;
            break;
         }
      }

      // With no event pending, the frame handles keys, draws and advances the world.
      if (!rendered) {
         gameScreen.inputLocked = 0;
         paintFrame(g);
      }
   }

   /**
    * Maps an event index to its handler, but only when the current stage owns that event. An index
    * reached in the wrong stage draws nothing and returns false. paint ignores the return value.
    */
   boolean renderStage(int counterIndex, Graphics g) {
      boolean rendered = false;
      switch (counterIndex) {
         case -1 -> {
            // The failure event has two screens: stages 0 to 2 use updateSplash and the later
            // stages use updateSplashAlt.
            return stage < 3 ? this.updateSplash(g) : this.updateSplashAlt(g);
         }
         case 0 -> {
            if (stage == 0) {
               rendered = this.introStep(g);
            }
         }
         case 1 -> {
            if (stage == 1) {
               rendered = this.updateSpawns(g);
            }
         }
         case 2 -> {
            if (stage == 1) {
               rendered = this.updateTransition(g);
            }
         }
         case 3 -> {
            if (stage == 2) {
               rendered = this.updateEndingTwo(g);
            }
         }
         case 4 -> {
            if (stage == 3) {
               rendered = this.updateEndingOne(g);
            }
         }
         case 5 -> {
            if (stage == 4) {
               rendered = this.updateBossEntry(g);
            }
         }
         case 6 -> {
            if (stage == 4) {
               rendered = this.updateVictory(g);
            }
         }
         case 7 -> {
            if (stage == 5) {
               rendered = this.updateLevelClear(g);
            }
         }
         case 8 -> {
            if (stage == 6) {
               rendered = this.updateStageClear(g);
            }
         }
         case 9 -> {
            if (stage == 7) {
               rendered = this.updateGameOverFade(g);
            }
         }
         case 10 -> {
            if (stage == 8) {
               rendered = this.updateTimer(g);
            }
         }
         case 11 -> {
            if (stage == 9) {
               rendered = this.updateReward(g);
            }
         }
         // Any other index yields false without drawing.
         default -> rendered = false;
      }

      return rendered;
   }

   void paintFrame(Graphics g) {
      // Keys are applied before drawing and the world advances after it, so each frame shows the
      // state from before that frame's update.
      gameScreen.handleKey(gameScreen.pendingCommand);
      gameScreen.paintGame(g);
      // Only stage 8 overlays the countdown.
      if (stage == 8) {
         gameScreen.paintCountdown(g);
      }

      this.gameScreen.updateWorld();
   }

   /**
    * Draws the world without handling keys or advancing it.
    */
   void paintWorld(Graphics g) {
      gameScreen.paintGame(g);
   }

   void paintLabel(Graphics g) {
      gameScreen.paintGame(g);
      // Each line is drawn twice: first black, offset by 2 (large font) or 1 (medium font), and
      // then in its colour on top, which leaves a drop shadow.
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
      g.setColor(0);
      g.drawString(Strings.missionsText[10], gameScreen.screenHeight / 2 + 2, gameScreen.screenHeight / 2 - 20 + 2, Graphics.HCENTER);
      g.setColor(0xFFFFFF);
      g.drawString(Strings.missionsText[10], gameScreen.screenHeight / 2, gameScreen.screenHeight / 2 - 20, Graphics.HCENTER);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString(Strings.missionsText[11], gameScreen.screenHeight / 2 + 1, gameScreen.screenHeight / 2 + 1, Graphics.HCENTER);
      g.setColor(0xDDDDDD);
      g.drawString(Strings.missionsText[11], gameScreen.screenHeight / 2, gameScreen.screenHeight / 2, Graphics.HCENTER);
   }

   /**
    * Same layout as paintLabel, but the upper line is missionsText[12]. This is the screen shown
    * on the failure event.
    */
   void paintSubtitle(Graphics g) {
      gameScreen.paintGame(g);
      g.setColor(0xFFFFFF);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
      g.setColor(0);
      g.drawString(Strings.missionsText[12], gameScreen.screenHeight / 2 + 2, gameScreen.screenHeight / 2 - 20 + 2, Graphics.HCENTER);
      g.setColor(0xFFFFFF);
      g.drawString(Strings.missionsText[12], gameScreen.screenHeight / 2, gameScreen.screenHeight / 2 - 20, Graphics.HCENTER);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString(Strings.missionsText[11], gameScreen.screenHeight / 2 + 1, gameScreen.screenHeight / 2 + 1, Graphics.HCENTER);
      g.setColor(0xDDDDDD);
      g.drawString(Strings.missionsText[11], gameScreen.screenHeight / 2, gameScreen.screenHeight / 2, Graphics.HCENTER);
   }

   /**
    * Draws the world and advances it without handling keys. During the boss-entry animation the
    * player's own input therefore has no effect.
    */
   void paintOverlay(Graphics g) {
      gameScreen.paintGame(g);
      this.gameScreen.updateWorld();
   }

   /**
    * Answers two questions for a stage and an event index. With checkCondition true it reports
    * whether the trigger holds; with it false it reports whether the event is already handled. Any
    * combination without a case falls out of the inner switch to the final false, so unknown
    * stages and events never fire.
    */
   boolean canAdvance(int stageIndex, int counterIndex, boolean checkCondition) {
      switch (stageIndex) {
         case 0 -> {
            switch (counterIndex) {
               // The failure event only tests the player; it is never marked handled, so it shows
               // on every frame while the player's health is zero or below.
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 0 -> {
                  // Stage 0 ends when the four targets in slots 5 to 8 total zero or less. For
                  // example, healths of 0, 0, 0 and 0 trigger it, while 0, 0, 0 and 5 do not.
                  return checkCondition ? sprites[5].health + sprites[6].health + sprites[7].health + sprites[8].health <= 0 : stageDone[0];
               }
               default -> {
               }
            }
         }
         case 1 -> {
            switch (counterIndex) {
               case -1 -> {
                  // The single bar evaluates both sides, so both sprites[0] and sprites[1] must be
                  // non-null.
                  return checkCondition ? (sprites[0].health <= 0 | sprites[1].health <= 0) : false;
               }
               case 1 -> {
                  if (checkCondition) {
                     // The trigger holds in the first 200 ms of each ten-second period while
                     // spawns remain. For example, an elapsed time of 20150 gives 20150 % 10000 =
                     // 150, so it is inside the window.
                     return gameScreen.getElapsed() % 10000L >= 0L && gameScreen.getElapsed() % 10000L <= 200L && counters[8] > 0;
                  } else {
                     // This is the exact negation of the trigger, so paint's test reduces to the
                     // trigger alone.
                     return gameScreen.getElapsed() % 10000L < 0L || gameScreen.getElapsed() % 10000L > 200L || counters[8] <= 0;
                  }
               }
               case 2 -> {
                  // Fires once the 40-spawn budget is used up. counters[8] only reaches zero
                  // through updateSpawns.
                  return checkCondition ? counters[8] <= 0 : false;
               }
               default -> {
               }
            }
         }
         case 2 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? (sprites[0].health <= 0 || sprites[1].health <= 0) : false;
               }
               case 3 -> {
                  // Stage 2 ends when the four outpost cores in slots 2 to 5 have a summed health
                  // of zero or less.
                  return checkCondition ? sprites[2].health + sprites[3].health + sprites[4].health + sprites[5].health <= 0 : stageDone[0];
               }
               default -> {
               }
            }
         }
         case 3 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 4 -> {
                  // All nine anchors must have been reached; slot 0 of collected is never tested.
                  return checkCondition ? collected[1] && collected[2] && collected[3] && collected[4] && collected[5] && collected[6] && collected[7] && collected[8] && collected[9] : false;
               }
               default -> {
               }
            }
         }
         case 4 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 5 -> {
                  if (checkCondition) {
                     // The null check covers the time after updateBossEntry clears slot 10. Once
                     // counters[5] is above zero, the event keeps firing even if the animation has
                     // moved the player out of range, until stageDone[5] marks it handled.
                     return sprites[10] != null && (this.gameScreen.worlds[1].distance(sprites[10], sprites[0]) < 40 || counters[5] > 0);
                  } else {
                     return stageDone[5];
                  }
               }
               case 6 -> {
                  if (checkCondition) {
                     // The null check covers the time before updateBossEntry creates slot 11.
                     return sprites[11] != null && gameScreen.worlds[1].distance(sprites[11], sprites[0]) < 40;
                  }

                  return false;
               }
               default -> {
               }
            }
         }
         case 5 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 7 -> {
                  if (checkCondition) {
                     // Every slot from 1 to 39 is read, so each must hold an object; any live
                     // enemy keeps the stage open.
                     for (int i = 1; i < 40; ++i) {
                        if (sprites[i].health > 0) {
                           return false;
                        }
                     }

                     return true;
                  }

                  return false;
               }
               default -> {
               }
            }
         }
         case 6 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 8 -> {
                  // Fires when the player comes within 100 of the Seeker in slot 1.
                  return checkCondition ? gameScreen.worlds[1].distance(sprites[0], sprites[1]) < 100 : false;
               }
               default -> {
               }
            }
         }
         case 7 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 9 -> {
                  if (checkCondition) {
                     // Measures from the Seeker in slot 1 to the target in slot 2.
                     return sprites[2] != null && gameScreen.worlds[1].distance(sprites[1], sprites[2]) < 60;
                  }

                  return false;
               }
               default -> {
               }
            }
         }
         case 8 -> {
            switch (counterIndex) {
               case -1 -> {
                  // Stage 8 also fails if the 1000-health target in slot 1 dies.
                  return checkCondition ? sprites[0].health <= 0 || sprites[1].health <= 0 : false;
               }
               case 10 -> {
                  if (checkCondition) {
                     // The && binds tighter than ||, so the trigger holds either in the first 200
                     // ms of each ten-second period or at any time from 600000 ms (ten minutes)
                     // onward.
                     return gameScreen.getElapsed() % 10000L >= 0L && gameScreen.getElapsed() % 10000L <= 200L || gameScreen.getElapsed() >= 600000L;
                  }

                  return false;
               }
               default -> {
               }
            }
         }
         case 9 -> {
            switch (counterIndex) {
               case -1 -> {
                  return checkCondition ? sprites[0].health <= 0 : false;
               }
               case 11 -> {
                  if (checkCondition) {
                     // Fires when the stage 9 tally reaches exactly zero.
                     return spawnCounter == 0;
                  }

                  return false;
               }
               default -> {
               }
            }
         }
      }

      // Reached for every stage and event pair without its own return.
      return false;
   }

   /**
    * Event 0 handler for stage 0, run once the four targets are down. The first call spawns a
    * group near the player and draws nothing. The fifth call sets up the mission menu and
    * registers it. All other calls draw the label screen, and the method always returns false.
    */
   boolean introStep(Graphics g) {
      if (counters[0] == 0) {
         startTime = new Date();
         ++counters[0];

         // Four rounds of one Seeker and two Tanks give twelve units, each placed at an offset of
         // randomInt(300) - 150 from the player's bounds[0] and bounds[1].
         for (int i = 0; i < 4; ++i) {
            new Seeker(gameScreen.worlds[1], sprites[0].bounds[0] + StoryText.randomInt(300) - 150, sprites[0].bounds[1] + StoryText.randomInt(300) - 150, 0, 0);
            new Tank(gameScreen.worlds[1], sprites[0].bounds[0] + StoryText.randomInt(300) - 150, sprites[0].bounds[1] + StoryText.randomInt(300) - 150, 0, 0);
            new Tank(gameScreen.worlds[1], sprites[0].bounds[0] + StoryText.randomInt(300) - 150, sprites[0].bounds[1] + StoryText.randomInt(300) - 150, 1, 0);
         }

         return false;
      } else {
         // The count is capped at 40, so the value 5 is passed only once. For example, calls 2, 3,
         // 4 and 5 take the counter to 2, 3, 4 and 5, and only the fifth call runs the menu setup.
         if (counters[0] < 40) {
            ++counters[0];
         }

         // The menu fields follow one pattern in every completion handler: finished stages get
         // progress 2 and the next stage gets 1. cursors[6] is set to the next stage number, the
         // panel states are fixed, elapsedTimes stores the time for this stage, and then new
         // message pages are added and the level screen is registered.
         if (counters[0] == 5) {
            MenuScreen.level.progress[0] = 2;
            MenuScreen.level.progress[1] = 1;
            MenuScreen.level.panelStates[0] = 0;
            MenuScreen.level.panelStates[1] = 1;
            MenuScreen.level.panelStates[2] = 2;
            MenuScreen.level.panelStates[3] = 1;
            MenuScreen.level.panelStates[4] = 1;
            MenuScreen.level.panelStates[5] = 1;
            MenuScreen.level.panelStates[6] = 4;
            MenuScreen.level.cursors[0] = 2;
            MenuScreen.level.cursors[2] = 1;
            MenuScreen.level.cursors[6] = 1;
            gameScreen.blinkCounter = 2;
            // Stores the time since the last enterStage step under the current stage index.
            MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
            MenuScreen.level.pages[1] = new Vector<>();
            // Page 1 is replaced with a fresh Vector before the two message pages are added, so no
            // earlier messages remain.
            MenuScreen.level.addPage(1, Strings.loadMessages("04"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
            MenuScreen.level.addPage(1, Strings.loadMessages("05"), Icons.mainPortrait, ChapterScreen.colorGreen);
            // The scroll start is set to one fifth of the height of the pages up to page 1.
            ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
            // Keeps event 0 unhandled, so this handler continues to run on every frame.
            stageDone[0] = false;
            gameScreen.register(MenuScreen.level);
            return false;
         } else {
            // Records the time of the frame that draws the label.
            lastFrame = new Date();
            this.paintLabel(g);
            return false;
         }
      }
   }

   /**
    * Event 1 handler for stage 1. In the spawn seconds it adds at most one enemy per call around
    * the target, using up the counters[8] budget, and then plays a normal frame. Together with the
    * trigger window this means spawning happens only in the first 200 ms of every tenth second.
    */
   boolean updateSpawns(Graphics g) {
      // Whole seconds modulo 10 must be zero. For example, an elapsed time of 20150 gives 20 % 10
      // = 0, so a spawn is attempted; 21150 gives 1, so none is.
      if (gameScreen.getElapsed() / 1000L % 10L == 0L) {
         for (int i = 2; i < 20; ++i) {
            // The first empty slot from 2 to 19 gets a Tank at an offset of randomInt(10000) -
            // 5000 from the target's bounds, and the budget drops by one. The loop then stops, so
            // each call adds at most one enemy.
            if (sprites[i] == null) {
               sprites[i] = new Tank(gameScreen.worlds[1], sprites[1].bounds[0] + StoryText.randomInt(10000) - 5000, sprites[1].bounds[1] + StoryText.randomInt(10000) - 5000, 1, 1);
               --counters[8];
               break;
            }

            // A dead enemy's slot is emptied, but the loop moves past it, so that slot can only be
            // refilled on a later call.
            if (sprites[i].health <= 0) {
               sprites[i] = null;
            }
         }
      }

      // The world still updates and draws as usual during spawning.
      this.paintFrame(g);
      return false;
   }

   /**
    * Event 2 handler for stage 1, run once the spawn budget is spent. The first call kills every
    * tracked enemy in slots 2 to 19, marks stage 1 complete in the menu and registers it. Later
    * calls draw the label, and the counters[2] guard keeps the first-call work from repeating.
    */
   boolean updateTransition(Graphics g) {
      if (counters[2] == 0) {
         ++counters[2];

         // Each enemy takes damage equal to its own health. The cast assumes these slots hold
         // Tanks, which is all that updateSpawns puts there.
         for (int i = 2; i < 20; ++i) {
            if (sprites[i] != null && sprites[i].health > 0) {
               ((Tank)sprites[i]).takeDamage(sprites[i].health);
            }
         }

         // Following the completion pattern, stages 0 and 1 are marked done and stage 2 is made
         // the next one.
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         // Points cursors[6] at stage 2, the next stage.
         MenuScreen.level.cursors[6] = 2;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         // The scroll offset is computed between the two addPage calls, so it counts only the
         // first message page.
         MenuScreen.level.addPage(1, Strings.loadMessages("13"), Icons.mainPortrait, ChapterScreen.colorGreen);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         MenuScreen.level.addPage(1, Strings.loadMessages("14"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 3 handler for stage 2, run when all four outposts are down. The first call marks stages
    * 0 to 2 done and stage 3 next, adds one message page and registers the menu; later calls draw
    * the label.
    */
   boolean updateEndingTwo(Graphics g) {
      if (counters[2] == 0) {
         ++counters[2];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 3;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("24"), Icons.avatar2Icon, ChapterScreen.colorOrange);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 4 handler for stage 3, run when every anchor has been reached. The first call marks
    * stages 0 to 3 done and stage 4 next, and sets cursors[6] to 4. Later calls draw the label.
    */
   boolean updateEndingOne(Graphics g) {
      if (counters[2] == 0) {
         ++counters[2];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 4;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("34"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 5 handler for stage 4: a 40-frame animation that starts when the player reaches
    * sprites[10]. Calls 1 to 39 shift the player and draw without taking input. Call 40 marks the
    * event handled, swaps sprites[10] for a new target in sprites[11], posts a message and
    * registers the menu.
    */
   boolean updateBossEntry(Graphics g) {
      // Counts animation frames. The increment comes before the check, so the first call sees 1.
      ++counters[5];
      // At frame 40, stageDone[5] makes canAdvance report the event as handled, which stops
      // further calls.
      if (counters[5] == 40) {
         stageDone[5] = true;
         // The old object is removed from the world, and its slot is cleared below, which turns
         // off event 5's distance check.
         sprites[10].remove();
         gameScreen.inputLocked = 0;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("42"), Icons.mainPortrait, ChapterScreen.colorGreen);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         int centerX = 4 * worldWidth / 8;
         int centerY = 8 * worldHeight / 9;
         // The new target goes to (4 * 6336 / 8, 8 * 7488 / 9) = (3168, 6656), computed from the
         // default world fields. Event 6 fires when the player comes within 40 of it.
         sprites[11] = new Explosion(gameScreen.worlds[1], centerX, centerY, 0, 5, 3);
         sprites[10] = null;
         MenuScreen.level.cursors[0] = 2;
         gameScreen.register(MenuScreen.level);
         return true;
      } else {
         // Frames 1 to 19 move the player 1 up and left in bounds (100 in pos), and frames 20 to
         // 39 move it back. There are 19 steps one way and 20 the other, so the net shift is +1 on
         // each bounds axis.
         if (counters[5] < 20) {
            ++((Tank)sprites[0]).offsetX;
            ++((Tank)sprites[0]).offsetY;
            --((Tank)sprites[0]).bounds[0];
            ((Tank)sprites[0]).posX -= 1 * 100;
            --((Tank)sprites[0]).bounds[1];
            ((Tank)sprites[0]).posY -= 1 * 100;
         } else {
            --((Tank)sprites[0]).offsetX;
            --((Tank)sprites[0]).offsetY;
            ++((Tank)sprites[0]).bounds[0];
            ((Tank)sprites[0]).posX += 1 * 100;
            ++((Tank)sprites[0]).bounds[1];
            ((Tank)sprites[0]).posY += 1 * 100;
         }

         // Input stays locked, and the player's velocity is cleared every frame, so only the
         // scripted shift moves it.
         gameScreen.inputLocked = 10;
         ((Tank)sprites[0]).resetVelocity();
         // The world keeps updating during the animation while keys are ignored.
         this.paintOverlay(g);
         return false;
      }
   }

   /**
    * Event 6 handler for stage 4, run when the player reaches sprites[11]. The first call marks
    * stages 0 to 4 done and stage 5 next. Later calls draw the label.
    */
   boolean updateVictory(Graphics g) {
      if (counters[6] == 0) {
         ++counters[6];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 2;
         MenuScreen.level.progress[5] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 5;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         // Page 1 is not reset first, so this message is appended after the page that
         // updateBossEntry added.
         MenuScreen.level.addPage(1, Strings.loadMessages("43"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 7 handler for stage 5, run when all 39 tracked enemies are dead. The first call marks
    * stages 0 to 5 done and stage 6 next, and adds two message pages; later calls draw the label.
    */
   boolean updateLevelClear(Graphics g) {
      if (counters[6] == 0) {
         ++counters[6];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 2;
         MenuScreen.level.progress[5] = 2;
         MenuScreen.level.progress[6] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 6;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("53"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         MenuScreen.level.addPage(1, Strings.loadMessages("54"), Icons.mainPortrait, ChapterScreen.colorGreen);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 8 handler for stage 6, run when the player reaches the Seeker. The first call marks
    * stages 0 to 6 done and stage 7 next. Later calls draw the label.
    */
   boolean updateStageClear(Graphics g) {
      if (counters[6] == 0) {
         ++counters[6];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 2;
         MenuScreen.level.progress[5] = 2;
         MenuScreen.level.progress[6] = 2;
         MenuScreen.level.progress[7] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 7;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("62"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 9 handler for stage 7, run when the Seeker reaches its target. The first call marks
    * stages 0 to 7 done and stage 8 next, and adds two message pages; later calls draw the label.
    */
   boolean updateGameOverFade(Graphics g) {
      if (counters[6] == 0) {
         ++counters[6];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 2;
         MenuScreen.level.progress[5] = 2;
         MenuScreen.level.progress[6] = 2;
         MenuScreen.level.progress[7] = 2;
         MenuScreen.level.progress[8] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 8;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("73"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         MenuScreen.level.addPage(1, Strings.loadMessages("74"), Icons.mainPortrait, ChapterScreen.colorGreen);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Event 10 handler for stage 8. Before ten minutes have elapsed it adds at most one enemy per
    * call near the target and plays a normal frame. From ten minutes on, the first call marks
    * stages 0 to 8 done and stage 9 next, and later calls draw the label.
    */
   boolean updateTimer(Graphics g) {
      // 600000 ms is ten minutes since the last enterStage step.
      if (gameScreen.getElapsed() >= 600000L) {
         // counters[9] is the one-shot guard here, the same slot the failure splash checks. Once
         // this message has been posted, a later failure will not register its own splash.
         if (counters[9] > 0) {
            this.paintLabel(g);
            return false;
         }

         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 2;
         MenuScreen.level.progress[5] = 2;
         MenuScreen.level.progress[6] = 2;
         MenuScreen.level.progress[7] = 2;
         MenuScreen.level.progress[8] = 2;
         MenuScreen.level.progress[9] = 1;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 9;
         gameScreen.blinkCounter = 2;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("83"), Icons.mainPortrait, ChapterScreen.colorGreen);
         MenuScreen.level.addPage(1, Strings.loadMessages("84"), Icons.mainPortrait, ChapterScreen.colorGreen);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         // Sets the guard so that the menu setup above runs once.
         ++counters[9];
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         // Scans slots 2 to 19, emptying dead enemies and filling the first empty slot it meets,
         // and then stops, so at most one enemy is added per call. Slot 2 initially holds the
         // Seeker, which is left alone while it is alive.
         for (int i = 2; i < 20; ++i) {
            if (sprites[i] != null) {
               if (sprites[i].health <= 0) {
                  sprites[i] = null;
               }
            } else {
               // New enemies appear at an offset of randomInt(10000) - 5000 from the target, with
               // a type of randomInt(2) + 1.
               sprites[i] = new Tank(gameScreen.worlds[1], sprites[1].bounds[0] + StoryText.randomInt(10000) - 5000, sprites[1].bounds[1] + StoryText.randomInt(10000) - 5000, StoryText.randomInt(2) + 1, 1);
               --counters[8];
               break;
            }
         }

         // Because event 10 fires only in its time windows, this normal frame replaces the regular
         // paintFrame call during those windows.
         this.paintFrame(g);
         return false;
      }
   }

   /**
    * Event 11 handler for stage 9, run when the tally reaches zero. The first call marks all ten
    * stages done, sets panel 6 to 1 instead of the usual 4, sets ChapterScreen.resetMode, adds two
    * message pages and registers the menu. Later calls draw the label.
    */
   boolean updateReward(Graphics g) {
      if (counters[6] == 0) {
         ++counters[6];
         MenuScreen.level.progress[0] = 2;
         MenuScreen.level.progress[1] = 2;
         MenuScreen.level.progress[2] = 2;
         MenuScreen.level.progress[3] = 2;
         MenuScreen.level.progress[4] = 2;
         MenuScreen.level.progress[5] = 2;
         MenuScreen.level.progress[6] = 2;
         MenuScreen.level.progress[7] = 2;
         MenuScreen.level.progress[8] = 2;
         MenuScreen.level.progress[9] = 2;
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         // The only handler that gives panel 6 a state other than 4.
         MenuScreen.level.panelStates[6] = 1;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 9;
         gameScreen.blinkCounter = 2;
         // Set only in this final-stage handler.
         ChapterScreen.resetMode = true;
         MenuScreen.level.elapsedTimes[Map.stage] = gameScreen.getElapsed();
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("93"), Icons.mainPortrait, ChapterScreen.colorGreen);
         MenuScreen.level.addPage(1, Strings.loadMessages("94"), Icons.avatar0Icon, ChapterScreen.colorLightBlue);
         ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         gameScreen.register(MenuScreen.level);
         return false;
      } else {
         this.paintLabel(g);
         return false;
      }
   }

   /**
    * Failure screen for stages 0 to 2. The first call (guarded by counters[9]) resets the menu to
    * the start, with only stage 0 marked next and cursors[6] at 0. It also clears chapterIndex to
    * -1, posts a message and registers the menu. Every call, the first included, draws the
    * subtitle screen.
    */
   boolean updateSplash(Graphics g) {
      // The guard is shared with updateTimer, so in stage 8 an earlier timer message suppresses
      // this setup.
      if (counters[9] == 0) {
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.progress[0] = 1;
         MenuScreen.level.progress[1] = 0;
         MenuScreen.level.progress[2] = 0;
         MenuScreen.level.progress[3] = 0;
         MenuScreen.level.progress[4] = 0;
         MenuScreen.level.progress[5] = 0;
         MenuScreen.level.progress[6] = 0;
         MenuScreen.level.progress[7] = 0;
         MenuScreen.level.progress[8] = 0;
         MenuScreen.level.progress[9] = 0;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 0;
         gameScreen.blinkCounter = 2;
         // Sets ChapterScreen.chapterIndex to -1.
         ChapterScreen.chapterIndex = -1;
         MenuScreen.level.pages[1] = new Vector<>();
         MenuScreen.level.addPage(1, Strings.loadMessages("09"), Icons.avatar2Icon, ChapterScreen.colorOrange);

         // Unlike the other handlers, this one prints and swallows any exception from the height
         // calculation, so the menu is still registered.
         try {
            ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         } catch (Exception e) {
            e.printStackTrace();
         }

         ++counters[9];
         gameScreen.register(MenuScreen.level);
      }

      // The failure event is never marked handled, so this screen is redrawn on every frame while
      // the failure condition holds.
      this.paintSubtitle(g);
      return false;
   }

   /**
    * Failure screen for stages 3 to 9. It matches updateSplash except that it posts a different
    * message with the main portrait; its setup is also guarded once by counters[9], and it draws
    * the subtitle screen on every call.
    */
   boolean updateSplashAlt(Graphics g) {
      if (counters[9] == 0) {
         MenuScreen.level.panelStates[0] = 0;
         MenuScreen.level.panelStates[1] = 1;
         MenuScreen.level.panelStates[2] = 2;
         MenuScreen.level.panelStates[3] = 1;
         MenuScreen.level.panelStates[4] = 1;
         MenuScreen.level.panelStates[5] = 1;
         MenuScreen.level.panelStates[6] = 4;
         MenuScreen.level.progress[0] = 1;
         MenuScreen.level.progress[1] = 0;
         MenuScreen.level.progress[2] = 0;
         MenuScreen.level.progress[3] = 0;
         MenuScreen.level.progress[4] = 0;
         MenuScreen.level.progress[5] = 0;
         MenuScreen.level.progress[6] = 0;
         MenuScreen.level.progress[7] = 0;
         MenuScreen.level.progress[8] = 0;
         MenuScreen.level.progress[9] = 0;
         MenuScreen.level.cursors[0] = 2;
         MenuScreen.level.cursors[2] = 1;
         MenuScreen.level.cursors[6] = 0;
         gameScreen.blinkCounter = 2;
         ChapterScreen.chapterIndex = -1;
         MenuScreen.level.pages[1] = new Vector<>();
         // The only difference from updateSplash is this message and its portrait.
         MenuScreen.level.addPage(1, Strings.loadMessages("35"), Icons.mainPortrait, ChapterScreen.colorOrange);

         try {
            ChapterScreen.scrollOffset = MenuScreen.level.heightUpTo(1) / 5;
         } catch (Exception e) {
            e.printStackTrace();
         }

         ++counters[9];
         gameScreen.register(MenuScreen.level);
      }

      this.paintSubtitle(g);
      return false;
   }
}
