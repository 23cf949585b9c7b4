/*
 * Extends the value pair with its source segment and a mutable hit count; equality and hashing
 * stay those of the pair.
 */
package barcode.pattern;

/**
 * Pair of numbers with the segment they were taken from
 * and a hit counter.
 */
final class CountedIntPair extends IntPair
{
	private final Segment segment;
	/**
	 * Starts at zero and changes only through incrementHits.
	 */
	private int hits;

	/**
	 * Create number pair with reference to segment where these
	 * numbers are taken from
	 * @param fst left number
	 * @param snd right number
	 * @param segment segment that numbers are originally contained in
	 */
	CountedIntPair(int fst, int snd, Segment segment)
	{
		super(fst, snd);
		this.segment = segment;
	}

	int getHits()
	{
		return hits;
	}

	Segment getSegment()
	{
		return segment;
	}

	void incrementHits()
	{
		hits++;
	}

}
