/**
 * Per-frame actor logic. update() runs one branch per kind and returns a result code: -99 by
 * default, otherwise a negative code or a state number chosen by the branch. Positions and speeds
 * are fixed point with 8 fractional bits, as the << 8 and >> 8 conversions against data values
 * show.
 */
final class Actor {

    public static boolean paused;
    public static boolean extendLife;
    public static boolean disabled;
    public static Actor focusUnit;
    public static Actor draggedActor;
    public static boolean altMode;
    public static int dangerLine;
    public static int dropTicks;
    public static int scoreBonus;
    public static int energy;
    public static int activeIndex;
    public static boolean leftHeld;
    public static boolean fireHeld;
    public static boolean hitWallRight;
    public static boolean canDuck;
    public static boolean canClimb;
    public static boolean alarmed;
    static Actor viewport;
    static Actor base;
    static int originX;
    static int baseY;
    public static int hitCounter;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor[] units;
    static Actor anchor;
    public static int downPressed;
    public static int frameDelay;
    public static int cycleIndex;
    /**
     * Scratch output of setPolarPoint. Kind 63 reads buffer[2] and buffer[3] right after each
     * call, before anything else can overwrite them.
     */
    static int[] buffer = new int[32];
    static int[] bufferA = new int[4];
    static int[] bufferB = new int[4];
    static int[] bufferC = new int[4];
    public static int ACTION_FIRE = 7;
    public static int ACTION_ALL = 15;
    public static int ACTION_LEFT = 1;
    public static int ACTION_RIGHT = 2;
    public static int[] counters = new int[10];
    static int frameCounter;
    public static int[][] stateTable;

    int posX;
    int posY;
    int velX;
    int velH;
    int moveX;
    int anchorX;
    int depth;
    int animFrame;
    Actor nextActive;
    public int baseIndex;
    public int delayTimer;
    public int age;
    int groupId;
    int dirIndex;
    public int stateGroup;
    public int state;
    public int[] nextStates;
    Actor link;
    int id;
    int facing;
    int variant;
    int subKind;
    int depth2;
    short[] data;
    MediaMixer renderer;
    Sprite sprite;
    Actor child;
    /**
     * Kind -1 matches no case, so update() does nothing but the final shake check.
     */
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
    int[] bounds = new int[4];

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
                result = updateFollow();
                break;

