/** SKELETON: the car table. */
public final class TierTable {
    public static int[][] entries = new int[7][];

    public final String getName(int item) {
        return "";
    }

    public final int getStat(int item, int stat) {
        return 0;
    }

    public final LevelModel getModel(int item, float angle) {
        return null;
    }
}
