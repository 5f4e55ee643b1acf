/*
 * Implements every game object as one mutable record whose integer type code picks a setup branch
 * in the constructor, a per-tick routine in update() and per-frame tweaks in draw(). Positions and
 * velocities are fixed point with 256 units per pixel. Positions are relative to a parent chain
 * whose offsets drawSprite and updateVisibility add up. The level is read as 8-pixel tiles through
 * MainGameCanvas.getTileAt and getTileAtPixel, and isSolidTile and isBlockingTile classify them.
 * Actors affect each other by scanning MainGameCanvas.objects, comparing getHitBox results with
 * intersects and calling applyHit, and they read and write the canvas's static state (player,
 * hero, sidekick, key masks, ammo, rng) directly. The update code relies on clipFlags, which only
 * updateVisibility computes, and on animation progress, which only drawSprite advances, so both
 * must run for it to see fresh values.
 */
import javax.microedition.lcdui.Graphics;

final class Actor
{
    /**
     * Fixed-point position with 256 units per pixel and 2048 per 8-pixel tile, so posX >> 11 is
     * the tile column. It is relative to parent: drawSprite and updateVisibility add every
     * ancestor's position in pixels.
     */
    int posX;
    int posY;
    /**
     * Velocity per tick in the same fixed point, added to the position by whichever update routine
     * owns the actor.
     */
    int velX;
    int velY;
    /**
     * Kind code. Exact values choose the branch in the constructor, update() and draw(). Single
     * bits are tested as group masks: 0x10000, 0x20000 and 0x40000 decide who is scanned by
     * findTargetDx, projectile hits, stomps and the visibility margins.
     */
    int type;
    /**
     * Bit set shared with the drawing code. 0x1000000 and 0x2000000 mirror the frame, 0x4000000
     * skips drawing and 0x8000000 stops animation advance. 0x10000000 lets animation run while
     * notStarted or moveLocked, 0x20000000 forces clipFlags to 7, and 0x40000000 on a projectile
     * makes it test against the player.
     */
    int flags;
    /**
     * Per-type value; type 18 uses it both as the pickup code for applyPickup and as the animation
     * shown once collected.
     */
    int targetState;
    /**
     * Visibility bits written only by updateVisibility and read through isClipFlagSet. Bit 4 means
     * the box overlaps the 128 by 96 pixel window, bit 1 a wider margin for 0x40000 types, and bit
     * 2 an inset window for 0x10000 types.
     */
    int clipFlags;
    /**
     * State number interpreted by the type's own update routine; the same number means different
     * things for different types.
     */
    int mode;
    /**
     * Movement state bits. Bit 16 means airborne: it is set when ground is lost and cleared on
     * landing. Bit 1 is a pose toggle that picks animState 3 over 0 and changes walking speeds and
     * wall checks. Bit 2 asks draw() for a one-draw hit flash on type 458754. startAttackRun reads
     * bit 4 on the same type.
     */
    int statusFlags;
    /**
     * Multi-purpose counter: hit points for the player and enemies (applyHit subtracts from it),
     * lifetime ticks for type 22 and projectiles, and a cycle or trigger count for other types.
     */
    int timer;
    /**
     * Holds 0, 262144, 32776, 1048576 or 131088; updateOnGround resets it to 0 when no direction
     * key is held.
     */
    int keyGroup;
    /**
     * Source of animTable (two ints per animation: frame count, first frame index), frameData
     * (four bytes per frame: rect entry, ticks per frame, event tick, event value) and frameRects
     * (six ints per rect). getHitBox and drawSprite both handle null.
     */
    SpriteBank sprite;
    /**
     * Current animation. frame counts from 0 within it and frameTick counts draws within a frame;
     * setAnimState resets both only when the animation changes.
     */
    int animState;
    int frame;
    int frameTick;
    int group;
    int[] hitBox;
    /**
     * Enable switch for triggers, doors, zappers, mines and machines; its starting value comes
     * from the constructor's data.
     */
    boolean active = false;
    /**
     * Per-type scratch storage whose length and slot meanings come from the constructor branch.
     * Routines index it directly, so each routine must only run on a type that allocated enough
     * slots; initGrounded allocates 13 because checkCollisions uses params[12].
     */
    int[] params;
    /**
     * Actor whose position this one is relative to. The constructor marks it with hasChild, and
     * placeAt and the type 2293785 drawing read its position without a null test.
     */
    Actor parent;
    short extraX;
    short extraY;
    boolean hasChild = false;
    /**
     * Index in MainGameCanvas.objects, set by registerActor and read by removeObject.
     */
    short slot;
    /**
     * Pool entry that freeActor returns to the free list.
     */
    short poolIndex;
    /**
     * Scratch results of probeClearance, shared by all actors. resolveCollision reads them right
     * after the call, so nothing may call probeClearance in between.
     */
    static int probeStep;
    static int probeDirX;
    static int probeDirY;

    /**
     * Leaves every field at its default, so params, sprite and hitBox start null.
     */
    Actor() {
    }

    /**
     * Sets up type 458754 from args. args[0] and args[1] become the left and right patrol limits
     * in pixels (params[0], params[1]), and args[2] and args[3] the pause lengths params[3] and
     * params[2]. args[4] is the walk speed, args[5] the starting side, args[6] the hit points,
     * args[7] goes to params[11] and args[8] is an upward launch speed. The other parameters are
     * not read here.
     */
    final void initGrounded(int type, int arg, Actor parent, int x, int y, int mode, int flags, int[] args) {
        int steps = 0;
        // Snaps y to the nearest multiple of 16 pixels, then 1 pixel up. Example: 100 px is 25600;
        // adding 2048 gives 27648, the mask floors it to 24576 (96 px), and subtracting 256 leaves
        // 95 px.
        this.posY = (((this.posY + 2048) & -4096) - 256);
        this.params = new int[13];
        this.params[0] = args[0];
        this.params[1] = args[1];
        this.params[3] = args[2];
        this.params[2] = args[3];
        if (args[8] == 0) {
            // With no launch speed the actor is dropped to the floor now. The first isFalling call
            // notices missing ground, and later calls apply gravity until pushUp lands it and it
            // returns false. The cap of 100 calls ends the loop above a bottomless spot.
            while (Actor.isFalling(this) && (++steps < 100)) {
            }
        }
        else {
            // args[8] is in pixels per tick; the negative sign makes it rise, and isFalling later
            // pulls it back down.
            this.velY = -args[8] << 8;
        }
        // Lifts the actor out of any solid tile it was placed or dropped into.
        Actor.pushUp(this);
        // Only the value 3 of the low two bits passes, so one case in four if those bits are
        // uniform.
        if ((MainGameCanvas.rng.nextInt() & 3) > 2) {
            this.statusFlags |= 4;
        }
        {
            // args[4] picks the patrol speed in params[8]. 0 walks 1 px per tick and 1 walks 3 px.
            // 2 gives speed 0, which updatePatrol turns into mode 30 on the first walking leg. 4
            // stands still in mode 1 with animation 10. Any other value leaves the speed at 0.
            switch (args[4]) {
                case 0:
                    this.params[8] = 256;
                    break;
                case 1:
                    this.params[8] = 768;
                    break;
                case 2:
                    this.params[8] = 0;
                    this.setAnimState(0);
                    break;
                case 4:
                    this.params[8] = 0;
                    this.statusFlags |= 1;
                    this.setAnimState(10);
                    this.mode = 1;
                    break;
            }
        }
        // params[6] is updatePatrol's state. draw() lowers the values 6 and 4 by 3 to 3 and 1, the
        // leftward and rightward walking states, so a mirrored spawn walks toward smaller x first.
        if (args[5] != 0) {
            this.flags |= 16777216;
            this.params[6] = 6;
        }
        else {
            this.params[6] = 4;
        }
        // timer is hit points: args[6], or 1 when that is zero, plus 3 when bonusFlags[0] is set.
        // The value 255 gives exactly 1 regardless of the bonus.
        if (args[6] != 0) {
            this.timer = args[6];
        }
        else {
            this.timer = 1;
        }
        if (MainGameCanvas.bonusFlags[0]) {
            this.timer += 3;
        }
        if (args[6] == 255) {
            this.timer = 1;
        }
        this.params[11] = args[7];
        this.params[7] = this.posY;
        // params[10] is the palette draw() uses: 0, 2, 4 or 6 by level number, and one higher for
        // actors with more than 1 hit point. Levels outside 1 to 7 keep 0, or 1.
        if ((MainGameCanvas.levelNumber == 1) || (MainGameCanvas.levelNumber == 4)) {
            this.params[10] = 0;
        }
        else if ((MainGameCanvas.levelNumber == 2) || (MainGameCanvas.levelNumber == 3)) {
            this.params[10] = 2;
        }
        else if ((MainGameCanvas.levelNumber == 5) || (MainGameCanvas.levelNumber == 6)) {
            this.params[10] = 4;
        }
        else if (MainGameCanvas.levelNumber == 7) {
            this.params[10] = 6;
        }
        if (this.timer > 1) {
            this.params[10] += 1;
        }
    }

