final class Actor {

 public static int activeIndex;
 private static int clock;
 public static int energy;
 public static int fadeOffset;
 public static int healthOffset;
 public static int helpPage;
 public static int scrollY;

 public static int ACTION_LEFT  = 1;
 public static int ACTION_SLIDE = 7;
 public static int defaultSpeed = 9;
 public static int KEY_LEFT_CODE  = 13;
 public static int KEY_RIGHT_CODE = 15;

 public static boolean bulletOn;
 public static boolean hitWallRight;
 public static boolean fireHeld;
 public static boolean debugFirstToggle;
 public static boolean debugSecondToggle;

 static int frameDelay;

 public static Actor indicator;

 static Actor base, anchor;

 static Actor player;

 static int originX, baseY;

 static int[] buffer = new int[32];

 static int[] bufferC = new int[4];

 static Actor[] units;

 static Actor activeHead, activeHead2;

 // =================================================================
 // Per-actor instance fields (one set per Actor in the linked lists)
 // =================================================================

 // Linked-list cursors threading this Actor into activeHead / activeHead2.
 Actor nextActive, prev, nextActor, link;

 int kind = -1;

 int lives2 = 3;

 int[] counters2 = new int[15];

 int[] bounds = new int[4];

 int velX, velY;

 int velocityX, velocityY;

 int animFrame;

 int flagBits;

 public int state;

 short[] data;

 // Octagonal approximation of the length of the vector (dx, dy).
 private static int approxDistance(int dx, int dy) {
   if (dx < 0) dx = -dx;
   if (dy < 0) dy = -dy;
   int min;
   int max;
   if (dx < dy) {
     min = dx;
     max = dy;
   } else {
     min = dy;
     max = dx;
   }
   // The weights are 102/256 of the shorter side plus 246/256 of the longer, so the result stays
   // close to the true length; for dx=3, dy=4 it gives (306+984)>>8 = 5.
   return ((min << 1) + (min << 2) + (min << 5) + (min << 6) + (max << 8) -
     (max << 3) - (max << 1)) >> 8;
 }

 private boolean isFlipped() {return this.hasFlag(0x00000001);}

 int depth2;

 Actor child;

 private boolean hasFlag3(int i1) {
   return ( flagBits & i1) != 0;
 }

 private static int scaleByRate(int i1) {
   return Util.scaleRound(i1,Game.frameRate);
 }

 // Drags the camera target along when (x, y) comes near a screen edge;
 // the returned bits tell which edges were reached.
 private int clampCamera(int x, int y) {

   int mask=0;

   if (x-base.posX<40960) {
    // Min and max only ever push the target toward the edge that was reached, never back from a
    // target that is already further out; here targetX becomes at most x+40960.
    targetX = Math.min(x-40960+81920,
                           targetX);
    mask = mask |  0x00000001;
   }
   if (x-base.posX>122880) {
    targetX = Math.max(x-122880+81920,
                           targetX);
    mask = mask | 0x00000004;
   }
   if (y-base.posY<30720) {
    targetY = Math.min(y-30720+46080,
                           targetY);
    mask = mask |  0x00000002;
   }
   if (y-base.posY>69120) {
    targetY = Math.max(y-69120+46080,
                           targetY);
    mask = mask |  0x00000008;
   }
   // Bit 1 is left, 2 top, 4 right and 8 bottom, and several can be set at once.
   return mask;
 }

 int targetX, targetY;

 private void flipFacing() {
   setFlipped(!hasFlag(0x00000001));
   velX=-velX;
 }

 private void flipDirection() {
   flipFacing();
 }

 private void setRotation(int rot) {
   if (velX!=rot) velX=rot;
 }

 private static boolean isInView(int x, int y) {
   // The window spans 327680 wide and 184320 tall, and it reaches further right and down of the
   // origin than left and up.
   return x>=originX-81920 &&
          x<=originX+245760 &&
          y>=baseY-46080 &&
          y<=baseY+138240;
 }

 private int getTileValue() {

   int seq = renderer.sequenceId;
   int frame = renderer.frame;
   return sprite.getFrameSpan(sprite.getPaletteIndex(seq,frame));
 }

 private void setTilt(int tilt) {
   if (velY!=tilt) velY=tilt;
 }

