final class Actor {
    static boolean cheatView;
    public static boolean noDropHp;
    public static boolean noHurt;
    public static int cheatPage;
    public static boolean bulletOn;
    public static boolean altMode;
    static Actor base;
    static Actor defaultSprite;
    static int originX;
    static int baseY;
    static int maxSpeedX;
    static int maxSpeedY;
    static boolean scrolling;
    static int scrollSpeed;
    public static int cameraOffsetX2;
    public static int cameraOffsetY2;
    static Actor activeHead;
    static Actor activeHead2;
    static Actor player;
    static Actor anchor;
    public static int scoreBonus;
    static int[] buffer = new int[32];
    public static int ACTION_SLIDE = 7;
    public static int KEY_LEFT_CODE = 13;
    public static int KEY_RIGHT_CODE = 15;
    public static int defaultSpeed = 9;
    static int frameDelay;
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
    int dirIndex;
    public int stateFlags;
    public int state;
    Actor link;
    short[] data;
    Actor child;
    int kind;
    int[] counters2;
    int[] bounds;

    {
        // An actor starts with kind -1, 15 counter slots and 4 bound offsets.
        this.kind = -1;
        this.counters2 = new int[15];
        this.bounds = new int[4];
    }

    // Cheat overlay, drawn only for the player while the cheat view is on.
    private void drawDebug() {
        if (this == player && cheatView) {
            GameCanvas.setColor(0xff00ff);
            GameCanvas.setClipRect(0, 0, 640, 360);
            GameCanvas.drawText(new StringBuffer().append("NoDropHP: ").append(Actor.noDropHp ? "On" : "Off").toString(), 10, 50, 20);
            GameCanvas.drawText(new StringBuffer().append("Bullet: ").append(Actor.bulletOn ? "On" : "Off").toString(), 10, 60, 20);
            GameCanvas.drawText(new StringBuffer().append("NoHurt: ").append(Actor.noHurt ? "On" : "Off").toString(), 10, 70, 20);
            GameCanvas.drawText(new StringBuffer().append("NoHurt: ").append(Actor.noHurt ? "On" : "Off").toString(), 10, 80, 20);
            if (Actor.cheatPage == 5) {
                GameCanvas.drawText("Key LeftUp (1) to switch Pass Level", 10, 90, 20);
                GameCanvas.drawText("Key Up (2) to Kill Boss or camera", 10, 100, 20);
                GameCanvas.drawText("Key LeftDown (7) to switch NoDropHP", 10, 110, 20);
                GameCanvas.drawText("Key Down (8) to switch Morph", 10, 120, 20);
                GameCanvas.drawText("Key RightDown (9) to switch NoHurt", 10, 130, 20);
            } else if (Actor.cheatPage == 2) {
                GameCanvas.drawText("Key LeftUp (1) to switch Power Up", 10, 90, 20);
                GameCanvas.drawText("Key Up (2) to switch Fat", 10, 100, 20);
                GameCanvas.drawText("Key RightUo (3) to switch Robin Hood", 10, 110, 20);
                GameCanvas.drawText("Key LeftDown (7) to switch Eskimo", 10, 120, 20);
                GameCanvas.drawText("Key RightDown (9) to switch Sword Fish", 10, 130, 20);
            } else {
                GameCanvas.drawText("Key 5 to advance switching", 10, 90, 20);
            }
        }
    }

