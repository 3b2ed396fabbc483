package com.zenvolio.service.model.geofence;

/** 
 * Defines a integer bounding box 
 */
public class BoundingBox {
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;

	/**
	 * Starts inverted, with min above max, so the first include or expandTo replaces every side.
	 */
	public BoundingBox(){
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = -Integer.MAX_VALUE;
		maxY = -Integer.MAX_VALUE;
	}	

	public BoundingBox(int minX, int minY, int maxX, int maxY){
		setBounds(minX, minY, maxX, maxY);
	}	

	/**
	 * Orders each pair whatever the argument order. (5, 0, 1, 3) gives x from 1 to 5 and y from 0
	 * to 3.
	 */
	public void setBounds(int minX, int minY, int maxX, int maxY){
		this.minX = Math.min(minX, maxX);
		this.maxX = Math.max(minX, maxX);
		this.minY = Math.min(minY, maxY);
		this.maxY = Math.max(minY, maxY);	
	}

	
	public void copyFrom(BoundingBox bounds){
		minX = bounds.minX;
		minY = bounds.minY;
		maxX = bounds.maxX;
		maxY = bounds.maxY;
	}


	
	public BoundingBox copy(){
		return new BoundingBox(minX, minY, maxX, maxY);
	}


	
	/**
	 * 
	 * @param bounds The {@link BoundingBox} to test
	 * @return True if either the {@link BoundingBox} shares one edge exactly
	 */
	public boolean sharesEdgeWith(BoundingBox bounds) {
		// True when any single side lines up, even if the boxes are far apart on the other axis.
		return 
			minX == bounds.minX || maxX == bounds.maxX ||
			minY == bounds.minY || maxY == bounds.maxY;
	}
	

	/**
	 * 
	 * @param bounds BoundingBox The {@link BoundingBox} to test
	 * @return True if the bounding boxes overlap.
	 */	
	public boolean intersects(BoundingBox bounds) {
		// Sides are inclusive, so boxes touching only along an edge or at a corner intersect.
		return 
			maxX >= bounds.minX && minX <= bounds.maxX &&
			maxY >= bounds.minY && minY <= bounds.maxY;
	}
	
	
	
	/**
	 * 
	 * @param bounds BoundingBox The {@link BoundingBox} to test
	 * @return True if this bounds completely contains the other bounds
	 */	
	public boolean contains(BoundingBox bounds) {
		return 
			maxX >= bounds.maxX && minX <= bounds.minX &&
			maxY >= bounds.maxY && minY <= bounds.minY;
	}

	

	/**
	 * 
	 * @param bounds BoundingBox The {@link BoundingBox} to test
	 * @return True if the bounds is completely within this bounds
	 */	
	public boolean isWithin(BoundingBox bounds) {
		return 
			bounds.maxX >= maxX && bounds.minX <= minX &&
			bounds.maxY >= maxY && bounds.minY <= minY;
	}
	

	

	/**
	 * 
	 * @param p Point The {@link Point} to test
	 * @return The distance from this bounds to the point
	 */	
	public float distanceTo(Point p){
		// On each axis this takes the gap beyond the nearest side, or zero when the point lies
		// within that range. Box (0, 0)-(10, 10) and point (13, 14) give gaps 3 and 4, so the
		// distance is 5.
		float distanceX = minX - p.x;
		
		if(distanceX < 0){
			distanceX = p.x - maxX;
		}
		
		if(distanceX > 0){
			distanceX = distanceX*distanceX;
		} else {
			distanceX = 0;
		}
		
		float distanceY = minY - p.y;
		
		if(distanceY < 0){
			distanceY = p.y - maxY;
		}
		
		if(distanceY > 0){
			distanceY = distanceY*distanceY;
		} else {
			distanceY = 0;
		}
		
		return (float) Math.sqrt(distanceX + distanceY);
	}

	public static float distance(int minX, int minY, int maxX, int maxY, int x, int y){
		return (float) Math.sqrt(squaredDistance(minX, minY, maxX, maxY, x, y));
	}


	public float distanceToBox(BoundingBox bounds){
		float total = 0;

		// Compares the largest min against the smallest max. A positive difference is the gap
		// between the boxes on that axis, and overlap adds nothing. (0, 0)-(2, 2) against (5,
		// 6)-(8, 9) gives gaps 3 and 4, so the result is 5.
		int center = Math.max(this.minX, bounds.minX);
		int side = Math.min(this.maxX, bounds.maxX);
		if (center > side) {
			total += (center-side)*(center-side);
		}

		center = Math.max(this.minY, bounds.minY);
		side = Math.min(this.maxY, bounds.maxY);
		if (center > side) {
			total += (center-side)*(center-side);
		}

		return (float) Math.sqrt(total);
	}



	
	/**
	 * Enlargement required for this bounds to completely contain the given  {@link BoundingBox}
	 * @param bounds BoundingBox The {@link BoundingBox} to test
	 * @return The enlargement required to cover the given bounding box.
	 */
	public float enlargement(BoundingBox bounds) {
		// Area of the union minus this area. (0, 0)-(2, 2) with (1, 1)-(4, 3) gives 12 - 4 = 8.
		return (float)( (Math.max(this.maxX, bounds.maxX) - Math.min(this.minX, bounds.minX))  *  
				(Math.max(this.maxY, bounds.maxY) - Math.min(this.minY, bounds.minY) )) - this.area();						
	}

	
	
