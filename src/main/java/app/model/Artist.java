/*
 * Plain data holder for an artist's name and picture, printed field by field by toString.
 */
package app.model;

public final class Artist {
    public String name;
    public String pic;

    @Override
    public String toString() {
        return "Artist{" +
                "name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
