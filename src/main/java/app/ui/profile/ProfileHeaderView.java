/*
 * Holds the profile tab's header views and lets the fragment switch them. bindViews looks them up
 * and points their clicks at the fragment's listener; the setters then flip button selection, the
 * play tag rotation, and the signed-in or signed-out layout. Until bindViews runs each field is
 * null; most setters check for null, and the animation methods catch the NullPointerException
 * instead.
 */
package app.ui.profile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.music.util.image.ImageLoader;
import app.ui.callback.FragmentContract;

import com.free.musicfm.music.player.R;

public class ProfileHeaderView implements FragmentContract {
    public LinearLayout preLoginLayout;
    public LinearLayout loggedLayout;
    public ImageView coverView;
    public TextView titleView;
    public ImageView headSetButton;
    public ImageView lockScreenButton;
    public TextView cacheClearButton;
    public TextView exitLoginButton;
    public ImageView playTagView;

    @Override
    public void bindViews(View rootView, View.OnClickListener listener) {
        preLoginLayout = rootView.findViewById(R.id.layoutPreLogin);
        loggedLayout = rootView.findViewById(R.id.layoutLogged);
        coverView = rootView.findViewById(R.id.cover);
        titleView = rootView.findViewById(R.id.title);

        headSetButton = rootView.findViewById(R.id.headSet);
        lockScreenButton = rootView.findViewById(R.id.lockScreen);

        cacheClearButton = rootView.findViewById(R.id.cacheClear);
        exitLoginButton = rootView.findViewById(R.id.exitLogin);

        playTagView = rootView.findViewById(R.id.playTag);

        rootView.findViewById(R.id.facebookLogin).setOnClickListener(listener);
        rootView.findViewById(R.id.twitterLogin).setOnClickListener(listener);
        rootView.findViewById(R.id.googleLogin).setOnClickListener(listener);
        headSetButton.setOnClickListener(listener);
        lockScreenButton.setOnClickListener(listener);
        cacheClearButton.setOnClickListener(listener);
        rootView.findViewById(R.id.feedback).setOnClickListener(listener);
        rootView.findViewById(R.id.update).setOnClickListener(listener);
        exitLoginButton.setOnClickListener(listener);
        playTagView.setOnClickListener(listener);

    }



    public void setLockScreenSelected(boolean selected) {
        if (null != lockScreenButton)
            lockScreenButton.setSelected(selected);
    }

    /**
     * The first play loads and attaches the rotation, later plays restart it, and stop cancels it;
     * stopping before any animation was attached dereferences null, and the empty catch ignores
     * it.
     */
    public void setPlaying(boolean playing) {
        try {
            if (null != playTagView) {
                playTagView.setSelected(playing);
                if (playing) {
                    if (null == playTagView.getAnimation()) {
                        Animation rotate = AnimationUtils.loadAnimation(playTagView.getContext(),
                                R.anim.tag_rorate_anim);
                        playTagView.startAnimation(rotate);
                        playTagView.getAnimation().start();
                    } else
                        playTagView.getAnimation().start();
                } else {
                    playTagView.getAnimation().cancel();
                }
            }
        } catch (NullPointerException ex) {
        }
    }

    @Override
    public void release() {
        try {
            if (null != playTagView.getAnimation()) {
                playTagView.getAnimation().cancel();
                playTagView.clearAnimation();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void setHeadSetSelected(boolean selected) {
        if (null != headSetButton)
            headSetButton.setSelected(selected);
    }

    /**
     * Two nulls select the signed-out layout: sign-in block shown, logged-in block and sign-out
     * button hidden. Any other pair shows the logged-in block with the name and an image loaded
     * from url through ImageLoader, so a null name with a non-null url still counts as signed in;
     * T is left open so the caller can pass whatever url type it holds.
     */
    public <T> void setUserInfo(String name, T url) {
        if (name == null && url == null) {
            if (preLoginLayout != null)
                preLoginLayout.setVisibility(View.VISIBLE);
            if (exitLoginButton != null)
                exitLoginButton.setVisibility(View.GONE);
            if (loggedLayout != null)
                loggedLayout.setVisibility(View.GONE);
        } else {
            if (preLoginLayout != null)
                preLoginLayout.setVisibility(View.GONE);
            if (titleView != null)
                titleView.setText(name);
            // coverView is used without a null check, so the signed-in branch needs bindViews to
            // have run.
            ImageLoader.load(coverView.getContext(), url, coverView);
            if (loggedLayout != null)
                loggedLayout.setVisibility(View.VISIBLE);
            if (exitLoginButton != null)
                exitLoginButton.setVisibility(View.VISIBLE);
        }
    }
}
