import javax.microedition.lcdui.Image;

final class Actor {
    public static Actor player;
    public static int globalState;
    public static boolean frozen;
    public static boolean locked;
    public static int timer;
    private static int mode;
    public static int effectCount;
    static Actor cameraTarget;
    static Actor defaultTarget;
    static int cameraX;
    static int cameraY;
    static Actor tracked;
    public static int shakeDirection;
    public static int shakeAmount;
    static Actor current;
    static Actor head;
    static Actor selected;
    static Actor carried;
    public static int score;
    public static int lives;
    public static Actor focus;
    static int[] tempBox = new int[4];
    public static int[][] effects;
    static final int[] neighborOffsets;
    static final int[] edgeShapes;
    int posX;
    int posY;
    int velocityX;
    int velocityY;
    int focusX;
    int focusY;
    int templateId;
    int lastPriority;
    int actionPriority;
    Actor next;
    Actor prev;
    int id;
    int orientation;
    int layer;
    short[] data;
    Sprite sprite;
    Animation animator;
    Actor owner;
    int type = -1;
    int[] vars = new int[15];
    int[] bounds = new int[4];
    int[] hitbox = new int[4];

    // Draws an alternating dark/white line in 5 pixel segments between two world points.
    private static void drawDashedLine(int fromX, int fromY, int toX, int toY) {
        int startX = GameCanvas.toPixels(fromX - cameraX);
        int startY = GameCanvas.toPixels(fromY - cameraY);
        int endX = GameCanvas.toPixels(toX - cameraX);
        int endY = GameCanvas.toPixels(toY - cameraY);
        int length = GameCanvas.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        // Steps are 16.16 fixed point; the >>15 then +1>>1 below rounds each point to the nearest
        // pixel.
        long stepX = ((long) (endX - startX) << 16) / length;
        long stepY = ((long) (endY - startY) << 16) / length;
        int dark = 0;
        int prevX = startX;
        int distance = 5;
        int prevY = startY;
        while (distance <= length) {
            int x = (int) (startX + ((distance * stepX >> 15) + 1L >> 1));
            int y = (int) (startY + ((distance * stepY >> 15) + 1L >> 1));
            if (dark != 0) {
                GameCanvas.setColor(2236962);
            } else {
                GameCanvas.setColor(16777215);
            }
            if (dark == 0) {
                dark = 1;
            } else {
                dark = 0;
            }
            GameCanvas.drawLine(prevX, prevY, x, y);
            if (distance == length) {
                break;
            }
            distance += 5;
            // The last segment is clamped to length so the line always ends exactly on the end
            // point.
            if (distance > length) {
                prevY = y;
                prevX = x;
                distance = length;
                continue;
            }
            prevX = x;
            prevY = y;
        }
    }

    // Inserts the actor into the list ordered by layer, then by id.
    private static void insertSorted(Actor actor) {
        Actor before = null;
        Actor after;
        Actor following;
        for (after = head; after != null
                && (actor.layer > after.layer || actor.layer == after.layer && actor.id >= after.id); after = following) {
            following = after.next;
            before = after;
        }
        actor.prev = before;
        actor.next = after;
        if (before == null) {
            head = actor;
        } else {
            before.next = actor;
        }
        if (after != null) {
            after.prev = actor;
        }
    }

