/*
 * Lists songs as rows with cover, title and artist, and tints the row of the song that is playing.
 * While attached to a RecyclerView it has a playback listener on the event bus. On each song
 * change that listener stores the new song and schedules a full redraw on the main handler.
 * Limited mode shows at most four rows. Row and overflow taps both go to the click listener, which
 * must be a MusicMenuListener.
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

public final class DailyAdapter extends SelectableAdapter<Music> {

    /**
     * Seeded from the player in the constructor and replaced on each song-change event.
     * onBindViewHolder compares its id with each row's song.
     */
    public Music playingMusic = null;

    public class DailyHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public ImageView overflowView;
        public TextView titleView;
        public TextView subtitleView;

        public DailyHolder(View itemView) {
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
                // Removing the pending refresh before posting again means several song changes
                // within 200 ms end in a single notifyDataSetChanged.
                MainHandler.getHandler().removeCallbacks(refreshTask);
                MainHandler.getHandler().postDelayed(refreshTask, 200);
            }
        }

        @Override
        public void onProgress(int duration, int position) {

        }
    };

    /**
     * Kept as one instance so the same Runnable can be removed from the handler, both when it is
     * rescheduled and on detach.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public DailyAdapter(ArrayList<Music> items, boolean limited) {
        super(items, limited);
        this.playingMusic = PlayerManager.getInstance().getCurrentMusic();
    }

    @Override
    public int getItemCount() {
        // Example: with limited on, 7 items show 4 rows and 3 items show 3 rows. A null list gives
        // 0 in either mode.
        if (limited) {
            if (items == null) {
                return 0;
            }
            if (items.size() >= 4) {
                return 4;
            } else {
                return items.size();
            }
        } else {
            return items == null ? 0 : items.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dis_daily_item, parent, false);
        return new DailyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final Music music = items.get(position);
        final DailyHolder holder = (DailyHolder) viewHolder;
        holder.titleView.setText(music.title);
        holder.subtitleView.setText(music.artist);
        ImageLoader.load(holder.coverView.getContext(), music.cover, holder.coverView);
        // The highlight needs both a matching id and the player's play state to equal this exact
        // literal. Otherwise the default colors apply, which also resets recycled rows.
        if (playingMusic != null && playingMusic.id.equals(music.id) && PlayerManager.getInstance().getPlayState().equals("_music_playing_")) {
            holder.titleView.setTextColor(Color.parseColor("#69edd8"));
            holder.subtitleView.setTextColor(Color.parseColor("#69edd8"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            holder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the listener to be a MusicMenuListener. A row tap calls playMusic
                // with the position captured at bind time.
                if (onItemClickListener != null) {
                    ((MusicMenuListener) onItemClickListener).playMusic(position, music);
                }
            }
        });
        holder.overflowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overflow tap reads the holder's layout position when the tap happens, not at
                // bind time, and passes it to onItemClick.
                if (onItemClickListener != null) {
                    ((MusicMenuListener) onItemClickListener).onItemClick(holder.getLayoutPosition(), music);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the unregister on detach, so the adapter receives playback events only while
        // it is attached.
        EventBusHelper.getInstance().register(playerListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering and then cancelling the pending refresh keeps a scheduled
        // notifyDataSetChanged from running after the adapter has left its list.
        EventBusHelper.getInstance().unregister(playerListener);
        if (refreshTask != null) {
            MainHandler.getHandler().removeCallbacks(refreshTask);
        }
        this.onItemClickListener = null;
    }

}
