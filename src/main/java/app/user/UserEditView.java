/*
 * Inflates an editable row for one User and writes edits straight into that User: the rights
 * spinner sets user.right, the name callback sets user.name, and a password panel hashes a
 * confirmed new password into user.passwordHash. setUser must be called before edits count, since
 * every handler skips its work when user is null. The spinner listener ignores its first callback
 * through selectionCount, so the selection made during setup does not overwrite the stored right.
 */
package app.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.widgets.ItemView;
import java.util.ArrayList;
import util.CommonUtils;

public class UserEditView extends ItemView {
    public interface UserEditListener {
    }

    public Spinner rightSpinner;
    public RightListAdapter listener;
    /* Markers of a user with and without a password */
    public View passwordSetView;
    public View passwordEmptyView;
    public LinearLayout passwordLayout;
    public Button changePasswordButton;
    public TextView passwordError;
    /**
     * Latest text from the first password field; it stays null until something is typed or the
     * panel is opened.
     */
    public String password;
    public String confirmPassword;
    public User user;

    /**
     * Counts onItemSelected callbacks; only the second and later ones change the user's right.
     */
    public int selectionCount = 0;


    public static final int LOG_LEVEL = 0;


    public UserEditView(Context context) {
        super(context);

        // Inflate the item layout into this view
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_user_item, this);

        bindViews();


        passwordSetView = findViewById(R.id.ivPasswordSet);
        passwordEmptyView = findViewById(R.id.ivPasswordEmpty);
        rightSpinner = (Spinner) findViewById(R.id.sRight);
        // Initial selection of index 3 before any user is known; the posted task below corrects it
        // later.
        rightSpinner.setSelection(3, true);
        // Deferred with post so it runs on a later pass of the UI loop; if setUser has been called
        // by then, the spinner moves to that user's right, and an indexOf of -1 leaves index 3.
        rightSpinner.post(new Runnable() {
            @Override
            public void run() {
                if (user != null && rightSpinner != null) {
                    int ui = UserRight.indexOf(user.right);
                    if (ui != -1 && rightSpinner.getSelectedItemPosition() != ui) {
                        rightSpinner.setSelection(ui);
                    }
                }
            }
        });

        rightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The first callback comes from the initial selection, so it is skipped; with
                // selectionCount 0 nothing changes and the count becomes 1.
                if (selectionCount > 0 && user != null) {
                    // The position is mapped through allRights, so the spinner must list rights in
                    // the same order as allRights.
                    UserRight right = (UserRight) ((ArrayList) UserRight.allRights(UserEditView.this.getContext())).get(pos);
                    if (right != null) {
                        // Stores the brief, the same key the right filters match on.
                        user.right = right.brief;
                    }
                }
                selectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        passwordLayout = (LinearLayout) findViewById(R.id.llPasswordChange);
        passwordLayout.setVisibility(View.GONE);
        EditText editText = (EditText) findViewById(R.id.etPassword);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Captured on every keystroke so the OK handler reads the current text without
                // holding the EditText.
                UserEditView.this.password = s + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText = (EditText) findViewById(R.id.etPassword1);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UserEditView.this.confirmPassword = s + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        changePasswordButton = (Button) findViewById(R.id.ibtnChangePassword);
        changePasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored hash stays until a new password is confirmed.
                password = "";
                // With both cached values emptied, a field left untyped reads as empty, so it
                // fails the length or match check.
                confirmPassword = "";
                // Shows the entry panel and hides the change button until a password is accepted.
                passwordLayout.setVisibility(View.VISIBLE);
                changePasswordButton.setVisibility(View.GONE);
            }
        });

        ImageButton button = (ImageButton) findViewById(R.id.ibtnChangePasswordOk);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordError.setText("");
                // Checks run in order: missing value, then fewer than 3 characters, then mismatch;
                // for example, ab fails on length before equality is tested.
                if (password == null || confirmPassword == null) {
                    passwordError.setText("Введите пароль!");
                } else if (password.length() < 3) {
                    passwordError.setText("Пароль < 3 символов!");
                } else if (password.equals(confirmPassword)) {
                    if (user != null) {
                        // Only the hash is stored on the user; the typed text is cleared right
                        // after.
                        String hash = CommonUtils.md5("" + password);
                        user.passwordHash = "" + hash;
                        Log.d("ButtonUserView", "password changed");

                        password = "";
                        confirmPassword = "";
                        // Swaps the panel back to the change button once the hash is saved.
                        passwordLayout.setVisibility(View.GONE);
                        changePasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordError.setText("Пароли не совпадают!");
                }
            }
        });

        // Looked up after the OK listener is registered, but that listener only reads it on click,
        // by which time it is set.
        passwordError = (TextView) findViewById(R.id.tvPasswError);

        ImageButton imgButton = (ImageButton) findViewById(R.id.ibSelectImg);
        imgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void setSelect(boolean selected) {
        // Only records the flag on ItemView; nothing visual changes here.
        this.selected = selected;
    }

    public void setSelectionPossible(boolean possible) {

    }

    public void setButtonUserListener(UserEditListener buttonClickListener) {

    }

    @Override
    public String getUid() {
        return (this.user != null) ? this.user.uid : null;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void onNameChanged(String name) {
        // Renames only users that already have a name; a user whose name is null keeps it null.
        if (this.user != null && this.user.name != null) {
            this.user.name = "" + name;
        }
    }
}
