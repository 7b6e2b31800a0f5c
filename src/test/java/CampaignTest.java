/*
 * Plays the campaign through the running MIDlet, with the harness's press and frame helpers
 * standing in for the keypad and the paint loop. Each test starts from emptied record stores on a
 * new game's chapter screen. load and enter take a chapter's stage from loading into play, and
 * playUntilChapterScreen waits for the stage to hand back. The tests cover the chapter list and
 * tabs, stage setup and resume, all ten wins and the score they store, losses, multi-tap name
 * entry, the player's controls and HUD, and which sounds reach the device.
 */
import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class CampaignTest extends GameHarness {

    /**
     * The chapter screen the new game opened; comparing MainCanvas.current with it tells when a
     * stage has handed control back.
     */
    ChapterScreen level;

    @BeforeClass
    public static void start() throws Exception {
        // startGame returns at once when the emulator is already up, so every test class shares
        // one running MIDlet.
        startGame();
    }

    @Before
    public void newGame() throws Exception {
        Strings.languageCode = Strings.ENGLISH_CODE;
        Strings.loadTexts();
        // resetMode is static and the ten-stage test leaves it true, so it is cleared before each
        // test.
        ChapterScreen.resetMode = false;
        // With the stores emptied the menu sees no progress, so fire starts a new game and
        // MenuScreen.level holds the chapter screen it opened.
        freshMenu();
        press(Actor.KEY_FIRE);
        level = MenuScreen.level;
        assertSame(level, MainCanvas.current);
    }

    /** Left soft key on the chapter screen: the load steps run one a frame, then the briefing. */
    void load() {
        press(Actor.KEY_SOFT_LEFT);
        assertTrue(level.loading);
        // At most 20 frames, so a load that never finishes fails the next assertion instead of
        // hanging the test.
        for (int i = 0; i < 20 && level.loading; i++)
            frame();
        assertFalse(level.loading);
        // cursors[0] holds the shown tab: a new game opens on 6, the chapter list, and a finished
        // load leaves it at 2.
        assertEquals(2, level.cursors[0]);
    }

    /** Left soft key again: into the game. */
    GameScreen enter() {
        press(Actor.KEY_SOFT_LEFT);
        assertSame(MenuScreen.engine, MainCanvas.current);
        return MenuScreen.engine;
    }

    /** Frames 20 ms apart, so the stage timer runs, until the stage hands back to the chapter screen. */
    void playUntilChapterScreen() throws InterruptedException {
        // Up to 100 frames at least 20 ms apart, so the stage gets about two seconds of real time
        // before the assertion fails.
        for (int i = 0; i < 100 && MainCanvas.current != level; i++) {
            Thread.sleep(20);
            frame();
        }
        assertSame(level, MainCanvas.current);
    }

    static void moveTo(Tank tank, GameObject place) {
        // posX and posY are the bounds times Tank.SCALE; both forms are written so that they agree
        // and the tank stands on the place's top-left corner.
        tank.posX = place.bounds[0] * Tank.SCALE;
        tank.posY = place.bounds[1] * Tank.SCALE;
        tank.bounds[0] = place.bounds[0];
        tank.bounds[1] = place.bounds[1];
    }

    @Test
    public void chapterListChoosesAmongOpenChaptersAndTabsFollowTheArrows() {
        // Chapters 1 and 3 keep progress 0 and are passed over: DOWN and 8 step 0, 2, 4 and wrap
        // to 0, UP wraps back to 4, and two presses of 2 go 4, 2, 0.
        level.progress[2] = 1;
        level.progress[4] = 1;
        assertEquals(6, level.cursors[0]);
        press(Actor.KEY_DOWN);
        assertEquals(2, level.cursors[6]);
        press(Actor.KEY_8);
        assertEquals(4, level.cursors[6]);
        press(Actor.KEY_DOWN);
        assertEquals(0, level.cursors[6]);
        press(Actor.KEY_UP);
        assertEquals(4, level.cursors[6]);
        press(Actor.KEY_2);
        press(Actor.KEY_2);
        assertEquals(0, level.cursors[6]);

        load();
        // After loading, RIGHT and 6 step 2, 3, 4, 6 and wrap to 1; LEFT and 4 step back from 1 to
        // 6 and from 6 to 4; tabs 0 and 5 are passed over here.
        press(Actor.KEY_RIGHT);
        assertEquals(3, level.cursors[0]);
        press(Actor.KEY_6);
        assertEquals(4, level.cursors[0]);
        press(Actor.KEY_RIGHT);
        assertEquals(6, level.cursors[0]);
        press(Actor.KEY_RIGHT);
        assertEquals(1, level.cursors[0]);
        press(Actor.KEY_LEFT);
        assertEquals(6, level.cursors[0]);
        press(Actor.KEY_4);
        assertEquals(4, level.cursors[0]);

        level.elapsedTimes[0] = 4321;
        // The right soft key leaves for the menu and stores progress and elapsed times: chapter
        // 4's opened state and stage 0's 4321 ms are read back from the record store.
        press(Actor.KEY_SOFT_RIGHT);
        assertTrue(MainCanvas.current instanceof MenuScreen);
        assertEquals(1, HighScoreScreen.load_levels()[4]);
        assertEquals(4321, HighScoreScreen.load_times()[0]);
    }

    @Test
    public void loadingBuildsTheStageAndTheLoadedStageResumes() {
        load();
        // A new game's load builds stage 0 in world 0, with the player in sprite slot 0 and
        // Explosion objects in slots 5 to 8, the slots reachTheGoal clears for this stage.
        assertEquals(0, Map.stage);
        assertNotNull(GameScreen.worlds[0]);
        assertSame(MenuScreen.engine.player, Map.sprites[0]);
        for (int i = 5; i <= 8; i++)
            assertTrue(Map.sprites[i] instanceof Explosion);
        assertEquals(3, ChapterScreen.pages[0].size() / 3);
        assertEquals(2, level.progress[0]);
        GameScreen game = enter();
        Tank player = game.player;
        // Leaving and entering again resumes the stage as it was: the player object is the same
        // one.
        press(Actor.KEY_SOFT_RIGHT);
        assertSame(level, MainCanvas.current);
        enter();
        assertSame(player, MenuScreen.engine.player);
        assertSame(player, Map.sprites[0]);
    }

    /** Sets up what each stage's win needs, the way a played stage reaches it. */
    void reachTheGoal(int stage, Tank player) throws InterruptedException {
        GameObject[] sprites = Map.sprites;
        switch (stage) {
            case 0:
                for (int i = 5; i <= 8; i++)
                    sprites[i].health = 0;
                break;
            case 1:
                // Each frame in a spawn window (the first 200 ms of ten seconds) sends a raider
                // and spends one of the budget of 40; the raiders are shot down as they come.
                for (int i = 0; i < 60 && MainCanvas.current != level; i++) {
                    // Resetting the clock each frame keeps every frame inside the spawn window; 60
                    // frames outlast the budget of 40, and the loop stops once the stage hands
                    // back.
                    GameScreen.elapsedMillis = 0;
                    frame();
                    // Raiders occupy slots 2 to 19; each takes damage equal to its health, so it
                    // goes through the same damage path as a shot.
                    for (int j = 2; j < 20; j++)
                        if (sprites[j] != null)
                            ((Tank) sprites[j]).takeDamage(sprites[j].health);
                }
                break;
            case 2:
                for (int i = 2; i <= 5; i++)
                    sprites[i].health = 0;
                break;
            case 3:
                // One frame on each of sprites 1 to 9, in order, so every visit is seen before the
                // next move.
                for (int i = 1; i <= 9; i++) {
                    moveTo(player, sprites[i]);
                    frame();
                }
                break;
            case 4:
                // Stage 4 has two parts: reaching sprite 10 hands back to the chapter screen with
                // stage 4 already at progress 2, and after entering again the player is put on
                // sprite 11.
                moveTo(player, sprites[10]);
                playUntilChapterScreen();
                assertEquals(2, level.progress[4]);
                enter();
                moveTo(player, sprites[11]);
                break;
            case 5:
                for (int i = 1; i < 40; i++)
                    sprites[i].health = 0;
                break;
            case 6:
                moveTo(player, sprites[1]);
                break;
            case 7:
                // Only sprite 1's bounds are moved onto sprite 2's; its scaled position is left as
                // it was.
                sprites[1].bounds[0] = sprites[2].bounds[0];
                sprites[1].bounds[1] = sprites[2].bounds[1];
                break;
            case 8:
                // the last second of the ten minutes runs in real frames
                GameScreen.elapsedMillis = 599000;
                break;
            case 9:
                // the nine centres and every raider count, each once, as damage destroys it
                assertTrue(Map.spawnCounter > 9);
                // Explosion objects take applyDamage and any other filled slot is taken as a Tank;
                // empty slots are skipped.
                for (int i = 1; i < sprites.length; i++)
                    if (sprites[i] instanceof Explosion)
                        ((Explosion) sprites[i]).applyDamage(sprites[i].health);
                    else if (sprites[i] != null)
                        ((Tank) sprites[i]).takeDamage(sprites[i].health);
                break;
        }
    }

    @Test
    public void theTenStagesAreWonInTurnAndTheTimesMakeTheScore() throws Exception {
        for (int stage = 0; stage < 10; stage++) {
            // cursors[6] is the chosen chapter; each win leaves it on the next one, so no key is
            // pressed to choose it.
            assertEquals(stage, level.cursors[6]);
            // the same draws on every run, so that stage 9 has raiders
            StoryText.random.setSeed(stage);
            load();
            Tank player = enter().player;
            assertEquals(stage, Map.stage);
            frames(2);
            reachTheGoal(stage, player);
            playUntilChapterScreen();
            // A win marks its stage 2 and opens the next one at 1.
            assertEquals(2, level.progress[stage]);
            if (stage < 9)
                assertEquals(1, level.progress[stage + 1]);
        }
        assertTrue(ChapterScreen.resetMode);
        assertTrue(level.elapsedTimes[8] >= 600000);

        // The times are summed before the right soft key resets progress.
        long total = 0;
        for (int i = 0; i < 10; i++)
            total += level.elapsedTimes[i];
        press(Actor.KEY_SOFT_RIGHT);
        // In reset mode the right soft key restores a new game's progress and opens name entry at
        // slot 0, the top of the empty table.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, level.progress);
        SaveTask entry = (SaveTask) MainCanvas.current;
        assertEquals(0, entry.slot);
        // As the name-entry test shows, repeated presses of one key cycle its letters and the
        // first letter is upper case: three presses of 5 end on L, then 6 adds a lower-case m.
        press(Actor.KEY_5);
        press(Actor.KEY_5);
        press(Actor.KEY_5);
        press(Actor.KEY_6);
        press(Actor.KEY_SOFT_RIGHT);
        HighScoreScreen table = (HighScoreScreen) MainCanvas.current;
        assertEquals(0, table.selected_rec);
        HighScoreScreen stored = new HighScoreScreen(new MenuScreen());
        assertEquals("Lm", stored.names[0]);
        // Each score is two bytes, high byte first, read unsigned; the score is 60000 minus the
        // total time in whole seconds, so a total of 700000 ms would give 59300.
        int score = HighScoreScreen.toUnsigned(stored.scores[0]) * 256 + HighScoreScreen.toUnsigned(stored.scores[1]);
        assertEquals(60000 - total / 1000, score);
    }

    /** A score of 500 into a stored table that holds 1024 and 256. */
    SaveTask nameEntry() {
        HighScoreScreen stored = new HighScoreScreen(new MenuScreen());
        // Byte pairs, high first: 4 and 0 make 1024 for entry 0, and 1 and 0 make 256 for entry 1,
        // so 500 belongs in slot 1.
        stored.scores[0] = 4;
        stored.scores[2] = 1;
        stored.names[1] = "Bob";
        // save_name writes the table, with Bob as entry 1, to the store that the next
        // HighScoreScreen reads.
        stored.save_name("Ann", 0);
        HighScoreScreen table = new HighScoreScreen(new MenuScreen());
        MainCanvas.setCurrentScreen(table);
        table.insert_score(500);
        return (SaveTask) MainCanvas.current;
    }

    String typed(SaveTask entry) {
        // chars can be longer than the name; only the first length() characters count.
        return new String(entry.chars, 0, entry.length());
    }

    @Test
    public void nameEntryTakesMultiTapLettersCasesDigitsAndEdits() {
        SaveTask entry = nameEntry();
        assertEquals(1, entry.slot);
        // A second press of the same key replaces the pending letter with the next one, so A
        // becomes B.
        press(Actor.KEY_2);
        assertEquals("A", typed(entry));
        press(Actor.KEY_2);
        assertEquals("B", typed(entry));
        // Five idle frames commit the pending letter, so 9 starts a new one; three presses end on
        // y, lower case after the first letter.
        frames(5);
        press(Actor.KEY_9);
        press(Actor.KEY_9);
        press(Actor.KEY_9);
        assertEquals("By", typed(entry));
        // A different key commits the pending letter at once: 7 leaves p, and 0 adds the digit 0.
        press(Actor.KEY_7);
        press(Actor.KEY_0);
        assertEquals("Byp0", typed(entry));
        // caseMode 1 gives upper case; the two star presses move the cursor left from 4 to 2, so 4
        // puts G between y and p.
        press(Actor.KEY_FIRE);
        press(Actor.KEY_FIRE);
        assertEquals(1, entry.caseMode);
        press(Actor.KEY_STAR);
        press(Actor.KEY_STAR);
        press(Actor.KEY_4);
        frames(5);
        assertEquals("ByGp0", typed(entry));
        // a letter still pending when the cursor moves is not passed over again
        press(Actor.KEY_4);
        press(Actor.KEY_POUND);
        frames(5);
        // Pound moved the cursor right from 3 to 4, past the second pending G.
        assertEquals(4, entry.cursor);
        // The left soft key deletes the letter before the cursor, here that second G, leaving
        // ByGp0 with the cursor at 3.
        press(Actor.KEY_SOFT_LEFT);
        // a letter goes in before the first one
        for (int i = 0; i < 3; i++)
            press(Actor.KEY_STAR);
        // Three star presses take the cursor from 3 to 0, so A goes in at the start.
        press(Actor.KEY_2);
        frames(5);
        assertEquals("AByGp0", typed(entry));
        // With the cursor at 1 the left soft key removes A; four pound presses then move it from 0
        // to 4, and the second left soft key removes p, giving ByG0.
        press(Actor.KEY_SOFT_LEFT);
        for (int i = 0; i < 3; i++)
            press(Actor.KEY_POUND);
        press(Actor.KEY_POUND);
        press(Actor.KEY_SOFT_LEFT);
        assertEquals("ByG0", typed(entry));
        press(Actor.KEY_POUND);
        for (int i = 0; i < 3; i++)
            press(Actor.KEY_0);
        // at seven letters the eighth comes from 0, from 2 to 7 and from 8 or 9; none comes after it
        press(Actor.KEY_0);
        assertEquals("ByG00000", typed(entry));
        // Deleting the eighth character frees a place, which 2 fills with A once five frames pass.
        press(Actor.KEY_SOFT_LEFT);
        press(Actor.KEY_2);
        frames(5);
        assertEquals("ByG0000A", typed(entry));
        press(Actor.KEY_SOFT_LEFT);
        // In upper case 9 puts W in the eighth place; with eight characters, 0, 2 and the second 9
        // leave it as W.
        press(Actor.KEY_9);
        press(Actor.KEY_0);
        press(Actor.KEY_2);
        press(Actor.KEY_9);
        assertEquals("ByG0000W", typed(entry));
        // The stored table has the new name in slot 1 and Bob moved down to slot 2.
        press(Actor.KEY_SOFT_RIGHT);
        String[] names = new HighScoreScreen(new MenuScreen()).names;
        assertArrayEquals(new String[] {"Ann", "ByG0000W", "Bob"}, java.util.Arrays.copyOf(names, 3));
    }

    /** Opens chapter index on the chapter list, as progress that far allows. */
    void choose(int chapter) {
        // Opening every chapter up to the chosen one makes each DOWN press move exactly one
        // chapter.
        for (int i = 1; i <= chapter; i++)
            level.progress[i] = 1;
        // A finished stage can leave another tab showing; LEFT goes round the tabs until the
        // chapter list, 6.
        while (level.cursors[0] != 6)
            press(Actor.KEY_LEFT);
        for (int i = 0; i < chapter; i++)
            press(Actor.KEY_DOWN);
        assertEquals(chapter, level.cursors[6]);
    }

    @Test
    public void losingTheShipOrTheBaseFailsTheMissionAndResetsProgress() throws Exception {
        // every stage loses its ship (sprite 0); then stages 1, 2 and 8 lose their base (sprite 1)
        int[] stages = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, 8};
        for (int run = 0; run < stages.length; run++) {
            // Each loss resets progress, so choose opens the chapters again for every run.
            choose(stages[run]);
            load();
            enter();
            Map.sprites[run < 10 ? 0 : 1].health = 0;
            playUntilChapterScreen();
            assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, level.progress);
            // A failed mission also sets chapterIndex to -1.
            assertEquals(-1, ChapterScreen.chapterIndex);
            // Stages 0 to 2 expect their briefing from one message file and later stages from
            // another; only the first 10 characters of the first page's first line are compared.
            String briefing = Strings.loadMessages(stages[run] < 3 ? "09" : "35")[0];
            assertEquals(briefing.substring(0, 10), ((String[]) ChapterScreen.pages[1].elementAt(0))[0].substring(0, 10));
        }
    }

    @Test
    public void thePlayerSteersFiresAndChangesWeapons() throws Exception {
        load();
        Tank player = enter().player;
        int x = player.bounds[0], y = player.bounds[1];
        // Holding UP for 10 frames 20 ms apart, then 5 more after release, must move the player
        // from where it started.
        keyDown(Actor.KEY_UP);
        timedFrames(10, 20);
        keyUp(Actor.KEY_UP);
        timedFrames(5, 20);
        assertTrue(player.bounds[0] != x || player.bounds[1] != y);

        keyDown(Actor.KEY_4);
        timedFrames(4, 20);
        keyUp(Actor.KEY_4);
        int ammo = player.ammo;
        press(Actor.KEY_5);
        assertTrue(player.ammo < ammo);

        player.ammoCounts = new int[] {2, 3, 4, 5, 0, 6};
        int[] order = {1, 2, 3, 5, 0};
        for (int i = 0; i < order.length; i++) {
            // Key 1 steps to the next weapon with rounds left: from weapon 0, counts {2, 3, 4, 5,
            // 0, 6} give 1, 2, 3, 5 and back to 0, passing over weapon 4.
            press(Actor.KEY_1);
            assertEquals(order[i], player.weaponIndex);
        }
        player.weaponIndex = 3;
        // Waiting fireDelay ms and running a frame puts the fire press at least that long after
        // the key-5 shot.
        Thread.sleep(player.fireDelay);
        frame();
        press(Actor.KEY_FIRE);
        // One fire press takes weapon 3's count from 5 to 3.
        assertEquals(3, player.ammoCounts[3]);
        // the HUD shows the weapon's frame of the 6 x 19 px strip, and its rockets left
        HudRecord hud = new HudRecord();
        MenuScreen.engine.paintHud(hud);
        // endsWith leaves out whatever the HUD drew before the weapon strip and its count.
        assertTrue(hud.drawn, hud.drawn.endsWith("arm at 127;3;"));
        // or a gun's ammo bar, 19 px when full: 15 of 30 rounds fill 9
        player.weaponIndex = 0;
        player.ammo = 15;
        hud.drawn = "";
        MenuScreen.engine.paintHud(hud);
        assertTrue(hud.drawn, hud.drawn.endsWith("arm at 184;bar 194+9;"));

        press(Actor.KEY_SOFT_RIGHT);
        assertSame(level, MainCanvas.current);
    }

    /** Keeps, as text, where the HUD puts the weapon strip, the texts it draws and its bars. */
    static class HudRecord extends Graphics {
        /**
         * Appended to by each recorded call, in call order; the test clears it before a second
         * paint.
         */
        String drawn = "";

        /**
         * Clip, font and colour calls are accepted and ignored; the assertions rest only on where
         * things are drawn and on their text.
         */
        public void setClip(int x, int y, int width, int height) {
        }

        public void setFont(Font font) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            // Only the weapon strip image is recorded, by its y; other images leave no trace.
            if (image == GameScreen.armImage)
                drawn += "arm at " + y + ";";
        }

        public void drawString(String text, int x, int y, int anchor) {
            drawn += text + ";";
        }

        public void fillRect(int x, int y, int width, int height) {
            drawn += "bar " + y + "+" + height + ";";
        }
    }

    @Test
    public void soundsGoToTheDeviceOnlyWithMusicOn() throws Exception {
        World world = new World(1000, 1000, 176, 208, false, true);
        Sound.loadSounds();
        // Set back to the epoch before each sound, so a recent play time is not what decides the
        // result.
        Sound.lastPlayTime = new Date(0);
        // DOWN starts the move sound; 6 damage on a new tank then starts the boom, and the move
        // player is back at PREFETCHED.
        press(Actor.KEY_DOWN);
        assertEquals(Player.STARTED, Sound.movePlayer.getState());
        new Tank(world, 0, 0, 1, 1).takeDamage(6);
        assertEquals(Player.STARTED, Sound.boomPlayer.getState());
        assertEquals(Player.PREFETCHED, Sound.movePlayer.getState());

        Sound.enabled = false;
        // Boom is stopped first so that its state afterwards shows only what the new damage did;
        // with music off, both players stay PREFETCHED.
        Sound.boomPlayer.stop();
        Sound.lastPlayTime = new Date(0);
        press(Actor.KEY_DOWN);
        new Tank(world, 0, 0, 1, 1).takeDamage(6);
        assertEquals(Player.PREFETCHED, Sound.movePlayer.getState());
        assertEquals(Player.PREFETCHED, Sound.boomPlayer.getState());

        // the start jingle gets a new player from the device each time, with music on only
        try (MockedStatic<Manager> device = Mockito.mockStatic(Manager.class, Mockito.CALLS_REAL_METHODS)) {
            // CALLS_REAL_METHODS keeps the device's real players while the calls to Manager are
            // recorded; with music off, playStart makes none.
            Sound.playStart(1);
            device.verifyNoInteractions();
            Sound.enabled = true;
            Sound.playStart(1);
            // With music on, playStart asks Manager for a new AMR player.
            device.verify(() -> Manager.createPlayer(Mockito.any(), Mockito.eq("audio/amr")));
        }
        // and the one before is closed
        Player first = Sound.startPlayer;
        Sound.playStart(1);
        // The next playStart closes the player it replaces.
        assertEquals(Player.CLOSED, first.getState());
    }
}
