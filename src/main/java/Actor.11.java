final class Actor {
    public static boolean stateFlag;
    public static boolean modeFlag;
    public static boolean frameFlag;
    public static int frameCounter;
    public static int sharedValue;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean key3Held;
    public static boolean key4Held;
    public static boolean actionHeld;
    public static boolean upAPressed;
    public static boolean upBPressed;
    public static boolean upAHeld;
    public static boolean upBHeld;
    public static boolean downAHeld;
    public static boolean downBHeld;
    public static boolean downAPressed;
    public static boolean downBPressed;
    public static boolean key5Pressed;
    public static boolean key5Held;
    static int pendingCount;
    static boolean pendingFlag;
    static Actor companion;
    static Actor focus;
    public static int x;
    public static int y;
    public static int keyUpA = 7;
    public static int keyDownA = 13;
    public static int keyDownB = 15;
    public static int keyUpB = 9;
    public static int keyUp = 1;
    public static int keyDown = 2;
    public static int keyAction = 6;
    static int[] buffer = new int[32];
    static int[] savedRect = new int[4];
    static Actor head;
    static Actor player;
    static int listSize;
    // contact entries: actor id in the high 16 bits, flags in the low 16 bits
    static int[] contacts;
    static int contactCount;
    static int contactPass;
    /**
     * Both tables are indexed by box side, 0 to 3.
     */
    private static final short[] tileIndexOffset;
    private static final short[] tilePixelOffset;
    int posX;
    int posY;
    int speedX;
    int speedY;
    int moveX;
    int moveY;
    Actor next;
    public int scriptIndex;
    public int scriptCondition;
    public int scriptTimer;
    public int[] sequence;
    public int sequenceStart;
    public int sequencePos;
    int contactData;
    int contactId;
    int contactOther;
    int prevContactOther;
    int prevContactId;
    int prevContactData;
    public int animationId;
    public int typeParam;
    public int altAction;
    public int nextAction;
    public int[] script;
    Actor owner;
    int id;
    int layer;
    int state;
    int order;
    short[] params;
    Controller controller;
    Actor target;
    /**
     * box holds x offsets at 0 and 2 and y offsets at 1 and 3, relative to posX and posY. rect
     * uses the same layout in absolute coordinates.
     */
    int[] values = new int[15];
    int[] box = new int[4];
    int[] rect = new int[4];

    static void updateAll() {
        // swap the up and down keys while the player is upside down
        if (player.hasFlag(2048)) {
            keyUpA = 13;
            keyDownA = 7;
            keyDownB = 9;
            keyUpB = 15;
            keyUp = 2;
            keyDown = 1;
        } else {
            keyUpA = 7;
            keyDownA = 13;
            keyDownB = 15;
            keyUpB = 9;
            keyUp = 1;
            keyDown = 2;
        }
        // Input is read after the remap so the flip applies within the same frame.
        upPressed = Engine.isKeyPressed(keyUp);
        downPressed = Engine.isKeyPressed(keyDown);
        upHeld = Engine.isKeyHeld(keyUp);
        downHeld = Engine.isKeyHeld(keyDown);
        actionHeld = Engine.isKeyHeld(keyAction);
        upAPressed = Engine.isKeyPressed(keyUpA);
        upBPressed = Engine.isKeyPressed(keyUpB);
        upAHeld = Engine.isKeyHeld(keyUpA);
        upBHeld = Engine.isKeyHeld(keyUpB);
        key3Held = Engine.isKeyHeld(3);
        key4Held = Engine.isKeyHeld(4);
        key5Pressed = Engine.isKeyPressed(5);
        key5Held = Engine.isKeyHeld(5);
        downAHeld = Engine.isKeyHeld(keyDownA);
        downBHeld = Engine.isKeyHeld(keyDownB);
        downAPressed = Engine.isKeyPressed(keyDownA);
        downBPressed = Engine.isKeyPressed(keyDownB);
        prepareFrame();
        // The loop stops at the first actor whose order reaches 10000, so actors after it get no
        // action update.
        for (Actor actor = head; actor != null && actor.order < 10000; actor = actor.next) {
            actor.updateActions();
        }
        frameFlag = false;
        frameCounter = 0;
        for (Actor actor = head; actor != null; actor = actor.next) {
            // Flag 32768 skips the actor entirely: no contacts, position or script update.
            if (actor.hasFlag(32768)) continue;
            // Contacts are resolved only for hasFlag(136) actors without flag 16 and with order
            // below 200.
            if (actor.hasFlag(136) && !actor.hasFlag(16) && actor.order < 200) {
                // Keeps the rect from before any contact resolution this frame.
                System.arraycopy(actor.rect, 0, savedRect, 0, actor.rect.length);
                contactCount = 0;
                // The previous contact is saved and the current one reset. A contactId of -1 means
                // no contact yet this frame.
                actor.prevContactId = actor.contactId;
                actor.prevContactData = actor.contactData >> 16;
                actor.prevContactOther = actor.contactOther;
                actor.contactData = 0;
                actor.contactId = -1;
                actor.contactOther = -1;
                contactPass = 0;
                boolean repeat;
                // Passes repeat while a contact stops the actor or handleContact asks for it.
                // contactPass counts the passes, and contactCount is cleared only once before the
                // first.
                do {
                    // The partner from last frame is resolved first, with its saved high half of
                    // contactData.
                    if (actor.prevContactId > 0) {
                        Actor actor2 = findActor(actor.prevContactId, false);
                        if (actor2 != null) {
                            int priority = actor.getPriority(actor2);
                            if (priority != 0 && actor2 != actor) {
                                actor.resolveContact(actor2, priority, actor.prevContactData);
                            }
                        }
                    }
                    // Candidates are taken only up to the first actor in the list whose order
                    // exceeds 100.
                    for (Actor actor2 = head; actor2 != null && actor2.order <= 100; actor2 = actor2.next) {
                        int priority = actor.getPriority(actor2);
                        if (priority != 0 && actor2 != actor) {
                            actor.resolveContact(actor2, priority, -1);
                        }
                    }
                    // sweep the contact list forward, then backward
                    int sweep = 0;
                    int step = 1;
                    int index = 0;
                    sweeps:
                    while (true) {
                        if (sweep >= 2) {
                            repeat = false;
                            break;
                        }
                        while (index >= 0 && index < contactCount) {
                            // The arithmetic shift keeps the id from the high half. The low half
                            // holds the flags: 0x8000 marks a line-shape contact, 0x4000 a
                            // tile-grid contact and 0x2000 one passed to handleContact.
                            int otherId = contacts[index] >> 16;
                            int contactFlags = 0xffff & contacts[index];
                            Actor actor2 = findActor(otherId, false);
                            if (actor2 == null) {
                                index += step;
                                continue;
                            }
                            boolean solid = true;
                            boolean touching;
                            // Kind 3 counts as touching unless rectsApart holds, and handleContact
                            // receives it as non-solid.
                            if (actor2.kind != 3) {
                                touching = rectsOverlap(actor.rect, actor2.rect);
                            } else {
                                touching = !rectsApart(actor.rect, actor2.rect);
                                solid = false;
                            }
                            if (touching) {
                                if ((0x8000 & contactFlags) != 0) {
                                    // For line-shape contacts, the low five bits of the entry also
                                    // carry the segment index, so segment indices must stay below
                                    // 32.
                                    int segment = contacts[index] & 0x1f;
                                    short shape = actor2.params[7];
                                    int[] lines = Game.shapeLines[shape];
                                    boolean stopped;
                                    segments:
                                    {
                                        if (lines.length >= 4) {
                                            int shapeFlags = Game.shapeFlags[shape];
                                            int hitFlags = 0x8000 | shapeFlags & ~0xf;
                                            // A segment runs between points segment and segment +
                                            // 1 of the flat x,y list. Segment 2 reads lines[4]
                                            // through lines[7], so a shape needs at least 4 values
                                            // for one segment.
                                            int lineIndex = segment << 1;
                                            int lineX1 = lines[lineIndex];
                                            int lineY1 = lines[lineIndex + 1];
                                            int lineX2 = lines[lineIndex + 2];
                                            int lineY2 = lines[lineIndex + 3];
                                            int offsetY = actor.moveY - actor2.moveY;
                                            boolean inverted = actor.hasFlag(2048);
                                            // Corners 0 and 1 use box[3] and corners 2 and 3 use
                                            // box[1]. Even corners use box[0] and odd corners use
                                            // box[2]. When inverted, 4 - sideY swaps box[3] and
                                            // box[1].
                                            for (int corner = 0; corner < 4; corner++) {
                                                boolean lower = corner >= 2;
                                                boolean upper = !lower;
                                                int sideX = (corner & 1) << 1;
                                                int sideY = 3 - (corner & 2);
                                                int boxY = inverted ? 4 - sideY : sideY;
                                                boolean leftSide = sideX == 0;
                                                boolean rightSide = !leftSide;
                                                // If the shape has flag 0x10, only corners 0 and 1
                                                // are tested.
                                                if (!lower || (shapeFlags & 0x10) == 0) {
                                                    int fromX = actor.posX + actor.box[sideX];
                                                    int fromY = actor.posY + actor.box[boxY];
                                                    int toX = fromX + actor.moveX;
                                                    int toY = fromY + actor.moveY;
                                                    // The start point is shifted by the other actor's
                                                    // own movement, so the test runs against where the
                                                    // shape is moving to.
                                                    if (actor2.moveX != 0 || actor2.moveY != 0) {
                                                        fromX += actor2.moveX;
                                                        fromY += actor2.moveY;
                                                    }
                                                    // Kind 52 skips corner 0 and casts the remaining
                                                    // corners from posX instead of a box edge.
                                                    if (actor2.kind == 52) {
                                                        if (corner == 0) {
                                                            continue;
                                                        }
                                                        fromX = actor.posX;
                                                        toX = fromX + actor.moveX;
                                                    }
                                                    // A result of 1 counts as a hit. Engine.hitX and
                                                    // hitY are read immediately after this test as the
                                                    // hit point.
                                                    if (Game.intersectSegments(actor2.posX + lineX1, actor2.posY + lineY1,
                                                            actor2.posX + lineX2, actor2.posY + lineY2, fromX, fromY, toX,
                                                            toY) == 1) {
                                                        // (4 * segment + 2) >> 2 equals segment, so there is
                                                        // one angle per segment. Segment 3 gives (12 + 2) >>
                                                        // 2 = 3. The mask wraps the angle into range only if
                                                        // angleRange is a power of two.
                                                        int angle = Game.shapeAngles[actor2.params[7]][lineIndex + lineIndex + 2 >> 2]
                                                                & Engine.angleRange - 1;
                                                        int tolerance = Engine.toAngle(20);
                                                        if (lower) {
                                                            tolerance = Engine.toAngle(40);
                                                        }
                                                        // A segment counts as a wall when its angle is
                                                        // within the tolerance of a quarter or three-quarter
                                                        // turn. Lower corners get the wider toAngle(40)
                                                        // tolerance.
                                                        boolean isWall = angle > Engine.quarterTurn - tolerance
                                                                && angle < Engine.quarterTurn + tolerance
                                                                || angle > Engine.threeQuarterTurn - tolerance
                                                                && angle < tolerance + Engine.threeQuarterTurn;
                                                        int wideTolerance = Engine.toAngle(45);
                                                        if (actor2.kind == 52) {
                                                            wideTolerance = Engine.toAngle(60);
                                                        }
                                                        boolean nearWall;
                                                        // nearWall uses a wider band, 45 or 60 for kind 52.
                                                        // It only applies when this shape is not already the
                                                        // actor's recorded contact this pass.
                                                        if (actor.contactId != actor2.id
                                                                && angle >= Engine.quarterTurn - wideTolerance
                                                                && angle <= Engine.quarterTurn + wideTolerance) {
                                                            nearWall = true;
                                                        } else if (actor.contactId != actor2.id
                                                                && angle >= Engine.threeQuarterTurn - wideTolerance
                                                                && angle <= wideTolerance + Engine.threeQuarterTurn) {
                                                            nearWall = true;
                                                        } else {
                                                            nearWall = false;
                                                        }
                                                        if (isWall) {
                                                            int distance = actor.moveY + fromY - Engine.hitY;
                                                            int direction = wrapCoordinate(angle, 0, distance);
                                                            // The move is cut back to the hit point and then
                                                            // continues by the leftover vertical travel along
                                                            // the computed direction.
                                                            actor.moveX = Engine.hitX - fromX
                                                                    + Engine.mulFixed(distance, Engine.cos(direction));
                                                            int backY = Engine.hitY - fromY;
                                                            actor.moveY = Engine.mulFixed(distance, Engine.sin(direction)) + backY;
                                                            actor.moveX += edgeOffsetX[corner];
                                                            // The facing flag 1 decides which side bit is set.
                                                            // With flag 1 a left-side corner sets 4 and a
                                                            // right-side corner sets 1. Without it the mapping
                                                            // is reversed.
                                                            if (actor.hasFlag(1) ? !rightSide : !leftSide) {
                                                                hitFlags |= 4;
                                                            } else {
                                                                hitFlags |= 1;
                                                            }
                                                            actor.applyVelocity();
                                                            // If the actor is removed here, the segment test
                                                            // stops and the whole contact pass runs again.
                                                            if (actor.isRemoved()) {
                                                                stopped = true;
                                                                break segments;
                                                            }
                                                            actor.collide(actor2, 5, hitFlags, lineX2 - lineX1, lineY2 - lineY1,
                                                                    true);
                                                            actor.recordContact(actor2.id, hitFlags, segment);
                                                        } else {
                                                            // Only matters for shapes with flag 0x10. Normally
                                                            // the relative vertical move must point toward the
                                                            // surface: offsetY >= 0, or <= 0 when inverted. Kind
                                                            // 52 accepts offsetY down to -1024 either way.
                                                            boolean ahead = inverted ? offsetY <= 0 : offsetY >= 0;
                                                            if (actor2.kind == 52) {
                                                                ahead = offsetY >= -1024;
                                                            }
                                                            if ((shapeFlags & 0x10) == 0 || ahead) {
                                                                int distance = actor.moveX + fromX - Engine.hitX;
                                                                int direction = wrapCoordinate(angle, distance, 0);
                                                                // Only upper corners keep sliding past the hit
                                                                // point. Lower corners stop exactly at it because
                                                                // distance becomes 0. The 1024 nudge is applied when
                                                                // nearWall is set, or when the slide exceeds 1024 in
                                                                // either direction. Its sign flips when inverted.
                                                                // Upright actors near a wall only get it when moveY
                                                                // is above 1024.
                                                                if (upper) {
                                                                    if (inverted) {
                                                                        if (nearWall) {
                                                                            distance += Engine.mulFixed(-1024, Engine.sin(direction));
                                                                        } else if (distance > 1024 || distance < -1024) {
                                                                            distance += Engine.mulFixed(-1024, Engine.sin(direction));
                                                                        }
                                                                    } else if (nearWall) {
                                                                        if (1024 < actor.moveY) {
                                                                            distance += Engine.mulFixed(1024, Engine.sin(direction));
                                                                        }
                                                                    } else if (distance > 1024 || distance < -1024) {
                                                                        distance += Engine.mulFixed(1024, Engine.sin(direction));
                                                                    }
                                                                } else {
                                                                    distance = 0;
                                                                }
                                                                int newMoveX = Engine.hitX - fromX
                                                                        + Engine.mulFixed(distance, Engine.cos(direction));
                                                                int backY = Engine.hitY - fromY;
                                                                int slideY = Engine.mulFixed(distance, Engine.sin(direction)) + backY;
                                                                // Bits 2 and 8 report vertical hits and bits 1 and 4
                                                                // horizontal ones. The tile branch uses the same
                                                                // layout through 1 << side.
                                                                if (upper) {
                                                                    hitFlags |= 8;
                                                                } else {
                                                                    hitFlags |= 2;
                                                                }
                                                                int newMoveY;
                                                                if (inverted) {
                                                                    newMoveY = slideY - edgeOffsetY[corner];
                                                                } else {
                                                                    newMoveY = slideY + edgeOffsetY[corner];
                                                                }
                                                                // The bounds are offset before collide, so the
                                                                // callback sees the proposed position. A result of 4
                                                                // rejects the new move and a result of 3 keeps the
                                                                // move but skips the tilt reset.
                                                                actor.offsetBounds(newMoveX, newMoveY);
                                                                int result = actor.collide(actor2, 5, hitFlags, lineX2 - lineX1,
                                                                        lineY2 - lineY1, true);
                                                                // Tilt is reset only when speedY points into the
                                                                // surface that was hit, with the sign reversed for
                                                                // inverted actors.
                                                                if (result != 3 && result != 4) {
                                                                    if (upper) {
                                                                        if (inverted) {
                                                                            if (actor.speedY < 0) {
                                                                                actor.setTilt(0);
                                                                            }
                                                                        } else if (actor.speedY > 0) {
                                                                            actor.setTilt(0);
                                                                        }
                                                                    } else if (inverted) {
                                                                        if (actor.speedY > 0) {
                                                                            actor.setTilt(0);
                                                                        }
                                                                    } else if (actor.speedY < 0) {
                                                                        actor.setTilt(0);
                                                                    }
                                                                }
                                                                if (result != 4) {
                                                                    actor.moveX = newMoveX;
                                                                    actor.moveY = newMoveY;
                                                                    // Motion from actor2 is taken over only on an
                                                                    // upper-corner hit against a shape with flag2 32. It
                                                                    // happens at most once, because afterwards contactId
                                                                    // matches actor2.
                                                                    if (upper && actor2.hasFlag2(32) && actor.contactId != actor2.id) {
                                                                        actor.applyMotionFrom(actor2);
                                                                    }
                                                                    actor.applyVelocity();
                                                                    actor.recordContact(actor2.id, hitFlags, segment);
                                                                    // actor2 is told about the push with code 9 unless
                                                                    // it is kind 2 or the actor has no pending move.
                                                                    if (actor2.kind != 2 && actor.hasPendingMove()) {
                                                                        actor2.collide(actor, 9, 0, angle, 0, true);
                                                                    }
                                                                    if (actor.isRemoved()) {
                                                                        stopped = true;
                                                                        break segments;
                                                                    }
                                                                }
                                                                // Velocity is applied again here whether or not
                                                                // collide accepted the move.
                                                                actor.applyVelocity();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        stopped = false;
                                    }
                                    if (stopped) {
                                        repeat = true;
                                        break sweeps;
                                    }
                                } else if ((contactFlags & 0x4000) != 0) {
                                    int sides = 0;
                                    int sideX;
                                    // The leading edges follow the move direction. Moving right
                                    // and down gives sideX 2 and sideY 3, stepX and stepY +1, and
                                    // bias 1 on both axes. A zero moveX while mirrored picks the
                                    // left edge.
                                    if (actor.moveX >= 0) {
                                        sideX = 2;
                                    } else {
                                        sideX = 0;
                                    }
                                    int sideY;
                                    if (actor.moveY >= 0) {
                                        sideY = 3;
                                    } else {
                                        sideY = 1;
                                    }
                                    if (actor.moveX == 0 && actor.hasFlag(1)) {
                                        sideX = 0;
                                    }
                                    int biasX = sideX >> 1;
                                    int biasY = sideY >> 1;
                                    int startX = Engine.toTile(actor.posX + actor.box[sideX] - tilePixelOffset[sideX] * 127)
                                            - biasX;
                                    int startY = Engine.toTile(actor.posY + actor.box[sideY] - tilePixelOffset[sideY] * 127)
                                            - biasY;
                                    int farX = Engine.toTile(actor.posX + actor.box[2 - sideX]
                                            - tilePixelOffset[2 - sideX] * 127) - 1 + biasX;
                                    int farY = Engine.toTile(actor.posY + actor.box[4 - sideY]
                                            - tilePixelOffset[4 - sideY] * 127) - 1 + biasY;
                                    int endX = Engine.toTile(actor.rect[sideX] - tilePixelOffset[sideX] * 127) - biasX;
                                    int endY = Engine.toTile(actor.rect[sideY] - tilePixelOffset[sideY] * 127) - biasY;
                                    int startColumn = columnOf(startX);
                                    int column = columnOf(farX);
                                    int endColumn = columnOf(endX);
                                    int startRow = rowOf(startY);
                                    int farRow = rowOf(farY);
                                    int endRow = rowOf(endY);
                                    int stepX = sideX - 1;
                                    int stepY = sideY - 2;
                                    int newMoveX = actor.moveX;
                                    int newMoveY = actor.moveY;
                                    // When start and end share a row, the first column is skipped
                                    // and every column is checked for horizontal hits. Otherwise
                                    // horizontal checks begin one column past the start.
                                    boolean checkColumn = startRow == endRow;
                                    if (checkColumn) {
                                        column = startColumn + stepX;
                                    }
                                    int stopColumn = endColumn + stepX;
                                    int stopRow = endRow + stepY;
                                    // The column step is turned to point at stopColumn so the
                                    // outer loop can reach it.
                                    if ((stopColumn - column) * stepX < 0) {
                                        stepX = -stepX;
                                    }
                                    int iterations = 0;
                                    while (column != stopColumn) {
                                        if (!checkColumn) {
                                            checkColumn = column == startColumn + stepX;
                                        }
                                        int row = checkColumn ? farRow : startRow + stepY;
                                        boolean checkRow = !checkColumn;
                                        while (row != stopRow) {
                                            iterations++;
                                            if (!checkRow) {
                                                checkRow = row == startRow + stepY;
                                            }
                                            int cell = getCellWeight(column, row);
                                            // Normally only a weight of 0 is solid. In
                                            // collisionMode 2, weights 0 through 8 count as solid.
                                            boolean solidCell = cell == 0;
                                            if (Game.collisionMode == 2) {
                                                solidCell = cell >= 0 && cell < 9;
                                            }
                                            // A row hit snaps the leading y edge to the tile
                                            // boundary. Tiles are 24 pixels, converted with
                                            // toFixed. It also limits later columns to rows before
                                            // the one just past the hit.
                                            if (checkRow && solidCell) {
                                                newMoveY = Engine.toFixed((tileIndexOffset[sideY] + row) * 24 + tilePixelOffset[sideY])
                                                        - (actor.posY + actor.box[sideY]);
                                                stopRow = row + stepY;
                                                sides |= 1 << sideY;
                                                break;
                                            }
                                            if (checkColumn && solidCell) {
                                                newMoveX = Engine.toFixed((tileIndexOffset[sideX] + column) * 24 + tilePixelOffset[sideX])
                                                        - (actor.posX + actor.box[sideX]);
                                                sides |= 1 << sideX;
                                                // This ensures the increment after the break lands
                                                // on stopColumn and ends the column walk.
                                                column = stopColumn - stepX;
                                                break;
                                            }
                                            row += stepY;
                                            // The walk stops after 100 checked cells, which bounds
                                            // both loops whatever the step directions.
                                            if (iterations > 100) {
                                                break;
                                            }
                                        }
                                        column += stepX;
                                        if (iterations > 100) {
                                            break;
                                        }
                                    }
                                    if (sides != 0) {
                                        actor.offsetBounds(newMoveX, newMoveY);
                                        // 0x4000 marks the result as a tile contact, matching the
                                        // entry flag. Vertical sides (0xa) reset the tilt unless
                                        // the result is 3 or 4.
                                        int result = actor.collide(actor2, 5, sides | 0x4000, 0, 0, true);
                                        if (result != 4) {
                                            actor.moveX = newMoveX;
                                            actor.moveY = newMoveY;
                                        }
                                        actor.applyVelocity();
                                        if ((sides & 0xa) != 0 && result != 3 && result != 4) {
                                            actor.setTilt(0);
                                        }
                                        actor.recordContact(actor2.id, sides | 0x4000, 0);
                                    }
                                } else if ((contactFlags & 0x2000) != 0 && actor.handleContact(actor2, contactFlags, solid, true)) {
                                    repeat = true;
                                    break sweeps;
                                }
                            }
                            index += step;
                        }
                        sweep++;
                        step *= -1;
                        // The forward sweep exits with index equal to contactCount, so stepping
                        // back one starts the backward sweep on the last entry.
                        index--;
                    }
                    contactPass++;
                } while (repeat);
            }
            actor.updatePosition();
            scripting:
            if (!actor.hasFlag(65536)) {
                // Flag 65536 skips all scripting. The checks that turn the player still run.
                boolean triggered = actor.isTriggered();
                int condition = actor.scriptCondition;
                boolean timerDone = false;
                if (actor.scriptIndex >= 0 && actor.script != null) {
                    // A condition between -9999 and 0 counts triggered frames down instead of
                    // adding frameTicks. With condition -3 and a timer of 0, it fires on the third
                    // triggered frame.
                    if (condition < 0 && actor.scriptCondition > -9999 && actor.scriptCondition != -10001) {
                        if (triggered && actor.scriptCondition > -9999) {
                            actor.scriptTimer--;
                        }
                    } else {
                        actor.scriptTimer += Game.frameTicks;
                    }
                    // setPhase sees the raw trigger before the condition rules below replace it.
                    // Script flag 0x200 suppresses the call.
                    if (triggered && (actor.script[actor.scriptIndex + 6] & 0x200) == 0) {
                        actor.setPhase(0, false);
                    }
                    // Flag 0x800 overrides everything else: the script fires whenever
                    // scriptCondition differs from Engine.activeEvent. A condition of -10000 keeps
                    // the raw trigger.
                    if ((actor.script[actor.scriptIndex + 6] & 0x800) != 0) {
                        triggered = actor.scriptCondition != Engine.activeEvent;
                    } else if (condition != -10000) {
                        if (condition != -10001 && actor.scriptCondition > -9999) {
                            if (condition >= 0) {
                                // A non-negative condition is a tick threshold. Before it is
                                // reached the script never fires. Once it is reached it fires
                                // every frame, or with flag 0x4000 only on frames that were also
                                // triggered.
                                if (actor.scriptTimer >= condition) {
                                    timerDone = true;
                                    if ((actor.script[actor.scriptIndex + 6] & 0x4000) == 0) {
                                        triggered = timerDone;
                                    }
                                } else {
                                    triggered = timerDone;
                                }
                            } else {
                                triggered = actor.scriptTimer <= condition;
                            }
                        } else if (actor.scriptCondition == -10003) {
                            triggered = actor.overlaps(player);
                        } else if (actor.scriptCondition == -10004) {
                            triggered = !actor.overlaps(player);
                        } else if (actor.scriptCondition == -10005) {
                            triggered = actor.overlaps(companion);
                        } else if (actor.scriptCondition == -10006) {
                            triggered = !actor.overlaps(companion) && (actor.speedX != 0 || actor.speedY != 0)
                                    && !Engine.isApproaching(actor.speedX - companion.speedX,
                                            companion.posX + 81920 - actor.posX);
                        } else if (actor.scriptCondition == -10009) {
                            triggered = actor.speedY >= 0;
                        } else if (actor.scriptCondition == -10012) {
                            triggered = isInView(actor.posX, actor.posY);
                        } else if (actor.scriptCondition == -10013) {
                            triggered = !isInView(actor.posX, actor.posY);
                        } else {
                            triggered = actor.scriptCondition == -10014 && player.contactOther != actor.id;
                        }
                    }
                    // update may move scriptIndex. A change, or -102, ends scripting for this
                    // frame. -100 forces no trigger, -101 forces one, -99 leaves it, and any other
                    // value becomes nextAction.
                    int scriptIndex = actor.scriptIndex;
                    int scriptFlags = actor.script[actor.scriptIndex + 6];
                    if ((scriptFlags & 1) == 0) {
                        int outcome = actor.update(triggered);
                        if (scriptIndex != actor.scriptIndex || outcome == -102) {
                            break scripting;
                        }
                        if (outcome == -100) {
                            triggered = false;
                        } else if (outcome == -101) {
                            triggered = true;
                        } else if (outcome != -99) {
                            actor.nextAction = outcome;
                            triggered = true;
                        }
                    }
                    // With flag 0x80, params[7] and params[9] bound posX >> 8 whenever they
                    // differ. Leaving that span while moving outward deactivates the actor, except
                    // under condition -10011, where it triggers instead.
                    if ((scriptFlags & 0x80) != 0 && actor.params[9] != actor.params[7]
                            && (actor.speedX < 0 && actor.posX >> 8 < actor.params[7]
                            || actor.speedX > 0 && actor.posX >> 8 > actor.params[9])) {
                        if (actor.scriptCondition != -10011) {
                            actor.deactivate();
                            break scripting;
                        }
                        triggered = true;
                    }
                    if (triggered) {
                        if ((scriptFlags & 4) != 0) {
                            actor.setMirrored(!actor.hasFlag(1));
                        }
                        int stepFlags = actor.script[actor.scriptIndex + 2];
                        int animation = actor.animationId;
                        boolean started;
                        if (actor.sequence != null) {
                            if (actor.nextAction != -1) {
                                started = actor.playSequence(-1, 0);
                            } else {
                                // Sequence entries come in pairs, and sequencePos always points at
                                // the first word of a pair. A marker word ends the current run.
                                actor.sequencePos += 2;
                                if (actor.sequencePos < actor.sequence.length
                                        && (actor.sequence[actor.sequencePos] & ~0xff) != -285217280) {
                                    started = actor.playSequence(actor.sequence[actor.sequencePos + 0], 0);
                                } else {
                                    int found = -1;
                                    int length = actor.sequence.length;
                                    // The second word of the current run's marker names the next
                                    // run. -1 restarts the current run.
                                    int nextId = actor.sequence[actor.sequenceStart + 1];
                                    if (nextId != -1) {
                                        while (true) {
                                            if (++found >= length) {
                                                found = -1;
                                                break;
                                            }
                                            if ((actor.sequence[found] & ~0xff) == -285217280) {
                                                if ((actor.sequence[found] & 0xff) == nextId) {
                                                    break;
                                                }
                                                found += 2;
                                            } else {
                                                found += 2;
                                            }
                                        }
                                    } else {
                                        found = actor.sequenceStart;
                                    }
                                    // No run with that id was found, so nothing starts.
                                    if (found < 0) {
                                        new StringBuffer("Can't found sequence id ").append(nextId);
                                        started = false;
                                    } else {
                                        // sequenceStart stays on the marker, and playback starts
                                        // at the pair after it.
                                        actor.sequenceStart = found;
                                        found += 2;
                                        actor.sequencePos = found;
                                        started = actor.playSequence(actor.sequence[actor.sequencePos + 0], 0);
                                    }
                                }
                            }
                        } else {
                            int action = -1;
                            int mode = 0;
                            // With flag 8 the script plays altAction in place of the default.
                            if ((scriptFlags & 8) != 0) {
                                action = actor.altAction;
                                mode = 805306368;
                            }
                            started = actor.playSequence(action, mode);
                        }
                        // The animation is reset only if the new action started, the previous
                        // animation was 43646976, and bit 1 of the step word is set.
                        if (started && animation == 43646976 && (stepFlags & 1) != 0) {
                            actor.resetAnimation(0);
                        }
                    }
                    // Flag 0x10 applies gravity unless the actor has flag 4. Under condition
                    // -10009 the next action starts as soon as speedY is no longer negative.
                    if ((scriptFlags & 0x10) != 0 && !actor.hasFlag(4)) {
                        actor.applyGravity(737280);
                        if (actor.scriptCondition == -10009 && actor.speedY >= 0) {
                            actor.playSequence(-1, 0);
                        }
                    }
                    // With flag 0x400 the gravity sign follows the 2048 flag: positive when it is
                    // set, negative otherwise.
                    if ((scriptFlags & 0x400) != 0) {
                        if (actor.hasFlag(2048)) {
                            actor.applyGravity(737280);
                        } else {
                            actor.applyGravity(-737280);
                        }
                    }
                } else {
                    // Actors without a script, or with a negative scriptIndex, still update each
                    // frame, never triggered.
                    actor.update(false);
                }
            }
            // turn the player toward visible actors level with it
            if (Game.autoFaceEnabled() && (actor.kind == 21 || actor.hasFlag2(1025) && !actor.hasFlag2(512))
                    && actor.kind != 89 && actor.kind != 90 && actor.kind != 91 && actor.kind != 77
                    && actor.posY + actor.box[1] < player.posY + player.box[3]
                    && actor.posY + actor.box[3] > player.posY + player.box[1]) {
                if (actor.kind == 72 && actor.typeParam != 3010) {
                    return;
                }
                // The visibility box is widened by viewMargin on every side before the screen
                // test.
                int[] bounds = actor.offsetRect(actor.box);
                bounds[0] -= Game.viewMargin;
                bounds[1] -= Game.viewMargin;
                bounds[2] += Game.viewMargin;
                bounds[3] += Game.viewMargin;
                if (Game.isOnScreen(bounds[0], bounds[1], bounds[2], bounds[3])) {
                    // Flag 1 is cleared when the actor is to the right of the player and set when
                    // it is to the left. Equal posX leaves it unchanged.
                    if (player.hasFlag(1) && actor.posX > player.posX) {
                        player.clearFlag(1);
                    } else if (!player.hasFlag(1) && actor.posX < player.posX) {
                        player.setFlag(1);
                    }
                }
            }
        }
    }

    public static int[][] grid;

    /**
     * Both tables are indexed by corner, 0 to 3, and are added to the corrected move after a hit.
     */
    static final int[] edgeOffsetY;
    static final int[] edgeOffsetX;

    /**
     * -1 matches none of the kinds tested in updateAll.
     */
    int kind = -1;
}
