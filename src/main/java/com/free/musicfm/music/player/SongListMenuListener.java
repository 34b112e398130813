/*
 * Binds a list row's two actions to the player and to the song menu. All rows share the one
 * musicList, so a tap hands that whole list to PlayerManager and the row's position picks the
 * track. The overflow opens MusicMenuDialog2, whose add-to-playlist branch opens PlaylistDialog
 * and, for a new name, NameInputDialog. Each write to OfflineDatabase is followed by an
 * EventTracker call, and the library screen reloads when it gets that call.
 */
package com.free.musicfm.music.player;

import app.data.OfflineDatabase;
import app.dialog.MusicMenuDialog2;
import app.dialog.NameInputDialog;
import app.dialog.PlaylistDialog;
import app.model.Slide;
import app.music.player.PlayerManager;
import app.music.util.DownloadHelper;
import app.music.util.IntentUtil;
import app.player.adapter.MusicMenuListener;
import app.util.event.EventTracker;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;
import com.free.musicfm.music.player.base.BaseActivity;

import java.util.ArrayList;

/**
 * Rows of the ranking and song-list screens: a tap plays the loaded list from that row, the
 * overflow icon opens the share / add to playlist / download menu.
 */
public class SongListMenuListener implements MusicMenuListener {
    public final BaseActivity activity;
    public final ArrayList<Music> musicList;

    public SongListMenuListener(BaseActivity activity, ArrayList<Music> musicList) {
        this.activity = activity;
        this.musicList = musicList;
    }

    @Override
    public void playMusic(int position, Music music) {
        // The whole list replaces the player's playlist before playAt, so position must index
        // musicList exactly as the rows show it; a list that differs from the rows would start
        // another song.
        PlayerManager.getInstance().setPlaylist(musicList, false);
        PlayerManager.getInstance().playAt(position);
    }

    @Override
    public void onItemClick(int position, final Music music) {
        MusicMenuDialog2 dialog = new MusicMenuDialog2(activity);
        dialog.setListener(new MusicMenuDialog2.MenuActionListener() {
            @Override
            public void onShare() {
                IntentUtil.shareApp(App.getInstance());
            }

            @Override
            public void onAddToPlaylist() {
                PlaylistDialog dialog = new PlaylistDialog(activity);
                dialog.setListener(new PlaylistDialog.PlaylistPickerListener() {
                    @Override
                    public void onCreateNew() {
                        NameInputDialog dialog = new NameInputDialog(activity);
                        dialog.setListener(new NameInputDialog.TextInputListener() {
                            @Override
                            public void onTextInput(String text) {
                                // An empty name only shows the no_empty toast; nothing is written
                                // or tracked.
                                if (IntentUtil.isEmpty(text)) {
                                    activity.showToast(R.string.no_empty);
                                    return;
                                }
                                OfflineDatabase.getInstance().addCollectMenu(App.getInstance(), text);
                                // Tracked after the insert, so a listener that reloads on this
                                // event already finds the new playlist.
                                EventTracker.getInstance().trackNewPlaylist();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onAddToDefault() {
                        // The fixed id is the default playlist, the one the favourites row fills,
                        // so the song goes there and not to a picked playlist.
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), "0000000000000000", music);
                        EventTracker.getInstance().trackAddToDefault();
                    }

                    @Override
                    public void onPick(Slide playlist) {
                        OfflineDatabase.getInstance().addCollectMusic(App.getInstance(), playlist.id, music);
                        EventTracker.getInstance().trackAddToPlaylist(playlist.id);
                    }
                });
                dialog.show();
            }

            @Override
            public void onDownload() {
                // The scheme check lowercases first, so an upper-case "HTTP" url passes as well.
                try {
                    // Only http(s) sources are downloaded; a null url ends in the catch.
                    if (!music.url.toLowerCase().startsWith("http")) {
                        return;
                    }
                    DownloadHelper.downloadMusic(activity, music);
                    // The toast appears only when downloadMusic returned normally; a
                    // NullPointerException thrown inside it skips the toast and is only printed.
                    activity.showToast(R.string.add_download);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
