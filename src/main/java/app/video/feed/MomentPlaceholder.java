package app.video.feed;

/**
 * Empty marker class with no fields or methods.
 */
public class MomentPlaceholder {

}
