/*
 * Holds the game's settings, progress and account data as static fields, saves them to one encoded
 * record in a record store, and talks to a server for login and ad content. saveState writes the
 * fields in a fixed order through ByteEncoder into record 1 of store "KORa_1.1.1", and loadState
 * reads them back in exactly that order, so the two must always be changed together. Control
 * values are looked up in controlTable by flipped orientation and tableIndex; row 4 is an editable
 * copy that setTableValue fills and the store keeps. parseAdResponse pulls ad fields out of a text
 * reply, downloads the ad image and saves, while sendLogin posts an encoded payload, parses the
 * reply and queues status commands on CommandQueue. Most setters change memory only, so a later
 * saveState call is needed to keep their values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Every member is static and the class is abstract, so it is used only through the class name and
 * never instantiated.
 */
public abstract class GameSettings {
    /**
     * Digits parsed from the ad reply by parseAdResponse; saved as the last field of the record.
     */
    private static String clientId;
    public static Image adImage;
    public static boolean adLoaded;
    private static String lastText;
    public static boolean trialMode;
    public static int screenState;
    public static int linearFilter;
    public static int nearestFilter;
    public static int textureFilter;
    public static boolean soundOn;
    public static int difficulty;
    public static boolean musicOn;
    public static int level;
    public static int gameSpeed;
    private static boolean hintsOn;
    /**
     * Row of controlTable in use: 0 to 3 select the preset rows, and 4 selects the editable row
     * that setTableValue fills and saveState stores.
     */
    private static int tableIndex;
    /**
     * Indexed as [orientation slot][row][column], with 3 slots, 5 rows and 5 columns;
     * setTableValue and loadState keep row 4 identical in all three slots.
     */
    private static int[][][] controlTable;
    public static final String[] backgroundPaths;
    public static String backgroundImagePath;
    public static int bgColorTop;
    public static int bgColorBottom;
    public static int bgStyle;
    public static float scaleX;
    public static float scaleY;
    /**
     * Kept in memory only; saveState does not write it.
     */
    private static byte direction;
    private static int sessionCount;
    private static int bestScore;
    public static int lives;
    public static boolean tutorialDone;
    private static int speedLevel;
    private static String userName;
    public static boolean unlocked;
    private static boolean paid;
    public static boolean vibration;
    /**
     * Multiplied by 90 in getAngle and getAngleIfEnabled, so 1 means 90 degrees.
     */
    private static int orientation;
    private static int score;
    private static int stage;
    private static int coins;
    public static String clientUrl;
    public static String orderUrl;
    private static String requestUrl;
    public static String adRequestUrl;
    private static int playTime;
    public static String profileName;
    private static String sessionToken;
    private static int accountType;
    private static boolean quickStart;
    private static String playerEmail;
    private static String promoCode;
    private static String shareText;
    private static String adUrl;
    public static String adMessage;
    public static String adText;
    private static String adImageUrl;
    public static String adFailedMessage;
    public static int waitSeconds;
    public static int backgroundIndex;
    private static boolean firstRun;
    public static int tier;
    private static int shopLevel;
    public static boolean adsDisabled;
    /**
     * -1 means no seed yet; saveState or buildRequestPayload fills it on first use and it is then
     * saved, so the same seed goes to the server and survives restarts.
     */
    private static int randomSeed;
    /**
     * Set once by ensureDataLoaded and saved with the rest of the state.
     */
    private static boolean dataLoaded;
    public static byte loginType;
    public static String language;
    public static boolean offline;
    public static float timeLimit;
    public static boolean adsReady;
    public static int centerX;
    public static int quarterWidth;
    public static int screenHeight;
    public static int screenWidth;
    public static int bottomMargin;
    /**
     * Base value that getScaledBaseSpeed scales according to gameSpeed.
     */
    private static float baseSpeed;

