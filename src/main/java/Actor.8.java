import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actors form a singly linked list through nextActor. The statics hold state shared by all actors
 * for the current frame.
 */
final class Actor {

    public static boolean debugOverlay;
    public static int cooldown;
    public static boolean bulletOn;
    public static int dropTicks;
    public static int scrollOffset;
    public static boolean effectActive;
    public static int effectTimer;
    public static int energy;
    public static boolean pendingExplosion;
    public static short lives;
    public static int cycleIndex;
    static int anchorX;
    public static boolean alarmed;
    static int anchorY;
    public static int entryCount;
    static Actor base;
    static Actor spareActor;
    static int originX;
    static int baseY;
    static Actor auxActor;
    static Actor activeHead2;
    static Actor player;
    static Actor[] units;
    static Actor defaultSprite;
    public static int auxValue;
    public static int auxCount;
    /**
     * This is shared scratch space: setPolarPoint and rotatePoint results are read back from
     * buffer[2] and buffer[3]. Any such call in between overwrites them.
     */
    static int[] buffer = new int[32];
    public static int defaultSpeed = 9;
    public static int[] lineCounts;
    static int auxIndex;
    public static int[][] auxTable;

    // Draws every live actor for this frame, then steps its animation.
    static void updateAll2() {
        for (Actor a = activeHead2; a != null; a = a.nextActor) {
            draw: {
                // break draw leaves only the labeled drawing block. The animation step after it
                // still runs for actors that skip drawing, unless autoScroll or status bit 256
                // stops it.
                if (a.depth2 >= 10000 && a.advanceIfFree()) {
                    break draw;
                }

                // Clearing flag 32 makes this actor take the normal rendering path below, on this
                // frame and later ones.
                if (a.kind == 84 && a.hasFlag2(1024) && a.hasFlag(32) && a.hasFlag(32768)) {
                    a.clearFlag(32);
                }

                if (a.hasFlag(32) || a.renderer == null) {
                    int spriteIdx = a.kind - 201;
                    // Kinds above 200 with kind % 5 == 2 draw nothing. Kind 201 draws all four
                    // layers 0..3 before its debug overlay.
                    if (a.kind > 200 && a.kind % 5 != 2) {
                        if (spriteIdx == 0) {
                            for (int i = 0; i < 4; i++) {
                                MediaMixer.renderLayers(GameCanvas.graphics, 0, i);
                            }
                            a.drawDebug();
                        }
                    } else {
                        a.drawDebug();
                    }
                    break draw;
                }

                // Only the low two bits of depth are replaced, taking facing's low two bits; the
                // other bits are kept.
                a.renderer.depth &= ~3;
                a.renderer.depth |= a.facing & 3;
                int ax = GameCanvas.roundShift(a.posX - originX);
                int ay = GameCanvas.roundShift(a.posY - baseY);

                if (a.hasFlag2(8)) {
                    ax -= a.getSlope();
                    ay -= a.getTileCost();
                }

                if (a.hasFlag(32768) && a.hasFlag2(1024) && (a.kind == 1 || a.kind == 95)) {
                    if (a.stateFlags == 0 && a.state == 1002 && a.counters2[1] >= 0) {
                        a.drawSpriteEffect(a.posX, a.posY, 0, 3);
                    } else {
                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();
                    }
                } else {

                    if (a.kind == 1) {
                        int paletteIdx;
                        if (isState(1)) {
                            // isState(1) alternates palettes 0 and 1 every frame. A positive
                            // cooldown alternates 0 and 4 on its parity, so 5 gives 4 and 6 gives
                            // 0.
                            paletteIdx = GameCanvas.frameCount % 2;
                        } else if (cooldown > 0) {
                            paletteIdx = (cooldown % 2) * 4;
                        } else if (bulletOn) {
                            paletteIdx = 4;
                        } else {
                            paletteIdx = 0;
                        }

                        if (isState(2)) {
                            a.sprite.activeMap = 0;
                        } else {
                            a.sprite.activeMap = -1;
                        }

                        // These states force activeMap back to -1 even when isState(2) set it to 0
                        // just above.
                        if (a.state == 550 || a.state == 553
                                || a.state == 552) {
                            a.sprite.activeMap = -1;
                        }

                        if (a.stateFlags == 720896) {
                            int hpYGap = 10;
                            // The color is saved and restored so the bar does not change the color
                            // seen by later drawing.
                            int savedColor = GameCanvas.getColor();
                            int hpX = GameCanvas.roundShift(a.posX - originX) - 15;
                            int hpY = GameCanvas.roundShift(a.bounds[1]) - hpYGap + GameCanvas.roundShift(a.posY - baseY);
                            if (a.hasFlag(2)) {
                                hpY = hpYGap + GameCanvas.roundShift(a.bounds[3]) + GameCanvas.roundShift(a.posY - baseY);
                            }
                            int barW = 30;
                            int barH = 4;
                            GameCanvas.setColor(0);
                            GameCanvas.graphics.drawRect(hpX - 1, hpY - 1, barW + 1, barH + 1);
                            // 255 << 8 is pure green in the 0xRRGGBB form that setColor takes.
                            GameCanvas.setColor(255 << 8);
                            // Bar width scales energy against 128. Energy 128 fills all 30 pixels,
                            // and 64 fills 15.
                            GameCanvas.graphics.fillRect(hpX, hpY, (barW * energy) >> 7, barH);
                            GameCanvas.setColor(savedColor);
                        }

                        int t3c = GameCanvas.circleSpan / 3;
                        int iconY;
                        if (dropTicks != 0) {
                            int dropIconTypeSlot1;
                            if (dropTicks == 2) {
                                iconY = 26;
                                dropIconTypeSlot1 = 1;
                            } else {
                                iconY = 23;
                                dropIconTypeSlot1 = 0;
                            }

                            GameScreen.hudIcons[1].setPalette(dropIconTypeSlot1);
                            // icons behind the actor are drawn before it
                            for (int i = 0; i < 3; i++) {
                                // The three icons sit a third of a turn apart, rotated by
                                // scrollOffset.
                                setPolarPoint(6144, scrollOffset + i * t3c, 0, 0);
                                // If buffer[3] stays within ±6144, the subtracted term runs 0..2:
                                // -6144 gives 0, 0 gives 18432/12289 = 1, and 6144 gives
                                // 36864/12289 = 2. The frame index passed below, 2 - (iconY -
                                // arcY), then also stays within 0..2.
                                int arcY = iconY - ((buffer[3] + 6144) * 3 / 12289);
                                // The sign of buffer[3] decides the layer. Negative points are
                                // painted in this pass, before the actor; the rest are painted in
                                // the second loop, after it. Both loops must compute the same
                                // points, so scrollOffset may only change after both have run.
                                if (buffer[3] < 0) {

                                    // The vertical offset is quartered before the fixed shift of
                                    // 44 << 6 is added. That shift goes upward or downward
                                    // depending on flag 2, matching which side the health bar
                                    // uses.
                                    buffer[3] >>= 2;
                                    if (a.hasFlag(2)) {
                                        buffer[3] += 44 << 6;
                                    } else {
                                        buffer[3] -= 44 << 6;
                                    }
                                    GameScreen.drawEffect(3, arcY, 0, a.posX + buffer[2], a.posY + buffer[3], 1);

                                    GameScreen.hudIcons[1].paintFrames(
                                            GameCanvas.graphics, 2 - (iconY - arcY), 0,
                                            GameCanvas.roundShift(a.posX + buffer[2] - originX),
                                            GameCanvas.roundShift(a.posY + buffer[3] - baseY), 1);
                                }
                            }
                        } else {
                            iconY = 23;
                        }

                        a.sprite.setPalette(paletteIdx);
                        a.renderer.setPosition(ax, ay);

                        if (pendingExplosion) {
                            GameScreen.drawEffect(1, 57, 0, a.posX, a.posY, a.facing);
                            pendingExplosion = false;
                        } else {
                            a.renderer.draw();
                        }

                        if (dropTicks != 0) {
                            // icons in front of the actor are drawn after it
                            for (int i = 0; i < 3; i++) {
                                setPolarPoint(6144, scrollOffset + i * t3c, 0, 0);
                                int arcY = iconY - ((buffer[3] + 6144) * 3 / 12289);
                                if (buffer[3] < 0) {
                                    continue;
                                }
                                buffer[3] >>= 2;
                                if (a.hasFlag(2)) {
                                    buffer[3] += 44 << 6;
                                } else {
                                    buffer[3] -= 44 << 6;
                                }
                                GameScreen.drawEffect(3, arcY, 0, a.posX + buffer[2], a.posY + buffer[3], 0);
                                GameScreen.hudIcons[1].paintFrames(
                                        GameCanvas.graphics, 2 - (iconY - arcY), 0,
                                        GameCanvas.roundShift(a.posX + buffer[2] - originX),
                                        GameCanvas.roundShift(a.posY + buffer[3] - baseY), 0);
                            }
                            // scrollOffset decreases every frame while icons show. Java % keeps
                            // the sign, so it wraps within (-fullTurn, 0].
                            scrollOffset -= GameHost.ms15Copy;
                            scrollOffset %= GameCanvas.fullTurn;
                        }

                        if (a.stateFlags == 65536) {
                            if (a.state == 42) {
                                int poseSlot2 = 29;
                                // For levelBase 3 the pose becomes 29 + 1 + 1 + 2 = 33.
                                if (GameScreen.levelBase == 3) {
                                    poseSlot2++;
                                    poseSlot2++;
                                    poseSlot2 += 2;
                                }
                                int frameCount = GameScreen.hudPieces[3].getFrameIndexByte(poseSlot2);
                                // The pose advances one frame every three game frames. frameCount
                                // must be nonzero, because it is a divisor.
                                GameScreen.drawEffect(3, poseSlot2, (GameCanvas.frameCount / 3) % frameCount,
                                        a.posX, a.posY, a.facing & 1);
                            }
                        }

                        if (a.state == 52) {
                            int flag = a.counters2[7];
                            int healAnim;
                            int isLeft;

                            // The first set bit among 1, 2, 4, 8 and 16 decides; bit 1 set, or
                            // none of these, grants nothing. The pre-change lives value is what
                            // drawText receives.
                            if ((flag & 1) != 0) {
                                healAnim = 0;
                                isLeft = 0;
                            } else if ((flag & 2) != 0) {
                                healAnim = 103;
                                isLeft = 1;
                            } else if ((flag & 4) != 0) {
                                healAnim = 102;
                                isLeft = 1;
                            } else if ((flag & 8) != 0) {
                                healAnim = 102;
                                isLeft = 1;
                            } else if ((flag & 16) != 0) {
                                healAnim = 102;
                                isLeft = 1;
                            } else {
                                healAnim = 102;
                                isLeft = 0;
                            }

                            if (isLeft != 0) {
                                short oldEnergy = lives;
                                if (lives >= 180) {
                                    lives = 180;
                                } else {
                                    lives += 10;
                                }
                                GameScreen.drawText(1, GameCanvas.stringAt(healAnim), 320, oldEnergy, 17);
                            }
                        }

                        if (effectActive) {
                            GameScreen.hudIcons[2].paintFrames(GameCanvas.graphics, 0, 0, GameCanvas.roundShift(a.counters2[9] - originX), GameCanvas.roundShift(a.counters2[10] - baseY), 0);
                            // The check runs before the increment, so the effect shows for timer
                            // values 0..60, which is 61 frames if never paused. The timer freezes
                            // while autoScroll is on.
                            if (effectTimer == 60) {
                                effectActive = false;
                                effectTimer = 0;
                            }
                            if (!GameScreen.autoScroll) {
                                effectTimer++;
                            }
                        }

                    } else if (a.kind == 6) {
                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();

                        if (a.state == 2008) {
                            if (a.data[8] > 0) {
                                GameScreen.hudPieces[1].setPalette(5);
                                GameScreen.hudPieces[1].paintGlyph(GameCanvas.graphics, a.data[8], ax, ay, 0);
                            }
                        }
                    } else if (a.kind == 7) {
                        if (a.state == 2000) {
                            int[] buf = lineCounts;
                            a.sprite.setPalette(0);
                            // cycleIndex rotates over three slots of four ints each: sequence,
                            // frame, x and y. Slot 2 writes lineCounts[8..11], so lineCounts needs
                            // at least 12 entries.
                            int slot = cycleIndex = ++cycleIndex % 3;
                            int base2 = slot << 2;
                            int millis = base2 + 1;
                            buf[base2] = a.renderer.sequenceId;
                            int timerVal = millis + 1;
                            buf[millis] = a.renderer.frame;
                            buf[timerVal] = a.posX;
                            buf[timerVal + 1] = a.posY;
                        }

                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();

                    } else if (a.kind == 0 || a.kind == 37) {

                        int offset = 0;
                        if (a.kind == 0) {
                            a.sprite.setPalette(a.data[14]);
                        }

                        if (a.kind == 37) {
                            offset = 2;
                        } else if ((a.data[13] & 4) != 0) {
                            // With bit 4 the tiles are placed from data[2] and data[3] relative to
                            // anchorX and anchorY, without roundShift.
                            ax = a.data[2] - anchorX;
                            ay = a.data[3] - anchorY;
                        }

                        // Kind 37 reads its grid fields two slots later than kind 0. The entries
                        // are columns, rows, x spacing and y spacing.
                        for (int i = 0; i < a.data[8 + offset]; i++) {
                            for (int j = 0; j < a.data[9 + offset]; j++) {
                                a.renderer.setPosition(
                                        ax + i * a.data[10 + offset],
                                        ay + j * a.data[11 + offset]);
                                a.renderer.draw();
                            }
                        }

                        if (a.kind == 0 && a.data[7] == 9 && a.data[6] == 2) {
                            if ((player.velX != 0 || player.velY != 0) && a.overlaps(player)) {
                                int edgeAnimCount = GameScreen.hudPieces[3].getFrameIndexByte(11);
                                GameScreen.drawEffect(3, 11, GameCanvas.frameCount % edgeAnimCount, player.posX, a.posY + a.bounds[1], player.facing);
                            }
                        }

                    } else if (a.kind == 51) {
                        if (ay < 288) {
                            GameScreen.drawAnimatedBackground(Math.max(ax, 0), ay);
                        }

                        int fx = GameCanvas.roundShift(a.posX);
                        int fy = GameCanvas.roundShift(a.posY);
                        short fw1 = a.data[7];
                        short fh2 = a.data[8];
                        int ofx0 = GameCanvas.roundShift(originX);
                        int ofy0 = GameCanvas.roundShift(baseY);
                        Sprite sp = GameScreen.hudPieces[30];
                        int frame = 1;
                        int stepX = sp.getGlyphFrameWidth(sp.getFrameOffsetX(frame, 0));
                        int stepY = sp.getGlyphFrameHeight(sp.getFrameOffsetX(frame, 0));
                        int band = a.renderer.frame;
                        if (a.data[9] == 0) {
                            sp.setPalette(1);
                        } else {
                            sp.setPalette(0);
                        }

                        // Java's % keeps the sign, so a field starting left of the view begins at
                        // the last grid step before the view edge. With step 10 and offset -25,
                        // max(-25, -5) gives -5, and tiles stay aligned to the field's origin. A
                        // field starting inside the view keeps its own offset, because offset is
                        // never less than offset % step.
                        int startX = Math.max(fx - ofx0, (fx - ofx0) % stepX) + ofx0;
                        int startY = Math.max(fy - ofy0, (fy - ofy0) % stepY) + ofy0;
                        // Painting stops at the 640 by 360 view or at the field's width and
                        // height, whichever comes first.
                        int maxX = Math.min(ofx0 + 640, fx + fw1);
                        int maxY = Math.min(ofy0 + 360, fy + fh2);

                        for (int ty = startY; ty < maxY; ty += stepY) {
                            for (int tx = startX; tx < maxX; tx += stepX) {
                                sp.paintFrameAt(GameCanvas.graphics, 1, band, tx - ofx0, ty - ofy0, 0, 0, 0);
                            }
                        }
                        // The top row is repainted with frame 0 in palette 1, over the first row
                        // of the grid.
                        sp.setPalette(1);
                        for (int tx2 = startX; tx2 < maxX; tx2 += stepX) {
                            sp.paintFrameAt(GameCanvas.graphics, 0, band, tx2 - ofx0, fy - ofy0, 0, 0, 0);
                        }

                    } else if (a.kind == 33) {
                        GameScreen.hudPieces[17].paintFrames(GameCanvas.graphics, a.renderer.sequenceId - 2,
                                a.renderer.frame, ax, ay, a.facing);
                        GameScreen.hudPieces[17].paintFrames(GameCanvas.graphics, a.renderer.sequenceId - 1,
                                a.renderer.frame, ax + (a.data[9] - 1) * a.data[10], ay, a.facing);
                        // The end caps use sequences id-2 and id-1 at segment 0 and segment
                        // data[9]-1. Only the inner segments 1..data[9]-2 use the renderer.
                        for (int step = 1; step < a.data[9] - 1; step++) {
                            a.renderer.setPosition(ax + step * a.data[10], ay);
                            a.renderer.draw();
                        }
                    } else if (a.kind == 53) {

                        short dy = a.data[11];
                        short v2 = a.data[7];
                        short v3 = a.data[8];
                        short[] p1 = lookupData(v2);
                        short[] p2 = lookupData(v3);

                        short[] pData = p1;
                        short pIdx = v2;
                        // The walk follows the link in slot 6 from v2. It stops at v3, at a
                        // non-positive index, or on returning to v2, so a cyclic chain cannot loop
                        // forever.
                        while (pIdx > 0) {
                            short[] nData = lookupData(pData[6]);
                            if (pIdx == v3) {
                                break;
                            }
                            drawDashedLine(
                                    GameCanvas.toFixed(pData[2]),
                                    GameCanvas.toFixed(pData[3] + dy),
                                    GameCanvas.toFixed(nData[2]),
                                    GameCanvas.toFixed(nData[3] + dy));
                            pIdx = pData[6];
                            pData = lookupData(pIdx);
                            if (pIdx == v2) {
                                break;
                            }
                        }

                        if (p1 != null) {
                            a.renderer.setPosition(p1[2] - GameCanvas.roundShift(originX),
                                    p1[3] + dy - GameCanvas.roundShift(baseY));
                            a.renderer.draw();
                        }
                        if (p2 != null) {
                            a.renderer.setPosition(p2[2] - GameCanvas.roundShift(originX),
                                    p2[3] + dy - GameCanvas.roundShift(baseY));
                            a.renderer.draw();
                        }

                    } else if (a.kind == 52) {
                        int[] rotMeta = new int[4];
                        int seqId = a.renderer.sequenceId;
                        int idx2 = seqId << 1;
                        int frameW = GameScreen.frameSizes[idx2];
                        int frameH = GameScreen.frameSizes[idx2 + 1];
                        int[] rotRgb = GameScreen.rotateImage(GameScreen.collisionGrid[seqId], frameW, frameH,
                                frameW / 2, 12, GameCanvas.fullTurn - a.counters2[0], rotMeta);
                        Image rotImg = Image.createRGBImage(rotRgb, rotMeta[2], rotMeta[3], true);
                        // The clip is limited to the rotated image's rectangle and then reset to
                        // the full 640 by 360 canvas. Later drawing relies on that full clip.
                        GameCanvas.graphics.setClip(rotMeta[0] - frameW / 2 + ax, ay - 12 + (rotMeta[1] - 12),
                                rotMeta[2], rotMeta[3]);
                        GameCanvas.graphics.drawImage(rotImg, rotMeta[0] - frameW / 2 + ax, ay - 12 + (rotMeta[1] - 12),
                                Graphics.TOP | Graphics.LEFT);
                        GameCanvas.graphics.setClip(0, 0, 640, 360);
                    } else if (a.kind == 15 || a.kind == 63) {

                        if (a.kind == 15 && (a.data[4] & 32) != 0) {
                            break draw;
                        }
                        // Kinds 15 and 63 must carry an Animation sprite. The frame is drawn twice
                        // at the same spot, first unmirrored in the tinted palette and then
                        // mirrored in palette 0, and it leaves mirrored set to 1.
                        Animation spr = (Animation) a.sprite;
                        spr.setPalette(a.kind == 63 ? 2 : 1);
                        spr.mirrored = 0;
                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();
                        spr.setPalette(0);
                        spr.mirrored = 1;
                        a.renderer.draw();

                        if (a.kind == 63) {
                            if (a.counters2[3] <= 1) {
                                // Palette 1 marks a count of one or less and is reset to 0 right
                                // after the number is drawn.
                                GameScreen.counterFont.setPalette(1);
                            }
                            GameScreen.drawNumber(a.counters2[3], ax, ay, 1, 3);
                            GameScreen.counterFont.setPalette(0);
                        }

                    } else {
                        if (a.kind == 69) {
                            Actor target = null;
                            int maxFrames = 0;
                            // This picks the linked item with the largest data[8]. Ties keep the
                            // earlier slot, and items whose data[8] is not positive are never
                            // chosen.
                            for (int i = 0; i < 4; i++) {
                                Actor cand = findItem(a.data[i + 7], false);
                                if (cand != null && maxFrames < cand.data[8]) {
                                    maxFrames = cand.data[8];
                                    target = cand;
                                }
                            }
                            if (target != null) {
                                drawDashedLine(a.posX, a.posY, target.posX, target.posY);
                            }
                        } else if (a.kind == 10) {
                            a.sprite.setPalette(0);
                            if (a.data[11] == 1) {
                                a.sprite.setPalette(1);
                            } else if (a.data[11] == 9 && a.state == 206) {
                                a.sprite.setPalette(1);
                            }
                            a.sprite.activeMap = a.data[15];
                        } else if (a.kind == 42) {
                            a.sprite.activeMap = -1;
                        } else if (a.kind == 56) {
                            a.sprite.activeMap = 0;
                        } else if (a.kind == 35) {
                            int step = a.counters2[0];
                            for (int i = 0; i < 4; i++) {
                                if (a.data[8 + i] > 0) {
                                    for (int j = 1; j < 4; j++) {
                                        setPolarPoint(GameCanvas.toFixed(a.data[12] * j) / 3, step, a.posX, a.posY);
                                        GameScreen.drawEffect(7, 11, 0, buffer[2], buffer[3], 0);
                                    }
                                }
                                // The angle advances for empty arms too, so the four arms keep
                                // fixed spacing. Each filled arm gets points at one, two and three
                                // thirds of the radius.
                                step += a.counters2[2];
                            }
                        } else if (a.kind == 64) {
                            switch (a.state) {
                                case 2001:
                                    a.drawTrail(a.posX, a.posY, 0, 0, 0, a.data[9]);
                                    break;
                                case 2002:
                                    a.drawTrail(a.posX, a.posY, 1, 0, 0, a.data[9]);
                                    break;
                                case 2003:
                                    a.drawTrail(a.posX, a.posY, 2, 0, 0, a.data[9]);
                                    break;
                                default:
                                    break;
                            }
                            if (a.data[9] == 1) {
                                a.sprite.setPalette(1);
                            } else {
                                a.sprite.setPalette(0);
                            }

                        } else if (a.kind == 66) {
                            if (a.state == 2000 || a.state == 2003) {
                                int ang = GameCanvas.angleOf(a.velX, a.velY);
                                // Bit 1 of depth is set for the lower half-turn of angles. Bit 0
                                // is set for the second and third quadrants. Together they select
                                // the direction used below.
                                if (ang < 0 || ang > GameCanvas.halfTurn) {
                                    a.renderer.depth |= 2;
                                } else {
                                    a.renderer.depth &= ~2;
                                }
                                if ((ang >= 0 && ang < GameCanvas.quarterTurn) || (ang >= GameCanvas.threeQuarterTurn && ang < GameCanvas.fullTurn)) {
                                    a.renderer.depth &= ~1;
                                } else {
                                    a.renderer.depth |= 1;
                                }
                                int dir = a.renderer.depth & 3;
                                // For each quadrant, d becomes the angular distance from the
                                // horizontal axis, in 0..quarterTurn. Dir 0 uses ang, dir 1 uses
                                // halfTurn - ang, dir 3 uses ang - halfTurn, and dir 2 uses
                                // fullTurn - ang. For example, 60 degrees past horizontal selects
                                // sequence 4.
                                int d = ang % GameCanvas.quarterTurn;
                                if (dir == 1 || dir == 2) {
                                    d = GameCanvas.quarterTurn - d;
                                }
                                int seq;
                                if (d < GameCanvas.degreesToAngle(15)) {
                                    seq = 2;
                                } else if (d < GameCanvas.degreesToAngle(45)) {
                                    seq = 3;
                                } else if (d < GameCanvas.degreesToAngle(75)) {
                                    seq = 4;
                                } else {
                                    seq = 5;
                                }
                                a.renderer.play(seq, -1);
                            }
                        } else if (a.kind == 61) {
                            if (a.state != 2003) {
                                int x1i = GameCanvas.roundShift(a.posX - originX);
                                int y1i = GameCanvas.roundShift(a.posY - baseY);
                                short dx = a.data[7];
                                short dy2 = a.data[8];
                                int cols = dx / 14 + 1;
                                int rows = dy2 / 12 + 1;
                                int col = 1;

                                // Each visible row flips which column parity is skipped, giving a
                                // checkerboard of 14 by 12 cells. Rows and columns off the left or
                                // top are skipped, and the loops stop past the right or bottom
                                // edge.
                                for (int y = 0; y < rows; y++) {
                                    int yi = y * 12 + y1i;
                                    if (yi < 0) {
                                        continue;
                                    }
                                    if (yi > 360) {
                                        break;
                                    }
                                    col = (col == 0) ? 1 : 0;
                                    for (int x = 0; x < cols; x++) {
                                        if (x % 2 == col) {
                                            continue;
                                        }
                                        int xi = x * 14 + x1i;
                                        if (xi < 0) {
                                            continue;
                                        }
                                        if (xi > 640) {
                                            break;
                                        }
                                        // Bit 0 of depth is re-chosen at random for every cell on
                                        // every frame.
                                        if (GameCanvas.nextRandom() % 2 == 0) {
                                            a.renderer.depth |= 1;
                                        } else {
                                            a.renderer.depth &= ~1;
                                        }
                                        a.renderer.setPosition(xi, yi);
                                        a.renderer.draw();
                                    }
                                }
                            }
                        } else if (a.kind == 81) {
                            if (a.state == 2004 || a.state == 2005 || a.state == 2006) {
                                if (a.state == 2004) {
                                    int angle = GameCanvas.degreesToAngle(a.counters2[3]);
                                    int rAngle = a.bounds[2] + (40 << 9);
                                    int h = midpoint(a.bounds);
                                    int dx = a.posX + a.bounds[0] + (a.bounds[2] - a.bounds[0]) / 3;
                                    int dy2 = a.posY + midpoint(a.bounds);
                                    // Flag 1 mirrors the arm to the other side of the bounds.
                                    if (a.hasFlag(1)) {
                                        rAngle = a.bounds[0] - (40 << 9);
                                        dx = a.posX + a.bounds[2] - (a.bounds[2] - a.bounds[0]) / 3;
                                    }

                                    rotatePoint(a.posX + rAngle, a.posY + h, -angle, dx, dy2);
                                    int drawX = GameCanvas.roundShift(buffer[2] - originX);
                                    int drawY = GameCanvas.roundShift(buffer[3] - baseY);

                                    if (GameScreen.hudPieces[2] != null) {
                                        int numFrames = GameScreen.hudPieces[2].getFrameIndexByte(73);
                                        int idx = a.counters2[2] % numFrames;
                                        GameScreen.hudPieces[2].paintFrames(GameCanvas.graphics, 73, idx, drawX, drawY, 0);
                                        // XOR is zero only when the counter equals numFrames, so
                                        // the counter cycles 0..numFrames and then resets. With 4
                                        // frames it runs 0,1,2,3,4,0; at 4 it paints frame 0
                                        // again, because of the modulo above.
                                        int v2 = a.counters2[2] ^ numFrames;
                                        a.counters2[2] = (v2 == 0) ? 0 : a.counters2[2] + 1;
                                    }
                                }

                                int frameSequence = a.renderer.sequenceId;
                                int frameNum = a.renderer.frame;
                                Image img = render(a.sprite, frameSequence, frameNum, a.facing);
                                int[] rect = new int[4];
                                a.sprite.measureBounds(rect, frameSequence, frameNum, 0, 0, a.facing & 3);

                                int w = img.getWidth();
                                int h2 = img.getHeight();
                                // The frame is copied into a square buffer of side max(w, h) so
                                // that rotateImage receives a size by size image.
                                int size = Math.max(w, h2);
                                int[] rgb = new int[size * size];
                                img.getRGB(rgb, 0, w, 0, 0, w, h2);

                                // magenta marks transparent pixels
                                for (int y = 0; y < w; y++) {
                                    for (int x = 0; x < h2; x++) {
                                        if (rgb[x * w + y] == 0xFFFF00FF) {
                                            rgb[x * w + y] = 0;
                                        }
                                    }
                                }

                                int[] meta = new int[4];
                                // The image is centred horizontally on the measured frame and
                                // placed with its bottom at ay. Flag 1 mirrors both the offset and
                                // the angle, so 30 degrees becomes 330.
                                int x1 = (rect[2] + rect[0]) >> 1;
                                int y1 = -h2;
                                if (a.hasFlag(1)) {
                                    x1 = -x1;
                                }

                                int angleDeg = a.counters2[3];
                                int cx = w / 3;
                                int cy = h2 >> 1;
                                if (a.hasFlag(1)) {
                                    angleDeg = 360 - angleDeg;
                                }

                                int[] rotated = GameScreen.rotateImage(rgb, size, size, cx, cy, GameCanvas.degreesToAngle(angleDeg), meta);
                                Image rotImg = Image.createRGBImage(rotated, meta[2], meta[3], true);
                                GameCanvas.graphics.setClip(
                                        ax + x1 + (meta[0] - cx),
                                        ay + y1 + (meta[1] - cy),
                                        meta[2], meta[3]);
                                GameCanvas.graphics.drawImage(rotImg,
                                        ax + x1 + (meta[0] - cx),
                                        ay + y1 + (meta[1] - cy),
                                        Graphics.TOP | Graphics.LEFT);
                                GameCanvas.graphics.setClip(0, 0, 640, 360);
                                // This skips the generic draw, the kind 77 trails, updateTimers
                                // and drawDebug.
                                break draw;
                            }
                        } else if (a.kind != 92) {
                            if (a.hasFlag2(1024) || a.kind == 90) {
                                a.counters2[3]++;
                                // The counter advances every frame, so blink runs 0,0,1,1 over
                                // each four frames.
                                int blink = (a.counters2[3] % 4) > 1 ? 1 : 0;

                                if (a.kind == 72) {
                                    if (a.state == 3002 || a.state == 3004) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }
                                } else if (a.kind == 89) {
                                    a.sprite.setPalette(a.state == 2019 ? blink : 0);
                                    if (alarmed) {
                                        a.sprite.activeMap = 0;
                                    } else {
                                        a.sprite.activeMap = -1;
                                    }
                                } else if (a.kind == 77) {
                                    a.renderer.depth &= ~1;
                                }

                                if (a.kind == 84) {
                                    if (a.state == 3004) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }

                                    if (a.state == 2029 || a.state == 2006 || a.state == 2030 || a.state == 2007) {
                                        // Four copies are drawn at the diagonal offsets
                                        // ±counters2[7]*18. break draw then skips drawing the
                                        // actor at its own spot, as well as the timer and debug
                                        // steps.
                                        int rdx = a.counters2[7] * 18;
                                        int rdy = a.counters2[7] * 18;
                                        a.sprite.setPalette(2);
                                        a.renderer.setPosition(ax + rdx, ay + rdy);
                                        a.renderer.draw();
                                        a.renderer.setPosition(ax + -rdx, ay + rdy);
                                        a.renderer.draw();
                                        a.renderer.setPosition(ax + -rdx, ay + -rdy);
                                        a.renderer.draw();
                                        a.renderer.setPosition(ax + rdx, ay + -rdy);
                                        a.renderer.draw();
                                        a.sprite.setPalette(0);
                                        break draw;
                                    }
                                }

                                if (a.kind == 75) {
                                    if (a.state == 2014) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }
                                }

                                if (a.kind == 77) {
                                    if (a.counters2[11] > 0) {
                                        a.sprite.setPalette(blink);
                                    } else {
                                        a.sprite.setPalette(0);
                                    }
                                }

                                // A positive counters2[13] overrides every palette chosen above.
                                if (a.counters2[13] > 0 && a.hasFlag(32768)) {
                                    a.sprite.setPalette(a.counters2[13]);
                                }

                                if (a.stateFlags == 0 && a.state == 1002) {
                                    int anchorOffset;
                                    int numBits;
                                    if (a.kind == 90) {
                                        int defSeq = defaultSprite.renderer.sequenceId;
                                        int defFrm = defaultSprite.renderer.frame;
                                        int defW = render(defaultSprite.sprite, defSeq, defFrm, defaultSprite.facing).getWidth();

                                        int bseq = a.renderer.sequenceId;
                                        int bframe = a.renderer.frame;
                                        int baseW = render(a.sprite, bseq, bframe, a.facing).getWidth();

                                        // The offset is the width difference between the default
                                        // actor's current frame and this actor's frame.
                                        anchorOffset = defW - baseW;
                                        numBits = 6;
                                    } else {
                                        numBits = a.kind == 89 ? 6 : 3;
                                        anchorOffset = 0;
                                    }

                                    if (lookupStats(a.counters2[2])[0] >= 50) {
                                        if (a.counters2[1] >= 0) {
                                            // The sound plays only when counters2[1] is exactly 0
                                            // and state flag 1 is clear.
                                            if (!a.hasStateFlag(1) && a.counters2[1] == 0) {
                                                GameScreen.playSoundEffect(0, 11);
                                            }
                                            a.drawSpriteEffect(a.posX, a.posY, anchorOffset, numBits);
                                            break draw;
                                        }
                                    } else {
                                        a.counters2[2] = packInt(a.counters2[2], 0, lookupStats(a.counters2[2])[0], 1);
                                        a.sprite.setPalette(blink);
                                    }
                                }
                            } else if (a.kind == 12 && (a.state == 2000 || a.state == 2005) && !GameScreen.autoScroll) {
                                if (a.data[6] >= 57 && a.data[6] <= 61) {
                                    // index of the single set bit in data[8]
                                    int bit;
                                    // data[8] must be positive: the loop ends only when the
                                    // shifted value equals 1. It yields the highest set bit, for
                                    // example 8 gives bit 3, which becomes indicator 19. A value
                                    // of 1 gives bit 0, which maps to indicator -1.
                                    for (bit = 0; a.data[8] >> bit != 1; bit++) {
                                    }
                                    if (bit > 0) {
                                        bit += 16;
                                        GameScreen.setIndicator(bit, true, true);
                                    } else {
                                        GameScreen.setIndicator(-1, true, true);
                                    }
                                } else if (a.data[6] == 55 || a.data[6] == 62 || a.data[6] == 56) {
                                    GameScreen.setIndicator(-1, false, false);
                                }
                            }
                        }

                        a.renderer.setPosition(ax, ay);
                        a.renderer.draw();
                    }

                    if (a.kind == 77) {
                        a.renderer.depth &= ~1;
                        int[] b = a.getRotatedBox();
                        switch (a.state) {
                            case 2013:
                                // A box with b[0] equal to b[2] has no width, and then no trail is
                                // drawn.
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + b[0], a.posY + b[3], 1, 255, 0, 0);
                                    a.drawTrail(a.posX + b[2], a.posY + b[3], 1, -75, 0, 0);
                                }
                                break;
                            case 2018:
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + b[0], a.posY + b[3], 1, 180 - a.counters2[8], 5, 0);
                                }
                                break;
                            case 2019:
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + b[2], a.posY + b[3], 1, a.counters2[8], 5, 0);
                                }
                                break;
                            case 2004:
                                if (b[0] != b[2]) {
                                    a.drawTrail(a.posX + midpointX(b), a.posY + midpoint(b), 1, 0, 0, 1);
                                }
                                break;
                        }
                        if (a.hasFlag(32768)) {
                            switch (a.renderer.sequenceId) {
                                case 2:
                                    if (b[0] != b[2]) {
                                        a.drawTrail(a.posX + midpointX(b), a.posY + midpoint(b), 1, 0, 0, 1);
                                    }
                                    break;
                            }
                        }
                    }

                    // updateTimers and drawDebug run only when no break draw was taken above.
                    updateTimers(a.id);
                    a.drawDebug();
                }
            }

            // The animation advances once per actor per frame here, after drawing. The frame drawn
            // this call is therefore the one chosen during the previous call.
            if (!GameScreen.autoScroll && (a.statusFlags & 256) == 0) {
                if (a.hasFlag2(8)) {
                    // The slope and tile-cost offsets are captured before advance() changes the
                    // frame. They are cleared again below when the frame index moves backwards,
                    // meaning the sequence wrapped or restarted.
                    a.anchorX2 = GameCanvas.toFixed(a.getSlope());
                    a.anchorY2 = GameCanvas.toFixed(a.getTileCost());
                }

                if (a.renderer != null && !a.hasFlag(1 << 18)) {
                    int wasSeq = a.renderer.sequenceId;
                    int wasFrame = a.renderer.frame;

                    // With flag 512 the pre-advance sequence and frame are kept in counters2[12]
                    // and counters2[11].
                    if (a.hasFlag(512)) {
                        a.counters2[12] = wasSeq;
                        a.counters2[11] = wasFrame;
                    }

                    if (a.hasFlag(32768) && a.isCursorIdle()) {
                        a.renderer.play(wasSeq, 1);
                    }

                    a.renderer.advance(GameScreen.retries);
                    a.updateBounds();

                    // A lower frame index after advance means the sequence wrapped, so the
                    // captured offsets no longer apply.
                    if (a.hasFlag2(8) && a.renderer.frame < wasFrame) {
                        a.anchorX2 = 0;
                        a.anchorY2 = 0;
                    }
                }
            }
        }
    }

    /**
     * World positions are converted to screen pixels by subtracting originX or baseY and then
     * applying roundShift.
     */
    int posX,
            posY,
            velX,
            velY;
    int anchorX2,
            anchorY2;
    public int stateFlags,
            state;
    Actor nextActor,
            next;
    int id,
            facing,
            statusFlags;
    int depth2;
    short[] data;
    Sprite sprite;
    MediaMixer renderer;
    Actor link;
    int kind = -1;
    /**
     * counters2 indices up to 13 are read in updateAll2.
     */
    int[] counters2 = new int[15];
    int[] bounds = new int[4];
}
