import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

/**
 * The race stage: level type 1, a circuit; its subclasses are the other level types and modes.
 * The course comes from /levels/<levelFile>, the kinds of trackside sprites from dataPath. The
 * chosen car (selectedItem) is driven with the keys of the control table (accelerate, brake,
 * left, right, camera); its rivals follow the course. screenState is 25 for the start countdown,
 * 24 while racing, 22 while the result shows, 23 on a page of a subclass; then the result goes
 * back through GameView.leaveStage. A person sees the 2D part: the course turned so that the car
 * heads up, the cars, the sprites in view, time, speed and progress.
 */
public class LevelLogic extends BaseScreen {
    /**
     * Static, so it is shared by every stage instance and read through currentScreenId.
     */
    public static int screenState = 0;
    public static int screenType = 1;
    public static int levelType = 1;
    public static int selectedItem = 0;
    public static String levelFile = null;
    public static int levelParam = 0;
    public static String dataPath = null;
    public static boolean resumed = false;
    public static int savedScore = 0;
    public static int savedBonus = 0;

    /** Half the road's width. */
    private static final float ROAD = 6.0F;
    private static final float VIEW_RANGE = 80.0F;

    // The course: its points (x, y, ground height), then per segment the unit direction, the
    // length and the course distance at its start.
    private float[] pointX = null;
    private float[] pointY = null;
    private float[] pointZ = null;
    private float[] dirX = null;
    private float[] dirY = null;
    private float[] segmentLength = null;
    private float[] segmentStart = null;
    private int segments = 0;
    private float courseLength = 0;
    private boolean closed = false;
    private int background = 0;
    private int levelCar = 0;
    private int[] objectKind = null;
    private float[] objectX = null;
    private float[] objectY = null;

    // The rules of the level type. levelParam makes the rivals faster and a time limit shorter.
    protected int laps = 2;
    protected int rivalCount = 3;
    protected boolean timed = false;
    protected boolean knockout = false;
    // false for the modes outside the campaign, whose results are not stored
    protected boolean campaign = true;

    protected MotionState car = null;
    protected MotionState[] rivals = null;
    private int[] stats = new int[4];
    private float raceLength = 0;
    private float timeLimit = 0;
    private float raceTime = 0;
    // seconds left of the countdown, then of the result
    private float countdown = 0;
    private int lapsDone = 0;
    private int place = 0;
    private int resultText = 0;
    protected boolean won = false;
    private boolean[] held = new boolean[5];
    private boolean pauseRequested = false;
    private boolean cameraPressed = false;
    private boolean farCamera = false;
    // what project found: the nearest segment, the offset from the centre line, off the road
    private int nearSegment = 0;
    private float lateral = 0;
    private boolean offRoad = false;

    private Plane ground = new Plane(0.0F, 0.0F, 1.0F, 0.0F);
    private ViewCone cone = new ViewCone();
    private float[] eye = new float[3];
    private int[] visible = null;
    private int visibleCount = 0;
    private SpriteCache cache = null;
    private Sprite3D[] objectSprites = null;
    private Sprite3D sky = null;
    private Transform transform = new Transform();

    // the view of paint: the car's place on the screen, its heading and the zoom
    private int viewX = 0;
    private int viewY = 0;
    private float viewFx = 0;
    private float viewFy = 0;
    private float zoom = 1;
    private int[] spot = new int[2];

    public LevelLogic() {
    }

    public LevelLogic(GameView view) {
        super(view);
        cache = new SpriteCache(new SceneRoot());
    }

    public static int currentScreenId() {
        return screenState;
    }