    static {
        GameSettings.clientId = "";
        GameSettings.adMessage = "This game is provided to you for free thanks to the help of our sponsors. Thank you for your patience while downloading advertisments.";
        GameSettings.adFailedMessage = "Downloading of ads failed. Please check your internet connection or try it again later.";
        GameSettings.adText = "";
        GameSettings.adUrl = "";
        GameSettings.adImageUrl = "";
        GameSettings.adImage = null;
        GameSettings.adLoaded = false;
        GameSettings.lastText = "";
        GameSettings.trialMode = false;
        GameSettings.timeLimit = 3.0f;
        GameSettings.screenState = 0;
        GameSettings.linearFilter = 209;
        GameSettings.nearestFilter = 210;
        GameSettings.textureFilter = 210;
        GameSettings.soundOn = false;
        GameSettings.difficulty = 1;
        GameSettings.musicOn = false;
        GameSettings.level = 0;
        GameSettings.screenWidth = 512;
        GameSettings.screenHeight = 200;
        // Derived from the default width: 512 / 2 gives 256 here and 512 / 4 gives 128 on the next
        // line; both are computed once and do not follow later changes to screenWidth.
        GameSettings.centerX = GameSettings.screenWidth / 2;
        GameSettings.quarterWidth = GameSettings.screenWidth / 4;
        GameSettings.bottomMargin = 240;
        GameSettings.baseSpeed = 45.0f;
        GameSettings.gameSpeed = 2;
        GameSettings.hintsOn = true;
        GameSettings.tableIndex = 3;
        // Rows 3 and 4 of each slot start out the same; row 4 is overwritten by setTableValue or
        // by a loaded record.
        GameSettings.controlTable = new int[][][] { { { 51, 50, 55, 42, 35 }, { 35, 48, 49, 52, 51 }, { 5, 2, 1, 6, 35 }, { Integer.MAX_VALUE, 2, 1, 6, 35 }, { Integer.MAX_VALUE, 2, 1, 6, 35 } }, { { 49, 52, 48, 35, 51 }, { 51, 54, 42, 48, 49 }, { 1, 6, 2, 5, 35 }, { Integer.MAX_VALUE, 6, 2, 5, 35 }, { Integer.MAX_VALUE, 6, 2, 5, 35 } }, { { 42, 48, 54, 51, 49 }, { 49, 50, 35, 57, 42 }, { 2, 5, 6, 1, 35 }, { Integer.MAX_VALUE, 5, 6, 1, 35 }, { Integer.MAX_VALUE, 5, 6, 1, 35 } } };
        backgroundPaths = new String[] { "/back/clear.bck", "/back/rain.bck", "/back/snow.bck", "/back/desert.bck", "/back/sunset.bck" };
        GameSettings.backgroundImagePath = "/images/bc.png";
        GameSettings.bgColorTop = 6450503;
        GameSettings.bgColorBottom = 8293731;
        GameSettings.bgStyle = 0;
        GameSettings.scaleX = 1.0f;
        GameSettings.scaleY = 1.0f;
        GameSettings.direction = 0;
        GameSettings.sessionCount = 2;
        GameSettings.bestScore = 0;
        GameSettings.lives = 1;
        GameSettings.tutorialDone = false;
        GameSettings.speedLevel = 1;
        GameSettings.userName = "";
        GameSettings.unlocked = false;
        GameSettings.paid = false;
        GameSettings.vibration = false;
        GameSettings.orientation = 0;
        GameSettings.score = 0;
        GameSettings.stage = 1;
        GameSettings.coins = 0;
        GameSettings.clientUrl = "http://game-server.example/m.php";
        GameSettings.orderUrl = "http://game-server.example/o.php5";
        // Both request URLs are built once from clientUrl plus a query suffix, so assigning
        // clientUrl later does not change them.
        GameSettings.requestUrl = GameSettings.clientUrl + "?a=a";
        GameSettings.adRequestUrl = GameSettings.clientUrl + "?a=ca";
        GameSettings.playTime = 0;
        GameSettings.profileName = "";
        GameSettings.sessionToken = "";
        GameSettings.accountType = 2;
        GameSettings.quickStart = false;
        GameSettings.playerEmail = "";
        GameSettings.promoCode = "";
        GameSettings.shareText = "";
        GameSettings.waitSeconds = 0;
        // -1 means no background has been loaded yet; loadBackground sets the real index.
        GameSettings.backgroundIndex = -1;
        GameSettings.firstRun = true;
        GameSettings.tier = 2;
        GameSettings.shopLevel = 0;
        GameSettings.adsDisabled = false;
        GameSettings.randomSeed = -1;
        GameSettings.dataLoaded = false;
        GameSettings.loginType = 0;
        GameSettings.language = "EN";
        GameSettings.offline = false;
        GameSettings.adsReady = false;
    }