            case 3:
                result = updateActions();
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
                            if (item != null && containsPoint(item.posX, item.posY, offsetRect(bounds))) {
                                triggered = true;
                                break;
                            }
                        }
                        break;
                    case 1: {
                        boolean visible = inView(posX, posY, GameCanvas.toFixed(this.data[6]), GameCanvas.toFixed(this.data[7]));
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
                            short[] entry = lookupData(this.data[slot + 11]);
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
                            short[] entry = lookupData(this.data[slot + 11]);
                            if (entry != null && containsPoint(GameCanvas.toFixed(entry[2]), GameCanvas.toFixed(entry[3]), offsetRect(bounds))) {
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
                        setTarget2(-1, 0);
                        setFlag(0x40);
                    }
                }
                // data[17] and data[18] are in hundreds of age units, so 5 gives 500. An interval
                // of 0 fires on every call while the state is 2001.
                int startDelay = this.data[17] * 100;
                if (state == 2000 && age >= startDelay) {
                    setTarget2(-1, 0);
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
                            short[] entry = lookupData(itemId);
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
                        // Mode 3 does not call setTarget2 when it finishes, unlike the other
                        // modes.
                        if (this.data[8] != 3) {
                            setTarget2(-1, 0);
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
                            setTarget2(2000, 0);
                        } else if (overlapsRect(rectX, rectY, rectW, rectH)) {
                            // State 2015 ends once it overlaps the region; state 2016 ends once it
                            // stops overlapping.
                            return -101;
                        }
                        break;
                    }
                    if (rectW == 0 && rectH == 0) {
                        setTarget2(2003, 0);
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
                    renderer.getFrameBounds(box, sprite.animation, sprite.currentFrame, 0, 0, facing);
                    for (int corner = 0; corner < 4; corner++) {
                        // Frame bounds come in whole units; the << 8 converts them to fixed point
                        // before the view test.
                        box[corner] <<= 8;
                    }

                    if (!viewport.intersects(offsetRect(box))) {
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
                                markTiles(offsetRect(bounds));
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
                            if (velH <= 0) {
                                return -101;
                            }
                        } else if (velH >= 0) {
                            return -101;
                        }
                    }
                    // The listed states are skipped so this check does not restart 203 or 206 on
                    // every call. A zero data[16] returns 203 at once; otherwise state 206 waits
                    // data[16]*100.
                    if (state != 203 && state != 206 && state != 1002 && state != 1012 && hasFlag3(8)) {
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
                    if (state == 11 && player.intersects(offsetRect(getRotatedBox()))) {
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
                if (stateGroup == 655360) {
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
                            player.setTarget2(131122, 536870912);
                        }
                    }
                    if (state == 2022) {
                        if (counters2[5] == 0) {
                            GameScreen.playSound(1, 9);
                        }
                        // Spawns one coin per call until five are out, playing the sound with the
                        // first. The break leaves the kind 11 branch, so the collect code below
                        // does not run. After the fifth coin the actor ends with -101. Coin
                        // direction follows the player's facing, not this actor's.
                        if (counters2[5] < 5) {
                            Actor coin = newItem(11, 1, posX, posY + 7680, 0, 21);
                            coin.setFlag(12);
                            coin.velX = randomRange(10240, 25600);
                            coin.velH = -randomRange(71680, 97280);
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
                        setTarget2(-1, 0);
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
                    velH = -5120;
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
                                findItem(this.data[16], true).setTarget2(-1, 0);
                                break;
                            }
                            setTarget2(-1, 0);
                        }
                    }
                } else if (state != 2000 && state != 2005) {
                    if (state == 2003 || state == 2006) {
                        setTarget2(-1, 0);
                        // Uses the destination the input branch below stores in counters2[4] and
                        // counters2[5]. The 6144 places the player 24 whole units above it.
                        player.setPosition(player.counters2[4], player.counters2[5] - 6144);
                        viewport.refresh();
                        focusOn(player);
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
                    if (this.data[7] != -2 && overlapsSprite(id, 2, 0x40)) {
                        int spawnX = posX + centerX(bounds);
                        int spawnY = posY + bounds[1] - GameCanvas.toFixed(25);
                        enqueueEntry(256, id, 2, 0x40, 0, spawnX, spawnY);
                    }
                    if (GameCanvas.isPressed(ACTION_LEFT) && player.stateGroup == 0x10000 && (player.state == 0 || player.state == 401)) {
                        if (isState(1)) {
                            energy = 0;
                            enqueueEntry(256, -1, 3, 5, 0, posX, posY);
                            resetAim();
                        }
                        short destination = this.data[7];
                        short nextLink = this.data[8];
                        if (destination >= 0) {
                            short[] entry = lookupData(destination);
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
                if (hasFlag(0x80) && isAdjacentX(player)) {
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
                    velH = clampStep(velH, 81920, 15360, false);
                }
                if (isState(1) && player.dirIndex == id && state != 2001) {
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
                                setTarget2(-1, 0);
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
                    // anchor it takes setTarget2(43778048, 0) instead.
                    if (velX < 0 && posX <= originX || velX > 0 && posX >= originX + 163840) {
                        if (counters2[0] == 0) {
                            if (anchor != null) {
                                anchor.child = this;
                                applyFlagEffects(8);
                                posX = originX - 6144;
                                velX = 0;
                                break;
                            }
                            setTarget2(43778048, 0);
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
                        Actor shot = newItem(30, 0, posX + centerX(box), posY + centerY(box), isFlipped() ? 1 : 0, 11);
                        shot.data[2] = this.data[2];
                        shot.data[3] = this.data[3];
                        shot.data[7] = this.data[7];
                        shot.data[8] = this.data[8];
                        shot.data[9] = this.data[9];
                        shot.data[10] = this.data[10];
                        // The * 1 / 1 leaves the value unchanged. data[12] and data[13] are whole
                        // units turned into fixed point, so 10 becomes 2560.
                        shot.velX = (this.data[12] << 8) * 1 / 1;
                        shot.velH = (this.data[13] << 8) * 1 / 1;
                        if (isFlipped()) {
                            shot.velX = -shot.velX;
                        }
                    }
                }
                break;

            case 32:
                if (state == 2001) {
                    if (moveToward(12800, this.data[8] << 8, this.data[9] << 8)) {
                        setTarget2(-1, 0);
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
                    int step = GameCanvas.angleOf(1);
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
                                // When isFlipped2 holds, the push replaces speed and is 8 times
                                // larger. Otherwise it adds to the running speed.
                                speed = player.isFlipped2() ? push << 3 : push + speed;
                                // This mask acts as a modulo only if trigRange is a power of two.
                                phase = angle & GameCanvas.trigRange - 1;
                                standing = true;
                                break;
                            }
                            angle = counters2[2] + angle;
                        }
                    }

                    int deadZone = step * 3 / 4;
                    int rate = applyDeadZone(speed, deadZone);
                    if (standing && phase > GameCanvas.angleOf(80) && phase < GameCanvas.angleOf(100) && Math.abs(rate) <= deadZone * 8) {
                        rate = 0;
                        // snap the angle to the nearest quarter turn
                        counters2[0] = (counters2[0] + GameCanvas.angleOf(15)) / GameCanvas.quarterTurn * GameCanvas.quarterTurn;
                    }
                    if (rate > 0) {
                        if (updateDelay(false)) {
                            rate = 0;
                        }
                        // >> 6 scales by |rate|/64, so rate 32 halves both speeds and rate 64
                        // keeps them.
                        velX = velX * Math.abs(rate) >> 6;
                        velH = velH * Math.abs(rate) >> 6;
                    } else if (rate < 0) {
                        if (hasBlockingFlag()) {
                            rate = 0;
                        }
                        velX = velX * Math.abs(rate) >> 6;
                        velH = velH * Math.abs(rate) >> 6;
                    } else {
                        // At zero rate only velX is cleared; velH keeps its value.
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
                if (state == 2001 && velH >= 0) {
                    return -101;
                }
                if (state == 2002 && hasFlag3(8)) {
                    if (this.data[14] == 0) {
                        return 2000;
                    }
                    setState(0, 2003, 0);
                    delayTimer = this.data[14] * 100;
                }
                break;

            case 42:
                if (overlaps(player)) {
                    if (isState(1)) {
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
                    if (moveX < 0 && posX >> 8 < this.data[7]
                     || moveX > 0 && posX >> 8 > this.data[9]) {
                        return 2004;
                    }
                    if (scoreTarget(player, 2, 0) == 0) {
                        return 2002;
                    }
                    // Turns back once age reaches 500 while the player is behind the actor, but
                    // only while the player is in group 0x10000.
                    if (age >= 500 && player.posX < posX != isFlipped() && player.stateGroup == 0x10000) {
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
                        Actor drop = registerItem(entry, 44, 2, posX + centerX(box), posY + centerY(box), 0);
                        // A failed registration spawns nothing and is not counted.
                        if (drop == null) {
                            break;
                        }
                        counters2[0]++;
                        drop.child = this;
                        drop.velX = randomRange(20480, 61440);
                        drop.velH = -randomRange(128000, 204800);
                        if (randomRange(0, 1) == 0) {
                            drop.velX = -drop.velX;
                        }
                        // Only a positive data[9] scales the launch; 0 or less keeps the default
                        // range.
                        if (this.data[9] > 0) {
                            drop.velH *= this.data[9];
                        }
                    }
                }
                if (state == 2005 || state == 2003 || state == 2004) {
                    velH += scaleByRate(state == 2005 ? 20480 : 163840);
                    // In state 2005 the fall speed is capped at 10240.
                    if (state == 2005 && velH > 10240) {
                        velH = 10240;
                    }
                    if (posY > baseY + 92160) {
                        applyFlagEffects(4);
                    }
                }
                break;
            }

            case 47:
                if (state == 2001) {
                    // Damps both speeds on each call and ends once velH has risen to -1024 or
                    // above. For example, -4096 becomes -3072, -2304, -1728, -1296, then -972,
                    // which ends it.
                    velH = velH * 3 / 4;
                    velX = velX * 7 / 8;
                    if (velH >= -1024) {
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
                    if (isState(5)) {
                        setTarget2(43778048, 0);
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
                            shots[shot] = registerItem(entry, 50, 3, posX + centerX(box), posY + centerY(box), 0);
                        }

                        switch (count) {
                        default:
                            break;

                        // Three shots: the center one goes straight up at 25600. The side ones go
                        // at 45 degrees with 18099 on each axis, about 25600 divided by the square
                        // root of 2, so all three move at about the same speed.
                        case 3:
                            shots[1].velH = -25600;
                            shots[0].velX = -18099;
                            shots[0].velH = shots[0].velX;
                            shots[2].velX = -shots[0].velX;
                            shots[2].velH = shots[0].velH;
                            break;

                        case 1:
                            shots[0].velH = -25600;
                            break;

                        // Two shots at 60 degrees: -12800 × 1732 / 1000 = -22169, which gives a
                        // speed near 25600, the same as the single shot.
                        case 2:
                            shots[0].velX = -12800;
                            shots[0].velH = shots[0].velX * 1732 / 1000;
                            shots[1].velX = -shots[0].velX;
                            shots[1].velH = shots[0].velH;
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
                    int step = GameCanvas.angleOf(1);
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
                // through applyDeadZone.
                counters2[1] = applyDeadZone(counters2[1], GameCanvas.angleOf(1) / 4);
                break;

            case 55:
                if (this.data[11] >= 0 && findItem(this.data[11], false) == null) {
                    applyFlagEffects(2);
                }
                break;

            case 56:
                if (overlaps(player)) {
                    if (isState(1)) {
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
                    int turn = elapsed * GameCanvas.angleOf(this.data[11] << 1) / (this.data[13] * 100);
                    if (state == 2001) {
                        counters2[2] = GameCanvas.angleOf(this.data[11]) - turn;
                    } else if (state == 2003) {
                        counters2[2] = turn + -GameCanvas.angleOf(this.data[11]);
                    } else if (state == 2000) {
                        counters2[2] = GameCanvas.angleOf(this.data[11]);
                    } else if (state == 2002) {
                        counters2[2] = -GameCanvas.angleOf(this.data[11]);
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
                        int dx = posX - (player.posX + centerX(player.bounds));
                        int dy = posY - (player.posY + centerY(player.bounds));
                        int distance = approxDistance(dx, dy);
                        // Beyond 20480 the player is pulled in. Within it the grab starts, storing
                        // the start angle in counters2[2] and counters2[0], the laps from data[7],
                        // and the radius from the current distance.
                        if (distance >= 20480) {
                            int pull = GameCanvas.divRound(Math.max(40960 - distance, 2560), 40960);
                            player.velX = GameCanvas.scaleRound(dx, pull);
                            player.velH = GameCanvas.scaleRound(dy, pull);
                        } else {
                            player.setTarget2(-1, 0);
                            counters2[2] = GameCanvas.atan2Fixed(-dx, -dy);
                            counters2[0] = counters2[2];
                            counters2[3] = this.data[7];
                            counters2[1] = approxDistance(dx, dy);
                        }
                    } else if (player.state == 501) {
                        if (sprite.animation == 1) {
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
                        player.setPosition(Actor.buffer[2], Actor.buffer[3] - centerY(player.bounds));
                        if (counters2[3] <= 0) {
                            player.setTarget2(-1, 0);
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
                            player.velH += Actor.buffer[3];
                            counters2[3] = this.data[7];
                        }
                    } else if (player.state == 503) {
                        if (sprite.animation == 1) {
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
                            player.setTarget2(-1, 0);
                        }
                        setPolarPoint(counters2[1], counters2[0], posX, posY);
                        player.setPosition(Actor.buffer[2], Actor.buffer[3] - centerY(player.bounds));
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
                    if (player.state != 16 && counters2[4] == 0 && overlapsSprite2(player, posX, posY)) {
                        player.handleEvent(this, 13, this.data[9]);
                    }
                    if (animationEnded && this.data[10] == 0) {
                        return -100;
                    }
                    break;

                case 2003:
                    // When counters2[2] reaches 0, the next state comes from nextStates after
                    // baseIndex.
                    if (counters2[2] == 0) {
                        return nextStates[baseIndex + 1];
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
                        Actor shot = newItem(66, 0, posX + centerX(box), posY + centerY(box), hasFlag(2) ? 66 : 64, 8);
                        if (hasFlag(2)) {
                            shot.velH = -shot.velH;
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
                    counters2[0] = GameCanvas.atan2Fixed(player.posX + centerX(player.bounds) - posX, player.posY + centerY(player.bounds) - posY);
                    launch(speed, counters2[0]);
                }
                break;

            case 72:
                result = handleInput();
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
                        Actor shot = newItem(75, 4, posX + centerX(box), posY + centerY(box), isFlipped() ? 1 : 0, 16);
                        if (sprite.currentFrame > sprite.frameCount() / 2) {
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
                    velH += scaleByRate(81920);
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
                    if (player.stateGroup == 0x20000) {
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
                        velH = 0;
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
                    if (overlapsSprite2(player, posX + centerX(box), posY + centerY(box))) {
                        player.handleEvent(this, 13, 1);
                    }
                    targetX = left;
                    speed = 25600;
                    break;

                case 2010:
                    if (box[0] != box[2]) {
                        Actor shot = newItem(66, 0, posX + centerX(box), posY + centerY(box), 0, 10);
                        shot.velH = -shot.velH;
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
                        int groundY = lookupData(this.data[13])[3] << 8;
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
                            part.setTarget2(-1, 0);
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
                result = resetAimState();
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
                result = updateRetreat();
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
            boolean hurt = stateGroup == 0 && state == 1002 && getFirstByte(counters2[2]) < 50;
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
        actor.velH = -randomRange(71680, 97280);
        return actor;
    }
}
