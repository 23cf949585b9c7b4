/*
 * Builds one fixed detector configuration for the default profile and passes it to DetectorConfig.
 * The constructor wraps the two static packed-row arrays in BitTable objects, using the same four
 * leading arguments for both. It also passes a count of 16, a 16-entry grouping array and the
 * default profile name. The constructor does nothing else, so all behaviour comes from
 * DetectorConfig and BitTable.
 */
package convolution;

import codeprofiles.ProfileNames;

public class DefaultDetectorConfig extends DetectorConfig {

    /**
     * Thirty-two rows of eight values, each row packed into one int by BitTable.pack; entries
     * range from 0 to 15. The field is static and not final, and the constructor reads it on every
     * call, so reassigning it changes every configuration built after that.
     */
    private static int[] generatorA = new int[]{
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 0, 0),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 0, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(2, 2, 2, 2, 3, 3, 3, 3),
        BitTable.pack(4, 4, 4, 4, 4, 4, 4, 4),
        BitTable.pack(4, 4, 4, 4, 4, 4, 4, 4),
        BitTable.pack(4, 4, 4, 4, 4, 4, 4, 4),
        BitTable.pack(5, 5, 5, 5, 5, 5, 5, 5),
        BitTable.pack(5, 5, 5, 5, 5, 5, 5, 5),
        BitTable.pack(5, 5, 5, 5, 5, 5, 5, 5),
        BitTable.pack(5, 5, 5, 5, 5, 5, 5, 5),
        BitTable.pack(0, 0, 6, 6, 6, 6, 6, 6),
        BitTable.pack(6, 6, 6, 6, 6, 6, 6, 6),
        BitTable.pack(6, 6, 6, 6, 6, 6, 6, 6),
        BitTable.pack(6, 6, 6, 6, 6, 6, 6, 6),
        BitTable.pack(7, 8, 8, 8, 8, 8, 8, 8),
        BitTable.pack(8, 8, 8, 8, 8, 9, 8, 8),
        BitTable.pack(10, 11, 11, 11, 11, 11, 11, 11),
        BitTable.pack(12, 13, 13, 13, 14, 15, 0, 0)
    };

    /**
     * Twenty-six rows built the same way as generatorA, with entries from 0 to 12. It goes to the
     * second BitTable, which uses the same leading arguments as the first.
     */
    private static int[] generatorB = new int[]{
        BitTable.pack(1, 0, 1, 1, 1, 1, 12, 10),
        BitTable.pack(9, 11, 8, 7, 6, 5, 4, 3),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(2, 2, 2, 2, 2, 2, 2, 2),
        BitTable.pack(2, 2, 2, 2, 2, 2, 2, 2),
        BitTable.pack(1, 1, 5, 5, 5, 5, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 5, 5, 5, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 7, 7, 7, 7, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 7, 7, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 9, 9, 9, 9, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 9, 9, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 12, 12, 12, 12, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 12, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 12, 12, 12, 1, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1),
        BitTable.pack(1, 1, 0, 0, 0, 0, 1, 1),
        BitTable.pack(1, 1, 1, 1, 1, 1, 1, 1)

    };

    /**
     * Sixteen entries, one per index 0 to 15, with values from 0 to 6. The count matches the 16
     * passed beside the first table in the constructor.
     */
    private static int[] stateGroups = new int[]{
        0, 1, 0, 0,
        0, 0, 2, 3,
        3, 3, 4, 4,
        5, 5, 6, 6
    };

	/**
	 * Every construction makes new BitTable objects from the shared static arrays. The argument
	 * order (first table, 16, second table, groups, profile name) has to follow DetectorConfig's
	 * constructor.
	 */
	public DefaultDetectorConfig() {
		super(new BitTable(3, 7, 2, 15, generatorA), 16, new BitTable(3, 7, 2, 15, generatorB), stateGroups, ProfileNames.DEFAULT_PROFILE);
	}
}
