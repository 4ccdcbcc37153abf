final class Actor {
    public static int cycleIndex;
    public static int stateId;
    public int age;
    public static int subState;
    public static int scrollY;

    static Actor activeHead;
    static Actor auxSpriteA;
    static Actor auxSpriteB;
    static Actor activeHead2;
    static Actor anchor;
    static Actor player;
    static Actor leadSprite;

    int posX;
    int posY;
    int velX;
    int velY;
    int targetX;
    int targetY;
    int velocityX;
    public int baseIndex;
    public int delayTimer;
    int kind = -1;

    public int altIndex;
    public int[] altTable;
    public int stateFlags;
    int id;
    public int state;
    public int auxCode;
    int[] bounds = 
            new int[4];
    int statusFlags;
    int facing;
    public int nextState;
    int depth;
    public int[] attributes;

    short[] data;

    public final boolean setState(int newStateId, int newSubState, int callFlags) {
        stateId = newStateId;
        subState = newSubState;

        // For kind 1 actors, some substates of states 0x10000 to 0x30000 are remapped to fixed
        // substates when isState(1) holds. Substates not listed keep their value.
        if (kind == 1 && Actor.isState(1) &&
                (stateId == 0x10000 || stateId == 0x20000 || stateId == 0x30000)) {
            int remap = -1;
            switch (subState) {
                case 0: case 20:
                    remap = 401;
                    break;
                case 10:
                    remap = 406;
                    break;
                case 201: case 202: case 203:
                    remap = 403;
                    break;
                case 204: case 205: case 206:
                    remap = 404;
                    break;
                case 209:
                    remap = 405;
                    break;
                case 215:
                    remap = 407;
                    break;
                default:
                    break;
            }
            if (remap != -1) {
                subState = remap;
            }
        }

        // If a remap happened, the lookup and everything after it use the remapped pair, not the
        // arguments.
        boolean remapped = stateId != newStateId || subState != newSubState;

        if (remapped) {
            newStateId = stateId;
            newSubState = subState;
        }

        int stateIndex = -1;
        int prevStateFlags = stateFlags;
        int prevState = state;
        // A state id of -65536 means "keep the current stateFlags".
        int resolvedState = newStateId == -65536 ? stateFlags : newStateId;

        // This state and substate sum skips the table lookup. It is handled after the event
        // handlers, and that path returns before the table is indexed.
        if (resolvedState + newSubState == 43778048) {
            stateIndex = -1;
        } else {
            if (attributes != null) {
                // Entry word 0 holds the state key in the high 16 bits and the substate in the low
                // 12 bits. A substate of 65535 matches the first entry with that state key.
                int subKey = newSubState & 4095;
                int stateKey = newStateId == -65536 ? stateFlags : newStateId;
                int count = attributes.length;
                // the state table holds 7 ints per entry
                for (int i = 0; i < count; i += 7) {
                    if ((attributes[i + 0] & 0xFFFF0000) == stateKey) {
                        if (newSubState == 65535) {
                            stateIndex = i;
                        } else if ((attributes[i + 0] & 4095) == subKey) {
                            stateIndex = i;
                        }
                    }
                    if (stateIndex >= 0) break;
                }
            }
            if (stateIndex < 0) {
                // Call flag 0x8000000 suppresses recording the missing state. Without it, the pair
                // is stored and nextState and baseIndex are reset to -1.
                if ((0x8000000 & callFlags) == 0) {
                    new StringBuffer().append("WARNING: Can't find state ").append(newStateId)
                            .append(" sub ").append(newSubState).append(" ClassID ")
                            .append(kind).append("\n");

                    auxCode = stateFlags + state;
                    stateFlags = resolvedState;
                    state = newSubState;

                    nextState = -1;
                    baseIndex = -1;
                }
                return false;
            }
            if (resolvedState == 43646976 && !this.applyFlagEffects(attributes[stateIndex + 2])) {
                return true;
            }
        }

        // flag 524288 guards against re-entering the handlers
        if (!hasFlag(524288)) {
            setFlag(524288);
            if (baseIndex >= 0 && !this.dispatchEvent(resolvedState, newSubState)) {
                clearFlag(524288);
                return false;
            }
            clearFlag(524288);
        }
        if (!hasFlag(524288)) {
            setFlag(524288);
            if (!this.onEvent(resolvedState, newSubState)) {
                clearFlag(524288);
                return false;
            }
            clearFlag(524288);
        }

        if (resolvedState + newSubState == 43778048) {
            this.applyFlagEffects(4);
            return true;
        }

        // auxCode keeps the previous state and substate as one sum.
        auxCode = stateFlags + state;
        stateFlags = resolvedState;
        state = newSubState;

        nextState = attributes[stateIndex + 1];
        baseIndex = stateIndex;

        delayTimer = attributes[baseIndex + 3];
        // A value of -86065491 in any table slot means "no value", so the entry's own setting is
        // kept.
        if (altTable != null)
            if (altTable[altIndex + 1] != -86065491)
                delayTimer = altTable[altIndex + 1];

        // A delay of -10008 marks the shared table entry permanently with 2048. From then on,
        // every entry into this state takes its delay from frameCount.
        if (delayTimer == -10008) {
            attributes[stateIndex + 6] |= 2048;
        }

        if ((attributes[stateIndex + 6] & 2048) != 0) {
            delayTimer = GameCanvas.frameCount;
        }

        this.chooseFrame(callFlags, true);
        int entryFlags = attributes[baseIndex + 6];
        if ((0x40000 & entryFlags) == 0) {
            // Entry flag 0x40000 keeps age running across the state change.
            age = 0;
        }

        int oldVelX = velocityX;
        int oldVelY = velY;

        // Call flags 0x20000000 and 0x10000000 skip the X and Y velocity. Entry flags 0x8000 and
        // 0x10000 add the new value to the old one instead of replacing it.
        if (attributes[stateIndex + 4] != -86065491 && (0x20000000 & callFlags) == 0) {
            velocityX = attributes[stateIndex + 4];
            if (hasFlag(1)) {
                velocityX = -velocityX;
            }
            if ((0x8000 & entryFlags) != 0) {
                velocityX = oldVelX + velocityX;
            }
        }
        if (attributes[stateIndex + 5] != -86065491 && (0x10000000 & callFlags) == 0) {
            setTilt(attributes[stateIndex + 5]);
            if (hasFlag(2048)) {
                velY = -velY;
            }
            if ((0x10000 & entryFlags) != 0) {
                velY = oldVelY + velY;
            }
        }

        if (stateFlags == 43646976 && delayTimer == 0) {
            tryApplyTarget2(-1, 0);
            return true;
        }
        if ((entryFlags & 64) == 0) {
            if (hasFlag(32)) {
                clearFlag(32);
                this.updateBounds();
            }
        } else {
            setFlag(32);
            this.updateBounds();
        }
        if ((entryFlags & 256) != 0) {
            // With entry flag 256, the delay packs a range. For example, 0x0005000A becomes
            // randomRange(5, 10).
            delayTimer = Actor.randomRange(delayTimer >> 16, delayTimer & 0xFFFF);
        }

        if ((0x40000000 & callFlags) != 0) {
            setFlipped(!hasFlag(1));
        }

        // Runs after the new state is stored and receives the previous pair.
        this.handleEvent(prevStateFlags, prevState);

        // This early return skips the flag 128 and flag 8 updates below.
        if (delayTimer == -10007) {
            tryApplyTarget2(-1, 0);
            return true;
        }
        if ((entryFlags & 4096) != 0) {
            clearFlag(128);
        }
        if ((0x100000 & entryFlags) != 0) {
            setFlag(128);
        }
        if ((entryFlags & 8192) != 0) {
            clearFlag(8);
        }
        return true;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    final boolean hasFlag(int bit) {
        return (facing & bit) != 0;
    }

    final void setFlag(int bit) {
        facing |= bit;
    }

    final void clearFlag(int bit) {
        facing &= ~bit;
    }

    public final void updatePosition() {
        // Targets are shifted here and shifted back at the end, so moveToward sees the shifted
        // values. A target assigned as posX + 81920 ends up at posX.
        targetX += 81920;
        targetY += 46080;

        if (leadSprite == null) {
            leadSprite = Actor.player;
        }
        if (leadSprite != null) {
            boolean toLeft = leadSprite.hasFlag(1);
            if (Actor.anchor != null) {
                // When an anchor exists, its side relative to the lead decides the offset
                // direction instead of the lead's flag 1.
                toLeft = Actor.anchor.posX - leadSprite.posX < 0;
            }

            if (leadSprite.stateFlags == 65536) {
                targetY = leadSprite.posY + (leadSprite.hasFlag(2048) ? 10240 : -10240);
                if (leadSprite.state != 49) {
                    targetX = leadSprite.velX != 0 ? leadSprite.posX + (toLeft ? -5120 : 5120) : posX + 81920;
                } else {
                    targetX = leadSprite.posX + (toLeft ? -12800 : 12800);
                    targetY = leadSprite.posY - 20480;
                }
            } else if (leadSprite.stateFlags == 0x70000) {
                targetX = leadSprite.posX;
                targetY = leadSprite.posY;
            } else {
                int newY;
                if (leadSprite.stateFlags == 131072) {
                    targetX = leadSprite.posX + (toLeft ? -5120 : 5120);
                    if (leadSprite.state == 208 || leadSprite.state == 209 || leadSprite.state == 218) {
                        // Before age 580, the Y target stays at this actor's own Y, because the
                        // 46080 is removed at the end.
                        if (leadSprite.age < 580) {
                            newY = posY;
                            newY += 46080;
                        } else {
                            newY = Actor.midpoint(leadSprite.bounds);
                            newY += leadSprite.posY;
                        }
                    } else {
                        newY = posY;
                        newY += 46080;
                    }
                } else if (leadSprite.stateFlags == 589824) {
                    targetX = leadSprite.posX + (toLeft ? -5120 : 5120);
                    newY = posY;
                    newY += 46080;
                } else {
                    targetX = leadSprite.posX + (toLeft ? -5120 : 5120);
                    newY = leadSprite.posY + (leadSprite.hasFlag(2048) ? 10240 : -10240);
                }

                targetY = newY;
            }
            if (leadSprite.state != 49) {
                trackPoint(leadSprite.posX, leadSprite.posY);
            }
        }

        moveToward(auxSpriteA);
        moveToward(auxSpriteB);

        targetX -= 81920;
        targetY -= 46080;
    }
}
