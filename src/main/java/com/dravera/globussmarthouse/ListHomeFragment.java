package com.dravera.globussmarthouse;

import androidx.appcompat.content.res.AppCompatResources;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.callbacks.AppSelection;
import app.callbacks.ExportFileTask;
import app.callbacks.ExportToastTask;
import app.callbacks.ListHomeCallback;
import app.callbacks.ListHomeDeleteCallback;
import app.callbacks.ListHomeTextCallback;
import app.button.DropdownAdapter;
import app.common.BoolUtils;
import dialogs.ConfirmDialog;
import dialogs.FileChooserDialog;
import app.files.ExternalStorageUtils;
import app.smarthome.AppSettings;
import app.smarthome.Profile;
import app.user.RightListAdapter;
import app.user.User;
import app.user.UserRight;
import app.util.DateUtils;
import app.util.Pair;
import app.util.StringUtils;
import ui.ViewUtils;


import androidx.core.content.FileProvider;

import home.Home;
import home.HomeButtonView;
import home.HomeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link ListHomeFragment} A fragment representing a list of Items.
 */
public class ListHomeFragment extends Fragment implements ConfirmDialog.ConfirmListener, FileChooserDialog.FileChooserListener {
    public static final int LOG_LEVEL = 0;


    /**
     * Index of the only home in an imported file that holds exactly one.
     */
    public static final int DEFAULT_INDEX = 0;
    // Поля
    public String selectedUid; // Выбранный UID дома

    /**
     * Uid of the home awaiting delete confirmation; cleared once that home is removed.
     */
    public String pendingDeleteUid;
    /**
     * Path of the last chosen XML file; reset to null each time the chooser opens.
     */
    public String pendingFilePath;
    public Home selectedHome; // Выбранный дом
    public LinearLayout centerContainer; // Центральный контейнер
    public LinearLayout addPanel; // Панель добавления
    public LinearLayout downPanel; // Нижняя панель инструментов
    public ScrollView settingsScroll;
    public RelativeLayout settingsLayout;  // Для переключения видимости
    public TextView uidText; // Для отображения UID
    public EditText nameEdit; // Для ввода имени
    public TextView noSelectText;
    public CheckBox demoCheckBox;
    public int screenWidth;

    public LinearLayout userContainer;
    public RelativeLayout errorPanel; // Панель ошибок
    public DropdownAdapter homeTypeAdapter; // Адаптер выбора типа дома
    public Spinner homeTypeSpinner;// Выбор типа дома
    public ImageButton selectImageButton; // Кнопка выбора изображения
    public ImageButton selectImageIcon; // Кнопка выбора изображения
    public TextView errorText; // Текст ошибки
    public HomeFragmentListener listener;
    /**
     * null means the value has not yet been read from AppSelection.
     */
    public Boolean editMode = null;
    /**
     * Edit mode is read from AppSelection once and cached in editMode. Every writer
     * (toggleEditMode, the add button) sets both copies so they stay equal.
     */
    public final boolean isEditMode() {
        if (editMode == null) {
            editMode = AppSelection.getInstance().editMode;
        }
        return editMode;
    }
    public View rootView;
    public LinearLayout themePanel;
    public LinearLayout addPanelBackground;