    /**
     * The image of a course drawn on a texture: the map's preview, or (model) the texture of the
     * course's model on the map's reveal panel, where the start is not marked.
     */
    public static Image loadLevelImage(String level, String texture, boolean model) throws IOException {
        Image skin = Image.createImage(ResourceLoader.getStream(texture));
        Image image = Image.createImage(skin.getWidth(), skin.getHeight());
        Graphics g = image.getGraphics();
        g.drawImage(skin, 0, 0, Graphics.TOP | Graphics.LEFT);
        LevelLogic course = new LevelLogic();
        course.loadLevel(level);
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < course.pointX.length; i++) {
            minX = Math.min(minX, course.pointX[i]);
            maxX = Math.max(maxX, course.pointX[i]);
            minY = Math.min(minY, course.pointY[i]);
            maxY = Math.max(maxY, course.pointY[i]);
        }
        // Fits the course's bounding box into the image with a 4-pixel border, keeping its aspect.
        // For example, a 128-wide image and a course 200 wide give (128 - 8) / 200 = 0.6.
        float scale = Math.min((image.getWidth() - 8) / (maxX - minX), (image.getHeight() - 8) / (maxY - minY));
        g.setColor(0x404040);
        for (int k = 0; k < course.segments; k++) {
            // On an open course segments is count - 1, so next never wraps; on a closed one the
            // last segment runs back to point 0.
            int next = (k + 1) % course.pointX.length;
            int x1 = 4 + (int) ((course.pointX[k] - minX) * scale);
            // Image y grows downward, so course y is flipped.
            int y1 = image.getHeight() - 4 - (int) ((course.pointY[k] - minY) * scale);
            int x2 = 4 + (int) ((course.pointX[next] - minX) * scale);
            int y2 = image.getHeight() - 4 - (int) ((course.pointY[next] - minY) * scale);
            g.drawLine(x1, y1, x2, y2);
            // A second line one pixel to the right makes the track 2 pixels thick.
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        }
        if (!model) {
            g.setColor(0xFFFFFF);
            // A 3x3 square centred on point 0: offsets 3 and 5 are the border of 4, one pixel
            // either way.
            g.fillRect(3 + (int) ((course.pointX[0] - minX) * scale), image.getHeight() - 5 - (int) ((course.pointY[0] - minY) * scale), 3, 3);
        }
        return image;
    }

    /**
     * Reads a level file: background index, the level's own car, whether the course is closed,
     * the points of its centre line (x, y, ground height) and the trackside sprites (kind, x, y).
     */
    protected final void loadLevel(String path) throws IOException {
        InputStream in = ResourceLoader.getStream(path);
        // The reads below follow the file's layout in order.
        background = DataReader.readByte(in);
        levelCar = DataReader.readByte(in);
        closed = DataReader.readByte(in) != 0;
        int count = DataReader.readShort(in);
        pointX = new float[count];
        pointY = new float[count];
        pointZ = new float[count];
        for (int i = 0; i < count; i++) {
            pointX[i] = DataReader.readShort(in);
            pointY[i] = DataReader.readShort(in);
            pointZ[i] = DataReader.readShort(in);
        }
        // A closed course has one more segment, from the last point back to the first.
        segments = closed ? count : count - 1;
        dirX = new float[segments];
        dirY = new float[segments];
        segmentLength = new float[segments];
        segmentStart = new float[segments];
        courseLength = 0;
        for (int k = 0; k < segments; k++) {
            float dx = pointX[(k + 1) % count] - pointX[k];
            float dy = pointY[(k + 1) % count] - pointY[k];
            segmentLength[k] = (float) Math.sqrt(dx * dx + dy * dy);
            // Running total: segment lengths 30 and 40 give starts 0 and 30 and courseLength 70.
            segmentStart[k] = courseLength;
            dirX[k] = dx / segmentLength[k];
            dirY[k] = dy / segmentLength[k];
            courseLength += segmentLength[k];
        }
        count = DataReader.readShort(in);
        objectKind = new int[count];
        objectX = new float[count];
        objectY = new float[count];
        for (int i = 0; i < count; i++) {
            objectKind[i] = DataReader.readByte(in);
            objectX[i] = DataReader.readShort(in);
            objectY[i] = DataReader.readShort(in);
        }
        in.close();
    }

    /** For the map's preview: reads the level and takes its own car as the selection. */
    public void loadImages() {
        try {
            loadLevel("/levels/" + levelFile);
            // Overwrites the player's choice with the level's own car.
            selectedItem = levelCar;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The map's preview box: 128 wide, the level type and best time over the course's image. */
    public void drawPreview(Graphics g, Image image) {
        // At least 70 high; otherwise the image plus a 14-pixel title row and 5 below.
        int height = Math.max(70, 14 + image.getHeight() + 5);
        int x = (DisplayConfig.screenWidth - 128) / 2;
        int y = (DisplayConfig.screenHeight - height) / 2;
        g.setColor(0x222233);
        g.fillRect(x, y, 128, height);
        g.setColor(0xAAAAAA);
        g.drawRect(x, y, 128, height);
        String title = new String(DisplayConfig.getText(202 + levelType));
        if (savedScore > 0) {
            title = title + " " + formatTime(savedScore);
        }
        DisplayConfig.labelFont.drawString(g, title, x + (128 - DisplayConfig.labelFont.stringWidth(title)) / 2, y + 1);
        // x + 64 is the middle of the 128-wide box.
        g.drawImage(image, x + 64, y + 14, Graphics.TOP | Graphics.HCENTER);
    }

    public void onEnter() {
        startRace();
    }

    /** Builds the race of levelFile with the car selectedItem and starts the countdown. */
    protected final void startRace() {
        String[] kindKey = null;
        String[] kindSkin = null;
        try {
            loadLevel("/levels/" + levelFile);
            // dataPath holds a count byte, then a key and a skin string for each kind.
            InputStream in = ResourceLoader.getStream(dataPath);
            kindKey = new String[DataReader.readByte(in)];
            kindSkin = new String[kindKey.length];
            for (int i = 0; i < kindKey.length; i++) {
                kindKey[i] = DataReader.readString(in);
                kindSkin[i] = DataReader.readString(in);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameSettings.loadBackground(background);
        // Overrides the laps set by a subclass: an open course is run once.
        if (!closed) {
            laps = 1;
        }
        raceLength = laps * courseLength;
        for (int i = 0; i < 4; i++) {
            stats[i] = TitleScreen.catalog.getStat(selectedItem, i);
        }
        // Stat 0 scales the top speed. For example, stat 4 gives 0.6 + 0.4 = 1.0 times the base
        // speed.
        float rate = GameSettings.getScaledBaseSpeed() * (0.6F + 0.1F * stats[0]);
        car = newCar(0, rate);
        // Heading chosen so the forward vector (-sin, cos) that drive and paint use points along
        // the first segment.
        car.setHeading(MathUtil.atan2(-dirX[0], dirY[0]));
        car.setOriginEnabled(car.getOriginX(), car.getOriginY(), 0.0F, false);
        // the rivals' speed: a part of the base speed, greater with levelParam and the difficulty
        rivals = new MotionState[rivalCount];
        for (int i = 0; i < rivalCount; i++) {
            // For example, levelParam 5 and difficulty 1 give 0.65 + 0.10 + 0.04 = 0.79 of the
            // base for rival 0, and 0.03 less for each later one.
            rivals[i] = newCar(i + 1, GameSettings.getScaledBaseSpeed() * (0.65F + 0.02F * levelParam + 0.04F * GameSettings.getDifficulty() - 0.03F * i));
        }
        if (timed) {
            // The time needed at 0.6 + 0.03 * levelParam of the car's top speed. For example, 1000
            // / (20 * 0.6) = 83.3.
            timeLimit = raceLength / (rate * (0.6F + 0.03F * levelParam));
        }
        // one sprite for each kind, drawn wherever an object of that kind stands
        objectSprites = new Sprite3D[objectKind.length];
        for (int i = 0; i < objectKind.length; i++) {
            objectSprites[i] = cache.get(kindKey[objectKind[i]], kindSkin[objectKind[i]], true);
        }
        sky = cache.getTextured("sky", GameSettings.backgroundImagePath);
        // Sized for every object, so look can never run past its end.
        visible = new int[objectKind.length];
        screenState = 25;
        countdown = 3.0F;
        raceTime = 0;
        // Run once now so paint and renderPreview have a view during the countdown.
        look();
    }

    /** A car on the start line: slots 0..3 side by side at -1.5, 1.5, -4.5 and 4.5. */
    private MotionState newCar(int slot, float rate) {
        MotionState m = new MotionState();
        // Slots above 3 keep going outward (slot 4 is -7.5), past the road's half-width of 6.
        m.bias = (slot % 2 == 0 ? -1.5F : 1.5F) * (1 + 2 * (slot / 2));
        m.setRate(rate);
        m.resetPower();
        m.setActive(true);
        // The same near-camera offset that update restores.
        m.setOffset(0.0F, -12.0F, 5.0F);
        placeOnCourse(m);
        return m;
    }

    /** Where on one lap a course distance falls; an open course ends at its last point. */
    private float along(float travel) {
        if (!closed) {
            return Math.min(travel, courseLength);
        }
        // For example, with courseLength 70, travel 150 gives 10 and travel -5 gives 65.
        return travel - (float) Math.floor(travel / courseLength) * courseLength;
    }

    private int segmentAt(float along) {
        int k = segments - 1;
        // Returns the last segment starting at or before along; values below 0 fall to segment 0.
        while (k > 0 && segmentStart[k] > along) {
            k--;
        }
        return k;
    }

    /** Puts a car that follows the course at its travel, beside the centre line by its lane. */
    private void placeOnCourse(MotionState m) {
        float along = along(m.getTravel());
        int k = segmentAt(along);
        float t = along - segmentStart[k];
        // Position x adds to the lane; it is what movePosition shifts when a rival is pushed.
        float side = m.bias + m.getPosition().getX();
        // (dirY, -dirX) is the right-hand normal of the segment, so a positive side is right of
        // the driving direction.
        m.setOriginPosition(pointX[k] + dirX[k] * t + dirY[k] * side, pointY[k] + dirY[k] * t - dirX[k] * side, 0.0F);
    }

    /**
     * The course distance of (x, y) on segment seg or a neighbour, whichever is nearest; notes
     * that segment, the side offset (right positive) and whether the point is off the road.
     */
    private float project(float x, float y, int seg) {
        float best = Float.MAX_VALUE;
        float result = 0;
        for (int i = -1; i <= 1; i++) {
            // Only the given segment and its neighbours are tried; past the ends of an open course
            // they are skipped.
            int k = closed ? (seg + i + segments) % segments : seg + i;
            if (k < 0 || k >= segments) {
                continue;
            }
            float ex = x - pointX[k];
            float ey = y - pointY[k];
            // Clamped so a point beyond either end projects onto that end.
            float t = Math.max(0.0F, Math.min(segmentLength[k], ex * dirX[k] + ey * dirY[k]));
            float far = (ex - dirX[k] * t) * (ex - dirX[k] * t) + (ey - dirY[k] * t) * (ey - dirY[k] * t);
            if (far < best) {
                best = far;
                result = segmentStart[k] + t;
                nearSegment = k;
                // Cross product, positive on the right, the same sign as placeOnCourse uses.
                lateral = ex * dirY[k] - ey * dirX[k];
            }
        }
        // Compares squared distances: off the road beyond 6 units, that is 36.
        offRoad = best > ROAD * ROAD;
        return result;
    }

    /** The ground height at (x, y) on the plane of segment k, level across the road. */
    protected final float groundAt(float x, float y, int k) {
        // Wraps to point 0 for the closing segment of a closed course.
        int next = (k + 1) % pointX.length;
        float dx = pointX[next] - pointX[k];
        float dy = pointY[next] - pointY[k];
        float dz = pointZ[next] - pointZ[k];
        // A normal at right angles both to the segment and to its horizontal cross direction. For
        // example, dx 10, dy 0, dz 2 gives (-20, 0, 100).
        float nx = -dz * dx;
        float ny = -dz * dy;
        float nz = dx * dx + dy * dy;
        ground.set(nx, ny, nz, -(nx * pointX[k] + ny * pointY[k] + nz * pointZ[k]));
        ground.normalize();
        return ground.solveZ(x, y);
    }

    public void update(float delta) {
        MediaPlayerBase.playTrack("/music/race.mid");
        if (pauseRequested) {
            pauseRequested = false;
            gameView.showPauseMenu();
            return;
        }
        if (car == null) {
            return;
        }
        if (cameraPressed) {
            cameraPressed = false;
            farCamera = !farCamera;
            car.setOffset(0.0F, farCamera ? -30.0F : -12.0F, farCamera ? 12.0F : 5.0F);
        }
        if (screenState == 25) {
            countdown -= delta;
            if (countdown <= 0) {
                screenState = 24;
            }
        } else if (screenState == 24 || screenState == 22) {
            // The player's keys move the car only while it is not following the course, and only
            // then does raceTime count.
            if (car.isEnabled()) {
                followCourse(car, delta);
            } else {
                raceTime += delta;
                drive(delta);
            }
            for (int i = 0; i < rivals.length; i++) {
                followCourse(rivals[i], delta);
            }
            // In state 22, countdown times the result page.
            if (screenState == 24) {
                judge();
            } else if ((countdown -= delta) <= 0) {
                leave();
                return;
            }
        } else {
            // Any other state (23) also skips look.
            return;
        }
        look();
    }

    /** The player's car: the keys, the ground's slope and the road move it; it keeps its travel. */
    private void drive(float delta) {
        float x = car.getOriginX();
        float y = car.getOriginY();
        float fx = -(float) Math.sin(car.getHeading());
        float fy = (float) Math.cos(car.getHeading());
        // nearSegment and offRoad are still those of the previous frame's project.
        car.setTargetHeight(groundAt(x, y, nearSegment));
        car.stepDisplayedHeight(delta * 30.0F);
        // Positive when the car faces down the slope; facing uphill gives a negative value, which
        // slows it.
        float downhill = ground.getNormalX() * fx + ground.getNormalY() * fy;
        // a control table without an accelerate key accelerates by itself
        if ((held[0] || GameSettings.getTableValue(0) == Integer.MAX_VALUE) && !held[1]) {
            // Power rises 200 per second up to the limit; holding brake drops it to 0.
            car.addPower(200.0F * delta);
            if (car.getPower() > car.getLimit()) {
                car.setPower(car.getLimit());
            }
        } else {
            car.setPower(0);
        }
        float speed = car.getMomentum();
        // For example, power 100 and stat 1 at 2 give 1 * 16 = 16, plus 20 per unit of downhill.
        float accel = car.getPower() / 100.0F * (10.0F + 3.0F * stats[1]) + 20.0F * downhill;
        if (held[1]) {
            accel -= 30.0F;
        } else if (car.getPower() == 0) {
            // Coasting with no power loses 4 per second.
            accel -= 4.0F;
        }
        if (offRoad) {
            // Drag in proportion to speed: stat 2 at 3 takes 1.15 * speed per second.
            accel -= speed * (1.6F - 0.15F * stats[2]);
        }
        car.addMomentum(accel * delta);
        // Momentum stays between 0 and the car's top rate.
        car.setMomentum(Math.max(0.0F, Math.min(car.getRate(), car.getMomentum())));
        // Full steering only from speed 10 up; a car standing still cannot turn.
        float turn = (1.0F + 0.15F * stats[2]) * Math.min(1.0F, speed / 10.0F) * delta;
        if (held[2]) {
            car.addHeading(turn);
        }
        if (held[3]) {
            car.addHeading(-turn);
        }
        // Moves by the speed from before this frame's change.
        x += fx * speed * delta;
        y += fy * speed * delta;
        car.setOriginEnabled(x, y, 0.0F, false);
        float before = along(car.getTravel());
        float step = project(x, y, segmentAt(before)) - before;
        // Crossing the start line of a closed course makes the projection jump by about one lap.
        // For example, with courseLength 70, before 69 and a projection of 1 gives -68, then +70 =
        // 2. Travel thus adds up over laps and can drop below 0.
        if (closed && step > courseLength / 2) {
            step -= courseLength;
        } else if (closed && step < -courseLength / 2) {
            step += courseLength;
        }
        car.addTravel(step);
        // a rival touched is pushed off its line, the car loses speed, less with more armour
        for (int i = 0; i < rivals.length; i++) {
            float dx = rivals[i].getOriginX() - x;
            float dy = rivals[i].getOriginY() - y;
            // 6.25 is 2.5 squared: cars closer than 2.5 units touch.
            if (dx * dx + dy * dy < 6.25F) {
                // For example, stat 3 at 2 keeps 70% of the speed.
                car.setMomentum(car.getMomentum() * (0.6F + 0.05F * stats[3]));
                // Pushed 3 units to the side of the car's heading that the rival is on, right
                // positive.
                rivals[i].movePosition(dx * fy - dy * fx > 0 ? 3.0F : -3.0F, 0.0F);
            }
        }
    }

    /** A car that follows the course: full speed while its engine runs, else it rolls to a stop. */
    private void followCourse(MotionState m, float delta) {
        // Gains 15 per second up to its rate, or loses 10 per second down to 0.
        float speed = m.getLimit() > 0 ? Math.min(m.getRate(), m.getMomentum() + 15.0F * delta)
                : Math.max(0.0F, m.getMomentum() - 10.0F * delta);
        m.setMomentum(speed);
        m.addTravel(speed * delta);
        m.rebound(delta);
        placeOnCourse(m);
    }

    private void judge() {
        // Checked in this order: the finish line first, then the time limit, then a knockout lap.
        if (car.getTravel() >= raceLength) {
            finish(0);
        } else if (timed && raceTime >= timeLimit) {
            finish(153);
        } else if (knockout && (int) (car.getTravel() / courseLength) > lapsDone) {
            lapsDone++;
            // the last car of the field is out; when that is the player's, the race ends
            MotionState last = car;
            for (int i = 0; i < rivals.length; i++) {
                // Strictly less: on a tie with the player, the player is the one out.
                if (rivals[i].isActive() && rivals[i].getTravel() < last.getTravel()) {
                    last = rivals[i];
                }
            }
            if (last == car) {
                finish(154);
            } else {
                last.setActive(false);
                last.clearLimit();
            }
        }
    }

    private int place() {
        int p = 1;
        for (int i = 0; i < rivals.length; i++) {
            // Only active rivals strictly ahead count, so a tie goes to the player.
            if (rivals[i].isActive() && rivals[i].getTravel() > car.getTravel()) {
                p++;
            }
        }
        return p;
    }

    /** Ends the race (text 0: at the line, placed); the car then rolls on along the course. */
    private void finish(int text) {
        resultText = text;
        // A timeout or knockout gives place 0, which counts as no result in bestTime and bestPlace
        // and is never a win.
        place = text == 0 ? place() : 0;
        won = place == 1;
        screenState = 22;
        countdown = 3.0F;
        car.clearLimit();
        // Keeps the car on its present side of the line instead of jumping back to its start lane.
        car.bias = lateral;
        car.setOriginPosition(car.getOriginX(), car.getOriginY(), 0.0F);
    }

    /** After the result: back to the map (or the title) with the result. */
    protected void leave() {
        gameView.leaveStage();
    }

    /** The trackside sprites in the car's view: near, in front and inside its 90-degree wedge. */
    private void look() {
        eye[0] = car.getOriginX();
        eye[1] = car.getOriginY();
        eye[2] = car.getDisplayedHeight();
        cone.setup(eye, car.getHeadingDegrees(), VIEW_RANGE);
        visibleCount = 0;
        for (int i = 0; i < objectKind.length; i++) {
            float dx = objectX[i] - eye[0];
            float dy = objectY[i] - eye[1];
            // Compares squared distances, so no square root is needed.
            if (dx * dx + dy * dy < VIEW_RANGE * VIEW_RANGE && cone.isInFront(objectX[i], objectY[i], 0.0F)
                    && cone.isInWedge(objectX[i], objectY[i], 2.0F)) {
                visible[visibleCount++] = i;
            }
        }
    }

    /** The 3D pass: the sky, then each sprite in view from the camera behind and above the car. */
    public void renderPreview() {
        if (car == null) {
            return;
        }
        SceneRenderer scene = gameView.getScene();
        transform.setIdentity();
        // The sky is drawn with an identity transform, so it does not move with the car.
        scene.render(sky.getMesh(), transform);
        for (int i = 0; i < visibleCount; i++) {
            int k = visible[i];
            transform.setIdentity();
            // Each sprite is moved relative to the eye and camera offset, then turned by the car's
            // heading.
            transform.postRotate(-car.getHeadingDegrees(), 0.0F, 0.0F, 1.0F);
            transform.postTranslate(objectX[k] - eye[0], objectY[k] - eye[1] - car.getOffset().getY(), -eye[2] - car.getOffset().getZ());
            scene.render(objectSprites[k].getMesh(), transform);
        }
    }

    public void drawBackground(Graphics g) {
        DisplayConfig.fillGradient(g, 0, 0, g.getClipWidth(), g.getClipHeight(), GameSettings.bgColorTop, GameSettings.bgColorBottom, true);
    }

    private void toScreen(float x, float y) {
        float dx = x - car.getOriginX();
        float dy = y - car.getOriginY();
        // Screen x is the offset along the car's right vector; screen y runs up along its heading,
        // since pixel y grows downward. For example, a point 10 ahead at zoom 3 lands 30 pixels
        // above viewY.
        spot[0] = viewX + (int) ((dx * viewFy - dy * viewFx) * zoom);
        spot[1] = viewY - (int) ((dx * viewFx + dy * viewFy) * zoom);
    }

    /** The race from above, the car heading up, the camera key zooming out; then time, speed, progress. */
    public void paint(Graphics g) {
        int w = DisplayConfig.screenWidth;
        int h = DisplayConfig.screenHeight;
        viewX = w / 2;
        // The car sits two thirds of the way down, so more of the road ahead shows.
        viewY = h * 2 / 3;
        viewFx = -(float) Math.sin(car.getHeading());
        viewFy = (float) Math.cos(car.getHeading());
        zoom = 3.0F / car.getScale();
        // The road's half-width in pixels.
        int r = (int) (ROAD * zoom);
        g.setColor(0x707070);
        for (int k = 0; k < segments; k++) {
            int next = (k + 1) % pointX.length;
            toScreen(pointX[k] + dirY[k] * ROAD, pointY[k] - dirX[k] * ROAD);
            int x1 = spot[0];
            int y1 = spot[1];
            toScreen(pointX[k] - dirY[k] * ROAD, pointY[k] + dirX[k] * ROAD);
            int x2 = spot[0];
            int y2 = spot[1];
            // Both ends use segment k's normal, so bends leave gaps that the circles below fill.
            toScreen(pointX[next] + dirY[k] * ROAD, pointY[next] - dirX[k] * ROAD);
            int x3 = spot[0];
            int y3 = spot[1];
            toScreen(pointX[next] - dirY[k] * ROAD, pointY[next] + dirX[k] * ROAD);
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
            g.fillTriangle(x2, y2, x3, y3, spot[0], spot[1]);
        }
        for (int i = 0; i < pointX.length; i++) {
            toScreen(pointX[i], pointY[i]);
            g.fillArc(spot[0] - r, spot[1] - r, 2 * r, 2 * r, 0, 360);
        }
        // the start line, and the finish line of an open course
        g.setColor(0xFFFFFF);
        for (int i = 0; i < (closed ? 1 : 2); i++) {
            int k = i == 0 ? 0 : segments - 1;
            int p = i == 0 ? 0 : pointX.length - 1;
            toScreen(pointX[p] + dirY[k] * ROAD, pointY[p] - dirX[k] * ROAD);
            int x1 = spot[0];
            int y1 = spot[1];
            toScreen(pointX[p] - dirY[k] * ROAD, pointY[p] + dirX[k] * ROAD);
            g.drawLine(x1, y1, spot[0], spot[1]);
        }
        g.setColor(0x2E6B2E);
        for (int i = 0; i < visibleCount; i++) {
            toScreen(objectX[visible[i]], objectY[visible[i]]);
            g.fillRect(spot[0] - 3, spot[1] - 3, 6, 6);
        }
        // Car sizes grow with zoom: zoom 3 gives a box 8 wide and 14 long.
        int cw = (int) (2 * zoom) + 2;
        int cl = (int) (4 * zoom) + 2;
        for (int i = 0; i < rivals.length; i++) {
            toScreen(rivals[i].getOriginX(), rivals[i].getOriginY());
            // Rivals knocked out are grey.
            g.setColor(rivals[i].isActive() ? 0xCC2222 : 0x444444);
            g.fillRect(spot[0] - cw / 2, spot[1] - cl / 2, cw, cl);
        }
        g.setColor(0xFFCC00);
        g.fillTriangle(viewX, viewY - cl / 2, viewX - cw / 2, viewY + cl / 2, viewX + cw / 2, viewY + cl / 2);

        Font2 font = DisplayConfig.labelFont;
        // Clamped, because travel can be negative and keeps growing after the finish.
        float progress = Math.max(0.0F, Math.min(1.0F, car.getTravel() / raceLength));
        g.setColor(0x000000);
        g.fillRect(0, 0, w, 4);
        g.setColor(0xFFCC00);
        g.fillRect(0, 0, (int) (w * progress), 4);
        // The lap shown is capped at laps. For example, travel 150 on a course of 70 gives lap 3,
        // shown as laps if that is smaller.
        String left = closed ? new String(DisplayConfig.getText(150)) + " " + Math.min(laps, 1 + (int) (Math.max(0.0F, car.getTravel()) / courseLength)) + "/" + laps
                : (int) (progress * 100) + "%";
        font.drawString(g, left, 4, 6);
        // Timed races show the time left, never below 0; both are passed in hundredths.
        String time = formatTime((int) ((timed ? Math.max(0.0F, timeLimit - raceTime) : raceTime) * 100));
        font.drawString(g, time, w - 4 - font.stringWidth(time), 6);
        if (rivals.length > 0) {
            // While the result shows, the place fixed at the finish is used.
            font.drawString(g, (screenState == 22 ? place : place()) + "/" + (rivals.length + 1), 4, 6 + font.getHeight());
        }
        // The speed shown is momentum times 3.6; for example, 20 shows as 72.
        font.drawString(g, new String(DisplayConfig.getText(127)) + " " + (int) (car.getMomentum() * 3.6F), 4, h - 28 - font.getHeight());

        String banner = null;
        if (screenState == 25) {
            // Countdown 3.0 and 2.5 show 3; 0.4 shows 1.
            banner = String.valueOf((int) countdown + 1);
        } else if (screenState == 24 && raceTime < 1) {
            // Text 152 shows during the first second of racing.
            banner = new String(DisplayConfig.getText(152));
        } else if (screenState == 22) {
            banner = resultText != 0 ? new String(DisplayConfig.getText(resultText))
                    : new String(DisplayConfig.getText(151)) + " " + place + "  " + formatTime((int) (raceTime * 100));
        }
        if (banner != null) {
            DisplayConfig.mainFont.drawString(g, banner, (w - DisplayConfig.mainFont.stringWidth(banner)) / 2, h / 3);
        }
        drawSoftKeys(g, null);
    }

    /** The soft keys of a stage: the right one opens the pause menu. */
    protected final void drawSoftKeys(Graphics g, Label left) {
        Display.getDisplay().setLeftSoftKey(left, -6);
        Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
        Display.drawSoftKeys(g, 0, DisplayConfig.screenHeight - 28);
    }

    /** m:ss.hh of a time in hundredths of a second. */
    protected static String formatTime(int hundredths) {
        int seconds = hundredths / 100 % 60;
        int rest = hundredths % 100;
        // For example, 12345 gives 2:03.45.
        return hundredths / 6000 + ":" + (seconds < 10 ? "0" : "") + seconds + "." + (rest < 10 ? "0" : "") + rest;
    }

    /** Whether key is control index of the table: values below 32 are game actions, others key codes. */
    private static boolean isControl(int index, int key) {
        int value = GameSettings.getTableValue(index);
        return value < 32 ? DisplayConfig.getGameAction(key) == value : key == value;
    }

    /** Back or the right soft key opens the pause menu; select skips the result. */
    protected void keyPressed(int key) {
        if (GameMenu.keyToCommand(key) == -11) {
            // Honoured in any state, at the start of the next update.
            pauseRequested = true;
        } else if (screenState == 22 && GameMenu.keyToCommand(key) == -5) {
            // Lets the next update leave at once.
            countdown = 0;
        }
        for (int i = 0; i < held.length; i++) {
            if (isControl(i, key)) {
                held[i] = true;
                // Index 4 is the camera key; it toggles once per press, not while held.
                cameraPressed = cameraPressed || i == 4;
            }
        }
    }

    protected void keyReleased(int key) {
        for (int i = 0; i < held.length; i++) {
            if (isControl(i, key)) {
                held[i] = false;
            }
        }
    }

    /** Under the pause menu no key stays held. */
    public void hideScreen() {
        for (int i = 0; i < held.length; i++) {
            held[i] = false;
        }
    }

    public void onPause() {
        cache.release();
    }

    /** The score to store: the best time in hundredths of a second (0 while there is none). */
    public int bestTime(int saved) {
        int time = (int) (raceTime * 100);
        // Lower is better. Only a placed finish in a campaign race replaces the saved time, and
        // only when it is faster or none is saved.
        return campaign && place > 0 && (saved == 0 || time < saved) ? time : saved;
    }

    /** The bonus to store: the best place (0 while there is none). */
    public int bestPlace(int saved) {
        // Lower is better; 0 from a timeout or knockout never replaces a saved place.
        return campaign && place > 0 && (saved == 0 || place < saved) ? place : saved;
    }

    /** Whether the race was won, which completes its link on the map. */
    public boolean wonCampaignRace() {
        return campaign && won;
    }
}