    /**
     * Each set bit in data[12] enables one edge: 0x1 left, 0x2 top, 0x4 right, 0x8 bottom. The far
     * edges subtract the 640 by 360 screen size so the view stays inside the area. Only velocity
     * heading into a limit is zeroed.
     */
    private void clampCamera() {
        if ((data[12] & 0x4) != 0 && posX > GameCanvas.toFixed(data[2] + data[6] - 640)) {
            posX = Math.min(posX, GameCanvas.toFixed(data[2] + data[6] - 640));
            targetX = Math.min(targetX, GameCanvas.toFixed(data[2] + data[6] - 640));
            if (velX > 0) {
                velX = 0;
            }
        }
        if ((data[12] & 0x1) != 0 && posX < GameCanvas.toFixed(data[2])) {
            posX = Math.max(posX, GameCanvas.toFixed(data[2]));
            targetX = Math.max(targetX, GameCanvas.toFixed(data[2]));
            if (velX < 0) {
                velX = 0;
            }
        }
        if ((data[12] & 0x8) != 0 && posY > GameCanvas.toFixed(data[3] + data[7] - 360)) {
            posY = Math.min(posY, GameCanvas.toFixed(data[3] + data[7] - 360));
            targetY = Math.min(targetY, GameCanvas.toFixed(data[3] + data[7] - 360));
            if (velY > 0) {
                velY = 0;
            }
        }
        if ((data[12] & 0x2) != 0 && posY < GameCanvas.toFixed(data[3])) {
            posY = Math.max(posY, GameCanvas.toFixed(data[3]));
            targetY = Math.max(targetY, GameCanvas.toFixed(data[3]));
            if (velY < 0) {
                velY = 0;
            }
        }
    }

    /**
     * Only the base actor follows its target. Every other actor has its horizontal and tilt
     * velocity zeroed. The method always returns -99.
     */
    private int updateFollow() {
        if (base != this) {
            velX = 0;
            setTilt(0);
        } else {
            decayShake();
            if (hasFlag(32768)) {
                updateCamera(posX + cameraOffsetX2, posY + cameraOffsetY2);
            } else {
                // The base follow speed caps are doubled in player states 0x32 and 0x33, and state
                // 0x34 freezes the camera.
                Actor.maxSpeedX = 307200;
                Actor.maxSpeedY = 1792000;
                if (player.state == 0x33 || player.state == 0x32) {
                    Actor.maxSpeedX *= 0x2;
                    Actor.maxSpeedY *= 0x2;
                } else if (player.state == 0x34) {
                    Actor.maxSpeedX = 0;
                    Actor.maxSpeedY = 0;
                }
                updatePosition();
                int dx = targetX - posX;
                int dy = targetY - posY;
                // Velocity pointing away from the target is dropped at once, so reversing
                // direction starts from rest instead of braking first.
                if (velX * dx < 0) {
                    velX = 0;
                }
                // Near the target, the speed cap shrinks so the next steps cannot overshoot. The
                // cap becomes half the remaining distance per frame beyond 0x100, or the whole
                // distance below it. A frame rate of zero forces the cap to 0 so nothing is
                // divided by zero.
                if (Math.abs(dx) <= GameCanvas.scaleRound(Actor.maxSpeedX << 1, GameScreen.frameRate)) {
                    if (Math.abs(dx) > 0x100) {
                        if (GameScreen.frameRate == 0) {
                            Actor.maxSpeedX = 0;
                        } else {
                            Actor.maxSpeedX = GameCanvas.divRound(Math.abs(dx) >> 1, GameScreen.frameRate);
                        }
                    } else if (GameScreen.frameRate == 0) {
                        Actor.maxSpeedX = 0;
                    } else {
                        Actor.maxSpeedX = GameCanvas.divRound(Math.abs(dx), GameScreen.frameRate);
                    }
                }
                int stepX = GameCanvas.scaleRound((0x4b) * 0x1000, GameScreen.frameRate);
                velX += (dx <= 0 ? -stepX : stepX);
                velX = Math.max(velX, -Actor.maxSpeedX);
                velX = Math.min(velX, Actor.maxSpeedX);
                if (!GameCanvas.sameSign(velY, dy)) {
                    setTilt(0);
                }
                if (Math.abs(dy) <= GameCanvas.scaleRound(Actor.maxSpeedY << 1, GameScreen.frameRate)) {
                    if (Math.abs(dx) > 0x100) {
                        if (GameScreen.frameRate == 0) {
                            Actor.maxSpeedY = 0;
                        } else {
                            Actor.maxSpeedY = GameCanvas.divRound(Math.abs(dy) >> 1, GameScreen.frameRate);
                        }
                    } else if (GameScreen.frameRate == 0) {
                        Actor.maxSpeedY = 0;
                    } else {
                        Actor.maxSpeedY = GameCanvas.divRound(Math.abs(dy), GameScreen.frameRate);
                    }
                }
                int stepY = GameCanvas.scaleRound(0x177 * 0x1000, GameScreen.frameRate);
                setTilt(Math.min(Math.max(velY + (dy <= 0 ? -stepY : stepY), -Actor.maxSpeedY), Actor.maxSpeedY));
                if (Actor.cheatView && animFrame <= 0) {
                    // The cheat view snaps the camera onto the player, raised by 10240 and centred
                    // using the same half-view offsets.
                    targetX = player.posX;
                    targetY = player.posY - 10240;
                    targetX -= 81920;
                    targetY -= 46080;
                    setPosition(targetX, targetY);
                    velX = 0;
                    setTilt(0);
                }
                if (animFrame > 0) {
                    // While the linked record is updated, the position is moved by half the view
                    // size, 81920 by 46080, which is half of the 163840 by 92160 area used by
                    // inView. It is moved back afterwards, and the two shifts must stay paired.
                    posX += 81920;
                    posY += 46080;
                    int savedVelX = velX;
                    int savedVelY = velY;
                    if (data[8] == 0x3 || data[8] == 0x4) {
                        short[] seq = lookupData(animFrame);
                        if (seq != null) {
                            short[] seq2 = lookupData(seq[6]);
                            if (seq2 != null) {
                                if (data[8] == 0x3) {
                                    seq2[2] = (short) GameCanvas.roundShift(posX);
                                } else {
                                    seq2[3] = (short) GameCanvas.roundShift(posY);
                                }
                            }
                        }
                    }
                    updateDelay(false);
                    // Velocity on the axis the record drives is restored, so updateDelay cannot
                    // change it.
                    if (data[8] == 0x4) {
                        setTilt(savedVelY);
                    } else if (data[8] == 0x3) {
                        velX = savedVelX;
                    }
                    posX -= 81920;
                    posY -= 46080;
                    if (data[8] == 0x3) {
                        clampCamera();
                    }
                } else if (data[12] != 0) {
                    clampCamera();
                }
                {
                    // Clamp against the default sprite's limits as well.
                    short[] savedData = data;
                    // The default sprite's limits are applied by swapping its data in. The swap
                    // back must follow, or this actor keeps the wrong record.
                    data = defaultSprite.data;
                    clampCamera();
                    data = savedData;
                }
                if (animFrame > 0 && data[8] != 0x3) {
                    data[2] = (short) GameCanvas.roundShift(posX);
                    data[3] = (short) GameCanvas.roundShift(posY);
                }
                updateCamera(posX + GameCanvas.toFixed(data[9]) + cameraOffsetX2, posY + GameCanvas.toFixed(data[10]) + cameraOffsetY2);
            }
        }
        return -99;
    }

