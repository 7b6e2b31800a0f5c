import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Class to manage collections and interaction of Sprite and Objects on screen
 * by using Vectors and Arrays.
 */
class SpriteGrid
{
	private int[]     viewRect   = new int[4];
	private int[]     screenRect = new int[4];
	/**
	 * These are copied once when the class loads, so a GameCanvas must exist first or init divides
	 * by zero. Constructors given screen sizes overwrite them for all grids.
	 */
	static int	screenWidth  = GameCanvas.width;
	static int 	screenHeight = GameCanvas.height;

	// the object lists of all used grid cells
	private Vector    cellLists;
	// per layer, the index into cellLists of each cell (-1 if unused)
	private Object[]  cellIndex;
	// objects near the view
	private Vector    nearObjects;
	// objects far from the view
	private Vector    farObjects;
	private Vector                   interactors,
					targets;

	int worldWidth,
	worldHeight,
	cellsX, cellsY;

	private boolean gridEnabled = true,
	listEnabled = true;
	boolean frozen    = false;
	long    frame     = 0;

	private int layerCount = 2;
	int offsetX = 0;
	int offsetY = 0;

	SpriteGrid() { }

	SpriteGrid(int w, int h){ init(w, h); }

	SpriteGrid(int w, int h, int newScreenWidth, int newScreenHeight, boolean cells, boolean vectors)
	{	// turn on/off cell/list managed sprites
		screenWidth  = newScreenWidth;
		screenHeight = newScreenHeight;
		gridEnabled  = cells;
		listEnabled   = vectors;
		init(w, h);
	}

	SpriteGrid( int x, int y, int w, int h
	        , int newScreenWidth, int newScreenHeight
	        , boolean cells, boolean vectors )
	{	// turn on/off cell/list managed sprites
		// The offset is added only by setViewRect; the view set up in init starts at 0,0.
		offsetX = x;
		offsetY  = y;


		screenWidth  = newScreenWidth;
		screenHeight = newScreenHeight;
		gridEnabled  = cells;
		listEnabled   = vectors;

		init(w, h);
	}

	private void init(int w, int h)
	{
		if(listEnabled)
		{
			nearObjects = new Vector();
			farObjects = new Vector();
			interactors = new Vector();
			targets   = new Vector();
		}

		// screen rectangle, placed one screen size up and left of the origin
		screenRect[0] = -screenWidth;
		screenRect[1] = -screenHeight;
		screenRect[2] = screenWidth;
		screenRect[3] = screenHeight;
		worldWidth  = w;
		worldHeight = h;

		// initialise the viewing (clipping/scrolling) region
		viewRect[2] = screenWidth;
		viewRect[3] = screenHeight;

		// Cells are half a screen on each side: a 960-wide world on a 240-wide screen gives 8
		// columns.
		if(gridEnabled)
		{

			// initialise the grid
			cellsX = 2*worldWidth/screenWidth;
			cellsY = 2*worldHeight/screenHeight;
			// at least one cell in each direction
			if(cellsX == 0) cellsX = 1;
			if(cellsY == 0) cellsY = 1;

			cellIndex = new Object[layerCount];
			for(int i = 0; i < layerCount; ++i)
			{
				// Entries index cellLists and are shorts, so at most 32767 cells can be in use; -1
				// marks an unused cell.
				cellIndex[i] = new short[cellsX][cellsY];
			}

			cellLists = new Vector();

			for(int i = 0 ; i < layerCount ; ++i)
				for(int j = 0; j < cellsX; ++j)
					for(int k = 0; k < cellsY; ++k)
						((short[][])cellIndex[i])[j][k] = -1;
		}
	}