 private boolean tryApplyTarget(int x1, int flags) {
   if (x1==-1) x1=nextState;
   // The high 16 bits are the first setState argument and the low 16 the second; 0x00020034 gives
   // setState(0x20000, 0x34).
   if (x1!=-1)
     return setState(x1&0xFFFF0000,
                                x1&0x0000FFFF,flags);

   return false;
 }

 Sprite sprite;

 private int getSlope() {

   int x = 0;

   // With no sprite or no current sequence the offset is 0.
   if (sprite == null || renderer.sequenceId == -1) return 0;

   int i = sprite.frameDataStart[renderer.sequenceId]+renderer.frame;

   // A flipped actor has its horizontal frame offset mirrored.
   if (hasFlag(0x00000001)) {

     x = -sprite.getFrameOffsetX(i);

   } else {

     x = sprite.getFrameOffsetX(i);

   }

   return x;
 }

 private static int getCellWeight(int x, int y) {

   // Anything outside the grid counts as 16384, so callers need no bounds check of their own.
   if (x<0 || x>=Game.lastSelection || y<0 ||
           y>=Game.lastKey)
     return 16384;

   // The level data is row-major, so with lastSelection 10 the cell (3,2) is byte 23.
   return (int) Util.byteAt(Game.levelData,
     Game.lastSelection*y+x);
 }

 private void addRotation(int amount) {
   velX += Util.scaleRound(amount,Game.frameRate);
 }

 int id;

 private int getTileCost() {

   if (sprite == null || renderer.sequenceId == -1) return 0;
   int i = sprite.frameDataStart[renderer.sequenceId]+renderer.frame;
   return sprite.getFrameOffsetY(i);
 }

 private void addTilt(int amount) {
   velY += Util.scaleRound(amount,Game.frameRate);
 }

 private boolean isCursorIdle() {
   return renderer == null ?
            true :
            renderer.isDone();
 }

 private void startMode(int i2) {

   if (i2==0x00000001 || i2==0x00000003) {

     player.setState(0x00010000, 400, 0);

   }

   clock = i2;

   Game.isDirty = false;

   Game.isVibrating = true;

   Game.resetSlot(6);

   spawnAt(0x00000100,-1,3,5,0,player.posX-player.bounds[0],
     player.posY);

   spawnAt(0x00000100,-1,6,6,0,posX,posY);

   fadeOffset = 0;

   energy = 100;

 }

 public int stateFlags;

 private void removeFromLists() {

   // Only actors with depth2 up to 10000 are threaded on the activeHead list, while every actor is
   // on the activeHead2 list.
   if (depth2<10001) {
     if (prev != null)
       prev.nextActive = nextActive;
     else
       activeHead = nextActive;
     if (nextActive != null)
       nextActive.prev = prev;
   }

   if (link != null)
     link.nextActor = nextActor;
   else
     activeHead2 = nextActor;
   if (nextActor != null)
     nextActor.link = link;

   Game.cacheTable.remove(new Integer(id));

   child=null;

 }

 private void setItemId(int id) {
   animFrame = id;
   if (animFrame > 0) {
     short[] dt = lookupData(animFrame);
     setPosition(Util.toFixed(
       dt[2]),
       Util.toFixed(dt[3]));
     // For these kinds the item position moves the actor but is not written back into data[2] and
     // data[3].
     if (kind!=18 && kind!=53 && kind!=59
       && kind!=64 && kind!=3) {
       data[2] = dt[2];
       data[3] = dt[3];
     }
   }
 }

 public int nextState;

 int posX, posY;

 private void move() {
   // Flag 16 freezes the position even while a velocity is set.
   if (!hasFlag(16)) {
     posX = posX + velocityX;
     posY = posY + velocityY;
   }
 }

 private void setFlag2(int i1) {
   counters2[0] = counters2[0] | i1;
 }

 private void applyVelocity() {
   offsetBounds(velocityX, velocityY);
 }

 private boolean hasStateFlag(int i1) {
   return ( counters2[0] & i1) != 0;
 }

 private void clearStateFlag(int i1) {
   counters2[0] = counters2[0] & ~i1;
 }

