final class Actor {
    public static boolean bulletOn;
    public static int sweepIndex;
    public static int bonusCount;
    public static int scrollTimer;
    public static int scrollY;
    public static boolean busy;
    public static boolean alarmed;
    public static int flags;
    private static int clock;
    static int originX;
    static int[] levelTable;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor[] freeHead;
    static Actor anchor;
    public static int scoreBonus;
    public static int activeIndex;
    public static int currentIndex;
    static int[] buffer = new int[32];
    public static int KEY_LEFT_CODE = 13;
    public static int[] itemCounters = new int[10];
    public static int[] timers;
    public static int[][] boundsTable;
    int posX;
    int posY;
    int velocityX;
    int velocityY;
    int deltaX;
    int deltaY;
    Actor nextActive;
    public int age;
    int actionMask;
    int dirIndex;
    public int stateFlags;
    public int state;
    Actor link;
    int id;
    int statusFlags;
    int depth;
    short[] data;
    Sprite sprite;
    MediaMixer renderer;
    Actor child;
    int kind = -1;
    int lives = 3;
    int[] counters = new int[15];
    int[] bounds = new int[4];

    /**
     * Returns true except where the player or view checks below return false early.
     */
    private boolean onEvent(int newFlags, int code) {
        boolean bool = true;
        int key = newFlags + code;
        // The byte casts keep only the low 8 bits, so counts outside -128..127 are not saved as
        // they stand.
        if (hasFlag2(1024) && key == 43778048) {
            GameScreen.cheatFlags[1] = (byte) itemCounters[1];
            GameScreen.cheatFlags[0] = (byte) player.lives;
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
                            counters[1] = posX;
                            counters[2] = posY;
                            counters[0] = 0;
                            break;
                        case 131288:
                            statusFlags |= 8;
                            break;
                        case 131274:
                        case 131277:
                            if (hasFlag3(32)) {
                                if (isState(1))
                                    enqueueEntry(256, id, 1, 18, 0, posX, posY);
                            } else if (hasFlag3(64))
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
                            counters[7] = 0;
                            break;
                        case 2007:
                        case 2030:
                            counters[7] = 15;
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
                            int mode = counters[8] & 0xff;
                            if (mode == 1) {
                                clearFlag(4);
                                if (lives <= 2)
                                    counters[8] = 3;
                                else
                                    counters[8] = 2;
                            } else if (mode == 2 || mode == 3)
                                counters[8] = 1;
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
                    int angle = Timing.ms30Copy;
                    int step = 0;
                    int x = posX;
                    int halfWidth = ((bounds[2] - bounds[0] - 3840) >> 1);
                    if (count > 1) {
                        // Angles run from Timing.ms30Copy to 2*quarterTurn - ms30Copy, symmetric
                        // about quarterTurn; with count 3 the step is quarterTurn - ms30Copy,
                        // giving start, quarterTurn, and its mirror.
                        step
                                = ((GameCanvas.quarterTurn - Timing.ms30Copy) * 2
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
                        bullet.velocityX = 0;
                        bullet.velocityY
                                = (GameCanvas.roundShift
                                (-(GameCanvas.cosine(angle) * 97280 + 46080)));
                        // Flag 2048 reverses vertical travel and is passed on to the bullet.
                        if (hasFlag(2048)) {
                            bullet.velocityY = -bullet.velocityY;
                            bullet.setFlag(2048);
                        }
                        // keep a minimum vertical speed
                        if (Math.abs(bullet.velocityY) < 3072) {
                            // A velocityY of exactly 0 falls to the else branch and becomes -3072.
                            if (bullet.velocityY > 0)
                                bullet.velocityY = 3072;
                            else
                                bullet.velocityY = -3072;
                        }
                        // Each bullet keeps its own launch angle.
                        bullet.counters[3] = angle;
                        angle += step;
                    }
                    break;
                case 7:
                    if (code == 0)
                        counters[2]++;
                    else if (code == 2000)
                        counters[1] = 0;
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
                        player.deltaX = 0;
                        player.deltaY = 0;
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
                        counters[0]++;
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
        for (int index = 0; index < GameScreen.depth; index++) {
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
            deltaX += GameCanvas.scaleRound(push, GameScreen.frameRate);
        } else if (other.kind == 52) {
            int angle = other.counters[0];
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
                    = ((buffer[3] - leftY) * (posX + deltaX - other.posX)
                    / (rightX - leftX));
            deltaY
                    = (other.posY - (GameCanvas.divRound
                    (3072, GameCanvas.cosine(GameCanvas.quarterTurn - angle))) + rise
                    - posY - 128);
        } else {
            deltaX += other.deltaX;
            if (other.hasFlag2(2))
                deltaY += other.deltaY;
            // A kind-10 actor with subtype 9 drags the item named by data[12] along with the same
            // motion.
            if (kind == 10 && data[11] == 9) {
                Actor carried = findItem(data[12], true);
                if (carried != null) {
                    carried.setPosition(posX, posY);
                    carried.deltaX = deltaX;
                    carried.deltaY = deltaY;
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
                if ((sprite != GameScreen.sprites[1])
                        && ((newFlags != 720896
                        && (newFlags != 458752 || code < 320))
                        || code == 555 || code == 556)) {
                    sprite = GameScreen.sprites[1];
                    renderer.setSequence(sprite);
                    setFlag(4);
                    enqueueEntry(256, id, 3, 5, 0, posX, posY);
                    if (hasFlag(2048))
                        setFlipped2(true);
                }
                // Leaving 458752 or 720896 for 327680 restores the sprite without queuing an
                // entry.
                if (newFlags == 327680
                        && (stateFlags == 458752
                        || stateFlags == 720896)) {
                    sprite = GameScreen.sprites[1];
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
                    if (lives == 0)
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
                    if (isState(1))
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
                    // Every slot of freeHead must be non-null here.
                    for (int index = 0; index < freeHead.length;
                         index++)
                        freeHead[index].setState(0, 0, 0);
                    if (!isState(0) && !isState(1))
                        clock = 0;
                    // With an anchor present, this actor attaches to it and is placed 6144 left of
                    // originX with no horizontal speed.
                    if (anchor != null) {
                        anchor.child = this;
                        setState(0, 2008, 0);
                        applyFlagEffects(8);
                        posX = originX - 6144;
                        velocityX = 0;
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
                        if (player.deltaY == 0)
                            return false;
                    } else if (player.deltaX == 0)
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
                if (velocityX == 0)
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
                    // data[7] indexes levelIds and must be within its range.
                    if (((GameScreen.levelIds[itemType] & 0x40) == 0)
                            || kind != 11 || state == 2029)
                        priority = 13;
                }
            }
        }
        return priority;
    }
}
