/*
 * Holds a fixed table of nine integer ids in one public shared array.
 */
package app.iconids;

public final class IconIds
{
    public final static int[] iconIds = {
        2130903106, 2130903108, 2130903109, 2130903144,
        2130903248, 2130903467, 2130903487, 2130903488,
        2130903511
    };
}
