package com.talbemex.dms.imagereader;

import android.graphics.Point;

/**
 * Class which extends Point and makes it sortable by area (x * y).
 */
public class ResolutionPoints extends Point implements Comparable<Point>
{
	public ResolutionPoints(int width, int height)
	{
		this.set(width,height);
	}

	@Override
	public int compareTo(Point p)
	{
		// Orders by pixel count, so 640x480 (307200) sorts before 1280x720 (921600).
		int otherArea = p.x*p.y;
		int area = x*y;
		
		// Equal areas compare as 0 even when the dimensions differ, e.g. 400x300 and 300x400.
		return area-otherArea;
	}

}
