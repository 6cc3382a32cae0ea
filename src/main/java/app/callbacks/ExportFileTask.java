/*
 * Builds a file name from the fragment, then saves the selected home through ExternalStorageUtils,
 * with HomeList's class name as the last argument. A returned file goes to the fragment's
 * shareXmlFile. Toast.makeText needs a thread with a Looper, so run must be called on such a
 * thread, such as the UI thread.
 */
package app.callbacks;

import android.widget.Toast;

import app.files.ExternalStorageUtils;
import app.util.StringUtils;

import com.dravera.globussmarthouse.ListHomeFragment;
import com.dravera.globussmarthouse.R;

import home.HomeList;

import java.io.File;

/**
 * Saves the selected home to external storage and shares the file. A null file or a failure shows an
 * error toast.
 */
public class ExportFileTask implements Runnable {
    public final ListHomeFragment fragment;
    @Override
    public void run() {
        String file_name = ListHomeFragment.prepareFileName(fragment);
        File file;
        try {
            file = ExternalStorageUtils.saveDataToSd(fragment.getContext(), file_name,
                    fragment.selectedHome,
                    HomeList.class.getName());
            // No file is shared unless saveDataToSd returned a non-null file.
            if (file != null) {
                fragment.shareXmlFile(file);
            } else {
                Toast.makeText(fragment.getContext(), StringUtils.getStringOrEmpty(fragment.getContext(), R.string.error_create_file),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // The exception is swallowed after the trace is printed, so run returns normally and
            // the caller learns of the failure only through the toast.
            e.printStackTrace();
            Toast.makeText(fragment.getContext(), StringUtils.getStringOrEmpty(fragment.getContext(), R.string.error_create_file),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public ExportFileTask(ListHomeFragment fragment) {
        this.fragment = fragment;
    }
}
