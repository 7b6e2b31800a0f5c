/*
 * Keeps game objects for a wrapping world in two structures: lazily created sorted cell lists per
 * layer, and flat active and idle lists. render moves distant objects to idle, paints grid cells
 * around the view, then paints active objects and files each into the primary or secondary
 * collision list. update wakes near idle objects, updates grid and active objects, and tests
 * secondaries against primaries before emptying both lists, so collisions see only objects filed
 * by a preceding render.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class World
{
 private int viewport[] = new int[4];
 
 
 private int neighborOffsets[] = new int[4];
 
 //cell size
 static int cellWidth = MainCanvas.screenWidth;
 /**
  * These are static, so the constructors that take cell sizes change them for every World.
  */
 static int cellHeight = MainCanvas.screenHeight;
 
 
 private Vector gridCells;
 private Vector idleObjects;
 /**
  * One short[columns][rows] per layer, each entry an index into gridCells or -1 when the cell has
  * no list yet.
  */
 private Object grid[];
 private Vector activeObjects;
 
 
 //primary and secondary objects used for collisions
 private Vector primaryObjects;
 /**
  * paintEffects refills these and resolveCollisions empties them; phase 3 objects are secondary
  * and all others are primary.
  */
 private Vector secondaryObjects;
 
 
 int width;
 int height;
 int columns;
 int rows;
 private boolean useGrid = true;
 private boolean useLists = true;
 
 boolean paused = false;
 
 long frames = 0;
 
 /**
  * paintObjects and updateCells loop over exactly two layers whatever this field holds.
  */
 private int layers = 2;		//use 2!
 
 int offsetX = 0;
 int offsetY = 0;
 
 World(){}//do nothing
 
 World(int width, int height)
 {
    init(width, height);
 }

 World(int width, int height, int cellW, int cellH,
 boolean useGrid, boolean useLists)
 {
    this.cellWidth = cellW;
    this.cellHeight = cellH;
    this.useGrid = useGrid;
    this.useLists = useLists;
    init(width, height);
 }

 World(int offsetX, int offsetY, int width, int height, int cellW, int cellH,
 boolean useGrid, boolean useLists)
 {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.cellWidth = cellW;
    this.cellHeight = cellH;
    this.useGrid = useGrid;
    this.useLists = useLists;
    init(width, height);
 }
 
 
 
 private void init(int width, int height)
 {
 
	if(useLists)
	{
	 activeObjects = new Vector();
	 idleObjects = new Vector();
	 primaryObjects = new Vector();
	 secondaryObjects = new Vector();
	}
	
	neighborOffsets[0] = -cellWidth;
	neighborOffsets[1] = -cellHeight;
	neighborOffsets[2] =  cellWidth;
	neighborOffsets[3] =  cellHeight;
	
	this.width = width;
	this.height = height;
	
	viewport[2] = cellWidth;
	viewport[3] = cellHeight;
	
	if(useGrid)
	{
	 // Cells are half a cellWidth by half a cellHeight: width 480 with cellWidth 240 gives 4
	 // columns of 120 pixels.
	 columns = 2 * this.width/cellWidth;
	 rows = 2 * this.height/cellHeight;
	
	 if(columns == 0) columns = 1;
	 if(rows == 0) rows = 1;
	
	 grid = new Object[layers];
	
	 for(int i = 0; i < layers; i++)
	 {
	  grid[i] = new short[columns][rows];
	 }
	
	 gridCells = new Vector();
	
	 for(int i = 0; i < layers; i++)
	 {
	  for(int j = 0; j < columns; j++)
	  {
	   for(int k = 0; k < rows; k++)
	   {
		((short[][]) grid[i])[j][k] = -1;//empty
	   }
	  }
	 }
	}
 
 }
 
 void clear()
 {
 
	if(useGrid)
	{
	 for(int i = 0; i < gridCells.size(); i++)
	 {
	  for(int j = 0; j < ((Vector) gridCells.elementAt(i)).size(); j++)
	  {
	   ((GameObject) ((Vector) gridCells.elementAt(i)).elementAt(j)).world = null;
	  }
	 }
	
	 gridCells.removeAllElements();
	
	 for(int i = 0; i < layers; i++)
	  for(int j = 0; j < columns; j++)
	   for(int k = 0; k < rows; k++)
		((short[][]) grid[i])[j][k] = -1;//empty
	}
	
	if(useLists)
	{
	 for(int i = 0; i < activeObjects.size(); i++)
	 {
	  ((GameObject) activeObjects.elementAt(i)).world = null;
	  ((GameObject) activeObjects.elementAt(i)).nextObject = null;
	 }
	
	 activeObjects.removeAllElements();
	
	 for(int i = 0; i < primaryObjects.size(); i++)
	 {
	  ((GameObject) primaryObjects.elementAt(i)).world = null;
	  ((GameObject) primaryObjects.elementAt(i)).nextObject = null;
	 }
	
	 primaryObjects.removeAllElements();
	
	 for(int i = 0; i < secondaryObjects.size(); i++)
	 {
	  ((GameObject) secondaryObjects.elementAt(i)).world = null;
	  ((GameObject) secondaryObjects.elementAt(i)).nextObject = null;
	 }
	
	 secondaryObjects.removeAllElements();
	
	
	 for(int i = 0; i < idleObjects.size(); i++)
	 {
	  ((GameObject) idleObjects.elementAt(i)).world = null;
	  ((GameObject) idleObjects.elementAt(i)).nextObject = null;
	 }
	
	 idleObjects.removeAllElements();
	}
 
 }
 
 void place(GameObject obj)
 {
	int x = obj.getX();
	int y = obj.getY();
	int w = obj.getWidth();
	int h = obj.getHeight();
	// getDamage() serves as the layer index here and in isBefore.
	int layer = obj.getDamage();
	
	// With create set, each distinct cell touched by a corner gets the object, up to four; corners
	// in one cell share a list, so reference comparison skips repeats. Nothing checks whether the
	// object is already in a cell.
	Vector topLeft = cellAt(x, y, layer, true);
	Vector topRight = cellAt(x + w - 1, y, layer, true);
	Vector bottomLeft = cellAt(x, y + h - 1, layer, true);
	Vector bottomRight = cellAt(x + w - 1, y + h - 1, layer, true);
	
	if(topLeft != null)
		insertSorted(obj, topLeft);
	
	if(bottomRight == topLeft) return;
	
	if(bottomRight != null) insertSorted(obj, bottomRight);
	
	if(topRight != topLeft & topRight != bottomRight)
		if(topRight != null) insertSorted(obj, topRight);
	
	if(bottomLeft != topLeft & bottomLeft != bottomRight)
		if(bottomLeft != null) insertSorted(obj, bottomLeft);
 }
 
	private Vector cellAt(int x, int y, int layer, boolean create)
	{

	 int cx = cellX(x);
	 int cy = cellY(y);
	
	 // A single add or subtract wraps one world span each way; points further out index past the
	 // array, and the catch returns null.
	 if(cx < 0) cx += columns;
	 if(cx >= columns) cx -= columns;
	 if(cy < 0) cy += rows;
	 if(cy >= rows) cy -= rows;

	 //gracefully eat OOBE exceptions
	 try
	 {
	  if(((short[][]) grid[layer])[cx][cy] < 0)
	  {
	   if(create)
	   {
		gridCells.addElement(new Vector());
		((short[][]) grid[layer])[cx][cy] = (short) (gridCells.size() - 1);
	   }
	   else
	   {
		return null;
	   }
	  }
	  return (Vector) gridCells.elementAt(((short[][]) grid[layer])[cx][cy]);
	 }
	 catch(Exception e)
	 {
	  System.out.println("DXXYY" + " " + cx + " " + cy + " " + layer);
	  e.printStackTrace();
	  return null;
	 }
	}
	

 
    private static int cellX(int x)
    {
	// Doubling before dividing gives half-cell columns: x 130 with cellWidth 240 gives 260/240 =
	// 1.
	return 2 * x/cellWidth;
    }
 
    private static int cellY(int y)
    {
	return 2 * y/cellHeight;
    }
 
    private static void insertSorted(GameObject obj, Vector list)
    {
	// Inserts ahead of the first element for which isBefore is false. Into [y 10], a y 20 goes
	// after it and a y 5 goes first.
	for(int i = 0; i < list.size(); i++)
	{
	 if(!(isBefore(obj, (GameObject) list.elementAt(i))))
	 {
	  list.insertElementAt(obj, i);
	  return;
	 }
	}

	list.addElement(obj);

    }

    /**
     * Higher getDamage() values sort earlier, then smaller Y, then larger X; equal keys give
     * false, so a newcomer goes ahead of its equals.
     */
    private static boolean isBefore(GameObject obj0, GameObject obj1)
    {
	if(obj0.getDamage() < obj1.getDamage()) //layer
    	{
    	 return true;
    	}
    	if(obj0.getDamage() > obj1.getDamage()) //layer
    	{
    	 return false;
    	}
	if(obj0.getY() > obj1.getY())
	{
	 return true;
	}
	if(obj0.getY() < obj1.getY())
	{
	 return false;
	}
	if(obj0.getX() < obj1.getX())
	{
	 return true;
	}
	return false;
    }

    private GameObject getPrimary(int i)
    {
	return (GameObject) primaryObjects.elementAt(i);
    }

    private GameObject getSecondary(int i)
    {
	return (GameObject) secondaryObjects.elementAt(i);
    }


    /**
     * Checks the existing cell of each layer, top layer first, and returns the first object whose
     * containsPoint accepts the point.
     */
    private GameObject objectAt(int x, int y)
    {
	Vector[] lists = new Vector[layers];
	for(int i = 0; i < layers; i++) lists[i] = cellAt(x, y, i, false);

	for(int i = layers - 1; i >= 0; i--) if(lists[i] != null) for(int j = 0; j < lists[i].size(); j++)
	{
	 if(((GameObject) lists[i].elementAt(j)).containsPoint(x, y))
	 {
	  return (GameObject) lists[i].elementAt(j);
	 }
	}

	return null;
    }

    void setView(int x, int y, int w, int h)
    {
	viewport[0] = x + offsetX;
	viewport[1] = y + offsetY;
	viewport[2] = w;
	viewport[3] = h;
    }

    int[] getViewport()
    {
	return viewport;
    }

    int getViewX()
    {
	return viewport[0];
    }

    int getViewY()
    {
	return viewport[1];
    }

    int getViewWidth()
    {
	return viewport[2];
    }

    int getViewHeight()
    {
	return viewport[3];
    }

    private int getHeight()
    {
	return height;
    }

    private int getWidth()
    {
	return width;
    }

	//anchor: 0..8, the nine points of the rectangle row by row
	private Vector cellForAnchor(int rect[], int anchor, int layer)
	{
		
	 // Anchor points lie half the rect apart; for a view of cellWidth by cellHeight that spacing
	 // equals the cell size, so the nine lookups reach every cell the view overlaps.
	 int x = rect[0];
	 int y = rect[1];

	 switch(anchor)
	 {
	   case 0:
	   {
		break;
	   }
	   case 1:
	   {
		x += rect[2]/2;
		break;
	   }
	   case 2:
	   {
		x += rect[2];
		break;
	   }
	   case 3:
	   {
		y += rect[3]/2;
		break;
	   }
	   case 4:
	   {
		x += rect[2]/2;
		y += rect[3]/2;
		break;
	   }
	   case 5:
	   {
		x += rect[2];
		y += rect[3]/2;
		break;
	   }
	   case 6:
	   {
		y += rect[3];
		break;
	   }
	   case 7:
	   {
		x += rect[2]/2;
		y += rect[3];
		break;
	   }
	   case 8:
	   {
		x += rect[2];
		y += rect[3];
		break;
	   }
	   default: break;
	 }

	 // The unwrapped point is kept only for the diagnostic message; the loops below wrap by any
	 // number of world spans.
	 int originX = x;
	 int originY = y;
	
	 while(x < 0) x += width;
	 while(y < 0) y += height;
	
	 while(x >= width) x -= width;
	 while(y >= height) y -= height;

	 int cx = cellX(x);
	 int cy = cellY(y);

	 //gracefully eat OOBE exceptions
	 try
	 {	
		return cellAt(x, y, layer, false);
	 }
	 catch(Exception e)
	 {
		System.out.println("XY" + " " + cx + " " + cy + " " + x + " " + y + " " + originX + " " + originY);
		e.printStackTrace();
		return null;
	 }
	}

    private void paintObjects(Graphics g)
    {
	// Paints only objects from the nine cells around the view that intersect it with wrapping;
	// cells are read and never created.
	for(int layer = 0; layer < 2; layer++)
	{
	
		for(byte anchor = 0; anchor < 9; anchor++)
		{

		 Vector list = cellForAnchor(viewport, anchor, layer);

		 if(list == null) continue;

		 for(int j = 0; j < list.size(); j++)
		 {
		  if(GameObject.intersectsWrapped((GameObject) list.elementAt(j), viewport))
		  {
		   ((GameObject) list.elementAt(j)).paint(g);
	          }
		 }
		
		}
	
	}

    }

	private void paintEffects(Graphics g, DirectGraphics dg)
	{
	 // Pass i handles objects whose bounds[4] is i, so 1 draws over 0; other values are neither
	 // painted nor filed. Walking backwards paints index 0 last.
	 for(int i = 0; i < 2; i++)
	 {
	 
	  for(int j = activeObjects.size() - 1; j >= 0; j--)
	  {
	   GameObject obj = (GameObject) activeObjects.elementAt(j);
	   if(obj.bounds[4] == i)
	   {
		if(GameObject.intersectsWrapped(obj, viewport))
		{
		 obj.paint(g, dg);
		}
		// Filing happens whether or not the object is visible.
		if(obj.getPhase() != 3)
		{
		 insertSorted(obj, primaryObjects);
		}
		else
		{
		 insertSorted(obj, secondaryObjects);
		}
	   }
	  }
	
	 }
	}

    void render(Graphics g, DirectGraphics dg)
    {
	if(useLists & !paused)
	{
	 deactivateFar();
	}

	if(useGrid)
	{
	 paintObjects(g);
	}
	
	if(useLists)
	{
	 paintEffects(g, dg);
	}
	
	// frames drives the sixteen-slice rotation below and the fire flicker in Mine.
	frames++;
	
    }


    void update()
    {
	if(useLists& !paused)
	{
	 activateNear();
	}
	
	if(useGrid)
	{
	 updateCells();
	}
	
	if(useLists)
	{
	 updateActive();
	}

	if(useLists)
	{
	  resolveCollisions();
	}

    }


    void deactivateFar()
    {
	// Checks one sixteenth of the list per frame: with 32 objects and chunk 3 it tests indexes 6
	// and 7; at chunk 7 the slice runs to the end.
	int chunk = (int) (frames%16);
	int low = activeObjects.size() * chunk/16;
	int high = activeObjects.size() * (chunk + 1)/16;

	if(chunk == 7)
	{high = activeObjects.size();}

	int i;

	for(i = low; i < high & i <= activeObjects.size() - 1; i++)
	{
	 GameObject obj = (GameObject) activeObjects.elementAt(i);
	 // Diagonal metric from the object's top-left corner to the view centre, both wrapped.
	 if(distance(obj, centerX(), centerY()) >= 500)
	 {
	  idleObjects.addElement(obj);
	  // Decrementing i keeps the loop on the element that slid into the freed slot; the size guard
	  // stops reads past the end.
	  activeObjects.removeElementAt(i--);
	 }
	}
    }


    void activateNear()
    {
	int chunk = (int) (frames%16);
	// Same slicing as deactivateFar; objects under 500 move to the end of the active list.
	int low = idleObjects.size() * chunk/16;
	int high = idleObjects.size() * (chunk + 1)/16;

	if(chunk == 15) high = idleObjects.size();

	int i;

	for(i = low; i < high & i <= idleObjects.size() - 1; i++)
	{

	 GameObject obj = (GameObject) idleObjects.elementAt(i);

	 if(distance(obj, centerX(), centerY()) < 500)
	 {
	  activeObjects.addElement(obj);
	  idleObjects.removeElementAt(i--);
	 }

	}

    }


	private void updateCells()
	{
	 // Only objects in the nine cells around the view are updated.
	 for(int i = 0; i < 2; i++)
	 {
		
	  for(byte j = 0; j < 9; j++)
	  {
	  
	   Vector c = cellForAnchor(viewport, j, i);
	
	   if(c == null) continue;
	
	   for(int k = 0; k < c.size(); k++)
	   {
	    ((GameObject) c.elementAt(k)).update((GameObject) c.elementAt(k));
	   }
	
	  }
	
	 }
	}


    private void updateActive()
    {
	for(int i = 0; i < activeObjects.size(); i++)
	{
	 ((GameObject) activeObjects.elementAt(i)).update((GameObject) activeObjects.elementAt(i));
	}
    }


    private void resolveCollisions()
    {
	// Each secondary meets every primary, then, with the grid on, the topmost grid object under
	// its centre.
	for(int i = 0; i < secondaryObjects.size(); i++)
	{

	 GameObject obj = getSecondary(i);

	 for(int j = 0; j < primaryObjects.size(); j++)
	 {
	  obj.collideWith(getPrimary(j));
	 }

	 if(useGrid)
	 {
	
	 GameObject tmp = objectAt(obj.getCenterX(), obj.getCenterY());
	
	 if(tmp != null)
	  {
	   obj.collideWith(tmp);
	  }
	 }

	}

	// The next paintEffects rebuilds both lists, so an update with no render in between tests
	// nothing.
	primaryObjects.removeAllElements();
	secondaryObjects.removeAllElements();

    }


    void add(GameObject obj)
    {
	// An object that is already active keeps its place.
	if(!activeObjects.contains(obj))
	{
	 activeObjects.addElement(obj);
	}
    }


    void insert(GameObject obj, int pos)
    {
	if(!activeObjects.contains(obj))
	{
	 activeObjects.insertElementAt(obj, pos);
	}
    }


    void remove(GameObject obj)
    {
	// Only the active list changes; idle lists and grid cells keep the object.
	activeObjects.removeElement(obj);
    }


	private int xDistance(GameObject obj0, GameObject obj1)
	{
	 int a, b, result, altResult;

	 a = obj0.bounds[0];
	 b = obj1.bounds[0];
	
	 // Shortest separation on a ring of length width: width 1000, a 50 and b 950 give 900 directly
	 // or 100 around the edge, so 100.
	 result = Math.abs(a - b);
	 altResult = Math.abs(getWidth() - Math.abs(a - b));
	
	 if(result > altResult)
	 {
	  return altResult;
	 }
	 else
	 {
	  return result;
	 }


	}

	private int yDistance(GameObject obj0, GameObject obj1)
	{
	 int a, b, result, altResult;

	 a = obj0.bounds[1];
	 b = obj1.bounds[1];
	
	 result = Math.abs(a - b);
	 altResult = Math.abs(getHeight() - Math.abs(a - b));
	
	 if(result > altResult)
	 {
	  return altResult;
	 }
	 else
	 {
	  return result;
	 }


	}

	private int wrappedXDistance(GameObject obj, int x)
	{
	 int a, b, result, altResult;

	 a = obj.bounds[0];
	 b = x;
	
	 result = Math.abs(a - b);
	 altResult = Math.abs(getWidth() - Math.abs(a - b));
	
	 if(result > altResult)
	 {
	  return altResult;
	 }
	 else
	 {
	  return result;
	 }


	}

	private int wrappedYDistance(GameObject obj, int y)
	{
	 int a, b, result, altResult;

	 a = obj.bounds[1];
	 b = y;
	
	 result = Math.abs(a - b);
	 altResult = Math.abs(getHeight() - Math.abs(a - b));
	
	 if(result > altResult)
	 {
	  return altResult;
	 }
	 else
	 {
	  return result;
	 }

	}

    //DIAGONAL DISTANCE METRIC
    int distance(GameObject obj1, GameObject obj2)
    {
	int x, y;
	// (x + y + max)/2: x 30 and y 40 give (30 + 40 + 40)/2 = 55, near the true 50.
	x = xDistance(obj1, obj2);
	y = yDistance(obj1, obj2);
		
	return (x + y + Math.max(x, y))/2;
    }

    //DIAGONAL DISTANCE METRIC
    int distance(GameObject obj, int x, int y)
    {
	int dx, dy;
	dx = wrappedXDistance(obj, x);
	dy = wrappedYDistance(obj, y);
		
	return (dx + dy + Math.max(dx, dy))/2;
    }

    private int centerX()
    {
	return viewport[0] + viewport[2]/2;
    }

    private int centerY()
    {
	return viewport[1] + viewport[3]/2;
    }

	Vector getObjectsInPhase(int phase)
	{
	 // Searches the idle and active lists only; with lists off the result is empty.
	 Vector result = new Vector();
	
	 if(useLists)
	 {
	  for(int i = 0; i < idleObjects.size(); i++)
	  {
	   if(((GameObject) idleObjects.elementAt(i)).phase == phase)
	   {
		result.addElement(idleObjects.elementAt(i));
	   }
	  }

	  for(int i = 0; i < activeObjects.size(); i++)
	  {
	   if(((GameObject) activeObjects.elementAt(i)).phase == phase)
	   {
		result.addElement(activeObjects.elementAt(i));
	   }
	  }

	 }
	 
	 return result;
	}

	Vector getAllInPhase(int phase)
	{
	 // Searches grid cells only; an object placed in several cells appears once per cell.
	 Vector result = new Vector();
         Vector list = new Vector();
	
	 if(useGrid)
	 {
	  for(int j = 0; j < layers; j++)
	  {
	   for(int k = 0; k < columns; k++)
	   {
	    for(int l = 0; l < rows; l++)
	    {
	     // cellAt takes pixels: this is the first pixel of half-cell k, l, rounded up for odd sizes.
	     list = cellAt((k * cellWidth + 1) / 2, (l * cellHeight + 1) / 2, j, false);
	     if(list != null)
	     {
		for(int i = 0; i < list.size(); i++)
		{
		 if(((GameObject) list.elementAt(i)).phase == phase)
		 {
		  result.addElement(list.elementAt(i));
		 }
		}
	     }
	    }
	   }
	  }
	 }
	
	 return result;
	}

}