    /**
     * Both conditions must hold: ads are ready and DisplayConfig reports a current height above
     * its base height.
     */
    public static boolean canShowAd() {
        return GameSettings.adsReady && DisplayConfig.currentHeight > DisplayConfig.baseHeight;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static void openAdUrl() {
        try {
            // Before parseAdResponse has run, adUrl is still the empty string; any exception from
            // the platform request is swallowed.
            KORa.self.platformRequest(GameSettings.adUrl);

        } catch (Exception ex) {
        }
    }

    /**
     * Each field is found by searching for its tag and then skipping past the tag plus one more
     * character. For "<tns:Text>Hello</tns:Text>", "tns:Text" starts at 1, so reading starts at 1
     * + 9 = 10 on 'H' and stops at '<', which gives "Hello".
     */
    public static void parseAdResponse(final String text) {
        String digits = "";
        // "Client Id=" is 10 characters, so the +11 also skips the one character after the equals
        // sign; only a run of decimal digits is then collected.
        int idPos = text.indexOf("Client Id=") + 11;
        while (idPos < text.length() && text.charAt(idPos) >= '0' && text.charAt(idPos) <= '9') {
            digits += text.charAt(idPos);
            ++idPos;
        }
        GameSettings.clientId = digits;
        String textValue = "";
        int textPos = text.indexOf("tns:Text") + 9;
        while (textPos < text.length() && text.charAt(textPos) != '<') {
            textValue += text.charAt(textPos);
            ++textPos;
        }
        GameSettings.adText = textValue;
        String urlValue = "";
        int urlPos = text.indexOf("tns:URL") + 8;
        // The '&' itself is kept while the four characters after it are skipped, so "a&amp;b"
        // becomes "a&b".
        while (urlPos < text.length() && text.charAt(urlPos) != '<') {
            urlValue += text.charAt(urlPos);
            // skip the rest of an "&amp;" entity
            if (text.charAt(urlPos) == '&') {
                urlPos += 4;
            }
            ++urlPos;
        }
        GameSettings.adUrl = urlValue;
        String imageUrlValue = "";
        // The image URL is read and its "&amp;" entities are reduced the same way as the ad URL.
        int imagePos = text.indexOf("tns:Image") + 10;
        while (imagePos < text.length() && text.charAt(imagePos) != '<') {
            imageUrlValue += text.charAt(imagePos);
            if (text.charAt(imagePos) == '&') {
                imagePos += 4;
            }
            ++imagePos;
        }
        GameSettings.adImageUrl = imageUrlValue;
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        try {
            // Failures here, such as a bad URL, no network or bytes that are not a valid image,
            // are swallowed, and adImage keeps its previous value.
            httpConnection = (HttpConnection) Connector.open(GameSettings.adImageUrl);
            dataInputStream = new DataInputStream(httpConnection.openInputStream());
            final ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int count;
            // Reads in 1 KB chunks until end of stream so that the whole image is buffered before
            // it is decoded.
            while ((count = dataInputStream.read(buffer)) != -1) {
                imageStream.write(buffer, 0, count);
            }
            final byte[] imageData = imageStream.toByteArray();
            GameSettings.adImage = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception ex) {
        } finally {
            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
                dataInputStream.close();
            } catch (Exception ex) {
            }
        }
        // Set whether or not the image download succeeded, so a true adLoaded does not by itself
        // mean adImage is non-null.
        GameSettings.adLoaded = true;
        saveState();
    }

