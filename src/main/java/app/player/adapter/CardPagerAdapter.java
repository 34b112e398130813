/*
 * Supplies one inflated card page per Music for a ViewPager and loads each song's cover into the
 * card's image. instantiateItem adds each page view to the container and destroyItem removes it.
 * The page view itself is returned as the page key, so isViewFromObject matches pages by identity.
 */
package app.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.music.util.image.ImageLoader;

import com.android.process.player.Music;
import com.free.musicfm.music.player.R;

import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

    public List<Music> items;

    public CardPagerAdapter(List<Music> items) {
        this.items = items;
    }

    public void setItems(List<Music> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Music> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of an exception.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.cardviewpager_item, container, false);

        ImageView img = view.findViewById(R.id.img_card_item);
        ImageView imgCardPlay = view.findViewById(R.id.img_card_play);

        ImageLoader.load(img.getContext(), items.get(position).cover, img);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
        // setItems rebuilds all pages from the new list.
        return POSITION_NONE;
    }
}
