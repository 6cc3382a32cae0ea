/*
 * Edits and runs one program, a VirtualProgramButtonObj looked up by the uid in objectKey among
 * the current house's button objects. refreshProgramList rebuilds a single-column grid with one
 * ButtonView per program step, then updateResultText writes a text preview of the expressions
 * inside conditions. selectObject highlights a step and switches the fragment into selection mode,
 * and updateSettingsPanel shows the editor for it. The add, delete and move buttons change
 * program.listButtons, then rebuild the views and reselect, because each rebuild discards all step
 * views. Selection state lives in selectedId, selectedObject, selectionMode and pendingDeleteKey;
 * execution runs on a worker thread and refreshes back on the UI thread.
 */
package com.dravera.globussmarthouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.button.ExpressionEvaluator;
import androidx.fragment.app.DialogFragment;

import app.button.DropdownAdapter;
import app.button.VirtualButtonObj;
import app.button.VirtualEndButtonObj;
import app.button.VirtualIfButtonObj;
import app.button.VirtualOperandButtonObj;
import app.button.VirtualProgramButtonObj;
import app.button.VirtualThenButtonObj;

import app.buttons.ButtonObj;

import app.callbacks.ProgramFragmentCallback;

import app.homeobj.HomeObject;
import app.homeobj.RegionAdapter;

import app.smarthome.Profile;
import app.smarthome.XmlList;

import app.ui.button.ButtonView;
import app.ui.button.NullButton;

import app.util.Pair;
import app.util.StringUtils;

import home.Home;

import dialogs.ConfirmDialog;

import ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramFragment extends Fragment
		implements View.OnClickListener, ConfirmDialog.ConfirmListener {
	public View rootView;

	public int screenWidth;

	public LinearLayout centerContainer;
	public RelativeLayout settingsLayout;
	public ScrollView settingsScroll;
	public Spinner homeObjSpinner;
    public Spinner virtualSpinner;

    public RelativeLayout executeLayout;

	public LinearLayout addLayout;
	public LinearLayout virtualAddLayout;
    public EditText nameEdit;
    public EditText resultView;
	public TextView objNameView;
	public TextView uidView;
	public TextView statusView;
    public ImageButton executeButton;

	public RegionAdapter objectAdapter;
	public DropdownAdapter virtualAdapter;

	/**
	 * Uid of the edited program, read from the "param1" argument; when null, no program is found
	 * and the grid stays empty.
	 */
	public String objectKey;
	/**
	 * Uid and object of the highlighted step, set together by selectObject and cleared together on
	 * a background tap and after a deletion.
	 */
	public String selectedId;
	public ButtonObj selectedObject;
	/**
	 * False after each onCreateView; once selectObject sets it, steps are drawn hidden and the
	 * settings and add rows can appear.
	 */
	public boolean selectionMode;
	/**
	 * Uid chosen for deletion, kept until onDeleteConfirmed removes it successfully.
	 */
	public String pendingDeleteKey;

	/**
	 * Created in onCreateView; shared by the preview and by background execution.
	 */
	public ExpressionEvaluator evaluator = null;

	/**
	 * Returns null when there is no current house, no objectKey, no button list or no match, or
	 * when the match is not a VirtualProgramButtonObj, so every caller checks for null.
	 */
	public VirtualProgramButtonObj getCurrentProgram() {
		Home home = ((MainActivity) getActivity()).currentHouse;
		if (home != null && objectKey != null) {
			XmlList buttons = home.buttonObjs;
			if (buttons != null) {
				ButtonObj obj = (ButtonObj) buttons.findByUid(objectKey);
				if (obj != null) {
					if (obj instanceof VirtualProgramButtonObj) {
						return (VirtualProgramButtonObj) obj;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks the steps in order and gathers an expression inside an If…Then span: operand steps add
	 * their name, and steps with a home object add its value and are disabled. The walk stops at
	 * an End step, at a step whose home object carries errorText, or at a home-object step outside
	 * such a span. Example: If, A (value 5), operand "+", B (value 3), Then, End builds "5+3"; if
	 * the evaluator returns 8, the view shows "5+3 = 8". Evaluation failures are written into the
	 * text instead of thrown.
	 */
	public void updateResultText() {
		VirtualProgramButtonObj program = getCurrentProgram();
		if (program != null) {
			String prevPart = "";
			String resultStr = "";
			boolean ifTrue = false;
			ExpressionEvaluator calc = evaluator;
			for(int i = 0; i < program.listButtons.size(); i++) {
				ButtonObj buttonObj = (ButtonObj) program.listButtons.get(i);
				if (buttonObj.getHomeObject() != null && buttonObj.getHomeObject().errorText != null) {
					break;
				}
				if (buttonObj instanceof VirtualIfButtonObj) {
					// A collected expression is evaluated and moved to its own line here only when
					// a second If arrives with no Then between the two.
					if (ifTrue && StringUtils.isNotBlank(resultStr)) {
						try {
							Object result = calc.evaluate(resultStr);
							if (result != null) {
								resultStr += " = " + result.toString();
							}
						} catch (Exception e) {
							resultStr += " = calculation error: " + e.getMessage();
						}
						prevPart = prevPart + "\n" + resultStr;
						resultStr = "";
					}
					ifTrue = true;
				} else if (buttonObj instanceof VirtualThenButtonObj) {
					ifTrue = false;
				} else if (buttonObj instanceof VirtualEndButtonObj) {
					break;
				} else {
					// Operands count only inside a condition; outside one they fall through to the
					// home-object check below.
					if (ifTrue && buttonObj instanceof VirtualOperandButtonObj) {
						resultStr += buttonObj.name;
						continue;
					}
					if (buttonObj.getHomeObject() != null && buttonObj.getHomeObject() instanceof HomeObject) {
						HomeObject homeObject = buttonObj.getHomeObject();
						if (ifTrue) {
							// Steps read into a condition are disabled, as refreshProgramList also
							// does for steps between If and Then.
							homeObject.setEnabled(false);
							resultStr += homeObject.getValue();
						} else {
							break; // error program
						}
					}
				}
			}
			// Evaluates whatever expression remains when the walk ends; the separator adds no
			// newline when this is the first line.
			if (StringUtils.isNotBlank(resultStr)) {
				try {
					Object result = calc.evaluate(resultStr);
					if (result != null) {
						resultStr += " = " + result.toString();
					}
				} catch (Exception e) {
					resultStr += " = calculation error: " + e.getMessage();
				}
				prevPart += (prevPart.isEmpty() ? "" : "\n") + resultStr;
			}

			resultView.setText(prevPart);
		} else {
			resultView.setText("");
		}
	}

    /**
     * Rebuilds all step views from program.listButtons and discards the old ones, so any highlight
     * is lost and callers reselect afterwards. With no house or no program it returns and leaves
     * the container empty; the execute button and row are updated before the program check.
     */
    public final void refreshProgramList() {
        Log.d("LOG_PROGRAM_FRAGMENT", "setAdapterGameRegionList");
        this.centerContainer.removeAllViews();

        Home home = ((MainActivity) getActivity()).currentHouse;
        if (home == null) {
			return;
        }

		// Execution is offered only when isUser() is true for the current user; the execute row is
		// hidden while steps are being selected.
		executeButton.setEnabled(home.curUser.isUser());

		executeLayout.setVisibility(ViewUtils.toVisibility(!selectionMode));

		VirtualProgramButtonObj program = getCurrentProgram();
		if (program == null) {
			return;
		}

		ArrayList list = program.listButtons;
        ViewGroup viewGroup = centerContainer;

        // When set, this column count is used instead of the calculated one.
        Integer fixedColCount = 1;

        Home curHome = ((MainActivity) getActivity()).currentHouse;

        GridLayout layout = new GridLayout(getContext());

        layout.setOrientation(GridLayout.HORIZONTAL);

        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

		int margin = 20;
        params.setMargins(margin, margin, margin, margin);

        viewGroup.addView(layout, params);

        // Horizontal space kept free around the grid; the rest is divided among the computed
        // columns.
        int dpPaddingHorizontal = (int) ViewUtils.dpToPx(getContext(), 100.0F);
        int commonWidth = screenWidth - dpPaddingHorizontal;

        // Becomes the smallest maxKoef of any step, capped at 1.3, and applies to every step
        // without its own height; a smaller factor gives taller tiles.
        float maxKoef = 1.3f;
        // Becomes the smallest minWidthDp over all steps, or 130 dp when no step sets one.
        int minItemWidth = Integer.MAX_VALUE;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ButtonObj) {
                ButtonObj buttonObj = ((ButtonObj) list.get(i));
                if (buttonObj.minWidthDp != null) {
                	if (buttonObj.minWidthDp < minItemWidth) {
	                	minItemWidth = buttonObj.minWidthDp;
	                }
                }
                if (buttonObj.maxKoef != null) {
                	if (buttonObj.maxKoef < maxKoef) {
	                	maxKoef = buttonObj.maxKoef;
	                }
                }
            }
        }

        if (minItemWidth == Integer.MAX_VALUE) {
        	minItemWidth = 130;
        }

        // Adjust layout for small resolution.
        int calcColCount = Math.round (commonWidth / (int) (ViewUtils.dpToPx(getContext(), minItemWidth)));
        // Example: a 1080 px screen minus a 300 px reserve leaves 780 px; if 130 dp converts to
        // 390 px, 780 / 390 = 2 columns and tiles are 780 / 2 = 390 px wide. A result of 0 is
        // raised to 1 so the width division stays valid.
        calcColCount = calcColCount != 0 ? calcColCount : 1;

        // Width.
        int calcItemWidth = commonWidth / calcColCount;

        // fixedColCount is 1, so the grid always has one column; calcColCount only sets the tile
        // width.
        layout.setColumnCount(fixedColCount != null ? fixedColCount.intValue() : calcColCount);

		// True from an If step up to the next Then or End step; steps in that span are hidden and
		// their home objects disabled, matching the preview's condition span.
		boolean inVirtualIf = false;
        for (int i = 0; i < list.size(); i++) {
            // Every entry is cast to Profile; only ButtonObj entries get a view.
            Profile iProfile = (Profile) list.get(i);
            // Height.
            int calcItemHeight;
        	// A step's own minHeightDp wins; otherwise height follows the width, e.g. 390 / 1.3 =
        	// 300 px.
        	if (iProfile instanceof ButtonObj && ((ButtonObj) iProfile).minHeightDp != null) {
        		calcItemHeight = (int) ViewUtils.dpToPx(getContext(), ((ButtonObj) iProfile).minHeightDp.intValue());
        	} else {
        		calcItemHeight = Math.round(calcItemWidth / maxKoef);
        	}
            params = new LinearLayout.LayoutParams(
                    calcItemWidth,
                    calcItemHeight);

            params.gravity = Gravity.NO_GRAVITY;
            params.setMargins(margin, margin, margin, margin);

            if (iProfile instanceof ButtonObj) {
                ButtonObj buttonObj = ((ButtonObj) iProfile);
				HomeObject homeObject = buttonObj.getHomeObject();

				ButtonView iButtonViewCommon = null;
				// Virtual steps build their own view; other steps use their home object's view, or
				// a NullButton when none is attached.
				if (iProfile instanceof VirtualButtonObj) {
					VirtualButtonObj virtualButtonObj = ((VirtualButtonObj) iProfile);
					iButtonViewCommon = virtualButtonObj.createView(getContext());
				} else {
					if (homeObject != null) {
						iButtonViewCommon = homeObject.createView(getContext());
					} else {
						iButtonViewCommon = new NullButton(getContext());
					}
				}


				// The flag changes before this step's view is set up, so the If step itself counts
				// as inside the span while Then and End do not.
				if (iProfile instanceof VirtualIfButtonObj) {
					inVirtualIf = true;
				}
				if (iProfile instanceof VirtualThenButtonObj) {
					inVirtualIf = false;
				}
				if (iProfile instanceof VirtualEndButtonObj) {
					inVirtualIf = false;
				}

				if (iButtonViewCommon != null) {

					iButtonViewCommon.setButtonObj(buttonObj);
					iButtonViewCommon.setSelectionPossible(selectionMode);

					// Hidden is true inside a condition and in selection mode; otherwise it is
					// true only when isUser() is false for the current user.
					buttonObj.hidden = inVirtualIf ? inVirtualIf : selectionMode ? selectionMode : !curHome.curUser.isUser();
					iButtonViewCommon.setShowValue(true);
					if (homeObject != null) {
						homeObject.setEnabled(!inVirtualIf);
					}
					buttonObj.spare = null;
					// Links the step to its current view; selectObject reads the step back through
					// the view's getButtonObj.
					buttonObj.view = iButtonViewCommon;
					iButtonViewCommon.setButtonObjListener(new ProgramFragmentCallback(this));

					layout.addView(iButtonViewCommon, params);

					// refreshView runs after addView, with the layout params already applied.
					iButtonViewCommon.refreshView();
				}
            }
        }

		// The preview is recomputed after every rebuild, once the views have set their home
		// objects' enabled state.
		updateResultText();
    }

	/**
	 * Shows the editor only in selection mode and only when isUserSetting() is true for the
	 * current user; the settings scroll also needs a selected step. The two spinner adapters are
	 * created once and reused on later calls.
	 */
	public final void updateSettingsPanel() {
		Home home = ((MainActivity) getActivity()).currentHouse;
		if (home == null) {
			return;
		}
		boolean visibleSetting = selectionMode && home.curUser.isUserSetting();

		settingsScroll.setVisibility(ViewUtils.toVisibility((selectedObject != null) && visibleSetting));
		addLayout.setVisibility(ViewUtils.toVisibility(visibleSetting));
		virtualAddLayout.setVisibility(ViewUtils.toVisibility(visibleSetting));

        if (!visibleSetting) {
			return;
        }
		// Built only once home.homeObjs exists; later calls keep the adapter and its spinner
		// position.
		if (home.homeObjs != null && objectAdapter == null) {
			objectAdapter = new RegionAdapter(
					getContext(),
					home.homeObjs, false, true);
			homeObjSpinner.setAdapter(objectAdapter);

			objectAdapter.getFilter().filter("");
		}
		if (virtualAdapter == null) {
			// Spinner items pair the labels and keys from two string arrays; the virtual add
			// button accepts only keys containing "Virtual".
			List<Pair> typeVirtualValues = DropdownAdapter.toItems(
					getResources().getStringArray(R.array.typevirtual_operands_values),
					getResources().getStringArray(R.array.typevirtual_operands_keys)
			);
			virtualAdapter = new DropdownAdapter(
					getContext(),
					typeVirtualValues);
			virtualSpinner.setAdapter(virtualAdapter);

			virtualAdapter.getFilter().filter("");
		}

		statusView.setText("");
		if (this.selectedObject != null) {
			if (this.selectedObject.getHomeObject() != null) {
                // Value.
                if (visibleSetting) {
					// The status shows the value label and a colon, followed by the home object's
					// value when it has one.
					String resultStatus = StringUtils.getStringOrEmpty(getContext(), R.string.value) + ":";
					if (selectedObject.getHomeObject().getValue() != null) {
						resultStatus += String.format("%s", this.selectedObject.getHomeObject().getValue());
					}
					statusView.setText(resultStatus);
				}
            }
			// Setting the text here renames the step only if focus is within the fragment's views;
			// see the watcher in onCreateView.
			nameEdit.setText(this.selectedObject.name == null ? "" : this.selectedObject.name);
			settingsLayout.setVisibility(View.VISIBLE);
			uidView.setText(this.selectedObject.uid == null ? "" : this.selectedObject.uid);

			// A linked home object shows as its name and uid; virtual steps show nothing; other
			// unlinked steps show a prompt to pick or create an object.
			if (this.selectedObject.getHomeObject() != null) {
			    objNameView.setText(
						this.selectedObject.getHomeObject().name + " (" + this.selectedObject.getHomeObject().getUid() + ")"
				);
            } else {
				if (this.selectedObject instanceof VirtualButtonObj) {
					objNameView.setText("");
				} else {
					objNameView.setText(StringUtils.getStringOrEmpty(getContext(), R.string.no_select_create_new_obj));
				}
            }
		} else {
			settingsLayout.setVisibility(View.GONE);
		}
	}

    public ProgramFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments objectKey stays null.
            objectKey = getArguments().getString("param1");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_program, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

		// Needs a Context, so it is made here rather than in the field initialiser.
		evaluator = new ExpressionEvaluator(getContext());

		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.svCenter);

		centerContainer = (LinearLayout) rootView.findViewById(R.id.llCenterListContainer);
        // Tapping empty space clears the selection but keeps selectionMode, so the add rows stay
        // visible while the settings scroll hides.
        centerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ProgramFragment.this.selectedId != null) {
					ProgramFragment.this.selectedId = null;
					ProgramFragment.this.selectedObject = null;

					refreshProgramList();
					updateSettingsPanel();
				}
			}
		});

		this.homeObjSpinner = (Spinner) rootView.findViewById(R.id.sHomeObjAdd);
		this.addLayout = (LinearLayout) rootView.findViewById(R.id.llAdd);

		this.settingsScroll = (ScrollView) rootView.findViewById(R.id.svSettings);
		this.settingsLayout = (RelativeLayout) rootView.findViewById(R.id.rlSettings);

		((ImageButton) rootView.findViewById(R.id.ibAdd)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Spinner items are HomeObjects from the RegionAdapter.
				HomeObject selectedObj = (HomeObject) ProgramFragment.this.homeObjSpinner.getSelectedItem();

				VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

				if (selectedObj != null && program != null) {
					// The step is created under the chosen object's name and then given the result
					// of copy(true) rather than the spinner's object itself.
					ButtonObj newButton = program.listButtons.createNamedObj(selectedObj.name);
					if (newButton != null) {
						newButton.setHomeObject((HomeObject) selectedObj.copy(true));

						ProgramFragment.this.refreshProgramList();
						ProgramFragment.this.updateSettingsPanel();

						// Selection has to follow the rebuild, since selectObject searches the
						// newly built views for the uid.
						ProgramFragment.this.selectObject(newButton.uid);
					}
				}
			}
		});

		this.virtualAddLayout = (LinearLayout) rootView.findViewById(R.id.llVirtualAdd);
		this.virtualSpinner = (Spinner) rootView.findViewById(R.id.sVirtualAdd);
		((ImageButton) rootView.findViewById(R.id.ibAddVirtualSelect)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Home home = ((MainActivity) ProgramFragment.this.getActivity()).currentHouse;
				Pair selectedObj = (Pair) ProgramFragment.this.virtualSpinner.getSelectedItem();
				if (selectedObj != null) {
					// Only keys containing "Virtual" are accepted; other entries are ignored.
					if (selectedObj.key == null || selectedObj.key.indexOf("Virtual") < 0) {
						return;
					}
					// The step is created through the house's button list, initialised, then added
					// to the program; the item returned by addObj supplies the uid to select.
					ButtonObj newButton = home.buttonObjs.createObj(selectedObj.key, false);
					newButton.onInit(ProgramFragment.this.getContext());

					VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

					if (program != null) {
						Profile addedItem = program.listButtons.addObj(newButton);
						if (addedItem != null) {
							ProgramFragment.this.refreshProgramList();
							ProgramFragment.this.updateSettingsPanel();

							ProgramFragment.this.selectObject(addedItem.uid);
						}
					}
				}
			}
		});

		((ImageButton) rootView.findViewById(R.id.ibtnDelete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ProgramFragment.this.selectedObject != null) {
					// Deletion waits for the ConfirmDialog; onDeleteConfirmed removes the step
					// under this uid.
					ProgramFragment.this.pendingDeleteKey = ProgramFragment.this.selectedObject.uid;

					new ConfirmDialog().show(getParentFragmentManager(), "dialog");
				}
			}
		});
		((ImageButton) rootView.findViewById(R.id.ibtnUp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

				String removeId = ProgramFragment.this.selectedId;

				if (removeId != null && program != null) {
						// The rebuild after the move drops the highlight, so the same uid is
						// selected again.
						program.listButtons.moveUp(removeId);

						ProgramFragment.this.refreshProgramList();

						ProgramFragment.this.selectObject(ProgramFragment.this.selectedId);
				}
			}
		});
		((ImageButton) rootView.findViewById(R.id.ibtnDown)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

				String removeId = ProgramFragment.this.selectedId;

				if (removeId != null && program != null) {
					// Same order as moving up: move, rebuild, reselect.
					program.listButtons.moveDown(removeId);

					ProgramFragment.this.refreshProgramList();

					ProgramFragment.this.selectObject(ProgramFragment.this.selectedId);
				}
			}
		});

		statusView = ((TextView) rootView.findViewById(R.id.tvStatus));
        nameEdit = ((EditText) rootView.findViewById(R.id.tvName));
        nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Edits reach the selected step only while focus is inside the fragment's views,
				// and the name is stored as typed on every change.
				if (ProgramFragment.this.selectedObject != null && rootView.hasFocus()) {
					ProgramFragment.this.selectedObject.name = charSequence + "";
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		objNameView = ((TextView) rootView.findViewById(R.id.tvHomeObjName));
        uidView = ((TextView) rootView.findViewById(R.id.tvUid));

		// Each new view starts outside selection mode with nothing selected.
		selectionMode = false;
		selectedId = null;

        executeLayout = (RelativeLayout) rootView.findViewById(R.id.rlExecute);

		((Button) rootView.findViewById(R.id.bExecute)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

				if (program != null) {
					// Both execute buttons start the same background run.
					executeInBackground(program);
				}
			}
		});

        executeButton = (ImageButton) rootView.findViewById(R.id.ibExecute);
        executeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

				if (program != null) {
					executeInBackground(program);
				}
			}
		});
		((ImageButton) rootView.findViewById(R.id.ibStop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VirtualProgramButtonObj program = ProgramFragment.this.getCurrentProgram();

				if (program != null) {
					// Calls runAllButtons directly on the UI thread, without running the program.
					program.runAllButtons();
				}
			}
		});
		
		resultView = ((EditText) rootView.findViewById(R.id.etExecuteResult));

		scrollView = (ScrollView) rootView.findViewById(R.id.svCenter);

		boolean isLargeLayout = getResources().getBoolean(R.bool.large_layout);

		getCurrentProgram();
		VirtualProgramButtonObj program = getCurrentProgram();
		if (program != null) {
			if (program.listButtons != null) {
				// pushStates is called on the step list once per view creation, before any rebuild
				// or run.
				program.listButtons.pushStates();
			}
		}

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt before the panel is updated, and the panel reads selectionMode and
        // selectedObject.
        refreshProgramList();
		updateSettingsPanel();
    }

	@Override
	public void onDeleteConfirmed(DialogFragment dialog) {
		VirtualProgramButtonObj program = getCurrentProgram();
		if (program != null && pendingDeleteKey != null) {
			// The selection and pending key are cleared only when removeByUid reports success; on
			// failure the key stays set.
			if (program.listButtons.removeByUid(pendingDeleteKey)) {
				pendingDeleteKey = null;

				selectedId = null;
				selectedObject = null;

				refreshProgramList();
				updateSettingsPanel();
			}
		}
	}

	@Override
	public void onDialogCancelled(DialogFragment dialog) {

	}

	/**
	 * Compares the uid with every step view in the container's grids and turns each view's
	 * highlight on or off. On a match outside selection mode it turns selection mode on, rebuilds
	 * the views and calls itself once more; that second call finds selectionMode set, stores the
	 * selection and updates the panel. With no match, the stored selection is left as it was.
	 */
	public void selectObject(String objectUid) {
		Home home = ((MainActivity) getActivity()).currentHouse;
		if (home != null && home.buttonObjs != null) {
		 	for (int i = 0; i < centerContainer.getChildCount(); i++) {
                if (centerContainer.getChildAt(i) instanceof GridLayout) {
                    GridLayout gridLayout = ((GridLayout) centerContainer.getChildAt(i));
                    for (int j = 0; j < gridLayout.getChildCount(); j++) {
                        if (gridLayout.getChildAt(j) instanceof ButtonView) {
                            ButtonView buttonView = (ButtonView) gridLayout.getChildAt(j);

							ButtonObj buttonObj = buttonView.getButtonObj();
                            // Each step's uid must be non-null here, since equals is called on it.
                            boolean isSelect = buttonObj != null && buttonObj.uid.equals(objectUid);

							buttonView.setSelect(isSelect);
							buttonView.refreshView();

                            if (isSelect) {
								selectedId = objectUid;
                                selectedObject = buttonObj;

                                if (!selectionMode) {
                                    selectionMode = true;

                                    // The views are rebuilt for selection mode, then the step is
                                    // selected again among them.
                                    refreshProgramList();
                                    selectObject(objectUid);
                                    return;
                                }
                                updateSettingsPanel();
                            }
                        }
                    }

                }
            }
		}
	}

	@Override
	public void onClick(View v) {
		refreshProgramList();
	}

	// The program runs off the UI thread, as its Timer steps pause it.
	private void executeInBackground(VirtualProgramButtonObj program) {
		// runProgram gets the shared evaluator and false, then runAllButtons follows; view updates
		// are posted with runOnUiThread because views may only change on the UI thread.
		new Thread(() -> {
			program.runProgram(evaluator, false);
			program.runAllButtons();
			getActivity().runOnUiThread(() -> {
				refreshProgramList();
				updateSettingsPanel();
			});
		}).start();
	}
}
