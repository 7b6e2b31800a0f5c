/*
 * Shows the control help as scrolling text. Holding down or 8, or up or 2, moves the first visible
 * line, and 3 or the right soft key returns to the menu screen given at construction. The text is
 * chosen by Strings.languageCode and drawn twice inside a clipped panel: a black copy shifted two
 * pixels right and down, then a green copy on top. The clip is then reset for the shadowed title
 * and the command button.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class HelpScreen extends Actor {
	int scroll = 0;
	int width = Actor.screenWidth;
	int height = Actor.screenHeight;
	MenuScreen menu;

    HelpScreen(MenuScreen mainMenu) {
        menu = mainMenu;
        frameInterval = 50;
    }
    protected void onKeyHeld(int type) {
        switch (type) {
            case MainCanvas.KEY_DOWN:
            case MainCanvas.KEY_NUM8:
                int l = Strings.languageCode == "eng" ?  helpTextEn.length : helpTextRu.length;
                // Scrolling stops when scroll reaches the line count minus 7, so a 39-line text
                // stops at 32; it never drops below 0.
                scroll += scroll == l - 7 ? 0 : 1;
                break;
            case MainCanvas.KEY_UP:
            case MainCanvas.KEY_NUM2:
                scroll -= scroll == 0 ? 0 : 1;
                break;
        }
    }
    protected void onKey(int type) {
        switch (type) {
            case MainCanvas.KEY_NUM3:
            case MainCanvas.KEY_SOFT_RIGHT:
                register(menu);
                menu.needsRedraw = true;
                break;
        }
    }
    protected void render(Graphics g) {
        g.drawImage(MenuScreen.groundImage, 0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Lines sit 13 px apart from y 30, so line scroll + 3 lands at y 69; anything past this
        // panel is cut off.
        g.setClip(18, 25, 144, 150);
        g.setColor(0x0);
        if (Strings.languageCode == "eng") {
            // Lines before scroll are skipped, since they would fall above the clip.
            for (int i = scroll; i < helpTextEn.length; i++)
                g.drawString(helpTextEn[i], 22, 30 + 2 + (i - scroll) * 13, 0);
        } else {
            for (int i = 0; i < helpTextRu.length; i++)
                g.drawString(helpTextRu[i], 22, 30 + 2 + (i - scroll) * 13, 0);
        }
        // The green pass repeats the black one two pixels up and left, which leaves the black copy
        // as a shadow.
        g.setColor(0x22ff22);
        if (Strings.languageCode == "eng") {
            for (int i = scroll; i < helpTextEn.length; i++)
                g.drawString(helpTextEn[i], 20, 30 + (i - scroll) * 13, 0);
        } else {
            for (int i = 0; i < helpTextRu.length; i++)
                g.drawString(helpTextRu[i], 20, 30 + (i - scroll) * 13, 0);
        }
        // The clip returns to the full screen so that the title and button can be drawn outside
        // the panel.
        g.setClip(0, 0, Actor.screenWidth, Actor.screenHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0x0);
        // The title uses the same shadow, black two pixels down-right and then white on top,
        // centred at two thirds of the screen width.
        g.drawString(Strings.labels[4], (2 * width / 3) + 2, 6, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(Strings.labels[4], (2 * width / 3), 4, Graphics.HCENTER | Graphics.TOP);
        // The button image is anchored to the bottom-right corner, and the command label is
        // centred at x 135 with a black shadow.
        g.drawImage(MenuScreen.buttonImage, width - 4, height - 6, Graphics.BOTTOM | Graphics.RIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0x0);
        g.drawString(Strings.commands[0], 137, height-1-5, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0xffffff);
        g.drawString(Strings.commands[0], 135, height-1-7, Graphics.HCENTER | Graphics.BOTTOM);
    }
    /**
     * Russian help lines, one drawn row per entry.
     */
    final static String[] helpTextRu = {
    	"Управление кораблём на ",
        "основном игровом экране",
        "осуществляется",
        " следующим образом:",
        "",
        "ВПЕРЁД(ВВЕРХ)",
        " - увеличить скорость",
        " движение",
        "",
        "ВЛЕВО/ВПРАВО",
        " - поворот против/по",
        " часовой стрелки",
        "",
        "НАЗАД(ВНИЗ)",
        " - уменьшение скорости",
        "",
        "ОГОНЬ",
        " - стрелять",
        "",
        "ЛЕВЫЙ СОФТКЕЙ",
        " - смена оружия",
        "",
        "ПРАВЫЙ СОФТКЕЙ",
        " - выход в игровое меню",
        "",
        "В игровом меню:",
        "",
        "ВЛЕВО/ВПРАВО",
        " - перемещения по",
        " информационным",
        " вкладкам",
        "",
        "ЛЕВЫЙ СОФТКЕЙ",
        " - начать уровень/",
        " продолжить игру",
        "",
        "ПРАВЫЙ СОФТКЕЙ",
        " - выйти в основное меню",
        "",
		"Внимание, при смене",
        " языка программы",
        " язык заметок в игровом",
        " меню сменится только",
        " после перезапуска",
        " уровня!",
    };
	/**
	 * English help lines; empty strings leave blank rows between sections.
	 */
	final static String[] helpTextEn = {
		"Ship controls on the",
		" main game screen",
		"",
		"FORWARD(UP)",
		" - accelerate",
		"",
		"LEFT/RIGHT",
		" - left/ right turn",
		"",
		"BACKWARDS(DOWN)",
		" - decrease speed",
		"",
		"FIRE/5",
		" - shoot",
		"",
		"LEFT SOFTKEY/1",
		" - change weapon",
		"",
		"RIGHT SOFTKEY/3",
		" - exit to game menu",
		"",
		"In the game menu:",
		"",
		"LEFT/RIGHT",
		" - change an information",
		" tag",
		"",
		"LEFT SOFTKEY",
		" - begin a level/continue",
		" the game",
		"",
		"RIGHT SOFTKEY",
		" - exit to main menu",
		"",
		"Attention, changing the",
		" language of the game",
		" will not affect notes in",
		" the game menu.",
		" Please reload the level.",
	};
}