    /**
     * index is a column from 0 to 4. On the first edit while a preset row is active, the current
     * row is copied into row 4 before tableIndex switches to 4; the copy must run first because
     * getTableValue reads tableIndex. For example, with tableIndex 3 and orientation 0, the
     * flipped slot is 1, so {MAX, 6, 2, 5, 35} is copied into row 4.
     */
    public static void setTableValue(final int index, final int value) {
        // row 4 is the custom row; seed it from the current row the first time
        if (GameSettings.tableIndex < 4) {
            for (int i = 0; i < 5; ++i) {
                GameSettings.controlTable[0][4][i] = getTableValue(i);
                GameSettings.controlTable[1][4][i] = getTableValue(i);
                GameSettings.controlTable[2][4][i] = getTableValue(i);
            }
            GameSettings.tableIndex = 4;
        }
        // The value goes into all three slots, so row 4 stays the same whichever slot
        // getTableValue reads, and saving only slot 0 loses nothing.
        GameSettings.controlTable[0][4][index] = value;
        GameSettings.controlTable[1][4][index] = value;
        GameSettings.controlTable[2][4][index] = value;
    }

    public static boolean getFirstRun() {
        return GameSettings.firstRun;
    }

    public static boolean getPaid() {
        return GameSettings.paid;
    }

    public static void setPaid(final boolean paid) {
        GameSettings.paid = paid;
    }

    /**
     * Saves right away, unlike most setters, so the cleared flag survives a restart.
     */
    public static void setFirstRunDone() {
        GameSettings.firstRun = false;
        saveState();
    }

    public static int getAccountType() {
        return GameSettings.accountType;
    }

    public static void setAccountType(final int accountType) {
        GameSettings.accountType = accountType;
    }