 private int[] getRotatedBox() {

   int[] bb = transformBounds(bufferC,1,-1,-1);

   if (hasFlag(0x00000001)) {
     int x1 = bb[0];
     bb[0] = -bb[2];
     bb[2] = -x1;
   }
   return bb;
 }

 private static int getFirstByte(int i) {

   // The low byte comes back signed, so 0xFF gives -1.
   return toBytes(i)[0];
 }

 private void updateBounds() {

   if (kind!=4 && kind!=19) {

     if (kind != 3) {

       if (kind==51) {
         bounds[0]=0;
         bounds[1]=0;
         bounds[2]=Util.toFixed(data[7]);
         bounds[3]=Util.toFixed(data[8]);
       } else {
         if (kind==61) {
           bounds[0]=0;
           bounds[1]=0;
           bounds[2]=Util.toFixed(data[7]);
           bounds[3]=Util.toFixed(data[8]);
         } else {
           if (kind == 2) {
             bounds[0] = Util.toFixed(data[8]);
             bounds[1] = Util.toFixed(data[9]);
             bounds[2] = Util.toFixed(data[8] + data[10]);
             bounds[3] = Util.toFixed(data[9] + data[11]);
           } else {
             if (kind == 1 && stateFlags == 0xb0000) {
               bounds[0] = -2048;
               bounds[1] = -60*0x80;
               bounds[2] = 2048;
               bounds[3] = 0;
               if (hasFlag(2)) {
                 int y1 = bounds[1];
                 bounds[1] = -bounds[3];
                 bounds[3] = -y1;
               }
             } else if (kind == 7 && state == 2006) {
               transformBounds(bounds, 1, -1, -1);
             } else {
               transformBounds(bounds, 0, -1, -1);
             }
           }
         }
       }

     } else {

       bounds[0] = 0;
       if (animFrame > 0)
         bounds[0] = Util.toFixed(200);
       bounds[1] = 0;
       bounds[2] = 256 * 640;
       bounds[3] = 256 * 360;

     }

   } else {

     bounds[0] = 0;
     bounds[1] = 0;
     bounds[2] = Util.toFixed(data[6]);
     bounds[3] = Util.toFixed(data[7]);

   }

   if (kind == 0 || kind==37) {

     int stepX = kind==37 ? 2 : 0;
     // A grid of n cells with spacing s adds (n-1)*s to the extent, so 4 cells of 10 add 30.
     int x1 = (data[stepX+8]-1) *
       (data[stepX+10]);
     int y1 = (data[stepX+9]-1) *
       (data[stepX+11]);
     bounds[2] = bounds[2] +
       Util.toFixed(x1);
     bounds[3] = bounds[3] +
       Util.toFixed(y1);

   } else {

     if (kind == 33) {
       int w = (data[9]-1)*data[10];
       bounds[2] = bounds[2] + Util.toFixed(w);
     }

   }

   // Flipping mirrors the horizontal extent, so [-10, 30] becomes [-30, 10].
   if (hasFlag(0x00000001)) {
     int x0 = bounds[0];
     bounds[0] = -bounds[2];
     bounds[2] = -x0;
   }

   // This runs after the flip, so path bounds are never mirrored, and it adds a margin of 1 on
   // each side.
   if (kind==52 && data[7]!=-1) {
     int[] pts = Game.pathPoints[data[7]];
     bounds[0]=Math.min(pts[0],pts[2])-1;
     bounds[1]=Math.min(pts[1],pts[3])-1;
     bounds[2]=Math.max(pts[0],pts[2])+1;
     bounds[3]=Math.max(pts[1],pts[3])+1;
   }

   // Velocity is applied last, after every kind and flip has set the box.
   applyVelocity();
 }

 private boolean hasBlockingFlag() {
   return tryAttach(9,false);
 }

 private static byte[] toBytes(int i) {
   // The array is little-endian, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
   return new byte[] {
     (byte)((i & 0x000000ff)),
     (byte)((i & 0x0000ff00) >> 8),
     (byte)((i & 0x00ff0000) >> 16),
     (byte)((i & 0xff000000) >> 24)
   };
 }

 MediaMixer renderer;

 int depth;

 private void spawnEffect(int i2) {

   Actor actor=newItem(6,i2,posX,posY+bounds[1],0,10);
   actor.setFrame(
    Game.tileMap[
     17],
     1);

   actor.depth = 1000;
   unlink(actor);

 }

