import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Actor
{
    public static Actor activeActor;
    public static boolean extendLife;
    static int cameraOffsetY;
    static boolean cheatView;
    public static int entryCount;
    static Actor base;
    static Actor defaultSprite;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor anchor;
    public static Actor anchor2;
    /**
     * Shared scratch output: several methods leave their result point in buffer[2] and buffer[3],
     * so read them before the next such call overwrites them.
     */
    static int[] buffer = new int[32];
    public static int ACTION_ROTATE = 6;
    public static int[][] boundsTable;
    private static final short[] offsetSteps;
    int posX;
    int posY;
    int velocityX;
    int velocityY;
    Actor nextActive;
    public int baseIndex;
    int flagBits;
    int groupId;
    public int state;
    public int[] attributes;
    Actor nextActor;
    Actor link;
    int id;
    int depth;
    int depth2;
    short[] data;
    MediaMixer renderer;
    Actor child;
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
    /**
     * Edges are relative to posX/posY, with x edges at index 0 and 2 and y edges at 1 and 3 (see
     * resolveMove).
     */
    int[] bounds = new int[4];
    int[] absBox = new int[4];
    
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
        else if (array[0] < 200 && GameScreen.fontBytes[array[0]] >= 0) {
            n = GameScreen.fontBytes[array[0]];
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
        // A fresh serial from lastSwipe becomes the entry's key in entryCache.
        entity[1] = (short)GameScreen.lastSwipe++;
        entity[2] = (short)GameCanvas.roundShift(n3);
        entity[3] = (short)GameCanvas.roundShift(n4);
        entity[4] = (short)(n5 | 0x4000);
        entity[6] = (short)n2;
        entity[entity.length - 1] = (short)GameScreen.depth;
        // GameScreen.entities needs a free slot at depth; nothing here checks its size.
        GameScreen.entities[GameScreen.depth++] = entity;
        GameScreen.entryCache.put(new Integer(entity[1]), entity);
        return fromSpriteData(entity);
    }
    
    private static Image renderTileImage(final Sprite sprite, final int n, final int n2, final int n3) {
        final int paletteIndex = sprite.getPaletteIndex(n, n2);
        final int boundsWidth = sprite.getBoundsWidth(paletteIndex);
        final int boundsHeight = sprite.getBoundsHeight(paletteIndex);
        final Image image = Image.createImage(boundsWidth, boundsHeight);
        final Graphics graphics = image.getGraphics();
        graphics.setColor(-65281);
        graphics.fillRect(0, 0, boundsWidth, boundsHeight);
        final int[] array = new int[4];
        // Drawing at the negated top-left of the measured bounds puts the frame's corner at (0,
        // 0). Only the low two bits of n3 are passed on.
        sprite.measureBounds(array, n, n2, 0, 0, n3 & 0x3);
        sprite.paintFrameAt(graphics, n, n2, -array[0], -array[1], n3 & 0x3, 0, 0);
        return image;
    }
    
    static void updateAll() {
        if (Actor.defaultSprite == null) {
            Actor.base = getDefaultSprite();
        }
        for (int i = 0; i < GameScreen.depth; ++i) {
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
                    if (array.length >= 4 && (!b || (GameScreen.levelIds[sequence] & 0x10) == 0x0)) {
                        if (GameScreen.intersectSegments(nextActive.posX + array[j2 << 1], nextActive.posY + array[(j2 << 1) + 1], nextActive.posX + array[(j2 << 1) + 2], nextActive.posY + array[(j2 << 1) + 3], n, i, j, k) == 1) {
                            // Any-hit mode returns on the first crossing without writing buffer,
                            // and skips paths whose levelIds entry has 0x10 set.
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
        int n9 = outCode(n, n2, n5, n6, n7, n8);
        int n10 = outCode(n3, n4, n5, n6, n7, n8);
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
                n9 = outCode(l, j, n5, n6, n7, n8);
            }
            else {
                k = n11;
                i = n12;
                n10 = outCode(k, i, n5, n6, n7, n8);
            }
        }
        // Only the yes/no answer is returned; the clipped coordinates are discarded.
        if ((n9 | n10) == 0x0) {
            b = true;
        }
        return b;
    }
    
    static boolean containsPoint(final int n, final int n2, final int[] array) {
        // The rectangle is [minX, minY, maxX, maxY], with all edges inclusive.
        return n >= array[0] && n <= array[2] && n2 >= array[1] && n2 <= array[3];
    }
    
    private boolean tryTrigger(final Actor actor, final int n) {
        final boolean b = true;
        final int n2 = this.flagBits | n;
        // Flag 1024 is set even when nothing triggers.
        if (actor.hasFlag2(2048)) {
            this.addFlag(1024);
        }
        // Triggering needs flag 131072 and both bits of 0xA, or both bits of 0x5, across this
        // actor's flags and n.
        if (this.hasFlag(131072) && ((n2 & 0xA) == 0xA || (n2 & 0x5) == 0x5)) {
            final Actor item = findItem(this.groupId, false);
            boolean trigger;
            if (this.hasFlag3(1024)) {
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
            if (n5 != 0 && (n & 0xA | 0x600) != 0x0) {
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
            if (n4 != 0 && (n & 0x5 | 0x1800) != 0x0) {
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
                this.offsetBounds(newVelocityX, n8);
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
                            this.applyHeight(actor.id, n10 | 0x2000, 0);
                            return true;
                        }
                    }
                    this.applyHeight(actor.id, n10 | 0x2000, 0);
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
        final short n4 = GameScreen.frameDurations[n3];
        boolean b3 = true;
        // A count of 0 or less makes every query return true without searching or storing.
        if (n4 > 0) {
            // Each level uses 7 shorts: a count in slot 0, then three (n, n2) pairs. Pairs from
            // index count up to 2 are filled, so the search starts at the count.
            for (int i = (short)n4; i < 3; ++i) {
                if (GameScreen.frameDurations[n3 + i * 2 + 1] == n) {
                    if (GameScreen.frameDurations[n3 + i * 2 + 2] == n2) {
                        return b3;
                    }
                }
            }
            if (b) {
                // Fills pairs from the top down. A count of 3 stores into offsets 5 and 6 and
                // drops to 2, so the next search covers that pair.
                final int n5 = n3 + (n4 - 1) * 2;
                if (b2) {
                    GameScreen.frameDurations[n5 + 1] = 0;
                    GameScreen.frameDurations[n5 + 2] = 0;
                }
                else {
                    GameScreen.frameDurations[n5 + 1] = n;
                    GameScreen.frameDurations[n5 + 2] = n2;
                }
                final short[] frameDurations = GameScreen.frameDurations;
                final int n6 = n3;
                --frameDurations[n6];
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
                queueAction(key);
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
    
}
