/*
 * Shows the users of the activity's current house as a grid of tiles, one ListUserCallback view
 * per entry of currentHouse.users. onCreateView records the display width and the center
 * container. refreshCenter runs there and again on every onResume; it clears the container and
 * rebuilds the whole grid, sizing tiles from that width. onAttach requires the host context to
 * implement UserSelectListener and keeps it in listener.
 */
package com.dravera.globussmarthouse;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callbacks.ListUserCallback;

import app.smarthome.Profile;

import app.user.User;
import app.user.UserRight;

import app.util.StringUtils;

import home.Home;

import ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of users.
 * <p/>
 * Activities containing this fragment MUST implement the {@link UserSelectListener}
 * interface.
 */
public class ListUserFragment extends Fragment {

    /**
     * Inflated root of fragment_list_user, set in onCreateView.
     */
    public View rootView;

    public UserSelectListener listener;

    /**
     * Display width in pixels, set in onCreateView; refreshCenter derives the column count and
     * tile width from it, so it must be set before the first refresh.
     */
    public int screenWidth;

    /**
     * Receives a single freshly built GridLayout on each refreshCenter call.
     */
    public LinearLayout centerContainer;

    /**
     * Callback the host activity must provide; onAttach fails with ClassCastException otherwise.
     */
    public interface UserSelectListener {

        void onUserSelected(User user);
    }


    public ListUserFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list_user, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        // Width of the default display in pixels, the basis of every tile size computed in
        // refreshCenter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.svCenter);

        scrollView.setBackgroundResource(MainActivity.getBackgroundLayout());

        boolean isLargeLayout = getResources().getBoolean(R.bool.large_layout);

        centerContainer = (LinearLayout) rootView.findViewById(R.id.llCenterListContainer);

        // Built here so the grid is present on first show; onResume builds it again.
        refreshCenter();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume shows changes made to currentHouse.users while the fragment
        // was not in front.
        refreshCenter();
    }

    /**
     * Requires the host to be MainActivity, since its currentHouse field is read directly.
     */
    public final void refreshCenter() {
        Log.d("LOG_LIST_HOME_FRAGMENT", "refreshCenter");
        // Old views are discarded first, so repeated calls never stack grids.
        this.centerContainer.removeAllViews();

        Home currentHouse = ((MainActivity) getActivity()).currentHouse;
        // With no current house the container simply stays empty.
        if (currentHouse == null) {
            return;
        }

        ArrayList list = currentHouse.users;
        ViewGroup viewGroup = centerContainer;

        GridLayout layout = new GridLayout(getContext());

        layout.setOrientation(GridLayout.VERTICAL);

        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(10, 10, 10, 10);

        viewGroup.addView(layout, params);

        // Adjust layout for small resolution.
        int calcColCount = Math.round (screenWidth / (int) (ViewUtils.dpToPx(getContext(), 130.0F) * 1.5));
        // Integer division: with screenWidth 1080 and a dpToPx result of 390, the divisor is
        // (int)(390 * 1.5) = 585 and 1080 / 585 = 1 column. A screen narrower than 585 gives 0,
        // which is raised to 1 so the width division below cannot divide by zero.
        calcColCount = calcColCount != 0 ? calcColCount : 1;

        // Width, less the grid's and each tile's 10 px margins on both sides.
        int calcItemWidth = (screenWidth - 20) / calcColCount - 20;

        // Height.
        long calcItemHeight = Math.round(calcItemWidth / 1.3);

        // With 1 column on a 1080 px screen each tile is (1080 - 20) / 1 - 20 = 1040 px wide;
        // tiles fix only their width, while their height wraps content.
        layout.setColumnCount(calcColCount);

        for (int i = 0; i < list.size(); i++) {
            params = new LinearLayout.LayoutParams(
                    calcItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(10, 10, 10, 10);

            // Each entry is cast to Profile and then to User, so the list must hold User instances
            // or the refresh stops with a ClassCastException.
            Profile user = (Profile) list.get(i);

            ListUserCallback userView = new ListUserCallback(this, getContext());

            userView.setUser((User) user);

            // Labels are filled only when setUser left a user on the tile; otherwise the tile is
            // added as it was created.
            Profile viewUser = userView.user;
            if (viewUser != null) {
                TextView nameView = userView.nameLabel;
                if (nameView != null) {
                    // Names longer than 15 characters are cut by StringUtils.truncate.
                    nameView.setText(StringUtils.truncate(viewUser.name, 15, true));
                }
                ImageButton backgroundButton = userView.backgroundButton;
                if (backgroundButton != null) {
                    backgroundButton.setBackgroundResource(userView.selected
                            ? R.drawable.ic_layout_background_select
                            : R.drawable.ic_layout_background);
                }
                // The two password indicators are mutually exclusive: one shows for a non-blank
                // password hash, the other for a blank one.
                if (!StringUtils.isBlank(userView.user.passwordHash)) {
                    userView.passwordSetView.setVisibility(View.VISIBLE);
                    userView.passwordEmptyView.setVisibility(View.GONE);
                } else {
                    userView.passwordSetView.setVisibility(View.GONE);
                    userView.passwordEmptyView.setVisibility(View.VISIBLE);
                }
                List<UserRight> rights = UserRight.allRights(userView.getContext());
                // The right's label is looked up by index into allRights; an index of -1, or one
                // beyond the list, leaves the text untouched.
                int rightIndex = UserRight.indexOf(userView.user.right);
                if (rightIndex != -1) {
                    ArrayList<UserRight> rightList = (ArrayList<UserRight>) rights;
                    if (rightIndex < rightList.size()) {
                        userView.rightText.setText(rightList.get(rightIndex).name);
                    }
                }
            }

            layout.addView(userView, params);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown as a new ClassCastException whose message starts with the
            // context's description.
            listener = (UserSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }
}
