/*
 * Plain data holder for a chart entry with id, name, picture and subtitle; toString prints each
 * field quoted, so a null shows as 'null'.
 */
package app.model;

public final class Rank {
    public String id;
    public String name;
    public String pic;
    public String subtitle;

    @Override
    public String toString() {
        return "Rank{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
