final class Actor {
    /**
     * Index 1 survives the reset done when a kind 1 actor initialises.
     */
    public static int[] counters = new int[10];
    public static int cooldown;
    public static Actor focusUnit;
    public static boolean bulletOn;
    public static int flags;
    public static int actionMode;
    private static int clock;
    static Actor defaultSprite = null;
    static int[] levelTable;
    static Actor activeHead = null;
    static Actor activeHead2 = null;
    static Actor player;
    static Actor[] units;
    static Actor anchor = null;
    public static int scrollY;
    int posX;
    int posY;
    int targetX;
    int targetY;
    int animFrame;
    public int[] altTable;
    int actionMask;
    public int state;
    public int[] attributes;
    Actor link;
    int id;
    int statusFlags;
    int depth;
    int depth2;
    short[] data;
    Sprite sprite;
    MediaMixer renderer;
    int kind = -1;
    Actor child;
    int lives2 = 3;
    /**
     * Kind 60 stores item ids from index 3, so this size caps its row at 12 items.
     */
    int[] counters2 = new int[15];
    int[] bounds = new int[4];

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
                this.data[8] = (short) Math.max((int) this.data[8], 1);
                this.data[9] = (short) Math.max((int) this.data[9], 1);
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
                setFocus(this);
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
                    setFlipped2(true);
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
                this.data[8] = (short) Math.max((int) this.data[8], 1);
                this.data[9] = (short) Math.max((int) this.data[9], 1);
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
                    // span is also used as an index into GameScreen.levelIds, so it must be within
                    // that array.
                    this.data[7] = (short) horizontalSpan(this.bounds);
                    updateBounds();
                    if (this.data[11] == 1) {
                        GameScreen.levelIds[this.data[7]] |= 0x20;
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
                    short[] lookupData = lookupData(itemId);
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
                this.data[10] = (short) Math.max((int) this.data[10], 1);
                this.data[11] = (short) Math.max((int) this.data[11], 1);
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
                this.data[8] = (short) Math.max((int) this.data[8], 1);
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
}
