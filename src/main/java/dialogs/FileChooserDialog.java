/*
 * Builds the list once, in onCreateDialog, from the folder's contents sorted by name. The pick
 * goes to the host through FileChooserListener, together with the absolute file path, the folder
 * path and the bare file name.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dravera.globussmarthouse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.StringUtils;

/**
 * Lists the XML files of a folder (argument "path": the folder or a file in it; the app's external
 * files folder when blank). The chosen file goes to the host activity with the "buttonId" argument
 * that opened the dialog.
 */
public class FileChooserDialog extends DialogFragment {
    public interface FileChooserListener {
        void onDialogResult(DialogFragment dialog, String buttonId, String pathEnd, String currentPath, String filePath);
    }

    private FileChooserListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (FileChooserListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = getArguments() != null ? getArguments().getString("path") : null;
        final String buttonId = getArguments() != null ? getArguments().getString("buttonId") : null;
        // getExternalFilesDir can return null; the folder is then null and the list is empty.
        File dir = StringUtils.isBlank(path) ? requireContext().getExternalFilesDir(null) : new File(path);
        // A path that names a file, or doesn't exist, is replaced by its parent, so passing a
        // previously chosen file reopens its folder.
        if (dir != null && !dir.isDirectory())
            dir = dir.getParentFile();
        final File folder = dir;
        final List<String> names = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, which is treated as an empty
        // folder.
        File[] files = folder != null ? folder.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // The extension check ignores case, so Home.XML is listed; subfolders are skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".xml"))
                    names.add(file.getName());
            }
        }
        // Natural String order is case-sensitive, so B.xml sorts before a.xml.
        Collections.sort(names);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_file)
                .setItems(names.toArray(new String[0]), (d, which) -> listener.onDialogResult(this, buttonId,
                        new File(folder, names.get(which)).getAbsolutePath(), folder.getAbsolutePath(), names.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
