/*
 * Runs the high-score name entry screen. onKey and handleDigitKey edit a byte buffer with
 * multi-tap keypad input, and render draws the score table, the line being typed and the soft-key
 * labels. A digit press either starts a new pending character or, when the same key is pressed
 * again while one is pending, cycles that character through the key's group in keyLetters. The
 * pending character is committed, with the cursor moved past it, by another digit key, by moving
 * the cursor, or when render counts timeout down to zero. On OK the first length() bytes become
 * the name passed to owner.save_name with slot.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows name tuner with key symbol decoding
 * Reads key presses to enter user name
 */
class  SaveTask extends Actor {
    /**
     * Screen size in pixels, used to centre the title and to place the OK and clear labels; textX
     * and textY place the line being typed.
     */
    int screenWidth = 176;
    int screenHeight = 208;
    int textX = 12;
    int textY = 80;
    /**
     * The check is length() > maxLength, so a letter can still go in while seven are there, giving
     * at most eight characters.
     */
    int maxLength = 7;

    /**
     * Row in the owner's table that receives the name; passed unchanged to save_name.
     */
    int slot;
    HighScoreScreen owner;
    //local image
    Image scoreImage;
    /**
     * Name buffer. insertChar and deleteChar shift only up to index 15, and render reads length()
     * + 1 bytes, so the array keeps spare room past the longest name allowed.
     */
    byte chars[] = new byte[17];

    //current position of insert text
    int cursor = 0;
    /**
     * Position of the pending character inside its key's group of keyLetters; reset to 0 whenever
     * a new character starts.
     */
    int letterIndex = 0;

    /**
     * Number of bytes in chars that belong to the name; cursor ranges from 0 to this value.
     */
    int length = 0;

    /**
     * detects last key press
     */
    int lastKey = 0;

    /**
     * 0 - small register
     * 1 - big register
     * 2 - first char big
     */
    int caseMode;
    /**
     * Rebuilt by render on each frame and by the OK key; only the OK copy, of exactly length()
     * bytes, is saved.
     */
    String name;

    /**
     * Two strings with the same byte positions, lower case and upper case. Each key owns a group
     * of letters ending in its digit. The groups pqrs7 and wxyz9 have five bytes and every other
     * group four, which is why keys 8 and 9 index one byte further on.
     */
    static String keyLetters[] = {
            " ,.1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9",
            " ,.1ABC2DEF3GHI4JKL5MNO6PQRS7TUV8WXYZ9"
    };

    /**
     * indicates if one key digit is pending
     */
    boolean keyPending = false;

    /**
     * Frames left before render commits the pending character. Each letter key sets it to 5, and
     * moving the cursor resets it to 0.
     */
    int timeout = 0;
    byte currentChar;