    private boolean checkHit(Actor other, int eventFlags, int part) {
        boolean hit = true;
        int index = 0;
        // Type 3 boxes count as hit when this box is not fully enclosed by them; all other types
        // need only an overlap.
        if (other.type != 3 ? intersects(hitbox, other.hitbox) : !encloses(hitbox, other.hitbox)) {
            if (other.hasAttribute(2)) {
                Actor attacker;
                // The actor with attribute 2 becomes the attacker and the other one the target;
                // when both have it, this actor attacks.
                if (hasAttribute(2)) {
                    attacker = this;
                } else {
                    attacker = other;
                    other = this;
                }
                if (part == -1) {
                    int[] box = other.hitbox;
                    short table = attacker.data[7];
                    // The parts table holds two leading entries then pairs, so a length of 10
                    // gives 4 parts.
                    int count = GameScreen.hitParts[table].length - 2 >> 1;
                    hit = false;
                    for (; index < count; index++) {
                        // |= keeps testing every part even after one has hit.
                        hit |= hitsPart(box, attacker, index);
                    }
                } else {
                    hit = hitsPart(other.hitbox, attacker, part);
                }
            } else if (other.type == 19) {
                // Events carry the other actor's id in the high 16 bits; these cases still report
                // a hit.
                postEvent(other.id << 16 | 0x4000);
            } else {
                postEvent(other.id << 16 | 0x2000 | eventFlags);
            }
        } else {
            hit = false;
        }
        return hit;
    }

    /**
     * Returns the shared tempBox, which the next call overwrites; copy it if it must be kept.
     */
    private int[] toWorldBox(int[] box) {
        int left = box[0];
        int right = box[2];
        tempBox[0] = left + posX;
        tempBox[1] = posY + box[1];
        tempBox[2] = right + posX;
        tempBox[3] = posY + box[3];
        return tempBox;
    }

    public static int getMode() {
        return mode;
    }

    private static int probeTopEdge(int[] box) {
        return probeLine(box[0], box[1], box[2], box[1], -1);
    }

    // Builds the world hitbox, stretched by the movement about to be made.
    private void updateHitbox(int dx, int dy) {
        int xIndex = 2;
        int yIndex = 1;
        if (bounds[2] - bounds[0] != 0 && bounds[3] - bounds[1] != 0) {
            hitbox[0] = bounds[0] + posX;
            hitbox[1] = bounds[1] + posY;
            hitbox[2] = bounds[2] + posX;
            hitbox[3] = bounds[3] + posY;
            // Only the leading edge is stretched: dx 0 or more moves the right edge, dy 0 or more
            // the bottom. With bounds 0..10 at posX 100 and dx -5 the box spans 95..110.
            if (dx < 0) {
                xIndex = 0;
            }
            if (dy >= 0) {
                yIndex = 3;
            }
            hitbox[xIndex] += dx;
            hitbox[yIndex] += dy;
            // Type 3 also moves the opposite edges, so its box is shifted rather than stretched.
            if (type == 3) {
                hitbox[2 - xIndex] += dx;
                hitbox[4 - yIndex] += dy;
            }
        } else {
            // Zero-width or zero-height bounds give an empty box at the origin.
            hitbox[0] = 0;
            hitbox[1] = 0;
            hitbox[2] = 0;
            hitbox[3] = 0;
        }
    }

