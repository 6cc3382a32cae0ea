/*
 * Shows a camera tile that switches between a saved snapshot and a live web stream, driven by the
 * "isplay" property of its VirtualCamButtonObj. Play sets the flag to "1" and refreshes, so
 * refreshView loads the "http" URL into the WebView and swaps the visible controls. Pause draws
 * the WebView into a bitmap, saves it as img_<uid>.png, sets the flag to "0" and refreshes, so the
 * tile then shows that file and its modified date. The page-finished callback hides the progress
 * bar, and pause reads that bar to decide whether a capture can be taken.
 */
package app.ui.button;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import app.button.VirtualCamButtonObj;
import app.buttons.ButtonObj;
import app.common.BoolUtils;
import app.files.ExternalStorageUtils;
import app.util.DateUtils;
import app.util.StringUtils;
import ui.ViewUtils;

import java.io.File;
import java.util.List;
import java.util.Date;

public class CamButtonView extends ButtonView {
    /**
     * Shown while a stream URL loads and hidden by onPageFinished; pause only captures once it is
     * gone.
     */
    public ProgressBar progressBar;
    public WebView webView;
    public ImageButton webClickButton;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public ImageButton lockButton;
    /**
     * Holds the snapshot's modified date, stays blank when no snapshot exists, or reads "Live"
     * once a playing page finishes; it is visible only when the object's isShowStatus is true.
     */
    public TextView dateText;


