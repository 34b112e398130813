/*
 * Runs the profile tab: it inflates the layout, binds a ProfileHeaderView to it in loadData, and
 * routes clicks from that header to one onClick switch keyed by view id. Headset and lock-screen
 * choices are kept in SharedPrefs and mirrored onto the header's button selection. The rotating
 * play tag follows playback through an EventBusHelper listener, registered in onActivityCreated
 * and unregistered in onDestroyView, and is also refreshed when the tab's visibility hint changes.
 * Other actions cover a cache wipe behind a confirm dialog, a server version check, a feedback
 * screen, and Google sign-in, whose result returns through onActivityResult.
 */
package app.ui.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.music.player.PlayerManager;
import app.music.util.event.EventBusHelper;
import app.music.util.GoogleSignInHelper;
import app.music.util.IntentUtil;
import app.music.util.SharedPrefs;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.ResultCallback;
import app.music.core.common.lib.dialog.ConfirmDialog;
import app.ui.fragment.BaseFragment;

import com.android.process.player.Music;
import com.free.musicfm.music.player.FeedBackActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.base.App;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in loadData and reused, so it can be null in callbacks that run before loading; each
     * use checks for null.
     */
    public ProfileHeaderView profileView = null;

    /**
     * The update goes through runOnUiThread because it touches views; getActivity() returns null
     * once the fragment is detached, and the resulting NullPointerException is caught, so late
     * events are dropped.
     */
    public EventBusHelper.PlaybackListener playbackListener = new EventBusHelper.PlaybackListener() {
        @Override
        public void onStateChanged(final String state) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Events are ignored while the tab is hidden, where setUserVisibleHint has
                        // already stopped the tag.
                        if (!getUserVisibleHint())
                            return;
                        if (null != profileView) {
                            // Playing is signalled by a state ending in the marker suffix.
                            profileView.setPlaying(state.endsWith("_music_playing_"));
                        }
                    }
                });
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onMusicChanged(Music playingMusic) {
            // nothing to do!
        }

        @Override
        public void onProgress(int duration, int position) {

        }
    };

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that loadData later binds the header to.
        rootView = inflater.inflate(R.layout.fragment_self, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With reverse false this only shows the stored headset value, and the block below does
        // the same for lock screen; both do nothing if profileView does not exist yet.
        toggleHeadSet(false);
        if (null != profileView) {
            boolean lockScreen = SharedPrefs.getBoolean(getContext(), "key_lock_screen", false);
            profileView.setLockScreenSelected(lockScreen);
        }

        // Paired with unregister in onDestroyView.
        EventBusHelper.getInstance().register(playbackListener);
    }

    /**
     * With reverse true, flips the stored key_lock_screen flag and shows the new value; with
     * false, it only shows the stored value. Example: stored false and reverse true shows selected
     * and saves true. When profileView is null nothing is saved.
     */
    public final void toggleLockScreen(boolean reverse) {
        boolean lockScreen = SharedPrefs.getBoolean(getContext(), "key_lock_screen", false);
        if (profileView != null) {
            if (reverse) {
                profileView.setLockScreenSelected(!lockScreen);
                SharedPrefs.putValue(getContext(), "key_lock_screen", !lockScreen);
            } else {
                profileView.setLockScreenSelected(lockScreen);
            }
        }
    }

    /**
     * Same pattern as toggleLockScreen for key_head_set, so a click before the header exists saves
     * nothing.
     */
    public final void toggleHeadSet(boolean reverse) {
        boolean headSet = SharedPrefs.getBoolean(getContext(), "key_head_set", false);
        if (null != profileView) {
            if (reverse) {
                profileView.setHeadSetSelected(!headSet);
                SharedPrefs.putValue(getContext(), "key_head_set", !headSet);
            } else {
                profileView.setHeadSetSelected(headSet);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, including the other login buttons the header also wires to this
        // listener, fall through and do nothing.
        switch (v.getId()) {
            case R.id.headSet:
                toggleHeadSet(true);
                break;
            case R.id.cacheClear:
                clearCache();
                break;
            case R.id.lockScreen:
                toggleLockScreen(true);
                break;
            case R.id.update:
                checkVersion();
                break;
            case R.id.feedback:
                openFeedback();
                break;
            case R.id.playTag:
                openPlayer();
                break;
            case R.id.exitLogin:
                // Passing two nulls resets the header to the signed-out layout before the sign-out
                // itself runs with the application instance.
                if (profileView != null) {
                    profileView.setUserInfo(null, null);
                }
                GoogleSignInHelper.getInstance().signOut(App.getInstance());
                break;
            case R.id.googleLogin:
                // Sign-in is started from this fragment so that its result comes back to
                // onActivityResult.
                GoogleSignInHelper.getInstance().signIn(this);
                break;


        }
    }

    @Override
    public void loadData() {
        if (null == profileView) {
            profileView =  new ProfileHeaderView();
        }
        profileView.bindViews(rootView, this);
    }


    @Override
    public void onDestroyView() {
        if (null != profileView) {
            profileView.release();
        }
        // Unregistering before super keeps playback events away from a torn-down view, and the
        // pending version request is cancelled by its tag.
        EventBusHelper.getInstance().unregister(playbackListener);
        HttpClient.getInstance().cancelByTag("version_check");
        super.onDestroyView();
    }

    /**
     * Any earlier request under the same tag is cancelled first, so only one check is in flight.
     * The dialog appears only when the response's version field is greater than 4; a missing or
     * non-numeric field gives 0 through optInt and shows nothing, and request errors are ignored.
     */
    public final void checkVersion() {
        HttpClient.getInstance().cancelByTag("version_check");
        HttpClient.getInstance().get("http://api.example/Publicapi/getVersion", CommonParams.addCommonParams(null),
                "version_check", new ResultCallback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(final String jsonStr) {
                        try {
                            // getActivity() can be null if the fragment detached while the request
                            // ran; the outer catch drops that case.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        int version = jsonObject.optInt("version");
                                        if (4 < version) {
                                            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                                            confirmDialog.setMessage(R.string.version_check);
                                            confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    IntentUtil.openUrl(getContext(), getContext().getPackageName());
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                            confirmDialog.show();
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException re) {
                                        re.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * After confirmation, empties offline/cache_dir under external storage; the finished toast is
     * shown whatever happened, even when the folder does not exist.
     */
    public void clearCache() throws NullPointerException {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.cache_clear);
        confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), "offline/cache_dir/");
                    if (dir.exists()) {
                        if (dir.isDirectory()) {
                            // the filter deletes each file as it is listed
                            dir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    try {
                                        // File.delete removes files and empty folders only, so
                                        // non-empty subfolders stay; returning false keeps the
                                        // listed array empty.
                                        new File(dir.getAbsolutePath(), name).delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                        } else {
                            try {
                                // When the path is a plain file rather than a folder, that file
                                // itself is removed.
                                dir.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showToast(R.string.cache_clear_finished);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }


    public final void openFeedback() {
        try {
            startActivity(new Intent(getContext(), FeedBackActivity.class));
        } catch (ActivityNotFoundException ex) {
            showToastMessage(getString(R.string.noEmail));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before loadData creates profileView, both branches do nothing.
        if (isVisibleToUser) {
            if (null != profileView) {
                // Here the play state must equal the marker exactly, while the playback listener
                // tests only the suffix. A hidden tab always stops the tag.
                profileView.setPlaying(PlayerManager.getInstance().getPlayState().equals("_music_playing_"));
            }
        } else {
            if (null != profileView) {
                profileView.setPlaying(false);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in request is handled here; super still runs for every request code.
        if (requestCode == GoogleSignInHelper.REQUEST_SIGN_IN) {
            GoogleSignInHelper.getInstance().handleResult(resultCode, requestCode, data, new GoogleSignInHelper.SignInCallback() {
                @Override
                public void onSignIn(GoogleSignInAccount account) {
                    // A null account leaves the header as it was.
                    if (account != null && profileView != null) {
                        profileView.setUserInfo(account.getDisplayName(), account.getPhotoUrl());
                    }
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
