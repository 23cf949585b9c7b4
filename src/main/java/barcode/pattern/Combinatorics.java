/*
 * Provides the width-combination counting that ranks element widths among all combinations with
 * the same total, built on an exact binomial helper.
 */
package barcode.pattern;

public final class Combinatorics
{

	private static int binomialCoefficient(int n, int k)
	{
		// The larger of k and n-k becomes the product's stop point; the smaller one becomes the
		// divisor range. For C(5,2): k becomes 3 and nks becomes 2. Then r = 5/1 = 5, then 5·4/2 =
		// 10, and the loop stops at n = 3.
		int nks = n - k;
		if (nks > k)
		{
			int tmp = k;
			k = nks;
			nks = tmp;
		}
		int r = 1;
		int d = 1;
		while (n > k)
		{
			r *= n;
			// Dividing while multiplying keeps r small, and each division is exact because a
			// product of j consecutive integers is divisible by j!.
			if (d <= nks)
			{
				r /= d;
				++d;
			}
			--n;
		}
		while (d <= nks)
		{
			r /= d;
			++d;
		}
		return r;
	}

	/**
	 * Ranks the given element widths among all width combinations
	 * with the same total.
	 */
	public static int countCombinations(int[] maxCounts, int maxHeight,
			boolean transitionNeeded)
	{
		int r = 0;
		int n = 0;
		for (int mc : maxCounts)
		{
			n += mc;
		}
		int ne = maxCounts.length;
		int notUsed = 0;
		// The last element is skipped, since its width follows from the total.
		for (int i = 0; i < ne - 1; ++i)
		{
			int bv = 1 << i;
			notUsed |= bv;
			int c;
			// Each width c smaller than this element's actual width adds every combination of the
			// remaining elements that such a prefix allows.
			for (c = 1; c < maxCounts[i]; ++c)
			{
				// number of elements still to place, this one included
				int v = ne - i;
				int x = binomialCoefficient(n - c - 1, v - 2);
				// notUsed is nonzero on the first c of each element, and it stays nonzero for good
				// once an element of width 1 leaves its bit set. The correction therefore applies
				// only for c ≥ 2 when all earlier elements were wider than 1.
				if (transitionNeeded && notUsed == 0)
				{
					if ((n - c) - (v - 1) >= (v - 1))
					{
						x -= binomialCoefficient(n - c - v, v - 2);
					}
				}
				if ((v - 1) > 1)
				{
					int sum = 0;
					// Subtracts the combinations where some remaining element would be wider than
					// maxHeight.
					for (int j = n - c - (v - 2); j > maxHeight; --j)
					{
						sum += binomialCoefficient(n - c - j - 1, v - 3);
					}
					x -= sum * (ne - 1 - i);
				} else
				{
					if (n - c > maxHeight)
					{
						--x;
					}
				}
				r += x;
				notUsed &= ~bv;
			}
			// After the loop c equals maxCounts[i] when that is at least 1, so n becomes the width
			// left for the later elements.
			n -= c;
		}
		return r;
	}
}
