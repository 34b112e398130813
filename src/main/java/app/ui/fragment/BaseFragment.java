/*
 * Base for fragments that build their view once and keep it when the view is recreated.
 * onCreateView calls the subclass's initView, which must set rootView, and then loadData, but only
 * while rootView is null; later calls return the same view. Empty playback callbacks let
 * subclasses override only the events they need, and helpers show short toasts or open the player
 * screen.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.process.player.Music;
import com.free.musicfm.music.player.PlayerActivity;

import app.music.player.PlayerManager;
import app.music.util.event.EventBusHelper;

public abstract class BaseFragment extends Fragment implements EventBusHelper.PlaybackListener {
    public View rootView;

    public abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void loadData();

    public void showToast(int strId) {
        Toast.makeText(getContext(), strId,Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String str) {
        Toast.makeText(getContext(), str,Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the player screen only when PlayerManager reports a current song.
     */
    public void openPlayer() {
        if (PlayerManager.getInstance().getCurrentMusic() != null) {
            startActivity(new Intent(getContext(), PlayerActivity.class));
        }
    }

    @Override
    public void onMusicChanged(Music currentMusic) {
    }

    @Override
    public void onStateChanged(String msg) {
    }

    @Override
    public void onProgress(int duration, int position) {
    }

    // The view is built once and reused; on reuse it is detached from its old parent.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            initView(inflater, container, savedInstanceState);
            loadData();
        } else {
            // The kept view must be detached before it is returned again, because a view can have
            // only one parent.
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
