/*
 * Gives pattern-matching readers reusable per-instance scratch arrays and static helpers for
 * matching runs of bars and spaces. A subclass fills a counter array with run widths, can nudge
 * entries with decrementMinCount or incrementMaxCount using per-element scores, checks proportions
 * with isValidRatio, and maps the counters to a pattern index with findBestPatternIndex. The
 * buffers are shared by every call on the same instance and are never cleared, so each use must
 * overwrite what it reads.
 */
package barcode.pattern;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

/**
 * Base class for readers that match runs of bars and spaces against known patterns.
 * Holds reusable buffers for subclasses.
 */
public abstract class AbstractPatternReader extends OneDReader
{

	// Limits used when matching counters against a pattern.
	private static final float MAX_AVG_VARIANCE = 0.2f;
	/**
	 * The individual limit is handed to patternMatchVariance for each element; the average limit
	 * is the bound the returned variance must stay under.
	 */
	private static final float MAX_INDIVIDUAL_VARIANCE = 0.45f;

	private final int[] counts = new int[4];
	private final int[] counterBuffer = new int[8];

	private final float[] scores = new float[4];
	private final float[] weights = new float[4];

	/**
	 * Half the counter buffer's length, so these hold 4 entries.
	 */
	private final int[] startOffsets = new int[counterBuffer.length / 2];
	private final int[] endOffsets = new int[counterBuffer.length / 2];

	protected AbstractPatternReader()
	{
	}

	/**
	 * @return buffer of size 4, for use by subclasses; may contain any values
	 */
	protected final int[] getCounts()
	{
		return counts;
	}

	/**
	 * @return buffer of size 8, for use by subclasses; may contain any values
	 */
	protected final int[] getCounterBuffer()
	{
		return counterBuffer;
	}

	/**
	 * @return buffer of size 4, for use by subclasses; may contain any values
	 */
	protected final float[] getScores()
	{
		return scores;
	}

	/**
	 * @return buffer of size 4, for use by subclasses; may contain any values
	 */
	protected final float[] getWeights()
	{
		return weights;
	}

	/**
	 * @return buffer of size 4, for use by subclasses; may contain any values
	 */
	protected final int[] getStartOffsets()
	{
		return startOffsets;
	}

	/**
	 * @return buffer of size 4, for use by subclasses; may contain any values
	 */
	protected final int[] getEndOffsets()
	{
		return endOffsets;
	}

	/**
	 * Decrements count with lowest score.
	 * For use by subclasses.
	 */
	protected static void decrementMinCount(int[] counts, float[] scores)
	{
		int min = 0;
		float minVal = scores[0];
		int len = counts.length;
		// The loop bound comes from counts, so scores must be at least as long; the strict
		// comparison makes the earliest index win on ties.
		for (int i = 1; i < len; i++)
		{
			if (scores[i] < minVal)
			{
				min = i;
				minVal = scores[i];
			}
		}
		counts[min]--;
	}

	/**
	 * Increments count with highest score.
	 * For use by subclasses.
	 */
	protected static void incrementMaxCount(int[] counts, float[] scores)
	{
		int max = 0;
		float maxVal = scores[0];
		int len = counts.length;
		// The strict comparison keeps the earliest index when scores tie.
		for (int i = 1; i < len; i++)
		{
			if (scores[i] > maxVal)
			{
				max = i;
				maxVal = scores[i];
			}
		}
		counts[max]++;
	}

	/**
	 * Checks that the first two counts take the expected share of the total
	 * and that the largest count is less than ten times the smallest.
	 */
	protected static boolean isValidRatio(int[] val)
	{
		int leftW = val[0] + val[1];
		int total = leftW + val[2] + val[3];
		// With all counts zero this is NaN, both range checks fail and the method returns false;
		// e.g. counts 8,8,2,2 give 16/20 = 0.8, inside the range.
		float x = leftW / (float) total;
		if (x >= 0.7916667f && x <= 0.89285713f)
		{
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			for (int number : val)
			{
				if (number > max)
					max = number;
				if (number < min)
					min = number;
			}
			// With counts 8,8,2,2 the max is 8 and the min is 2; since 8 < 20, the ratio is
			// accepted.
			if (max < 10 * min)
				return true;

		}
		return false;
	}

	/** For use by subclasses */
	protected static int findBestPatternIndex(int[] counters, int[][] patterns)
			throws NotFoundException
	{
		int numPatterns = patterns.length;
		// Returns the first pattern under the limit, not the one with the lowest variance, so the
		// order of patterns decides ties.
		for (int i = 0; i < numPatterns; i++)
		{
			int[] pattern = patterns[i];
			float variance = patternMatchVariance(counters, pattern,
					MAX_INDIVIDUAL_VARIANCE);
			if (variance < MAX_AVG_VARIANCE)
			{
				return i;
			}
		}
		// Also reached when patterns is empty.
		throw NotFoundException.getNotFoundInstance();
	}
}
