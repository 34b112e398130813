/*
 * Holds the text, icon, action and url fields of a promotion as public mutable strings, and
 * toString prints all six quoted under a "Cross" label for logging.
 */
package app.model;

// data model class which represents cross promotion
public final class Promotion {
    public String title;
    public String description;
    public String icon;
    public String body;
    public String action;
    public String url;

    @Override
    public String toString() {
        return "Cross{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", body='" + body + '\'' +
                ", action='" + action + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
