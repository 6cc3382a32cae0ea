/*
 * Shows one User as a selectable row that asks for the matching password before selecting. The
 * login button and the user button share one click handler. When the user has a passwordHash, the
 * typed text is hashed with CommonUtils.md5 and compared to it, and only a match reaches onToggle
 * with the user's uid; a user with no hash is toggled at once.
 */
package app.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.widgets.ItemView;
import util.CommonUtils;

public class UserPasswordView extends ItemView {
    public TextView rightText;
    public LinearLayout passwordLayout;
    public TextView passwordErrorView;
    public ImageButton loginButton;
    public ImageButton userButton;
    /* Markers of a user with and without a password */
    public View passwordSetView;
    public View passwordEmptyView;

    public User user;
    /**
     * Last text typed in the password field; null until the first edit.
     */
    public String enteredPassword;

    public UserPasswordView(Context context) {
        super(context);
        // Inflate the item layout into this view
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_select_user_item, this);

        bindViews();


        rightText = (TextView) findViewById(R.id.tvRightText);

        passwordLayout = (LinearLayout)findViewById(R.id.llPasswordChange);

        EditText editText = (EditText)findViewById(R.id.etPassword);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredPassword = s + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordErrorView = (TextView)findViewById(R.id.tvPasswError);
        passwordSetView = findViewById(R.id.ivPasswordSet);
        passwordEmptyView = findViewById(R.id.ivPasswordEmpty);

        loginButton = (ImageButton) findViewById(R.id.ibtnButton1);
        userButton = (ImageButton) findViewById(R.id.ibtnButtonUser);
        // When the layout lacks the login button, neither button gets a handler, even if the user
        // button exists.
        if (loginButton != null) {
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Requires setUser before any click, since user is read here without a null
                    // check.
                    if (UserPasswordView.this.user.passwordHash != null) {
                        // An untouched field leaves enteredPassword null and reports an error
                        // without hashing; a cleared field yields an empty string and goes on to
                        // the hash comparison.
                        if (UserPasswordView.this.enteredPassword == null) {
                            passwordErrorView.setText("Введите пароль!");
                            return;
                        } else if (!CommonUtils.md5("" + enteredPassword).equals(user.passwordHash)) {
                            passwordErrorView.setText("Пароль не верный!");
                            passwordErrorView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            passwordErrorView.setText("OK!");
                        }
                    }
                    // Reached after a correct password or when the user has no hash.
                    onToggle(getUid());
                }
            };
            loginButton.setOnClickListener(onClickListener);
            if (userButton != null) {
                userButton.setOnClickListener(onClickListener);
            }
        }
    }

    public interface UserClickListener {

    }

    @Override
    public void setSelect(boolean selected) {
        // Only records the flag.
        this.selected = selected;
    }

    public void setSelectionPossible(boolean possible) {

    }

    public void setButtonUserListener(UserClickListener buttonClickListener) {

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
        // Renames only users that already have a non-null name.
        if (this.user != null && this.user.name != null) {
            this.user.name = "" + name;
        }
    }
}