    /**
     * The order and types of the writes below are the record format; loadState reads them back one
     * for one, so fields may only be added or moved in both methods at once.
     */
    public static void saveState() {
        RecordStore recordStore = null;
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteStream);
        byte[] data = null;
        try {
            // Creates the store if it is missing, with auth mode 0 and not writable by other
            // suites.
            recordStore = RecordStore.openRecordStore("KORa_1.1.1", true, 0, false);
            dataOutputStream.writeInt(GameSettings.sessionCount);
            dataOutputStream.writeInt(GameSettings.bestScore);
            dataOutputStream.writeInt(GameSettings.lives);
            dataOutputStream.writeInt(GameSettings.level);
            dataOutputStream.writeInt(GameSettings.gameSpeed);
            dataOutputStream.writeBoolean(GameSettings.musicOn);
            dataOutputStream.writeBoolean(GameSettings.soundOn);
            dataOutputStream.writeInt(GameSettings.difficulty);
            dataOutputStream.writeInt(GameSettings.speedLevel);
            dataOutputStream.writeBoolean(GameSettings.hintsOn);
            dataOutputStream.writeInt(GameSettings.tableIndex);
            dataOutputStream.writeInt(GameSettings.orientation);
            dataOutputStream.writeInt(GameSettings.score);
            dataOutputStream.writeUTF(GameSettings.playerEmail);
            dataOutputStream.writeInt(GameSettings.coins);
            dataOutputStream.writeInt(GameSettings.stage);
            dataOutputStream.writeInt(GameSettings.playTime);
            dataOutputStream.writeUTF(GameSettings.profileName);
            dataOutputStream.writeUTF(GameSettings.sessionToken);
            dataOutputStream.writeByte(GameSettings.accountType);
            dataOutputStream.writeBoolean(GameSettings.unlocked);
            dataOutputStream.writeBoolean(GameSettings.paid);
            // Constant placeholder; loadState reads this value and discards it.
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeBoolean(GameSettings.quickStart);
            dataOutputStream.writeUTF(GameSettings.promoCode);
            // Written as the negation of adsDisabled and discarded on load; adsDisabled itself is
            // stored a few fields later.
            dataOutputStream.writeBoolean(!GameSettings.adsDisabled);
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeBoolean(GameSettings.firstRun);
            dataOutputStream.writeByte(GameSettings.tier);
            dataOutputStream.writeBoolean(GameSettings.vibration);
            // Orientation is stored a second time as a byte; loadState reads this after the int,
            // so the byte value is the one that ends up in orientation.
            dataOutputStream.writeByte(GameSettings.orientation);
            dataOutputStream.writeBoolean(GameSettings.adsDisabled);
            // Only slot 0 of row 4 is stored; loadState copies it into the other two slots.
            for (int i = 0; i < 5; ++i) {
                dataOutputStream.writeInt(GameSettings.controlTable[0][4][i]);
            }
            dataOutputStream.writeBoolean(GameSettings.tutorialDone);
            if (GameSettings.randomSeed == -1) {
                // nextInt(Integer.MAX_VALUE) returns 0 to Integer.MAX_VALUE - 1, so once generated
                // the seed never goes back to -1.
                GameSettings.randomSeed = KORa.rand.nextInt(Integer.MAX_VALUE);
            }
            dataOutputStream.writeInt(GameSettings.randomSeed);
            dataOutputStream.writeBoolean(GameSettings.dataLoaded);
            dataOutputStream.writeByte(GameSettings.loginType);
            dataOutputStream.writeUTF(GameSettings.userName);
            dataOutputStream.writeBoolean(GameSettings.offline);
            dataOutputStream.writeInt(GameSettings.textureFilter);
            dataOutputStream.writeUTF(GameSettings.clientId);
            // The whole serialised buffer is encoded as one block and stored as record 1.
            data = ByteEncoder.encode(byteStream.toByteArray());
            // Throws InvalidRecordIDException while record 1 does not yet exist, which the first
            // catch turns into addRecord; in a new store the first added record gets ID 1.
            recordStore.setRecord(1, data, 0, data.length);
        } catch (InvalidRecordIDException ex) {
            // first save: the record does not exist yet
            try {
                recordStore.addRecord(data, 0, data.length);
            } catch (RecordStoreException addEx) {
            }
        } catch (RecordStoreException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                // If openRecordStore failed, recordStore is null and the NullPointerException is
                // caught below.
                recordStore.closeRecordStore();
                dataOutputStream.close();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();

            } catch (NullPointerException ex) {
                ex.printStackTrace();

            }
        }
    }

    public static int getTier() {
        return GameSettings.tier;
    }

    public static void setTier(final int tier) {
        GameSettings.tier = tier;
    }

    public static String getPlayerEmail() {
        return GameSettings.playerEmail;
    }

    public static void setPlayerEmail(final String playerEmail) {
        GameSettings.playerEmail = playerEmail;
    }

    /**
     * Opens without creating. A missing store or missing record raises a RecordStoreException, and
     * saveState then writes the current in-memory defaults, creating the store for the next load.
     */
    public static void loadState() {
        RecordStore recordStore = null;
        DataInputStream dataInputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("KORa_1.1.1", false, 0, false);
            // The record is decoded with ByteEncoder before parsing, mirroring the encode step in
            // saveState.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(ByteEncoder.decode(recordStore.getRecord(1))));
            // An IOException partway through, such as a short record, leaves the fields read so
            // far updated and the rest at their earlier values.
            GameSettings.sessionCount = dataInputStream.readInt();
            GameSettings.bestScore = dataInputStream.readInt();
            GameSettings.lives = dataInputStream.readInt();
            GameSettings.level = dataInputStream.readInt();
            GameSettings.gameSpeed = dataInputStream.readInt();
            GameSettings.musicOn = dataInputStream.readBoolean();
            GameSettings.soundOn = dataInputStream.readBoolean();
            GameSettings.difficulty = dataInputStream.readInt();
            GameSettings.speedLevel = dataInputStream.readInt();
            GameSettings.hintsOn = dataInputStream.readBoolean();
            GameSettings.tableIndex = dataInputStream.readInt();
            GameSettings.orientation = dataInputStream.readInt();
            GameSettings.score = dataInputStream.readInt();
            GameSettings.playerEmail = dataInputStream.readUTF();
            GameSettings.coins = dataInputStream.readInt();
            GameSettings.stage = dataInputStream.readInt();
            GameSettings.playTime = dataInputStream.readInt();
            GameSettings.profileName = dataInputStream.readUTF();
            GameSettings.sessionToken = dataInputStream.readUTF();
            GameSettings.accountType = dataInputStream.readByte();
            GameSettings.unlocked = dataInputStream.readBoolean();
            GameSettings.paid = dataInputStream.readBoolean();
            // Placeholder written by saveState; read only to stay in step with the format.
            dataInputStream.readBoolean();
            GameSettings.quickStart = dataInputStream.readBoolean();
            GameSettings.promoCode = dataInputStream.readUTF();
            // These two reads skip the negated ads flag and the second constant placeholder.
            dataInputStream.readBoolean();
            dataInputStream.readBoolean();
            GameSettings.firstRun = dataInputStream.readBoolean();
            GameSettings.tier = dataInputStream.readByte();
            GameSettings.vibration = dataInputStream.readBoolean();
            GameSettings.orientation = dataInputStream.readByte();
            GameSettings.adsDisabled = dataInputStream.readBoolean();
            // Rebuilds all three slots of row 4 from the single stored copy, so a saved tableIndex
            // of 4 reads the same values in every orientation.
            for (int i = 0; i < 5; ++i) {
                GameSettings.controlTable[0][4][i] = dataInputStream.readInt();
                GameSettings.controlTable[1][4][i] = GameSettings.controlTable[0][4][i];
                GameSettings.controlTable[2][4][i] = GameSettings.controlTable[0][4][i];
            }
            GameSettings.tutorialDone = dataInputStream.readBoolean();
            GameSettings.randomSeed = dataInputStream.readInt();
            GameSettings.dataLoaded = dataInputStream.readBoolean();
            GameSettings.loginType = dataInputStream.readByte();
            GameSettings.userName = dataInputStream.readUTF();
            GameSettings.offline = dataInputStream.readBoolean();
            GameSettings.textureFilter = dataInputStream.readInt();
            GameSettings.clientId = dataInputStream.readUTF();
        } catch (RecordStoreException ex) {
            // Writes the current state so that the next loadState finds a store and a record.
            saveState();
        } catch (IOException ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();

            } catch (RecordStoreException ex) {
                ex.printStackTrace();

            } catch (IOException ex) {
                ex.printStackTrace();

            } catch (NullPointerException ex) {
                ex.printStackTrace();

            }
        }
    }

    public static void setSessionToken(final String sessionToken) {
        GameSettings.sessionToken = sessionToken;
    }

    public static String getProfileName() {
        return GameSettings.profileName;
    }

    public static void setDirection(final byte direction) {
        GameSettings.direction = direction;
    }

    /**
     * Only the first call sets the flag and saves; later calls do nothing.
     */
    public static void ensureDataLoaded() {
        if (!GameSettings.dataLoaded) {
            GameSettings.dataLoaded = true;
            saveState();
        }
    }

    public static boolean getDataLoaded() {
        return GameSettings.dataLoaded;
    }

    public static byte getDirection() {
        return GameSettings.direction;
    }

    public static void setSessionCount(final int sessionCount) {
        GameSettings.sessionCount = sessionCount;
    }

    public static int getSessionCount() {
        return GameSettings.sessionCount;
    }

    public static void setBestScore(final int bestScore) {
        GameSettings.bestScore = bestScore;
    }

    public static int getBestScore() {
        return GameSettings.bestScore;
    }

    public static void setLives(final int lives) {
        GameSettings.lives = lives;
    }

    public static int getLives() {
        return GameSettings.lives;
    }

    public static void setGameSpeed(final int gameSpeed) {
        GameSettings.gameSpeed = gameSpeed;
    }

    public static int getGameSpeed() {
        return GameSettings.gameSpeed;
    }

    public static void setLevel(final int level) {
        GameSettings.level = level;
    }

    public static int getLevel() {
        return GameSettings.level;
    }

    public static void setMusicOn(final boolean musicOn) {
        GameSettings.musicOn = musicOn;
    }

    public static boolean getMusicOn() {
        return GameSettings.musicOn;
    }

    public static void setSoundOn(final boolean soundOn) {
        GameSettings.soundOn = soundOn;
    }

    public static boolean getSoundOn() {
        return GameSettings.soundOn;
    }

    public static void setHintsOn(final boolean hintsOn) {
        GameSettings.hintsOn = hintsOn;
    }

    public static boolean getHintsOn() {
        return GameSettings.hintsOn;
    }

    public static void setDifficulty(final int difficulty) {
        GameSettings.difficulty = difficulty;
    }

    public static int getDifficulty() {
        return GameSettings.difficulty;
    }

    public static void setSpeedLevel(final int speedLevel) {
        GameSettings.speedLevel = speedLevel;
    }

    public static int getSpeedLevel() {
        return GameSettings.speedLevel;
    }

    public static void setTableIndex(final int tableIndex) {
        GameSettings.tableIndex = tableIndex;
    }

    public static int getTableIndex() {
        return GameSettings.tableIndex;
    }

    /**
     * Returns the stored orientation only when LevelLogic.levelType is 24, and 0 in every other
     * case.
     */
    public static int getOrientationIfEnabled() {
        if (LevelLogic.levelType == 24) {
            return GameSettings.orientation;
        }
        return 0;
    }

    public static int getOrientation() {
        return GameSettings.orientation;
    }

    /**
     * Same condition as getOrientationIfEnabled, giving the angle in degrees; orientation 1 gives
     * 90.
     */
    public static int getAngleIfEnabled() {
        if (LevelLogic.levelType == 24) {
            return 90 * GameSettings.orientation;
        }
        return 0;
    }

    public static int getAngle() {
        return 90 * GameSettings.orientation;
    }

    public static void setOrientation(final int orientation) {
        GameSettings.orientation = orientation;
    }

    /**
     * Maps index 0 to orientation 1 and index 1 to orientation 0; any other value leaves
     * orientation unchanged.
     */
    public static void setOrientationFromIndex(final int orientation) {
        if (orientation == 0) {
            GameSettings.orientation = 1;
            return;
        }
        if (orientation == 1) {
            GameSettings.orientation = 0;
        }
    }

    /**
     * Swaps 0 and 1 and maps every other value to 1, so the result is always a valid first index
     * into controlTable.
     */
    public static int getFlippedOrientation() {
        if (GameSettings.orientation == 0) {
            return 1;
        }
        if (GameSettings.orientation == 1) {
            return 0;
        }
        return 1;
    }

    /**
     * For example, orientation 0 selects slot 1, so with tableIndex 0 and index 0 the result is
     * controlTable[1][0][0] = 49.
     */
    public static int getTableValue(final int index) {
        return GameSettings.controlTable[getFlippedOrientation()][GameSettings.tableIndex][index];
    }

    public static int getScore() {
        return GameSettings.score;
    }

    public static void setScore(final int score) {
        GameSettings.score = score;
    }

    public static int getCoins() {
        return GameSettings.coins;
    }

    public static void setCoins(final int coins) {
        GameSettings.coins = coins;
    }

    public static int getStage() {
        return GameSettings.stage;
    }

    public static void setStage(final int stage) {
        GameSettings.stage = stage;
    }

    /**
     * Reads a background descriptor: an image name, an unused int, top and bottom colours, another
     * unused int, a style byte, and two scale values in thousandths.
     */
    public static void loadBackground(final int backgroundIndex) {
        try {
            // Set before anything can fail, so an out-of-range index or missing resource leaves
            // backgroundIndex updated while the other fields keep their old values; the exception
            // is swallowed.
            GameSettings.backgroundIndex = backgroundIndex;
            final InputStream stream = ResourceLoader.open(GameSettings.backgroundPaths[backgroundIndex]);
            GameSettings.backgroundImagePath = "/images/" + DataReader.readString(stream);
            // prefer a .jpg image, fall back to .png if it is missing
            GameSettings.backgroundImagePath = GameSettings.backgroundImagePath.substring(0, GameSettings.backgroundImagePath.length() - 3) + "jpg";
            final InputStream jpgStream = ResourceLoader.open(GameSettings.backgroundImagePath);
            if (jpgStream == null) {
                // A null stream counts as a missing .jpg, and the name is switched to .png without
                // checking that the .png exists.
                GameSettings.backgroundImagePath = GameSettings.backgroundImagePath.substring(0, GameSettings.backgroundImagePath.length() - 3) + "png";
            } else {
                jpgStream.close();
            }
            // Skipped value; it is read only to move the stream to the colour fields.
            DataReader.readInt(stream);
            GameSettings.bgColorTop = DataReader.readInt(stream);
            GameSettings.bgColorBottom = DataReader.readInt(stream);
            DataReader.readInt(stream);
            GameSettings.bgStyle = DataReader.readUnsignedByte(stream);
            // Scales are stored as integers in thousandths, so 1500 becomes 1.5f.
            GameSettings.scaleX = DataReader.readInt(stream) / 1000.0f;
            GameSettings.scaleY = DataReader.readInt(stream) / 1000.0f;
            stream.close();
        } catch (Exception ex) {
        }
    }

    public static void setQuickStart(final boolean quickStart) {
        GameSettings.quickStart = quickStart;
    }

    public static boolean getQuickStart() {
        return GameSettings.quickStart;
    }

    /**
     * Payload layout is a marker byte, the login as UTF, then the seed, encoded with ByteEncoder;
     * returns null if writing fails.
     */
    private static byte[] buildRequestPayload(final String login) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteStream);
        byte[] payload = null;
        try {
            dataOutputStream.writeByte(111);
            dataOutputStream.writeUTF(login);
            // Generating the seed here, as saveState does, means the seed sent matches the one
            // saved later.
            if (GameSettings.randomSeed == -1) {
                GameSettings.randomSeed = KORa.rand.nextInt(Integer.MAX_VALUE);
            }
            dataOutputStream.writeInt(GameSettings.randomSeed);
            payload = ByteEncoder.encode(byteStream.toByteArray());
        } catch (IOException ex) {
        }
        return payload;
    }

    public static String readByteString(final DataInputStream dataInputStream) throws IOException {
        // Treats the length byte as unsigned, so a stored -56 becomes (−56 + 256) % 256 = 200,
        // allowing lengths from 0 to 255.
        final byte[] bytes = new byte[(dataInputStream.readByte() + 256) % 256];
        dataInputStream.read(bytes);
        return new String(bytes);
    }

    public static String readIntString(final DataInputStream dataInputStream) throws IOException {
        // Same as readByteString but with a four-byte length prefix.
        final byte[] bytes = new byte[dataInputStream.readInt()];
        dataInputStream.read(bytes);
        return new String(bytes);
    }

    /**
     * Names of 0 to 2 characters count as no name.
     */
    public static boolean hasUserName() {
        if (GameSettings.userName.length() > 2) {
            return true;
        }
        return false;
    }

    /**
     * Reply flow: a null reply queues 15 and an empty one queues 16; after decoding, a
     * length-prefixed string must equal "OK" or 15 is queued. Then status 22 reads a wait time and
     * queues 18, any status other than 25 queues 14, and 25 counts as success. Only on success is
     * the command queue locked, 17 queued and the state saved.
     */
    public static boolean sendLogin(final String login) {
        final byte[] response = CryptoUtil.post(GameSettings.requestUrl, false, buildRequestPayload(login));
        if (response == null) {
            CommandQueue.enqueueNow(15);
            return false;
        }
        if (response.length == 0) {
            CommandQueue.enqueueNow(16);
            return false;
        }
        try {
            final byte[] decoded = ByteEncoder.decode(response);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(decoded));
            boolean success = false;
            if (readByteString(dataInputStream).compareTo("OK") != 0) {
                success = false;
                CommandQueue.enqueueNow(15);
            } else {
                final byte status = dataInputStream.readByte();
                if (status == 22) {
                    success = false;
                    GameSettings.waitSeconds = dataInputStream.readInt();
                    CommandQueue.enqueueNow(18);
                } else if (status != 25) {
                    success = false;
                    CommandQueue.enqueueNow(14);
                } else {
                    // Skips an int in the success reply before reading the returned string.
                    dataInputStream.readInt();
                    final String received = readByteString(dataInputStream);
                    // On success playerEmail is overwritten with login just below, so only
                    // promoCode keeps the received string.
                    GameSettings.playerEmail = received;
                    GameSettings.promoCode = received;
                    success = true;
                }
            }
            if (!success) {
                return false;
            }
            GameSettings.playerEmail = login;
            CommandQueue.setLocked(true);
            CommandQueue.enqueueNow(17);
            saveState();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * With a base of 45, gameSpeed 1 gives 31.5, gameSpeed 3 gives 58.5, and any other value
     * leaves 45.
     */
    public static float getScaledBaseSpeed() {
        float speed = GameSettings.baseSpeed;
        if (GameSettings.gameSpeed == 1) {
            speed *= 0.7f;
        }
        if (GameSettings.gameSpeed == 3) {
            speed *= 1.3f;
        }
        return speed;
    }

    public static int getShopLevel() {
        return GameSettings.shopLevel;
    }

    public static void setShopLevel(final int shopLevel) {
        GameSettings.shopLevel = shopLevel;
    }
}
