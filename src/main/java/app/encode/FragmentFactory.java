/*
 * Maps an integer screen type to the encode fragment that edits that kind of content.
 */
package app.encode;

import android.os.Bundle;

public class FragmentFactory {


    /**
     * Types 1 to 11 each pick a fragment. Type 10 gives a ContactFragment flagged with my_contact
     * so it loads the saved own contact. Type 2 and any unknown value give TextDisplayFragment.
     */
    public EncodeFragment createFragment(int type) {

        if (type == 2) {
            return new TextDisplayFragment();
        } else if (type == 1) {
            return new TextInputFragment();
        } else if (type == 4) {
          return new EmailFragment();
        } else if (type == 5) {
            return new SmsFragment();
        } else if (type == 7) {
            return new PhoneFragment();
        } else if (type == 8) {
            return new CalendarFragment();
        } else if (type == 6) {
            return new LocationFragment();
        } else if (type == 9) {
            return new WifiFragment();
        } else if (type == 3) {
            return new ContactFragment();
        } else if (type == 10) {
            ContactFragment fragment = new ContactFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("my_contact", true);
            fragment.setArguments(bundle);
            return fragment;
        }
        else if (type == 11) {
            return new TextFragment();
        } else {
            return new TextDisplayFragment();
        }

    }

}