    public CamButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_cam_obj_item, this);
        // bindViews runs after the inflate so the views it looks up already exist in this layout.
        bindViews();

        ImageButton iconImageButton = findViewById(R.id.ibtnBackground);

        // WebView и ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ViewUtils.setProgressColor(progressBar, Color.WHITE);

        progressBar.setVisibility(GONE);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true); // Включаем Javascript во вью
        // Wide viewport together with overview mode scales the stream page to fit the tile width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        dateText = (TextView) findViewById(R.id.tvDate);
        webView.setBackgroundColor(Color.BLACK);

        // Чтобы например при переходе по ссылкам WebView не пытался открывать внешний браузер а тутже в приложении открывал
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is read when the page finishes, so "Live" appears only if play is still
                // set at that moment.
                Boolean isplay = StringUtils.parseBooleanOrNull(buttonObj.properties.get("isplay"));
                if (isplay != null && isplay) {
                    dateText.setText("Live");
                }
                if (ViewUtils.isVisible(progressBar.getVisibility())) {
                    progressBar.setVisibility(ViewUtils.toVisibility(false));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webClickButton = findViewById(R.id.ibWebViewClick);
        webClickButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps on the stream overlay go through onButtonClick, so edit and selection mode
                // still work while playing.
                onButtonClick();
            }
        });
        playButton = findViewById(R.id.ibtnPlay);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonObj camObj = getButtonObj();
                // Play only marks the flag. refreshView then shows and loads the stream.
                if (camObj != null && camObj instanceof VirtualCamButtonObj) {
                    camObj.properties.put("isplay", "1");
                }
                refreshView();

            }
        });
        pauseButton = findViewById(R.id.ibtnPause);
        pauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ButtonObj camObj = getButtonObj();
                if (camObj != null && camObj instanceof VirtualCamButtonObj) {
                    // This is the same name refreshView looks for, so a saved capture becomes the
                    // tile image on the next refresh.
                    String fileName = String.format("img_%s.png", camObj.getUid());
                    Integer maxwidth = 500;
                    Bitmap imageBitmap = null;
                    // A visible progress bar means the page has not finished loading, so no
                    // capture is taken and the toast reports no bitmap.
                    boolean isContinue = !ViewUtils.isVisible(progressBar.getVisibility());
                    if (webView != null && webView.getWidth() > 0 && webView.getHeight() > 0 && isContinue) {
                        int captureWidth = webView.getWidth();
                        int captureHeight = webView.getHeight();
                        // In landscape the width comes from the height as h/4 + h in integer math.
                        // For example, a 400 px high view gives 100 + 400 = 500 px wide, while
                        // portrait keeps the view's own size.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            captureHeight = webView.getHeight();
                            captureWidth = captureHeight / 4 + captureHeight;
                        }
                        // RGB_565 stores two bytes per pixel and has no alpha channel.
                        imageBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(imageBitmap);
                        webView.draw(canvas);

                        // Меняем размер если нужно
                        if (maxwidth != null) {
                            // The capture is scaled to a fixed 4:3 size whatever its own aspect:
                            // 500 / 4 * 3 = 375, so each snapshot is 500 by 375 pixels.
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, maxwidth, maxwidth / 4 * 3, false);
                        }

                    }
                    if (imageBitmap != null) {
                        // A null result means nothing was written, and the toast then says so.
                        File imageFile = ExternalStorageUtils.saveBitmap(getContext(), imageBitmap, fileName, 20);
                        String messageFile = "No file create";
                        if (imageFile != null) {
                            messageFile = "File save: " + imageFile.getAbsolutePath();
                        }
                        ViewUtils.showToast(getContext(), messageFile, false);
                    } else {
                        ViewUtils.showToast(getContext(), "No bitmap create", false);

                    }
                    // The flag is cleared even when no bitmap was made, so pause always returns a
                    // camera tile to snapshot mode.
                    camObj.properties.put("isplay", "0");

                }
                // These calls run for any bound object; refreshView hides the WebView because the
                // flag no longer parses as true.
                webView.stopLoading();
                refreshView();
            }
        });
        lockButton = findViewById(R.id.ibLock);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonObj buttonObj = getButtonObj();
                if (buttonObj != null) {
                    if (buttonObj instanceof VirtualCamButtonObj && buttonObj.getHomeObject() != null) {
                        // Reports 255 for this uid through onValueChange, sets the local value to
                        // 255, then calls sendGet before redrawing the icon from the home object's
                        // state.
                        buttonObj.getHomeObject().onValueChange(buttonObj.uid, "255");
                        buttonObj.getHomeObject().setValue(255.0f);
                        buttonObj.getHomeObject().sendGet(buttonObj.uid);
                        updateLockIcon();

                    }
                }
            }
        });
    }

    @Override
    public void onButtonClick() {
        // In edit or selection mode the base handler runs and the stream is
        // left untouched.
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
            return;
        }
        if (buttonObj != null) {
            // The stream is stopped before the uid is handed to the object's child event with the
            // camera navigation id.
            webView.stopLoading();
            buttonObj.onChildEvent(R.id.nav_cam, buttonObj.uid);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Обновить данные и изображения
     */
    @Override
    public void refreshView() {
        ButtonObj buttonObj = getButtonObj();
        if (buttonObj != null && buttonObj instanceof VirtualCamButtonObj) {
            VirtualCamButtonObj camObj = (VirtualCamButtonObj) buttonObj;

            // The date line's visibility follows isShowStatus on every refresh, before the date
            // itself is looked up.
            dateText.setVisibility(ViewUtils.toVisibility(camObj.isShowStatus()));
            String urlString = camObj.properties.get("http");
            String fileSdName = String.format("img_%s.png", camObj.getUid());
            String uid = camObj.getUid();
            dateText.setText("");
            boolean found = false;
            // The listing only decides whether a snapshot exists. Its date comes from the same
            // name under getExternalFilesDir(null), and its image comes from loadBitmap.
            List<String> listSdFiles = ExternalStorageUtils.listSdFiles(getContext());
            for (String fileSd : listSdFiles) {
                if (!fileSd.equals(fileSdName)) {
                    continue;
                }
                // Дата сохранённого снимка
                Context context = getContext();
                Long lastModified = null;
                if (context != null && fileSdName != null) {
                    File externalFilesDir = context.getExternalFilesDir(null);
                    // lastModified stays null only without a context; otherwise it holds
                    // milliseconds since the epoch.
                    lastModified = new File(externalFilesDir, fileSdName).lastModified();
                }
                if (lastModified != null) {
                    String date = DateUtils.formatWithPattern(new Date(lastModified), "dd/MM/yyyy HH:mm");
                    dateText.setText(date);
                }
                Bitmap bitmap = ExternalStorageUtils.loadBitmap(getContext(), fileSdName);
                if (bitmap != null) {
                    iconButton.setImageBitmap(bitmap);
                    Log.i("loadData SD: " + fileSdName, "\u041e\u041a");
                    found = true;
                    break;
                }
                // A listed file that fails to load still counts as found, so the black placeholder
                // below is skipped and the icon keeps its previous image.
                found = true;
            }
            // Without a snapshot the icon is cleared to a plain black background.
            if (!found) {
                StringUtils.lastDigit(uid);
                iconButton.setBackgroundColor(Color.BLACK);
                iconButton.setImageBitmap(null);
            }
            // While "isplay" is set the web view plays the "http" stream, loaded when it is first
            // shown, with its click overlay and pause. Otherwise the snapshot is shown with play.
            boolean play = BoolUtils.isTrue(StringUtils.parseBooleanOrNull(camObj.properties.get("isplay")))
                    && StringUtils.isNotBlank(urlString);
            if (play && !ViewUtils.isVisible(webView.getVisibility())) {
                // The progress bar shown here stays until onPageFinished hides it, and until then
                // pause will not capture.
                progressBar.setVisibility(ViewUtils.toVisibility(true));
                webView.loadUrl(urlString);
            } else if (!play) {
                progressBar.setVisibility(ViewUtils.toVisibility(false));
            }
            // The web view, its overlay and pause are the exact complement of the snapshot icon
            // and play, so only one of the two sets is visible at a time.
            webView.setVisibility(ViewUtils.toVisibility(play));
            webClickButton.setVisibility(ViewUtils.toVisibility(play));
            iconButton.setVisibility(ViewUtils.toVisibility(!play));
            playButton.setVisibility(ViewUtils.toVisibility(!play));
            pauseButton.setVisibility(ViewUtils.toVisibility(play));
            refreshHome();
            updateLockIcon();
        }
        // The base refresh runs for every bound object, including non-camera ones.
        super.refreshView();
    }

    @Override
    public void reset() {
    }


    /**
     * Acts only for a camera object. With a home object, the icon shows open when getState is true
     * and locked otherwise; without one, the lock is hidden.
     */
    public final void updateLockIcon(){
        ButtonObj lockButtonObj = getButtonObj();
        if (lockButtonObj != null) {
            if(lockButtonObj instanceof VirtualCamButtonObj ) {
                if (lockButtonObj.getHomeObject() != null) {
                    lockButton.setImageResource( BoolUtils.isTrue(lockButtonObj.getHomeObject().getState()) ? R.drawable.ic_lock_open_24 : R.drawable.ic_lock_black_24dp);
                    lockButton.setVisibility(View.VISIBLE);
                }else{
                    lockButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
