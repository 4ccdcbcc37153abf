/**
 * Every actor shares the static state here: the player, the actor table, the view origin and the
 * global hit flags. fullState carries the state group in its upper bits and the state in its low
 * 16 bits, as the 720896/556 test in handleEvent reads it.
 */
final class Actor {

    public static int savedCount;
    public static boolean bonusActive;
    public static boolean invincible;
    public static int invulnerableTimer;
    public static boolean shielded;
    public static int effectValue;
    public static int effectPhase;
    public static boolean altMode;
    public static int inputFlags;
    private static int chainCounter;
    static Actor focused;
    static int viewX;
    static int viewY;
    static Actor cachedActor;
    static Actor spareActor;
    static Actor player;
    static Actor[] actors;
    static Actor holder;
    public static int activeIndex;
    public static int auxIndex;
    static int[] scratch = new int[32];
    public static int[] stats = new int[10];
    public static int[][] grid;

    int posX;
    int posY;
    int velX;
    int velY;
    int frameOffsetX;
    int frameOffsetY;
    int styleFlags;
    int targetId;
    int ownerId;
    public int stateGroup;
    public int state;
    public int fullState;
    Actor linked;
    int id;
    int extraFlags;
    short[] data;
    MediaMixer mixer;
    Actor attached;
    int kind = -1;
    int health = 3;
    int[] vars = new int[15];
    int[] bounds = new int[4];

