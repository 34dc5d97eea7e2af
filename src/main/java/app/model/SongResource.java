/*
 * Pairs a title string resource id with a raw audio resource id.
 */
package app.model;

public class SongResource {
    public int titleRes;
    public int rawRes;

    public SongResource(int titleRes, int rawRes) {
        this.titleRes = titleRes;
        this.rawRes = rawRes;
    }
}
