/**
 * Game object with position, two velocity pairs, local and absolute boxes and a state machine. The
 * static fields hold input, camera and mode state shared by every instance.
 */
final class Actor {
    public static Actor primaryActor;
    public static int cooldown;
    public static boolean altMode;
    public static int energy;
    public static int globalCounter;
    public static boolean leftHeld;
    public static boolean canFallA;
    public static boolean canDuck;
    public static boolean canClimb;
    public static boolean keyDown;
    public static boolean jumpHeld;
    public static boolean canRoll;
    public static int actionMode;
    private static int cycleIndex;
    static int activeCount;
    static boolean frozen;
    static Actor spareActor;
    static Actor currentActor;
    static Actor firstActor;
    static Actor player;
    static Actor[] units;
    static Actor lastActor;
    public static int scrollX;
    public static int activeIndex;
    public static int scrollY;
    public static Actor secondaryActor;
    public static int ACTION_SLIDE = 7;
    public static int defaultSpeed = 9;
    public static int ACTION_RIGHT = 2;
    public static int[][] tileTable;
    int posX;
    int posY;
    int velX;
    int velY;
    int velocityX;
    int velocityY;
    int animFrame;
    public int baseIndex;
    public int delayTimer;
    public int age;
    int dragAmount;
    public int stateFlags;
    public int state;
    public int nextState;
    public int[] attributes;
    Actor link;
    int id;
    int depth;
    short[] data;
    Actor child;
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
    int[] bounds = new int[4];
    int[] absBox = new int[4];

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
            // isGrounded().
            if (self && (pushMode || leftMode)
                    && (other.kind == 21 || other.kind == 72 || other.kind == 84)
                    && (leftMode || isGrounded())) {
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
            if (self && pushMode && other.kind == 90 && isGrounded() && forced) {
                other.handleEvent(this, 2, 0);
                setState(131072, 215, 0);
                applyImpulse(-112640);
                return 3;
            }
            if (this.kind == 70 && other.kind == 16) {
                return 4;
            }
            // This applies when neither bit 2 nor bit 8 is set and bit 1 or 4 is.
            if (other.kind == 59 && (flags & 0xa) == 0 && (flags & 5) != 0) {
                // Compare both boxes shifted by their current velocity
                int[] box = offsetRect(bounds);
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
                if (other.kind == 16 && (isState(1) || player.isGrounded())) {
                    if (other.state != 1002 && other.state != 1001) {
                        other.setState(0, 1002, 0);
                    }
                    return 4;
                }
                if (other.kind == 13 && other.state != 1002 && player.isGrounded() && player.stateFlags == 131072) {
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
                        if (canHitWith && isState(1)) {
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
                                if (self && target.state == 2005 && !isGrounded()) {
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
                        if (self && (stateFlags == 720896 || isState(4))) {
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
                            if (tryTrigger(other, actionFromFlags(flags))) {
                                return 1;
                            }
                            break;
                        case 7:
                            if (pushMode && (otherState == 2008 || otherState == 2009 || otherState == 2010 || otherState == 2011)) {
                                if (hasFlag3(2)) {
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
                            if (tryTrigger(other, actionFromFlags(flags))) {
                                return 1;
                            }
                            if (isState(1)) {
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
                            if (stateFlags == 458752 && isState(5)) {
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
                if (!other.overlapsRect(offsetRect(box))) {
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
                        // Places the box bottom (posY + bounds[3]) exactly on Physics.contactY.
                        posY = Physics.contactY - bounds[3];
                        if ((flags & 32) != 0) {
                            enqueueEntry(256, -1, 3, 32, 0, posX, Physics.contactY);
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
                    // absBox is widened on the leading edge only for markTiles and restored at
                    // once. Index 2 is the right edge and index 0 the left, matching the sign of
                    // velX. Every later absBox use must see the original value.
                    absBox[edge] += delta;
                    markTiles(absBox);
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
                        markTiles(absBox);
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
                short[] red = lookupData(this.animFrame);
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
                    if ((flags & 0x20) != 0 && !isState(1) && anyDir) {
                        // counters2[6] records the contact side: -1 when contactX is at or left of
                        // posX, 1 when it is right. The spawn x is the box edge on that side, with
                        // direction 256 for left and 257 for right.
                        counters2[6] = -1;
                        if (Physics.contactX > posX) {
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
                        if (Game.levelBase != 3) {
                            enqueueEntry(bulletDirection, this.id, 3, 31, 0, bx, posY);
                        }
                        return 1;
                    }
                    if (isState(3) && (flags & 4) != 0 && (flags & 0x4000) == 0) {
                        if (stateFlags == 131072 && (this.state == 209 || this.state == 208)) {
                            counters2[6] = -1;
                            if (Physics.contactX > posX) {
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
                            if (stateFlags == 458752 && this.isState(5)) {
                                int edge = 2;
                                int delta = 0x0C00;
                                if (velX < 0) {
                                    edge = 0;
                                    delta = -0x0C00;
                                }
                                absBox[edge] += delta;
                                markTiles(absBox);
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
                                    enqueueEntry(256, this.id, 31, 1, 0, posX, Physics.contactY);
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
                                    Game.isDirty = false;
                                    energy = 0;
                                    cycleIndex = 0;
                                    setState(720896, 555, 0);
                                }
                                // Lifts posY by 7680 (0x1E00) before the spawn and returns 4,
                                // skipping the actionHit handling below.
                                if (canJump()) {
                                    posY -= 7680;
                                    enqueueEntry(256, this.id, 31, 1, 0, posX, Physics.contactY);
                                    return 4;
                                }
                            }
                        } else if (actionHit && other.kind == 2 && !isState(4) && !isState(5) && this.state != 302) {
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
                            if (stateFlags == 131072 && ((this.state == 209 || this.state == 208) && age > 500 || isGrounded())) {
                                posY = Physics.contactY + 7680;
                                setState(458752, 304, 0);
                                return 4;
                            }
                            // Both remaining paths put posY 7680 past contactY and enter state
                            // 304.
                            posY = Physics.contactY + 7680;
                            setState(458752, 304, 0);
                            return 4;
                        }
                        if (stateFlags == 131072) {
                            if (isState(1)) {
                                if ((flags & 0x20) != 0) {
                                    enqueueEntry(256, this.id, 1, 18, 0, posX, posY);
                                } else {
                                    enqueueEntry(256, this.id, 3, 9, 0, posX, posY);
                                }
                            }
                            if ((flags & 0x20) != 0 && !isState(1)
                                    && this.state != 201 && this.state != 202 && this.state != 204 && this.state != 205) {
                                enqueueEntry(256, this.id, 1, 18, 0, absBox[0] + absBox[2] >> 1, absBox[3]);
                                setState(65536, 18, 134217728);
                            } else if (other.kind == 18 && this.state != 201 && this.state != 204) {
                                setState(65536, 0, 0);
                                if (isState(1)) {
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
                                        markTiles(absBox);
                                        absBox[1] += 0x0C00;
                                    } else {
                                        absBox[3] += 0x0C00;
                                        markTiles(absBox);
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
                                int colAngle = Physics.atan2Fixed(dx, dy);
                                if (colAngle > Physics.degreesToAngle(40) && colAngle <= Physics.quarterTurn) {
                                    setFlipped(false);
                                    velX = 66560;
                                    setState(65536, 5, 0);
                                    actionMode = ACTION_RIGHT;
                                } else if (colAngle < Physics.degreesToAngle(320) && colAngle >= Physics.threeQuarterTurn) {
                                    setFlipped(true);
                                    velX = -66560;
                                    setState(65536, 5, 0);
                                    actionMode = ACTION_RIGHT;
                                } else {
                                    startShake(0x200);
                                    setState(65536, 41, 0);
                                    enqueueEntry(256, this.id, 3, 18, 0, posX, Physics.contactY);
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
                            markTiles(absBox);
                            absBox[3] -= h;
                        } else {
                            absBox[1] -= h;
                            markTiles(absBox);
                            absBox[1] += h;
                        }
                        if (this.state == 215 || this.state == 407) {
                            return 4;
                        }
                        startShake(0x200);
                        setState(131072, 209, 0);
                        velY = 737280;
                    }
                    if (this.isState(1) && other.kind == 19 && player.isReversedPose() && (flags & 5) != 0 && player.stateFlags == 65536) {
                        int edge = 2;
                        int delta = 0x0C00;
                        if (hasFlag(1)) {
                            edge = 0;
                            delta = -0x0C00;
                        }
                        absBox[edge] += delta;
                        markTiles(absBox);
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
                        markTiles(absBox);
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
                            if (counters2[3] == Physics.frameCount) {
                                return 3;
                            }
                            counters2[3] = Physics.frameCount;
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
                                int mag = Physics.isqrt(horiz * horiz + vert * vert);
                                // A zero-length axis leaves the velocity untouched but still
                                // returns 3.
                                if (mag != 0) {
                                    int unitX = Physics.divRound(centerY, mag << 8);
                                    int unitY = Physics.divRound(dx, mag << 8);
                                    int reflect = Physics.scaleRound(velX, unitX) + Physics.scaleRound(velY, unitY);
                                    int deltaX = -Physics.scaleRound(reflect, unitX);
                                    int deltaY = -Physics.scaleRound(reflect, unitY);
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
                        if (Math.abs(velY) <= Physics.scaleRound(163840, Game.frameRate) + 256) {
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
                    posY = Physics.contactY;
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
                    posY = Physics.contactY;
                    enqueueEntry(256, -1, 3, 3, 0, posX, posY);
                    applyFlagEffects(4);
                }
                break;
            default:
                break;
        }
        return 1;
    }

}
