import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The two-player race: LevelLogic's race on the campaign's first course, its one rival the other
 * phone's car. The BluetoothLink hosts (host true) or joins (false); the countdown starts
 * once the two are linked. Every 100 ms the link sends this car's state and reads the other's,
 * three floats: x, y, travel (course distance). The link's status is drawn over the race.
 */
public class LinkCallback extends LevelLogic {
    private BluetoothLink link = null;
    private boolean host = false;
    private boolean linked = false;
    // The text id of the link's status drawn over the race (0: none); a connected one passes
    private int statusId = 0;
    private float statusTime = 0.0F;
    // The other car as last received: x, y, travel
    private float[] other = null;

    public LinkCallback(GameView view, boolean host) {
        super(view);
        this.host = host;
        // One rival: its slot holds the other phone's car, moved every frame from the link's last
        // reading.
        rivalCount = 1;
        // The link is made only here; restoreScreen calls onEnter again, so a restart keeps this
        // link.
        link = new BluetoothLink(this, host);
    }

    /**
     * Builds the pause menu in place of the title (on a restart it only ends the silent pass) and
     * starts the race, held until linked.
     */
    public void onEnter() {
        gameView.resetSceneAfterTransition();
        MapScreen map = gameView.getActiveMenu();
        levelFile = map.getLevelFile(0);
        dataPath = map.basePath + ".001";
        levelParam = 0;
        startRace();
        // the host starts on the left of the grid, the join on the right where the rival stood
        if (!host) {
            // The car's origin is saved first, since setting it from the rival's would lose it.
            float x = car.getOriginX();
            float y = car.getOriginY();
            car.setOriginEnabled(rivals[0].getOriginX(), rivals[0].getOriginY(), 0.0F, false);
            rivals[0].setOriginPosition(x, y, 0.0F);
        }
        // The race is held in state 23 until linked; update moves it to 25 on the first frame
        // after.
        if (!linked) {
            screenState = 23;
        }
    }

    public void update(float delta) {
        // This is checked before super.update, so the countdown runs in the same frame.
        if (linked && screenState == 23) {
            screenState = 25;
        }
        super.update(delta);
        // onInput replaces other as a whole array, so this local copy sees one complete reading.
        float[] state = other;
        if (state != null) {
            rivals[0].setOriginPosition(state[0], state[1], 0.0F);
            rivals[0].setTravel(state[2]);
        }
        // A connected status clears after 3 s; a status with time 0 stays until another replaces
        // it.
        if (statusTime > 0 && (statusTime -= delta) <= 0) {
            statusId = 0;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (statusId != 0) {
            byte[] text = DisplayConfig.getText(statusId);
            DisplayConfig.mainFont.drawString(g, text, (DisplayConfig.screenWidth - DisplayConfig.mainFont.stringWidth(text)) / 2,
                    DisplayConfig.screenHeight / 2);
        }
    }

    public void notifyStatus(int id) {
        statusId = id;
        statusTime = 0.0F;
        // Only 116 and 117 set linked; any other id, such as the lost link's 115, leaves it as it
        // was.
        if (id == 116 || id == 117) {
            linked = true;
            statusTime = 3.0F;
        }
    }

    public void onOutput(OutputStream out) throws IOException {
        // 12 bytes: three floats of 4 bytes each, sent in one write.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(12);
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeFloat(car.getOriginX());
        data.writeFloat(car.getOriginY());
        data.writeFloat(car.getTravel());
        out.write(bytes.toByteArray());
        out.flush();
    }

    /**
     * Blocks until all 12 bytes arrive; a short stream throws EOFException and other keeps its
     * last value.
     */
    public void onInput(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        float[] state = new float[3];
        for (int i = 0; i < 3; i++) {
            state[i] = data.readFloat();
        }
        other = state;
    }

    /** The link is lost: the other car stays where it was last seen. */
    public void onError() {
        notifyStatus(115);
    }

    /** The pause menu's restart. */
    public void restartRace() {
        gameView.restartLinkRace();
    }

    /** GameView.restartLinkRace: the race anew, on the same link. */
    public void restoreScreen() {
        onEnter();
    }

    /** The stage is left: the link is closed. */
    public void onPause() {
        link.shutdown();
        super.onPause();
    }
}
