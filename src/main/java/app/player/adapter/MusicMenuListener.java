package app.player.adapter;

import com.android.process.player.Music;

/**
 * Redeclares onItemClick for Music. Adapters cast to this type for overflow-menu clicks.
 */
public interface MusicMenuListener extends ItemClickListener<Music> {
    void onItemClick(int position, Music music);
}
