/*
 * Tile that plays a video in a VideoView. The constructor attaches a MediaController, gives the
 * view a fixed URI and starts playback once the player reports it is prepared. refreshView shows
 * or hides the status line and the name area from the button object's flags. It then empties and
 * hides statusText and calls update() on the object. reset is overridden to do nothing.
 */
package app.ui.button;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravera.globussmarthouse.R;

import app.buttons.ButtonObj;
import ui.ViewUtils;

public class VideoButton extends ButtonView {
    public LinearLayout statusLine;
    public FrameLayout nameLayout;

    public VideoView videoView;

    @Override
    public void reset() {

    }

    @Override
    public void refreshView() {

        final ButtonObj cameraObject = getButtonObj();

        if (cameraObject != null) {

            // ViewUtils.toVisibility maps each boolean flag to a visibility value for its
            // container.
            statusLine.setVisibility(ViewUtils.toVisibility(cameraObject.isShowStatus()));
            nameLayout.setVisibility(ViewUtils.toVisibility(cameraObject.isShowName()));
            statusText.setText("");
            statusText.setVisibility(ViewUtils.toVisibility(false));

            // update() is called on the ButtonObj itself, whereas the other tiles read a linked
            // home object.
            cameraObject.update();
        }

        super.refreshView();
    }

    public VideoButton(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_video_obj_item, this);
        bindViews();

        // These lookups come after inflate and bindViews in the constructor, because the views
        // exist only once the layout is inflated.
        statusLine = (LinearLayout)findViewById(R.id.llStatus);
        nameLayout = (FrameLayout) findViewById(R.id.flName);
        videoView = (VideoView) findViewById(R.id.videoView);

        // VideoView Part
        try
        {
            final MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);

            Uri uri = Uri.parse("http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4");
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);

        }
        catch (Exception e)
        {
            // If the setup throws, the error is logged and the constructor goes on to attach the
            // prepared listener below.
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Playback starts automatically as soon as preparation completes, without a user tap.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                videoView.start();
            }
        });
    }

}