    private boolean inView() {
        // This is an overlap test between the actor's bounds and a 163840 by 92160 view area whose
        // corner is at originX, baseY. bounds holds the left, top, right and bottom offsets from
        // the position.
        return posX + bounds[2] > Actor.originX && posX + bounds[0] < Actor.originX + 163840 && posY + bounds[3] > Actor.baseY && posY + bounds[1] < Actor.baseY + 92160;
    }

    private void updateActions() {
        int idx = 0;
        // A free-advancing actor, or one with flag 0x10, skips all movement this frame.
        if (advanceIfFree() || hasFlag(0x10)) {
            return;
        }
        // This is the default tilt force. The player kind uses zero in the listed states, and
        // double the default in states 2, 4, 5 and 6.
        int force = 737280;
        if (hasFlag(0x4)) {
            switch (kind) {
                case 1 /* 0x1 */: {
                    clearFlag(0x20000);
                    if (Actor.altMode && stateFlags == 0x10000) {
                        force = 0;
                    } else if (stateFlags == 0x10000 && (state == 0x37 || state == 0x38)) {
                        force = 0;
                    } else if ((stateFlags == 0x20000 && state == 0xdd) || stateFlags == 0x70000 || stateFlags == 0x90000) {
                        force = 0;
                    } else if (stateFlags == 0x20000 && (state == 0x9 || state == 0x1b || state == 0x27 || state == 0x35 || state == 0x36)) {
                        force = 0;
                    } else if (state == 0x2 || state == 0x5 || state == 0x6 || state == 0x4) {
                        force = 1474560;
                    } else if (state == 0x31 || state == 0x32 || state == 0x33 || state == 0x34) {
                        force = 0;
                    }
                    if (Actor.cheatView) {
                        force = 0;
                    }
                    break;
                }
                case 0xb: {
                    if (state == 0x7e2 || state == 0x7e4 || state == 0x7e7) {
                        force = 163840;
                    }
                    break;
                }
                case 0x5c: {
                    if (state == 0x7d3 || state == 0x7d1) {
                        force = 15360;
                    } else {
                        force = 0;
                    }
                    break;
                }
                default: {
                    if (dirIndex == -1) {
                        force = 327680;
                    }
                    break;
                }
            }
            // Flag 0x800 reverses the direction of the force.
            addTilt(hasFlag(0x800) ? -force : force);
        }
        // Per-frame displacement is derived here from velocity. The carrying code below then
        // overwrites it for attached items.
        velocityX = GameCanvas.scaleRound(velX, GameScreen.frameRate);
        velocityY = GameCanvas.scaleRound(velY, GameScreen.frameRate);
        if (hasFlag(0x100)) {
            if (kind == 35) {
                    int[] counters = counters2;
                    int counterBase = counters[0];
                    counters[0] = counters2[1] + counterBase;
                int rot = GameCanvas.toFixed(data[12]);
                int pos = counters2[0];
                // The spacing step advances only for items that are found, so missing slots close
                // up the ring.
                for (int slot = 0; slot < 4; slot++) {
                    Actor other = findItem(data[slot + 8], false);
                    if (other != null) {
                        setPolarPoint(rot, pos, posX, posY);
                        other.velocityX = buffer[2] - other.posX;
                        other.velocityY = buffer[3] - other.posY - midpoint(other.bounds);
                        pos += counters2[2];
                    }
                }
            } else if (kind == 60) {
                short count = data[8];
                if (data[7] == 0) {
                    // Starting count / 2 spacings back centres the row on counters2[0]. Example:
                    // count 3 with spacing 10 around 100 gives 90, 100, 110.
                    int pos = counters2[0] - counters2[1] * (count / 2);
                    while (idx < count) {
                        Actor other = findItem(counters2[idx + 3], true);
                        if (other != null) {
                            other.velocityX = pos - other.posX;
                        }
                        pos += counters2[1];
                        idx++;
                    }
                } else {
                    int pos = counters2[0] - counters2[1] * (count / 2);
                    int step = counters2[2];
                        for (int slot = 0; slot < count; slot++) {
                            int rel = (pos - counters2[0]) * GameCanvas.cosine(step) / GameCanvas.sine(step) + posY;
                        Actor other = findItem(counters2[slot + 3], true);
                        if (other != null) {
                            other.velocityY = rel - other.posY;
                        }
                        pos += counters2[1];
                    }
                }
            } else if (kind != 18 && kind != 33) {
                if (kind == 52) {
                    if (counters2[3] != 0) {
                        int pos = counters2[0];
                        short pathIndex = data[7];
                        GameScreen.edgeWeights[pathIndex][0] = GameCanvas.trigRange - 1 & pos;
                        setRotatedPoint(GameCanvas.toFixed(-data[8]), -0xc00, pos, 0, 0);
                        GameScreen.pathPoints[pathIndex][0] = buffer[2];
                        GameScreen.pathPoints[pathIndex][1] = buffer[3];
                        setRotatedPoint(GameCanvas.toFixed(data[8]), -0xc00, pos, 0, 0);
                        GameScreen.pathPoints[pathIndex][2] = buffer[2];
                        GameScreen.pathPoints[pathIndex][3] = buffer[3];
                        counters2[3] = 0;
                        updateBounds();
                    }
                    // counters2[3] first holds the previous position and then, after the step, the
                    // change in position. A non-zero change on the next frame triggers the path
                    // point refresh above.
                    counters2[3] = counters2[0];
                    counters2[0] = counters2[0] + counters2[1];
                    // The swing stops dead at plus or minus Timing.ms45Copy by clearing its speed.
                    if (counters2[0] >= Timing.ms45Copy) {
                        counters2[0] = Timing.ms45Copy;
                        counters2[1] = 0;
                    } else if (counters2[0] <= -Timing.ms45Copy) {
                        counters2[0] = -Timing.ms45Copy;
                        counters2[1] = 0;
                    }
                    int pos = counters2[0];
                    counters2[3] = pos - counters2[3];
                } else if (kind == 63) {
                    Actor other = findItem(data[9], true);
                    if (other != null) {
                        counters2[4] += GameCanvas.degreesToAngle(other.data[7]);
                        setPolarPoint(GameCanvas.toFixed(other.data[8]), counters2[4], posX, posY);
                        other.velocityX = buffer[2] - other.posX;
                        other.velocityY = buffer[3] - other.posY;
                        other.move();
                    }
                } else if (kind == 69) {
                    for (; idx < 4; idx++) {
                        Actor other = findItem(data[idx + 7], true);
                        if (other != null) {
                            counters2[idx + 0] += GameCanvas.degreesToAngle(other.data[7]);
                            setPolarPoint(GameCanvas.toFixed(other.data[8]), counters2[idx + 0], posX, posY);
                            other.velocityX = buffer[2] - other.posX;
                            other.velocityY = buffer[3] - other.posY;
                            other.move();
                        }
                    }
                } else if (kind == 84) {
                    if (state == 0x7ea || state == 0x7eb) {
                        Actor node = activeHead;
                        while (node != null) {
                            if ((node.kind == 56 || node.kind == 42) && node.state == 0x7d3) {
                                if (state == 0x7ea) {
                                    node.counters2[2] += GameCanvas.degreesToAngle(10);
                                }
                                setPolarPoint(25600, node.counters2[2], posX, posY);
                                node.velocityX = buffer[2] - node.posX;
                                node.velocityY = buffer[3] - node.posY;
                            }
                            node = node.nextActive;
                        }
                    }
                } else if (kind == 11) {
                    for (int slot = 0; slot < 3; slot++) {
                        if (data[slot + 18] >= 0) {
                            boolean created;
                            // counters2[2] acts as a one-time latch. Only the first lookup this
                            // actor ever makes passes true.
                            if (counters2[2] <= 0) {
                                counters2[2] = 1;
                                created = true;
                            } else {
                                created = false;
                            }
                            Actor other = findItem(data[slot + 18], created);
                            if (other == null || other.stateFlags == 0xa0000) {
                                continue;
                            }
                            // A zero angle means the item has not been set up yet, so its starting
                            // angle is taken from its current offset to this actor. An item that
                            // really sits at angle 0 is re-measured every frame.
                            if (other.counters2[1] == 0) {
                                other.counters2[1] = GameCanvas.atan2Fixed(posX - other.posX, posY - other.posY);
                            }
                            other.counters2[1] += GameCanvas.degreesToAngle(other.data[17]);
                            setPolarPoint(GameCanvas.toFixed(other.data[16]), other.counters2[1], posX, posY);
                            // Unlike the other carried kinds, this one sets the position directly
                            // rather than through velocity.
                            other.posX = buffer[2];
                            other.posY = buffer[3];
                        }
                    }
                }
            } else {
                // Moves the attached item along the perimeter of this actor's bounds.
                int slotIndex = kind == 33 ? 11 : 10;
                Actor other = findItem(data[slotIndex], true);
                if (other != null) {
                    int delta = GameCanvas.scaleRound(GameCanvas.toFixed(other.data[7]), GameScreen.frameRate);
                    int signedDelta = other.hasFlag(1) ? -delta : delta;
                    int old = counters2[0];
                    int width = bounds[2] - bounds[0] + GameCanvas.toFixed(other.data[8] << 1);
                    int height = bounds[3] - bounds[1] + GameCanvas.toFixed(other.data[8] << 1);
                    int perimeter = (width << 1) + (height << 1);
                    // Adding the perimeter before the modulo keeps the position non-negative when
                    // the step is negative, as long as one step is shorter than the whole
                    // perimeter. Example: width 10, height 4 gives perimeter 28, and old 1 with
                    // step -3 becomes (1 + 28 - 3) % 28 = 26.
                    counters2[0] = counters2[0] + perimeter + signedDelta;
                    counters2[0] %= perimeter;
                    int px;
                    // The item is placed from the position before this frame's step. The edges run
                    // top left to right, right side downward, bottom right to left, then left side
                    // upward, with idx reused as the y coordinate.
                    if (old < width) {
                        px = posX - (width >> 1) + old;
                        idx = posY - (height >> 1);
                    } else if (old < width + height) {
                        px = posX + (width >> 1);
                        idx = old - width + (posY - (height >> 1));
                    } else if (old < width + width + height) {
                        px = posX + (width >> 1) - (old - (width + height));
                        idx = posY + (height >> 1);
                    } else if (old < width + width + height + height) {
                        px = posX - (width >> 1);
                        idx = (height >> 1) + posY - (old - (width + height + width));
                    } else {
                        px = 0;
                    }
                    other.velocityX = px + midpointX(bounds) - other.posX;
                    other.velocityY = midpoint(bounds) + idx - other.posY;
                    other.move();
                }
            }
        }
        if (hasFlag2(0x8)) {
            // A moving anchor carries the actor by the difference between its new position and the
            // stored anchor point.
            velocityX += GameCanvas.toFixed(getSlope()) - anchorX;
            velocityY += GameCanvas.toFixed(getTileCost()) - anchorY;
        }
        if (Actor.scrolling) {
            velocityX -= GameCanvas.scaleRound(Actor.scrollSpeed, GameScreen.frameRate);
        }
        applyVelocity();
    }