	void release()
	{
		if(gridEnabled)
		{
			for(int i = 0; i < cellLists.size(); i++)
			{
				for(int j = 0; j < ((Vector)cellLists.elementAt(i)).size(); j++)
					((b)((Vector)cellLists.elementAt(i)).elementAt(j)).D = null;
			}
			cellLists.removeAllElements();

			for(int i = 0 ; i < layerCount ; ++i)
				for(int j = 0; j < cellsX; ++j)
					for(int k = 0; k < cellsY; ++k)
						((short[][])cellIndex[i])[j][k] = -1;

		}
		if(listEnabled)
		{
			for(int i = 0; i < nearObjects.size(); i++)
			{
				((b)(nearObjects.elementAt(i))).D = null;
				((b)(nearObjects.elementAt(i))).K = null;
			}
			nearObjects.removeAllElements();

			for(int i = 0; i < interactors.size(); i++)
			{
				((b)(interactors.elementAt(i))).D = null;
				((b)(interactors.elementAt(i))).K = null;
			}
			interactors.removeAllElements();

			for(int i = 0; i < targets.size(); i++)
			{
				((b)(targets.elementAt(i))).D = null;
				((b)(targets.elementAt(i))).K = null;
			}
			targets.removeAllElements();

			for(int i = 0; i < farObjects.size(); i++)
			{
				((b)(farObjects.elementAt(i))).D = null;
				((b)(farObjects.elementAt(i))).K = null;
			}
			farObjects.removeAllElements();

		}
	}

	/** Adds an object to the grid cells its corners fall in */
	void insertIntoCells(b in)
	{
		int inX   = in.do__2();
		int inY   = in.int_();
		int inW   = in.byte_();
		int inH   = in.goto_();
		int layer = in.new_();

		// Only the corner cells get the object, so one spanning more than two cells along an axis
		// is absent from the middle ones.
		Vector topLeft = cellAt( inX, inY, layer , true );
		Vector topRight = cellAt( inX+inW-1, inY, layer , true );
		Vector bottomLeft = cellAt( inX, inY+inH-1, layer , true );
		Vector bottomRight = cellAt( inX+inW-1, inY+inH-1, layer , true );

		if(topLeft != null)
			insertSorted(in, topLeft);

		// If the opposite corners share a cell, there is nothing more to add
		if( bottomRight == topLeft )
			return;

		if(bottomRight != null)
			insertSorted(in, bottomRight);

		if( (topRight != topLeft) & (topRight != bottomRight))
		{
			if(topRight != null)
				insertSorted(in, topRight);
		}

		if( (bottomLeft != topLeft) & (bottomLeft != bottomRight))
		{
			if(bottomLeft != null)
				insertSorted(in, bottomLeft);
		}
	}

	/** Single method responsible for get/set cells */
	private Vector cellAt( int tx, int ty, int layer, boolean create)
	{
		tx = toCellX( tx );
		ty = toCellY( ty );

                // Only one grid width is added or removed; anything further out throws, is caught
                // and gives null. A 1000 world on a 240 screen has 8 columns, and x 990 gives 8,
                // which wraps to 0.
                if( tx < 0 ){
                    tx += cellsX;
                }
                if(tx >= cellsX ){
                    tx -= cellsX;
                }

                if( ty < 0 ){
                    ty += cellsY;
                }
                if(ty >= cellsY ){
                    ty -= cellsY;
                }

		try
		{
			if( ((short[][]) cellIndex[layer])[tx][ty] < 0 )
			{
				if(!create) return null;

				// A cell's list is made on first write; reads pass create false and get null for
				// unused cells.
				cellLists.addElement(new Vector());
				((short[][]) cellIndex[layer])[tx][ty] = (short) (cellLists.size() - 1);
			}

			return (Vector) cellLists.elementAt( ((short[][]) cellIndex[layer])[tx][ty] );
		}
		catch ( Exception e )
		{
			System.out.println( "DXXYY " + tx +" " + ty +" " + layer );
			e.printStackTrace();

			return null;
		}


	}

	/**
	 * Division truncates toward zero: with a 240-wide screen, x from -119 to 119 all give cell 0.
	 */
	private static int toCellX(int x){ return 2*x/screenWidth; }

	private static int toCellY(int y){ return 2*y/screenHeight; }

	private static void insertSorted(b in, Vector v)
	{
		// The object goes in front of the first entry it does not sort before. The list therefore
		// runs from higher layer to lower, smaller y to larger, and larger x to smaller, and a new
		// entry goes ahead of equal ones.
		for(int i = 0; i < v.size(); i++)
			if(!isBefore(in, (b)v.elementAt(i)) )
				{ v.insertElementAt(in, i); return; }

		v.addElement(in);
	}

