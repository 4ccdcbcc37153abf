final class Actor {
    public int baseIndex;
    public int stateFlags;
    public int state;
    Actor prev;
    Actor nextActive;
    public int[] attributes;
    static int[] buffer = new int[32];
    int facing;
    short[] data;
    public static int KEY_LEFT_CODE=13;
    int[] bounds = new int[4];
    int[] counters2 = new int[15];
    int lives2 = 3;

    static boolean scrolling;
    static int scrollSpeed;
    static int scrollOffset2;

    static Actor activeHead;

    static int originX;

    static int baseY;

    static int cameraOffsetX;

    static int cameraOffsetY;

    static void updateCamera(int aX, int aY) {
        // Rounding and converting back snaps the camera origin to whole units before any layer is
        // scrolled.
        int anX = GameCanvas.roundShift(aX);
        int aY2 = GameCanvas.roundShift(aY);
        originX = GameCanvas.toFixed(anX);
        baseY = GameCanvas.toFixed(aY2);
        if(scrolling) {
            // The layers use the offset from before this frame's advance. The advance is
            // scaleRound(scrollSpeed, frameRate).
            int anOffset2 = scrollOffset2;
            scrollOffset2 += GameCanvas.scaleRound(scrollSpeed, GameScreen.frameRate);
            anX = GameCanvas.roundShift(anOffset2);
        }
        int aStart = 2;
        for(; aStart < 5; aStart++) {
            // Only layers 2 to 4 whose level data is not -1 are scrolled here. Layer 0 is handled
            // last with the parallax offset.
            if(GameScreen.readLevelData(aStart)!=-1) {
                MediaMixer.setScroll(aStart, anX, aY2);
            }
        }
        // These are layer 2's scrollable range in fixed point, its size minus 640 and 360.
        int aMax123 = GameCanvas.toFixed(MediaMixer.getWidth2(2)-640);
        int aMaxY2 = GameCanvas.toFixed(MediaMixer.getHeight2(2)-360);
        // parallax offset of the back layer relative to layer 2
        int someDelta = (MediaMixer.getWidth2(0)>640)?
            GameCanvas.roundShift(
                    GameCanvas.divRound(aX, 
                        GameCanvas.divRound(aMax123, GameCanvas.toFixed(MediaMixer.getWidth2(0)-640))
                        )):0;
        // The size checks keep the inner divisor non-zero. A back layer no larger than the span
        // gets no parallax.
        int anotherDelta = (MediaMixer.getHeight2(0)>360)?
            GameCanvas.roundShift(
                    GameCanvas.divRound(aY, 
                        GameCanvas.divRound(aMaxY2, GameCanvas.toFixed(MediaMixer.getHeight2(0)-360))
                        )):0;

        cameraOffsetX = someDelta;
        cameraOffsetY = anotherDelta;
        MediaMixer.setScroll(0, anX, aY2);
    }
    private void drawTrail(int aView, int aRelY, int aFacing, int aOffset, int anOffset, int aColorType) {
        if(inView()) {
            int aHeight=7;
            if(kind == 77
                    && aColorType == 1) {
                aHeight=12;
            } else if(kind == 77
                    && aColorType == 0) {
                aHeight=5;
            }
            // There is one slot per width step plus slot 0 for the centre line. Kind 77 uses 13
            // slots for type 1 and 6 for type 0, and every other case uses 8.
            int[] someColors = new int[aHeight+1];
            int aMax6 = 0;
            int someLayer = counters2[2];
            int aMinY = 360 - GameCanvas.roundShift(aRelY - baseY)+4;
            int anotherOffset = 0, aSumY = 0, anAngle2 = aOffset, anAngle3 = anOffset;
            // Without angles the beam is probed on both sides, aHeight units left and right. The
            // shorter hit wins, so the beam stops at the first obstacle under either edge.
            if(aOffset == 0
                    && anOffset == 0) {
                int anotherX = aView - GameCanvas.toFixed(aHeight);
                if(checkTile(
                            anotherX, aRelY,
                            anotherX, 92160+
                            aRelY
                            )) {
                    // After a hit, buffer[3] holds the y the beam is cut to. The +4 matches the
                    // offset in the unblocked length.
                    aMinY = GameCanvas.roundShift(
                            buffer[3]
                            - aRelY)+4;
                }
                anotherX = GameCanvas.toFixed(aHeight)+aView;
                if(checkTile(
                            anotherX, aRelY,
                            anotherX, 
                            92160+
                            aRelY
                            )) {
                    aMinY = Math.min(aMinY,GameCanvas.roundShift(
                                buffer[3]-aRelY)
                            +4);
                } else {
                    aMinY = Math.min(aMinY, 360 - GameCanvas.roundShift(aRelY - baseY)+4);
                }
            } else {
                // In the angled case the doubled length serves as the probe distance along the mid
                // angle between both edges.
                aMinY = aMinY<<1;
                int aSpeed = GameCanvas.toFixed(aMinY); 
                anAngle2 = GameCanvas.degreesToAngle(aOffset);
                anAngle3 = GameCanvas.degreesToAngle(anOffset);
                int anAngle4 = (anAngle3>>1)+anAngle2;
                if(checkTile(
                            aView, aRelY, 
                            aView + GameCanvas.scaleRound(aSpeed, GameCanvas.sine(anAngle4)), 
                            GameCanvas.scaleRound(aSpeed, GameCanvas.cosine(anAngle4)) + aRelY
                            )) {
                    aMinY = 
                        GameCanvas.roundShift(buffer[3]
                                - aRelY)+4;
                }
                if(anAngle2!=0) {
                    // The far end is shifted sideways by length / cot(angle). This runs only for a
                    // non-zero angle, because cot is undefined at 0.
                    anotherOffset=GameCanvas.roundShift(GameCanvas.divRound(GameCanvas.toFixed(aMinY),GameCanvas.cotangent(anAngle2)));
                }
                if(anAngle3!=0) {
                    // aMax6 is half the horizontal spread between the two edge angles and becomes
                    // the extra width used for the fan.
                    aMax6 = Math.abs((GameCanvas.roundShift(GameCanvas.divRound(GameCanvas.toFixed(aMinY),GameCanvas.cotangent(anAngle3+anAngle2)))-anotherOffset))>>1;
                }
            }
            // A beam is drawn only when it has a positive length or is tilted.
            if(aMinY>0 || anAngle2!=0) {
                if(aColorType == 1) {
                    if(kind!=77) {
                        someColors[0] = 0xFFFFFF;
                        someColors[1] = 0xFCEBFF;
                        someColors[2] = 0xFACDFF;
                        someColors[3] = 0xF5ABFF;
                        someColors[4] = 0xF087FF;
                        someColors[5] = 0xEB67FF;
                        someColors[6] = 0xE14EFF;
                        someColors[7] = 0xC947FF;
                    } else {
                        someColors[0] = 0xFFFFFF;
                        someColors[1] = 0xFFFFFF;
                        someColors[2] = 0xFBECFE;
                        someColors[3] = 0xFAE7FD;
                        someColors[4] = 0xF8DFFD;
                        someColors[5] = 0xF6D8FE;
                        someColors[6] = 0xF5CEFD;
                        someColors[7] = 0xF3C3FE;
                        someColors[8] = 0xE99BFD;
                        someColors[9] = 0xE68BFD;
                        someColors[10] = 0xDE58FE;
                        someColors[11] = 0xD629FE;
                        someColors[12] = 0xD008FE;
                    }
                } else {
                    if(kind!=77) {
                        someColors[0] = 0xFFFFFF;
                        someColors[1] = 0xFFFDEB;
                        someColors[2] = 0xFFFCCD;
                        someColors[3] = 0xFFFAAA;
                        someColors[4] = 0xFFF787;
                        someColors[5] = 0xFFF267;
                        someColors[6] = 0xFFEB4F;
                        someColors[7] = 0xFFD347;
                    } else {
                        someColors[0] = 0xFAEFD8;
                        someColors[1] = someColors[0];
                        someColors[2] = someColors[0];
                        someColors[3] = 0xF03E12;
                        someColors[4] = someColors[3];
                        someColors[5] = someColors[3];
                    }
                }
                int aFixedTileOffset = GameCanvas.roundShift(aView-originX)+0;
                int aHalfCellHeight = GameCanvas.roundShift(aRelY - baseY)-4;
                // This clamps the animated width to max(aMax6, aHeight). When aMax6 is 0, the
                // loops below therefore never index someColors past aHeight.
                someLayer=(someLayer>
                        ((aMax6 > aHeight) ? (aMax6) : (aHeight)))
                    ?
                    ((aMax6 > aHeight) ? (aMax6) : (aHeight))
                    :
                    someLayer;
                for(int anIndex=1;anIndex<=someLayer;anIndex++) {
                    int aLeft;
                    int anX2;
                    int aColor;
                    if ( aMax6 == 0 ) {
                        anX2 = aFixedTileOffset - anIndex;
                        aColor = someColors[anIndex];
                    } else if ( anIndex <= aHeight ) {
                        aColor = someColors[anIndex];
                        anX2 = aFixedTileOffset;
                    } else {
                        aColor = someColors[aHeight];
                        anX2 = aFixedTileOffset;
                    }
                    aLeft = anX2+anotherOffset;
                    // Operator precedence makes this aColor | (0xFF000000 & (200 << 24)), which is
                    // aColor | 0xC8000000. Every line is drawn with alpha 200.
                    GameScreen.drawColoredLine(
                            anX2, aHalfCellHeight,
                            aLeft - aSumY, aHalfCellHeight+aMinY,
                            aColor | 0xFF000000 & 200 << 24);
                    // With a spread, each further line moves its far end one more pixel outward.
                    // That fans the beam instead of shifting it.
                    aSumY = aMax6 != 0 ? aSumY+1 : aSumY;
                }
                GameScreen.drawColoredLine(
                        aFixedTileOffset, aHalfCellHeight,
                        aFixedTileOffset + anotherOffset + aSumY, aHalfCellHeight+aMinY,
                        someColors[0] | 0xFF000000 & 200 << 24);
                // The second half starts its fan at 1, so it does not overlap the centre line
                // drawn just above.
                aSumY = aMax6 != 0 ? 1 : 0;
                for(int anIndex=1;anIndex<=someLayer;anIndex++) {
                    int aLeft;
                    int anX2;
                    int aColor;
                    if ( aMax6 == 0 ) {
                        anX2 = aFixedTileOffset + anIndex;
                        aColor = someColors[anIndex];
                    } else if ( anIndex <= aHeight ) {
                        aColor = someColors[anIndex];
                        anX2 = aFixedTileOffset;
                    } else {
                        aColor = someColors[aHeight];
                        anX2 = aFixedTileOffset;
                    }
                    aLeft = anX2+anotherOffset;
                    GameScreen.drawColoredLine(
                            anX2, aHalfCellHeight,
                            aLeft + aSumY, aHalfCellHeight+aMinY,
                            aColor | 0xFF000000 & 200 << 24);
                    aSumY = aMax6 != 0 ? aSumY+1 : aSumY;
                }

                // Mode 1 grows the width by one step per call until it is full, and then animates
                // sequence 28 at the far end. Mode 2 shrinks the width, and mode 0 resets it.
                switch(aFacing) {
                    case 0:
                        counters2[2] = 0;
                        counters2[3] = 0;
                        break;
                    case 1:
                        if(someLayer < (
                                    (aMax6
                                     > aHeight) ?
                                    (aMax6)
                                    : (aHeight))) {
                            counters2[2]++;
                            counters2[3] = 0;
                        } else {
                            int aMax7=GameScreen.hudPieces[3].getFrameIndexByte(28);
                            int anIndex = counters2[3];
                            GameScreen.hudPieces[3].paintSequence(GameCanvas.graphics, 28, anIndex%aMax7, aFixedTileOffset + anotherOffset, aHalfCellHeight+aMinY, 0);
                            // The XOR is non-zero unless anIndex equals aMax7, so the counter runs
                            // 0..aMax7 and then wraps. With aMax7 = 4 it runs 0,1,2,3,4,0 and
                            // draws frames 0,1,2,3,0.
                            counters2[3] = (anIndex^aMax7) != 0 ? anIndex+1 : 0;
                        }
                        break;
                    case 2:
                        if(someLayer>0) {
                            counters2[2]--;
                        }
                        break;
                    default:  
                }
                // trail extent:
                // counters2[0] length
                // counters2[1] half-width
                // counters2[5] x offset of the far end
                counters2[0] = aMinY - 4;
                counters2[1] = counters2[2];
                counters2[5] = anotherOffset;
            }
        }
    }
    int kind = -1;
    private void chooseFrame(int aFrame, boolean aToReset) {
        int aRetVal = 19;
        // This exact flag word forces frame 0 with flags 2 and skips every other lookup.
        if(stateFlags==43646976) {
            setFrame(0,2);
            return;
        }
        // A set top bit marks an explicit frame, and the remaining 31 bits are used as given. The
        // result is never negative, so it can never equal the sentinel.
        if ((0x80000000&aFrame) != 0) {
            aRetVal = (aFrame&0x7FFFFFFF);
        } else if((attributes[baseIndex+6]& 2) == 0) {
            aRetVal = attributes[baseIndex+2];
        } else {
            // -86065491 marks "use the default frame"
            switch(kind) {
                case 1:
                    if(stateFlags==0x0001<<16) {
                        switch(state) {
                            case 0:
                                if(hasFlag(32) 
                                        && !isState(1)
                                  ) {
                                    aRetVal = 16;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            case 1:
                                if(isPushing()) {
                                    aRetVal = 55;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            case 9:
                                if(hasFlag(32) 
                                        && !isState(1)
                                  ) {
                                    if(bulletOn) {
                                        aRetVal = 49;
                                    } else {
                                        aRetVal = 48;
                                    }
                                } else if(bulletOn) {
                                    aRetVal = 21;
                                }
                                break;
                            case 20:
                                if(isPushing()) {
                                    aRetVal = 53;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            case 27:
                                if(hasFlag(32) 
                                        && !isState(1)
                                  ) {
                                    aRetVal = 48;
                                }
                                break;
                            case 41:
                                if(isState(1)) {
                                    aRetVal = 40;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;
                            default:
                                aRetVal = -86065491;
                                break;
                        }
                    } else if(stateFlags==0x0001<<17) {
                        switch(state) {
                            case 9:
                                if(bulletOn) {
                                    aRetVal = 22;
                                } else {
                                    aRetVal = 20;
                                }
                                break;
                            case 218: case 219: case 220:
                                if(isState(1)) {
                                    aRetVal = 40;
                                } else {
                                    aRetVal = -86065491;
                                }
                                break;  
                            default:
                                aRetVal = -86065491;
                                break;
                        }
                    } else {
                        aRetVal = -86065491;
                    }
                    break;
                case 10:
                    if(!(state == 1012
                                && (isState(1)
                                || busy))) {

                        aRetVal = -86065491;
                    }
                    break;
                case 12:
                    if(state == 0 || state == 2004 || state == 2000
                            || state == 2005) {
                        aRetVal = data[6];
                    } else {

                        aRetVal = -86065491;
                    }
                    break;
                case 16:
                    if(aToReset && state == 1000) {
                        // The random base 0..3 is rolled only on a reset while in state 1000.
                        // Other states reuse it, offsetting it by 8, 17 or 4.
                        counters2[0] = randomRange(0, 3);
                    }
                    if( state == 1000 ) {
                        aRetVal = counters2[0] + 0;
                    } else if(state == 1001) {
                        aRetVal = counters2[0] + 8;
                    } else if(lives2 == 1) {
                        aRetVal = counters2[0] + 17;
                    } else {
                        aRetVal = counters2[0] + 4;
                    }
                    break;
                case 18:
                    if((player.testFlag(2048)
                                && data[6] == 20)
                            || data[6] == 23) {
                        if(state == 2000
                                || state == 2002) {
                            aRetVal =
                                data[6]+2;
                        } else {
                            aRetVal =
                                data[6];
                        }
                    } else 
                        if(state == 2000
                                || state == 2002) {
                            aRetVal =
                                data[6]+1;
                        } else {
                            aRetVal =
                                data[6];
                        }
                    break;
                case 6:
                    aRetVal = data[7];
                    break;
                default:
                    aRetVal = -86065491;
                    break;
            }
            // Any kind or state without its own frame falls back to the same default as the
            // bit-2-clear path.
            if( aRetVal == -86065491 ) {
                aRetVal = attributes[baseIndex+2];
            }
        }
        // Only the sentinel skips setFrame. The low 12 bits are the frame and the higher bits are
        // passed on with flags 2 and 1 added. For example, 0x1005 gives frame 5 with flags 0x1003.
        if(aRetVal != -86065491) {
                setFrame(
                        aRetVal&0x0FFF,
                        (aRetVal&~0xFFF)
                        | 2
                        | 1
                        );
        }
    }
    int depth2, id;


    // keeps the active list ordered by depth, then by id
    private static void insertSorted(
            Actor aTimer) {
        Actor aDebugObj = null;
        Actor anInfoList = activeHead;
        // Equal depth and id still advance the walk, so a new actor lands after existing equal
        // entries.
        while(anInfoList != null) {
            if (aTimer.depth2 > anInfoList.depth2
                || ( aTimer.depth2 == anInfoList.depth2
                    && aTimer.id >= anInfoList.id
                   )
               ) {
                aDebugObj = anInfoList;
                anInfoList = aDebugObj.nextActive;
            } else {
                break;
            }
        }
        // The actor's own links are overwritten without being unlinked first, so it must not
        // already be in the list.
        aTimer.prev = aDebugObj;
        aTimer.nextActive = anInfoList;
        if (aDebugObj == null) {
            activeHead = aTimer;
        } 
        else {
            aDebugObj.nextActive = aTimer;
        }

        if (anInfoList != null) {
            anInfoList.prev = aTimer;
        }
    }


    static Actor player;

    Actor link;
    static Actor cloneLink;
    int velocityY;
    int velX;
    int posY;
    int posX;

    private void setFacing(boolean aOn) {
        if(kind == 55) {
            if(aOn) {
                facing &= ~0x0020;
            } else {
                facing |= 0x0020;
            }
            // Bit 0x20 clear means the box is active. data[7..10] hold x, y, width and height,
            // shifted by 8 into the units of bounds.
            if((facing&0x0020) == 0) {
                bounds[0] = data[7]<<8;
                bounds[1] = data[8]<<8;
                bounds[2] = (data[7]
                         +data[9])
                    <<8;
                bounds[3] = (data[8]
                        +data[10])<<8;
            } else {
                bounds[0] =
                bounds[2] =
                bounds[1] =
                bounds[3] = 0;
            }
        } 
    }

    private boolean moveToward(int aSpeed, int anX, int anY) {
        int aDist = approxDistance(posX - anX, posY - anY);
        boolean aRetVal = false;

        // Closer than half of one speed step, the remaining offset is spread over one frameRate
        // and the method reports arrival. With aSpeed 600 it snaps under 10 and halves speed under
        // 20.
        if ( aDist < (aSpeed / (30) / 2) )
        {
            int dX = anX - posX;

            int dY = anY - posY;

            velX = GameCanvas.divRound(dX, GameScreen.frameRate);
            setTilt(GameCanvas.divRound(dY, GameScreen.frameRate));

            aRetVal = true;
        }
        else
        {
            if ( aDist < (aSpeed / (30)) )
            {
                aSpeed /= 2;
            }

            placeAt(aSpeed, anX - posX, anY - posY);
        }
        return aRetVal;
    }

    private boolean overlapsSprite(
            Actor anInfo, int aStartX, int aStartY) {
        // The beam is tested as three parallel segments: the centre and both edges at ± the
        // half-width.
        int anOffset = GameCanvas.toFixed(counters2[1]);
        int anXRelLength = GameCanvas.toFixed(counters2[5])+aStartX;
        int yRelLength = GameCanvas.toFixed(counters2[0])+aStartY;
        int[] aRect = anInfo.offsetRect(
                anInfo.bounds
                );
       boolean aRetBool= clipLine(
                        aStartX, aStartY,
                        anXRelLength,
                        yRelLength,
                        aRect)
                || clipLine(
                    aStartX-anOffset, 
                    aStartY,
                    anXRelLength-anOffset,
                    yRelLength, aRect)
                || 
                clipLine(
                    aStartX+anOffset, 
                    aStartY,
                    anOffset+anXRelLength,
                    yRelLength, 
                    aRect);
       return aRetBool;
    }
    private boolean overlapsRect(int[] anInfo) {
        boolean aFlag=false;
        {
            // A zero-width box, as set by setFacing when bit 0x20 is on, never overlaps.
            if (bounds[2] - bounds[0] != 0) {
                int containingX=-posX;

                int containingY=-posY;
                // anInfo is moved into this actor's frame by subtracting its position. The edges
                // are inclusive.
                if(bounds[2]>=(containingX
                            +anInfo[0])
                        && bounds[0]<=(containingX
                            +anInfo[2])
                        && bounds[3]>=(containingY
                            +anInfo[1])
                        && bounds[1]<=(containingY
                            +anInfo[3])){
                    aFlag = true;
                }
            }
        }
        return aFlag;
    }
    private static int randomRange(
            int aMinInclusive, int aMaxInclusive) {
        // Equal bounds return the minimum without drawing a random number. randomRange(0, 3) takes
        // the seed modulo 4.
        if ( aMinInclusive != aMaxInclusive )
        {
            int aRandomSeed = GameCanvas.nextRandom();

            aRandomSeed = aRandomSeed < 0 ? -aRandomSeed : aRandomSeed;

            aMinInclusive += aRandomSeed % (aMaxInclusive - aMinInclusive + 1);
        }

        return aMinInclusive;
    }


public static boolean bulletOn;
public static boolean busy;
}