    // Steps the value by the frame-scaled amount, capped at +/- limit.
    private static int clampStep(int value, int amount, int limit, boolean negative) {
        int next;
        if (negative) {
            next = value - GameCanvas.scaleRound(amount, GameScreen.frameRate);
            if (next < -limit) {
                next = -limit;
            }
        } else {
            next = value + GameCanvas.scaleRound(amount, GameScreen.frameRate);
            if (next > limit) {
                next = limit;
            }
        }
        return next;
    }

    /**
     * A value already beyond the limit is returned unchanged rather than pulled back. Otherwise it
     * is stepped by 245760 per frame toward the given sign and capped at the limit.
     */
    private static int clampAbs(int value, int limit, boolean negative) {
        if (Math.abs(value) > limit) {
            return value;
        }
        return clampStep(value, 245760, limit, negative);
    }

    /**
     * The last usable slot of counts, at index min - 1, stores the current waypoint index. The
     * waypoints themselves occupy indices 0 to min - 2.
     */
    private int cycleIndex(int from, int[] counts, int[] limits, boolean reset, int value, boolean reverse) {
        int min = Math.min(limits.length, counts.length);
        if (reset) {
            // A reset accepts only an index from 0 to min - 2. Anything else restarts at 0.
            if (value >= 0 && value < min - 1) {
                counts[min - 1] = value;
            } else {
                counts[min - 1] = 0;
            }
            return counts[min - 1];
        }
        int cur = counts[min - 1];
        if (!reverse) {
            if (cur < min) {
                boolean moved = moveToward(from, counts[cur], limits[cur]);
                // The index advances only once moveToward reports arrival. It stops at the last
                // waypoint instead of wrapping.
                counts[min - 1] = Math.min(moved ? cur + 1 : cur, min - 2);
            } else {
                counts[min - 1] = 0;
            }
        } else if (cur >= 0) {
            boolean back = moveToward(from, counts[cur], limits[cur]);
            // Going in reverse, the index stops at 0. A negative index jumps to the last waypoint.
            counts[min - 1] = Math.max(back ? cur - 1 : cur, 0);
        } else {
            counts[min - 1] = min - 2;
        }
        return counts[min - 1];
    }

}