	private static boolean isBefore(b first, b second)
	{
		if( first.new_() < second.new_() ) return true;
		if( first.new_() > second.new_() ) return false;
		// else layers same
		if( first.int_() > second.int_() ) return true;
		if( first.int_() < second.int_() ) return false;
		// else are y's are equal..
		if( first.do__2() < second.do__2() ) return true;
		else return false;
	}

	private b interactorAt(int pos)
	{ return (b) interactors.elementAt(pos); }

	private b targetAt(int pos)
	{ return (b) targets.elementAt(pos); }

	private b findAt(int pX, int pY)
	{	// find an object at a given x,y
		// Higher layers are searched first, and only the cell holding the point, so the first hit
		// on the top layer wins.
		Vector grabbed[] = new Vector[layerCount];

		// Return an object/sprite by coordinate
		for(int i = 0; i < layerCount; ++i)
			grabbed[i] = cellAt( pX, pY, i, false );

		// For each matching condition in the current cell, test each object's
		// rectangle for collision
		for( int i = layerCount - 1; i >= 0; --i )
			if( grabbed[i] != null) for( int j = 0; j < grabbed[i].size(); j++ )
					if( ((b)grabbed[i].elementAt(j)).if__3( pX, pY ) )
						return (b)grabbed[i].elementAt(j);

		return null;

	}

	void setViewRect( int newX, int newY, int newWidth, int newHeight )
	{
		viewRect[0] = newX+offsetX;
		viewRect[1] = newY+offsetY;
		viewRect[2] = newWidth;
		viewRect[3] = newHeight;
	}

	int[] getViewRect()
	{ return viewRect; }

	int getViewX()
	{ return viewRect[0]; }

	int getViewY()
	{ return viewRect[1]; }

	int getViewWidth()
	{ return viewRect[2]; }

	int getViewHeight()
	{ return viewRect[3]; }

	private int getWorldHeight()
	{ return worldHeight; }

	private int getWorldWidth()
	{ return worldWidth; }

	// Scene anchor point' to cell-pointer converter methods
	private Vector cellAtAnchor( int[] rect, int anchorPos, int layer )
	{
		int x = rect[0];
		int y = rect[1];
		switch( anchorPos )
		{
			// Anchors 0 to 8 run row by row over a 3 by 3 grid of points; any other value means
			// the top-left corner.
			default:
			case 0: break;
			case 1: x += rect[2]/2;	break;
			case 2: x += rect[2]; break;
			case 3: y += rect[3]/2; break;
			case 4: x += rect[2]/2; y += rect[3]/2;	break;
			case 5: x += rect[2]; y += rect[3]/2; break;
			case 6: y += rect[3]; break;
			case 7: x += rect[2]/2; y += rect[3];	break;
			case 8: x += rect[2]; y += rect[3]; break;
		}

		// The wrap loops below never end if the world width or height is 0.
		int c_x = x, c_y = y;

		while( x < 0 )   x += getWorldWidth();
		while( y < 0 )   y += getWorldHeight();
		while( x >= getWorldWidth() )  x -= getWorldWidth();
		while( y >= getWorldHeight() ) y -= getWorldHeight();

		Vector toReturn = null;

		int xx = toCellX(x);
		int yy = toCellY(y);

		try { toReturn = cellAt( x, y, layer, false ); }
		catch ( Exception e )
		{
			System.out.println( "XY " + xx +" " + yy +" " + x +" " + y +" " + c_x +" " + c_y );
			e.printStackTrace();
		}

		return toReturn;
	}

	private void paintCells(Graphics g)
	{
		// Anchor points half a view apart reach every cell a screen-sized view touches, because a
		// cell is half a screen wide. A cell hit by two anchors is painted twice.
		for(int l = 0; l < 2; ++l)
		{
			for( int a = 0; a<9; ++a)
			{
				Vector toDraw = cellAtAnchor( viewRect, a, l );

				if( toDraw == null ) continue;

				for( int o = 0; o < toDraw.size(); ++o )
				{
					if (b.a( (b)toDraw.elementAt(o), viewRect ))
						((b)toDraw.elementAt(o)).a( g );
				}
			}
		}
	}

