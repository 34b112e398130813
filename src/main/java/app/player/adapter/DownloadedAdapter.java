/*
 * Lists downloaded songs with cover, title and artist, and tints the row of the song that is
 * playing. While attached to a RecyclerView it has a playback listener on the event bus. That
 * listener records each song change and schedules a full redraw on the main handler 50 ms later.
 * Each row is bound inside a try block, so an exception is printed and binding of that row stops.
 * Row and overflow taps go to the listener as a MusicMenuListener.
 */
package app.player.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.PlayerManager;
import app.music.util.MainHandler;
import app.music.util.image.ImageLoader;
import app.music.util.event.EventBusHelper;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;

import java.util.ArrayList;

public final class DownloadedAdapter extends SelectableAdapter<Music> {

    /**
     * Starts as the player's current song and changes only through song-change events.
     */
    public Music playingMusic = null;

    public class DownloadedHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public DownloadedHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            coverView = itemView.findViewById(R.id.cover);
            overflowView = itemView.findViewById(R.id.overFlow);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }

    public EventBusHelper.PlaybackListener playerListener = new EventBusHelper.PlaybackListener() {

        @Override
        public void onStateChanged(String state) {

        }

        @Override
        public void onMusicChanged(Music music) {
            playingMusic = music;
            if (refreshTask != null) {
                // Dropping any pending refresh before posting again means a burst of song changes
                // within 50 ms ends in one notifyDataSetChanged.
                MainHandler.getHandler().removeCallbacks(refreshTask);
                MainHandler.getHandler().postDelayed(refreshTask, 50);
            }
        }

        @Override
        public void onProgress(int duration, int position) {

        }
    };

    /**
     * Kept as a single instance so removeCallbacks can find and cancel it.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public DownloadedAdapter(ArrayList<Music> items, boolean limited) {
        super(items, limited);
        this.playingMusic = PlayerManager.getInstance().getCurrentMusic();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloaded_item, parent, false);
        return new DownloadedHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final Music music = items.get(position);
            final DownloadedHolder holder = (DownloadedHolder) viewHolder;
            holder.titleView.setText(music.title);
            holder.subtitleView.setText(music.artist);
            ImageLoader.load(holder.coverView.getContext(), music.cover, holder.coverView);
            // Tinted only when the ids match and the player's play state equals this exact
            // literal. Otherwise the default colors reset recycled rows.
            if (playingMusic != null && playingMusic.id.equals(music.id) && PlayerManager.getInstance().getPlayState().equals("_music_playing_")) {
                holder.titleView.setTextColor(Color.parseColor("#29f1a3"));
                holder.subtitleView.setTextColor(Color.parseColor("#29f1a3"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs the listener to be a MusicMenuListener. A row tap calls playMusic with
                    // the position captured at bind time.
                    if (onItemClickListener != null) {
                        ((MusicMenuListener) onItemClickListener).playMusic(position, music);
                    }
                }
            });
            holder.overflowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overflow tap reads the holder's layout position when the tap happens,
                    // not the position captured at bind time.
                    if (onItemClickListener != null) {
                        ((MusicMenuListener) onItemClickListener).onItemClick(holder.getLayoutPosition(), music);
                    }
                }
            });
        } catch (Exception e) {
            // The exception is only printed, and no fallback look is written to the row.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the unregister on detach, so playback events reach the adapter only while it
        // is attached.
        EventBusHelper.getInstance().register(playerListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering and cancelling the pending refresh keep a scheduled redraw from running
        // after detach. The base class's detach, called through super, also clears the click
        // listener.
        if (playerListener != null) {
            EventBusHelper.getInstance().unregister(playerListener);
            if (refreshTask != null) {
                MainHandler.getHandler().removeCallbacks(refreshTask);
            }
        }
    }
}