    // Draws the current frame dissolving in or out with a jittering, fading edge.
    private void drawDissolve(int x, int y, int padding, int speed) {
        clearFlag(128);
        int reverse;
        // Bit 2 of vars[4] runs the dissolve backwards (shrinking progress); bit 1 picks the sweep
        // from the right edge instead of the left.
        if ((vars[4] & 2) != 0) {
            reverse = 1;
        } else {
            reverse = 0;
        }
        if (hasState(1)) {
            if (type != 1 && type != 95) {
                try {
                    GameScreen.showMessage(GameCanvas.getText(199), 320, 100);
                } catch (Exception e) {}
                if (splitComponents(vars[2])[1] >= 50) {
                    trigger(43778048, 0);
                } else {
                    vars[2] = adjustComponent(vars[2], 1, splitComponents(vars[2])[1], 1);
                }
            } else if (reverse == 0) {
                // The finished-state branch differs by type: types 1 and 95 either set flag 32
                // (forward) or keep playing the animator at the actor's screen position (reverse);
                // every other type shows message 199 and bumps component 1 of vars[2], triggering
                // once it reaches 50.
                setFlag(32);
            } else {
                animator.moveTo(GameCanvas.toPixels(x - cameraX), GameCanvas.toPixels(y - cameraY));
                animator.update();
            }
        } else {
            int progress = vars[1];
            int anim = animator.animation;
            int frame = animator.frame;
            Image image = getFrameImage(sprite, anim, frame, orientation);
            int width = image.getWidth() + padding;
            int height = image.getHeight();
            int[] source = new int[width * height];
            // Source rows are widened by padding, with the image centred, so the horizontal jitter
            // can read beside the frame.
            image.getRGB(source, padding >> 1, width, 0, 0, width - padding, height);
            // The buffer is width rows taller than the frame so dissolving pixels can be lifted up
            // to width rows; drawY is moved up by width to keep the frame in place.
            int[] pixels = new int[(height + width) * width];
            // A reverse dissolve with no progress yet starts from the fully dissolved end,
            // 2*width.
            if (reverse != 0 && progress <= 0) {
                progress = width + width;
            }
            int[] frameBounds = new int[4];
            sprite.getBounds(frameBounds, anim, frame, 0, 0, orientation & 3);
            int drawX = GameCanvas.toPixels(x - cameraX) + frameBounds[0] - (padding >> 1);
            int drawY = GameCanvas.toPixels(y - cameraY) + frameBounds[1] - width;
            int offsetY = 0;
            int jitter = 0;
            int jitterUp = 1;
            int shiftX = 0;
            // Alpha of dissolving pixels falls from 200 to 0 as progress runs 0..2*width, e.g.
            // width 40 and progress 40 give alpha 100.
            int fadeMask = 200 - progress * 200 / (width + width) << 24 | 0xffffff;
            if ((vars[4] & 1) == 0) {
                for (int col = 0; col < width; col++) {
                    for (int row = 0; row < height; row++) {
                        if (col < progress) {
                            if (progress - col < width) {
                                offsetY = width - (progress - col);
                            } else if (row == 0) {
                                shiftX--;
                            }
                            if (offsetY != 0) {
                                if (col == 0) {
                                    // Each row restarts the jitter at a random 0..10; it then
                                    // walks by one per pixel and reverses direction on reaching
                                    // ±10.
                                    jitter = GameCanvas.random(0, 10);
                                }
                                if (jitter < 10 && jitter > -10) {
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                } else {
                                    if (jitterUp != 0) {
                                        jitterUp = 0;
                                    } else {
                                        jitterUp = 1;
                                    }
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                }
                                if (col + jitter < width && col + jitter >= 0) {
                                    // The key colour -65281 becomes 0 so it stays fully
                                    // transparent.
                                    pixels[col + (row + offsetY) * width] = source[col + jitter + row * width] == -65281 ? 0
                                            : source[col + jitter + row * width] & fadeMask;
                                }
                            }
                        } else {
                            pixels[col + (row + width) * width] = source[row * width + col] == -65281 ? 0
                                    : source[row * width + col];
                        }
                    }
                }
            } else {
                for (int col = width - 1; col >= 0; col--) {
                    for (int row = 0; row < height; row++) {
                        if (col > width - progress) {
                            if (col - (width - progress) < width) {
                                offsetY = width - (col - (width - progress));
                            }
                            if (offsetY != 0) {
                                if (col == width - 1) {
                                    jitter = GameCanvas.random(0, 10);
                                }
                                if (jitter < 10 && jitter > -10) {
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                } else {
                                    if (jitterUp != 0) {
                                        jitterUp = 0;
                                    } else {
                                        jitterUp = 1;
                                    }
                                    jitter = jitterUp != 0 ? jitter + 1 : jitter - 1;
                                }
                                if (col + jitter < width && col + jitter >= 0) {
                                    pixels[col + (row + offsetY) * width] = source[col + jitter + row * width] == -65281 ? 0
                                            : source[col + jitter + row * width] & fadeMask;
                                }
                            } else if (row == 0) {
                                shiftX++;
                            }
                        } else {
                            pixels[col + (row + width) * width] = source[row * width + col] == -65281 ? 0
                                    : source[row * width + col];
                        }
                    }
                }
            }
            int nextProgress;
            if (reverse == 0) {
                if (progress < width + width) {
                    // Past the halfway point progress advances by 2*speed per frame instead of
                    // speed, so the tail of the dissolve runs faster.
                    nextProgress = (progress > width ? progress + speed : progress) + speed;
                } else {
                    nextProgress = 0;
                    clearState(1);
                }
            } else {
                nextProgress = (progress <= width ? progress - speed : progress) - speed;
                if (nextProgress <= 0) {
                    nextProgress = 0;
                    clearState(1);
                }
            }
            // While paused the frame is still drawn but progress is not stored, so the dissolve
            // holds still.
            if (!GameScreen.paused) {
                vars[1] = nextProgress;
            }
            GameCanvas.drawRGB(pixels, 0, width, drawX + shiftX, drawY, width, height + width, true);
        }
    }