	private void paintNear(Graphics g, DirectGraphics dg)
	{
		// go backwards through the near list, layer by layer, and paint each object..

		for( int l = 0; l < 2; ++l)
			for( int i = nearObjects.size() - 1; i >= 0; --i)
			{
				b cast = (b)nearObjects.elementAt(i);

				// Objects whose I[4] is not 0 or 1 are neither painted nor listed.
				if (cast.I[4] == l)
				{
					if( b.a( (b)nearObjects.elementAt(i), viewRect ) )
						((b)nearObjects.elementAt(i)).a( g, dg );

					// Objects are listed here even when they are outside the view.
					// resolveInteractions empties these lists, so a render must come between
					// updates for collisions to be tested, and two renders in a row list objects
					// twice.
					if( (cast).else_() != 3  )
						insertSorted((b)nearObjects.elementAt(i), interactors);
					else
						insertSorted((b)nearObjects.elementAt(i), targets);
				}
			}
	}

	void render(Graphics g, DirectGraphics dg)
	{
		if( listEnabled & !frozen ) moveFarToInactive();
		if( gridEnabled ) paintCells( g );
		if( listEnabled ) paintNear( g, dg );
		frame++;
	}

	void update()
	{
		if( listEnabled & !frozen )  moveInactiveToActive();
		if( gridEnabled )  tickCells();
		if( listEnabled )  tickAll();
		if( listEnabled )  resolveInteractions();
	}

	final static int T_RANGE = 500;    // threshold range for listing a sprite as paintable
	final static int T_INTERVALS = 16 ; // incrementing factor for testing stats

	void moveFarToInactive()
	{
		// move near objects that are out of range into the far list,
		// checking a slice of the near list each frame
		int inter = (int) (frame%T_INTERVALS);

		// Each frame checks one sixteenth of the list: with 32 objects, frame 3 checks indexes 6
		// and 7.
		int first = nearObjects.size() * inter / T_INTERVALS;

		int last = nearObjects.size() * (inter+1) / T_INTERVALS;

		// At slice 7 the scan runs to the end, so everything from there on is checked then and
		// again over slices 8 to 15.
		if(inter == 7)
			last = nearObjects.size();

		for( int i = first; (i < last) && (i <= nearObjects.size()-1); ++i)
		{ // distance uses only the x,y of the object
			b cast = (b)nearObjects.elementAt(i);

			if( distanceTo( cast, centerX(), centerY() ) >= T_RANGE )
			{
				farObjects.addElement( (b)cast );
				// Removing at i shifts the next object into i, so i steps back to test it too. The
				// size test stops the loop once the list has shrunk.
				nearObjects.removeElementAt(i--);
			}
		}
	}

	void moveInactiveToActive()
	{
		// allow our excluded objects a chance to rejoin,
		// checking a slice of the far list each frame
		int inter = (int) (frame%T_INTERVALS);

		int first = farObjects.size() * inter / T_INTERVALS;
		int last = farObjects.size() * (inter+1) / T_INTERVALS;

		if(inter == T_INTERVALS-1)
			last = farObjects.size();


		for( int i = first; (i < last) && (i <= farObjects.size()-1);  ++i)
		{
			// distance uses only the x,y of the object
			b cast = (b)farObjects.elementAt(i);

			if( distanceTo( cast, centerX(), centerY() ) < T_RANGE )
			{
				nearObjects.addElement( (b)cast );
				farObjects.removeElementAt(i--);
			}
		}
	}

	private void tickCells()
	{
		// Call tick() on all objects in the visible grid cells
		for(int l = 0; l < 2; ++l)
		{
			for( int a = 0; a<9; ++a)
			{
				Vector toDraw = cellAtAnchor( viewRect, a, l );

				if( toDraw == null ) continue;

				for( int o = 0; o < toDraw.size(); ++o )
				{
					((b)toDraw.elementAt(o)).for_( (b)toDraw.elementAt(o) );
				}
			}
		}
	}

	private void tickAll()
	{
		// Call tick() on all high-priority (near screen) objects in the
		// whole world

		for ( int i = 0; i < nearObjects.size(); ++i )
		{
			((b)nearObjects.elementAt(i)).for_( (b)nearObjects.elementAt(i) );
		}
	}

	private void resolveInteractions()
	{	// test interactor collision against targets
		for( int t = 0; t < targets.size(); ++t)
		{
			b target = targetAt(t);

			for(int s = 0; s < interactors.size(); ++s)
			{   // Target uses interactor's data to
				// see if anything has happened..
				target.a( interactorAt(s) );
			}

			if(gridEnabled)
			{   // See if there's a grid object at the target's point
				b collision = findAt( target.try_(), target.case_() );

				if( collision != null ) target.a(collision);
			}
		}

		interactors.removeAllElements();
		targets.removeAllElements();
	}

