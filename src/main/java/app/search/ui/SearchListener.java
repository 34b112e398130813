/*
 * Callbacks that SearchPanel raises for clearing, typing, keyboard submits, picked keywords and
 * song-menu taps; SearchFragment implements them.
 */
package app.search.ui;

import com.android.process.player.Music;

public interface SearchListener {

    /**
     * 清空搜索框事件回调
     */
    void onClear();

    /**
     * 关键字搜索事件回调
     */
    void onSearch(String keyword);

    /**
     * 输入文字改变事件回调
     */
    void onInput(String keyword);

    /**
     * 搜索点击Enter事件回调
     */
    void onSubmit(String keyword);

    /**
     * 歌曲菜单点击事件回调
     */
    void onMenuClick(Music music);
}
