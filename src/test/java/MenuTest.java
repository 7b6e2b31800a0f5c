/*
 * Drives the main menu of the running MIDlet. Each test sets English texts, empties the record
 * stores and shows a fresh menu, then moves between items with LEFT, RIGHT, 4 and 6, letting the
 * slide animation finish. It then opens an item to check what that item stores and shows, and that
 * it returns to the menu. The screen the splash led to is captured once, before any test replaces
 * it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameHarness {

    MenuScreen menu;
    /** The screen GameMidlet reached from its splash, and its item, before any test built a menu. */
    static Actor started;
    static int startedItem;

    @BeforeClass
    public static void start() throws Exception {
        startGame();
        started = MainCanvas.current;
        startedItem = MenuScreen.selectedItem;
    }

    @Before
    public void menu() throws Exception {
        Strings.languageCode = Strings.ENGLISH_CODE;
        Strings.loadTexts();
        menu = freshMenu();
    }

    /** Moves one item and lets the slide animation run out. */
    void move(int key) {
        press(key);
        // slideSteps frames run the slide out, so the next press starts from rest.
        frames(MenuScreen.slideSteps);
        assertEquals(0, MenuScreen.slideOffset);
    }

    @Test
    public void startShowsTheMainMenu() {
        assertTrue(started instanceof MenuScreen);
        assertEquals("New game", Strings.labels[startedItem]);
    }

    @Test
    public void leftAndRightSlideBetweenItemsAndSkipContinueWithoutProgress() {
        // the first press after three idle seconds stays held through the window's next paint
        MainCanvas.lastKeyTime = new java.util.Date(0);
        keyDown(Actor.KEY_RIGHT);
        // A direct paint stands in for the window's, so the held RIGHT is seen before the release.
        MainCanvas.instance.paint(g);
        frame();
        keyUp(Actor.KEY_RIGHT);
        frame();
        assertEquals(2, MenuScreen.selectedItem);
        // From New game at item 1, RIGHT reaches 2 after two slide frames, leaving the offset at
        // -slideSteps + 2.
        assertEquals(-MenuScreen.slideSteps + 2, MenuScreen.slideOffset);
        frames(MenuScreen.slideSteps - 2);
        // With no stored progress, Continue (item 0) is passed over: 4 goes from 2 to 1, LEFT
        // wraps from 1 to 6, and 6 wraps back to 1.
        move(Actor.KEY_4);
        assertEquals(1, MenuScreen.selectedItem);
        move(Actor.KEY_LEFT);
        assertEquals(6, MenuScreen.selectedItem);
        move(Actor.KEY_6);
        assertEquals(1, MenuScreen.selectedItem);
    }

    @Test
    public void newGameWritesFreshProgressAndOpensTheChapterScreen() {
        HighScoreScreen.save_levels(new byte[] {1, 1, 1, 0, 0, 0, 0, 0, 0, 0});
        // The menu was built before this progress was stored, so fire still picks New game, which
        // overwrites the stored progress with a new game's.
        press(Actor.KEY_FIRE);
        assertSame(MenuScreen.level, MainCanvas.current);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, HighScoreScreen.load_levels());
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, MenuScreen.level.progress);
    }

    @Test
    public void continueIsOfferedWithStoredProgressAndOpensIt() {
        HighScoreScreen.save_levels(new byte[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        menu = new MenuScreen();
        MainCanvas.setCurrentScreen(menu);
        // A menu built after progress is stored starts on Continue, item 0, and RIGHT then LEFT
        // return to it; 5 acts as fire.
        assertEquals(0, MenuScreen.selectedItem);
        move(Actor.KEY_RIGHT);
        move(Actor.KEY_LEFT);
        assertEquals(0, MenuScreen.selectedItem);
        press(Actor.KEY_5);
        assertSame(MenuScreen.level, MainCanvas.current);
        assertEquals(1, MenuScreen.level.progress[1]);
        assertEquals(0, MenuScreen.level.progress[2]);
    }

    @Test
    public void highScoresShowTheStoredTableAndReturn() {
        HighScoreScreen table = new HighScoreScreen(menu);
        // scores[1] is the low byte of entry 0's score; save_name stores the table with Ann as
        // entry 0.
        table.scores[1] = 100;
        table.save_name("Ann", 0);
        move(Actor.KEY_RIGHT);
        press(Actor.KEY_SOFT_LEFT);
        HighScoreScreen shown = (HighScoreScreen) MainCanvas.current;
        assertEquals("Ann", shown.names[0]);
        assertEquals(100, shown.scores[1]);
        // Entries never saved read back as "empty".
        assertEquals("empty", shown.names[1]);
        // Cleared so that the return can be seen to ask the menu for a redraw.
        menu.needsRedraw = false;
        keyDown(Actor.KEY_SOFT_RIGHT);
        frame();
        keyUp(Actor.KEY_SOFT_RIGHT);
        assertSame(menu, MainCanvas.current);
        assertTrue(menu.needsRedraw);
    }

    @Test
    public void optionsSetLanguageAndMusicAndSaveThemForTheNextStart() {
        move(Actor.KEY_RIGHT);
        move(Actor.KEY_RIGHT);
        // Two RIGHT presses reach item 3, and 1 opens the options screen from it.
        press(Actor.KEY_1);
        OptionsScreen options = (OptionsScreen) MainCanvas.current;
        // UP at the top stays on 0; DOWN and fire on row 1 pick Russian, whose texts are checked
        // after 21 frames.
        press(Actor.KEY_UP);
        assertEquals(0, OptionsScreen.selection);
        press(Actor.KEY_DOWN);
        press(Actor.KEY_FIRE);
        assertEquals("rus", Strings.languageCode);
        frames(21);
        assertEquals("Настройки", Strings.optionsText[0]);
        assertEquals("Новая игра", Strings.labels[1]);
        // 8 moves down to row 3, 5 turns music off, and pound switches back to English; checked
        // ends as 1 and 0 for the first two rows.
        press(Actor.KEY_8);
        assertEquals(3, OptionsScreen.selection);
        press(Actor.KEY_5);
        assertFalse(Sound.enabled);
        press(Actor.KEY_POUND);
        assertEquals("eng", Strings.languageCode);
        assertEquals("Options", Strings.optionsText[0]);
        assertArrayEquals(new int[] {1, 0}, java.util.Arrays.copyOf(options.checked, 2));
        press(Actor.KEY_SOFT_RIGHT);
        assertSame(menu, MainCanvas.current);

        Sound.enabled = true;
        Strings.languageCode = Strings.RUSSIAN_CODE;
        // A new splash reads the saved options back, undoing the values set just above; music is
        // turned on again for later tests.
        new SplashScreen(MainCanvas.midlet);
        assertFalse(Sound.enabled);
        assertEquals("eng", Strings.languageCode);
        Sound.enabled = true;
    }

    @Test
    public void helpScrollsWithinItsTextAndReturns() {
        // Three RIGHT presses from item 1 reach item 4, where fire opens help.
        for (int i = 0; i < 3; i++)
            move(Actor.KEY_RIGHT);
        press(Actor.KEY_FIRE);
        HelpScreen help = (HelpScreen) MainCanvas.current;
        // UP at the top leaves scroll at 0; each held frame of DOWN scrolls one line, so 5 frames
        // give 5.
        keyDown(Actor.KEY_UP);
        frames(3);
        keyUp(Actor.KEY_UP);
        assertEquals(0, help.scroll);
        keyDown(Actor.KEY_DOWN);
        frames(5);
        keyUp(Actor.KEY_DOWN);
        assertEquals(5, help.scroll);
        keyDown(Actor.KEY_8);
        frames(100);
        keyUp(Actor.KEY_8);
        // 100 frames of 8 stop at helpTextEn.length - 7, and two frames of 2 go back two lines.
        assertEquals(HelpScreen.helpTextEn.length - 7, help.scroll);
        keyDown(Actor.KEY_2);
        frames(2);
        keyUp(Actor.KEY_2);
        assertEquals(HelpScreen.helpTextEn.length - 9, help.scroll);
        press(Actor.KEY_3);
        assertSame(menu, MainCanvas.current);
    }

    @Test
    public void creditsShowAndReturn() {
        // Two LEFT presses from item 1 reach item 5, passing over Continue.
        move(Actor.KEY_LEFT);
        move(Actor.KEY_LEFT);
        press(Actor.KEY_FIRE);
        assertTrue(MainCanvas.current instanceof CreditsScreen);
        press(Actor.KEY_SOFT_RIGHT);
        assertSame(menu, MainCanvas.current);
        // opened from the game, it also returns to the menu
        MainCanvas.setCurrentScreen(new CreditsScreen(MenuScreen.engine));
        press(Actor.KEY_3);
        assertSame(menu, MainCanvas.current);
    }
}
