/*
 * Collects a song title and an artist and sends them as a feedback request. onSend checks both
 * fields, shows a loading overlay and adds the two values to the common request parameters. The
 * result callbacks post their work through MainHandler before touching views. Success shows a
 * toast and closes the screen, and failure shows a toast and hides the overlay so the user can
 * send again.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.network.CommonParams;
import app.network.HttpClient;
import app.network.ResultCallback;
import app.music.util.IntentUtil;
import app.music.util.MainHandler;

import com.free.musicfm.music.player.base.BaseActivity;

import java.util.Map;

public class FeedBackActivity extends BaseActivity {
    public EditText songNameView;
    public EditText singerNameView;
    public FrameLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        songNameView = findViewById(R.id.songName);
        singerNameView = findViewById(R.id.singerName);
        loadingLayout = findViewById(R.id.layoutLoading);
        // The overlay starts hidden. Its empty click listener takes taps while it is shown, which
        // blocks the form.
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void onSend(View v) {
        try {
            String songName = songNameView.getText().toString();
            // The title is checked first, so a form with both fields empty shows only the
            // song-name toast.
            if (IntentUtil.isEmpty(songName)) {
                showToast(R.string.song_not_null);
                return;
            }
            String singer = singerNameView.getText().toString();
            if (IntentUtil.isEmpty(singer)) {
                showToast(R.string.singer_not_null);
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            // The common parameters come from CommonParams, given null. The title and artist keys
            // are added on top of them.
            Map<String, String> map = CommonParams.addCommonParams(null);
            map.put("title", songName);
            map.put("artist", singer);
            HttpClient.getInstance().get("http://api.service.example/Publicapi/feedback_song",
                    map, "feedback", new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    MainHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.send_success);
                            // Finishing on success means the overlay is never hidden on this path.
                            FeedBackActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError() {
                    MainHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.send_fail);
                            // The overlay may already be gone once the activity is torn down, so
                            // it is checked for null.
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException while building or sending the request is reported to the user
            // as a failed send.
            showToast(R.string.send_fail);
            e.printStackTrace();
        }
    }
}
