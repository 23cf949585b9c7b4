/*
 * The kinds of content the app tells apart: ZXing's, plus BARCODE1D for plain text read from a
 * one-dimensional code. filterIndex is the kind's place in HistoryFilterAdapter's title and icon
 * lists.
 */
package resulttype;

public enum ParsedResultType {
    ADDRESSBOOK(6), EMAIL_ADDRESS(8), PRODUCT(3), URI(0), TEXT(1), GEO(10), TEL(5), SMS(9),
    CALENDAR(11), WIFI(2), ISBN(7), BARCODE1D(4);

    public final int filterIndex;

    ParsedResultType(int filterIndex) {
        this.filterIndex = filterIndex;
    }
}
