import java.io.InputStream;
import java.io.OutputStream;

/** SKELETON: two-player stage and BluetoothLink callback. */
public class LinkCallback extends LevelLogic {
    public LinkCallback(GameView view, boolean continueMode) {
        super(view);
    }

    public void notifyStatus(int id) {
    }

    public void onOutput(OutputStream out) {
    }

    public void onInput(InputStream in) {
    }

    public void onError() {
    }

    public void finishCallback() {
    }

    public void restoreScreen() {
    }
}
