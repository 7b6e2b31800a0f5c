/*
 * Runs the main menu, where one label strip shows one of seven items. Left and right keys move
 * between items with a 20-frame slide, and the action keys open the chosen screen or start,
 * continue or quit the game. onKeyHeld only changes the selection and sets slideOffset. render
 * draws one frame of the slide per call and asks for another until slideOffset reaches 0. Item 0
 * (continue) can only be reached while hasSave is true. Selection and slide state are static and
 * shared by every MenuScreen, and the constructor stores itself in instance for screens that
 * return here.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen extends Actor
{

    static final int menuItemHeight = 40; // menu item height
    static final int menuY = 135;

    // resources
    static final Image logoImage = StoryText.loadImage("/icons/logo2.png");
    static final Image arrowsImage = StoryText.loadImage("/icons/arrows.png");
    static final Image buttonImage = StoryText.loadImage("/icons/button.png");
    static final Image iconsImage = StoryText.loadImage("/icons/icons.png");
    static final Image groundImage = StoryText.loadImage("/icons/ground.png");
    static final Image stripeImage = StoryText.loadImage("/icons/polosa.png");
    static final Image pointerImage = StoryText.loadImage("/icons/strelki.png");
    static final Image mapImage = StoryText.loadImage("/icons/map.png");
    static final Image shipImage = StoryText.loadImage("/icons/MenuSCHEMES/ship.png");
    static final Image weaponsImage = StoryText.loadImage("/icons/MenuSCHEMES/weapons.png");

    /**
     * During a slide, this is the label on the left of the moving pair and newSelection the one on
     * the right. Moving left stores the new item here and the old one in newSelection.
     */
    int previousItem; // index of previously selected item, for pager-like animation
    int newSelection; // index of newly selected item, for pager-like animation

    public static int selectedItem = 0; // current menu item
    public static int slideOffset = 0; // animation offset during switching between menu items
    public static int slideSteps = 20; // number of frames in slide animation
    CreditsScreen creditsScreen; // "about" screen
    static GameScreen engine; // engine instance
    static ChapterScreen level; // level instance

    boolean visible = true;

    int tick;

    static boolean hasSave = false; // true if saved data exist

    static MenuScreen instance;


    boolean needsRedraw = true; // need to redraw whole display

    MenuScreen()
    {
        // A saved game counts as present when the second entry of the stored levels is positive.
        if (HighScoreScreen.load_levels()[1] > 0) hasSave = true;

        frameInterval = 0;
        tick = 1;
        // Starts on continue when a save exists, otherwise on new game.
        selectedItem = hasSave ? 0 : 1;

        visible = true;
        needsRedraw = true;

        requestRedraw();

        instance = this;
    }


    // keypress event handler
    protected void onKeyHeld(int index)
    {
        // if slide animation is active, can't change selection
        if (slideOffset != 0) return;

        // Fire, the left soft key and the digit keys 5 and 1 activate the current item; any other
        // code is handled as navigation.
        if (index != KEY_FIRE && index != KEY_5 && index != KEY_SOFT_LEFT && index != KEY_1)
        {

              switch (index)
              {
                  case KEY_RIGHT:
                  case KEY_6:
                      //animate slide
                      Sound.playMove(1);
                      previousItem = selectedItem;

                      // Moving right adds one; from the last item, 6, it wraps to the first item
                      // that can be reached: 0 with a save, 1 without.
                      selectedItem = (selectedItem==6)?(hasSave?0:1):(selectedItem + ((selectedItem==6)?0:1));

                      newSelection = selectedItem;
                      // A negative offset slides the pair left, bringing the new item in from the
                      // right.
                      slideOffset = -slideSteps; // prepare slide animation
                      break;
                  case KEY_LEFT:
                  case KEY_4:
                      //animate slide
                      Sound.playMove(1);
                      newSelection = selectedItem;

                      // Moving left goes from 1 to 0 when a save exists and otherwise wraps to 6,
                      // goes from 0 to 6, and steps items 2 to 6 back by one.
                      selectedItem = (selectedItem==1)?(hasSave?0:6):((selectedItem==0)?6:(selectedItem - ((selectedItem==(hasSave?0:1))?0:1)));

                      previousItem = selectedItem;
                      // A positive offset slides the pair right, bringing the new item in from the
                      // left.
                      slideOffset = slideSteps; // prepare slide animation
                      break;
                  default:
                      break;
              }
        }
        else
        {
                      Sound.playClick(1);
                      // if action is activated, start the same from the action class of the current selected item
                      switch (selectedItem)
                      {
                          case 0: // continue campaign
                                  if (level == null)
                                  {
                                      // Created only once; later continues reuse the same chapter
                                      // screen and its current state.
                                      level = new ChapterScreen();

                                      // set progress and chapter

                                      int[] progress = new int[] {0,1,1,1,1,1,2};

                                      level.setChapter(progress, false, 0,0);

                                  }

                                  register(level);
                              break;

                          case 1: // new game
                              // create empty progress file with first chapter unlocked
                          {
                              // A fresh ten-byte progress record: the first chapter unlocked (1)
                              // and the rest 0.
                              byte[] buf = new byte[10];
                              for (int i = 0; i < 10; i++) buf[i] = 0;
                              buf[0] = 1;

                              HighScoreScreen.save_levels(buf);

                              // register chapter screen
                              if (level == null) level = new ChapterScreen();

                              // disable all levels except first
                              for (int i = 1; i < 10; i++){
                                  level.progress[i] = 0;
                              }

                              // enable first level
                              level.progress[0] = 1;

                              // set progress and chapter
                              int[] progress = new int[] {0,1,1,1,1,1,2};
                              level.setChapter(progress, false, 0,0);


                              // start level
                              register(level);
                              // Marks the save as present so continue can be reached from the
                              // menu.
                              hasSave = true;
                          }
                              break;

                          case 2: // highscore
                              register(new HighScoreScreen(this));
                              break;

                          case 3: // options
                              register(new OptionsScreen(this));
                              break;

                          case 4: // help
                              register(new HelpScreen(this));
                              needsRedraw = true;
                              break;

                          case 5: // credits
                              creditsScreen = new CreditsScreen(this);
                              register(creditsScreen);
                              needsRedraw = true;
                              break;

                          case 6: // exit
                              // Each shutdown step has its own try, so an exception in one does
                              // not stop the later steps or the exit. One example is level still
                              // being null when no game was started from this menu.
                              try
                              {
                                  engine.clearAll();
                              }
                              catch (Exception e)
                              {
                                  e.printStackTrace();
                              }
                              try
                              {
                                  level.saveProgress();
                              }
                              catch (Exception e)
                              {
                                  e.printStackTrace();
                              }

                              try
                              {
                                  Actor.pause();
                                  midlet.notifyDestroyed();
                              }
                              catch (Exception e){ e.printStackTrace();   }
                              break;

                          default:
                              break;
                      }
        }
    }

    // rendering method
    protected void render(Graphics gr)
    {
    	// Resets to the full screen first, because the previous render leaves the clip on the
    	// label strip.
    	gr.setClip(0,0,screenWidth,screenHeight);
        // draw menu background
        if (needsRedraw)
        {
            // The full background is drawn only when needsRedraw is set. The constructor sets it,
            // so do the help and credits actions and CreditsScreen on return; otherwise only the
            // label strip is refreshed.
            gr.drawImage(logoImage, 0, 0, 0);
        }
        needsRedraw = false;

        if (slideOffset != 0) // draw slide animation
        {
            if (slideOffset > 0)
            {
                // previous item slides in from the left

                if (slideOffset == slideSteps)
                {

                }
                // Clips to the 116x20 label strip and repaints the logo inside it, which erases
                // the previous frame's labels.
                gr.setClip(30,176,116,20);


                gr.drawImage(logoImage, 0, 0, 0);
                gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                gr.setColor(0);

                // Labels are 140 pixels apart and shift 7 pixels per frame (140/20). At offset 20
                // the left label is 140 left of centre and the right one is centred; at offset 1
                // they sit at centre-7 and centre+133, so the left label slides in.
                gr.drawString(Strings.labels[previousItem], screenWidth/2 - slideOffset*140/slideSteps + 2, 180, Graphics.HCENTER | Graphics.TOP);
                gr.drawString(Strings.labels[newSelection], screenWidth/2 - slideOffset*140/slideSteps + 140 + 2, 180, Graphics.HCENTER | Graphics.TOP);
                gr.setColor(0xffffff);
                gr.drawString(Strings.labels[previousItem], screenWidth/2 - slideOffset*140/slideSteps, 178, Graphics.HCENTER | Graphics.TOP);
                gr.drawString(Strings.labels[newSelection], screenWidth/2 - slideOffset*140/slideSteps + 140, 178, Graphics.HCENTER | Graphics.TOP);

                // Counting down after drawing makes offset 1 the last animated frame; at 0 the
                // next frame takes the static branch and onKeyHeld accepts keys again.
                slideOffset--;

                if (slideOffset == 0)
                {



                }

                // Each animated frame asks for the next one; the static branch below does not ask
                // for another.
                requestRedraw();
            }
            else
            {
                // next item slides in from the right

                if (slideOffset == -slideSteps)
                {

                }
                gr.setClip(30,176,116,20);

                gr.drawImage(logoImage, 0, 0, 0);
                gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                gr.setColor(0);

                // Here x uses slideOffset+slideSteps. At -20 the left (old) label is centred and
                // the right (new) one sits 140 to its right; at -1 they sit at centre-133 and
                // centre+7.
                gr.drawString(Strings.labels[previousItem], screenWidth/2 - (slideOffset + slideSteps)*140/slideSteps + 2, 180, Graphics.HCENTER | Graphics.TOP);
                gr.drawString(Strings.labels[newSelection], screenWidth/2 - (slideOffset + slideSteps)*140/slideSteps + 140 + 2, 180, Graphics.HCENTER | Graphics.TOP);

                gr.setColor(0xffffff);
                gr.drawString(Strings.labels[previousItem], screenWidth/2 - (slideOffset + slideSteps)*140/slideSteps, 178, Graphics.HCENTER | Graphics.TOP);
                gr.drawString(Strings.labels[newSelection], screenWidth/2 - (slideOffset + slideSteps)*140/slideSteps + 140, 178, Graphics.HCENTER | Graphics.TOP);
                // Counting up mirrors the decrement above, so offset -1 is the last animated
                // frame.
                slideOffset++;

                if (slideOffset == 0)
                {

                }

                requestRedraw();
            }
        }
        else // draw current item as absolute layer
        {
            gr.setClip(30,176,116,20);
            gr.drawImage(logoImage, 0, 0, 0);
            gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            gr.setColor(0);
            // A black copy offset by two pixels forms the shadow, then white text is drawn on top.
            gr.drawString(Strings.labels[selectedItem], screenWidth/2 + 2, 180, Graphics.HCENTER | Graphics.TOP);
            gr.setColor(0xffffff);
            gr.drawString(Strings.labels[selectedItem], screenWidth/2, 178, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
