/**
 * Actor driven by numbered states. Positions carry 8 fraction bits: data values are shifted left
 * by 8, or posX right by 8, before the two are mixed. Update routines return a next state, or a
 * negative code, with -99 when nothing applies.
 */
final class Actor {
    public static boolean sharedFlag;
    public static Actor rival;
    public static boolean abortRequested;
    public static boolean alarmed;
    static Actor base;
    static int originX;
    static int baseY;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor[] units;
    public static int scoreBonus;
    public static Actor anchor2;
    static int[] scratchBox = new int[4];
    static int[] scratchBounds = new int[4];
    static int[] scratchArea = new int[4];
    int posX;
    int posY;
    int velX;
    int velY;
    int accelX;
    int accelY;
    int rotation;
    int animFrame;
    Actor nextActive;
    public int delayTimer;
    public int age;
    public int stateFlags;
    public int state;
    public int auxCode;
    Actor link;
    int id;
    int depth;
    short[] data;
    Actor child;
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
    int[] bounds = new int[4];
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
        int ch = 0;
        // Cleared on every call, and set again only while the chase condition holds and
        // rival.data[19] > 0.
        GameScreen.isHintShown = false;
        if (rival != null) {
            final int yu = hasFlag(1) ? 1 : 0;
            // Fires when the player is past the rival on the side this actor faces (flag 1 mirrors
            // it), is above base.posY, or has age over 2000.
            if (player.posX >= rival.posX && yu == 0 || player.posX <= rival.posX && yu != 0 || player.posY < base.posY || player.age > 2000) {
                if (rival.data[19] > 0) {
                    GameScreen.isHintShown = true;
                }
                ch = 1;
            }
        }
        if (ch != 0) {
            // 1200 * 64 is 76800. Flag 1 on this actor, not on the player, decides the sign.
            player.velX = 1200 * 64;
            if (hasFlag(1)) {
                final Actor r2 = player;
                r2.velX = -r2.velX;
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
        final Actor n = findItem(data[7], true);
        if (n != null) {
            if (n.state == 0) {
                n.tryApplyTarget(2001, 0);
            }
            // This list is checked first, so in these states data[9] is 0 even when stateFlags is
            // 0.
            if (state == 3011 || state == 3000 || state == 3006 || state == 3007) {
                n.data[9] = 0;
            } else if (state == 3010 || stateFlags == 0) {
                n.data[9] = 1;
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
                        int attempt = GameCanvas.divRound(GameCanvas.mulFixed(adjustedXDiff, 0x5000), by);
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
        int lh = 0;
        int startX = posX;
        int reqX = 0;
        // The labeled blocks route each case. "break hold" clears reqX so nothing moves, "break
        // move" keeps the reqX the case set, and a plain "break" out of the switch reaches the
        // spawn code below. Only cases 2012 and 2014 use a plain break.
        move:
        {
            hold:
            {
                switch (state) {
                    case 2002:
                        if (counters2[5] <= 0) {
                            return 2010;
                        }
                        counters2[7] = randomInt(0, 1);
                        if (counters2[7] == 0) {
                            // The two picks are independent, so counters2[8] and counters2[9] can
                            // name the same item (12 and 12, or 13 and 13).
                            counters2[8] = this.data[randomInt(0, 1) + 12];
                            counters2[9] = this.data[13 - randomInt(0, 1)];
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
                            final Actor hc = findItem(counters2[9], true);
                            if (counters2[7] == 0) {
                                // Same array as the field, under a local name.
                                final int[] counters2 = this.counters2;
                                final int n2 = 6;
                                ++counters2[n2];
                                if (hc.state == 2000 && counters2[n2] < 2) {
                                    hc.setState(0, 2001, 0);
                                }
                            }
                            if (hc.state == 2000) {
                                --this.counters2[5];
                                return 2002;
                            }
                        }
                        break hold;
                    case 2004:
                        return counters2[10] > 0 ? 2005 : 2008;
                    case 2007: {
                        final int[] tray = getRotatedBox();
                        if (tray[0] != tray[2]) {
                            final int gsy = posY - bounds[1] - tray[1];
                            final short[] zd = new short[18];
                            zd[11] = 0;
                            zd[15] = -1;
                            if (alarmed) {
                                zd[11] = 3;
                                zd[15] = 1;
                            }
                            // Stored as offsets from this actor in unshifted units. posX >> 8
                            // drops the 8 fraction bits to match data. zd[9] and zd[10] are the
                            // span between the two data points.
                            zd[7] = (short) (data[7] - (posX >> 8));
                            zd[8] = (short) (data[8] - (posY >> 8));
                            zd[9] = (short) (data[9] - data[7]);
                            zd[10] = (short) (data[10] - data[8]);
                            // Two items leave opposite tray edges at 25600 in opposite directions.
                            final Actor tm2 = registerItem(zd, 10, 0, tray[0] + posX, gsy, 1);
                            tm2.setState(0, 202, 0);
                            tm2.velX = -25 * 1024;
                            final Actor tm3 = registerItem(zd, 10, 0, posX + tray[2], gsy, 0);
                            tm3.setState(0, 202, 0);
                            tm3.velX = 25 * 1024;
                            --counters2[10];
                            reqX = 0;
                            break move;
                        }
                        break hold;
                    }
                    case 2009:
                        lh = this.data[10] << 8;
                        reqX = 25 * 1024;
                        break move;
                    case 2010: {
                        // randomRange(0, 5) << 1 is always even. For example, 3 becomes 6, giving
                        // a shake of 3072.
                        final int shake = GameCanvas.randomRange(0, 5) << 1;
                        lh = this.counters2[11] << 8;
                        reqX = 25 * 1024;
                        startShake(shake * 512);
                        break move;
                    }
                    case 2011:
                        if (counters2[12] <= 0) {
                            return 2015;
                        }
                        tryApplyTarget(2014, 0);
                        reqX = 0;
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
                        final int[] counters3 = this.counters2;
                        final int n3 = 12;
                        --counters3[n3];
                        return 2011;
                    }
                    case 2014:
                        if (counters2[13] <= 0) {
                            Actor tnode = findItem(counters2[14], true);
                            int tail = -1;
                            if (tnode == null) {
                                tail = 2000;
                            } else if (tnode.state == 2000) {
                                tail = 2000;
                            }
                            if (tail == 2000) {
                                if (lives2 > 2 && counters2[12] > 1) {
                                    // 14 - counters2[12] + 3 is 17 - counters2[12], so 3 rounds
                                    // left reads data[14] and 2 reads data[15]. With fewer lives
                                    // or one round left, a random slot from data[16] on is used.
                                    this.counters2[14] = this.data[14 - counters2[12] + 3];
                                } else {
                                    this.counters2[14] = this.data[randomInt(0, 2) + 16];
                                }
                                return 2013;
                            }
                            break;
                        }
                        return 2012;
                    case 2015:
                        lh = this.data[10] << 8;
                        reqX = 25 * 1024;
                        break move;
                    case 2016: {
                        final int shake = GameCanvas.randomRange(0, 5) << 1;
                        lh = this.counters2[11] << 8;
                        reqX = 25 * 1024;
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
                                reqX = 0;
                                break move;
                        }
                    case 2019:
                        if (lives2 <= 0) {
                            child.setState(0, 1002, 0);
                            setState(0, 1002, 0);
                            reqX = 0;
                            break move;
                        }
                        break hold;
                    case 2022: {
                        final int shake = GameCanvas.randomRange(0, 5) << 1;
                        lh = this.counters2[11] << 8;
                        reqX = 25 * 1024;
                        startShake(shake * 512);
                        break move;
                    }
                    case 2023:
                        lh = this.data[10] << 8;
                        reqX = 25 * 1024;
                        break move;
                    default:
                        break hold;
                }
                // states 2012 and 2014 spawn a new item here
                final int[] tray = getRotatedBox();
                if (tray[0] != tray[2]) {
                    final int sx = posX + midpointX(tray);
                    final int bsy = posY + midpoint(tray);
                    final Actor tm = registerItem(new short[18], 92, 15, sx, bsy, 0);
                    counters2[14] = tm.data[1];
                    tm.setState(0, 2001, 0);
                    --counters2[13];
                    return 2014;
                }
            }
            reqX = 0;
        }
        // startX is posX at entry, so moveToward only changes height toward lh and x stays put. A
        // true result moves the sequence on to the follow-on state.
        if (reqX != 0 && moveToward(reqX, startX, lh)) {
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
        boolean yu2 = this.hasFlag(1);
        final int[] erfv = this.getRotatedBox();
        int widths = 0;
        boolean eu2;
        // States 2023 to 2028 turn to face the player, and the loop below turns their kind 56 and
        // 42 actors the same way.
        if (state != 2023 && state != 2024 && state != 2026 && state != 2027 && state != 2025 && state != 2028) {
            eu2 = false;
        } else {
            eu2 = true;
        }
        if (eu2 || state == 2004) {
            setFlipped(player.posX < posX);
            yu2 = hasFlag(1);
        }
        int ug = 0;
        Actor crab = activeHead;
        while (crab != null) {
            widths = ((crab.kind == 10) ? (widths + 1) : widths);
            if (crab.kind == 56 || crab.kind == 42) {
                ug++;
                if (eu2) {
                    crab.setFlipped(yu2);
                }
            }
            crab = crab.nextActive;
        }
        // counters2[8] holds a mode in the low byte and a spawn kind above it. For example, 0x2a03
        // gives mode 3 and spawnKind 42.
        final int mode = counters2[8] & 0xff;
        final int spawnKind = (counters2[8] & ~0xff) >> 8;
        final byte shotCount = toBytes(counters2[6])[1];
        final byte shotLimit = toBytes(counters2[6])[0];
        int[] nodesfv = new int[7];
        int[] nodessv = new int[7];
        if (Math.min(nodessv.length, nodesfv.length) - 1 >= 6) {
            final int tg = counters2[8] & 0xff;
            // Without a floor item, the floor defaults to base.posY + 66560.
            int floorY = base.posY + 92160 - 25600;
            if (data[11] != -1) {
                final Actor floor = findItem(data[11], true);
                if (floor != null) {
                    floorY = floor.posY;
                }
            }
            // waypoint loop around the arena
            nodesfv[0] = leftEdge() - 12 * 1024;
            // Nodes 0 and 4 are the same point, which closes the loop. Nodes 1 and 2 sit at floor
            // level, and nodes 0, 3 and 4 at base.posY + bounds[3] + 37888. Slots 5 and 6 stay
            // zero.
            nodessv[0] = base.posY + bounds[3] + 25 * 1024 + 128 * 96;
            nodesfv[1] = nodesfv[0];
            nodessv[1] = bounds[1] + floorY;
            nodesfv[2] = rightEdge() + 12 * 1024;
            nodessv[2] = nodessv[1];
            nodesfv[3] = nodesfv[2];
            nodessv[3] = base.posY + bounds[3] + 25 * 1024 + 128 * 96;
            nodesfv[4] = nodesfv[0];
            nodessv[4] = nodessv[0];
            // While flag 512 is set, index 0 clears it and sets 1024. Otherwise index 3 sets 512.
            if (hasStateFlag(512)) {
                if (counters2[5] == 0) {
                    clearStateFlag(512);
                    setFlag2(1024);
                }
            } else {
                if (counters2[5] == 3) {
                    setFlag2(512);
                }
            }
            // cycleIndex runs on the full loop before node 0 is overwritten below, so the patrol
            // keeps the loop point. The override only feeds the moveToward calls and the arrival
            // check in the switch.
            counters2[5] = cycleIndex(0x6400, nodesfv, nodessv, true, counters2[5], hasStateFlag(512));
            if (state == 3004) {
                if (posX <= player.posX) {
                    nodesfv[0] = base.posX + 6 * 4096;
                } else {
                    nodesfv[0] = leftEdge();
                }
                nodessv[0] = posY;
            } else if ((state == 2002 || state == 2000) && tg == 1) {
                if (posX <= player.posX) {
                    nodesfv[0] = rightEdge() + 128 * 96;
                    nodessv[0] = floorY - 6144;
                } else {
                    nodesfv[0] = leftEdge() - 128 * 96;
                    nodessv[0] = floorY - 6144;
                }
            }
        }
        if (state != 3004) {
            clearStateFlag(2048);
            final short[] zdb = new short[9];
            Actor jaws;
            // The jaws item is registered once and its id is kept in data[12], so later calls find
            // it instead of making another. zdb[8] carries this actor's id.
            if (data[12] >= 0) {
                jaws = findItem(data[12], true);
            } else {
                zdb[8] = (short) id;
                zdb[7] = 0;
                jaws = registerItem(zdb, 94, 14, posX, posY, 64);
                data[12] = (short) jaws.id;
            }
            jaws.tryApplyTarget(2002, 0);
            if (!hasStateFlag(256)) {
                if (eu2 || state == 2043 || state == 2002) {
                    if (state != 2027) {
                        if (ug > 0) {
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
                    } else if (moveToward(0x1f400, nodesfv[0], nodessv[0])) {
                        return 2000;
                    } else {
                        return -100;
                    }
                }
                break;
            case 2000:
                if (moveToward(0x1f400, nodesfv[0], nodessv[0])) {
                    return -101;
                }
                break;
            case 2002:
                clearStateFlag(256);
                // 0x7d1 is 2001. Mode 4 starts its attack without reaching node 0. Any other
                // unlisted mode resets counters2[8] to 2, which is mode 2 with no spawn kind.
                if (auxCode == 0x7d1 || mode == 4 || posX == nodesfv[0] && posY == nodessv[0]) {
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
                if (widths <= shotLimit) {
                    setFlag2(256);
                    return 2004;
                } else {
                    setFlag2(256);
                    return 2005;
                }
            case 2004:
                if (erfv[0] != erfv[2]) {
                    final int sx2 = posX + midpointX(erfv);
                    final int bsy2 = posY + midpoint(erfv);
                    final short[] zs = new short[18];
                    zs[11] = 0;
                    zs[15] = -1;
                    boolean mouth = false;
                    // Even shot numbers fire state 203 with zs[11] = 1. At two lives or fewer, odd
                    // multiples of 3 get zs[11] = 3 instead.
                    if (shotCount % 2 == 0) {
                        zs[11] = 1;
                        mouth = true;
                    } else if (lives2 <= 2) {
                        if (shotCount % 3 == 0) {
                            zs[11] = 3;
                            zs[15] = 1;
                        }
                    }
                    zs[7] = (short) (data[7] - (posX >> 8));
                    zs[8] = (short) (data[8] - (posY >> 8));
                    zs[9] = (short) (data[9] - data[7]);
                    zs[10] = (short) (data[10] - data[8]);
                    final Actor sf4bullet = registerItem(zs, 10, 0, sx2, bsy2, 0);
                    sf4bullet.velX = 38400;
                    if (mouth) {
                        sf4bullet.setState(0, 203, 0x20000000);
                    } else {
                        sf4bullet.setState(0, 201, 0x20000000);
                    }
                    if (this.hasFlag(1)) {
                        sf4bullet.reverseDirection();
                    }
                    counters2[6] = packInt(counters2[6], 1, shotCount, 1);
                }
                break;
            case 2005:
                if (widths == 0) {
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
                if (erfv[0] != erfv[2]) {
                    final int sx = posX;
                    final int sy = posY;
                    for (int i = 0; i < 4; ++i) {
                        final Actor tm = registerItem(new short[14], spawnKind, 0, sx, sy, 0);
                        tm.setFlipped(yu2);
                        tm.setState(0, 2002, 0);
                        tm.child = this;
                        // x/y offsets for the four directions: right, up, left, down
                        final int[] jarv = {25 * 1024, 0, 0, -25 * 1024, -25 * 1024, 0, 0, 25 * 1024};
                        tm.counters2[0] = jarv[i * 2] + sx;
                        tm.counters2[1] = jarv[i * 2 + 1] + sy;
                        tm.counters2[2] = GameCanvas.degreesToAngle(i * 90);
                        counters2[6] = packInt(counters2[6], 1, shotCount, 1);
                    }
                }
                break;
            }
            case 2043: {
                if (erfv[2] != erfv[0]) {
                    final Actor tm2 = registerItem(new short[11], spawnKind, 0, posX + midpointX(erfv), posY + midpoint(erfv), 0);
                    tm2.setFlipped(yu2);
                    tm2.setState(0, 2000, 0);
                }
                break;
            }
            case 2025: {
                int clearForTower = 0;
                Actor f2 = activeHead;
                while (f2 != null) {
                    // Waits until no kind 56 or 42 actor is still in 2002.
                    if (!(f2.kind != 56 && f2.kind != 42) && f2.state == 2002) {
                        clearForTower = 1;
                        break;
                    }
                    f2 = f2.nextActive;
                }
                if (clearForTower == 0) {
                    setState(0, 2026, 0);
                }
                break;
            }
            case 2026: {
                if (ug == 0) {
                    setFlag2(256);
                    return 2028;
                }
                if (this.hasStateFlag(512)) {
                    // Leg 1 runs at 51200 while flag 512 is set, leg 2 otherwise. Other legs run
                    // at 25600.
                    int spd = this.counters2[5] == 1 ? 50 * 1024 : 0x6400; //spd, speed
                    this.counters2[5] = cycleIndex(spd, nodesfv, nodessv, false, 0, true);
                } else {
                    int spd2 = (this.counters2[5] == 2 ? 50 * 1024 : 0x6400);
                    this.counters2[5] = cycleIndex(spd2, nodesfv, nodessv, false, 0, false);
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
                this.counters2[5] = cycleIndex(0x6400, nodesfv, nodessv, false, 0, this.hasStateFlag(512));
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
}