    // True unless an effect of kind 256 with the same owner, sprite and animation is running.
    private static boolean isEffectFree(int ownerId, int spriteIndex, int anim) {
        boolean free = false;
        if (effectCount > 0) {
            int index = 0;
            while (true) {
                if (index >= effectCount) {
                    index = -1;
                    break;
                }
                // Effect rows hold kind and flags, owner, sprite, animation, frame, x, y and
                // elapsed time.
                if (256 == (effects[index][0] & 0xffff00) && effects[index][1] == ownerId
                        && effects[index][2] == spriteIndex && effects[index][3] == anim) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                return free;
            }
        }
        return true;
    }

    private boolean overlaps(Actor other) {
        boolean result = false;
        if (bounds[2] - bounds[0] != 0 && other.bounds[2] - other.bounds[0] != 0) {
            int dx = other.posX - posX;
            int dy = other.posY - posY;
            // The other box is shifted into this actor's frame by the position difference;
            // zero-width bounds never overlap.
            if (bounds[2] >= other.bounds[0] + dx && bounds[0] <= dx + other.bounds[2]
                    && bounds[3] >= other.bounds[1] + dy && bounds[1] <= dy + other.bounds[3]) {
                result = true;
            }
        }
        return result;
    }

    // Counts down the wait timer kept in vars[14]; the actor is halted while waiting.
    private boolean updateDelay(boolean force) {
        // Returns false while the countdown runs or when not waiting, and true once a wait
        // finishes or has no delay.
        boolean result = true;
        boolean waiting;
        // A wait is entered when a delay is running or condition 6 holds.
        if (vars[14] == 0 && !checkCondition(6, force)) {
            waiting = false;
        } else {
            waiting = true;
        }
        if (!waiting) {
            short[] template = getData(templateId);
            if (template != null) {
                short[] linked = getData(template[11]);
                // A linked template lacking flag 0x2000 also forces the wait.
                if (linked != null && (linked[4] & 0x2000) == 0) {
                    waiting = true;
                }
            }
        }
        if (waiting) {
            velocityX = 0;
            velocityY = 0;
            if (vars[14] == 0) {
                short[] template = getData(templateId);
                if (template != null) {
                    // The delay is stored in hundreds, so a template value of 5 waits 500.
                    vars[14] = template[10] * 100;
                    if (vars[14] == 0) {
                        return result;
                    }
                    return false;
                }
            } else {
                vars[14] -= GameScreen.frameTime;
                if (vars[14] > 0) {
                    return false;
                }
                vars[14] = 0;
            }
        } else {
            vars[14] = 0;
        }
        result = waiting;
        return result;
    }

    public static short[] getData(int key) {
        // Keys of 0 or less give null without a lookup.
        return key > 0 ? (short[]) GameScreen.dataTable.get(new Integer(key)) : null;
    }

    private void setVelocityPolar(int speed, int angle) {
        velocityX = GameCanvas.mul(speed, GameCanvas.cos(angle));
        setVelocityY(GameCanvas.mul(speed, GameCanvas.sin(angle)));
    }