    /**
     * Sets up type 15 from data. data[0] nonzero makes the shot test against the player. data[1]
     * is the weapon number, kept in params[0] and used as the animation. data[2] and data[3] are
     * the velocity, data[4] the per-tick gravity params[1], data[5] extra flag bits such as the
     * mirror bit, and an optional data[6] makes draw() skip one draw.
     */
    final void initProjectile(int type, int arg, Actor parent, int x, int y, int mode, int spriteIndex, int[] data) {
        this.params = new int[8];
        setAnimState(data[1]);
        this.params[0] = data[1];
        this.velX = data[2];
        this.velY = data[3];
        this.params[1] = data[4];
        this.params[2] = 0;
        this.flags |= 536870912;
        this.flags |= data[5];
        if (data[0] != 0) {
            this.flags |= 1073741824;
        }
        this.params[7] = this.posX;
        if (data.length >= 7) {
            this.params[6] = data[6];
        }
        else {
            this.params[6] = 0;
        }
        // Every live, visible actor with type bit 0x40000 but not 0x200000 (type 458754 qualifies)
        // is put into mode 19 with params[5] cleared, where updateAi counts its sight of the
        // player toward an attack run. Actors at speed 768 or in mode 1 are left alone.
        // registerActor already added this shot to objects, but type 15 lacks bit 0x40000, so the
        // scan skips it.
        for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
            Actor obj = MainGameCanvas.objects[i];
            if (obj != null) {
                if ((obj.type & 0x40000) != 0) {
                    if ((obj.type & 0x200000) == 0) {
                        if (obj.timer > 0) {
                            if (isClipFlagSet(obj, 0)) {
                                if (obj.params[8] != 768) {
                                    if (obj.mode != 1) {
                                        obj.params[5] = 0;
                                        obj.mode = 19;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Spawn x. updateProjectile clamps the hit box to it, so nothing behind the muzzle can be
        // hit.
        this.params[5] = this.posX;
        // Steps back one tick so the first move in updateProjectile lands on the spawn point.
        this.posX -= this.velX;
        this.posY -= this.velY;
        // Lifetime in ticks. Weapon 2 lives 6 ticks; otherwise the shot covers about 128 pixels,
        // e.g. velX 2048 (8 px per tick) gives 128 / 8 = 16 ticks. velX >> 8 floors, so a small
        // negative speed such as -100 gives -1 and 128 ticks, while speeds 0 to 255 get the
        // 15-tick default.
        if (data[1] == 2) {
            this.timer = 6;
        }
        else if (this.velX >> 8 != 0) {
            this.timer = Math.abs(128 / (this.velX >> 8));
        }
        else {
            this.timer = 15;
        }
    }

    /**
     * Builds an actor at pixel position (x, y), loads sprite bank arg, stores spriteIndex in
     * group, registers the actor with MainGameCanvas and then runs the type's setup on data.
     * Because registerActor runs before the setup, setup code that scans objects already sees this
     * actor. Each type reads its own data layout without length checks.
     */
    Actor(int type, int arg, Actor parent, int x, int y, int mode, int spriteIndex, int[] data) {
        keyGroup = 0;
        posX = x << 8;
        posY = y << 8;
        this.type = type;
        // Starts fully visible until updateVisibility recomputes it.
        clipFlags = 7;
        this.mode = mode;
        this.parent = parent;
        sprite = SpriteBank.get(arg);
        hitBox = new int[4];
        this.group = spriteIndex;
        hasChild = false;
        if (parent != null) {
            parent.hasChild = true;
        }
        MainGameCanvas.registerActor(this);
        switch (this.type) {
            default:
                break;
            case 15:
                this.initProjectile(type, arg, parent, x, y, mode, spriteIndex, data);
                break;
            case 458754:
                this.initGrounded(type, arg, parent, x, y, mode, spriteIndex, data);
                break;
            // Timed trigger run by update(). params[0] and params[1] take the raw spawn x and y in
            // pixels, and update() reads them as the tick count to wait and the event to dispatch.
            // params[2] is a dialog number plus one, and a nonzero params[4] makes the trigger
            // rearm instead of removing itself.
            case 1048596:
                params = new int[5];
                params[0] = x;
                params[1] = y;
                params[2] = data[0];
                active = data[2] != 0;
                params[4] = data[3];
                targetState = data[1];
                if (active) {
                    flags |= 536870912;
                }
                timer = 0;
                break;
            // Camera hold run by update(). params[0] is the number of ticks to hold and params[1]
            // an event sent on the first tick. params[2] picks the playerFlags value and, when 1,
            // a re-centre on the player at the end. It starts inactive, so update() does nothing
            // until active is set.
            case 1048597:
                params = new int[3];
                active = false;
                params[0] = data[0];
                params[1] = data[2];
                params[2] = data[3];
                this.targetState = data[1];
                this.timer = 0;
                break;
            // A nonzero params[1] makes updateZapper switch it on and off every 31 ticks, using
            // timer as that cycle counter.
            case 1048599:
                params = new int[3];
                active = true;
                targetState = data[0];
                params[1] = data[1];
                timer = data[2];
                break;
            // Destination in fixed point; updateDoor moves the player there.
            case 1048595:
                params = new int[2];
                params[0] = data[0] << 8;
                params[1] = data[1] << 8;
                targetState = data[2];
                active = data[3] == 0;
                setAnimState(active ? 1 : 0);
                break;
            // The area spans (posX, posY) to (params[0], params[1]) in fixed point. getHitBox uses
            // that corner when sprite is null, and updateArea uses it always. params[5] is the
            // latch against repeat firing. data[6] nonzero starts the area inactive.
            case 1048590:
                params = new int[6];
                params[0] = data[0] << 8;
                params[1] = data[1] << 8;
                params[2] = data[2];
                params[3] = data[3];
                params[4] = data[4];
                active = data[6] == 0;
                params[5] = 0;
                targetState = data[5];
                if (data[7] != 0) {
                    flags |= 536870912;
                }
                break;
            // params[0..2] are the per-frame pauses for updateMachine. params[4] is extra height
            // in pixels added below the box in updateVisibility, and defaults to 48.
            case 1048584:
                params = new int[6];
                params[0] = data[0];
                params[1] = data[1];
                params[2] = data[2];
                params[4] = data[3];
                targetState = data[4];
                active = true;
                if (params[4] == 0) {
                    params[4] = 48;
                }
                params[3] = 0;
                flags |= 134217728;
                setAnimState(0);
                break;
            // updateFlyer adds the offsets params[4] and params[1] to the base position
            // params[2], params[3]. params[6] is an event sent once on death, and timer is hit
            // points.
            case 2293785:
                params = new int[9];
                setAnimState(0);
                flags |= 536870912;
                timer = data[1];
                params[6] = data[2];
                params[2] = posX;
                params[3] = posY;
                params[5] = 30;
                break;
            // Static effect: animation data[0] shown from frame data[1]; draw() hides it while
            // frame is 1, and update() has no branch for type 12.
            case 12:
                params = new int[1];
                setAnimState(data[0]);
                frame = data[1];
                timer = 1;
                targetState = data[3];
                params[0] = data[4];
                break;
            // One-shot effect that update() removes the tick after its animation finishes; data[0]
            // is the animation, data[1] extra flag bits and data[2] the palette.
            case 11:
                params = new int[1];
                params[0] = 0;
                sprite.palette = data[2];
                if (data != null) {
                    setAnimState(data[0]);
                    flags |= data[1];
                }
                break;
            // With data[0] zero the actor becomes type 1048581, starting on frame 1, and update()
            // no longer runs separateActors for it. Otherwise it pushes the player and 0x10000
            // actors out of its box every tick.
            case 1179653:
                timer = 9999;
                setAnimState(0);
                if (data[0] == 0) {
                    frame = 1;
                    this.type = 1048581;
                    active = false;
                }
                else {
                    active = true;
                }
                targetState = data[1];
                break;
            // Short-lived effect. params[0] and params[1] are the base position in fixed point,
            // which update() advances by velX and velY. timer is the lifetime in ticks, and
            // 0x20000000 keeps it marked visible.
            case 22:
                params = new int[2];
                params[0] = posX;
                params[1] = posY;
                setAnimState(data[0]);
                timer = data[1];
                velX = data[2];
                velY = data[3];
                flags |= 536870912;
                break;
            // Guard run by updateGuard. timer is hit points, params[0] the weapon passed to
            // spawnProjectile, and params[4] an event sent once on death. params[5] and params[6]
            // are the x limits in fixed point, params[3] the next mode (4 first), and params[2]
            // the 60-tick countdown to the first decision.
            case 2555908:
                params = new int[9];
                setAnimState(0);
                timer = data[0];
                params[0] = data[1];
                params[4] = data[2];
                params[5] = data[3] << 8;
                params[6] = data[4] << 8;
                params[3] = 4;
                params[2] = 60;
                flags |= 16777216;
                break;
            // Item run by updateItem; targetState holds its pickup code, and the caller's mode
            // (31, 32 or 33) picks its starting stage.
            case 18:
                targetState = data[0];
                setAnimState(0);
                timer = 0;
                break;
            // velX is not motion here: it is the count that updateMine's timer must exceed. A
            // value of 0 makes the trigger active from the start.
            case 6:
                active = (velX = data[0]) == 0;
                if (!active) {
                    flags |= 134217728;
                }
                break;
            // data[1] nonzero mirrors it and data[3] sets the palette; update() has no branch for
            // type 3.
            case 3:
                if (data[1] != 0) {
                    flags |= 16777216;
                }
                setAnimState(0);
                sprite.palette = data[3];
                break;
            // Player-type actor; placeAt and the player routines use these six slots.
            case 1:
                params = new int[6];
                break;
        }
    }

    /**
     * Switches animation and restarts it at frame 0, tick 0. Asking for the current state does
     * nothing, so routines can call it every tick without pinning the animation to its first
     * frame; updateOnGround sets animState to -1 first when it needs a forced restart. States
     * above half the animTable length are ignored.
     */
    final void setAnimState(int state) {
        if (state > sprite.animTable.length / 2) {
            return;
        }
        if (state == animState) {
            return;
        }
        animState = state;
        frame = frameTick = 0;
    }

    /**
     * True on the last tick of the last frame: frame is the final index and frameTick has reached
     * rate - 1, or the frame's rate byte is 0 (a held frame). Example: 3 frames at rate 4 finish
     * at frame 2 with frameTick 3, and the next drawSprite call wraps to frame 0. Only drawSprite
     * moves frames, so this stays false for an actor that is never drawn.
     */
    final boolean isAnimFinished() {
        if (frame != sprite.animTable[animState * 2] - 1) {
            return false;
        }
        if (sprite.frameData[(sprite.animTable[animState * 2 + 1] + frame) * 4 + 1] == 0) {
            return true;
        }
        // rate - 1 is masked to a byte, so a rate stored as a negative byte compares against
        // 0..255.
        if (frameTick != ((sprite.frameData[(sprite.animTable[animState * 2 + 1] + frame) * 4 + 1] - 1) & 0xFF)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the frame's event value (byte 3, masked to 0..255) on the draw tick named by byte 2,
     * and 255 on every other tick; callers read any other value as an event happening now.
     */
    final short getFrameData() {
        if (sprite.frameData[((sprite.animTable[animState * 2 + 1] + frame) * 4) + 2] == 255) {
            return 255;
        }
        if (sprite.frameData[((sprite.animTable[animState * 2 + 1] + frame) * 4) + 2] != frameTick) {
            return 255;
        }
        return (short)(sprite.frameData[((sprite.animTable[animState * 2 + 1] + frame) * 4) + 3] & 0xFF);
    }

    /**
     * Returns [left, top, right, bottom] in fixed point. The array is this actor's own hitBox
     * field and is rewritten on every call. Callers that widen it (checkCollisions, updateMine,
     * updateZapper) change it only until the next call, and two results taken from the same actor
     * are the same array.
     */
    final int[] getHitBox() {
        // Allocated on demand, because actors built with the no-argument constructor start without
        // one.
        if (hitBox == null) {
            hitBox = new int[4];
        }
        if (sprite != null) {
            // Rect entry of the current frame. Each entry spans six ints in frameRects, and the
            // first four act as width, height, and the x and y anchor offsets.
            int rect = sprite.frameData[((sprite.animTable[animState * 2 + 1] + frame) * 4)] & 0xFF;
            int offset = rect * 6 & 0xFFF;
            int x1 = sprite.frameRects[offset + 0] << 8;
            int y1 = sprite.frameRects[offset + 1] << 8;
            int x2 = sprite.frameRects[offset + 2] << 8;
            int y2 = sprite.frameRects[offset + 3] << 8;
            // 0x1000000 and 0x2000000 mirror the frame horizontally and vertically
            if ((flags & 16777216) != 0) {
                // Mirrored, the anchor is measured from the other side. Example: width 16 and
                // anchor 10 give posX - 10 .. posX + 6 normally and posX - 6 .. posX + 10
                // mirrored.
                hitBox[0] = posX + x2 - x1;
                hitBox[2] = posX + x2;
            }
            else {
                hitBox[0] = posX - x2;
                hitBox[2] = posX - x2 + x1;
            }
            if ((flags & 33554432) != 0) {
                hitBox[1] = posY + y2 - y1;
                hitBox[3] = posY + y2;
            }
            else {
                hitBox[1] = posY - y2;
                hitBox[3] = posY - y2 + y1;
            }
            // Type 1048595 gets the width added again, doubling the box toward larger x; type
            // 2293785 extends 21 pixels (5376) downward.
            if (type == 1048595) {
                hitBox[2] += sprite.frameRects[offset] << 8;
            }
            else if (type == 2293785) {
                hitBox[3] += 5376;
            }
        }
        else {
            hitBox[0] = posX;
            hitBox[1] = posY;
            if (type == 1048590) {
                hitBox[2] = params[0];
                hitBox[3] = params[1];
            }
            else {
                hitBox[2] = posX;
                hitBox[3] = posY;
            }
        }
        return hitBox;
    }

    /**
     * Inclusive overlap test on [left, top, right, bottom] boxes, so boxes that only share an edge
     * count as touching; both arrays must use the same units.
     */
    private static final boolean intersects(int[] a, int[] b) {
        if (a[0] > b[2]) {
            return false;
        }
        if (a[2] < b[0]) {
            return false;
        }
        if (a[1] > b[3]) {
            return false;
        }
        if (a[3] < b[1]) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes clipFlags from the hit box, converted to pixels and shifted by the summed parent
     * offsets. All three bits are set when the box overlaps a 128 by 96 pixel window at that
     * origin: box[0] <= 0 after subtracting 128 means the left edge is at most 128. Types with bit
     * 0x40000 also get bit 1 for the window grown by 48 pixels sideways and 16 vertically. Types
     * with bit 0x10000 get bit 2 for the window shrunk by 8 pixels at each side.
     */
    final void updateVisibility() {
        // 0x20000000 forces full visibility for every type except 458754, which is forced only
        // while its mode-30 animation plays.
        if (((flags & 536870912) != 0) && (type != 458754)) {
            clipFlags = 7;
        }
        else if ((type == 458754) && ((mode == 30) && !isAnimFinished())) {
            clipFlags = 7;
        }
        else {
            int px = 0;
            int py = 0;
            Actor p = parent;
            while (p != null) {
                px += p.posX >> 8;
                py += p.posY >> 8;
                p = p.parent;
            }
            // getHitBox returns this actor's own array, so these edits overwrite hitBox in pixel
            // units until the next getHitBox call.
            final int[] box = getHitBox();
            box[0] = px + (box[0] >> 8) - 128;
            box[1] = py + (box[1] >> 8) - 96;
            box[2] = px + (box[2] >> 8);
            box[3] = py + (box[3] >> 8);
            // Type 1048584 counts as 36 pixels wider on each side and params[4] pixels taller
            // below.
            if (type == 1048584) {
                box[0] -= 36;
                box[2] += 36;
                box[3] += params[4];
            }
            clipFlags = 0;
            if ((box[0] <= 0) && (box[2] >= 0) && (box[1] <= 0) && (box[3] >= 0)) {
                clipFlags = 7;
            }
            if (((type & 262144) != 0) && ((box[0] <= 48) && (box[2] >= -48) && (box[1] <= 16) && (box[3] >= -16))) {
                clipFlags |= 1;
            }
            if (((type & 65536) != 0) && ((box[0] <= -8) && (box[2] >= 8) && (box[1] <= 0) && (box[3] >= 0))) {
                clipFlags |= 2;
            }
        }
    }

    /**
     * 1 and 2 test their own bits. Every other value, including the 0 used throughout, tests bit
     * 4, the main window bit.
     */
    static final boolean isClipFlagSet(Actor a, int flag) {
        if (flag == 1) {
            return (a.clipFlags & 1) != 0;
        }
        if (flag == 2) {
            return (a.clipFlags & 2) != 0;
        }
        return (a.clipFlags & 4) != 0;
    }

    /**
     * Resets e as a type 1 actor at fixed-point (x, y), facing as given by right, then lets it
     * fall with updateAirborne until it stands on ground. e must already have at least four params
     * and a parent. When e is the current player, the parent is moved so e appears 96 pixels
     * (right) or 32 pixels across and 80 pixels down from the parent's origin: 24576, 8192 and
     * 20480 divided by 256.
     */
    static final void placeAt(Actor e, int x, int y, boolean right) {
        e.type = 1;
        e.timer = 5;
        e.mode = 0;
        e.statusFlags = 0;
        e.params[2] = -1;
        {
            e.params[0] = (e.params[1] = 0);
        }
        e.setAnimState(0);
        e.velX = (e.velY = 0);
        e.posX = x;
        e.posY = y;
        // Starting reference height for updateAirborne's fall distance; it is rewritten whenever e
        // is on the ground.
        e.params[3] = e.parent.posY;
        e.flags = right ? 0x1000000 : 0;
        e.flags |= 0x20000000;
        // Repeats while updateAirborne reports e in the air; only a grounded call returns false,
        // so e ends resting on ground. velX is 0, so the drop is straight down.
        while (Actor.updateAirborne(e)) {
        }
        if (MainGameCanvas.player == e) {
            e.parent.posX = -e.posX + (right ? 24576 : 8192);
            e.parent.posY = -e.posY + 20480;
        }
    }

    /**
     * True when e is in the main window and the player's isPathClear accepts a line from e's x at
     * height y, in the direction given by e's mirror bit.
     */
    private static final boolean canPlayerReach(Actor e, int y) {
        if (!Actor.isClipFlagSet(e, 0)) {
            return false;
        }
        return MainGameCanvas.player.isPathClear(e.posX, y, (e.flags & 0x1000000) != 0);
    }

    /**
     * Called on the target with the looker's position and mirror bit. The looker's y must lie
     * within this box's vertical span. With facingRight true the looker must be at larger x than
     * this actor, otherwise at smaller x, and under 96 pixels away. Then every 8-pixel tile on row
     * y, from the looker across to box[0] (or box[2]), must be non-solid.
     */
    final boolean isPathClear(int x, int y, boolean facingRight) {
        int[] box = getHitBox();
        if ((box[1] > y) || (box[3] < y)) {
            return false;
        }
        if (!(facingRight && (x > posX)) && !(!facingRight && (x < posX))) {
            return false;
        }
        if (Math.abs(x - posX) >> 8 >= 96) {
            return false;
        }
        // Tiles to scan, rounded up. Example: a looker 20 pixels from that box edge gives (20 + 7)
        // >> 3 = 3 tiles, starting at the looker's own column.
        int cnt = ((facingRight ? x - box[0] : box[2] - x) >> 8) + 7 >> 3;
        int wx = x >> 11;
        int wy = y >> 11;
        int i;
        if (facingRight) {
            for (i = 0; i < cnt; ++i) {
                int tile = MainGameCanvas.getTileAt(wx - i, wy);
                if (Actor.isSolidTile(tile)) {
                    return false;
                }
            }
        }
        else {
            for (i = 0; i < cnt; ++i) {
                int tile = MainGameCanvas.getTileAt(wx + i, wy);
                if (Actor.isSolidTile(tile)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Routes a hit of the given force to the type's damage rule. Types 1 and 458754 always return
     * true, as do types with no case here. The common rule used by 2293785 and 2555908 returns
     * false for force 0 or less and true otherwise. It subtracts only when params[8] is 0 and then
     * sets params[8] to 2, which draw() counts down, so further hits do nothing until two draws
     * later.
     */
    static final boolean applyHit(Actor e, int force) {
        switch (e.type) {
            case 1:
                Actor.takeDamage(e, force);
                return true;
            case 458754:
                Actor.damageSoldier(e, force);
                return true;
            case 2293785:
                break;
            case 2555908:
                if ((force > 0) && (e.mode != 30)) {
                    // In animState 9 the guard still loses hit points under the same params[8]
                    // rule, but keeps its state and reports false.
                    if (e.animState == 9) {
                        if (e.params[8] == 0) {
                            e.timer -= force;
                            e.params[8] = 2;
                        }
                        return false;
                    }
                    // Unless airborne, a hit interrupts the guard into firing mode 4. In every
                    // case the next decision becomes mode 1 one time in four and mode 10
                    // otherwise.
                    if ((e.statusFlags & 16) == 0) {
                        e.setAnimState(3);
                        e.mode = 4;
                    }
                    e.params[3] = (MainGameCanvas.rng.nextInt() & 3) == 0 ? 1 : 10;
                    break;
                }
                return false;
            default:
                return true;
        }
        if (force <= 0) {
            return false;
        }
        if (e.params[8] == 0) {
            e.timer -= force;
            e.params[8] = 2;
        }
        return true;
    }

    /**
     * Hurts a type 1 actor. params[0] is an invulnerability countdown that updateCommon lowers by
     * one per tick. While it is nonzero, hits under 500 are ignored and return true, so only
     * forces of 500 or more, like the mine's 1000, get through. A hit restarts the countdown at 5
     * ticks. Returns false when the hit kills and true otherwise.
     */
    static final boolean takeDamage(Actor e, int force) {
        if ((e.params[0] != 0) && (force < 500)) {
            return true;
        }
        e.params[0] = 5;
        e.timer -= force;
        e.velX = 0;
        MainGameCanvas.hudDrawn = 0;
        MainGameCanvas.playTrack(7);
        final int[] box = e.getHitBox();
        // If e sits more than 4 pixels below its box bottom, it is pulled up to that line, stopped
        // and lifted clear of ground with pushUp.
        if (e.posY > box[3] + 1024) {
            e.posY = box[3] + 1024;
            e.velX = (e.velY = 0);
            Actor.pushUp(e);
            MainGameCanvas.cameraOffsetY = 0;
        }
        if (e.timer <= 0) {
            // With params[2] < 0 (set by placeAt) the actor dies in mode 0, and updateOnGround
            // then moves it to mode 17. Otherwise it enters mode 17 with the animation frozen and
            // params[2] counting forced-fall ticks.
            if (e.params[2] < 0) {
                e.flags &= ~0x8000000;
                e.mode = 0;
            }
            else {
                e.setAnimState(9);
                e.flags |= 0x8000000;
                e.mode = 17;
            }
            return false;
        }
        // A survivor plays animation 9 in mode 11, which updatePlayerState runs until the
        // animation ends.
        e.setAnimState(9);
        e.flags &= ~0x8000000;
        e.mode = 11;
        return true;
    }

    /**
     * Hurts type 458754. A survivor gets the one-draw flash bit 2 and, unless it is in mode 1,
     * animation 5 in mode 11, after which updateAi starts an attack run. A kill adds to
     * objectCounters[1], lowers spawnCount and enters mode 30, where draw() removes the actor once
     * animation 6 ends. 0x20000000 keeps it visible meanwhile.
     */
    private static final void damageSoldier(Actor e, int force) {
        e.flags |= 536870912;
        e.flags &= ~0x8000000;
        e.timer -= force;
        if (e.timer > 0) {
            e.statusFlags |= 2;
            if (e.mode == 1) {
                return;
            }
            e.setAnimState(5);
            e.mode = 11;
        }
        else {
            ++MainGameCanvas.objectCounters[1];
            e.setAnimState(6);
            --MainGameCanvas.spawnCount;
            e.mode = 30;
        }
    }

    /**
     * Called for the player while airborne. Each box is narrowed to 6 px either side of its
     * origin. Only the first overlapping, visible, live 0x40000/0x80000 target is handled, and
     * true means a target was touched. force is passed on to applyHit.
     */
    protected static final boolean checkCollisions(Actor e, int force) {
        if ((e.timer > 0) && (e.animState != 5)) {
            final int[] box = e.getHitBox();
            box[0] = e.posX - 1536;
            box[2] = e.posX + 1536;
            for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
                Actor other = MainGameCanvas.objects[i];
                if ((other != null) && Actor.isClipFlagSet(other, 0) && ((other.type & 786432) != 0)) {
                    // A jumping actor (mode 10) passes through targets in mode 1.
                    if ((e.mode != 10) || (other.mode != 1)) {
                        if (other.timer > 0) {
                            final int[] otherBox = other.getHitBox();
                            otherBox[0] = other.posX - 1536;
                            otherBox[2] = other.posX + 1536;
                            if (Actor.intersects(box, otherBox)) {
                                // Type 2555908 in animState 9 hurts e instead, knocking it 6
                                // pixels per tick away and 7 up. An e that is already airborne is
                                // not hurt, and the call returns false. Otherwise the guard takes
                                // the force.
                                if (other.type == 2555908) {
                                    if (other.animState == 9) {
                                        if ((e.statusFlags & 16) != 0) {
                                            return false;
                                        }
                                        Actor.applyHit(e, 1);
                                        e.velX = ((box[0] > otherBox[0]) ? -6 : 6) << 8;
                                        e.velY = -1792;
                                        return true;
                                    }
                                    Actor.applyHit(other, force);
                                    return true;
                                }
                                else {
                                    // Outside animState 11, each target has a 30-tick cooldown in
                                    // params[12]. It only counts down on ticks when the boxes
                                    // overlap, and while it runs the scan moves on to later
                                    // targets.
                                    if (e.animState != 11) {
                                        if (other.params[12] > 0) {
                                            --other.params[12];
                                            continue;
                                        }
                                        other.params[12] = 30;
                                    }
                                    // When facing the same way as the target, the force is 3
                                    // instead of the given one.
                                    if ((e.animState == 11) && ((e.flags & 16777216) == (other.flags & 16777216))) {
                                        Actor.applyHit(other, 3);
                                    }
                                    else {
                                        Actor.applyHit(other, force);
                                    }
                                    // If the target survives, an e on the ground is stopped and
                                    // put into mode 11. An airborne e at least 16 pixels past the
                                    // target's x deals 3 more. The target is thrown 6 pixels per
                                    // tick away from e and 4 up into mode 26; type 2555908 and
                                    // targets in mode 1 keep their mode.
                                    if (other.timer > 0) {
                                        if ((e.statusFlags & 16) == 0) {
                                            e.velX = 0;
                                            e.setAnimState(0);
                                            e.mode = 11;
                                        }
                                        else if ((e.posX - 4096) >= other.posX) {
                                            Actor.applyHit(other, 3);
                                        }
                                        other.velX = ((box[0] < otherBox[0]) ? 6 : -6) << 8;
                                        other.velY = -1024;
                                        other.flags |= 16;
                                        if ((other.type != 2555908) && (other.mode != 1)) {
                                            other.mode = 26;
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Per-tick behaviour chosen by exact type; types without a case, such as 3 and 12, do nothing
     * here. Several branches remove the actor through MainGameCanvas.removeObject, after which
     * this call does nothing more to it.
     */
    final void update() {
        switch (type) {
            default:
                break;
            case 22:
                if (--timer <= 0) {
                    MainGameCanvas.removeObject(this);
                    return;
                }
                // Motion accumulates in params[0] and params[1], so the jitter of mode 31 (up to 5
                // pixels either way, since the remainder keeps the sign) and the blinking of mode
                // 32 never move the base path.
                posX = (params[0] += velX);
                posY = (params[1] += velY);
                switch (mode) {
                    case 31:
                        posX += MainGameCanvas.rng.nextInt() % 6 << 8;
                        posY += MainGameCanvas.rng.nextInt() % 6 << 8;
                        return;
                    case 32:
                        // Hidden through 0x4000000 on even timer values and shown on odd ones.
                        if ((timer & 1) == 0) {
                            flags |= 67108864;
                            return;
                        }
                        flags &= -67108865;
                        return;
                }
                break;
            case 1:
                // The hero's animState is read before updatePlayerState can change it; if it was
                // 3, pressedKeys is cleared after the update.
                final boolean wasShooting = MainGameCanvas.hero.animState == 3;
                Actor.updatePlayerState(this);
                if (wasShooting) {
                    MainGameCanvas.pressedKeys = 0;
                }
                break;
            case 6:
                Actor.updateMine(this);
                break;
            case 1048584:
                Actor.updateMachine(this);
                break;
            case 1048595:
                Actor.updateDoor(this);
                break;
            case 11:
                // params[0] is set on the tick the animation finishes, and the actor is removed on
                // the next tick, so the last frame stays up for one more tick.
                if (params[0] != 0) {
                    MainGameCanvas.removeObject(this);
                    break;
                }
                if (isAnimFinished()) {
                    params[0] = 1;
                }
                break;
            case 1048590:
                Actor.updateArea(this);
                break;
            case 458754:
                Actor.updateAi(this);
                break;
            case 15:
                Actor.updateProjectile(this);
                break;
            case 18:
                Actor.updateItem(this);
                break;
            case 1048596:
                // Counts only while active, gameState is not 18 and the player has hit points; the
                // event fires on the tick timer reaches params[0]. With params[4] zero the trigger
                // removes itself; otherwise it goes inactive with timer reset until something
                // activates it again.
                if (active && (MainGameCanvas.gameState != 18) && (MainGameCanvas.player.timer > 0) && (++timer >= params[0])) {
                    MainGameCanvas.dispatchEvent(params[1]);
                    if (params[2] > 0) {
                        MainGameCanvas.openDialog(params[2] - 1);
                    }
                    if (params[4] == 0) {
                        MainGameCanvas.removeObject(this);
                        break;
                    }
                    this.active = false;
                    this.timer = 0;
                    break;
                }
                return;
            case 1048597:
                // Each active tick pins cameraTarget to this actor and locks the camera, and
                // playerFlags becomes 0x10000000 unless params[2] is 0. The event goes out on the
                // first tick only, while timer is 0. After params[0] ticks the camera unlocks,
                // re-centres on the player when params[2] is 1, and the actor removes itself.
                if (active && (MainGameCanvas.player.timer > 0)) {
                    MainGameCanvas.cameraTarget[0] = posX;
                    MainGameCanvas.cameraTarget[1] = posY;
                    MainGameCanvas.cameraLocked = true;
                    MainGameCanvas.playerFlags = this.params[2] == 0 ? 0 : 268435456;
                    if ((this.timer == 0) && (this.params[1] != 0)) {
                        MainGameCanvas.dispatchEvent(params[1]);
                    }
                    if (++this.timer < this.params[0]) {
                        return;
                    }
                    if (this.params[2] == 1) {
                        MainGameCanvas.wrapCamera(MainGameCanvas.player.posX, MainGameCanvas.player.posY);
                    }
                    MainGameCanvas.cameraLocked = false;
                    MainGameCanvas.removeObject(this);
                    break;
                }
                return;
            case 1048599:
                Actor.updateZapper(this);
                break;
            case 1179653:
                Actor.separateActors(this);
                break;
            case 2293785:
                Actor.updateFlyer(this);
                break;
            case 2555908:
                Actor.updateGuard(this);
                break;
        }
    }

    /**
     * Returns cur plus one step of a triangle wave. Callers store the result and pass it back as
     * cur, so the stored value is a running sum that traces a smooth bob. The phase is counter &
     * mask over a period of mask + 1, and the sum restarts at 0 whenever the phase is 0. Example
     * with mask 15 and amp 24: phase 2 adds 48, phase 6 adds (8 - 6) * 24 = 48, phase 14 adds (14
     * - 16) * 24 = -48, and the 16 steps sum to 0.
     */
    final int triangleWave(int cur, int counter, int mask, int amp) {
        int top = mask + 1;
        if ((counter & mask) == 0) {
            cur = 0;
        }
        if ((counter & mask) <= top >> 2) {
            return cur + ((counter & mask) * amp);
        }
        if ((counter & mask) <= top * 3 >> 2) {
            return cur + (((top >> 1) - (counter & mask)) * amp);
        }
        return cur + (((counter & mask) - top) * amp);
    }

    /**
     * Runs type 2555908; nothing happens in mode 30 or 17. At zero hit points it sends params[4]
     * once, falls until landed, then enters mode 17 and counts a kill. Alive, it makes a new
     * decision each time the countdown params[2] runs out on the ground. It then carries out its
     * mode, stays within the x limits params[5]..params[6], and shows animation 7 while airborne.
     */
    static final void updateGuard(Actor e) {
        if ((e.mode != 30) && (e.mode != 17)) {
            if (e.timer <= 0) {
                if (e.params[4] != 0) {
                    MainGameCanvas.dispatchEvent(e.params[4]);
                    e.params[4] = 0;
                }
                // isFalling also applies gravity, so each call here moves the dying guard.
                if (Actor.isFalling(e)) {
                    e.setAnimState(5);
                    return;
                }
                e.setAnimState(6);
                ++MainGameCanvas.objectCounters[1];
                e.mode = 17;
                return;
            }
            else {
                // The countdown only runs on ground ticks; isFalling is evaluated first, so a
                // falling guard keeps its count and keeps falling.
                if (!Actor.isFalling(e) && (--e.params[2] < 0)) {
                    // Decision: face the player and set up a walk of 3 pixels per tick for up to
                    // 96 ticks in the mode chosen last time. Mode 4 instead stands and fires for
                    // 10 to 17 ticks, and mode 10 jumps at 6 pixels per tick upward.
                    if (MainGameCanvas.player.posX > e.posX) {
                        e.flags &= -16777217;
                    }
                    else {
                        e.flags |= 16777216;
                    }
                    e.params[2] = 96;
                    e.velX = ((e.flags & 0x1000000) != 0) ? -768 : 768;
                    switch ((e.mode = e.params[3])) {
                        case 1:
                            e.setAnimState(9);
                            break;
                        case 4:
                            e.velX = 0;
                            e.params[2] = 10 + (MainGameCanvas.rng.nextInt() & 7);
                            e.setAnimState(3);
                            break;
                        case 10:
                            e.velY = -1536;
                            e.statusFlags |= 16;
                            e.setAnimState(7);
                            break;
                    }
                    // Picks the mode for the next decision. rng % 6 lies in -5..5 because Java's
                    // remainder keeps the sign, so r lies in -4..6 and its absolute value in 0..6.
                    // Values 0 to 3 select 4, 4 and 5 select 10, and 6 selects 1. Example: a
                    // remainder of -4 gives r = -3, abs 3, mode 4.
                    int r = 1 + MainGameCanvas.rng.nextInt() % 6;
                    r = Math.abs(r);
                    if (r <= 3) {
                        e.params[3] = 4;
                    }
                    else if (r <= 5) {
                        e.params[3] = 10;
                    }
                    else {
                        e.params[3] = 1;
                    }
                }
                switch (e.mode) {
                    case 1:
                        e.posX += e.velX;
                        {
                            // Walking stops at a blocking tile 8 or 9 pixels ahead and 4 pixels
                            // up; params[2] = 0 makes the next ground tick decide again.
                            final int dx = ((e.flags & 0x1000000) != 0) ? -9 : 8;
                            final int tile = MainGameCanvas.getTileAtPixel((e.posX >> 8) + dx, (e.posY >> 8) - 4);
                            if (Actor.isBlockingTile(tile) || (e.velX == 0)) {
                                e.velX = 0;
                                e.params[2] = 0;
                                e.setAnimState(0);
                                e.mode = 0;
                                return;
                            }
                        }
                        // Spawns dust behind the feet on every tick of a frame except its first.
                        if (e.frameTick != 0) {
                            final int[] args = new int[4];
                            args[0] = 3;
                            args[1] = 6;
                            args[2] = 0;
                            args[3] = -1 - ((MainGameCanvas.rng.nextInt() & 3) << 7);
                            new Actor(22, 8, e.parent, (e.posX >> 8) + (((e.flags & 0x1000000) != 0) ? 16 : -16), (e.posY >> 8) - (MainGameCanvas.rng.nextInt() & 3), 30, 3, args);
                        }
                        break;
                    case 4:
                        if (MainGameCanvas.player.posX > e.posX) {
                            e.flags &= -16777217;
                        }
                        else {
                            e.flags |= 16777216;
                        }
                        // Fires on every eighth value of params[2] and restarts the animation each
                        // time; projectile 1 makes the shot test against the player.
                        if ((e.params[2] & 7) == 0) {
                            e.frame = e.frameTick = 0;
                            Actor.spawnProjectile(e, e.params[0], 1, 1024, false);
                        }
                        break;
                    case 10:
                        e.posX += e.velX;
                        break;
                }
            }
            // Leaving the x range undoes the step and stops. params[2] = -10 is below 0 after the
            // next ground decrement, forcing a new decision.
            if ((e.posX < e.params[5]) || (e.posX > e.params[6])) {
                e.posX -= e.velX;
                e.velX = 0;
                e.params[2] = -10;
                e.setAnimState(0);
                e.mode = 0;
            }
            // Airborne shows animation 7; the first grounded tick that still has animation 7
            // clears params[2], so the tick after that decides.
            if ((e.statusFlags & 16) != 0) {
                e.setAnimState(7);
                return;
            }
            if (e.animState == 7) {
                e.params[2] = 0;
                e.setAnimState(0);
                return;
            }
        }
    }

    /**
     * Mode 2 for type 2293785: halves the offsets params[1] and params[4] every tick. Once the
     * tick count params[0] passes 10, it drops the leftover sub-pixel part, stops and returns to
     * mode params[5]. Example: an offset of 4096 is 2 after 11 halvings and masks to 0. A negative
     * offset halves down to -1, which masks to -256, one pixel.
     */
    static final void updateSettle(Actor e) {
        e.params[1] >>= 1;
        e.params[4] >>= 1;
        if (e.params[0] > 10) {
            e.params[1] &= -256;
            e.params[4] &= -256;
            e.velX = (e.velY = 0);
            e.params[0] = 0;
            e.mode = e.params[5];
        }
    }

    /**
     * While the player is within twice this actor's horizontal speed and params[7] drops remain,
     * spends one drop on two type 458754 actors in mode 18: 24 pixels behind and 48 ahead. Their
     * args give patrol limits 0..9999 pixels (64 pixels either side of each spawn on level 2) and
     * pauses of 30 ticks. They also get speed index 0, hit points from a zero args[6], params[11]
     * = 1 and an upward launch of 1 pixel per tick. The second actor starts mirrored, and on level
     * 2 it starts in mode 20.
     */
    static final void dropSoldiers(Actor e) {
        if ((Math.abs(MainGameCanvas.player.posX - e.posX) < (Math.abs(e.velX) << 1)) && (e.params[7] > 0)) {
            e.params[7]--;
            final int[] args = { 0, 9999, 30, 30, 0, 0, 0, 1, 1 };
            if (MainGameCanvas.levelNumber == 2) {
                args[0] = (e.posX >> 8) - 24 - 64;
                args[1] = (e.posX >> 8) - 24 + 64;
            }
            // initGrounded copies what it needs out of args, so the same array can be edited and
            // reused for the second actor.
            new Actor(458754, 22, e.parent, (e.posX >> 8) - 24, e.posY >> 8, 18, 1, args);
            args[5] = 1;
            if (MainGameCanvas.levelNumber == 2) {
                args[0] = (e.posX >> 8) + 48 - 64;
                args[1] = (e.posX >> 8) + 48 + 64;
            }
            final Actor b = new Actor(458754, 22, e.parent, (e.posX >> 8) + 48, e.posY >> 8, 18, 1, args);
            if (MainGameCanvas.levelNumber == 2) {
                b.mode = 20;
            }
            // Pushes the base x forward by three more ticks of travel.
            e.params[2] += e.velX * 3;
        }
    }

    /**
     * Modes 4 and 31 for type 2293785. The actor bobs on a small triangle wave. After 40 ticks its
     * speed grows by 1 pixel per tick every tick, up to 6 pixels per tick, and after 80 ticks it
     * returns to mode params[5]. Positive velX sets the mirror bit and anything else clears it.
     */
    static final void updateFall(Actor e) {
        e.params[1] = e.triangleWave(e.params[1], e.params[0], 15, 24);
        if (e.params[0] > 40) {
            e.velX += 256;
        }
        if (e.params[0] > 80) {
            e.params[0] = 0;
            e.mode = e.params[5];
        }
        e.params[2] += e.velX;
        // The cap is applied after the move, so one tick can still use a speed above it.
        if (e.velX > 1536) {
            e.velX = 1536;
        }
        if (e.velX > 0) {
            e.flags |= 16777216;
            return;
        }
        e.flags &= -16777217;
    }

    /**
     * A 192-tick cycle. Ticks 0..96 move -4 px per tick and ticks 97..191 move +4 px, with a dip
     * starting at ticks 48 and 144. Before ticks 45 and 141, 0x40000000 toggles every tick, so
     * updateFlyer fires on every other tick.
     */
    static final void updateRoam(Actor e) {
        if ((e.params[0] & 3) == 0) {
            int y = e.posY;
            int tile;
            // On every fourth tick, finds the ground under the actor by walking down one pixel at
            // a time, at most 128 pixels, and drops a dust effect there, up to 15 pixels to either
            // side.
            for (int wx = e.posX >> 11, wy = y >> 11, i = 0; (i < 128) && !Actor.isSolidTile(tile = MainGameCanvas.getTileAt(wx, wy)); ++i) {
                y += 256;
                wy = y >> 11;
            }
            int x = (e.posX >> 8) + MainGameCanvas.rng.nextInt() % 16;
            final int sx = (((e.flags & 0x1000000) != 0) ? -1 : 1) * (MainGameCanvas.rng.nextInt() & 3) << 8;
            final int[] args = new int[4];
            args[0] = 3;
            args[1] = 10;
            args[2] = sx;
            args[3] = 0;
            new Actor(22, 8, e.parent, x, y >> 8, 30, 3, args);
        }
        if (e.params[0] <= 96) {
            e.flags &= -16777217;
            e.velX = -1024;
            if (e.params[0] > 48) {
                e.params[1] = -e.triangleWave(-e.params[1], e.params[0] - 48, 31, 160);
            }
            else {
                e.params[1] = 0;
                if (e.params[0] < 45) {
                    e.flags ^= 1073741824;
                }
                else {
                    e.flags &= -1073741825;
                }
            }
        }
        else {
            e.flags |= 16777216;
            e.velX = 1024;
            if (e.params[0] > 144) {
                e.params[1] = -e.triangleWave(-e.params[1], e.params[0] - 144, 31, 160);
            }
            else {
                e.params[1] = 0;
                if (e.params[0] < 141) {
                    e.flags ^= 1073741824;
                }
                else {
                    e.flags &= -1073741825;
                }
            }
            if (e.params[0] > 191) {
                e.params[0] = 0;
            }
        }
        e.params[2] += e.velX;
    }

    /**
     * Mode 35 for type 2293785, entered on death. The actor bobs and speeds up toward larger x by
     * 1 pixel per tick each tick, up to 8. It also rises ever faster: velY -= (-velY >> 1) + 16
     * takes 0 to -16, -40, -76 and so on, capped at -2048 (8 pixels per tick up). Past 100 ticks
     * it sets mode 0.
     */
    static final void updateFlight(Actor e) {
        e.params[1] = e.triangleWave(e.params[1], e.params[0], 15, 24);
        if (e.params[0] > 100) {
            e.posY = -100;
            e.mode = 0;
        }
        e.velX += 256;
        if (e.velX > 2048) {
            e.velX = 2048;
        }
        e.velY -= (-e.velY >> 1) + 16;
        if (e.velY < -2048) {
            e.velY = -2048;
        }
        e.params[2] += e.velX;
        e.params[3] += e.velY;
    }

    /**
     * Runs type 2293785. Its position is rebuilt first from the base params[2], params[3] plus the
     * offsets params[4], params[1], so the sub-mode routines only change the base, the offsets and
     * the velocity. Outside mode 0, params[0] is the tick count those routines read. Smoke then
     * comes out every fourth tick, or every second tick at 3 or fewer hit points, while the actor
     * is inside a 128 by 96 pixel window relative to the camera.
     */
    static final void updateFlyer(Actor e) {
        e.posX = e.params[2] + e.params[4];
        e.posY = e.params[3] + e.params[1];
        if (e.mode != 0) {
            final int mask = (e.timer <= 3) ? 1 : 3;
            if ((e.params[0]++ & mask) == 0) {
                final int sx = (((e.flags & 0x1000000) != 0) ? -1 : 1) * (MainGameCanvas.rng.nextInt() & 3) << 8;
                final int sy = -(MainGameCanvas.rng.nextInt() & 3) << 8;
                final int[] args = new int[4];
                args[0] = 3;
                args[1] = 6;
                args[2] = sx;
                args[3] = sy;
                // The pixel y must lie strictly between -cameraY and 96 - cameraY, and x between
                // -cameraX and 128 - cameraX, with camera values taken in pixels.
                if (MainGameCanvas.cameraY >> 8 > -(e.posY >> 8)) {
                    if ((MainGameCanvas.cameraY >> 8) - 96 < -(e.posY >> 8)) {
                        if (MainGameCanvas.cameraX >> 8 > -(e.posX >> 8)) {
                            if ((MainGameCanvas.cameraX >> 8) - 128 < -(e.posX >> 8)) {
                                new Actor(22, 8, e.parent, (e.posX >> 8) + (((e.flags & 0x1000000) != 0) ? -16 : 16), (e.posY >> 8) - 12, 30, 3, args);
                            }
                        }
                    }
                }
            }
        }
        // At zero hit points it stops firing, switches to flight mode 35, and moves the
        // whole-pixel part of the offsets into the base (& 0xFFFFFF00 drops the sub-pixel bits).
        // It also sends the params[6] event once.
        if (e.timer <= 0) {
            e.flags &= -1073741825;
            e.mode = 35;
            e.params[0] = 0;
            e.params[2] += (e.params[4] & 0xFFFFFF00);
            e.params[3] += (e.params[1] & 0xFFFFFF00);
            e.params[1] = (e.params[4] = 0);
            if (e.params[6] != 0) {
                MainGameCanvas.dispatchEvent(e.params[6]);
                e.params[6] = 0;
            }
        }
        // At 3 or fewer hit points, extra smoke appears every tick up to 15 pixels either side and
        // up to 15 pixels above the position.
        if (e.timer <= 3) {
            final int[] args = new int[4];
            args[0] = 3;
            args[1] = 6;
            args[2] = 0;
            args[3] = -(MainGameCanvas.rng.nextInt() & 3) << 8;
            new Actor(22, 8, e.parent, (e.posX >> 8) + MainGameCanvas.rng.nextInt() % 16, (e.posY >> 8) + MainGameCanvas.rng.nextInt() % 8 - 8, 30, 3, args);
        }
        if (e.mode == 2) {
            Actor.updateSettle(e);
        }
        else if (e.mode == 4) {
            Actor.dropSoldiers(e);
            Actor.updateFall(e);
        }
        else if (e.mode == 31) {
            Actor.updateFall(e);
        }
        else if (e.mode == 32) {
            // Mode 32 swings on a larger, slower wave (period 32, step 160) and toggles firing on
            // each tick the offset exceeds 32 pixels (8192).
            e.params[1] = e.triangleWave(e.params[1], e.params[0], 31, 160);
            if (e.params[1] > 8192) {
                e.flags ^= 1073741824;
            }
        }
        else if (e.mode == 33) {
            Actor.updateRoam(e);
        }
        else if (e.mode == 35) {
            Actor.updateFlight(e);
        }
        else {
            e.params[1] = e.triangleWave(e.params[1], e.params[0], 15, 24);
        }
        // While 0x40000000 is set, a shot goes out on every tick this runs: weapon 4, 22 pixels
        // ahead, falling at 8 pixels per tick and testing against the player. It moves sideways at
        // 8 pixels per tick in mode 33 and 16 otherwise, toward smaller x unless mirrored.
        // initProjectile then gives it 128 / 16 = 8 ticks of life at the higher speed.
        if ((e.flags & 0x40000000) != 0) {
            final int w = -22;
            final int[] args = new int[6];
            args[0] = 1;
            args[1] = 4;
            args[2] = (((e.flags & 0x1000000) == 0) ? -1024 : 1024) << ((e.mode == 33) ? 1 : 2);
            args[3] = 2048;
            args[4] = 0;
            args[5] = 0;
            new Actor(15, 6, e.parent, (e.posX >> 8) + ((((e.flags & 0x1000000) == 0) ? w : -w)), e.posY >> 8, 31, 3, args);
        }
    }

    /**
     * Codes 1..3 set weaponOwned, add 32, 6 or 3 to ammo at that index, and select it. Codes
     * 4..6 only add. Code 7 adds 2 player hit points up to 5, code 8 sets them to 5, and code 9
     * adds a life. Other codes do nothing.
     */
    static final void applyPickup(int code) {
        if (code == 1) {
            MainGameCanvas.weaponOwned[1] = true;
            MainGameCanvas.ammo[1] += 32;
            MainGameCanvas.weaponIndex = 1;
        }
        else if (code == 2) {
            MainGameCanvas.weaponOwned[2] = true;
            MainGameCanvas.ammo[2] += 6;
            MainGameCanvas.weaponIndex = 2;
        }
        else if (code == 3) {
            MainGameCanvas.weaponOwned[3] = true;
            MainGameCanvas.ammo[3] += 3;
            MainGameCanvas.weaponIndex = 3;
        }
        else if (code == 4) {
            MainGameCanvas.ammo[1] += 32;
        }
        else if (code == 5) {
            MainGameCanvas.ammo[2] += 6;
        }
        else if (code == 6) {
            MainGameCanvas.ammo[3] += 3;
        }
        else if (code == 7) {
            MainGameCanvas.player.timer += 2;
            if (MainGameCanvas.player.timer > 5) {
                MainGameCanvas.player.timer = 5;
            }
        }
        else if (code == 8) {
            MainGameCanvas.player.timer = 5;
        }
        else if (code == 9) {
            ++MainGameCanvas.livesLeft;
        }
    }

    /**
     * Mode 31 for type 18. Until it lands, isFalling moves it under gravity. Once landed, a touch
     * by the player, whose box is narrowed to 4 pixels either side of its x, calls playTrack(0),
     * applies the pickup code in targetState and moves to mode 32.
     */
    static final void collectItem(Actor e) {
        if (Actor.isFalling(e)) {
            return;
        }
        final int[] box = e.getHitBox();
        final int[] phit = MainGameCanvas.player.getHitBox();
        phit[0] = MainGameCanvas.player.posX - 1024;
        phit[2] = MainGameCanvas.player.posX + 1024;
        if (Actor.intersects(box, phit)) {
            MainGameCanvas.hudDrawn = 0;
            MainGameCanvas.playTrack(0);
            e.mode = 32;
            Actor.applyPickup(e.targetState);
        }
        e.flags |= 536870912;
    }

    /**
     * Items do nothing while the sidekick is the player. After pickup, mode 32 shows animation
     * targetState and rises 3 pixels per tick for 11 ticks (timer 0 to 10). Mode 33 then waits 10
     * more ticks, during which draw() blinks it, and removes it.
     */
    static final void updateItem(Actor e) {
        if (MainGameCanvas.player == MainGameCanvas.sidekick) {
            return;
        }
        if (e.mode == 31) {
            Actor.collectItem(e);
        }
        else if (e.mode == 32) {
            e.setAnimState(e.targetState);
            e.posY -= 768;
            if (e.timer++ > 9) {
                e.mode = 33;
                e.timer = 0;
            }
        }
        else if ((e.mode == 33) && (e.timer++ > 8)) {
            MainGameCanvas.removeObject(e);
        }
    }

    /**
     * Housekeeping run first every tick for type 1. Outside modes 14, 15 and 9, and unless
     * params[5] has low nibble 6, touching an enemy while velY is nonzero makes e airborne in mode
     * 0 and clears statusFlags bit 1. It then counts params[0] and params[1] down to 0, sets
     * timerPending, kills e once it is far below the map, and cycles the weapon on key 2048 for
     * the hero.
     */
    static final void updateCommon(Actor e) {
        e.flags |= 536870912;
        if (((((e.mode != 14) && (e.mode != 15)) && (e.mode != 9)) && ((e.params[5] & 15) != 6)) && (Actor.checkCollisions(e, 0) && (e.velY != 0))) {
            e.statusFlags |= 16;
            e.statusFlags &= -2;
            e.mode = 0;
        }
        e.params[1]--;
        if (e.params[1] < 0) {
            e.params[1] = 0;
        }
        e.params[0]--;
        if (e.params[0] < 0) {
            e.params[0] = 0;
        }
        MainGameCanvas.timerPending = true;
        // mapHeight counts 16-pixel rows, matching posY >> 12. Example: with mapHeight 20, e dies
        // once it reaches row 23, 368 pixels.
        if ((e.mode != 17) && ((e.posY >> 12) - 3 >= MainGameCanvas.mapHeight)) {
            e.timer = 0;
            e.setAnimState(10);
            e.mode = 17;
        }
        if ((e == MainGameCanvas.hero) && ((MainGameCanvas.pressedKeys & 2048) != 0)) {
            e.cycleWeapon(1);
        }
    }

    /**
     * Per-tick state machine for type 1, run after updateCommon. params[5] zero means the actor is
     * steered by keys; nonzero values are behaviour codes handled by updateStanding, and they skip
     * the key-driven jump and climbing updates.
     */
    static final void updatePlayerState(Actor e) {
        Actor.updateCommon(e);
        if (e.mode == 0) {
            if (e.params[5] == 0) {
                Actor.updateOnGround(e);
            }
            else {
                Actor.updateStanding(e);
            }
        }
        else if (e.mode == 2) {
            Actor.updateMove(e);
        }
        else if (e.mode == 4) {
            Actor.fireWeapon(e);
        }
        else if (e.mode == 9) {
            MainGameCanvas.cameraOffsetY = 4096;
            if (e.isAnimFinished()) {
                // Mode 9 ends when its animation finishes. e moves about a tile forward (12 pixels
                // toward smaller x when mirrored, 9 toward larger otherwise), centres on its
                // 8-pixel column and rises 32 pixels. It stands upright, or takes the bit 1 pose
                // when the tile two rows above is solid or off the map (-1).
                e.posX += (((e.flags & 0x1000000) != 0) ? -3072 : 2304);
                e.posX &= -2048;
                e.posX += 1024;
                e.posY -= 8192;
                final int tile = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) - 2);
                if (tile != -1 && !Actor.isSolidTile(tile)) {
                    e.setAnimState(0);
                }
                else {
                    e.statusFlags |= 1;
                    e.setAnimState(3);
                }
                e.mode = 0;
            }
        }
        else if (e.mode == 10) {
            if (e.params[5] == 0) {
                Actor.updateJump(e);
            }
        }
        else if (e.mode == 11) {
            // params[4] counts ticks spent in animState 16; updateDoor acts once it passes
            // 2.
            if (e.animState == 16) {
                ++e.params[4];
                return;
            }
            Actor.updateAirborne(e);
            if (e.isAnimFinished()) {
                e.mode = 0;
            }
        }
        else if (e.mode == 14) {
            if (e.params[5] == 0) {
                Actor.updateLadder(e);
            }
        }
        else if (e.mode == 15) {
            if (e.isAnimFinished()) {
                // Mode 15 finishes by moving 28 pixels down into climbing mode 14 with animation
                // 13 frozen; updateLadder steps those frames by hand.
                e.posY += 7168;
                e.setAnimState(13);
                e.flags |= 0x8000000;
                e.mode = 14;
            }
        }
        else if (e.mode == 17) {
            // Mode 17 first runs params[2] ticks of forced fall; updateMine sets it to 100.
            // Landing or dropping below the map ends that early and leaves params[2] at -1. After
            // that, handleDeath is called every tick with motion stopped, and a negative params[2]
            // also unfreezes the animation.
            if (e.params[2] > 0) {
                --e.params[2];
                e.statusFlags |= 16;
                Actor.updateAirborne(e);
                // Landing shows up as statusFlags bit 16 being cleared, which updateAirborne does
                // when pushUp lifts e onto ground.
                if (((e.statusFlags & 16) == 0) || ((e.posY >> 12) - 3 > MainGameCanvas.mapHeight)) {
                    e.params[2] = -1;
                    e.setAnimState(10);
                    return;
                }
                return;
            }
            else if (e.params[2] < 0) {
                e.flags &= -134217729;
            }
            MainGameCanvas.handleDeath();
            e.velX = (e.velY = 0);
        }
    }

    /**
     * Looks for a ledge corner at tile (wx, wy) in the facing direction; with the mirror bit set
     * it looks toward smaller x. True when this tile blocks while the tile behind it and the one
     * above it are open. Also true when the next tile ahead blocks while this tile and the one
     * above the next are open; then posX moves one tile (8 pixels) ahead so callers align on it. A
     * 254 or 255 tile behind rules out any corner.
     */
    private static final boolean checkWallAhead(Actor e, int wx, int wy) {
        final int t = MainGameCanvas.getTileAt(wx, wy);
        final int tA = MainGameCanvas.getTileAt(wx - 1, wy);
        final int tB = MainGameCanvas.getTileAt(wx + 1, wy);
        final int tC = MainGameCanvas.getTileAt(wx, wy - 1);
        if ((e.flags & 0x1000000) != 0) {
            if ((tB == 254) || (tB == 255)) {
                return false;
            }
            if (Actor.isBlockingTile(t) && (!Actor.isBlockingTile(tB) && !Actor.isBlockingTile(tC))) {
                return true;
            }
            final int tD = MainGameCanvas.getTileAt(wx - 1, wy - 1);
            if (Actor.isBlockingTile(tA) && (!Actor.isBlockingTile(t) && !Actor.isBlockingTile(tD))) {
                e.posX -= 2048;
                return true;
            }
        }
        else {
            if ((tA == 254) || (tA == 255)) {
                return false;
            }
            if (Actor.isBlockingTile(t) && (!Actor.isBlockingTile(tA) && !Actor.isBlockingTile(tC))) {
                return true;
            }
            final int tD = MainGameCanvas.getTileAt(wx + 1, wy - 1);
            if (Actor.isBlockingTile(tB) && (!Actor.isBlockingTile(t) && !Actor.isBlockingTile(tD))) {
                e.posX += 2048;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves e one tick and reports whether it is in the air. On the ground (bit 16 clear) it steps
     * by velX and records the ground y in params[3]. If neither point 1 pixel below x - 1 and x is
     * solid it starts a fall; otherwise it stays grounded and returns false. In the air it applies
     * gravity, lands through pushUp, steers sideways, tries to catch ledges and checks stomps,
     * returning true every time, including on the landing tick.
     */
    private static final boolean updateAirborne(Actor e) {
        if ((e.statusFlags & 16) == 0) {
            e.posX += e.velX;
            // The height the next fall is measured from.
            e.params[3] = e.posY;
            final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) - 1, (e.posY >> 8) + 1);
            final int tB = MainGameCanvas.getTileAtPixel(e.posX >> 8, (e.posY >> 8) + 1);
            if (!Actor.isSolidTile(tA) && !Actor.isSolidTile(tB)) {
                e.statusFlags |= 16;
                e.statusFlags &= -2;
                e.setAnimState(8);
                return true;
            }
            // A grounded mode 11 ends once its animation is over or e shows animation 8.
            if ((e.mode == 11) && ((e.animState == 8) || e.isAnimFinished())) {
                e.mode = 0;
            }
            Actor.pushUp(e);
            return false;
        }
        else {
            // Gravity of 3 pixels per tick per tick, up to 15 pixels per tick.
            e.velY += 768;
            if (e.velY > 3840) {
                e.velY = 3840;
            }
            e.posY += e.velY;
            // Faster than 8 pixels per tick, if the points 8 pixels above the feet are already
            // solid, e is pulled back up 7 pixels before pushUp resolves the landing.
            if (e.velY > 2048) {
                final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) - 1, (e.posY >> 8) - 8);
                final int tB = MainGameCanvas.getTileAtPixel(e.posX >> 8, (e.posY >> 8) - 8);
                if (Actor.isSolidTile(tA) || Actor.isSolidTile(tB)) {
                    e.posY -= 1792;
                }
            }
            // pushUp returns the pixels lifted, so a positive value means e reached ground this
            // tick. A params[3] of -1, set further down after a stomp, turns the landing into
            // animation 12 in mode 11.
            if (Actor.pushUp(e) > 0) {
                e.velY = 0;
                if ((e.statusFlags & 16) != 0) {
                    e.statusFlags &= -17;
                    e.flags &= -134217729;
                    if (e.params[3] == -1) {
                        e.setAnimState(12);
                        e.mode = 11;
                    }
                    return true;
                }
            }
            // Sideways motion only happens above the bottom of the map; mapHeight * 16 converts
            // rows to pixels.
            if ((e.velX != 0) && (e.posY >> 8 < MainGameCanvas.mapHeight * 16)) {
                e.posX += e.velX;
                // The wall sample sits 7 pixels ahead on the facing side, while each push-back
                // step goes 1 pixel against velX.
                int edge = ((e.flags & 0x1000000) != 0) ? -7 : 7;
                final int edgeStep = (e.velX > 0) ? -256 : 256;
                int wy;
                wy = e.posY >> 11;
                // push back out of a wall hit while moving sideways
                while (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 8) + edge >> 3, wy))) {
                    e.posX += edgeStep;
                    e.velX = 0;
                }
            }
            // Ledge catch, tried within the first 80 pixels of a fall and before frame 4. e is
            // moved half a tile forward, snapped to the grid, and checkWallAhead tests two and one
            // rows above the feet. With no corner the old position comes back. With one, e stands
            // in mode 0 offset from the corner, 8 pixels higher when only the upper row matched,
            // and the fall reference resets.
            if ((e.posY - e.params[3] < 20480) && (e.frame < 4)) {
                final int ox = e.posX;
                final int oy = e.posY;
                e.posX += (((e.flags & 0x1000000) != 0) ? -1024 : 1024);
                e.posX &= -2048;
                e.posY &= -2048;
                e.posY -= 256;
                final boolean onLevel0 = Actor.checkWallAhead(e, e.posX >> 11, (e.posY >> 11) - 2);
                final boolean onLevel1 = Actor.checkWallAhead(e, e.posX >> 11, (e.posY >> 11) - 1);
                if (!onLevel0 && !onLevel1) {
                    e.posX = ox;
                    e.posY = oy;
                }
                else {
                    if (!onLevel1) {
                        e.posY -= 2048;
                    }
                    e.setAnimState(8);
                    e.mode = 0;
                    e.posX += (((e.flags & 0x1000000) != 0) ? 3328 : -1280);
                    e.posY += 4096;
                    e.params[3] = e.posY;
                }
            }
            // After falling 16 pixels or more, touching an enemy counts as a stomp with force -1,
            // and params[3] = -1 marks it for the landing branch above.
            if (e.posY - e.params[3] >= 4096) {
                final boolean hit = Actor.checkCollisions(e, -1);
                if (hit) {
                    e.params[3] = -1;
                }
            }
            return true;
        }
    }

    static final boolean tryGrabLedge(Actor e) {
        int t = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) - 2);
        // Acts when a key in 20480 is down and the tile two rows above is not solid, or when
        // statusFlags bit 1 is clear and a key in 8194 is down. Otherwise it returns false and the
        // caller goes on.
        if (((MainGameCanvas.pressedKeys & 20480) != 0 && !Actor.isSolidTile(t)) || ((e.statusFlags & 0x1) == 0 && (MainGameCanvas.pressedKeys & 8194) != 0)) {
            MainGameCanvas.cameraOffsetY = 0;
            e.statusFlags &= -2;
            // Key 4096 sets the mirror bit and key 16384 clears it, choosing the side the checks
            // below look at.
            if ((MainGameCanvas.pressedKeys & 4096) != 0) {
                e.flags |= 16777216;
            }
            else if ((MainGameCanvas.pressedKeys & 16384) != 0) {
                e.flags &= -16777217;
            }
            final int tileLeft = MainGameCanvas.getTileAt((e.posX >> 11) - 1, e.posY >> 11);
            t = MainGameCanvas.getTileAt(e.posX >> 11, e.posY >> 11);
            final int tileRight = MainGameCanvas.getTileAt((e.posX >> 11) + 1, e.posY >> 11);
            // A 254 tile at the feet is mounted: half a tile toward a neighbouring 254 if there is
            // one, then climbing mode 14 with animation 13 frozen.
            if (t == 254) {
                if (tileLeft == 254) {
                    e.posX -= 1024;
                }
                else if (tileRight == 254) {
                    e.posX += 1024;
                }
                e.setAnimState(13);
                e.flags |= 0x8000000;
                e.mode = 14;
            }
            else {
                final boolean hitHead = Actor.checkWallAhead(e, e.posX >> 11, (e.posY >> 11) - 1);
                final boolean hitHand = Actor.checkWallAhead(e, e.posX >> 11, (e.posY >> 11) - 3);
                // A corner one or three rows up snaps x to the tile edge on the facing side. Only
                // a corner at the lower row starts the pull-up in mode 9, 16 pixels lower; a
                // corner only at the upper row leaves e there for this tick.
                if (hitHead || hitHand) {
                    e.posX &= -2048;
                    e.posX += (((e.flags & 0x1000000) != 0) ? 2560 : -256);
                    if (!hitHand) {
                        e.setAnimState(6);
                        e.mode = 9;
                        e.posY += 4096;
                        return true;
                    }
                }
                else {
                    // A blocking tile beside e on the facing side, in any of the three rows from
                    // the feet up, cancels the jump while still consuming the tick.
                    if ((e.flags & 0x1000000) != 0) {
                        if (Actor.isBlockingTile(tileLeft)) {
                            return true;
                        }
                        if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) - 1, (e.posY >> 11) - 1))) {
                            return true;
                        }
                        if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) - 1, (e.posY >> 11) - 2))) {
                            return true;
                        }
                    }
                    else {
                        if (Actor.isBlockingTile(tileRight)) {
                            return true;
                        }
                        if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) + 1, (e.posY >> 11) - 1))) {
                            return true;
                        }
                        if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) + 1, (e.posY >> 11) - 2))) {
                            return true;
                        }
                    }
                    e.statusFlags |= 16;
                    // When the sidekick is the player, key 8194 only marks it airborne, without
                    // the jump animation or mode.
                    if ((MainGameCanvas.player == MainGameCanvas.sidekick) && ((MainGameCanvas.pressedKeys & 8194) != 0)) {
                        return true;
                    }
                    e.setAnimState(5);
                    // A nonzero params[1] starts the jump animation at frame 1.
                    if (e.params[1] != 0) {
                        e.frame = 1;
                    }
                    e.mode = 10;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Steps weaponIndex through 0..3 until it finds an entry with weaponOwned set and nonzero
     * ammo. At least one such entry must exist, because the loop has no other exit. Java's
     * % keeps the sign, so 0 - 1 gives -1, which is wrapped to 3.
     */
    final void cycleWeapon(int dir) {
        MainGameCanvas.playTrack(2);
        MainGameCanvas.hudDrawn = 0;
        do {
            MainGameCanvas.weaponIndex = (MainGameCanvas.weaponIndex + dir) % 4;
            if (MainGameCanvas.weaponIndex < 0) {
                MainGameCanvas.weaponIndex = 3;
            }
        } while (!MainGameCanvas.weaponOwned[MainGameCanvas.weaponIndex] || (MainGameCanvas.ammo[MainGameCanvas.weaponIndex] == 0));
    }

    /**
     * Mode 0 for a key-steered type 1 actor. It handles a fast fall onto a 254 tile, falling
     * through updateAirborne and death. Then come the grounded controls in order: the bit 1 pose,
     * going down onto a 255 tile, jumps through tryGrabLedge, firing, and walking or turning. Keys
     * are blanked while a fade runs.
     */
    private static final void updateOnGround(Actor e) {
        // Falling at 6 pixels per tick or more onto a 254 tile grabs it: centre on the tile, or
        // half a tile toward a neighbouring 254, and enter mode 14 frozen on animation 13.
        if ((e.velY >= 1536) && ((e.statusFlags & 16) != 0)) {
            final int left = MainGameCanvas.getTileAt((e.posX >> 11) - 1, e.posY >> 11);
            final int here = MainGameCanvas.getTileAt(e.posX >> 11, e.posY >> 11);
            final int right = MainGameCanvas.getTileAt((e.posX >> 11) + 1, e.posY >> 11);
            if (here == 254) {
                if (e.timer <= 0) {
                    e.setAnimState(10);
                    e.mode = 17;
                    return;
                }
                e.posX &= -2048;
                e.posX += 1024;
                if (left == 254) {
                    e.posX -= 1024;
                }
                else if (right == 254) {
                    e.posX += 1024;
                }
                e.setAnimState(13);
                e.flags |= 0x8000000;
                e.statusFlags &= -17;
                e.mode = 14;
                return;
            }
        }
        if (Actor.updateAirborne(e)) {
            return;
        }
        if (e.timer <= 0) {
            e.setAnimState(10);
            e.mode = 17;
            return;
        }
        // Standing still, x snaps to the centre of its 8-pixel column. Example: x = 37 pixels
        // (9472) masks to 32 and becomes 36 pixels.
        e.velX = 0;
        e.posX &= -2048;
        e.posX += 1024;
        // A solid tile two rows above, or the map edge (-1), forces the bit 1 pose.
        final int above = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) - 2);
        if (above == -1 || Actor.isSolidTile(above)) {
            e.statusFlags |= 1;
        }
        // While fadeAmount + fadeSpeed is positive, both key masks are cleared.
        if (MainGameCanvas.fadeAmount + MainGameCanvas.fadeSpeed > 0) {
            MainGameCanvas.prevKeys = (MainGameCanvas.pressedKeys = 0);
        }
        // Input is ignored until groundedTicks reaches 15.
        if (++MainGameCanvas.groundedTicks < 15) {
            return;
        }
        // In the bit 1 pose the camera offset is -8 pixels. Key 8194 leaves the pose when there is
        // headroom. Keys in 524292 are turned into the direction key for the side e faces, so the
        // walking code below treats them as a move.
        if ((e.statusFlags & 1) != 0) {
            MainGameCanvas.cameraOffsetY = -2048;
            if (above != -1 && !Actor.isSolidTile(above) && ((MainGameCanvas.prevKeys & 8194) != 0)) {
                e.statusFlags &= -2;
                e.setAnimState(0);
                return;
            }
            if ((MainGameCanvas.pressedKeys & 524292) != 0) {
                MainGameCanvas.pressedKeys |= (((e.flags & 0x1000000) == 0) ? 1048576 : 262144);
                MainGameCanvas.prevKeys |= (((e.flags & 0x1000000) == 0) ? 1048576 : 262144);
            }
        }
        else {
            MainGameCanvas.cameraOffsetY = 0;
            // Upright, holding a key in 524292 takes the bit 1 pose. When the tile below is 255, e
            // instead shifts half a tile toward a 255 neighbour and starts the mode 15 descent.
            if ((MainGameCanvas.prevKeys & 524292) != 0) {
                final int below = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) + 1);
                if (below != 255 && below != 255) {
                    e.setAnimState(3);
                    e.statusFlags |= 1;
                    return;
                }
                final int belowLeft = MainGameCanvas.getTileAt((e.posX >> 11) - 1, (e.posY >> 11) + 1);
                final int belowRight = MainGameCanvas.getTileAt((e.posX >> 11) + 1, (e.posY >> 11) + 1);
                if (belowLeft == 255) {
                    e.posX -= 1024;
                }
                else if (belowRight == 255) {
                    e.posX += 1024;
                }
                e.setAnimState(15);
                e.statusFlags &= -2;
                e.mode = 15;
                return;
            }
        }
        if (Actor.tryGrabLedge(e)) {
            return;
        }
        // Fires when a 65537 key is in prevKeys and also in pressedKeys, or in prevKeys alone with
        // weapon 1 selected; mode 14 is excluded.
        if (((MainGameCanvas.prevKeys & 65537) != 0) && (e.mode != 14) && (((MainGameCanvas.pressedKeys & 65537) != 0) || (MainGameCanvas.weaponIndex == 1))) {
            e.mode = 4;
            e.frame = (e.frameTick = 0);
            Actor.fireWeapon(e);
            return;
        }
        // keyGroup remembers the last direction group, so a held key keeps counting after the
        // press.
        if ((MainGameCanvas.prevKeys & 294920) != 0) {
            // Keys 294920 are the mirrored-side group. 262144, or 262144 still held after the
            // other key of the group, takes the bit 1 pose. 32776 leaves the pose when e is
            // mirrored and the tile two rows up is open. keyGroup is then masked to drop the bits
            // of the other side's group.
            if (((MainGameCanvas.pressedKeys & 262144) != 0) || (((e.keyGroup == 32776) || (e.keyGroup == 131088)) && ((MainGameCanvas.prevKeys & 262144) != 0))) {
                e.statusFlags |= 1;
                e.flags |= 16777216;
                e.keyGroup = 262144;
            }
            else if (((MainGameCanvas.pressedKeys & 32776) != 0) || ((e.keyGroup == 262144) && ((MainGameCanvas.prevKeys & 32776) != 0))) {
                final int overhead = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) - 2);
                if ((e.flags & 16777216) != 0 && overhead != -1 && !Actor.isSolidTile(overhead)) {
                    e.statusFlags &= -2;
                }
                e.keyGroup = 32776;
            }
            e.keyGroup &= -1179665;
            if ((MainGameCanvas.prevKeys & 262144) != 0) {
                e.statusFlags |= 1;
            }
            if ((e.flags & 0x1000000) == 0) {
                e.flags |= 16777216;
                // animState -1 makes setAnimState restart even when the pose's animation is
                // already playing. If e was facing the other way it only turns this tick in mode
                // 11, starting at frame 1 when upright. Otherwise startMove begins a step.
                e.animState = -1;
                e.setAnimState(((e.statusFlags & 1) != 0) ? 3 : 0);
                e.mode = 11;
                if ((e.statusFlags & 1) == 0) {
                    e.frame = 1;
                }
                return;
            }
            e.startMove(true);
            return;
        }
        else if ((MainGameCanvas.prevKeys & 1179664) != 0) {
            if (((MainGameCanvas.pressedKeys & 1048576) != 0) || (((e.keyGroup == 32776) || (e.keyGroup == 131088)) && ((MainGameCanvas.prevKeys & 1048576) != 0))) {
                e.statusFlags |= 1;
                e.flags &= -16777217;
                e.keyGroup = 1048576;
            }
            else if (((MainGameCanvas.pressedKeys & 131088) != 0) || ((e.keyGroup == 1048576) && ((MainGameCanvas.prevKeys & 131088) != 0))) {
                final int overhead = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) - 2);
                if ((e.flags & 16777216) == 0 && overhead != -1 && !Actor.isSolidTile(overhead)) {
                    e.statusFlags &= -2;
                }
                e.keyGroup = 131088;
            }
            e.keyGroup &= -294921;
            if ((MainGameCanvas.prevKeys & 1048576) != 0) {
                e.statusFlags |= 1;
            }
            if ((e.flags & 0x1000000) != 0) {
                e.flags &= -16777217;
                e.animState = -1;
                e.setAnimState(((e.statusFlags & 1) != 0) ? 3 : 0);
                e.mode = 11;
                if ((e.statusFlags & 1) == 0) {
                    e.frame = 1;
                }
                return;
            }
            e.startMove(false);
            return;
        }
        else {
            // No direction key: forget the group and idle in the pose's animation.
            e.keyGroup = 0;
            if ((e.statusFlags & 1) != 0) {
                e.setAnimState(3);
                return;
            }
            e.setAnimState(0);
        }
    }

    /**
     * Returns the fixed-point x distance to the first live, visible actor with type bit 0x10000
     * that is within 48 pixels vertically and 96 horizontally. Unless ignoreFacing, it must also
     * lie on the side this actor faces (smaller x when mirrored). Returns 0 when there is none,
     * and also when the target has exactly the same x, which reads as none.
     */
    private final int findTargetDx(boolean ignoreFacing) {
        for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
            final Actor o = MainGameCanvas.objects[i];
            if ((o != null) && ((o.type & 65536) != 0) && Actor.isClipFlagSet(o, 0)) {
                if (o.timer > 0) {
                    if (Math.abs(o.posY - this.posY) <= 12288) {
                        final int dx = o.posX - this.posX;
                        if (ignoreFacing || (((this.flags & 0x1000000) != 0) ? (dx <= 0) : (dx >= 0))) {
                            if (Math.abs(dx) <= 24576) {
                                return dx;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Mode 0 for type 1 actors with a nonzero behaviour code in params[5]. In order it handles a
     * scripted pose, key-driven firing for code 261, automatic firing at targets, walking toward
     * the player or in a fixed direction, and idling.
     */
    private static final void updateStanding(Actor e) {
        // Code 774 (0x306), with or without bit 0x400, holds animation 16 at rest. While the
        // animation plays, bit 0x400 lifts e 2 pixels per tick. Once it has finished, the sidekick
        // emits an effect every fourth tick while visible.
        if ((e.params[5] & 0xFFFFFBFF) == 774) {
            e.setAnimState(16);
            e.velX = (e.velY = 0);
            if (e.isAnimFinished()) {
                if (e != MainGameCanvas.sidekick) {
                    return;
                }
                if (!Actor.isClipFlagSet(e, 0)) {
                    return;
                }
                if ((++e.params[4] & 3) == 0) {
                    final int[] args = new int[4];
                    args[0] = 2;
                    args[1] = 6;
                    args[2] = 0;
                    args[3] = -512;
                    new Actor(22, 8, e.parent, (e.posX >> 8) - (MainGameCanvas.rng.nextInt() & 7), (e.posY >> 8) - 24, 30, 3, args);
                }
            }
            else if ((e.params[5] & 1024) != 0) {
                e.posY -= 512;
            }
            return;
        }
        if ((e.statusFlags & 16) != 0) {
            e.setAnimState(0);
        }
        // Code 261 takes only the pose and fire keys, and only while no fade runs.
        if ((e.params[5] == 261) && (MainGameCanvas.fadeAmount + MainGameCanvas.fadeSpeed <= 0)) {
            if ((MainGameCanvas.prevKeys & 524292) != 0) {
                e.statusFlags |= 1;
            }
            if ((MainGameCanvas.prevKeys & 65537) != 0) {
                if ((MainGameCanvas.pressedKeys & 65537) != 0) {
                    e.mode = 4;
                    e.frame = (e.frameTick = 0);
                    Actor.fireWeapon(e);
                    return;
                }
                // With a fire key in prevKeys but not in pressedKeys, animation 16 hands over to
                // mode 11.
                if (e.animState == 16) {
                    e.mode = 11;
                    return;
                }
            }
            if ((e.statusFlags & 1) != 0) {
                e.setAnimState(3);
                return;
            }
            e.setAnimState(0);
            return;
        }
        // Automatic fire unless bit 0x200 is set; with bit 0x800, the current player fires only at
        // a target on its facing side. Code 2049 fires only while the value-16 bit of the
        // millisecond clock is set, alternating in 16 ms stretches. Weapon 0 is swapped in for the
        // shot and weaponIndex restored afterwards.
        if (((e.params[5] & 0x200) == 0) && (((e.params[5] & 0x800) == 0) || (e != MainGameCanvas.player) || (e.findTargetDx(false) != 0))) {
            final int dx = e.findTargetDx(true);
            if ((dx != 0) && ((e.params[5] != 2049) || ((System.currentTimeMillis() & 16) != 0))) {
                if (dx > 0) {
                    e.flags &= -16777217;
                }
                else {
                    e.flags |= 16777216;
                }
                e.mode = 4;
                e.frame = (e.frameTick = 0);
                final int savedWeapon = MainGameCanvas.weaponIndex;
                MainGameCanvas.weaponIndex = 0;
                Actor.fireWeapon(e);
                MainGameCanvas.weaponIndex = savedWeapon;
                return;
            }
        }
        // Unless bit 0x100 is set, e walks when its goal is more than 24 pixels away. Code 2051
        // always walks toward larger x and 2052 toward smaller x (65536 is 256 pixels); any other
        // code walks toward the player.
        if ((e.params[5] & 256) == 0) {
            int dx;
            if (e.params[5] == 2051) {
                dx = 65536;
            }
            else if (e.params[5] == 2052) {
                dx = -65536;
            }
            else {
                dx = MainGameCanvas.player.posX - e.posX;
            }
            if (Math.abs(dx) > 6144) {
                if (dx > 0) {
                    e.flags &= -16777217;
                }
                else {
                    e.flags |= 16777216;
                }
                e.startMove(dx < 0);
                return;
            }
        }
        if ((e.statusFlags & 1) != 0) {
            e.setAnimState(3);
            return;
        }
        e.setAnimState(0);
    }

    /**
     * Starts a step toward smaller x when left is true, after checking 4 or 5 pixels ahead. In the
     * bit 1 pose it checks 4 pixels up and moves 6 pixels per tick; upright it checks 8 and 16
     * pixels up and moves 4. A blocked or off-map (-1) sample leaves e idle. updateMove runs at
     * once, so the first step happens this tick.
     */
    private final void startMove(boolean left) {
        final int side = left ? -5 : 4;
        int tA;
        int tB;
        if ((this.statusFlags & 1) != 0) {
            final int t = MainGameCanvas.getTileAtPixel((this.posX >> 8) + side, (this.posY >> 8) - 4);
            if (Actor.isBlockingTile(t) || t == -1) {
                this.setAnimState(3);
                return;
            }
        }
        else {
            tA = MainGameCanvas.getTileAtPixel((this.posX >> 8) + side, (this.posY >> 8) - 8);
            tB = MainGameCanvas.getTileAtPixel((this.posX >> 8) + side, (this.posY >> 8) - 16);
            if (Actor.isBlockingTile(tA) || (Actor.isBlockingTile(tB) || (tA == -1))) {
                this.setAnimState(0);
                return;
            }
        }
        if ((this.statusFlags & 1) != 0) {
            this.velX = (left ? -1536 : 1536);
            this.mode = 2;
            Actor.updateMove(this);
        }
        else {
            this.velX = (left ? -1024 : 1024);
            this.mode = 2;
            Actor.updateMove(this);
        }
    }

    /**
     * Mode 2. Moves by velX, then calls updateAirborne with velX zeroed so the step is not applied
     * twice. Leaving the ground drops to mode 0 and keeps half the speed for drift, e.g. 1024
     * becomes 512, 2 pixels per tick.
     */
    private static final void updateMove(Actor e) {
        final int sv = e.velX;
        e.posX += e.velX;
        e.velX = 0;
        if (Actor.updateAirborne(e)) {
            e.mode = 0;
            e.velX = sv / 2;
            return;
        }
        e.velX = sv;
        // In the bit 1 pose, a wall 8 or 9 pixels ahead ends the pose as well as the move.
        // Otherwise animation 11 plays, with dust on every tick after a frame's first.
        if ((e.statusFlags & 1) != 0) {
            final int side = ((e.flags & 0x1000000) != 0) ? -9 : 8;
            final int ahead = MainGameCanvas.getTileAtPixel((e.posX >> 8) + side, (e.posY >> 8) - 4);
            if (Actor.isBlockingTile(ahead) || ahead == -1) {
                e.velX = 0;
                e.statusFlags &= -2;
                e.setAnimState(0);
                e.mode = 0;
                return;
            }
            e.setAnimState(11);
            if (e.frameTick != 0) {
                final int[] args = new int[4];
                args[0] = 3;
                args[1] = 6;
                args[2] = 0;
                args[3] = -1 - ((MainGameCanvas.rng.nextInt() & 3) << 7);
                new Actor(22, 8, e.parent, (e.posX >> 8) + (((e.flags & 0x1000000) != 0) ? 16 : -16), (e.posY >> 8) - (MainGameCanvas.rng.nextInt() & 3), 30, 3, args);
            }
        }
        else {
            // Upright walking checks 8 and 16 pixels up, 4 or 5 pixels ahead.
            final int side = ((e.flags & 0x1000000) != 0) ? -5 : 4;
            final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) + side, (e.posY >> 8) - 8);
            final int tB = MainGameCanvas.getTileAtPixel((e.posX >> 8) + side, (e.posY >> 8) - 16);
            if (Actor.isBlockingTile(tA) || (Actor.isBlockingTile(tB) || (tA == -1))) {
                e.velX = 0;
                e.setAnimState(0);
                e.mode = 0;
                return;
            }
            e.setAnimState(1);
        }
        // stop at the end of a step unless the move is still wanted
        if ((e.getFrameData() != 255)
                && (((e.statusFlags & 1) != 0)
                || ((e.params[5] == 0) && ((((MainGameCanvas.prevKeys & 32776) == 0) && ((e.flags & 0x1000000) != 0)) || (((MainGameCanvas.prevKeys & 131088) == 0) && ((e.flags & 0x1000000) == 0))))
                || ((MainGameCanvas.player != e) && (e.params[5] != 0)
                && (((e.params[5] & 2048) == 0) || (e.findTargetDx(true) != 0) || ((e.params[5] == 2049) && (Math.abs(MainGameCanvas.player.posX - e.posX) < 6144)))))) {
            // The stop undoes this tick's step. Stopping in the bit 1 pose clears prevKeys,
            // pressedKeys and heldKeys, and a non-solid tile two rows above clears the pose. A
            // key-steered e with 8194 held and statusFlags exactly 0 turns the stop into a jump in
            // mode 10 from frame 1.
            e.posX -= e.velX;
            e.velX = 0;
            e.mode = 0;
            final int z = MainGameCanvas.getTileAt(e.posX >> 11, (e.posY >> 11) - 2);
            if ((e.statusFlags & 1) != 0) {
                MainGameCanvas.prevKeys = 0;
                MainGameCanvas.pressedKeys = 0;
                MainGameCanvas.heldKeys = 0;
            }
            if (!Actor.isSolidTile(z)) {
                e.statusFlags &= -2;
            }
            if ((e.params[5] == 0) && ((MainGameCanvas.prevKeys & 8194) != 0)) {
                if (e.statusFlags == 0) {
                    e.mode = 10;
                    e.setAnimState(5);
                    e.frame = 1;
                }
            }
        }
    }

    /**
     * Mode 4. With no ammo it only changes weapon: forward, and if that lands on weapon 0,
     * backward from 0, which reaches the highest-numbered owned weapon with ammo. Weapons 2 and 3
     * allow one live shot each and otherwise return to mode 0. The shot spawns on the first tick
     * of the firing animation (frame 0, tick 0), and the mode ends when the animation finishes.
     */
    private static final void fireWeapon(Actor e) {
        if (MainGameCanvas.ammo[MainGameCanvas.weaponIndex] == 0) {
            e.cycleWeapon(1);
            if (MainGameCanvas.weaponIndex == 0) {
                e.cycleWeapon(-1);
            }
            return;
        }
        if ((MainGameCanvas.weaponIndex == 3) || (MainGameCanvas.weaponIndex == 2)) {
            for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
                final Actor o = MainGameCanvas.objects[i];
                if (o != null) {
                    if (o.type == 15) {
                        if (o.params[0] == MainGameCanvas.weaponIndex) {
                            e.mode = 0;
                            return;
                        }
                    }
                }
            }
        }
        if ((e.statusFlags & 1) != 0) {
            e.setAnimState(4);
        }
        else {
            e.setAnimState(2);
        }
        if ((e.frame == 0) && (e.frameTick == 0)) {
            // Only positive counts are lowered, so a negative ammo value never runs out and never
            // triggers the empty check.
            if (MainGameCanvas.ammo[MainGameCanvas.weaponIndex] > 0) {
                --MainGameCanvas.ammo[MainGameCanvas.weaponIndex];
            }
            Actor.spawnProjectile(e, MainGameCanvas.weaponIndex, 0, 2048, (e.statusFlags & 1) != 0);
            if (MainGameCanvas.player == e) {
                ++MainGameCanvas.objectCounters[0];
            }
        }
        if (!e.isAnimFinished()) {
            return;
        }
        e.mode = 0;
    }

    /**
     * Creates a type 15 shot for e's weapon at an offset 18 pixels across and 19 up (16 and 13
     * when compact). Mirroring uses 5 - x, so 18 becomes -13. impulse is the speed in fixed point,
     * and a nonzero projectile makes the shot test against the player. Weapon 1 doubles the speed
     * and adds spread, weapon 2 adds a vertically mirrored second shot, and weapon 3 lobs an arc
     * under gravity 384 (1.5 pixels per tick per tick).
     */
    static final void spawnProjectile(Actor e, int weapon, int projectile, int impulse, boolean compact) {
        int originX = 18;
        int originY = 19;
        if (compact) {
            originX = 16;
            originY = 13;
        }
        if ((e.flags & 0x1000000) != 0) {
            originX = 5 - originX;
        }
        final int[] args = new int[6];
        args[0] = projectile;
        args[1] = weapon;
        args[5] = (e.flags & 0x1000000);
        switch (weapon) {
            case 0:
                args[2] = (((e.flags & 0x1000000) != 0) ? (-impulse) : impulse);
                break;
            case 1:
                args[2] = ((((e.flags & 0x1000000) != 0) ? (-impulse) : impulse) << 1);
                // (rng >> 4) & 0xF pulls the muzzle 0..15 pixels back. (rng >> 4) % 3 moves it
                // -2..2 pixels vertically because the remainder keeps the sign.
                originX -= (MainGameCanvas.rng.nextInt() >> 4 & 0xF);
                originY += (MainGameCanvas.rng.nextInt() >> 4) % 3;
                break;
            case 2:
                // Weapon 2 sets no speed, so both shots start still. This first one uses the args
                // as they are, and the second, made at the end, has 0x2000000 added.
                new Actor(15, 6, e.parent, (e.posX >> 8) + originX, (e.posY >> 8) - originY, 31, 3, args);
                args[5] |= 0x2000000;
                break;
            case 3:
                if (compact) {
                    // Compact: horizontal speed is 2/3 of impulse and the launch goes up at full
                    // impulse. Otherwise the horizontal speed is full and a third goes upward.
                    // Example with impulse 2048 upright: velX 2048, velY -682, since integer
                    // division truncates.
                    args[2] = ((((e.flags & 0x1000000) != 0) ? (-impulse) : impulse) << 1) / 3;
                    args[3] = -impulse;
                    args[4] = 384;
                }
                else {
                    args[2] = (((e.flags & 0x1000000) != 0) ? (-impulse) : impulse);
                    args[3] = -impulse / 3;
                    args[4] = 384;
                }
                break;
        }
        final int sx = (e.posX >> 8) + originX;
        final int sy = (e.posY >> 8) - originY;
        final int tile = MainGameCanvas.getTileAt(sx >> 3, sy >> 3);
        // Weapons 0 and 1 starting inside a wall tile (8, 248, 255 or 241) are created directly in
        // impact mode 32.
        if ((weapon == 0) || (weapon == 1)) {
            if ((tile == 8) || (tile == 248) || (tile == 255) || (tile == 241)) {
                new Actor(15, 6, e.parent, sx, sy, 32, 3, args);
                return;
            }
        }
        new Actor(15, 6, e.parent, sx, sy, 31, 3, args);
    }

    /**
     * Returns 0 when it took over this tick (tile 254 or a corner found), and 1 to let
     * updateJump continue.
     */
    private static final int tryGrabLedgeStep(Actor e) {
        // Centre of e's current 8-pixel column.
        int ndx = (e.posX & -2048) + 1024;
        int ty = e.posY >> 11;
        int z = MainGameCanvas.getTileAt(ndx >> 11, ty);
        // A 254 tile here is grabbed: x goes to its centre, or half a tile toward a neighbouring
        // 254, and e enters mode 14 on the ground.
        if (z == 254) {
            final int left = MainGameCanvas.getTileAt((ndx >> 11) - 1, ty);
            final int right = MainGameCanvas.getTileAt((ndx >> 11) + 1, ty);
            if (left == 254) {
                ndx -= 1024;
            }
            else if (right == 254) {
                ndx += 1024;
            }
            e.posX = ndx;
            e.setAnimState(13);
            e.flags |= 0x8000000;
            e.mode = 14;
            e.statusFlags &= -17;
            return 0;
        }
        // On frame-event ticks e steps by velX, then is snapped to the grid (3 pixels forward
        // first when unmirrored). Rows 2, 1 and 0 above it are tested top first with
        // checkWallAhead.
        if (e.getFrameData() != 255) {
            e.posX += e.velX;
            final int osx = e.posX;
            final int osy = e.posY;
            e.posX += (((e.flags & 0x1000000) != 0) ? 0 : 768);
            e.posX &= -2048;
            e.posY &= -2048;
            e.posY -= 256;
            int gdy;
            for (gdy = 2; gdy >= 0; --gdy) {
                if (Actor.checkWallAhead(e, e.posX >> 11, (e.posY >> 11) - gdy)) {
                    break;
                }
            }
            // A corner stops e. It climbs in mode 9 when a blocking tile sits on the side opposite
            // its facing, two rows below the corner row, before frame 6, or when the corner is at
            // the lowest row. In every corner case x snaps to the tile edge (13 pixels in when
            // mirrored, 1 pixel back otherwise). y moves down 24 - 8 * gdy pixels: 24 for row 0, 8
            // for row 2.
            if (gdy >= 0) {
                e.velX = 0;
                final int dir = ((e.flags & 0x1000000) != 0) ? 1 : -1;
                if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) + dir, (e.posY >> 11) - gdy + 2)) && (e.frame < 6)) {
                    e.setAnimState(6);
                    e.mode = 9;
                }
                else if (gdy == 0) {
                    e.setAnimState(6);
                    e.mode = 9;
                }
                if (gdy >= 0) {
                    e.posX &= -2048;
                    e.posX += (((e.flags & 0x1000000) != 0) ? 3328 : -256);
                    e.posY += (6144 - (gdy << 3 << 8));
                    return 0;
                }
            }
            else {
                // No corner: the position before the probe comes back, keeping the velX step.
                e.posX = osx;
                e.posY = osy;
            }
        }
        return 1;
    }

    /**
     * Mode 10 for a key-steered type 1 actor. After tryGrabLedgeStep it stops the jump at walls 8
     * pixels ahead and turns frame event 10 into landing or falling. It applies the pushes of
     * events 1 to 3 and stands once the animation ends.
     */
    private static final void updateJump(Actor e) {
        if (Actor.tryGrabLedgeStep(e) == 0) {
            return;
        }
        int ndx = e.posX >> 8;
        final int ndy = e.posY >> 8;
        final int side = ((e.flags & 0x1000000) != 0) ? -8 : 8;
        final int vtA = MainGameCanvas.getTileAtPixel(ndx + side, ndy - 16);
        final int vtB = MainGameCanvas.getTileAtPixel(ndx + side, ndy - 8);
        // The foot sample is taken only while e is above the y it jumped from (params[3]);
        // otherwise the 16-pixel sample is reused.
        final int vtC = (e.params[3] <= e.posY) ? vtA : MainGameCanvas.getTileAtPixel(ndx + side, ndy);
        // A blocked or off-map sample makes e back off 1 pixel at a time against velX until all
        // three samples are clear. It then centres on its column and falls in mode 0 with
        // animation 8.
        if (Actor.isBlockingTile(vtA) || (Actor.isBlockingTile(vtB) || (Actor.isBlockingTile(vtC) || (vtA == -1) || (vtB == -1))) || (vtC == -1)) {
            if (e.velX != 0) {
                int done = 0;
                while (done == 0) {
                    ndx += ((e.velX > 0) ? -1 : 1);
                    final int nextB = MainGameCanvas.getTileAtPixel(ndx + side, ndy - 8);
                    final int nextA = MainGameCanvas.getTileAtPixel(ndx + side, ndy - 16);
                    final int nextC = (e.params[3] <= e.posY) ? nextA : MainGameCanvas.getTileAtPixel(ndx + side, ndy);
                    if (!Actor.isBlockingTile(nextA) && (!Actor.isBlockingTile(nextB) && (!Actor.isBlockingTile(nextC) && (nextA != -1) && (nextB != -1))) && (nextC != -1)) {
                        e.posX = ndx << 8;
                        done = 1;
                    }
                }
            }
            e.posX &= -2048;
            e.posX += 1024;
            e.velX = 0;
            e.mode = 0;
            e.statusFlags |= 16;
            e.setAnimState(8);
            return;
        }
        // Event 10: if the tile just under the feet is solid, e is raised until its own tile is
        // clear and stops. Otherwise it keeps half its speed, drops 5 pixels and falls at 8 pixels
        // per tick with the camera offset set to 8 pixels.
        if (e.getFrameData() == 10) {
            final int wx = e.posX >> 11;
            int wy = e.posY >> 11;
            final int tile = MainGameCanvas.getTileAt(wx, (e.posY >> 8) + 1 >> 3);
            if (Actor.isSolidTile(tile)) {
                int wy2;
                for (wy2 = MainGameCanvas.getTileAt(wx, wy); Actor.isSolidTile(wy2); wy2 = MainGameCanvas.getTileAt(wx, wy)) {
                    e.posY -= 256;
                    wy = e.posY >> 11;
                }
                e.velX = 0;
                return;
            }
            e.velX /= 2;
            e.posY += 1280;
            MainGameCanvas.cameraOffsetY = 2048;
            e.velY = 2048;
            e.setAnimState(8);
            e.mode = 0;
        }
        else if (e.getFrameData() != 255) {
            e.velX = (((e.flags & 0x1000000) != 0) ? -2048 : 2048);
            switch (e.getFrameData()) {
                case 1:
                    e.posY -= 768;
                    break;
                case 2:
                case 3:
                    e.posY += 256;
                    final int wx = e.posX >> 11;
                    int wy = e.posY >> 11;
                    int tile = MainGameCanvas.getTileAt(wx, wy);
                    if (Actor.isSolidTile(tile)) {
                        while (Actor.isSolidTile(tile)) {
                            e.posY -= 256;
                            wy = e.posY >> 11;
                            tile = MainGameCanvas.getTileAt(wx, wy);
                        }
                        e.velX = 0;
                        e.mode = 0;
                        Actor.updateOnGround(e);
                        return;
                    }
                    break;
            }
        }
        // A finished jump animation ends the jump, except animation 8, whose fall updateOnGround
        // carries on.
        if (e.isAnimFinished() && (e.animState != 8)) {
            e.velX = 0;
            e.mode = 0;
            e.setAnimState(0);
        }
    }

    /**
     * Mode 14 with the animation frozen, so frames are stepped here. Up keys advance one frame and
     * move 4 pixels up; down keys go back one frame and 4 pixels down, wrapping at either end. A
     * side key first turns e, and a second press steps off if the way is free. Tile samples are
     * taken 7 pixels toward smaller x (posX - 1792).
     */
    private static final void updateLadder(Actor e) {
        e.velX = (e.velY = 0);
        if ((MainGameCanvas.prevKeys & 8194) != 0) {
            int z = MainGameCanvas.getTileAt(e.posX - 1792 >> 11, (e.posY >> 11) - 2);
            // At a 255 tile two rows up, e leaves over the top when the row above that is open: up
            // 20 pixels, animation 14, mode 11, animation unfrozen. The frame step and 4-pixel
            // climb below still apply on that tick.
            if (z == 255) {
                z = MainGameCanvas.getTileAt(e.posX - 1792 >> 11, (e.posY >> 11) - 3);
                if (z == -1 || Actor.isSolidTile(z)) {
                    return;
                }
                if ((e.flags & 0x1000000) == 0) {
                    e.posX -= 512;
                }
                e.posY -= 5120;
                e.setAnimState(14);
                e.flags &= -134217729;
                e.mode = 11;
            }
            ++e.frame;
            if (e.frame >= e.sprite.animTable[e.animState * 2]) {
                e.frame = 0;
            }
            e.posY -= 1024;
        }
        else if ((MainGameCanvas.prevKeys & 524292) != 0) {
            final int z = MainGameCanvas.getTileAt(e.posX - 1792 >> 11, e.posY >> 11);
            // Climbing down ends in mode 0 at a solid tile or at any tile other than 254, 255, 14
            // and 15.
            if (Actor.isSolidTile(z) || (z != 254) && (z != 255) && (z != 14) && z != 15) {
                if ((e.flags & 0x1000000) == 0) {
                    e.posX -= 512;
                }
                e.flags &= -134217729;
                e.mode = 0;
            }
            --e.frame;
            if (e.frame < 0) {
                e.frame = e.sprite.animTable[e.animState * 2] - 1;
            }
            e.posY += 1024;
        }
        else if ((MainGameCanvas.prevKeys & 299016) != 0) {
            if ((e.flags & 0x1000000) == 0) {
                e.flags |= 16777216;
            }
            else {
                int i = 2;
                while (i >= 0) {
                    if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) - 2, (e.posY >> 11) - i))) {
                        break;
                    }
                    --i;
                }
                if (i >= 0) {
                    return;
                }
                e.posX -= 1536;
                e.velX = -512;
                e.flags &= -134217729;
                e.mode = 0;
            }
        }
        else if ((MainGameCanvas.prevKeys & 1198096) != 0) {
            if ((e.flags & 0x1000000) != 0) {
                e.flags &= -16777217;
            }
            else {
                int i = 2;
                while (i >= 0) {
                    if (Actor.isBlockingTile(MainGameCanvas.getTileAt((e.posX >> 11) + 2, (e.posY >> 11) - i))) {
                        break;
                    }
                    --i;
                }
                if (i >= 0) {
                    return;
                }
                e.posX += 1536;
                e.velX = 512;
                e.flags &= -134217729;
                e.mode = 0;
            }
        }
    }

    private static final void updateAi(Actor e) {
        if (Actor.isFalling(e) && ((e.params[11] == 0) || (e.params[8] == 256))) {
            if (e.mode == 18) {
                if (e.params[6] == 1) {
                    e.posX -= e.params[8];
                    e.params[1] = e.posX >> 8;
                }
                else if (e.params[6] == 3) {
                    e.posX += e.params[8];
                    e.params[0] = e.posX >> 8;
                }
            }
        }
        if ((e.params[8] == 768) && (e.params[11] != 0)) {
            e.params[0] = (e.posX >> 8) - 256;
            e.params[1] = (e.posX >> 8) + 256;
        }
        switch (e.mode) {
            case 1:
                if (e.animState == 5) {
                    e.setAnimState(0);
                }
                if (e.animState == 3) {
                    if (++e.params[5] > e.params[2]) {
                        e.statusFlags |= 1;
                        e.setAnimState(10);
                        e.params[5] = 0;
                    }
                    return;
                }
                else {
                    if (++e.params[5] > e.params[3]) {
                        if (Actor.canPlayerReach(e, e.posY - 4096)) {
                            e.params[5] = 0;
                            e.setAnimState(3);
                            e.statusFlags &= -2;
                            Actor.updateApproach(e);
                        }
                    }
                }
                break;
            case 11:
                if (!e.isAnimFinished()) {
                    break;
                }
                e.flags &= -536870913;
                Actor.startAttackRun(e);
                break;
            case 18:
                Actor.updatePatrol(e);
                break;
            case 19:
                if ((e.statusFlags & 1) != 0) {
                    e.setAnimState(10);
                }
                else {
                    e.setAnimState(0);
                }
                if (Actor.canPlayerReach(e, e.posY - 4096) || Actor.canPlayerReach(e, e.posY - 2048)) {
                    ++e.params[5];
                }
                else {
                    e.params[5] -= 2;
                }
                if (e.params[5] >= 15) {
                    if ((MainGameCanvas.rng.nextInt() & 3) > 2) {
                        e.statusFlags |= 5;
                    }
                    else {
                        e.statusFlags &= -6;
                    }
                    Actor.startAttackRun(e);
                    break;
                }
                if (e.params[5] <= 0) {
                    e.statusFlags &= -6;
                    e.mode = 18;
                    break;
                }
                break;
            case 20:
                Actor.updateApproach(e);
                break;
            case 26:
                e.setAnimState(5);
                e.posX += e.velX;
                e.velX = e.velX * 3 / 4;
                e.posY += e.velY;
                e.velY += 512;
                if (e.velY > 2048) {
                    e.velY = 2048;
                }
                final int hitFlags = Actor.resolveCollision(e);
                if ((hitFlags & 8) != 0) {
                    if (e.timer <= 0) {
                        e.flags &= -134217729;
                        e.setAnimState(6);
                        e.mode = 30;
                        return;
                    }
                    Actor.startAttackRun(e);
                    return;
                }
                else {
                    if ((hitFlags & 1) != 0) {
                        e.flags &= -16777217;
                        return;
                    }
                    if ((hitFlags & 2) != 0) {
                        e.flags |= 16777216;
                        return;
                    }
                    return;
                }
            case 30:
                if (e.isAnimFinished()) {
                    e.flags &= -536870913;
                }
                return;
        }
        if ((e.statusFlags & 16) != 0) {
            e.setAnimState(7);
        }
    }

    private static final boolean isFalling(Actor e) {
        if ((e.statusFlags & 16) == 0) {
            final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) - 1, (e.posY >> 8) + 1);
            final int tB = MainGameCanvas.getTileAtPixel(e.posX >> 8, (e.posY >> 8) + 1);
            if (!Actor.isSolidTile(tA) || !Actor.isSolidTile(tB)) {
                e.statusFlags |= 16;
                return true;
            }
            return false;
        }
        else {
            e.velY += 128;
            if (e.velY > 3840) {
                e.velY = 3840;
            }
            e.posY += e.velY;
            if (e.velY > 2048) {
                final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) - 1, (e.posY >> 8) - 8);
                final int tB = MainGameCanvas.getTileAtPixel(e.posX >> 8, (e.posY >> 8) - 8);
                if (Actor.isSolidTile(tA) || Actor.isSolidTile(tB)) {
                    e.posY -= 1792;
                }
            }
            if (Actor.pushUp(e) > 0) {
                e.statusFlags &= -17;
                return false;
            }
            return true;
        }
    }

    private static final void updatePatrol(Actor e) {
        switch (e.params[6]) {
            default:
                break;
            case 0: {
                e.setAnimState(0);
                final int side = ++e.params[5] - e.params[3];
                if (side >= 0) {
                    if (side < 2) {
                        e.setAnimState(0);
                        break;
                    }
                    if (side < 4) {
                        e.flags &= -16777217;
                        break;
                    }
                    e.params[6] = 1;
                    break;
                }
                else {
                    e.flags |= 16777216;
                    break;
                }
            }
            case 1: {
                if (e.params[8] == 0) {
                    e.setAnimState(0);
                    e.mode = 30;
                    return;
                }
                e.params[5] = 0;
                final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) + 8, (e.posY >> 8) - 8);
                final int tB = MainGameCanvas.getTileAtPixel((e.posX >> 8) + 8, (e.posY >> 8) - 16);
                if (Actor.isBlockingTile(tA) || Actor.isBlockingTile(tB) || (e.posX >= (e.params[1] << 8))) {
                    e.params[6] = 2;
                    break;
                }
                if (e.params[8] == 256) {
                    e.setAnimState(1);
                }
                else {
                    e.setAnimState(2);
                }
                e.flags &= -16777217;
                e.posX += e.params[8];
                break;
            }
            case 2: {
                e.setAnimState(0);
                final int side = ++e.params[5] - e.params[2];
                if (side >= 0) {
                    if (side < 2) {
                        e.setAnimState(0);
                        break;
                    }
                    if (side < 4) {
                        e.flags |= 16777216;
                        break;
                    }
                    e.params[6] = 3;
                    break;
                }
                else {
                    e.flags &= -16777217;
                    break;
                }
            }
            case 3: {
                if (e.params[8] == 0) {
                    e.setAnimState(0);
                    e.mode = 30;
                    return;
                }
                e.params[5] = 0;
                final int tA = MainGameCanvas.getTileAtPixel((e.posX >> 8) - 8, (e.posY >> 8) - 8);
                final int tB = MainGameCanvas.getTileAtPixel((e.posX >> 8) - 8, (e.posY >> 8) - 16);
                if (Actor.isBlockingTile(tA) || Actor.isBlockingTile(tB) || (e.posX <= (e.params[0] << 8))) {
                    e.params[6] = 0;
                    break;
                }
                if (e.params[8] == 256) {
                    e.setAnimState(1);
                }
                else {
                    e.setAnimState(2);
                }
                e.flags |= 16777216;
                e.posX -= e.params[8];
                break;
            }
        }
        if ((e.params[8] == 256) && Actor.canPlayerReach(e, e.posY)) {
            e.params[8] = 768;
            final int[] args = new int[4];
            args[0] = 6;
            args[1] = 7;
            args[2] = 0;
            args[3] = -64;
            new Actor(22, 8, e.parent, e.posX >> 8, (e.posY >> 8) - 32, 31, 3, args);
        }
        if (((e.statusFlags & 16) == 0)
                && (MainGameCanvas.player.posY >= e.posY - 6144) && (MainGameCanvas.player.posY <= e.posY + 6144)
                && (MainGameCanvas.player.posX >= e.posX - (7 + (MainGameCanvas.rng.nextInt() & 3) << 11))
                && (MainGameCanvas.player.posX <= e.posX + (7 + (MainGameCanvas.rng.nextInt() & 3) << 11))) {
            e.flags &= -134217729;
            if (Actor.canPlayerReach(e, e.posY - 4096) || Actor.canPlayerReach(e, e.posY - 2048)) {
                e.params[5] = MainGameCanvas.levelNumber << 1;
                e.mode = 19;
            }
        }
    }

    private static final void startAttackRun(Actor e) {
        if (!Actor.isClipFlagSet(e, 2)) {
            return;
        }
        if (e.timer <= 0) {
            return;
        }
        if (e.posX > MainGameCanvas.player.posX) {
            e.flags |= 16777216;
        }
        else {
            e.flags &= -16777217;
        }
        e.mode = 20;
        e.flags &= -134217729;
        if (e.animState == 5) {
            e.setAnimState(0);
            e.frame = (MainGameCanvas.rng.nextInt() & 0xF);
            e.mode = 19;
            e.statusFlags &= -2;
        }
        else if (e.animState != 3) {
            if ((e.statusFlags & 1) == 0) {
                if ((MainGameCanvas.levelNumber <= 3) || ((e.statusFlags & 4) == 0)) {
                    e.setAnimState(3);
                    e.frame = 1;
                    e.frameTick = 0;
                    return;
                }
            }
            e.statusFlags |= 1;
            e.setAnimState(10);
            e.mode = 19;
            e.params[5] = 0;
            e.frame = 1;
            e.frameTick = 0;
        }
    }

    private static final void updateApproach(Actor e) {
        if (e.getFrameData() != 255) {
            if (Actor.isClipFlagSet(e, 2)) {
                final int w = 18;
                final int[] args = new int[6];
                args[0] = 1;
                args[1] = 5;
                args[2] = (((e.flags & 0x1000000) != 0) ? -1024 : 1024);
                args[3] = 0;
                args[4] = 0;
                args[5] = e.flags & 0x1000000;
                new Actor(15, 6, e.parent, (e.posX >> 8) + ((((e.flags & 0x1000000) != 0) ? (-w) : w)), (e.posY >> 8) - 20, 31, 3, args);
            }
        }
        if (!e.isAnimFinished()) {
            return;
        }
        if (Actor.isClipFlagSet(e, 2)) {
            final int[] phit = MainGameCanvas.player.getHitBox();
            for (int attempt = 0; attempt < 2; ++attempt) {
                if (MainGameCanvas.player.isPathClear(e.posX, e.posY - 4096, (e.flags & 0x1000000) != 0) || MainGameCanvas.player.isPathClear(e.posX, e.posY - 2048, (e.flags & 0x1000000) != 0)) {
                    if (phit[1] > e.posY - 4608) {
                        break;
                    }
                    e.setAnimState(3);
                    e.frame = (e.frameTick = 0);
                    return;
                }
                else {
                    e.flags ^= 16777216;
                }
            }
        }
        if (e.mode != 1) {
            e.params[5] = MainGameCanvas.levelNumber << 1;
            e.mode = 19;
            e.params[6] = (((e.flags & 0x1000000) != 0) ? 3 : 1);
        }
    }

    private static final void updateMine(Actor e) {
        switch (e.mode) {
            case 11:
                e.flags |= 536870912;
                if (e.isAnimFinished()) {
                    MainGameCanvas.removeObject(e);
                }
                break;
            case 0: {
                final int[] box = e.getHitBox();
                final int[] phit = MainGameCanvas.player.getHitBox();
                box[0] = e.posX - 512;
                box[1] = box[3] - 256;
                box[2] = e.posX + 512;
                phit[0] = MainGameCanvas.player.posX - 1024;
                phit[2] = MainGameCanvas.player.posX + 1024;
                boolean h = Actor.intersects(box, phit);
                if ((MainGameCanvas.player.mode == 10) || (MainGameCanvas.player.mode == 9)) {
                    h = false;
                }
                if (e.timer > 0) {
                    e.flags |= 536870912;
                    e.flags &= -134217729;
                    e.active = true;
                    e.timer++;
                }
                if (h) {
                    e.timer++;
                }
                if (e.timer > e.velX) {
                    e.sprite = SpriteBank.get(0);
                    e.setAnimState(0);
                    e.mode = 11;
                    MainGameCanvas.playTrack(1);
                    final int[] args = new int[4];
                    args[0] = 1;
                    args[1] = 5;
                    args[2] = (MainGameCanvas.rng.nextInt() % 8 << 8);
                    args[3] = -1536;
                    new Actor(22, 8, e.parent, e.posX >> 8, (e.posY >> 8) - 4, 30, 3, args);
                    if (h) {
                        if (MainGameCanvas.player.mode != 17) {
                            MainGameCanvas.player.velX = ((MainGameCanvas.player.posX > e.posX) ? 1536 : -1536);
                            MainGameCanvas.player.velY = -2048;
                            MainGameCanvas.player.params[2] = 100;
                            Actor.applyHit(MainGameCanvas.player, 1000);
                            MainGameCanvas.player.setAnimState(10);
                            MainGameCanvas.player.mode = 17;
                        }
                    }
                }
                for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
                    final Actor o2 = MainGameCanvas.objects[i];
                    if (o2 != null) {
                        if ((o2.type & 65536) != 0) {
                            final int[] oh = o2.getHitBox();
                            final boolean touching = Actor.intersects(box, oh);
                            if (touching) {
                                e.timer++;
                            }
                            if ((e.timer > e.velX) && touching) {
                                o2.timer = 0;
                                o2.mode = 26;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    private static final void separateActors(Actor e) {
        final int[] box = e.getHitBox();
        final int[] phit = MainGameCanvas.player.getHitBox();
        if (Actor.intersects(box, phit)) {
            MainGameCanvas.player.posX += ((box[0] > MainGameCanvas.player.posX) ? -1024 : 1024);
            MainGameCanvas.player.velX = 0;
        }
        for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
            final Actor o = MainGameCanvas.objects[i];
            if (o != null) {
                if ((o.type & 65536) != 0) {
                    if (Actor.isClipFlagSet(o, 0)) {
                        final int[] oh = o.getHitBox();
                        if (Actor.intersects(box, oh)) {
                            o.posX += ((box[0] > o.posX) ? -1024 : 1024);
                            o.velX = 0;
                        }
                    }
                }
            }
        }
    }

    private static final void updateMachine(Actor e) {
        if (!e.active) {
            e.frame = 1;
            return;
        }
        ++e.params[3];
        int pause = (e.frame == 0) ? e.params[0] : ((e.frame == 2) ? e.params[2] : e.params[1]);
        if (e.params[3] > pause) {
            e.params[3] = 0;
            ++e.frame;
            if (e.frame > 3) {
                e.frame = 0;
            }
        }
    }

    private static final void updateArea(Actor e) {
        if (!e.active || (MainGameCanvas.gameState == 18) || (MainGameCanvas.player.timer <= 0)) {
            e.params[5] = 0;
            return;
        }
        int[] hit;
        if ((MainGameCanvas.player.params[5] & 256) != 0) {
            hit = (MainGameCanvas.player == MainGameCanvas.hero) ? MainGameCanvas.sidekick.getHitBox() : MainGameCanvas.hero.getHitBox();
        }
        else {
            hit = MainGameCanvas.player.getHitBox();
        }
        final int x1 = e.params[0];
        final int y1 = e.params[1];
        if (e.params[5] != 0) {
            if (hit[0] > x1 + 4096 || hit[2] < e.posX - 4096 || hit[1] > y1 + 4096 || hit[3] < e.posY - 4096) {
                e.params[5] = 0;
                return;
            }
        }
        else {
            if (hit[0] > x1 || hit[2] < e.posX || hit[1] > y1 || hit[3] < e.posY) {
                return;
            }
        }
        if (e.params[5] != 0) {
            return;
        }
        e.params[5] = 1;
        switch (e.mode) {
            case 1:
                MainGameCanvas.dispatchEvent(e.params[2]);
                if (e.params[3] > 0) {
                    MainGameCanvas.openDialog(e.params[3] - 1);
                    break;
                }
                break;
            case 2:
                MainGameCanvas.setCheckpoint(e.params[2], e.params[3], (MainGameCanvas.player.flags & 0x1000000) != 0, (MainGameCanvas.player == MainGameCanvas.hero) ? (MainGameCanvas.sidekick.params[5] == 2049) : (MainGameCanvas.hero.params[5] == 2049));
                break;
        }
        if (e.params[4] != 0) {
            MainGameCanvas.removeObject(e);
        }
    }

    private static final void updateZapper(Actor e) {
        if (e.params[1] != 0) {
            ++e.timer;
            if (!e.active) {
                if (e.timer > 30) {
                    e.active = true;
                    e.timer = 0;
                    e.setAnimState(0);
                }
            }
            else if (e.timer > 30) {
                e.active = false;
                e.timer = 0;
                e.setAnimState(1);
            }
        }
        else if (!e.active) {
            e.setAnimState(1);
        }
        else {
            e.setAnimState(0);
        }
        if (Actor.isClipFlagSet(e, 0) && e.active && (MainGameCanvas.gameState != 18) && (MainGameCanvas.player.timer > 0)) {
            final int[] box = e.getHitBox();
            final int[] phit = MainGameCanvas.player.getHitBox();
            box[0] += 2048;
            box[2] = box[0] + 1024;
            box[1] += 1024;
            phit[0] = MainGameCanvas.player.posX - 1024;
            phit[2] = MainGameCanvas.player.posX + 1024;
            if (MainGameCanvas.player.animState == 5) {
                phit[1] += 2048;
            }
            if (Actor.intersects(box, phit)) {
                Actor.applyHit(MainGameCanvas.player, 1);
                MainGameCanvas.player.statusFlags |= 16;
                MainGameCanvas.player.statusFlags &= -2;
                MainGameCanvas.player.setAnimState(9);
                MainGameCanvas.player.mode = 0;
                if ((MainGameCanvas.player.flags & 0x1000000) == 0) {
                    MainGameCanvas.player.posX = e.posX - 2048;
                }
                else {
                    MainGameCanvas.player.posX = e.posX + 6144;
                }
                MainGameCanvas.player.velY = -1536;
            }
            for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
                final Actor o = MainGameCanvas.objects[i];
                if (!(o == null) && ((o.type & 65536) != 0)) {
                    if (o.timer <= 0) {
                        continue;
                    }
                    if (Actor.isClipFlagSet(o, 0)) {
                        final int[] oh = o.getHitBox();
                        oh[0] += 1024;
                        oh[2] -= 1024;
                        if (Actor.intersects(box, oh)) {
                            o.statusFlags |= 16;
                            o.setAnimState(5);
                            o.mode = 26;
                            o.velX = ((box[0] > o.posX) ? -6 : 6) << 8;
                            o.velY = -1024;
                        }
                    }
                }
            }
        }
    }

    private static final void updateDoor(Actor e) {
        e.setAnimState(0);
        if (!e.active) {
            return;
        }
        e.setAnimState(1);
        final int[] phit = MainGameCanvas.player.getHitBox();
        final int[] box = e.getHitBox();
        box[0] += 1792;
        box[2] -= 1792;
        if (!Actor.intersects(phit, box)) {
            return;
        }
        if ((MainGameCanvas.player.animState == 16) && (MainGameCanvas.player.params[4] > 2)) {
            Actor other = (MainGameCanvas.player == MainGameCanvas.hero) ? MainGameCanvas.sidekick : MainGameCanvas.hero;
            MainGameCanvas.player.posX = e.params[0];
            MainGameCanvas.player.posY = e.params[1];
            MainGameCanvas.cameraObject.posX = -e.params[0] + 16384;
            MainGameCanvas.cameraObject.posY = -e.params[1] + 20480;
            if (MainGameCanvas.coopMode && ((other.params[5] == 2049))) {
                other.posX = e.params[0];
                other.posY = e.params[1];
            }
            MainGameCanvas.player.setAnimState(0);
            MainGameCanvas.player.mode = 0;
            return;
        }
        else if ((MainGameCanvas.player.timer > 0) && (MainGameCanvas.pressedKeys & 8194) != 0) {
            if (MainGameCanvas.player.animState != 16) {
                if (Math.abs(MainGameCanvas.player.posX - e.posX) >> 8 > 8) {
                    MainGameCanvas.player.posX = e.posX;
                }
                MainGameCanvas.player.statusFlags &= -2;
                MainGameCanvas.player.params[4] = 0;
                MainGameCanvas.player.setAnimState(16);
                MainGameCanvas.player.mode = 11;
            }
        }
    }

    private static final void updateProjectile(Actor e) {
        if (e.mode == 31) {
            if (e.params[0] == 3) {
                final int[] args = new int[4];
                args[0] = 3;
                args[1] = 4;
                args[2] = 0;
                args[3] = -256;
                new Actor(22, 8, e.parent, e.posX >> 8, (e.posY >> 8) + 4, 30, 3, args);
            }
            if (--e.timer <= 0) {
                MainGameCanvas.removeObject(e);
                return;
            }
            e.posX += e.velX;
            e.posY += e.velY;
            e.velY += e.params[1];
            final int[] box = e.getHitBox();
            if (((e.flags & 1073741824) != 0) && (MainGameCanvas.player.animState != 11)) {
                final int[] phit = MainGameCanvas.player.getHitBox();
                phit[0] = MainGameCanvas.player.posX - 1024;
                phit[1] += 2048;
                phit[2] = MainGameCanvas.player.posX + 1024;
                if (Actor.intersects(box, phit)) {
                    Actor.applyHit(MainGameCanvas.player, 1);
                    if (e.params[0] != 2) {
                        e.posX = (phit[0] + phit[2]) >> 1;
                        e.mode = 32;
                        e.params[4] = 1;
                        return;
                    }
                }
            }
            if (e.params[5] > 0) {
                if ((e.flags & 0x1000000) != 0) {
                    if (box[0] > e.params[5]) {
                        box[0] = e.params[5];
                    }
                    if (box[2] > e.params[5]) {
                        box[2] = e.params[5];
                    }
                }
                else {
                    if (box[0] < e.params[5]) {
                        box[0] = e.params[5];
                    }
                    if (box[2] < e.params[5]) {
                        box[2] = e.params[5];
                    }
                }
            }
            for (int i = 0; i < MainGameCanvas.objectCount; ++i) {
                final Actor o = MainGameCanvas.objects[i];
                if ((o != null) && Actor.isClipFlagSet(e, 0) && ((o.type & 131072) != 0) && (o.timer > 0)
                        && (((o.type & 65536) == 0) || ((e.flags & 1073741824) == 0))) {
                    final int[] oh = o.getHitBox();
                    if ((o.type & 327680) == 327680) {
                        oh[1] += 2048;
                    }
                    if (o.type == 1179653) {
                        oh[0] = o.posX;
                        oh[2] = o.posX + 4096;
                    }
                    if (Actor.intersects(box, oh)) {
                        if ((o.type & 327680) == 327680) {
                            e.params[4] = 1;
                            if ((e.flags & 0x1000000) == 0) {
                                o.flags |= 16777216;
                            }
                            else {
                                o.flags &= -16777217;
                            }
                        }
                        if (e.params[0] != 2) {
                            if ((o.type & 2162688) == 2162688) {
                                if ((MainGameCanvas.levelNumber != 1) || ((MainGameCanvas.levelNumber == 1) && (e.posX >> 8 > 300))) {
                                    Actor.applyHit(o, (e.params[0] != 2) ? 1 : 5);
                                }
                            }
                            else {
                                Actor.applyHit(o, (e.params[0] != 2) ? 1 : 5);
                            }
                            if (o.type != 1179653) {
                                e.posX = (oh[0] + oh[2]) >> 1;
                            }
                            else if ((e.flags & 0x1000000) == 0) {
                                e.posX += 1024;
                            }
                            e.mode = 32;
                            break;
                        }
                        if ((o.type & 2424832) == 2424832) {
                            if (o.animState != 5) {
                                if ((o.type & 2162688) == 2162688) {
                                    if ((MainGameCanvas.levelNumber != 1) || ((MainGameCanvas.levelNumber == 1) && (e.posX >> 8 > 300))) {
                                        Actor.applyHit(o, 3);
                                    }
                                }
                                else {
                                    Actor.applyHit(o, 3);
                                }
                                o.velX = ((((e.flags & 0x1000000) == 0) ? 8 : -8) << 8);
                                o.velY = -1024;
                                o.flags |= 16;
                                if (e.timer > 0) {
                                    o.setAnimState(5);
                                    o.mode = 26;
                                }
                            }
                            break;
                        }
                        if ((MainGameCanvas.levelNumber == 1) && ((MainGameCanvas.levelNumber != 1) || (e.posX >> 8 <= 300))) {
                            break;
                        }
                        Actor.applyHit(o, 3);
                        break;
                    }
                }
            }
            if (e.mode == 32) {
                return;
            }
            if (e.params[0] != 2) {
                final int tA = MainGameCanvas.getTileAt(e.posX >> 11, e.posY >> 11);
                int wx = (((e.flags & 0x1000000) == 0) ? box[2] : box[0]) >> 11;
                int wy = e.posY >> 11;
                final int tB = MainGameCanvas.getTileAt(wx, wy);
                if ((((tA != 8) && (tA != 248) && (tA != 255)) && (tA != 241)) && ((((tB != 8) && (tB != 248) && (tB != 255)) && (tB != 241)))) {
                    return;
                }
                if (e.params[0] != 3) {
                    int et;
                    do {
                        e.posX -= e.velX >> 2;
                        e.posY -= e.velY >> 2;
                        wx = e.posX >> 11;
                        wy = e.posY >> 11;
                        et = MainGameCanvas.getTileAt(wx, wy);
                    } while (((et == 8) || (et == 248)) || ((et == 255) || (et == 241)));
                }
                else {
                    e.posX -= e.velX >> 2;
                    e.posY -= e.velY >> 2;
                }
                e.mode = 32;
            }
            return;
        }
        else if (e.mode == 32) {
            if (e.params[0] == 3) {
                MainGameCanvas.playTrack(1);
                final int[] args = new int[4];
                for (int i = 0; i < 3; ++i) {
                    final int sx = (e.posX >> 8) + MainGameCanvas.rng.nextInt() % 16;
                    final int sy = (e.posY >> 8) + MainGameCanvas.rng.nextInt() % 16;
                    final Actor debris = new Actor(11, 0, e.parent, sx, sy, 30, 3, args);
                    debris.flags |= 536870912;
                    debris.frameTick -= (i << 1);
                }
                args[0] = 1;
                args[1] = 5;
                args[3] = -1536;
                args[2] = MainGameCanvas.rng.nextInt() % 8 << 8;
                new Actor(22, 8, e.parent, e.posX >> 8, (e.posY >> 8) - 4, 30, 3, args);
                final int[] box = e.getHitBox();
                box[0] -= 8192;
                box[1] -= 8192;
                box[2] += 8192;
                box[3] += 8192;
                for (int j = 0; j < MainGameCanvas.objectCount; ++j) {
                    final Actor o2 = MainGameCanvas.objects[j];
                    if (o2 != null && ((o2.type & 131072) != 0)) {
                        if (o2.timer <= 0) {
                            continue;
                        }
                        if ((o2.type & 65536) == 0 || (e.flags & 1073741824) == 0) {
                            final int[] oh2 = o2.getHitBox();
                            if (Actor.intersects(box, oh2)) {
                                if ((o2.type & 327680) == 327680) {
                                    e.params[4] = 1;
                                    if ((e.flags & 0x1000000) == 0) {
                                        o2.flags |= 16777216;
                                    }
                                    else {
                                        o2.flags &= -16777217;
                                    }
                                }
                                Actor.applyHit(o2, 5);
                            }
                        }
                    }
                }
            }
            else {
                final int[] args = new int[4];
                args[0] = 0;
                args[1] = (e.flags & 0x1000000) | 536870912;
                args[2] = ((e.params[4] != 0) ? 1 : 0);
                args[3] = 0;
                new Actor(11, 2, MainGameCanvas.cameraObject, e.posX >> 8, e.posY >> 8, 30, 3, args);
            }
            MainGameCanvas.removeObject(e);
        }
    }

    final void draw(Graphics g) {
        switch (type) {
            default:
                break;
            case 6:
                if (active) {
                    sprite.palette = 0;
                    break;
                }
                sprite.palette = 1;
                break;
            case 458754:
                if ((statusFlags & 2) != 0) {
                    statusFlags &= -3;
                    sprite.palette = 9;
                }
                else {
                    sprite.palette = params[10];
                }
                if (params[6] >= 4) {
                    params[6] -= 3;
                }
                if (animState == 6) {
                    if ((frame == 0) && (frameTick == 0)) {
                        final int sx = MainGameCanvas.rng.nextInt() % 2 << 8;
                        final int sy = -512;
                        final int[] args = new int[4];
                        args[0] = 0;
                        args[1] = 10;
                        args[2] = sx;
                        args[3] = sy;
                        new Actor(22, 8, parent, posX >> 8, (posY >> 8) - 20, 31, 3, args);
                    }
                    if (getFrameData() != 255) {
                        flags |= 67108864;
                    }
                    else {
                        flags &= -67108865;
                    }
                    if (isAnimFinished()) {
                        MainGameCanvas.removeObject(this);
                        return;
                    }
                    break;
                }
                break;
            case 1:
                if (animState == 13 && frame >= 4) {
                    flags ^= 16777216;
                }
                if (animState == 13 && frame >= 4) {
                    this.drawSprite(g);
                    flags ^= 16777216;
                    return;
                }
                if (MainGameCanvas.bonusFlags[0]) {
                    sprite.palette = 1;
                    break;
                }
                break;
            case 2293785:
                if (params[8] > 0) {
                    --params[8];
                    sprite.palette = 1;
                }
                else if (timer <= 3) {
                    sprite.palette = ((sprite.palette != 0) ? 0 : 2);
                }
                else {
                    sprite.palette = 0;
                }
                final int sx2 = (posX >> 8) + (parent.posX >> 8);
                final int sy2 = (posY >> 8) + (parent.posY + MainGameCanvas.drawCounter >> 8);
                sprite.drawFrame(g, 12, sx2, sy2, flags);
                sprite.drawFrame(g, (((flags & 0x40000000) == 0) ? 3 : 4) * 6, sx2, sy2, flags);
                sprite.drawFrame(g, 30, sx2, sy2, flags);
                break;
            case 2555908:
                if (params[8] > 0) {
                    params[8]--;
                    sprite.palette = 9;
                    break;
                }
                sprite.palette = 8;
                break;
            case 22:
                if ((animState == 7) && ((flags & 0x4000000) == 0)) {
                    sprite.drawFrame(g, 60, posX >> 8, posY >> 8, flags);
                    break;
                }
                break;
            case 15:
                if (((params[0] != 1) && (params[0] != 0)) || params[2]++ >= 2) {
                    flags &= -67108865;
                }
                else {
                    flags |= 67108864;
                }
                if ((flags & 0x40000000) != 0 && (timer & 0x1) == 0) {
                    sprite.palette = 2;
                }
                else if (params[0] == 1) {
                    sprite.palette = 1;
                }
                else {
                    sprite.palette = 0;
                }
                if (params[6] != 0) {
                    params[6] = 0;
                    return;
                }
                break;
            case 12:
                if (frame == 1) {
                    flags |= 67108864;
                    break;
                }
                flags &= -67108865;
                break;
            case 1048595:
                flags |= 16777216;
                this.drawSprite(g);
                flags &= -16777217;
                break;
            case 18:
                if (getFrameData() != 255) {
                    if ((mode == 33) && (timer >= 4)) {
                        flags |= 67108864;
                    }
                    else {
                        flags &= -67108865;
                    }
                }
                else {
                    flags &= -67108865;
                }
                this.drawSprite(g);
                sprite.palette = 0;
                return;
        }
        this.drawSprite(g);
    }

    /**
     * Draws at the screen position summed over the parent chain, then advances the animation. This
     * is the only place frames change, so an actor that is never drawn never finishes an
     * animation, and isAnimFinished() and getFrameData() depend on draws. The advance is skipped
     * while gameState is 18, while notStarted or moveLocked unless flag 0x10000000 is set, in
     * animState 3 while dialogOpen, and whenever flag 0x8000000 is set.
     */
    final void drawSprite(Graphics g) {
        if (sprite == null) {
            return;
        }
        if ((flags & 0x4000000) == 0) {
            int px = posX >> 8;
            int py = posY >> 8;
            Actor p = parent;
            while (p != null) {
                px += p.posX >> 8;
                py += p.posY >> 8;
                p = p.parent;
            }
            final int rect = sprite.frameData[((sprite.animTable[animState * 2 + 1] + frame) * 4)] & 0xFF;
            final int offset = rect * 6 & 0xFFF;
            sprite.drawFrame(g, offset, px, py + MainGameCanvas.drawCounter, flags);
        }
        if (MainGameCanvas.gameState == 18) {
            return;
        }
        if (MainGameCanvas.notStarted || MainGameCanvas.moveLocked) {
            if ((flags & 268435456) == 0) {
                return;
            }
        }
        if ((animState == 3) && MainGameCanvas.dialogOpen) {
            return;
        }
        if ((flags & 0x8000000) != 0) {
            return;
        }
        // advance the animation: frameRate ticks per frame, 0 holds the frame
        final byte frameRate = sprite.frameData[((sprite.animTable[animState * 2 + 1] + frame) * 4) + 1];
        if (frameRate == 0) {
            return;
        }
        ++frameTick;
        if (frameRate > frameTick) {
            return;
        }
        frameTick = 0;
        ++frame;
        if (sprite.animTable[animState * 2] > frame) {
            return;
        }
        frame = 0;
    }

    private final void probeClearance(int x, int y) {
        if (velX > 0) {
            probeDirX = -1;
        }
        else if (velX < 0) {
            probeDirX = 1;
        }
        else {
            probeDirX = 0;
        }
        if (velY > 0) {
            probeDirY = -1;
        }
        else if (velY < 0) {
            probeDirY = 1;
        }
        else {
            probeDirY = 0;
        }
        for (Actor.probeStep = 1; Actor.probeStep < 16; ++Actor.probeStep) {
            if (probeDirX != 0 && probeDirY != 0) {
                final int tA = MainGameCanvas.getTileAtPixel(x, y + Actor.probeStep * probeDirY);
                final int tB = MainGameCanvas.getTileAtPixel(x, y + Actor.probeStep * probeDirY - 16);
                if ((tA == 0 || (tA != 8 && tA != 248 && tA != 241 && tA != -1 && tA != 255)) && (tB == 0 || (tB != 8 && tB != 248 && tB != 241 && tB != -1 && tB != 255))) {
                    probeDirX = 0;
                    return;
                }
                final int tC = MainGameCanvas.getTileAtPixel(x + Actor.probeStep * probeDirX, y);
                final int tD = MainGameCanvas.getTileAtPixel(x + Actor.probeStep * probeDirX, y - 16);
                if ((tC == 0 || (tC != 8 && tC != 248 && tC != 241 && tC != -1 && tC != 255)) && (tD == 0 || (tD != 8 && tD != 248 && tD != 241 && tD != -1 && tD != 255))) {
                    probeDirY = 0;
                    return;
                }
            }
            final int tA = MainGameCanvas.getTileAtPixel(x + Actor.probeStep * probeDirX, y + Actor.probeStep * probeDirY);
            final int tB = MainGameCanvas.getTileAtPixel(x + Actor.probeStep * probeDirX, y + Actor.probeStep * probeDirY - 16);
            if ((tA == 0 || (tA != 8 && tA != 248 && tA != 241 && tA != -1 && tA != 255)) && (tB == 0 || (tB != 8 && tB != 248 && tB != 241 && tB != -1 && tB != 255))) {
                return;
            }
        }
        Actor.probeStep = 0;
    }

    protected static final int resolveCollision(Actor e) {
        final int sx = (e.posX >> 8) + ((e.velX < 0) ? -4 : 4);
        final int sy = e.posY >> 8;
        final int tA = MainGameCanvas.getTileAtPixel(sx, sy);
        final int tB = MainGameCanvas.getTileAtPixel(sx, sy - 16);
        if ((tA == 0) && (tB == 0)) {
            return 0;
        }
        if ((((((tA != 8 && tA != 248) && tA != 241) && tA != -1) && tA != 255) && tB != 8 && tB != 248 && tB != 241 && tB != -1) && tB != 255) {
            return 0;
        }
        e.probeClearance(sx, sy);
        if (Actor.probeStep == 0) {
            return 0;
        }
        int result = 0;
        if (Actor.probeDirX == 1) {
            e.velX = -e.velX;
            e.posX += Actor.probeStep << 8;
            result |= 1;
        }
        else if (Actor.probeDirX == -1) {
            e.velX = -e.velX;
            e.posX -= Actor.probeStep << 8;
            result |= 2;
        }
        if (Actor.probeDirY == 1) {
            e.velY = -e.velY / 2;
            e.posY += Actor.probeStep << 8;
            result |= 4;
        }
        else if (Actor.probeDirY == -1) {
            e.velY = 0;
            e.posY -= Actor.probeStep << 8;
            result |= 8;
        }
        return result;
    }

    static final boolean isSolidTile(int t) {
        if (t == 241) {
            return true;
        }
        if (t == 255) {
            return true;
        }
        if (t == 248) {
            return true;
        }
        final int tp = t & -241;
        if (tp == 0) {
            return false;
        }
        if (tp == 8) {
            return true;
        }
        return false;
    }

    static final boolean isBlockingTile(int t) {
        if (t == 241) {
            return true;
        }
        if (t == 248) {
            return true;
        }
        final int tp = t & -241;
        if (tp == 0) {
            return false;
        }
        if (tp == 8) {
            return true;
        }
        if (tp == -1) {
            return true;
        }
        return false;
    }

    private static final int pushUp(Actor e) {
        int y = e.posY >> 8;
        final int x = e.posX >> 8;
        {
            final int tA = MainGameCanvas.getTileAtPixel(x - 1, y);
            final int tB = MainGameCanvas.getTileAtPixel(x, y);
            if (!Actor.isSolidTile(tA)) {
                if (!Actor.isSolidTile(tB)) {
                    return 0;
                }
            }
        }
        int lifted = 0;
        int tA;
        int tB;
        do {
            ++lifted;
            e.posY -= 256;
            y = e.posY >> 8;
            tA = MainGameCanvas.getTileAtPixel(x - 1, y);
            tB = MainGameCanvas.getTileAtPixel(x, y);
        } while ((Actor.isSolidTile(tA) || Actor.isSolidTile(tB)) && (lifted < 128));
        return lifted;
    }

}
