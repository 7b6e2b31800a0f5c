/*
 * Keeps a ten-entry high score table in MIDP record stores and draws it as a screen, alongside
 * static helpers that store per-stage times, level data and two settings bytes. The table lives in
 * names and scores: load_scores fills it at construction, insert_score slots a new score in and
 * registers a SaveTask, and save_name writes the whole table back. Each save deletes its store and
 * re-adds every record, so record ids restart at 1 in write order, which the loaders rely on. All
 * helpers share the static rs handle and store numbers as unsigned bytes: scores as two bytes
 * high-first, times as four bytes low-first.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class HighScoreScreen extends Actor {

	static Image background;
	
	HighScoreScreen() { 
		
		frameInterval = 150;	
		
		// Static, so every instance shares the last image assigned here.
		background = MenuScreen.groundImage;
		
		load_scores();		
	}
	
	HighScoreScreen(MenuScreen _owner) {
		
		frameInterval = 150;
		
		// The screen that onKey hands control back to.
		owner = _owner;

		background = MenuScreen.groundImage;
		
		load_scores();		
	}	
	
	
	void load_scores() {
		
		// Records 1 to 10 of the store hold the names and record 11 holds the packed scores.
		byte [][] records = new byte[10][];
		char [][] chars = new char[10][];
		

		try {
			// Opening with false throws when the store does not exist yet, which sends control to
			// the defaults in the catch.
			rs = RecordStore.openRecordStore("GalacticRebellion",false);
			// get highscore names list
      		for(int i=0;i<10;i++) {
      			records[i] = rs.getRecord(i + 1);
      			// Each name is two bytes per char, high byte first; for example bytes 0 and 65
      			// give 0*256+65, the char 'A'. An odd trailing byte is dropped by the integer
      			// division.
      			chars[i]= new char [records[i].length/2];
      			for(int j=0;j<records[i].length/2;j++) {
					chars[i][j] = (char) ( (toUnsigned(records[i][j*2]) * 256) + toUnsigned(records[i][j*2+1]) ) ;
      			}
			names[i] = new String(chars[i]);
      		}
      		
      		// get highscore numbers list		
      		scores = rs.getRecord(10+1);
		
			rs.closeRecordStore();	
		
		}
        catch(Exception e) {
        	e.printStackTrace();				
				
				// Any failure resets all ten rows, including names already read, to "empty" with
				// score 0.
				for(int i=0;i<10;i++) {
					names[i] = "empty";
					scores[i*2] = 0;
					scores[i*2+1] = 0;
				}	
									
		}
		
			// Covers the path where an exception skipped the first close; on the normal path the
			// store is already closed and the resulting exception is only printed.
			try {
				rs.closeRecordStore();
			}
			catch(Exception e) {
					e.printStackTrace();		
			} // catch	 
										
		
	} // load_scores


	void insert_score(int _score) {
		
		// The result is one past the last row holding a strictly higher score; with stored scores
		// 500, 400, 300 a new 350 lands at index 2, and a new 400 lands at index 1, above the
		// existing 400.
		int new_position = 0;
		
		// here we should check if current record is higher		
		for(int i=0;i<10;i++) {
			if ( _score < (toUnsigned(scores[i*2]) * 256) + toUnsigned(scores[i*2+1]) )
				new_position = i+1;
		}
		
		// Every row scores higher, so the new score is not placed.
		if (new_position >= 10) return;
				
		// shift all bellow the current record		
		for(int i=9;i>new_position;i=i-1) {
			scores[i*2] = scores[(i-1)*2];
			scores[i*2+1] = scores[(i-1)*2+1];			
			names[i] = names[i-1];
		}
		
		// save score at the current position
		scores[new_position*2] = (byte)(_score / 256);
		// Stored high byte then low byte, so only 0 to 65535 round-trip; 1000 becomes 3 and 232.
		scores[new_position*2+1] = (byte)(_score % 256);
		names[new_position] = "";		
		System.out.println("S1 " + scores[new_position*2] + " " + scores[new_position*2+1] );		

		// Name entry continues in SaveTask with this screen and the chosen slot.
		register( new SaveTask( this, new_position ) );		
	}


	
	void save_name (String _name, int _position)
	{
		names[_position] = _name;
		// Highlights this row in render.
		selected_rec = _position;
				
		try {
			
			// Deleting first makes the addRecord calls below number the records from 1; when the
			// store is absent the exception is printed and the save goes on.
			RecordStore.deleteRecordStore("GalacticRebellion");
			
		}
        catch(Exception e) {
				e.printStackTrace();
					// continue gracefully
		} 		
				
		try {
 			rs = RecordStore.openRecordStore("GalacticRebellion",true);
 			char [] _tmp;
 			byte [] _tmp2;
			for(int i=0;i<10;i++) {
				
				// Same two-bytes-per-char layout that load_scores decodes.
				_tmp2 = new byte[names[i].length()*2];			
				_tmp = names[i].toCharArray();
				for(int j=0;j<_tmp.length;j++){
					_tmp2[j*2]   = (byte)(_tmp[j] / 256);	
					_tmp2[j*2+1] = (byte)(_tmp[j] % 256);							
				}

 				// Added in index order, so record id i+1 holds names[i].
 				rs.addRecord( _tmp2, 0, _tmp2.length );
 			}
 			
 			// add scores data
 			System.out.println("zzz3");		
 			rs.addRecord( scores, 0, 20);
 			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();
					// continue gracefully
		}
			
			
		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();		
		} // catch	 		
		requestRedraw();		
	}

	
	/**
	 * Reads ten four-byte times from record 1; on any failure it returns all zeros and also writes
	 * them, which creates the store.
	 */
	static long [] load_times() {
		long [] times = new long[10];
		byte [] tmp2;
		
		try {
 			tmp2 = new byte[40];			
			rs = RecordStore.openRecordStore("GalacticRebellionT",false);
			// Copies the record into tmp2 at offset 0; a record longer than 40 bytes throws and
			// falls into the defaults.
			rs.getRecord(1,tmp2,0);
			
 			for(int i=0;i<10;i++) {
 				times[i] = decodeTime(tmp2[i*4],tmp2[i*4+1],tmp2[i*4+2],tmp2[i*4+3]);
 			}
 			
 			rs.closeRecordStore();
 			
		} catch(Exception e) {
			for(int i=0;i<10;i++) {
				times[i] = 0;
			}
			save_times(times);
		} // catch		
		
		
		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
			e.printStackTrace();		
		} // catch		
		return times;
	}


	/**
	 * Slot i goes to bytes 4i to 4i+3 of a single 40-byte record.
	 */
	static void save_times(long [] _times) {
		
		byte [] tmp2 = new byte[40];
		byte [] tmp3;
		
		for(int i=0;i<10;i++) {
			tmp3 = encodeTime(_times[i]);
			for(int j=0;j<4;j++) {
				tmp2[i*4+j] = tmp3[j];	
			}
		}
		
		try {
			
			RecordStore.deleteRecordStore("GalacticRebellionT");
			
		} catch(Exception e) {
				e.printStackTrace();
				// continue gracefully
		} 

		try {
 			rs = RecordStore.openRecordStore("GalacticRebellionT",true);
 			rs.addRecord(tmp2, 0, 40);
 			rs.closeRecordStore();
		} catch(Exception e) {}

		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();		
		} // catch		
	}

	
	void set_time(int _frag, long _time) {
 		
 		// Read-modify-write of the whole table; _frag must be 0 to 9.
 		long [] _times = load_times();
 		_times[_frag] = _time; 
 		save_times(_times);
 	}
 	
 	/**
 	 * Stores the first 10 bytes of tmp as record 1, so tmp needs at least 10 bytes.
 	 */
 	static void save_levels(byte []tmp) {

		try {
 			rs = RecordStore.openRecordStore("GalacticRebellionL",false);
 			rs.closeRecordStore();
 		} catch(Exception e) {
			e.printStackTrace();
		} // catch

		try {
			
			RecordStore.deleteRecordStore("GalacticRebellionL");
			
		} catch(Exception e) {
				e.printStackTrace();		
				// continue gracefully
		} 

		try {
 			rs = RecordStore.openRecordStore("GalacticRebellionL",true);
 			rs.addRecord(tmp, 0, 10);
 			rs.closeRecordStore();
		} catch(Exception e) {
			e.printStackTrace();		
		}

		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();		
		} // catch	

	}

	
	static int[] load_levels()
	{
		byte [] tmp2 = new byte[10];
		try {
 			rs = RecordStore.openRecordStore("GalacticRebellionL",false);
 			rs.closeRecordStore();
 		} catch(Exception e) {
			e.printStackTrace();
		} // catch
 			
		try {
 			// Opening with true creates an empty store if absent, and reading record 1 from it
 			// then throws into the defaults.
 			rs = RecordStore.openRecordStore("GalacticRebellionL",true);
			rs.getRecord(1,tmp2,0);			
 			rs.closeRecordStore();
		} catch(Exception e) {
			e.printStackTrace();
			// The fallback is 1 followed by nine zeros.
			tmp2[0] = 1;
		}		
		
		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();		
		} // catch
		
		int[] levels = new int[10];
		
		for(int i=0;i<10;i++) {
			// Bytes are copied signed, so stored values 128 to 255 come back negative.
			levels[i] = tmp2[i];
		}
			
		return levels;
	}
	
	
	/**
	 * Record layout: byte 0 is the music flag, byte 1 is the language (0 for eng).
	 */
	static void save_settings(byte []tmp) {
		
		try {
			
			RecordStore.deleteRecordStore("GalacticRebellionS");
			
		} catch(Exception e) {
				e.printStackTrace();		
				// continue gracefully
		} 

		try {
 			rs = RecordStore.openRecordStore("GalacticRebellionS",true);
 			rs.addRecord(tmp, 0, 2);
 			rs.closeRecordStore();
		} catch(Exception e) {
			e.printStackTrace();		
		}

		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();		
		} // catch	

	}
	

	/**
	 * Defaults to music on and "eng". Sets Strings.languageCode as a side effect and returns the music
	 * flag.
	 */
	static boolean load_settings()
	{
		byte [] tmp2 = new byte[2];
		try {
 			rs = RecordStore.openRecordStore("GalacticRebellionS",false);
			rs.getRecord(1,tmp2,0);			
 			rs.closeRecordStore();
		} catch(Exception e) {
			e.printStackTrace();
			tmp2[0] = 1;
			tmp2[1] = 0; // eng
		}		
		
		try {
			rs.closeRecordStore();
		}
		catch(Exception e) {
				e.printStackTrace();		
		} // catch
				
		// Any nonzero language byte selects rus.
		if (tmp2[1] == 0) Strings.languageCode = "eng";
		else Strings.languageCode = "rus";
			
		return tmp2[0]==1; // will return true if music is enabled
	}
	
	
	/**
	 * Low byte first, keeping only the low 32 bits; 70000 becomes 112, 17, 1, 0.
	 */
	static byte[] encodeTime(long _time) {
		byte [] res = new byte[4];
		
		res[0]=(byte)(_time % 256);
		_time /= 256;		
		res[1]=(byte)(_time % 256);
		_time /= 256;
		res[2]=(byte)(_time % 256);
		_time /= 256;
		res[3]=(byte)(_time % 256);
		
		return res;
	}

	static long decodeTime(byte a, byte b, byte c, byte d) {
		// Inverse of encodeTime: 112 + 17*256 + 1*65536 gives back 70000.
		return toUnsigned(a) + (toUnsigned(b)*256) + (toUnsigned(c)*256*256) + (toUnsigned(d)*256*256*256);
	}


	// -7 (soft key) or 51 (key 3) returns to the owner screen
	protected void onKey(int key) {		

		if (key==KEY_SOFT_RIGHT || key==KEY_3) {
			
			register(owner);
			// Forces the owner to repaint over this screen's drawing.
			owner.needsRedraw = true;
		}

	} // onKey

	
  	protected void render(Graphics g) {

		g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
		g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) ) ;
		for(int i=0;i<10;i++){
			if (i==selected_rec) 	g.setColor( 0xFFAAAA );
			else 					g.setColor( 0xAAAAAA ); // gray
			// Rows are 14 px apart from y=30; the rank is right-aligned and the name left-aligned
			// at x=40, and the score is right-aligned 20 px from the right edge.
			g.drawString("" + (i+1) + ". ",  40, 30+i*14, Graphics.RIGHT | Graphics.TOP);

			g.drawString( names[i],  40, 30+i*14, Graphics.LEFT | Graphics.TOP);			
			
			if (i==selected_rec) 	g.setColor( 0xAAFFAA );
			else 					g.setColor( 0xAAAAAA ); 
			g.drawString( "" + (toUnsigned(scores[i*2]) * 256 + toUnsigned(scores[i*2+1])),  screenWidth-20, i*14+30, Graphics.RIGHT | Graphics.TOP);	
		}

		g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) ) ;
		g.setColor (0x000000) ; 
		// Drawn in black 2 px down and right, then in white, to give a shadow.
		g.drawString(Strings.labels[2],  screenWidth*2/3 + 2, 6, Graphics.HCENTER | Graphics.TOP);
		g.setColor (0xffffff) ;
		g.drawString( Strings.labels[2],  screenWidth*2/3, 4, Graphics.HCENTER | Graphics.TOP);

		g.drawImage (MenuScreen.buttonImage,screenWidth - 4, screenHeight - 6,Graphics.RIGHT | Graphics.BOTTOM);

		g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) ) ;
		g.setColor (0x000000) ; 
		g.drawString(Strings.commands[0],  137, screenHeight -1 -5, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor (0xffffff) ;
		g.drawString( Strings.commands[0],  135, screenHeight -1 -7, Graphics.HCENTER | Graphics.BOTTOM);		

	}
	
	static int toUnsigned(byte n) 
	{ 
		// Maps -128..-1 to 128..255, for example -24 to 232.
		return n>=0? n : 256+n; 
	}
	
	/**
	 * Fixed layout sizes, not read from the device.
	 */
	static int screenWidth = 176;
	static int screenHeight = 208;		
		static RecordStore rs;
		String[] 	names = new String[10]; // len = 10
		byte[] 	scores = new byte[20]; // two bytes per score
		MenuScreen owner;
		/**
		 * 11 is outside rows 0 to 9, so no row is highlighted until save_name sets it.
		 */
		int selected_rec = 11;
	
}
