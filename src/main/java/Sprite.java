/**
 * Coordinates are hundredths of a pixel on a 12800 by 16000 map, which is 128 by 160 pixels.
 */
public abstract class Sprite
{
  
    int x;
    int y;
    short halfWidth;
    short halfHeight;
    short velocityX;
    short velocityY;
    byte kind;
    byte state;
    byte flags;
    
    /**
     * Check if the sprite is out of map bounds
     * @return true if out of map bounds
     */
    public final boolean isOutOfBounds() {
	if (this.x + this.halfWidth < 0) {
	    return true;
	}
	// The right test ignores halfWidth, unlike the other three edges.
	if (this.x > 12800) {
	    return true;
	}
	if (this.y + this.halfHeight < 0) {
	    return true;
	}
	if (this.y - this.halfHeight > 16000) {
	    return true;
	}
	return false;
    }
    
    /**
     * Returns true if sprite is outside specified bounds
     * @param mask bitmask of bounds (left = 0x0001); (top = 0x0002); (bottom
     * = 0x0004); (right = 0x0008)
     * @return true if sprite is outside bounds
     */
    public final boolean isOutsideEdges(int mask) {
	// A mask of 0x000f tests all four edges; 0x0001 tests only the left.
	if (((mask & 0x0001) == 1) && this.x + this.halfWidth < 0) {
	    return true;
	}
	if (((mask >>> 1 & 0x0001) == 1) && this.y + this.halfHeight < 0) {
	    return true;
	}
	if (((mask >>> 2 & 0x0001) == 1) && this.y - this.halfHeight > 16000) {
	    return true;
	}
	if (((mask >>> 3 & 0x0001) == 1) && this.x > 12800) {
	    return true;
	}
	return false;
    }

    /**
     * Checks if sprite collides with another
     * 
     * @param other
     *            Other sprite to check for collission
     * @return true if collission occurs
     */
    public final boolean collidesWith(Sprite other)
    {		
	int collidingPointDifferenceX = Math.abs(this.x - other.x);
	int collidingPointDifferenceY = Math.abs(this.y - other.y);
	int collidingWidthSum = this.halfWidth + other.halfWidth;
	int collidingHeightSum = this.halfHeight + other.halfHeight;

	// Strict comparison, so touching boxes do not collide, e.g. centres 1100 apart with half
	// widths 700 and 400.
	if (collidingPointDifferenceX < collidingWidthSum
		&& collidingPointDifferenceY < collidingHeightSum) {
	    return true;
	}
	return false;
    }

    /**
     * Calculate X,Y components of velocity to move sprite towards other sprite
     * 
     * @param other
     *            Other sprite to aim for
     */
    public final void aimAt(int magnitude, Sprite other)
    {
	int deltaX = other.x - this.x;
	int deltaY = other.y - this.y;
	// Within the map the squared sum stays in int range: 12800² + 16000² is 419,840,000.
	int distance = Game.sqrt(deltaX * deltaX + deltaY * deltaY);
	if (distance == 0)
	{
	    // Zero distance has no direction, so it aims left at full magnitude.
	    this.velocityX = (short) -magnitude;
	    this.velocityY = 0;
	}
	else
	{
	    // Each component is scaled by magnitude over distance; with distance 500 and
	    // magnitude 200, deltaX 300 gives 120.
	    velocityX = (short) (deltaX * magnitude / distance);
	    velocityY = (short) (deltaY * magnitude / distance);
	}
    }
	
