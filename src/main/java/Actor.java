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
    public static int[] counters = new int[10];
    public static int[] slideCounts;
    public static int[] lineCounts;
    public static int[] timers;
    static int frameDelayBase;
    public static int[][] boundsTable;
    static int[] pathQueue;
    static int pathQueueSize;
    static int bumpCount;
    static final int[] slideOffsetA;
    static final int[] slideOffsetB;
    private static final short[] tileOffsetX;
    private static final short[] offsetSteps;
    static final int[] neighborOffsets;
    static final int[] neighborMasks;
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
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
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
            if (hasFlag3(32)) {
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
            if (hasFlag3(32)) {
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
            if ((GameScreen.levelIds[tileId] & 0x10) != 0) {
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
        if (hasFlag3(32768)) {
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
        return !isState(3) ? hasFlag3(256) : false;
    }
}
