/*
 * Shows a generated barcode for the data bundle passed through newInstance, records it in history,
 * and offers rename, favorite, share and save actions. onCreate unpacks the arguments.
 * onCreateView then renders the bitmap with BarcodeRenderer, inserts or updates the history row,
 * reads back its favorite state and stored name, and wires the buttons. dbId, favoriteState,
 * displayName and qrBitmap are shared by the click handlers, the rename listeners and the export
 * and remove methods. Share writes the bitmap to a cache file behind a FileProvider, while save
 * inserts a JPEG into MediaStore.
 */
package app.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mobile.qrcodereader.R;
import com.google.zxing.WriterException;
import app.settings.AnalyticsHelper;
import util.ResultHost;
import encoder.BarcodeRenderer;
import app.history.HistoryManager;
import qr.create.QrTypes;
import barcode.ScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QrResultFragment extends Fragment {

	/**
	 * Used as the log tag and as the identifier handed to the host activity in
	 * onFragmentViewCreated.
	 */
	public static final String TAG = QrResultFragment.class.getName();                            
	/**
	 * Position in the type list; values past the end of QrTypes.icons mark a custom type, see
	 * getTypeIndex.
	 */
	int index;
	private Bundle dataBundle;
	/**
	 * Set only when encoding produced a bitmap; gates the history write and title update in
	 * onCreateView.
	 */
	boolean hasBitmap = false;

	Bitmap qrBitmap;

    /**
     * History row id; -1 means not stored yet, so onCreateView inserts a new row instead of
     * updating one.
     */
    public int dbId = -1;
    /**
     * Remembers the format of the last exportRecord call so onPermissionResult repeats the export
     * the same way.
     */
    boolean exportAsCsv = false;
    /**
     * Nonzero means favorite; loaded from the history row and toggled between 0 and 1 by the heart
     * icon.
     */
    int favoriteState = 0;
    /**
     * Custom name from the history row or the rename dialog; empty makes getDisplayName fall back
     * to the type title.
     */
    String displayName = "";
    boolean isCustomQr = false;
    /**
     * Non-negative when this screen shows the contact QR, whose history id is kept under db_id in
     * the my_contact preferences.
     */
    int myQrId = -1;

	HistoryManager database;

    /**
     * Integer math multiplies before dividing: a 1080x1920 screen gives 1080*7/8 = 945, capped to
     * 512; a 480x800 screen gives 420.
     */
    public static int getQrSize(Activity activity) {
        // scale QR size to the device screen size using the smallest dimension
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Falls back to the maximum size when the window service is unavailable.
        if (wm == null) {
            return 512;
        }
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int minDim = (Math.min(screenSize.x, screenSize.y)) * 7 / 8;
        return Math.min(minDim, 512);
    }

    /**
     * Inserts the bitmap as a JPEG into the shared image collection, named by the current
     * millisecond time. Returns the relative folder path for the toast, not the item's Uri.
     */
    private String saveBitmapToGallery(Bitmap bitmap) {
        String currentDateandTime = "" + System.currentTimeMillis();

        String savePath = Environment.DIRECTORY_PICTURES + File.separator + getResources().getString(R.string.app_name);
        /*
         * Create a new ContentValues object to represent the new file's details
         * and put the current time in there
         */
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, currentDateandTime);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Relative path and the pending flag exist only from Android 10; while pending, other apps
        // do not see the half-written image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, savePath);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        // Save a file to shared storage
        ContentResolver resolver = requireActivity().getContentResolver();
        // You must specify storage media to save the files
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // And get the Uri for the saved file
        Uri item = resolver.insert(collection, values);

        // A null Uri means the insert was refused; nothing is written and the path is still
        // returned.
        if (item != null) {
            try {
                // Write data into the pending image file
                OutputStream os = resolver.openOutputStream(item);
                if (os != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    os.close();
                }

            } catch (IOException e) {
                // drop the entry that could not be written
                resolver.delete(item, null, null);
            } catch (Throwable th) {
            } finally {
                // Runs after success or failure alike, and any error while clearing the pending
                // state is swallowed.
                try {
                    // clear the pending flag so the image becomes visible
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        // Removes the expiry that MediaStore attaches to pending items, so the
                        // saved image stays.
                        values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                        resolver.update(item, values, null, null);
                    }
                    // Lets observers of the item reload it.
                    resolver.notifyChange(item, null);
                } catch (Throwable iae) {
                }
            }
        }
        return savePath;
    }

    /**
     * Packs the arguments under the keys onCreate reads back; dbId -1 asks for a new history row
     * and myQrId -1 means not the contact QR.
     */
    public static QrResultFragment newInstance(Bundle bundleData, int index, int dbId, int myQrId) {
        QrResultFragment fragment = new QrResultFragment();
        Bundle args = new Bundle();
        args.putBundle("data", bundleData);
        args.putInt("index", index);
        args.putInt("insert_data", dbId);
        args.putInt("my_qr", myQrId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Always writes the same file name, so each share replaces the previous image. Returns null
     * after logging if writing or the FileProvider lookup fails.
     */
    private Uri cacheBitmapForSharing(Bitmap bitmap) {
        // Write the image to the cache so it can be shared with other apps
        File imagesPath = new File(getActivity().getCacheDir(), "images");
        Uri uri = null;
        try {
            imagesPath.mkdirs();
            File file = new File(imagesPath, "shared_QR.jpg");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            // The FileProvider authority comes from a string resource and must match the provider
            // declared in the manifest.
            uri = FileProvider.getUriForFile(
					getActivity(), getResources().getString(R.string.fileprovider), file);
        } catch (Throwable e) {
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return uri;
    }

    private void shareImageUri(Uri uri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content Uri.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("image/jpeg");
        startActivity(i);
    }

    /**
     * Opens this app's system details screen, where permissions can be granted by hand. It starts
     * in a new task without history, and any failure is ignored.
     */
    public static void openAppSettings(Activity activity) {
        if (activity == null) {
			return;
		}
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } catch (Throwable t) {

		}
    }


    /**
     * Stores asCsv first so that a later onPermissionResult repeats the same export for this row.
     */
    public void exportRecord(boolean asCsv, boolean save) {
        exportAsCsv = asCsv;
        HistoryManager.exportRecords(getActivity(), save, getDisplayName(), dbId, exportAsCsv,
				13, false, -1L, -1L, false, null, null);
    }

	public void removeRecord(boolean showConfirmationUi) {
		// For the contact QR, forgets the stored history id before deletion, so the next display
		// inserts a new row.
		if (myQrId >= 0) {
			SharedPreferences prefs = getActivity().getSharedPreferences("my_contact", Context.MODE_PRIVATE);
			if (prefs.contains("db_id")) {
				prefs.edit().remove("db_id").apply();
			}
		}
		HistoryManager.removeItem(getActivity(), dbId, showConfirmationUi, favoriteState);
	}

    /**
     * Returns null when there are no arguments or the content cannot be encoded; the image size
     * comes from getQrSize.
     */
    public BarcodeRenderer createEncoder() {
        if (dataBundle == null) {
			return null;
		}
        try {
            return new BarcodeRenderer(getActivity(), dataBundle, getQrSize(getActivity()), false);
        } catch (WriterException e) {
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment keeps its defaults: index 0, no data, and dbId and myQrId
        // at -1.
        if (getArguments() == null) {
			return;
		}
        final Bundle args = getArguments();
        dataBundle = args.getBundle("data");
        index = args.getInt("index");
        if (args.containsKey("insert_data")) {
            dbId = args.getInt("insert_data");
        }
        // Example: with icons holding 10 entries, index 12 marks a custom QR and getTypeIndex
        // gives 12 - 10 = 2 into randomTypes.
        if (index > QrTypes.icons.length - 1) {
            isCustomQr = true;
        }
        if (args.containsKey("my_qr")) {
			myQrId = args.getInt("my_qr", -1);
        }
    }


    /**
     * Same type title as getDisplayName's fallback, shown as the rename field's hint.
     */
    String getHintText() {
        return isCustomQr ? QrTypes.randomTypes[getTypeIndex()].toString() : getResources().getString(QrTypes.titles[getTypeIndex()]);
    }

	int getTypeIndex()  {
        return index > QrTypes.icons.length - 1 ? index - QrTypes.icons.length : index;
    }

    String getDisplayName() {
        return displayName != null && !"".equals(displayName) ? displayName : isCustomQr ? QrTypes.randomTypes[getTypeIndex()].toString() : getResources().getString(QrTypes.titles[getTypeIndex()]);
    }

    public void onPermissionResult(int code, int[] grantResults) {
        // Only the first grant result is checked; on success the export runs with save set and the
        // format kept in exportAsCsv.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HistoryManager.exportRecords(getActivity(), true, getDisplayName(), dbId, exportAsCsv, 13, false, -1L, -1L, false, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_qr_result, container, false);
        TextView title = view.findViewById(R.id.result_title);
        ImageView typeIcon = view.findViewById(R.id.qr_type_image);
        // Custom types get a generic create icon because their index lies past the icon table.
        typeIcon.setImageResource(isCustomQr ? R.drawable.ic_create_white_24dp : QrTypes.icons[getTypeIndex()]);

        final View shareView = view.findViewById(R.id.share_layout);
        final View exportView = view.findViewById(R.id.export_layout);
        ((ImageView) shareView.findViewById(R.id.share_layout_icon)).setImageResource(R.drawable.ic_share_white_24dp);
        final ImageView favoriteTag;
        // Share and save buttons reuse one layout, so each icon and label is looked up inside its
        // own container.
        final ImageView saveIcon = exportView.findViewById(R.id.share_layout_icon);
        final ImageView shareIcon = shareView.findViewById(R.id.share_layout_icon);
        final ImageView resultImage = view.findViewById(R.id.result_image);
        final ImageView nameIcon = view.findViewById(R.id.edit_name);
        favoriteTag = view.findViewById(R.id.favorite_tag);

        // LOAD IMAGE
        database = new HistoryManager(getContext(), false);
        // A null encoder makes the next call throw, and the catch below turns that into the
        // failure toast.
        final BarcodeRenderer encoder = createEncoder();
        try {
            qrBitmap = encoder.encodeAsBitmap();
            if (qrBitmap != null) {
                hasBitmap = true;
                resultImage.setImageBitmap(qrBitmap);
            } else {
                Toast.makeText(getContext(), isCustomQr ? R.string.custom_qr_generation_fail : R.string.qr_generation_fail, Toast.LENGTH_LONG).show();
				// Leaves the screen when encoding yields no image.
				getActivity().onBackPressed();
                AnalyticsHelper.getInstance().logEventParams("CREATE", "create", "fail", "type", dataBundle.getString("ENCODE_TYPE"), "format", encoder.format.toString());
			}
        } catch (Throwable t) {
            Toast.makeText(getContext(), isCustomQr ? R.string.custom_qr_generation_fail : R.string.qr_generation_fail, Toast.LENGTH_LONG).show();
            if (encoder != null) {
                AnalyticsHelper.getInstance().logEventParams("CREATE", "create", "fail", "type", dataBundle.getString("ENCODE_TYPE"), "format", encoder.format.toString());
            }
        }

        // History is written only when an image was produced.
        if (hasBitmap) {
            ScanResult res = new ScanResult(encoder.getContents(), null, encoder.format, System.currentTimeMillis());

            AnalyticsHelper.getInstance().logEventParams("CREATE", "create", "success", "type", dataBundle.getString("ENCODE_TYPE"), "format", encoder.format.toString());
            if (dbId == -1) {
                // For the contact QR, one history row is reused across visits: the saved id is
                // taken if that row still exists, otherwise a row is inserted and its id saved.
                if (myQrId >= 0) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("my_contact", Context.MODE_PRIVATE);
                    if (prefs.contains("db_id") && HistoryManager.itemExists(getActivity(), prefs.getInt("db_id", -1))) {
                        dbId = prefs.getInt("db_id", -1);
                    } else {
                        dbId = database.insertResult(getActivity(), res, encoder.getDisplayContents(), true);
                        prefs.edit().putInt("db_id", dbId).apply();
                    }
                } else {
                    dbId = database.insertResult(getActivity(), res, encoder.getDisplayContents(), true);
                }
                // A new row starts without a custom name; the name read back below replaces this
                // value.
                displayName = "";
			} else {
				// updateItem returns the id this fragment keeps using for the record.
				dbId = database.updateItem(dbId, getActivity(), res, encoder.getDisplayContents());
			}

            // Columns are read by position, 5 for favorite state and 8 for the name, so they
            // depend on the column order queryById returns.
            Cursor cursor = HistoryManager.queryById(getActivity(), dbId);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					favoriteState = cursor.getInt(5);
					displayName = cursor.getString(8);
				}
				cursor.close();
			}
			// Falls back to the type title when the row has no name.
			title.setText(getDisplayName());
        }
        nameIcon.setOnClickListener(new NameEditClickListener(this, title));
        favoriteTag.setImageResource(favoriteState > 0 ? R.drawable.ic_favorite_accent_24dp : R.drawable.ic_favorite_border_accent_24dp);
        favoriteTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips between 0 and 1, updates the icon, then stores the new state for dbId.
                favoriteState = favoriteState > 0 ? 0 : 1;
                favoriteTag.setImageResource(favoriteState > 0 ? R.drawable.ic_favorite_accent_24dp : R.drawable.ic_favorite_border_accent_24dp);
                HistoryManager.setFavorite(getActivity(), dbId, favoriteState);
            }
        });

        shareIcon.setImageResource(R.drawable.ic_share_white_24dp);
        saveIcon.setImageResource(R.drawable.ic_save_24dp);
        ((TextView)shareView.findViewById(R.id.share_layout_txt)).setText(R.string.send_result_button_label);
        ((TextView)exportView.findViewById(R.id.share_layout_txt)).setText(R.string.save_qr_button_label);

        shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareQrImage();
            }
        });
        exportView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsHelper.getInstance().logEventParams("created_qr_save");
                try {
                    try {
                        saveQrImage();
                    } catch (SecurityException e2) {
                        // A SecurityException from the MediaStore insert is treated as missing
                        // storage permission.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Requests permission when the system suggests a rationale or on the
                            // first attempt, tracked by a stored flag that defaults to true. After
                            // that first request, a denied permission sends the user to the app
                            // settings.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || getActivity().getSharedPreferences("adafs", Context.MODE_PRIVATE).getBoolean("fad13asds", true)) {
                                // Request code 14; the result goes to the host activity's
                                // permission callback.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 14);
                                getActivity().getSharedPreferences("adafs", Context.MODE_PRIVATE).edit().putBoolean("fad13asds", false).apply();
                            } else {
                                QrResultFragment.openAppSettings(getActivity());
                            }
                        }
                    }
				} catch (Throwable t1) {
				}
            }
        });
        ((TextView) view.findViewById(R.id.result_txt)).setText(encoder.getDisplayContents());
        // The host activity must implement ResultHost; it is told the view is ready only while the
        // activity is present and the fragment is not detached.
        if (getActivity() != null && !isDetached()) {
            ((ResultHost) getActivity()).onFragmentViewCreated(view, null, TAG);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void saveQrImage() {
        // The toast shows the folder path returned by saveBitmapToGallery.
        String path = saveBitmapToGallery(qrBitmap);
		Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();
    }

    public void shareQrImage() {
        // Caches the bitmap, sends it through a share intent, then logs the share event.
        Uri cachedUri = cacheBitmapForSharing(qrBitmap);
        shareImageUri(cachedUri);
        AnalyticsHelper.getInstance().logEventParams("created_qr_share");
    }
}