    /**
     * Runs in two stages. The first handles hits from kind 7 on actors with type flag 1, and kick
     * events (type 13). The per-kind switch below still runs after either stage unless an earlier
     * return skips it. Returning 2 from event 100 or 101 makes destroy keep the actor. Other
     * callers get 1 unless a case returns 2 or 3.
     */
    public final int handleEvent(Actor sender, int eventType, int subType) {

        if ((eventType == 2) && hasTypeFlag(1) && (sender.kind == 7)) {
            switch (this.kind) {
                case 13:
                    changeState(-1, 0);
                    break;
                case 16:
                    if ((this.state != 1001) && (this.state != 1002) && (this.state != 1000) && !actors[activeIndex].hasFlag(32)) {
                        this.health--;
                        if (this.health <= 0) {
                            setState(0, 1001, 0);
                            extraFlags &= ~1;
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
                        this.health = 1;
                    }
                    if (this.state != 2004) {
                        if (this.health <= 1) {
                            spawnItem(this.data[11], this.posX, this.posY + this.bounds[1] - 6144);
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
                                && !((this.attached != null) && (this.attached.kind == 84))) {
                            spawnActor(16, 0, posX, posY, 0, 0);
                        }
                        this.spawnEffect(256, -1, 3, 3, 0, posX, posY + centerOffset(bounds));
                        changeState(43778048, 0);
                    }
                    break;
                case 44:
                    if ((this.state != 2003) && (this.state != 2004) && (this.state != 2005)) {
                        changeState(2008, 0);
                        break;
                    }
                    changeState(43778048, 0);
                    break;
                case 66:
                    this.changeState(2002, 0);
                    break;
                case 72:
                    if (this.state == 3010) {
                        this.health--;
                        if (this.health <= 0) {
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
                        this.health--;
                        this.setState(0, 3004, 0);
                    }
                    break;
                case 90:
                    if (altMode) {
                        holder.health--;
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
                            if (actors[activeIndex].hasFlag(32)) {
                                if (player.hasFlag(1) != this.hasFlag(1)) {
                                    setState(0, 38, 0);
                                    break;
                                }
                            } else {
                                if ((actors[activeIndex].state == 2001) && (actors[activeIndex].hasFlag(1) != this.hasFlag(1))) {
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

                        Actor spawned = spawnActor(16, 0, posX, spawnY, 0, 0);
                        // The attached kind 15 actor moves to the spawned actor and is cleared
                        // here, so only one actor holds it.
                        if ((this.attached != null) && (this.attached.kind == 15)) {
                            spawned.attached = this.attached;
                            this.attached = null;
                        }
                    } else {
                        this.spawnEffect(256, -1, 3, 3, 0, posX, posY + centerOffset(bounds));
                    }
                    changeState(43778048, 0);
                    break;
            }
        } else if (eventType == 13) {

            boolean kind77Guard = ((sender.kind == 64) && (sender.state == 2002)) || (sender.kind == 77);
            // For a kick event, anything other than a kind 1 kicked by kind 77, or by kind 64 in
            // state 2002, returns here and skips the per-kind switch entirely.
            if (this.kind != 1 || !kind77Guard) {
                return 1;
            }

            sender.vars[4] = 20;

            boolean sprintKick = (this.stateGroup == 720896) && ((this.state == 550) || (this.state == 552) || (this.state == 553));
            boolean spinKick = (this.stateGroup == 720896) && ((this.state == 551) || (this.state == 554));

            if (this.stateGroup != 720896) {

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

            this.spawnEffect(256, id, 3, 5, 0, posX, posY);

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
                            sender.health--;
                            sender.setState(0, 3004, 0);
                            break;
                        }

                        if (sender.kind == 92) {
                            sender.changeState(2004, 0);
                        }

                        if (((sender.kind == 84) && (sender.hasFlag(32) || (sender.state == 2029) || (sender.state == 2006) || (sender.state == 2030) || (sender.state == 2007)))
                                || isState(1) || (this.stateGroup == 327680) || (this.state == 16) || (this.state == 39) || (invulnerableTimer != 0)) {
                            break;
                        }
                        if (invincible) {
                            invulnerableTimer = 40;
                            break;
                        }
                        if ((sender != null) && (sender.kind == 43)) {
                            if (sender.state != 2000) {
                                setState(131072, 16, 0);
                                spawnEffect(256, id, 3, 19, 0, posX, posY);
                                velX += (velX / 4);
                            }
                            break;
                        }
                        if ((sender != null) && (sender.kind == 16)) {
                            setState(131072, 16, 0);
                            break;
                        }

                        if (invulnerableTimer == 0) {
                            // lostCount is min(health, 5). Damage is 20 above 20, otherwise health
                            // drops to 0, or to -1 if it was already 0 or less. Example: 27
                            // becomes 7 and loses 5. 3 becomes 0 and loses 3. 0 becomes -1, and
                            // bonusActive lifts that back to 0, so the hit is survived.
                            int lostCount = 5;
                            int savedHealth = this.health;
                            if (this.health < 5) {
                                lostCount = this.health;
                            }
                            if (this.health > 20) {
                                this.health -= 20;
                            } else if (this.health > 0) {
                                this.health = 0;
                            } else {
                                this.health = -1;
                            }
                            // The shield restores the health from before the hit and scatters
                            // nothing. bonusActive still adds 1 on top.
                            if (shielded) {
                                this.health = savedHealth;
                                lostCount = 0;
                            }
                            if (bonusActive) {
                                this.health++;
                            }
                            // Negative health sends event 15 to self, which runs the death path in
                            // case 15.
                            if (this.health >= 0) {
                                invulnerableTimer = 40;
                                if (this.stateGroup != 458752) {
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
                                } else if ((this.stateGroup == 458752) && isState(4)) {
                                    setState(720896, 556, 0);
                                }

                                // scatter the lost items
                                if (!shielded && isState(0) && (this.stateGroup != 524288)) {
                                    int spread = Settings.spreadStart;
                                    int step = 0;
                                    int startX = posX;
                                    if (lostCount > 1) {
                                        // Spread runs from spreadStart in equal steps, so the
                                        // values are centred on spreadEnd. With start 0, end 100
                                        // and five items, step is 50, giving 0, 50, 100, 150, 200.
                                        // Integer division truncates the step. A single item gets
                                        // spreadEnd, which also avoids dividing by zero.
                                        step = (MathUtil.spreadEnd - Settings.spreadStart) * 2 / (lostCount - 1);
                                    } else {
                                        spread = MathUtil.spreadEnd;
                                    }
                                    for (int count = 0; count < lostCount; count++) {

                                        Actor item = spawnItem(0, startX, this.posY + centerOffset(this.bounds));
                                        // Moves the item down so its top bound is no higher than
                                        // this actor's.
                                        if (item.bounds[1] < this.bounds[1]) {
                                            item.posY += (this.bounds[1] - item.bounds[1]);
                                        }
                                        item.setState(0, 2020, 0);
                                        item.velX = 0;
                                        item.velY = -51200;
                                        item.vars[4] = 1;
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
                                        item.vars[3] = spread;
                                        spread += step;
                                    }
                                }
                            } else {
                                handleEvent(this, 15, 0);
                            }

                            // A hit uses up the shield unless the actor is in group 524288.
                            if (shielded && (this.stateGroup != 524288)) {
                                shielded = false;
                            }

                            // Any hit outside states 0 and 1 and group 524288 ends the chain.
                            if ((this.stateGroup != 524288) && !isState(0) && !isState(1)) {
                                Game.chainActive = false;
                                effectValue = 0;
                                chainCounter = 0;
                            }
                        }
                        break;
                    case 6:

                        if ((this.stateGroup == 131072) && (this.state != 201) && (this.state != 204)) {
                            this.setState(65536, 0, 0);
                        }

                        break;
                    case 8:
                        if ((this.state != 218) && (this.state != 27)) {
                            // velX is read before setState, so a zero horizontal speed is restored
                            // to zero afterwards.
                            int moveDir = this.velX;

                            this.setState(131072, 214, 0);
                            inputFlags &= ~2;
                            if (moveDir == 0) {
                                velX = 0;
                            }
                            return 3;
                        }
                        break;
                    case 15:

                        // The check on group 327680 makes death run once: the player is moved into
                        // that group just below.
                        if (stateGroup != 327680) {
                            if (isState(1)) {
                                chainCounter = 0;
                                this.spawnEffect(256, -1, 3, 5, 0, this.posX, this.posY);
                            }

                            // savedCount never goes negative, even though health can be -1 here.
                            savedCount = this.health >= 0 ? this.health : 0;

                            stats[1]--;

                            player.setState(327680, 28, 0);

                            Game.schedule(0, 10);
                        }
                        break;
                    case 101:
                        Game.signal(15);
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
                if (player.stateGroup == 327680) {
                    return 2;
                }
                if (focused == this) {
                    setFocus(null);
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
                    if (shielded) {
                        if (hasFlag(1)) {
                            effectFlags = 257;
                        }
                    } else {
                        if (player.hasFlag(1)) {
                            effectFlags = 257;
                        }
                    }
                    this.spawnEffect(effectFlags, -1, 3, effectKind, 0, effectX, effectY);

                    if (effectKind == 2) {
                        this.setState(0, 0, 0);
                    }
                }
                break;
            case 10:
                if ((eventType != 12) && (eventType != 11)) {
                    if ((eventType == 2) && (sender.kind == 91)) {
                        this.health = 0;
                        this.setState(0, 1002, 0);
                        return 2;
                    }
                    if ((eventType == 101) && (this.attached != null) && (this.attached.kind == 15)) {
                        this.attached.vars[0]--;
                    }
                    break;
                }

                if ((this.data[11] == 9) && (this.state == 205)) {
                    this.setState(0, 206, 0);
                }
                break;
            case 11:

                if ((attached != null) && (attached.kind == 15)) {
                    if ((eventType == 101) || (eventType == 100)) {
                        attached.vars[0]--;
                    }
                }

                if ((eventType == 10) && (subType == 0)) {

                    // Spawns one grid cell per event 10 (subType 0). Cell (0,0) is this actor
                    // itself and is not counted. vars[0] is the number of cells already spawned,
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

                                if (vars[0] == index) {
                                    vars[0]++;

                                    short[] cellData = new short[this.data.length];
                                    System.arraycopy(this.data, 0, cellData, 0, this.data.length);

                                    // The copy has columns and rows set to zero, so a spawned cell
                                    // never expands a grid of its own.
                                    cellData[4] &= (~4096);
                                    cellData[2] = cellX;
                                    cellData[3] = cellY;
                                    cellData[8] = 0;
                                    cellData[9] = 0;

                                    Actor cell = spawnFromData(cellData, 11, cellData[6], MathUtil.toFixed(cellData[2]), MathUtil.toFixed(cellData[3]), cellData[4]);

                                    if (cell != null) {
                                        cell.data[4] &= (~16384);
                                        cell.clearFlag(16384);
                                    }

                                    if (sender != this) {
                                        this.spawnEffect(256, id, 6, 6, 0, MathUtil.toFixed(cellX), MathUtil.toFixed(cellY));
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
                if ((eventType == 101) && (this.attached != null) && (this.attached.kind == 15)) {
                    this.attached.vars[0]--;
                }
                break;
            case 21:

                switch (eventType) {
                    case 2:
                        if (this.state == 2002) {
                            this.setState(0, 2006, 0);
                            this.styleFlags = this.styleFlags & ~15;
                            spawnActor(21, 6, this.posX, this.posY - 5120, 0, 10).setState(0, 2007, 0);
                        }
                        break;
                    case 101:
                    case 100:
                        if (this.state == 2008 || this.state == 2009 || this.state == 2007) {

                            if (holder != null) {
                                holder.attached = this;
                                applyMode(8);

                                // A held actor is parked just left of the view with no horizontal
                                // speed. Reply 2 so destroy keeps it.
                                this.posX = viewX - 6144;
                                velX = 0;
                                return 2;
                            }
                        }

                        break;
                }
                break;
            case 28:

                if ((eventType == 9) && (this.state == 2000) && (sender.kind == 1)) {
                    changeState(-1, 0);
                    short targetIndex = this.data[8];
                    // A negative data[8] means no target is looked up.
                    if (targetIndex >= 0) {
                        Actor target = findActor(targetIndex, true);
                        if ((target != null) && (target.state == 2005)) {
                            target.setState(0, 2003, 0);
                        }
                    }
                }

                break;
            case 44:

                if ((this.attached != null) && (this.attached.kind == 44)) {
                    if (eventType == 100) {
                        applyMode(4);
                    }
                    if (eventType == 101) {
                        this.attached.vars[0]--;
                    }
                }
                if ((this.state != 2003) && (this.state != 2004) && (this.state != 2005)) {
                    changeState(2008, 0);
                }
                break;
            case 47:

                if ((this.attached != null) && (this.attached.kind == 15)) {
                    if (eventType == 100) {
                        applyMode(4);
                    }
                    if (eventType == 101) {
                        this.attached.vars[0]--;
                    }
                }
                break;
            case 52:

                if ((eventType == 9) && (this.data[9] == 0)) {
                    if (sender.kind == 11) {
                        return 1;
                    }

                    int previous = this.vars[1];
                    int factor = MathUtil.factor(3);
                    int phase = this.vars[0];
                    int baseX = this.posX;
                    int centerX = MathUtil.multiply(3072, MathUtil.wave(phase)) + baseX;
                    int delta = factor * (sender.posX - centerX) / MathUtil.toFixed(this.data[8]);
                    // If the sender's ownerId differs from its id, vars[1] becomes 3*delta.
                    // Otherwise delta is added to the previous value. Example: with delta 10 and
                    // previous 4, the results are 30 and 14.
                    int result = ((sender.ownerId != sender.id) ? delta << 1 : previous) + delta;
                    this.vars[1] = result;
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
                    // vars has 15 entries, so data[8] must be at most 12 for the ids in vars[3..]
                    // to fit.
                    for (int c = 0; c < linkCount; c++) {
                        Actor actor = findActor(this.vars[c + 3], false);
                        if (actor != null) {
                            actor.destroy(true);
                        }
                    }
                }
                break;
            case 72:
                if (this.state == 3010) {
                    this.health--;
                    if (this.health <= 0) {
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
                    if (sender.hasTypeFlag(1024)) {
                        sender.handleEvent(this, 2, 0);
                    } else if (sender.hasTypeFlag(1)) {
                        sender.health--;
                        if (sender.health == 0) {
                            sender.setState(0, 1002, 0);
                            this.spawnEffect(256, -1, 3, 3, 0, sender.posX, sender.posY);
                        }
                    }
                }
                break;
            case 75:

                if ((eventType == 2) && (this.state != 2014)) {
                    health--;
                    if (health <= 0) {
                        setState(0, 1002, 0);
                        break;
                    }
                    this.vars[6] = 3;
                    setState(0, 2014, 0);
                    spawnItem(1, this.posX, this.posY);
                }
                break;
            case 77:

                // vars[11] acts as a 40-tick cooldown after each hit. Hits from kind 7 are
                // ignored.
                if ((eventType == 2) && (sender.kind != 7) && (this.state != 2001) && (this.state != 1002) && (this.vars[11] == 0)) {
                    this.spawnEffect(256 + 8, id, 3, 40, 0, 0, 0);
                    this.health--;
                    if (this.health <= 0) {
                        this.setState(0, 1002, 0);
                        break;
                    }
                    this.vars[11] = 40;
                }
                break;
            case 84:
                if ((sender != null) && ((sender.kind == 16) || (sender.kind == 1)) && this.hasStateFlag(256)) {
                    this.health--;
                    this.clearStateFlag(256);
                    this.setState(0, 3004, 0);
                    if (sender.kind == 16) {
                        sender.setState(0, 1001, 0);
                    }
                }
                break;
            case 90:
                if ((sender.kind == 1) && (state == 2003)) {
                    holder.health--;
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
        if (hasTypeFlag(8)) {
            if (animation != mixer.current) {
                frameOffsetX = 0;
                frameOffsetY = 0;
            } else {
                frameOffsetX = MathUtil.toFixed(computeOffsetX());
                frameOffsetY = MathUtil.toFixed(computeOffsetY());
            }
        }

        int anchorY = posY;
        int direction;
        if ((mode & 2) != 0) {
            direction = 1;
        } else {
            direction = -1;
        }

        if ((mode & 1) != 0 && (mixer.current == animation)) {
            mixer.play(-1, direction);
        }
        // anchorY ends as posY plus old bounds[3] minus new bounds[3], so the bottom edge stays
        // put. Example: posY 1000, old bounds[3] 500 and new bounds[3] 300 give posY 1200.
        if ((mode & 4) != 0) {
            anchorY += this.bounds[3];
        }
        if ((mode & 8) != 0) {
            anchorY += this.bounds[1];
        }

        mixer.play(animation, direction);

        if ((mode & 16) != 0) {
            mixer.seek(mixer.length() - 1);
        }

        // New bounds must be read after play and before the anchor is subtracted.
        refreshBounds();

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
            setMotion(0);
        }
    }

    final void destroy(boolean killed) {

        // Actors with type flag 1, except kinds 13 and 40, always count as killed. So does a kind
        // 11 with flag 4 and no target that has fallen more than 46080 below viewY.
        if (hasTypeFlag(1) && (this.kind != 13) && (this.kind != 40)) {
            killed = true;
        } else if ((this.kind == 11) && hasFlag(4) && (targetId == -1) && (posY > (viewY + 46080))) {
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
                Game.liveIds.remove(new Integer(this.id));
                Game.slots[this.data[this.data.length - 1]] = null;
            }
            removeFromLists();
        }
    }

}
