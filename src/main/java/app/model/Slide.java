/*
 * Plain data holder for an id, title and picture, with no toString.
 */
package app.model;

public final class Slide {

    public String id;
    public String title;
    public String pic;

}