	protected static int[] getStats(byte kind)
	{
		// Unlisted kinds return null; kind 100 has a row for each role. Rows hold 8 or 12 values.
		int[] stats = null;
		switch(kind)
		{
		case 0:
			stats = new int[] { 16, 13, 4,4,2,30,0,0};break;
		case 1:
			stats = new int[] { 16, 13, 4,4,5,30,0,0};break;
		case 2:
			stats = new int[] { 9, 13, 0, 4, 5, 20, 0, 13 };break;
		case 3:
			stats = new int[] { 10, 15, 0, 4, 5, 20, -1, 14 };break;
		case 4:
			stats = new int[] { 10, 17, 0, 4, 5, 30, -1, 17 };break;
		case 5:
			stats = new int[] { 11, 21, 4, 4, 5, 30, 0, 7 };break;
		case 6:
			stats = new int[] { 9, 22, 4, 4, 5, 30, 0, 7 };break;
		case 7:
			stats = new int[] { 15, 18, 0, 2, 5, 250, -9, 16};break;
		case 8:
			stats = new int[] { 13, 18, 0, 4, 5, 300, 0, 18};break;
		case 9:
			stats = new int[] { 21, 14, 0, 3, 5, 300, 0, 11};break;
		case 10:
			stats = new int[] { 19, 14, 0, 5, 5, 250, 0, 12};break;
		case 11:
			stats = new int[] { 34, 25, 0, 3, 5, 800, 0, 24,-24,24,24,24};break;
		case 12:
			stats = new int[] { 22, 33, 3, 3, 5, 800, 0, 33,-33,12,33,12};break;
		case 13:
			stats = new int[] { 30, 35, 0, 3, 5, 1000, 0, 34, -33,34,33,34};break;
		case 14:
			stats = new int[] { 5, 12, 0, 3, 5, 15, 0, 0};break;
		case 100:
			if(Game.firstRoleSelected)
				stats = new int[] { 7, 14, 0, 0, 5, 20, 0, -20, -21, 8, 22, 8 };				  			    
			else
				stats = new int[] { 9, 13, 2, 2, 5, 20, 0, -26, -20, 5, 20, 5 };
		}
		return stats;
	}

	protected static byte[][] getSpawnTable(byte kind)
	{
		// Each row has three entries; unlisted kinds get one row starting with -1.
		byte[][] desc = null;
		switch (kind)
		{
		case 2:
			desc = new byte[][] { { 7, 5, 9 } };
			break;
		case 3:
			desc = new byte[][] { { 8, 2, 10 } };
			break;
		case 6:
			desc = new byte[][] { { 9, 3, 10 } };
			break;
		case 7:
			desc = new byte[][] { { 10, 3, 10 } };
			break;
		case 8:
			desc = new byte[][] { { 11, 3, 10 } };
			break;
		case 9:
		case 10:
			desc = new byte[][] { { 16, 3, 10 }, { 13, 3, 11 } };
			break;
		case 11:
			desc = new byte[][] { { 16, 3, 12 }, { 7, 3, 12 } };
			break;
		case 12:
			desc = new byte[][] { { 16, 3, 12 }, { 13, 3, 12 } };
			break;
		case 13:
			desc = new byte[][] { { 12, 5, 13 }, { 13, 2, 11 }, { 14, 3, 11 } };
			break;
		case 100:
			desc = new byte[][] { { 0, 20, 18 }, { 1, 16, 12 }, { 2, 30, 12 },{15,12,12},{5,20,12},{6,24,10}};
			break;
		default:
			desc = new byte[][] { { -1, 0, 0 } };
			break;
		}
		return desc;
	}
	
	// points per type are kept in hundreds
	protected static int getPoints(int type)
	{
		// Unlisted types score 0; type 2 scores 1700.
		int result = 0;
		switch(type)
		{
		case 0:
		case 1:
			result = 6;
			break;
		case 2:
			result = 17;
			break;
		case 5:
			result = 10;
			break;
		case 6:
			result = 12;
			break;	
		case 7:
			result = 4;
			break;
		case 8:
			result = 7;break;
		case 9:
			result = 9;break;
		case 10:
		case 11:
		case 12:
		case 15:
			result = 8;break;
		case 13:
		case 14:
		case 16:
			result = 5;break;
		}
		return result * 100;
	}
    
}
