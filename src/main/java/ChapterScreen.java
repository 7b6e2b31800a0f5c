/*
 * Runs the screen between missions. A row of panel icons is chosen with left and right, and the
 * selected panel draws a map of sprite markers, scrollable text pages, a ship picture, weapon
 * counts or the list of unlocked chapters. Chapter progress and elapsed times are loaded from
 * HighScoreScreen on construction and written back when the right soft key leaves normally. The
 * left soft key either resumes the chapter already held by MenuScreen.engine or starts loading the
 * selected one. Loading then advances one step per render call through paintLoading, which ends by
 * calling setChapter to rebuild the static pages. Most shared state (chapterIndex, pages,
 * scrollOffset, resetMode, elapsedTimes) is static, so every instance sees the same values.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ChapterScreen extends Actor {

	/**
	 * Slot 0 holds the selected panel (0 to 6) and slot 6 the selected chapter (0 to 9); slot 2 is
	 * zeroed when a chapter starts loading.
	 */
	int cursors[] = new int[7];
	/**
	 * Counts paintLoading calls: 0 draws an empty bar, 1 to 10 each load one stage, and 11
	 * finishes.
	 */
	int loadStep = 0;
	boolean loading = false;
	static int chapterIndex = 0;
	static int chapterLevel = 0;
	/**
	 * Receives StoryText.status() once per loading stage, in slots 0 to 9.
	 */
	String[] loadingText = new String[10];
	/**
	 * Per panel icon state read by render: 0 or less hides the icon, 1 uses the first icon row, 3
	 * the second, 2 the third and means selected, and 4 or more blinks. Navigation only stops on
	 * panels at 2 or above.
	 */
	int[] panelStates = new int[7];
	/**
	 * Set to 1 after a left move and 2 after a right move, so render highlights that arrow once
	 * and then resets it to 0.
	 */
	int scrollDirection = 0;

	/**
	 * Colors are packed as 0xRRGGBB, so this one is 0x22FF22.
	 */
	static final int colorGreen = 34 << 16 | 255 << 8 | 34;
	static final int colorGray = 204 << 16 | 204 << 8 | 204;
	static final int colorLightBlue = 170 << 16 | 170 << 8 | 255;
	static final int colorOrange = 255 << 16 | 136 << 8 | 136;

	/**
	 * Per chapter state: 0 hides the chapter from the list and from up/down selection, 1 lists it,
	 * and 2 marks the chapter currently loaded in MenuScreen.engine. At least ten entries are
	 * indexed.
	 */
	int progress[];
	/**
	 * Page scroll in 5 px steps; paintPages shifts its content up by scrollOffset * 5.
	 */
	static int scrollOffset = 0;
	static int counter = 0;
	/**
	 * Has pageCount + 1 slots; setChapter fills only slot 0, and the painters skip null slots.
	 */
	static Vector pages[];
	static int pageCount = 1;
	/**
	 * When true, direction keys are ignored in onKey and onKeyHeld; the soft keys still act.
	 */
	boolean locked;
	/**
	 * Slot 0 counts paints of the moving page, and slot 1 is the portrait frame (0 to 2) that page
	 * shows.
	 */
	int[] imageShake = { 0, 0 };

	ChapterScreen () {
		// elapsedTimes is static, so each construction replaces the times for all instances.
		elapsedTimes = HighScoreScreen.load_times();
		this.loading = false;
		this.frameInterval = 0;
		progress = HighScoreScreen.load_levels();
		// Chapter 0 is always listed. Because progress[0] is never set back to 0, the up and down
		// search loops in onKey always end.
		progress[0] = 1;
		if (progress[0] == 0)
			progress[0] = 1;
		// Panel 0 starts selected, matching cursors[0] = 0; render draws no icon for it.
		panelStates[0] = 2;
	}

	/**
	 * Copies the seven panel states and selects the last panel whose state is 2 (cursors[0] keeps
	 * its old value if none is). Then it rebuilds pages for the chapter: each case loads messages
	 * by key into pages[0] with a portrait and text color. An index outside 0 to 9 leaves the
	 * earlier pages in place.
	 */
	void setChapter (int[] cursors, boolean locked, int chapter, int level) {
		for (int i = 0; i < this.cursors.length; i++) {
			panelStates[i] = cursors[i];
			if (panelStates[i] == 2)
				this.cursors[0] = i;
		}
		this.cursors[6] = chapter;
		chapterIndex = chapter;
		this.locked = locked;
		chapterLevel = level;
		this.cursors[6] = chapter;
		switch (chapterIndex) {
			case 0:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("01"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("02"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("03"), Icons.mainPortrait, colorGreen);
				break;
			case 1:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("11"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("12"), Icons.mainPortrait, colorGreen);
				break;
			case 2:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("21"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("22"), Icons.avatar0Icon, colorLightBlue);
				addPage(0, Strings.loadMessages("23"), Icons.mainPortrait, colorGreen);
				break;
			case 3:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				pages[0] = new Vector();
				addPage(0, Strings.loadMessages("31"), null, colorGray);
				addPage(0, Strings.loadMessages("32"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("33"), Icons.mainPortrait, colorGreen);
				break;
			case 4:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("41"), Icons.mainPortrait, colorGreen);
				break;
			case 5:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				pages[0] = new Vector();
				addPage(0, Strings.loadMessages("51"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("52"), Icons.mainPortrait, colorGreen);
				break;
			case 6:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("61"), Icons.mainPortrait, colorGreen);
				break;
			case 7:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("71"), Icons.avatar0Icon, colorLightBlue);
				addPage(0, Strings.loadMessages("72"), Icons.mainPortrait, colorGreen);
				break;
			case 8:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("81"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("82"), Icons.avatar0Icon, colorLightBlue);
				break;
			case 9:
				pageCount = 1;
				pages = new Vector[pageCount + 1];
				addPage(0, Strings.loadMessages("91"), Icons.mainPortrait, colorGreen);
				addPage(0, Strings.loadMessages("92"), Icons.mainPortrait, colorGreen);
				break;
		}
		
	}

	// each page is stored as three elements: wrapped lines, image, color
	void addPage (int pageIndex, String[] text, Image image, int color) {
		// Makes two passes over text[0]. The first pass advances by wrapped lines to count them,
		// up to 40, and stops when the next start is within one character of the end or a line
		// adds no characters, so text that cannot be wrapped does not loop. The second pass
		// rebuilds the same lines, which works because wrapText gives the same line for the same
		// start and width.
		int lastIndex = 0, count = 0, lineCount = 0;

		if (pages[pageIndex] == null)
			pages[pageIndex] = new Vector();
		for (int i = 0; i < 40; i++) {
			lastIndex = count;
			// Only the first six lines are narrowed, by one image frame (a third of its width). The
			// face is the one pageHeightPaint draws with, so measured widths match the drawn text.
			if (image != null && i <= 5)
				count += wrapText(text, count, 145 - image.getWidth() / 3, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)).length();
			else
				count += wrapText(text, count, 145, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)).length();
			if (count >= text[0].length() - 1 || lastIndex >= count) {
				lineCount = i + 1;
				break;
			}
		}

		String[] lines = new String[lineCount];
		lastIndex = 0;
		for (int i = 0; i < lines.length; i++) {
			if (image != null && i <= 5)
				lines[i] = wrapText(text, lastIndex, 145 - image.getWidth() / 3, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			else
				lines[i] = wrapText(text, lastIndex, 145, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			lastIndex += lines[i].length();
		}

		// The order lines, image, color is what paintPages, totalHeight and heightUpTo read back
		// with elementAt(page * 3 + k).
		pages[pageIndex].addElement(lines);
		pages[pageIndex].addElement(image);
		pages[pageIndex].addElement(new Integer(color));
	}

	/**
	 * Writes one byte for each of the first ten chapters: 1 for any nonzero state, so a loaded
	 * chapter (2) is stored as 1, and 0 otherwise.
	 */
	void saveProgress() {
		byte[] levels = new byte[10];
		for (int i = 0; i < 10; i++)
			if (progress[i] > 0)
				levels[i] = 1;
			else
				levels[i] = 0;
		HighScoreScreen.save_levels(levels);
	}

	void onKey (int type) {
		int score;
		long time = 0;
		HighScoreScreen highScores;
		// Keys are dropped while loading, so progress and cursors cannot change while paintLoading
		// steps through stages.
		if (loading)
			return;
		if (type == KEY_SOFT_LEFT && !resetMode) {
			Sound.playClick(1);
			if (MenuScreen.engine == null)
				MenuScreen.engine = new GameScreen();
			// The selected chapter is already loaded, so control returns to the running engine
			// without reloading.
			if (progress[cursors[6]] == 2) {
				chapterIndex = cursors[6];
				MenuScreen.engine.blinkCounter = 0;
				MenuScreen.instance.register(MenuScreen.engine);
				return;
			}
			else {
				// Only one chapter holds state 2, so the previous one is demoted before the new
				// one is marked.
				for (int i = 0; i < 10; i++)
					if (progress[i] == 2)
						progress[i] = 1;
				cursors[2] = 0;
				scrollOffset = 0;
				MenuScreen.engine.clearAll();
				progress[cursors[6]] = 2;
				chapterIndex = cursors[6];
				loading = true;
				loadStep = 0;
				// The loading phase runs with frameInterval 100; paintLoading puts it back to 0 at
				// step 11.
				this.frameInterval = 100;
				return;
			}
		}
		else if (type == KEY_SOFT_RIGHT) {
			Sound.playClick(1);
			// Clears chapters 1 to 9 and every panel, then scores the run from the summed
			// elapsedTimes before the high score screen is registered.
			if (resetMode) {
				cursors[6] = 0;
				for (int i = 1; i < 10; i++)
					progress[i] = 0;
				for (int i = 0; i < 7; i++) {
					panelStates[i] = 0;
					cursors[i] = 0;
				}
				progress[0] = 1;
				cursors[0] = 6;
				panelStates[0] = 6;
				panelStates[6] = 0;
				resetMode = false;
				highScores = new HighScoreScreen(new MenuScreen());
				register(highScores);
				for (int i = 0; i < 10; i++)
					time += elapsedTimes[i];
				// time / 1000 is capped at 60000, so the score is never below 0. For a total of
				// 125000, time / 1000 is 125 and the score is 59875.
				if (time / 1000 > 60000)
					time = 60000L * 1000L;
				score = (int)(60000 - (time / 1000));
				System.out.println("S0 " + time + " " + score);
				highScores.insert_score(score);
			}
			else {
				// A normal exit stores progress and times first, so the next constructor reloads
				// them.
				saveProgress();
				HighScoreScreen.save_times(elapsedTimes);
				register(new MenuScreen());
				return;
			}

		}
		// A reset also reaches here, because that branch has no return. For -7 the switch does
		// nothing, so unless locked the last line marks panel 6 (cursors[0]) as selected,
		// overriding panelStates[6] = 0.
		if (locked)
			return;
		switch (type){
			case KEY_RIGHT: case Canvas.KEY_NUM6: // right
				Sound.playMove(1);
				// Setting the old panel to 3 unselects its icon and also makes sure the skip loop
				// below ends, since at least that panel is at 2 or above.
				panelStates[cursors[0]] = 3;
				// Steps right, wrapping from 6 back to 0. The loop skips panels below 2, which
				// includes panel 5 because render zeroes it each frame, and panel 0 after loading.
				cursors[0] += cursors[0] == cursors.length - 1 ? -(cursors.length - 1) : 1;
				while (panelStates[cursors[0]] < 2)
					cursors[0] += cursors[0] == cursors.length - 1 ? -(cursors.length - 1) : 1;
				scrollDirection = 2;
				break;
			case KEY_LEFT: case Canvas.KEY_NUM4: // left
				Sound.playMove(1);
				panelStates[cursors[0]] = 3;
				// At 0 this adds 6, which wraps to the last panel.
				cursors[0] -= cursors[0] == 0 ? -(cursors.length - 1) : 1;
				while (panelStates[cursors[0]] < 2)
					cursors[0] -= cursors[0] == 0 ? -(cursors.length - 1) : 1;
				scrollDirection = 1;
				break;
			case KEY_DOWN: case Canvas.KEY_NUM8: // down
				Sound.playMove(1);
				// On the pages panel a press scrolls one 5 px step, capped at offset 500 whatever
				// the content height; onKeyHeld limits by totalHeight instead.
				if (cursors[0] == 2)
					scrollOffset += scrollOffset == 500 ? 0 : 1;
				else if (cursors[0] == 6) {
					// On the list panel this moves to the next chapter, wrapping from 9 to 0 and
					// skipping hidden chapters.
					cursors[6] += cursors[6] == 9 ? -9 : 1;
					while (progress[cursors[6]] == 0)
						cursors[6] += cursors[6] == 9 ? -9 : 1;
				}
				break;
			case KEY_UP: case Canvas.KEY_NUM2: // up
				Sound.playMove(1);
				if (cursors[0] == 2)
					scrollOffset -= scrollOffset == 0 ? 0 : 1;
				else if (cursors[0] == 6) {
					// The same search run backward, wrapping from 0 to 9.
					cursors[6] -= cursors[6] == 0 ? -9 : 1;
					while (progress[cursors[6]] == 0)
						cursors[6] -= cursors[6] == 0 ? -9 : 1;
				}
				break;
		}
		// For every key the current panel ends up selected; for keys not handled above this only
		// restates it.
		panelStates[cursors[0]] = 2;
	}

	void onKeyHeld (int type) {
		if (locked)
			return;
		switch (type){
			case KEY_DOWN: case Canvas.KEY_NUM8: // down
				Sound.playMove(1);
				if (cursors[0] == 2)
					scrollOffset += scrollOffset * 5 >= totalHeight() - 5 ? 0 : 1;
				break;
			case KEY_UP: case Canvas.KEY_NUM2: // up
				Sound.playMove(1);
				if (cursors[0] == 2)
					scrollOffset -= scrollOffset == 0 ? 0 : 1;
				break;
		}
	}

	void render (Graphics g) {
		if (loading) {
			paintLoading(g);
			return;
		}
		// Panel 5 is forced hidden on every frame, which also makes navigation skip it.
		panelStates[5] = 0;
		g.drawImage(MenuScreen.groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The clip shows the left half of arrowsImage and one third of its height. Shifting the
		// image up by two thirds shows its third row normally, and by one third shows the second
		// row after a left move.
		g.setClip(56 - MenuScreen.arrowsImage.getWidth() / 2, 5, MenuScreen.arrowsImage.getWidth() / 2, MenuScreen.arrowsImage.getHeight() / 3);
		if (scrollDirection != 1)
			g.drawImage(MenuScreen.arrowsImage, 56 - MenuScreen.arrowsImage.getWidth() / 2, 5 - 2 * MenuScreen.arrowsImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(MenuScreen.arrowsImage, 56 - MenuScreen.arrowsImage.getWidth() / 2, 5 - 1 * MenuScreen.arrowsImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		// The right arrow is drawn right-aligned at screenWidth - 3, so its right half falls
		// inside this clip.
		g.setClip(screenWidth - 3 - MenuScreen.arrowsImage.getWidth() / 2, 5, MenuScreen.arrowsImage.getWidth() / 2, MenuScreen.arrowsImage.getHeight() / 3);
		if (scrollDirection != 2)
			g.drawImage(MenuScreen.arrowsImage, screenWidth - 3, 5 - 2 * MenuScreen.arrowsImage.getHeight() / 3, Graphics.RIGHT);
		else
			g.drawImage(MenuScreen.arrowsImage, screenWidth - 3, 5 - 1 * MenuScreen.arrowsImage.getHeight() / 3, Graphics.RIGHT);
		// Reset here, so the highlighted arrow shows only on the frame after a move.
		scrollDirection = 0;

		// iconsImage is treated as 6 columns by 3 rows. The whole sheet is drawn at x 57, and the
		// clip at 57 + (i - 1) * iconWidth exposes column i - 1.
		int iconWidth = MenuScreen.iconsImage.getWidth() / 6;
		int iconHeight = MenuScreen.iconsImage.getHeight() / 3;

		for (int i = 1; i < 7; i++) {
			if (i == 5)
				continue;
			g.setClip(57 + (i - 1) * iconWidth, 2, iconWidth, iconHeight);
			if (panelStates[i] <= 0)
				continue;
			if (panelStates[i] == 1)
				g.drawImage(MenuScreen.iconsImage, 57, 2, Graphics.TOP | Graphics.LEFT);
			else if (panelStates[i] == 3)
				g.drawImage(MenuScreen.iconsImage, 57, 2 - iconHeight, Graphics.TOP | Graphics.LEFT);
			else if (panelStates[i] == 2)
				g.drawImage(MenuScreen.iconsImage, 57, 2 - 2 * iconHeight, Graphics.TOP | Graphics.LEFT);
			else if (panelStates[i] >= 4) { // blinking between the second and third rows
				// The row flips every 8 frames: states 4 to 7 show the second row, 8 to 15 the
				// third, and 16 to 23 the second again. Above 104 the state drops by 100, so it
				// stays at 4 or more.
				g.drawImage(MenuScreen.iconsImage, 57, 2 - (panelStates[i] / 8 % 2 + 1) * iconHeight, Graphics.TOP | Graphics.LEFT);
				panelStates[i]++;
				if (panelStates[i] > 104)
					panelStates[i] -= 100;
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		// Only the selected panel's content is drawn; panel 0 has no case and draws nothing.
		switch (cursors[0]) {
			case 1:
				paintBoard(g);
				break;
			case 2:
				paintPages(g);
				break;
			case 3:
				paintMenu(g);
				break;
			case 4:
				paintStats(g);
				break;
			case 5:
				paintEmpty(g);
				break;
			case 6:
				paintItems(g);
				break;
		}
		g.setClip(0, 0, screenWidth, screenHeight);

		g.drawImage(
			MenuScreen.buttonImage,
			screenWidth - 4,
			screenHeight - 6,
			Graphics.BOTTOM | Graphics.RIGHT
		);
		g.setFont(Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,
			Font.SIZE_MEDIUM
		));
		// Each label is drawn twice, first black 2 px right and down, then white, which gives it a
		// shadow.
		if (!resetMode) {
		g.setColor(0x000000);
		g.drawString(Strings.commands[0], 137,
			screenHeight - 1 - 6, Graphics.BOTTOM
			| Graphics.HCENTER
		);
		g.setColor(0xFFFFFF);
		g.drawString(Strings.commands[0], 135, screenHeight
			- 3 - 6, Graphics.BOTTOM | Graphics.HCENTER
		);
		} else {
			g.setColor(0x000000);
			g.drawString(Strings.commands[7], 137,
					screenHeight - 1 - 6, Graphics.BOTTOM
			| Graphics.HCENTER
			);
			g.setColor(0xFFFFFF);
			g.drawString(Strings.commands[7], 135, screenHeight
					- 3 - 6, Graphics.BOTTOM | Graphics.HCENTER
			);
		}
		// The left soft key is hidden during reset. Its label is commands[4] when the selected
		// chapter is the loaded one (so soft left resumes) and commands[3] when soft left would
		// load it.
		if (!resetMode) {
		g.drawImage(
			MenuScreen.buttonImage,
			4,
			screenHeight - 6,
			Graphics.BOTTOM | Graphics.LEFT
		);
		g.setFont(Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,
			Font.SIZE_MEDIUM
		));
		g.setColor(0x000000);
		if (progress[cursors[6]] != 2)
			g.drawString(Strings.commands[3], 2 + 40, screenHeight
				- 1 - 6, Graphics.BOTTOM | Graphics.HCENTER
			);
		else
			g.drawString(Strings.commands[4], 2 + 38, screenHeight - 1
				- 6, Graphics.BOTTOM | Graphics.HCENTER
			);
		g.setColor(0xFFFFFF);
		if (progress[cursors[6]] != 2)
			g.drawString(Strings.commands[3], 2 + 40, screenHeight
				- 3 - 6, Graphics.BOTTOM | Graphics.HCENTER
			);
		else
			g.drawString(Strings.commands[4], 2 + 38, screenHeight
				- 3 - 6, Graphics.BOTTOM | Graphics.HCENTER
			);
		}


	}

	void paintBoard (Graphics g) {
		g.setColor(colorGreen);
		for (int i = 0; i < 11; i++) {
			g.drawLine(17 + i * 14, 25, 17 + i * 14, 175);
			g.drawLine(17, 25 + i * 15, 157, 25 + i * 15);
		}
	
		switch (chapterIndex) {
			case 0:
				paintOverview(g);
				break;
			case 1:
				paintSection1(g);
				break;
			case 2:
				paintSection2(g);
				break;
			case 3:
				paintSection3(g);
				break;
			case 4:
				paintSection4(g);
				break;
			case 5:
				paintSection5(g);
				break;
			case 6:
				paintSection6(g);
				break;
			case 7:
				paintSection7(g);
				break;
			case 8:
				paintSection8(g);
				break;
			case 9:
				paintSection9(g);
				break;
		}
	}

	/**
	 * Every section painter takes the map size from GameScreen.worlds[1] and the player position
	 * from MenuScreen.engine, so the engine must exist. The player marker is painted first and
	 * again last so it stays on top.
	 */
	void paintOverview (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
		// Sprites 5 to 8 get frame 3 while their health is positive.
		for (int i = 0; i < 4; i++)
			if (Map.sprites[5 + i].health > 0)
				paintMarker(Map.sprites[5 + i].bounds[0], Map.sprites[5 + i].bounds[1], coord[0], coord[1], 3, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection1 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
		// Sprite 1 always gets frame 5; sprites 2 to 19 get frame 2 when present and alive.
		paintMarker(Map.sprites[1].bounds[0], Map.sprites[1].bounds[1], coord[0], coord[1], 5, g);
		for (int i = 2; i < 20; i++)
			if (Map.sprites[i] != null && Map.sprites[i].health > 0)
				paintMarker(Map.sprites[i].bounds[0], Map.sprites[i].bounds[1], coord[0], coord[1], 2, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection2 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
		// Sprites 2 to 5 get frame 3 while alive.
		for (int i = 0; i < 4; i++)
			if (Map.sprites[2 + i].health > 0)
				paintMarker(Map.sprites[2 + i].bounds[0], Map.sprites[2 + i].bounds[1], coord[0], coord[1], 3, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection3 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
		// Of the live sprites 1 to 9, those flagged in Map.collected use frame 3 and the rest
		// frame 4.
		for (int i = 0; i < 9; i++)
			if (Map.sprites[1 + i].health > 0) {
				if (Map.collected[1 + i])
					paintMarker(Map.sprites[1 + i].bounds[0], Map.sprites[1 + i].bounds[1], coord[0], coord[1], 3, g);
				else
					paintMarker(Map.sprites[1 + i].bounds[0], Map.sprites[1 + i].bounds[1], coord[0], coord[1], 4, g);
		}
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection4 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
		for (int i = 0; i < 9; i++)
			if (Map.sprites[1 + i].health > 0)
				paintMarker(Map.sprites[1 + i].bounds[0], Map.sprites[1 + i].bounds[1], coord[0], coord[1], 3, g);
		// Sprites 10 and 11 get frame 1 only when present.
		if (Map.sprites[10] != null)
			paintMarker(Map.sprites[10].bounds[0], Map.sprites[10].bounds[1], coord[0], coord[1], 1, g);
		if (Map.sprites[11] != null)
			paintMarker(Map.sprites[11].bounds[0], Map.sprites[11].bounds[1], coord[0], coord[1], 1, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection5 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		// Sprites 1 to 39 are read without a null check, so each must exist in this chapter.
		for (int i = 1; i < 40; i++)
			if (Map.sprites[i].health > 0)
				paintMarker(Map.sprites[i].bounds[0], Map.sprites[i].bounds[1], coord[0], coord[1], 3, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection6 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		// Sprite 1 gets frame 1, then the player is drawn.
		paintMarker(Map.sprites[1].bounds[0], Map.sprites[1].bounds[1], coord[0], coord[1], 1, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection7 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		// Sprite 2 gets frame 5 and sprite 1 gets frame 1.
		paintMarker(Map.sprites[2].bounds[0], Map.sprites[2].bounds[1], coord[0], coord[1], 5, g);
		paintMarker(Map.sprites[1].bounds[0], Map.sprites[1].bounds[1], coord[0], coord[1], 1, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection8 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		paintMarker(Map.sprites[1].bounds[0], Map.sprites[1].bounds[1], coord[0], coord[1], 5, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	void paintSection9 (Graphics g) {
		int[] coord = new int[] {
			GameScreen.worlds[1].width,
			GameScreen.worlds[1].height,
			MenuScreen.engine.player.getX(),
			MenuScreen.engine.player.getY()
		};
		// Checks slots 1 to 99, skipping nulls and dead sprites.
		for (int i = 1; i < 100; i++)
			if (Map.sprites[i] != null && Map.sprites[i].health > 0)
				paintMarker(Map.sprites[i].bounds[0], Map.sprites[i].bounds[1], coord[0], coord[1], 3, g);
		paintMarker(coord[2], coord[3], coord[0], coord[1], 0, g);
	}

	/**
	 * Scales a world position to the 135 px map area at (17,25) and shows frame number type from
	 * mapImage through a 15 by 15 clip. For x 400 in a world 800 wide, the left edge is 17 + 67 =
	 * 84, and frame 2 is exposed by drawing the strip 30 px further left.
	 */
	void paintMarker (int x, int y, int mapWidth, int mapHeight, int type, Graphics g) {
		g.setClip(17 + (x * 135 / mapWidth), 25 + (y * 135 / mapHeight), 15, 15); 
		g.drawImage(MenuScreen.mapImage, 17 + (x * 135 / mapWidth) - type * 15, 25 + (y * 135 / mapHeight), Graphics.TOP | Graphics.LEFT); 
	}

	/**
	 * Lays out every page group from top to bottom, placing each page at the running length minus
	 * scrollOffset * 5, with a 20 px gap and an orange bar after each group. Only the first page
	 * whose top is at or below the view origin is painted with moving true, so only its portrait
	 * animates.
	 */
	void paintPages (Graphics g) {
		int length = 0;
		boolean first = false;
		int page;
		// These are the top and bottom caps of the scroll track, cut from pointerImage.
		g.setClip(1, 22, MenuScreen.pointerImage.getWidth(), 6);
		g.drawImage(MenuScreen.pointerImage, 1, 22, Graphics.TOP | Graphics.LEFT);
		g.setClip(1, 174, MenuScreen.pointerImage.getWidth(), 6);
		g.drawImage(MenuScreen.pointerImage, 1, 181, Graphics.BOTTOM);
		for (int i = 0; i < pages.length; i++)
			if (pages[i] != null) {
				for (page = 0; page < pages[i].size() / 3; page++)
					if (!first & (length - scrollOffset * 5 >= 0))
						{
							first = true;
							length += pageHeightPaint((String[])pages[i].elementAt(page * 3), (Image)pages[i].elementAt(page * 3 + 1), g, ((Integer)pages[i].elementAt(page * 3 + 2)).intValue(), length - scrollOffset * 5, true);
						}
					else
						length += pageHeightPaint((String[])pages[i].elementAt(page * 3), (Image)pages[i].elementAt(page * 3 + 1), g, ((Integer)pages[i].elementAt(page * 3 + 2)).intValue(), length - scrollOffset * 5, false);
				length += 20;
				g.setColor(0xFF6644);
				g.fillRect(30, length - scrollOffset * 5 + 5, screenWidth - 60, 2);
			}
		// The thumb maps the scroll distance onto a 138 px track by the laid-out length. With
		// length 400 and scrollOffset 20, 138 * 100 / 400 = 34, so the clip starts at 61. Length
		// includes the 20 px gaps, so it is positive whenever pages[0] is set.
		g.setClip(1, 27 + (138 * scrollOffset * 5 / (length)), MenuScreen.pointerImage.getWidth(), 13);
		g.drawImage(MenuScreen.pointerImage, 1, 27 + (138 * scrollOffset * 5 / (length)) - 6, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Paints one page with its top at 30 + height inside the 144 by 150 area at (18,25), and
	 * returns its pageHeight so the caller can stack the next page.
	 */
	int pageHeightPaint(String[] text, Image image, Graphics g, int color, int height, boolean moving) {
		int i;
		g.setClip(18, 25, 144, 150);
		g.setColor(color);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD, Font.SIZE_SMALL));
		if (image != null) {
			// The image clip never starts above the text area and is cut at its bottom (y 175), so
			// a portrait scrolled partly out stays inside. For example, height -20 places the
			// image at y 10, but the clip starts at 25.
			int imageY = (30 + height) < g.getClipY() ? g.getClipY() : (30 + height);
			if (30 + height + image.getHeight() < g.getClipHeight() + g.getClipY())
				g.setClip(18, imageY, image.getWidth() / 3, image.getHeight());
			else
				g.setClip(18, imageY, image.getWidth() / 3, g.getClipHeight() + g.getClipY() - 30 - height);
			// The moving page picks a new random frame from 0 to 2 every fourth call; other pages
			// always show frame 0.
			if (moving) {
				imageShake[0]++;
				if (imageShake[0] > 3) {
					imageShake[1] = StoryText.randomInt(3);
					imageShake[0] = 0;
				}
				g.drawImage(image, 18 - imageShake[1] * (image.getWidth() / 3), 30 + height, Graphics.TOP | Graphics.LEFT);
			}
			else
				g.drawImage(image, 18 - 0 * (image.getWidth() / 3), 30 + height, Graphics.TOP | Graphics.LEFT);
		}
		// Restores the text area clip after the narrower image clip.
		g.setClip(18, 25, 144, 150);
		for (i = 0; i < text.length; i++)
			if (image != null)
				if (image.getHeight() + 1 < i * 12)
					g.drawString(
						text[i],
						18,
						i * 12 + 30 + height, 
						Graphics.LEFT | Graphics.TOP);
				else
					g.drawString(
						text[i],
						18 + (image.getWidth() / 3),
						i * 12 + 30 + height, 
						Graphics.LEFT | Graphics.TOP);
			else
				g.drawString(
					text[i],
					18,
					i * 12 + 30 + height, 
					Graphics.LEFT | Graphics.TOP);
		return pageHeight(text, image);
	}

	/**
	 * Returns the line that starts at index in text[0]. It grows word by word, measuring from
	 * index up to the next space, and stops before the first word that would make the line wider
	 * than width. The line keeps its trailing space, so adding its length gives the next start.
	 */
	String wrapText (String[] text, int index, int width, Font font) {
		for (int s = 0, length = 0; s < 1; s++) {
			length += text[s].length();
			if (length >= index)
				break;
		}
		// section and lastLength stay 0, so only text[0] is read, starting at index.
		int length = 0, lastLength = 0, counter = 0, section = 0;

		// start just past the first space, so a line always holds at least one word
		length = text[section].indexOf(' ', index - lastLength) + 1;
		// i only bounds the number of iterations; progress is tracked by length and counter.
		for (int i = index - lastLength; i < text[section].length(); i++) {
			counter = text[section].indexOf(' ', length);
			// With no further space, the candidate runs to the last character.
			if (counter < 0 || counter < index - lastLength)
				counter = text[section].length() - 1;
			// For "ab cd" from index 0 with room for "ab" only: length starts at 3, counter finds
			// the space at 5, "ab cd" is too wide, so "ab " is returned.
			if (font.substringWidth(text[section], index - lastLength, counter - (index - lastLength)) > width)
				break;
			else {
				length = counter + 1;
				if (counter == text[section].length() - 1) {
					length--;
					break;
				}
			}
		}

		return text[section].substring(index - lastLength, length);
	}

	/**
	 * A page's height is the larger of 12 px per line and the image height, plus 10 px. Five lines
	 * beside a 48 px image give max(60, 48) + 10 = 70.
	 */
	int pageHeight (String[] text, Image image) {
		int height = text.length * 12;
		if (image != null)
			height = Math.max(text.length * 12, image.getHeight());
		return (height + 10);
	}

	/**
	 * Sums pageHeight over every page in every group, without the 20 px group gaps that paintPages
	 * adds.
	 */
	int totalHeight () {
		int count = 0;
		for (int j = 0; j < pages.length; j++)
			if (pages[j] != null)
				for (int i = 0; i < pages[j].size() / 3; i++)
					count += pageHeight((String[])pages[j].elementAt(i * 3), (Image)pages[j].elementAt(i * 3 + 1));
		
		return count;
	}

	/**
	 * Sums the page heights in groups 0 to min - 1 and adds 10 px. It returns 0 when min exceeds
	 * pages.length; min equal to pages.length covers all groups.
	 */
	int heightUpTo (int min) {
		int count = 0;
		if (min > pages.length)
			return 0;

		for (int j = 0; j < min; j++)
			if (pages[j] != null)
				for (int i = 0; i < pages[j].size() / 3; i++)
					count += pageHeight((String[])pages[j].elementAt(i * 3), (Image)pages[j].elementAt(i * 3 + 1));
		
		count += 10;
		return count;
	}
	
	/**
	 * Draws the ship image centered at y 30 with three Strings.shipText labels, each
	 * bottom-centered at a fixed point.
	 */
	void paintMenu (Graphics g) {
		g.drawImage(MenuScreen.shipImage, screenWidth / 2, 30, Graphics.HCENTER);
		int[][] forCoords = new int[][] {
			new int[]{ 123, 124 },
			new int[]{  98, 143 },
			new int[]{  98, 162 }
		};
		g.setFont(Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,
			Font.SIZE_SMALL
		));
		g.setColor(colorGreen);
		for (int i = 0; i < 3; i++) 
			g.drawString(
				Strings.shipText[i],
				forCoords[i][0],
				forCoords[i][1],
				Graphics.HCENTER | Graphics.BOTTOM
			);
	}

	/**
	 * Draws the weapons image and six labels from the ammoCounts of the player in Map.gameScreen.
	 */
	void paintStats (Graphics g) {
		g.drawImage(MenuScreen.weaponsImage, screenWidth / 2, 40, Graphics.HCENTER);
		int[][] forCoords = new int[][] {
			new int[]{  65,  70 },
			new int[]{  65, 114 },
			new int[]{  65, 153 },
			new int[]{ 107,  70 },
			new int[]{ 107, 114 },
			new int[]{ 107, 153 }
		};
		g.setFont(Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,
			Font.SIZE_SMALL
		));
		g.setColor(colorGreen);
		// Entries 0..2 show a label when owned, and 3..5 show their count. Anything not held shows
		// weaponText[3]. Positions run in reverse, so entry 0 lands at forCoords[5].
		for (int i = 0; i < 6; i++) 
			if (Map.gameScreen.player.ammoCounts[i] > 0)
				if (i < 3)
					g.drawString(
						Strings.weaponText[i],
						forCoords[5 - i][0],
						forCoords[5 - i][1],
						Graphics.HCENTER | Graphics.BOTTOM
					);
				else
					g.drawString(
						"" + Map.gameScreen.player.ammoCounts[i],
						forCoords[5 - i][0],
						forCoords[5 - i][1],
						Graphics.HCENTER | Graphics.BOTTOM
					);
			else
				g.drawString(
					Strings.weaponText[3],
					forCoords[5 - i][0],
					forCoords[5 - i][1],
					Graphics.HCENTER | Graphics.BOTTOM
				);
	}

	/**
	 * Draws nothing, so this panel shows only what render draws around it.
	 */
	void paintEmpty (Graphics g) {
	}

	/**
	 * Lists chapters with nonzero progress in fixed rows 15 px apart from y 30, so a hidden
	 * chapter leaves a gap. The selected chapter is green with a dark green shadow; the others are
	 * white on black.
	 */
	void paintItems (Graphics g) {
		g.setFont(Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD,
			Font.SIZE_MEDIUM
		));
		g.setColor(0xFFFFFF);
		for (int i = 0; i < 10; i++) {
			if (progress[i] != 0) {
				g.setColor(0x000000);
				if (cursors[6] == i)
					g.setColor(0x006600);
				g.drawString(
					Strings.missionsText[i],
					screenWidth / 2 + 2,
					i * 15 + 32, 
					Graphics.HCENTER | Graphics.TOP
				);
				g.setColor(0xFFFFFF);
				if (cursors[6] == i)
					g.setColor(colorGreen);
				g.drawString(
					Strings.missionsText[i],
					screenWidth / 2,
					i * 15 + 30, 
					Graphics.HCENTER | Graphics.TOP
				);
			}
		}
		g.setClip(1, 22, MenuScreen.pointerImage.getWidth(), 6);
		g.drawImage(MenuScreen.pointerImage, 1, 22, Graphics.TOP | Graphics.LEFT);
		g.setClip(1, 174, MenuScreen.pointerImage.getWidth(), 6);
		g.drawImage(MenuScreen.pointerImage, 1, 181, Graphics.BOTTOM);
		// The pointer follows the selected row: for chapter 3, 136 * 45 / 135 = 45, so the clip
		// starts at y 72.
		g.setClip(1, 27 + (136 * cursors[6] * 15 / (135)), MenuScreen.pointerImage.getWidth(), 13);
		g.drawImage(MenuScreen.pointerImage, 1, 27 + (136 * cursors[6] * 15 / (135)) - 6, Graphics.TOP | Graphics.LEFT);
	}

	void paintLoading (Graphics g) {
		if (loadStep > 11)
			return;
		// Step 11 stops loading and calls setChapter with panel 2 selected, panel 0 hidden and the
		// rest at 3, unlocked, and with chapterLevel set to the chapter number, so the pages panel
		// opens first.
		if (loadStep == 11) {
			// Finish loading
			this.frameInterval = 0;
			MenuScreen.engine.exitRequested = 0;
			int[] state = new int[] { 0, 3, 2, 3, 3, 3, 3 };
			loading = false;
			loadStep = 0;
			setChapter(state, false, chapterIndex, chapterIndex);
			return;
		}
		g.drawImage(MenuScreen.groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// The stripe shows 17 px per completed step, reaching 170 px after step 10; step 0 shows
		// none.
		g.setClip(3, screenHeight - 25, loadStep * 17, 14);
		g.drawImage(MenuScreen.stripeImage, 3, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
		// The status is recorded before this step's enterStage call, so slot k holds the status
		// from before stage k runs.
		if (loadStep > 0)
			loadingText[loadStep - 1] = new String("" + StoryText.status());
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorGreen);
		g.drawString("Loading... Please wait", 20, screenHeight - 15 - 30, Graphics.LEFT | Graphics.TOP);

		// Steps 1 to 10 pass stages 0 to 9 to enterStage; the Map constructor must leave
		// Map.instance set for that call.
		if (loadStep > 0) {
			if (Map.instance == null)
				new Map();
			Map.instance.enterStage(MenuScreen.engine, chapterIndex, loadStep - 1);
		}

		loadStep++;
	}

	/**
	 * While true, soft right resets progress and records a score instead of leaving, and soft left
	 * has no effect.
	 */
	static boolean resetMode = false;
	/**
	 * Per chapter times, loaded by the constructor and saved on normal exit. On reset they are
	 * summed and divided by 1000 to compute the score.
	 */
	static long[] elapsedTimes = new long[10];

}
