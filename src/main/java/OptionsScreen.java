/*
 * Options screen with two language rows and a music toggle, drawn from a four-cell checkbox strip.
 * checked holds one flag per row (0 eng, 1 rus, 2 never drawn or reachable, 3 music) and selection
 * is the focused row. onKey updates checked, Strings.languageCode and Sound.enabled, then either
 * sets repaint or starts an animation; render draws everything when repaint is set, otherwise
 * advances the animation one frame per call. Leaving writes the music flag and language through
 * HighScoreScreen.save_settings.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class OptionsScreen extends Actor {

	/**
	 * Static and reset to 0 by the constructor.
	 */
	static int selection = 0;
	static int screenWidth = 176;
	static int screenHeight = 208;
	static MenuScreen owner;
	
	/**
	 * When true, the next render redraws the whole screen instead of only the animation.
	 */
	boolean repaint = true;
	
	int[] checked = {0,0,0,0};
	
	int anim_state = 0;
	/**
	 * Indexed by anim_state-1; onKey only sets anim_state to 2, so the animation lasts 21 frames.
	 */
	int[] anim_durations = {25,21,21};
	int anim_counter = 0;
	
	/**
	 * Four cells, each getWidth()/4 wide; render picks a cell by clipping to one cell width and
	 * shifting the image left by 0, 1/4, 1/2 or 3/4 of its width.
	 */
	static Image checkers;
	
	OptionsScreen(MenuScreen _owner) {
		frameInterval = 150;
		
		owner = _owner;
		selection = 0;
		
		try { 
			checkers = Image.createImage("/icons/checkboxes.png");			
		}
	    catch(Exception e) {
				e.printStackTrace();
					// continue gracefully
		}		
		
				
		// == compares references, so it matches only while languageCode holds the same interned
		// literal, as every assignment shown here uses.
		if (Strings.languageCode == "rus") 		checked[1] = 1;
			else 						checked[0] = 1;
		
		// load_settings also reassigns Strings.languageCode, after the check above.
		if (HighScoreScreen.load_settings()) checked[3] = 1;
			else 								checked[3] = 0;						
			
		repaint = true;			
		requestRedraw();		
	}


	// -7 (soft key) or 51 (key 3) saves the settings and leaves
	protected void onKey(int key) {		

		if (key==KEY_SOFT_RIGHT || key==KEY_3) {
			// save settings
			byte [] tmp = new byte[2];
			// Same two-byte layout load_settings reads: music flag, then 0 for eng or 1 otherwise.
			tmp[0] = (byte)checked[3];

			if (Strings.languageCode == "eng") tmp[1] = 0;
			else tmp[1] = 1;
			HighScoreScreen.save_settings(tmp);
			
			register(owner);
			owner.needsRedraw = true;
		}
		// -5 (fire) or 53 (key 5) toggles the selected option
		else if (key==KEY_FIRE || key==KEY_5) {
			Sound.playClick(1);
			if (selection<3) {
				// Language rows act as radio buttons: pressing the checked one does nothing beyond
				// the click.
				if (checked[selection] == 1)
					return;
			
				// Zero while the animation runs; the next full repaint puts it back to 150.
				frameInterval = 0;
				
				
				checked[0]=checked[1]=checked[2]=0;
				checked[selection]=1;				
				if (checked[0] == 1)
					Strings.languageCode="eng";
				else
					Strings.languageCode="rus";
				
				anim_state = 2;
				anim_counter = 0;
			}
			else {
				frameInterval = 0;
				
				// Turning music on animates the box; turning it off only sets repaint.
				checked[3] = checked[3] == 1? 0:1;
				Sound.enabled = checked[3] == 1;	
				if (checked[3] == 1)
					anim_state = 2;			

				if (checked[3] == 1)
					anim_counter = 0;				
									
				if (checked[3] == 0) {									
					repaint = true;
				}
			}
		
		}		

		// 35 (#) switches the language
		if (key==KEY_POUND) {
			// Works from any row and reloads texts at once, without animation.
			if (Strings.languageCode == "rus") 		Strings.languageCode="eng";
			else 						Strings.languageCode="rus";
			checked[0] = Strings.languageCode == "eng" ? 1 : 0;
			checked[1] = 1 - checked[0];
			
			Strings.loadTexts();
			Strings.reloadTexts();
			repaint=true;
		}

		if (key==KEY_UP || key==KEY_2) {			
			Sound.playMove( 1 );
			// Stops at 0 and skips the hidden row 2, so moving up from 3 lands on 1.
			selection -= selection==0 ? 0 : 1;
			if (selection == 2) selection = 1;
			repaint = true;
			requestRedraw();
		}

		if (key==KEY_DOWN || key==KEY_8) {
			Sound.playMove( 1 );
			selection +=selection==3 ? 0 : 1;
			// Skips the hidden row 2, so moving down from 1 lands on 3.
			if (selection == 2) selection = 3;
			repaint = true;
			requestRedraw();
		}

	}

  	protected void render(Graphics g) {
		
  		int i;
  		int bk = 0;
		int fg = 0;
		
		g.setClip(0,0,screenWidth,screenHeight);		
		g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) ) ;
		
		if (repaint) {
			
			frameInterval = 150;			
			g.drawImage(MenuScreen.groundImage,0,0,0);
			// Row i sits at y=50+28i, and the music row is drawn separately at y=150.
			for(i=0;i<3;i++) {
				if (i==2) continue;
				
				bk = 0xFD8900; // orange
				fg = 0x221100; // dark
				g.setClip(30,50+28*i,checkers.getWidth()/4,checkers.getHeight());
				if (checked[i] != 1) {
					g.drawImage(checkers,30-checkers.getWidth()/2,50+28*i,0);		
					bk = 0xffffff; // white bkgrd for black font is better
					fg = 0x000000;
					g.setColor( 0xffffff );
				}
				else {
					g.drawImage(checkers,30-checkers.getWidth()/4,50+28*i,0);
				}
				
				g.setClip(0,0,screenWidth,screenHeight);
				// Text is drawn in fg 2 px down and right, then in bk, giving a shadow.
				g.setColor( fg );
				g.drawString( Strings.optionsText[i+1], 62, 56+28*i, 0);
				g.setColor( bk );
				g.drawString( Strings.optionsText[i+1], 60, 54+28*i, 0);
				if (selection==i) {
					g.setColor( 0xffffff );
					g.drawRoundRect( 27, 47+28*i, 100, 25, 3, 3);
					g.setColor( 0x000000 );
					g.drawRoundRect( 28, 48+28*i, 100, 25, 3, 3);	
				}
			}
	
			bk = 0xffffff;
			fg = 0x000000;	
									
			g.setClip(30,150,checkers.getWidth()/4,checkers.getHeight());
			if (checked[3] != 1) {
				g.drawImage(checkers,30,150,0);
			}
			else {
				g.drawImage(checkers,30-checkers.getWidth()/4,150,0);
			}
			
			g.setClip(0,0,screenWidth,screenHeight);
			g.setColor( fg );
			g.drawString( Strings.optionsText[3+1], 62, 156, 0);
			g.setColor( bk );
			g.drawString( Strings.optionsText[3+1], 60, 154, 0);			
			
			if (selection==3) {
				g.setColor( 0xFFFFFF );
				g.drawRoundRect( 27, 147, 100, 25, 3, 3 );
				g.setColor( 0x000000 );
				g.drawRoundRect( 28, 148, 100, 25, 3, 3 );
			}
		}

		// Cleared so later frames draw only the animation.
		repaint = false;

		if (anim_state>0) {
			if (anim_state == 2) {
					// Frame 0 repaints just the affected area, the top 130 px for the language
					// rows or the rest for the music row, showing the cell at offset 1/2.
					if (anim_counter == 0) {
							if (selection<3) {
								g.setClip(0,0,screenWidth,130);
								g.drawImage(MenuScreen.groundImage,0,0,0);
						
								for(i=0;i<3;i++) {
									if (i==2) continue;
									
									bk = 0xDA6700; // orange
									fg = 0x221100; // dark
									g.setClip(30,50+28*i,checkers.getWidth()/4,checkers.getHeight());
									if (checked[i] != 1) {
										g.drawImage(checkers,30-checkers.getWidth()/2,50+28*i,0);		
										bk = 0xffffff; // white bkgrd for black font is better
										fg = 0x000000;
										g.setColor( 0xffffff );
									}
									else {
										g.drawImage(checkers,30-checkers.getWidth()/2,50+28*i,0);
									}
									
									g.setClip(0,0,screenWidth,screenHeight);
									g.setColor( fg );
									g.drawString( Strings.optionsText[i+1], 62, 56+28*i, 0);
									g.setColor( bk );
									g.drawString( Strings.optionsText[i+1], 60, 54+28*i, 0);
									if (selection==i) {
										g.setColor( 0xffffff );
										g.drawRoundRect( 27, 47+28*i, 100, 25, 3, 3);
										g.setColor( 0x000000 );
										g.drawRoundRect( 28, 48+28*i, 100, 25, 3, 3);	
									}
								}
										
							}
							else {
								g.setClip(0,130,screenWidth,screenHeight-130);
								g.drawImage(MenuScreen.groundImage,0,0,0);
							
								bk = 0xffffff;
								fg = 0x000000;	
										
								g.setClip(30,150,checkers.getWidth()/4,checkers.getHeight());
								g.drawImage(checkers,30-checkers.getWidth()/2,150,0);
									
								g.setClip(0,0,screenWidth,screenHeight);
								g.setColor( fg );
								g.drawString( Strings.optionsText[3+1], 62, 156, 0);
								g.setColor( bk );
								g.drawString( Strings.optionsText[3+1], 60, 154, 0);			
									
								if (selection==3) {
									g.setColor( 0xFFFFFF );
									g.drawRoundRect( 27, 147, 100, 25, 3, 3 );
									g.setColor( 0x000000 );
									g.drawRoundRect( 28, 148, 100, 25, 3, 3 );
								}									
							}
					}
					else {
						for(i=0;i<3;i++) {
							if (i==2) continue;
							g.setClip(30,50+28*i,checkers.getWidth()/4,checkers.getHeight());
							if (checked[i] == 1) {
								if (selection==i) {
									// The clip grows one pixel per frame to reveal the cell at
									// offset 3/4; with 21 frames, frames 1 to 20 show widths 1 to
									// 20.
									g.setClip(30,50+28*i,anim_counter,checkers.getHeight());															
									g.drawImage(checkers,30-3*checkers.getWidth()/4,50+28*i,0);
								}
							}
						}	
						if (checked[3] == 1) {
							if (selection==3) {
								g.setClip(30,150,anim_counter,checkers.getHeight());															
								g.drawImage(checkers,30-3*checkers.getWidth()/4,150,0);
							}												
						}									
					}					
					anim_counter+=1;					
					// At the end, texts are reloaded for a possibly changed language and a full
					// repaint is requested.
					if (anim_counter == anim_durations[anim_state-1]) {
						anim_state = 0;	
						Strings.loadTexts();			
						Strings.reloadTexts();					
						repaint=true;
					}	 
					// Each call schedules the next frame until the animation ends.
					requestRedraw();
			}
		}


		// The title and button are redrawn on every call, on top of both full and animation
		// frames.
		g.setClip(0,0,screenWidth,screenHeight);
		g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) ) ;
		g.setColor (0x000000) ; 
		g.drawString(Strings.optionsText[0],  screenWidth*2/3 + 2, 6, Graphics.HCENTER | Graphics.TOP);
		g.setColor (0xffffff) ;
		g.drawString( Strings.optionsText[0],  screenWidth*2/3, 4, Graphics.HCENTER | Graphics.TOP);

		g.drawImage (MenuScreen.buttonImage,screenWidth - 4, screenHeight - 6,Graphics.RIGHT | Graphics.BOTTOM);

		g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) ) ;
		g.setColor (0x000000) ; 
		g.drawString(Strings.commands[0],  137, screenHeight -1 -5, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor (0xffffff) ;
		g.drawString( Strings.commands[0],  135, screenHeight -1 -7, Graphics.HCENTER | Graphics.BOTTOM);

	}
	
}