    public void highlightHome(String selectedUid) {
        if (((MainActivity) getActivity()).homeList != null) {
            // Перебираем элементы центрального контейнера
            for (int i = 0; i < centerContainer.getChildCount(); i++) {
                // Получаем дочерний View (может быть GridLayout)
                View  homeList = centerContainer.getChildAt(i);
                if (homeList instanceof GridLayout) {
                    // Приводим к GridLayout
                    GridLayout grid = (GridLayout) homeList;
                    // Перебираем ячейки в grid
                    for (int j = 0; j < grid.getChildCount(); j++) {
                        View cellView = grid.getChildAt(j);
                        if (cellView instanceof HomeButtonView) {
                            HomeButtonView button = (HomeButtonView) cellView;
                            Home home = button.getHome();
                            if (isEditMode()) {
                                boolean selected = home != null && home.uid.equals(selectedUid);
                                // Повторное нажатие на выбранный дом снимает выделение
                                if (selected && selectedUid.equals(this.selectedUid)) {
                                    // This is reached on a second tap of the home already
                                    // selected: the selection is dropped and both panels are
                                    // redrawn.
                                    if(this.selectedHome != null) {
                                        this.selectedUid = null;
                                        this.selectedHome = null;
                                        refreshCenter();
                                        refreshSettings();
                                    }
                                    // Forcing false keeps the steps below from selecting the same
                                    // home again.
                                    selected = false;
                                }
                                    button.setSelect(selected);
                                    // Убеждаемся, что изображение актуально
                                    button.updateView();
                                if (selected) {
                                    this.selectedUid = selectedUid;
                                    this.selectedHome = home;
                                    refreshCenter();
                                    refreshSettings();
                                }
                            } else {
                                // Outside edit mode a tap only reports the home to the listener;
                                // no selection state is kept here.
                                if (home.uid.equals(selectedUid)) {
                                    // Уведомляем о выборе дома
                                    if (listener != null) {
                                        listener.onHomeSelected(home);
                                        // The break ends only the scan of the current grid, and
                                        // only when a listener exists.
                                        break; // Дом найден, выходим из цикла
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Заменяет дом в списке по индексу и обновляет интерфейс.
     *
     * @param fileHome     Дом, загруженный из файла.
     * @param currentIndex Индекс заменяемого дома в списке.
     */
    public final void replaceHome(Home fileHome, int currentIndex) {
        ((MainActivity) getActivity()).homeList.set(currentIndex, fileHome);
        //после динамического обновления дерева
        if (listener != null) {
            // The listener hears about the change before the activity reloads homes and rebuilds
            // navigation and the menu.
            listener.onHomeListChanged();
        }
        ((MainActivity) this.getActivity()).loadHomes();
        ((MainActivity) this.getActivity()).navigateToStartDestination();
        ((MainActivity) this.getActivity()).refreshMenu(true);
        // Обновляем выбранный дом, если он существует
        if (currentIndex < ((MainActivity) this.getActivity()).homeList.size()) {
            // After the reload the home is read back by index, guarded by the list size, so
            // selectedHome points at whatever object the list holds there now.
            this.selectedHome = (Home) ((MainActivity) this.getActivity()).homeList.get(currentIndex);
        }

        // Обновляем центральный и правый контейнеры
        refreshCenter();
        refreshSettings();

        Toast.makeText(this.getContext(), StringUtils.getStringOrEmpty(this.getContext(), R.string.load_file_ok), Toast.LENGTH_SHORT).show();
    }

    /**
     * Формирует имя файла экспорта XML для выбранного дома.
     */

    public static String prepareFileName(ListHomeFragment fragment) {
        String exportFilename;
        if (fragment.selectedHome != null) {
            // The pattern yields names of the form home_<uid>_yyyy_MM_dd_HH_mm_ss.xml, which sort
            // by time. Two exports in the same second get the same name. Without a selection the
            // uid part is left out.
            exportFilename = String.format("home_%s_%s.xml", fragment.selectedHome.getUid(), DateUtils.formatWithPattern(DateUtils.now(), "yyyy_MM_dd_HH_mm_ss"));
        } else {
            exportFilename = String.format("home_%s.xml", DateUtils.formatWithPattern(DateUtils.now(), "yyyy_MM_dd_HH_mm_ss"));
        }

        return exportFilename;
    }

    public ListHomeFragment() {
        // Пустой конструктор
    }


    // Методы фрагмента

    /**
     * Сохраняет ссылку на слушатель событий активности.
     * Активность должна реализовывать {@link HomeFragmentListener}, иначе бросается исключение.
     *
     * @param context Контекст связанной активности
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context); // Вызываем суперкласс

        // The host context must implement HomeFragmentListener. Otherwise attaching fails with a
        // ClassCastException whose message includes that context.
        try {
            // Пытаемся привести контекст к нашему интерфейсу
            listener = (HomeFragmentListener) context;
        } catch (ClassCastException e) {
            // Если активность не реализует интерфейс - бросаем исключение
            throw new ClassCastException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }

    /**
     * Читает параметры из аргументов фрагмента.
     *
     * @param savedInstanceState Сохраненное состояние (если есть)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Вызов суперкласса

        if (getArguments() != null) {
            // Получаем параметры из аргументов
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Создает и возвращает иерархию View для фрагмента.
     * <p>
     * Основные функции:
     * 1. Создает View из XML-макета
     * 2. Инициализирует все UI компоненты
     * 3. Настраивает обработчики событий
     * 4. Загружает и отображает данные
     * 5. Адаптирует интерфейс под размер экрана
     *
     * @param inflater           Объект для создания View из XML
     * @param container          Родительский контейнер
     * @param savedInstanceState Сохраненное состояние (если есть)
     * @return Корневой View фрагмента
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Создаем View из файла разметки fragment_list_home.xml с обработкой исключений
            rootView = inflater.inflate(R.layout.fragment_list_home, container, false);
        } catch (Exception e) {
            Log.e("LOG_LIST_HOME_FRAGMENT", "ListHomeFragment onCreateView", e);
            // Logged under the fragment's tag, then rethrown unchanged so view creation still
            // fails.
            throw e; // Пробрасываем исключение дальше
        }

        // Получаем параметры дисплея устройства
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stored before refreshCenter runs at the end of this method, which sizes the grid columns
        // from it.
        screenWidth = displayMetrics.widthPixels; // Сохраняем ширину экрана для адаптации размеров

        ScrollView svCenter = (ScrollView) rootView.findViewById(R.id.svCenter);
        svCenter.setBackgroundResource(MainActivity.getBackgroundLayout());

        Resources res = getResources();
        boolean xlarge = res.getBoolean(R.bool.large_layout);
        // Инициализируем основные контейнеры
        centerContainer = (LinearLayout) rootView.findViewById(R.id.llCenterListContainer);
        // Any touch on the center area clears the selection; see touchNoSelectListener.
        centerContainer.setOnTouchListener(touchNoSelectListener);
        settingsScroll = (ScrollView) rootView.findViewById(R.id.svSettings);

        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.rlSettings);
        noSelectText = (TextView) rootView.findViewById(R.id.tvNoSelect);
        // Инициализация панели добавления и адаптера спиннера выбора типа дома

        addPanel = (LinearLayout) rootView.findViewById(R.id.llAdd);
        homeTypeSpinner = (Spinner) rootView.findViewById(R.id.sHomeTypeAdd);
        // The adapter is built only while the field is null; onStart nulls it again.
        if (homeTypeAdapter == null) {
            List<Pair> items = DropdownAdapter.toItems(getResources().getStringArray(R.array.home_type_add_values), getResources().getStringArray(R.array.home_type_add_keys));
            homeTypeAdapter = new DropdownAdapter(this.getContext(), items);
            homeTypeSpinner.setAdapter(homeTypeAdapter);
            homeTypeAdapter.getFilter().filter("");
        }
        ImageButton addButton = rootView.findViewById(R.id.ibAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity) ListHomeFragment.this.getActivity()).homeList != null) {

                    refreshCenter();
                    Pair item = (Pair) homeTypeSpinner.getSelectedItem();
                    if (item != null && item.key != null) {

                        // Keys not listed below keep this default template.
                        int resId =R.raw.list_home_template; // Файл по умолчанию

                        switch (item.key) {
                            case "LIST_HOME_MEGAD_HTTP":
                                resId = R.raw.list_home_megad_http;
                                break;
                            case "LIST_HOME_MEGAD_MQTT":
                                resId = R.raw.list_home_megad_mqtt;
                                break;
                            case "LIST_HOME_EMPTY_MEGAD_MY_MQTT":
                                resId = R.raw.list_home_empty_megad_my_mqtt;
                                break;
                            case "LIST_HOME_MEGAD_MY_HTTP":
                                resId = R.raw.list_home_megad_my_http;
                                break;
                            case "LIST_HOME_MEGAD_MY_MQTT":
                                resId = R.raw.list_home_megad_my_mqtt;
                                break;
                        }

                        // Добавляем дом из шаблона res/raw
                        String template = ((MainActivity) ListHomeFragment.this.getActivity()).loadTemplate(resId);
                        // With a null template, edit mode and the selection stay as they were.
                        if (template != null) {
                            // Включаем режим редактирования и выделяем добавленный дом
                            AppSelection.getInstance().editMode = true;
                            // Both the shared AppSelection flag and the cached field are set, so
                            // isEditMode() agrees with the shared value.
                            editMode = true;
                            refreshCenter();
                            refreshSettings();
                            highlightHome(template);
                        }


                    }
                }

            }});

        uidText = (TextView) rootView.findViewById(R.id.tvUid);
        nameEdit = (EditText) rootView.findViewById(R.id.tvName);
        //Обработчик события изменения текста
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Не используется
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke writes straight into the selected home. refreshSettings calls
                // nameEdit.setText, which also fires this watcher and writes the same name back.
                if (selectedHome != null) {
                    selectedHome.name = s  + "";
                }
                Log.d("LOG_LIST_HOME_FRAGMENT", "Name: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Не используется
            }
        });

        selectImageIcon = rootView.findViewById(R.id.ibtnSelectImg); // Инициализация ImageButton
        selectImageButton = rootView.findViewById(R.id.ibSelectImg); // Инициализация ImageButton
        View.OnClickListener selectPicture = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking starts only with a home selected, because the result is stored under
                // that home's image name.
                if (selectedHome  != null) {
                    // Запуск интента для выбора изображения
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Запуск интента с кодом результата
                    ListHomeFragment.this.startActivityForResult(intent, 1);
                }
            }
        };

        selectImageButton.setOnClickListener(selectPicture);
        selectImageIcon.setOnClickListener(selectPicture);

        demoCheckBox = (CheckBox) rootView.findViewById(R.id.cbDemo);
        // Установка обработчика изменения состояния
        demoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both demo flags are always set together. refreshSettings calls setChecked, so
                // showing a home whose demo state differs from the box also runs this and rewrites
                // both flags from isDemo().
                if (selectedHome != null) {
                    selectedHome.demoActive = isChecked;
                    selectedHome.demo = isChecked;
                }
            }
        });

// Панель пользователя
        TextView userTitle = (TextView) rootView.findViewById(R.id.tvUserTitle);
        userContainer = (LinearLayout) rootView.findViewById(R.id.llUser);
        RelativeLayout addPanel = rootView.findViewById(R.id.llUserAdd);
        ImageButton addUserButton = rootView.findViewById(R.id.ibAddUser);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHome != null) {
                    // Добавляем нового пользователя
                    selectedHome.users.add(new User(StringUtils.getStringOrEmpty(getContext(), R.string.new_user_text), "USER_SETTING"));
                    refreshSettings();
                }
            }
        });

        ImageButton deleteButton = rootView.findViewById(R.id.ibtnDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHome != null) {
                    // The uid is captured before the dialog opens, so confirming deletes the home
                    // that was selected at the time of the tap.
                    pendingDeleteUid = selectedHome.uid;
                    ListHomeFragment.this.getChildFragmentManager();
                    //диалоговое окно подтверждения удаления дома
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.show(getParentFragmentManager(), "dialog");
                }
            }
        });

// shareXmlButton
        final ImageButton shareXmlButton = rootView.findViewById(R.id.ibShareXml);
        shareXmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHome != null) {
                    // Posting defers the export until the click handler has returned. With no home
                    // selected, nothing is exported and a toast is shown instead.
                    new Handler().post(new ExportFileTask(ListHomeFragment.this));
                } else {
                    Toast.makeText(ListHomeFragment.this.getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.error_create_file), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // exportButton
        final Button exportButton = (Button) rootView.findViewById(R.id.ibExportXml);
        //обработчик
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs without checking the selection; the task receives the whole fragment.
                new Handler().post(new ExportToastTask(ListHomeFragment.this));
            }
        });

// updateButton
        final Button updateButton = rootView.findViewById(R.id.ibUpdateXml);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openXmlDialog("ibUpdateXml");
            }
        });

// importButton
        final Button importButton = (Button) rootView.findViewById(R.id.ibImportXml);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openXmlDialog("ibImportXml");
            }
        });

        ImageButton upButtonHome = rootView.findViewById(R.id.ibtnUp);
        upButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHome != null) {
                    ((MainActivity) getActivity()).homeList.moveUp(selectedHome.uid);
                    // Order changes only through homeList by uid. The grid is redrawn to show the
                    // new position, with the home still selected.
                    refreshCenter();
                }
            }
        });

        ImageButton downButtonHome = rootView.findViewById(R.id.ibtnDown);
        downButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHome != null) {
                    ((MainActivity) getActivity()).homeList.moveDown(selectedHome.uid);
                    refreshCenter();
                }
            }
        });

        // Находим ImageButton по ID
        ImageButton helpButton = rootView.findViewById(R.id.ibMapPropertyHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Вызываем интерфейсный метод listener
                if (listener != null) {
                    listener.onControllerChosen("#listhome", 3, 1);
                }
            }
        });

        errorPanel = (RelativeLayout) rootView.findViewById(R.id.llErrorMain);
        errorText = (TextView) rootView.findViewById(R.id.tvErrorMain);
        // The error panel stays hidden until an error is shown; its button only hides it again.
        errorPanel.setVisibility(View.GONE);

        ImageButton errorButton = rootView.findViewById(R.id.ibErrorMain);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPanel.setVisibility(View.GONE);
            }
        });

        downPanel = (LinearLayout) rootView.findViewById(R.id.llDown);
// Находим ImageButton по ID
        ImageButton toolBarButton = rootView.findViewById(R.id.ibToolBar);
        toolBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSelection appSelection = AppSelection.getInstance();
                AppSettings settings = appSelection.settings;
                // Toggles the shared toolbar flag. The listener receives the current theme value.
                settings.toolbarVisible = !BoolUtils.isTrue(settings.toolbarVisible);
                if (listener != null) {
                    listener.onUidChanged(settings.theme);
                }

            }
        });

        themePanel = (LinearLayout) rootView.findViewById(R.id.llTheme);
        themePanel.setBackgroundResource(MainActivity.getBackgroundLayout());

        addPanelBackground = (LinearLayout) rootView.findViewById(R.id.llAddPanel);
        addPanelBackground.setBackgroundResource(MainActivity.getBackgroundLayout());

        // Clearing the uid before the first build means the uid-based restore in refreshCenter
        // highlights nothing in a freshly created view.
        selectedUid = null;
        refreshCenter(); // Обновляем центр
        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Обнуляет адаптер выбора типа дома для освобождения ресурсов.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Nulling the field makes the next view creation build a new adapter, because the check
        // there is for null.
        homeTypeAdapter = null; // Освобождаем ссылку на адаптер
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Метод toggleEditMode переключает режим редактирования и обновляет интерфейс.
     * Включает/выключает режим редактирования и обновляет центральный и правый контейнеры.
     */
    public void toggleEditMode() {
        // Переключаем режим редактирования
        boolean newEditMode = !isEditMode();
        // The same two-copy write as in the add button keeps the cache and AppSelection equal.
        AppSelection.getInstance().editMode = newEditMode;
        this.editMode = newEditMode;
        // Если режим редактирования отключен, сбрасываем выбор
        if (!isEditMode()) {
            // Leaving edit mode drops the selection. Entering it keeps nothing to restore, since
            // the selection was already cleared on the way out.
            selectedUid = null; // Сбрасываем выбранный UID
            selectedHome = null; // Сбрасываем выбранный дом
        }
        refreshCenter(); // Обновляем центральный контейнер
        refreshSettings(); // Обновляем правый контейнер
    }

    /**
     * Метод refreshCenter обновляет центральный контейнер с кнопками домов.
     * Динамически создает и размещает кнопки в зависимости от ширины экрана и количества домов.
     * <p>
     * Основные задачи:
     * - Очистка контейнера и создание структуры
     * - Расчет количества колонок и размеров элементов
     * - Настройка параметров макета для каждого дома
     * - Обработка выделения выбранного дома
     * - Заполнение панели выбора темы
     */
    public final void refreshCenter() {

        Log.d("LOG_LIST_HOME_FRAGMENT", "refreshCenter");
        // Settings show only in edit mode with a home selected, and the add panel only in edit
        // mode. The bottom panel below shows only outside edit mode.
        settingsScroll.setVisibility(ViewUtils.toVisibility(isEditMode() && selectedHome != null));
        addPanel.setVisibility(ViewUtils.toVisibility(isEditMode()));
        // The grid is rebuilt from scratch on each call, so button views kept from an earlier call
        // are no longer on screen.
        centerContainer.removeAllViews();

        if (((MainActivity) getActivity()).homeList != null) {
            ArrayList<Profile> homeList = ((MainActivity) getActivity()).homeList;
            // Создаем GridLayout для размещения кнопок
            GridLayout gridLayout = new GridLayout(getContext());
            gridLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            gridLayoutParams.setMargins(10, 10, 10, 10);
            centerContainer.addView(gridLayout, gridLayoutParams);

            // Рассчитываем параметры расположения кнопок
            int defaulButtonWidth = (int) ViewUtils.dpToPx(getContext(),130);
            // One 130dp button width is taken off the screen before dividing, so the grid gets one
            // column fewer than would fit. Example: 1080px wide at density 2.625 gives 130dp =
            // 341px, freeWidth = 739, columnCount = 739 / 341 = 2, and each button is 739 / 2 =
            // 369px wide.
            int freeWidth = screenWidth - defaulButtonWidth;

            //  точное определение количества колонок
            int columnCount = freeWidth / (int) ViewUtils.dpToPx(getContext(),130);
            // Screens narrower than two 130dp buttons give zero columns here. Forcing one column
            // keeps the width division below from dividing by zero.
            if (columnCount == 0) columnCount = 1; // если ни одного не поместилось

            // Уточнённое распределение ширины
            int buttonWidth = freeWidth / columnCount;
            int buttonHeight = (int) Math.round(buttonWidth / 1.3);
            gridLayout.setColumnCount(columnCount);

            // Создаем кнопки для каждого профиля
            for (int i = 0; i < homeList.size(); i++) {
                // Параметры кнопки
                LinearLayout.LayoutParams homeButtonParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                homeButtonParams.gravity = Gravity.CENTER_HORIZONTAL; // Центрируем по горизонтали
                homeButtonParams.setMargins(10, 10, 10, 10);
                Profile profile = homeList.get(i);

                HomeButtonView homeButton = new HomeButtonView(getContext());
                homeButton.setButtonHomeListener(new ListHomeCallback(this));
                // Buttons can be selected only in edit mode.
                homeButton.setSelectionPossible(isEditMode());
                // Восстановление выделения
                if (((Home) profile).uid.equals(selectedUid)) {
                    // Buttons are recreated on every refresh, so the selection is restored by uid.
                    // selectedHome is then rebound to the profile object the list holds now.
                    homeButton.setSelect(true);
                    refreshSettings();
                    selectedHome = ((Home) profile);
                }

                homeButton.setHome(((Home) profile));
                homeButton.updateView();
                // Добавляем кнопку в контейнер
                gridLayout.addView(homeButton, homeButtonParams);
            }
        }
        downPanel.setVisibility(ViewUtils.toVisibility(!isEditMode()));
        // Панель выбора темы
        String themeEntryValue = AppSelection.getInstance().settings.theme;
        // Theme swatches are rebuilt on every refresh. The one equal to the stored theme is
        // marked, compared null-safely, so an unset theme marks none.
        themePanel.removeAllViews();
        String[] themeEntryValues = getContext().getResources().getStringArray(R.array.theme_entry_values);
        Context context = getContext();

        for (int i = 0; i < themeEntryValues.length; i++) {
            // Квадратный элемент темы размером 40dp
            int itemWidth = (int) (40 * context.getResources().getDisplayMetrics().density);
            // Height equals width, giving a 40dp square, e.g. 80px at density 2.0.
            int itemHeight = Math.round(itemWidth / 1.0F);
            LinearLayout.LayoutParams themeLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            themeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            themeLayoutParams.setMargins(0, 0, 0, 0);

            View itemView;
            ListHomeTextCallback item = new ListHomeTextCallback(this, getContext());
            item.setName(themeEntryValues[i]);
            if (StringUtils.equalsNullSafe(themeEntryValue, themeEntryValues[i])) {
                item.setSelect(true);
            }
            item.themeImage.setImageAlpha(255);
            // Цвет образца темы
            int color;
            switch (item.name) {
                case "ORANGE":
                    color = item.getContext().getResources().getColor(R.color.colorOrange);
                    break;
                case "BLUE":
                    color = item.getContext().getResources().getColor(R.color.colorBlue);
                    break;
                case "GRAY":
                    color = item.getContext().getResources().getColor(R.color.colorGray);
                    break;
                case "GREEN":
                    color = item.getContext().getResources().getColor(R.color.colorGreen);
                    break;
                case "LIGHT":
                    color = item.getContext().getResources().getColor(R.color.colorLight);
                    break;
                case "NIGHT":
                    color = item.getContext().getResources().getColor(R.color.colorNight);
                    break;
                // Theme values not listed here fall back to Color.GRAY.
                default:
                    color = Color.GRAY;
                    break;
            }
            item.themeImage.setContentDescription(item.name);
            item.selectMark.setContentDescription("select" + item.name);
            item.themeImage.setBackgroundColor(color);
            Integer backgroundRes = item.backgroundRes;
            // A non-null backgroundRes replaces the swatch colour set just above.
            if (backgroundRes != null) {
                item.themeImage.setBackgroundResource(backgroundRes);
            }
            item.selectMark.setVisibility(ViewUtils.toVisibility(item.selected));
            itemView = item;
            themePanel.addView(itemView, themeLayoutParams);
        }
    }

    /**
     * Метод refreshSettings обновляет панель настроек дома.
     * Отображает или скрывает панель настроек и заполняет данные дома.
     */
    public final void refreshSettings() {
        // Скрываем/показываем настройки в зависимости от выбора дома
        noSelectText.setVisibility(ViewUtils.toVisibility(selectedHome == null));
        // Without a selection the panel is hidden and nothing below runs, so every later line can
        // rely on selectedHome being non-null.
        if (selectedHome != null) {
            settingsLayout.setVisibility(ViewUtils.toVisibility(true));
        } else {
            settingsLayout.setVisibility(ViewUtils.toVisibility(false));
            return;
        }

            // Устанавливаем текст имени и uid
            nameEdit.setText(selectedHome.name == null ? "" : selectedHome.name);
            demoCheckBox.setChecked(selectedHome.isDemo());
            uidText.setText(selectedHome.uid == null ? "" : selectedHome.uid);
            // The picture comes from storage only when a file with exactly this home's image name
            // is listed there.
            List<String> files = ExternalStorageUtils.listSdFiles(getContext());
            String imageFileName = getImageFileName();
            String deviceUid = selectedHome.uid;
            // Загрузка изображения
            boolean imageUpload = false;
            for (String fileName : files) {
                if (fileName.equals(imageFileName)) {
                    Bitmap bitmap = ExternalStorageUtils.loadBitmap(this.getContext(), imageFileName);
                    // Проверка на null перед установкой
                    if (bitmap != null) {

                        selectImageButton.setImageBitmap(bitmap);
                        Log.i("loadData SD: " + imageFileName, "ОК");
                        imageUpload = true;
                        break;
                    }
                    imageUpload = true;
                }
            }
            // Изображение по умолчанию, если файла нет
            if (!imageUpload) {
                // Otherwise a built-in image is chosen from the last digit of the home's uid.
                int dImage = StringUtils.lastDigit(deviceUid);
                int dResId = ViewUtils.iconResource(dImage);
                selectImageButton.setImageDrawable(AppCompatResources.getDrawable(this.getContext(), dResId));
            }
        //Заполнение User в карточке Home
        userContainer.removeAllViews();
        // User cards are recreated on every refresh, one per user, in list order.
        for (int i = 0; i < selectedHome.users.size(); i++) {
            int defaulUserButtonWidth = (int) ViewUtils.dpToPx(getContext(),250);

            // Параметры кнопки без отступов
            LinearLayout.LayoutParams userButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // Заполняем всю доступную ширину
                    LinearLayout.LayoutParams.WRAP_CONTENT); // Высота автоматическая
            userButtonParams.gravity = Gravity.NO_GRAVITY; // Убираем центрирование
            userButtonParams.setMargins(10, 10, 10, 10);

            Profile profile = (Profile) selectedHome.users.get(i);
            ListHomeDeleteCallback userButton = new ListHomeDeleteCallback(this, getContext());
            userButton.setUser(((User) profile));
            // Адаптер прав пользователя
            List<UserRight> rights = UserRight.allRights(userButton.getContext());
            if (userButton.listener == null) {
                userButton.listener = new RightListAdapter(userButton.getContext(), rights);
                userButton.rightSpinner.setAdapter(userButton.listener);
                userButton.listener.getFilter().filter("");
            }
            // Заполнение карточки пользователя
            User userProfile = userButton.user;
            if (userProfile != null) {
                EditText userNameEdit = userButton.nameEdit;
                if (userNameEdit != null) {
                    userNameEdit.setText(userProfile.name);
                }
                ImageButton backgroundButton = userButton.backgroundButton;
                if (backgroundButton != null) {
                    backgroundButton.setBackgroundResource(userButton.selected
                            ? R.drawable.ic_layout_background_select
                            : R.drawable.ic_layout_background);
                }
                if (StringUtils.isNotBlank(userButton.user.passwordHash)) {
                    userButton.passwordSetView.setVisibility(View.VISIBLE);
                    userButton.passwordEmptyView.setVisibility(View.GONE);
                } else {
                    userButton.passwordSetView.setVisibility(View.GONE);
                    userButton.passwordEmptyView.setVisibility(View.VISIBLE);
                }
                int rightIndex = UserRight.indexOf(userButton.user.right);
                // The spinner is moved only for a right that UserRight knows (index not -1), and
                // only when it differs from the current position.
                if (rightIndex != -1 && userButton.rightSpinner.getSelectedItemPosition() != rightIndex) {
                    userButton.selectionCount = 0;
                    userButton.rightSpinner.setSelection(rightIndex, true);
                }
            }
            userContainer.addView(userButton, userButtonParams);
        }

    }

    /**
     * Отправляет XML-файл через системный диалог выбора приложения.
     *
     * @param xmlFile Файл для отправки.
     */
    public void shareXmlFile(File xmlFile) {
        // The content URI authority is the app's package name with ".provider" appended.
        String authority = this.getContext().getApplicationContext().getPackageName() + ".provider";
        Uri uri = FileProvider.getUriForFile(getContext(), authority, xmlFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("xml/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // When no app can receive the share, the user gets a toast instead of an uncaught
            // exception.
            this.startActivity(Intent.createChooser(shareIntent, "Share xml"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Метод возвращает имя файла изображения для текущего дома или имя с пустым UID,
     * если дом не выбран.
     * <p>
     * Использует внутренний формат имени файла: "img_{uid}.png"
     *
     * @return Имя файла изображения
     */
    public final String getImageFileName() {
        // Image names follow img_<uid>.png. refreshSettings looks this name up among the storage
        // files, and M saves the picked picture under it.
        if (selectedHome != null) {
            // Когда дом выбран: возвращаем отформатированное имя файла с UID
            return String.format("img_%s.png", selectedHome.getUid());
        } else {
            // Когда дом не выбран: возвращаем имя файла с пустым UID
            return String.format("img_%s.png", "");
        }
    }

    /**
     * Обрабатывает результат выбора изображения.
     * Если выбрано изображение, сохраняет его и обновляет интерфейс.
     *
     * @param requestCode Код запроса
     * @param resultCode  Код результата
     * @param data        Данные результата
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // Вызов суперкласса
        String imageFileName = getImageFileName();
        // Проверка на успешный результат
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && StringUtils.isNotBlank(imageFileName)) {
            // Request code 1 matches the one used when the picker was started.
            Uri selectedImage = data.getData(); // Получение URI изображения
            // The picked image is saved under the current home's image name, with 200 passed
            // through to saveImageFromUri. On success both panels are redrawn so the new picture
            // shows.
            boolean imageUpload = ExternalStorageUtils.saveImageFromUri(this.getContext(), selectedImage, 200, imageFileName);
            if (imageUpload) {
                refreshCenter();
                refreshSettings();

            } else {
                Toast.makeText(this.getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.error_file_copy), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     *  Открывает диалог выбора XML-файла
     *
     * @param buttonTag  тэг нажатой кнопки.
     * **/
    public void openXmlDialog(String buttonTag) {
        // Reset on every open, so an older choice is not reused.
        pendingFilePath = null;
        FileChooserDialog dialog = new FileChooserDialog();
// Создание и настройка аргументов для диалогового окна
        Bundle args = new Bundle();
        // The chooser opens at the last path stored in settings. buttonId comes back unchanged in
        // onDialogResult and decides between update and import.
        args.putString("path",AppSelection.getInstance().settings.pathEndOpen);
        args.putString("buttonId", buttonTag);
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), "dialogDir");
    }

    @Override
    public void onDialogResult(DialogFragment dialog, String buttonId, String pathEnd, String currentPath, String filePath) {
        if (StringUtils.isNotBlank(filePath)) {

            // The file is loaded from pathEnd; filePath is only checked for being non-blank.
            pendingFilePath = pathEnd;
            // Only the exact tag "ibUpdateXml" selects update mode. Any other tag, including
            // "ibImportXml", is handled as import.
            boolean updateFlag = "ibUpdateXml".equals(buttonId);


            //Загрузка файла
            String selectedHomeUid = selectedHome != null ? selectedHome.uid : null;
            String selectedHomeName = selectedHome != null ? selectedHome.name : null;
            try {
                HomeList fileHomeList = new HomeList();
                // Загрузка данных из файла.
                ExternalStorageUtils.loadDataFromSd(this.getContext(), pendingFilePath, fileHomeList);
                //Обработка загрузки
                if (selectedHomeUid != null) {
                    int fileHomeIndex=  fileHomeList.indexOfUid(selectedHomeUid);
                    int currentHomeIndex= ((MainActivity) this.getActivity()).homeList.indexOfUid(selectedHomeUid);
                    if (updateFlag) {
                        // In update mode the selected uid must exist both in the file and in the
                        // current list. Otherwise nothing changes and a toast reports the uid as
                        // not found.
                        if (currentHomeIndex != -1 && fileHomeIndex != -1) {
                            //замена и сохранение в файл
                            Profile fileHome = (Profile) fileHomeList.get(fileHomeIndex);
                            replaceHome((Home) fileHome, currentHomeIndex);

                        } else {
                            Toast.makeText(this.getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.error_not_found_uid), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // In import mode the file must hold exactly one home. That home takes over
                        // the selected home's uid and name, so it replaces that home in place. A
                        // file with zero or several homes only shows an error toast.
                        if (fileHomeList.size() == 1) {
                            ((Home) fileHomeList.get(DEFAULT_INDEX)).uid = selectedHomeUid;
                            ((Home) fileHomeList.get(DEFAULT_INDEX)).name = selectedHomeName;
                            Profile fileHome = (Profile) fileHomeList.get(DEFAULT_INDEX);
                            replaceHome((Home) fileHome, currentHomeIndex);
                        } else {
                            Toast.makeText(this.getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.error_found_any_uid), Toast.LENGTH_SHORT).show();
                        }
                    }
                    Log.d("listHome", " \n" + fileHomeList.toString());
                }
            } catch (Exception e) {
                // Any exception from loading or replacing ends here and is shown as a toast with
                // the path and the exception message.
                e.printStackTrace();
                Toast.makeText(this.getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.error_load_file) + ": " + pendingFilePath + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A blank filePath means no file was picked.
            Toast.makeText(this.getContext(), StringUtils.getStringOrEmpty(getContext(), R.string.no_select_file), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {

    }

    // Подтверждение удаления дома
    @Override
    public void onDeleteConfirmed(DialogFragment dialog) {
        // Логика удаления дома
        ArrayList<Profile> homeList = ((MainActivity) this.getActivity()).homeList;

        // Nothing happens unless a delete was requested. Only the first home with a matching uid
        // is removed, and the loop stops right after, so removing inside the index loop skips
        // nothing.
        if (homeList != null && pendingDeleteUid != null) {
            for (int i = 0; i < homeList.size(); i++) {
                String profileUid = homeList.get(i).uid;
                if (profileUid.equals(pendingDeleteUid)) {
                    homeList.remove(i);
                    pendingDeleteUid = null;
                    selectedHome = null;
                    selectedUid = null;
                    //после динамического обновления
                    if (listener != null) {
                        // The cleared selection (null) is reported before the list change.
                        listener.onHomeSelected(null);
                    }
                    //после динамического обновления дерева
                    if (listener != null) {
                        listener.onHomeListChanged();
                    }
                    refreshCenter();
                    refreshSettings();
                    break;
                }
            }
        }

    }

    /**
     * Сбрасывает выбор при нажатии.
     * <p>
     * Логика работы:
     * 1. При касании любой области убирает выделение с выбранного дома
     * 2. Инициирует обновление центрального и правого контейнеров
     * 3. Возвращает false, так как событие должно распространяться дальше
     */
    private View.OnTouchListener touchNoSelectListener = new View.OnTouchListener() {

        // This fires for every touch event, but only the first one with a home selected does work;
        // later ones find nothing selected. Returning false leaves the event to the view's normal
        // handling.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Проверяем, был ли выбран дом
            if (selectedHome != null) {
                // Сбрасываем выбор дома
                selectedUid = null;
                selectedHome = null; // cброс выбранного дома  при нажатии на пустое пространство
                refreshCenter();    // обновление интерфейса
                refreshSettings();  // после сброса выбора
            }
            // Возвращаем false, чтобы позволить дальнейшую обработку события обработчику
            return false;
        }
    };

    /**
     * Этот интерфейс определяет контракт для взаимодействия между {@link ListHomeFragment} и хост-активностью. Активность должна реализовать этот интерфейс, чтобы получать уведомления о событиях фрагмента.
     *
     * @see ListHomeFragment
     */
    public interface HomeFragmentListener {
        /**
         * Вызывается кнопкой справки списка домов.
         *
         * @param uid            Якорь раздела справки.
         * @param deviceTypeCode Первый числовой параметр.
         * @param channelCount   Второй числовой параметр.
         */
        void onControllerChosen(String uid, Integer deviceTypeCode, Integer channelCount);

        /**
         * Вызывается при выборе дома; null — при сбросе выбора.
         *
         * @param profile Объект Home, представляющий выбранный дом.
         */
        void onHomeSelected(Home profile);

        /**
         * Вызывается после переключения панели инструментов.
         *
         * @param newUid Текущая тема.
         */
        void onUidChanged(String newUid);

        /**
         * Вызывается, когда список домов изменяется.
         */
        void onHomeListChanged();
    }


}