	void add(b in)
	{
            // The contains check keeps an object from being listed, ticked and painted twice.
            if(!nearObjects.contains(in))
            {
		nearObjects.addElement(in);
            }
	}

        void insertAt(b in, int here)
        {
            if(!nearObjects.contains(in))
            {
                nearObjects.insertElementAt(in, here);
            }
        }

	void remove(b in)
	{
		// Only the near list is searched, so an object now in the far list stays there and can
		// rejoin.
		nearObjects.removeElement(in);
	}

	private int wrapDistX( b toFind, b subject )
	{
		int ax = toFind.I[0];
		int bx = subject.I[0];

		// This is the shortest distance around the wrapping world: with width 1000, x 900 and x
		// 100 are 200 apart, not 800.
		int first = Math.abs(ax - bx);
		int second = Math.abs((getWorldWidth() - Math.abs(ax-bx)));

		if(first > second)
		{	return second; }
		else
		{	return first; }
	}

	private int wrapDistY( b toFind, b subject )
	{
		int ay = toFind.I[1];
		int by = subject.I[1];

		int first = Math.abs(ay - by);
		int second = Math.abs((getWorldHeight() - Math.abs(ay-by)));

		if(first > second)
		{   return second; }
		else
		{   return first; }
	}

	private int wrapDistXTo( b toFind, int sx )
	{
		int ax = toFind.I[0];
		int bx = sx;

		int first = Math.abs(ax - bx);
		int second = Math.abs((getWorldWidth() - Math.abs(ax-bx)));

		if(first > second)
		{   return second; }
		else
		{   return first; }
	}

	private int wrapDistYTo( b toFind, int sy )
	{
		int ay = toFind.I[1];
		int by = sy;

		int first = Math.abs(ay - by);
		int second = Math.abs((getWorldHeight() - Math.abs(ay-by)));

		if(first > second)
		{   return second; }
		else
		{   return first; }
	}

	int  distance( b toFind, b subject )
	{
		int x = wrapDistX( toFind, subject );
		int y = wrapDistY( toFind, subject );

		// This estimates distance without a square root: 300,400 gives 550 against a true 500, and
		// 500,0 gives 500.
		return ( x + y + Math.max( x, y ) ) / 2;
	}

	int distanceTo( b toFind, int x, int y)
	{
		x = wrapDistXTo( toFind, x );
		y = wrapDistYTo( toFind, y );

		return ( x + y + Math.max( x, y ) ) / 2;
	}

	private int centerX()
	{ return viewRect[0] + viewRect[2]/2; }

	private int centerY()
	{ return viewRect[1] + viewRect[3]/2; }

	Vector getObjectsOfType( int type )
	{
		Vector types = new Vector();

		if(listEnabled)
		{
			for( int i= 0; i < farObjects.size(); ++i )
			{
				if( ((b)farObjects.elementAt(i)).N == type)
					types.addElement( farObjects.elementAt(i) );
			}

			for( int i= 0; i < nearObjects.size(); ++i )
			{
				if( ((b)nearObjects.elementAt(i)).N == type)
					types.addElement( nearObjects.elementAt(i) );
			}
		}

		return types;
	}

	Vector getCellObjectsOfType( int type )
	{
		Vector types = new Vector();
		Vector cVec;

		if(gridEnabled)
		{
			for(int l = 0; l < layerCount; ++l)
			{
				// An object in several cells is returned once per cell.
				for(int y = 0; y < cellsX; ++y)
				{
					for(int x = 0; x < cellsY; ++x)
					{
						// look the cell up by its grid index
						short index = ((short[][]) cellIndex[l])[y][x];
						cVec = index < 0 ? null : (Vector) cellLists.elementAt(index);

						if(cVec != null)
						{
							for(int c = 0; c < cVec.size(); ++c)
							{
								if( ((b)cVec.elementAt(c)).N == type)
									types.addElement( cVec.elementAt(c) );
							}
						}
					}
				}
			}
		}
		return types;
	}


}
