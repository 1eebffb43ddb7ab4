import javax.microedition.lcdui.Image;

/**
 * The car table: one entry a car (items 0..6), its four stats (speed, acceleration, grip, armour)
 * each from 1 to 6. Item 1 is the car a new player has; the others are won in boss races.
 */
public final class TierTable {
    public static int[][] entries = {
        { 3, 4, 3, 2 },
        { 2, 2, 3, 3 },
        { 3, 3, 4, 3 },
        { 4, 4, 3, 3 },
        { 6, 5, 5, 5 },
        { 4, 3, 4, 4 },
        { 5, 5, 4, 4 },
    };
    private static String[] names = { "Scout", "Rookie", "Mule", "Hawk", "Titan", "Lynx", "Bolt" };
    /**
     * One model a car, made on first use and then kept.
     */
    private LevelModel[] models = new LevelModel[entries.length];

    public final String getName(int item) {
        // item must be 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
        return names[item];
    }

    public final int getStat(int item, int stat) {
        return entries[item][stat];
    }

    /** The car's model, made once; the caller's transform turns it, so angle changes nothing here. */
    public final LevelModel getModel(int item, float angle) {
        if (models[item] == null) {
            // The model is skinned from a blank 8 by 8 image.
            models[item] = new LevelModel(Image.createImage(8, 8));
        }
        return models[item];
    }
}
