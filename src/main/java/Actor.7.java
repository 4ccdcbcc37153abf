final class Actor {
    /**
     * Picks a test box by ss[0]. The branch for ss[0] == 3 overwrites the shared tempRect, which
     * updateClipFromLast also uses.
     */
    private static boolean isVisibleAt(short[] ss, int x, int y) {
        boolean visible;
        if (ss[0] == 1 || ss[0] >= 200 || ss[1] == getDefaultSprite().id) {
            visible = true;
        } else if (ss[0] == 91 || (ss[0] == 0 && (ss[13] & 4) != 0)) {
            visible = true;
        } else if (ss[0] == 0 || ss[0] == 37) {
            // For ss[0] == 37 every field read below shifts by two: width uses ss[12] * ss[10]
            // instead of ss[10] * ss[8].
            int off = (ss[0] == 37 ? 2 : 0);
            int width = FixedMath.toFixed(ss[off + 10]) * ss[off + 8];
            int height = FixedMath.toFixed(ss[off + 11]) * ss[off + 9];
            visible = inView(x, y, width, height);
        } else if (ss[0] == 3 && ss[1] != defaultSprite.id && player != null) {
            tempRect[0] = FixedMath.toFixed(ss[2]);
            tempRect[1] = FixedMath.toFixed(ss[3]);
            tempRect[2] = FixedMath.toFixed(ss[2] + ss[6]);
            tempRect[3] = FixedMath.toFixed(ss[3] + ss[7]);
            if ((ss[12] & 8) != 0 && ss[8] != 0) {
                tempRect[3] += 18432;
                if (ss[7] < 360) {
                    tempRect[1] = tempRect[3] - 92160;
                }
            }
            visible = containsPoint(player.posX, player.posY, tempRect);
        } else if (ss[0] == 19) {
            visible = inView(x, y, FixedMath.toFixed(ss[6]), FixedMath.toFixed(ss[7]));
        } else if (ss[0] == 4) {
            visible = inView(x, y, FixedMath.toFixed(ss[6]), FixedMath.toFixed(ss[7]));
        } else if (ss[0] == 61) {
            visible = inView(x, y, FixedMath.toFixed(ss[7]), FixedMath.toFixed(ss[8]));
        } else if (ss[0] == 2) {
            visible = inView(x + FixedMath.toFixed(ss[8]), y + FixedMath.toFixed(ss[9]), FixedMath.toFixed(ss[10]), FixedMath.toFixed(ss[11]));
        } else if (ss[0] == 33) {
            visible = inView(x, y, FixedMath.toFixed(ss[10]) * ss[9], 0);
        } else if (ss[0] == 51) {
            visible = inView(x, y, FixedMath.toFixed(ss[7]), FixedMath.toFixed(ss[8]));
        } else if (ss[0] == 29 || ss[0] == 30 || ss[0] == 65) {
            visible = inView(FixedMath.toFixed(ss[2] + ss[7]), FixedMath.toFixed(ss[3] + ss[8]), FixedMath.toFixed(ss[9]), FixedMath.toFixed(ss[10]));
        } else if (ss[0] == 53) {
            visible = inView(FixedMath.toFixed(ss[2]), FixedMath.toFixed(ss[3]), FixedMath.toFixed(ss[9]), FixedMath.toFixed(ss[10]));
        } else if (ss[0] == 18) {
            visible = inView(FixedMath.toFixed(ss[2]), FixedMath.toFixed(ss[3]), FixedMath.toFixed(ss[12]), FixedMath.toFixed(ss[13]));
        } else if (ss[0] == 35) {
            visible = inView(FixedMath.toFixed(ss[2]), FixedMath.toFixed(ss[3]), FixedMath.toFixed(ss[15]), FixedMath.toFixed(ss[16]));
        } else if (ss[0] == 59) {
            // Widens the box on both sides: left edge at x - 163840, width 2w + 327680, so the
            // right edge sits 163840 past x + 2w.
            visible = inView(FixedMath.toFixed(ss[2]) - 163840, FixedMath.toFixed(ss[3]), (FixedMath.toFixed(ss[8]) + 163840) << 1, FixedMath.toFixed(ss[9]));
        } else if (ss[0] == 64) {
            visible = inView(FixedMath.toFixed(ss[2]), FixedMath.toFixed(ss[3]), FixedMath.toFixed(ss[12]), FixedMath.toFixed(ss[13]));
        } else if (ss[0] == 60) {
            // Square centred on (x, y). For size 100 the box spans x - 50 to x + 50.
            int size = FixedMath.toFixed(ss[8] * ss[9]);
            visible = inView(x - (size >> 1), y - (size >> 1), size, size);
        } else if ((ss[5] & 0x400) != 0) {
            // Fixed 1280 by 720 box centred on the position.
            visible = inView(x - 640, y - 360, 1280, 720);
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
                sprite.measureFrame(seq, frameIdx, mode, rect, facing & 2);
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
                    rect[0] = FixedMath.toFixed(dx + rect[0]);
                    rect[1] = FixedMath.toFixed(dy + rect[1]);
                    rect[2] = rect[0] + FixedMath.toFixed(rect[2]);
                    rect[3] = rect[1] + FixedMath.toFixed(rect[3]);
                }
            } else if (mode == 0) {
                sprite.measureBounds(rect, seq, frameIdx, 0, 0, facing & 2);
                rect[0] = FixedMath.toFixed(rect[0]);
                rect[1] = FixedMath.toFixed(rect[1]);
                rect[2] = FixedMath.toFixed(rect[2]);
                rect[3] = FixedMath.toFixed(rect[3]);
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
            kill(false);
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
        int index = (slot == -1 ? GameData.nextSpawn : slot);
        GameData.levelIds[index] = 24;
        GameData.edgeWeights[index] = new int[1];
        GameData.pathPoints[index] = new int[4];
        GameData.edgeWeights[index][0] = 0;
        GameData.pathPoints[index][0] = x1;
        GameData.pathPoints[index][1] = y1;
        GameData.pathPoints[index][2] = x2;
        GameData.pathPoints[index][3] = y2;
        if (slot == -1) {
            slot = GameData.nextSpawn;
            GameData.nextSpawn = slot + 1;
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
                // With flag 16 a target scores only when validateAt returns false for the two
                // positions.
                if ((flags & 16) == 0 || !validateAt(posX, posY + bounds[1], other.posX, other.posY + other.bounds[1])) {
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
            if ((flags & 16) == 0 || !validateAt(posX, posY + bounds[1], other.posX, other.posY + other.bounds[1])) {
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
            GameData.cacheTable.put(new Integer(spriteData[1]), actor);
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
            actor.setPosition(FixedMath.toFixed(spriteData[2]), FixedMath.toFixed(spriteData[3]));
            actor.sprite = null;
            int resolved = resolveIndex(spriteData);
            if (actor.kind == 63 || actor.kind == 15) {
                actor.sprite = GameData.hudIcons[0];
            } else if (resolved != -1) {
                actor.sprite = GameData.hudPieces[resolved];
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
        setTarget(x, FixedMath.atan2Fixed(y, z));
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
                    if (isState(1) || isState(5)) {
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
            short[] ss = lookupData(animFrame);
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
                target = lookupData(ss[index]);
            } else {
                target = ss;
            }
            int tx = FixedMath.toFixed(target[2]), ty = FixedMath.toFixed(target[3]);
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

    public static int helpPage;
    public static int cooldown;
    public static Actor draggedActor;
    public static boolean altMode;
    public static boolean busy;
    public static int direction;
    static Actor base;
    static Actor defaultSprite;
    static Actor leadSprite;
    public static int cameraOffsetX2;
    public static int cameraOffsetY2;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor anchor;
    public static int scoreBonus;
    public static int scrollY;

    int posX;
    int posY;
    int velX;
    int anchorX;
    int anchorY;
    int targetX;
    int targetY;
    int animFrame;
    public int delayTimer;
    int dirIndex;
    int dragAmount;
    public int state;
    Actor next;
    int id;
    int facing;
    int statusFlags;
    int depth2;
    short[] data;
    Sprite sprite;
    MediaMixer renderer;
    int kind = -1;
    int lives2 = 3;
    int[] counters2 = new int[15];
    int[] bounds = new int[4];
    int[] absBox = new int[4];

    /**
     * Shared scratch rectangle, overwritten by isVisibleAt and grown by updateClipFromLast.
     */
    static int[] tempRect = new int[4];
    public static int KEY_LEFT_CODE = 13;
    public static int defaultSpeed = 9;
    public static int ACTION_LEFT = 1;
    public static int ACTION_RIGHT = 2;
    public static int ACTION_ROTATE = 6;
    static int bumpCount;
}
