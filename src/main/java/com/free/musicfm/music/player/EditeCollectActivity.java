/*
 * Shows the saved playlists from OfflineDatabase in a list where rows can be selected,
 * all-selected, deleted and dragged up or down to reorder. dragCallback passes each move to
 * CollectionAdapter, and it allows long-press dragging only while the adapter is in select mode.
 * onCreate switches that mode on as its last step. The allSelectView label follows the state
 * returned by toggleSelectAll, and a name click can overwrite the label. Opening a playlist hands
 * it to CollectItemActivity through DataCache.
 */
package com.free.musicfm.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.player.adapter.CatalogClickListener;
import app.player.adapter.CollectionAdapter;
import app.data.OfflineDatabase;
import app.model.Slide;
import app.music.util.DataCache;
import app.util.event.EventTracker;

import com.free.musicfm.music.player.utils.MyLinearLayoutManager;

import java.util.ArrayList;

public class EditeCollectActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public TextView backView;
    public TextView allSelectView;
    public CollectionAdapter adapter = null;
    public LinearLayout deleteLayout;
    public ArrayList<Slide> collectList;

    /**
     * Only vertical dragging is allowed. The swipe flags are 0, so onSwiped is never needed.
     */
    public ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (adapter != null) {
                // Returning true tells ItemTouchHelper the move is done, even when there is no
                // adapter to reorder.
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition(), EditeCollectActivity.this);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Checked at each long press. Before the adapter exists, or outside select mode, rows
            // can't be dragged.
            return adapter != null && adapter.getSelectMode();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edite_collect);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen is tracked as a new-playlist event before the activity
                // finishes.
                EventTracker.getInstance().trackNewPlaylist();
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        collectList = OfflineDatabase.getInstance().getCollectMenus(this);
        deleteLayout = findViewById(R.id.delete_lay);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // After deleting, nothing is selected, so the label goes back to offering
                    // select-all.
                    adapter.deleteSelected();
                    allSelectView.setText(getResources().getString(R.string.all_select));
                }
            }
        });

        allSelectView = findViewById(R.id.all_select);
        allSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // toggleSelectAll returns the new state. True means everything is now
                    // selected, so the label offers to deselect.
                    if(adapter.toggleSelectAll()) {
                        allSelectView.setText(getResources().getString(R.string.all_not_select));
                    } else {
                        allSelectView.setText(getResources().getString(R.string.all_select));
                    }
                }
            }
        });
        adapter = new CollectionAdapter(collectList, false);
        adapter.setOnItemClickListener(new CatalogClickListener() {
            @Override
            public void onItemClick(int position, Slide slide) {
                // In select mode a click doesn't open the playlist. Nothing in this class turns
                // select mode off after onCreate.
                if (adapter.getSelectMode()) {
                    return;
                }
                // The playlist is handed over through DataCache, not through the intent.
                DataCache.getInstance().setSelected(slide);
                Intent intent = new Intent(recyclerView.getContext(), CollectItemActivity.class);
                recyclerView.getContext().startActivity(intent);
            }

            @Override
            public void onNameClick(String name) {
                // The clicked name replaces the select-all label's text.
                allSelectView.setText(name);
            }
        });

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);
        // Select mode is switched on last, after the drag helper is attached, which enables
        // long-press dragging.
        adapter.setSelectMode(true);
    }
}