 private boolean isStunned() {
   return tryAttach(6,true);
 }

 private void handleInput() {

   if (helpPage==5) {

     if (Util.isPressed(ACTION_SLIDE)) {
       setState(0x00020000, 52, 0x20000000);
     }

     if (Util.isPressed(KEY_LEFT_CODE)) debugFirstToggle=!debugFirstToggle;
     if (Util.isPressed(KEY_RIGHT_CODE)) debugSecondToggle=!debugSecondToggle;

     if (Util.isPressed(ACTION_LEFT)) {
       if (anchor!=null) {
         if (anchor.kind==89&&anchor.child!=null)
           anchor.child.setState(0,1002,0);
         anchor.setState(0,1002,0);
       } else {
         if (base.animFrame>0) {
           base.animFrame=-1;
           base.kill(true);
         }
       }
     }

     if (Util.isHeld(2)) {
       helpPage=2;
       Util.resetKeys();
     }

     if (Util.findPressedKey()!=-1&&
       !Util.isHeld(5)&&
       !Util.isHeld(2)) {
       helpPage=0;
       Util.resetKeys();
     }

   } else {

   if (helpPage==2) {

     if (Util.isPressed(ACTION_SLIDE)) bulletOn = !bulletOn;

     if (Util.isPressed(ACTION_LEFT)) {
       bulletOn = false;
       startMode(1);
     }

     if (Util.isPressed(defaultSpeed)) {
       bulletOn = false;
       startMode(2);
     }

     if (Util.isPressed(KEY_LEFT_CODE)) {
       bulletOn = false;
       startMode(3);
     }

     if (Util.isPressed(KEY_RIGHT_CODE)) {
       bulletOn = false;
       startMode(4);
     }

     if (Util.findPressedKey()!=-1) {
       helpPage=0;
       Util.resetKeys();
     }

   } else {

   if (Util.isHeld(5)) {
     helpPage=5;
     Util.resetKeys();
   }

   velX=0;
   setTilt(0);

   int cx = posX, cy = posY;

   if (Util.isHeld(3)) {
     posX-=frameDelay;
   }

   if (Util.isHeld(4)) {
     posX+=frameDelay;
   }

   if (Util.isHeld(1)) {
     posY-=frameDelay;
   }

   if (Util.isHeld(2)) {
     posY+=frameDelay;
   }

   if (Util.isPressed(7)) {
     posX-=256;
   }

   if (Util.isPressed(9)) {
     posX+=256;
   }

   if (Util.isPressed(13)) {
     posX-=3072;
   }

   if (Util.isPressed(15)) {
     posX+=3072;
   }

   if (Util.isPressed(5)) {
     // This snaps posX down to a multiple of 6144 and comes before the clamp to zero.
     posX-=posX%6144;
   }

   if (posX<0) posX=0;
   if (posY<0) posY=0;

   // Speed grows by 64 for each frame of movement and falls back to 4096 as soon as a frame has no
   // movement.
   if (cx==posX&&cy==posY) {
     frameDelay=4096;
   } else {
     frameDelay+=64;
   }

   }
  }
 }

 private boolean applyFlagEffects(int i2) {

   boolean result = false;

   // Bit 2 wins over bit 4, which wins over bit 16, and the result is true only when none of those
   // three is set.
   if ((i2&0x00000002)!=0) {
     kill(false);
   } else {

     if ((i2&0x00000004)!=0)
       kill(true);
     else {

     if ((i2&0x00000010)!=0)
       setFlag(0x00010000);
     else {

     // Bit 8 both sets and clears flag 0x20, so leaving bit 8 off turns that flag off.
     if ((i2&0x00000008)!=0)
       setFlag(0x00000020);
     else
       clearFlag(0x00000020);

     result=true;

     }
    }
  }

  return result;
 }

 private void addFlag(int i1) {
   flagBits = flagBits | i1;
 }

 private boolean isReversedPose() {
   boolean isFlipped = hasFlag(0x00000001);
   // The pose counts as reversed when fireHeld is set while flipped, or hitWallRight is set while
   // not flipped.
   return (fireHeld&&isFlipped)||(hitWallRight&&!isFlipped);
 }

 }
