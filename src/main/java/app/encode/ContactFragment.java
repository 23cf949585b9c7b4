/*
 * Edit form for a contact card with name, company, phone, email, address and note fields. Values
 * can come from the fragment arguments, from a contact picked through the system picker, or, in
 * my-contact mode, from a history entry whose id is kept in the my_contact preferences. All three
 * routes end in setText on the same fields. buildBundle reads the fields back into single-element
 * string arrays under the ParsedResultFactory keys for the encoder.
 */
package app.encode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mobile.qrcodereader.R;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

import barcode.ScanResult;

import app.history.HistoryManager;

import result.ParsedResultFactory;

import java.util.Map;

import static result.ParsedResultFactory.ADDRESSES;
import static result.ParsedResultFactory.EMAILS;
import static result.ParsedResultFactory.NAME;
import static result.ParsedResultFactory.NOTES;
import static result.ParsedResultFactory.ORGANIZATIONS;
import static result.ParsedResultFactory.PHONES;
import static result.ParsedResultFactory.URLS;

public class ContactFragment extends EncodeFragment {
    public static final String TAG = ContactFragment.class.getName();
    EditText nameField;

    EditText companyField;

    EditText phoneField;

    EditText emailField;

    EditText addressField;

    EditText noteField;

    TextView errorView;

    /**
     * Taken from getArguments in onCreateView and applied once there.
     */
    Bundle initialArguments = null;

    /**
     * Set from the my_contact argument, which FragmentFactory adds for type 10.
     */
    boolean isMyContact = false;

    /**
     * Private preferences file named my_contact; its db_id entry is the history id of the saved
     * contact, and -1 stands for none.
     */
    SharedPreferences prefs;

    @Override
    public Bundle buildBundle() {
        // At least one of name, phone, company or note must be filled; email or address alone
        // still shows the error and yields null.
        if ("".equals(nameField.getText().toString())
                && "".equals(phoneField.getText().toString())
                && "".equals(companyField.getText().toString())
                && "".equals(noteField.getText().toString())
                ) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        } else {
            errorView.setVisibility(View.GONE);
        }
        String name = nameField.getText().toString();
        // Every field, even an empty one, becomes a one-element array, so the encoder sees exactly
        // one value per key; a blank email, for example, is sent as an array holding an empty
        // string.
        String[] emails = new String[]{emailField.getText().toString()};
        String[] phones = new String[]{phoneField.getText().toString()};
        String[] addresses = new String[]{addressField.getText().toString()};
        String[] organizations = new String[]{companyField.getText().toString()};
        String[] notes = new String[]{noteField.getText().toString()};
        Bundle bundle = new Bundle();

        bundle.putString(NAME, name);

        bundle.putStringArray(PHONES, phones);
        bundle.putStringArray(EMAILS, emails);
        bundle.putStringArray(ADDRESSES, addresses);
        bundle.putStringArray(ORGANIZATIONS, organizations);
        bundle.putStringArray(NOTES, notes);

