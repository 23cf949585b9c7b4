/*
 * Records one matched pattern on a row: its index, its run counts, and start and end points that
 * share the row's y.
 */
package barcode.pattern;

import com.google.zxing.ResultPoint;

/**
 * A matched pattern: its index, its run counts and the two points
 * where it starts and ends on a row.
 */
public final class Segment
{
	private final int index;
	private final int[] counts;
	private final ResultPoint[] points;

	public Segment(int index, int[] counts, int start, int end, int y)
	{
		this.index = index;
		// The caller's array is stored as is, so later writes to it show through getCounts.
		this.counts = counts;
		points = new ResultPoint[]{new ResultPoint(start, (float) y),
				new ResultPoint(end, (float) y)};
	}

	public ResultPoint[] getPoints()
	{
		return points;
	}

	/** Run counts that make up this pattern. */
	public int[] getCounts()
	{
		return counts;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof Segment))
		{
			return false;
		}
		Segment that = (Segment) other;
		// Identity is the pattern index only, so two segments of the same pattern at different
		// positions or rows are equal and hash alike.
		return this.index == that.index;
	}

	@Override
	public int hashCode()
	{
		return index;
	}

}