	/**
	 * Compute the area of the bounds
	 */
	public int area() {
		int s = 1;
		s *= (maxX - minX);
		s *= (maxY - minY);
		return s;
	}


	
	/**
	 * Expands this bounds so that it wholly contains the specified bounds
	 * @param bounds BoundingBox The {@link BoundingBox} to include
	 */
	public void expandTo(BoundingBox bounds) {
		if (bounds.minX < this.minX) {
			this.minX = bounds.minX;
		}
		if (bounds.maxX > this.maxX) {
			this.maxX = bounds.maxX;
		}
		if (bounds.minY < this.minY) {
			this.minY = bounds.minY;
		}
		if (bounds.maxY > this.maxY) {
			this.maxY = bounds.maxY;
		}
	}
	
	
	/**
	 * 
	 * @param c The {@link Point} to include 
	 */
	public void include(Point c){
		if(c.x < minX) minX = c.x;
		if(c.x > maxX) maxX = c.x;
		if(c.y < minY) minY = c.y;
		if(c.y > maxY) maxY = c.y;
	}
	
	
	/**
	 * Creates a new bounds that wholly contains both this and the given boudning box.
	 * @param bounds BoundingBox The {@link BoundingBox} to include in the new
	 * @return New bounds including this and the given bounds.
	 */
	public BoundingBox union(BoundingBox bounds){
		// Works on a copy, so this box is left unchanged.
		BoundingBox union = this.copy(); 
		union.expandTo(bounds);
		return union;
	}
	


	@Override
	public boolean equals(Object o){
		if(o instanceof BoundingBox){
			BoundingBox b = (BoundingBox) o;
			return 
				minX == b.minX && minY == b.minY &&
				maxX == b.maxX && maxY == b.maxY;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode(){
		int h = minX;
		h = 31 * h + minY;
		h = 31 * h + maxX;
		h = 31 * h + maxY;
		return h;
	}

	/**
	 * Reference identity, skipping the value comparison in equals.
	 */
	public boolean identityEquals(Object o){
		return super.equals(o);
	}


	
	@Override
	public String toString(){
		return "(" + minX + ", " + minY + ")" + ", " + "(" + maxX + ", " + maxY + ")";
	}


	
	public int width(){
		return maxX - minX;
	}


	
	public int height(){
		return maxY - minY;
	}


	
	public float aspectRatio(){
		return (float) width() / height();
	}

	public Point center(){
		// Integer halves truncate, so (0, 0)-(3, 5) gives (1, 2).
		return new Point((minX + maxX)/2, (minY + maxY)/2);
	}


	//#####################################################
	// Statics
	//#####################################################

	public static boolean intersects(
			int x1_minX, int x1_minY, int x1_maxX, int x1_maxY,
			int x2_minX, int x2_minY, int x2_maxX, int x2_maxY
	){
		return
			x1_maxX >= x2_minX && x1_minX <= x2_maxX &&
			x1_maxY >= x2_minY && x1_minY <= x2_maxY;
	}


	/**
	 * Squared distance from a point to the box, zero inside. Casting before multiplying keeps the
	 * square in float. Box (0, 0)-(10, 10) and point (-3, 14) give 25.
	 */
	public static float squaredDistance(int bounds_minX, int bounds_minY, int bounds_maxX, int bounds_maxY, int x, int y) {
		float total = 0;

		if(bounds_minX > x){
			total += (float)(bounds_minX - x)*(bounds_minX - x);
		} else if(x > bounds_maxX){
			total += (float)(x - bounds_maxX)*(x - bounds_maxX);
		}

		if(bounds_minY > y){
			total += (float)(bounds_minY - y)*(bounds_minY - y);
		} else if(y > bounds_maxY){
			total += (float)(y - bounds_maxY)*(y - bounds_maxY);
		}

		return total;

	}	

	public static int areaOf(int minX, int minY, int maxX, int maxY){
		int s = 1;
		s *= (maxX - minX);
		s *= (maxY - minY);
		return s;
	}

	/**
	 * True only when box 1 wholly contains box 2, the same test as contains(BoundingBox).
	 */
	public static boolean overlaps(
			int b1_minX, int b1_minY, int b1_maxX, int b1_maxY,
			int b2_minX, int b2_minY, int b2_maxX, int b2_maxY
	){
		return
			b1_maxX >= b2_maxX && b1_minX <= b2_minX &&
			b1_maxY >= b2_maxY && b1_minY <= b2_minY;
	}

	public static float enlargementOf(
			int b1_minX, int b1_minY, int b1_maxX, int b1_maxY,
			int b2_minX, int b2_minY, int b2_maxX, int b2_maxY
	){
		float s = (b1_maxX - b1_minX) * (b1_maxY - b1_minY);
		if(s == Float.POSITIVE_INFINITY) return 0;

		float a = ((b1_maxX > b2_maxX ? b1_maxX : b2_maxX) - (b1_minX < b2_minX ? b1_minX : b2_minX))
				* ((b1_maxY > b2_maxY ? b1_maxY : b2_maxY) - (b1_minY < b2_minY ? b1_minY : b2_minY) );

		if(a == Float.POSITIVE_INFINITY) return Float.POSITIVE_INFINITY;

		return a - s;
	}
}
