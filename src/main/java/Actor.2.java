final class Actor {
    public static Actor activeActor;
    public static int frameCounter;
    public static boolean paused;
    public static boolean disabled;
    public static int cooldown;
    public static Actor focusUnit;
    public static boolean bulletOn;
    public static boolean altMode;
    public static int dangerLine;
    public static int dropTicks;
    public static int downPressed;
    public static int bonusCount;
    public static int energy;
    public static int fadeOffset;
    public static boolean pendingExplosion;
    public static int lockState;
    public static long lockTime;
    public static int counter;
    public static int cycleIndex;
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
    public static int flags;
    public static int actionMode;
    private static int clock;
    static boolean cheatView;
    static Actor base;
    static int baseY;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor[] units;
    public static int activeIndex;
    public static int scrollY;
    public static Actor anchor2;
    static int[] buffer = new int[32];
    static int[] rect = new int[4];
    public static int ACTION_SLIDE = 7;
    public static int KEY_LEFT_CODE = 13;
    public static int KEY_RIGHT_CODE = 15;
    public static int defaultSpeed = 9;
    public static int ACTION_LEFT = 1;
    public static int ACTION_RIGHT = 2;
    public static int ACTION_ROTATE = 6;
    public static int[] slideCounts;
    public static int[] lineCounts;
    int posX;
    int posY;
    int velX;
    int velY;
    int velocityX;
    int velocityY;
    int anchorX;
    int targetY;
    int animFrame;
    public int age;
    int dirIndex;
    public int stateFlags;
    public int state;
    public int nextState;
    Actor link;
    int id;
    int depth;
    int depth2;
    short[] data;
    Sprite sprite;
    MediaMixer renderer;
    Actor child;
    int lives2 = 3;
    int[] counters2 = new int[15];
    int[] bounds = new int[4];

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
                    int[] shifted = base.offsetRect(base.bounds);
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
                        setFlipped2(true);
                    }
                    setFlag(2048);
                    if (this.stateFlags != 720896) {
                        setState(131072, 221, 0);
                    }
                    return -99;
                }
            } else {
                setFlipped2(false);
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
                        // Each 150 accumulated from GameScreen.retries costs one unit of energy.
                        // With retries at 40, four frames give 160: one unit is lost and 10
                        // carries over. The accumulator is drained only while energy is positive.
                        if (isState(1)) {
                            fadeOffset += GameScreen.retries;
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
                                clampPosition();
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
                                        int bulletState = isState(2) ? 2006 : isState(3) ? 2002 : 2001;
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
                            } else if (state != 12 && velX != 0 && hasFlag3(32) && !isState(1)) {
                                result = 65548;
                            } else if (state == 12 && velX != 0 && !hasFlag3(32)) {
                                result = 65537;
                            } else {
                                if (state == 1 || state == 2 || state == 20) {
                                    clearDirection();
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
                                        if (clampPosition()) {
                                            tryApplyTarget(-1, 0);
                                        }
                                    case 0:
                                    case 57:
                                        if (isState(1)) {
                                            setState(65536, 401, 0);
                                        }
                                        // When isCharging returns true the frame ends and every
                                        // check below waits.
                                        if (isCharging()) {
                                            return -99;
                                        }
                                        // There is no return here, so later checks in this frame
                                        // may still override the switch to state 4.
                                        if (canJumpB && !hasFlag3(32)) {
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
                                        if (isDashing()) {
                                            if (bulletOn) {
                                                return this.stateFlags + 9;
                                            }
                                            if (!isState(2) && !isState(3)) {
                                                return this.stateFlags + 27;
                                            }
                                            if (isState(2)) {
                                                units[activeIndex].setState(0, 0, 0);
                                            }
                                            int current = this.stateFlags;
                                            return (isState(2) ? 53 : 54) + current;
                                        }
                                        // Outside fast mode the pose returns at once. It gives
                                        // 65548 (state 12, after setFlag2(27)) when hasFlag3(32)
                                        // is set and mode 1 is off, else 65537. Fast mode enters
                                        // state 1 directly unless already in 20.
                                        if (isReversedPose()) {
                                            if (!isFastMode()) {
                                                if (hasFlag3(32) && !isState(1)) {
                                                    setFlag2(27);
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
                                        if (hasAttack()) {
                                            if (state == 20 && !isFastMode()) {
                                                setState(65536, 26, 536870912);
                                            } else {
                                                setFlipped(hasFlag(1) ? false : enabled);
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (isCharging()) {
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
                                            if (isFastMode()) {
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
                                        if (hasAttack()) {
                                            if (isFastMode()) {
                                                setFlipped(hasFlag(1) ? false : enabled);
                                                break;
                                            }
                                            return 65536;
                                        }
                                        // Without input, fast mode moving faster than 7680 goes to
                                        // state 20 (65556); otherwise the actor goes to state 0.
                                        return isFastMode() && Math.abs(velX) > 7680 ? 65556 : 65536;
                                    case 2:
                                        if (isCharging()) {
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
                                            clampPosition();
                                            if (actionMode == 0) {
                                                // With no actionMode and isChargedAt(-3584) holding,
                                                // speed is kept at least 23040 toward the facing
                                                // side. Otherwise the actor enters state 6 and
                                                // queues state 20 if it is still moving.
                                                if (isChargedAt(-3584)) {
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
                                        if (!hasFlag3(32)) {
                                            return 65537;
                                        }
                                        if (!isReversedPose()) {
                                            return -101;
                                        }
                                        break;
                                    case 18:
                                        {
                                            // The result is not used in this state.
                                            isCharging();
                                            break;
                                        }
                                    case 41:
                                        if (!canFallB) {
                                            return 65536;
                                        }
                                        break;
                                    case 42:
                                        {
                                            isCharging();
                                            break;
                                        }
                                    case 55:
                                        {
                                            isCharging();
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
                                            // State 55 falls into this case after its isCharging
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
                                        if (!isCharging()) {
                                            if (isReversedPose()) {
                                                return 65938;
                                            }
                                            if (hasAttack()) {
                                                setFlipped(isFlipped() ? false : enabled);
                                            }
                                        }
                                        break;
                                    case 402:
                                        // 65937 = 65536 + 401.
                                        if (!isGrounded() && !isReversedPose()) {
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
                            if (!isState(1) && state != 9 && state != 27 && state != 53 && state != 54 && (flags & 2) == 0) {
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
                                                        if (isDashing()) {
                                                            if (bulletOn) {
                                                                return this.stateFlags + 9;
                                                            }
                                                            if (!isState(2) && !isState(3)) {
                                                                return this.stateFlags + 27;
                                                            }
                                                            int current = this.stateFlags;
                                                            return (isState(2) ? 53 : 54) + current;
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
                                                        } else if (hasAttack()) {
                                                            setFlipped(!isFlipped());
                                                            pendingExplosion = true;
                                                        }
                                                        // This returns 131288 (131072 + 216) when the
                                                        // previous speed was at or below zero and one scaled
                                                        // 737280 step would bring velY to zero or beyond.
                                                        // Flag 2048 swaps the signs.
                                                        if (actionMode != 0 && !isState(3)) {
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
                                                        if (hasAttack()) {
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
                                                            if (canFallB && !hasFlag3(32768)) {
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
                                                        } else if (hasAttack()) {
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
                                    if (isDashing()) {
                                        if (bulletOn) {
                                            return this.stateFlags + 9;
                                        }
                                        if (!isState(2) && !isState(3)) {
                                            return this.stateFlags + 27;
                                        }
                                        int current = this.stateFlags;
                                        return (isState(2) ? 53 : 54) + current;
                                    }
                                    // States 206, 207, 203 and 209 land into 216 (131288) once
                                    // lockState has been latched for more than 200 of
                                    // GameCanvas.now, outside mode 3. The speed test is false only
                                    // while prevVelY was negative and velY stays negative even
                                    // after one scaled 737280 step. Flag 2048 swaps the signs.
                                    if ((state == 206 || state == 207 || state == 203 || state == 209) && lockState != 0
                                            && GameCanvas.now - lockTime > 200L && !isState(3) && (hasFlag(2048)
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
                                        boolean turn = hasAttack();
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
                                            bonusCount = --bonusCount + 1;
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
                                    boolean attack = hasAttack();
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
                                    // When isFreeAt(id, 31, 4) holds, four entries are placed at
                                    // posX, posX + step, posX + 2·step and posX + 3·step. step is
                                    // bounds[2] when flipped, bounds[0] otherwise.
                                    if (isFreeAt(id, 31, 4)) {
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
                                    boolean attack = hasAttack();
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
                                                if (velY <= 0 && velY >= 4096) {
                                                    setTilt(4113);
                                                }
                                                setTilt(-velY);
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
                                fadeOffset += GameScreen.retries;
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
                                            if (!isReversedPose() && !hasAttack()) {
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
                                            if (isFastMode()) {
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
                                        if (hasAttack()) {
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
                                                if (!hasAttack() && !isBlocked()) {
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
                                clampPosition();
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
}
