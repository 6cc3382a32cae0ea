/*
 * Saves the selected home exactly as ExportFileTask does, but reports the result in a toast
 * instead of sharing the file. On success the toast shows the saved absolute path. On a null file
 * or an exception it shows the error text followed by the file name. Like any Toast code, run
 * needs a thread with a Looper.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import app.files.ExternalStorageUtils;
import app.util.StringUtils;

import com.dravera.globussmarthouse.ListHomeFragment;
import com.dravera.globussmarthouse.R;

import home.HomeList;

import java.io.File;

public class ExportToastTask implements Runnable {
    public final ListHomeFragment fragment;
    @Override
    public void run() {
        File file;
        // The name is computed before the try so the catch block can still put it in its message.
        String file_name = ListHomeFragment.prepareFileName(fragment);
        Toast toast;
        try {
            file = ExternalStorageUtils.saveDataToSd(fragment.getContext(), file_name,
                    fragment.selectedHome,
                    HomeList.class.getName());
            if (file != null) {
                Log.d("LOG_LIST_HOME_FRAGMENT", "Export to file OK: " + file.getAbsolutePath() + " " + file_name);
                toast = Toast.makeText(fragment.getContext(), StringUtils.getStringOrEmpty(fragment.getContext(), R.string.file_save_text) + ": " + file.getAbsolutePath(),
                        Toast.LENGTH_SHORT);
            } else {
                // With no file there is no path to show, so the requested name is shown instead,
                // e.g. "<error text>: <name>".
                toast = Toast.makeText(fragment.getContext(), StringUtils.getStringOrEmpty(fragment.getContext(), R.string.error_create_file) + ": " + file_name,
                        Toast.LENGTH_SHORT);
            }
            // A single show call covers both the success and the null-file branch.
            toast.show();

        } catch (Exception e) {
            // Any exception from saving ends here and gets the same message as a null file.
            toast = Toast.makeText(fragment.getContext(), StringUtils.getStringOrEmpty(fragment.getContext(), R.string.error_create_file) + ": " + file_name,
                    Toast.LENGTH_SHORT);
            toast.show();
            e.printStackTrace();
        }
    }
    public ExportToastTask(ListHomeFragment fragment) {
        this.fragment = fragment;
    }
}