        bundle.putString("ENCODE_TYPE", getEncodeType());
        return bundle;
    }


    @Override
    public Map<String, String> getParams() {
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "CONTACT_TYPE";
    }

    public void pickContact() {
        // Asks for a phone-number row rather than a whole contact, so that the returned URI can be
        // queried for NUMBER and DISPLAY_NAME in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // Nothing starts when no installed activity can handle the pick, so the call then has no
        // effect.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Request code 31 is the one matched in onActivityResult.
            startActivityForResult(intent, 31);
        }
    }

    /**
     * Copies a bundle laid out like buildBundle's output onto the fields. The name is written when
     * non-null and the email when non-empty. Phone, address and company take the first array
     * element when the array has one. A null bundle changes nothing. The note, an array or a
     * single string as history's edit bundle holds it, is written when present.
     */
    public void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            String name = bundle.getString(NAME);
            String[] phones = bundle.getStringArray(PHONES);
            String[] addresses = bundle.getStringArray(ADDRESSES);
            String[] organizations = bundle.getStringArray(ORGANIZATIONS);
            String[] urls = bundle.getStringArray(URLS);
            String[] emails = bundle.getStringArray(EMAILS);
            String email = emails != null && emails.length > 0 ? emails[0] : null;
            String[] noteArray = bundle.getStringArray(NOTES);
            String notes = noteArray != null && noteArray.length > 0 ? noteArray[0] : bundle.getString(NOTES);

            if (name != null) {
                nameField.setText(name);
            }
            if (notes != null) {
                noteField.setText(notes);
            }

            if (email != null && !"".equals(email)) {
                emailField.setText(email);
            }

            if (phones != null && phones.length > 0) {
                phoneField.setText(phones[0]);
            }

            if (addresses != null && addresses.length > 0) {
                addressField.setText(addresses[0]);
            }

            if (organizations != null && organizations.length > 0) {
                companyField.setText(organizations[0]);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and only request 31 is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 31:
                    Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
                    Cursor cursor = getActivity().getContentResolver().query(contactUri, projection,
                            null, null, null);
                    // Only the first row is read. The picked number and display name go through
                    // restoreFromBundle, so they fill the fields the same way the arguments do.
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String number = cursor.getString(numberColumnIndex);
                        String name = cursor.getString(nameColumnIndex);
                        Bundle bundle = new Bundle();

                        bundle.putString(NAME, name);
                        bundle.putStringArray(PHONES, new String[]{number});



                        restoreFromBundle(bundle);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Plain type 3 fragments have no arguments, which leaves isMyContact false.
        if(getArguments() != null) {
            isMyContact = getArguments().getBoolean("my_contact", false);
        }

        prefs = getActivity().getSharedPreferences("my_contact", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_contact, null, false);
        noteField = view.findViewById(R.id.notes);
        nameField = view.findViewById(R.id.name);
        companyField = view.findViewById(R.id.company);
        phoneField = view.findViewById(R.id.phones);
        addressField = view.findViewById(R.id.address);
        emailField = view.findViewById(R.id.email);
        errorView = view.findViewById(R.id.contact_error);
        initialArguments = getArguments();
       // The arguments are applied first, so in my-contact mode the history entry below overwrites
       // them.
       restoreFromBundle(initialArguments);


        if(isMyContact) {
            view.findViewById(R.id.my_contact).setVisibility(View.VISIBLE);
        }

        // Keeps the soft keyboard hidden when the window first shows this form.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // When in 'isMyContact' mode, load the saved contact from the history
        if(isMyContact && prefs.getInt("db_id", -1) != -1) {
            // The stored id is looked up in history and parsed; a missing entry or anything that
            // is not a ContactResult leaves the fields as they were.
            ScanResult result = HistoryManager.getResultById(getActivity(), prefs.getInt("db_id", -1));
            if(result != null) {
                ParsedResult parsedResult = ParsedResultFactory.parseResult(result);
                if (parsedResult instanceof AddressBookParsedResult) {
                    // Only the first name, phone, company and address are used, and missing values
                    // become empty strings, so all six fields are overwritten.
                    AddressBookParsedResult parsed = (AddressBookParsedResult) parsedResult;
                    // Populate fields
                    nameField.setText(parsed.getNames() != null && parsed.getNames().length > 0 ? parsed.getNames()[0] : "");
                    phoneField.setText(parsed.getPhoneNumbers() != null && parsed.getPhoneNumbers().length > 0 ? parsed.getPhoneNumbers()[0] : "");
                    noteField.setText(parsed.getNote() != null ? parsed.getNote() : "");
                    companyField.setText(parsed.getOrg() != null ? parsed.getOrg() : "");
                    emailField.setText(parsed.getEmails() != null && parsed.getEmails().length > 0 ? parsed.getEmails()[0] : "");
                    addressField.setText(parsed.getAddresses() != null && parsed.getAddresses().length > 0 ? parsed.getAddresses()[0] : "");
                }
            }
        }


        return view;
}
}
