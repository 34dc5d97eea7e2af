/*
 * Holds a fixed table of eight integer ids in one public shared array.
 */
package app.attrids;

public final class AttrIds
{
    public final static int[] attrIds = {
        2130903186, 2130903187, 2130903188, 2130903189,
        2130903190, 2130903191, 2130903192, 2130903193
    };
}
