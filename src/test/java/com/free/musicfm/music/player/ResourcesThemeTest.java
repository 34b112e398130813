/*
 * Inflates the app's layouts in Robolectric and checks what the running code depends on: that
 * every layout inflates, that selected ids resolve to the expected view classes, that two player
 * icons change drawable when selected, and that the splash is the launcher activity. All inflation
 * shares one themed context, so a layout that reads a theme attribute AppTheme lacks, or names a
 * view class that cannot be built, throws and fails the first test.
 */
package com.free.musicfm.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;
import com.free.musicfm.music.player.view.flowLayout.TagFlowLayout;
import com.free.musicfm.music.player.view.lrc.LrcView;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResourcesThemeTest {

    /**
     * Every inflation goes through this wrapper, so theme attributes in the layouts resolve
     * against R.style.AppTheme, whatever theme the application context itself carries.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        // A throwaway FrameLayout parent with attachToRoot false lets the root's layout_
        // attributes be read against a parent while the layout's own root view is returned, not
        // the parent.
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    @Test
    public void everyLayoutInflatesWithTheViewClassesTheCodeCasts() throws Exception {
        // The folder path is relative to the working directory, so the test must run from the
        // module folder; elsewhere list() returns null and the loop throws NullPointerException.
        for (String file : new File("src/main/res/layout").list()) {
            // Maps a file name to its generated id by reflection, e.g. activity_main.xml gives the
            // static field R.layout.activity_main; a file with no such field throws
            // NoSuchFieldException.
            inflate(R.layout.class.getField(file.replace(".xml", "")).getInt(null));
        }
        // The spot checks below also catch a missing id: findViewById then gives null, and null
        // instanceof anything is false.
        View main = inflate(R.layout.activity_main);
        assertTrue(main.findViewById(R.id.bottomMenu) instanceof BottomMenu);
        assertTrue(main.findViewById(R.id.viewPager) instanceof ViewPager);
        assertTrue(main.findViewById(R.id.bannerContainer) instanceof LinearLayout);
        View player = inflate(R.layout.activity_player);
        assertTrue(player.findViewById(R.id.lrcView) instanceof LrcView);
        // The lyrics view must already be GONE straight from the layout XML, before any activity
        // code runs.
        assertEquals(View.GONE, player.findViewById(R.id.lrcView).getVisibility());
        assertTrue(player.findViewById(R.id.layoutAni) instanceof FrameLayout);
        assertTrue(inflate(R.layout.activity_recommend).findViewById(R.id.appBarLayout) instanceof AppBarLayout);
        assertTrue(inflate(R.layout.fragment_search).findViewById(R.id.flowLayout) instanceof TagFlowLayout);
        // The same id rootView is a LinearLayout in one item layout and a RelativeLayout in the
        // other, so each is checked in its own layout.
        assertTrue(inflate(R.layout.layout_dis_rank_item).findViewById(R.id.rootView) instanceof LinearLayout);
        assertTrue(inflate(R.layout.layout_dis_daily_item).findViewById(R.id.rootView) instanceof RelativeLayout);
    }

    @Test
    public void selectedStatesShowDifferentArt() {
        // getCurrent gives the child drawable a state list picks for the view's present state, and
        // setSelected(true) refreshes that state; assertNotSame compares identity, so a drawable
        // that is not a state list, or lists no selected state, returns the same object and fails.
        View player = inflate(R.layout.activity_player);
        for (int id : new int[]{R.id.playState, R.id.heart}) {
            ImageView view = player.findViewById(id);
            Object normal = view.getDrawable().getCurrent();
            view.setSelected(true);
            assertNotSame(normal, view.getDrawable().getCurrent());
        }
    }

    @Test
    public void splashIsTheLauncher() {
        // getLaunchIntentForPackage gives null when the manifest marks no MAIN/LAUNCHER activity,
        // and the next line then throws NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
    }
}