    /**
     *
     * @param slot position in the hi score table
     */
    SaveTask(HighScoreScreen score, int slot) {
        // Starts in first-letter-capital mode, so the first letter typed and any letter after a
        // space come out upper case.
        caseMode = 2;
        //frame interval in milliseconds
        frameInterval = 200;
        this.owner = score;
        this.slot = slot;
        // A failed load of the score image is only printed, and scoreImage then stays null.
        try {
            scoreImage = Image.createImage("/icons/score.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Shifts the bytes from position to 14 one place right, into 15 at most, writes c at position
     * and grows length by one. Whatever sat at index 15 is overwritten. Example: chars "ac" with
     * insertChar('b', 1) gives "abc" and length 3.
     */
    void insertChar(byte c, int position) {
        for (int i = 15; i > position; --i) {
            chars[i] = chars[i - 1];
        }
        chars[position] = c;
        length++;
    }

    /**
     *
     * @return current length of the name string
     */
    int length() {
        return length;
    }

    /**
     * Shifts the bytes after position one place left, up to index 14, and shrinks length by one.
     * Index 15 keeps its old byte, which now lies past length.
     */
    void deleteChar(int position) {
        for (int i = position; i < 15; ++i) {
            chars[i] = chars[i + 1];
        }
        --length;
    }

    /**
     * Writes at the end and grows length. Used when the cursor is at the end, where no bytes need
     * shifting.
     */
    void append(byte c) {
        chars[length++] = c;
    }

    /**
     * Replaces one byte without changing length; used while a pending character cycles in place.
     */
    void setChar(byte c, int position) {
        chars[position] = c;
    }

    byte charAt(int position) {
        return chars[position];
    }

    /**
     *
     * @param c - key press
     */
    protected void onKey(int c) {
        switch (c) {
            //abc / ABC / Abc
            case KEY_FIRE:
                // Cycles caseMode 0 to 1 to 2 and back to 0, shown as abc, ABC, Abc. The mode
                // affects only characters chosen after the change, not those already typed.
                if (caseMode == 0){
                    caseMode = 1;
                } else if(caseMode == 1)
                {
                    caseMode = 2;
                } else {
                    caseMode = 0;
                }
                break;
            //move cursor right
            case KEY_RIGHT:
            case '#':
                // The cursor ranges from 0 to length(). Moving it clears keyPending and the timeout,
                // so the next press starts a new letter.
                if (cursor == length()){
                    break;
                }
                cursor++;
                keyPending = false;
                timeout = 0;
                break;
            //move cursor left
            case KEY_LEFT:
            case '*':
                if (cursor == 0){
                    break;
                }
                cursor--;
                keyPending = false;
                timeout = 0;
                break;
            //delete char
            case KEY_SOFT_LEFT:
                // Removes the byte left of the cursor and moves the cursor onto its place; at
                // cursor 0 nothing happens.
                if (cursor > 0) {
                    deleteChar(--cursor);
                }
                break;
            //OK
            case KEY_SOFT_RIGHT:
                // Takes exactly length() bytes, unlike render, so the spare trailing byte is left
                // out.
                name = new String(chars, 0, length() );
System.out.println ("Name " + name + " " + slot);
                owner.save_name(name, slot);

                // register gets owner before the field is cleared, since owner is null after this
                // case.
                register(owner);
                owner = null;
                break;
        }

        // Called for every key after the switch above; it acts only on the codes '0' to '9'.
        handleDigitKey(c);
    }

    protected void handleDigitKey(int c){
        switch (c) {
            //0 inserts the digit itself
            case '0':
                // Reads as c == lastKey ? false : (true & keyPending). Pressing a different key
                // while a character is pending commits it by moving the cursor past it and
                // clearing keyPending and timeout; pressing the same key leaves it pending.
                if ( c == lastKey ? false : true & keyPending){
                    keyPending = false;
                    cursor++;
                    timeout = 0;
                }
                // lastKey is set even when the length limit below stops the insert, so the next
                // press is compared against this key.
                lastKey = c;

                //limit length
                if (length() > maxLength) {
                    break;
                }
                // Key 0 never cycles: the digit goes in at once and the cursor moves past it,
                // leaving nothing pending.
                currentChar = '0';
                if (cursor < length()) {
                    insertChar(currentChar, cursor);
                } else {
                    append(currentChar);
                }
                letterIndex = 0;
                cursor++;
                break;
            //keys 1 to 7
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
                if ( c == lastKey ? false : true & keyPending){
                    keyPending = false;
                    cursor++;
                    timeout = 0;
                }
                lastKey = c;

                // Not pending: a new character starts with the first byte of this key's group,
                // inserted at the cursor or appended at the end. The length limit applies only
                // here, because cycling a pending character replaces it in place.
                if (!keyPending) {
                    //limit length
                    if (length() > maxLength) {
                        break;
                    }
                    // Modes 0 and 1 pick the lower or upper string directly. Mode 2 picks lower
                    // case only when there is a previous character and it is not a space, byte 0
                    // of keyLetters[0]. Example: after "Ann " the next letter is upper case; after
                    // "Ann" it is lower case.
                    if (caseMode < 2) {
                        currentChar = keyLetters[caseMode].getBytes()[(c - KEY_1) * 4];
                    } else {
                        if (cursor != 0 && charAt(cursor - 1) != keyLetters[0].getBytes()[0]){
                            currentChar = keyLetters[0].getBytes()[(c - KEY_1) * 4];
                        } else{
                            currentChar = keyLetters[1].getBytes()[(c - KEY_1) * 4];
                        }
                    }
                    if (cursor < length()) {
                        insertChar(currentChar, cursor);
                    } else {
                        append(currentChar);
                    }
                    letterIndex = 0;
                } else{
                    //key 7 has five symbols, the others four
                    if (c < '7'){
                        // letterIndex wraps after the last byte of the group, so five presses on a
                        // four-byte group such as abc2 give a, b, c, 2, then a again.
                        if (letterIndex == 3){
                            letterIndex = 0;
                        } else {
                            letterIndex = letterIndex + 1;
                        }
                    } else {
                        if (letterIndex == 4){
                            letterIndex = 0;
                        } else {
                            letterIndex = letterIndex + 1;
                        }
                        
                    }

                    if (caseMode < 2) {
                        currentChar = keyLetters[caseMode].getBytes()[(c - KEY_1) * 4 + letterIndex];
                    } else {
                        if (cursor != 0 && charAt(cursor - 1) != keyLetters[0].getBytes()[0]){
                            currentChar = keyLetters[0].getBytes()[(c - KEY_1) * 4 + letterIndex];
                        } else{
                            currentChar = keyLetters[1].getBytes()[(c - KEY_1) * 4 + letterIndex];
                        }
                    }
                    // Overwrites the pending byte at cursor. The cursor stays on that byte until
                    // the character is committed.
                    setChar(currentChar, cursor);
                }
                // Each press restarts the five-frame countdown, so quick repeated presses of one
                // key keep the same character pending.
                keyPending = true;
                timeout = 5;
                break;
            //keys 8 and 9, shifted by one after the five symbols of key 7
            case '8':
            case '9':
                if ( c == lastKey ? false : true & keyPending){
                    keyPending = false;
                    cursor++;
                    timeout = 0;
                }
                lastKey = c;

                if (!keyPending) {
                    //limit length
                    if (length() > maxLength) {
                        break;
                    }
                    if (caseMode < 2) {
                        // The + 1 skips the extra byte of the five-byte group that comes before
                        // these keys.
                        currentChar = keyLetters[caseMode].getBytes()[(c - KEY_1) * 4 + 1];
                    } else {
                        if (cursor != 0 && charAt(cursor - 1) != keyLetters[0].getBytes()[0]){
                            currentChar = keyLetters[0].getBytes()[(c - KEY_1) * 4 + 1];
                        } else{
                            currentChar = keyLetters[1].getBytes()[(c - KEY_1) * 4 + 1];
                        }
                    }
                    if (cursor < length()) {
                        insertChar(currentChar, cursor);
                    } else {
                        append(currentChar);
                    }
                    letterIndex = 0;
                } else{
                    //key 8 has four symbols, key 9 five
                    if (c == '8'){
                        if (letterIndex == 3){
                            letterIndex = 0;
                        } else {
                            letterIndex = letterIndex + 1;
                        }
                    } else {
                        if (letterIndex == 4){
                            letterIndex = 0;
                        } else {
                            letterIndex = letterIndex + 1;
                        }

                    }

                    if (caseMode < 2) {
                        currentChar = keyLetters[caseMode].getBytes()[(c - KEY_1) * 4 + letterIndex + 1];
                    } else {
                        if (cursor != 0 && charAt(cursor - 1) != keyLetters[0].getBytes()[0]){
                            currentChar = keyLetters[0].getBytes()[(c - KEY_1) * 4 + letterIndex + 1];
                        } else{
                            currentChar = keyLetters[1].getBytes()[(c - KEY_1) * 4 + letterIndex + 1];
                        }
                    }
                    setChar(currentChar, cursor);
                }
                keyPending = true;
                timeout = 5;
                break;
        }
    }


    protected void render(Graphics g){
        try {
            //show pending character
            if (timeout > 0) {
                // Counts down one per render call. When it reaches zero the pending character is
                // committed by moving the cursor past it, the same step a different key press
                // takes.
                timeout--;
                if (timeout == 0) {
                    keyPending = false;
                    cursor++;
                }
            }
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
        //end of deal with pending char




        //print header
        try {
            g.drawImage(HighScoreScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

            //List
            for (int i = 0; i < 10; i++) {
                if (i == owner.selected_rec) {
                    g.setColor(0xffaaaa);
                } else {
                    g.setColor(0xaaaaaa);
                }
                // Rows sit 14 pixels apart from y 30. The row number is right-aligned and the name
                // left-aligned at x 40, so they meet at that column.
                g.drawString(i + 1 + ". ", 40, 30 + i * 14, Graphics.RIGHT | Graphics.TOP);

                g.drawString(owner.names[i], 40, 30 + i * 14, Graphics.LEFT | Graphics.TOP);

                //PRINT SCORES
                if (i == owner.selected_rec) {
                    g.setColor(0xaaffaa);
                } else {
                    g.setColor(0xaaaaaa);
                }

                // Each score uses two entries of owner.scores, high then low, combined as high *
                // 256 + low after owner.toUnsigned. Values 1 and 44 give 300.
                g.drawString("" + (owner.toUnsigned(owner.scores[2 * i]) * 256 + owner.toUnsigned(owner.scores[2 * i + 1])),
                        screenWidth - 20, i * 14 + 30, Graphics.RIGHT | Graphics.TOP);

            }

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

            //shadow
            g.setColor(0x000000);
            // The black shadow is drawn first, 2 pixels right and down, and the white text goes
            // over it. The centre x is 2 * 176 / 3 = 117 with integer division.
            g.drawString(Strings.labels[2], 2 * screenWidth / 3 + 2, 6, Graphics.TOP | Graphics.HCENTER);

            //front
            g.setColor(0xffffff);
            g.drawString(Strings.labels[2], 2 * screenWidth / 3, 4, Graphics.TOP | Graphics.HCENTER);

            //print local image
            g.drawImage(scoreImage, 3, 52, Graphics.TOP | Graphics.LEFT);

            //INSERT ROW
            g.setColor(0xffffff);
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

            //chars from current list
            name = new String(chars, 0, length() + 1);

            // Not pending: the text before the cursor, then a blinking bar, then the rest, shifted
            // by the bar's width plus 2 pixels.
            if (!keyPending) {
                g.setColor(0xffffff);
                g.drawSubstring(name, 0, cursor, textX, textY, Graphics.TOP|Graphics.LEFT);

                //print cursor
                if (cursorBlink) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0x000000);
                }
                g.drawString("|", textX + 1 + font.substringWidth(name, 0, cursor ), textY, Graphics.TOP | Graphics.LEFT);

                //print rest
                g.setColor(0xffffff);
                g.drawSubstring(name, cursor, length() - cursor,
                        textX + 2 + font.substringWidth(name, 0, cursor )+ font.substringWidth("|", 0, 1),
                        textY, Graphics.TOP | Graphics.LEFT);
            } else {
                //part 1
                g.setColor(0xffffff);
                g.drawSubstring(name, 0, cursor, textX, textY, Graphics.TOP | Graphics.LEFT);

                //print box under the current char
                if (cursorBlink) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0x000000);
                }
                // Pending: the character at cursor sits in a box. The box and the character take
                // opposite colours, which swap on each frame with cursorBlink.
                g.fillRect(textX + font.substringWidth(name, 0, cursor ) - 1, textY - 1,
                        font.substringWidth(name, cursor, 1) + 1, font.getHeight());

                //print current char
                if (!cursorBlink) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0x000000);
                }
                g.drawSubstring(name, cursor, 1, textX + font.substringWidth(name, 0,  cursor ), textY, Graphics.TOP | Graphics.LEFT);

                //print rest
                g.setColor(0xffffff);
                // Draws only the text after the pending character, placed past the width of the
                // first cursor + 1 characters.
                if (cursor < length()) {
                    g.drawSubstring(name, cursor + 1, length() - cursor - 1,
                            textX + 2 + font.substringWidth(name, 0,  cursor + 1 ), textY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        //end of insert row

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));


        //print mode box
        g.setColor(0x888888);
        // Mode label drawn 23 pixels above the text line: the grey shadow first, then the light
        // copy 2 pixels up and left.
        g.drawString(caseMode == 0 ? "abc": caseMode == 1 ? "ABC" : "Abc", textX + 4, textY + 3 - 23, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xeeeeee);
        g.drawString(caseMode == 0 ? "abc": caseMode == 1 ? "ABC" : "Abc", textX + 2, textY + 1 - 23, Graphics.TOP | Graphics.LEFT);

        //print clear button
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0x444444);
        // Labels for the soft keys: clear on the left goes with KEY_SOFT_LEFT deleting, and OK on
        // the right goes with KEY_SOFT_RIGHT saving.
        g.drawString("clear", 4, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString("clear", 2, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);

        //print OK button
        g.setColor(0x444444);
        g.drawString("OK", screenWidth - 2, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0xffffff);
        g.drawString("OK", screenWidth - 4, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);

        // Flipped once per render, so the cursor bar and the pending box alternate colours on
        // successive frames.
        cursorBlink = !cursorBlink;
    }
    boolean cursorBlink = false;
}
