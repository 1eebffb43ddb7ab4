/**
 * The campaign map, read from the data files under basePath.
 */
public final class CampaignMenuScreen extends MapScreen {
    public CampaignMenuScreen(GameView view, String path) {
        super(view);
        basePath = path;
        // Must run before the arrays below, which are sized from the counts it reads.
        load();
        // room for every node revealed at once and every car won
        pendingNodes = new int[getLevelCount()];
        actionQueue = new int[linkCount];
    }
}
