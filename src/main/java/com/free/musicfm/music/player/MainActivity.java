/*
 * Hosts the app's main screen: a four-page ViewPager linked to a four-item bottom menu (discovery,
 * library, search, profile). onCreate starts BindService, builds the pager before the menu so the
 * menu can be attached to it, shows a rating dialog at most once through SharedPrefs flags, and
 * registers an alarm whose callback starts TrackService. Each track change is also passed to
 * OfflineDatabase. onDestroy releases ads, image memory, the database, the data cache and the HTTP
 * client.
 */
package com.free.musicfm.music.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ad.BannerAdManager;
import app.ad.InterstitialAdManager;
import app.data.OfflineDatabase;
import app.music.module.client.core.dialog.RatingDialog;
import app.ui.fragment.BaseFragment;
import app.network.HttpClient;
import app.ui.fm.FmFragment;
import app.ui.library.LibraryFragment;
import app.ui.profile.ProfileFragment;
import app.search.ui.SearchFragment;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;
import app.music.util.event.EventBusHelper;
import app.music.core.common.base.view.menu.BottomMenuChangeListener;

import com.android.alarm.AlarmManager;
import com.bumptech.glide.Glide;
import com.android.process.player.Music;
import com.free.musicfm.music.player.base.BaseActivity;
import com.free.musicfm.music.player.player.BindService;
import com.free.musicfm.music.player.player.TrackService;
import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

public class MainActivity extends BaseActivity {
  public BottomMenu    bottomMenu;
  public ViewPager     viewPager;

  public BaseFragment  discoveryFragment = null;
  public BaseFragment  libraryFragment = null;
  public BaseFragment  searchFragment = null;
  public BaseFragment  meFragment = null;
  
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    initViews();

    startService(new Intent(this, BindService.class));

    setupViewPager();
    setupBottomMenu();

    // The detour through page 1 makes the final call a real move to page 0 rather than a repeat of
    // the current page.
    viewPager.setCurrentItem(1);
    viewPager.setCurrentItem(0);

    checkStarPrompt();

    AlarmManager.setAlarmCallback(new AlarmManager.AlarmCallback() {
      @Override public void onAlarm(Context context, int id) {
        startTrackService();
      }
    });
    // Alarm 1000 is cancelled before it is scheduled again, so each onCreate replaces it with a
    // new one.
    AlarmManager.cancelAlarm(1000);
    AlarmManager.scheduleAlarm(this, 1000, 60000L);
  }

  @Override public void onDestroy() {
    EventBusHelper.getInstance().unregister(this);
    if (bottomMenu != null) bottomMenu.reset();
    if (viewPager != null) viewPager.setAdapter(null);
    Glide.get(this).clearMemory();

    BannerAdManager.release();
    InterstitialAdManager.releaseInterstitial();
    super.onDestroy();

    // These shared instances are released after super.onDestroy, once the activity's own teardown
    // has run.
    OfflineDatabase.getInstance().close();
    DataCache.getInstance().release();
    HttpClient.getInstance().release();
  }

  @Override public void onStart() {
    super.onStart();
    EventBusHelper.getInstance().register(this);
    attachBanner();
  }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The base class's handling runs first; then the new track is passed to addPlayerMusic
        // with this activity as context.
        OfflineDatabase.getInstance().addPlayerMusic(this, music);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded to the profile fragment, which this activity creates and keeps a
    // reference to.
    if(meFragment != null) meFragment.onActivityResult(requestCode, resultCode, data);
  }

  public final void initViews() {
    bottomMenu = findViewById(R.id.bottomMenu);
    viewPager = findViewById(R.id.viewPager);

    // container is a field inherited from BaseActivity.
    container = findViewById(R.id.bannerContainer);

    // Only the profile and discovery fragments are created here; libraryFragment and
    // searchFragment stay null, so the adapter constructs new ones for pages 1 and 2.
    meFragment = new ProfileFragment();
    discoveryFragment = new FmFragment();
 }

  public final void startTrackService() {
    startService(new Intent(this, TrackService.class));
  }

  public final void setupBottomMenu() {
      BottomMenu.MenuItemConfig fmItem = new BottomMenu.MenuItemConfig();
      fmItem.setImageResource(R.drawable.ic_menu_fm);
      fmItem.setText(R.string.menu_discovery);
      fmItem.setTextColor(R.color.co_bottom_menu);
      fmItem.setTextSize(9.0F);
      fmItem.build();
      bottomMenu.addItem(fmItem);
      BottomMenu.MenuItemConfig libraryItem = new BottomMenu.MenuItemConfig();
      libraryItem.setImageResource(R.drawable.ic_menu_library);
      libraryItem.setText(R.string.menu_library);
      libraryItem.setTextColor(R.color.co_bottom_menu);
      libraryItem.setTextSize(9.0F);
      libraryItem.build();
      bottomMenu.addItem(libraryItem);
      BottomMenu.MenuItemConfig searchItem = new BottomMenu.MenuItemConfig();
      searchItem.setImageResource(R.drawable.ic_menu_search);
      searchItem.setText(R.string.menu_search);
      searchItem.setTextColor(R.color.co_bottom_menu);
      searchItem.setTextSize(9.0F);
      searchItem.build();
      bottomMenu.addItem(searchItem);
      BottomMenu.MenuItemConfig meItem = new BottomMenu.MenuItemConfig();
      meItem.setImageResource(R.drawable.ic_menu_self);
      meItem.setText(R.string.menu_me);
      meItem.setTextColor(R.color.co_bottom_menu);
      meItem.setTextSize(9.0F);
      meItem.build();
      bottomMenu.addItem(meItem);
      // Items are added in pager order, so menu index 0-3 matches pages 0-3.
      bottomMenu.setViewPager(viewPager);
      bottomMenu.setBottomMenuChangeListener(new BottomMenuChangeListener() {
        @Override public void onItemClick(int selectedPosition) {
          // Passing false switches tabs at once, without a scroll animation.
          viewPager.setCurrentItem(selectedPosition, false);
        }
      });
  }

  public final void setupViewPager() {
    // A limit of 5 covers all three other pages, so all four fragments stay attached after they
    // are created.
    viewPager.setOffscreenPageLimit(5);
    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override public int getCount() {
        return 4;
      }

      @Override public Fragment getItem(int position) {
        switch (position) {
            case 0:
              return discoveryFragment == null ? new FmFragment() : discoveryFragment;
            case 1:
              return libraryFragment == null ? new LibraryFragment() : libraryFragment;
            case 2:
              return searchFragment == null ? new SearchFragment() : searchFragment;
            case 3:
              return meFragment == null ? new ProfileFragment() : meFragment;
            // Positions outside 0-3 fall back to the discovery fragment.
            default:
              return discoveryFragment == null ? new FmFragment() : discoveryFragment;
        }
      }
    });
  }

  public final void checkStarPrompt() {
    // Both keys default to true. The first call only clears "parse_star"; a later call shows the
    // dialog while "star_parse" is still true and then clears it, so the dialog appears at most
    // once, starting with the second call.
    if(SharedPrefs.getBoolean(this, "parse_star", true)) {
      SharedPrefs.putValue(this, "parse_star", false);
    } else {
      if(SharedPrefs.getBoolean(this, "star_parse", true)) {
        RatingDialog ratingDialog = new RatingDialog(this);
        ratingDialog.show();
        SharedPrefs.putValue(this, "star_parse", false);
      }
    }
  }

}
