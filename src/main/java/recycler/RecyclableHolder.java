package recycler;

/** A list holder that is told when its view is rebound (reset) or thrown away (release). */
public interface RecyclableHolder {
    void reset();

    void release();
}
