/*
 * Plain data holder for a song list's id, name and picture, printed by toString.
 */
package app.model;

public final class SongList {
    public String id;
    public String name;
    public String pic;

    @Override
    public String toString() {
        return "SongList{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
