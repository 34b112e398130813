package app.player.adapter;

import com.android.process.player.Music;

/**
 * Row tap plays (playMusic), the overflow icon opens the menu (onItemClick).
 */
public interface MusicMenuListener extends ItemClickListener<Music> {
    void onItemClick(int position, Music music);

    void playMusic(int position, Music music);
}
