package app.ui.button;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.button.ExpressionEvaluator;

import com.dravera.globussmarthouse.R;

import app.button.VirtualProgramButtonObj;

public class ProgramButtonView extends ButtonView {
    // Counts the runs, so that only the latest run's timer hides the label.
    private int runs;

    public ProgramButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_program_obj_item, this);
        bindViews();
        ImageButton iconImageButton = findViewById(R.id.ibIconImg);
        iconImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButtonClick();
            }
        });
        ImageButton selectionImageButton = findViewById(R.id.ibtnSelectImg);
        selectionImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This opens the program screen for this button's uid rather than running it.
                if (getButtonObj()!=null && buttonObj!=null){
                    buttonObj.onChildEvent(R.id.nav_program, buttonObj.uid);
                }
            }
        });
        // The status label is hidden until a run, then shown for about 2 seconds.
        statusText.setVisibility(View.GONE);
    }

    /**
     * Unchecked cast: a buttonObj of any other type throws ClassCastException here.
     */
    private VirtualProgramButtonObj getProgramObj() {
        if (buttonObj != null) {
            return (VirtualProgramButtonObj) buttonObj;
        }
        return null;
    }

    @Override
    public void onButtonClick() {
        if (isButtonEnabled() || selectionPossible) {
            super.onButtonClick();
            return;
        }
        statusText.setVisibility(View.VISIBLE);
        VirtualProgramButtonObj programObj = getProgramObj();
        if (programObj != null) {
            if (buttonObj != null) {
                // Order on the same instance: runProgram, then runAllButtons, then release().
                ExpressionEvaluator fragment = new ExpressionEvaluator(getContext());
                programObj.runProgram(fragment, false);
                programObj.runAllButtons();
                fragment.release();
            }
        }
        // A background thread waits 2000 ms, then posts the hide to the main looper, since views
        // may only be touched there. If interrupted, or run again meanwhile, the label stays visible.
        final int run = ++runs;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ждем 2 секунды или любой нужный интервал
                    Thread.sleep(2000);

                    // Скрываем статус в основном потоке
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusText != null && run == runs){
                                statusText.setVisibility(View.GONE);}
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        }).start();

    }
    @Override
    public void refreshView() {
        // The base refresh runs first, and refreshHome only when a program object exists.
        super.refreshView();
        VirtualProgramButtonObj programObj = getProgramObj();
        if (programObj!=null) {
            refreshHome();
        }
    }

}