    private void requestAction(int priority, int action, int param) {
        int flags = lookupActionFlags(action);
        // An action with any of bits 0xe000 and bit 8 takes the new priority at once.
        if ((0xe000 & flags) != 0 && (flags & 8) != 0) {
            this.actionPriority = priority;
            setAction(flags);
            setActionParam(param);
        }
        if (this.actionPriority <= 0) {
            setAction(flags);
            setActionParam(param);
        } else {
            setAction(flags & 0xf);
        }
        lastPriority = priority;
    }

    private void setUpsideDown(boolean flipped) {
        if (hasFlag(2) != flipped) {
            // The position is moved by the top or bottom bound before flipping so the bounds
            // refresh around the shifted anchor.
            if (flipped) {
                setPosition(posX, posY + bounds[1]);
                setFlag(2);
            } else {
                setPosition(posX, posY + bounds[3]);
                clearFlag(2);
            }
            refreshBounds();
        }
    }

    // Removes the tiles under the box and, for tile style 2, rebuilds the edges around them.
    private static void clearTiles(int[] box) {
        if (box[2] - box[0] != 0 && box[3] - box[1] != 0) {
            int left = GameCanvas.toPixels(box[0] - 127);
            int top = GameCanvas.toPixels(box[1] - 127);
            int right = GameCanvas.toPixels(box[2] + 127);
            int bottom = GameCanvas.toPixels(box[3] + 127);
            int firstCol = toTileX(left);
            int firstRow = toTileY(top);
            int lastCol = toTileX(right);
            int lastRow = toTileY(bottom);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    int tile = getTile(col, row);
                    boolean clear = tile == 0;
                    // Tile style 2 clears every tile in 0..8; other styles clear only tile 0.
                    if (GameScreen.tileStyle == 2) {
                        clear = tile >= 0 && tile < 9;
                    }
                    if (clear) {
                        setTile(col, row, -1);
                        // Each cleared tile spawns effect kind 256 at its 24-pixel tile corner.
                        spawnEffect(256, -1, 3, 4, 0, GameCanvas.toFixed(col * 24), GameCanvas.toFixed(row * 24));
                    }
                }
            }
            // Edges are rebuilt one tile beyond the cleared area because those neighbours lose a
            // side.
            if (GameScreen.tileStyle == 2) {
                int endRow = lastRow + 1;
                int startCol = firstCol - 1;
                int endCol = lastCol + 1;
                for (int row = firstRow - 1; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        int tile = getTile(col, row);
                        if (tile >= 0 && tile < 9) {
                            int mask = 0;
                            for (int dir = 0; dir < 4; dir++) {
                                // Each direction found solid sets one bit, so mask is 0..15 and
                                // indexes edgeShapes.
                                int neighbor = getTile(neighborOffsets[dir << 1] + col, neighborOffsets[(dir << 1) + 1] + row);
                                if (neighbor >= 0 && neighbor < 9) {
                                    mask |= 1 << dir;
                                }
                            }
                            // The low byte of an edge entry is the new tile and the next byte its
                            // collision shape.
                            setTile(col, row, edgeShapes[mask] & 0xff);
                            int shape = edgeShapes[mask] >> 8 & 0xff;
                            GameScreen.tileShapes[GameScreen.mapWidth * row + col] = (byte) shape;
                        }
                    }
                }
            }
        }
    }

    public static boolean isMode(int value) {
        return mode == value;
    }

    private static boolean isNearView(int x, int y, int width, int height) {
        // The view is 2*81920 by 2*46080 units; the test adds half a view on every side.
        return x + width >= cameraX - 81920 && x <= cameraX + 245760 && y + height >= cameraY - 46080
                && y <= cameraY + 138240;
    }

    private boolean isFacingClose(Actor other) {
        // Flag 1 of the other actor decides which side of this one it must be on; gap and height
        // difference must both be under 2048.
        return (other.hasFlag(1) ? other.posX > posX && other.posX + other.bounds[0] - (posX + bounds[2]) < 2048
                : other.posX < posX && posX + bounds[0] - (other.posX + other.bounds[2]) < 2048)
                && Math.abs(posY - other.posY) < 2048;
    }

    private static int deadZone(int value, int threshold) {
        // Example with threshold 10: 15 gives 5, -15 gives -5, 7 gives 0.
        return value > threshold ? value - threshold : value < -threshold ? value + threshold : 0;
    }

    private static int offsetIndex(int index, int dx, int dy) {
        // Only a pure horizontal or vertical move shifts the index; a diagonal leaves it as it was
        // before baseIndex is added.
        if (dy == 0) {
            if (dx > 0) {
                if (index > GameCanvas.altStart && index < GameCanvas.altEnd) {
                    index += GameCanvas.altOffset;
                }
                index += 0;
            } else if (dx < 0) {
                index = (index < GameCanvas.altStart || index > GameCanvas.altEnd ? index + GameCanvas.altOffset : index)
                        - GameCanvas.altOffset;
            }
        }
        if (dx == 0) {
            if (dy > 0) {
                if (index >= GameCanvas.altOffset) {
                    index += GameCanvas.altOffset;
                }
                index += 0;
            } else if (dy < 0) {
                if (index < GameCanvas.altOffset) {
                    index += GameCanvas.altOffset;
                }
                index -= GameCanvas.altOffset;
            }
        }
        return index + GameCanvas.baseIndex;
    }

    // Flips the shake each call and halves it on every other one until it dies out.
    static void updateShake() {
        if (shakeDirection != 0) {
            shakeDirection = -shakeDirection;
            // Negated every call and halved every second call: 4096 gives -4096, 2048, -2048,
            // 1024, -1024, 512, -512, then 512 stops it.
            if ((shakeAmount = -shakeAmount) == 512) {
                shakeAmount = 0;
            } else if (shakeAmount > 0) {
                shakeAmount >>= 1;
            }
            if (shakeAmount == 0) {
                shakeDirection = 0;
            }
        }
    }

    // Draws the effects of the given owner; with -1 also advances and removes finished ones.
    static void updateEffects(int ownerId) {
        for (int index = 0; index < effectCount; index++) {
            if (ownerId == -1 || effects[index][1] == ownerId) {
                // Low flag bits: 0-1 transform, 4 loop, 8 relative to the owner actor, 0x10 screen
                // coordinates, 0x20 alternate sprite set.
                int flags = effects[index][0] & 0xff;
                if ((effects[index][0] & 0xffff00) == 256) {
                    int spriteIndex = effects[index][2];
                    Sprite effectSprite;
                    if ((flags & 0x20) == 0) {
                        effectSprite = GameScreen.sprites[spriteIndex];
                    } else {
                        effectSprite = GameScreen.altSprites[spriteIndex];
                    }
                    int anim = effects[index][3];
                    int frame = effects[index][4];
                    // An effect is drawn only when its owner matches exactly and its frame is not
                    // negative.
                    if (effects[index][1] == ownerId && frame >= 0) {
                        int drawX = effects[index][5];
                        int drawY = effects[index][6];
                        if ((flags & 8) != 0) {
                            Actor attached = findActor(ownerId, false);
                            if (attached != null) {
                                drawX += attached.posX;
                                drawY += attached.posY;
                            }
                        }
                        if ((flags & 0x10) == 0) {
                            drawX -= cameraX;
                            drawY -= cameraY;
                        }
                        int transform = flags & 3;
                        effectSprite.paint(GameCanvas.graphics, anim, frame, GameCanvas.toPixels(drawX),
                                GameCanvas.toPixels(drawY), transform);
                    }
                    if (ownerId == -1) {
                        int elapsed = effects[index][7];
                        int time = GameScreen.frameTime + elapsed;
                        effects[index][7] = time;
                        // Frame durations are in 33-unit ticks; surplus time carries over so
                        // several frames can pass in one update.
                        for (int duration = effectSprite.getFrameDuration(anim, frame) * 33; time >= duration;
                                duration = effectSprite.getFrameDuration(anim, frame) * 33) {
                            time -= duration;
                            effects[index][7] = time;
                            if (frame < effectSprite.getFrameCount(anim) - 1) {
                                frame++;
                                effects[index][4] = frame;
                            } else {
                                if ((flags & 4) == 0) {
                                    effectCount--;
                                    if (index < effectCount) {
                                        // The last effect is moved into the freed slot and index
                                        // steps back so it is still handled this pass.
                                        System.arraycopy(effects[effectCount], 0, effects[index], 0,
                                                effects[effectCount].length);
                                        index--;
                                    }
                                    break;
                                }
                                effects[index][4] = 0;
                                frame = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean testAreaDefault(int x, int y, int width, int height) {
        return testArea(x, y, width, height, false);
    }

    // Moves the view so that the target stays inside its inner margins.
    private boolean followTarget(Actor target) {
        int offsetY = 0;
        if (target != null) {
            setPosition(focusX - 81920, focusY - 46080);
            int edges = outsideEdges(target.posX, target.posY);
            if (edges != 0) {
                int offsetX;
                // Bits 1 and 4 mark horizontal edges, 2 and 8 vertical ones; only one axis moves
                // per call, horizontal first.
                if ((edges & 5) != 0) {
                    // The inner margins are a sixth of the view: 163840/6 is 27306 and 5/6 is
                    // 136533; vertically 92160/6 is 15360 and 5/6 is 76800.
                    int clamped = Math.min(Math.max(target.posX, posX + 27306), posX + 136533);
                    offsetX = target.posX - clamped;
                } else if ((edges & 0xa) != 0) {
                    int clamped = Math.min(Math.max(target.posY, posY + 15360), posY + 76800);
                    offsetY = target.posY - clamped;
                    offsetX = 0;
                } else {
                    offsetX = 0;
                }
                setPosition(focusX - 81920 + offsetX, focusY - 46080 + offsetY);
                // The focus only takes the new offset while the tracked actor is still inside the
                // view.
                if (tracked != null && outsideEdges(tracked.posX, tracked.posY) == 0) {
                    focusX = offsetX + focusX;
                    focusY = offsetY + focusY;
                }
            }
            setPosition(posX, posY);
            offsetY = 1;
        }
        // True whenever a target was given.
        return offsetY != 0;
    }

    static Actor getDefaultTarget() {
        // Built once, covering the whole map at 24 pixels per tile, with a fresh id.
        if (defaultTarget == null) {
            short[] template = new short[14];
            template[0] = 3;
            template[1] = (short) GameScreen.nextId++;
            template[4] = 16480;
            template[6] = (short) (GameScreen.mapWidth * 24);
            template[7] = (short) (GameScreen.mapHeight * 24);
            template[8] = 2;
            template[12] = 15;
            template[13] = -1;
            defaultTarget = create(template);
        }
        return defaultTarget;
    }

    static void startShake(int amount) {
        shakeDirection = 1;
        shakeAmount = amount;
    }

    private static void setTile(int col, int row, int value) {
        GameCanvas.setByte(GameScreen.tiles, GameScreen.mapWidth * row + col, (byte) value);
    }

    private static void setCameraTarget(Actor target) {
        if (target == null) {
            target = getDefaultTarget();
        }
        if (cameraTarget != target) {
            if (cameraTarget != null) {
                // The new target takes over the old position and focus so the view does not jump.
                target.setPosition(cameraTarget.posX, cameraTarget.posY);
                target.focusX = cameraTarget.focusX;
                target.focusY = cameraTarget.focusY;
                target.updateView();
            }
            cameraTarget = target;
        }
    }
}
