/*
 * Immutable pair of ints with value equality and a short text form such as "3(7)".
 */
package barcode.pattern;

public class IntPair
{
	private final int first;
	private final int second;

	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	public final int getSecond()
	{
		return second;
	}

	public final int getFirst()
	{
		return first;
	}

	@Override
	public final boolean equals(Object other)
	{
		// The instanceof test lets subclasses such as CountedIntPair compare equal on the two
		// numbers alone, ignoring their extra fields.
		if (!(other instanceof IntPair))
		{
			return false;
		}
		IntPair otherIntPair = (IntPair) other;
		return first == otherIntPair.first && second == otherIntPair.second;
	}

	@Override
	public final int hashCode()
	{
		// XOR makes (a,b) and (b,a) hash alike, and any pair with equal numbers hashes to 0.
		return first ^ second;
	}

	@Override
	public final String toString()
	{
		return first + "(" + second + ')';
	}

}
