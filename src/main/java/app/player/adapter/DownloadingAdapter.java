/*
 * Lists songs being downloaded with cover, title, a progress bar, a percent label and a state icon
 * that restarts, pauses or starts the download. For each row it looks up the FileDownloader record
 * by the song's url. From that record it sets the icon, the tap action and the progress. When no
 * record is found, the row falls back to an unselected icon, no tap action and 0%.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.music.util.image.ImageLoader;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;

import java.util.ArrayList;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Status;

public final class DownloadingAdapter extends SelectableAdapter<Music> {

    public DownloadingAdapter(ArrayList<Music> items, boolean limited) {
        super(items, limited);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloading_item, parent, false);
        return new DownloadingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            final DownloadingHolder holder = (DownloadingHolder) viewHolder;
            final Music music = items.get(position);
            holder.titleView.setText(music.title);
            ImageLoader.load(holder.coverView.getContext(), music.cover, holder.coverView);
            //进度条
            try {
                // A null result throws NullPointerException on the next line. The inner catch
                // absorbs it and resets the row, so it keeps no state, click handler or progress of
                // the item it showed before.
                final DownloadFileInfo info = FileDownloader.getDownloadFile(music.url);
                // The icon is selected while the status is below DOWNLOAD_STATUS_COMPLETED or
                // equals 9, and unselected for every other status.
                if (info.getStatus() < Status.DOWNLOAD_STATUS_COMPLETED || info.getStatus() == 9) {
                    holder.stateView.setSelected(true);
                } else {
                    holder.stateView.setSelected(false);
                }
                holder.stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is read at tap time from the record fetched at bind. The
                        // branches are tested in order and the first match wins: restart, then
                        // pause, then start. After each action the icon is set directly, without
                        // waiting for a rebind.
                        if (info.getStatus() == Status.DOWNLOAD_STATUS_UNKNOWN || info.getStatus() == Status.DOWNLOAD_STATUS_ERROR || info.getStatus() == Status.DOWNLOAD_STATUS_FILE_NOT_EXIST) {
                            //重新开始下载
                            FileDownloader.reStart(music.url);
                            holder.stateView.setSelected(true);
                        } else if ((info.getStatus() > Status.DOWNLOAD_STATUS_UNKNOWN && info.getStatus() < Status.DOWNLOAD_STATUS_COMPLETED) || info.getStatus() == 9) {
                            FileDownloader.pause(music.url);
                            holder.stateView.setSelected(false);
                        } else if (info.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED || info.getStatus() == Status.DOWNLOAD_STATUS_PAUSED) {
                            FileDownloader.start(music.url);
                            holder.stateView.setSelected(true);
                        }
                    }
                });
                // The bar's max is the file size and its progress is the downloaded size, so the
                // bar needs no scaling of its own.
                int downloadSize = (int) info.getFileSizeLong();
                int curSize = (int) info.getDownloadedSizeLong();
                holder.progressBar.setMax(downloadSize);
                holder.progressBar.setProgress(curSize);
                // Example: 3,000,000 of 12,000,000 bytes gives 100 * 0.25 = 25.0, shown as "25%".
                // The int cast truncates, so 99.9 shows as 99%.
                float progress = 100 * (curSize * 1.0f / downloadSize);
                holder.progressText.setText(((int) progress) + "%");
            } catch (NullPointerException e) {
                e.printStackTrace();
                holder.stateView.setSelected(false);
                holder.stateView.setOnClickListener(null);
                holder.progressBar.setProgress(0);
                holder.progressText.setText("0%");
            }
        } catch (Exception e) {
            // Other failures, such as a wrong holder type or an index outside the list, are
            // printed and leave the row only partly bound.
            e.printStackTrace();
        }
    }

    public class DownloadingHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public ImageView stateView;
        public TextView titleView;
        public TextView progressText;
        public ProgressBar progressBar;

        public DownloadingHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover);
            stateView = itemView.findViewById(R.id.downloadState);
            titleView = itemView.findViewById(R.id.title);
            progressText = itemView.findViewById(R.id.progress);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }
}
