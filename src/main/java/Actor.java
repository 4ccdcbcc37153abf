import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Actor {

    public static Actor activeActor;
    public static int frameCounter;
    public static boolean paused;
    public static boolean disabled;
    public static boolean extendLife;
    public static boolean debugOverlay;
    public static int helpPage;
    public static int cooldown;
    public static Actor focusUnit;
    public static boolean bulletOn;
    public static Actor draggedActor;
    public static boolean altMode;
    public static int dangerLine;
    public static int dropTicks;
    public static int scrollOffset;
    public static int downPressed;
    public static boolean effectActive;
    public static int effectTimer;
    public static int bonusCount;
    public static int energy;
    public static int fadeOffset;
    public static boolean pendingExplosion;
    public static int lockState;
    public static long lockTime;
    public static Actor rival;
    public static short lives;
    public static int counter;
    public static int cycleIndex;
    static int cameraOffsetX;
    public static boolean leftHeld;
    public static boolean canJumpB;
    public static boolean canFallA;
    public static boolean canFallB;
    public static boolean fireHeld;
    public static boolean hitWallRight;
    public static boolean keyA;
    public static boolean canDuck;
    public static boolean canClimb;
    public static boolean keyDown;
    public static boolean jumpHeld;
    public static boolean keyB;
    public static boolean keyC;
    public static boolean canTurn;
    public static boolean canStrike;
    public static boolean abortRequested;
    public static boolean canRoll;
    public static boolean busy;
    public static int direction;
    public static boolean alarmed;
    public static int flags;
    public static int actionMode;
    public static int stateId;
    public static int subState;
    private static int clock;
    static int cameraOffsetY;
    static boolean cheatView;
    public static int frameDelay;
    static Actor base;
    static Actor defaultSprite;
    static int originX;
    static int baseY;
    static int maxSpeedX;
    static int maxSpeedY;
    static Actor leadSprite;
    static Actor auxSpriteA;
    static Actor auxSpriteB;
    static boolean scrolling;
    static int scrollSpeed;
    static int scrollOffset2;
    public static int hitCounter;
    public static int cameraOffsetX2;
    public static int cameraOffsetY2;
    static int[] levelTable;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor[] units;
    static Actor anchor;
    public static int scoreBonus;
    public static int activeIndex;
    public static int scrollY;
    public static Actor anchor2;
    /**
     * Shared scratch output: several methods leave their result point in buffer[2] and buffer[3],
     * so read them before the next such call overwrites them.
     */
    static int[] buffer = new int[32];

    static int[] bufferA = new int[4];
    static int[] bufferB = new int[4];
    static int[] bufferC = new int[4];
    public static int ACTION_SLIDE = 7;

    public static int KEY_LEFT_CODE = 13;
    public static int KEY_RIGHT_CODE = 15;
    public static int defaultSpeed = 9;
    public static int ACTION_LEFT = 1;
    public static int ACTION_RIGHT = 2;
    public static int ACTION_ROTATE = 6;
    /**
     * Index 1 survives the reset done when a kind 1 actor initialises.
     */
    public static int[] counters = new int[10];
    public static int[] slideCounts;
    public static int[] lineCounts;
    public static int[] timers;
    static int frameDelayBase;
    public static int[][] boundsTable;
    // contact entries: actor id in the high 16 bits, flags in the low 16 bits
    static int[] pathQueue;
    static int pathQueueSize;
    static int bumpCount;
    /**
     * Both tables are indexed by corner, 0 to 3, and are added to the corrected move after a hit.
     */
    static final int[] slideOffsetA;
    static final int[] slideOffsetB;
    /**
     * Both tables are indexed by box side, 0 to 3.
     */
    private static final short[] tileOffsetX;
    private static final short[] offsetSteps;
    static final int[] neighborOffsets;
    static final int[] neighborMasks;
    /**
     * World positions are converted to screen pixels by subtracting originX or baseY and then
     * applying roundShift.
     */
    int posX;
    int posY;
    int velX;
    int velY;
    int velocityX;
    int velocityY;
    int anchorX;
    int anchorY;
    int targetX;
    int targetY;
    int animFrame;
    // Linked-list cursors threading this Actor into activeHead / activeHead2.
    Actor nextActive;
    Actor prev;
    public int baseIndex;
    public int delayTimer;
    public int age;
    public int[] altTable;
    public int sequenceIndex;
    public int altIndex;
    int actionMask;
    int flagBits;
    int groupId;
    int dirIndex;
    int dragAmount;
    int pathStartId;
    int pathStartDir;
    public int stateFlags;
    public int state;
    public int auxCode;
    public int nextState;
    public int[] attributes;
    Actor nextActor;
    Actor link;
    int id;
    int facing;
    int statusFlags;
    int depth;
    int depth2;
    short[] data;
    Sprite sprite;
    MediaMixer renderer;
    Actor child;
    /**
     * Kind -1 matches no case, so update() does nothing but the final shake check.
     */
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
    /**
     * Edges are relative to posX/posY, with x edges at index 0 and 2 and y edges at 1 and 3 (see
     * resolveMove).
     */
    int[] bounds = new int[4];
    int[] absBox = new int[4];

    static {
        int[] unusedDefaults = {5, 6, 7, 8};
        slideCounts = new int[15];
        lineCounts = new int[15];
        timers = new int[25];
        frameDelayBase = 4096;
        boundsTable = new int[64][8];

        pathQueue = new int[20];
        pathQueueSize = 0;
        bumpCount = 0;
        slideOffsetA = new int[]{128, -128, 128, -128};
        slideOffsetB = new int[]{-128, -128, 128, 128};
        tileOffsetX = new short[]{1,  1, 0, 0};
        offsetSteps = new short[]{1, 1, -1, -1};
        neighborOffsets = new int[]{-1, 0, 0, -1, 1, 0, 0, 1};
        neighborMasks = new int[]{
                4, 264, 7, 261,
                8,   1, 5,   6,
                519, 773, 0, 258,
                517, 518, 2, 3
        };
    }

    // 8192 비트가 있으면 비트 9~12를 지우고 비트 2와 8을 맞바꿈
    private static int normalizeFlags(int value) {
        if ((value & 8192) != 0) {
            value &= -7681;
            // Moved bits are collected in out first, so a bit moved from 2 to 8 is not swapped
            // back by the next check.
            int out = 0;
            if ((value & 2) != 0) {
                value &= -3;
                out |= 8;
            }
            if ((value & 8) != 0) {
                value &= -9;
                out |= 2;
            }
            // Only this line writes the result: the cleared value plus the swapped bits.
            value = value & -7681 | out;
        }
        return value;
    }

    private boolean isSideHeld() {
        boolean facingLeft = hasFlag(1);
        // Which key counts as toward the side depends on flag 1, so the same key reads as opposite
        // directions when facing the other way.
        return ( fireHeld && ! facingLeft) || (hitWallRight && facingLeft);
    }

    private void setFlagBitsHigh(int value) {
        // Only adds bits and never clears them. Bits of value above the low 16 are shifted out of
        // the int.
        flagBits = flagBits | value << 16;
    }

    private boolean isVerticalHeld() {
        boolean facingLeft = hasFlag(1);
        return ((keyDown || keyB) && ! facingLeft) || ((jumpHeld || keyC) && facingLeft);
    }

    private static int cellIndexX(int x) {
        // Values below zero are shifted down one cell, so x = -5 gives -1 instead of sharing cell
        // 0 with x = 30, which gives 1.
        return (x < 0 ? (x / 24) - 1 : x / 24);
    }

    private static void resetClock() {
        clock = 0;
    }

    private static int cellIndexY(int y) {
        return y < 0 ? (y / 24) - 1 : y / 24;
    }

    private boolean rotateActiveSlot() {
        boolean rotated = false;
        if (abortRequested && (state != 9) && (state != 27) && (state != 53) && ((bulletOn && units[activeIndex].state == 0) || (! bulletOn && units[activeIndex].state != 2006))) {
            // Takes the old scoreBonus and then advances it with wraparound: scoreBonus 4 gives
            // activeIndex 4 and leaves scoreBonus at 0. activeIndex stays within 0 to 4 only if
            // scoreBonus starts in that range.
            activeIndex = scoreBonus++;
            scoreBonus %= 5;
            rotated = true;
        }
        return rotated;
    }

    private boolean handleAttackInput() {
        boolean acted = false;
        int soundId = 256;
        // -65536 means no action was picked. Later branches overwrite earlier ones, so rotate
        // beats duck or climb, and duck or climb beats left.
        int animId = -65536;
        boolean isDashing = (state == 42 ? 1 : 0) != 0;
        boolean isCharging = (state == 55 ? 1 : 0) != 0;
        if (leftHeld && !isDashing && !isCharging) {
            actionMode = ACTION_LEFT;
            if (hasContactFlag(32)) {
                enqueueEntry(256, id, 1, 18, 0, posX, posY);
            }
            animId = state == 20 ? 204 : (velX == 0 ? 201 : 204);
        }
        if (canDuck || canClimb || keyDown || jumpHeld) {
            // While dashing or charging, pressing toward the side given by the sign of
            // counters2[6] cancels the whole action.
            if ((isDashing || isCharging) && ((counters2[6] < 0 && keyDown) || (counters2[6] > 0 && jumpHeld))) {
                return acted;
            }
            actionMode = keyDown ? ACTION_SLIDE : defaultSpeed;
            setFlipped(keyDown);
            if (hasContactFlag(32)) {
                enqueueEntry(256, id, 1, 18, 0, posX, posY);
            }
            animId = (isDashing || isCharging) ? 207 : 204;
        }
        if (GameCanvas.isHeld(ACTION_ROTATE) && !isDashing && !isCharging) {
            actionMode = ACTION_ROTATE;
            animId = 201;
        }
        if (animId != -65536) {
            if (GameScreen.levelBase != 3 && (isDashing || isCharging)) {
                int px = posX;
                // A negative counters2[6] uses the left box edge and sound 256. Otherwise the
                // right edge and sound 257 are used.
                if (counters2[6] < 0) {
                    px += bounds[0];
                } else {
                    px += bounds[2];
                    soundId = 257;
                }
                if (isDashing){
                    enqueueEntry(soundId, id, 1, 50, 0, px, posY);
                }else{
                    enqueueEntry(soundId, id, 3, 20, 0, px, posY);
                }
            }
            setState(131072, animId, 0);

            // 속도 상한 보정
            if (Math.abs(velX) > 0xA000) {
                // Caps the speed at 0xA000 (40960) and keeps its sign.
                velX = (velX > 0 ? 1 : -1) * 0xA000;
            }
            acted = true;
        }
        return acted;
    }
    // 주변 액터의 선분과 충돌 검사
    private boolean checkLineHit(int offset) {
        int colLimit = 1;
        boolean hit = false;

        // bufferB becomes the world-space box: 0 and 2 are x edges, 1 and 3 are y edges.
        System.arraycopy(bounds, 0, bufferB, 0, 4);
        bufferB[0] += posX;
        bufferB[1] += posY;
        bufferB[2] += posX;
        bufferB[3] += posY;

        if (hasFlag(2048)) {
            offset = 3584;
            colLimit = 3;
        }

        // This squeezes the box into a vertical strip. By default it runs from the top edge to top
        // + offset, so -3584 probes above the actor. With flag 2048 it runs from the bottom edge
        // down 3584, whatever offset was passed.
        bufferB[4 - colLimit] = bufferB[colLimit];
        bufferB[colLimit] += offset;

        for (Actor other = activeHead; other != null; other = other.nextActive) {
            // The first actor with depth2 of 200 or more ends the scan, so no actor after it is
            // tested.
            if (other.depth2 >= 200) break;             // 비활성 구간 컷
            if (!other.hasFlag2(2)) continue;           // 이 플래그 없으면 패스

            short tileId = other.data[7];
            if ((GameScreen.shapeFlags[tileId] & 0x10) != 0) {
                continue;
            }

            int[] pts = GameScreen.pathPoints[tileId];
            // Points are x,y pairs and each pair of neighbouring points forms one segment: 8
            // values are 4 points, which make 3 segments.
            int segCount = (pts.length - 2) >> 1;
            for (int i = 0; i < segCount; i++) {
                int x0 = other.posX + pts[i << 1];
                int y0 = other.posY + pts[(i << 1) + 1];
                int x1 = other.posX + pts[(i << 1) + 2];
                int y1 = other.posY + pts[(i << 1) + 3];

                if (clipLine(x0, y0, x1, y1, bufferB)) {
                    return true; // 한 번 붙으면 끝
                }
            }
        }
        return hit; // false
    }
    // 큐에 id를 중복 없이 넣음(최대 19개)
    private static void addPathIndex(int idx) {
        for (int i = pathQueueSize - 1; i >= 0; i--) {
            if (pathQueue[i] == idx) {
                return;
            }
        }
        // Once 19 ids are held, new ids are dropped without any signal.
        if (pathQueueSize < 19) {
            pathQueue[pathQueueSize++] = idx;
        }
    }
    private boolean tryAttack() {
        return handleAttackInput();
    }

    private void applyJumpBoost() {
        if (hasContactFlag(32768)) {
            Actor linked = findItem(groupId, false);
            if (linked != null && linked.kind == 33) {
                if ((linked.state == 2000 && hasFlag(1)) || (linked.state == 2001 && ! hasFlag(1))) {
                    // Skips setState when the state is already 1, so it is not entered again.
                    if (state != 1) {
                        setState(65536, 1, 0);
                    }
                    // Sets the speed outright instead of adding to it. The 20480 is negated when
                    // flag 1 is set.
                    velX = 20480;
                    if (hasFlag(1)) {
                        velX = -velX;
                    }
                }
            }
        }
    }

    private boolean isSpecialState() {
        return state == 218 || state == 220 || state == 219;
    }

    private boolean applyGravity() {
        boolean grounded = true;
        if (canLeap()) {
            if (auxCode == 65538) {
                // Friction keeps a share of the speed: 6/24 on the ground removes a quarter, so
                // 72000 becomes 54000. With canLeap the loss is smaller, 6/44 or 6/72. Integer
                // division rounds toward zero, so the sign never flips.
                velX -= velX * 6 / 44;
            } else {
                velX -= velX * 6 / 72;
            }
        } else {
            velX -= velX * 6 / 24;
        }
        // Speeds below 30720 snap to zero. The method returns true only when this happens and the
        // state is not 5, and false in every other case.
        if (Math.abs(velX) < 30720) {
            velX = 0;
            if (state != 5) {
                return grounded;
            }
            if (checkLineHit(-3584)) {
                // In state 5, a line hit above the actor gives a fresh push of 0x5A00 (23040) in
                // the facing direction.
                velX = 0x5A00;
                if (hasFlag(1)) {
                    velX = -velX;
                }
            }
        }
        grounded = false;
        return grounded;
    }

    private boolean canLeap() {
        // State 3 rules out leaping whatever flag 256 says.
        return !isMode(3) ? hasContactFlag(256) : false;
    }

    static int[] rect = new int[4];

    /**
     * Per-frame step for this actor. It returns -99 when no new state is asked for. Other results
     * add a state number to a stateFlags value, e.g. 65548 = 65536 + 12 and 131288 = 131072 + 216,
     * in the same form as the `this.stateFlags + 9` returns. Many paths change state directly
     * through setState and still return -99.
     */
    private int update() {
        // Only the reversed-pose branch of case 1 sets this to false, and that branch breaks
        // straight after. Everywhere else it reads as true, so `x ? false : enabled` is just the
        // negation of x. In the velX damping of state 221 the argument equals velX < 0.
        boolean enabled = true;
        if (GameScreen.isLooping) {
            // Each press of key 16 while looping toggles cheatView. While it is on, handleInput
            // runs instead of the normal update.
            if (GameCanvas.isPressed(16)) {
                boolean toggled;
                if (!cheatView) {
                    toggled = true;
                } else {
                    toggled = false;
                }
                cheatView = toggled;
                // Turning the view off restores the sprite from hudPieces[1] and restarts the
                // actor at state 208 under 131072.
                if (!toggled) {
                    sprite = GameScreen.hudPieces[1];
                    renderer.setSequence(sprite);
                    setFlag(4);
                    setState(131072, 208, 0);
                }
            }
            if (cheatView) {
                handleInput();
                return -99;
            }
        }
        int result;
        // Under stateFlags 327680 the whole update is skipped.
        if (this.stateFlags == 327680) {
            result = -99;
        } else {
            // The area test runs only while base.data[8] is non-zero, the player is in none of the
            // excluded states and the game is not paused.
            if (base.data[8] != 0 && player.state != 13 && player.stateFlags != 327680 && player.state != 1002 && !paused) {
                // Both branches widen the base area by the player's bounds, so the test can use
                // the player's origin. Example: base left 1000, width 500, player bounds -20 and
                // 20 give edges 980 and 1520.
                if (base.animFrame > 0) {
                    int[] shifted = base.toWorldBox(base.bounds);
                    rect = shifted;
                    shifted[0] += player.bounds[0];
                    rect[2] += player.bounds[2];
                } else {
                    rect[0] = GameCanvas.toFixed(base.data[2]) + player.bounds[0];
                    rect[1] = GameCanvas.toFixed(base.data[3]);
                    rect[2] = rect[0] + GameCanvas.toFixed(base.data[6]) + (player.bounds[2] - player.bounds[0]);
                    rect[3] = rect[1] + GameCanvas.toFixed(base.data[7]);
                }
                int px = player.posX;
                int py = player.posY;
                int[] area = rect;
                // Bit mask of the sides on which the player lies outside the area
                int outside;
                // Bits are 1 left, 4 right, 2 above and 8 below.
                if (px < area[0]) {
                    outside = 1;
                } else {
                    outside = 0;
                }
                if (px > area[2]) {
                    outside |= 4;
                }
                if (py < area[1]) {
                    outside |= 2;
                }
                if (py > area[3]) {
                    outside |= 8;
                }
                // data[12] selects which sides end the area. Being outside any other side is
                // ignored.
                if ((base.data[12] & outside) != 0) {
                    // Outside the top is tolerated while posY is still above baseY - 46080.
                    // Outside the bottom is tolerated while posY - 12288 stays under baseY +
                    // 98304. Any other selected side fires event 15 at once.
                    int leaving = (outside & 2) == 2 && player.posY > baseY - 46080 ? 0 : 1;
                    if (((outside & 8) == 8 && player.posY - 12288 < baseY + 92160 + 6144 ? 0 : leaving) != 0) {
                        handleEvent(this, 15, 0);
                        return -99;
                    }
                }
            }
            // The first frame on which the sum is exactly 3 sets flag 2048 and ends there. Later
            // frames with the flag already set carry on. Any other sum clears the flag and
            // unflips. Flag 2048 reverses the sign of every vertical push and cap below.
            if (downPressed + dropTicks == 3) {
                if (!hasFlag(2048)) {
                    // States 551 and 554 under 720896 keep their flip and their state; state 221
                    // is entered only outside 720896.
                    if (this.stateFlags != 720896 || state != 554 && state != 551) {
                        setUpsideDown(true);
                    }
                    setFlag(2048);
                    if (this.stateFlags != 720896) {
                        setState(131072, 221, 0);
                    }
                    return -99;
                }
            } else {
                setUpsideDown(false);
                clearFlag(2048);
            }
            // This counts down to zero and stops there.
            if (cooldown > 0) {
                cooldown--;
            }
            // actionMode lasts only while its own key stays held.
            if (actionMode != 0 && !GameCanvas.isHeld(actionMode)) {
                actionMode = 0;
            }
            // Under 196608 nothing more happens this frame.
            if (this.stateFlags == 196608) {
                result = -99;
            } else if (state != 49 && state != 48) {
                if (state != 51 && state != 50) {
                    if (state == 52) {
                        // State 52 holds until the actor leaves the view, then stops horizontally
                        // and moves to 209.
                        if (!isInView(posX, posY)) {
                            velX = 0;
                            setState(131072, 209, 134217728);
                        }
                        result = -99;
                    } else {
                        if (this.stateFlags == 65536 && state != 42 && canStartDrag()) {
                            setState(131072, 209, 134217728);
                        }
                        // Each 150 accumulated from GameScreen.frameMillis costs one unit of energy.
                        // With frameMillis at 40, four frames give 160: one unit is lost and 10
                        // carries over. The accumulator is drained only while energy is positive.
                        if (isMode(1)) {
                            fadeOffset += GameScreen.frameMillis;
                            if (energy > 0) {
                                while (fadeOffset >= 150) {
                                    fadeOffset -= 150;
                                    // The exhaustion actions run on the step that takes energy
                                    // from 1 to 0.
                                    if (--energy == 0) {
                                        clock = 0;
                                        enqueueEntry(256, -1, 3, 5, 0, posX, posY);
                                        GameScreen.resetSlot(6);
                                        setState(131072, 209, 0);
                                    }
                                }
                            }
                        }
                        // During states 9, 27, 53 and 54 the active unit is handed off from the
                        // actor.
                        if (state == 9 || state == 27 || state == 53 || state == 54) {
                            if (this.stateFlags == 65536) {
                                applyGravity();
                            }
                            if (units[activeIndex] != null && (state == 27 || state == 9 || state == 53 || state == 54)) {
                                // State 9 also restarts cycleIndex and clears every lineCounts
                                // entry.
                                if (state == 9) {
                                    cycleIndex = 0;
                                    for (int idx = lineCounts.length - 1; idx >= 0; idx--) {
                                        lineCounts[idx] = 0;
                                    }
                                }
                                units[activeIndex].setFlipped(hasFlag(1));
                                int[] box = getRotatedBox();
                                // A box whose left and right edges are equal places nothing. The
                                // test repeats on each later frame in the same state.
                                if (box[0] != box[2]) {
                                    Actor unit = units[activeIndex];
                                    int nx = posX + midpointX(box);
                                    int ny = posY;
                                    unit.setPosition(nx, midpoint(box) + ny);
                                    // counters2[0] keeps the X at which the unit was launched.
                                    units[activeIndex].counters2[0] = units[activeIndex].posX;
                                    units[activeIndex].setFlag(8);
                                    // bulletOn wins over the mode. Otherwise mode 2 gives 2006,
                                    // mode 3 gives 2002 and any other mode gives 2001.
                                    if (bulletOn) {
                                        units[activeIndex].setState(0, 2000, 0);
                                    } else {
                                        int bulletState = isMode(2) ? 2006 : isMode(3) ? 2002 : 2001;
                                        units[activeIndex].setState(0, bulletState, 0);
                                    }
                                }
                            }
                        }
                        // State 43 releases child at the box midpoint, so child must be non-null
                        // here whenever the box is non-empty. Clearing the reference afterwards
                        // makes the release happen only once.
                        if (state == 43) {
                            int[] box = getRotatedBox();
                            if (box[0] != box[2]) {
                                Actor heldChild = this.child;
                                int nx = posX + midpointX(box);
                                int ny = posY;
                                heldChild.setPosition(nx, midpoint(box) + ny);
                                this.child.clearFlag(32);
                                this.child.setFlipped(hasFlag(1));
                                this.child.setState(0, 2006, 0);
                                this.child.counters2[0] = 1;
                                this.child = null;
                            }
                        }
                        if (this.stateFlags == 65536) {
                            // When paused with abortRequested, ground handling is frozen for the
                            // frame.
                            if (paused && abortRequested) {
                                result = -99;
                            } else if (state != 12 && velX != 0 && hasContactFlag(32) && !isMode(1)) {
                                result = 65548;
                            } else if (state == 12 && velX != 0 && !hasContactFlag(32)) {
                                result = 65537;
                            } else {
                                if (state == 1 || state == 2 || state == 20) {
                                    applyJumpBoost();
                                }
                                // In altMode a resting velY is set through setTilt(10240). Passing
                                // dangerLine + 6144 moves the actor to state 304 under 458752.
                                if (altMode) {
                                    if (velY == 0) {
                                        setTilt(10240);
                                    }
                                    if (posY > dangerLine + 6144) {
                                        setState(458752, 304, 0);
                                        return -99;
                                    }
                                }
                                switch (state) {
                                    // State 20 deliberately falls through into case 0 after its
                                    // own clamp step.
                                    case 20:
                                        if (applyGravity()) {
                                            tryApplyTarget(-1, 0);
                                        }
                                    case 0:
                                    case 57:
                                        if (isMode(1)) {
                                            setState(65536, 401, 0);
                                        }
                                        // When tryAttack returns true the frame ends and every
                                        // check below waits.
                                        if (tryAttack()) {
                                            return -99;
                                        }
                                        // There is no return here, so later checks in this frame
                                        // may still override the switch to state 4.
                                        if (canJumpB && !hasContactFlag(32)) {
                                            actionMode = ACTION_RIGHT;
                                            setState(65536, 4, 536870912);
                                        }
                                        // Releasing focusUnit returns 65551 (65536 + 15).
                                        if (focusUnit != null && abortRequested) {
                                            focusUnit.tryApplyTarget(-1, 0);
                                            focusUnit = null;
                                            return 65551;
                                        }
                                        // A dash picks 9 when bulletOn, 27 when neither mode 2 nor
                                        // mode 3 applies, otherwise 53 for mode 2 or 54 for mode
                                        // 3. On the ground, mode 2 also resets the active unit to
                                        // state 0 first; the airborne copies of this choice skip
                                        // that reset.
                                        if (rotateActiveSlot()) {
                                            if (bulletOn) {
                                                return this.stateFlags + 9;
                                            }
                                            if (!isMode(2) && !isMode(3)) {
                                                return this.stateFlags + 27;
                                            }
                                            if (isMode(2)) {
                                                units[activeIndex].setState(0, 0, 0);
                                            }
                                            int current = this.stateFlags;
                                            return (isMode(2) ? 53 : 54) + current;
                                        }
                                        // Outside fast mode the pose returns at once. It gives
                                        // 65548 (state 12, after setStateFlag(27)) when hasContactFlag(32)
                                        // is set and mode 1 is off, else 65537. Fast mode enters
                                        // state 1 directly unless already in 20.
                                        if (isReversedPose()) {
                                            if (!canLeap()) {
                                                if (hasContactFlag(32) && !isMode(1)) {
                                                    setStateFlag(27);
                                                    return 65548;
                                                }
                                                return 65537;
                                            }
                                            if (state != 20) {
                                                setState(65536, 1, 536870912);
                                            }
                                        }
                                        // In state 20 outside fast mode an attack goes to state
                                        // 26. Otherwise an attack only turns the actor.
                                        if (isSideHeld()) {
                                            if (state == 20 && !canLeap()) {
                                                setState(65536, 26, 536870912);
                                            } else {
                                                setFlipped(hasFlag(1) ? false : enabled);
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (tryAttack()) {
                                            return -99;
                                        }
                                        if (canJumpB) {
                                            actionMode = ACTION_RIGHT;
                                            setState(65536, 4, 536870912);
                                            return -99;
                                        }
                                        if (isReversedPose()) {
                                            // This accelerates toward the facing side. The cap
                                            // test uses 46080 in both modes, so in fast mode
                                            // passing 46080 snaps velX to 69120. Example: fast,
                                            // unmirrored, velX 50000 becomes 69120 and
                                            // tryApplyTarget runs.
                                            int accel = 81920;
                                            int capSpeed = 46080;
                                            if (canLeap()) {
                                                accel = 32768;
                                                capSpeed = 69120;
                                            }
                                            if (hasFlag(1)) {
                                                accel = -accel;
                                                capSpeed = -capSpeed;
                                            }
                                            addRotation(accel);
                                            // Below the cap, enabled goes false so tryApplyTarget
                                            // is skipped.
                                            if (hasFlag(1) ? velX > -46080 : velX < 46080) {
                                                enabled = false;
                                            } else {
                                                velX = capSpeed;
                                            }
                                            if (enabled) {
                                                tryApplyTarget(-1, 0);
                                            }
                                            break;
                                        }
                                        if (isSideHeld()) {
                                            if (canLeap()) {
                                                setFlipped(hasFlag(1) ? false : enabled);
                                                break;
                                            }
                                            return 65536;
                                        }
                                        // Without input, fast mode moving faster than 7680 goes to
                                        // state 20 (65556); otherwise the actor goes to state 0.
                                        return canLeap() && Math.abs(velX) > 7680 ? 65556 : 65536;
                                    case 2:
                                        if (tryAttack()) {
                                            return -99;
                                        }
                                        if (canJumpB) {
                                            actionMode = ACTION_RIGHT;
                                            setState(65536, 4, 536870912);
                                            return -99;
                                        }
                                        // State 2 stays while the reversed pose holds, or while
                                        // actionMode is ACTION_SLIDE or defaultSpeed and still
                                        // held. Otherwise it returns 65556.
                                        return !isReversedPose() && (actionMode != ACTION_SLIDE && actionMode != defaultSpeed || !GameCanvas.isHeld(actionMode)) ? 65556 : -99;
                                    case 5:
                                        {
                                            applyGravity();
                                            if (actionMode == 0) {
                                                // With no actionMode and checkLineHit(-3584) holding,
                                                // speed is kept at least 23040 toward the facing
                                                // side. Otherwise the actor enters state 6 and
                                                // queues state 20 if it is still moving.
                                                if (checkLineHit(-3584)) {
                                                    if (Math.abs(velX) < 23040) {
                                                        velX = 23040;
                                                        if (hasFlag(1)) {
                                                            velX = -velX;
                                                        }
                                                    }
                                                    break;
                                                }
                                                setState(65536, 6, 536870912);
                                                if (velX != 0) {
                                                    nextState = 65556;
                                                }
                                            }
                                            break;
                                        }
                                    case 12:
                                        // This returns 65537 when the flag is lost and -101 when
                                        // the pose is released.
                                        if (!hasContactFlag(32)) {
                                            return 65537;
                                        }
                                        if (!isReversedPose()) {
                                            return -101;
                                        }
                                        break;
                                    case 18:
                                        {
                                            // The result is not used in this state.
                                            tryAttack();
                                            break;
                                        }
                                    case 41:
                                        if (!canFallB) {
                                            return 65536;
                                        }
                                        break;
                                    case 42:
                                        {
                                            tryAttack();
                                            break;
                                        }
                                    case 55:
                                        {
                                            tryAttack();
                                        }
                                    case 56:
                                        {
                                            // counters2[8] works as a one-frame latch. Zero
                                            // returns 131281 (131072 + 209); a non-zero value is
                                            // consumed by resetting it.
                                            if (counters2[8] == 0) {
                                                return 131281;
                                            }
                                            counters2[8] = 0;
                                            if (canFallB) {
                                                return 65592;
                                            }
                                            // State 55 falls into this case after its tryAttack
                                            // call, and only 55 goes on to spawn.
                                            if (state == 56) {
                                                return -101;
                                            }
                                            int entryType = 256;
                                            int originX = posX;
                                            int spawnY = posY + bounds[1];
                                            int spawnX;
                                            // With counters2[6] negative the spawn is at the left
                                            // edge with type 256; otherwise it is at the right
                                            // edge with 257. frameCount % 2 alternates the fifth
                                            // argument from frame to frame.
                                            if (counters2[6] < 0) {
                                                spawnX = originX + bounds[0];
                                            } else {
                                                spawnX = originX + bounds[2];
                                                entryType = 257;
                                            }
                                            enqueueEntry(entryType, id, 3, 50, GameCanvas.frameCount % 2, spawnX, spawnY);
                                            break;
                                        }
                                    case 401:
                                        // 65938 = 65536 + 402.
                                        if (!tryAttack()) {
                                            if (isReversedPose()) {
                                                return 65938;
                                            }
                                            if (isSideHeld()) {
                                                setFlipped(isFlipped() ? false : enabled);
                                            }
                                        }
                                        break;
                                    case 402:
                                        // 65937 = 65536 + 401.
                                        if (!isSpecialState() && !isReversedPose()) {
                                            return 65937;
                                        }
                                        break;
                                    case 408:
                                        if (!isReversedPose()) {
                                            return 65937;
                                        }
                                        // State 408 pushes at a fixed 46080 toward the facing side
                                        // while the pose holds.
                                        velX = 46080;
                                        if (isFlipped()) {
                                            velX = -velX;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                result = -99;
                            }
                        } else if (this.stateFlags == 131072) {
                            // prevVelY keeps the speed from before this frame's vertical steps.
                            // The landing tests compare it with the new value to catch a sign
                            // change.
                            int prevVelY = velY;
                            // Grabs cannot start in mode 1, during a unit hand-off (9, 27, 53,
                            // 54), or with bit 2 of flags set.
                            if (!isMode(1) && state != 9 && state != 27 && state != 53 && state != 54 && (flags & 2) == 0) {
                                // leftHeld gives ACTION_LEFT and key 6 gives ACTION_ROTATE. The
                                // result is 131284 (131072 + 212) in reversed pose, else 131283
                                // (131072 + 211).
                                if (leftHeld || GameCanvas.isPressed(6)) {
                                    actionMode = leftHeld ? ACTION_LEFT : ACTION_ROTATE;
                                    counter = 0;
                                    for (int idx = slideCounts.length - 1; idx >= 0; idx--) {
                                        slideCounts[idx] = 0;
                                    }
                                    return isReversedPose() ? 131284 : 131283;
                                }
                                // canDuck takes priority over canClimb and also sets the facing.
                                if (canDuck || canClimb) {
                                    actionMode = canDuck ? ACTION_SLIDE : defaultSpeed;
                                    setFlipped(canDuck);
                                    counter = 0;
                                    for (int idx = slideCounts.length - 1; idx >= 0; idx--) {
                                        slideCounts[idx] = 0;
                                    }
                                    return 131284;
                                }
                            }
                            // lockState latches a held direction and keeps it until that key is
                            // released.
                            if (lockState != 0 && !GameCanvas.isHeld(lockState)) {
                                lockState = 0;
                            }
                            // When several directions are held on the same frame the last
                            // assignment wins: jumpHeld, then keyDown, keyA, canFallA. lockTime
                            // records the latch for the timing checks below.
                            if (lockState == 0) {
                                if (canFallA) {
                                    lockState = ACTION_LEFT;
                                }
                                if (keyA) {
                                    lockState = ACTION_ROTATE;
                                }
                                if (keyDown) {
                                    lockState = ACTION_SLIDE;
                                }
                                if (jumpHeld) {
                                    lockState = defaultSpeed;
                                }
                                if (lockState != 0) {
                                    lockTime = GameCanvas.now;
                                }
                            }
                            // Nested blocks: each state jumps to the step where its airborne handling starts
                            airDone: {
                                fall: {
                                    landCheck: {
                                        steer: {
                                            level: {
                                                // After the switch the steps run level (state 205
                                                // check), steer (velX easing), landCheck (canFallB
                                                // to 218), then fall (vertical clamp, dash and
                                                // landing checks). Each break label enters that
                                                // chain at a later step. Cases 218 and 220 leave
                                                // only the switch, which applies the plain gravity
                                                // step.
                                                switch (state) {
                                                    case 16:
                                                    case 214:
                                                    case 215:
                                                        break fall;
                                                    case 202:
                                                    case 203:
                                                        break landCheck;
                                                    case 205:
                                                        break level;
                                                    case 206:
                                                    case 207:
                                                        break steer;
                                                    case 208:
                                                    case 209:
                                                        // States 208 and 209 ease rotation toward zero with
                                                        // step 71680, then go on through the steer and land
                                                        // steps.
                                                        if (isFlipped()) {
                                                            setRotation(clampStep(velX, 71680, 0, false));
                                                            break level;
                                                        }
                                                        setRotation(clampStep(velX, 71680, 0, true));
                                                        break level;
                                                    case 211:
                                                    case 212:
                                                    case 213:
                                                        if (rotateActiveSlot()) {
                                                            if (bulletOn) {
                                                                return this.stateFlags + 9;
                                                            }
                                                            if (!isMode(2) && !isMode(3)) {
                                                                return this.stateFlags + 27;
                                                            }
                                                            int current = this.stateFlags;
                                                            return (isMode(2) ? 53 : 54) + current;
                                                        }
                                                        // The push direction follows flag 2048, and velY is
                                                        // not allowed to point against the push.
                                                        if (hasFlag(2048)) {
                                                            addTilt(81920);
                                                            if (velY < 0) {
                                                                velY = 0;
                                                            }
                                                        } else {
                                                            addTilt(-81920);
                                                            if (velY > 0) {
                                                                velY = 0;
                                                            }
                                                        }
                                                        if (isReversedPose()) {
                                                            velX = clampAbs(velX, 38400, isFlipped());
                                                        } else if (isSideHeld()) {
                                                            setFlipped(!isFlipped());
                                                            pendingExplosion = true;
                                                        }
                                                        // This returns 131288 (131072 + 216) when the
                                                        // previous speed was at or below zero and one scaled
                                                        // 737280 step would bring velY to zero or beyond.
                                                        // Flag 2048 swaps the signs.
                                                        if (actionMode != 0 && !isMode(3)) {
                                                            if (hasFlag(2048)) {
                                                                if (prevVelY >= 0 && velY - scaleByRate(737280) <= 0) {
                                                                    return 131288;
                                                                }
                                                                break airDone;
                                                            }
                                                            if (prevVelY <= 0 && velY + scaleByRate(737280) >= 0) {
                                                                return 131288;
                                                            }
                                                            break airDone;
                                                        }
                                                        // Without actionMode, rotation eases toward zero in
                                                        // steps of 15360.
                                                        if (actionMode == 0) {
                                                            if (isFlipped()) {
                                                                setRotation(clampStep(velX, 15360, 0, false));
                                                            } else {
                                                                setRotation(clampStep(velX, 15360, 0, true));
                                                            }
                                                        }
                                                        break airDone;
                                                    case 216:
                                                    case 217:
                                                        // An attack brakes by a scaled 110592 per frame.
                                                        // Once the speed crosses zero it is set to 0 and the
                                                        // facing turns.
                                                        if (isSideHeld()) {
                                                            if (isFlipped()) {
                                                                velX += scaleByRate(110592);
                                                                if (velX > 0) {
                                                                    setFlipped(isFlipped() ? false : enabled);
                                                                    velX = 0;
                                                                }
                                                            } else {
                                                                velX -= scaleByRate(110592);
                                                                if (velX < 0) {
                                                                    setFlipped(isFlipped() ? false : enabled);
                                                                    velX = 0;
                                                                }
                                                            }
                                                        } else if (isReversedPose() || keyDown && isFlipped() || jumpHeld && !isFlipped()) {
                                                            velX = clampAbs(velX, 43520, isFlipped());
                                                        }
                                                        // On the frame that latched lockState, lockTime
                                                        // equals now, so that frame falls through to 131280
                                                        // (131072 + 208), as does a frame with nothing
                                                        // latched.
                                                        if (lockState != 0 && GameCanvas.now - lockTime != 0L) {
                                                            // State 216 pushes with 663552 and state 217 with
                                                            // 737280.
                                                            if (state == 216) {
                                                                if (hasFlag(2048)) {
                                                                    addTilt(663552);
                                                                } else {
                                                                    addTilt(-663552);
                                                                }
                                                            } else if (hasFlag(2048)) {
                                                                addTilt(737280);
                                                            } else {
                                                                addTilt(-737280);
                                                            }
                                                            if (hasFlag(2048)) {
                                                                if (velY < -15360) {
                                                                    setTilt(-15360);
                                                                }
                                                                break airDone;
                                                            }
                                                            if (velY > 15360) {
                                                                setTilt(15360);
                                                            }
                                                            break airDone;
                                                        }
                                                        return 131280;
                                                    case 218:
                                                        break;
                                                    case 220:
                                                        {
                                                            // Both outcomes of state 220 continue to the gravity
                                                            // step below the switch.
                                                            if (canFallB && !hasContactFlag(32768)) {
                                                                break;
                                                            }
                                                            tryApplyTarget(-1, 0);
                                                            break;
                                                        }
                                                    // State 221 uses a small 7680 step, signed opposite
                                                    // to the other states, and eases velX toward zero.
                                                    case 221:
                                                        if (hasFlag(2048)) {
                                                            addTilt(-7680);
                                                        } else {
                                                            addTilt(7680);
                                                        }
                                                        if (velX != 0) {
                                                            velX = clampStep(velX, 4096, 5120, velX >= 0 ? false : enabled);
                                                        }
                                                        break airDone;
                                                    case 403:
                                                    case 404:
                                                    case 405:
                                                        // With canFallB, states 403 to 405 switch to 218.
                                                        // Otherwise they fall through and share 407's
                                                        // handling.
                                                        if (canFallB) {
                                                            setState(131072, 218, 0);
                                                            break airDone;
                                                        }
                                                    case 407:
                                                        if (hasFlag(2048)) {
                                                            addTilt(573440);
                                                        } else {
                                                            addTilt(-573440);
                                                        }
                                                        if (hasFlag(2048)) {
                                                            if (velY < -23040) {
                                                                setTilt(-23040);
                                                            }
                                                        } else if (velY > 23040) {
                                                            setTilt(23040);
                                                        }
                                                        if (isReversedPose()) {
                                                            velX = clampStep(velX, 163840, 40960, isFlipped());
                                                        } else if (isSideHeld()) {
                                                            setFlipped(isFlipped() ? false : enabled);
                                                        }
                                                        // 131477 = 131072 + 405. State 405 itself is left
                                                        // out so it does not re-enter each frame.
                                                        if ((hasFlag(2048) ? velY <= 0 : velY >= 0)
                                                                && (state == 404 || state == 403 || state == 407)) {
                                                            return 131477;
                                                        }
                                                        break airDone;
                                                    default:
                                                        break airDone;
                                                }
                                                // This is reached only by states 218 and 220.
                                                if (hasFlag(2048)) {
                                                    addTilt(81920);
                                                    if (velY < -35840) {
                                                        setTilt(-35840);
                                                    }
                                                    break airDone;
                                                }
                                                addTilt(-81920);
                                                if (velY > 35840) {
                                                    setTilt(35840);
                                                }
                                                break airDone;
                                            }
                                            // States 208 and 209 pass here too, but only 205 with
                                            // no actionMode adjusts the vertical speed.
                                            if (actionMode == 0 && state == 205) {
                                                if (hasFlag(2048)) {
                                                    setTilt(clampStep(velY, 107520, 0, true));
                                                } else {
                                                    setTilt(clampStep(velY, 107520, 0, false));
                                                }
                                            }
                                        }
                                        // The easing constants differ with the sign of velY.
                                        if (velX != 0) {
                                            if (velY >= 0) {
                                                setRotation(clampStep(velX, 30720, 30720, false));
                                            } else {
                                                setRotation(clampStep(velX, 30720, 76800, true));
                                            }
                                        }
                                    }
                                    // canFallB ends airborne handling by moving to 218.
                                    if (canFallB) {
                                        setState(131072, 218, 0);
                                        break airDone;
                                    }
                                }
                                if (hasFlag(2048)) {
                                    setTilt(clampStep(velY, -81920, 15360, true));
                                } else {
                                    setTilt(clampStep(velY, -81920, 15360, false));
                                }
                                // State 16 skips the dash, landing and turn checks.
                                if (state != 16 && state != 27) {
                                    if (rotateActiveSlot()) {
                                        if (bulletOn) {
                                            return this.stateFlags + 9;
                                        }
                                        if (!isMode(2) && !isMode(3)) {
                                            return this.stateFlags + 27;
                                        }
                                        int current = this.stateFlags;
                                        return (isMode(2) ? 53 : 54) + current;
                                    }
                                    // States 206, 207, 203 and 209 land into 216 (131288) once
                                    // lockState has been latched for more than 200 of
                                    // GameCanvas.now, outside mode 3. The speed test is false only
                                    // while prevVelY was negative and velY stays negative even
                                    // after one scaled 737280 step. Flag 2048 swaps the signs.
                                    if ((state == 206 || state == 207 || state == 203 || state == 209) && lockState != 0
                                            && GameCanvas.now - lockTime > 200L && !isMode(3) && (hasFlag(2048)
                                            ? prevVelY > 0 && velY - scaleByRate(737280) <= 0 || prevVelY <= 0 ? 1 : 0
                                            : prevVelY < 0 && velY + scaleByRate(737280) >= 0 || prevVelY >= 0 ? 1 : 0) != 0) {
                                        // ACTION_LEFT keeps the current facing. ACTION_SLIDE
                                        // leaves the actor flipped, and the other locks leave it
                                        // unflipped.
                                        if (lockState != ACTION_LEFT && lockState == ACTION_SLIDE != isFlipped()) {
                                            setFlipped(isFlipped() ? false : enabled);
                                        }
                                        return 131288;
                                    }
                                    if (actionMode != 0) {
                                        if (hasFlag(2048)) {
                                            setTilt(clampStep(velY, 245760, 153600, false));
                                        } else {
                                            setTilt(clampStep(velY, 245760, 153600, true));
                                        }
                                    }
                                    if (isReversedPose()) {
                                        velX = clampAbs(velX, 38400, isFlipped());
                                    } else {
                                        // With bit 2 of flags, pressing against the facing also
                                        // turns the actor: keyDown or keyB while unflipped,
                                        // jumpHeld or keyC while flipped.
                                        boolean turn = isSideHeld();
                                        if (!turn && (flags & 2) != 0) {
                                            if (!isFlipped() && (keyDown || keyB) || isFlipped() && (jumpHeld || keyC)) {
                                                turn = true;
                                            } else {
                                                turn = false;
                                            }
                                        }
                                        if (turn) {
                                            setFlipped(!isFlipped());
                                            velX = 0;
                                            pendingExplosion = true;
                                        }
                                    }
                                    // This returns 131280 (131072 + 208) once vertical speed no
                                    // longer points against the push.
                                    if ((hasFlag(2048) ? velY <= 0 : velY >= 0)
                                            && (state == 206 || state == 207 || state == 203 || state == 215)) {
                                        return 131280;
                                    }
                                }
                            }
                            result = -99;
                        } else {
                            if (this.stateFlags == 458752) {
                                timers: {
                                    // Each 2000 of age enqueues one entry, type 264 or 265 when
                                    // flipped, and the remainder stays in age.
                                    if (bonusCount > 0) {
                                        while (age >= 2000) {
                                            age -= 2000;
                                            --bonusCount;
                                            int entryType = 264;
                                            if (isFlipped()) {
                                                entryType = 265;
                                            }
                                            enqueueEntry(entryType, id, 31, 0, 0, 0, 0);
                                        }
                                    } else if (age >= 10000) {
                                        do {
                                            if (age < 10000) {
                                                break timers;
                                            }
                                            age -= 10000;
                                            this.lives2--;
                                        } while (this.lives2 >= 0);
                                        handleEvent(this, 15, 0);
                                        return -99;
                                    }
                                }
                                if (state == 321 || state == 325) {
                                    boolean reversed = isReversedPose();
                                    boolean attack = isSideHeld();
                                    boolean flipped = isFlipped();
                                    // moveAhead is always true in reversed pose. Otherwise it is
                                    // true when the pressed side matches the facing: canDuck or
                                    // KEY_LEFT_CODE while flipped, canClimb or KEY_RIGHT_CODE
                                    // while unflipped. turnBack is the same test against the
                                    // facing, or any attack.
                                    boolean moveAhead = !reversed ? flipped && (canDuck || GameCanvas.isPressed(KEY_LEFT_CODE)) || !flipped && (canClimb || GameCanvas.isPressed(KEY_RIGHT_CODE)) : reversed;
                                    boolean turnBack = !attack ? !flipped && (canDuck || GameCanvas.isPressed(KEY_LEFT_CODE)) || flipped && (canClimb || GameCanvas.isPressed(KEY_RIGHT_CODE)) : attack;
                                    if (moveAhead) {
                                        velX = clampStep(velX, 286720, 53760, isFlipped());
                                    } else {
                                        if (turnBack) {
                                            setState(458752, 322, 0);
                                            return -99;
                                        }
                                        // velX decays by a scaled 35840 and is held at zero, so it
                                        // never reverses sign.
                                        if (velX < 0) {
                                            velX += scaleByRate(35840);
                                            if (velX > 0) {
                                                velX = 0;
                                            }
                                        } else {
                                            velX -= scaleByRate(35840);
                                            if (velX < 0) {
                                                velX = 0;
                                            }
                                        }
                                    }
                                    // canFallA, keyDown and jumpHeld push one way; canFallB, keyB
                                    // and keyC push the other. The first group wins when both are
                                    // held. With neither group, canRoll or abortRequested go to
                                    // state 326, otherwise velY decays like velX.
                                    if (!canFallA && !keyDown && !jumpHeld) {
                                        if (!canFallB && !keyB && !keyC) {
                                            if (!canRoll && !abortRequested) {
                                                if (velY < 0) {
                                                    velY += scaleByRate(20480);
                                                    if (velY > 0) {
                                                        velY = 0;
                                                    }
                                                } else {
                                                    velY -= scaleByRate(20480);
                                                    if (velY < 0) {
                                                        velY = 0;
                                                    }
                                                }
                                            } else {
                                                setState(458752, 326, 0);
                                            }
                                        } else {
                                            velY = clampStep(velY, 163840, 20480, false);
                                        }
                                    } else {
                                        velY = clampStep(velY, 163840, 20480, true);
                                    }
                                    // State 325 ends (-101) once the actor moves, and state 321
                                    // once it has fully stopped.
                                    if (state == 325 && (velX != 0 || velY != 0)) {
                                        return -101;
                                    }
                                    if (state == 321 && velX == 0 && velY == 0) {
                                        return -101;
                                    }
                                }
                                if (state == 323) {
                                    velX = clampStep(velX, 286720, 46080, isFlipped());
                                    int spawnX = posX;
                                    int step = isFlipped() ? bounds[2] : bounds[0];
                                    // When isEffectFree(id, 31, 4) holds, four entries are placed at
                                    // posX, posX + step, posX + 2·step and posX + 3·step. step is
                                    // bounds[2] when flipped, bounds[0] otherwise.
                                    if (isEffectFree(id, 31, 4)) {
                                        for (int count = 0; count < 4; count++) {
                                            enqueueEntry(256, id, 31, 4, 0, spawnX, posY);
                                            spawnX += step;
                                        }
                                    }
                                }
                                if (state == 324) {
                                    // State 324 still returns -101 when velX reaches zero, even in
                                    // the frame that switched to 323.
                                    if (canRoll || abortRequested) {
                                        setState(458752, 323, 0);
                                    }
                                    velX = clampStep(velX, 95573, 0, !isFlipped());
                                    if (velX == 0) {
                                        return -101;
                                    }
                                }
                                if (state == 300 || state == 301 || state == 302) {
                                    boolean moveAhead = isReversedPose();
                                    boolean attack = isSideHeld();
                                    boolean flipped = isFlipped();
                                    int slowMode;
                                    // State 302 uses the slower limits 122880 and 15360 instead of
                                    // 204800 and 38400.
                                    if (state == 302) {
                                        slowMode = 1;
                                    } else {
                                        slowMode = 0;
                                    }
                                    if (!moveAhead) {
                                        moveAhead = flipped && (canDuck || GameCanvas.isPressed(KEY_LEFT_CODE)) || !flipped && (canClimb || GameCanvas.isPressed(KEY_RIGHT_CODE));
                                    }
                                    boolean turnBack = !attack ? !flipped && (canDuck || GameCanvas.isPressed(KEY_LEFT_CODE)) || flipped && (canClimb || GameCanvas.isPressed(KEY_RIGHT_CODE)) : attack;
                                    if (state == 303) {
                                        turnBack = false;
                                        moveAhead = false;
                                    }
                                    int speed;
                                    int limit;
                                    int step;
                                    boolean negative;
                                    if (moveAhead) {
                                        if (slowMode == 0) {
                                            speed = velX;
                                            limit = 204800;
                                            step = 38400;
                                            negative = isFlipped();
                                        } else {
                                            speed = velX;
                                            limit = 122880;
                                            step = 15360;
                                            negative = isFlipped();
                                        }
                                        velX = clampStep(speed, limit, step, negative);
                                    } else {
                                        // On turnBack, normal mode restarts from rest and moves to
                                        // state 303. Slow mode turns in place.
                                        if (turnBack) {
                                            velX = 0;
                                            if (slowMode == 0) {
                                                velX = clampStep(velX, 204800, 38400, isFlipped() ? false : enabled);
                                                setState(458752, 303, 0);
                                            } else {
                                                velX = clampStep(velX, 122880, 15360, !isFlipped());
                                                setFlipped(isFlipped() ? false : enabled);
                                            }
                                            return -99;
                                        }
                                        // Without input, velX eases with limit 6826 only while
                                        // velY is not negative.
                                        if (velY >= 0) {
                                            speed = velX;
                                            if (!isFlipped()) {
                                                limit = 6826;
                                                step = 0;
                                                negative = true;
                                            } else {
                                                limit = 6826;
                                                step = 0;
                                                negative = false;
                                            }
                                            velX = clampStep(speed, limit, step, negative);
                                        }
                                    }
                                    if (velX != 0) {
                                        // sequenceId is checked so the sequence is not restarted
                                        // every frame.
                                        if (slowMode != 0 && renderer.sequenceId != 67) {
                                            renderer.play(67, -1);
                                        }
                                    } else if (slowMode != 0 && renderer.sequenceId != 0) {
                                        renderer.play(0, -1);
                                    }
                                    // A dirIndex of -1 ends slow mode.
                                    if (slowMode != 0 && dirIndex == -1) {
                                        return -101;
                                    }
                                    if (!leftHeld && !canDuck && !canClimb) {
                                        if (!canJumpB && !canTurn && !canStrike) {
                                            if (velY < 0 && velY > -2048) {
                                                setTilt(0);
                                            }
                                            if (hasFlag(2048)) {
                                                setTilt(clampStep(velY, 15360, 20480, true));
                                            } else {
                                                setTilt(clampStep(velY, 15360, 20480, false));
                                            }
                                            if (hasFlag(2048)) {
                                                if (velY <= 0 && velY >= -4096) {
                                                    setTilt(-4113);
                                                }
                                            } else if (velY >= 0 && velY <= 4096) {
                                                setTilt(4113);
                                            }
                                        } else {
                                            // With canJumpB, canTurn or canStrike, upward speed is
                                            // dropped first. Slow mode then leaves for state 4.
                                            if (velY < 0) {
                                                velY = 0;
                                            }
                                            setTilt(clampStep(velY, 15360, 20480, false));
                                            if (slowMode != 0) {
                                                setState(458752, 4, 0);
                                            }
                                        }
                                    } else {
                                        // Direction input accelerates velY and forces state 301.
                                        velY = clampStep(velY, 307200, 38400, true);
                                        if (state != 301) {
                                            setState(458752, 301, 0);
                                        }
                                    }
                                }
                                if (state == 5 && !canFallB) {
                                    return -101;
                                }
                                if (state == 304) {
                                    if (hasFlag(2048)) {
                                        setTilt(clampStep(velY, 15360, 20480, true));
                                    } else {
                                        setTilt(clampStep(velY, 15360, 20480, false));
                                    }
                                    // State 304 ends on any direction or fire input.
                                    if (canFallA || canFallB || fireHeld || hitWallRight || keyDown || jumpHeld || keyB || keyC) {
                                        return -101;
                                    }
                                }
                            }
                            if (this.stateFlags == 720896) {
                                // Energy here drains 4 per 150 accumulated. The check uses <= 0
                                // because steps of 4 can pass over zero.
                                fadeOffset += GameScreen.frameMillis;
                                if (energy > 0) {
                                    while (fadeOffset >= 150) {
                                        fadeOffset -= 150;
                                        if ((energy -= 4) <= 0) {
                                            setState(720896, 555, 0);
                                        }
                                    }
                                }
                                switch (state) {
                                    case 552:
                                        {
                                            // State 552 waits for the pose or an attack before
                                            // moving to 553.
                                            if (!isReversedPose() && !isSideHeld()) {
                                                break;
                                            }
                                            setState(720896, 553, 0);
                                            break;
                                        }
                                    case 553:
                                        // This is the same acceleration as ground case 1, but
                                        // speed is capped at 25600 either way. Frame 1 shows while
                                        // the actor is driven, frame 0 once it stops.
                                        if (isReversedPose()) {
                                            int accel = 81920;
                                            if (canLeap()) {
                                                accel = 32768;
                                            }
                                            addRotation(isFlipped() ? -accel : accel);
                                            if (Math.abs(velX) > 25600) {
                                                velX = 25600;
                                                if (isFlipped()) {
                                                    velX = -velX;
                                                }
                                            }
                                            setFrame(1, 0);
                                            break;
                                        }
                                        if (isSideHeld()) {
                                            setFlipped(isFlipped() ? false : enabled);
                                            break;
                                        }
                                        velX = 0;
                                        setFrame(0, 0);
                                        break;
                                    case 554:
                                        if (!isReversedPose()) {
                                            boolean mirrored = hasFlag(1);
                                            // The test is 1 when keyDown or keyB is held while
                                            // mirrored, or jumpHeld or keyC while not mirrored.
                                            // Otherwise velX decays by an unscaled 81920 per frame
                                            // and is held at zero, unless an attack or a block
                                            // turns the actor.
                                            if (((!keyDown && !keyB || !mirrored) && (!jumpHeld && !keyC || mirrored) ? 0 : 1) == 0) {
                                                if (!isSideHeld() && !isVerticalHeld()) {
                                                    if (velX < 0) {
                                                        velX += 81920;
                                                        if (velX > 0) {
                                                            velX = 0;
                                                        }
                                                    } else {
                                                        velX -= 81920;
                                                        if (velX < 0) {
                                                            velX = 0;
                                                        }
                                                    }
                                                } else {
                                                    setFlipped(!isFlipped());
                                                }
                                            } else {
                                                velX = clampStep(velX, 81920, 25600, isFlipped());
                                            }
                                        } else {
                                            velX = clampStep(velX, 81920, 25600, isFlipped());
                                        }
                                        // Vertical speed follows the first key group, the second
                                        // group, or neither. The direction argument flips with
                                        // flag 2048.
                                        if (!canFallA && !keyDown && !jumpHeld) {
                                            if (!canFallB && !keyB && !keyC) {
                                                if (hasFlag(2048)) {
                                                    velY = clampStep(velY, 163840, 5120, true);
                                                } else {
                                                    velY = clampStep(velY, 163840, 5120, false);
                                                }
                                            } else if (hasFlag(2048)) {
                                                velY = clampStep(velY, 81920, 25600, true);
                                            } else {
                                                velY = clampStep(velY, 81920, 25600, false);
                                            }
                                        } else if (hasFlag(2048)) {
                                            velY = clampStep(velY, 81920, 25600, false);
                                        } else {
                                            velY = clampStep(velY, 81920, 25600, true);
                                        }
                                        if (hasFlag(2048)) {
                                            addTilt(737280);
                                            break;
                                        }
                                        addTilt(-737280);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (this.stateFlags == 524288) {
                                applyGravity();
                                // State 45 with abortRequested adds 1000 to age each frame.
                                if (state == 45 && abortRequested) {
                                    age += 1000;
                                }
                            }
                            result = -99;
                        }
                    }
                } else {
                    updateChase();
                    result = -99;
                }
            } else {
                // This branch is reached only in states 48 and 49.
                dropTicks = 0;
                result = -99;
            }
        }
        return result;
    }

/**
 * Actor driven by numbered states. Positions carry 8 fraction bits: data values are shifted left
 * by 8, or posX right by 8, before the two are mixed. Update routines return a next state, or a
 * negative code, with -99 when nothing applies.
 */

    public static boolean sharedFlag;
    static int[] scratchBox = new int[4];
    static int[] scratchBounds = new int[4];
    static int[] scratchArea = new int[4];
    int accelX;
    int accelY;
    int rotation;
    int[] hitBounds = new int[4];

    private void emitSparks() {
        // Subtraction binds tighter than the shift, so this is half the width.
        int spriteHalfW = bounds[2] - bounds[0] >> 1;
        int spriteHalfH = bounds[3] - bounds[1] >> 1;
        // counters2[0] limits the burst to one call until it is lowered again. The three entries
        // sit right, left and centre, offset by half the height.
        if (counters2[0] <= 0) {
            enqueueEntry(256, id, 3, 5, 0, spriteHalfW + posX, spriteHalfH + posY);
            enqueueEntry(256, id, 3, 5, 0, -spriteHalfW + posX, spriteHalfH + posY);
            enqueueEntry(256, id, 3, 5, 0, 0 + posX, spriteHalfH + posY);
            counters2[0]++;
        }
    }

    private int tickBlocked() {
        // States 2000 and 2002 test overlap with the rectangle in data[10..13], converted to fixed
        // point first.
        switch (state) {
            case 2000:
                if (!overlapsRect(GameCanvas.toFixed(this.data[10]), GameCanvas.toFixed(this.data[11]), GameCanvas.toFixed(this.data[12]), GameCanvas.toFixed(this.data[13]))) {
                    return -100;
                }
                return -101;
            case 2001:
                emitSparks();
                return -99;
            case 2002:
                if (!overlapsRect(GameCanvas.toFixed(this.data[10]), GameCanvas.toFixed(this.data[11]), GameCanvas.toFixed(this.data[12]), GameCanvas.toFixed(this.data[13]))) {
                    tryApplyTarget(2000, 0);
                }
                return -99;
            case 2003:
                emitSparks();
                return -99;
            case 2004:
                // swing counters2[3] back and forth between 8 and data[9]
                short targetX = this.data[9];
                if (counters2[1] == 0) {
                    counters2[3] += 8;
                } else {
                    counters2[3] -= 8;
                }
                // Steps of 8 can pass data[9]. With data[9] = 20 the value goes 8, 16, 24 before
                // turning back.
                if (counters2[3] >= targetX) {
                    counters2[1] = 1;
                } else if (counters2[3] <= 8) {
                    counters2[1] = 0;
                }
                return abortRequested ? -101 : -99;
            default:
                return -99;
        }
    }

    private void updateChase() {
        int chasing = 0;
        // Cleared on every call, and set again only while the chase condition holds and
        // rival.data[19] > 0.
        GameScreen.isHintShown = false;
        if (rival != null) {
            final int mirrored = hasFlag(1) ? 1 : 0;
            // Fires when the player is past the rival on the side this actor faces (flag 1 mirrors
            // it), is above base.posY, or has age over 2000.
            if (player.posX >= rival.posX && mirrored == 0 || player.posX <= rival.posX && mirrored != 0 || player.posY < base.posY || player.age > 2000) {
                if (rival.data[19] > 0) {
                    GameScreen.isHintShown = true;
                }
                chasing = 1;
            }
        }
        if (chasing != 0) {
            // 1200 * 64 is 76800. Flag 1 on this actor, not on the player, decides the sign.
            player.velX = 1200 * 64;
            if (hasFlag(1)) {
                player.velX = -player.velX;
            }
            setState(0x20000, 52, 0x20000000);
        }
    }

    /**
     * Inset half the sprite width plus 3072 from base.posX. A width of 4096 gives base.posX +
     * 5120.
     */
    private int rightEdge() {
        return base.posX + (bounds[2] - bounds[0] >> 1) + 3 * 1024;
    }

    /**
     * Inset the same amount from base.posX + 163840. A width of 4096 gives base.posX + 158720.
     */
    private int leftEdge() {
        return base.posX + 2560 * 64 - (bounds[2] - bounds[0] >> 1) - 3 * 1024;
    }

    private int updateBuild() {
        final Actor linked = findItem(data[7], true);
        if (linked != null) {
            if (linked.state == 0) {
                linked.tryApplyTarget(2001, 0);
            }
            // This list is checked first, so in these states data[9] is 0 even when stateFlags is
            // 0.
            if (state == 3011 || state == 3000 || state == 3006 || state == 3007) {
                linked.data[9] = 0;
            } else if (state == 3010 || stateFlags == 0) {
                linked.data[9] = 1;
            }
        }
        switch (state) {
            case 3004:
                if (lives2 <= 0) {
                    setState(0, 1002, 0);
                }
                break;
            case 3007: {
                if (counters2[6] >= 6) {
                    return -101;
                }
                // After every counters2[6] + 1 orbs the build drops back to 3000, and this tick's
                // orb is still fired. The nonzero check keeps a count of 0 from matching. With
                // counters2[6] = 2 it switches at counts 3, 6, 9.
                if (counters2[5] != 0) {
                    final int fc = counters2[5];
                    final int m6 = counters2[6] + 1;
                    if (fc % m6 == 0) {
                        setState(0, 3000, 0);
                    }
                }
                final int[] box = getRotatedBox();
                if (box[0] != box[2]) {
                    final int fx = posX + midpointX(box);
                    final int fy = posY + midpoint(box);
                    int by = fy - player.posY;
                    final int bx = fx - player.posX;
                    int offset = 60 * 1024;
                    // Route 0 aims straight, route 1 shifts the aim by -61440, and any other value
                    // keeps +61440.
                    final int cr = GameCanvas.randomRange(0, 3); //cr, chosen route
                    if (cr == 0) {
                        offset = 0;
                    } else if (cr == 1) {
                        offset = -60 * 1024;
                    }
                    final int adjustedXDiff = bx + offset;
                    // Forced to 256 when the orb starts level with the player, so divRound never
                    // divides by zero.
                    if (by == 0) {
                        by = 256;
                    }
                    final Actor actorOrb = newItem(0x2c, 2, fx, fy - 40, 0, 10);
                    // Counted even when newItem returns null.
                    counters2[5]++;
                    if (actorOrb != null) {
                        // The horizontal gap is scaled by 0x5000 and divided by the vertical gap.
                        // The result is clamped to ±81920, then quartered, so velX never exceeds
                        // 20480 in size.
                        int attempt = GameCanvas.divRound(GameCanvas.scaleRound(adjustedXDiff, 0x5000), by);
                        if (Math.abs(attempt) > 80 * 1024) {
                            if (attempt < 0) {
                                attempt = -80 * 1024;
                            } else {
                                attempt = 80 * 1024;
                            }
                        }
                        actorOrb.velX = attempt >> 2;
                        actorOrb.velY = 0;
                        actorOrb.setFlipped(true);
                        actorOrb.child = this;
                    }
                }
                break;
            }
        }
        return -99;
    }

    private int updateSpawner() {
        int goalY = 0;
        int startX = posX;
        int speed = 0;
        // The labeled blocks route each case. "break hold" clears speed so nothing moves, "break
        // move" keeps the speed the case set, and a plain "break" out of the switch reaches the
        // spawn code below. Only case 2012 uses a plain break.
        move:
        {
            hold:
            {
                switch (state) {
                    case 2002:
                        if (counters2[5] <= 0) {
                            return 2010;
                        }
                        counters2[7] = randomRange(0, 1);
                        if (counters2[7] == 0) {
                            // The two picks are independent, so counters2[8] and counters2[9] can
                            // name the same item (12 and 12, or 13 and 13).
                            counters2[8] = this.data[randomRange(0, 1) + 12];
                            counters2[9] = this.data[13 - randomRange(0, 1)];
                            findItem(counters2[8], true).setState(0, 2001, 0);
                        } else {
                            counters2[8] = this.data[12];
                            counters2[9] = this.data[13];
                            findItem(this.data[12], true).setState(0, 2001, 0);
                            findItem(this.data[13], true).setState(0, 2001, 0);
                        }
                        return 2003;
                    case 2003:
                        // A round ends only once both chosen items are back in 2000. In single
                        // mode the second one is re-armed only while counters2[6] is under 2.
                        if (findItem(counters2[8], true).state == 2000) {
                            final Actor second = findItem(counters2[9], true);
                            if (counters2[7] == 0) {
                                ++counters2[6];
                                if (second.state == 2000 && counters2[6] < 2) {
                                    second.setState(0, 2001, 0);
                                }
                            }
                            if (second.state == 2000) {
                                --this.counters2[5];
                                return 2002;
                            }
                        }
                        break hold;
                    case 2004:
                        return counters2[10] > 0 ? 2005 : 2008;
                    case 2007: {
                        final int[] box = getRotatedBox();
                        if (box[0] != box[2]) {
                            final int spawnY = posY - bounds[1] - box[1];
                            final short[] itemData = new short[18];
                            itemData[11] = 0;
                            itemData[15] = -1;
                            if (alarmed) {
                                itemData[11] = 3;
                                itemData[15] = 1;
                            }
                            // Stored as offsets from this actor in unshifted units. posX >> 8
                            // drops the 8 fraction bits to match data. itemData[9] and
                            // itemData[10] are the span between the two data points.
                            itemData[7] = (short) (data[7] - (posX >> 8));
                            itemData[8] = (short) (data[8] - (posY >> 8));
                            itemData[9] = (short) (data[9] - data[7]);
                            itemData[10] = (short) (data[10] - data[8]);
                            // Two items leave opposite box edges at 25600 in opposite directions.
                            final Actor leftItem = registerItem(itemData, 10, 0, box[0] + posX, spawnY, 1);
                            leftItem.setState(0, 202, 0);
                            leftItem.velX = -25 * 1024;
                            final Actor rightItem = registerItem(itemData, 10, 0, posX + box[2], spawnY, 0);
                            rightItem.setState(0, 202, 0);
                            rightItem.velX = 25 * 1024;
                            --counters2[10];
                            speed = 0;
                            break move;
                        }
                        break hold;
                    }
                    case 2009:
                        goalY = this.data[10] << 8;
                        speed = 25 * 1024;
                        break move;
                    case 2010: {
                        // randomRange(0, 5) << 1 is always even. For example, 3 becomes 6, giving
                        // a shake of 3072.
                        final int shake = GameCanvas.randomRange(0, 5) << 1;
                        goalY = this.counters2[11] << 8;
                        speed = 25 * 1024;
                        startShake(shake * 512);
                        break move;
                    }
                    case 2011:
                        if (counters2[12] <= 0) {
                            return 2015;
                        }
                        tryApplyTarget(2014, 0);
                        speed = 0;
                        break move;
                    case 2012:
                        break;
                    case 2013: {
                        Actor node = findItem(counters2[14], true);
                        // The chain is followed through data[7] until an item holds -1. This loop
                        // has no other exit.
                        while (true) {
                            if (node.state == 2000) {
                                node.posY = this.counters2[11] << 8;
                                node.tryApplyTarget(2002, 0);
                            }
                            if (node.data[7] == -1) {
                                break;
                            }
                            node = findItem(node.data[7], true);
                        }
                        // node is now the last item of the chain. The chain is reset only once
                        // that item reaches 2004 or 2005.
                        if (node.state != 2004 && node.state != 2005) {
                            break hold;
                        }
                        node = findItem(counters2[14], true);
                        // The reset stops at the first item already in 2000 or at a link that
                        // findItem cannot resolve.
                        while (node != null && node.state != 2000) {
                            node.posY = this.counters2[11] << 8;
                            node.tryApplyTarget(2000, 0);
                            node = findItem(node.data[7], true);
                        }
                        --counters2[12];
                        return 2011;
                    }
                    case 2014:
                        if (counters2[13] <= 0) {
                            Actor chainHead = findItem(counters2[14], true);
                            int tail = -1;
                            if (chainHead == null) {
                                tail = 2000;
                            } else if (chainHead.state == 2000) {
                                tail = 2000;
                            }
                            if (tail == 2000) {
                                if (lives2 > 2 && counters2[12] > 1) {
                                    // 14 - counters2[12] + 3 is 17 - counters2[12], so 3 rounds
                                    // left reads data[14] and 2 reads data[15]. With fewer lives
                                    // or one round left, a random slot from data[16] on is used.
                                    this.counters2[14] = this.data[14 - counters2[12] + 3];
                                } else {
                                    this.counters2[14] = this.data[randomRange(0, 2) + 16];
                                }
                                return 2013;
                            }
                            break hold;
                        }
                        return 2012;
                    case 2015:
                        goalY = this.data[10] << 8;
                        speed = 25 * 1024;
                        break move;
                    case 2016: {
                        final int shake = GameCanvas.randomRange(0, 5) << 1;
                        goalY = this.counters2[11] << 8;
                        speed = 25 * 1024;
                        startShake(shake * 512);
                        break move;
                    }
                    case 2017:
                        if (child.state == 2003) {
                            return 2018;
                        }
                        break hold;
                    case 2018:
                        switch (child.state) {
                            case 2004:
                            case 2005:
                                return 2019;
                            case 2006:
                                return 2021;
                            case 2007:
                                return 2020;
                            default:
                                speed = 0;
                                break move;
                        }
                    case 2019:
                        if (lives2 <= 0) {
                            child.setState(0, 1002, 0);
                            setState(0, 1002, 0);
                            speed = 0;
                            break move;
                        }
                        break hold;
                    case 2022: {
                        final int shake = GameCanvas.randomRange(0, 5) << 1;
                        goalY = this.counters2[11] << 8;
                        speed = 25 * 1024;
                        startShake(shake * 512);
                        break move;
                    }
                    case 2023:
                        goalY = this.data[10] << 8;
                        speed = 25 * 1024;
                        break move;
                    default:
                        break hold;
                }
                // state 2012 spawns a new item here
                final int[] box = getRotatedBox();
                if (box[0] != box[2]) {
                    final int spawnX = posX + midpointX(box);
                    final int spawnY = posY + midpoint(box);
                    final Actor item = registerItem(new short[18], 92, 15, spawnX, spawnY, 0);
                    counters2[14] = item.data[1];
                    item.setState(0, 2001, 0);
                    --counters2[13];
                    return 2014;
                }
            }
            speed = 0;
        }
        // startX is posX at entry, so moveToward only changes height toward goalY and x stays
        // put. A true result moves the sequence on to the follow-on state.
        if (speed != 0 && moveToward(speed, startX, goalY)) {
            switch (state) {
                case 2009:
                    return 2002;
                case 2010:
                    return 2011;
                case 2015:
                    return 2016;
                case 2016:
                    return 2017;
                case 2022:
                    return 2001;
                case 2023:
                    return 2022;
            }
        }
        return -99;
    }

    private int updateMove() {
        boolean flipped = this.hasFlag(1);
        final int[] box = this.getRotatedBox();
        int liveShots = 0;
        boolean facesPlayer;
        // States 2023 to 2028 turn to face the player, and the loop below turns their kind 56 and
        // 42 actors the same way.
        if (state != 2023 && state != 2024 && state != 2026 && state != 2027 && state != 2025 && state != 2028) {
            facesPlayer = false;
        } else {
            facesPlayer = true;
        }
        if (facesPlayer || state == 2004) {
            setFlipped(player.posX < posX);
            flipped = hasFlag(1);
        }
        int minions = 0;
        Actor other = activeHead;
        while (other != null) {
            liveShots = ((other.kind == 10) ? (liveShots + 1) : liveShots);
            if (other.kind == 56 || other.kind == 42) {
                minions++;
                if (facesPlayer) {
                    other.setFlipped(flipped);
                }
            }
            other = other.nextActive;
        }
        // counters2[8] holds a mode in the low byte and a spawn kind above it. For example, 0x2a03
        // gives mode 3 and spawnKind 42.
        final int mode = counters2[8] & 0xff;
        final int spawnKind = (counters2[8] & ~0xff) >> 8;
        final byte shotCount = toBytes(counters2[6])[1];
        final byte shotLimit = toBytes(counters2[6])[0];
        int[] nodeX = new int[7];
        int[] nodeY = new int[7];
        if (Math.min(nodeY.length, nodeX.length) - 1 >= 6) {
            // Without a floor item, the floor defaults to base.posY + 66560.
            int floorY = base.posY + 92160 - 25600;
            if (data[11] != -1) {
                final Actor floor = findItem(data[11], true);
                if (floor != null) {
                    floorY = floor.posY;
                }
            }
            // waypoint loop around the arena
            nodeX[0] = leftEdge() - 12 * 1024;
            // Nodes 0 and 4 are the same point, which closes the loop. Nodes 1 and 2 sit at floor
            // level, and nodes 0, 3 and 4 at base.posY + bounds[3] + 37888. Slots 5 and 6 stay
            // zero.
            nodeY[0] = base.posY + bounds[3] + 25 * 1024 + 128 * 96;
            nodeX[1] = nodeX[0];
            nodeY[1] = bounds[1] + floorY;
            nodeX[2] = rightEdge() + 12 * 1024;
            nodeY[2] = nodeY[1];
            nodeX[3] = nodeX[2];
            nodeY[3] = base.posY + bounds[3] + 25 * 1024 + 128 * 96;
            nodeX[4] = nodeX[0];
            nodeY[4] = nodeY[0];
            // While flag 512 is set, index 0 clears it and sets 1024. Otherwise index 3 sets 512.
            if (hasStateFlag(512)) {
                if (counters2[5] == 0) {
                    clearStateFlag(512);
                    setStateFlag(1024);
                }
            } else {
                if (counters2[5] == 3) {
                    setStateFlag(512);
                }
            }
            // cycleIndex runs on the full loop before node 0 is overwritten below, so the patrol
            // keeps the loop point. The override only feeds the moveToward calls and the arrival
            // check in the switch.
            counters2[5] = cycleIndex(0x6400, nodeX, nodeY, true, counters2[5], hasStateFlag(512));
            if (state == 3004) {
                if (posX <= player.posX) {
                    nodeX[0] = base.posX + 6 * 4096;
                } else {
                    nodeX[0] = leftEdge();
                }
                nodeY[0] = posY;
            } else if ((state == 2002 || state == 2000) && mode == 1) {
                if (posX <= player.posX) {
                    nodeX[0] = rightEdge() + 128 * 96;
                    nodeY[0] = floorY - 6144;
                } else {
                    nodeX[0] = leftEdge() - 128 * 96;
                    nodeY[0] = floorY - 6144;
                }
            }
        }
        if (state != 3004) {
            clearStateFlag(2048);
            final short[] jawsData = new short[9];
            Actor jaws;
            // The jaws item is registered once and its id is kept in data[12], so later calls find
            // it instead of making another. jawsData[8] carries this actor's id.
            if (data[12] >= 0) {
                jaws = findItem(data[12], true);
            } else {
                jawsData[8] = (short) id;
                jawsData[7] = 0;
                jaws = registerItem(jawsData, 94, 14, posX, posY, 64);
                data[12] = (short) jaws.id;
            }
            jaws.tryApplyTarget(2002, 0);
            if (!hasStateFlag(256)) {
                if (facesPlayer || state == 2043 || state == 2002) {
                    if (state != 2027) {
                        if (minions > 0) {
                            jaws.posX = this.posX;
                            jaws.posY = this.posY;
                            jaws.tryApplyTarget(2001, 0);
                        }
                    }
                }
            }
        }
        switch (state) {
            case 3004:
                clearStateFlag(256);
                if (age > 660) {
                    if (lives2 <= 0) {
                        return 1002;
                    } else if (moveToward(0x1f400, nodeX[0], nodeY[0])) {
                        return 2000;
                    } else {
                        return -100;
                    }
                }
                break;
            case 2000:
                if (moveToward(0x1f400, nodeX[0], nodeY[0])) {
                    return -101;
                }
                break;
            case 2002:
                clearStateFlag(256);
                // 0x7d1 is 2001. Mode 4 starts its attack without reaching node 0. Any other
                // unlisted mode resets counters2[8] to 2, which is mode 2 with no spawn kind.
                if (auxCode == 0x7d1 || mode == 4 || posX == nodeX[0] && posY == nodeY[0]) {
                    counters2[6] = 0;
                    clearFlag(4);
                    // The ORs below set spawnKind: 5 << 9 is 0xA00 (kind 10), 7 << 11 is 0x3800
                    // (56), 0x2a00 is 42 and 0x4c00 is 76. They read back as these kinds only
                    // while the bits above the low byte are zero, as the plain assignments to
                    // counters2[8] leave them.
                    if (mode == 1) {
                        counters2[6] = packInt(counters2[6], 0, 3, 0);
                        counters2[8] |= 5 << 9;
                        setState(0, 2007, 0);
                        setFlag(4);
                    } else if (mode == 2) {
                        counters2[6] = packInt(counters2[6], 0, 4, 0);
                        counters2[8] |= 7 << 11;
                        setState(0, 2030, 0);
                    } else if (mode == 3) {
                        counters2[6] = packInt(counters2[6], 0, 4, 0);
                        counters2[8] |= 0x2a00;
                        setState(0, 2030, 0);
                    } else if (mode == 4) {
                        counters2[8] |= 0x4c00;
                        setState(0, 2043, 0);
                    } else {
                        counters2[8] = 2;
                    }
                } else {
                    return -101;
                }
                break;
            case 2003:
                // Compares the live kind-10 count with the limit byte of counters2[6].
                if (liveShots <= shotLimit) {
                    setStateFlag(256);
                    return 2004;
                } else {
                    setStateFlag(256);
                    return 2005;
                }
            case 2004:
                if (box[0] != box[2]) {
                    final int shotX = posX + midpointX(box);
                    final int shotY = posY + midpoint(box);
                    final short[] shotData = new short[18];
                    shotData[11] = 0;
                    shotData[15] = -1;
                    boolean evenShot = false;
                    // Even shot numbers fire state 203 with shotData[11] = 1. At two lives or
                    // fewer, odd multiples of 3 get shotData[11] = 3 instead.
                    if (shotCount % 2 == 0) {
                        shotData[11] = 1;
                        evenShot = true;
                    } else if (lives2 <= 2) {
                        if (shotCount % 3 == 0) {
                            shotData[11] = 3;
                            shotData[15] = 1;
                        }
                    }
                    shotData[7] = (short) (data[7] - (posX >> 8));
                    shotData[8] = (short) (data[8] - (posY >> 8));
                    shotData[9] = (short) (data[9] - data[7]);
                    shotData[10] = (short) (data[10] - data[8]);
                    final Actor shot = registerItem(shotData, 10, 0, shotX, shotY, 0);
                    shot.velX = 38400;
                    if (evenShot) {
                        shot.setState(0, 203, 0x20000000);
                    } else {
                        shot.setState(0, 201, 0x20000000);
                    }
                    if (this.hasFlag(1)) {
                        shot.flipDirection();
                    }
                    counters2[6] = packInt(counters2[6], 1, shotCount, 1);
                }
                break;
            case 2005:
                if (liveShots == 0) {
                    return 2006;
                }
                break;
            case 2029:
            case 2006:
                // Counts calls up to 15 before the next mode is set. State 2029 always picks mode
                // 1, facing flipped.
                counters2[7]++;
                if (counters2[7] >= 15) {
                    if (state == 2029) {
                        setFlipped(true);
                        counters2[8] = 1;
                        return -101;
                    }
                    clearFlag(4);
                    if (lives2 <= 2) {
                        counters2[8] = 3;
                        return -101;
                    } else {
                        counters2[8] = 2;
                        return -101;
                    }
                }
                break;
            case 2007:
            case 2030:
                // Ends on the first call if counters2[7] is already 1 or less.
                counters2[7]--;
                if (counters2[7] <= 0) {
                    if (state != 2007) {
                        setState(0, 2023, 0);
                    } else {
                        setFlag(4);
                        setState(0, 2003, 0);
                    }
                }
                break;
            case 2022:
                delayTimer = 1 * 1000;
                break;
            case 2023:
                if (shotCount < shotLimit) {
                    clearStateFlag(256);
                    return 2024;
                }
                break;
            case 2024: {
                if (box[0] != box[2]) {
                    final int sx = posX;
                    final int sy = posY;
                    for (int i = 0; i < 4; ++i) {
                        final Actor minion = registerItem(new short[14], spawnKind, 0, sx, sy, 0);
                        minion.setFlipped(flipped);
                        minion.setState(0, 2002, 0);
                        minion.child = this;
                        // x/y offsets for the four directions: right, up, left, down
                        final int[] offsets = {25 * 1024, 0, 0, -25 * 1024, -25 * 1024, 0, 0, 25 * 1024};
                        minion.counters2[0] = offsets[i * 2] + sx;
                        minion.counters2[1] = offsets[i * 2 + 1] + sy;
                        minion.counters2[2] = GameCanvas.degreesToAngle(i * 90);
                        counters2[6] = packInt(counters2[6], 1, shotCount, 1);
                    }
                }
                break;
            }
            case 2043: {
                if (box[2] != box[0]) {
                    final Actor minion = registerItem(new short[11], spawnKind, 0, posX + midpointX(box), posY + midpoint(box), 0);
                    minion.setFlipped(flipped);
                    minion.setState(0, 2000, 0);
                }
                break;
            }
            case 2025: {
                int pending = 0;
                Actor f2 = activeHead;
                while (f2 != null) {
                    // Waits until no kind 56 or 42 actor is still in 2002.
                    if (!(f2.kind != 56 && f2.kind != 42) && f2.state == 2002) {
                        pending = 1;
                        break;
                    }
                    f2 = f2.nextActive;
                }
                if (pending == 0) {
                    setState(0, 2026, 0);
                }
                break;
            }
            case 2026: {
                if (minions == 0) {
                    setStateFlag(256);
                    return 2028;
                }
                if (this.hasStateFlag(512)) {
                    // Leg 1 runs at 51200 while flag 512 is set, leg 2 otherwise. Other legs run
                    // at 25600.
                    int spd = this.counters2[5] == 1 ? 50 * 1024 : 0x6400; //spd, speed
                    this.counters2[5] = cycleIndex(spd, nodeX, nodeY, false, 0, true);
                } else {
                    int spd2 = (this.counters2[5] == 2 ? 50 * 1024 : 0x6400);
                    this.counters2[5] = cycleIndex(spd2, nodeX, nodeY, false, 0, false);
                }
                if (this.hasStateFlag(1024)) {
                    return 2027;
                }
                // With two lives or fewer and age of at least 2640, the actor breaks off into mode
                // 4.
                if (lives2 <= 2 && age >= 2640) {
                    this.counters2[8] = 4;
                    return 2002;
                }
                break;
            }
            case 2028: {
                this.counters2[5] = cycleIndex(0x6400, nodeX, nodeY, false, 0, this.hasStateFlag(512));
                break;
            }
            case 2027: {
                // The actor first reaches the upper left node at 76800. Then each call sends one
                // waiting minion (state 2003) toward the player's current spot. Once none wait or
                // fly, 1536 clears flags 512 and 1024 together and mode 1 restarts.
                if (!moveToward(0x12c00, leftEdge(), base.posY + bounds[3] + 25 * 1024 + 128 * 96)) {
                    return -99;
                }
                Actor f3 = activeHead;
                while (f3 != null) {
                    if (!(f3.kind != 56 && f3.kind != 42)) {
                        if (f3.state == 2004) {
                            return -100;
                        }
                        if (f3.state == 2003) {
                            f3.counters2[0] = player.posX;
                            f3.counters2[1] = player.posY;
                            f3.setState(0, 2004, 0);
                            return -100;
                        }
                    }
                    f3 = f3.nextActive;
                }
                this.counters2[8] = 1;
                this.clearStateFlag(1536);
                this.setState(0, 2002, 0);
                break;
            }
        }
        return -99;
    }

    private int updateIdle() {
        final Actor p2 = findItem(this.data[8], false);
        if (p2 != null) {
            getRotatedBox();
        }
        return -99;
    }

    private void centerView() {
        // 300 * 256 is 76800. States 2013 and 2014 lower it to 61440 and 46080, multiplying before
        // dividing so no fraction is lost. anchor2 sits 7680 from originX, and every other actor
        // sits 156160 from it.
        final int offsetX = 30 * 256;
        int offsetY = 300 * 256;
        switch (this.state) {
            case 2013:
                offsetY = 300 * 256 * 4 / 5;
                break;
            case 2014:
                offsetY = 300 * 256 * 3 / 5;
                break;
        }
        setPosition((this != anchor2 ? 156160 : offsetX) + originX, offsetY + baseY);
    }

    public static boolean noDropHp;
    public static boolean noHurt;

    {
        // An actor starts with kind -1, 15 counter slots and 4 bound offsets.
        this.kind = -1;
        this.counters2 = new int[15];
        this.bounds = new int[4];
    }

    // Cheat overlay, drawn only for the player while the cheat view is on.
    private void drawDebug() {
        if (this == player && cheatView) {
            GameCanvas.setColor(0xff00ff);
            GameCanvas.setClipRect(0, 0, 640, 360);
            GameCanvas.drawText(new StringBuffer().append("NoDropHP: ").append(Actor.noDropHp ? "On" : "Off").toString(), 10, 50, 20);
            GameCanvas.drawText(new StringBuffer().append("Bullet: ").append(Actor.bulletOn ? "On" : "Off").toString(), 10, 60, 20);
            GameCanvas.drawText(new StringBuffer().append("NoHurt: ").append(Actor.noHurt ? "On" : "Off").toString(), 10, 70, 20);
            GameCanvas.drawText(new StringBuffer().append("NoHurt: ").append(Actor.noHurt ? "On" : "Off").toString(), 10, 80, 20);
            if (Actor.helpPage == 5) {
                GameCanvas.drawText("Key LeftUp (1) to switch Pass Level", 10, 90, 20);
                GameCanvas.drawText("Key Up (2) to Kill Boss or camera", 10, 100, 20);
                GameCanvas.drawText("Key LeftDown (7) to switch NoDropHP", 10, 110, 20);
                GameCanvas.drawText("Key Down (8) to switch Morph", 10, 120, 20);
                GameCanvas.drawText("Key RightDown (9) to switch NoHurt", 10, 130, 20);
            } else if (Actor.helpPage == 2) {
                GameCanvas.drawText("Key LeftUp (1) to switch Power Up", 10, 90, 20);
                GameCanvas.drawText("Key Up (2) to switch Fat", 10, 100, 20);
                GameCanvas.drawText("Key RightUo (3) to switch Robin Hood", 10, 110, 20);
                GameCanvas.drawText("Key LeftDown (7) to switch Eskimo", 10, 120, 20);
                GameCanvas.drawText("Key RightDown (9) to switch Sword Fish", 10, 130, 20);
            } else {
                GameCanvas.drawText("Key 5 to advance switching", 10, 90, 20);
            }
        }
    }

    /**
     * Each set bit in data[12] enables one edge: 0x1 left, 0x2 top, 0x4 right, 0x8 bottom. The far
     * edges subtract the 640 by 360 screen size so the view stays inside the area. Only velocity
     * heading into a limit is zeroed.
     */
    private void clampCamera() {
        if ((data[12] & 0x4) != 0 && posX > GameCanvas.toFixed(data[2] + data[6] - 640)) {
            posX = Math.min(posX, GameCanvas.toFixed(data[2] + data[6] - 640));
            targetX = Math.min(targetX, GameCanvas.toFixed(data[2] + data[6] - 640));
            if (velX > 0) {
                velX = 0;
            }
        }
        if ((data[12] & 0x1) != 0 && posX < GameCanvas.toFixed(data[2])) {
            posX = Math.max(posX, GameCanvas.toFixed(data[2]));
            targetX = Math.max(targetX, GameCanvas.toFixed(data[2]));
            if (velX < 0) {
                velX = 0;
            }
        }
        if ((data[12] & 0x8) != 0 && posY > GameCanvas.toFixed(data[3] + data[7] - 360)) {
            posY = Math.min(posY, GameCanvas.toFixed(data[3] + data[7] - 360));
            targetY = Math.min(targetY, GameCanvas.toFixed(data[3] + data[7] - 360));
            if (velY > 0) {
                velY = 0;
            }
        }
        if ((data[12] & 0x2) != 0 && posY < GameCanvas.toFixed(data[3])) {
            posY = Math.max(posY, GameCanvas.toFixed(data[3]));
            targetY = Math.max(targetY, GameCanvas.toFixed(data[3]));
            if (velY < 0) {
                velY = 0;
            }
        }
    }

    /**
     * Only the base actor follows its target. Every other actor has its horizontal and tilt
     * velocity zeroed. The method always returns -99.
     */
    private int updateFollow() {
        if (base != this) {
            velX = 0;
            setTilt(0);
        } else {
            updateShake();
            if (hasFlag(32768)) {
                updateCamera(posX + cameraOffsetX2, posY + cameraOffsetY2);
            } else {
                // The base follow speed caps are doubled in player states 0x32 and 0x33, and state
                // 0x34 freezes the camera.
                Actor.maxSpeedX = 307200;
                Actor.maxSpeedY = 1792000;
                if (player.state == 0x33 || player.state == 0x32) {
                    Actor.maxSpeedX *= 0x2;
                    Actor.maxSpeedY *= 0x2;
                } else if (player.state == 0x34) {
                    Actor.maxSpeedX = 0;
                    Actor.maxSpeedY = 0;
                }
                updatePosition();
                int dx = targetX - posX;
                int dy = targetY - posY;
                // Velocity pointing away from the target is dropped at once, so reversing
                // direction starts from rest instead of braking first.
                if ((long) velX * dx < 0) {
                    velX = 0;
                }
                // Near the target, the speed cap shrinks so the next steps cannot overshoot. The
                // cap becomes half the remaining distance per frame beyond 0x100, or the whole
                // distance below it. A frame rate of zero forces the cap to 0 so nothing is
                // divided by zero.
                if (Math.abs(dx) <= GameCanvas.scaleRound(Actor.maxSpeedX << 1, GameScreen.frameRate)) {
                    if (Math.abs(dx) > 0x100) {
                        if (GameScreen.frameRate == 0) {
                            Actor.maxSpeedX = 0;
                        } else {
                            Actor.maxSpeedX = GameCanvas.divRound(Math.abs(dx) >> 1, GameScreen.frameRate);
                        }
                    } else if (GameScreen.frameRate == 0) {
                        Actor.maxSpeedX = 0;
                    } else {
                        Actor.maxSpeedX = GameCanvas.divRound(Math.abs(dx), GameScreen.frameRate);
                    }
                }
                int stepX = GameCanvas.scaleRound((0x4b) * 0x1000, GameScreen.frameRate);
                velX += (dx <= 0 ? -stepX : stepX);
                velX = Math.max(velX, -Actor.maxSpeedX);
                velX = Math.min(velX, Actor.maxSpeedX);
                if (!GameCanvas.sameSign(velY, dy)) {
                    setTilt(0);
                }
                if (Math.abs(dy) <= GameCanvas.scaleRound(Actor.maxSpeedY << 1, GameScreen.frameRate)) {
                    if (Math.abs(dy) > 0x100) {
                        if (GameScreen.frameRate == 0) {
                            Actor.maxSpeedY = 0;
                        } else {
                            Actor.maxSpeedY = GameCanvas.divRound(Math.abs(dy) >> 1, GameScreen.frameRate);
                        }
                    } else if (GameScreen.frameRate == 0) {
                        Actor.maxSpeedY = 0;
                    } else {
                        Actor.maxSpeedY = GameCanvas.divRound(Math.abs(dy), GameScreen.frameRate);
                    }
                }
                int stepY = GameCanvas.scaleRound(0x177 * 0x1000, GameScreen.frameRate);
                setTilt(Math.min(Math.max(velY + (dy <= 0 ? -stepY : stepY), -Actor.maxSpeedY), Actor.maxSpeedY));
                if (Actor.cheatView && animFrame <= 0) {
                    // The cheat view snaps the camera onto the player, raised by 10240 and centred
                    // using the same half-view offsets.
                    targetX = player.posX;
                    targetY = player.posY - 10240;
                    targetX -= 81920;
                    targetY -= 46080;
                    setPosition(targetX, targetY);
                    velX = 0;
                    setTilt(0);
                }
                if (animFrame > 0) {
                    // While the linked record is updated, the position is moved by half the view
                    // size, 81920 by 46080, which is half of the 163840 by 92160 area used by
                    // inView. It is moved back afterwards, and the two shifts must stay paired.
                    posX += 81920;
                    posY += 46080;
                    int savedVelX = velX;
                    int savedVelY = velY;
                    if (data[8] == 0x3 || data[8] == 0x4) {
                        short[] seq = getData(animFrame);
                        if (seq != null) {
                            short[] seq2 = getData(seq[6]);
                            if (seq2 != null) {
                                if (data[8] == 0x3) {
                                    seq2[2] = (short) GameCanvas.roundShift(posX);
                                } else {
                                    seq2[3] = (short) GameCanvas.roundShift(posY);
                                }
                            }
                        }
                    }
                    updateDelay(false);
                    // Velocity on the axis the record drives is restored, so updateDelay cannot
                    // change it.
                    if (data[8] == 0x4) {
                        setTilt(savedVelY);
                    } else if (data[8] == 0x3) {
                        velX = savedVelX;
                    }
                    posX -= 81920;
                    posY -= 46080;
                    if (data[8] == 0x3) {
                        clampCamera();
                    }
                } else if (data[12] != 0) {
                    clampCamera();
                }
                {
                    // Clamp against the default sprite's limits as well.
                    short[] savedData = data;
                    // The default sprite's limits are applied by swapping its data in. The swap
                    // back must follow, or this actor keeps the wrong record.
                    data = defaultSprite.data;
                    clampCamera();
                    data = savedData;
                }
                if (animFrame > 0 && data[8] != 0x3) {
                    data[2] = (short) GameCanvas.roundShift(posX);
                    data[3] = (short) GameCanvas.roundShift(posY);
                }
                updateCamera(posX + GameCanvas.toFixed(data[9]) + cameraOffsetX2, posY + GameCanvas.toFixed(data[10]) + cameraOffsetY2);
            }
        }
        return -99;
    }

    private boolean inView() {
        // This is an overlap test between the actor's bounds and a 163840 by 92160 view area whose
        // corner is at originX, baseY. bounds holds the left, top, right and bottom offsets from
        // the position.
        return posX + bounds[2] > Actor.originX && posX + bounds[0] < Actor.originX + 163840 && posY + bounds[3] > Actor.baseY && posY + bounds[1] < Actor.baseY + 92160;
    }

    private void updateActions() {
        int idx = 0;
        // A free-advancing actor, or one with flag 0x10, skips all movement this frame.
        if (advanceIfFree() || hasFlag(0x10)) {
            return;
        }
        // This is the default tilt force. The player kind uses zero in the listed states, and
        // double the default in states 2, 4, 5 and 6.
        int force = 737280;
        if (hasFlag(0x4)) {
            switch (kind) {
                case 1 /* 0x1 */: {
                    clearFlag(0x20000);
                    if (Actor.altMode && stateFlags == 0x10000) {
                        force = 0;
                    } else if (stateFlags == 0x10000 && (state == 0x37 || state == 0x38)) {
                        force = 0;
                    } else if ((stateFlags == 0x20000 && state == 0xdd) || stateFlags == 0x70000 || stateFlags == 0x90000) {
                        force = 0;
                    } else if (stateFlags == 0x20000 && (state == 0x9 || state == 0x1b || state == 0x27 || state == 0x35 || state == 0x36)) {
                        force = 0;
                    } else if (state == 0x2 || state == 0x5 || state == 0x6 || state == 0x4) {
                        force = 1474560;
                    } else if (state == 0x31 || state == 0x32 || state == 0x33 || state == 0x34) {
                        force = 0;
                    }
                    if (Actor.cheatView) {
                        force = 0;
                    }
                    break;
                }
                case 0xb: {
                    if (state == 0x7e2 || state == 0x7e4 || state == 0x7e7) {
                        force = 163840;
                    }
                    break;
                }
                case 0x5c: {
                    if (state == 0x7d3 || state == 0x7d1) {
                        force = 15360;
                    } else {
                        force = 0;
                    }
                    break;
                }
                default: {
                    if (dirIndex == -1) {
                        force = 327680;
                    }
                    break;
                }
            }
            // Flag 0x800 reverses the direction of the force.
            addTilt(hasFlag(0x800) ? -force : force);
        }
        // Per-frame displacement is derived here from velocity. The carrying code below then
        // overwrites it for attached items.
        velocityX = GameCanvas.scaleRound(velX, GameScreen.frameRate);
        velocityY = GameCanvas.scaleRound(velY, GameScreen.frameRate);
        if (hasFlag(0x100)) {
            if (kind == 35) {
                    int[] counters = counters2;
                    int counterBase = counters[0];
                    counters[0] = counters2[1] + counterBase;
                int rot = GameCanvas.toFixed(data[12]);
                int pos = counters2[0];
                // The spacing step advances only for items that are found, so missing slots close
                // up the ring.
                for (int slot = 0; slot < 4; slot++) {
                    Actor other = findItem(data[slot + 8], false);
                    if (other != null) {
                        setPolarPoint(rot, pos, posX, posY);
                        other.velocityX = buffer[2] - other.posX;
                        other.velocityY = buffer[3] - other.posY - midpoint(other.bounds);
                        pos += counters2[2];
                    }
                }
            } else if (kind == 60) {
                short count = data[8];
                if (data[7] == 0) {
                    // Starting count / 2 spacings back centres the row on counters2[0]. Example:
                    // count 3 with spacing 10 around 100 gives 90, 100, 110.
                    int pos = counters2[0] - counters2[1] * (count / 2);
                    while (idx < count) {
                        Actor other = findItem(counters2[idx + 3], true);
                        if (other != null) {
                            other.velocityX = pos - other.posX;
                        }
                        pos += counters2[1];
                        idx++;
                    }
                } else {
                    int pos = counters2[0] - counters2[1] * (count / 2);
                    int step = counters2[2];
                        for (int slot = 0; slot < count; slot++) {
                            int rel = (pos - counters2[0]) * GameCanvas.cosine(step) / GameCanvas.sine(step) + posY;
                        Actor other = findItem(counters2[slot + 3], true);
                        if (other != null) {
                            other.velocityY = rel - other.posY;
                        }
                        pos += counters2[1];
                    }
                }
            } else if (kind != 18 && kind != 33) {
                if (kind == 52) {
                    if (counters2[3] != 0) {
                        int pos = counters2[0];
                        short pathIndex = data[7];
                        GameScreen.segmentAngles[pathIndex][0] = GameCanvas.trigRange - 1 & pos;
                        setRotatedPoint(GameCanvas.toFixed(-data[8]), -0xc00, pos, 0, 0);
                        GameScreen.pathPoints[pathIndex][0] = buffer[2];
                        GameScreen.pathPoints[pathIndex][1] = buffer[3];
                        setRotatedPoint(GameCanvas.toFixed(data[8]), -0xc00, pos, 0, 0);
                        GameScreen.pathPoints[pathIndex][2] = buffer[2];
                        GameScreen.pathPoints[pathIndex][3] = buffer[3];
                        counters2[3] = 0;
                        updateBounds();
                    }
                    // counters2[3] first holds the previous position and then, after the step, the
                    // change in position. A non-zero change on the next frame triggers the path
                    // point refresh above.
                    counters2[3] = counters2[0];
                    counters2[0] = counters2[0] + counters2[1];
                    // The swing stops dead at plus or minus Timing.angle45Copy by clearing its speed.
                    if (counters2[0] >= Timing.angle45Copy) {
                        counters2[0] = Timing.angle45Copy;
                        counters2[1] = 0;
                    } else if (counters2[0] <= -Timing.angle45Copy) {
                        counters2[0] = -Timing.angle45Copy;
                        counters2[1] = 0;
                    }
                    int pos = counters2[0];
                    counters2[3] = pos - counters2[3];
                } else if (kind == 63) {
                    Actor other = findItem(data[9], true);
                    if (other != null) {
                        counters2[4] += GameCanvas.degreesToAngle(other.data[7]);
                        setPolarPoint(GameCanvas.toFixed(other.data[8]), counters2[4], posX, posY);
                        other.velocityX = buffer[2] - other.posX;
                        other.velocityY = buffer[3] - other.posY;
                        other.move();
                    }
                } else if (kind == 69) {
                    for (; idx < 4; idx++) {
                        Actor other = findItem(data[idx + 7], true);
                        if (other != null) {
                            counters2[idx + 0] += GameCanvas.degreesToAngle(other.data[7]);
                            setPolarPoint(GameCanvas.toFixed(other.data[8]), counters2[idx + 0], posX, posY);
                            other.velocityX = buffer[2] - other.posX;
                            other.velocityY = buffer[3] - other.posY;
                            other.move();
                        }
                    }
                } else if (kind == 84) {
                    if (state == 0x7ea || state == 0x7eb) {
                        Actor node = activeHead;
                        while (node != null) {
                            if ((node.kind == 56 || node.kind == 42) && node.state == 0x7d3) {
                                if (state == 0x7ea) {
                                    node.counters2[2] += GameCanvas.degreesToAngle(10);
                                }
                                setPolarPoint(25600, node.counters2[2], posX, posY);
                                node.velocityX = buffer[2] - node.posX;
                                node.velocityY = buffer[3] - node.posY;
                            }
                            node = node.nextActive;
                        }
                    }
                } else if (kind == 11) {
                    for (int slot = 0; slot < 3; slot++) {
                        if (data[slot + 18] >= 0) {
                            boolean created;
                            // counters2[2] acts as a one-time latch. Only the first lookup this
                            // actor ever makes passes true.
                            if (counters2[2] <= 0) {
                                counters2[2] = 1;
                                created = true;
                            } else {
                                created = false;
                            }
                            Actor other = findItem(data[slot + 18], created);
                            if (other == null || other.stateFlags == 0xa0000) {
                                continue;
                            }
                            // A zero angle means the item has not been set up yet, so its starting
                            // angle is taken from its current offset to this actor. An item that
                            // really sits at angle 0 is re-measured every frame.
                            if (other.counters2[1] == 0) {
                                other.counters2[1] = GameCanvas.atan2Fixed(posX - other.posX, posY - other.posY);
                            }
                            other.counters2[1] += GameCanvas.degreesToAngle(other.data[17]);
                            setPolarPoint(GameCanvas.toFixed(other.data[16]), other.counters2[1], posX, posY);
                            // Unlike the other carried kinds, this one sets the position directly
                            // rather than through velocity.
                            other.posX = buffer[2];
                            other.posY = buffer[3];
                        }
                    }
                }
            } else {
                // Moves the attached item along the perimeter of this actor's bounds.
                int slotIndex = kind == 33 ? 11 : 10;
                Actor other = findItem(data[slotIndex], true);
                if (other != null) {
                    int delta = GameCanvas.scaleRound(GameCanvas.toFixed(other.data[7]), GameScreen.frameRate);
                    int signedDelta = other.hasFlag(1) ? -delta : delta;
                    int old = counters2[0];
                    int width = bounds[2] - bounds[0] + GameCanvas.toFixed(other.data[8] << 1);
                    int height = bounds[3] - bounds[1] + GameCanvas.toFixed(other.data[8] << 1);
                    int perimeter = (width << 1) + (height << 1);
                    // Adding the perimeter before the modulo keeps the position non-negative when
                    // the step is negative, as long as one step is shorter than the whole
                    // perimeter. Example: width 10, height 4 gives perimeter 28, and old 1 with
                    // step -3 becomes (1 + 28 - 3) % 28 = 26.
                    counters2[0] = counters2[0] + perimeter + signedDelta;
                    counters2[0] %= perimeter;
                    int px;
                    // The item is placed from the position before this frame's step. The edges run
                    // top left to right, right side downward, bottom right to left, then left side
                    // upward, with idx reused as the y coordinate.
                    if (old < width) {
                        px = posX - (width >> 1) + old;
                        idx = posY - (height >> 1);
                    } else if (old < width + height) {
                        px = posX + (width >> 1);
                        idx = old - width + (posY - (height >> 1));
                    } else if (old < width + width + height) {
                        px = posX + (width >> 1) - (old - (width + height));
                        idx = posY + (height >> 1);
                    } else if (old < width + width + height + height) {
                        px = posX - (width >> 1);
                        idx = (height >> 1) + posY - (old - (width + height + width));
                    } else {
                        px = 0;
                    }
                    other.velocityX = px + midpointX(bounds) - other.posX;
                    other.velocityY = midpoint(bounds) + idx - other.posY;
                    other.move();
                }
            }
        }
        if (hasFlag2(0x8)) {
            // A moving anchor carries the actor by the difference between its new position and the
            // stored anchor point.
            velocityX += GameCanvas.toFixed(getSlope()) - anchorX;
            velocityY += GameCanvas.toFixed(getTileCost()) - anchorY;
        }
        if (Actor.scrolling) {
            velocityX -= GameCanvas.scaleRound(Actor.scrollSpeed, GameScreen.frameRate);
        }
        applyVelocity();
    }

    // Steps the value by the frame-scaled amount, capped at +/- limit.
    private static int clampStep(int value, int amount, int limit, boolean negative) {
        int next;
        if (negative) {
            next = value - GameCanvas.scaleRound(amount, GameScreen.frameRate);
            if (next < -limit) {
                next = -limit;
            }
        } else {
            next = value + GameCanvas.scaleRound(amount, GameScreen.frameRate);
            if (next > limit) {
                next = limit;
            }
        }
        return next;
    }

    /**
     * A value already beyond the limit is returned unchanged rather than pulled back. Otherwise it
     * is stepped by 245760 per frame toward the given sign and capped at the limit.
     */
    private static int clampAbs(int value, int limit, boolean negative) {
        if (Math.abs(value) > limit) {
            return value;
        }
        return clampStep(value, 245760, limit, negative);
    }

    /**
     * The last usable slot of nodeX, at index min - 1, stores the current waypoint index. The
     * waypoints themselves occupy indices 0 to min - 2.
     */
    private int cycleIndex(int speed, int[] nodeX, int[] nodeY, boolean reset, int value, boolean reverse) {
        int min = Math.min(nodeY.length, nodeX.length);
        if (reset) {
            // A reset accepts only an index from 0 to min - 2. Anything else restarts at 0.
            if (value >= 0 && value < min - 1) {
                nodeX[min - 1] = value;
            } else {
                nodeX[min - 1] = 0;
            }
            return nodeX[min - 1];
        }
        int cur = nodeX[min - 1];
        if (!reverse) {
            if (cur < min) {
                boolean moved = moveToward(speed, nodeX[cur], nodeY[cur]);
                // The index advances only once moveToward reports arrival. It stops at the last
                // waypoint instead of wrapping.
                nodeX[min - 1] = Math.min(moved ? cur + 1 : cur, min - 2);
            } else {
                nodeX[min - 1] = 0;
            }
        } else if (cur >= 0) {
            boolean back = moveToward(speed, nodeX[cur], nodeY[cur]);
            // Going in reverse, the index stops at 0. A negative index jumps to the last waypoint.
            nodeX[min - 1] = Math.max(back ? cur - 1 : cur, 0);
        } else {
            nodeX[min - 1] = min - 2;
        }
        return nodeX[min - 1];
    }

/**
 * Game object with position, two velocity pairs, local and absolute boxes and a state machine. The
 * static fields hold input, camera and mode state shared by every instance.
 */

    public static Actor primaryActor;
    public static int globalCounter;
    static int activeCount;
    static boolean frozen;
    static Actor spareActor;
    static Actor currentActor;
    static Actor firstActor;
    static Actor lastActor;
    public static int scrollX;
    public static Actor secondaryActor;
    public static int[][] tileTable;

    /**
     * Resolves one contact between this actor and other. The event value picks the branch: 1 and 0
     * are handled and return early, and 5 and 9 reach the per-kind code further down. Flags carry
     * direction bits: 2 is pushMode, 8 is leftMode, and 1|4 (mask 5) is any horizontal side. The
     * usual result is 1, while some paths return 3 or 4, or hand back player.handleEvent's result.
     * The method can call itself once, from the kind 13 branch.
     */
    private int handleInteraction(Actor other, int event, int flags, int dx, int dy, boolean forced) {
        // Runs before everything else, so kind 52 is told about an event 5 even when a later
        // branch returns early.
        if (event == 5 && other.kind == 52) {
            other.handleEvent(this, 9, flags);
        }
        // These kind 66 checks come before the event dispatch, so they apply to every event. When
        // other is kind 66, the result is always 1 and nothing below runs.
        if (this.kind == 66) {
            if (this.state == 2000) {
                tryApplyTarget(2002, 0);
                return 1;
            }
            if (this.state == 2003) {
                return 4;
            }
        } else if (other.kind == 66) {
            if (other.state == 2000 || other.state == 2003) {
                other.tryApplyTarget(2002, 0);
            }
            return 1;
        }
        if (this.kind == 30 && this.state == 2000) {
            tryApplyTarget(2002, 0);
            return 1;
        }
        if (event == 1) {
            // The negative check keeps findItem from being called with a negative data[11]. Event
            // 1 forwards event 12 here, and event 0 forwards event 11 in its own branch.
            if (other.kind == 55 && other.data[11] >= 0) {
                Actor target = findItem(other.data[11], false);
                if (target != null) {
                    target.handleEvent(this, 12, flags);
                }
            }
            // Moves velX 20480 toward zero and clamps at zero. For example, 30000 becomes 9520 and
            // 10000 becomes 0. Exactly ±20480 is left unchanged. After the first block sets velX
            // to 0, the second one does not fire.
            if (this.kind == 10 && this.data[11] == 1) {
                if (velX > 0 && velX != 20480) {
                    velX -= 20480;
                    if (velX < 0) {
                        velX = 0;
                    }
                }
                if (velX < 0 && velX != -20480) {
                    velX += 20480;
                    if (velX > 0) {
                        velX = 0;
                    }
                }
            }
            boolean self = this.kind == 1;
            boolean pushMode = (flags & 2) != 0;
            boolean leftMode = (flags & 8) != 0;
            // Per && before ||, leftMode alone is enough, but pushMode alone also needs
            // isSpecialState().
            if (self && (pushMode || leftMode)
                    && (other.kind == 21 || other.kind == 72 || other.kind == 84)
                    && (leftMode || isSpecialState())) {
                other.handleEvent(this, 2, 0);
                if (other.kind == 72 || other.kind == 84) {
                    return 1;
                }
            } else if (self && pushMode && other.kind == 84) {
                if (this.state == 16 || cooldown != 0 || other.state == 3004 || !other.hasStateFlag(256)) {
                    return 4;
                }
                other.handleEvent(this, 2, 0);
                return player.handleEvent(other, 8, flags);
            }
            if (self && pushMode && other.kind == 90 && isSpecialState() && forced) {
                other.handleEvent(this, 2, 0);
                setState(131072, 215, 0);
                setTilt(-112640);
                return 3;
            }
            if (this.kind == 70 && other.kind == 16) {
                return 4;
            }
            // This applies when neither bit 2 nor bit 8 is set and bit 1 or 4 is.
            if (other.kind == 59 && (flags & 0xa) == 0 && (flags & 5) != 0) {
                // Compare both boxes shifted by their current velocity
                int[] box = toWorldBox(bounds);
                // other.bounds is shifted in place. The overlap test must come before
                // updateBounds, and updateBounds runs before either outcome returns.
                box[0] += velocityX;
                box[2] += velocityX;
                box[1] += velocityY;
                box[3] += velocityY;
                other.bounds[0] += other.velocityX;
                other.bounds[2] += other.velocityX;
                other.bounds[1] += other.velocityY;
                other.bounds[3] += other.velocityY;
                boolean separated = !other.overlapsRect(box);
                other.updateBounds();
                if (separated) {
                    return 4;
                }
            }
            if (other.kind == 81 && self && other.state == 2002) {
                handleEvent(other, 2, 0);
            } else if (self && pushMode && other.hasFlag2(16) && other.kind != 40) {
                if (other.kind == 16 && (isMode(1) || player.isSpecialState())) {
                    if (other.state != 1002 && other.state != 1001) {
                        other.setState(0, 1002, 0);
                    }
                    return 4;
                }
                if (other.kind == 13 && other.state != 1002 && player.isSpecialState() && player.stateFlags == 131072) {
                    other.setState(0, 1005, 0);
                    other.handleEvent(units[activeIndex], 2, 0);
                    // Re-enters with event 5 and flags 8, so it takes the actionHit path for this
                    // actor's kind. Its return value is dropped.
                    handleInteraction(other, 5, 8, 0, 0, forced);
                } else {
                    handleEvent(other, 6, flags);
                }
            } else {
                int otherKind = other.kind;
                int otherState = other.state;
                boolean canHitWith = self && pushMode && other.hasFlag2(1);
                // && binds tighter than ||, so kind 43 counts as pushing even without flag2 bit 1.
                // Kinds 44, 90, 91 and 92 never count.
                boolean canPush = hasFlag2(1) && this.kind != 44 && this.kind != 90 && this.kind != 91 && this.kind != 92 || this.kind == 43;
                boolean actPress = hasFlag2(1024);
                boolean otherKillable = (otherKind == 16 || otherKind == 59) && canPush;
                if (canHitWith || otherKillable) {
                    Actor target;
                    if (otherKillable) {
                        if (!leftMode && ((flags & 5) == 0 || other.velX == 0)) {
                            if (this.kind != 84 && this.kind != 94) {
                                // The flip requires other to be kind 16 plus either attribute bit
                                // 0x80 or a moving kind 43. It fires when other lies left of posX
                                // with flag 1 set, or right of it without flag 1.
                                if ((attributes != null && (attributes[baseIndex + 6] & 0x80) != 0 || this.kind == 43 && velX != 0)
                                        && other.kind == 16
                                        && (other.posX < posX && hasFlag(1) || other.posX > posX && !hasFlag(1))) {
                                    flipFacing();
                                }
                                return 1;
                            }
                            return 4;
                        }
                        if (this.kind == 43) {
                            setState(0, 2005, 0);
                            other.setState(0, 1002, 0);
                            return 1;
                        }
                        // In the killable case the damage falls on this actor. Otherwise it falls
                        // on other.
                        target = this;
                    } else {
                        if (otherKind == 72) {
                            if (self && this.state != 16 && cooldown == 0) {
                                handleEvent(this, 2, 0);
                            }
                            return 1;
                        }
                        target = other;
                    }
                    // Targets already at zero lives skip all damage handling below.
                    if (target.lives2 > 0) {
                        if (canHitWith && isMode(1)) {
                            target.lives2 = 0;
                            target.setState(0, 1002, 0);
                            return 1;
                        }
                        if (target.kind == 10) {
                            if (target.data[11] == 2) {
                                // lives2 is at least 1 here, so the lowest index is 12. For
                                // example, lives2 = 3 reads data[14]. The spawn height is the top
                                // of the box lifted by 0x1800.
                                spawnBullet(target.data[target.lives2 - 1 + 12], target.posX, target.posY + target.bounds[1] - 0x1800);
                                target.setState(0, 203, 0);
                            }
                            if (target.data[11] == 3) {
                                if (self && this.state != 16 && cooldown == 0) {
                                    handleEvent(other, 2, 0);
                                    return 1;
                                }
                                if (self && (this.state == 209 || this.state == 208)) {
                                    if (cooldown != 0) {
                                        return 4;
                                    }
                                } else if (self && this.state == 16) {
                                    return 1;
                                }
                            }
                            if (target.data[11] == 7 && target.state == 204 && self
                                    && this.state != 16
                                    && this.state != 39
                                    && cooldown == 0) {
                                handleEvent(other, 2, 0);
                                return 1;
                            }
                        }
                        if (target.kind == 64) {
                            if (self && this.state != 16 && cooldown == 0) {
                                handleEvent(target, 13, 0);
                            }
                            return 1;
                        }
                        if (target.kind == 40) {
                            if (!altMode) {
                                if (self && target.state == 2005 && !isSpecialState()) {
                                    handleEvent(other, 6, flags);
                                } else {
                                    if (target.state == 2005) {
                                        target.lives2 = 1;
                                    }
                                    if (target.lives2 <= 1) {
                                        // At most one hit is left, or state 2005 forced lives to
                                        // 1, so this spawns and ends. Otherwise the target only
                                        // goes to 2004 and keeps its lives.
                                        spawnBullet(target.data[11], target.posX, target.posY + target.bounds[1] - 0x1800);
                                        target.setState(0, 1002, 0);
                                    } else {
                                        target.setState(0, 2004, 0);
                                    }
                                    return self ? player.handleEvent(target, 8, flags) : 1;
                                }
                            }
                            return 1;
                        }
                        if (self && (stateFlags == 720896 || isMode(4))) {
                            handleEvent(other, 2, 0);
                            return 1;
                        }
                        if (actPress && other.kind == 16) {
                            handleEvent(other, 2, 0);
                            return 4;
                        }
                        // Normal damage is one life. The killable cases below can override it to
                        // zero straight away.
                        target.lives2--;
                        // When other is kind 16, this actor's lives are zeroed unless this actor
                        // is kind 59. Kind 59 as other zeroes them unconditionally.
                        if (otherKillable) {
                            if (other.kind == 16) {
                                if (target.kind == 16) {
                                    other.setState(0, 1002, 0);
                                }
                                if (target.kind != 59) {
                                    target.lives2 = 0;
                                }
                            } else if (other.kind == 59) {
                                target.lives2 = 0;
                            }
                        }
                        // The flag-4 setting and state 1002 happen only at zero or below, so
                        // partial damage leaves the state alone.
                        if (target.lives2 <= 0) {
                            target.setState(0, 1002, 0);
                            target.setFlag(4);
                        }
                        if (self) {
                            return player.handleEvent(target, 8, flags);
                        }
                    }
                }
                if (this.kind == 11 && this.state == 2020 && pushMode) {
                    setState(0, 2023, 0);
                }
                if (this.kind == 1) {
                    switch (otherKind) {
                        case 3:
                        case 59:
                            setFlag(131072);
                            if (tryTrigger(other, normalizeFlags(flags))) {
                                return 1;
                            }
                            break;
                        case 7:
                            if (pushMode && (otherState == 2008 || otherState == 2009 || otherState == 2010 || otherState == 2011)) {
                                if (hasContactFlag(2)) {
                                    return 4;
                                }
                                handleEvent(this, 6, flags);
                                // Only states 2008 and 2010 advance, to 2009 and 2011, and only
                                // when dragAmount does not equal other.id.
                                if (dragAmount != other.id && (otherState == 2008 || otherState == 2010)) {
                                    other.setState(0, otherState + 1, 0);
                                }
                            }
                            break;
                        case 10:
                            if (other.data[11] == 6 && (flags & 5) != 0
                                    && (other.hasFlag(1) ? posX - other.posX > 0 : posX - other.posX <= 0)) {
                                onContact(other, 6144);
                            }
                            break;
                        case 16:
                            if (tryTrigger(other, normalizeFlags(flags))) {
                                return 1;
                            }
                            if (isMode(1)) {
                                if (other.state != 1002 && other.state != 1001) {
                                    other.setState(0, 1002, 0);
                                }
                                break;
                            }
                            if (pushMode) {
                                handleEvent(this, 6, flags);
                            }
                            break;
                        case 28:
                            if (otherState == 2000) {
                                other.handleEvent(this, 9, 0);
                            }
                            handleEvent(other, 6, 0);
                            break;
                        case 40:
                            if (stateFlags == 458752 && isMode(5)) {
                                if (other.state == 2005) {
                                    other.lives2 = 1;
                                }
                                if (other.lives2 <= 1) {
                                    spawnBullet(other.data[11], other.posX, other.posY);
                                    other.setState(0, 1002, 0);
                                    break;
                                }
                                other.setState(0, 2004, 0);
                            }
                            break;
                        case 43:
                            if (otherState != 2000) {
                                if ((flags & 5) != 0) {
                                    handleEvent(other, 2, 0);
                                }
                                other.setState(0, 2000, 0);
                            }
                            break;
                        case 90:
                            if (leftMode && this.state != 16 && cooldown == 0) {
                                handleEvent(this, 2, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (this.kind == 7) {
                    if (otherKind == 7) {
                        return 4;
                    }
                    handleEvent(other, 7, 0);
                } else if (this.kind == 44) {
                    if (otherKind == 16) {
                        if (this.state != 2003 && this.state != 2004 && this.state != 2005) {
                            handleEvent(other, 2, 0);
                            return 4;
                        }
                        tryApplyTarget(43778048, 0);
                        enqueueEntry(256, -1, 3, 2, 0, other.posX, other.posY);
                    }
                } else if (this.kind == 74) {
                    if (otherKind == 1) {
                        if (other.state != 16 && cooldown == 0) {
                            other.handleEvent(other, 2, 0);
                        }
                    } else if (other.hasFlag2(1)) {
                        handleEvent(other, 2, 0);
                    }
                } else if (this.kind == 30) {
                    if (this.state == 2000) {
                        setState(0, 2002, 0);
                    }
                } else if (this.kind == 91) {
                    if ((this.state == 2001 || this.state == 2002) && other.kind == 16
                            && other.state != 1002 && other.state != 1001) {
                        other.setState(0, 1002, 0);
                    }
                } else if (this.kind == 92 && this.state == 2003 && other.kind == 16) {
                    setState(0, 2005, 0);
                }
                if (otherKind == 14) {
                    // Only a downward-moving contact counts (velocityY > 0) while other is still
                    // in state 0.
                    if (otherState == 0 && pushMode && velocityY > 0) {
                        other.tryApplyTarget(-1, 0);
                        if (this.kind == 1) {
                            player.setState(196608, 10, 0);
                        }
                    }
                } else if (otherKind == 70 && otherState == 0 && pushMode && velocityY > 0) {
                    other.tryApplyTarget(-1, 0);
                    if (this.kind == 1) {
                        player.setState(196608, 10, 0);
                    }
                }
            }
            return 1;
        }
        if (event == 0) {
            if (other.kind == 55 && other.data[11] >= 0) {
                Actor target = findItem(other.data[11], false);
                if (target != null) {
                    target.handleEvent(this, 11, flags);
                }
            }
            if (this.kind == 1 && other.hasFlag2(1)) {
                // Only the upper two thirds of the body count here
                int[] box = new int[4];
                System.arraycopy(bounds, 0, box, 0, bounds.length);
                // Keeps the top two thirds of the box, multiplying before dividing to limit
                // truncation. For example, top 0 and bottom 0x3000 (12288) give a new bottom of
                // 8192.
                box[3] = box[1] + (box[3] - box[1]) * 2 / 3;
                if (!other.overlapsRect(toWorldBox(box))) {
                    return 1;
                }
            }
            onContact(other, flags);
            return 1;
        }
        // These bits are re-read as locals because the kind 1 branch may toggle them. Flags itself
        // is never changed.
        boolean actionHit = ((flags & 8) != 0);
        boolean pushToward = ((flags & 2) != 0);
        boolean anyDir = ((flags & 5) != 0);
        if (event == 5 && actionHit) {
            // The sentinel -10002 in delayTimer short-circuits every per-kind handling of this
            // event.
            if (delayTimer == -10002) {
                tryApplyTarget(-1, 0);
                return 1;
            }
            switch (this.kind) {
                case 10:
                    if ((flags & 0x40) != 0) {
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY + midpoint(bounds));
                        tryApplyTarget(43778048, 0);
                    }
                    return 1;
                case 16:
                    if (dragAmount != other.id && this.state != 1001 && this.state != 1002) {
                        if ((flags & 0x40) != 0) {
                            setState(0, 2002, 0);
                        } else {
                            setState(0, 0, 0);
                            // Shakes only when counters2[1] is set and posY is more than 0x6000
                            // (24576) beyond it. The counter is reset afterwards on every kind 16
                            // path.
                            if (counters2[1] > 0 && posY - counters2[1] > 0x6000) {
                                startShake(0x200);
                            }
                        }
                    }
                    counters2[1] = 0;
                    return 1;
                case 75:
                    if (this.state == 2008) {
                        setState(0, 2009, 0);
                        // Places the box bottom (posY + bounds[3]) exactly on GameCanvas.intersectY.
                        posY = GameCanvas.intersectY - bounds[3];
                        if ((flags & 32) != 0) {
                            enqueueEntry(256, -1, 3, 32, 0, posX, GameCanvas.intersectY);
                        }
                    }
                    if (this.state == 2002) {
                        tryApplyTarget(43778048, 0);
                    }
                    if (this.state == 2004) {
                        flipFacing();
                        // Counts down once per state-2004 contact. Reaching zero switches to 2007,
                        // and the break skips the fall back to 2003.
                        counters2[5]--;
                        if (counters2[5] == 0) {
                            counters2[6] = 3;
                            setState(0, 2007, 0);
                            if (this.child != null) {
                                this.child.setState(0, 2008, 0);
                            }
                            break;
                        }
                        setState(0, 2003, 0);
                    }
                    break;
                default:
                    break;
            }
        }
        if (event == 5) {
            int type = this.kind;
            // Either attribute bit 0x80 or 0x80000 turns a side contact into a flip and stops all
            // later handling. A null attributes array skips this.
            if (anyDir && attributes != null && (attributes[baseIndex + 6] & 0x80080) != 0) {
                flipFacing();
                return 1;
            }
            if (type == 16) {
                startShake(0x800);
                if (other.kind == 19 && (flags & 5) != 0 && velX != 0) {
                    int edge = 2;
                    int delta = 0x3000;
                    if (velX < 0) {
                        edge = 0;
                        delta = -0x3000;
                    }
                    // absBox is widened on the leading edge only for clearTiles and restored at
                    // once. Index 2 is the right edge and index 0 the left, matching the sign of
                    // velX. Every later absBox use must see the original value.
                    absBox[edge] += delta;
                    clearTiles(absBox);
                    absBox[edge] -= delta;
                    return 4;
                }
                if (this.state != 1001 && this.state != 1002) {
                    setState(0, 0, 0);
                }
                return 1;
            }
            if (type == 30) {
                if (this.state == 2000) {
                    setState(0, 2002, 0);
                    if (other.kind == 19) {
                        int edge = 2;
                        int delta = 0x0C00;
                        if (velX < 0) {
                            edge = 0;
                            delta = -0x0C00;
                        }
                        absBox[edge] += delta;
                        clearTiles(absBox);
                        absBox[edge] -= delta;
                    }
                }
                return 1;
            }
            if (type == 43) {
                if ((flags & 5) != 0) {
                    setState(0, 2004, 0);
                }
            } else if (type == 59) {
                // A null lookup result leaves animFrame unchanged.
                short[] red = getData(this.animFrame);
                if (red != null) {
                    this.animFrame = red[6];
                }
                startShake(0x200);
                tryApplyTarget(-1, 0);
                return 1;
            }
        }
        switch (this.kind) {
            case 1:
                if (event == 5) {
                    if (hasFlag(2048) && other.kind == 19) {
                        // Flag 2048 swaps the meaning of the action and push bits against kind 19.
                        // tryTrigger below still receives the untoggled flags.
                        actionHit = !actionHit;
                        pushToward = !pushToward;
                    }
                    if (tryTrigger(other, flags)) {
                        return 1;
                    }
                    if ((flags & 0x80) != 0 && this.state != 16 && cooldown == 0) {
                        handleEvent(other, 2, 0);
                        return 3;
                    }
                    if ((flags & 0x20) != 0 && !isMode(1) && anyDir) {
                        // counters2[6] records the contact side: -1 when contactX is at or left of
                        // posX, 1 when it is right. The spawn x is the box edge on that side, with
                        // direction 256 for left and 257 for right.
                        counters2[6] = -1;
                        if (GameCanvas.intersectX > posX) {
                            counters2[6] = 1;
                        }
                        setState(65536, 42, 0);
                        int bulletDirection = 256;
                        int bx = posX;
                        if (counters2[6] < 0) {
                            bx += bounds[0];
                            setFlipped(true);
                        } else {
                            bx += bounds[2];
                            bulletDirection = 257;
                            setFlipped(false);
                        }
                        // State 42 and the facing are set even when levelBase is 3. Only the spawn
                        // is skipped.
                        if (GameScreen.levelBase != 3) {
                            enqueueEntry(bulletDirection, this.id, 3, 31, 0, bx, posY);
                        }
                        return 1;
                    }
                    if (isMode(3) && (flags & 4) != 0 && (flags & 0x4000) == 0) {
                        if (stateFlags == 131072 && (this.state == 209 || this.state == 208)) {
                            counters2[6] = -1;
                            if (GameCanvas.intersectX > posX) {
                                counters2[6] = 1;
                            }
                            setState(65536, 55, 0);
                        }
                        counters2[8] = 1;
                    }
                    if (anyDir) {
                        if (stateFlags == 65536 && this.state != 55 && this.state != 56) {
                            velX = 0;
                        }
                        if (other.kind == 19) {
                            if (stateFlags == 458752 && this.isMode(5)) {
                                int edge = 2;
                                int delta = 0x0C00;
                                if (velX < 0) {
                                    edge = 0;
                                    delta = -0x0C00;
                                }
                                absBox[edge] += delta;
                                clearTiles(absBox);
                                absBox[edge] -= delta;
                            }
                        } else if (other.kind == 2) {
                            if (stateFlags == 458752 && this.state == 323) {
                                velX = -69120;
                                if (hasFlag(1)) {
                                    velX = -velX;
                                }
                            } else if (stateFlags == 458752 && this.state == 324) {
                                setState(458752, 321, 0);
                            }
                        }
                    }
                    if (stateFlags == 458752) {
                        if (pushToward && (flags & 0x40) != 0) {
                            // With none of the four held flags, this path only finishes an entry
                            // marked by flag 131072 and clears that flag. Otherwise each held flag
                            // latches its matching static before the state 321 check.
                            if (!canFallA && !keyDown && !jumpHeld && !canRoll) {
                                if (hasFlag(131072)) {
                                    enqueueEntry(256, this.id, 31, 1, 0, posX, GameCanvas.intersectY);
                                    setState(65536, 0, 0);
                                    clearFlag(131072);
                                }
                            } else {
                                if (canFallA) {
                                    leftHeld = true;
                                }
                                if (keyDown) {
                                    canDuck = true;
                                }
                                if (jumpHeld) {
                                    canClimb = true;
                                }
                                if (canRoll) {
                                    leftHeld = true;
                                }
                                if (stateFlags == 458752 && this.state == 321 && (leftHeld || canClimb || canDuck)) {
                                    GameScreen.isDirty = false;
                                    energy = 0;
                                    cycleIndex = 0;
                                    setState(720896, 555, 0);
                                }
                                // Lifts posY by 7680 (0x1E00) before the spawn and returns 4,
                                // skipping the actionHit handling below.
                                if (canJump()) {
                                    posY -= 7680;
                                    enqueueEntry(256, this.id, 31, 1, 0, posX, GameCanvas.intersectY);
                                    return 4;
                                }
                            }
                        } else if (actionHit && other.kind == 2 && !isMode(4) && !isMode(5) && this.state != 302) {
                            setState(458752, 302, 0);
                        }
                    }
                    if (actionHit) {
                        if (stateFlags == 524288) {
                            return 1;
                        }
                        if ((flags & 0x40) != 0) {
                            // The state-304 check uses stateFlags 458752 and the velY check uses
                            // 131072. && binds tighter than ||.
                            if (stateFlags == 458752 && this.state == 304 || stateFlags == 131072 && velY <= 0) {
                                return 4;
                            }
                            if (stateFlags == 131072 && ((this.state == 209 || this.state == 208) && age > 500 || isSpecialState())) {
                                posY = GameCanvas.intersectY + 7680;
                                setState(458752, 304, 0);
                                return 4;
                            }
                            // Both remaining paths put posY 7680 past contactY and enter state
                            // 304.
                            posY = GameCanvas.intersectY + 7680;
                            setState(458752, 304, 0);
                            return 4;
                        }
                        if (stateFlags == 131072) {
                            if (isMode(1)) {
                                if ((flags & 0x20) != 0) {
                                    enqueueEntry(256, this.id, 1, 18, 0, posX, posY);
                                } else {
                                    enqueueEntry(256, this.id, 3, 9, 0, posX, posY);
                                }
                            }
                            if ((flags & 0x20) != 0 && !isMode(1)
                                    && this.state != 201 && this.state != 202 && this.state != 204 && this.state != 205) {
                                enqueueEntry(256, this.id, 1, 18, 0, absBox[0] + absBox[2] >> 1, absBox[3]);
                                setState(65536, 18, 134217728);
                            } else if (other.kind == 18 && this.state != 201 && this.state != 204) {
                                setState(65536, 0, 0);
                                if (isMode(1)) {
                                    other.setState(0, 2001, 0);
                                }
                            } else if (velX != 0 || this.state == 27 || this.state == 9 || this.state == 209 || this.state == 212 || this.state == 211 || this.state == 214 || this.state == 213 || this.state == 217) {
                                if (this.state == 217 && (hasFlag(1) && keyDown || !hasFlag(1) && jumpHeld)) {
                                    actionMode = hasFlag(1) ? ACTION_SLIDE : defaultSpeed;
                                    setState(65536, 2, 0);
                                    return 1;
                                }
                                if (this.state == 209) {
                                    tryApplyTarget(-1, 0);
                                    return 1;
                                }
                                setState(65536, 20, 0);
                                return 1;
                            } else if (this.state == 218 || this.state == 220) {
                                if (other.kind == 19) {
                                    if (hasFlag(2048)) {
                                        absBox[1] -= 0x0C00;
                                        clearTiles(absBox);
                                        absBox[1] += 0x0C00;
                                    } else {
                                        absBox[3] += 0x0C00;
                                        clearTiles(absBox);
                                        absBox[3] -= 0x0C00;
                                    }
                                    if (this.state == 218) {
                                        setState(131072, 220, 134217728);
                                    }
                                    startShake(0x200);
                                    return 3;
                                }
                                // The contact direction picks the outcome. Between 40 degrees and
                                // a quarter turn it sends the actor right at 66560. Between three
                                // quarter turns and 320 degrees it sends it left. Anything else
                                // stops it with a shake.
                                int colAngle = GameCanvas.atan2Fixed(dx, dy);
                                if (colAngle > GameCanvas.degreesToAngle(40) && colAngle <= GameCanvas.quarterTurn) {
                                    setFlipped(false);
                                    velX = 66560;
                                    setState(65536, 5, 0);
                                    actionMode = ACTION_RIGHT;
                                } else if (colAngle < GameCanvas.degreesToAngle(320) && colAngle >= GameCanvas.threeQuarterTurn) {
                                    setFlipped(true);
                                    velX = -66560;
                                    setState(65536, 5, 0);
                                    actionMode = ACTION_RIGHT;
                                } else {
                                    startShake(0x200);
                                    setState(65536, 41, 0);
                                    enqueueEntry(256, this.id, 3, 18, 0, posX, GameCanvas.intersectY);
                                }
                            } else if (this.state != 201 && this.state != 204 && this.state != 39 && this.state != 43) {
                                setState(65536, 0, 0);
                            }
                        }
                    } else if (stateFlags == 131072 && pushToward && other.kind == 19) {
                        // States 215 and 407 extend the tile probe to 0x2400 (9216) instead of
                        // 0x0C00 (3072) and return 4 without the bounce. Flag 2048 swaps which
                        // vertical edge is extended.
                        int h = 0x0C00;
                        if (this.state == 215 || this.state == 407) {
                            h = 0x2400;
                        }
                        if (hasFlag(2048)) {
                            absBox[3] += h;
                            clearTiles(absBox);
                            absBox[3] -= h;
                        } else {
                            absBox[1] -= h;
                            clearTiles(absBox);
                            absBox[1] += h;
                        }
                        if (this.state == 215 || this.state == 407) {
                            return 4;
                        }
                        startShake(0x200);
                        setState(131072, 209, 0);
                        velY = 737280;
                    }
                    if (this.isMode(1) && other.kind == 19 && player.isReversedPose() && (flags & 5) != 0 && player.stateFlags == 65536) {
                        int edge = 2;
                        int delta = 0x0C00;
                        if (hasFlag(1)) {
                            edge = 0;
                            delta = -0x0C00;
                        }
                        absBox[edge] += delta;
                        clearTiles(absBox);
                        absBox[edge] -= delta;
                        if (player.state != 408) {
                            player.setState(65536, 408, 0);
                        }
                    }
                }
                break;
            case 7:
                if (event == 5 && (this.state == 2000 || this.state == 2006)) {
                    boolean activate = true;
                    if (other.kind == 19) {
                        int edge = 2;
                        int delta = 0x0C00;
                        if (velX < 0) {
                            edge = 0;
                            delta = -0x0C00;
                        }
                        absBox[edge] += delta;
                        clearTiles(absBox);
                        absBox[edge] -= delta;
                        // A state-2000 actor hitting kind 19 still marks tiles but does not move
                        // to 2004.
                        activate = this.state != 2000;
                    }
                    if (other.hasFlag2(2)) {
                        if (this.state == 2006 && other.kind != 18) {
                            setState(0, 2007, 0);
                        } else {
                            // counters2[3] holds the frame of the last reflection, so a second
                            // contact in the same frame returns 3 unchanged.
                            if (counters2[3] == GameCanvas.frameCount) {
                                return 3;
                            }
                            counters2[3] = GameCanvas.frameCount;
                            // The post-increment allows three reflections, at counter values 0, 1
                            // and 2. After that the contact falls through to the activation check.
                            if (counters2[1]++ < 3) {
                                // Reflect the velocity about the contact normal
                                int centerY = -dy;
                                // The axis is (-dy, dx), perpendicular to the (dx, dy) offset.
                                // Squaring in long avoids int overflow. Shifting by 8 before the
                                // square root and back by 8 in the divisor keeps the unit
                                // components in the same scale as dx.
                                long horiz = centerY >> 8;
                                long vert = dx >> 8;
                                int mag = GameCanvas.log2Fixed(horiz * horiz + vert * vert);
                                // A zero-length axis leaves the velocity untouched but still
                                // returns 3.
                                if (mag != 0) {
                                    int unitX = GameCanvas.divRound(centerY, mag << 8);
                                    int unitY = GameCanvas.divRound(dx, mag << 8);
                                    int reflect = GameCanvas.scaleRound(velX, unitX) + GameCanvas.scaleRound(velY, unitY);
                                    int deltaX = -GameCanvas.scaleRound(reflect, unitX);
                                    int deltaY = -GameCanvas.scaleRound(reflect, unitY);
                                    velX = velX + deltaX;
                                    velY = velY + deltaY;
                                    // The two assignment pairs together add deltaX and deltaY
                                    // twice. The net result is v - 2(v·u)u, a mirror across the
                                    // axis.
                                    velX = (velX * 2) - (velX - deltaX);
                                    velY = (velY * 2) - (velY - deltaY);
                                }
                                return 3;
                            }
                        }
                    }
                    if (activate && this.state == 2000) {
                        setState(0, 2004, 0);
                    }
                }
                break;
            case 11:
                if (hasFlag(4)) {
                    if (event == 5 && actionHit) {
                        setFlag(128);
                        if (counters2[4] != 0) {
                            velY = 0;
                            return 3;
                        }
                        if (velY > 0) {
                            // Only downward motion is reversed and cut to three quarters. For
                            // example, velY 4000 becomes -3000.
                            velY = -velY * 3 / 4;
                        }
                        // Below the frame-rate-scaled threshold plus 256, vertical speed stops.
                        // Horizontal speed also stops unless the state is 2012.
                        if (Math.abs(velY) <= GameCanvas.scaleRound(163840, GameScreen.frameRate) + 256) {
                            if (this.state != 2012) {
                                velX = 0;
                            }
                            velY = 0;
                        }
                        return 3;
                    }
                    // A side contact only reverses velX, keeping its magnitude.
                    if (event == 5 && (flags & 5) != 0) {
                        setFlag(128);
                        velX = -velX;
                        return 3;
                    }
                }
                if (stateFlags == 0 && this.state == 2029 && hasFlag(16384) && pushToward) {
                    posY = GameCanvas.intersectY;
                    enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                    applyFlagEffects(4);
                }
                break;
            case 18:
                if (event == 9 && other == player && this.data[8] == 0 && this.state == 0) {
                    tryApplyTarget(-1, 0);
                }
                break;
            case 32:
                if (event == 9 && other == player && (this.state == 2000 || this.state == 2002)) {
                    // < binds tighter than ==, so this compares (posX >> 8 < data[8]) with
                    // hasFlag(1). A match delays state 2001 through nextState.
                    if (posX >> 8 < this.data[8] == hasFlag(1)) {
                        setState(0, 2002, 0);
                        nextState = 2001;
                        break;
                    }
                    setState(0, 2001, 0);
                }
                break;
            case 41:
                if (event == 9 && other.kind == 1 && this.state == 2000) {
                    tryApplyTarget(-1, 0);
                }
                break;
            case 47:
                if (pushToward) {
                    posY = GameCanvas.intersectY;
                    enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                    applyFlagEffects(4);
                }
                break;
            default:
                break;
        }
        return 1;
    }

    public static int entryCount;

    private static int midpointX(final int[] array) {
        // Adds before shifting, which rounds toward negative infinity. For example, 3 and -6 give
        // -2.
        return array[0] + array[2] >> 1;
    }
    
    public static int resolveIndex(final short[] array) {
        // Returns -1 when neither source gives an index.
        short n = -1;
        if (array[0] == 0) {
            n = array[7];
        }
        else if (array[0] < 200 && GameScreen.kindSprites[array[0]] >= 0) {
            n = GameScreen.kindSprites[array[0]];
        }
        return n;
    }
    
    // Bit for the given index plus the extra bits some indices imply.
    public static long flagsFor(final int n) {
        long n2 = 0L;
        if (n != -1) {
            // Java takes a long shift count modulo 64.
            n2 = 1L << n;
        }
        if (n == 1) {
            n2 = n2 | 8L | 4096L;
        }
        else if (n == 30) {
            n2 = n2 | 2147483648L | 18014398509481984L;
        }
        else if (n == 41) {
            n2 = n2 | 16777216L | 32L;
        }
        else if (n == 44) {
            n2 |= 549755813888L;
        }
        else if (n == 46) {
            n2 = n2 | 524288L | 1048576L | 32L | 4194304L;
        }
        else if (n == 38) {
            n2 = n2 | 32L | 4194304L;
        }
        else if (n == 55) {
            n2 = n2 | 32L | 2147483648L;
        }
        return n2;
    }
    
    private static Actor newItem(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // At least 7 entries, so registerItem can write index 6 of the copy.
        final short[] array = new short[Math.max(7, n6)];
        array[5] = 0;
        return registerItem(array, n, n2, n3, n4, n5);
    }
    
    public static Actor findItem(final int n, final boolean b) {
        Actor fromSpriteData = null;
        if (n > 0) {
            // An existing actor for the key is reused before any new one is built.
            fromSpriteData = (Actor)GameScreen.cacheTable.get(new Integer(n));
            if (fromSpriteData == null && b) {
                final short[] array = (short[])GameScreen.entryCache.get(new Integer(n));
                // Entries with both 0x8000 and 0x2000 set are never turned into actors here.
                if (array != null && !((array[4] & 0x8000) != 0x0 && (array[4] & 0x2000) != 0x0)) {
                    fromSpriteData = fromSpriteData(array);
                }
            }
        }
        return fromSpriteData;
    }
    
    static Actor registerItem(final short[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        // The extra last slot records the entry's own position in GameScreen.entities.
        final short[] entity = new short[array.length + 1];
        System.arraycopy(array, 0, entity, 0, array.length);
        entity[0] = (short)n;
        // A fresh serial from nextRecordId becomes the entry's key in entryCache.
        entity[1] = (short)GameScreen.nextRecordId++;
        entity[2] = (short)GameCanvas.roundShift(n3);
        entity[3] = (short)GameCanvas.roundShift(n4);
        entity[4] = (short)(n5 | 0x4000);
        entity[6] = (short)n2;
        entity[entity.length - 1] = (short)GameScreen.entityCount;
        // GameScreen.entities needs a free slot at depth; nothing here checks its size.
        GameScreen.entities[GameScreen.entityCount++] = entity;
        GameScreen.entryCache.put(new Integer(entity[1]), entity);
        return fromSpriteData(entity);
    }
    
    private static Image renderTileImage(final Sprite sprite, final int n, final int n2, final int n3) {
        final int paletteIndex = sprite.getSequenceFrameIndex(n, n2);
        final int boundsWidth = sprite.getFrameBoundsWidth(paletteIndex);
        final int boundsHeight = sprite.getFrameBoundsHeight(paletteIndex);
        final Image image = Image.createImage(boundsWidth, boundsHeight);
        final Graphics graphics = image.getGraphics();
        graphics.setColor(-65281);
        graphics.fillRect(0, 0, boundsWidth, boundsHeight);
        final int[] array = new int[4];
        // Drawing at the negated top-left of the measured bounds puts the frame's corner at (0,
        // 0). Only the low two bits of n3 are passed on.
        sprite.getSequenceFrameBounds(array, n, n2, 0, 0, n3 & 0x3);
        sprite.paintSequenceFrame(graphics, n, n2, -array[0], -array[1], n3 & 0x3, 0, 0);
        return image;
    }
    
    static void updateSpawns() {
        if (Actor.defaultSprite == null) {
            Actor.base = getDefaultTarget();
        }
        for (int i = 0; i < GameScreen.entityCount; ++i) {
            final short[] array = GameScreen.entities[i];
            if (array != null) {
                boolean b = false;
                // Spawn eligibility is decided before the 0x2000 flag is cleared below. Since
                // 0x3040 includes 0x2000, an entry carrying that flag is not spawned this pass
                // even if it loses the flag.
                if ((array[4] & 0x3040) == 0x0 && isVisibleAt(array, GameCanvas.toFixed(array[2]), GameCanvas.toFixed(array[3]))) {
                    b = true;
                }
                if ((array[4] & 0x2000) != 0x0) {
                    if (array[0] != 21) {
                        if (array[0] != 11) {
                            if (array[0] != 13) {
                                if (array[0] != 3) {
                                    if (array[0] != 4) {
                                        // These kinds keep 0x2000 while out of view. All others
                                        // lose it once no longer visible.
                                        if (array[0] != 40 && array[0] != 5) {
                                            if (!isVisibleAt(array, GameCanvas.toFixed(array[2]), GameCanvas.toFixed(array[3]))) {
                                                array[4] &= 0xFFFFDFFF;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (b) {
                    // registerPair is called with b false here, so it only looks the pair up and
                    // never stores it.
                    if (array[0] == 11 && array[6] == 2 && registerPair(array[2], array[3], false, false)) {
                        array[6] = 1;
                    }
                    fromSpriteData(array);
                }
            }
        }
    }
    
    private static void setPolarPoint(final int n, final int n2, final int n3, final int n4) {
        Actor.buffer[2] = GameCanvas.scaleRound(n, GameCanvas.sine(n2)) + n3;
        Actor.buffer[3] = GameCanvas.scaleRound(n, GameCanvas.cosine(n2)) + n4;
    }
    
    private static void setRotatedPoint(final int n, final int n2, final int n3, final int n4, final int n5) {
        Actor.buffer[2] = GameCanvas.roundShift((n - n4) * GameCanvas.sine(n3) - (n2 - n5) * GameCanvas.cosine(n3)) + n4;
        Actor.buffer[3] = GameCanvas.roundShift((n2 - n5) * GameCanvas.sine(n3) + (n - n4) * GameCanvas.cosine(n3)) + n5;
    }
    
    private static void enqueueEntry(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // Holds at most 64 entries; further ones are dropped without notice.
        if (Actor.entryCount < 64) {
            Actor.boundsTable[Actor.entryCount][0] = n;
            Actor.boundsTable[Actor.entryCount][1] = n2;
            Actor.boundsTable[Actor.entryCount][2] = n3;
            Actor.boundsTable[Actor.entryCount][3] = n4;
            Actor.boundsTable[Actor.entryCount][4] = n5;
            Actor.boundsTable[Actor.entryCount][5] = n6;
            Actor.boundsTable[Actor.entryCount][6] = n7;
            Actor.boundsTable[Actor.entryCount][7] = 0;
            ++Actor.entryCount;
        }
    }
    
    static void unlink(final Actor actor) {
        // The list is ordered by depth, then id, with nextActor after and link before. The actor
        // is only removed and reinserted when it breaks that order with a neighbour.
        if ((actor.nextActor != null && (actor.depth > actor.nextActor.depth || (actor.depth == actor.nextActor.depth && actor.id >= actor.nextActor.id))) || (actor.link != null && (actor.depth < actor.link.depth || (actor.depth == actor.link.depth && actor.id < actor.link.id)))) {
            final Actor nextActor = actor.nextActor;
            final Actor link = actor.link;
            if (nextActor != null) {
                nextActor.link = link;
            }
            // A null link means the actor was the head of activeHead2.
            if (link == null) {
                Actor.activeHead2 = nextActor;
            }
            else {
                link.nextActor = nextActor;
            }
            insertSorted2(actor);
        }
    }
    
    private static void syncCursorItem(final boolean b, final boolean b2) {
        Actor activeActor;
        if (b) {
            activeActor = Actor.anchor2;
        }
        else {
            activeActor = Actor.activeActor;
        }
        // Created lazily on first use and parked in state 2011.
        if (activeActor == null) {
            activeActor = newItem(6, 26, 0, 0, 0, 10);
            activeActor.setState(0, 2011, 0);
            if (b) {
                Actor.anchor2 = activeActor;
            }
            else {
                Actor.activeActor = activeActor;
            }
        }
        // Activating leaves state 2011 and clears flag 32; otherwise the item returns to 2011.
        if (b2) {
            if (activeActor.state == 2011) {
                activeActor.tryApplyTarget(-1, 0);
            }
            activeActor.clearFlag(32);
            activeActor.centerView();
        }
        else if (activeActor.state != 2011) {
            activeActor.setState(0, 2011, 0);
        }
    }
    
    // Tests the segment against the collision paths of active actors; the nearest hit goes to buffer[2..3].
    private static boolean hitTestNearby(final int n, final int i, final int j, final int k, final boolean b) {
        boolean found = false;
        int n3 = 0;
        int n4 = 0;
        // The walk stops at the first actor with depth2 of 200 or more, so later actors are never
        // tested.
        for (Actor nextActive = Actor.activeHead; nextActive != null && nextActive.depth2 < 200; nextActive = nextActive.nextActive) {
            if (nextActive.hasFlag2(2)) {
                final short sequence = nextActive.data[7];
                final int[] array = GameScreen.pathPoints[sequence];
                // Points are x,y pairs, so a path of 8 ints holds 4 points and 3 segments.
                final int n5 = array.length - 2 >> 1;
                for (int j2 = 0; j2 < n5; ++j2) {
                    if (array.length >= 4 && (!b || (GameScreen.shapeFlags[sequence] & 0x10) == 0x0)) {
                        if (GameScreen.intersectSegments(nextActive.posX + array[j2 << 1], nextActive.posY + array[(j2 << 1) + 1], nextActive.posX + array[(j2 << 1) + 2], nextActive.posY + array[(j2 << 1) + 3], n, i, j, k) == 1) {
                            // Any-hit mode returns on the first crossing without writing buffer,
                            // and skips paths whose shapeFlags entry has 0x10 set.
                            if (b) {
                                return true;
                            }
                            // Keeps the hit with the smallest y.
                            if (!found || n4 > GameCanvas.intersectY) {
                                n3 = GameCanvas.intersectX;
                                n4 = GameCanvas.intersectY;
                            }
                            found = true;
                        }
                    }
                }
            }
        }
        // Writes (0, 0) when nothing was hit.
        Actor.buffer[2] = n3;
        Actor.buffer[3] = n4;
        return found;
    }
    
    // Clips the segment to the rectangle using region outcodes.
    private static boolean clipLine(final int n, final int n2, final int n3, final int n4, final int[] array) {
        boolean b = false;
        final int n5 = array[0];
        final int n6 = array[1];
        final int n7 = array[2];
        final int n8 = array[3];
        int n9 = regionCode(n, n2, n5, n6, n7, n8);
        int n10 = regionCode(n3, n4, n5, n6, n7, n8);
        int n11 = 0;
        int n12 = 0;
        int i = n4;
        int k = n3;
        int j = n2;
        int l = n;
        // Moves one outside endpoint onto the crossed rectangle edge per pass until both are
        // inside or both lie beyond the same edge.
        while ((n9 | n10) != 0x0) {
            if ((n9 & n10) != 0x0) {
                b = false;
                break;
            }
            int n13;
            if (n9 != 0) {
                n13 = n9;
            }
            else {
                n13 = n10;
            }
            if ((n13 & 0x1) != 0x0) {
                n11 = (k - l) * (n8 - j) / (i - j) + l;
                n12 = n8;
            }
            else if ((n13 & 0x2) != 0x0) {
                n11 = (k - l) * (n6 - j) / (i - j) + l;
                n12 = n6;
            }
            else if ((n13 & 0x4) != 0x0) {
                n12 = j + (i - j) * (n7 - l) / (k - l);
                n11 = n7;
            }
            else if ((n13 & 0x8) != 0x0) {
                n12 = j + (i - j) * (n5 - l) / (k - l);
                n11 = n5;
            }
            if (n13 == n9) {
                l = n11;
                j = n12;
                n9 = regionCode(l, j, n5, n6, n7, n8);
            }
            else {
                k = n11;
                i = n12;
                n10 = regionCode(k, i, n5, n6, n7, n8);
            }
        }
        // Only the yes/no answer is returned; the clipped coordinates are discarded.
        if ((n9 | n10) == 0x0) {
            b = true;
        }
        return b;
    }
    
    static boolean containsPoint(final int x, final int y, final int[] rect) {
        // The rectangle is [minX, minY, maxX, maxY], with all edges inclusive.
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }
    
    private boolean tryTrigger(final Actor actor, final int n) {
        final boolean b = true;
        final int n2 = this.flagBits | n;
        // Flag 1024 is set even when nothing triggers.
        if (actor.hasFlag2(2048)) {
            this.addContactFlag(1024);
        }
        // Triggering needs flag 131072 and both bits of 0xA, or both bits of 0x5, across this
        // actor's flags and n.
        if (this.hasFlag(131072) && ((n2 & 0xA) == 0xA || (n2 & 0x5) == 0x5)) {
            final Actor item = findItem(this.groupId, false);
            boolean trigger;
            if (this.hasContactFlag(1024)) {
                trigger = true;
            }
            else {
                final boolean linked = actor.hasFlag2(2048) || (item != null && item.hasFlag2(2048));
                if (item != null) {
                    // Kind 18 never counts as solid.
                    final boolean solid = actor.hasFlag2(2) && actor.kind != 18;
                    final boolean itemSolid = item.hasFlag2(2) && item.kind != 18;
                    if (!solid || !itemSolid) {
                        // A solid actor paired with a kind 19 one blocks the trigger.
                        trigger = (solid && item.kind == 19) || (itemSolid && actor.kind == 19) ? false : linked;
                    }
                    else {
                        trigger = false;
                    }
                }
                else {
                    trigger = false;
                }
            }
            if (trigger) {
                this.handleEvent(this, 15, 0);
                return b;
            }
        }
        return false;
    }
    
    private boolean resolveMove(final Actor actor, final int n, final boolean b, final boolean b2) {
        boolean b4;
        // Actors with flag 512 are tested part by part, for indices 2 up to tileValue - 1.
        if (actor.hasFlag(512)) {
            b4 = false;
            // Cleared so the recursive call below takes the single-box branch. It is restored
            // after the loop.
            actor.clearFlag(512);
            final int tileValue = actor.getTileValue();
            final int[] array = new int[4];
            boolean b5 = true;
            for (int i = 2; i < tileValue; ++i) {
                // From the second pass on, an actor with flag 1024 passes false as the last
                // argument.
                if (i != 2 && actor.hasFlag(1024)) {
                    b5 = false;
                }
                final int velocityX = actor.velocityX;
                final int velocityY = actor.velocityY;
                actor.transformBounds(array, i, actor.counters2[12], actor.counters2[11]);
                actor.transformBounds(actor.bounds, i, -1, -1);
                // Mirrors x edges around 0. For example, left 2 and right 10 become -10 and -2.
                if (actor.hasFlag(1)) {
                    final int n2 = actor.bounds[0];
                    actor.bounds[0] = -actor.bounds[2];
                    actor.bounds[2] = -n2;
                    final int n3 = array[0];
                    array[0] = -array[2];
                    array[2] = -n3;
                }
                // Shifts the actor by the offset between the part's box and its default box. The
                // saved velocity is restored after the test.
                actor.velocityX += midpointX(actor.bounds) - midpointX(array);
                actor.velocityY += midpoint(actor.bounds) - midpoint(array);
                actor.applyVelocity();
                if (rectsOverlap(this.absBox, actor.absBox)) {
                    b4 |= this.resolveMove(actor, n, b, b5);
                }
                actor.velocityX = velocityX;
                actor.velocityY = velocityY;
            }
            // Restores the actor's full bounds and position after the per-part shifts.
            actor.updateBounds();
            actor.applyVelocity();
            actor.setFlag(512);
        }
        else {
            final int n4 = this.velocityX - actor.velocityX;
            final int n5 = this.velocityY - actor.velocityY;
            int n9 = 0;
            int n8 = 0;
            int dst;
            if (n4 >= 0) {
                dst = 2;
            }
            else {
                dst = 0;
            }
            int n6;
            if (n5 >= 0) {
                n6 = 3;
            }
            else {
                n6 = 1;
            }
            int n7;
            // Vertical contact: n8 becomes the gap to close. With b it is measured against the
            // actor's opposite absBox edge.
            if (n5 != 0 && (n & (0xA | 0x600)) != 0x0) {
                if (b) {
                    n8 = actor.absBox[4 - n6] - (this.posY + this.bounds[n6]) + Actor.offsetSteps[n6];
                }
                else {
                    n8 = actor.posY + actor.bounds[n6] + actor.velocityY - (this.posY + this.bounds[n6]);
                }
                // 514 is 0x202 and 1032 is 0x408, so each vertical result carries one of the 0xA
                // bits tested below.
                if (Math.abs(n5) >= Math.abs(n8) || Math.abs(actor.velocityY) >= Math.abs(n8)) {
                    if (!this.hasFlag(2048) && b) {
                        if (n5 >= 0) {
                            n7 = 514;
                        }
                        else {
                            n7 = 1032;
                        }
                    }
                    else if (n5 <= 0) {
                        n7 = 514;
                    }
                    else {
                        n7 = 1032;
                    }
                }
                else {
                    n7 = 0;
                }
            }
            else {
                n7 = 0;
            }
            if (n4 != 0 && (n & (0x5 | 0x1800)) != 0x0) {
                if (b) {
                    n9 = actor.absBox[2 - dst] - (this.posX + this.bounds[dst]) + Actor.offsetSteps[dst];
                }
                else {
                    n9 = actor.posX + actor.bounds[dst] + actor.velocityX - (this.posX + this.bounds[dst]);
                }
                boolean b6 = false;
                if (b) {
                    if (Math.abs(n4) < Math.abs(n9) && Math.abs(actor.velocityX) < Math.abs(n9)) {
                        if ((n7 & 0xA) == 0x0 && GameCanvas.sameSign(this.posX - actor.posX, n9)) {
                            b6 = true;
                        }
                    }
                    else {
                        b6 = true;
                    }
                }
                else {
                    b6 = !(Math.abs(n4) < Math.abs(n9) && Math.abs(actor.velocityX) < Math.abs(n9));
                }
                // 0x804 and 0x1001 likewise carry one of the 0x5 bits.
                if (b6) {
                    if (b) {
                        if (actor.hasFlag(1) ? dst != 0 : dst != 2) {
                            n7 |= 0x804;
                        }
                        else {
                            n7 |= 0x1001;
                        }
                    }
                    else if (dst == 0) {
                        n7 |= 0x1001;
                    }
                    else {
                        n7 |= 0x804;
                    }
                }
            }
            // Keeps only the contacts the caller asked for in n.
            int n10 = n & n7;
            if ((n10 & 0xF) != 0x0) {
                int newVelocityX = this.velocityX;
                final int oldVelocityY = this.velocityY;
                // Without a vertical contact, y keeps its old velocity, and a horizontal contact
                // replaces x velocity with the gap n9.
                if ((n10 & 0xA) == 0x0) {
                    if ((n10 & 0x5) != 0x0) {
                        newVelocityX = n9;
                        n8 = oldVelocityY;
                    }
                    else {
                        n8 = oldVelocityY;
                    }
                }
                this.updateHitbox(newVelocityX, n8);
                // Returning here skips the interaction and leaves velocity untouched.
                if (this.updateClipFromLast()) {
                    return true;
                }
                if ((n10 & 0x5) != 0x0) {
                    final int n11 = n10 & 0xFFFFFFFA;
                    // Swaps the horizontal bit between 0x1 and 0x4 depending on the move direction
                    // and whether flag 1 mirrors this actor.
                    if (this.hasFlag(1) ? dst != 2 : dst != 0) {
                        n10 = (n11 | 0x4);
                    }
                    else {
                        n10 = (n11 | 0x1);
                    }
                }
                final int result = this.handleInteraction(actor, 1, n10 | 0x2000, 0, 0, b2);
                // A result of 4 vetoes the corrected velocity and height update.
                if (result != 4) {
                    this.velocityX = newVelocityX;
                    this.velocityY = n8;
                    if (result != 3 && (n10 & 0xA) != 0x0) {
                        this.setTilt(0);
                    }
                    // A top contact on an actor with flag2 32 makes this actor take on that
                    // actor's motion.
                    if ((n10 & 0x2) != 0x0 && actor.hasFlag2(32)) {
                        this.applyMotionFrom(actor);
                        this.applyVelocity();
                        if (this.updateClipFromLast()) {
                            this.recordContact(actor.id, n10 | 0x2000, 0);
                            return true;
                        }
                    }
                    this.recordContact(actor.id, n10 | 0x2000, 0);
                }
                this.applyVelocity();
            }
            else if ((n10 & 0x1E00) != 0x0 || (n & 0x1E00) != 0x0) {
                this.handleInteraction(actor, 0, n10 | 0x2000, 0, 0, b2);
            }
            b4 = false;
        }
        return b4;
    }
    
    private static boolean registerPair(final short n, final short n2, final boolean b, final boolean b2) {
        final int n3 = GameScreen.currentLevel2 * 7;
        final short n4 = GameScreen.levelPairs[n3];
        boolean b3 = true;
        // A count of 0 or less makes every query return true without searching or storing.
        if (n4 > 0) {
            // Each level uses 7 shorts: a count in slot 0, then three (n, n2) pairs. Pairs from
            // index count up to 2 are filled, so the search starts at the count.
            for (int i = (short)n4; i < 3; ++i) {
                if (GameScreen.levelPairs[n3 + i * 2 + 1] == n) {
                    if (GameScreen.levelPairs[n3 + i * 2 + 2] == n2) {
                        return b3;
                    }
                }
            }
            if (b) {
                // Fills pairs from the top down. A count of 3 stores into offsets 5 and 6 and
                // drops to 2, so the next search covers that pair.
                final int n5 = n3 + (n4 - 1) * 2;
                if (b2) {
                    GameScreen.levelPairs[n5 + 1] = 0;
                    GameScreen.levelPairs[n5 + 2] = 0;
                }
                else {
                    GameScreen.levelPairs[n5 + 1] = n;
                    GameScreen.levelPairs[n5 + 2] = n2;
                }
                --GameScreen.levelPairs[n3];
            }
            else {
                b3 = false;
            }
        }
        return b3;
    }
    
    // Each state entry takes 7 ints.
    private boolean setStates(final int[] attributes, final int n) {
        boolean b = false;
        this.baseIndex = -1;
        this.attributes = attributes;
        if (this.attributes != null) {
            final int length = this.attributes.length;
            // Each state entry holds 7 ints: [0] goes to tryApplyTarget, [2] is matched against
            // the sequence id, and [3] is the duration.
            for (int i = 0; i < length; i += 7) {
                if (this.attributes[i + 3] == 0) {
                    new StringBuffer("Invalid state duration 0 classID: ").append(this.kind).append(" index: ").append(i / 7);
                }
                if (this.attributes[i + 3] == -1) {
                    new StringBuffer("Invalid state duration -1 classID: ").append(this.kind).append(" index: ").append(i / 7);
                }
            }
            // With bit 1 set, the entry matching the renderer's current sequence is applied. The
            // result is true once it is found, and false if none matches.
            if ((n & 0x1) != 0x0) {
                final int length2 = this.attributes.length;
                final int sequenceId = this.renderer.sequenceId;
                for (int i = 0; i < length2; i += 7) {
                    if (this.attributes[i + 2] == sequenceId) {
                        this.tryApplyTarget(this.attributes[i], 0);
                        return true;
                    }
                }
                return b;
            }
            b = this.tryApplyTarget(this.attributes[0], 0);
        }
        return b;
    }
    
    private boolean overlapsFrame(final int[] array, final Actor actor, final int n) {
        boolean b = true;
        final short sequence = actor.data[7];
        final int[] array2 = GameScreen.pathPoints[sequence];
        int n8;
        // Segment n runs from point n to point n+1, so the path needs at least 2n+4 ints.
        if ((n << 1) + 4 > array2.length) {
            n8 = 0;
        }
        else {
            int n2 = actor.posX + array2[n << 1];
            int n3 = actor.posY + array2[(n << 1) + 1];
            int n4 = actor.posX + array2[(n << 1) + 2];
            int n5 = actor.posY + array2[(n << 1) + 3];
            // Stretches the segment's box by the actor's velocity so the whole swept area is
            // tested.
            if (actor.velocityX >= 0) {
                n4 += actor.velocityX;
            }
            else {
                n2 += actor.velocityX;
            }
            if (actor.velocityY >= 0) {
                n5 += actor.velocityY;
            }
            else {
                n3 += actor.velocityY;
            }
            int n6;
            if (n2 > n4) {
                n6 = n4;
                n4 = n2;
            }
            else {
                n6 = n2;
            }
            int n7;
            if (n3 > n5) {
                n7 = n5;
                n5 = n3;
            }
            else {
                n7 = n3;
            }
            // Touching edges count as overlap.
            if (array[2] < n6) {
                n8 = 0;
            }
            else if (array[0] > n4) {
                n8 = 0;
            }
            else if (array[3] < n7) {
                n8 = 0;
            }
            else if (array[1] > n5) {
                n8 = 0;
            }
            else {
                n8 = 1;
            }
        }
        if (n8 != 0) {
            // Packs the id above bit 16, the marker bit 0x8000 and the segment index below it. For
            // example, id 3 and n 2 give 0x38002. n must stay below 0x8000 or it collides with the
            // marker bit.
            final int key = 0x8000 | actor.id << 16 | n;
            // Still counts as an overlap when the actor's id equals groupId, but nothing is
            // queued.
            if (this.groupId != actor.id) {
                addPathIndex(key);
            }
            else {
                b = true;
            }
        }
        else {
            b = false;
        }
        return b;
    }
    
    private static boolean rectsOverlap(final int[] array, final int[] array2) {
        // A rectangle of zero width never overlaps anything. Touching edges count as overlap.
        return array[2] - array[0] != 0 && array2[2] - array2[0] != 0 && array[2] >= array2[0] && array[0] <= array2[2] && array[3] >= array2[1] && array[1] <= array2[3];
    }

    /**
     * Picks a test box by ss[0]. The branch for ss[0] == 3 overwrites the shared tempRect, which
     * updateClipFromLast also uses.
     */
    private static boolean isVisibleAt(short[] ss, int x, int y) {
        boolean visible;
        if (ss[0] == 1 || ss[0] >= 200 || ss[1] == getDefaultTarget().id) {
            visible = true;
        } else if (ss[0] == 91 || (ss[0] == 0 && (ss[13] & 4) != 0)) {
            visible = true;
        } else if (ss[0] == 0 || ss[0] == 37) {
            // For ss[0] == 37 every field read below shifts by two: width uses ss[12] * ss[10]
            // instead of ss[10] * ss[8].
            int off = (ss[0] == 37 ? 2 : 0);
            int width = GameCanvas.toFixed(ss[off + 10]) * ss[off + 8];
            int height = GameCanvas.toFixed(ss[off + 11]) * ss[off + 9];
            visible = isNearView(x, y, width, height);
        } else if (ss[0] == 3 && ss[1] != defaultSprite.id && player != null) {
            tempRect[0] = GameCanvas.toFixed(ss[2]);
            tempRect[1] = GameCanvas.toFixed(ss[3]);
            tempRect[2] = GameCanvas.toFixed(ss[2] + ss[6]);
            tempRect[3] = GameCanvas.toFixed(ss[3] + ss[7]);
            if ((ss[12] & 8) != 0 && ss[8] != 0) {
                tempRect[3] += 18432;
                if (ss[7] < 360) {
                    tempRect[1] = tempRect[3] - 92160;
                }
            }
            visible = containsPoint(player.posX, player.posY, tempRect);
        } else if (ss[0] == 19) {
            visible = isNearView(x, y, GameCanvas.toFixed(ss[6]), GameCanvas.toFixed(ss[7]));
        } else if (ss[0] == 4) {
            visible = isNearView(x, y, GameCanvas.toFixed(ss[6]), GameCanvas.toFixed(ss[7]));
        } else if (ss[0] == 61) {
            visible = isNearView(x, y, GameCanvas.toFixed(ss[7]), GameCanvas.toFixed(ss[8]));
        } else if (ss[0] == 2) {
            visible = isNearView(x + GameCanvas.toFixed(ss[8]), y + GameCanvas.toFixed(ss[9]), GameCanvas.toFixed(ss[10]), GameCanvas.toFixed(ss[11]));
        } else if (ss[0] == 33) {
            visible = isNearView(x, y, GameCanvas.toFixed(ss[10]) * ss[9], 0);
        } else if (ss[0] == 51) {
            visible = isNearView(x, y, GameCanvas.toFixed(ss[7]), GameCanvas.toFixed(ss[8]));
        } else if (ss[0] == 29 || ss[0] == 30 || ss[0] == 65) {
            visible = isNearView(GameCanvas.toFixed(ss[2] + ss[7]), GameCanvas.toFixed(ss[3] + ss[8]), GameCanvas.toFixed(ss[9]), GameCanvas.toFixed(ss[10]));
        } else if (ss[0] == 53) {
            visible = isNearView(GameCanvas.toFixed(ss[2]), GameCanvas.toFixed(ss[3]), GameCanvas.toFixed(ss[9]), GameCanvas.toFixed(ss[10]));
        } else if (ss[0] == 18) {
            visible = isNearView(GameCanvas.toFixed(ss[2]), GameCanvas.toFixed(ss[3]), GameCanvas.toFixed(ss[12]), GameCanvas.toFixed(ss[13]));
        } else if (ss[0] == 35) {
            visible = isNearView(GameCanvas.toFixed(ss[2]), GameCanvas.toFixed(ss[3]), GameCanvas.toFixed(ss[15]), GameCanvas.toFixed(ss[16]));
        } else if (ss[0] == 59) {
            // Widens the box on both sides: left edge at x - 163840, width 2w + 327680, so the
            // right edge sits 163840 past x + 2w.
            visible = isNearView(GameCanvas.toFixed(ss[2]) - 163840, GameCanvas.toFixed(ss[3]), (GameCanvas.toFixed(ss[8]) + 163840) << 1, GameCanvas.toFixed(ss[9]));
        } else if (ss[0] == 64) {
            visible = isNearView(GameCanvas.toFixed(ss[2]), GameCanvas.toFixed(ss[3]), GameCanvas.toFixed(ss[12]), GameCanvas.toFixed(ss[13]));
        } else if (ss[0] == 60) {
            // Square centred on (x, y). For size 100 the box spans x - 50 to x + 50.
            int size = GameCanvas.toFixed(ss[8] * ss[9]);
            visible = isNearView(x - (size >> 1), y - (size >> 1), size, size);
        } else if ((ss[5] & 0x400) != 0) {
            // Fixed 1280 by 720 box centred on the position.
            visible = isNearView(x - 640, y - 360, 1280, 720);
        } else {
            visible = isInView(x, y);
        }
        return visible;
    }

    private int[] transformBounds(int[] rect, int mode, int seq, int frameIdx) {
        // Without a sprite, an active sequence, or with flag 32, the result is an empty rect.
        if (sprite == null || renderer.sequenceId == -1 || hasFlag(32)) {
            rect[0] = 0; rect[1] = 0; rect[2] = 0; rect[3] = 0;
        } else {
            // A negative seq means the renderer's current sequence and frame.
            if (seq < 0) {
                seq = renderer.sequenceId;
                frameIdx = renderer.frame;
            }
            if ((sprite.featureFlags & 0x8000) != 0) {
                sprite.getSequenceFrameRect(seq, frameIdx, mode, rect, facing & 2);
                // Zero width means no frame box. Otherwise rect[2] and rect[3] are read as width
                // and height and turned into right and bottom corners.
                if (rect[2] == 0) {
                    rect[0] = 0; rect[1] = 0; rect[2] = 0; rect[3] = 0;
                } else {
                    int baseOff = frameIdx + sprite.frameDataStart[seq];
                    int dx = 0, dy = 0;
                    if (!hasFlag2(8)) {
                        dx = sprite.getFrameOffsetX(baseOff);
                        dy = sprite.getFrameOffsetY(baseOff);
                    }
                    rect[0] = GameCanvas.toFixed(dx + rect[0]);
                    rect[1] = GameCanvas.toFixed(dy + rect[1]);
                    rect[2] = rect[0] + GameCanvas.toFixed(rect[2]);
                    rect[3] = rect[1] + GameCanvas.toFixed(rect[3]);
                }
            } else if (mode == 0) {
                sprite.getSequenceFrameBounds(rect, seq, frameIdx, 0, 0, facing & 2);
                rect[0] = GameCanvas.toFixed(rect[0]);
                rect[1] = GameCanvas.toFixed(rect[1]);
                rect[2] = GameCanvas.toFixed(rect[2]);
                rect[3] = GameCanvas.toFixed(rect[3]);
            } else {
                rect[0] = 0; rect[1] = 0; rect[2] = 0; rect[3] = 0;
            }
        }
        return rect;
    }

    private boolean advanceIfFree() {
        boolean moved = false;
        // Kills the actor when it is off view, unless flags 32832 or 1024 protect it. Returns true
        // only after a kill.
        if (!hasFlag(32832) && !hasFlag2(1024)
                && !isVisibleAt(data, posX, posY)) {
            destroy(false);
            moved = true;
        }
        return moved;
    }

    private boolean canStartDrag() {
        return !altMode && dragAmount > 0 && dirIndex < 0;
    }

    private boolean hasPendingMove() {
        return dragAmount != dirIndex;
    }

    private boolean updateClipFromLast() {
        boolean changed = false;
        // Grows tempRect to take in absBox by at most one side per call, checking left, right,
        // top, bottom in that order. Nothing grows once bumpCount exceeds 4.
        if (bumpCount <= 4) {
            if (absBox[0] < tempRect[0]) {
                tempRect[0] = absBox[0];
                changed = true;
            } else if (absBox[2] > tempRect[2]) {
                tempRect[2] = absBox[2];
                changed = true;
            } else if (absBox[1] < tempRect[1]) {
                tempRect[1] = absBox[1];
                changed = true;
            } else if (absBox[3] > tempRect[3]) {
                tempRect[3] = absBox[3];
                changed = true;
            }
        }
        return changed;
    }

    private static int allocateShape(int x1, int y1, int x2, int y2, int slot) {
        // Slot -1 appends at nextSpawn and advances it; any other slot is overwritten in place and
        // nextSpawn is left alone. Returns the slot used.
        int index = (slot == -1 ? GameScreen.nextSpawn : slot);
        GameScreen.shapeFlags[index] = 24;
        GameScreen.segmentAngles[index] = new int[1];
        GameScreen.pathPoints[index] = new int[4];
        GameScreen.segmentAngles[index][0] = 0;
        GameScreen.pathPoints[index][0] = x1;
        GameScreen.pathPoints[index][1] = y1;
        GameScreen.pathPoints[index][2] = x2;
        GameScreen.pathPoints[index][3] = y2;
        if (slot == -1) {
            slot = GameScreen.nextSpawn;
            GameScreen.nextSpawn = slot + 1;
        }
        return slot;
    }

    // Outcode of a point relative to a rectangle (one bit per side).
    private static int regionCode(int x, int y, int minX, int minY, int maxX, int maxY) {
        int code = 0;
        if (y > maxY) {
            code = 1;
        }
        if (y < minY) {
            code |= 2;
        }
        if (x > maxX) {
            code |= 4;
        }
        if (x < minX) {
            code |= 8;
        }
        return code;
    }

    /**
     * Returns 0 to reject, 2 when the target counts as ahead, 1 otherwise. A target that is ahead
     * is rejected unless flag 4 is set.
     */
    private int scoreTarget(Actor other, int flags, int maxDist) {
        int score = 0;
        boolean leftward = hasFlag(1);
        boolean ahead = leftward ? posX <= other.posX : posX >= other.posX;
        if (ahead && (flags & 4) == 0) {
            return score;
        }
        if ((flags & 32) != 0 && !inView()) {
            return score;
        }
        // Offsets are shifted right by 8 before measuring, so maxDist is in the shifted units.
        int dist = approxDistance((other.posX - posX) >> 8, (other.posY - posY) >> 8);
        if (maxDist > 0 && dist > maxDist) {
            return score;
        }
        int absX = Math.abs((other.posX - posX) >> 8);
        int absY = Math.abs((other.posY - posY) >> 8);
        // Flag 1 demands a mostly horizontal offset: dx 30 passes with dy 10 and fails with dy 11.
        if ((flags & 1) != 0 && absX < absY * 3) {
            return score;
        }
        // Flag 8 requires the target to be in view and skips the box test of flag 2.
        if ((flags & 8) != 0) {
            if (other.inView()) {
                // With flag 16 a target scores only when checkNearby returns false for the two
                // positions.
                if ((flags & 16) == 0 || !checkNearby(posX, posY + bounds[1], other.posX, other.posY + other.bounds[1])) {
                    score = ahead ? 2 : 1;
                }
            }
        } else {
            if ((flags & 2) != 0) {
                int px = other.posX, py = other.posY;
                int cx = (px >> 8), cy = (py >> 8);
                // The box is inclusive and counts as empty when data[9] equals data[7], which
                // rejects every target.
                boolean inside = (data[9] != data[7])
                    && cx >= data[7] + 0 && cx <= data[9] + 0
                    && cy >= data[8] + 0 && cy <= data[10] + 0;
                if (!inside) {
                    return score;
                }
            }
            if ((flags & 16) == 0 || !checkNearby(posX, posY + bounds[1], other.posX, other.posY + other.bounds[1])) {
                score = ahead ? 2 : 1;
            }
        }
        return score;
    }

    private static int midpoint(int[] rect) {
        // >> 1 rounds toward negative infinity: (10 + 31) gives 20, and (-3 + 0) gives -2.
        return (rect[1] + rect[3]) >> 1;
    }

    /**
     * Bit 4096 of spriteData[4] marks the record as already built, so a second call returns the
     * existing actor through findItem instead of creating another.
     */
    private static Actor fromSpriteData(short[] spriteData) {
        Actor actor;
        if ((spriteData[4] & 4096) != 0) {
            actor = findItem(spriteData[1], false);
        } else {
            actor = new Actor();
            GameScreen.cacheTable.put(new Integer(spriteData[1]), actor);
            spriteData[4] |= 4096;
            actor.kind = spriteData[0];
            actor.id = spriteData[1];
            actor.statusFlags = spriteData[5];
            actor.data = spriteData;
            actor.lives2 = 3;
            actor.anchorX = 0;
            actor.anchorY = 0;
            for (int idx = actor.counters2.length - 1; idx >= 0; idx--) {
                actor.counters2[idx] = 0;
            }
            if ((actor.data[5] & 4) != 0) {
                new Integer(spriteData[1]);
            }
            // facing is copied after bit 4096 was set above, so it always carries that bit.
            actor.facing = spriteData[4];
            actor.setPosition(GameCanvas.toFixed(spriteData[2]), GameCanvas.toFixed(spriteData[3]));
            actor.sprite = null;
            int resolved = resolveIndex(spriteData);
            if (actor.kind == 63 || actor.kind == 15) {
                actor.sprite = GameScreen.hudIcons[0];
            } else if (resolved != -1) {
                actor.sprite = GameScreen.hudPieces[resolved];
            }
            if (actor.sprite != null) {
                // renderer is created only when a sprite was resolved; transformBounds tests
                // sprite before it reads renderer.
                actor.renderer = new MediaMixer(actor.sprite, spriteData[2], spriteData[3]);
            }
            actor.updateBounds();
            actor.initState();
            // Actors with depth2 of 10001 or more go only into the second list; every new actor
            // goes into that one.
            if (actor.depth2 < 10001) {
                insertSorted(actor);
            }
            insertSorted2(actor);
        }
        return actor;
    }

    static void releaseAll() {
        // Each removeFromLists call must unlink the current head, or these loops never end.
        while (activeHead != null) {
            activeHead.removeFromLists();
        }
        while (activeHead2 != null) {
            activeHead2.removeFromLists();
        }
    }

    private void placeAt(int x, int y, int z) {
        setVelocityPolar(x, GameCanvas.atan2Fixed(y, z));
    }

    /**
     * A null leader falls back to player. player must be non-null because its flag decides the
     * side.
     */
    static void updateFollower(Actor leader) {
        if (leader == null) {
            leadSprite = player;
        } else if (leader != leadSprite) {
            leadSprite = leader;
        }
        if (base != null) {
            Actor follower = base;
            // Net offsets: with player flag 1 set, x = leader - 87040; otherwise leader - 76800. y
            // is always leader - 92160.
            follower.posX = leadSprite.posX + (player.hasFlag(1) ? -5120 : 0x1400);
            follower.posX -= 81920;
            follower.posY = leadSprite.posY - 0x2800;
            follower.posY -= 81920;
            follower.updatePosition();
            follower.clampCamera();
            follower.setPosition(follower.targetX, follower.targetY);
            follower.velX = 0;
            follower.setTilt(0);
            updateCamera(follower.posX + cameraOffsetX2, follower.posY + cameraOffsetY2);
        }
    }

    private void onContact(Actor other, int flags) {
        boolean flag = false;
        // The other actor's state and kind are captured before any handler below can change them.
        int state = other.state;
        int kind = other.kind;
        if (this.kind == 1) {
            if (other.delayTimer == -10003) {
                other.tryApplyTarget(-1, 0);
            } else {
                int otherState = other.state;
                int otherKind = other.kind;
                boolean match = false;
                if (this.kind == 1) {
                    if ((other.statusFlags & 128) != 0) {
                        match = true;
                    } else if (otherKind == 92) {
                        match = (otherState == 2003);
                    } else if (otherKind == 30) {
                        match = (otherState == 2000);
                    } else if (otherKind == 16) {
                        match = (otherState != 1002 && otherState != 1001);
                    } else if (otherKind == 40) {
                        match = (otherState == 2000 || otherState == 2001 || otherState == 2002);
                    } else if (otherKind == 44) {
                        match = (otherState != 2006 && otherState != 2007 && otherState != 2008 && otherState != 2009);
                    } else {
                        match = other.hasFlag2(1) && !other.hasFlag2(16) && (flags & 8192) != 0;
                    }
                }
                if (match) {
                    if (isMode(1) || isMode(5)) {
                        if (other.kind != 36 && other.kind != 37) {
                            if ((other.statusFlags & 128) != 0) {
                                enqueueEntry(256, -1, 3, 3, 0, other.posX, other.posY);
                                other.applyFlagEffects(4);
                            } else if (other.state != 1002) {
                                other.lives2 = 0;
                                other.setState(0, 1002, 0);
                            }
                        }
                    } else {
                        handleEvent(other, 2, 0);
                    }
                } else if (kind == 63) {
                    if (draggedActor != other) {
                        setState(589824, 500, 0);
                        // flag is never set, so this flips only when other.data[8] is 1.
                        setFlipped(other.data[8] == 1 ? true : flag);
                        draggedActor = other;
                    }
                } else if (kind == 11 && state == 2019) {
                    other.setState(655360, 2001, 0);
                }
            }
        } else if (this.kind == 7) {
            if ((this.state == 2000 || this.state == 2006)
                    && (other.kind == 21 || other.hasFlag2(1025) && !other.hasFlag2(512))) {
                other.handleEvent(this, 2, 0);
                handleEvent(other, 7, 0);
            }
        } else if (this.kind == 91) {
            if (kind == 10) {
                direction = velX > 0 ? 0 : 1;
                busy = true;
                other.handleEvent(this, 2, 0);
            }
        } else if (this.kind == 74) {
            if (kind != 1) {
                if (other.hasFlag2(1)) {
                    handleEvent(other, 2, 0);
                }
            } else if (other.state != 16 && cooldown == 0) {
                other.handleEvent(this, 2, 0);
            }
        }
    }

    /**
     * Mirrors the horizontal bounds only when the flip actually changes, so repeated calls do not
     * mirror twice. For bounds -10 and 30 the result is -30 and 10.
     */
    private void setFlipped(boolean flipped) {
        if (flipped != hasFlag(1)) {
            if (flipped) {
                facing |= 1;
            } else {
                facing &= ~1;
            }
            int tmp = bounds[0];
            bounds[0] = -bounds[2];
            bounds[2] = -tmp;
        }
    }

    private boolean overlapsRect(int dx, int dy, int w, int h) {
        int left = posX + dx;
        int top = posY + dy;
        // Edges are inclusive, measured from this actor's position plus the offset.
        return player.posX >= left && player.posX <= left + w
            && player.posY >= top && player.posY <= top + h;
    }

    /**
     * Returns false while still moving. A negative animFrame means nothing is left to follow.
     */
    private boolean tryAttach(int index, boolean force) {
        boolean ok;
        if (animFrame < 0) {
            ok = true;
        } else {
            short[] ss = getData(animFrame);
            // Movement speed scales with ss[8]: 5 gives 480.
            int speed = ss[8] * 96;
            short[] target;
            if (index == 6) {
                // A negative link at slot 6 ends the path; force also clears animFrame.
                if (ss[index] < 0) {
                    if (force) {
                        animFrame = -1;
                    }
                    return true;
                }
                target = getData(ss[index]);
            } else {
                target = ss;
            }
            int tx = GameCanvas.toFixed(target[2]), ty = GameCanvas.toFixed(target[3]);
            if (moveToward(speed, tx, ty)) {
                // On arrival, animFrame advances to ss[index], but a -1 link is stored only when
                // forced.
                if (ss[index] != -1 || force) {
                    animFrame = ss[index];
                }
                ok = true;
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Rectangles of zero width never contain and are never contained. Edges are inclusive.
     */
    private static boolean contains(int[] inner, int[] outer) {
        return inner[2] - inner[0] != 0 && outer[2] - outer[0] != 0
                && inner[0] >= outer[0] && inner[2] <= outer[2]
                && inner[1] >= outer[1] && inner[3] <= outer[3];
    }

    // Replaces one byte of the value and reassembles it little-endian.
    private static int packInt(int index, int pos, int lo, int hi) {
        byte[] bytes = toBytes(index);
        bytes[pos] = (byte)((lo + hi) & 0xFF);
        return ((bytes[3] & 0xFF) << 24) + ((bytes[2] & 0xFF) << 16)
                + ((bytes[1] & 0xFF) << 8) + (bytes[0] & 0xFF);
    }

    Actor next;

    /**
     * Shared scratch rectangle, overwritten by isVisibleAt and grown by updateClipFromLast.
     */
    static int[] tempRect = new int[4];

/**
 * Actors form a singly linked list through nextActor. The statics hold state shared by all actors
 * for the current frame.
 */

    static Actor auxActor;
    public static int auxValue;
    public static int auxCount;
    static int auxIndex;
    public static int[][] auxTable;

    // Draws every live actor for this frame, then steps its animation.
    static void updateAll2() {
        for (Actor a = activeHead2; a != null; a = a.nextActor) {
            draw: {
                // break draw leaves only the labeled drawing block. The animation step after it
                // still runs for actors that skip drawing, unless autoScroll or status bit 256
                // stops it.
                if (a.depth2 >= 10000 && a.advanceIfFree()) {
                    break draw;
                }

                // Clearing flag 32 makes this actor take the normal rendering path below, on this
                // frame and later ones.
                if (a.kind == 84 && a.hasFlag2(1024) && a.hasFlag(32) && a.hasFlag(32768)) {
                    a.clearFlag(32);
                }

                if (a.hasFlag(32) || a.renderer == null) {
                    int spriteIdx = a.kind - 201;
                    // Kinds above 200 with kind % 5 == 2 draw nothing. Kind 201 draws all four
                    // layers 0..3 before its debug overlay.
                    if (a.kind > 200 && a.kind % 5 != 2) {
                        if (spriteIdx == 0) {
                            for (int i = 0; i < 4; i++) {
                                MediaMixer.renderLayers(GameCanvas.graphics, 0, i);
                            }
                            a.drawDebug();
                        }
                    } else {
                        a.drawDebug();
                    }
                    break draw;
                }

                // Only the low two bits of depth are replaced, taking facing's low two bits; the
                // other bits are kept.
                a.renderer.depth &= ~3;
                a.renderer.depth |= a.facing & 3;
                int ax = GameCanvas.roundShift(a.posX - originX);
                int ay = GameCanvas.roundShift(a.posY - baseY);

                if (a.hasFlag2(8)) {
                    ax -= a.getSlope();
                    ay -= a.getTileCost();
                }

                if (a.hasFlag(32768) && a.hasFlag2(1024) && (a.kind == 1 || a.kind == 95)) {
                    if (a.stateFlags == 0 && a.state == 1002 && a.counters2[1] >= 0) {
                        a.drawDissolve(a.posX, a.posY, 0, 3);
                    } else {
                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();
                    }
                } else {

                    if (a.kind == 1) {
                        int paletteIdx;
                        if (isMode(1)) {
                            // isMode(1) alternates palettes 0 and 1 every frame. A positive
                            // cooldown alternates 0 and 4 on its parity, so 5 gives 4 and 6 gives
                            // 0.
                            paletteIdx = GameCanvas.frameCount % 2;
                        } else if (cooldown > 0) {
                            paletteIdx = (cooldown % 2) * 4;
                        } else if (bulletOn) {
                            paletteIdx = 4;
                        } else {
                            paletteIdx = 0;
                        }

                        if (isMode(2)) {
                            a.sprite.currentFrameMap = 0;
                        } else {
                            a.sprite.currentFrameMap = -1;
                        }

                        // These states force currentFrameMap back to -1 even when isMode(2) set it to 0
                        // just above.
                        if (a.state == 550 || a.state == 553
                                || a.state == 552) {
                            a.sprite.currentFrameMap = -1;
                        }

                        if (a.stateFlags == 720896) {
                            int hpYGap = 10;
                            // The color is saved and restored so the bar does not change the color
                            // seen by later drawing.
                            int savedColor = GameCanvas.getColor();
                            int hpX = GameCanvas.roundShift(a.posX - originX) - 15;
                            int hpY = GameCanvas.roundShift(a.bounds[1]) - hpYGap + GameCanvas.roundShift(a.posY - baseY);
                            if (a.hasFlag(2)) {
                                hpY = hpYGap + GameCanvas.roundShift(a.bounds[3]) + GameCanvas.roundShift(a.posY - baseY);
                            }
                            int barW = 30;
                            int barH = 4;
                            GameCanvas.setColor(0);
                            GameCanvas.graphics.drawRect(hpX - 1, hpY - 1, barW + 1, barH + 1);
                            // 255 << 8 is pure green in the 0xRRGGBB form that setColor takes.
                            GameCanvas.setColor(255 << 8);
                            // Bar width scales energy against 128. Energy 128 fills all 30 pixels,
                            // and 64 fills 15.
                            GameCanvas.graphics.fillRect(hpX, hpY, (barW * energy) >> 7, barH);
                            GameCanvas.setColor(savedColor);
                        }

                        int t3c = GameCanvas.circleSpan / 3;
                        int iconY;
                        if (dropTicks != 0) {
                            int dropIconTypeSlot1;
                            if (dropTicks == 2) {
                                iconY = 26;
                                dropIconTypeSlot1 = 1;
                            } else {
                                iconY = 23;
                                dropIconTypeSlot1 = 0;
                            }

                            GameScreen.hudIcons[1].setPalette(dropIconTypeSlot1);
                            // icons behind the actor are drawn before it
                            for (int i = 0; i < 3; i++) {
                                // The three icons sit a third of a turn apart, rotated by
                                // scrollOffset.
                                setPolarPoint(6144, scrollOffset + i * t3c, 0, 0);
                                // If buffer[3] stays within ±6144, the subtracted term runs 0..2:
                                // -6144 gives 0, 0 gives 18432/12289 = 1, and 6144 gives
                                // 36864/12289 = 2. The frame index passed below, 2 - (iconY -
                                // arcY), then also stays within 0..2.
                                int arcY = iconY - ((buffer[3] + 6144) * 3 / 12289);
                                // The sign of buffer[3] decides the layer. Negative points are
                                // painted in this pass, before the actor; the rest are painted in
                                // the second loop, after it. Both loops must compute the same
                                // points, so scrollOffset may only change after both have run.
                                if (buffer[3] < 0) {

                                    // The vertical offset is quartered before the fixed shift of
                                    // 44 << 6 is added. That shift goes upward or downward
                                    // depending on flag 2, matching which side the health bar
                                    // uses.
                                    buffer[3] >>= 2;
                                    if (a.hasFlag(2)) {
                                        buffer[3] += 44 << 6;
                                    } else {
                                        buffer[3] -= 44 << 6;
                                    }
                                    GameScreen.drawEffect(3, arcY, 0, a.posX + buffer[2], a.posY + buffer[3], 1);

                                    GameScreen.hudIcons[1].drawSequenceFrame(
                                            GameCanvas.graphics, 2 - (iconY - arcY), 0,
                                            GameCanvas.roundShift(a.posX + buffer[2] - originX),
                                            GameCanvas.roundShift(a.posY + buffer[3] - baseY), 1);
                                }
                            }
                        } else {
                            iconY = 23;
                        }

                        a.sprite.setPalette(paletteIdx);
                        a.renderer.setPosition(ax, ay);

                        if (pendingExplosion) {
                            GameScreen.drawEffect(1, 57, 0, a.posX, a.posY, a.facing);
                            pendingExplosion = false;
                        } else {
                            a.renderer.draw();
                        }

                        if (dropTicks != 0) {
                            // icons in front of the actor are drawn after it
                            for (int i = 0; i < 3; i++) {
                                setPolarPoint(6144, scrollOffset + i * t3c, 0, 0);
                                int arcY = iconY - ((buffer[3] + 6144) * 3 / 12289);
                                if (buffer[3] < 0) {
                                    continue;
                                }
                                buffer[3] >>= 2;
                                if (a.hasFlag(2)) {
                                    buffer[3] += 44 << 6;
                                } else {
                                    buffer[3] -= 44 << 6;
                                }
                                GameScreen.drawEffect(3, arcY, 0, a.posX + buffer[2], a.posY + buffer[3], 0);
                                GameScreen.hudIcons[1].drawSequenceFrame(
                                        GameCanvas.graphics, 2 - (iconY - arcY), 0,
                                        GameCanvas.roundShift(a.posX + buffer[2] - originX),
                                        GameCanvas.roundShift(a.posY + buffer[3] - baseY), 0);
                            }
                            // scrollOffset decreases every frame while icons show. Java % keeps
                            // the sign, so it wraps within (-fullTurn, 0].
                            scrollOffset -= Timing.angle15Copy;
                            scrollOffset %= GameCanvas.fullTurn;
                        }

                        if (a.stateFlags == 65536) {
                            if (a.state == 42) {
                                int poseSlot2 = 29;
                                // For levelBase 3 the pose becomes 29 + 1 + 1 + 2 = 33.
                                if (GameScreen.levelBase == 3) {
                                    poseSlot2++;
                                    poseSlot2++;
                                    poseSlot2 += 2;
                                }
                                int frameCount = GameScreen.hudPieces[3].getSequenceLength(poseSlot2);
                                // The pose advances one frame every three game frames. frameCount
                                // must be nonzero, because it is a divisor.
                                GameScreen.drawEffect(3, poseSlot2, (GameCanvas.frameCount / 3) % frameCount,
                                        a.posX, a.posY, a.facing & 1);
                            }
                        }

                        if (a.state == 52) {
                            int flag = a.counters2[7];
                            int healAnim;
                            int isLeft;

                            // The first set bit among 1, 2, 4, 8 and 16 decides; bit 1 set, or
                            // none of these, grants nothing. The pre-change lives value is what
                            // drawText receives.
                            if ((flag & 1) != 0) {
                                healAnim = 0;
                                isLeft = 0;
                            } else if ((flag & 2) != 0) {
                                healAnim = 103;
                                isLeft = 1;
                            } else if ((flag & 4) != 0) {
                                healAnim = 102;
                                isLeft = 1;
                            } else if ((flag & 8) != 0) {
                                healAnim = 102;
                                isLeft = 1;
                            } else if ((flag & 16) != 0) {
                                healAnim = 102;
                                isLeft = 1;
                            } else {
                                healAnim = 102;
                                isLeft = 0;
                            }

                            if (isLeft != 0) {
                                short oldEnergy = lives;
                                if (lives >= 180) {
                                    lives = 180;
                                } else {
                                    lives += 10;
                                }
                                GameScreen.drawText(1, GameCanvas.stringAt(healAnim), 320, oldEnergy, 17);
                            }
                        }

                        if (effectActive) {
                            GameScreen.hudIcons[2].drawSequenceFrame(GameCanvas.graphics, 0, 0, GameCanvas.roundShift(a.counters2[9] - originX), GameCanvas.roundShift(a.counters2[10] - baseY), 0);
                            // The check runs before the increment, so the effect shows for timer
                            // values 0..60, which is 61 frames if never paused. The timer freezes
                            // while autoScroll is on.
                            if (effectTimer == 60) {
                                effectActive = false;
                                effectTimer = 0;
                            }
                            if (!GameScreen.autoScroll) {
                                effectTimer++;
                            }
                        }

                    } else if (a.kind == 6) {
                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();

                        if (a.state == 2008) {
                            if (a.data[8] > 0) {
                                GameScreen.hudPieces[1].setPalette(5);
                                GameScreen.hudPieces[1].drawFrame(GameCanvas.graphics, a.data[8], ax, ay, 0);
                            }
                        }
                    } else if (a.kind == 7) {
                        if (a.state == 2000) {
                            int[] buf = lineCounts;
                            a.sprite.setPalette(0);
                            // cycleIndex rotates over three slots of four ints each: sequence,
                            // frame, x and y. Slot 2 writes lineCounts[8..11], so lineCounts needs
                            // at least 12 entries.
                            int slot = cycleIndex = ++cycleIndex % 3;
                            int base2 = slot << 2;
                            int millis = base2 + 1;
                            buf[base2] = a.renderer.sequenceId;
                            int timerVal = millis + 1;
                            buf[millis] = a.renderer.frame;
                            buf[timerVal] = a.posX;
                            buf[timerVal + 1] = a.posY;
                        }

                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();

                    } else if (a.kind == 0 || a.kind == 37) {

                        int offset = 0;
                        if (a.kind == 0) {
                            a.sprite.setPalette(a.data[14]);
                        }

                        if (a.kind == 37) {
                            offset = 2;
                        } else if ((a.data[13] & 4) != 0) {
                            // With bit 4 the tiles are placed from data[2] and data[3] relative to
                            // cameraOffsetX and cameraOffsetY, without roundShift.
                            ax = a.data[2] - cameraOffsetX;
                            ay = a.data[3] - cameraOffsetY;
                        }

                        // Kind 37 reads its grid fields two slots later than kind 0. The entries
                        // are columns, rows, x spacing and y spacing.
                        for (int i = 0; i < a.data[8 + offset]; i++) {
                            for (int j = 0; j < a.data[9 + offset]; j++) {
                                a.renderer.setPosition(
                                        ax + i * a.data[10 + offset],
                                        ay + j * a.data[11 + offset]);
                                a.renderer.draw();
                            }
                        }

                        if (a.kind == 0 && a.data[7] == 9 && a.data[6] == 2) {
                            if ((player.velX != 0 || player.velY != 0) && a.overlaps(player)) {
                                int edgeAnimCount = GameScreen.hudPieces[3].getSequenceLength(11);
                                GameScreen.drawEffect(3, 11, GameCanvas.frameCount % edgeAnimCount, player.posX, a.posY + a.bounds[1], player.facing);
                            }
                        }

                    } else if (a.kind == 51) {
                        if (ay < 288) {
                            GameScreen.drawAnimatedBackground(Math.max(ax, 0), ay);
                        }

                        int fx = GameCanvas.roundShift(a.posX);
                        int fy = GameCanvas.roundShift(a.posY);
                        short fw1 = a.data[7];
                        short fh2 = a.data[8];
                        int ofx0 = GameCanvas.roundShift(originX);
                        int ofy0 = GameCanvas.roundShift(baseY);
                        Sprite sp = GameScreen.hudPieces[30];
                        int frame = 1;
                        int stepX = sp.getFrameWidth(sp.getSequenceFrameIndex(frame, 0));
                        int stepY = sp.getFrameHeight(sp.getSequenceFrameIndex(frame, 0));
                        int band = a.renderer.frame;
                        if (a.data[9] == 0) {
                            sp.setPalette(1);
                        } else {
                            sp.setPalette(0);
                        }

                        // Java's % keeps the sign, so a field starting left of the view begins at
                        // the last grid step before the view edge. With step 10 and offset -25,
                        // max(-25, -5) gives -5, and tiles stay aligned to the field's origin. A
                        // field starting inside the view keeps its own offset, because offset is
                        // never less than offset % step.
                        int startX = Math.max(fx - ofx0, (fx - ofx0) % stepX) + ofx0;
                        int startY = Math.max(fy - ofy0, (fy - ofy0) % stepY) + ofy0;
                        // Painting stops at the 640 by 360 view or at the field's width and
                        // height, whichever comes first.
                        int maxX = Math.min(ofx0 + 640, fx + fw1);
                        int maxY = Math.min(ofy0 + 360, fy + fh2);

                        for (int ty = startY; ty < maxY; ty += stepY) {
                            for (int tx = startX; tx < maxX; tx += stepX) {
                                sp.paintSequenceFrame(GameCanvas.graphics, 1, band, tx - ofx0, ty - ofy0, 0, 0, 0);
                            }
                        }
                        // The top row is repainted with frame 0 in palette 1, over the first row
                        // of the grid.
                        sp.setPalette(1);
                        for (int tx2 = startX; tx2 < maxX; tx2 += stepX) {
                            sp.paintSequenceFrame(GameCanvas.graphics, 0, band, tx2 - ofx0, fy - ofy0, 0, 0, 0);
                        }

                    } else if (a.kind == 33) {
                        GameScreen.hudPieces[17].drawSequenceFrame(GameCanvas.graphics, a.renderer.sequenceId - 2,
                                a.renderer.frame, ax, ay, a.facing);
                        GameScreen.hudPieces[17].drawSequenceFrame(GameCanvas.graphics, a.renderer.sequenceId - 1,
                                a.renderer.frame, ax + (a.data[9] - 1) * a.data[10], ay, a.facing);
                        // The end caps use sequences id-2 and id-1 at segment 0 and segment
                        // data[9]-1. Only the inner segments 1..data[9]-2 use the renderer.
                        for (int step = 1; step < a.data[9] - 1; step++) {
                            a.renderer.setPosition(ax + step * a.data[10], ay);
                            a.renderer.draw();
                        }
                    } else if (a.kind == 53) {

                        short dy = a.data[11];
                        short v2 = a.data[7];
                        short v3 = a.data[8];
                        short[] p1 = getData(v2);
                        short[] p2 = getData(v3);

                        short[] pData = p1;
                        short pIdx = v2;
                        // The walk follows the link in slot 6 from v2. It stops at v3, at a
                        // non-positive index, or on returning to v2, so a cyclic chain cannot loop
                        // forever.
                        while (pIdx > 0) {
                            short[] nData = getData(pData[6]);
                            if (pIdx == v3) {
                                break;
                            }
                            drawDashedLine(
                                    GameCanvas.toFixed(pData[2]),
                                    GameCanvas.toFixed(pData[3] + dy),
                                    GameCanvas.toFixed(nData[2]),
                                    GameCanvas.toFixed(nData[3] + dy));
                            pIdx = pData[6];
                            pData = getData(pIdx);
                            if (pIdx == v2) {
                                break;
                            }
                        }

                        if (p1 != null) {
                            a.renderer.setPosition(p1[2] - GameCanvas.roundShift(originX),
                                    p1[3] + dy - GameCanvas.roundShift(baseY));
                            a.renderer.draw();
                        }
                        if (p2 != null) {
                            a.renderer.setPosition(p2[2] - GameCanvas.roundShift(originX),
                                    p2[3] + dy - GameCanvas.roundShift(baseY));
                            a.renderer.draw();
                        }

                    } else if (a.kind == 52) {
                        int[] rotMeta = new int[4];
                        int seqId = a.renderer.sequenceId;
                        int idx2 = seqId << 1;
                        int frameW = GameScreen.frameSizes[idx2];
                        int frameH = GameScreen.frameSizes[idx2 + 1];
                        int[] rotRgb = GameScreen.rotateImage(GameScreen.frameRgb[seqId], frameW, frameH,
                                frameW / 2, 12, GameCanvas.fullTurn - a.counters2[0], rotMeta);
                        Image rotImg = Image.createRGBImage(rotRgb, rotMeta[2], rotMeta[3], true);
                        // The clip is limited to the rotated image's rectangle and then reset to
                        // the full 640 by 360 canvas. Later drawing relies on that full clip.
                        GameCanvas.graphics.setClip(rotMeta[0] - frameW / 2 + ax, ay - 12 + (rotMeta[1] - 12),
                                rotMeta[2], rotMeta[3]);
                        GameCanvas.graphics.drawImage(rotImg, rotMeta[0] - frameW / 2 + ax, ay - 12 + (rotMeta[1] - 12),
                                Graphics.TOP | Graphics.LEFT);
                        GameCanvas.graphics.setClip(0, 0, 640, 360);
                    } else if (a.kind == 15 || a.kind == 63) {

                        if (a.kind == 15 && (a.data[4] & 32) != 0) {
                            break draw;
                        }
                        // For kinds 15 and 63 the frame is drawn twice
                        // at the same spot, first unmirrored in the tinted palette and then
                        // mirrored in palette 0, and it leaves mirrored set to 1.
                        Sprite spr = a.sprite;
                        spr.setPalette(a.kind == 63 ? 2 : 1);
                        spr.mirrored = 0;
                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();
                        spr.setPalette(0);
                        spr.mirrored = 1;
                        a.renderer.draw();

                        if (a.kind == 63) {
                            if (a.counters2[3] <= 1) {
                                // Palette 1 marks a count of one or less and is reset to 0 right
                                // after the number is drawn.
                                GameScreen.counterFont.setPalette(1);
                            }
                            GameScreen.drawNumber(a.counters2[3], ax, ay, 1, 3);
                            GameScreen.counterFont.setPalette(0);
                        }

                    } else {
                        if (a.kind == 69) {
                            Actor target = null;
                            int maxFrames = 0;
                            // This picks the linked item with the largest data[8]. Ties keep the
                            // earlier slot, and items whose data[8] is not positive are never
                            // chosen.
                            for (int i = 0; i < 4; i++) {
                                Actor cand = findItem(a.data[i + 7], false);
                                if (cand != null && maxFrames < cand.data[8]) {
                                    maxFrames = cand.data[8];
                                    target = cand;
                                }
                            }
                            if (target != null) {
                                drawDashedLine(a.posX, a.posY, target.posX, target.posY);
                            }
                        } else if (a.kind == 10) {
                            a.sprite.setPalette(0);
                            if (a.data[11] == 1) {
                                a.sprite.setPalette(1);
                            } else if (a.data[11] == 9 && a.state == 206) {
                                a.sprite.setPalette(1);
                            }
                            a.sprite.currentFrameMap = a.data[15];
                        } else if (a.kind == 42) {
                            a.sprite.currentFrameMap = -1;
                        } else if (a.kind == 56) {
                            a.sprite.currentFrameMap = 0;
                        } else if (a.kind == 35) {
                            int step = a.counters2[0];
                            for (int i = 0; i < 4; i++) {
                                if (a.data[8 + i] > 0) {
                                    for (int j = 1; j < 4; j++) {
                                        setPolarPoint(GameCanvas.toFixed(a.data[12] * j) / 3, step, a.posX, a.posY);
                                        GameScreen.drawEffect(7, 11, 0, buffer[2], buffer[3], 0);
                                    }
                                }
                                // The angle advances for empty arms too, so the four arms keep
                                // fixed spacing. Each filled arm gets points at one, two and three
                                // thirds of the radius.
                                step += a.counters2[2];
                            }
                        } else if (a.kind == 64) {
                            switch (a.state) {
                                case 2001:
                                    a.drawTrail(a.posX, a.posY, 0, 0, 0, a.data[9]);
                                    break;
                                case 2002:
                                    a.drawTrail(a.posX, a.posY, 1, 0, 0, a.data[9]);
                                    break;
                                case 2003:
                                    a.drawTrail(a.posX, a.posY, 2, 0, 0, a.data[9]);
                                    break;
                                default:
                                    break;
                            }
                            if (a.data[9] == 1) {
                                a.sprite.setPalette(1);
                            } else {
                                a.sprite.setPalette(0);
                            }

                        } else if (a.kind == 66) {
                            if (a.state == 2000 || a.state == 2003) {
                                int ang = GameCanvas.angleOf(a.velX, a.velY);
                                // Bit 1 of depth is set for the lower half-turn of angles. Bit 0
                                // is set for the second and third quadrants. Together they select
                                // the direction used below.
                                if (ang < 0 || ang > GameCanvas.halfTurn) {
                                    a.renderer.depth |= 2;
                                } else {
                                    a.renderer.depth &= ~2;
                                }
                                if ((ang >= 0 && ang < GameCanvas.quarterTurn) || (ang >= GameCanvas.threeQuarterTurn && ang < GameCanvas.fullTurn)) {
                                    a.renderer.depth &= ~1;
                                } else {
                                    a.renderer.depth |= 1;
                                }
                                int dir = a.renderer.depth & 3;
                                // For each quadrant, d becomes the angular distance from the
                                // horizontal axis, in 0..quarterTurn. Dir 0 uses ang, dir 1 uses
                                // halfTurn - ang, dir 3 uses ang - halfTurn, and dir 2 uses
                                // fullTurn - ang. For example, 60 degrees past horizontal selects
                                // sequence 4.
                                int d = ang % GameCanvas.quarterTurn;
                                if (dir == 1 || dir == 2) {
                                    d = GameCanvas.quarterTurn - d;
                                }
                                int seq;
                                if (d < GameCanvas.degreesToAngle(15)) {
                                    seq = 2;
                                } else if (d < GameCanvas.degreesToAngle(45)) {
                                    seq = 3;
                                } else if (d < GameCanvas.degreesToAngle(75)) {
                                    seq = 4;
                                } else {
                                    seq = 5;
                                }
                                a.renderer.play(seq, -1);
                            }
                        } else if (a.kind == 61) {
                            if (a.state != 2003) {
                                int x1i = GameCanvas.roundShift(a.posX - originX);
                                int y1i = GameCanvas.roundShift(a.posY - baseY);
                                short dx = a.data[7];
                                short dy2 = a.data[8];
                                int cols = dx / 14 + 1;
                                int rows = dy2 / 12 + 1;
                                int col = 1;

                                // Each visible row flips which column parity is skipped, giving a
                                // checkerboard of 14 by 12 cells. Rows and columns off the left or
                                // top are skipped, and the loops stop past the right or bottom
                                // edge.
                                for (int y = 0; y < rows; y++) {
                                    int yi = y * 12 + y1i;
                                    if (yi < 0) {
                                        continue;
                                    }
                                    if (yi > 360) {
                                        break;
                                    }
                                    col = (col == 0) ? 1 : 0;
                                    for (int x = 0; x < cols; x++) {
                                        if (x % 2 == col) {
                                            continue;
                                        }
                                        int xi = x * 14 + x1i;
                                        if (xi < 0) {
                                            continue;
                                        }
                                        if (xi > 640) {
                                            break;
                                        }
                                        // Bit 0 of depth is re-chosen at random for every cell on
                                        // every frame.
                                        if (GameCanvas.nextRandom() % 2 == 0) {
                                            a.renderer.depth |= 1;
                                        } else {
                                            a.renderer.depth &= ~1;
                                        }
                                        a.renderer.setPosition(xi, yi);
                                        a.renderer.draw();
                                    }
                                }
                            }
                        } else if (a.kind == 81) {
                            if (a.state == 2004 || a.state == 2005 || a.state == 2006) {
                                if (a.state == 2004) {
                                    int angle = GameCanvas.degreesToAngle(a.counters2[3]);
                                    int rAngle = a.bounds[2] + (40 << 9);
                                    int h = midpoint(a.bounds);
                                    int dx = a.posX + a.bounds[0] + (a.bounds[2] - a.bounds[0]) / 3;
                                    int dy2 = a.posY + midpoint(a.bounds);
                                    // Flag 1 mirrors the arm to the other side of the bounds.
                                    if (a.hasFlag(1)) {
                                        rAngle = a.bounds[0] - (40 << 9);
                                        dx = a.posX + a.bounds[2] - (a.bounds[2] - a.bounds[0]) / 3;
                                    }

                                    setRotatedPoint(a.posX + rAngle, a.posY + h, -angle, dx, dy2);
                                    int drawX = GameCanvas.roundShift(buffer[2] - originX);
                                    int drawY = GameCanvas.roundShift(buffer[3] - baseY);

                                    if (GameScreen.hudPieces[2] != null) {
                                        int numFrames = GameScreen.hudPieces[2].getSequenceLength(73);
                                        int idx = a.counters2[2] % numFrames;
                                        GameScreen.hudPieces[2].drawSequenceFrame(GameCanvas.graphics, 73, idx, drawX, drawY, 0);
                                        // XOR is zero only when the counter equals numFrames, so
                                        // the counter cycles 0..numFrames and then resets. With 4
                                        // frames it runs 0,1,2,3,4,0; at 4 it paints frame 0
                                        // again, because of the modulo above.
                                        int v2 = a.counters2[2] ^ numFrames;
                                        a.counters2[2] = (v2 == 0) ? 0 : a.counters2[2] + 1;
                                    }
                                }

                                int frameSequence = a.renderer.sequenceId;
                                int frameNum = a.renderer.frame;
                                Image img = renderTileImage(a.sprite, frameSequence, frameNum, a.facing);
                                int[] rect = new int[4];
                                a.sprite.getSequenceFrameBounds(rect, frameSequence, frameNum, 0, 0, a.facing & 3);

                                int w = img.getWidth();
                                int h2 = img.getHeight();
                                // The frame is copied into a square buffer of side max(w, h) so
                                // that rotateImage receives a size by size image.
                                int size = Math.max(w, h2);
                                int[] rgb = new int[size * size];
                                img.getRGB(rgb, 0, size, 0, 0, w, h2);

                                // magenta marks transparent pixels
                                for (int y = 0; y < w; y++) {
                                    for (int x = 0; x < h2; x++) {
                                        if (rgb[x * size + y] == 0xFFFF00FF) {
                                            rgb[x * size + y] = 0;
                                        }
                                    }
                                }

                                int[] meta = new int[4];
                                // The image is centred horizontally on the measured frame and
                                // placed with its bottom at ay. Flag 1 mirrors both the offset and
                                // the angle, so 30 degrees becomes 330.
                                int x1 = (rect[2] + rect[0]) >> 1;
                                int y1 = -h2;
                                if (a.hasFlag(1)) {
                                    x1 = -x1;
                                }

                                int angleDeg = a.counters2[3];
                                int cx = w / 3;
                                int cy = h2 >> 1;
                                if (a.hasFlag(1)) {
                                    angleDeg = 360 - angleDeg;
                                }

                                int[] rotated = GameScreen.rotateImage(rgb, size, size, cx, cy, GameCanvas.degreesToAngle(angleDeg), meta);
                                Image rotImg = Image.createRGBImage(rotated, meta[2], meta[3], true);
                                GameCanvas.graphics.setClip(
                                        ax + x1 + (meta[0] - cx),
                                        ay + y1 + (meta[1] - cy),
                                        meta[2], meta[3]);
                                GameCanvas.graphics.drawImage(rotImg,
                                        ax + x1 + (meta[0] - cx),
                                        ay + y1 + (meta[1] - cy),
                                        Graphics.TOP | Graphics.LEFT);
                                GameCanvas.graphics.setClip(0, 0, 640, 360);
                                // This skips the generic draw, the kind 77 trails, updateEffects
                                // and drawDebug.
                                break draw;
                            }
                        } else if (a.kind != 92) {
                            if (a.hasFlag2(1024) || a.kind == 90) {
                                a.counters2[3]++;
                                // The counter advances every frame, so blink runs 0,0,1,1 over
                                // each four frames.
                                int blink = (a.counters2[3] % 4) > 1 ? 1 : 0;

                                if (a.kind == 72) {
                                    if (a.state == 3002 || a.state == 3004) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }
                                } else if (a.kind == 89) {
                                    a.sprite.setPalette(a.state == 2019 ? blink : 0);
                                    if (alarmed) {
                                        a.sprite.currentFrameMap = 0;
                                    } else {
                                        a.sprite.currentFrameMap = -1;
                                    }
                                } else if (a.kind == 77) {
                                    a.renderer.depth &= ~1;
                                }

                                if (a.kind == 84) {
                                    if (a.state == 3004) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }

                                    if (a.state == 2029 || a.state == 2006 || a.state == 2030 || a.state == 2007) {
                                        // Four copies are drawn at the diagonal offsets
                                        // ±counters2[7]*18. break draw then skips drawing the
                                        // actor at its own spot, as well as the timer and debug
                                        // steps.
                                        int rdx = a.counters2[7] * 18;
                                        int rdy = a.counters2[7] * 18;
                                        a.sprite.setPalette(2);
                                        a.renderer.setPosition(ax + rdx, ay + rdy);
                                        a.renderer.draw();
                                        a.renderer.setPosition(ax + -rdx, ay + rdy);
                                        a.renderer.draw();
                                        a.renderer.setPosition(ax + -rdx, ay + -rdy);
                                        a.renderer.draw();
                                        a.renderer.setPosition(ax + rdx, ay + -rdy);
                                        a.renderer.draw();
                                        a.sprite.setPalette(0);
                                        break draw;
                                    }
                                }

                                if (a.kind == 75) {
                                    if (a.state == 2014) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }
                                }

                                if (a.kind == 77) {
                                    if (a.counters2[11] > 0) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }
                                }

                                // A positive counters2[13] overrides every palette chosen above.
                                if (a.counters2[13] > 0 && a.hasFlag(32768)) {
                                    a.sprite.setPalette(a.counters2[13]);
                                }

                                if (a.stateFlags == 0 && a.state == 1002) {
                                    int anchorOffset;
                                    int numBits;
                                    if (a.kind == 90) {
                                        int defSeq = defaultSprite.renderer.sequenceId;
                                        int defFrm = defaultSprite.renderer.frame;
                                        int defW = renderTileImage(defaultSprite.sprite, defSeq, defFrm, defaultSprite.facing).getWidth();

                                        int bseq = a.renderer.sequenceId;
                                        int bframe = a.renderer.frame;
                                        int baseW = renderTileImage(a.sprite, bseq, bframe, a.facing).getWidth();

                                        // The offset is the width difference between the default
                                        // actor's current frame and this actor's frame.
                                        anchorOffset = defW - baseW;
                                        numBits = 6;
                                    } else {
                                        numBits = a.kind == 89 ? 6 : 3;
                                        anchorOffset = 0;
                                    }

                                    if (toBytes(a.counters2[2])[0] >= 50) {
                                        if (a.counters2[1] >= 0) {
                                            // The sound plays only when counters2[1] is exactly 0
                                            // and state flag 1 is clear.
                                            if (!a.hasStateFlag(1) && a.counters2[1] == 0) {
                                                GameScreen.playSoundEffect(0, 11);
                                            }
                                            a.drawDissolve(a.posX, a.posY, anchorOffset, numBits);
                                            break draw;
                                        }
                                    } else {
                                        a.counters2[2] = packInt(a.counters2[2], 0, toBytes(a.counters2[2])[0], 1);
                                        a.sprite.setPalette(blink);
                                    }
                                }
                            } else if (a.kind == 12 && (a.state == 2000 || a.state == 2005) && !GameScreen.autoScroll) {
                                if (a.data[6] >= 57 && a.data[6] <= 61) {
                                    // index of the single set bit in data[8]
                                    int bit;
                                    // data[8] must be positive: the loop ends only when the
                                    // shifted value equals 1. It yields the highest set bit, for
                                    // example 8 gives bit 3, which becomes indicator 19. A value
                                    // of 1 gives bit 0, which maps to indicator -1.
                                    for (bit = 0; a.data[8] >> bit != 1; bit++) {
                                    }
                                    if (bit > 0) {
                                        bit += 16;
                                        GameScreen.setIndicator(bit, true, true);
                                    } else {
                                        GameScreen.setIndicator(-1, true, true);
                                    }
                                } else if (a.data[6] == 55 || a.data[6] == 62 || a.data[6] == 56) {
                                    GameScreen.setIndicator(-1, false, false);
                                }
                            }
                        }

                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();
                    }

                    if (a.kind == 77) {
                        a.renderer.depth &= ~1;
                        int[] b = a.getRotatedBox();
                        switch (a.state) {
                            case 2013:
                                // A box with b[0] equal to b[2] has no width, and then no trail is
                                // drawn.
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + b[0], a.posY + b[3], 1, 255, 0, 0);
                                    a.drawTrail(a.posX + b[2], a.posY + b[3], 1, -75, 0, 0);
                                }
                                break;
                            case 2018:
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + b[0], a.posY + b[3], 1, 180 - a.counters2[8], 5, 0);
                                }
                                break;
                            case 2019:
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + b[2], a.posY + b[3], 1, a.counters2[8], 5, 0);
                                }
                                break;
                            case 2004:
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + midpointX(b), a.posY + midpoint(b), 1, 0, 0, 1);
                                }
                                break;
                        }
                        if (a.hasFlag(32768)) {
                            switch (a.renderer.sequenceId) {
                                case 2:
                                    if (b[0] != b[2]) {
                                        a.drawTrail(a.posX + midpointX(b), a.posY + midpoint(b), 1, 0, 0, 1);
                                    }
                                    break;
                            }
                        }
                    }

                    // updateEffects and drawDebug run only when no break draw was taken above.
                    updateEffects(a.id);
                    a.drawDebug();
                }
            }

            // The animation advances once per actor per frame here, after drawing. The frame drawn
            // this call is therefore the one chosen during the previous call.
            if (!GameScreen.autoScroll && (a.statusFlags & 256) == 0) {
                if (a.hasFlag2(8)) {
                    // The slope and tile-cost offsets are captured before advance() changes the
                    // frame. They are cleared again below when the frame index moves backwards,
                    // meaning the sequence wrapped or restarted.
                    a.anchorX = GameCanvas.toFixed(a.getSlope());
                    a.anchorY = GameCanvas.toFixed(a.getTileCost());
                }

                if (a.renderer != null && !a.hasFlag(1 << 18)) {
                    int wasSeq = a.renderer.sequenceId;
                    int wasFrame = a.renderer.frame;

                    // With flag 512 the pre-advance sequence and frame are kept in counters2[12]
                    // and counters2[11].
                    if (a.hasFlag(512)) {
                        a.counters2[12] = wasSeq;
                        a.counters2[11] = wasFrame;
                    }

                    if (a.hasFlag(32768) && a.isCursorIdle()) {
                        a.renderer.play(wasSeq, 1);
                    }

                    a.renderer.advance(GameScreen.frameMillis);
                    a.updateBounds();

                    // A lower frame index after advance means the sequence wrapped, so the
                    // captured offsets no longer apply.
                    if (a.hasFlag2(8) && a.renderer.frame < wasFrame) {
                        a.anchorX = 0;
                        a.anchorY = 0;
                    }
                }
            }
        }
    }

    static void updateCamera(int aX, int aY) {
        // Rounding and converting back snaps the camera origin to whole units before any layer is
        // scrolled.
        int aScrollX = GameCanvas.roundShift(aX);
        int aScrollY = GameCanvas.roundShift(aY);
        originX = GameCanvas.toFixed(aScrollX);
        baseY = GameCanvas.toFixed(aScrollY);
        if(scrolling) {
            // The layers use the offset from before this frame's advance. The advance is
            // scaleRound(scrollSpeed, frameRate).
            int aLastOffset = scrollOffset2;
            scrollOffset2 += GameCanvas.scaleRound(scrollSpeed, GameScreen.frameRate);
            aScrollX = GameCanvas.roundShift(aLastOffset);
        }
        int aLayer = 2;
        for(; aLayer < 5; aLayer++) {
            // Only layers 2 to 4 whose level data is not -1 are scrolled here. Layer 0 is handled
            // last with the parallax offset.
            if(GameScreen.readLevelData(aLayer)!=-1) {
                MediaMixer.setScroll(aLayer, aScrollX, aScrollY);
            }
        }
        // These are layer 2's scrollable range in fixed point, its size minus 640 and 360.
        int aRangeX = GameCanvas.toFixed(MediaMixer.getWidth2(2)-640);
        int aRangeY = GameCanvas.toFixed(MediaMixer.getHeight2(2)-360);
        // parallax offset of the back layer relative to layer 2
        int aParallaxX = (MediaMixer.getWidth2(0)>640)?
            GameCanvas.roundShift(
                    GameCanvas.divRound(aX, 
                        GameCanvas.divRound(aRangeX, GameCanvas.toFixed(MediaMixer.getWidth2(0)-640))
                        )):0;
        // The size checks keep the inner divisor non-zero. A back layer no larger than the span
        // gets no parallax.
        int aParallaxY = (MediaMixer.getHeight2(0)>360)?
            GameCanvas.roundShift(
                    GameCanvas.divRound(aY, 
                        GameCanvas.divRound(aRangeY, GameCanvas.toFixed(MediaMixer.getHeight2(0)-360))
                        )):0;

        cameraOffsetX = aParallaxX;
        cameraOffsetY = aParallaxY;
        MediaMixer.setScroll(0, aParallaxX, aParallaxY);
    }
    private void drawTrail(int anX, int aY, int aMode, int aStartDegrees, int aSpreadDegrees, int aColorType) {
        if(inView()) {
            int aWidthSteps=7;
            if(kind == 77
                    && aColorType == 1) {
                aWidthSteps=12;
            } else if(kind == 77
                    && aColorType == 0) {
                aWidthSteps=5;
            }
            // There is one slot per width step plus slot 0 for the centre line. Kind 77 uses 13
            // slots for type 1 and 6 for type 0, and every other case uses 8.
            int[] someColors = new int[aWidthSteps+1];
            int aSpread = 0;
            int aShownSteps = counters2[2];
            int aLength = 360 - GameCanvas.roundShift(aY - baseY)+4;
            int aFarShift = 0, aFan = 0, aStartAngle = aStartDegrees, aSpreadAngle = aSpreadDegrees;
            // Without angles the beam is probed on both sides, aWidthSteps units left and right. The
            // shorter hit wins, so the beam stops at the first obstacle under either edge.
            if(aStartDegrees == 0
                    && aSpreadDegrees == 0) {
                int anEdgeX = anX - GameCanvas.toFixed(aWidthSteps);
                if(testAreaDefault(
                            anEdgeX, aY,
                            anEdgeX, 92160+
                            aY
                            )) {
                    // After a hit, buffer[3] holds the y the beam is cut to. The +4 matches the
                    // offset in the unblocked length.
                    aLength = GameCanvas.roundShift(
                            buffer[3]
                            - aY)+4;
                }
                anEdgeX = GameCanvas.toFixed(aWidthSteps)+anX;
                if(testAreaDefault(
                            anEdgeX, aY,
                            anEdgeX, 
                            92160+
                            aY
                            )) {
                    aLength = Math.min(aLength,GameCanvas.roundShift(
                                buffer[3]-aY)
                            +4);
                } else {
                    aLength = Math.min(aLength, 360 - GameCanvas.roundShift(aY - baseY)+4);
                }
            } else {
                // In the angled case the doubled length serves as the probe distance along the mid
                // angle between both edges.
                aLength = aLength<<1;
                int aProbeLength = GameCanvas.toFixed(aLength); 
                aStartAngle = GameCanvas.degreesToAngle(aStartDegrees);
                aSpreadAngle = GameCanvas.degreesToAngle(aSpreadDegrees);
                int aMidAngle = (aSpreadAngle>>1)+aStartAngle;
                if(testAreaDefault(
                            anX, aY, 
                            anX + GameCanvas.scaleRound(aProbeLength, GameCanvas.sine(aMidAngle)), 
                            GameCanvas.scaleRound(aProbeLength, GameCanvas.cosine(aMidAngle)) + aY
                            )) {
                    aLength = 
                        GameCanvas.roundShift(buffer[3]
                                - aY)+4;
                }
                if(aStartAngle!=0) {
                    // The far end is shifted sideways by length / cot(angle). This runs only for a
                    // non-zero angle, because cot is undefined at 0.
                    aFarShift=GameCanvas.roundShift(GameCanvas.divRound(GameCanvas.toFixed(aLength),GameCanvas.cotangent(aStartAngle)));
                }
                if(aSpreadAngle!=0) {
                    // aSpread is half the horizontal spread between the two edge angles and becomes
                    // the extra width used for the fan.
                    aSpread = Math.abs((GameCanvas.roundShift(GameCanvas.divRound(GameCanvas.toFixed(aLength),GameCanvas.cotangent(aSpreadAngle+aStartAngle)))-aFarShift))>>1;
                }
            }
            // A beam is drawn only when it has a positive length or is tilted.
            if(aLength>0 || aStartAngle!=0) {
                if(aColorType == 1) {
                    if(kind!=77) {
                        someColors[0] = 0xFFFFFF;
                        someColors[1] = 0xFCEBFF;
                        someColors[2] = 0xFACDFF;
                        someColors[3] = 0xF5ABFF;
                        someColors[4] = 0xF087FF;
                        someColors[5] = 0xEB67FF;
                        someColors[6] = 0xE14EFF;
                        someColors[7] = 0xC947FF;
                    } else {
                        someColors[0] = 0xFFFFFF;
                        someColors[1] = 0xFFFFFF;
                        someColors[2] = 0xFBECFE;
                        someColors[3] = 0xFAE7FD;
                        someColors[4] = 0xF8DFFD;
                        someColors[5] = 0xF6D8FE;
                        someColors[6] = 0xF5CEFD;
                        someColors[7] = 0xF3C3FE;
                        someColors[8] = 0xE99BFD;
                        someColors[9] = 0xE68BFD;
                        someColors[10] = 0xDE58FE;
                        someColors[11] = 0xD629FE;
                        someColors[12] = 0xD008FE;
                    }
                } else {
                    if(kind!=77) {
                        someColors[0] = 0xFFFFFF;
                        someColors[1] = 0xFFFDEB;
                        someColors[2] = 0xFFFCCD;
                        someColors[3] = 0xFFFAAA;
                        someColors[4] = 0xFFF787;
                        someColors[5] = 0xFFF267;
                        someColors[6] = 0xFFEB4F;
                        someColors[7] = 0xFFD347;
                    } else {
                        someColors[0] = 0xFAEFD8;
                        someColors[1] = someColors[0];
                        someColors[2] = someColors[0];
                        someColors[3] = 0xF03E12;
                        someColors[4] = someColors[3];
                        someColors[5] = someColors[3];
                    }
                }
                int aScreenX = GameCanvas.roundShift(anX-originX);
                int aScreenY = GameCanvas.roundShift(aY - baseY)-4;
                // This clamps the animated width to max(aSpread, aWidthSteps). When aSpread is 0, the
                // loops below therefore never index someColors past aWidthSteps.
                aShownSteps=(aShownSteps>
                        ((aSpread > aWidthSteps) ? (aSpread) : (aWidthSteps)))
                    ?
                    ((aSpread > aWidthSteps) ? (aSpread) : (aWidthSteps))
                    :
                    aShownSteps;
                for(int anIndex=1;anIndex<=aShownSteps;anIndex++) {
                    int aFarX;
                    int aLineX;
                    int aColor;
                    if ( aSpread == 0 ) {
                        aLineX = aScreenX - anIndex;
                        aColor = someColors[anIndex];
                    } else if ( anIndex <= aWidthSteps ) {
                        aColor = someColors[anIndex];
                        aLineX = aScreenX;
                    } else {
                        aColor = someColors[aWidthSteps];
                        aLineX = aScreenX;
                    }
                    aFarX = aLineX+aFarShift;
                    // Operator precedence makes this aColor | (0xFF000000 & (200 << 24)), which is
                    // aColor | 0xC8000000. Every line is drawn with alpha 200.
                    GameScreen.drawColoredLine(
                            aLineX, aScreenY,
                            aFarX - aFan, aScreenY+aLength,
                            aColor | 0xFF000000 & 200 << 24);
                    // With a spread, each further line moves its far end one more pixel outward.
                    // That fans the beam instead of shifting it.
                    aFan = aSpread != 0 ? aFan+1 : aFan;
                }
                GameScreen.drawColoredLine(
                        aScreenX, aScreenY,
                        aScreenX + aFarShift, aScreenY+aLength,
                        someColors[0] | 0xFF000000 & 200 << 24);
                // The second half starts its fan at 1, so it does not overlap the centre line
                // drawn just above.
                aFan = aSpread != 0 ? 1 : 0;
                for(int anIndex=1;anIndex<=aShownSteps;anIndex++) {
                    int aFarX;
                    int aLineX;
                    int aColor;
                    if ( aSpread == 0 ) {
                        aLineX = aScreenX + anIndex;
                        aColor = someColors[anIndex];
                    } else if ( anIndex <= aWidthSteps ) {
                        aColor = someColors[anIndex];
                        aLineX = aScreenX;
                    } else {
                        aColor = someColors[aWidthSteps];
                        aLineX = aScreenX;
                    }
                    aFarX = aLineX+aFarShift;
                    GameScreen.drawColoredLine(
                            aLineX, aScreenY,
                            aFarX + aFan, aScreenY+aLength,
                            aColor | 0xFF000000 & 200 << 24);
                    aFan = aSpread != 0 ? aFan+1 : aFan;
                }

                // Mode 1 grows the width by one step per call until it is full, and then animates
                // sequence 28 at the far end. Mode 2 shrinks the width, and mode 0 resets it.
                switch(aMode) {
                    case 0:
                        counters2[2] = 0;
                        counters2[3] = 0;
                        break;
                    case 1:
                        if(aShownSteps < (
                                    (aSpread
                                     > aWidthSteps) ?
                                    (aSpread)
                                    : (aWidthSteps))) {
                            counters2[2]++;
                            counters2[3] = 0;
                        } else {
                            int aFrameCount=GameScreen.hudPieces[3].getSequenceLength(28);
                            int anIndex = counters2[3];
                            GameScreen.hudPieces[3].drawSequenceFrame(GameCanvas.graphics, 28, anIndex%aFrameCount, aScreenX + aFarShift, aScreenY+aLength, 0);
                            // The XOR is non-zero unless anIndex equals aFrameCount, so the counter runs
                            // 0..aFrameCount and then wraps. With aFrameCount = 4 it runs 0,1,2,3,4,0 and
                            // draws frames 0,1,2,3,0.
                            counters2[3] = (anIndex^aFrameCount) != 0 ? anIndex+1 : 0;
                        }
                        break;
                    case 2:
                        if(aShownSteps>0) {
                            counters2[2]--;
                        }
                        break;
                    default:  
                }
                // trail extent:
                // counters2[0] length
                // counters2[1] half-width
                // counters2[5] x offset of the far end
                counters2[0] = aLength - 4;
                counters2[1] = counters2[2];
                counters2[5] = aFarShift;
            }
        }
    }
    private void chooseFrame(int aFrame, boolean aToReset) {
        int aRetVal = 19;
        // This exact flag word forces frame 0 with flags 2 and skips every other lookup.
        if(stateFlags==43646976) {
            setFrame(0,2);
            return;
        }
        // A set top bit marks an explicit frame, and the remaining 31 bits are used as given. The
        // result is never negative, so it can never equal the sentinel.
        if ((0x80000000&aFrame) != 0) {
            aRetVal = (aFrame&0x7FFFFFFF);
        } else if((attributes[baseIndex+6]& 2) == 0) {
            aRetVal = attributes[baseIndex+2];
        } else {
            // -86065491 marks "use the default frame"
            switch(kind) {
                case 1:
                    if(stateFlags==0x0001<<16) {
                        switch(state) {
                            case 0:
                                if(hasFlag(32) 
                                        && !isMode(1)
                                  ) {
                                    aRetVal = 16;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            case 1:
                                if(isPushing()) {
                                    aRetVal = 55;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            case 9:
                                if(hasFlag(32) 
                                        && !isMode(1)
                                  ) {
                                    if(bulletOn) {
                                        aRetVal = 49;
                                    } else {
                                        aRetVal = 48;
                                    }
                                } else if(bulletOn) {
                                    aRetVal = 21;
                                }
                                break;
                            case 20:
                                if(isPushing()) {
                                    aRetVal = 53;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            case 27:
                                if(hasFlag(32) 
                                        && !isMode(1)
                                  ) {
                                    aRetVal = 48;
                                }
                                break;
                            case 41:
                                if(isMode(1)) {
                                    aRetVal = 40;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            default:
                                aRetVal = -86065491;
                                break;
                        }
                    } else if(stateFlags==0x0001<<17) {
                        switch(state) {
                            case 9:
                                if(bulletOn) {
                                    aRetVal = 22;
                                } else {
                                    aRetVal = 20;
                                }
                                break;
                            case 218: case 219: case 220:
                                if(isMode(1)) {
                                    aRetVal = 40;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;  
                            default:
                                aRetVal = -86065491;
                                break;
                        }
                    } else {
                        aRetVal = -86065491;
                    }
                    break;
                case 10:
                    if(!(state == 1012
                                && (isMode(1)
                                || busy))) {

                        aRetVal = -86065491;
                    }
                    break;
                case 12:
                    if(state == 0 || state == 2004 || state == 2000
                            || state == 2005) {
                        aRetVal = data[6];
                    } else {

                        aRetVal = -86065491;
                    }
                    break;
                case 16:
                    if(aToReset && state == 1000) {
                        // The random base 0..3 is rolled only on a reset while in state 1000.
                        // Other states reuse it, offsetting it by 8, 17 or 4.
                        counters2[0] = randomRange(0, 3);
                    }
                    if( state == 1000 ) {
                        aRetVal = counters2[0] + 0;
                    } else if(state == 1001) {
                        aRetVal = counters2[0] + 8;
                    } else if(lives2 == 1) {
                        aRetVal = counters2[0] + 17;
                    } else {
                        aRetVal = counters2[0] + 4;
                    }
                    break;
                case 18:
                    if((player.hasFlag(2048)
                                && data[6] == 20)
                            || data[6] == 23) {
                        if(state == 2000
                                || state == 2002) {
                            aRetVal =
                                data[6]+2;
                        } else {
                            aRetVal =
                                data[6];
                        }
                    } else 
                        if(state == 2000
                                || state == 2002) {
                            aRetVal =
                                data[6]+1;
                        } else {
                            aRetVal =
                                data[6];
                        }
                    break;
                case 6:
                    aRetVal = data[7];
                    break;
                default:
                    aRetVal = -86065491;
                    break;
            }
            // Any kind or state without its own frame falls back to the same default as the
            // bit-2-clear path.
            if( aRetVal == -86065491 ) {
                aRetVal = attributes[baseIndex+2];
            }
        }
        // Only the sentinel skips setFrame. The low 12 bits are the frame and the higher bits are
        // passed on with flags 2 and 1 added. For example, 0x1005 gives frame 5 with flags 0x1003.
        if(aRetVal != -86065491) {
                setFrame(
                        aRetVal&0x0FFF,
                        (aRetVal&~0xFFF)
                        | 2
                        | 1
                        );
        }
    }

    // keeps the active list ordered by depth, then by id
    private static void insertSorted(
            Actor aTimer) {
        Actor aDebugObj = null;
        Actor anInfoList = activeHead;
        // Equal depth and id still advance the walk, so a new actor lands after existing equal
        // entries.
        while(anInfoList != null) {
            if (aTimer.depth2 > anInfoList.depth2
                || ( aTimer.depth2 == anInfoList.depth2
                    && aTimer.id >= anInfoList.id
                   )
               ) {
                aDebugObj = anInfoList;
                anInfoList = aDebugObj.nextActive;
            } else {
                break;
            }
        }
        // The actor's own links are overwritten without being unlinked first, so it must not
        // already be in the list.
        aTimer.prev = aDebugObj;
        aTimer.nextActive = anInfoList;
        if (aDebugObj == null) {
            activeHead = aTimer;
        } 
        else {
            aDebugObj.nextActive = aTimer;
        }

        if (anInfoList != null) {
            anInfoList.prev = aTimer;
        }
    }

    static Actor cloneLink;

    private void setFacing(boolean aOn) {
        if(kind == 55) {
            if(aOn) {
                facing &= ~0x0020;
            } else {
                facing |= 0x0020;
            }
            // Bit 0x20 clear means the box is active. data[7..10] hold x, y, width and height,
            // shifted by 8 into the units of bounds.
            if((facing&0x0020) == 0) {
                bounds[0] = data[7]<<8;
                bounds[1] = data[8]<<8;
                bounds[2] = (data[7]
                         +data[9])
                    <<8;
                bounds[3] = (data[8]
                        +data[10])<<8;
            } else {
                bounds[0] =
                bounds[2] =
                bounds[1] =
                bounds[3] = 0;
            }
        } 
    }

    private boolean moveToward(int aSpeed, int anX, int anY) {
        int aDist = approxDistance(posX - anX, posY - anY);
        boolean aRetVal = false;

        // Closer than half of one speed step, the remaining offset is spread over one frameRate
        // and the method reports arrival. With aSpeed 600 it snaps under 10 and halves speed under
        // 20.
        if ( aDist < (aSpeed / (30) / 2) )
        {
            int dX = anX - posX;

            int dY = anY - posY;

            velX = GameCanvas.divRound(dX, GameScreen.frameRate);
            setTilt(GameCanvas.divRound(dY, GameScreen.frameRate));

            aRetVal = true;
        }
        else
        {
            if ( aDist < (aSpeed / (30)) )
            {
                aSpeed /= 2;
            }

            placeAt(aSpeed, anX - posX, anY - posY);
        }
        return aRetVal;
    }

    private boolean overlapsSprite(
            Actor anInfo, int aStartX, int aStartY) {
        // The beam is tested as three parallel segments: the centre and both edges at ± the
        // half-width.
        int anOffset = GameCanvas.toFixed(counters2[1]);
        int anXRelLength = GameCanvas.toFixed(counters2[5])+aStartX;
        int yRelLength = GameCanvas.toFixed(counters2[0])+aStartY;
        int[] aRect = anInfo.toWorldBox(
                anInfo.bounds
                );
       boolean aRetBool= clipLine(
                        aStartX, aStartY,
                        anXRelLength,
                        yRelLength,
                        aRect)
                || clipLine(
                    aStartX-anOffset, 
                    aStartY,
                    anXRelLength-anOffset,
                    yRelLength, aRect)
                || 
                clipLine(
                    aStartX+anOffset, 
                    aStartY,
                    anOffset+anXRelLength,
                    yRelLength, 
                    aRect);
       return aRetBool;
    }
    private boolean overlapsRect(int[] anInfo) {
        boolean aFlag=false;
        {
            // A zero-width box, as set by setFacing when bit 0x20 is on, never overlaps.
            if (bounds[2] - bounds[0] != 0) {
                int containingX=-posX;

                int containingY=-posY;
                // anInfo is moved into this actor's frame by subtracting its position. The edges
                // are inclusive.
                if(bounds[2]>=(containingX
                            +anInfo[0])
                        && bounds[0]<=(containingX
                            +anInfo[2])
                        && bounds[3]>=(containingY
                            +anInfo[1])
                        && bounds[1]<=(containingY
                            +anInfo[3])){
                    aFlag = true;
                }
            }
        }
        return aFlag;
    }
    private static int randomRange(
            int aMinInclusive, int aMaxInclusive) {
        // Equal bounds return the minimum without drawing a random number. randomRange(0, 3) takes
        // the seed modulo 4.
        if ( aMinInclusive != aMaxInclusive )
        {
            int aRandomSeed = GameCanvas.nextRandom();

            aRandomSeed = aRandomSeed < 0 ? -aRandomSeed : aRandomSeed;

            aMinInclusive += aRandomSeed % (aMaxInclusive - aMinInclusive + 1);
        }

        return aMinInclusive;
    }

/**
 * Per-frame actor logic. update() runs one branch per kind and returns a result code: -99 by
 * default, otherwise a negative code or a state number chosen by the branch. Positions and speeds
 * are fixed point with 8 fractional bits, as the << 8 and >> 8 conversions against data values
 * show.
 */

    public static int ACTION_FIRE = 7;
    public static int ACTION_ALL = 15;
    public static int[][] stateTable;

    int variant;
    int subKind;

    /**
     * Returns -99 at once when flag 0x8000 is set. Any return from inside the switch also skips
     * the shake handling at the end.
     */
    private int update(boolean animationEnded) {
        if (hasFlag(0x8000)) {
            return -99;
        }
        int result = -99;
        switch (kind) {

            default:
                break;

            case 1:
                result = update();
                break;

            case 3:
                result = updateFollow();
                break;

            case 4: {
                boolean triggered = false;
                short mode = this.data[8];
                short action = this.data[9];
                // The whole trigger is skipped while data[21] is 1 and data[22] matches the first
                // active id.
                if (this.data[21] == 1 && GameScreen.activeIds != null && this.data[22] == GameScreen.activeIds[0]) {
                    break;
                }
                if (state == 0) {
                    switch (mode) {
                    case 0:
                        for (int slot = 0; slot < 3; slot++) {
                            Actor item = findItem(this.data[slot + 11], false);
                            if (item != null && containsPoint(item.posX, item.posY, toWorldBox(bounds))) {
                                triggered = true;
                                break;
                            }
                        }
                        break;
                    case 1: {
                        boolean visible = isNearView(posX, posY, GameCanvas.toFixed(this.data[6]), GameCanvas.toFixed(this.data[7]));
                        for (int slot = 0; slot < 3; slot++) {
                            int index = GameScreen.indexOfItem(this.data[slot + 14]);
                            if (index >= 0) {
                                // Mode 1 never sets triggered. It tracks visibility only: items
                                // data[14]..data[16] are activated or flagged while the view test
                                // holds, and cleared when it fails.
                                if (visible) {
                                    if (GameScreen.enemyTypes[index] < 0) {
                                        GameScreen.activateTrigger(index);
                                    } else {
                                        GameScreen.flags[index] |= 2;
                                    }
                                } else {
                                    GameScreen.flags[index] &= ~2;
                                    GameScreen.deactivateTrigger(index);
                                }
                            }
                        }
                        break;
                    }
                    case 2:
                        triggered = true;
                        for (int slot = 0; slot < 3; slot++) {
                            short[] entry = getData(this.data[slot + 11]);
                            // Missing entries do not block. The trigger fires when every entry
                            // found has bit 0x2000, and also when none of the three is found.
                            if (entry != null && (entry[4] & 0x2000) == 0) {
                                triggered = false;
                            }
                        }
                        break;
                    case 3: {
                        boolean inside = false;
                        for (int slot = 0; slot < 3; slot++) {
                            short[] entry = getData(this.data[slot + 11]);
                            if (entry != null && containsPoint(GameCanvas.toFixed(entry[2]), GameCanvas.toFixed(entry[3]), toWorldBox(bounds))) {
                                inside = true;
                                break;
                            }
                        }
                        triggered = true;
                        if (inside) {
                            // action is a local copy of data[9]. This override lasts only for the
                            // current call, and data[9] keeps its value.
                            action = 0;
                        } else {
                            action = 1;
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    if (triggered) {
                        tryApplyTarget(-1, 0);
                        setFlag(0x40);
                    }
                }
                // data[17] and data[18] are in hundreds of age units, so 5 gives 500. An interval
                // of 0 fires on every call while the state is 2001.
                int startDelay = this.data[17] * 100;
                if (state == 2000 && age >= startDelay) {
                    tryApplyTarget(-1, 0);
                }
                int interval = this.data[18] * 100;
                if (state == 2001 && age >= interval) {
                    // Subtracting the interval instead of zeroing age keeps the leftover, so
                    // firings stay on multiples of the interval. For example, interval 500 and age
                    // 530 leaves 30.
                    age -= interval;
                    if (action == 4) {
                        break;
                    }
                    if (action == 5) {
                        GameScreen.endStage(true);
                        break;
                    }
                    // With a zero interval, last is 2, so every slot from counters2[0] through 2
                    // fires in one call. Otherwise only slot counters2[0] fires. Whenever the loop
                    // runs, its final pass is last, so done is set.
                    int last = interval == 0 ? 2 : counters2[0];
                    boolean done = false;
                    for (int slot = counters2[0]; slot <= last; slot++) {
                        short itemId = this.data[slot + 14];
                        if (action == 0) {
                            GameScreen.enableTrigger(itemId);
                        } else if (action == 1) {
                            GameScreen.disableTrigger(itemId);
                        } else if (action == 2) {
                            short[] entry = getData(itemId);
                            if (entry != null) {
                                entry[4] |= 0x2000;
                            }
                        } else if (action == 3) {
                            Actor target = findItem(itemId, false);
                            if (target != null) {
                                target.handleEvent(this, 10, this.data[10]);
                            }
                        }
                        if (slot == last) {
                            done = true;
                        }
                    }

                    if (done) {
                        clearFlag(0x40);
                        // Mode 3 does not call tryApplyTarget when it finishes, unlike the other
                        // modes.
                        if (this.data[8] != 3) {
                            tryApplyTarget(-1, 0);
                        }
                    }
                }
                break;
            }

            case 6:
                switch (state) {
                case 2008: {
                    int index = GameScreen.indexOfItem(this.data[13]);
                    if (index >= 0) {
                        if (GameScreen.enemyTypes[index] < 0) {
                            GameScreen.activateTrigger(index);
                        }
                        GameScreen.flags[index] |= 2;
                    }
                    break;
                }
                case 2010:
                    if (!fireHeld && !hitWallRight) {
                        // State 2010 ends when neither fireHeld nor hitWallRight is set.
                        return -101;
                    }
                    break;
                case 2011:
                case 2012:
                case 2013:
                case 2014:
                    centerView();
                    break;
                case 2015:
                case 2016: {
                    int rectX = GameCanvas.toFixed(this.data[9]);
                    int rectY = GameCanvas.toFixed(this.data[10]);
                    int rectW = GameCanvas.toFixed(this.data[11]);
                    int rectH = GameCanvas.toFixed(this.data[12]);
                    if (state == 2015) {
                        // A zero width and height means there is no region. Instead of testing
                        // overlap, state 2015 moves to 2000 and state 2016 moves to 2003.
                        if (rectW == 0 && rectH == 0) {
                            tryApplyTarget(2000, 0);
                        } else if (overlapsRect(rectX, rectY, rectW, rectH)) {
                            // State 2015 ends once it overlaps the region; state 2016 ends once it
                            // stops overlapping.
                            return -101;
                        }
                        break;
                    }
                    if (rectW == 0 && rectH == 0) {
                        tryApplyTarget(2003, 0);
                    } else if (!overlapsRect(rectX, rectY, rectW, rectH)) {
                        return -101;
                    }
                    break;
                }
                default:
                    break;
                }
                break;

            case 7:
                if (state == 2000 || state == 2006) {
                    int[] box = new int[4];
                    sprite.getSequenceFrameBounds(box, renderer.sequenceId, renderer.frame, 0, 0, facing);
                    for (int corner = 0; corner < 4; corner++) {
                        // Frame bounds come in whole units; the << 8 converts them to fixed point
                        // before the view test.
                        box[corner] <<= 8;
                    }

                    if (!base.overlapsRect(toWorldBox(box))) {
                        // Off screen, state 2006 returns 0 and state 2000 ends with -101.
                        return state == 2006 ? 0 : -101;
                    }
                }
                if (!animationEnded && (state == 2001 || state == 2002) && bounds[2] - bounds[0] > 0) {
                    // The walk ends at the first actor whose depth2 is above 100, so only actors
                    // reached before that one are tested.
                    for (Actor other = activeHead; other != null && other.depth2 <= 100; other = other.nextActive) {
                        // && binds tighter than ||. Two groups are not hit-tested: actors for
                        // which hasFlag2(1025) is false, unless they are kind 21, and any actor
                        // with 0x200 in flags2. Of those, only a touching kind 19 marks tiles.
                        if (!other.hasFlag2(1025) && other.kind != 21 || other.hasFlag2(0x200)) {
                            if (other.kind == 19 && overlaps(other)) {
                                clearTiles(toWorldBox(bounds));
                            }
                            continue;
                        }
                        boolean hit = overlaps(other);
                        // For multi-part actors the whole-box result is discarded. Only parts from
                        // index 2 up to getSlope() - 1 count, and with flag 0x400 only part 2 is
                        // tested.
                        if (other.hasFlag(0x200)) {
                            int parts = other.getSlope();
                            hit = false;
                            for (int part = 2; part < parts; part++) {
                                // transformBounds writes into other.bounds itself. After this loop
                                // the other actor keeps the box of the last part tested, not its
                                // full box, and any later read of other.bounds sees that box.
                                other.transformBounds(other.bounds, part, -1, -1);
                                if (other.isFlipped()) {
                                    int left = other.bounds[0];
                                    // Mirroring about the actor's origin swaps the edges so left
                                    // stays below right: a part spanning 2..10 becomes -10..-2.
                                    other.bounds[0] = -other.bounds[2];
                                    other.bounds[2] = -left;
                                }
                                other.applyVelocity();
                                if (overlaps(other)) {
                                    hit = true;
                                }
                                if (part == 2 && other.hasFlag(0x400)) {
                                    break;
                                }
                            }

                        }
                        if (hit) {
                            other.handleEvent(this, 2, 0);
                            handleEvent(other, 7, 0);
                        }
                    }

                }
                break;

            case 10:
                if (this.data[11] == 2) {
                    // The window is 163840 wide in fixed units, which is 640 whole units. Inside
                    // it, the cursor item follows the facing. Outside it, the first argument says
                    // whether posX lies left of the window.
                    if (posX >= originX && posX <= originX + 163840) {
                        syncCursorItem(isFlipped(), false);
                    } else {
                        syncCursorItem(posX < originX, true);
                    }
                }
                if (this.data[11] == 1) {
                    if (state == 204) {
                        if (hasFlag(0x800)) {
                            if (velY <= 0) {
                                return -101;
                            }
                        } else if (velY >= 0) {
                            return -101;
                        }
                    }
                    // The listed states are skipped so this check does not restart 203 or 206 on
                    // every call. A zero data[16] returns 203 at once; otherwise state 206 waits
                    // data[16]*100.
                    if (state != 203 && state != 206 && state != 1002 && state != 1012 && hasContactFlag(8)) {
                        if (this.data[16] == 0) {
                            return 203;
                        }
                        setState(0, 206, 0);
                        delayTimer = this.data[16] * 100;
                    }
                }
                switch (this.data[11]) {
                case 3:
                    if (state != 1002 && state != 1001 && state != 1012) {
                        int score = scoreTarget(player, 6, -1);
                        if (score != 0) {
                            // A result of 1 maps to state 1 and any other nonzero result to state
                            // 200. Each is returned only when it is not already the current state.
                            if (score == 1) {
                                if (state != 1) {
                                    return 1;
                                }
                            } else if (state != 200) {
                                return 200;
                            }
                        }
                    }
                    break;

                case 5:
                    if (state == 11 && player.overlapsRect(toWorldBox(getRotatedBox()))) {
                        player.handleEvent(this, 2, 0);
                    }
                    break;

                case 7:
                    if (this.data[16] == 0) {
                        if (state != 204) {
                            return 204;
                        }
                        break;
                    }
                    // age advances here only while delayTimer is positive or at most -9999. A
                    // delay of 0, or a small negative one, freezes it.
                    if (delayTimer > 0 || delayTimer <= -9999) {
                        age += GameScreen.frameTime;
                    }
                    // Leaves state 204 or 0 once age reaches delayTimer, going to 1 when data[9]
                    // is nonzero and to 0 otherwise.
                    if (age >= delayTimer && (state == 204 || state == 0)) {
                        return this.data[9] != 0 ? 1 : 0;
                    }
                    break;

                default:
                    break;
                }
                break;

            case 11:
                if (this.data[15] > 0) {
                    isStunned();
                }
                if (stateFlags == 655360) {
                    if (player.state == 51) {
                        int mask = 0;
                        switch (state) {
                        case 2003:
                            mask = 16;
                            break;

                        case 2005:
                            mask = 4;
                            break;

                        case 2007:
                            mask = 8;
                            break;

                        case 2022:
                            mask = 2;
                            break;

                        default:
                            break;
                        }
                        // Written on every call while the player is in state 51; states not listed
                        // write 0.
                        player.counters2[7] = mask;
                        // Launches the player on each call while the player is not in state 50.
                        // The speed is 76800, negated when this actor is flipped.
                        if (state == 2022 && player.state != 50) {
                            player.velX = 76800;
                            if (isFlipped()) {
                                player.velX = -player.velX;
                            }
                            player.tryApplyTarget(131122, 536870912);
                        }
                    }
                    if (state == 2022) {
                        if (counters2[5] == 0) {
                            GameScreen.playSoundEffect(1, 9);
                        }
                        // Spawns one coin per call until five are out, playing the sound with the
                        // first. The break leaves the kind 11 branch, so the collect code below
                        // does not run. After the fifth coin the actor ends with -101. Coin
                        // direction follows the player's facing, not this actor's.
                        if (counters2[5] < 5) {
                            Actor coin = newItem(11, 1, posX, posY + 7680, 0, 21);
                            coin.setFlag(12);
                            coin.velX = randomRange(10240, 25600);
                            coin.velY = -randomRange(71680, 97280);
                            if (player.isFlipped()) {
                                coin.velX = -coin.velX;
                            }
                            coin.counters2[6] = 1;
                            coin.setState(655360, 2003, 0);
                            counters2[5]++;
                            break;
                        }
                        return -101;
                    }
                    if (state != 2003) {
                        GameScreen.collectItem(this.data[7]);
                        tryApplyTarget(-1, 0);
                    }
                    break;
                }
                if (state == 2018) {
                    if (age > 3000) {
                        setState(0, 2019, 0);
                    }
                } else if (state == 2020 || state == 2023) {
                    depth2 = 100;
                } else if (state == 2012) {
                    setFlipped(velX < 0);
                } else if (state == 2029 && hasFlag(0x4000)) {
                    velY = -5120;
                }
                if (state == 2023 || state == 2018) {
                    // Applies friction of 6485 per call toward zero, snapping to 0 inside that
                    // band so the sign never flips. For example, 10000 becomes 3515, then 0.
                    int friction = 6485;
                    if (Math.abs(velX) > friction) {
                        velX -= ((velX < 0) ? -friction : friction);
                    } else {
                        velX = 0;
                    }
                }
                break;

            case 12: {
                if (state == 2009) {
                    setFlag(0x20);
                    if (this.data[10] > 0) {
                        boolean allUnlocked = true;
                        for (int slot = 0; slot < this.data[10]; slot++) {
                            if (GameScreen.unlockedFlags[this.data[slot + 11]] != 1) {
                                allUnlocked = false;
                                break;
                            }
                        }

                        // Every flag listed from data[11] onward, data[10] of them, must equal 1.
                        // While rank is not yet 1, rank is set to 1 and item data[16] advances
                        // instead of this one. This one advances on a later call, once rank is
                        // already 1.
                        if (allUnlocked) {
                            if (GameScreen.rank != 1) {
                                GameScreen.rank = 1;
                                findItem(this.data[16], true).tryApplyTarget(-1, 0);
                                break;
                            }
                            tryApplyTarget(-1, 0);
                        }
                    }
                } else if (state != 2000 && state != 2005) {
                    if (state == 2003 || state == 2006) {
                        tryApplyTarget(-1, 0);
                        // Uses the destination the input branch below stores in counters2[4] and
                        // counters2[5]. The 6144 places the player 24 whole units above it.
                        player.setPosition(player.counters2[4], player.counters2[5] - 6144);
                        base.updateBounds();
                        updateFollower(player);
                        player.child = findItem(this.data[7], true);
                        player.child.clearFlag(32);
                        extendLife = true;
                    } else if (state == 2008) {
                        // index of the single set bit in data[8]
                        int level;
                        // The loop stops when data[8] shifted right equals 1, so level is the
                        // index of the highest set bit: 8 gives 3, and 12 also gives 3. data[8]
                        // must be nonzero, because a zero never shifts down to 1 and the loop
                        // would not end.
                        for (level = 0; this.data[8] >> level != 1; level++) {
                        }
                        if (level > 0) {
                            // This flag is set while currentLevel2 still holds the old level;
                            // moving it below the reassignment would change which slot is
                            // unlocked. For example, data[8] = 8 gives level 3, so levelBase
                            // becomes 2 and currentLevel2 becomes 19.
                            GameScreen.unlockedFlags[GameScreen.currentLevel2 + 1] = 1;
                            level--;
                            GameScreen.levelBase = level;
                            GameScreen.currentLevel2 = GameScreen.levelBase + 17;
                            GameScreen.isHintShown = true;
                        } else {
                            GameScreen.isHintShown = false;
                        }
                        GameScreen.endStage(false);
                    }
                } else {
                    // The spawn point is centered on x and 25 whole units above the top of the
                    // bounds.
                    if (this.data[7] != -2 && isEffectFree(id, 2, 0x40)) {
                        int spawnX = posX + midpointX(bounds);
                        int spawnY = posY + bounds[1] - GameCanvas.toFixed(25);
                        enqueueEntry(256, id, 2, 0x40, 0, spawnX, spawnY);
                    }
                    if (GameCanvas.isPressed(ACTION_LEFT) && player.stateFlags == 0x10000 && (player.state == 0 || player.state == 401)) {
                        if (isMode(1)) {
                            energy = 0;
                            enqueueEntry(256, -1, 3, 5, 0, posX, posY);
                            resetClock();
                        }
                        short destination = this.data[7];
                        short nextLink = this.data[8];
                        if (destination >= 0) {
                            short[] entry = getData(destination);
                            // -2 is the same marker tested on data[7] above; an actor whose
                            // data[7] holds it skips that enqueue.
                            entry[7] = -2;
                            // Stored in fixed units for the 2003/2006 branch above, which moves
                            // the player there.
                            player.counters2[4] = entry[2] << 8;
                            player.counters2[5] = entry[3] << 8;
                            if (GameScreen.currentLevel2 == 14 && this.data[1] == 17) {
                                player.setFlipped(false);
                            }
                            player.setState(0x10000, 13, 0);
                            GameScreen.setMoveDir(2, 1);
                            if (state == 2000) {
                                setState(0, 2003, 0);
                            } else {
                                setState(0, 2006, 0);
                            }
                        }
                        // When both destination and nextLink are set, both blocks run, and the
                        // later setState(0, 2008, 0) replaces 2003 or 2006.
                        if (nextLink > 0) {
                            player.setState(0x10000, 13, 0);
                            GameScreen.setMoveDir(2, 1);
                            setState(0, 2008, 0);
                            setFrame(this.data[6], 0);
                        }
                    }
                }
                break;
            }

            case 13:
                // focusUnit is released on every call and claimed again only while flag 0x80 is
                // set and the player is adjacent, so it clears as soon as either stops holding.
                if (focusUnit == this) {
                    focusUnit = null;
                }
                if (hasFlag(0x80) && isFacingClose(player)) {
                    focusUnit = this;
                }
                break;

            case 15:
                if (state == 0) {
                    // delayTimer is data[12]*100 until counters2[0] reaches data[13], and -10001
                    // after that.
                    if (counters2[0] < this.data[13]) {
                        delayTimer = this.data[12] * 100;
                    } else {
                        delayTimer = -10001;
                    }
                }
                break;

            case 16:
                if (canStartDrag() && counters2[1] == 0) {
                    // Zero means nothing is recorded yet, so the first posY seen while a drag can
                    // start is kept. A posY of exactly 0 is recorded again on a later call.
                    counters2[1] = posY;
                }
                break;

            case 18:
                if (state == 2 || state == 2000) {
                    updateDelay(true);
                }
                if (state == 2003) {
                    Actor platform = findItem(counters2[1], false);
                    // age is held at 0 while the platform in counters2[1] has dirIndex pointing
                    // back at this actor.
                    if (platform != null && platform.dirIndex == id) {
                        age = 0;
                    }
                }
                if (state == 2001) {
                    velY = clampStep(velY, 81920, 15360, false);
                }
                if (isMode(1) && player.dirIndex == id && state != 2001) {
                    setState(0, 2001, 0);
                }
                break;

            case 21:
                if (state == 2001) {
                    setFlag(0x40);
                    // counters2[0] picks one of data[7], data[8] or data[9]. After the third, the
                    // actor advances and clears 0x40.
                    short targetId = this.data[counters2[0] + 7];
                    boolean tick = false;
                    // age steps in ticks of 25 and keeps the remainder. It must exceed 25, not
                    // just reach it.
                    if (age > 25) {
                        age -= 25;
                        tick = true;
                    }
                    if (tick) {
                        Actor target;
                        boolean advance;
                        // A missing target, or an id of 0 or less, just skips its slot.
                        if (targetId > 0 && (target = findItem(targetId, true)) != null) {
                            if (target.kind == 12) {
                                target.setState(0, 2001, 0);
                                setTarget(24);
                                advance = true;
                            } else if (target.kind == 11) {
                                // A kind 11 target that answers 1 keeps the same slot, so the
                                // event is sent again on the next tick.
                                advance = 1 != target.handleEvent(this, 10, 0);
                            } else {
                                enqueueEntry(256, -1, 3, 5, 0, target.posX, target.posY);
                                advance = true;
                            }
                            if (advance) {
                                target.clearFlag(0x40);
                                target.data[4] &= ~0x40;
                            }
                        } else {
                            advance = true;
                        }
                        if (advance) {
                            counters2[0]++;
                            if (counters2[0] >= 3) {
                                tryApplyTarget(-1, 0);
                                clearFlag(0x40);
                            }
                        }
                    }
                }
                if (state == 2008) {
                    if (age >= 300 && !hasFlag(32)) {
                        age = 0;
                        newItem(21, 0, posX, posY, 0, 10).setState(0, 2010, 0);
                    }
                    // counters2[0] counts the bounces left at the window edges. At zero, the actor
                    // hands itself to anchor and parks 24 whole units left of originX. Without an
                    // anchor it takes tryApplyTarget(43778048, 0) instead.
                    if (velX < 0 && posX <= originX || velX > 0 && posX >= originX + 163840) {
                        if (counters2[0] == 0) {
                            if (anchor != null) {
                                anchor.child = this;
                                applyFlagEffects(8);
                                posX = originX - 6144;
                                velX = 0;
                                break;
                            }
                            tryApplyTarget(43778048, 0);
                            break;
                        }
                        counters2[0]--;
                        velX = -velX;
                    }
                }
                break;

            case 29:
                if (state == 2002) {
                    int[] box = getRotatedBox();
                    // An empty frame box, where left equals right, fires nothing, so only frames
                    // that have a box spawn a shot.
                    if (box[0] != box[2]) {
                        Actor shot = newItem(30, 0, posX + midpointX(box), posY + midpoint(box), isFlipped() ? 1 : 0, 11);
                        shot.data[2] = this.data[2];
                        shot.data[3] = this.data[3];
                        shot.data[7] = this.data[7];
                        shot.data[8] = this.data[8];
                        shot.data[9] = this.data[9];
                        shot.data[10] = this.data[10];
                        // The * 1 / 1 leaves the value unchanged. data[12] and data[13] are whole
                        // units turned into fixed point, so 10 becomes 2560.
                        shot.velX = (this.data[12] << 8) * 1 / 1;
                        shot.velY = (this.data[13] << 8) * 1 / 1;
                        if (isFlipped()) {
                            shot.velX = -shot.velX;
                        }
                    }
                }
                break;

            case 32:
                if (state == 2001) {
                    if (moveToward(12800, this.data[8] << 8, this.data[9] << 8)) {
                        tryApplyTarget(-1, 0);
                    }
                } else if (animFrame > 0 && updateDelay(true)) {
                    return -101;
                }
                break;

            case 34:
            case 36:
                if (overlaps(player)) {
                    player.handleEvent(this, 2, 0);
                }
                break;

            case 35:
                if (this.data[7] == 1) {
                    int step = GameCanvas.degreesToAngle(1);
                    int phase = GameCanvas.quarterTurn;
                    int speed = counters2[1];
                    int angle = counters2[0];
                    boolean standing = false;
                    // Up to four parts are listed in data[8]..data[11]. angle adds counters2[2]
                    // for each part found before the one the player stands on.
                    for (int slot = 0; slot < 4; slot++) {
                        Actor part = findItem(this.data[slot + 8], false);
                        if (part != null) {
                            if (player.groupId == part.id) {
                                int push;
                                if (part.posX < posX) {
                                    push = -step;
                                } else if (part.posX == posX) {
                                    push = 0;
                                } else {
                                    push = step;
                                }
                                // When isUpsideDown holds, the push replaces speed and is 8 times
                                // larger. Otherwise it adds to the running speed.
                                speed = player.isUpsideDown() ? push << 3 : push + speed;
                                // This mask acts as a modulo only if trigRange is a power of two.
                                phase = angle & GameCanvas.trigRange - 1;
                                standing = true;
                                break;
                            }
                            angle = counters2[2] + angle;
                        }
                    }

                    int deadZone = step * 3 / 4;
                    int rate = deadZone(speed, deadZone);
                    if (standing && phase > GameCanvas.degreesToAngle(80) && phase < GameCanvas.degreesToAngle(100) && Math.abs(rate) <= deadZone * 8) {
                        rate = 0;
                        // snap the angle to the nearest quarter turn
                        counters2[0] = (counters2[0] + GameCanvas.degreesToAngle(15)) / GameCanvas.quarterTurn * GameCanvas.quarterTurn;
                    }
                    if (rate > 0) {
                        if (updateDelay(false)) {
                            rate = 0;
                        }
                        // >> 6 scales by |rate|/64, so rate 32 halves both speeds and rate 64
                        // keeps them.
                        velX = velX * Math.abs(rate) >> 6;
                        velY = velY * Math.abs(rate) >> 6;
                    } else if (rate < 0) {
                        if (hasBlockingFlag()) {
                            rate = 0;
                        }
                        velX = velX * Math.abs(rate) >> 6;
                        velY = velY * Math.abs(rate) >> 6;
                    } else {
                        // At zero rate only velX is cleared; velY keeps its value.
                        rate = 0;
                        velX = 0;
                        setTilt(0);
                    }
                    counters2[1] = rate;
                } else if (counters2[1] > 0) {
                    updateDelay(false);
                } else if (counters2[1] < 0) {
                    hasBlockingFlag();
                } else {
                    velX = 0;
                    setTilt(0);
                }
                break;

            case 37:
                if (overlaps(player)) {
                    player.handleEvent(this, 2, 0);
                }
                if (animFrame > 0 && updateDelay(true)) {
                    return -99;
                }
                break;

            case 40:
                if (state == 2001 && velY >= 0) {
                    return -101;
                }
                if (state == 2002 && hasContactFlag(8)) {
                    if (this.data[14] == 0) {
                        return 2000;
                    }
                    setState(0, 2003, 0);
                    delayTimer = this.data[14] * 100;
                }
                break;

            case 42:
                if (overlaps(player)) {
                    if (isMode(1)) {
                        setState(0, 1002, 0);
                    } else {
                        player.handleEvent(this, 2, 0);
                    }
                }
                if (state == 2002) {
                    // State 2002 returns at 15360 and ends on arrival. State 2004 moves at 76800
                    // and enqueues an entry both on arrival and at each animation end.
                    if (moveToward(15360, counters2[0], counters2[1])) {
                        return -101;
                    }
                } else if (state == 2004) {
                    if (moveToward(76800, counters2[0], counters2[1])) {
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                        return -101;
                    }
                    if (animationEnded) {
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                    }
                } else {
                    setFlipped(player.posX < posX);
                    if (animFrame > 0 && updateDelay(true)) {
                        return -99;
                    }
                }
                break;

            case 43:
                if (state == 2000) {
                    if (player.groupId == id) {
                        delayTimer = 2000;
                    } else {
                        delayTimer = -10001;
                        if (scoreTarget(player, 6, 0) != 0) {
                            setFlipped(player.posX < posX);
                            return 2001;
                        }
                    }
                } else if (state == 2003) {
                    // data[7] and data[9] are whole-unit x limits, compared against posX >> 8.
                    if (velocityX < 0 && posX >> 8 < this.data[7]
                     || velocityX > 0 && posX >> 8 > this.data[9]) {
                        return 2004;
                    }
                    if (scoreTarget(player, 2, 0) == 0) {
                        return 2002;
                    }
                    // Turns back once age reaches 500 while the player is behind the actor, but
                    // only while the player is in group 0x10000.
                    if (age >= 500 && player.posX < posX != isFlipped() && player.stateFlags == 0x10000) {
                        return 2004;
                    }
                } else if (state == 2004) {
                    // Halves velX on each call and ends below 15360. For example, 61440 becomes
                    // 30720, then 15360, then 7680, ending on the third call.
                    velX = velX * 12 / 24;
                    if (Math.abs(velX) < 15360) {
                        return -101;
                    }
                }
                break;

            case 44: {
                if (state == 2000) {
                    if (counters2[0] < this.data[8]) {
                        delayTimer = this.data[7] * 100;
                    } else {
                        delayTimer = -10001;
                    }
                }
                if (state == 2001) {
                    int[] box = getRotatedBox();
                    if (box[2] > 0) {
                        short[] entry = new short[8];
                        Actor drop = registerItem(entry, 44, 2, posX + midpointX(box), posY + midpoint(box), 0);
                        // A failed registration spawns nothing and is not counted.
                        if (drop == null) {
                            break;
                        }
                        counters2[0]++;
                        drop.child = this;
                        drop.velX = randomRange(20480, 61440);
                        drop.velY = -randomRange(128000, 204800);
                        if (randomRange(0, 1) == 0) {
                            drop.velX = -drop.velX;
                        }
                        // Only a positive data[9] scales the launch; 0 or less keeps the default
                        // range.
                        if (this.data[9] > 0) {
                            drop.velY *= this.data[9];
                        }
                    }
                }
                if (state == 2005 || state == 2003 || state == 2004) {
                    velY += scaleByRate(state == 2005 ? 20480 : 163840);
                    // In state 2005 the fall speed is capped at 10240.
                    if (state == 2005 && velY > 10240) {
                        velY = 10240;
                    }
                    if (posY > baseY + 92160) {
                        applyFlagEffects(4);
                    }
                }
                break;
            }

            case 47:
                if (state == 2001) {
                    // Damps both speeds on each call and ends once velY has risen to -1024 or
                    // above. For example, -4096 becomes -3072, -2304, -1728, -1296, then -972,
                    // which ends it.
                    velY = velY * 3 / 4;
                    velX = velX * 7 / 8;
                    if (velY >= -1024) {
                        return -101;
                    }
                }
                break;

            case 48:
                if (animFrame > 0) {
                    updateDelay(true);
                }
                break;

            case 49:
                if (overlaps(player)) {
                    if (isMode(5)) {
                        tryApplyTarget(43778048, 0);
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                        break;
                    }
                    if (state == 2002) {
                        player.handleEvent(this, 2, 0);
                    }
                }
                break;

            case 59:
                if (state == 2000) {
                    if (animFrame > 0) {
                        updateDelay(true);
                    }
                } else {
                    velX = 0;
                    setTilt(0);
                }
                break;

            case 50:
                if (state == 204) {
                    int[] box = getRotatedBox();
                    if (box[2] > 0) {
                        short[] entry = new short[9];
                        int count = 1;
                        if (this.data[8] == 1) {
                            count = 2;
                        }
                        if (this.data[8] == 2) {
                            count = 3;
                        }
                        Actor[] shots = new Actor[3];
                        for (int shot = 0; shot < count; shot++) {
                            shots[shot] = registerItem(entry, 50, 3, posX + midpointX(box), posY + midpoint(box), 0);
                        }

                        switch (count) {
                        default:
                            break;

                        // Three shots: the center one goes straight up at 25600. The side ones go
                        // at 45 degrees with 18099 on each axis, about 25600 divided by the square
                        // root of 2, so all three move at about the same speed.
                        case 3:
                            shots[1].velY = -25600;
                            shots[0].velX = -18099;
                            shots[0].velY = shots[0].velX;
                            shots[2].velX = -shots[0].velX;
                            shots[2].velY = shots[0].velY;
                            break;

                        case 1:
                            shots[0].velY = -25600;
                            break;

                        // Two shots at 60 degrees: -12800 × 1732 / 1000 = -22169, which gives a
                        // speed near 25600, the same as the single shot.
                        case 2:
                            shots[0].velX = -12800;
                            shots[0].velY = shots[0].velX * 1732 / 1000;
                            shots[1].velX = -shots[0].velX;
                            shots[1].velY = shots[0].velY;
                            break;
                        }
                        for (int shot = 0; shot < count; shot++) {
                            shots[shot] = null;
                        }
                    }
                } else if (state == 203) {
                    if (overlaps(player)) {
                        player.handleEvent(this, 2, 0);
                    }
                }
                break;

            case 51:
                if (overlaps(player)) {
                    altMode = true;
                    dangerLine = posY;
                }
                if (GameCanvas.frameCount % 30 == 0) {
                    enqueueEntry(256, id, 31, 0, 0, posX + GameCanvas.randomRange(6144, bounds[2]), posY + bounds[3]);
                }
                break;

            case 52:
                if (player.dirIndex != id) {
                    int speed = counters2[1];
                    int step = GameCanvas.degreesToAngle(1);
                    int angle = counters2[0];
                    int next;
                    // Each call moves the speed one step back toward rest, clipped so that angle
                    // plus speed does not pass 0. For example, angle 3 with slowed -5 gives next
                    // -3, which lands exactly on 0.
                    if (angle > 0 && angle <= Timing.swingLimit) {
                        int slowed = speed - step;
                        int overshoot = angle + slowed;
                        next = slowed - (overshoot >= 0 ? 0 : overshoot);
                    } else if (angle >= -Timing.swingLimit && angle < 0) {
                        int slowed = step + speed;
                        int overshoot = angle + slowed;
                        next = slowed - (overshoot <= 0 ? 0 : overshoot);
                    } else {
                        // Beyond ±swingLimit, or at exactly 0, the swing speed is zeroed.
                        next = 0;
                    }
                    counters2[1] = next;
                }
                // This runs even while the player is attached; speeds within a quarter step go
                // through deadZone.
                counters2[1] = deadZone(counters2[1], GameCanvas.degreesToAngle(1) / 4);
                break;

            case 55:
                if (this.data[11] >= 0 && findItem(this.data[11], false) == null) {
                    applyFlagEffects(2);
                }
                break;

            case 56:
                if (overlaps(player)) {
                    if (isMode(1)) {
                        setState(0, 1002, 0);
                    } else {
                        player.handleEvent(this, 2, 0);
                    }
                }
                if (state == 2002) {
                    if (moveToward(15360, counters2[0], counters2[1])) {
                        return -101;
                    }
                    break;
                }
                if (state == 2004) {
                    if (moveToward(76800, counters2[0], counters2[1])) {
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                        return -101;
                    }
                    if (animationEnded) {
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                    }
                }
                if (state == 40) {
                    if (updateDelay(true)) {
                        if (velX < 0) {
                            setFlipped(false);
                        }
                        if (velX > 0) {
                            setFlipped(true);
                        }
                        return -99;
                    }
                } else {
                    boolean flipped = isFlipped();
                    if (state == 0) {
                        delayTimer = this.data[11] * 100;
                        if (animationEnded && this.data[12] != -2) {
                            if (flipped) {
                                // At animation end in state 0, unless data[12] is -2, the actor is
                                // placed just outside the window: beyond the right edge when
                                // flipped, beyond the left edge otherwise.
                                posX = originX + 163840 - bounds[0];
                            } else {
                                posX = originX - bounds[2];
                            }
                        }
                    }
                }
                break;

            case 60: {
                int elapsed = Math.min(age, this.data[13] * 100);
                if (this.data[7] == 0) {
                    // The motion is linear over data[13]*100 age units, with elapsed capped there.
                    // data[13] must be nonzero because it is a divisor. For example, with data[9]
                    // 10, data[10] 4 and data[13] 2, travel at age 100 is half of toFixed(6).
                    // State 2001 runs from data[9] down to data[10], and state 2003 runs back.
                    int travel = elapsed * GameCanvas.toFixed(this.data[9] - this.data[10]) / (this.data[13] * 100);
                    if (state == 2001) {
                        counters2[1] = GameCanvas.toFixed(this.data[9]) - travel;
                    } else if (state == 2003) {
                        counters2[1] = travel + GameCanvas.toFixed(this.data[10]);
                    } else if (state == 2000) {
                        counters2[1] = GameCanvas.toFixed(this.data[9]);
                    } else if (state == 2002) {
                        counters2[1] = GameCanvas.toFixed(this.data[10]);
                    }
                } else {
                    // Sweeps from +angleOf(data[11]) to -angleOf(data[11]) in state 2001 and back
                    // in state 2003. The full sweep is angleOf(data[11] << 1).
                    int turn = elapsed * GameCanvas.degreesToAngle(this.data[11] << 1) / (this.data[13] * 100);
                    if (state == 2001) {
                        counters2[2] = GameCanvas.degreesToAngle(this.data[11]) - turn;
                    } else if (state == 2003) {
                        counters2[2] = turn + -GameCanvas.degreesToAngle(this.data[11]);
                    } else if (state == 2000) {
                        counters2[2] = GameCanvas.degreesToAngle(this.data[11]);
                    } else if (state == 2002) {
                        counters2[2] = -GameCanvas.degreesToAngle(this.data[11]);
                    }
                }
                break;
            }

            case 61:
                if (overlaps(player)) {
                    // scoreBonus is set while overlapping and is not cleared here.
                    scoreBonus = this.data[9];
                }
                counters2[0] += GameScreen.frameTime;
                break;

            case 63:
                if (draggedActor == this) {
                    if (player.state == 500) {
                        int dx = posX - (player.posX + midpointX(player.bounds));
                        int dy = posY - (player.posY + midpoint(player.bounds));
                        int distance = approxDistance(dx, dy);
                        // Beyond 20480 the player is pulled in. Within it the grab starts, storing
                        // the start angle in counters2[2] and counters2[0], the laps from data[7],
                        // and the radius from the current distance.
                        if (distance >= 20480) {
                            int pull = GameCanvas.divRound(Math.max(40960 - distance, 2560), 40960);
                            player.velX = GameCanvas.scaleRound(dx, pull);
                            player.velY = GameCanvas.scaleRound(dy, pull);
                        } else {
                            player.tryApplyTarget(-1, 0);
                            counters2[2] = GameCanvas.atan2Fixed(-dx, -dy);
                            counters2[0] = counters2[2];
                            counters2[3] = this.data[7];
                            counters2[1] = approxDistance(dx, dy);
                        }
                    } else if (player.state == 501) {
                        if (renderer.sequenceId == 1) {
                            counters2[0] += Timing.spinStep;
                            // Passing a full turn beyond the start angle uses up one lap and
                            // rewinds the angle by one turn, keeping it within a turn of the
                            // start.
                            if (counters2[0] > counters2[2] + GameCanvas.fullTurn) {
                                counters2[3]--;
                                counters2[0] -= GameCanvas.fullTurn;
                            }
                        } else {
                            counters2[0] -= Timing.spinStep;
                            if (counters2[0] < counters2[2] - GameCanvas.fullTurn) {
                                counters2[3]--;
                                counters2[0] += GameCanvas.fullTurn;
                            }
                        }
                        // The player is placed so the center of its bounds sits on the point.
                        setPolarPoint(counters2[1], counters2[0], posX, posY);
                        player.setPosition(Actor.buffer[2], Actor.buffer[3] - midpoint(player.bounds));
                        if (counters2[3] <= 0) {
                            player.tryApplyTarget(-1, 0);
                        }
                        // With data[8] 0, leftHeld or canClimb releases; with data[8] 1, leftHeld
                        // or canDuck does. The | evaluates both sides, which are plain fields.
                        boolean release = (this.data[8] == 0 && (leftHeld || canClimb)) | (this.data[8] == 1 && (leftHeld || canDuck));
                        if (release) {
                            player.setState(0x20000, 207, 0);
                            // The fling adds 20480 along the current angle to the player's speed
                            // and refills the laps.
                            setPolarPoint(20480, counters2[0], 0, 0);
                            player.velX += Actor.buffer[2];
                            player.velY += Actor.buffer[3];
                            counters2[3] = this.data[7];
                        }
                    } else if (player.state == 503) {
                        if (renderer.sequenceId == 1) {
                            counters2[0] += Timing.spinStep << 1;
                        } else {
                            counters2[0] -= Timing.spinStep << 1;
                        }
                        // The radius shrinks by 256 per call while the spin is doubled. At 0 it
                        // stops, and counters[1] drops by one.
                        counters2[1] -= 256;
                        if (counters2[1] <= 0) {
                            counters2[1] = 0;
                            Actor.counters[1]--;
                            player.tryApplyTarget(-1, 0);
                        }
                        setPolarPoint(counters2[1], counters2[0], posX, posY);
                        player.setPosition(Actor.buffer[2], Actor.buffer[3] - midpoint(player.bounds));
                    } else if (!overlaps(player)) {
                        draggedActor = null;
                    }
                }
                break;

            case 64:
                if (state == 2000 || state == 40) {
                    // A negative data[10] ends the actor at once with -100 in states 2000 and 40.
                    if (this.data[10] < 0) {
                        return -100;
                    }
                    if (animationEnded) {
                        return 2001;
                    }
                }
                if (this.data[8] >= 0) {
                    isStunned();
                }
                switch (state) {

                case 2000:
                    if (this.data[8] >= 0) {
                        return 40;
                    }
                    break;

                case 40:
                case 2001:
                    break;

                case 2002:
                    // counters2[4] is a cooldown. Event 13 is sent only after it reaches 0, and
                    // only while the player is not in state 16.
                    if (counters2[4] > 0) {
                        counters2[4]--;
                    }
                    if (player.state != 16 && counters2[4] == 0 && overlapsSprite(player, posX, posY)) {
                        player.handleEvent(this, 13, this.data[9]);
                    }
                    if (animationEnded && this.data[10] == 0) {
                        return -100;
                    }
                    break;

                case 2003:
                    // When counters2[2] reaches 0, the next state comes from attributes after
                    // baseIndex.
                    if (counters2[2] == 0) {
                        return attributes[baseIndex + 1];
                    }
                    break;

                default:
                    break;
                }
                break;

            case 65:
                if (state == 2002) {
                    int[] box = getRotatedBox();
                    if (box[0] != box[2]) {
                        // With flag 2, the shot gets 66 instead of 64 and its vertical speed is
                        // negated.
                        Actor shot = newItem(66, 0, posX + midpointX(box), posY + midpoint(box), hasFlag(2) ? 66 : 64, 8);
                        if (hasFlag(2)) {
                            shot.velY = -shot.velY;
                        }
                        shot.data[7] = this.data[12];
                    }
                }
                break;

            case 66:
                if (state == 2000 && GameCanvas.frameCount % 2 == 0) {
                    // Retargets on even frames only, aiming at the center of the player's bounds,
                    // with a speed of data[7] whole units.
                    int speed = (this.data[7] << 8) * 1 / 1;
                    counters2[0] = GameCanvas.atan2Fixed(player.posX + midpointX(player.bounds) - posX, player.posY + midpoint(player.bounds) - posY);
                    setVelocityPolar(speed, counters2[0]);
                }
                break;

            case 72:
                result = updateIdle();
                break;

            case 76:
                break;

            case 75: {
                boolean flipped = isFlipped();
                int targetY = 0;
                int targetX = 0;
                int speed = 0;
                switch (state) {

                case 2001:
                    // (a + b) << 7 is the midpoint in fixed units. For example, 100 and 300 give
                    // 400 << 7 = 51200, which is 200 << 8.
                    targetX = (this.data[7] + this.data[9]) << 7;
                    targetY = this.data[8] << 8;
                    speed = 12800;
                    // A volley is six shots; state 2013 checks when they are used up.
                    counters2[7] = 6;
                    break;

                case 2002: {
                    int[] box = getRotatedBox();
                    if (box[0] != box[2]) {
                        counters2[7]--;
                        Actor shot = newItem(75, 4, posX + midpointX(box), posY + midpoint(box), isFlipped() ? 1 : 0, 16);
                        if (renderer.frame > renderer.getFrameCount() / 2) {
                            shot.setState(0, 2017, 0);
                        } else {
                            shot.setState(0, 2019, 0);
                        }
                        shot.setFlipped(player.posX < posX);
                        // Shots switch to 2018 or 2020 when the player is mostly level, meaning
                        // the horizontal gap times 4 exceeds the vertical gap.
                        if (Math.abs(player.posX - posX) * 4 > Math.abs(player.posY - posY)) {
                            if (shot.state == 2019) {
                                shot.setState(0, 2020, 0);
                            } else {
                                shot.setState(0, 2018, 0);
                            }
                        }
                        if (shot.state == 2019 || shot.state == 2020) {
                            shot.moveToward(30720, player.posX, player.posY);
                        } else {
                            shot.moveToward(30720, player.posX, player.posY);
                        }
                    }
                    break;
                }

                case 2003:
                    targetX = flipped ? this.data[9] << 8 : this.data[7] << 8;
                    targetY = this.data[8] << 8;
                    speed = 25600;
                    break;

                case 2004:
                    // 23040 is 90 whole units below data[10].
                    targetY = (this.data[10] << 8) + 23040;
                    targetX = flipped ? this.data[7] << 8 : this.data[9] << 8;
                    speed = 76800;
                    break;

                case 2007:
                    // Within 2 whole units of the player's x, speed stays 0 and no move happens.
                    if (Math.abs(player.posX - posX) > 512) {
                        setFlipped(player.posX < posX);
                        targetX = player.posX;
                        targetY = this.data[8] << 8;
                        delayTimer = this.data[12] * 100;
                        speed = 25600;
                    }
                    break;

                case 2008:
                    velY += scaleByRate(81920);
                    break;

                case 2009:
                    targetX = posX;
                    targetY = this.data[10] << 8;
                    speed = 51200;
                    break;

                case 2010:
                    if (posX > this.data[7] << 8 && posX < this.data[9] << 8) {
                        break;
                    }
                    flipDirection();
                    break;

                case 2013:
                    delayTimer = this.data[12] * 100;
                    if (counters2[7] <= 0) {
                        if (child != null) {
                            child.setState(0, 2008, 0);
                        }
                        return 2003;
                    }
                    if (player.stateFlags == 0x20000) {
                        return -100;
                    }
                    break;

                case 2015:
                    if (posX > this.data[7] << 8 && posX < this.data[9] << 8) {
                        break;
                    }
                    flipDirection();
                    break;

                default:
                    break;
                }
                if (speed > 0 && moveToward(speed, targetX, targetY)) {
                    switch (state) {
                    default:
                        break;

                    case 2001:
                        counters2[5] = 2;
                        setState(0, 2013, 0);
                        // age starts one past data[12]*100, the value state 2013 stores in
                        // delayTimer, so age already exceeds that delay.
                        age = this.data[12] * 100 + 1;
                        break;

                    case 2003:
                        return 2016;

                    case 2004:
                        flipDirection();
                        // The cycle is two passes of 2004, counted by counters2[5], then the chase
                        // in 2007. After that, 2009 runs three times, counted by counters2[6],
                        // before returning to 2001.
                        counters2[5]--;
                        if (counters2[5] == 0) {
                            counters2[6] = 3;
                            if (child != null) {
                                child.setState(0, 2008, 0);
                            }
                            return 2007;
                        }
                        return 2003;

                    case 2007:
                        posX = player.posX;
                        velX = 0;
                        velY = 0;
                        break;

                    case 2009:
                        counters2[6]--;
                        if (counters2[6] == 0) {
                            if (child != null) {
                                child.setState(0, 2008, 0);
                            }
                            return 2001;
                        }
                        setFlipped(player.posX < posX);
                        return 2010;
                    }
                }
                break;
            }

            case 77: {
                int left = this.data[7] << 8;
                int targetY = this.data[8] << 8;
                int targetX = this.data[9] << 8;
                boolean flipped = isFlipped();
                int[] box = getRotatedBox();
                if (counters2[11] > 0) {
                    counters2[11]--;
                }
                // dropTicks is kept at 1 or more.
                if (dropTicks == 0) {
                    dropTicks = 1;
                }
                int speed = 0;
                switch (state) {

                case 2002:
                case 2005:
                case 2008:
                    delayTimer = this.data[11] * 100;
                    break;

                case 2004:
                    if (!flipped) {
                        left = targetX;
                    }
                    if (counters2[4] > 0) {
                        counters2[4]--;
                    }
                    if (overlapsSprite(player, posX + midpointX(box), posY + midpoint(box))) {
                        player.handleEvent(this, 13, 1);
                    }
                    targetX = left;
                    speed = 25600;
                    break;

                case 2010:
                    if (box[0] != box[2]) {
                        Actor shot = newItem(66, 0, posX + midpointX(box), posY + midpoint(box), 0, 10);
                        shot.velY = -shot.velY;
                        shot.data[7] = 35;
                        findItem(this.data[12], true);
                    }
                    break;

                case 2011:
                case 2012:
                case 2013:
                    if (flipped) {
                        targetX = left;
                    }
                    speed = 25600;
                    break;

                case 2014:
                    counters2[6] = 2;
                    // The sign of counters2[7] chooses which end to target. Arrival in 2014
                    // negates it, first turning 0 into 1 so the sign really changes.
                    targetX = flipped != (counters2[7] >= 0) ? targetX : left;
                    speed = 25600;
                    break;

                case 2015:
                    counters2[8] = 45;
                    counters2[9] = 0;
                    targetX = (left + targetX) >> 1;
                    speed = 25600;
                    break;

                case 2016:
                    counters2[8] = 45;
                    targetX = (left + targetX) >> 1;
                    speed = 25600;
                    break;

                case 2018:
                case 2019:
                    // Starting from 45 and adding 9 per call, the drop fires on the 11th call, at
                    // 144.
                    counters2[8] += 9;
                    if (counters2[8] > 135) {
                        if (Actor.hitCounter == 0) {
                            startShake(512);
                        }
                        // Every part of the chosen chain is placed at the y of entry data[13],
                        // whichever chain is picked.
                        int groundY = getData(this.data[13])[3] << 8;
                        short partId;
                        if (state == 2018) {
                            partId = this.data[randomRange(0, 2) + 13];
                        } else {
                            partId = this.data[randomRange(0, 2) + 16];
                        }
                        counters2[10] = partId;
                        // Follows each part's data[7] to the next part until findItem returns
                        // null. The chain must end, since a loop of ids would never stop.
                        while (true) {
                            Actor part = findItem(partId, true);
                            if (part == null) {
                                break;
                            }
                            part.tryApplyTarget(-1, 0);
                            part.posY = groundY;
                            part.delayTimer = part.data[8] * 100;
                            partId = part.data[7];
                        }
                        counters2[8] = 45;
                        return state == 2018 ? 2020 : 2021;
                    }
                    break;

                case 2020:
                case 2021: {
                    int partId = counters2[10];
                    boolean moving = false;
                    boolean busy;
                    // Waits until every part in the chain is in state 2000 or 2001, shaking while
                    // any part is moving.
                    while (true) {
                        Actor part = findItem(partId, true);
                        if (part == null) {
                            busy = false;
                            break;
                        }
                        if (part.state == 2006 || part.state == 2007 || part.state == 2002 || part.state == 2003) {
                            moving = true;
                        }
                        if (part.state != 2000 && part.state != 2001) {
                            busy = true;
                            break;
                        }
                        partId = part.data[7];
                    }
                    if (Actor.hitCounter == 0 && moving) {
                        startShake(512);
                    }
                    if (!busy) {
                        return state == 2020 ? 2019 : 2016;
                    }
                    break;
                }

                default:
                    break;
                }
                if (speed > 0 && moveToward(speed, targetX, targetY)) {
                    switch (state) {
                    default:
                        break;

                    case 2002:
                        flipDirection();
                        break;

                    case 2004:
                        counters2[6]--;
                        if (counters2[6] <= 0) {
                            return 2015;
                        }
                        flipDirection();
                        break;

                    case 2011:
                    case 2012:
                    case 2013:
                        flipDirection();
                        break;

                    case 2014:
                        if (counters2[7] == 0) {
                            counters2[7] = 1;
                        }
                        counters2[7] = -counters2[7];
                        flipDirection();
                        return 2002;

                    case 2015:
                        return 2005;

                    case 2016:
                        return 2008;
                    }
                }
                break;
            }

            case 81:
                result = tickBlocked();
                break;

            case 84:
                if (anchor != null && anchor.kind != id) {
                    anchor = this;
                }
                result = updateMove();
                break;

            case 85:
                if (GameScreen.unlockedFlags[this.data[7]] == 1) {
                    facing |= 0x20;
                } else {
                    facing &= ~0x20;
                }
                break;

            case 89:
                result = updateSpawner();
                break;

            case 94:
                result = updateBuild();
                break;

            case 90: {
                int speed = 0;
                int targetX = posX;
                int targetY = 0;
                switch (state) {

                case 2001:
                    // Targets come from the static anchor, which must be set while these states
                    // run.
                    targetY = anchor.data[8] << 8;
                    speed = 25600;
                    break;

                case 2002:
                    // The target is anchor.counters2[11] plus 24 whole units.
                    targetY = (anchor.counters2[11] + 24) << 8;
                    speed = 25600;
                    break;

                case 2003:
                    if (!alarmed) {
                        int index = GameScreen.indexOfItem(anchor.data[19]);
                        if (index >= 0) {
                            if (GameScreen.enemyTypes[index] < 0) {
                                GameScreen.activateTrigger(index);
                            }
                            GameScreen.flags[index] |= 2;
                        }
                    }
                    break;

                case 2008:
                    targetY = anchor.data[8] << 8;
                    speed = 25600;
                    break;

                case 2009:
                    targetY = anchor.counters2[11] << 8;
                    speed = 25600;
                    break;

                default:
                    break;
                }
                if (speed != 0 && moveToward(speed, targetX, targetY)) {
                    switch (state) {
                    default:
                        break;

                    case 2001:
                        return 2002;

                    case 2002:
                        return 2003;

                    case 2008:
                        return 2009;

                    case 2009:
                        return 2000;
                    }
                }
                break;
            }
            case 91: {
                boolean flipped = isFlipped();
                int speed = 0;
                int targetX = 0;
                int targetY = posY;
                switch (state) {

                case 2001:
                    targetX = flipped ? this.data[9] << 8 : this.data[7] << 8;
                    speed = 25600;
                    break;

                case 2002:
                    targetX = flipped ? this.data[7] << 8 : this.data[9] << 8;
                    speed = 76800;
                    break;

                case 2003:
                    targetX = counters2[0] << 8;
                    speed = 76800;
                    break;

                default:
                    break;
                }
                if (speed != 0 && moveToward(speed, targetX, targetY)) {
                    switch (state) {
                    default:
                        break;

                    case 2001:
                        return 2002;

                    case 2002:
                        return 2003;

                    case 2003:
                        return 2000;
                    }
                }
                break;
            }
        }
        if (hasFlag2(1024)) {
            // && binds tighter than ||, so states 3002 and 3004 shake for any kind, while state
            // 2014 shakes only for kind 75.
            boolean shake = kind == 75 && state == 2014 || state == 3002 || state == 3004;
            boolean hurt = stateFlags == 0 && state == 1002 && getFirstByte(counters2[2]) < 50;
            if (shake && GameCanvas.randomRange(0, 2) == 1) {
                startShake(512);
            }
            if (hurt) {
                // The magnitude is a multiple of 512 drawn from randomRange(0, 5), so it can be 0.
                startShake(GameCanvas.randomRange(0, 5) * 512);
            }
        }
        return result;
    }

    /**
     * Maps type to an item type: 0 through 5 stay the same, and 8, 9, 10, 11 become 9, 26, 27, 28.
     * Any other type spawns with -1. The launch values match the coins of kind 11.
     */
    private static Actor spawnBullet(int type, int x, int y) {
        int itemType = -1;
        switch (type) {
        default:
            break;

        case 0:
            itemType = 0;
            break;

        case 1:
            itemType = 1;
            break;

        case 2:
            itemType = 2;
            break;

        case 3:
            itemType = 3;
            break;

        case 4:
            itemType = 4;
            break;

        case 5:
            itemType = 5;
            break;

        case 8:
            itemType = 9;
            break;

        case 9:
            itemType = 26;
            break;

        case 10:
            itemType = 27;
            break;

        case 11:
            itemType = 28;
            break;
        }
        Actor actor = newItem(11, itemType, x, y, 12, 21);
        actor.clearFlag(128);
        actor.setFlag(12);
        actor.velX = randomRange(10240, 25600);
        if (randomRange(0, 1) == 0) {
            actor.velX = -actor.velX;
        }
        actor.velY = -randomRange(71680, 97280);
        return actor;
    }

    public static boolean stateFlag;
    public static boolean modeFlag;
    public static int sharedValue;
    static int pendingCount;
    static boolean pendingFlag;
    static Actor focus;
    public static int x;
    public static int y;
    static int listSize;

    int contactId;
    int prevContactData;
    Actor owner;
    int layer;
    MediaMixer controller;
    Actor target;

    static void updateLogic() {
        // swap the up and down keys while the player is upside down
        if (player.hasFlag(2048)) {
            ACTION_SLIDE = 13;
            KEY_LEFT_CODE = 7;
            KEY_RIGHT_CODE = 9;
            defaultSpeed = 15;
            ACTION_LEFT = 2;
            ACTION_RIGHT = 1;
        } else {
            ACTION_SLIDE = 7;
            KEY_LEFT_CODE = 13;
            KEY_RIGHT_CODE = 15;
            defaultSpeed = 9;
            ACTION_LEFT = 1;
            ACTION_RIGHT = 2;
        }
        // Input is read after the remap so the flip applies within the same frame.
        leftHeld = GameCanvas.isPressed(ACTION_LEFT);
        canJumpB = GameCanvas.isPressed(ACTION_RIGHT);
        canFallA = GameCanvas.isHeld(ACTION_LEFT);
        canFallB = GameCanvas.isHeld(ACTION_RIGHT);
        keyA = GameCanvas.isHeld(ACTION_ROTATE);
        canDuck = GameCanvas.isPressed(ACTION_SLIDE);
        canClimb = GameCanvas.isPressed(defaultSpeed);
        keyDown = GameCanvas.isHeld(ACTION_SLIDE);
        jumpHeld = GameCanvas.isHeld(defaultSpeed);
        fireHeld = GameCanvas.isHeld(3);
        hitWallRight = GameCanvas.isHeld(4);
        abortRequested = GameCanvas.isPressed(5);
        canRoll = GameCanvas.isHeld(5);
        keyB = GameCanvas.isHeld(KEY_LEFT_CODE);
        keyC = GameCanvas.isHeld(KEY_RIGHT_CODE);
        canTurn = GameCanvas.isPressed(KEY_LEFT_CODE);
        canStrike = GameCanvas.isPressed(KEY_RIGHT_CODE);
        updateSpawns();
        // The loop stops at the first actor whose order reaches 10000, so actors after it get no
        // action update.
        for (Actor actor = activeHead; actor != null && actor.depth2 < 10000; actor = actor.nextActive) {
            actor.updateActions();
        }
        altMode = false;
        frameCounter = 0;
        for (Actor actor = activeHead; actor != null; actor = actor.nextActive) {
            // Flag 32768 skips the actor entirely: no pathQueue, position or script update.
            if (actor.hasFlag(32768)) continue;
            // Contacts are resolved only for hasFlag(136) actors without flag 16 and with order
            // below 200.
            if (actor.hasFlag(136) && !actor.hasFlag(16) && actor.depth2 < 200) {
                // Keeps the rect from before any contact resolution this frame.
                System.arraycopy(actor.absBox, 0, tempRect, 0, actor.absBox.length);
                pathQueueSize = 0;
                // The previous contact is saved and the current one reset. A contactId of -1 means
                // no contact yet this frame.
                actor.groupId = actor.contactId;
                actor.prevContactData = actor.flagBits >> 16;
                actor.dragAmount = actor.dirIndex;
                actor.flagBits = 0;
                actor.contactId = -1;
                actor.dirIndex = -1;
                bumpCount = 0;
                boolean repeat;
                // Passes repeat while a contact stops the actor or resolveMove asks for it.
                // bumpCount counts the passes, and pathQueueSize is cleared only once before the
                // first.
                do {
                    // The partner from last frame is resolved first, with its saved high half of
                    // flagBits.
                    if (actor.groupId > 0) {
                        Actor actor2 = findItem(actor.groupId, false);
                        if (actor2 != null) {
                            int priority = actor.getPriority(actor2);
                            if (priority != 0 && actor2 != actor) {
                                actor.checkHit(actor2, priority, actor.prevContactData);
                            }
                        }
                    }
                    // Candidates are taken only up to the first actor in the list whose order
                    // exceeds 100.
                    for (Actor actor2 = activeHead; actor2 != null && actor2.depth2 <= 100; actor2 = actor2.nextActive) {
                        int priority = actor.getPriority(actor2);
                        if (priority != 0 && actor2 != actor) {
                            actor.checkHit(actor2, priority, -1);
                        }
                    }
                    // sweep the contact list forward, then backward
                    int sweep = 0;
                    int step = 1;
                    int index = 0;
                    sweeps:
                    while (true) {
                        if (sweep >= 2) {
                            repeat = false;
                            break;
                        }
                        while (index >= 0 && index < pathQueueSize) {
                            // The arithmetic shift keeps the id from the high half. The low half
                            // holds the flags: 0x8000 marks a line-shape contact, 0x4000 a
                            // tile-grid contact and 0x2000 one passed to resolveMove.
                            int otherId = pathQueue[index] >> 16;
                            int contactFlags = 0xffff & pathQueue[index];
                            Actor actor2 = findItem(otherId, false);
                            if (actor2 == null) {
                                index += step;
                                continue;
                            }
                            boolean solid = true;
                            boolean touching;
                            // Kind 3 counts as touching unless contains holds, and resolveMove
                            // receives it as non-solid.
                            if (actor2.kind != 3) {
                                touching = rectsOverlap(actor.absBox, actor2.absBox);
                            } else {
                                touching = !contains(actor.absBox, actor2.absBox);
                                solid = false;
                            }
                            if (touching) {
                                if ((0x8000 & contactFlags) != 0) {
                                    // For line-shape pathQueue, the low five bits of the entry also
                                    // carry the segment index, so segment indices must stay below
                                    // 32.
                                    int segment = pathQueue[index] & 0x1f;
                                    short shape = actor2.data[7];
                                    int[] lines = GameScreen.pathPoints[shape];
                                    boolean stopped;
                                    segments:
                                    {
                                        if (lines.length >= 4) {
                                            int shapeFlags = GameScreen.shapeFlags[shape];
                                            int hitFlags = 0x8000 | shapeFlags & ~0xf;
                                            // A segment runs between points segment and segment +
                                            // 1 of the flat x,y list. Segment 2 reads lines[4]
                                            // through lines[7], so a shape needs at least 4 values
                                            // for one segment.
                                            int lineIndex = segment << 1;
                                            int lineX1 = lines[lineIndex];
                                            int lineY1 = lines[lineIndex + 1];
                                            int lineX2 = lines[lineIndex + 2];
                                            int lineY2 = lines[lineIndex + 3];
                                            int offsetY = actor.velocityY - actor2.velocityY;
                                            boolean inverted = actor.hasFlag(2048);
                                            // Corners 0 and 1 use bounds[3] and corners 2 and 3 use
                                            // bounds[1]. Even corners use bounds[0] and odd corners use
                                            // bounds[2]. When inverted, 4 - sideY swaps bounds[3] and
                                            // bounds[1].
                                            for (int corner = 0; corner < 4; corner++) {
                                                boolean lower = corner >= 2;
                                                boolean upper = !lower;
                                                int sideX = (corner & 1) << 1;
                                                int sideY = 3 - (corner & 2);
                                                int boxY = inverted ? 4 - sideY : sideY;
                                                boolean leftSide = sideX == 0;
                                                boolean rightSide = !leftSide;
                                                // If the shape has flag 0x10, only corners 0 and 1
                                                // are tested.
                                                if (!lower || (shapeFlags & 0x10) == 0) {
                                                    int fromX = actor.posX + actor.bounds[sideX];
                                                    int fromY = actor.posY + actor.bounds[boxY];
                                                    int toX = fromX + actor.velocityX;
                                                    int toY = fromY + actor.velocityY;
                                                    // The start point is shifted by the other actor's
                                                    // own movement, so the test runs against where the
                                                    // shape is moving to.
                                                    if (actor2.velocityX != 0 || actor2.velocityY != 0) {
                                                        fromX += actor2.velocityX;
                                                        fromY += actor2.velocityY;
                                                    }
                                                    // Kind 52 skips corner 0 and casts the remaining
                                                    // corners from posX instead of a box edge.
                                                    if (actor2.kind == 52) {
                                                        if (corner == 0) {
                                                            continue;
                                                        }
                                                        fromX = actor.posX;
                                                        toX = fromX + actor.velocityX;
                                                    }
                                                    // A result of 1 counts as a hit. GameCanvas.intersectX and
                                                    // intersectY are read immediately after this test as the
                                                    // hit point.
                                                    if (GameScreen.intersectSegments(actor2.posX + lineX1, actor2.posY + lineY1,
                                                            actor2.posX + lineX2, actor2.posY + lineY2, fromX, fromY, toX,
                                                            toY) == 1) {
                                                        // (4 * segment + 2) >> 2 equals segment, so there is
                                                        // one angle per segment. Segment 3 gives (12 + 2) >>
                                                        // 2 = 3. The mask wraps the angle into range only if
                                                        // angleRange is a power of two.
                                                        int angle = GameScreen.segmentAngles[actor2.data[7]][lineIndex + lineIndex + 2 >> 2]
                                                                & GameCanvas.fullTurn - 1;
                                                        int tolerance = GameCanvas.degreesToAngle(20);
                                                        if (lower) {
                                                            tolerance = GameCanvas.degreesToAngle(40);
                                                        }
                                                        // A segment counts as a wall when its angle is
                                                        // within the tolerance of a quarter or three-quarter
                                                        // turn. Lower corners get the wider toAngle(40)
                                                        // tolerance.
                                                        boolean isWall = angle > GameCanvas.quarterTurn - tolerance
                                                                && angle < GameCanvas.quarterTurn + tolerance
                                                                || angle > GameCanvas.threeQuarterTurn - tolerance
                                                                && angle < tolerance + GameCanvas.threeQuarterTurn;
                                                        int wideTolerance = GameCanvas.degreesToAngle(45);
                                                        if (actor2.kind == 52) {
                                                            wideTolerance = GameCanvas.degreesToAngle(60);
                                                        }
                                                        boolean nearWall;
                                                        // nearWall uses a wider band, 45 or 60 for kind 52.
                                                        // It only applies when this shape is not already the
                                                        // actor's recorded contact this pass.
                                                        if (actor.contactId != actor2.id
                                                                && angle >= GameCanvas.quarterTurn - wideTolerance
                                                                && angle <= GameCanvas.quarterTurn + wideTolerance) {
                                                            nearWall = true;
                                                        } else if (actor.contactId != actor2.id
                                                                && angle >= GameCanvas.threeQuarterTurn - wideTolerance
                                                                && angle <= wideTolerance + GameCanvas.threeQuarterTurn) {
                                                            nearWall = true;
                                                        } else {
                                                            nearWall = false;
                                                        }
                                                        if (isWall) {
                                                            int distance = actor.velocityY + fromY - GameCanvas.intersectY;
                                                            int direction = offsetIndex(angle, 0, distance);
                                                            // The move is cut back to the hit point and then
                                                            // continues by the leftover vertical travel along
                                                            // the computed direction.
                                                            actor.velocityX = GameCanvas.intersectX - fromX
                                                                    + GameCanvas.scaleRound(distance, GameCanvas.cosine(direction));
                                                            int backY = GameCanvas.intersectY - fromY;
                                                            actor.velocityY = GameCanvas.scaleRound(distance, GameCanvas.sine(direction)) + backY;
                                                            actor.velocityX += slideOffsetA[corner];
                                                            // The facing flag 1 decides which side bit is set.
                                                            // With flag 1 a left-side corner sets 4 and a
                                                            // right-side corner sets 1. Without it the mapping
                                                            // is reversed.
                                                            if (actor.hasFlag(1) ? !rightSide : !leftSide) {
                                                                hitFlags |= 4;
                                                            } else {
                                                                hitFlags |= 1;
                                                            }
                                                            actor.applyVelocity();
                                                            // If the actor is removed here, the segment test
                                                            // stops and the whole contact pass runs again.
                                                            if (actor.updateClipFromLast()) {
                                                                stopped = true;
                                                                break segments;
                                                            }
                                                            actor.handleInteraction(actor2, 5, hitFlags, lineX2 - lineX1, lineY2 - lineY1,
                                                                    true);
                                                            actor.recordContact(actor2.id, hitFlags, segment);
                                                        } else {
                                                            // Only matters for shapes with flag 0x10. Normally
                                                            // the relative vertical move must point toward the
                                                            // surface: offsetY >= 0, or <= 0 when inverted. Kind
                                                            // 52 accepts offsetY down to -1024 either way.
                                                            boolean ahead = inverted ? offsetY <= 0 : offsetY >= 0;
                                                            if (actor2.kind == 52) {
                                                                ahead = offsetY >= -1024;
                                                            }
                                                            if ((shapeFlags & 0x10) == 0 || ahead) {
                                                                int distance = actor.velocityX + fromX - GameCanvas.intersectX;
                                                                int direction = offsetIndex(angle, distance, 0);
                                                                // Only upper corners keep sliding past the hit
                                                                // point. Lower corners stop exactly at it because
                                                                // distance becomes 0. The 1024 nudge is applied when
                                                                // nearWall is set, or when the slide exceeds 1024 in
                                                                // either direction. Its sign flips when inverted.
                                                                // Upright actors near a wall only get it when velocityY
                                                                // is above 1024.
                                                                if (upper) {
                                                                    if (inverted) {
                                                                        if (nearWall) {
                                                                            distance += GameCanvas.scaleRound(-1024, GameCanvas.sine(direction));
                                                                        } else if (distance > 1024 || distance < -1024) {
                                                                            distance += GameCanvas.scaleRound(-1024, GameCanvas.sine(direction));
                                                                        }
                                                                    } else if (nearWall) {
                                                                        if (1024 < actor.velocityY) {
                                                                            distance += GameCanvas.scaleRound(1024, GameCanvas.sine(direction));
                                                                        }
                                                                    } else if (distance > 1024 || distance < -1024) {
                                                                        distance += GameCanvas.scaleRound(1024, GameCanvas.sine(direction));
                                                                    }
                                                                } else {
                                                                    distance = 0;
                                                                }
                                                                int newMoveX = GameCanvas.intersectX - fromX
                                                                        + GameCanvas.scaleRound(distance, GameCanvas.cosine(direction));
                                                                int backY = GameCanvas.intersectY - fromY;
                                                                int slideY = GameCanvas.scaleRound(distance, GameCanvas.sine(direction)) + backY;
                                                                // Bits 2 and 8 report vertical hits and bits 1 and 4
                                                                // horizontal ones. The tile branch uses the same
                                                                // layout through 1 << side.
                                                                if (upper) {
                                                                    hitFlags |= 8;
                                                                } else {
                                                                    hitFlags |= 2;
                                                                }
                                                                int newMoveY;
                                                                if (inverted) {
                                                                    newMoveY = slideY - slideOffsetB[corner];
                                                                } else {
                                                                    newMoveY = slideY + slideOffsetB[corner];
                                                                }
                                                                // The bounds are offset before handleInteraction, so the
                                                                // callback sees the proposed position. A result of 4
                                                                // rejects the new move and a result of 3 keeps the
                                                                // move but skips the tilt reset.
                                                                actor.updateHitbox(newMoveX, newMoveY);
                                                                int result = actor.handleInteraction(actor2, 5, hitFlags, lineX2 - lineX1,
                                                                        lineY2 - lineY1, true);
                                                                // Tilt is reset only when velY points into the
                                                                // surface that was hit, with the sign reversed for
                                                                // inverted actors.
                                                                if (result != 3 && result != 4) {
                                                                    if (upper) {
                                                                        if (inverted) {
                                                                            if (actor.velY < 0) {
                                                                                actor.setTilt(0);
                                                                            }
                                                                        } else if (actor.velY > 0) {
                                                                            actor.setTilt(0);
                                                                        }
                                                                    } else if (inverted) {
                                                                        if (actor.velY > 0) {
                                                                            actor.setTilt(0);
                                                                        }
                                                                    } else if (actor.velY < 0) {
                                                                        actor.setTilt(0);
                                                                    }
                                                                }
                                                                if (result != 4) {
                                                                    actor.velocityX = newMoveX;
                                                                    actor.velocityY = newMoveY;
                                                                    // Motion from actor2 is taken over only on an
                                                                    // upper-corner hit against a shape with flag2 32. It
                                                                    // happens at most once, because afterwards contactId
                                                                    // matches actor2.
                                                                    if (upper && actor2.hasFlag2(32) && actor.contactId != actor2.id) {
                                                                        actor.applyMotionFrom(actor2);
                                                                    }
                                                                    actor.applyVelocity();
                                                                    actor.recordContact(actor2.id, hitFlags, segment);
                                                                    // actor2 is told about the push with code 9 unless
                                                                    // it is kind 2 or the actor has no pending move.
                                                                    if (actor2.kind != 2 && actor.hasPendingMove()) {
                                                                        actor2.handleInteraction(actor, 9, 0, angle, 0, true);
                                                                    }
                                                                    if (actor.updateClipFromLast()) {
                                                                        stopped = true;
                                                                        break segments;
                                                                    }
                                                                }
                                                                // Velocity is applied again here whether or not
                                                                // handleInteraction accepted the move.
                                                                actor.applyVelocity();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        stopped = false;
                                    }
                                    if (stopped) {
                                        repeat = true;
                                        break sweeps;
                                    }
                                } else if ((contactFlags & 0x4000) != 0) {
                                    int sides = 0;
                                    int sideX;
                                    // The leading edges follow the move direction. Moving right
                                    // and down gives sideX 2 and sideY 3, stepX and stepY +1, and
                                    // bias 1 on both axes. A zero velocityX while mirrored picks the
                                    // left edge.
                                    if (actor.velocityX >= 0) {
                                        sideX = 2;
                                    } else {
                                        sideX = 0;
                                    }
                                    int sideY;
                                    if (actor.velocityY >= 0) {
                                        sideY = 3;
                                    } else {
                                        sideY = 1;
                                    }
                                    if (actor.velocityX == 0 && actor.hasFlag(1)) {
                                        sideX = 0;
                                    }
                                    int biasX = sideX >> 1;
                                    int biasY = sideY >> 1;
                                    int startX = GameCanvas.roundShift(actor.posX + actor.bounds[sideX] - offsetSteps[sideX] * 127)
                                            - biasX;
                                    int startY = GameCanvas.roundShift(actor.posY + actor.bounds[sideY] - offsetSteps[sideY] * 127)
                                            - biasY;
                                    int farX = GameCanvas.roundShift(actor.posX + actor.bounds[2 - sideX]
                                            - offsetSteps[2 - sideX] * 127) - 1 + biasX;
                                    int farY = GameCanvas.roundShift(actor.posY + actor.bounds[4 - sideY]
                                            - offsetSteps[4 - sideY] * 127) - 1 + biasY;
                                    int endX = GameCanvas.roundShift(actor.absBox[sideX] - offsetSteps[sideX] * 127) - biasX;
                                    int endY = GameCanvas.roundShift(actor.absBox[sideY] - offsetSteps[sideY] * 127) - biasY;
                                    int startColumn = cellIndexX(startX);
                                    int column = cellIndexX(farX);
                                    int endColumn = cellIndexX(endX);
                                    int startRow = cellIndexY(startY);
                                    int farRow = cellIndexY(farY);
                                    int endRow = cellIndexY(endY);
                                    int stepX = sideX - 1;
                                    int stepY = sideY - 2;
                                    int newMoveX = actor.velocityX;
                                    int newMoveY = actor.velocityY;
                                    // When start and end share a row, the first column is skipped
                                    // and every column is checked for horizontal hits. Otherwise
                                    // horizontal checks begin one column past the start.
                                    boolean checkColumn = startRow == endRow;
                                    if (checkColumn) {
                                        column = startColumn + stepX;
                                    }
                                    int stopColumn = endColumn + stepX;
                                    int stopRow = endRow + stepY;
                                    // The column step is turned to point at stopColumn so the
                                    // outer loop can reach it.
                                    if ((stopColumn - column) * stepX < 0) {
                                        stepX = -stepX;
                                    }
                                    int iterations = 0;
                                    while (column != stopColumn) {
                                        if (!checkColumn) {
                                            checkColumn = column == startColumn + stepX;
                                        }
                                        int row = checkColumn ? farRow : startRow + stepY;
                                        boolean checkRow = !checkColumn;
                                        while (row != stopRow) {
                                            iterations++;
                                            if (!checkRow) {
                                                checkRow = row == startRow + stepY;
                                            }
                                            int cell = getCellWeight(column, row);
                                            // Normally only a weight of 0 is solid. In
                                            // collisionMode 2, weights 0 through 8 count as solid.
                                            boolean solidCell = cell == 0;
                                            if (GameScreen.tileStyle == 2) {
                                                solidCell = cell >= 0 && cell < 9;
                                            }
                                            // A row hit snaps the leading y edge to the tile
                                            // boundary. Tiles are 24 pixels, converted with
                                            // toFixed. It also limits later columns to rows before
                                            // the one just past the hit.
                                            if (checkRow && solidCell) {
                                                newMoveY = GameCanvas.toFixed((tileOffsetX[sideY] + row) * 24 + offsetSteps[sideY])
                                                        - (actor.posY + actor.bounds[sideY]);
                                                stopRow = row + stepY;
                                                sides |= 1 << sideY;
                                                break;
                                            }
                                            if (checkColumn && solidCell) {
                                                newMoveX = GameCanvas.toFixed((tileOffsetX[sideX] + column) * 24 + offsetSteps[sideX])
                                                        - (actor.posX + actor.bounds[sideX]);
                                                sides |= 1 << sideX;
                                                // This ensures the increment after the break lands
                                                // on stopColumn and ends the column walk.
                                                column = stopColumn - stepX;
                                                break;
                                            }
                                            row += stepY;
                                            // The walk stops after 100 checked cells, which bounds
                                            // both loops whatever the step directions.
                                            if (iterations > 100) {
                                                break;
                                            }
                                        }
                                        column += stepX;
                                        if (iterations > 100) {
                                            break;
                                        }
                                    }
                                    if (sides != 0) {
                                        actor.updateHitbox(newMoveX, newMoveY);
                                        // 0x4000 marks the result as a tile contact, matching the
                                        // entry flag. Vertical sides (0xa) reset the tilt unless
                                        // the result is 3 or 4.
                                        int result = actor.handleInteraction(actor2, 5, sides | 0x4000, 0, 0, true);
                                        if (result != 4) {
                                            actor.velocityX = newMoveX;
                                            actor.velocityY = newMoveY;
                                        }
                                        actor.applyVelocity();
                                        if ((sides & 0xa) != 0 && result != 3 && result != 4) {
                                            actor.setTilt(0);
                                        }
                                        actor.recordContact(actor2.id, sides | 0x4000, 0);
                                    }
                                } else if ((contactFlags & 0x2000) != 0 && actor.resolveMove(actor2, contactFlags, solid, true)) {
                                    repeat = true;
                                    break sweeps;
                                }
                            }
                            index += step;
                        }
                        sweep++;
                        step *= -1;
                        // The forward sweep exits with index equal to pathQueueSize, so stepping
                        // back one starts the backward sweep on the last entry.
                        index--;
                    }
                    bumpCount++;
                } while (repeat);
            }
            actor.move();
            scripting:
            if (!actor.hasFlag(65536)) {
                // Flag 65536 skips all scripting. The checks that turn the player still run.
                boolean triggered = actor.isCursorIdle();
                int condition = actor.delayTimer;
                boolean timerDone = false;
                if (actor.baseIndex >= 0 && actor.attributes != null) {
                    // A condition between -9999 and 0 counts triggered frames down instead of
                    // adding frameTicks. With condition -3 and a timer of 0, it fires on the third
                    // triggered frame.
                    if (condition < 0 && actor.delayTimer > -9999 && actor.delayTimer != -10001) {
                        if (triggered && actor.delayTimer > -9999) {
                            actor.age--;
                        }
                    } else {
                        actor.age += GameScreen.frameTime;
                    }
                    // chooseFrame sees the raw trigger before the condition rules below replace it.
                    // Script flag 0x200 suppresses the call.
                    if (triggered && (actor.attributes[actor.baseIndex + 6] & 0x200) == 0) {
                        actor.chooseFrame(0, false);
                    }
                    // Flag 0x800 overrides everything else: the script fires whenever
                    // delayTimer differs from GameCanvas.activeEvent. A condition of -10000 keeps
                    // the raw trigger.
                    if ((actor.attributes[actor.baseIndex + 6] & 0x800) != 0) {
                        triggered = actor.delayTimer != GameCanvas.activeEvent;
                    } else if (condition != -10000) {
                        if (condition != -10001 && actor.delayTimer > -9999) {
                            if (condition >= 0) {
                                // A non-negative condition is a tick threshold. Before it is
                                // reached the script never fires. Once it is reached it fires
                                // every frame, or with flag 0x4000 only on frames that were also
                                // triggered.
                                if (actor.age >= condition) {
                                    timerDone = true;
                                    if ((actor.attributes[actor.baseIndex + 6] & 0x4000) == 0) {
                                        triggered = timerDone;
                                    }
                                } else {
                                    triggered = timerDone;
                                }
                            } else {
                                triggered = actor.age <= condition;
                            }
                        } else if (actor.delayTimer == -10003) {
                            triggered = actor.overlaps(player);
                        } else if (actor.delayTimer == -10004) {
                            triggered = !actor.overlaps(player);
                        } else if (actor.delayTimer == -10005) {
                            triggered = actor.overlaps(base);
                        } else if (actor.delayTimer == -10006) {
                            triggered = !actor.overlaps(base) && (actor.velX != 0 || actor.velY != 0)
                                    && !GameCanvas.sameSign(actor.velX - base.velX,
                                            base.posX + 81920 - actor.posX);
                        } else if (actor.delayTimer == -10009) {
                            triggered = actor.velY >= 0;
                        } else if (actor.delayTimer == -10012) {
                            triggered = isInView(actor.posX, actor.posY);
                        } else if (actor.delayTimer == -10013) {
                            triggered = !isInView(actor.posX, actor.posY);
                        } else {
                            triggered = actor.delayTimer == -10014 && player.dirIndex != actor.id;
                        }
                    }
                    // update may move baseIndex. A change, or -102, ends scripting for this
                    // frame. -100 forces no trigger, -101 forces one, -99 leaves it, and any other
                    // value becomes nextState.
                    int baseIndex = actor.baseIndex;
                    int scriptFlags = actor.attributes[actor.baseIndex + 6];
                    if ((scriptFlags & 1) == 0) {
                        int outcome = actor.update(triggered);
                        if (baseIndex != actor.baseIndex || outcome == -102) {
                            break scripting;
                        }
                        if (outcome == -100) {
                            triggered = false;
                        } else if (outcome == -101) {
                            triggered = true;
                        } else if (outcome != -99) {
                            actor.nextState = outcome;
                            triggered = true;
                        }
                    }
                    // With flag 0x80, data[7] and data[9] bound posX >> 8 whenever they
                    // differ. Leaving that span while moving outward deactivates the actor, except
                    // under condition -10011, where it triggers instead.
                    if ((scriptFlags & 0x80) != 0 && actor.data[9] != actor.data[7]
                            && (actor.velX < 0 && actor.posX >> 8 < actor.data[7]
                            || actor.velX > 0 && actor.posX >> 8 > actor.data[9])) {
                        if (actor.delayTimer != -10011) {
                            actor.deactivate();
                            break scripting;
                        }
                        triggered = true;
                    }
                    if (triggered) {
                        if ((scriptFlags & 4) != 0) {
                            actor.setFlipped(!actor.hasFlag(1));
                        }
                        int stepFlags = actor.attributes[actor.baseIndex + 2];
                        int animation = actor.stateFlags;
                        boolean started;
                        if (actor.altTable != null) {
                            if (actor.nextState != -1) {
                                started = actor.tryApplyTarget(-1, 0);
                            } else {
                                // Sequence entries come in pairs, and altIndex always points at
                                // the first word of a pair. A marker word ends the current run.
                                actor.altIndex += 2;
                                if (actor.altIndex < actor.altTable.length
                                        && (actor.altTable[actor.altIndex] & ~0xff) != -285217280) {
                                    started = actor.tryApplyTarget(actor.altTable[actor.altIndex + 0], 0);
                                } else {
                                    int found = -1;
                                    int length = actor.altTable.length;
                                    // The second word of the current run's marker names the next
                                    // run. -1 restarts the current run.
                                    int nextId = actor.altTable[actor.sequenceIndex + 1];
                                    if (nextId != -1) {
                                        while (true) {
                                            if (++found >= length) {
                                                found = -1;
                                                break;
                                            }
                                            if ((actor.altTable[found] & ~0xff) == -285217280) {
                                                if ((actor.altTable[found] & 0xff) == nextId) {
                                                    break;
                                                }
                                                found += 2;
                                            } else {
                                                found += 2;
                                            }
                                        }
                                    } else {
                                        found = actor.sequenceIndex;
                                    }
                                    // No run with that id was found, so nothing starts.
                                    if (found < 0) {
                                        new StringBuffer("Can't found sequence id ").append(nextId);
                                        started = false;
                                    } else {
                                        // sequenceIndex stays on the marker, and playback starts
                                        // at the pair after it.
                                        actor.sequenceIndex = found;
                                        found += 2;
                                        actor.altIndex = found;
                                        started = actor.tryApplyTarget(actor.altTable[actor.altIndex + 0], 0);
                                    }
                                }
                            }
                        } else {
                            int action = -1;
                            int mode = 0;
                            // With flag 8 the script plays auxCode in place of the default.
                            if ((scriptFlags & 8) != 0) {
                                action = actor.auxCode;
                                mode = 805306368;
                            }
                            started = actor.tryApplyTarget(action, mode);
                        }
                        // The animation is reset only if the new action started, the previous
                        // animation was 43646976, and bit 1 of the step word is set.
                        if (started && animation == 43646976 && (stepFlags & 1) != 0) {
                            actor.resetAnimation(0);
                        }
                    }
                    // Flag 0x10 applies gravity unless the actor has flag 4. Under condition
                    // -10009 the next action starts as soon as velY is no longer negative.
                    if ((scriptFlags & 0x10) != 0 && !actor.hasFlag(4)) {
                        actor.addTilt(737280);
                        if (actor.delayTimer == -10009 && actor.velY >= 0) {
                            actor.tryApplyTarget(-1, 0);
                        }
                    }
                    // With flag 0x400 the gravity sign follows the 2048 flag: positive when it is
                    // set, negative otherwise.
                    if ((scriptFlags & 0x400) != 0) {
                        if (actor.hasFlag(2048)) {
                            actor.addTilt(737280);
                        } else {
                            actor.addTilt(-737280);
                        }
                    }
                } else {
                    // Actors without a script, or with a negative baseIndex, still update each
                    // frame, never triggered.
                    actor.update(false);
                }
            }
            // turn the player toward visible actors level with it
            if (GameScreen.autoFaceEnabled() && (actor.kind == 21 || actor.hasFlag2(1025) && !actor.hasFlag2(512))
                    && actor.kind != 89 && actor.kind != 90 && actor.kind != 91 && actor.kind != 77
                    && actor.posY + actor.bounds[1] < player.posY + player.bounds[3]
                    && actor.posY + actor.bounds[3] > player.posY + player.bounds[1]) {
                if (actor.kind == 72 && actor.state != 3010) {
                    return;
                }
                // The visibility box is widened by viewMargin on every side before the screen
                // test.
                int[] bounds = actor.toWorldBox(actor.bounds);
                bounds[0] -= GameScreen.viewMargin;
                bounds[1] -= GameScreen.viewMargin;
                bounds[2] += GameScreen.viewMargin;
                bounds[3] += GameScreen.viewMargin;
                if (GameScreen.isOnScreen(bounds[0], bounds[1], bounds[2], bounds[3])) {
                    // Flag 1 is cleared when the actor is to the right of the player and set when
                    // it is to the left. Equal posX leaves it unchanged.
                    if (player.hasFlag(1) && actor.posX > player.posX) {
                        player.clearFlag(1);
                    } else if (!player.hasFlag(1) && actor.posX < player.posX) {
                        player.setFlag(1);
                    }
                }
            }
        }
    }

    public static int[][] grid;

    public static int globalState;
    public static boolean locked;
    public static int timer;
    static Actor tracked;
    static Actor current;
    static Actor selected;
    static Actor carried;
    public static int score;
    static int[] tempBox = new int[4];
    int lastPriority;
    int actionPriority;

    // Draws an alternating dark/white line in 5 pixel segments between two world points.
    private static void drawDashedLine(int fromX, int fromY, int toX, int toY) {
        int startX = GameCanvas.roundShift(fromX - originX);
        int startY = GameCanvas.roundShift(fromY - baseY);
        int endX = GameCanvas.roundShift(toX - originX);
        int endY = GameCanvas.roundShift(toY - baseY);
        int length = GameCanvas.log2Fixed((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        // Steps are 16.16 fixed point; the >>15 then +1>>1 below rounds each point to the nearest
        // pixel.
        long stepX = ((long) (endX - startX) << 16) / length;
        long stepY = ((long) (endY - startY) << 16) / length;
        int dark = 0;
        int prevX = startX;
        int distance = 5;
        int prevY = startY;
        while (distance <= length) {
            int x = (int) (startX + ((distance * stepX >> 15) + 1L >> 1));
            int y = (int) (startY + ((distance * stepY >> 15) + 1L >> 1));
            if (dark != 0) {
                GameCanvas.setColor(2236962);
            } else {
                GameCanvas.setColor(16777215);
            }
            if (dark == 0) {
                dark = 1;
            } else {
                dark = 0;
            }
            GameCanvas.drawLine(prevX, prevY, x, y);
            if (distance == length) {
                break;
            }
            distance += 5;
            // The last segment is clamped to length so the line always ends exactly on the end
            // point.
            if (distance > length) {
                prevY = y;
                prevX = x;
                distance = length;
                continue;
            }
            prevX = x;
            prevY = y;
        }
    }

    private boolean checkHit(Actor other, int eventFlags, int part) {
        boolean hit = true;
        int index = 0;
        // Type 3 boxes count as hit when this box is not fully enclosed by them; all other types
        // need only an overlap.
        if (other.kind != 3 ? rectsOverlap(absBox, other.absBox) : !contains(absBox, other.absBox)) {
            if (other.hasFlag2(2)) {
                Actor attacker;
                // The actor with attribute 2 becomes the attacker and the other one the target;
                // when both have it, this actor attacks.
                if (hasFlag2(2)) {
                    attacker = this;
                } else {
                    attacker = other;
                    other = this;
                }
                if (part == -1) {
                    int[] box = other.absBox;
                    short table = attacker.data[7];
                    // The parts table holds two leading entries then pairs, so a length of 10
                    // gives 4 parts.
                    int count = GameScreen.pathPoints[table].length - 2 >> 1;
                    hit = false;
                    for (; index < count; index++) {
                        // |= keeps testing every part even after one has hit.
                        hit |= overlapsFrame(box, attacker, index);
                    }
                } else {
                    hit = overlapsFrame(other.absBox, attacker, part);
                }
            } else if (other.kind == 19) {
                // Events carry the other actor's id in the high 16 bits; these cases still report
                // a hit.
                addPathIndex(other.id << 16 | 0x4000);
            } else {
                addPathIndex(other.id << 16 | 0x2000 | eventFlags);
            }
        } else {
            hit = false;
        }
        return hit;
    }

    /**
     * Returns the shared tempBox, which the next call overwrites; copy it if it must be kept.
     */
    private int[] toWorldBox(int[] box) {
        int left = box[0];
        int right = box[2];
        tempBox[0] = left + posX;
        tempBox[1] = posY + box[1];
        tempBox[2] = right + posX;
        tempBox[3] = posY + box[3];
        return tempBox;
    }

    public static int getMode() {
        return clock;
    }

    private static int probeTopEdge(int[] box) {
        return probeLine(box[0], box[1], box[2], box[1], -1);
    }

    // Builds the world absBox, stretched by the movement about to be made.
    private void updateHitbox(int dx, int dy) {
        int xIndex = 2;
        int yIndex = 1;
        if (bounds[2] - bounds[0] != 0 && bounds[3] - bounds[1] != 0) {
            absBox[0] = bounds[0] + posX;
            absBox[1] = bounds[1] + posY;
            absBox[2] = bounds[2] + posX;
            absBox[3] = bounds[3] + posY;
            // Only the leading edge is stretched: dx 0 or more moves the right edge, dy 0 or more
            // the bottom. With bounds 0..10 at posX 100 and dx -5 the box spans 95..110.
            if (dx < 0) {
                xIndex = 0;
            }
            if (dy >= 0) {
                yIndex = 3;
            }
            absBox[xIndex] += dx;
            absBox[yIndex] += dy;
            // Type 3 also moves the opposite edges, so its box is shifted rather than stretched.
            if (kind == 3) {
                absBox[2 - xIndex] += dx;
                absBox[4 - yIndex] += dy;
            }
        } else {
            // Zero-width or zero-height bounds give an empty box at the origin.
            absBox[0] = 0;
            absBox[1] = 0;
            absBox[2] = 0;
            absBox[3] = 0;
        }
    }

    // Draws the current frame dissolving in or out with a jittering, fading edge.
    private void drawDissolve(int x, int y, int padding, int speed) {
        clearFlag(128);
        int reverse;
        // Bit 2 of counters2[4] runs the dissolve backwards (shrinking progress); bit 1 picks the sweep
        // from the right edge instead of the left.
        if ((counters2[4] & 2) != 0) {
            reverse = 1;
        } else {
            reverse = 0;
        }
        if (hasStateFlag(1)) {
            if (kind != 1 && kind != 95) {
                try {
                    GameScreen.showMessage(GameCanvas.stringAt(199), 320, 100);
                } catch (Exception e) {}
                if (toBytes(counters2[2])[1] >= 50) {
                    tryApplyTarget(43778048, 0);
                } else {
                    counters2[2] = packInt(counters2[2], 1, toBytes(counters2[2])[1], 1);
                }
            } else if (reverse == 0) {
                // The finished-state branch differs by type: types 1 and 95 either set flag 32
                // (forward) or keep playing the animator at the actor's screen position (reverse);
                // every other type shows message 199 and bumps component 1 of counters2[2], triggering
                // once it reaches 50.
                setFlag(32);
            } else {
                renderer.setPosition(GameCanvas.roundShift(x - originX), GameCanvas.roundShift(y - baseY));
                renderer.draw();
            }
        } else {
            int progress = counters2[1];
            int anim = renderer.sequenceId;
            int frame = renderer.frame;
            Image image = renderTileImage(sprite, anim, frame, facing);
            int width = image.getWidth() + padding;
            int height = image.getHeight();
            int[] source = new int[width * height];
            // Source rows are widened by padding, with the image centred, so the horizontal jitter
            // can read beside the frame.
            image.getRGB(source, padding >> 1, width, 0, 0, width - padding, height);
            // The buffer is width rows taller than the frame so dissolving pixels can be lifted up
            // to width rows; drawY is moved up by width to keep the frame in place.
            int[] pixels = new int[(height + width) * width];
            // A reverse dissolve with no progress yet starts from the fully dissolved end,
            // 2*width.
            if (reverse != 0 && progress <= 0) {
                progress = width + width;
            }
            int[] frameBounds = new int[4];
            sprite.getSequenceFrameBounds(frameBounds, anim, frame, 0, 0, facing & 3);
            int drawX = GameCanvas.roundShift(x - originX) + frameBounds[0] - (padding >> 1);
            int drawY = GameCanvas.roundShift(y - baseY) + frameBounds[1] - width;
            int offsetY = 0;
            int jitter = 0;
            int jitterUp = 1;
            int shiftX = 0;
            // Alpha of dissolving pixels falls from 200 to 0 as progress runs 0..2*width, e.g.
            // width 40 and progress 40 give alpha 100.
            int fadeMask = 200 - progress * 200 / (width + width) << 24 | 0xffffff;
            if ((counters2[4] & 1) == 0) {
                for (int col = 0; col < width; col++) {
                    for (int row = 0; row < height; row++) {
                        if (col < progress) {
                            if (progress - col < width) {
                                offsetY = width - (progress - col);
                            } else if (row == 0) {
                                shiftX--;
                            }
                            if (offsetY != 0) {
                                if (col == 0) {
                                    // Each row restarts the jitter at a random 0..10; it then
                                    // walks by one per pixel and reverses direction on reaching
                                    // ±10.
                                    jitter = GameCanvas.randomRange(0, 10);
                                }
                                if (jitter < 10 && jitter > -10) {
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                } else {
                                    if (jitterUp != 0) {
                                        jitterUp = 0;
                                    } else {
                                        jitterUp = 1;
                                    }
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                }
                                if (col + jitter < width && col + jitter >= 0) {
                                    // The key colour -65281 becomes 0 so it stays fully
                                    // transparent.
                                    pixels[col + (row + offsetY) * width] = source[col + jitter + row * width] == -65281 ? 0
                                            : source[col + jitter + row * width] & fadeMask;
                                }
                            }
                        } else {
                            pixels[col + (row + width) * width] = source[row * width + col] == -65281 ? 0
                                    : source[row * width + col];
                        }
                    }
                }
            } else {
                for (int col = width - 1; col >= 0; col--) {
                    for (int row = 0; row < height; row++) {
                        if (col > width - progress) {
                            if (col - (width - progress) < width) {
                                offsetY = width - (col - (width - progress));
                            }
                            if (offsetY != 0) {
                                if (col == width - 1) {
                                    jitter = GameCanvas.randomRange(0, 10);
                                }
                                if (jitter < 10 && jitter > -10) {
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                } else {
                                    if (jitterUp != 0) {
                                        jitterUp = 0;
                                    } else {
                                        jitterUp = 1;
                                    }
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                }
                                if (col + jitter < width && col + jitter >= 0) {
                                    pixels[col + (row + offsetY) * width] = source[col + jitter + row * width] == -65281 ? 0
                                            : source[col + jitter + row * width] & fadeMask;
                                }
                            } else if (row == 0) {
                                shiftX++;
                            }
                        } else {
                            pixels[col + (row + width) * width] = source[row * width + col] == -65281 ? 0
                                    : source[row * width + col];
                        }
                    }
                }
            }
            int nextProgress;
            if (reverse == 0) {
                if (progress < width + width) {
                    // Past the halfway point progress advances by 2*speed per frame instead of
                    // speed, so the tail of the dissolve runs faster.
                    nextProgress = (progress > width ? progress + speed : progress) + speed;
                } else {
                    nextProgress = 0;
                    clearStateFlag(1);
                }
            } else {
                nextProgress = (progress <= width ? progress - speed : progress) - speed;
                if (nextProgress <= 0) {
                    nextProgress = 0;
                    clearStateFlag(1);
                }
            }
            // While paused the frame is still drawn but progress is not stored, so the dissolve
            // holds still.
            if (!GameScreen.paused) {
                counters2[1] = nextProgress;
            }
            GameCanvas.drawPixels(pixels, 0, width, drawX + shiftX, drawY, width, height + width, true);
        }
    }

    // True unless an effect of kind 256 with the same owner, sprite and animation is running.
    private static boolean isEffectFree(int ownerId, int spriteIndex, int anim) {
        boolean free = false;
        if (entryCount > 0) {
            int index = 0;
            while (true) {
                if (index >= entryCount) {
                    index = -1;
                    break;
                }
                // Effect rows hold kind and flags, owner, sprite, animation, frame, x, y and
                // elapsed time.
                if (256 == (boundsTable[index][0] & 0xffff00) && boundsTable[index][1] == ownerId
                        && boundsTable[index][2] == spriteIndex && boundsTable[index][3] == anim) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                return free;
            }
        }
        return true;
    }

    private boolean overlaps(Actor other) {
        boolean result = false;
        if (bounds[2] - bounds[0] != 0 && other.bounds[2] - other.bounds[0] != 0) {
            int dx = other.posX - posX;
            int dy = other.posY - posY;
            // The other box is shifted into this actor's frame by the position difference;
            // zero-width bounds never overlap.
            if (bounds[2] >= other.bounds[0] + dx && bounds[0] <= dx + other.bounds[2]
                    && bounds[3] >= other.bounds[1] + dy && bounds[1] <= dy + other.bounds[3]) {
                result = true;
            }
        }
        return result;
    }

    // Counts down the wait timer kept in counters2[14]; the actor is halted while waiting.
    private boolean updateDelay(boolean force) {
        // Returns false while the countdown runs or when not waiting, and true once a wait
        // finishes or has no delay.
        boolean result = true;
        boolean waiting;
        // A wait is entered when a delay is running or condition 6 holds.
        if (counters2[14] == 0 && !checkCondition(6, force)) {
            waiting = false;
        } else {
            waiting = true;
        }
        if (!waiting) {
            short[] template = getData(animFrame);
            if (template != null) {
                short[] linked = getData(template[11]);
                // A linked template lacking flag 0x2000 also forces the wait.
                if (linked != null && (linked[4] & 0x2000) == 0) {
                    waiting = true;
                }
            }
        }
        if (waiting) {
            velX = 0;
            velY = 0;
            if (counters2[14] == 0) {
                short[] template = getData(animFrame);
                if (template != null) {
                    // The delay is stored in hundreds, so a template value of 5 waits 500.
                    counters2[14] = template[10] * 100;
                    if (counters2[14] == 0) {
                        return result;
                    }
                    return false;
                }
            } else {
                counters2[14] -= GameScreen.frameTime;
                if (counters2[14] > 0) {
                    return false;
                }
                counters2[14] = 0;
            }
        } else {
            counters2[14] = 0;
        }
        result = waiting;
        return result;
    }

    public static short[] getData(int key) {
        // Keys of 0 or less give null without a lookup.
        return key > 0 ? (short[]) GameScreen.entryCache.get(new Integer(key)) : null;
    }

    private void setVelocityPolar(int speed, int angle) {
        velX = GameCanvas.scaleRound(speed, GameCanvas.cosine(angle));
        setTilt(GameCanvas.scaleRound(speed, GameCanvas.sine(angle)));
    }

    private void requestAction(int priority, int action, int param) {
        int flags = lookupActionFlags(action);
        // An action with any of bits 0xe000 and bit 8 takes the new priority at once.
        if ((0xe000 & flags) != 0 && (flags & 8) != 0) {
            this.actionPriority = priority;
            setAction(flags);
            setActionParam(param);
        } else if (this.actionPriority <= 0) {
            setAction(flags);
            setActionParam(param);
        } else {
            setAction(flags & 0xf);
        }
        lastPriority = priority;
    }

    private void setUpsideDown(boolean flipped) {
        if (hasFlag(2) != flipped) {
            // The position is moved by the top or bottom bound before flipping so the bounds
            // refresh around the shifted anchor.
            if (flipped) {
                setPosition(posX, posY + bounds[1]);
                setFlag(2);
            } else {
                setPosition(posX, posY + bounds[3]);
                clearFlag(2);
            }
            updateBounds();
        }
    }

    // Removes the tiles under the box and, for tile style 2, rebuilds the edges around them.
    private static void clearTiles(int[] box) {
        if (box[2] - box[0] != 0 && box[3] - box[1] != 0) {
            int left = GameCanvas.roundShift(box[0] - 127);
            int top = GameCanvas.roundShift(box[1] - 127);
            int right = GameCanvas.roundShift(box[2] + 127);
            int bottom = GameCanvas.roundShift(box[3] + 127);
            int firstCol = cellIndexX(left);
            int firstRow = cellIndexY(top);
            int lastCol = cellIndexX(right);
            int lastRow = cellIndexY(bottom);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    int tile = getCellWeight(col, row);
                    boolean clear = tile == 0;
                    // Tile style 2 clears every tile in 0..8; other styles clear only tile 0.
                    if (GameScreen.tileStyle == 2) {
                        clear = tile >= 0 && tile < 9;
                    }
                    if (clear) {
                        setTile(col, row, -1);
                        // Each cleared tile spawns effect kind 256 at its 24-pixel tile corner.
                        enqueueEntry(256, -1, 3, 4, 0, GameCanvas.toFixed(col * 24), GameCanvas.toFixed(row * 24));
                    }
                }
            }
            // Edges are rebuilt one tile beyond the cleared area because those neighbours lose a
            // side.
            if (GameScreen.tileStyle == 2) {
                int endRow = lastRow + 1;
                int startCol = firstCol - 1;
                int endCol = lastCol + 1;
                for (int row = firstRow - 1; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        int tile = getCellWeight(col, row);
                        if (tile >= 0 && tile < 9) {
                            int mask = 0;
                            for (int dir = 0; dir < 4; dir++) {
                                // Each direction found solid sets one bit, so mask is 0..15 and
                                // indexes neighborMasks.
                                int neighbor = getCellWeight(neighborOffsets[dir << 1] + col, neighborOffsets[(dir << 1) + 1] + row);
                                if (neighbor >= 0 && neighbor < 9) {
                                    mask |= 1 << dir;
                                }
                            }
                            // The low byte of an edge entry is the new tile and the next byte its
                            // collision shape.
                            setTile(col, row, neighborMasks[mask] & 0xff);
                            int shape = neighborMasks[mask] >> 8 & 0xff;
                            GameScreen.tileShapes[GameScreen.mapWidth * row + col] = (byte) shape;
                        }
                    }
                }
            }
        }
    }

    public static boolean isMode(int value) {
        return clock == value;
    }

    private static boolean isNearView(int x, int y, int width, int height) {
        // The view is 2*81920 by 2*46080 units; the test adds half a view on every side.
        return x + width >= originX - 81920 && x <= originX + 245760 && y + height >= baseY - 46080
                && y <= baseY + 138240;
    }

    private boolean isFacingClose(Actor other) {
        // Flag 1 of the other actor decides which side of this one it must be on; gap and height
        // difference must both be under 2048.
        return (other.hasFlag(1) ? other.posX > posX && other.posX + other.bounds[0] - (posX + bounds[2]) < 2048
                : other.posX < posX && posX + bounds[0] - (other.posX + other.bounds[2]) < 2048)
                && Math.abs(posY - other.posY) < 2048;
    }

    private static int deadZone(int value, int threshold) {
        // Example with threshold 10: 15 gives 5, -15 gives -5, 7 gives 0.
        return value > threshold ? value - threshold : value < -threshold ? value + threshold : 0;
    }

    private static int offsetIndex(int index, int dx, int dy) {
        // Only a pure horizontal or vertical move shifts the index; a diagonal leaves it as it was
        // before baseIndex is added.
        if (dy == 0) {
            if (dx > 0) {
                if (index > GameCanvas.altStart && index < GameCanvas.altEnd) {
                    index += GameCanvas.altOffset;
                }
                index += 0;
            } else if (dx < 0) {
                index = (index < GameCanvas.altStart || index > GameCanvas.altEnd ? index + GameCanvas.altOffset : index)
                        - GameCanvas.altOffset;
            }
        }
        if (dx == 0) {
            if (dy > 0) {
                if (index >= GameCanvas.altOffset) {
                    index += GameCanvas.altOffset;
                }
                index += 0;
            } else if (dy < 0) {
                if (index < GameCanvas.altOffset) {
                    index += GameCanvas.altOffset;
                }
                index -= GameCanvas.altOffset;
            }
        }
        return index + GameCanvas.baseIndex;
    }

    // Flips the shake each call and halves it on every other one until it dies out.
    static void updateShake() {
        if (hitCounter != 0) {
            hitCounter = -hitCounter;
            // Negated every call and halved every second call: 4096 gives -4096, 2048, -2048,
            // 1024, -1024, 512, -512, then 512 stops it.
            if ((cameraOffsetX2 = -cameraOffsetX2) == 512) {
                cameraOffsetX2 = 0;
            } else if (cameraOffsetX2 > 0) {
                cameraOffsetX2 >>= 1;
            }
            if (cameraOffsetX2 == 0) {
                hitCounter = 0;
            }
        }
    }

    // Draws the effects of the given owner; with -1 also advances and removes finished ones.
    static void updateEffects(int ownerId) {
        for (int index = 0; index < entryCount; index++) {
            if (ownerId == -1 || boundsTable[index][1] == ownerId) {
                // Low flag bits: 0-1 transform, 4 loop, 8 relative to the owner actor, 0x10 screen
                // coordinates, 0x20 alternate sprite set.
                int flags = boundsTable[index][0] & 0xff;
                if ((boundsTable[index][0] & 0xffff00) == 256) {
                    int spriteIndex = boundsTable[index][2];
                    Sprite effectSprite;
                    if ((flags & 0x20) == 0) {
                        effectSprite = GameScreen.hudPieces[spriteIndex];
                    } else {
                        effectSprite = GameScreen.hudIcons[spriteIndex];
                    }
                    int anim = boundsTable[index][3];
                    int frame = boundsTable[index][4];
                    // An effect is drawn only when its owner matches exactly and its frame is not
                    // negative.
                    if (boundsTable[index][1] == ownerId && frame >= 0) {
                        int drawX = boundsTable[index][5];
                        int drawY = boundsTable[index][6];
                        if ((flags & 8) != 0) {
                            Actor attached = findItem(ownerId, false);
                            if (attached != null) {
                                drawX += attached.posX;
                                drawY += attached.posY;
                            }
                        }
                        if ((flags & 0x10) == 0) {
                            drawX -= originX;
                            drawY -= baseY;
                        }
                        int transform = flags & 3;
                        effectSprite.drawSequenceFrame(GameCanvas.graphics, anim, frame, GameCanvas.roundShift(drawX),
                                GameCanvas.roundShift(drawY), transform);
                    }
                    if (ownerId == -1) {
                        int elapsed = boundsTable[index][7];
                        int time = GameScreen.frameTime + elapsed;
                        boundsTable[index][7] = time;
                        // Frame durations are in 33-unit ticks; surplus time carries over so
                        // several frames can pass in one update.
                        for (int duration = effectSprite.getSequenceFrameTime(anim, frame) * 33; time >= duration;
                                duration = effectSprite.getSequenceFrameTime(anim, frame) * 33) {
                            time -= duration;
                            boundsTable[index][7] = time;
                            if (frame < effectSprite.getSequenceLength(anim) - 1) {
                                frame++;
                                boundsTable[index][4] = frame;
                            } else {
                                if ((flags & 4) == 0) {
                                    entryCount--;
                                    if (index < entryCount) {
                                        // The last effect is moved into the freed slot and index
                                        // steps back so it is still handled this pass.
                                        System.arraycopy(boundsTable[entryCount], 0, boundsTable[index], 0,
                                                boundsTable[entryCount].length);
                                        index--;
                                    }
                                    break;
                                }
                                boundsTable[index][4] = 0;
                                frame = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean testAreaDefault(int x, int y, int width, int height) {
        return hitTestNearby(x, y, width, height, false);
    }

    // Moves the view so that the target stays inside its inner margins.
    private boolean followTarget(Actor target) {
        int offsetY = 0;
        if (target != null) {
            setPosition(targetX - 81920, targetY - 46080);
            int edges = outsideEdges(target.posX, target.posY);
            if (edges != 0) {
                int offsetX;
                // Bits 1 and 4 mark horizontal edges, 2 and 8 vertical ones; only one axis moves
                // per call, horizontal first.
                if ((edges & 5) != 0) {
                    // The inner margins are a sixth of the view: 163840/6 is 27306 and 5/6 is
                    // 136533; vertically 92160/6 is 15360 and 5/6 is 76800.
                    int clamped = Math.min(Math.max(target.posX, posX + 27306), posX + 136533);
                    offsetX = target.posX - clamped;
                } else if ((edges & 0xa) != 0) {
                    int clamped = Math.min(Math.max(target.posY, posY + 15360), posY + 76800);
                    offsetY = target.posY - clamped;
                    offsetX = 0;
                } else {
                    offsetX = 0;
                }
                setPosition(targetX - 81920 + offsetX, targetY - 46080 + offsetY);
                // The focus only takes the new offset while the tracked actor is still inside the
                // view.
                if (tracked != null && outsideEdges(tracked.posX, tracked.posY) == 0) {
                    targetX = offsetX + targetX;
                    targetY = offsetY + targetY;
                }
            }
            setPosition(posX, posY);
            offsetY = 1;
        }
        // True whenever a target was given.
        return offsetY != 0;
    }

    static Actor getDefaultTarget() {
        // Built once, covering the whole map at 24 pixels per tile, with a fresh id.
        if (defaultSprite == null) {
            short[] template = new short[14];
            template[0] = 3;
            template[1] = (short) GameScreen.nextRecordId++;
            template[4] = 16480;
            template[6] = (short) (GameScreen.mapWidth * 24);
            template[7] = (short) (GameScreen.mapHeight * 24);
            template[8] = 2;
            template[12] = 15;
            template[13] = -1;
            defaultSprite = fromSpriteData(template);
        }
        return defaultSprite;
    }

    static void startShake(int amount) {
        hitCounter = 1;
        cameraOffsetX2 = amount;
    }

    private static void setTile(int col, int row, int value) {
        GameCanvas.writeByte(GameScreen.tiles, GameScreen.mapWidth * row + col, (byte) value);
    }

    private static void setCameraTarget(Actor target) {
        if (target == null) {
            target = getDefaultTarget();
        }
        if (base != target) {
            if (base != null) {
                // The new target takes over the old position and focus so the view does not jump.
                target.setPosition(base.posX, base.posY);
                target.targetX = base.targetX;
                target.targetY = base.targetY;
                target.updateView();
            }
            base = target;
        }
    }

    public static int sweepIndex;
    public static int scrollTimer;
    public static int currentIndex;

    /**
     * Returns true except where the player or view checks below return false early.
     */
    private boolean onEvent(int newFlags, int code) {
        boolean bool = true;
        int key = newFlags + code;
        // The byte casts keep only the low 8 bits, so counts outside -128..127 are not saved as
        // they stand.
        if (hasFlag2(1024) && key == 43778048) {
            GameScreen.cheatFlags[1] = (byte) counters[1];
            GameScreen.cheatFlags[0] = (byte) player.lives2;
            GameScreen.saveCheats(true);
        } else {
            switch (kind) {
                case 1:
                    // stateFlags still holds the previous value here, so this block runs only on a
                    // change, and flags is cleared on every change.
                    if (stateFlags != newFlags) {
                        flags = 0;
                        if (newFlags == 458752) {
                            bonusCount = 100;
                            int variant = 1;
                            // Variant 2 is chosen after a long stay (age over 500) in 131072 or
                            // when near a hazard.
                            if ((stateFlags == 131072 && age > 500)
                                    || isNearHazard())
                                variant = 2;
                            // Nothing is queued when the previous stateFlags was 720896.
                            if (stateFlags != 720896)
                                enqueueEntry(256, id, 31, variant, 0, posX,
                                        posY - 7680);
                        }
                    }
                    switch (key) {
                        case 131283:
                        case 131284:
                            flags |= 2;
                            // Records where flag 2 was raised and restarts counters[0].
                            counters2[1] = posX;
                            counters2[2] = posY;
                            counters2[0] = 0;
                            break;
                        case 131288:
                            statusFlags |= 8;
                            break;
                        case 131274:
                        case 131277:
                            if (hasContactFlag(32)) {
                                if (isMode(1))
                                    enqueueEntry(256, id, 1, 18, 0, posX, posY);
                            } else if (hasContactFlag(64))
                                enqueueEntry(256, id, 31, 1, 0, posX, posY);
                            else
                                enqueueEntry(256, id, 3, 9, 0, posX, posY);
                            break;
                    }
                    if (stateFlags == 131072) {
                    }
                    break;
                case 5:
                    if (code == 2000
                            && player.stateFlags != 327680)
                        GameScreen.playSoundEffect(id, data[7], posY);
                    break;
                case 18:
                    if (code == 2)
                        data[8] = 1;
                    break;
                case 84:
                    findItem(data[13], true);
                    findItem(data[14], true);
                    switch (code) {
                        case 2006:
                        case 2029:
                            counters2[7] = 0;
                            break;
                        case 2007:
                        case 2030:
                            counters2[7] = 15;
                            break;
                        case 2026:
                            for (int index = timers.length - 1; index >= 0;
                                 index--)
                                timers[index] = 0;
                            break;
                        case 3004:
                            // Only the low byte selects the mode; the writes below replace the
                            // whole value, dropping any upper bits. Mode 1 becomes 3 when lives is
                            // 2 or less, else 2; modes 2 and 3 go back to 1.
                            int mode = counters2[8] & 0xff;
                            if (mode == 1) {
                                clearFlag(4);
                                if (lives2 <= 2)
                                    counters2[8] = 3;
                                else
                                    counters2[8] = 2;
                            } else if (mode == 2 || mode == 3)
                                counters2[8] = 1;
                            break;
                    }
                    break;
                case 13:
                    int count = 0;
                    if (code == 1003)
                        count = 3;
                    else if (code == 1004)
                        count = 5;
                    else if (code == 1005)
                        count = 10;
                    else if (code == 1002)
                        count = 15;
                    int angle = Timing.angle30Copy;
                    int step = 0;
                    int x = posX;
                    int halfWidth = ((bounds[2] - bounds[0] - 3840) >> 1);
                    if (count > 1) {
                        // Angles run from Timing.angle30Copy to 2*quarterTurn - angle30Copy, symmetric
                        // about quarterTurn; with count 3 the step is quarterTurn - angle30Copy,
                        // giving start, quarterTurn, and its mirror.
                        step
                                = ((GameCanvas.quarterTurn - Timing.angle30Copy) * 2
                                / (count - 1));
                    } else
                        angle = GameCanvas.quarterTurn;
                    for (int index = 0; index < count; index++) {
                        // x accumulates, so each bullet is offset from the previous one, not from
                        // posX.
                        x += (GameCanvas.roundShift
                                (GameCanvas.sine(angle) * halfWidth));
                        Actor bullet = spawnBullet(0, x,
                                posY + midpoint(bounds));
                        // Pushes the bullet down so its top bound is not above the spawner's.
                        if (bullet.bounds[1] < bounds[1])
                            bullet.posY += bounds[1] - bullet.bounds[1];
                        bullet.setState(0, 2020, 0);
                        bullet.velX = 0;
                        bullet.velY
                                = (GameCanvas.roundShift
                                (-(GameCanvas.cosine(angle) * 97280 + 46080)));
                        // Flag 2048 reverses vertical travel and is passed on to the bullet.
                        if (hasFlag(2048)) {
                            bullet.velY = -bullet.velY;
                            bullet.setFlag(2048);
                        }
                        // keep a minimum vertical speed
                        if (Math.abs(bullet.velY) < 3072) {
                            // A velY of exactly 0 falls to the else branch and becomes -3072.
                            if (bullet.velY > 0)
                                bullet.velY = 3072;
                            else
                                bullet.velY = -3072;
                        }
                        // Each bullet keeps its own launch angle.
                        bullet.counters2[3] = angle;
                        angle += step;
                    }
                    break;
                case 7:
                    if (code == 0)
                        counters2[2]++;
                    else if (code == 2000)
                        counters2[1] = 0;
                    break;
                case 44:
                    if (code == 2006) {
                        actionMask |= 2;
                        statusFlags |= 16;
                    }
                    break;
                case 62:
                    if (code == 2000) {
                        // Only a player already in stateFlags 65536 is captured; otherwise the
                        // event reports false.
                        if (player.stateFlags != 65536)
                            return false;
                        player.setPosition(posX, posY);
                        player.velocityX = 0;
                        player.velocityY = 0;
                        player.setState(65536, 47, 0);
                    }
                    break;
                case 6:
                    // Spawns a child only when not already in state 2003, 2004 or 2016, so
                    // repeated events do not stack children.
                    if ((code == 2003 || code == 2016)
                            && (state != 2004 && state != 2003
                                && state != 2016)) {
                        child
                                = newItem(6, 17, posX, posY, 0,
                                             data.length);
                        child.depth = depth - 1;
                        unlink(child);
                        // The child inherits data slots 7, 8 and 13 from this actor.
                        child.data[7] = data[7];
                        child.data[8] = data[8];
                        child.data[13] = data[13];
                    }
                    break;
                case 15:
                    if (code == 2000) {
                        short[] spawnData = null;
                        // data[7..10] are copied into the spawn data. For example, data[11] = 4
                        // gives spawnData[11] = 4 and [15] = 2, and data[11] = 10 gives [11] = 7
                        // and [15] = 5. Any value outside 0..11 leaves spawnData null.
                        switch (data[11]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                spawnData = new short[17];
                                spawnData[11] = (short) (data[11] + 0);
                                spawnData[15] = (short) (data[11] - 2);
                                for (int index = 0; index < 4; index++)
                                    spawnData[index + 7] = data[index + 7];
                                break;
                            case 7:
                            case 8:
                            case 9:
                                spawnData = new short[17];
                                spawnData[15] = (short) (data[11] + 0);
                                for (int index = 0; index < 4; index++)
                                    spawnData[index + 7] = data[index + 7];
                                break;
                            case 10:
                                spawnData = new short[17];
                                spawnData[11] = (short) (data[11] - 3);
                                spawnData[15] = (short) (data[11] - 5);
                                for (int index = 0; index < 4; index++)
                                    spawnData[index + 7] = data[index + 7];
                                break;
                            case 11:
                                spawnData = new short[21];
                                spawnData[7] = 11;
                                break;
                        }
                        Actor spawned;
                        if (data[11] == 7)
                            spawned
                                    = (registerItem(spawnData, 47, 0, posX,
                                                    posY, 0));
                        else if (data[11] == 8)
                            spawned
                                    = (registerItem(spawnData, 49, 0, posX,
                                                    posY, 0));
                        else if (data[11] == 11)
                            spawned
                                    = registerItem(spawnData, 11, 29, posX,
                                                   posY, 0);
                        else {
                            spawned
                                    = registerItem(spawnData, 10, 0, posX,
                                                   posY, 0);
                            if (data[11] == 10) {
                                spawned.data[16] = 30;
                                spawned.data[17] = 30;
                            }
                        }
                        // counters[0] counts only spawns that actually registered.
                        if (spawned == null)
                            break;
                        if (hasFlag(1))
                            spawned.flipFacing();
                        counters2[0]++;
                        // The spawned actor keeps a link back to this spawner.
                        spawned.child = this;
                    }
                    if (code == 2001) {
                        if (!inView())
                            return false;
                        // Bit 0x20 of data[4] suppresses the effect.
                        if ((data[4] & 0x20) == 0)
                            spawnEffect(28);
                    }
                    break;
            }
        }
        return bool;
    }

    private static boolean checkNearby(int x, int y, int width,
                                       int height) {
        return hitTestNearby(x, y, width, height, true);
    }

    static void buildSpawnTable() {
        if (levelTable == null)
            levelTable = new int[8];
        int count = 0;
        for (int index = 0; index < GameScreen.entityCount; index++) {
            short[] entry = GameScreen.entities[index];
            if (entry != null && entry[0] == 40) {
                // Each entry takes two slots, so this keeps both writes in bounds; with length 8
                // at most four entries are stored and later ones are dropped.
                if (count < levelTable.length - 1) {
                    levelTable[count++] = entry[1];
                    levelTable[count++] = 3;
                }
            }
        }
    }

    private void applyMotionFrom(Actor other) {
        if (other.kind == 33) {
            int push
                    = (GameCanvas.scaleRound
                    (other.data[8] << 8, GameScreen.frameRate));
            velocityX += GameCanvas.scaleRound(push, GameScreen.frameRate);
        } else if (other.kind == 52) {
            int angle = other.counters2[0];
            setRotatedPoint(GameCanvas.toFixed(-other.data[8]),
                            -3072, angle, 0, 0);
            // setRotatedPoint leaves its result in buffer[2] and buffer[3], so the first endpoint
            // must be copied out before the second call overwrites them.
            int leftX = buffer[2];
            int leftY = buffer[3];
            setRotatedPoint(GameCanvas.toFixed(other.data[8]),
                            -3072, angle, 0, 0);
            int rightX = buffer[2];
            // height along the slope at this actor's next x position
            int rise
                    = ((buffer[3] - leftY) * (posX + velocityX - other.posX)
                    / (rightX - leftX));
            velocityY
                    = (other.posY - (GameCanvas.divRound
                    (3072, GameCanvas.cosine(GameCanvas.quarterTurn - angle))) + rise
                    - posY - 128);
        } else {
            velocityX += other.velocityX;
            if (other.hasFlag2(2))
                velocityY += other.velocityY;
            // A kind-10 actor with subtype 9 drags the item named by data[12] along with the same
            // motion.
            if (kind == 10 && data[11] == 9) {
                Actor carried = findItem(data[12], true);
                if (carried != null) {
                    carried.setPosition(posX, posY);
                    carried.velocityX = velocityX;
                    carried.velocityY = velocityY;
                }
            }
        }
        // Marks this actor as moved by another actor.
        setFlag(131072);
    }

    private boolean hasFlag2(int mask) {
        return (statusFlags & mask) != 0;
    }

    /**
     * Returns true on every path except the explicit false returns below.
     */
    private boolean dispatchEvent(int newFlags, int code) {
        boolean bool = false;
        int key = newFlags + code;
        switch (kind) {
            case 1:
                if (key == 131288)
                    statusFlags &= ~0x8;
                // Switches back to sprites[1] unless the new flags are 720896, or 458752 with a
                // code below 320; codes 555 and 556 always switch.
                if ((sprite != GameScreen.hudPieces[1])
                        && ((newFlags != 720896
                        && (newFlags != 458752 || code < 320))
                        || code == 555 || code == 556)) {
                    sprite = GameScreen.hudPieces[1];
                    renderer.setSequence(sprite);
                    setFlag(4);
                    enqueueEntry(256, id, 3, 5, 0, posX, posY);
                    if (hasFlag(2048))
                        setUpsideDown(true);
                }
                // Leaving 458752 or 720896 for 327680 restores the sprite without queuing an
                // entry.
                if (newFlags == 327680
                        && (stateFlags == 458752
                        || stateFlags == 720896)) {
                    sprite = GameScreen.hudPieces[1];
                    renderer.setSequence(sprite);
                    setFlag(4);
                }
                if (state == 52) {
                    GameScreen.playSoundEffect(0, 11);
                    for (Actor actor = activeHead; actor != null;
                         actor = actor.nextActive) {
                        // Every kind-11 actor is flagged before screen 17 is entered.
                        if (actor.kind == 11)
                            actor.setFlag(32);
                    }
                    GameScreen.enterScreen(17);
                }
                // A child whose data[7] is -2 is flagged, sent to state 2011 and released.
                if (state == 14 && child != null
                        && child.data[7] == -2) {
                    child.setFlag(32);
                    child.setState(0, 2011, 0);
                    child = null;
                }
                break;
            case 6:
                if (state == 2004
                        && (code != 2003 || state != 2016))
                    child.setState(0, 2007, 0);
                else if (state == 2008) {
                    // A negative index means the item was not found, and the flags are left
                    // unchanged.
                    int index = (GameScreen.indexOfItem
                            (data[13]));
                    if (index >= 0) {
                        GameScreen.flags[index] &= ~0x2;
                        GameScreen.deactivateTrigger(index);
                    }
                }
                break;
            case 10:
                if (state == 1002) {
                    // With lives at zero an entry is queued; otherwise a matching key resets the
                    // state and returns false.
                    if (lives2 == 0)
                        enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                    else if (key == 43778048) {
                        setState(0, 0, 0);
                        return bool;
                    }
                } else if (state == 1012)
                    busy = false;
                else if (state == 202)
                    enqueueEntry
                            (256, -1, 3, 12, 0, posX,
                             (posY + (bounds[3] - bounds[1]) * 2));
                break;
            case 62:
                if (state == 2001) {
                    // Toggles between 0 and 1; any other value becomes 1.
                    if (sweepIndex != 1)
                        sweepIndex = 1;
                    else
                        sweepIndex = 0;
                    player.setState(65536, 0, 0);
                }
                break;
            case 13:
                if (code == 1002)
                    GameScreen.playSoundEffect(1, 6);
                break;
            case 14:
                if (state == 11) {
                    player.tryApplyTarget(-1, 0);
                    if (isMode(1))
                        player.setTilt(-204800);
                    else if (GameScreen.currentLevel2 == 2)
                        player.setTilt(-358400);
                    else
                        player.setTilt(-409600);
                    GameScreen.playSoundEffect(1, 4);
                }
                break;
            case 70:
                if (state == 11) {
                    player.tryApplyTarget(-1, 0);
                    player.setTilt(-250880);
                    GameScreen.playSoundEffect(1, 4);
                }
                break;
            case 21:
                if (code == 2000) {
                    enqueueEntry(256, -1, 3, 5, 0, posX, posY);
                    setFlag(64);
                }
                if (code == 2009) {
                    // Alert mode is switched on only the first time bulletOn is set.
                    if (!bulletOn) {
                        GameScreen.quietMode = false;
                        GameScreen.alertMode = true;
                    }
                    enqueueEntry(256, -1, 6, 7, 0, posX, posY);
                    bulletOn = true;
                    // Every slot of units must be non-null here.
                    for (int index = 0; index < units.length;
                         index++)
                        units[index].setState(0, 0, 0);
                    if (!isMode(0) && !isMode(1))
                        clock = 0;
                    // With an anchor present, this actor attaches to it and is placed 6144 left of
                    // originX with no horizontal speed.
                    if (anchor != null) {
                        anchor.child = this;
                        setState(0, 2008, 0);
                        applyFlagEffects(8);
                        posX = originX - 6144;
                        velX = 0;
                    } else
                        tryApplyTarget(-1, 0);
                }
                break;
            case 25:
                if (state == 2000 || state == 2001) {
                    // The checks below apply only while the player is in 720896: state 2000 needs
                    // vertical motion and 2001 needs horizontal motion, otherwise false is
                    // returned.
                    if (player.stateFlags != 720896)
                        return true;
                    if (state == 2000) {
                        if (player.velocityY == 0)
                            return false;
                    } else if (player.velocityX == 0)
                        return false;
                    scrollY = 0;
                    scrollTimer = 128;
                }
                break;
            case 42:
            case 56:
                if (code == 1002)
                    enqueueEntry
                            (256, -1, 3, 3, 0, posX,
                             posY + midpoint(bounds));
                break;
            case 16:
                if (state == 1000)
                    setFlag(140);
                if (state == 2002)
                    enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                break;
            case 90:
                switch (state) {
                    case 2002:
                        broadcastFlag(4096);
                        // Three entries at the centre and a quarter of the width on each side; a
                        // width of 4096 gives offsets of ±1024.
                        enqueueEntry(256, -1, 3, 12, 0,
                                     (posX - ((bounds[2] - bounds[0]) >> 2)),
                                     posY);
                        enqueueEntry(256, -1, 3, 12, 0, posX, posY);
                        enqueueEntry(256, -1, 3, 12, 0,
                                     (posX + ((bounds[2] - bounds[0]) >> 2)),
                                     posY);
                        break;
                    case 2003:
                        if (!alarmed) {
                            // anchor must be non-null here; its data[19] names the item whose
                            // trigger is cleared.
                            int index
                                    = (GameScreen.indexOfItem
                                    (anchor.data[19]));
                            if (index >= 0) {
                                GameScreen.flags[index] &= ~0x2;
                                GameScreen.deactivateTrigger(index);
                            }
                        }
                        break;
                    case 2004:
                        alarmed = true;
                        break;
                    case 2009:
                        anchor.setState(0, 2023, 0);
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Rules are tried in order and the first match wins, so reordering changes results; 0 is the
     * default when none match.
     */
    private int getPriority(Actor other) {
        int priority = 0;
        // && binds tighter than ||, so hasFlag2(2) on its own returns 0 for any kind, while the
        // flag-32 and state 2001/2002 tests apply only to kind 7.
        if (kind == 7
                && (hasFlag(32) || state == 2002 || state == 2001)
                || hasFlag2(2))
            return 0;
        if (hasFlag(8) && other.kind == 19)
            return 13;
        if (kind == 7) {
            if (other.hasFlag(128) && other.hasFlag2(1))
                return 7168;
            if (other.kind == 29)
                return 4;
            if (other.kind == 30 || other.kind == 66)
                return 7168;
            if (other.hasFlag2(1024))
                return 7168;
            if (other.kind == 1 && (state == 2008 || state == 2010))
                return 1024;
            if (other.kind == 21 && other.state == 2002)
                return 7168;
        } else if (kind == 64 && other.kind == 13)
            return 15;
        // Any actor in state 1001 or 1002 on either side gets 0 against these kinds.
        if (other.kind == 16 || other.kind == 59 || other.kind == 64) {
            if (other.state == 1002 || other.state == 1001
                    || state == 1002 || state == 1001)
                return 0;
            if (kind == 16 && other.kind == 16) {
                // Between two kind-16 actors only a stationary one gets 15.
                if (velX == 0)
                    priority = 15;
                return priority;
            }
            if (kind == 1 && other.kind == 16) {
                if (other.dirIndex != -1)
                    return 15;
                return 7;
            }
            if (kind == 42 || kind == 56 || kind == 13)
                return 0;
            if (hasFlag2(1) || kind == 43)
                return 15;
            if (hasFlag(4)
                    && (kind == 16 || kind == 14 || kind == 70
                    || kind == 11 || kind == 66 || kind == 30))
                return 15;
            if (kind == 44
                    && (state == 2001 || state == 2000))
                return 15;
        }
        // Kind 1 takes the other actor's actionMask as its priority.
        if (kind == 1 && other.hasFlag(128))
            priority = other.actionMask;
        else if (kind == 74)
            priority = 7680;
        else {
            if (kind == 30 || kind == 66) {
                if (other.state == 1002 || other.state == 1001
                        || other.kind == 42 || other.kind == 56)
                    return 0;
                if (other.hasFlag2(1) || other.kind == 43)
                    return 7680;
                if (other.kind == 16 || other.kind == 59)
                    return 7680;
                if (other.kind == 44
                        && (other.state == 2001 || other.state == 2000))
                    return 7680;
            }
            if (kind != 11 || hasFlag(4) || state == 2029) {
                if (kind == 91 && other.kind == 10) {
                    if (other.state != 1002 && other.state != 1012)
                        priority = other.actionMask;
                } else if (other.kind == 7
                        && (other.state == 2008 || other.state == 2009
                        || other.state == 2010 || other.state == 2011))
                    priority = 2;
                else if (hasFlag(8) && other.hasFlag2(2)) {
                    short itemType = other.data[7];
                    // data[7] indexes shapeFlags and must be within its range.
                    if (((GameScreen.shapeFlags[itemType] & 0x40) == 0)
                            || kind != 11 || state == 2029)
                        priority = 13;
                }
            }
        }
        return priority;
    }

    /**
     * Per-kind setup: picks depths, state tables, flags and masks from kind and data, then turns
     * relative areas into absolute ones.
     */
    private void initState() {
        this.data[4] |= 0x1000;
        setFlag(4096);
        int[] states = null;
        int relativeArea = 0;
        // The frame is set only when data[6] is below the renderer's segment count; otherwise the
        // current frame stays.
        if (renderer != null && renderer.getSegmentCount() > data[6]) {
            setFrame(data[6], 0);
        }
        // States are cleared first. Cases that only assign the local states table get it from the
        // call near the end, which runs only while attributes is still null.
        setStates((int[]) null, 0);
        this.depth = 50;
        // depthByKind is a flat list of (kind, depth) pairs, and the first matching kind wins. For
        // example, {3, 40, 10, 60} gives kind 10 a depth of 60, and kinds not listed keep 50. The
        // length must be even, or a match in the last slot reads past the end.
        int length = Timing.depthByKind.length;
        for (int index = 0; index < length; index += 2) {
            if (Timing.depthByKind[index] == kind) {
                this.depth = Timing.depthByKind[index + 1];
                break;
            }
        }
        this.depth2 = 50;
        // Same pair lookup as above, for depth2.
        int length2 = Timing.depth2ByKind.length;
        for (int index = 0; index < length2; index += 2) {
            if (Timing.depth2ByKind[index] == kind) {
                this.depth2 = Timing.depth2ByKind[index + 1];
                break;
            }
        }
        switch (kind) {
            case 0:
                if ((data[13] & 4) != 0) {
                    setFlag(64);
                }
                // Both sizes are raised to at least 1.
                this.data[8] = (short) Math.max(this.data[8], 1);
                this.data[9] = (short) Math.max(this.data[9], 1);
                // data[13] of 1 starts the animation at a random frame.
                if (this.data[13] == 1 && this.renderer != null) {
                    this.renderer.seekFrame(GameCanvas.randomRange(0, this.renderer.getFrameCount()));
                }
                // For kind 0, data[12] replaces the depth found in the table.
                this.depth = this.data[12];
                break;
            case 1:
                player = this;
                states = GameScreen.tileMap[0];
                // Each kind 1 actor replaces the units array with five new kind 7 items at its
                // position. A failed spawn leaves a null slot, which the check below skips.
                units = new Actor[5];
                for (int index = 0; index < 5; index++) {
                    units[index] = newItem(7, 0, this.posX, this.posY, 72, 0);
                    if (units[index] != null) {
                        units[index].data[4] &= ~0x4000;
                        units[index].clearFlag(16384);
                    }
                }
                // Every counter except index 1 is reset when a kind 1 actor starts; index 1
                // carries over.
                for (int index = counters.length - 1; index >= 0; index--) {
                    if (index != 1) {
                        counters[index] = 0;
                    }
                }
                flags = 0;
                cooldown = 0;
                actionMode = 0;
                focusUnit = null;
                bulletOn = false;
                clock = 0;
                this.counters2[7] = 0;
                break;
            case 3:
                setCameraTarget(this);
                setItemId(this.data[13]);
                setStates(GameScreen.tileMap[2], 0);
                if (this.data[8] == 1) {
                    setFlag(128);
                    // actionMask is taken from data[12] with bit 8 removed.
                    this.actionMask = this.data[12] & ~8;
                }
                if (this.animFrame > 0) {
                    setState(0, 2, 0);
                    // Fixed-point positions carry 8 fraction bits, as the shifts near the end
                    // show. These offsets are 320 and 180 whole units (81920 = 320 << 8, 46080 =
                    // 180 << 8). The target follows the moved position.
                    this.posX -= 81920;
                    this.posY -= 46080;
                    this.targetX = this.posX;
                    this.targetY = this.posY;
                    // Kinds with data[8] 3 or 4 keep their own data[2], data[3], data[6] and
                    // data[7]. All others copy them from defaultSprite, which must be non-null
                    // here.
                    if (!(this.data[8] == 4 || this.data[8] == 3)) {
                        this.data[2] = defaultSprite.data[2];
                        this.data[3] = defaultSprite.data[3];
                        this.data[6] = defaultSprite.data[6];
                        this.data[7] = defaultSprite.data[7];
                    }
                    this.statusFlags |= 0x800;
                    this.actionMask &= ~0xa;
                }
                break;
            case 4:
                states = GameScreen.tileMap[3];
                break;
            case 5:
                states = GameScreen.tileMap[18];
                break;
            case 6:
                setStates(GameScreen.tileMap[17], 1);
                // The state 2009 setup applies only when setStates left attributes null.
                if (this.attributes == null) {
                    setStates(GameScreen.tileMap[17], 1);
                    setState(0, 2009, 0);
                }
                break;
            case 7:
                states = GameScreen.tileMap[4];
                break;
            case 10:
                relativeArea = 1;
                this.statusFlags |= 1;
                this.actionMask |= 0x1c00;
                this.actionMask |= 2;
                setFlag(140);
                // data[11] selects the state table and hit count. Value 8 or values outside 0..9
                // keep the default 3 lives and no table. Value 1 also needs a non-null sprite for
                // the palette change.
                switch (data[11]) {
                    case 0:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[5];
                        break;
                    case 1:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[6];
                        this.sprite.setPalette(1);
                        break;
                    case 2:
                        this.lives2 = 3;
                        states = GameScreen.tileMap[7];
                        break;
                    case 3:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[5];
                        break;
                    case 4:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[5];
                        break;
                    case 5:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[8];
                        break;
                    case 6:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[10];
                        this.actionMask |= 5;
                        this.actionMask &= ~0x1800;
                        break;
                    case 7:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[9];
                        break;
                    case 9:
                        this.lives2 = 1;
                        states = GameScreen.tileMap[43];
                        break;
                    default:
                        break;
                }
                if (hasFlag(2048)) {
                    setUpsideDown(true);
                }
                break;
            case 11:
                // Flag 4 and data[7] equal to 11 each enable the same mask bits and flag 8.
                if (hasFlag(4)) {
                    this.actionMask |= 0x1e00;
                    setFlag(8);
                }
                if (this.data[7] == 11) {
                    this.actionMask |= 0x1e00;
                    setFlag(8);
                }
                // Any positive value in data[18..20] sets flag 256.
                for (int index = 0; index < 3; index++) {
                    if (this.data[index + 18] > 0) {
                        setFlag(256);
                    }
                }
                this.depth2 = 50;
                setStates(GameScreen.tileMap[13], 1);
                this.data[8] = (short) Math.max(this.data[8], 1);
                this.data[9] = (short) Math.max(this.data[9], 1);
                // data[8] and data[9] were raised to at least 1 just above, so this tests for a
                // size above one in either direction.
                if (!hasFlag(64) && (this.data[8] > 1 || this.data[9] > 1)) {
                    // repeat until the event no longer reports 1
                    while (1 == handleEvent(this, 10, 0)) {
                    }
                }
                if (this.data[15] > 0) {
                    setItemId(this.data[15]);
                }
                break;
            case 12: {
                int shift = 0;
                if (this.data[8] > 0 && this.data[8] < 64) {
                    // Finds the index of the highest set bit of data[8]. For example, 8 gives 3
                    // and 6 gives 2. The 1..63 range guard keeps the loop finite and the shift at
                    // 0..5.
                    while ((this.data[8] >> shift) != 1) {
                        shift++;
                    }
                    // For example, data[6] 30 with data[8] 8 selects frame 30 - 20 - 3 = 7.
                    setFrame(this.data[6] - 20 - shift, 0);
                }
                setStates(GameScreen.tileMap[19], 1);
                if (this.data[8] > 0) {
                    setFrame(this.data[6], 0);
                }
                if (this.data[7] == -1 && this.data[8] == 0) {
                    setFlag(32);
                }
                // A data[7] below -1 moves state 0 to 2002 and any other state to 2007.
                if (this.data[7] < -1) {
                    if (this.state == 0) {
                        setState(0, 2002, 0);
                        break;
                    }
                    setState(0, 2007, 0);
                }
                break;
            }
            case 13:
                this.statusFlags |= 0x11;
                this.actionMask |= 0x1c00;
                this.actionMask |= 7;
                setFlag(128);
                states = GameScreen.tileMap[22];
                break;
            case 14:
                this.actionMask |= 2;
                setFlag(128);
                states = GameScreen.tileMap[14];
                break;
            case 15:
                states = GameScreen.tileMap[23];
                setStates(states, 0);
                setFrame(0, 0);
                if (this.data[13] > 0) {
                    setState(0, 2000, 0);
                }
                setFlag(this.data[4]);
                break;
            case 16:
                this.lives2 = 2;
                this.statusFlags |= 0x831;
                this.actionMask |= 7;
                this.actionMask |= 0x400;
                states = GameScreen.tileMap[16];
                break;
            case 18:
                states = GameScreen.tileMap[24];
                this.statusFlags |= 0x828;
                setItemId(this.data[9]);
                if (this.data[10] != -1) {
                    setFlag(256);
                    findItem(this.data[10], true);
                }
                if (this.data[7] < 0) {
                    // With flag 2, bounds are refreshed and bounds[1] is set equal to bounds[3]
                    // before the span is taken.
                    if (hasFlag(2)) {
                        clearFlag(2);
                        updateBounds();
                        this.bounds[1] = this.bounds[3];
                    }
                    // data[7] becomes the horizontal span of the bounds. When data[11] is 1 that
                    // span is also used as an index into GameScreen.shapeFlags, so it must be within
                    // that array.
                    this.data[7] = (short) horizontalSpan(this.bounds);
                    updateBounds();
                    if (this.data[11] == 1) {
                        GameScreen.shapeFlags[this.data[7]] |= 0x20;
                    }
                }
                if (hasFlag(2)) {
                    clearFlag(2);
                }
                if (this.data[8] == 1) {
                    setStates(states, 0);
                    setState(0, 2, 0);
                }
                break;
            case 19:
                setFlag(128);
                break;
            case 21:
                this.statusFlags |= 8;
                setStates(GameScreen.tileMap[21], 1);
                // States 2007 and 2008 get depth 41 and counter 3. Other states except 2000 gain
                // collision bits and depth2 100. State 2000 with flag 8 resets depth2 to 50;
                // without flag 8 it keeps the table value.
                if (!(this.state == 2007 || this.state == 2008)) {
                    if (this.state != 2000) {
                        this.actionMask |= 0xf;
                        this.statusFlags |= 0x10;
                        setFlag(128);
                        this.depth2 = 100;
                        break;
                    } else if (hasFlag(8)) {
                        this.depth2 = 50;
                        break;
                    }
                } else {
                    this.depth = 41;
                    this.counters2[0] = 3;
                    break;
                }
                break;
            case 25:
                setStates(GameScreen.tileMap[25], 1);
                break;
            case 28:
                setFlag(128);
                this.actionMask |= 2;
                setStates(GameScreen.tileMap[26], 0);
                if (this.data[6] == 3) {
                    setState(0, 2005, 0);
                }
                break;
            case 29: {
                setFlag(128);
                this.actionMask |= 7;
                this.statusFlags |= 0x10;
                setStates(GameScreen.tileMap[27], 0);
                short itemId = this.data[14];
                // A negative data[14] skips linking. The stored record is marked even when no live
                // item is found, but state 2001 is set only for a live item.
                if (itemId >= 0) {
                    short[] lookupData = getData(itemId);
                    if (lookupData != null) {
                        lookupData[4] |= 0x40;
                    }
                    Actor findItem = findItem(itemId, true);
                    if (findItem != null) {
                        findItem.clearFlag(4);
                        setState(0, 2001, 0);
                    }
                }
                break;
            }
            case 30:
                setFlag(136);
                this.statusFlags |= 0x30;
                this.actionMask |= 0x1c00;
                this.actionMask |= 2;
                setStates(GameScreen.tileMap[28], 0);
                break;
            case 32:
                this.statusFlags |= 0x22;
                this.actionMask |= 2;
                setFlag(128);
                setStates(GameScreen.tileMap[30], 0);
                if (this.data[7] <= 0) {
                    this.data[7] = (short) horizontalSpan(this.bounds);
                }
                this.statusFlags |= 8;
                setItemId(this.data[10]);
                break;
            case 33:
                setStates(GameScreen.tileMap[31], 0);
                if (this.data[8] > 0) {
                    setState(0, 2000, 0);
                } else {
                    setState(0, 2001, 0);
                }
                if (this.data[11] != -1) {
                    setFlag(256);
                    findItem(this.data[11], true);
                }
                this.statusFlags |= 0x22;
                this.actionMask |= 0xa;
                setFlag(128);
                if (this.data[7] <= 0) {
                    this.data[7] = (short) horizontalSpan(this.bounds);
                }
                break;
            case 34:
                spawnChildren(7);
                break;
            case 35: {
                setFlag(256);
                setItemId(this.data[13]);
                if (this.data[7] == 0) {
                    hasFlag(1);
                    this.counters2[1] = GameCanvas.unitScaled(this.data[14]) / 10;
                }
                int linked = 0;
                for (int slot = 0; slot < 4; slot++) {
                    short itemId = this.data[slot + 8];
                    if (itemId > 0) {
                        Actor findItem2 = findItem(itemId, true);
                        if (findItem2 != null) {
                            findItem2.setFlag(64);
                        }
                        linked++;
                    }
                }
                // A full turn is split evenly among the linked slots. At least one of data[8..11]
                // must be positive, or this divides by zero. A slot counts as linked even when
                // findItem returns null.
                this.counters2[2] = GameCanvas.fullTurn / linked;
                break;
            }
            case 36:
                setStates(GameScreen.tileMap[32], 0);
                break;
            case 37:
                setItemId(this.data[9]);
                this.data[10] = (short) Math.max(this.data[10], 1);
                this.data[11] = (short) Math.max(this.data[11], 1);
                break;
            case 40: {
                int itemId = id;
                int index = 0;
                int value;
                while (true) {
                    // levelTable holds (id, lives) pairs searched by this actor's id. An id that
                    // is not listed yields 0 lives.
                    if (index >= levelTable.length) {
                        value = 0;
                        break;
                    }
                    if (levelTable[index] == itemId) {
                        value = levelTable[index + 1];
                        break;
                    }
                    index += 2;
                }
                this.lives2 = value;
                this.statusFlags |= 0x11;
                this.actionMask |= 0x1c00;
                setFlag(140);
                setStates(GameScreen.tileMap[33], 0);
                relativeArea = 1;
                // A non-zero data[6] starts in state 2003 with action bit 2. Zero starts in 2005
                // with bits 0..2.
                if (this.data[6] != 0) {
                    this.actionMask |= 2;
                    setState(0, 2003, 0);
                    break;
                }
                this.actionMask |= 7;
                setState(0, 2005, 0);
                break;
            }
            case 41:
                this.statusFlags |= 0x22;
                this.actionMask |= 0xf;
                setFlag(128);
                if (this.data[7] < 0) {
                    this.data[7] = (short) horizontalSpan(this.bounds);
                }
                setStates(GameScreen.tileMap[34], 0);
                spawnChildren(8);
                break;
            case 42:
                this.statusFlags |= 1;
                setFlag(128);
                this.actionMask |= 0x1e00;
                states = GameScreen.tileMap[36];
                setItemId(this.data[7]);
                break;
            case 43:
                relativeArea = 1;
                states = GameScreen.tileMap[37];
                setFlag(140);
                this.actionMask |= 0x1c07;
                this.statusFlags |= 0x90;
                break;
            case 44:
                setStates(GameScreen.tileMap[35], 1);
                setFlag(128);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 1;
                break;
            case 47:
                states = GameScreen.tileMap[39];
                setFlag(136);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x1080;
                break;
            case 48:
                states = GameScreen.tileMap[41];
                setFlag(136);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x1080;
                setItemId(this.data[7]);
                break;
            case 49:
                states = GameScreen.tileMap[40];
                setFlag(128);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x1080;
                break;
            case 50:
                setStates(GameScreen.tileMap[42], 0);
                this.statusFlags |= 0x80;
                if (this.data[6] == 3) {
                    setFlag(128);
                    this.actionMask |= 0x1e00;
                    this.depth2 = 100;
                    setState(0, 206, 0);
                }
                break;
            case 51:
                break;
            case 52: {
                this.statusFlags |= 0x22;
                this.actionMask |= 2;
                setFlag(256);
                setFlag(128);
                // A non-positive data[7] takes the span of the bounds and skips shape allocation.
                if (this.data[7] <= 0) {
                    this.data[7] = (short) horizontalSpan(this.bounds);
                    break;
                }
                // Bounds are recomputed while data[7] is -1. data[7] then receives the
                // allocateShape result, with the old value passed in. The shape uses bounds[1] for
                // both of its y arguments.
                short previous = this.data[7];
                this.data[7] = (short) -1;
                updateBounds();
                this.data[7] = (short) allocateShape(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[1], previous);
                break;
            }
            case 54:
                setFlag(32);
                break;
            case 55:
                this.actionMask = this.data[13];
                this.statusFlags = 48;
                setFlag(128);
                break;
            case 56:
                this.statusFlags |= 1;
                this.actionMask |= 0x1c00;
                this.actionMask |= 2;
                setFlag(128);
                clearFlag(12);
                setStates(GameScreen.tileMap[11], 0);
                if (this.data[12] > 0) {
                    setItemId(this.data[12]);
                    setState(0, 40, 0);
                    break;
                }
                if (this.data[12] == -2) {
                    setState(0, 2001, 0);
                }
                break;
            case 59:
                setItemId(this.data[7]);
                setStates(GameScreen.tileMap[38], 0);
                this.statusFlags |= 0x30;
                this.statusFlags |= 0x800;
                this.actionMask |= 0xf;
                setFlag(136);
                break;
            case 60: {
                setFlag(256);
                states = GameScreen.tileMap[44];
                this.data[8] = (short) Math.max(this.data[8], 1);
                short count = this.data[8];
                int middle = count >> 1;
                // Centre x of the row is the start x plus half the count times the spacing. For
                // example, count 5, data[2] 100 and data[9] 16 give a centre of 132, with items at
                // 100, 116, 132, 148 and 164.
                this.counters2[0] = this.data[2] + count / 2 * this.data[9];
                short itemX = this.data[2];
                int angle = GameCanvas.degreesToAngle(this.data[11]);
                int extraFlags = 0;
                // Flag 2 moves from this row onto every item it creates and is cleared here.
                if (hasFlag(2)) {
                    extraFlags = 2;
                    clearFlag(2);
                }
                for (int index = 0; index < count; index++) {
                    short[] itemData = new short[14];
                    // Each item's y lies on a line through the row's centre at (counters2[0],
                    // data[3]), with slope cosine/sine. The division fails when the angle from
                    // data[11] has a zero sine. For example, x 100 with centre 132 gives y =
                    // data[3] - 32 * cos/sin.
                    short itemY = (short) ((short) ((itemX - this.counters2[0]) * GameCanvas.cosine(angle) / GameCanvas.sine(angle)) + this.data[3]);
                    itemData[2] = itemX;
                    itemData[3] = itemY;
                    itemData[6] = this.data[6];
                    if (middle == index) {
                        itemData[6] = 20;
                    }
                    itemData[4] = (short) (extraFlags | 0x40);
                    itemData[5] = 2;
                    itemData[7] = -1;
                    itemData[8] = 1;
                    itemData[9] = -1;
                    itemData[10] = -1;
                    itemData[11] = 0;
                    Actor registerItem = registerItem(itemData, 18, itemData[6], GameCanvas.toFixed(itemData[2]), GameCanvas.toFixed(itemData[3]), itemData[4]);
                    // Item ids are stored from counters2[3] onward. counters2 holds 15 entries, so
                    // data[8] may be at most 12.
                    this.counters2[index + 3] = registerItem.data[1];
                    // The middle item is drawn one step deeper and is detached with unlink after
                    // it is registered.
                    if (middle == index) {
                        registerItem.depth++;
                        unlink(registerItem);
                    }
                    itemX = (short) (this.data[9] + itemX);
                }
                // These conversions run only after the loop, which needs counters2[0] as a plain
                // unit value while it computes item positions.
                this.counters2[0] = GameCanvas.toFixed(this.counters2[0]);
                this.counters2[2] = GameCanvas.degreesToAngle(this.data[11]);
                this.counters2[1] = GameCanvas.toFixed(this.data[9]);
                break;
            }
            case 61:
                setStates(GameScreen.tileMap[49], 0);
                break;
            case 62:
                states = GameScreen.tileMap[45];
                break;
            case 63:
                setStates(GameScreen.tileMap[46], 0);
                this.actionMask |= 0x1e00;
                setFlag(128);
                setFlag(256);
                if (this.data[8] == 0) {
                    setState(0, 2000, 0);
                } else {
                    setState(0, 2001, 0);
                }
                this.counters2[3] = this.data[7];
                if (this.data[9] != -1) {
                    setFlag(256);
                    findItem(this.data[9], true);
                }
                break;
            case 64:
                this.statusFlags |= 0x231;
                this.actionMask |= 0x1c00;
                this.actionMask |= 0xa;
                setFlag(128);
                states = GameScreen.tileMap[12];
                if (this.data[8] > 0) {
                    this.state = 40;
                    setItemId(this.data[8]);
                    setStates(states, 0);
                    setState(0, 40, 0);
                }
                break;
            case 65:
                setStates(GameScreen.tileMap[47], 0);
                break;
            case 66:
                setFlag(136);
                this.actionMask |= 0x1c00;
                this.statusFlags |= 1;
                setStates(GameScreen.tileMap[48], 0);
                break;
            case 69:
                // Each of data[7..10] other than -1 names a linked item.
                for (int slot = 7; slot <= 10; slot++) {
                    if (this.data[slot] != -1) {
                        setFlag(256);
                        findItem(this.data[slot], true);
                    }
                }
                break;
            case 70:
                this.actionMask |= 2;
                setFlag(128);
                states = GameScreen.tileMap[15];
                break;
            case 72:
                setStates(GameScreen.tileMap[50], 1);
                // State 3012 skips the hit count, flags and masks that every other state receives.
                if (this.state != 3012) {
                    this.lives2 = 5;
                    setFlag(136);
                    this.statusFlags |= 0x411;
                    this.statusFlags |= 0x80;
                    this.actionMask |= 2;
                    this.actionMask |= 0x1e00;
                }
                break;
            case 74:
                this.lives2 = 1;
                setFlag(136);
                this.actionMask |= 0x1c00;
                setStates(GameScreen.tileMap[29], 0);
                break;
            case 75:
                this.lives2 = 5;
                relativeArea = 1;
                setStates(GameScreen.tileMap[58], 1);
                setFlag(136);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x80;
                // States 2017 to 2020 are kept as set. Any other state is moved to 2001.
                if (!(this.state == 2017 || this.state == 2018 || this.state == 2019 || this.state == 2020)) {
                    setState(0, 2001, 0);
                    this.statusFlags |= 0x401;
                    break;
                } else {
                    this.statusFlags |= 1;
                    break;
                }
            case 76:
                relativeArea = 1;
                setStates(GameScreen.tileMap[57], 0);
                setFlag(136);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x80;
                break;
            case 77:
                this.lives2 = 5;
                relativeArea = 1;
                setStates(GameScreen.tileMap[55], 1);
                setFlag(136);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x80;
                setState(0, 2014, 0);
                this.statusFlags |= 0x401;
                break;
            case 80:
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x80;
                this.depth2 = 50;
                setStates(GameScreen.tileMap[56], 1);
                break;
            case 81:
                setStates(GameScreen.tileMap[61], 0);
                setFlag(128);
                this.statusFlags |= 0x10;
                this.actionMask |= 0xf;
                break;
            case 84:
                this.lives2 = 5;
                relativeArea = 1;
                setStates(GameScreen.tileMap[59], 1);
                setFlag(392);
                this.actionMask |= 0x1e00;
                this.actionMask |= 2;
                this.statusFlags |= 0x80;
                this.statusFlags |= 1;
                clearFlag(32);
                break;
            case 88:
                setStates(GameScreen.tileMap[20], 1);
                applyFlagEffects(8);
                break;
            case 89:
                this.lives2 = 5;
                relativeArea = 1;
                setStates(GameScreen.tileMap[51], 1);
                this.statusFlags |= 0x400;
                break;
            case 90:
                setStates(GameScreen.tileMap[52], 1);
                setFlag(1664);
                this.actionMask |= 0xf;
                this.statusFlags |= 0x11;
                break;
            case 91:
                relativeArea = 1;
                setStates(GameScreen.tileMap[53], 1);
                setFlag(160);
                this.actionMask |= 0xe00;
                this.statusFlags |= 0x281;
                break;
            case 92:
                setStates(GameScreen.tileMap[54], 1);
                setFlag(172);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x201;
                break;
            case 93:
                this.statusFlags |= 0x12;
                this.actionMask |= 2;
                setFlag(128);
                if (this.data[7] <= 0) {
                    this.data[7] = (short) horizontalSpan(this.bounds);
                }
                break;
            case 94:
                this.lives2 = 3;
                setStates(GameScreen.tileMap[60], 1);
                setFlag(136);
                this.actionMask |= 0x1e00;
                this.statusFlags |= 0x80;
                this.statusFlags |= 0x401;
                // data[7] 1 gives depth 51, 0 gives 53, and other values keep the table depth.
                if (this.data[7] == 1) {
                    this.depth = 51;
                    break;
                }
                if (this.data[7] == 0) {
                    this.depth = 53;
                }
                break;
            default:
                break;
        }
        // Flag 1024 zeroes counters2[0..2] after the kind setup, overwriting values computed
        // there, and makes this actor the anchor. The last actor initialised with this flag holds
        // that role.
        if (hasFlag2(1024)) {
            this.counters2[0] = 0;
            this.counters2[1] = 0;
            this.counters2[2] = 0;
            anchor = this;
        }
        // Applies the table chosen by the case, unless a case already left attributes set. A null
        // table is passed through as is.
        if (this.attributes == null) {
            setStates(states, 0);
        }
        this.altTable = null;
        // turn the area in data[7..10] from offset and size into absolute, ordered coordinates
        if (relativeArea != 0 && (this.data[7] <= 0 || this.data[8] <= 0 || this.data[9] <= 0 || this.data[10] <= 0)) {
            // Widths in data[9] and data[10] become far-corner offsets first. The pixel position
            // (the fixed-point position shifted right by 8) is then added to both corners. For
            // example, posX 0x6400 (100 px), data[7] -10 and data[9] 20 give an x range of 90 to
            // 110. Sums wrap at the short range.
            this.data[9] = (short) (this.data[9] + this.data[7]);
            this.data[10] = (short) (this.data[10] + this.data[8]);
            this.data[7] = (short) (this.data[7] + (this.posX >> 8));
            this.data[8] = (short) (this.data[8] + (this.posY >> 8));
            this.data[9] = (short) (this.data[9] + (this.posX >> 8));
            this.data[10] = (short) (this.data[10] + (this.posY >> 8));
            // A negative width or height leaves the corners reversed; swapping keeps data[7] <=
            // data[9] and data[8] <= data[10].
            if (this.data[7] > this.data[9]) {
                short s = this.data[7];
                this.data[7] = this.data[9];
                this.data[9] = s;
            }
            if (this.data[8] > this.data[10]) {
                short s = this.data[8];
                this.data[8] = this.data[10];
                this.data[10] = s;
            }
            switch (kind) {
                case 75:
                    // Outside states 2017 to 2020, the actor snaps to the top edge of the area. It
                    // snaps to the right edge when flag 1 is set, otherwise to the left edge.
                    if (this.state != 2017 && this.state != 2018 && this.state != 2019 && this.state != 2020) {
                        this.posY = this.data[8] << 8;
                        if (hasFlag(1)) {
                            this.posX = this.data[9] << 8;
                            break;
                        }
                        this.posX = this.data[7] << 8;
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        // player is assigned again after all setup, so updateFollower sees the final position and
        // flags.
        if (kind == 1) {
            player = this;
            updateFollower(this);
        }
    }

 public static int healthOffset;

 public static Actor indicator;

 // =================================================================
 // Per-actor instance fields (one set per Actor in the linked lists)
 // =================================================================

 // Octagonal approximation of the length of the vector (dx, dy).
 private static int approxDistance(int dx, int dy) {
   if (dx < 0) dx = -dx;
   if (dy < 0) dy = -dy;
   int min;
   int max;
   if (dx < dy) {
     min = dx;
     max = dy;
   } else {
     min = dy;
     max = dx;
   }
   // The weights are 102/256 of the shorter side plus 246/256 of the longer, so the result stays
   // close to the true length; for dx=3, dy=4 it gives (306+984)>>8 = 5.
   return ((min << 1) + (min << 2) + (min << 5) + (min << 6) + (max << 8) -
     (max << 3) - (max << 1)) >> 8;
 }

 private boolean isFlipped() {return this.hasFlag(0x00000001);}

 private boolean hasContactFlag(int i1) {
   return ( flagBits & i1) != 0;
 }

 private static int scaleByRate(int i1) {
   return GameCanvas.scaleRound(i1,GameScreen.frameRate);
 }

 // Drags the camera target along when (x, y) comes near a screen edge;
 // the returned bits tell which edges were reached.
 private int clampCamera(int x, int y) {

   int mask=0;

   if (x-base.posX<40960) {
    // Min and max only ever push the target toward the edge that was reached, never back from a
    // target that is already further out; here targetX becomes at most x+40960.
    targetX = Math.min(x-40960+81920,
                           targetX);
    mask = mask |  0x00000001;
   }
   if (x-base.posX>122880) {
    targetX = Math.max(x-122880+81920,
                           targetX);
    mask = mask | 0x00000004;
   }
   if (y-base.posY<30720) {
    targetY = Math.min(y-30720+46080,
                           targetY);
    mask = mask |  0x00000002;
   }
   if (y-base.posY>69120) {
    targetY = Math.max(y-69120+46080,
                           targetY);
    mask = mask |  0x00000008;
   }
   // Bit 1 is left, 2 top, 4 right and 8 bottom, and several can be set at once.
   return mask;
 }

 private void flipFacing() {
   setFlipped(!hasFlag(0x00000001));
   velX=-velX;
 }

 private void flipDirection() {
   flipFacing();
 }

 private void setRotation(int rot) {
   if (velX!=rot) velX=rot;
 }

 private static boolean isInView(int x, int y) {
   // The window spans 327680 wide and 184320 tall, and it reaches further right and down of the
   // origin than left and up.
   return x>=originX-81920 &&
          x<=originX+245760 &&
          y>=baseY-46080 &&
          y<=baseY+138240;
 }

 private int getTileValue() {

   int seq = renderer.sequenceId;
   int frame = renderer.frame;
   return sprite.getRectCount(sprite.getSequenceFrameIndex(seq,frame));
 }

 private void setTilt(int tilt) {
   if (velY!=tilt) velY=tilt;
 }

 private boolean tryApplyTarget(int x1, int flags) {
   if (x1==-1) x1=nextState;
   // The high 16 bits are the first setState argument and the low 16 the second; 0x00020034 gives
   // setState(0x20000, 0x34).
   if (x1!=-1)
     return setState(x1&0xFFFF0000,
                                x1&0x0000FFFF,flags);

   return false;
 }

 private int getSlope() {

   int x = 0;

   // With no sprite or no current sequence the offset is 0.
   if (sprite == null || renderer.sequenceId == -1) return 0;

   int i = sprite.frameDataStart[renderer.sequenceId]+renderer.frame;

   // A flipped actor has its horizontal frame offset mirrored.
   if (hasFlag(0x00000001)) {

     x = -sprite.getFrameOffsetX(i);

   } else {

     x = sprite.getFrameOffsetX(i);

   }

   return x;
 }

 private static int getCellWeight(int x, int y) {

   // Anything outside the grid counts as 16384, so callers need no bounds check of their own.
   if (x<0 || x>=GameScreen.mapWidth || y<0 ||
           y>=GameScreen.mapHeight)
     return 16384;

   // The level data is row-major, so with lastSelection 10 the cell (3,2) is byte 23.
   return (int) GameCanvas.byteAt(GameScreen.tiles,
     GameScreen.mapWidth*y+x);
 }

 private void addRotation(int amount) {
   velX += GameCanvas.scaleRound(amount,GameScreen.frameRate);
 }

 private int getTileCost() {

   if (sprite == null || renderer.sequenceId == -1) return 0;
   int i = sprite.frameDataStart[renderer.sequenceId]+renderer.frame;
   return sprite.getFrameOffsetY(i);
 }

 private void addTilt(int amount) {
   velY += GameCanvas.scaleRound(amount,GameScreen.frameRate);
 }

 private boolean isCursorIdle() {
   return renderer == null ?
            true :
            renderer.isDone();
 }

 private void startMode(int i2) {

   if (i2==0x00000001 || i2==0x00000003) {

     player.setState(0x00010000, 400, 0);

   }

   clock = i2;

   GameScreen.isDirty = false;

   GameScreen.isVibrating = true;

   GameScreen.resetSlot(6);

   enqueueEntry(0x00000100,-1,3,5,0,player.posX-player.bounds[0],
     player.posY);

   enqueueEntry(0x00000100,-1,6,6,0,posX,posY);

   fadeOffset = 0;

   energy = 100;

 }

 private void removeFromLists() {

   // Only actors with depth2 up to 10000 are threaded on the activeHead list, while every actor is
   // on the activeHead2 list.
   if (depth2<10001) {
     if (prev != null)
       prev.nextActive = nextActive;
     else
       activeHead = nextActive;
     if (nextActive != null)
       nextActive.prev = prev;
   }

   if (link != null)
     link.nextActor = nextActor;
   else
     activeHead2 = nextActor;
   if (nextActor != null)
     nextActor.link = link;

   GameScreen.cacheTable.remove(new Integer(id));

   child=null;

 }

 private void setItemId(int id) {
   animFrame = id;
   if (animFrame > 0) {
     short[] dt = getData(animFrame);
     setPosition(GameCanvas.toFixed(
       dt[2]),
       GameCanvas.toFixed(dt[3]));
     // For these kinds the item position moves the actor but is not written back into data[2] and
     // data[3].
     if (kind!=18 && kind!=53 && kind!=59
       && kind!=64 && kind!=3) {
       data[2] = dt[2];
       data[3] = dt[3];
     }
   }
 }

 private void move() {
   // Flag 16 freezes the position even while a velocity is set.
   if (!hasFlag(16)) {
     posX = posX + velocityX;
     posY = posY + velocityY;
   }
 }

 private void setStateFlag(int i1) {
   counters2[0] = counters2[0] | i1;
 }

 private void applyVelocity() {
   updateHitbox(velocityX, velocityY);
 }

 private boolean hasStateFlag(int i1) {
   return ( counters2[0] & i1) != 0;
 }

 private void clearStateFlag(int i1) {
   counters2[0] = counters2[0] & ~i1;
 }

 private int[] getRotatedBox() {

   int[] bb = transformBounds(bufferC,1,-1,-1);

   if (hasFlag(0x00000001)) {
     int x1 = bb[0];
     bb[0] = -bb[2];
     bb[2] = -x1;
   }
   return bb;
 }

 private static int getFirstByte(int i) {

   // The low byte comes back signed, so 0xFF gives -1.
   return toBytes(i)[0];
 }

 private void updateBounds() {

   if (kind!=4 && kind!=19) {

     if (kind != 3) {

       if (kind==51) {
         bounds[0]=0;
         bounds[1]=0;
         bounds[2]=GameCanvas.toFixed(data[7]);
         bounds[3]=GameCanvas.toFixed(data[8]);
       } else {
         if (kind==61) {
           bounds[0]=0;
           bounds[1]=0;
           bounds[2]=GameCanvas.toFixed(data[7]);
           bounds[3]=GameCanvas.toFixed(data[8]);
         } else {
           if (kind == 2) {
             bounds[0] = GameCanvas.toFixed(data[8]);
             bounds[1] = GameCanvas.toFixed(data[9]);
             bounds[2] = GameCanvas.toFixed(data[8] + data[10]);
             bounds[3] = GameCanvas.toFixed(data[9] + data[11]);
           } else {
             if (kind == 1 && stateFlags == 0xb0000) {
               bounds[0] = -2048;
               bounds[1] = -60*0x80;
               bounds[2] = 2048;
               bounds[3] = 0;
               if (hasFlag(2)) {
                 int y1 = bounds[1];
                 bounds[1] = -bounds[3];
                 bounds[3] = -y1;
               }
             } else if (kind == 7 && state == 2006) {
               transformBounds(bounds, 1, -1, -1);
             } else {
               transformBounds(bounds, 0, -1, -1);
             }
           }
         }
       }

     } else {

       bounds[0] = 0;
       if (animFrame > 0)
         bounds[0] = GameCanvas.toFixed(200);
       bounds[1] = 0;
       bounds[2] = 256 * 640;
       bounds[3] = 256 * 360;

     }

   } else {

     bounds[0] = 0;
     bounds[1] = 0;
     bounds[2] = GameCanvas.toFixed(data[6]);
     bounds[3] = GameCanvas.toFixed(data[7]);

   }

   if (kind == 0 || kind==37) {

     int stepX = kind==37 ? 2 : 0;
     // A grid of n cells with spacing s adds (n-1)*s to the extent, so 4 cells of 10 add 30.
     int x1 = (data[stepX+8]-1) *
       (data[stepX+10]);
     int y1 = (data[stepX+9]-1) *
       (data[stepX+11]);
     bounds[2] = bounds[2] +
       GameCanvas.toFixed(x1);
     bounds[3] = bounds[3] +
       GameCanvas.toFixed(y1);

   } else {

     if (kind == 33) {
       int w = (data[9]-1)*data[10];
       bounds[2] = bounds[2] + GameCanvas.toFixed(w);
     }

   }

   // Flipping mirrors the horizontal extent, so [-10, 30] becomes [-30, 10].
   if (hasFlag(0x00000001)) {
     int x0 = bounds[0];
     bounds[0] = -bounds[2];
     bounds[2] = -x0;
   }

   // This runs after the flip, so path bounds are never mirrored, and it adds a margin of 1 on
   // each side.
   if (kind==52 && data[7]!=-1) {
     int[] pts = GameScreen.pathPoints[data[7]];
     bounds[0]=Math.min(pts[0],pts[2])-1;
     bounds[1]=Math.min(pts[1],pts[3])-1;
     bounds[2]=Math.max(pts[0],pts[2])+1;
     bounds[3]=Math.max(pts[1],pts[3])+1;
   }

   // Velocity is applied last, after every kind and flip has set the box.
   applyVelocity();
 }

 private boolean hasBlockingFlag() {
   return tryAttach(9,false);
 }

 private static byte[] toBytes(int i) {
   // The array is little-endian, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
   return new byte[] {
     (byte)((i & 0x000000ff)),
     (byte)((i & 0x0000ff00) >> 8),
     (byte)((i & 0x00ff0000) >> 16),
     (byte)((i & 0xff000000) >> 24)
   };
 }

 private void spawnEffect(int i2) {

   Actor actor=newItem(6,i2,posX,posY+bounds[1],0,10);
   actor.setStates(
    GameScreen.tileMap[
     17],
     1);

   actor.depth = 1000;
   unlink(actor);

 }

 private boolean isStunned() {
   return tryAttach(6,true);
 }

 private void handleInput() {

   if (helpPage==5) {

     if (GameCanvas.isPressed(ACTION_SLIDE)) {
       setState(0x00020000, 52, 0x20000000);
     }

     if (GameCanvas.isPressed(KEY_LEFT_CODE)) noDropHp=!noDropHp;
     if (GameCanvas.isPressed(KEY_RIGHT_CODE)) noHurt=!noHurt;

     if (GameCanvas.isPressed(ACTION_LEFT)) {
       if (anchor!=null) {
         if (anchor.kind==89&&anchor.child!=null)
           anchor.child.setState(0,1002,0);
         anchor.setState(0,1002,0);
       } else {
         if (base.animFrame>0) {
           base.animFrame=-1;
           base.destroy(true);
         }
       }
     }

     if (GameCanvas.isHeld(2)) {
       helpPage=2;
       GameCanvas.resetKeys();
     }

     if (GameCanvas.findPressedKey()!=-1&&
       !GameCanvas.isHeld(5)&&
       !GameCanvas.isHeld(2)) {
       helpPage=0;
       GameCanvas.resetKeys();
     }

   } else {

   if (helpPage==2) {

     if (GameCanvas.isPressed(ACTION_SLIDE)) bulletOn = !bulletOn;

     if (GameCanvas.isPressed(ACTION_LEFT)) {
       bulletOn = false;
       startMode(1);
     }

     if (GameCanvas.isPressed(defaultSpeed)) {
       bulletOn = false;
       startMode(2);
     }

     if (GameCanvas.isPressed(KEY_LEFT_CODE)) {
       bulletOn = false;
       startMode(3);
     }

     if (GameCanvas.isPressed(KEY_RIGHT_CODE)) {
       bulletOn = false;
       startMode(4);
     }

     if (GameCanvas.findPressedKey()!=-1) {
       helpPage=0;
       GameCanvas.resetKeys();
     }

   } else {

   if (GameCanvas.isHeld(5)) {
     helpPage=5;
     GameCanvas.resetKeys();
   }

   velX=0;
   setTilt(0);

   int cx = posX, cy = posY;

   if (GameCanvas.isHeld(3)) {
     posX-=frameDelay;
   }

   if (GameCanvas.isHeld(4)) {
     posX+=frameDelay;
   }

   if (GameCanvas.isHeld(1)) {
     posY-=frameDelay;
   }

   if (GameCanvas.isHeld(2)) {
     posY+=frameDelay;
   }

   if (GameCanvas.isPressed(7)) {
     posX-=256;
   }

   if (GameCanvas.isPressed(9)) {
     posX+=256;
   }

   if (GameCanvas.isPressed(13)) {
     posX-=3072;
   }

   if (GameCanvas.isPressed(15)) {
     posX+=3072;
   }

   if (GameCanvas.isPressed(5)) {
     // This snaps posX down to a multiple of 6144 and comes before the clamp to zero.
     posX-=posX%6144;
   }

   if (posX<0) posX=0;
   if (posY<0) posY=0;

   // Speed grows by 64 for each frame of movement and falls back to 4096 as soon as a frame has no
   // movement.
   if (cx==posX&&cy==posY) {
     frameDelay=4096;
   } else {
     frameDelay+=64;
   }

   }
  }
 }

 private boolean applyFlagEffects(int i2) {

   boolean result = false;

   // Bit 2 wins over bit 4, which wins over bit 16, and the result is true only when none of those
   // three is set.
   if ((i2&0x00000002)!=0) {
     destroy(false);
   } else {

     if ((i2&0x00000004)!=0)
       destroy(true);
     else {

     if ((i2&0x00000010)!=0)
       setFlag(0x00010000);
     else {

     // Bit 8 both sets and clears flag 0x20, so leaving bit 8 off turns that flag off.
     if ((i2&0x00000008)!=0)
       setFlag(0x00000020);
     else
       clearFlag(0x00000020);

     result=true;

     }
    }
  }

  return result;
 }

 private void addContactFlag(int i1) {
   flagBits = flagBits | i1;
 }

 private boolean isReversedPose() {
   boolean isFlipped = hasFlag(0x00000001);
   // The pose counts as reversed when fireHeld is set while flipped, or hitWallRight is set while
   // not flipped.
   return (fireHeld&&isFlipped)||(hitWallRight&&!isFlipped);
 }

/**
 * Every actor shares the static state here: the player, the actor table, the view origin and the
 * global hit flags. fullState carries the state group in its upper bits and the state in its low
 * 16 bits, as the 720896/556 test in handleEvent reads it.
 */

    public static int savedCount;
    public static boolean bonusActive;
    public static int effectValue;
    public static int effectPhase;
    private static int chainCounter;
    static Actor cachedActor;
    static int[] scratch = new int[32];

    int styleFlags;
    int targetId;
    int ownerId;
    public int fullState;
    Actor linked;

    /**
     * Runs in two stages. The first handles hits from kind 7 on actors with type flag 1, and kick
     * events (type 13). The per-kind switch below still runs after either stage unless an earlier
     * return skips it. Returning 2 from event 100 or 101 makes destroy keep the actor. Other
     * callers get 1 unless a case returns 2 or 3.
     */
    public final int handleEvent(Actor sender, int eventType, int subType) {

        if ((eventType == 2) && hasFlag2(1) && (sender.kind == 7)) {
            switch (this.kind) {
                case 13:
                    tryApplyTarget(-1, 0);
                    break;
                case 16:
                    if ((this.state != 1001) && (this.state != 1002) && (this.state != 1000) && !units[activeIndex].hasFlag(32)) {
                        this.lives2--;
                        if (this.lives2 <= 0) {
                            setState(0, 1001, 0);
                            statusFlags &= ~1;
                            break;
                        }
                        setState(0, 2001, 0);
                        // velX is made positive and then negated when the player is to the right,
                        // so the actor always moves away from the player. Example: -512 becomes
                        // 512, then -512 if the player is to the right.
                        if (velX < 0) {
                            velX = -velX;
                        }
                        if (player.posX > posX) {
                            velX = -velX;
                        }
                    }
                    break;
                case 40:
                    if (this.state == 2005) {
                        this.lives2 = 1;
                    }
                    if (this.state != 2004) {
                        if (this.lives2 <= 1) {
                            spawnBullet(this.data[11], this.posX, this.posY + this.bounds[1] - 6144);
                            this.setState(0, 1002, 0);
                            break;
                        }
                        this.setState(0, 2004, 0);
                    }
                    break;
                case 42:
                case 56:
                    if (this.state != 1002) {
                        // sender.kind is always 7 in this block, so only the sender's state
                        // 2006/2002 test decides here.
                        if (((sender.kind != 7) || ((sender.kind == 7) && (sender.state != 2006) && (sender.state != 2002)))
                                && !((this.child != null) && (this.child.kind == 84))) {
                            newItem(16, 0, posX, posY, 0, 0);
                        }
                        this.enqueueEntry(256, -1, 3, 3, 0, posX, posY + midpoint(bounds));
                        tryApplyTarget(43778048, 0);
                    }
                    break;
                case 44:
                    if ((this.state != 2003) && (this.state != 2004) && (this.state != 2005)) {
                        tryApplyTarget(2008, 0);
                        break;
                    }
                    tryApplyTarget(43778048, 0);
                    break;
                case 66:
                    this.tryApplyTarget(2002, 0);
                    break;
                case 72:
                    if (this.state == 3010) {
                        this.lives2--;
                        if (this.lives2 <= 0) {
                            this.setState(0, 3004, 0);
                            break;
                        }
                        this.setState(0, 3002, 0);
                    }
                    break;
                case 75:
                    if ((this.state != 2017) && (this.state != 2018) && (this.state != 2019) && (this.state != 2020)) {
                        break;
                    }
                    setFacing(posX < player.posX);
                    if (this.state == 2017) {
                        setState(0, 2021, 0);
                    }
                    if (this.state == 2018) {
                        setState(0, 2022, 0);
                    }
                    if (this.state == 2019) {
                        setState(0, 2023, 0);
                    }
                    if (this.state == 2020) {
                        setState(0, 2024, 0);
                    }
                    return 1;
                case 77:
                case 94:
                    break;
                case 84:
                    if (this.hasStateFlag(256)) {
                        this.clearStateFlag(256);
                        this.lives2--;
                        this.setState(0, 3004, 0);
                    }
                    break;
                case 90:
                    if (altMode) {
                        anchor.lives2--;
                        this.setState(0, 2005, 0);
                    }
                    break;
                default:

                    // A kind 10 with data[11] of 2 ignores these hits.
                    if ((this.kind == 10) && (this.data[11] == 2)) {
                        break;
                    }

                    if ((this.kind == 10)) {
                        if (this.data[11] == 6) {
                            if (units[activeIndex].hasFlag(32)) {
                                if (player.hasFlag(1) != this.hasFlag(1)) {
                                    setState(0, 38, 0);
                                    break;
                                }
                            } else {
                                if ((units[activeIndex].state == 2001) && (units[activeIndex].hasFlag(1) != this.hasFlag(1))) {
                                    setState(0, 38, 0);
                                    break;
                                }
                            }
                        }

                        if (this.data[11] == 7) {
                            if (this.state == 204) {
                                break;
                            }
                        }
                    }

                    if ((sender.kind != 7) || ((sender.kind == 7) && (sender.state != 2006) && (sender.state != 2002))) {

                        int spawnY;
                        // With flag 2048 set, the spawn point is lowered by the bound height
                        // bounds[3]-bounds[1].
                        if (this.hasFlag(2048)) {
                            spawnY = this.posY + (this.bounds[3] - this.bounds[1]);
                        } else {
                            spawnY = this.posY;
                        }

                        Actor spawned = newItem(16, 0, posX, spawnY, 0, 0);
                        // The attached kind 15 actor moves to the spawned actor and is cleared
                        // here, so only one actor holds it.
                        if ((this.child != null) && (this.child.kind == 15)) {
                            spawned.child = this.child;
                            this.child = null;
                        }
                    } else {
                        this.enqueueEntry(256, -1, 3, 3, 0, posX, posY + midpoint(bounds));
                    }
                    tryApplyTarget(43778048, 0);
                    break;
            }
        } else if (eventType == 13) {

            boolean kind77Guard = ((sender.kind == 64) && (sender.state == 2002)) || (sender.kind == 77);
            // For a kick event, anything other than a kind 1 kicked by kind 77, or by kind 64 in
            // state 2002, returns here and skips the per-kind switch entirely.
            if (this.kind != 1 || !kind77Guard) {
                return 1;
            }

            sender.counters2[4] = 20;

            boolean sprintKick = (this.stateFlags == 720896) && ((this.state == 550) || (this.state == 552) || (this.state == 553));
            boolean spinKick = (this.stateFlags == 720896) && ((this.state == 551) || (this.state == 554));

            if (this.stateFlags != 720896) {

                if (subType == 0) {
                    setState(720896, 551, 0);
                    return 1;
                }
                setState(720896, 550, 0);
                return 1;
            }
            // A kick of the opposite type switches between the two kick families. A repeat of the
            // same type falls through to the effect and the reset of effectPhase and effectValue.
            if (sprintKick) {

                if (subType == 0) {
                    setState(720896, 551, 0);
                    return 1;
                }
            } else if (spinKick && (subType == 1)) {
                setState(720896, 550, 0);
                return 1;
            }

            this.enqueueEntry(256, id, 3, 5, 0, posX, posY);

            effectPhase = 0;
            effectValue = 128;
        }

        // This switch also runs after the first switch breaks. For kinds 44 and 72 a hit from kind
        // 7 therefore passes through both blocks, and each rechecks the state.
        switch (this.kind) {
            case 1:

                switch (eventType) {
                    case 2:
                        if (sender.kind == 81) {
                            if (sender.state == 2002) {
                                setState(65536, 49, 0);
                                sender.setState(0, 2003, 0);
                            }
                            break;
                        }
                        if (isAttacking() && (sender.kind == 84) && sender.hasStateFlag(256)) {
                            sender.clearStateFlag(256);
                            sender.lives2--;
                            sender.setState(0, 3004, 0);
                            break;
                        }

                        if (sender.kind == 92) {
                            sender.tryApplyTarget(2004, 0);
                        }

                        if (((sender.kind == 84) && (sender.hasFlag(32) || (sender.state == 2029) || (sender.state == 2006) || (sender.state == 2030) || (sender.state == 2007)))
                                || isMode(1) || (this.stateFlags == 327680) || (this.state == 16) || (this.state == 39) || (cooldown != 0)) {
                            break;
                        }
                        if (noHurt) {
                            cooldown = 40;
                            break;
                        }
                        if ((sender != null) && (sender.kind == 43)) {
                            if (sender.state != 2000) {
                                setState(131072, 16, 0);
                                enqueueEntry(256, id, 3, 19, 0, posX, posY);
                                velX += (velX / 4);
                            }
                            break;
                        }
                        if ((sender != null) && (sender.kind == 16)) {
                            setState(131072, 16, 0);
                            break;
                        }

                        if (cooldown == 0) {
                            // lostCount is min(health, 5). Damage is 20 above 20, otherwise health
                            // drops to 0, or to -1 if it was already 0 or less. Example: 27
                            // becomes 7 and loses 5. 3 becomes 0 and loses 3. 0 becomes -1, and
                            // bonusActive lifts that back to 0, so the hit is survived.
                            int lostCount = 5;
                            int savedHealth = this.lives2;
                            if (this.lives2 < 5) {
                                lostCount = this.lives2;
                            }
                            if (this.lives2 > 20) {
                                this.lives2 -= 20;
                            } else if (this.lives2 > 0) {
                                this.lives2 = 0;
                            } else {
                                this.lives2 = -1;
                            }
                            // The shield restores the health from before the hit and scatters
                            // nothing. bonusActive still adds 1 on top.
                            if (noDropHp) {
                                this.lives2 = savedHealth;
                                lostCount = 0;
                            }
                            if (bonusActive) {
                                this.lives2++;
                            }
                            // Negative health sends event 15 to self, which runs the death path in
                            // case 15.
                            if (this.lives2 >= 0) {
                                cooldown = 40;
                                if (this.stateFlags != 458752) {
                                    if (((this.fullState & ~0xffff) == 720896) && ((this.fullState & 0xffff) != 556)) {
                                        setState(720896, 556, 0);
                                    }
                                    if ((sender != null) && ((sender.kind == 37) || (sender.kind == 77))) {
                                        setState(131072, 39, 0);
                                    } else if ((sender.kind == 10) && (sender.data[11] == 7) && (sender.state == 204)) {
                                        setState(131072, 39, 0);
                                    } else {
                                        setState(131072, 16, 0);
                                    }
                                } else if ((this.stateFlags == 458752) && isMode(4)) {
                                    setState(720896, 556, 0);
                                }

                                // scatter the lost items
                                if (!noDropHp && isMode(0) && (this.stateFlags != 524288)) {
                                    int spread = Timing.angle30Copy;
                                    int step = 0;
                                    int startX = posX;
                                    if (lostCount > 1) {
                                        // Spread runs from spreadStart in equal steps, so the
                                        // values are centred on spreadEnd. With start 0, end 100
                                        // and five items, step is 50, giving 0, 50, 100, 150, 200.
                                        // Integer division truncates the step. A single item gets
                                        // spreadEnd, which also avoids dividing by zero.
                                        step = (GameCanvas.quarterTurn - Timing.angle30Copy) * 2 / (lostCount - 1);
                                    } else {
                                        spread = GameCanvas.quarterTurn;
                                    }
                                    for (int count = 0; count < lostCount; count++) {

                                        Actor item = spawnBullet(0, startX, this.posY + midpoint(this.bounds));
                                        // Moves the item down so its top bound is no higher than
                                        // this actor's.
                                        if (item.bounds[1] < this.bounds[1]) {
                                            item.posY += (this.bounds[1] - item.bounds[1]);
                                        }
                                        item.setState(0, 2020, 0);
                                        item.velX = 0;
                                        item.velY = -51200;
                                        item.counters2[4] = 1;
                                        // Flag 2048 flips the launch direction, and the flag is
                                        // copied onto the item.
                                        if (hasFlag(2048)) {
                                            item.velY = -item.velY;
                                            item.setFlag(2048);
                                        }
                                        if (Math.abs(item.velY) < 3072) {
                                            if (item.velY > 0) {
                                                item.velY = 3072;
                                            } else {
                                                item.velY = -3072;
                                            }
                                        }
                                        item.counters2[3] = spread;
                                        spread += step;
                                    }
                                }
                            } else {
                                handleEvent(this, 15, 0);
                            }

                            // A hit uses up the shield unless the actor is in group 524288.
                            if (noDropHp && (this.stateFlags != 524288)) {
                                noDropHp = false;
                            }

                            // Any hit outside states 0 and 1 and group 524288 ends the chain.
                            if ((this.stateFlags != 524288) && !isMode(0) && !isMode(1)) {
                                GameScreen.chainActive = false;
                                effectValue = 0;
                                chainCounter = 0;
                            }
                        }
                        break;
                    case 6:

                        if ((this.stateFlags == 131072) && (this.state != 201) && (this.state != 204)) {
                            this.setState(65536, 0, 0);
                        }

                        break;
                    case 8:
                        if ((this.state != 218) && (this.state != 27)) {
                            // velX is read before setState, so a zero horizontal speed is restored
                            // to zero afterwards.
                            int moveDir = this.velX;

                            this.setState(131072, 214, 0);
                            flags &= ~2;
                            if (moveDir == 0) {
                                velX = 0;
                            }
                            return 3;
                        }
                        break;
                    case 15:

                        // The check on group 327680 makes death run once: the player is moved into
                        // that group just below.
                        if (stateFlags != 327680) {
                            if (isMode(1)) {
                                chainCounter = 0;
                                this.enqueueEntry(256, -1, 3, 5, 0, this.posX, this.posY);
                            }

                            // savedCount never goes negative, even though health can be -1 here.
                            savedCount = this.lives2 >= 0 ? this.lives2 : 0;

                            counters[1]--;

                            player.setState(327680, 28, 0);

                            GameScreen.schedule(0, 10);
                        }
                        break;
                    case 101:
                        GameScreen.signal(15);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                if ((eventType != 100) && (eventType != 101)) {
                    break;
                }
                // While the player is in group 327680, reply 2 so destroy keeps this actor.
                if (player.stateFlags == 327680) {
                    return 2;
                }
                if (base == this) {
                    setCameraTarget(null);
                }
                break;
            case 7:
                if (eventType == 7) {
                    int effectKind = 1;
                    if ((sender.kind == 29) || (sender.kind == 74)) {
                        effectKind = 2;
                    }

                    int effectX = this.posX;
                    int effectY = this.posY;
                    int effectFlags = 256;
                    // The effect faces by this actor's flag 1 while shielded, and by the player's
                    // otherwise.
                    if (noDropHp) {
                        if (hasFlag(1)) {
                            effectFlags = 257;
                        }
                    } else {
                        if (player.hasFlag(1)) {
                            effectFlags = 257;
                        }
                    }
                    this.enqueueEntry(effectFlags, -1, 3, effectKind, 0, effectX, effectY);

                    if (effectKind == 2) {
                        this.setState(0, 0, 0);
                    }
                }
                break;
            case 10:
                if ((eventType != 12) && (eventType != 11)) {
                    if ((eventType == 2) && (sender.kind == 91)) {
                        this.lives2 = 0;
                        this.setState(0, 1002, 0);
                        return 2;
                    }
                    if ((eventType == 101) && (this.child != null) && (this.child.kind == 15)) {
                        this.child.counters2[0]--;
                    }
                    break;
                }

                if ((this.data[11] == 9) && (this.state == 205)) {
                    this.setState(0, 206, 0);
                }
                break;
            case 11:

                if ((child != null) && (child.kind == 15)) {
                    if ((eventType == 101) || (eventType == 100)) {
                        child.counters2[0]--;
                    }
                }

                if ((eventType == 10) && (subType == 0)) {

                    // Spawns one grid cell per event 10 (subType 0). Cell (0,0) is this actor
                    // itself and is not counted. counters2[0] is the number of cells already spawned,
                    // so the cell whose index equals it is the next one. Once every cell exists,
                    // columns and rows are zeroed and 2 is returned.
                    short columns = this.data[8];
                    short rows = this.data[9];
                    short cellY = this.data[3];
                    int index = 0;
                    for (int row = 0; row < rows; row++) {

                        short cellX = this.data[2];

                        for (int column = 0; column < columns; column++) {

                            if ((row != 0) || (column != 0)) {

                                if (counters2[0] == index) {
                                    counters2[0]++;

                                    short[] cellData = new short[this.data.length];
                                    System.arraycopy(this.data, 0, cellData, 0, this.data.length);

                                    // The copy has columns and rows set to zero, so a spawned cell
                                    // never expands a grid of its own.
                                    cellData[4] &= (~4096);
                                    cellData[2] = cellX;
                                    cellData[3] = cellY;
                                    cellData[8] = 0;
                                    cellData[9] = 0;

                                    Actor cell = registerItem(cellData, 11, cellData[6], GameCanvas.toFixed(cellData[2]), GameCanvas.toFixed(cellData[3]), cellData[4]);

                                    if (cell != null) {
                                        cell.data[4] &= (~16384);
                                        cell.clearFlag(16384);
                                    }

                                    if (sender != this) {
                                        this.enqueueEntry(256, id, 6, 6, 0, GameCanvas.toFixed(cellX), GameCanvas.toFixed(cellY));
                                    }
                                    return 1;
                                }
                                index++;
                            }
                            // Within a row, x moves by data[10]+data[12] and y by data[13] for
                            // each column. Example: data[2]=10, data[10]=4, data[12]=1 gives x of
                            // 10, 15, 20. Every sum is cast to short, so it wraps at 16 bits.
                            cellX = (short) ((short) (this.data[10] + cellX) + this.data[12]);
                            cellY = (short) (this.data[13] + cellY);
                        }
                        // Each row restarts at data[3] plus row times data[11]. cellX is reset
                        // from data[2] at the top of the loop.
                        cellY = (short) (this.data[3] + (row + 1) * this.data[11]);
                    }

                    this.data[8] = 0;
                    this.data[9] = 0;

                    return 2;
                }
                break;
            case 16:
                if ((eventType == 101) && (this.child != null) && (this.child.kind == 15)) {
                    this.child.counters2[0]--;
                }
                break;
            case 21:

                switch (eventType) {
                    case 2:
                        if (this.state == 2002) {
                            this.setState(0, 2006, 0);
                            this.styleFlags = this.styleFlags & ~15;
                            newItem(21, 6, this.posX, this.posY - 5120, 0, 10).setState(0, 2007, 0);
                        }
                        break;
                    case 101:
                    case 100:
                        if (this.state == 2008 || this.state == 2009 || this.state == 2007) {

                            if (anchor != null) {
                                anchor.child = this;
                                applyFlagEffects(8);

                                // A held actor is parked just left of the view with no horizontal
                                // speed. Reply 2 so destroy keeps it.
                                this.posX = originX - 6144;
                                velX = 0;
                                return 2;
                            }
                        }

                        break;
                }
                break;
            case 28:

                if ((eventType == 9) && (this.state == 2000) && (sender.kind == 1)) {
                    tryApplyTarget(-1, 0);
                    short targetIndex = this.data[8];
                    // A negative data[8] means no target is looked up.
                    if (targetIndex >= 0) {
                        Actor target = findItem(targetIndex, true);
                        if ((target != null) && (target.state == 2005)) {
                            target.setState(0, 2003, 0);
                        }
                    }
                }

                break;
            case 44:

                if ((this.child != null) && (this.child.kind == 44)) {
                    if (eventType == 100) {
                        applyFlagEffects(4);
                    }
                    if (eventType == 101) {
                        this.child.counters2[0]--;
                    }
                }
                if ((this.state != 2003) && (this.state != 2004) && (this.state != 2005)) {
                    tryApplyTarget(2008, 0);
                }
                break;
            case 47:

                if ((this.child != null) && (this.child.kind == 15)) {
                    if (eventType == 100) {
                        applyFlagEffects(4);
                    }
                    if (eventType == 101) {
                        this.child.counters2[0]--;
                    }
                }
                break;
            case 52:

                if ((eventType == 9) && (this.data[9] == 0)) {
                    if (sender.kind == 11) {
                        return 1;
                    }

                    int previous = this.counters2[1];
                    int factor = GameCanvas.degreesToAngle(3);
                    int phase = this.counters2[0];
                    int baseX = this.posX;
                    int centerX = GameCanvas.scaleRound(3072, GameCanvas.cosine(phase)) + baseX;
                    int delta = factor * (sender.posX - centerX) / GameCanvas.toFixed(this.data[8]);
                    // If the sender's ownerId differs from its id, counters2[1] becomes 3*delta.
                    // Otherwise delta is added to the previous value. Example: with delta 10 and
                    // previous 4, the results are 30 and 14.
                    int result = ((sender.ownerId != sender.id) ? delta << 1 : previous) + delta;
                    this.counters2[1] = result;
                }
                break;
            case 56:

                if ((this.data[12] != -2) && (this.data[12] < 0) && ((eventType == 101) || (eventType == 100))) {
                    this.setState(0, 0, 0);
                    return 2;
                }
                break;
            case 60:
                if ((eventType == 100) || (eventType == 101)) {
                    short linkCount = this.data[8];
                    // counters2 has 15 entries, so data[8] must be at most 12 for the ids in counters2[3..]
                    // to fit.
                    for (int c = 0; c < linkCount; c++) {
                        Actor actor = findItem(this.counters2[c + 3], false);
                        if (actor != null) {
                            actor.destroy(true);
                        }
                    }
                }
                break;
            case 72:
                if (this.state == 3010) {
                    this.lives2--;
                    if (this.lives2 <= 0) {
                        this.setState(0, 3004, 0);
                        break;
                    }
                    this.setState(0, 3002, 0);
                }
                break;
            case 74:
                if (eventType == 2) {
                    // A sender with type flag 1024 gets the hit passed back to it. Otherwise its
                    // health drops, and it dies only when health reaches exactly 0.
                    if (sender.hasFlag2(1024)) {
                        sender.handleEvent(this, 2, 0);
                    } else if (sender.hasFlag2(1)) {
                        sender.lives2--;
                        if (sender.lives2 == 0) {
                            sender.setState(0, 1002, 0);
                            this.enqueueEntry(256, -1, 3, 3, 0, sender.posX, sender.posY);
                        }
                    }
                }
                break;
            case 75:

                if ((eventType == 2) && (this.state != 2014)) {
                    lives2--;
                    if (lives2 <= 0) {
                        setState(0, 1002, 0);
                        break;
                    }
                    this.counters2[6] = 3;
                    setState(0, 2014, 0);
                    spawnBullet(1, this.posX, this.posY);
                }
                break;
            case 77:

                // counters2[11] acts as a 40-tick cooldown after each hit. Hits from kind 7 are
                // ignored.
                if ((eventType == 2) && (sender.kind != 7) && (this.state != 2001) && (this.state != 1002) && (this.counters2[11] == 0)) {
                    this.enqueueEntry(256 + 8, id, 3, 40, 0, 0, 0);
                    this.lives2--;
                    if (this.lives2 <= 0) {
                        this.setState(0, 1002, 0);
                        break;
                    }
                    this.counters2[11] = 40;
                }
                break;
            case 84:
                if ((sender != null) && ((sender.kind == 16) || (sender.kind == 1)) && this.hasStateFlag(256)) {
                    this.lives2--;
                    this.clearStateFlag(256);
                    this.setState(0, 3004, 0);
                    if (sender.kind == 16) {
                        sender.setState(0, 1001, 0);
                    }
                }
                break;
            case 90:
                if ((sender.kind == 1) && (state == 2003)) {
                    anchor.lives2--;
                    if (!altMode) {
                        this.setState(0, 2004, 0);
                        break;
                    }
                    this.setState(0, 2005, 0);
                }
                break;
            case 92:
                if ((eventType == 100) || (eventType == 101)) {
                    this.setState(0, 2000, 0);
                }
                break;
            default:
                break;
        }
        return 1;
    }

    /**
     * mode bits: 1 restarts an animation that is already playing, 2 plays forward, 4 keeps the
     * bottom bound fixed, 8 keeps the top bound fixed, 16 jumps to the last frame, 32 sets flag
     * 262144, and 64 stops horizontal motion.
     */
    public final void setFrame(int animation, int mode) {
        // Offsets reset on an animation change and are captured from the current frame when the
        // animation repeats.
        if (hasFlag2(8)) {
            if (animation != renderer.sequenceId) {
                anchorX = 0;
                anchorY = 0;
            } else {
                anchorX = GameCanvas.toFixed(getSlope());
                anchorY = GameCanvas.toFixed(getTileCost());
            }
        }

        int anchorY = posY;
        int direction;
        if ((mode & 2) != 0) {
            direction = 1;
        } else {
            direction = -1;
        }

        if ((mode & 1) != 0 && (renderer.sequenceId == animation)) {
            renderer.play(-1, direction);
        }
        // anchorY ends as posY plus old bounds[3] minus new bounds[3], so the bottom edge stays
        // put. Example: posY 1000, old bounds[3] 500 and new bounds[3] 300 give posY 1200.
        if ((mode & 4) != 0) {
            anchorY += this.bounds[3];
        }
        if ((mode & 8) != 0) {
            anchorY += this.bounds[1];
        }

        renderer.play(animation, direction);

        if ((mode & 16) != 0) {
            renderer.seekFrame(renderer.getFrameCount() - 1);
        }

        // New bounds must be read after play and before the anchor is subtracted.
        updateBounds();

        if ((mode & 4) != 0) {
            anchorY -= this.bounds[3];
        }

        posY = ((mode & 8) != 0) ? anchorY - this.bounds[1] : anchorY;

        if ((mode & 32) == 0) {
            clearFlag(262144);
        } else {
            setFlag(262144);
        }

        if ((mode & 64) != 0) {
            velX = 0;
            setTilt(0);
        }
    }

    final void destroy(boolean killed) {

        // Actors with type flag 1, except kinds 13 and 40, always count as killed. So does a kind
        // 11 with flag 4 and no target that has fallen more than 46080 below baseY.
        if (hasFlag2(1) && (this.kind != 13) && (this.kind != 40)) {
            killed = true;
        } else if ((this.kind == 11) && hasFlag(4) && (targetId == -1) && (posY > (baseY + 46080))) {
            killed = true;
        }

        // Killed actors get event 101, others get 100. A reply of 2 from either cancels the whole
        // removal, so nothing below runs and the actor stays listed.
        if (killed ? this.handleEvent(this, 101, 0) != 2 : this.handleEvent(this, 100, 0) != 2) {

            // Flags are changed both in data[4] and on the live actor, so an actor rebuilt from
            // data carries the same 4096/8192 state.
            this.data[4] &= ~4096;
            this.clearFlag(4096);

            if (killed) {
                this.data[4] |= 8192;
                this.setFlag(8192);
            }

            // Actors with data flag 16384 are also registered by id and by a slot whose index sits
            // in the last element of data. Both entries must go before the actor leaves the lists.
            if ((this.data[4] & 16384) != 0) {
                // The id is boxed so that a remove(Object) overload is chosen over a
                // remove-by-index one, where such an overload exists.
                GameScreen.entryCache.remove(new Integer(this.id));
                GameScreen.entities[this.data[this.data.length - 1]] = null;
            }
            removeFromLists();
        }
    }

    public final boolean setState(int newStateId, int newSubState, int callFlags) {
        stateId = newStateId;
        subState = newSubState;

        // For kind 1 actors, some substates of states 0x10000 to 0x30000 are remapped to fixed
        // substates when isMode(1) holds. Substates not listed keep their value.
        if (kind == 1 && Actor.isMode(1) &&
                (stateId == 0x10000 || stateId == 0x20000 || stateId == 0x30000)) {
            int remap = -1;
            switch (subState) {
                case 0: case 20:
                    remap = 401;
                    break;
                case 10:
                    remap = 406;
                    break;
                case 201: case 202: case 203:
                    remap = 403;
                    break;
                case 204: case 205: case 206:
                    remap = 404;
                    break;
                case 209:
                    remap = 405;
                    break;
                case 215:
                    remap = 407;
                    break;
                default:
                    break;
            }
            if (remap != -1) {
                subState = remap;
            }
        }

        // If a remap happened, the lookup and everything after it use the remapped pair, not the
        // arguments.
        boolean remapped = stateId != newStateId || subState != newSubState;

        if (remapped) {
            newStateId = stateId;
            newSubState = subState;
        }

        int stateIndex = -1;
        int prevStateFlags = stateFlags;
        int prevState = state;
        // A state id of -65536 means "keep the current stateFlags".
        int resolvedState = newStateId == -65536 ? stateFlags : newStateId;

        // This state and substate sum skips the table lookup. It is handled after the event
        // handlers, and that path returns before the table is indexed.
        if (resolvedState + newSubState == 43778048) {
            stateIndex = -1;
        } else {
            if (attributes != null) {
                // Entry word 0 holds the state key in the high 16 bits and the substate in the low
                // 12 bits. A substate of 65535 matches the first entry with that state key.
                int subKey = newSubState & 4095;
                int stateKey = newStateId == -65536 ? stateFlags : newStateId;
                int count = attributes.length;
                // the state table holds 7 ints per entry
                for (int i = 0; i < count; i += 7) {
                    if ((attributes[i + 0] & 0xFFFF0000) == stateKey) {
                        if (newSubState == 65535) {
                            stateIndex = i;
                        } else if ((attributes[i + 0] & 4095) == subKey) {
                            stateIndex = i;
                        }
                    }
                    if (stateIndex >= 0) break;
                }
            }
            if (stateIndex < 0) {
                // Call flag 0x8000000 suppresses recording the missing state. Without it, the pair
                // is stored and nextState and baseIndex are reset to -1.
                if ((0x8000000 & callFlags) == 0) {
                    new StringBuffer().append("WARNING: Can't find state ").append(newStateId)
                            .append(" sub ").append(newSubState).append(" ClassID ")
                            .append(kind).append("\n");

                    auxCode = stateFlags + state;
                    stateFlags = resolvedState;
                    state = newSubState;

                    nextState = -1;
                    baseIndex = -1;
                }
                return false;
            }
            if (resolvedState == 43646976 && !this.applyFlagEffects(attributes[stateIndex + 2])) {
                return true;
            }
        }

        // flag 524288 guards against re-entering the handlers
        if (!hasFlag(524288)) {
            setFlag(524288);
            if (baseIndex >= 0 && !this.dispatchEvent(resolvedState, newSubState)) {
                clearFlag(524288);
                return false;
            }
            clearFlag(524288);
        }
        if (!hasFlag(524288)) {
            setFlag(524288);
            if (!this.onEvent(resolvedState, newSubState)) {
                clearFlag(524288);
                return false;
            }
            clearFlag(524288);
        }

        if (resolvedState + newSubState == 43778048) {
            this.applyFlagEffects(4);
            return true;
        }

        // auxCode keeps the previous state and substate as one sum.
        auxCode = stateFlags + state;
        stateFlags = resolvedState;
        state = newSubState;

        nextState = attributes[stateIndex + 1];
        baseIndex = stateIndex;

        delayTimer = attributes[baseIndex + 3];
        // A value of -86065491 in any table slot means "no value", so the entry's own setting is
        // kept.
        if (altTable != null)
            if (altTable[altIndex + 1] != -86065491)
                delayTimer = altTable[altIndex + 1];

        // A delay of -10008 marks the shared table entry permanently with 2048. From then on,
        // every entry into this state takes its delay from frameCount.
        if (delayTimer == -10008) {
            attributes[stateIndex + 6] |= 2048;
        }

        if ((attributes[stateIndex + 6] & 2048) != 0) {
            delayTimer = GameCanvas.frameCount;
        }

        this.chooseFrame(callFlags, true);
        int entryFlags = attributes[baseIndex + 6];
        if ((0x40000 & entryFlags) == 0) {
            // Entry flag 0x40000 keeps age running across the state change.
            age = 0;
        }

        int oldVelX = velX;
        int oldVelY = velY;

        // Call flags 0x20000000 and 0x10000000 skip the X and Y velocity. Entry flags 0x8000 and
        // 0x10000 add the new value to the old one instead of replacing it.
        if (attributes[stateIndex + 4] != -86065491 && (0x20000000 & callFlags) == 0) {
            velX = attributes[stateIndex + 4];
            if (hasFlag(1)) {
                velX = -velX;
            }
            if ((0x8000 & entryFlags) != 0) {
                velX = oldVelX + velX;
            }
        }
        if (attributes[stateIndex + 5] != -86065491 && (0x10000000 & callFlags) == 0) {
            setTilt(attributes[stateIndex + 5]);
            if (hasFlag(2048)) {
                velY = -velY;
            }
            if ((0x10000 & entryFlags) != 0) {
                velY = oldVelY + velY;
            }
        }

        if (stateFlags == 43646976 && delayTimer == 0) {
            tryApplyTarget(-1, 0);
            return true;
        }
        if ((entryFlags & 64) == 0) {
            if (hasFlag(32)) {
                clearFlag(32);
                this.updateBounds();
            }
        } else {
            setFlag(32);
            this.updateBounds();
        }
        if ((entryFlags & 256) != 0) {
            // With entry flag 256, the delay packs a range. For example, 0x0005000A becomes
            // randomRange(5, 10).
            delayTimer = Actor.randomRange(delayTimer >> 16, delayTimer & 0xFFFF);
        }

        if ((0x40000000 & callFlags) != 0) {
            setFlipped(!hasFlag(1));
        }

        // Runs after the new state is stored and receives the previous pair.
        this.handleEvent(prevStateFlags, prevState);

        // This early return skips the flag 128 and flag 8 updates below.
        if (delayTimer == -10007) {
            tryApplyTarget(-1, 0);
            return true;
        }
        if ((entryFlags & 4096) != 0) {
            clearFlag(128);
        }
        if ((0x100000 & entryFlags) != 0) {
            setFlag(128);
        }
        if ((entryFlags & 8192) != 0) {
            clearFlag(8);
        }
        return true;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    final boolean hasFlag(int bit) {
        return (facing & bit) != 0;
    }

    final void setFlag(int bit) {
        facing |= bit;
    }

    final void clearFlag(int bit) {
        facing &= ~bit;
    }

    public final void updatePosition() {
        // Targets are shifted here and shifted back at the end, so moveToward sees the shifted
        // values. A target assigned as posX + 81920 ends up at posX.
        targetX += 81920;
        targetY += 46080;

        if (leadSprite == null) {
            leadSprite = Actor.player;
        }
        if (leadSprite != null) {
            boolean toLeft = leadSprite.hasFlag(1);
            if (Actor.anchor != null) {
                // When an anchor exists, its side relative to the lead decides the offset
                // direction instead of the lead's flag 1.
                toLeft = Actor.anchor.posX - leadSprite.posX < 0;
            }

            if (leadSprite.stateFlags == 65536) {
                targetY = leadSprite.posY + (leadSprite.hasFlag(2048) ? 10240 : -10240);
                if (leadSprite.state != 49) {
                    targetX = leadSprite.velX != 0 ? leadSprite.posX + (toLeft ? -5120 : 5120) : posX + 81920;
                } else {
                    targetX = leadSprite.posX + (toLeft ? -12800 : 12800);
                    targetY = leadSprite.posY - 20480;
                }
            } else if (leadSprite.stateFlags == 0x70000) {
                targetX = leadSprite.posX;
                targetY = leadSprite.posY;
            } else {
                int newY;
                if (leadSprite.stateFlags == 131072) {
                    targetX = leadSprite.posX + (toLeft ? -5120 : 5120);
                    if (leadSprite.state == 208 || leadSprite.state == 209 || leadSprite.state == 218) {
                        // Before age 580, the Y target stays at this actor's own Y, because the
                        // 46080 is removed at the end.
                        if (leadSprite.age < 580) {
                            newY = posY;
                            newY += 46080;
                        } else {
                            newY = Actor.midpoint(leadSprite.bounds);
                            newY += leadSprite.posY;
                        }
                    } else {
                        newY = posY;
                        newY += 46080;
                    }
                } else if (leadSprite.stateFlags == 589824) {
                    targetX = leadSprite.posX + (toLeft ? -5120 : 5120);
                    newY = posY;
                    newY += 46080;
                } else {
                    targetX = leadSprite.posX + (toLeft ? -5120 : 5120);
                    newY = leadSprite.posY + (leadSprite.hasFlag(2048) ? 10240 : -10240);
                }

                targetY = newY;
            }
            if (leadSprite.state != 49) {
                clampCamera(leadSprite.posX, leadSprite.posY);
            }
        }

        moveToward(auxSpriteA);
        moveToward(auxSpriteB);

        targetX -= 81920;
        targetY -= 46080;
    }

    // inserts the actor into the draw list (activeHead2), ordered by depth, then by id
    private static void insertSorted2(Actor actor) {
        Actor before = null;
        Actor after = activeHead2;
        // Equal depth and id still advance the walk, so a new actor lands after existing equal
        // entries.
        while (after != null && (actor.depth > after.depth || (actor.depth == after.depth && actor.id >= after.id))) {
            before = after;
            after = before.nextActor;
        }
        actor.link = before;
        actor.nextActor = after;
        if (before == null) {
            activeHead2 = actor;
        } else {
            before.nextActor = actor;
        }
        if (after != null) {
            after.link = actor;
        }
    }

    // Records this frame's contact: the partner id, the flags in the low half of flagBits and
    // the segment in the high half, added to the frame's earlier ones; a vertical contact (2 or
    // 8) also makes the partner the one stood on (dirIndex, -1 while there is none).
    private void recordContact(int otherId, int contactFlags, int segment) {
        contactId = otherId;
        flagBits = flagBits | segment << 16 | contactFlags & 0xffff;
        if ((contactFlags & 0xa) != 0) {
            dirIndex = otherId;
        }
    }

    // Hook run after a state change with the previous state pair. It does nothing; the caller
    // ignores its result.
    private int handleEvent(int prevStateFlags, int prevState) {
        return 1;
    }

    // Pulls the view target (already shifted to the view centre) halfway toward the other actor.
    private void moveToward(Actor other) {
        if (other != null) {
            targetX = targetX + other.posX >> 1;
            targetY = targetY + other.posY >> 1;
        }
    }

    private static int probeLine(int x1, int y1, int x2, int y2, int missing) {
        return hitTestNearby(x1, y1, x2, y2, false) ? buffer[3] : missing;
    }

    // Edge mask of a point outside this view: 1 left, 2 top, 4 right, 8 bottom.
    private int outsideEdges(int x, int y) {
        int edges = 0;
        if (x < posX) {
            edges |= 1;
        }
        if (y < posY) {
            edges |= 2;
        }
        if (x > posX + 163840) {
            edges |= 4;
        }
        if (y > posY + 92160) {
            edges |= 8;
        }
        return edges;
    }

    // Condition n is the script condition -10000 - n of updateLogic; 6 holds while the actor is
    // outside the camera and moving away from the view centre.
    private boolean checkCondition(int condition, boolean force) {
        return force && condition == 6 && !overlaps(base) && (velX != 0 || velY != 0)
                && !GameCanvas.sameSign(velX - base.velX, base.posX + 81920 - posX);
    }

    private int lookupActionFlags(int action) {
        return attributes[action + 6];
    }

    private void setAction(int flags) {
        actionMask = flags;
    }

    private void setActionParam(int param) {
        nextState = param;
    }

    // Takes the actor out of play without killing it, so its record can spawn it again.
    private void deactivate() {
        destroy(false);
    }

    private void resetAnimation(int frame) {
        renderer.seekFrame(frame);
    }

    // True while the player walks into a wall: a side contact (1 or 4) this frame.
    private boolean isPushing() {
        return (flagBits & 5) != 0;
    }

    private boolean canJump() {
        return leftHeld;
    }

    private boolean isAttacking() {
        return stateFlags == 131072;
    }

    private boolean isNearHazard() {
        return posY > dangerLine;
    }

    // Sets the flag on every actor standing on this one.
    private void broadcastFlag(int flag) {
        for (Actor other = activeHead; other != null; other = other.nextActive) {
            if (other.groupId == id) {
                other.setFlag(flag);
            }
        }
    }

    // Spawns the linked items named from data[first] on.
    private void spawnChildren(int first) {
        for (int slot = first; slot < this.data.length; slot++) {
            if (this.data[slot] > 0) {
                findItem(this.data[slot], true);
            }
        }
    }

    // Allocates a one-segment shape along the top edge of the box and returns its slot.
    private static int horizontalSpan(int[] box) {
        return allocateShape(box[0], box[1], box[2], box[1], -1);
    }

    private void setTarget(int target) {
        targetId = target;
    }

    private void updateView() {
        updateCamera(posX + cameraOffsetX2, posY + cameraOffsetY2);
    }

    private boolean isUpsideDown() {
        return hasFlag(2);
    }
}
