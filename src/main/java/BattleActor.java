/*
 * Runs the per-frame behaviour of several opponent unit kinds that fight the player, choosing per
 * kind by the inherited type field in initState, onCommand, updateState, applyMovement and
 * drawEffect. A frame runs updateState: it advances the animation, reads and clears the damage
 * collected since the last frame (getValue, clearDamage), steps a state machine keyed on subType,
 * and ends in applyMovement, which applies velocity with wall and view-edge clamping. Grabs,
 * drags, mounts and throws are coordinated through Unit.player and static Player2 fields (mount,
 * targetObject, dragger, effectIndex, obj_left, obj_right), which both this class and the player
 * side write. actionParams holds per-unit configuration such as maximum health, behaviour modes
 * and indexes into Unit.units.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleActor extends Unit
{

    /**
     * Contact flags rebuilt by updateContacts: inRange when distX <= rangeNear, canHit when the
     * player overlaps hitBox, inForwardRange when distX >= rangeFar, inBackRange when distX <=
     * rangeMax, and onGround from tile probes below and ahead of the front edge.
     */
    public boolean inRange, canHit, inForwardRange, onGround, inBackRange;
    /**
     * pushedLeft and lastPushedLeft are saved by launchBack and together pick the sign of the
     * fling speed in walk subType 6. floorAhead is true when the tile under the back edge is solid
     * and neighbour tile 6 is passable; it gates backing off.
     */
    public boolean pushedLeft, lastPushedLeft, floorAhead;

    /**
     * Chooses which player target point getTargetX and getTargetBounds measure against. Flyer kind
     * 3 zeroes it in initFlyer and then reuses it.
     */
    public int targetId;
    /**
     * Pixel thresholds compared with distX. initWarrior sets 72, 16 and 0; initMonster sets 81, 80
     * and 36, so for monsters inRange (<= 80) and inForwardRange (>= 81) never hold together,
     * while inBackRange (<= 36) overlaps inRange.
     */
    public int rangeFar, rangeNear, rangeMax;
    /**
     * General counter whose meaning depends on the kind: frames spent idle for warriors, damage
     * taken since the last retreat for jumpers, which of the two shot heights comes next for
     * minions, bomb streak or push count for combo units, the y limit while dragging, and claw
     * drops or bobs for flyers.
     */
    public int stateTimer;
    /**
     * Countdown reused by several kinds: attack cooldown for monsters (reset to 30), post-attack
     * delay for warriors (from rollSpawnDelay), helper-switch delay for the dragger (50), damage
     * accumulated for combo units, and the 10-frame bob half-period for carrying flyers.
     */
    public int chargeTimer;
    /**
     * Pixel destination. Ranged units step toward it each frame. For minions 0 means no ledge
     * target, so a ledge at x 0 could not be told apart from none.
     */
    public int targetX2, targetY2;
    /**
     * Set by updateTargetTrack when the actor is left of the player's target point, but by
     * updateFacing when the actor is to the right of it, so its sense depends on which of the two
     * ran last.
     */
    public boolean entityFlip;
    /**
     * Horizontal gap between the facing edges of actor and player after updateTargetTrack,
     * negative when the boxes overlap. updateFacing replaces it with a vertical difference, the
     * actor's bottom minus the player's top.
     */
    public int distX;
    /**
     * Cached by updateTargetTrack. Warriors and minions only subtract health when heroTop <
     * actorBottom, so a player standing wholly below the actor's bottom edge deals no health loss
     * even though the hit is consumed.
     */
    public int actorBottom, heroTop;
    /**
     * Static, so shared by all instances: the tick value last scheduled by rollSpawnDelay, used to
     * spread the next attack of different warriors at least 12 frames apart.
     */
    public static int lastSpawnTime;
    /**
     * Frames of upward velocity left in walk subType 6. launchBack sets 5 and subType 5 sets 8;
     * once it reaches 0, gravity takes over.
     */
    public int burstCount;
    /**
     * Static index into Unit.units of the unit a jumper will leap to, -1 for none. Being static,
     * every jumper sees and resets the same value; initJumper sets it to -1.
     */
    public static int lockedIndex;
    // every method bails out when these no longer match SplashScreen.decodeTable
    public static int integrityKeyA = 11393;
    public static int integrityKeyB = 34532;

    /**
     * Calls the base init, then sets flag 512 for every kind before the per-kind init; types 35
     * and 34 clear it again (here and in initBoss).
     */
    public final void initState(boolean flag)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        super.initState(flag);
        setFlag(512, true);
        // Types not listed keep only the base init and flag 512. A return and a break act the same
        // here because nothing follows the switch.
        switch(type)
        {
            case 29: // '\035'
                initJumper();
                break;
            case 34: // '"'
                initBoss();
                break;
            case 2: // '\002'
                initWarrior();
                break;
            case 19: // '\023'
                initMonster();
                return;
            case 3: // '\003'
                initRanged();
                break;
            case 51: // '3'
                initReset();
                break;
            case 44: // ','
                initMinion(flag);
                break;
            case 35: // '#'
                setFlag(512, false);
                initCharge();
                return;
            case 56: // '8'
                initFlyer();
                break;
            default:
                return;
        }
    }

    /**
     * Restarts a unit at (x, y). For types 19, 2, 3 and 44 health is refilled from actionParams[0]
     * and a starting subType chosen; other types keep whatever subType they had, which
     * setSubTypeAndReset then reapplies.
     */
    public final void onCommand(int x, int y)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        super.onCommand(x, y);
        switch(type)
        {
            case 19: // '\023'
                timer = actionParams[0];
                subType = 0;
                break;
            case 2: // '\002'
                timer = actionParams[0];
                subType = 0;
                break;
            case 3: // '\003'
                timer = actionParams[0];
                ticks = GameCanvas.randomRange(15, 20);
                subType = 2;
                break;
            // Type 44 rolls 0..99: below 33 picks guard mode 0, 33..65 mode 2, 66..99 mode 1. The
            // result is written back to actionParams[1] because updateMinion and chooseGuardState
            // read the mode from there later; mode 3 is never rolled here.
            case 44: // ','
                timer = actionParams[0];
                int roll;
                if((roll = GameCanvas.randomRange(0, 99)) < 33)
                    actionParams[1] = 0;
                else
                if(roll < 66)
                    actionParams[1] = 2;
                else
                    actionParams[1] = 1;
                chooseGuardState(actionParams[1]);
                break;
            default:
                break;
        }
        // Runs after the switch so every kind gets the same reset: bit 4096 cleared, checkAttack
        // 2, the chosen subType re-applied, bit 2 cleared, and the position set last so it is not
        // overwritten by the state reset.
        setFlag(4096, false);
        checkAttack = 2;
        setSubTypeAndReset(subType, subType);
        setFlag(2, false);
        setPosition(x, y);
    }

    /**
     * Order is fixed: animation first so bit 16 reflects the current frame, then state logic, then
     * applyMovement so velocities chosen this frame are used in the same frame. A unit with bit
     * 1024 set only animates.
     */
    public final void updateState()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        advanceFrame(true);
        if(hasFlagBit(1024))
            return;
        updateSurface();
        switch(type)
        {
            case 19: // '\023'
                updateMonster();
                break;
            case 29: // '\035'
                updateJumper();
                break;
            case 34: // '"'
                updateBoss();
                break;
            case 3: // '\003'
                updateRanged();
                break;
            case 51: // '3'
                updateCombo();
                break;
            case 2: // '\002'
                // Warriors in subTypes 28..38 run the ladder chase instead of the ground logic;
                // applyMovement also sends those states to plain base movement.
                if(isClimbChase())
                {
                    updateClimbChase();
                    break;
                }
                updateWarrior();
                break;
            case 44: // ','
                updateMinion();
                break;
            case 35: // '#'
                updateDragged();
                break;
            case 56: // '8'
                updateByKind();
                break;
            default:
                break;
        }
        applyMovement();
    }

    /**
     * Types 19 and 2 use base movement in their counter, throw and fly-away subTypes and otherwise
     * go through their walk routine plus the wall check below. Type 44 always does, type 3 and
     * type 35 position themselves directly, and the other types do nothing here.
     */
    public final void applyMovement()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        boolean flag = false;
        switch(type)
        {
            case 19: // '\023'
                // Listed monster subTypes are reaction states entered from performAction or
                // updateMonster, where velocity was set once and must be integrated untouched.
                if(subType == 11 || subType == 12 || subType == 13 || subType == 14 || subType == 18 || subType == 15)
                    super.applyMovement();
                else
                {
                    updateIdle();
                    flag = true;
                }
                break;
            case 3: // '\003'
                moveTowardTarget();
                break;
            case 2: // '\002'
                if(subType == 20 || subType == 21 || subType == 23 || subType == 22 || subType == 27 || subType == 24 || isClimbChase())
                    super.applyMovement();
                else
                {
                    flag = true;
                    updateWalk();
                }
                break;
            case 44: // ','
                flag = true;
                updateGuardFall();
                break;
            case 35: // '#'
                moveDragged();
                break;
            default:
                break;
        }
        // Wall check for the walking path: when neighbour tile 6 is not passable, velX is zeroed
        // if it is negative with bit 1 set or positive with bit 1 clear, then the base movement
        // runs.
        if(flag)
        {
            if(!GameCanvas.isPassable(Unit.tileNeighbors[6]))
                if((hasFlagBit(1) && velX < 0) || (!hasFlagBit(1) && velX > 0))
                    velX = 0;
            super.applyMovement();
        }
    }

    /**
     * Holds the actor inside [boundLeft, boundRight + 240] and zeroes velX when it touches either
     * side. Example: x 500 with right edge 520 and limit 510 moves x to 490. The left test runs
     * second, so it wins when both edges are out. Compare clampToView, which uses strict tests and
     * keeps velX.
     */
    private void keepInBounds()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        int newX = updatePitProbe;
        int mSceneOffsetX = GameCanvas.boundRight + 240;
        int mSceneOffset = GameCanvas.boundLeft;
        if(bounds[2] >= mSceneOffsetX)
        {
            newX = mSceneOffsetX - (bounds[2] - updatePitProbe);
            velX = 0;
        }
        if(bounds[0] <= mSceneOffset)
        {
            newX = updatePitProbe - bounds[0] + mSceneOffset;
            velX = 0;
        }
        setPosition(newX, computeFlags);
    }

    /**
     * Only warriors react to a shove; flag is passed to launchBack and selects the airborne fling
     * over the plain stagger.
     */
    public final void shove(boolean flag)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        switch(type)
        {
            case 2: // '\002'
                launchBack(flag);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 0 is available to all types, kinds 1..4 and 6 only to types 2, 44 and 19, kind 5 only
     * to type 44, and any other kind to none.
     */
    public final boolean hasAnimation(int kind)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return false;
        boolean flag = false;
        switch(kind)
        {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
                flag = type == 2 || type == 44 || type == 19;
                break;
            case 5: // '\005'
                flag = type == 44;
                break;
            case 0: // '\0'
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    public final boolean isAlive()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return false;
        switch(type)
        {
            // A monster in subType 7 or 8 counts as not alive; the missing break makes every other
            // case, including other monster subTypes, fall through to the base check.
            case 19: // '\023'
                if(subType == 8 || subType == 7)
                    return false;
            default:
                return super.isAlive();
        }
    }

    /**
     * timer is used as remaining health, so damage subtracts from it. Zero or negative damage
     * still runs the spin spawn and the sound check below; only the player energy and combo
     * updates need positive damage.
     */
    public final void takeDamage(int damage)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        timer -= damage;
        // Player energy grows by energyPerHit per damaging hit, capped at maxEnergy, except while
        // the player is in subType 30.
        if(damage > 0)
        {
            if(Unit.player.subType != 30)
            {
                Unit.player.energy += Unit.player.energyPerHit;
                if(Unit.player.energy > Unit.player.maxEnergy)
                    Unit.player.energy = Unit.player.maxEnergy;
            }
            // Ending an active charge switches the player to hurtMode, so the combo increment
            // below already counts this same hit.
            if(Unit.player.chargeActive)
            {
                Unit.player.chargeActive = false;
                Unit.player.chargeReady = true;
                Unit.player.hurtTimer = 0;
                Unit.player.hurtMode = true;
            }
            if(Unit.player.hurtMode)
            {
                Unit.player.combo++;
            }
        }
        // While the player spins, a type 21 unit is spawned per hit with a random variant 0..2.
        // Type 35 places it 30 px past the player's leading edge and faces it like the player;
        // other types place it 14 px from their own x. Without blood the variant is shifted by 3,
        // and monsters use palette 1.
        if(Unit.player.isSpinning())
        {
            boolean face = hasFlagBit(1);
            int offset;
            if(type == 35)
            {
                if(Unit.player.hasFlagBit(1))
                    offset = Unit.player.bounds[0] - 30;
                else
                    offset = Unit.player.bounds[2] + 30;
                face = Unit.player.hasFlagBit(1);
            } else
            {
                offset = face ? -14 : 14;
                offset += updatePitProbe;
            }
            // 25 px above the base; type 34 shifts the spawn a further 30 px left and 20 px up.
            int offsetY = computeFlags - 25;

            int typ = 21;
            int r = GameCanvas.randomRange(0, 2);
            int offsetX2 = 0;
            int y2 = 0;
            if(type == 34)
            {
                offsetX2 = -30;
                y2 = -20;
            }
            Unit g = spawnUnit(typ, offset + offsetX2, offsetY + y2, r);
            if(g != null)
            {
                if(!GameCanvas.bloodEnabled)
                    g.subType += 3;
                g.palette = type == 19 ? 1 : 0;
                if(face)
                    g.setFlag(1, true);
            }
        }
        // The sound plays only when the player is not slamming, the type is one of the melee
        // kinds, and the unit is still alive or is in a throw subType where it is treated as hit.
        if(!Unit.player.isSlamming() && (type == 2 || type == 34 || type == 35 || type == 29 || type == 56 || type == 19 || type == 44) && (timer > 0 || (type == 2 && subType == 21) || (type == 19 && subType == 12) || (type == 44 && subType == 7)))
            GameCanvas.playSound(-1);
    }

    /**
     * Draws a thin health bar: percent = timer * 100 / actionParams[0], placed 14 px left of x and
     * 65 (type 3: 30) px plus 7 above the base. Types 51, 29 and 56 draw nothing; type 34 draws
     * the grab meter instead. Types not listed keep percent 1 and color 0 and draw at the top of
     * bounds.
     */
    public final void drawEffect(Graphics g, int xOffset, int yOffset)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        int percent = 1;
        int barX = updatePitProbe - xOffset;
        int barY = bounds[1] - yOffset;
        int color = 0;
        switch(type)
        {
            case 19: // '\023'
                if(actionParams[0] == 0)
                    return;
                barY = computeFlags - yOffset - 65;
                // Example: timer 30 of max 120 gives 25. Monsters with max 0 return before the
                // division.
                percent = (timer * 100) / actionParams[0];
                barX -= 14;
                barY -= 7;
                color = 65316;
                if(subType == 8 || subType == 6 || subType == 7 || subType == 11 || subType == 12 || subType == 17 || subType == 18 || subType == 13 || subType == 14)
                    return;
                break;
            case 2: // '\002'
                barY = computeFlags - yOffset - 65;
                percent = (timer * 100) / actionParams[0];
                barX -= 14;
                barY -= 7;
                color = 65316;
                if(subType == 7 || subType == 20 || subType == 21 || subType == 26 || subType == 27 || subType == 23 || subType == 22 || subType == 14)
                    return;
                break;
            case 3: // '\003'
                barY = computeFlags - yOffset - 30;
                percent = (timer * 100) / actionParams[0];
                barX -= 14;
                barY -= 7;
                color = 65316;
                break;
            case 34: // '"'
                paintTarget(g, xOffset, yOffset);
                return;
            case 51: // '3'
                return;
            case 29: // '\035'
                return;
            case 56: // '8'
                return;
            case 44: // ','
                // Type 44 moves the bar 40 px to the side during throw and stagger frames (subType
                // 8 only for its first four frames), toward negative x when bit 1 is set. Mode 3
                // guards and subType 18 never show the bar.
                if(subType == 6 || subType == 7 || subType == 9 || (subType == 8 && frameIndex < 4) || subType == 13 || subType == 14 || subType == 15)
                    barX += hasFlagBit(1) ? -40 : 40;
                barY = computeFlags - yOffset - 66;
                percent = (timer * 100) / actionParams[0];
                barX -= 14;
                barY -= 7;
                color = 65316;
                if(actionParams[1] == 3 || subType == 18)
                    return;
                break;
            default:
                break;
        }
        // Negative health is clamped to 0, and 0 hides the bar entirely.
        if(percent < 0)
            percent = 0;
        if(percent == 0)
            return;
        drawThinBar(g, barX, barY, percent, color);
    }

    /**
     * Recomputes the contact flags and floor probes each frame they are needed; the results feed
     * the walk routines and the idle decisions in the state machines.
     */
    private void updateContacts()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        // Vertical overlap of actor and player boxes. Non-monster kinds need it for inRange and
        // canHit, so a player above or below cannot be engaged.
        boolean flag = bounds[1] <= Unit.player.bounds[3] && bounds[3] >= Unit.player.bounds[1];
        if(type == 19)
        {
            int dist;
            if((dist = Math.abs(Unit.player.computeFlags - computeFlags)) <= 144)
            {
                inRange = distX <= rangeNear;
                canHit = Unit.player.overlapsBox(hitBox, false);
                // Monsters only engage within 144 px of vertical base distance. If the plain
                // hitBox test fails and the player is linked to something, the test is repeated
                // with the second argument true.
                if(!canHit && ((Unit) Unit.player).linkedIndex != -1)
                    canHit = Unit.player.overlapsBox(hitBox, true);
            } else
            {
                inRange = false;
                canHit = false;
            }
        } else
        {
            inRange = distX <= rangeNear && flag;
            canHit = Unit.player.overlapsBox(hitBox, false) && flag;
        }
        inForwardRange = distX >= rangeFar;
        inBackRange = distX <= rangeMax;
        // A monster touching either view edge loses inBackRange, so updateMonster never backs it
        // further out of the view.
        if(inBackRange && type == 19)
        {
            int rightEdge = GameCanvas.boundRight + 240;
            int leftEdge = GameCanvas.boundLeft;
            if(bounds[2] >= rightEdge || bounds[0] <= leftEdge)
                inBackRange = false;
        }
        int probeY = bounds[3] + 1;
        short probeFront;
        short probeBack;
        int probeDirStep;
        // Probes start at the front edge (right when bit 1 is set) and step 24 px ahead, one pixel
        // below the bottom. Example: front 100, step 24 probes x 100, 124 and 148.
        if(hasFlagBit(1))
        {
            probeFront = bounds[2];
            probeBack = bounds[0];
            probeDirStep = 24;
        } else
        {
            probeFront = bounds[0];
            probeBack = bounds[2];
            probeDirStep = -24;
        }
        byte midTile = GameCanvas.tileAtPixel(probeFront, probeY);
        int _y1;
        byte rightTile1 = GameCanvas.tileAtPixel(_y1 = probeFront + probeDirStep, probeY);
        int _x1;
        byte rightTile2 = GameCanvas.tileAtPixel(_x1 = _y1 + probeDirStep, probeY);
        byte backTile = GameCanvas.tileAtPixel(probeBack, probeY);
        // On ground means in liquid, or liquid at the front probe (_x1 minus two steps), or each
        // of the three probed columns solid or liquid.
        onGround = inLiquid || GameCanvas.isInLiquid(this, _x1 - probeDirStep * 2, probeY) || (GameCanvas.isSolid(midTile) && (GameCanvas.isSolid(rightTile1) || GameCanvas.isInLiquid(this, _x1 - probeDirStep, probeY)) && (GameCanvas.isSolid(rightTile2) || GameCanvas.isInLiquid(this, _x1, probeY)));
        // floorAhead checks the back edge, the side backing-off walks toward.
        floorAhead = GameCanvas.isSolid(backTile) && GameCanvas.isPassable(Unit.tileNeighbors[6]);
    }

    /**
     * Measures against the player's chosen target point. An actor right of it gets distX = own
     * left minus player right; an actor left of it gets entityFlip true and distX = player left
     * minus own right. Example: actor 200..240, player 150..180 gives distX 20. Equal centres give
     * 0.
     */
    private void updateTargetTrack()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        int delta = centerX - Unit.player.getTargetX(targetId);
        entityFlip = false;
        short heroBounds[] = Unit.player.getTargetBounds(targetId);
        actorBottom = bounds[3];
        heroTop = heroBounds[1];
        if(delta > 0)
        {
            distX = bounds[0] - heroBounds[2];
            return;
        }
        if(delta < 0)
        {
            short actorRight = bounds[2];
            short heroLeft = heroBounds[0];
            entityFlip = true;
            distX = heroLeft - actorRight;
        } else
        {
            distX = 0;
        }
    }

    /**
     * Variant used by ranged units: only the side is taken from the target point, and distX
     * becomes a vertical gap, own bottom minus the player's top.
     */
    private void updateFacing()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        entityFlip = centerX - Unit.player.getTargetX(targetId) > 0;
        short heroBounds[] = Unit.player.getTargetBounds(targetId);
        distX = bounds[3] - heroBounds[1];
    }

    /**
     * Returns a delay in frames drawn from 3..12. With exactly one type 2 unit it is returned as
     * is and lastSpawnTime is not touched.
     */
    private static int rollSpawnDelay()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return 0;
        int now = GameCanvas.tick;
        int r;
        int t = (r = GameCanvas.randomRange(3, 12)) + now;
        if(countType(2) == 1)
            return r;
        // keep spawns at least 12 frames apart
        if(t - lastSpawnTime < 12)
            r = (t = lastSpawnTime + r + GameCanvas.randomRange(10, 30)) - lastSpawnTime;
        // Example: tick 100, lastSpawnTime 105, roll 5 gives t 105, only 0 after the last, so t
        // becomes 105 + 5 + 20 = 130 (with a 20 roll), 25 is returned and 130 stored.
        lastSpawnTime = t;
        return r;
    }

    /**
     * Maps a counter move from the player (1..6) to a reaction subType for each melee kind; move 3
     * also costs the player's range in health. Unknown moves or types end in subType 0. Bounds are
     * refreshed first so the spawn and reposition code works on the current box.
     */
    public final void performAction(int move)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        int newMoveId = 0;
        updateBounds();
        switch(type)
        {
            case 19: // '\023'
                if(move == 6)
                    newMoveId = 11;
                else if(move == 3)
                {
                    newMoveId = 17;
                    takeDamage(((Unit) Unit.player).range);
                } else if(move == 4)
                    newMoveId = 18;
                else if(move == 2)
                    newMoveId = 14;
                else if(move == 1)
                    newMoveId = 13;
                break;
            case 2: // '\002'
                if(move == 6)
                    newMoveId = 20;
                else if(move == 3)
                {
                    newMoveId = 26;
                    takeDamage(((Unit) Unit.player).range);
                } else if(move == 4)
                    newMoveId = 27;
                else if(move == 2)
                    newMoveId = 22;
                else if(move == 1)
                    newMoveId = 23;
                break;
            case 44: // ','
                if(move == 6)
                    newMoveId = 6;
                else if(move == 3)
                {
                    newMoveId = 13;
                    takeDamage(((Unit) Unit.player).range);
                } else if(move == 4)
                    newMoveId = 15;
                else if(move == 5)
                    newMoveId = 14;
                else if(move == 2)
                    newMoveId = 8;
                else if(move == 1)
                    newMoveId = 9;
                break;
            default:
                break;
        }
        // Move 6 makes this unit the player's mount and moves it onto the player's base point.
        // Other kinds drop the mount on moves 5, 2, 1 and 4; type 44 leaves that to its own end
        // states.
        if(move == 6)
        {
            Player2.mount = this;
            Player2.mount.setPosition(Unit.player.updatePitProbe, Unit.player.computeFlags);
        } else
        if(type != 44 && Player2.mount == this && (move == 5 || move == 2 || move == 1 || move == 4))
            Player2.mount = null;
        setSubTypeAndReset(newMoveId, newMoveId);
    }

    /**
     * Adds the damage the player deals to this unit, plus the hit strength of the tracked unit
     * while that one is moving, to the base value. A kind 3 flyer in phase 3 gets only the base
     * value.
     */
    public final int getValue()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return 0;
        int offset = 0;
        if(type != 56 || actionParams[0] != 3 || linkedIndex != 3)
        {
            if(Unit.trackedUnit != null && Unit.trackedUnit.velX != 0)
                offset = Unit.trackedUnit.hitStrength(this);
            int parts = Unit.player.damageTo(this);
            offset += parts;
            return offset + super.getValue();
        }
        return super.getValue();
    }

    /**
     * Projectile unit type for a monster: entity 2 yields type 55, anything else type 18.
     */
    private static int projectileKind(int entityId)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return 0;
        if(entityId == 2)
            return 55;
        else
            return 18;
    }

    /**
     * Spawns the unit at the origin and lets launch place it at the offset from this unit's base,
     * aimed by the signed x distance dx to the player's target point, with range as strength.
     */
    private void spawnProjectile(int id, int kind, int px, int py)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        int dx = Unit.player.getTargetX(targetId) - centerX;
        Unit obj;
        if((obj = spawnUnit(kind, 0, 0, 0)) != null)
            obj.launch(id, updatePitProbe + px, computeFlags + py, dx, range, 0, 0);
    }

    /**
     * Near means within 215 px vertically, measured from 46 px above this base, and within 228 px
     * horizontally; approxHypot with a zero second argument is used as a horizontal distance.
     */
    private boolean isNearHero()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return false;
        int x1 = updatePitProbe;
        int y1 = computeFlags;
        int x2 = Unit.player.updatePitProbe;
        int y2 = Unit.player.computeFlags;
        y1 -= 46;
        if(Math.abs(y2 - y1) >= 215)
            return false;
        if(GameCanvas.approxHypot(x1 - x2, 0) > 228)
            return false;
        return true;
    }

    /**
     * Horizontal-only version of isNearHero, used by flyers whose height differs from the
     * player's.
     */
    private boolean isNearHeroX()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return false;
        if(GameCanvas.approxHypot(updatePitProbe - Unit.player.updatePitProbe, 0) > 228)
            return false;
        return true;
    }

    /**
     * Keeps Player2.obj_left and obj_right pointing at the closest unit on each side of the
     * player, by fixed-point distance. An equally close unit leaves the stored one in place; a
     * unit exactly level with the player's centre counts as the right side.
     */
    private void registerNearest()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        Unit prev;
        if(centerX < Unit.player.centerX)
            prev = Player2.obj_left;
        else
            prev = Player2.obj_right;
        if(prev != null && GameCanvas.approxHypot(Unit.player.centerX - prev.centerX, Unit.player.fixedY - prev.fixedY) <= GameCanvas.approxHypot(Unit.player.centerX - centerX, Unit.player.fixedY - fixedY))
            return;
        if(centerX < Unit.player.centerX)
        {
            Player2.obj_left = this;
            return;
        }
        Player2.obj_right = this;
    }

    /**
     * Health from actionParams[0], a 15..20 frame hover before the first dive, target id from
     * actionParams[1], the current position as target so atTarget holds at once, and push strength
     * 2.
     */
    private void initRanged()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        timer = actionParams[0];
        ticks = GameCanvas.randomRange(15, 20);
        targetId = actionParams[1];
        targetX2 = updatePitProbe;
        targetY2 = computeFlags;
        range = 2;
    }

    /**
     * Flying ranged unit: 2 hovers beside the player, 3 winds up, 4 dives at the player's top
     * centre, 1 travels to the next point, 0 rests, 5 is hurt and 6 dies. Hurt and death states
     * ignore new damage.
     */
    private void updateRanged()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        updateBounds();
        updateFacing();
        int damage = getValue();
        clearDamage();
        if(damage > 0 && subType != 5 && subType != 6)
        {
            takeDamage(damage);
            if(hasHealth())
                setSubTypeAndReset(5, 5);
            else
                setSubTypeAndReset(6, 6);
        }
        // Faces away from entityFlip each frame, because updateFacing sets entityFlip with the
        // opposite sense to updateTargetTrack.
        setFlag(1, !entityFlip);
        if(subType == 2)
        {
            if(--ticks < 0)
                setSubTypeAndReset(3, 3);
            else
                setTargetSide(false);
            if(isFacingHero())
                setTargetSide(true);
        } else
        if(subType == 0)
        {
            if(--ticks < 0)
            {
                setTargetSide(true);
                setSubTypeAndReset(1, 1);
            }
        } else
        if(subType == 1)
        {
            // On arrival the next state follows where the trip began: after a dive (4) it rests
            // 15..25 frames in 0; after a hit (5) or a rest (0) it hovers again for 15..20 frames
            // in 2.
            if(atTarget())
            {
                if(prevSubType == 4)
                {
                    ticks = GameCanvas.randomRange(15, 25);
                    setSubTypeAndReset(0, 0);
                } else
                if(prevSubType == 5)
                {
                    ticks = GameCanvas.randomRange(15, 20);
                    setSubTypeAndReset(2, 2);
                } else
                if(prevSubType == 0)
                {
                    ticks = GameCanvas.randomRange(15, 20);
                    setSubTypeAndReset(2, 2);
                }
            }
        } else
        if(subType == 3)
        {
            if(hasFlagBit(16))
            {
                setTargetCenter();
                setSubTypeAndReset(4, 4);
            }
        } else
        if(subType == 4)
        {
            // During the dive every frame of contact pushes the player with strength range in the
            // entityFlip direction; on arrival the target becomes 40 px right and 30 px above the
            // player's top.
            if(Unit.player.canHit(this))
                Unit.player.addSpeed(range, entityFlip);
            if(atTarget())
            {
                setTargetBehind();
                setSubTypeAndReset(1, 1);
            }
        } else
        if(subType == 7)
        {
            if(Unit.player.canHit(this))
                Unit.player.addSpeed(range, entityFlip);
        } else
        if(subType == 5)
        {
            if(hasFlagBit(16))
            {
                setTargetSide(true);
                setSubTypeAndReset(1, 1);
            }
        } else
        if(subType == 6 && hasFlagBit(16))
        {
            setFlag(64, false);
            checkAttack = 4;
            setFlag(4096, true);
            Unit.player.onKill(this);
        }
    }

    /**
     * Moves straight toward targetX2/targetY2 without collision, at most 14 px across and 18 down
     * or up per frame while diving, 7 px each way otherwise. Example: dx 30 advances 7. The clamp
     * makes the last step land exactly on target, which atTarget needs.
     */
    private void moveTowardTarget()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        int dx = targetX2 - updatePitProbe;
        int dy = targetY2 - computeFlags;
        int maxX;
        int maxY;
        if(subType == 4)
        {
            maxX = 14;
            maxY = 18;
        } else
        {
            maxX = 7;
            maxY = 7;
        }
        if(dx > 0)
            updatePitProbe += dx > maxX ? maxX : dx;
        else
            updatePitProbe -= -dx > maxX ? maxX : -dx;
        if(dy > 0)
            computeFlags += dy > maxY ? maxY : dy;
        else
            computeFlags -= -dy > maxY ? maxY : -dy;
        setPosition(updatePitProbe, computeFlags);
    }

    /**
     * With flip true the target becomes 60 px to one side of the player's centre, chosen by the
     * player's bit 1, and 60 px above the player's top. With flip false nothing changes.
     */
    private void setTargetSide(boolean flip)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        short heroBounds[];
        int cx = ((heroBounds = Unit.player.bounds)[2] + heroBounds[0]) / 2;
        short cy = heroBounds[1];
        boolean flag = Unit.player.hasFlagBit(1);
        if(flip)
        {
            targetX2 = flag ? cx - 60 : cx + 60;
            targetY2 = cy - 60;
        }
    }

    private void setTargetCenter()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        short bnds[];
        int cx = ((bnds = Unit.player.bounds)[2] + bnds[0]) / 2;
        short cy = bnds[1];
        targetX2 = cx;
        targetY2 = cy;
    }

    /**
     * Always 40 px right of the player's centre, whatever either side faces, and 30 px above the
     * top.
     */
    private void setTargetBehind()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        short bnds[];
        int cx = ((bnds = Unit.player.bounds)[2] + bnds[0]) / 2;
        short cy = bnds[1];
        targetX2 = cx + 40;
        targetY2 = cy - 30;
    }

    /**
     * True when the player's bit 1 matches entityFlip, either both set or both clear.
     */
    private boolean isFacingHero()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return false;
        boolean flag;
        if((flag = Unit.player.hasFlagBit(1)) && entityFlip)
            return true;
        return !flag && !entityFlip ? true : false;
    }

    /**
     * Exact equality is enough because moveTowardTarget never overshoots.
     */
    private boolean atTarget()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return false;
        if(targetX2 == updatePitProbe && targetY2 == computeFlags)
            return true;
        else
            return false;
    }

    /**
     * Ground movement for warriors outside their special states: 2 walks, 6 is the flung arc, 4
     * slides back slowly, 40 only clamps to the view, and any other subType halts all motion.
     * Gravity 1792 applies whenever not on the floor.
     */
    private void updateWalk()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        updateContacts();
        if(subType == 2)
        {
            if(inLiquid)
                velY = 1536;
            else
                velY = 0;
            // Walking adds 1792 to velX each frame in the bit 1 direction; in liquid velY is set
            // to a constant 1536.
            velX += hasFlagBit(1) ? 1792 : -1792;
        } else
        if(subType == 6)
        {
            if(--burstCount > 0)
                velY = -2048;
            else
                accelY = 1792;
            // Fling speed is 3072 toward negative x when pushedLeft equals lastPushedLeft and
            // toward positive x when they differ.
            if(pushedLeft)
            {
                if(lastPushedLeft)
                    velX = -3072;
                else
                    velX = 3072;
            } else
            if(lastPushedLeft)
                velX = 3072;
            else
                velX = -3072;
            accelX = 0;
        } else
        if(subType == 4)
        {
            velX = hasFlagBit(2048) ? 256 : -256;
            int gap;
            // When Player2.blocked is set and the boxes overlap by more than one pixel, the slide
            // speed is raised to the overlap shifted left by 8, so the actor clears the player in
            // about one frame. Without floor behind, it stays put.
            if(Player2.blocked)
                if((gap = (hasFlagBit(2048) ? Unit.player.bounds[2] - bounds[0] : bounds[2] - Unit.player.bounds[0]) << 8) > 256)
                    velX = hasFlagBit(2048) ? gap : -gap;
            if(!floorAhead)
                velX = 0;
        } else
        if(subType == 40)
        {
            keepInBounds();
            return;
        } else
        {
            velX = 0;
            velY = 0;
            accelX = 0;
            accelY = 0;
        }
        if(!onFloor)
            accelY = 1792;
        else
            velY = 0;
        keepInBounds();
    }

    /**
     * Ground warrior: idle (0, 9), walk (2), attack (3), cooldown (1), recoil (4), pushed (5, 6,
     * 10), leap (39, 40), death (7, 14) and counter reactions (15..27). Each frame it tracks the
     * player, consumes damage, refreshes contacts, then runs the current state.
     */
    private void updateWarrior()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        updateTargetTrack();
        if(actionParams[3] == 1 && hasHealth() && isNearHero() && heroTop < actorBottom)
            registerNearest();
        // Operator precedence makes only the view test depend on actionParams[3] == 1; any warrior
        // whose top plus this frame's fall reaches tileHeights[2] ends the same way.
        if(actionParams[3] == 1 && GameCanvas.viewRect[3] + 48 < bounds[1] || bounds[1] + (velY >> 8) >= GameCanvas.tileHeights[2])
        {
            checkAttack = 4;
            setFlag(4096, true);
            setFlag(64, false);
            return;
        }
        int damage = getValue();
        clearDamage();
        updateContacts();
        boolean handleKill = false;
        // A single hit at least as large as maximum health sends it flying: subType 14 with velX
        // 3840 away from the player and velY 1280. Example: max 40, hit 45.
        if(damage >= actionParams[0])
            handleKill = true;
        // Damage taken in recoil, death, counter or fly-away states is read and discarded, not
        // stored for later.
        if(damage > 0 && subType != 4 && subType != 7 && subType != 20 && subType != 21 && subType != 26 && subType != 27 && subType != 23 && subType != 22 && subType != 14 && subType != 18 && subType != 17 && subType != 19)
        {
            System.out.println("hero_top " + heroTop);
            System.out.println("m_actor_bottom " + actorBottom);
            if(heroTop < actorBottom)
                takeDamage(damage);
            if(subType != 15 && subType != 16)
            {
                if(hasHealth())
                {
                    if(heroTop < actorBottom)
                        setSubTypeAndReset(4, 4);
                } else
                if(handleKill)
                {
                    GameCanvas.playSound(5);
                    setSubType(14);
                    velX = updatePitProbe >= Unit.player.updatePitProbe ? 3840 : -3840;
                    velY = 1280;
                    return;
                } else
                {
                    // When health runs out without an overkill, the player gets a chance to
                    // counter through checkAttack; a non-zero move is played through
                    // performAction, otherwise the death state 7 starts.
                    int move;
                    if((move = Unit.player.checkCounter(this)) != 0)
                        performAction(move);
                    else
                    {
                        GameCanvas.playSound(5);
                        setSubTypeAndReset(7, 7);
                    }
                }
            } else
            if(hasHealth())
            {
                if(Unit.player.subType == 105)
                    setSubType(18);
                else
                    setSubType(17);
            } else
            {
                GameCanvas.playSound(5);
                setSubType(19);
            }
        }
        // stateTimer only counts consecutive idle frames, so any other state resets it.
        if(subType != 0 && subType != 9)
            stateTimer = 0;
        // From idle with the player hittable: attack when in range; leapers (actionParams[3] == 1)
        // jump; others walk when far ahead and on ground, or after more than 3 idle frames nearer
        // in.
        if(subType == 0 || subType == 9)
        {
            if(canHit)
            {
                if(inRange)
                {
                    setFlag(1, entityFlip);
                    setSubTypeAndReset(3, 3);
                } else
                if(actionParams[3] == 1)
                {
                    setSubType(39);
                } else
                if(inForwardRange)
                {
                    if(onGround)
                    {
                        setFlag(1, entityFlip);
                        setSubTypeAndReset(2, 2);
                    }
                } else
                {
                    stateTimer++;
                    if(stateTimer > 3 && onGround)
                    {
                        setFlag(1, entityFlip);
                        setSubTypeAndReset(2, 2);
                    }
                }
            }
        } else
        if(subType == 2)
        {
            if(canHit)
            {
                if(inRange)
                {
                    setFlag(1, entityFlip);
                    setSubTypeAndReset(3, 3);
                }
            } else
                setSubTypeAndReset(0, 0);
            if(!onGround)
            {
                setSubTypeAndReset(0, 0);
            }
        } else
        if(subType == 39)
        {
            if(hasFlagBit(16))
            {
                setSubType(40);
                // Leap start: velX 4608 in the bit 1 direction, velY -5120 and gravity 768, which
                // reaches the top after about 7 frames.
                velX = hasFlagBit(1) ? 4608 : -4608;
                accelY = 768;
                velY = -5120;
            }
        } else
        if(subType == 40)
        {
            if(Unit.player.canHit(this))
                Unit.player.addSpeed(range, entityFlip);
            if(onFloor || (inLiquid && velY > 0))
            {
                setFlag(1, entityFlip);
                setSubType(0);
            }
        } else
        if(subType == 3)
        {
            // While the attack animation plays, the warrior keeps facing and pushing the player;
            // at its end it waits for a delay from rollSpawnDelay in subType 1.
            if(hasFlagBit(16))
            {
                setSubTypeAndReset(1, 1);
                chargeTimer = rollSpawnDelay();
            } else
            {
                setFlag(1, entityFlip);
                if(Unit.player.canHit(this))
                    Unit.player.addSpeed(range, entityFlip);
            }
        } else
        if(subType == 11)
        {
            if(Unit.boxesOverlap(Unit.player.bounds, bounds))
                Unit.player.addSpeed(range, entityFlip);
        } else
        if(subType == 1)
        {
            // After the cooldown: attack again when in range; if not, approach only when hittable,
            // far ahead and on ground, otherwise return to idle.
            if(--chargeTimer < 0)
            {
                if(!inRange)
                {
                    if(canHit && inForwardRange && onGround)
                    {
                        if(actionParams[3] == 1)
                        {
                            setSubType(39);
                        } else
                        {
                            setFlag(1, entityFlip);
                            setSubTypeAndReset(2, 2);
                        }
                    } else
                    {
                        setSubTypeAndReset(0, 0);
                    }
                } else
                {
                    setFlag(1, entityFlip);
                    setSubTypeAndReset(3, 3);
                }
            }
        } else
        if(subType == 4)
        {
            if(hasFlagBit(16))
            {
                setFlag(1, entityFlip);
                setSubTypeAndReset(0, 0);
            }
        } else
        if(subType == 5)
        {
            if(hasFlagBit(16))
            {
                setFlag(1, !entityFlip);
                setSubTypeAndReset(6, 6);
                // Stagger becomes the flung state facing away, with 8 frames of upward push.
                burstCount = 8;
            }
        } else
        if(subType == 6)
        {
            // Landing after the fling costs the player's range in health, then the warrior
            // recovers (10) or dies (7).
            if(onFloor && burstCount <= 0)
            {
                takeDamage(((Unit) Unit.player).range);
                if(hasHealth())
                {
                    setSubTypeAndReset(10, 10);
                } else
                {
                    GameCanvas.playSound(5);
                    setSubTypeAndReset(7, 7);
                }
            }
        } else
        if(subType == 10)
        {
            Unit.player.clearPartner(this);
            if(hasFlagBit(16))
                setSubTypeAndReset(0, 0);
        } else
        if(subType == 7 || subType == 14)
        {
            Unit.player.clearPartner(this);
            if(hasFlagBit(16))
            {
                checkAttack = 4;
                setFlag(4096, true);
                setFlag(64, false);
                Unit.player.onKill(this);
            }
        } else
        if(subType == 20)
        {
            if(hasFlagBit(16))
            {
                setSubType(21);
                Unit.player.clearPartner(this);
            }
        } else
        if(subType == 26)
        {
            if(hasFlagBit(16))
                setSubType(21);
        } else
        if(subType == 23)
        {
            // Fly-away after a counter: velX 4608 opposite the bit 1 direction and bit 4096 set;
            // state 24 then shoves overlapping allies.
            if(hasFlagBit(16))
            {
                setSubType(24);
                velX = hasFlagBit(1) ? -4608 : 4608;
                ticks = 0;
                setFlag(4096, true);
            }
        } else
        if(subType == 24)
        {
            alertAllies();
            // Post-increment makes 24 last ten frames: ticks 0..8 fail the test and 9 passes.
            if(ticks++ > 8)
            {
                ticks = 0;
                setSubType(25);
            }
        } else
        if(subType == 22 || subType == 27 || subType == 25)
        {
            Unit.player.clearPartner(this);
            if(hasFlagBit(16))
            {
                checkAttack = 4;
                setFlag(4096, true);
                setFlag(64, false);
                Unit.player.onKill(this);
            }
        } else
        if(subType == 15)
        {
            if(hasFlagBit(16))
                setSubType(16);
        } else
        if(subType != 18)
            if(subType == 17)
            {
                if(hasFlagBit(16))
                    setSubType(16);
            } else
            if(subType != 16)
                if(subType == 19 && hasFlagBit(16))
                {
                    checkAttack = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    Unit.player.onKill(this);
                    // After this death the player leaves subTypes 103..105 and returns to 0.
                    if(Unit.player.subType == 103 || Unit.player.subType == 104 || Unit.player.subType == 105)
                        Unit.player.setSubType(0);
                }
    }

    /**
     * flag true starts the airborne fling (6, 5 frames of rise, facing like the player); false
     * only staggers (5). Both then place the actor 8 px beyond the player's edge on the side
     * chosen by the player's bit 1, and store the push direction for updateWalk.
     */
    private void launchBack(boolean flag)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(flag)
        {
            setSubTypeAndReset(6, 6);
            burstCount = 5;
            setFlag(1, Unit.player.hasFlagBit(1));
        } else
        {
            setSubTypeAndReset(5, 5);
        }
        updateBounds();
        // Example with bit 1 set: player left 100, actor right 120, x 110 gives diff -28, so the
        // actor's right edge moves to 92.
        if(Unit.player.hasFlagBit(1))
        {
            int offset;
            int diff = (offset = (Unit.player.bounds[0] - bounds[2])) - 8;
            setPosition(updatePitProbe + diff, computeFlags);
            setFlag(1, true);
        } else
        {
            int offect = 8 - (bounds[0] - Unit.player.bounds[2]);
            setPosition(updatePitProbe + offect, computeFlags);
            setFlag(1, false);
        }
        // lastPushedLeft takes entityFlip as left by the last target tracking.
        pushedLeft = flag;
        lastPushedLeft = entityFlip;
    }

    /**
     * Leapers with at least 50 health push with strength 5, the others with 4.
     */
    private void initWarrior()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        timer = actionParams[0];
        targetId = actionParams[1];
        ticks = 0;
        rangeFar = 72;
        rangeNear = 16;
        rangeMax = 0;
        if(timer >= 50 && actionParams[3] == 1)
            range = 5;
        else
            range = 4;
    }

    private boolean isClimbChase()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return false;
        if(subType >= 28 && subType <= 38)
            return true;
        else
            return false;
    }

    /**
     * Ladder chase for warriors in subTypes 28..38: 28 waits or closes in, 29 moves, 30 strikes,
     * 31 is hurt, 32..34 and 38 are falling deaths, and 35..37 are left alone.
     */
    private void updateClimbChase()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        int baseDamage = getValue();
        clearDamage();
        if(baseDamage > 0 && subType != 31 && subType != 32 && subType != 33 && subType != 34 && subType != 38 && subType != 35 && subType != 36 && subType != 37)
        {
            takeDamage(baseDamage);
            if(hasHealth())
            {
                setSubType(31);
            } else
            {
                setSubType(32);
                accelY = 1792;
            }
        }
        // Once the player leaves the ladder, the warrior drops back to waiting (28) unless it is
        // hurt or dying.
        if(!Unit.player.isOnLadder() && subType != 28 && subType != 31 && subType != 32 && subType != 33 && subType != 34 && subType != 38)
            setSubType(28);
        if(hasHealth() && subType != 35 && subType != 36 && subType != 37)
            faceTarget(Unit.player);
        switch(subType)
        {
            case 28: // '\034'
            {
                if(!Unit.player.isOnLadder())
                    return;
                int dx = centerX - Unit.player.centerX;
                int dy = fixedY - Unit.player.fixedY;
                int dist = GameCanvas.approxHypot(dx, dy);
                updateCameraPosition();
                // Distances are fixed-point: 5120 and 30720 are 20 and 120 px. Within 20 px or
                // touching the hitBox it strikes after more than 30 frames; between 20 and 120 px
                // it moves at 768 per frame on each axis toward the player; farther away it waits.
                if(dist <= 5120 || Unit.boxesOverlap(Unit.player.bounds, hitBox))
                {
                    if(ticks++ > 30)
                    {
                        ticks = 0;
                        setSubType(30);
                    }
                } else
                if(dist < 30720 && dist > 5120)
                {
                    setSubType(29);
                    if(dx != 0)
                        velX = dx > 0 ? -768 : 768;
                    if(dy != 0)
                        velY = dy > 0 ? -768 : 768;
                }
                break;
            }
            case 29: // '\035'
                if(hasFlagBit(16))
                {
                    setSubType(28);
                    return;
                }
                break;
            case 30: // '\036'
                if(Unit.player.canHit(this))
                    Unit.player.addSpeed(range, entityFlip);
                if(hasFlagBit(16))
                {
                    setSubType(28);
                    return;
                }
                break;
            case 31: // '\037'
                if(hasFlagBit(16))
                {
                    setSubType(28);
                    return;
                }
                break;
            case 32: // ' '
            case 33: // '!'
            case 34: // '"'
            case 38: // '&'
                if(hasFlagBit(16) || onFloor)
                {
                    checkAttack = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    Unit.player.onKill(this);
                }
                break;
            case 35: // '#'
            case 36: // '$'
            case 37: // '%'
                return;
            default:
                break;
        }
    }

    /**
     * Shoves every other melee unit of type 2, 44 or 19 whose box overlaps this one, with strength
     * 10 and the second argument true when this unit is left of it.
     */
    private void alertAllies()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        updateBounds();
        for(int i = 0; i < Unit.targetCount; i++)
        {
            Unit nt;
            if((nt = Unit.targetUnits[i]).type != 2 && nt.type != 44 && nt.type != 19)
                continue;
            if(nt != this && Unit.boxesOverlap(bounds, nt.bounds))
                nt.addSpeed(10, (centerX - nt.centerX) < 0);
        }
    }

    /**
     * Monster: idle 0, walk in 1, back off 2, attack 3 and its recovery 4, hurt 5, death 6,
     * dormant 8 and 9, contact push 10, and counter reactions 11..18. Damage is read by
     * updateRecover unless a throw state is running.
     */
    private void updateMonster()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        updateTargetTrack();
        if(subType != 11 && subType != 12 && subType != 17 && subType != 18 && subType != 13 && subType != 14)
            updateRecover();
        updateContacts();
        // Both counters fall every frame without a floor; chargeTimer < 0 marks the attack
        // cooldown as over.
        chargeTimer--;
        stateTimer--;
        if(Player2.mount != this && subType != 13 && subType != 14)
            setFlag(1, entityFlip);
        if(hasHealth() && isNearHero() && subType != 7)
            registerNearest();
        if(subType == 10)
        {
            if(Unit.boxesOverlap(Unit.player.bounds, bounds))
                Unit.player.addSpeed(range, entityFlip);
            return;
        }
        if(subType == 8)
        {
            if(inRange)
            {
                setSubType(9);
            }
        } else
        if(subType == 9)
        {
            if(hasFlagBit(16))
                setSubType(0);
        } else
        if(subType == 0)
        {
            // Later checks overwrite earlier ones. Example: distX 30 is within both rangeNear (80)
            // and rangeMax (36), so an attack is chosen and chargeTimer set to 30, then retreat to
            // 2 replaces it when floorAhead holds.
            if(canHit)
            {
                if(inRange && chargeTimer < 0)
                {
                    chargeTimer = 30;
                    setSubType(3);
                }
                if(inForwardRange && onGround)
                {
                    setSubType(1);
                }
                if(inBackRange && floorAhead)
                {
                    setSubType(2);
                    return;
                }
            }
        } else
        if(subType == 1)
        {
            if(!inForwardRange || !onGround)
            {
                setSubType(0);
            }
        } else
        if(subType == 2)
        {
            if(!inBackRange || !floorAhead)
            {
                setSubType(0);
            }
        } else
        if(subType == 5)
        {
            if(hasFlagBit(16))
            {
                setSubType(0);
            }
        } else
        if(subType == 6)
        {
            if(hasFlagBit(16))
            {
                checkAttack = 4;
                setFlag(4096, true);
                setFlag(64, false);
                Unit.player.onKill(this);
            }
        } else
        if(subType == 3)
        {
            // At the end of the wind-up a projectile is spawned 12 px to the side (negative with
            // bit 1) and 42 px up; actionParams[4] gives both its id and, through projectileKind,
            // its unit type.
            if(hasFlagBit(16))
            {
                int offsetX = hasFlagBit(1) ? -12 : 12;
                short entityId = actionParams[4];
                System.out.println("NEM BUA");
                spawnProjectile(entityId, projectileKind(entityId), offsetX, -42);
                setSubType(4);
                return;
            }
        } else
        if(subType == 4)
        {
            if(hasFlagBit(16))
                setSubType(0);
        } else
        if(subType == 11)
        {
            if(hasFlagBit(16))
            {
                setSubType(12);
                Unit.player.clearPartner(this);
            }
        } else
        if(subType == 17)
        {
            if(hasFlagBit(16))
                setSubType(12);
        } else
        if(subType == 13)
        {
            if(hasFlagBit(16))
            {
                setSubType(15);
                velX = hasFlagBit(1) ? -4608 : 4608;
                ticks = 0;
                setFlag(4096, true);
            }
        } else
        if(subType == 15)
        {
            alertAllies();
            if(ticks++ > 8)
            {
                ticks = 0;
                setSubType(16);
            }
        } else
        if(subType == 14 || subType == 18 || subType == 16)
        {
            Unit.player.clearPartner(this);
            if(hasFlagBit(16))
            {
                checkAttack = 4;
                setFlag(4096, true);
                setFlag(64, false);
                Unit.player.onKill(this);
            }
        }
    }

    /**
     * Health and target from actionParams[0] and [1], push strength 4. actionParams[4] == 2
     * selects palette 1 here and projectile type 55 in projectileKind.
     */
    private void initMonster()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        timer = actionParams[0];
        targetId = actionParams[1];
        rangeFar = 81;
        rangeNear = 80;
        rangeMax = 36;
        range = 4;
        if(actionParams[4] == 2)
            palette = 1;
    }

    /**
     * Ground movement for a monster outside its reaction states: 1 walks at 896 in the bit 1
     * direction, 5 backs off at 256 only when allowed and floor remains, 2 moves at 768 in the bit
     * 2048 direction, anything else stops. Liquid sets a constant 1536 fall; gravity is 1024 in
     * the air and 0 on the floor.
     */
    private void updateIdle()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        updateContacts();
        if(subType == 1)
        {
            velX = hasFlagBit(1) ? 896 : -896;
            if(inLiquid)
                velY = 1536;
            else
                velY = 0;
        } else
        if(subType == 5)
        {
            if(inBackRange && floorAhead)
                velX = hasFlagBit(2048) ? 256 : -256;
            if(inLiquid)
                velY = 1536;
            else
                velY = 0;
        } else
        if(subType == 2)
        {
            velX = hasFlagBit(2048) ? 768 : -768;
            if(inLiquid)
                velY = 1536;
            else
                velY = 0;
        } else
        {
            velX = 0;
            velY = 0;
            accelX = 0;
            accelY = 0;
        }
        if(!onFloor)
            accelY = 1024;
        else
            accelY = 0;
        keepInBounds();
    }

    /**
     * Damage is always consumed, but ignored while in 5..8. A survivor goes to hurt 5; otherwise
     * the player may counter through checkCounter, and failing that death 6 starts.
     */
    private void updateRecover()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        int baseDamage = getValue();
        clearDamage();
        if(baseDamage <= 0)
            return;
        boolean flag = subType == 5 || subType == 6 || subType == 7 || subType == 8;
        if(!flag)
        {
            takeDamage(baseDamage);
            if(hasHealth())
            {
                setSubType(5);
                return;
            }
            int mv;
            if((mv = Unit.player.checkCounter(this)) != 0)
            {
                performAction(mv);
                return;
            }
            GameCanvas.playSound(5);
            setSubType(6);
        }
    }

    /**
     * Health comes from actionParams[4], the same value state 9 treats as the threshold for its
     * special. Resetting the static lockedIndex here affects every jumper.
     */
    private void initJumper()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        timer = actionParams[4];
        range = 3;
        ticks = 0;
        stateTimer = 0;
        lockedIndex = -1;
        snapToFloor();
    }

    /**
     * Returns 2 (hook attack) when a hook unit is configured, the other unit is more than 40 px
     * off vertically and not in subType 8; otherwise 1 (close combat).
     */
    private int chooseAttackMode(Unit other)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return 0;
        int heightDiff = Math.abs(computeFlags - other.computeFlags);
        if(actionParams[0] != -1 && heightDiff > 40 && other.subType != 8)
            return 2;
        return 1;
    }

    /**
     * Counts non -1 entries in actionParams[1..3] and draws only from the first that many slots,
     * so usable unit indexes must come first. Returns -1 when none are set.
     */
    private int pickRandomSkill()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return 0;
        int validCount = 0;
        for(int j = 0; j < 3; j++)
            if(actionParams[1 + j] != -1)
                validCount++;
        if(validCount == 0)
            return -1;
        int r = GameCanvas.randomRange(0, validCount - 1);
        return actionParams[1 + r];
    }

    /**
     * With -1 it only hops (velY -1536, gravity 1792). Otherwise velX is 3840 toward the unit,
     * frames = (dx + 256) / velX, at least 1, and velY spreads the vertical gap over those frames.
     * Example: dx 100 px (25600) gives 6 frames; dy -40 px gives velY -1749.
     */
    private void jumpToward(int index)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(index == -1)
        {
            accelY = 1792;
            velY = -1536;
            return;
        }
        Unit target;
        int dx = ((target = Unit.units[index]).updatePitProbe - updatePitProbe) << 8;
        int dy = (target.computeFlags - computeFlags) << 8;
        velX = dx > 0 ? 3840 : -3840;
        int framesToReach;
        if((framesToReach = (dx + 256) / velX) <= 0)
            framesToReach = 1;
        velY = (Math.abs(dy) + 256) / framesToReach;
        velY = dy > 0 ? velY : -velY;
        faceTarget(target);
    }

    /**
     * Jumper: 0 decides, 1 walks, 4/5/20/22 attack, 6/7/8 leap, 9 hurt, 10 hook, 12 retreat and
     * skill choice, 13 grab window, 14 death, 15..19 hold and throw the player, 21 special.
     * actionParams[6] == 1 disables it entirely.
     */
    private void updateJumper()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(actionParams[6] == 1)
            return;
        updateTargetTrack();
        if(hasHealth() && isNearHero())
            registerNearest();
        int baseDamage = getValue();
        // On difficulty 2 and up, damage minus half rounded down keeps the larger half: 7 becomes
        // 4.
        if(GameCanvas.difficulty >= 2)
            baseDamage -= baseDamage >> 1;
        clearDamage();
        // Hits count only while alive and outside the attack, leap, hurt and special states. A
        // survivor goes hurt unless it is holding the player, and stateTimer adds up the damage
        // for state 9.
        if(baseDamage > 0 && timer > 0 && subType != 9 && subType != 4 && subType != 5 && subType != 14 && subType != 13 && subType != 21 && subType != 22 && subType != 12 && subType != 20 && subType != 6 && subType != 7 && subType != 8)
        {
            takeDamage(baseDamage);
            if(hasHealth())
            {
                if(Player2.targetObject != this)
                {
                    setSubType(9);
                }
                stateTimer += baseDamage;
            } else
            {
                // With actionParams[7] == 1 the death path is the escape in 12 rather than 14; a
                // held player is released into subType 6.
                GameCanvas.clearLevelRef();
                stateTimer = 0;
                if(actionParams[7] == 1)
                    setSubType(12);
                else
                    setSubType(14);
                Unit.player.onKill(this);
                if(Player2.targetObject == this)
                {
                    Unit.player.setSubType(6);
                    Player2.targetObject = null;
                }
            }
        }
        Unit hero = Unit.player;
        switch(subType)
        {
            // Melee mode: beyond 70 px it walks toward the player at 2048 if free to move and no
            // leap target is set; within 70 px it attacks after 18 frames. Hook mode fires the
            // hook after 21 frames.
            case 0: // '\0'
                if(chooseAttackMode(hero) == 1)
                {
                    if(Math.abs(updatePitProbe - hero.updatePitProbe) > 70)
                    {
                        if(canMove && lockedIndex == -1)
                        {
                            setSubType(1);
                            faceTarget(hero);
                            velX = hasFlagBit(1) ? -2048 : 2048;
                            return;
                        }
                        break;
                    }
                    if(ticks++ > 17)
                    {
                        ticks = 0;
                        setSubType(20);
                        faceTarget(hero);
                        return;
                    }
                    break;
                }
                if(ticks++ > 20)
                {
                    ticks = 0;
                    setSubType(10);
                    faceTarget(hero);
                    return;
                }
                break;

            case 1: // '\001'
                // A dead escaping jumper integrates its own walk and ends after 11 frames; a live
                // one stops within 70 px.
                if(!hasHealth())
                {
                    super.applyMovement();
                    if(++ticks > 10)
                    {
                        ticks = 0;
                        checkAttack = 4;
                        setFlag(4096, true);
                        setFlag(64, false);
                        return;
                    }
                } else
                {
                    int dx = updatePitProbe - hero.updatePitProbe;
                    super.applyMovement();
                    if(Math.abs(dx) <= 70)
                    {
                        setSubType(0);
                        return;
                    }
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                // Attack 5 pushes with twice the strength of 4.
                if(Unit.player.canHit(this))
                {
                    int force = range;
                    if(subType == 5)
                        force <<= 1;
                    Unit.player.addSpeed(force, entityFlip);
                }
                if(hasFlagBit(16))
                {
                    setSubType(0);
                    return;
                }
                break;

            case 6: // '\006'
                if(hasFlagBit(16))
                {
                    setSubType(7);
                    jumpToward(lockedIndex);
                    return;
                }
                break;

            // With a leap target it moves in fixed-point steps, zeroing each axis once within one
            // step; when both are zero it snaps to the target and lands (8). Without one it falls
            // under gravity.
            case 7: // '\007'
                setFlag(8192, true);
                if(lockedIndex != -1)
                {
                    setFixedPosition(centerX + velX, fixedY + velY);
                    updateBounds();
                    Unit target = Unit.units[lockedIndex];
                    int adX = Math.abs(centerX - target.centerX);
                    int adY = Math.abs(fixedY - target.fixedY);
                    if(adX <= Math.abs(velX))
                        velX = 0;
                    if(adY <= Math.abs(velY))
                        velY = 0;
                    if(velX == 0 && velY == 0)
                    {
                        setSubType(8);
                        setFixedPosition(target.centerX, target.fixedY);
                        return;
                    }
                    break;
                }
                velY += accelY;
                setFixedPosition(centerX, fixedY + velY);
                int floor;
                // Once the floor is closer than one step, it is set one pixel above the floor
                // instead of passing through.
                if((floor = distanceToFloor() << 8) < Math.abs(velY))
                {
                    setFixedPosition(centerX, fixedY + floor - 256);
                    setSubType(8);
                    return;
                }
                break;

            case 8: // '\b'
                if(hasFlagBit(16))
                {
                    setSubType(0);
                    return;
                }
                break;

            case 9: // '\t'
                if(hasFlagBit(16))
                {
                    short hpLimit = actionParams[4];
                    short hpStep = actionParams[5];
                    // The special runs only when health lies exact multiples of hpStep below
                    // hpLimit. Example: limit 100, step 25, timer 75 qualifies, 70 does not.
                    if(timer < hpLimit && (hpLimit - timer) % hpStep == 0)
                    {
                        ticks = 0;
                        setSubType(21);
                        return;
                    }
                    // Enough damage since the last retreat, over a fresh 50..80 threshold, sends
                    // it to 12 and clears the total.
                    if(stateTimer > GameCanvas.randomRange(50, 80))
                    {
                        stateTimer = 0;
                        setSubType(12);
                        return;
                    }
                    setSubType(0);
                    return;
                }
                break;

            // At the end of the hook animation the hook unit from actionParams[0] is enabled and
            // placed 50 px ahead and 80 px up; its velocity is a tenth of the fixed-point distance
            // to the player, so it covers that distance in ten frames.
            case 10: // '\n'
                if(hasFlagBit(16))
                {
                    setSubType(0);
                    short hookIndex = actionParams[0];
                    Unit.units[hookIndex].setFlag(2, false);
                    Unit.units[hookIndex].setFlag(64, true);
                    Unit.units[hookIndex].checkAttack = 1;
                    int side = hasFlagBit(1) ? -50 : 50;
                    Unit.units[hookIndex].setPosition(updatePitProbe + side, computeFlags - 80);
                    int dx = Unit.player.centerX - Unit.units[hookIndex].centerX;
                    int dy = Unit.player.fixedY - Unit.units[hookIndex].fixedY;
                    Unit.units[hookIndex].velX = dx / 10;
                    Unit.units[hookIndex].velY = dy / 10;
                    return;
                }
                break;

            case 12: // '\f'
                if(hasFlagBit(16))
                {
                    // An escaping jumper with no health walks off toward negative x at 5120 and
                    // clears the boss target.
                    if(actionParams[7] == 1 && timer <= 0)
                    {
                        setSubType(1);
                        velX = -5120;
                        setFlag(1, true);
                        Player2.bossTarget = null;
                        ticks = 0;
                        return;
                    }
                    // A jumper already holding a leap target clears it and goes to 6, so the
                    // following leap is the plain hop. Otherwise it draws a target and leaps to it
                    // about 70% of the time, else attacks with 5.
                    if(lockedIndex != -1)
                    {
                        setSubType(6);
                        lockedIndex = -1;
                        return;
                    }
                    lockedIndex = pickRandomSkill();
                    if(lockedIndex != -1)
                    {
                        if(GameCanvas.randomRange(0, 9) < 7)
                        {
                            setSubType(6);
                            return;
                        }
                        lockedIndex = -1;
                    }
                    setSubType(5);
                    return;
                }
                break;

            // For 36 frames the player can grab it by holding the keys in mask 262656 while
            // overlapping the hitBox with health left; the player moves to subType 75 on this
            // spot.
            case 13: // '\r'
                if(ticks++ > 35)
                {
                    ticks = 0;
                    setSubType(0);
                    return;
                }
                if(GameCanvas.isPressed(262656))
                {
                    updateCameraPosition();
                    if(Unit.player.timer > 0 && Unit.player.overlapsBox(hitBox, true))
                    {
                        ticks = 0;
                        Unit.player.setSubType(75);
                        Unit.player.setPosition(updatePitProbe, computeFlags);
                        Unit.player.setFlag(1, hasFlagBit(1));
                        setSubType(15);
                        Player2.targetObject = this;
                        return;
                    }
                }
                break;

            case 14: // '\016'
                if(hasFlagBit(16))
                {
                    setFlag(64, false);
                    setFlag(4096, true);
                }
                break;

            case 15: // '\017'
                if(hasFlagBit(16))
                {
                    setSubType(16);
                    return;
                }
                break;

            // The hold lasts up to 51 frames and the wind-up 31 more, ending early if the player
            // lets go (targetObject null); then state 19 carries the player and throws with
            // strength 10.
            case 16: // '\020'
                if(ticks++ > 50)
                {
                    ticks = 0;
                    setSubType(17);
                    return;
                }
                if(Player2.targetObject == null)
                {
                    setSubType(0);
                    return;
                }
                break;

            case 17: // '\021'
                if(ticks++ > 30)
                {
                    ticks = 0;
                    setSubType(19);
                    Unit.player.setSubType(78);
                    return;
                }
                if(Player2.targetObject == null)
                {
                    setSubType(0);
                    return;
                }
                break;

            case 18: // '\022'
                ticks++;
                if(hasFlagBit(16))
                {
                    setSubType(prevSubType);
                    return;
                }
                break;

            case 19: // '\023'
                Unit.player.setPosition(updatePitProbe, computeFlags);
                if(hasFlagBit(16))
                {
                    setSubType(0);
                    Unit.player.addSpeed(10, hasFlagBit(1));
                    return;
                }
                break;

            case 20: // '\024'
                if(hasFlagBit(16))
                {
                    setSubType(4);
                    return;
                }
                break;

            case 21: // '\025'
                if(hasFlagBit(16))
                {
                    setSubType(22);
                    return;
                }
                break;

            case 22: // '\026'
                if(Unit.player.canHit(this))
                {
                    int force = range;
                    Unit.player.addSpeed(force, entityFlip);
                }
                if(hasFlagBit(16))
                {
                    setSubType(13);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * timer 10000 serves as health large enough that this kind is not expected to die from damage;
     * ticks and chargeTimer start from actionParams[0] and 50.
     */
    private void initCharge()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        ticks = actionParams[0];
        velX = 0;
        chargeTimer = 50;
        timer = 10000;
    }

    /**
     * When no dragger is set, the player is not in 116 and the boxes overlap, this unit grabs the
     * player: it becomes targetObject and dragger, moves at 768, and the player is captured with
     * 30..50 struggle ticks. The helper unit (type 36) is spawned only once because counterA stays
     * set.
     */
    private void updateDragged()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        ticks--;
        chargeTimer--;
        if(Player2.dragger == null && Unit.player.subType != 116 && Unit.boxesOverlap(bounds, Unit.player.bounds))
        {
            Player2.targetObject = this;
            Player2.dragger = this;
            velX = hasFlagBit(1) ? 768 : -768;
            Unit.player.setTimedAction(113, 2, 3);
            Unit.player.setFixedPosition(centerX, Unit.player.fixedY);
            Unit.player.setFlag(1, !hasFlagBit(1));
            Unit.player.setFlag(1024, true);
            ((Unit) Unit.player).ticks = GameCanvas.randomRange(30, 50);
            Unit.player.timerStart = ((Unit) Unit.player).ticks;
            Unit.player.showBubble(9);
            ticks = actionParams[0];
            // The current y is saved as a ceiling for moveDragged, so hop-backs never rise above
            // the grab height.
            stateTimer = computeFlags;
            if(counterA == -1)
                counterA = Unit.spawnUnit(36, updatePitProbe, computeFlags + 40, 0, 4);
        }
        // While dragging, it sinks at 768 once ticks runs out, and after 50 frames switches the
        // helper from 5 to 4. A hit hops it back (velY -2560), nudges it in the drag direction,
        // restarts ticks and resets the helper to 5.
        if(subType == 19 && Player2.targetObject == this)
        {
            if(ticks < 0)
                velY = 768;
            if(chargeTimer < 0 && counterA >= 0 && Unit.units[counterA].subType == 5)
                Unit.units[counterA].setSubType(4);
            int damage = getValue();
            clearDamage();
            if(damage > 0)
            {
                takeDamage(damage);
                setFlag(128, true);
                setSubType(20);
                velX += hasFlagBit(1) ? 256 : -256;
                velY = -2560;
                ticks = actionParams[0];
                if(counterA >= 0)
                    Unit.units[counterA].setSubType(5);
            }
        } else
        if(subType == 20 && hasFlagBit(16))
        {
            setFlag(128, true);
            setSubType(19);
        }
        if(Unit.player.hasFlagBit(1024))
            Unit.player.updateCaptured();
    }

    /**
     * Applies velocity itself, stopping upward motion at the saved ceiling. While it holds the
     * player in one of the listed states, the player's feet are set on this unit's top and moved
     * by the same velX, and the effect unit and helper follow.
     */
    private void moveDragged()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(computeFlags <= stateTimer && velY < 0)
        {
            setFixedPosition(centerX, stateTimer << 8);
            velY = 0;
        }
        setFixedPosition(centerX + velX, fixedY + velY);
        int heroState = Unit.player.subType;
        if(Player2.targetObject == this && (heroState == 0 || heroState == 4 || heroState == 23 || heroState == 1 || heroState == 2 || heroState == 3 || heroState == 11 || heroState == 12 || heroState == 113 || heroState == 114 || heroState == 115 || heroState == 116))
        {
            updateBounds();
            // Example: own top 200, player bottom 210 and player y 205 give y 195 so the bottom
            // sits at 200. In subType 116 the player instead falls under its own gravity.
            int heroY = (bounds[1] - Unit.player.bounds[3] + Unit.player.computeFlags) << 8;
            if(Unit.player.subType == 116)
            {
                Unit.player.velY += Unit.player.accelY;
                Unit.player.setFixedPosition(Unit.player.centerX + velX, Unit.player.fixedY + Unit.player.velY);
            } else
            {
                Unit.player.setFixedPosition(Unit.player.centerX + velX, heroY);
            }
            if(Player2.effectIndex != -1)
            {
                // 7680 is 30 px in fixed point, on the side given by the player's bit 1, 40 px
                // above the player's top.
                int side = 7680;
                if(Unit.player.hasFlagBit(1))
                    side = -7680;
                Unit.units[Player2.effectIndex].setFixedPosition(Unit.player.centerX + side, (Unit.player.bounds[1] - 40) << 8);
            }
            if(counterA >= 0)
                Unit.units[counterA].setFixedPosition(centerX, Unit.units[counterA].fixedY);
        }
    }

    /**
     * Health from actionParams[2]; the boss clears flag 512 that initState set.
     */
    private void initBoss()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        ticks = 0;
        timer = actionParams[2];
        setFlag(512, false);
    }

    /**
     * The boss only takes damage in 7, 10 and 24, halved on higher difficulty. A survivor not
     * holding the player reacts with 15 (from 7) or 11 (from 10); at zero health it goes to 16
     * with the end-of-life flags.
     */
    private void checkBossDamage()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        int damage = getValue();
        if(GameCanvas.difficulty >= 2)
            damage -= damage >> 1;
        clearDamage();
        if(damage > 0 && (subType == 7 || subType == 10 || subType == 24))
        {
            takeDamage(damage);
            if(timer > 0)
            {
                if(Player2.targetObject != this)
                {
                    if(subType == 7)
                    {
                        setSubType(15);
                        return;
                    }
                    if(subType == 10)
                    {
                        setSubType(11);
                        return;
                    }
                }
            } else
            {
                ticks = 0;
                setSubType(16);
                setFlag(4096, true);
                setFlag(64, false);
                GameCanvas.clearLevelRef();
            }
        }
    }

    /**
     * Boss bound to a partner unit (actionParams[0]): 0 waits while the partner lives, 4 and 5
     * leap, 7..15 attack the player directly, 17..23 run a push sequence. The grab in 12 has no
     * exit in this method.
     */
    private void updateBoss()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        short partnerIndex = actionParams[0];
        short grabMode = actionParams[1];
        checkBossDamage();
        if(timer > 0 && subType >= 7 && (Unit.boxesOverlap(bounds, Unit.player.bounds) || isNearHero()))
            registerNearest();
        switch(subType)
        {
            case 0: // '\0'
                if(partnerIndex >= 0 && Unit.units[partnerIndex].timer > 0)
                {
                    Unit.units[partnerIndex].updateCameraPosition();
                    // ticks only rises while the player overlaps the partner and is not reset
                    // otherwise, so the third overlapping frame in total triggers state 2.
                    if(Unit.player.overlapsBox(Unit.units[partnerIndex].hitBox, true) && ticks++ > 1)
                    {
                        ticks = 0;
                        setSubType(2);
                        Unit.units[partnerIndex].addSpeed(1, false);
                        return;
                    }
                    break;
                }
                setSubType(3);
                return;
            case 1: // '\001'
                if(hasFlagBit(16))
                {
                    setSubType(0);
                    return;
                }
                break;
            case 2: // '\002'
                if(hasFlagBit(16))
                {
                    Player2.shakeFrames = 5;
                    setSubType(0);
                    return;
                }
                break;
            case 3: // '\003'
                if(hasFlagBit(16))
                {
                    checkAttack = 4;
                    return;
                }
                break;
            // A partner of type 40 only waits for overlap. Otherwise the first overlap sets bit
            // 256, shakes 15 frames and spawns a helper; 26 frames later the boss leaps away from
            // the partner (velX 4096, velY -5120, gravity 1792) and the helper is replaced.
            case 4: // '\004'
                if(partnerIndex < 0)
                    return;
                if(Unit.units[partnerIndex].type == 40)
                {
                    if(Unit.player.overlapsBox(Unit.units[partnerIndex].hitBox, true))
                    {
                        setSubType(1);
                        return;
                    }
                    break;
                }
                if(!hasFlagBit(256))
                {
                    Unit.units[partnerIndex].updateCameraPosition();
                    if(Unit.player.overlapsBox(Unit.units[partnerIndex].hitBox, true))
                    {
                        setFlag(256, true);
                        Player2.shakeFrames = 15;
                        counterA = Unit.spawnUnit(36, updatePitProbe, computeFlags, 0, 2);
                    }
                }
                if(hasFlagBit(256) && ticks++ > 25)
                {
                    setFlag(256, false);
                    ticks = 0;
                    setSubType(5);
                    velX = centerX > Unit.units[partnerIndex].centerX ? -4096 : 4096;
                    velY = -5120;
                    accelY = 1792;
                    if(counterA >= 0)
                    {
                        Unit.units[counterA].checkAttack = 4;
                        counterA = -1;
                    }
                    counterA = Unit.spawnUnit(36, updatePitProbe, computeFlags, 0, 3);
                    return;
                }
                break;
            // The boss integrates its own leap because applyMovement has no case for this type,
            // and pushes the player with strength 10 on contact.
            case 5: // '\005'
                setFixedPosition(centerX + velX, fixedY + velY);
                velY += accelY;
                if(Unit.player.canHit(this))
                    Unit.player.addSpeed(10, false);
                if(hasFlagBit(16))
                {
                    if(partnerIndex == -1)
                    {
                        checkAttack = 4;
                    } else
                    {
                        setFlag(1, !hasFlagBit(1));
                        setSubType(4);
                        // On landing it sits at x actionParams[3] when left of the partner, or at
                        // the mirror of that about the partner when right, and at y
                        // actionParams[4]. Example: partner at 300 px and actionParams[3] 200
                        // gives 200 or 400.
                        int gap = (actionParams[3] << 8) - Unit.units[partnerIndex].centerX;
                        setFixedPosition(centerX > Unit.units[partnerIndex].centerX ? Unit.units[partnerIndex].centerX - gap : Unit.units[partnerIndex].centerX + gap, actionParams[4] << 8);
                    }
                    if(counterA >= 0)
                    {
                        Unit.units[counterA].checkAttack = 4;
                        counterA = -1;
                        return;
                    }
                }
                break;
            case 7: // '\007'
                ticks++;
                if(ticks > 40)
                {
                    updateCameraPosition();
                    if(Unit.player.overlapsBox(hitBox, true))
                    {
                        ticks = 0;
                        setSubType(8);
                        return;
                    }
                    // Past 40 frames the overlap test runs every frame; the decrement holds ticks
                    // at 41 until the player is in reach.
                    ticks--;
                    return;
                }
                break;
            case 8: // '\b'
                if(hasFlagBit(16))
                {
                    if(grabMode == 0)
                    {
                        setSubType(9);
                        return;
                    }
                    // With grabMode non-zero, a roll above 40 in 0..100 starts the push sequence
                    // 17, otherwise the swing 9.
                    if(GameCanvas.randomRange(0, 100) > 40)
                    {
                        setSubType(17);
                        return;
                    }
                    setSubType(9);
                    return;
                }
                break;
            // At the end of the swing a hit player with health and no invulnerability is grabbed
            // when facing the boss and on the floor; otherwise the player is pushed back. A miss
            // shakes 8 frames and rests in 10.
            case 9: // '\t'
                if(hasFlagBit(16))
                {
                    updateSweptBox();
                    if(Unit.player.timer > 0 && Player2.invulnTimer == 0 && Unit.player.overlapsBox(sweptBox, true))
                    {
                        if(Unit.player.isFacing(this) && Unit.player.onFloor)
                        {
                            setSubType(12);
                            charge = 0;
                            setFlag(512, true);
                            Unit.player.setSubType(111);
                            ((Unit) Unit.player).ticks = 0;
                            Player2.targetObject = this;
                            return;
                        }
                        boolean toLeft = centerX - Unit.player.centerX < 0;
                        Unit.player.addSpeed(10, toLeft);
                        return;
                    }
                    setSubType(10);
                    Player2.shakeFrames = 8;
                    return;
                }
                // During the swing an airborne player (velY not 0) inside the swept box is knocked
                // back at once.
                updateSweptBox();
                if(Unit.player.velY != 0 && Unit.player.overlapsBox(sweptBox, true))
                {
                    boolean toLeft = centerX - Unit.player.centerX < 0;
                    Unit.player.addSpeed(10, toLeft);
                    return;
                }
                break;
            case 10: // '\n'
                ticks++;
                if(ticks > 50)
                {
                    ticks = 0;
                    setSubType(7);
                    return;
                }
                break;
            case 11: // '\013'
                ticks++;
                if(hasFlagBit(16))
                {
                    setSubType(10);
                    // randomRange(-3, 1) leaves at most one particle; zero or negative counts
                    // spawn none.
                    int count = GameCanvas.randomRange(-3, 1);
                    for(int i = 0; i < count; i++)
                        emitParticle(i << 1, -110, 0);
                }
                break;
            case 12: // '\f'
                return;
            case 13: // '\r'
                if(hasFlagBit(16))
                {
                    setSubType(7);
                    return;
                }
                break;
            case 14: // '\016'
                if(hasFlagBit(16))
                {
                    setSubType(7);
                    return;
                }
                break;
            case 15: // '\017'
                ticks++;
                if(hasFlagBit(16))
                {
                    setSubType(7);
                    int count = GameCanvas.randomRange(-3, 1);
                    for(int i = 0; i < count; i++)
                        emitParticle(i << 1, -110, 0);
                }
                break;
            case 17: // '\021'
                if(hasFlagBit(16))
                {
                    Player2.moveDir = hasFlagBit(1) ? 1 : -1;
                    Player2.crashCounter = 0;
                    setSubType(18);
                    return;
                }
                break;
            // After 31 frames the push ends, the player's push stops, and an effect unit is
            // spawned 124 px left and 29 px up.
            case 18: // '\022'
                if(++ticks > 30)
                {
                    ticks = 0;
                    setSubType(22);
                    Unit.player.stopPush();
                    Player2.effectIndex = Unit.spawnUnit(5, updatePitProbe - 124, computeFlags - 29, 0, 9);
                    return;
                }
                break;
            // For 61 frames an attack by the player on the floor inside the hitBox starts the
            // finishing exchange (23, player 120); the effect unit is released either way.
            case 22: // '\026'
                ticks++;
                if(ticks > 60)
                {
                    ticks = 0;
                    setSubType(7);
                    if(Player2.effectIndex != -1)
                    {
                        Unit.units[Player2.effectIndex].release();
                        Player2.effectIndex = -1;
                        return;
                    }
                    break;
                }
                if(Unit.player.attackPressed && Unit.player.onFloor)
                {
                    updateCameraPosition();
                    if(Unit.player.overlapsBox(hitBox, true))
                    {
                        ticks = 0;
                        setFlag(512, true);
                        setSubType(23);
                        Unit.player.setSubType(120);
                        Player2.targetObject = this;
                        if(Player2.effectIndex != -1)
                        {
                            Unit.units[Player2.effectIndex].release();
                            Player2.effectIndex = -1;
                            return;
                        }
                    }
                }
                break;
            case 24: // '\030'
                if(hasFlagBit(16))
                {
                    spawnUnit(21, updatePitProbe - 70, computeFlags + 60, 7);
                    setSubType(7);
                    Player2.shakeFrames = 6;
                    int count = GameCanvas.randomRange(1, 4);
                    for(int i = 0; i < count; i++)
                        emitParticle(i << 1, -110, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Grab meter above the player: charge is used as the percentage, drawn 60 px above the
     * player's base.
     */
    private void paintTarget(Graphics g, int xOffset, int yOffset)
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        int percent = charge * 100 / 100;
        int barX = Unit.player.updatePitProbe - xOffset;
        int barY = Unit.player.computeFlags - yOffset;
        barX += 0;
        barY -= 60;
        Unit.drawBar(g, barX, barY, percent, 16711680);
    }

    /**
     * Health from actionParams[0]; 70 or more uses palette 1. With mode 3 and flag set this unit
     * becomes focusUnit and a type 21 unit is spawned at the player.
     */
    private void initMinion(boolean flag)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        timer = actionParams[0];
        stateTimer = 0;
        range = 5;
        targetX2 = 0;
        targetY2 = 0;
        if(timer < 70)
            palette = 0;
        else
            palette = 1;
        short mode = actionParams[1];
        chooseGuardState(mode);
        setFlag(4096, false);
        if(mode == 3 && flag)
        {
            Unit.focusUnit = this;
            counterA = Unit.spawnUnit(21, Unit.player.updatePitProbe, Unit.player.computeFlags, 0, 11);
        }
    }

    /**
     * Guard with four modes from actionParams[1]. ticks counts down every frame as the attack
     * delay; the guard states 0, 20 and 26 start an attack when it is below zero and the player is
     * near.
     */
    private void updateMinion()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        ticks--;
        short mode = actionParams[1];
        boolean nearHero = isNearHero();
        updateTargetTrack();
        if(mode != 0 && hasHealth() && nearHero)
            registerNearest();
        updateGuardFacing();
        updateContacts();
        int damage = getValue();
        // Only mode 3 halves damage on difficulty 2 and up.
        if(mode == 3 && GameCanvas.difficulty >= 2)
            damage -= damage >> 1;
        clearDamage();
        boolean handleKill = false;
        if(damage >= actionParams[0])
            handleKill = true;
        if(damage > 0)
        {
            // Hitting it during its attacks, or in 28 before frame 8, pushes the player back
            // unless in a cutscene, slamming or in subType 30.
            if((subType == 24 || subType == 21 || subType == 23 || subType == 22 || subType == 33 || subType == 27 || subType == 28 && frameIndex < 8) && !Player2.isCutscene() && !Unit.player.isSlamming() && Unit.player.subType != 30)
                Unit.player.pushBack();
            if(canBeStunned())
            {
                if(heroTop < actorBottom)
                    takeDamage(damage);
                if(subType == 13)
                    return;
                if(handleKill)
                {
                    GameCanvas.playSound(5);
                    setSubType(18);
                    velX = updatePitProbe < Unit.player.updatePitProbe ? -3840 : 3840;
                    velY = 1280;
                    return;
                }
                // Above half health a hit staggers (4); at half or below the player may counter
                // first. Example: max 80 and 40 left gives the counter chance.
                if(hasHealth())
                {
                    if(Unit.player.isSlamming())
                        setSubType(31);
                    else
                    if(timer > actionParams[0] / 2)
                        setSubType(4);
                    else
                    {
                        int move;
                        if((move = Unit.player.checkCounter(this)) != 0)
                            performAction(move);
                        else
                            setSubType(4);
                    }
                } else
                {
                    GameCanvas.playSound(5);
                    setSubType(5);
                }
            }
        }
        // Contact pushes the player every frame except in 10 while the player is in a special
        // move.
        if((!Unit.player.isInSpecialMove() || subType != 10) && Unit.player.canHit(this))
            Unit.player.addSpeed(range, hasFlagBit(1));
        // During 10 with bit 65536 set, each other target unit in the swept box is pushed with
        // strength equal to its own health.
        if(subType == 10 && hasFlagBit(65536))
        {
            for(int i = 0; i < Unit.targetCount; i++)
            {
                Unit other;
                if((other = Unit.targetUnits[i]) != this && Unit.boxesOverlap(sweptBox, other.bounds))
                {
                    boolean toLeft = centerX - other.centerX < 0;
                    other.addSpeed(other.timer, toLeft);
                }
            }
        }
        switch(subType)
        {
            case 0: // '\0'
            case 20: // '\024'
            case 26: // '\032'
                if(ticks < 0 && nearHero)
                {
                    startGuardAttack();
                    return;
                }
                break;
            // After the wind-up the shot state alternates by stateTimer: 2 fires 58 px up, 3 fires
            // 27 px up. ticks 4 makes the shot fire when the countdown reaches 0 four frames
            // later.
            case 1: // '\001'
                if(hasFlagBit(16))
                {
                    setSubType(stateTimer == 0 ? 2 : 3);
                    ticks = 4;
                    return;
                }
                break;
            case 2: // '\002'
            case 3: // '\003'
                // The shot moves at 1280 toward entityFlip's side; after the animation ticks 30
                // delays the next attack.
                if(ticks == 0)
                {
                    int spawnY = computeFlags;
                    int offsetY = stateTimer == 0 ? -58 : -27;
                    Unit shot;
                    if((shot = spawnUnit(45, updatePitProbe, spawnY + offsetY, 16)) != null)
                    {
                        if(entityFlip)
                            shot.setFlag(1, true);
                        shot.velX = entityFlip ? 1280 : -1280;
                        shot.setFlag(64, true);
                    }
                    stateTimer = stateTimer == 0 ? 1 : 0;
                }
                if(hasFlagBit(16))
                {
                    ticks = 30;
                    chooseGuardState(mode);
                    return;
                }
                break;
            case 4: // '\004'
                if(hasFlagBit(16))
                {
                    chooseGuardState(mode);
                    return;
                }
                break;
            case 5: // '\005'
            case 15: // '\017'
            case 18: // '\022'
                // Mode 3 calls clearLevelRef on the first death frame and releases its helper at
                // the end.
                if(frameIndex == 0 && mode == 3)
                    GameCanvas.clearLevelRef();
                if(hasFlagBit(16))
                {
                    checkAttack = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    if(Player2.mount == this)
                        Player2.mount = null;
                    Unit.player.onKill(this);
                    if(mode == 3)
                    {
                        if(counterA >= 0)
                            Unit.units[counterA].release();
                        return;
                    }
                }
                break;
            case 6: // '\006'
                if(hasFlagBit(16))
                {
                    setSubType(7);
                    return;
                }
                break;
            case 8: // '\b'
            case 9: // '\t'
                if(hasFlagBit(16))
                {
                    // Thrown toward negative x when bit 1 differs from whether this is subType 8.
                    // It leaves at velX 3840, velY -4608 and gravity 1536, and stops being the
                    // mount.
                    boolean knockLeft = hasFlagBit(1) ^ subType == 8;
                    setTimedAction(10, 0, 3);
                    velX = knockLeft ? -3840 : 3840;
                    velY = -4608;
                    accelY = 1536;
                    if(Player2.mount == this)
                    {
                        Player2.mount = null;
                        return;
                    }
                }
                break;
            case 10: // '\n'
                // While thrown, horizontal motion stops at the view edges or when not free to
                // move; landing shakes 5 frames and moves to 11.
                if(!canMove || bounds[0] < GameCanvas.boundLeft || bounds[2] > GameCanvas.boundRight + 240)
                    velX = 0;
                if(onFloor)
                {
                    setTimedAction(11, -1, 3);
                    Player2.shakeFrames = 5;
                    Player2.shakeType = 4;
                    return;
                }
                break;
            case 11: // '\013'
                if(hasFlagBit(16))
                {
                    timer -= 10;
                    if(hasHealth())
                    {
                        setSubType(12);
                        return;
                    }
                    GameCanvas.playSound(5);
                    setSubType(5);
                    return;
                }
                break;
            case 12: // '\f'
            case 32: // ' '
                if(hasFlagBit(16))
                {
                    chooseGuardState(mode);
                    return;
                }
                break;
            case 13: // '\r'
                if(hasFlagBit(16))
                {
                    setSubType(7);
                    return;
                }
                break;
            case 14: // '\016'
                if(hasFlagBit(16) && onFloor)
                {
                    chooseGuardState(mode);
                    if(Player2.mount == this)
                    {
                        Player2.mount = null;
                        return;
                    }
                }
                break;
            // At the end of the wind-up it dashes (velX 1536, accelX 768) if more than 10 px away
            // and on ground, otherwise slams in place.
            case 21: // '\025'
                if(hasFlagBit(16))
                {
                    if(distX > 10 && onGround)
                    {
                        setSubType(22);
                        velX = entityFlip ? 1536 : -1536;
                        accelX = entityFlip ? 768 : -768;
                        return;
                    }
                    setSubType(24);
                    Player2.shakeFrames = 5;
                    Player2.shakeType = 4;
                    return;
                }
                break;
            case 22: // '\026'
                if(!onGround)
                    chooseGuardState(mode);
                if(distX < 30)
                {
                    setFlag(128, true);
                    setSubType(23);
                    return;
                }
                break;
            case 23: // '\027'
                if(distX < 10)
                {
                    velX = 0;
                    accelX = 0;
                }
                if(hasFlagBit(16))
                {
                    setSubType(24);
                    Player2.shakeFrames = 5;
                    Player2.shakeType = 4;
                    return;
                }
                break;
            case 24: // '\030'
                if(hasFlagBit(16))
                {
                    setSubType(25);
                    return;
                }
                break;
            case 25: // '\031'
                if(hasFlagBit(16))
                {
                    chooseGuardState(mode);
                    ticks = 10;
                    return;
                }
                break;
            // Jump with velY -8960 and gravity 1536. For a ledge target more than 24 px away, velX
            // = gap * 256 * accelY / (2 * velY), e.g. a 100 px gap gives 2194. Within 24 px the
            // target is cleared; then a player over 120 px above gets a high jump (-13312), and
            // one over 120 px below a jump toward a found ledge.
            case 27: // '\033'
                if(hasFlagBit(16))
                {
                    setSubType(28);
                    accelY = 1536;
                    velY = -8960;
                    if(targetX2 > 0)
                    {
                        int gap;
                        if((gap = Math.abs(targetX2 - updatePitProbe)) > 24)
                        {
                            velX = Math.abs((gap << 8) * accelY / (velY * 2));
                            velX = updatePitProbe < targetX2 ? velX : -velX;
                            return;
                        }
                        targetX2 = 0;
                        targetY2 = 0;
                        int heightDiff;
                        if((heightDiff = Unit.player.computeFlags - computeFlags) < -120)
                        {
                            velX = 2048;
                            velX = entityFlip ? velX : -velX;
                            velY = -13312;
                            return;
                        }
                        int ledgeX;
                        if(heightDiff > 120 && (ledgeX = findLedgeX()) > 0)
                        {
                            velX = 2048;
                            velX = ledgeX > updatePitProbe ? velX : -velX;
                            velY = -8704;
                            return;
                        }
                        break;
                    }
                    // Without a ledge target it jumps distX - 10 px toward the player when more
                    // than 20 px away and on ground.
                    if(distX > 20 && onGround)
                    {
                        velX = Math.abs(((distX - 10) << 8) * accelY / (velY * 2));
                        velX = entityFlip ? velX : -velX;
                        return;
                    }
                }
                break;
            case 28: // '\034'
                if(onFloor)
                {
                    setFlag(128, true);
                    setSubType(29);
                    return;
                }
                break;
            case 29: // '\035'
                if(hasFlagBit(16))
                {
                    setSubType(30);
                    Player2.shakeFrames = 5;
                    Player2.shakeType = 4;
                    return;
                }
                break;
            case 30: // '\036'
                if(hasFlagBit(16))
                {
                    chooseGuardState(mode);
                    ticks = 10;
                    return;
                }
                break;
            case 31: // '\037'
                if(hasFlagBit(16))
                {
                    if(hasHealth())
                    {
                        setSubType(32);
                        return;
                    }
                    GameCanvas.playSound(5);
                    setSubType(5);
                    return;
                }
                break;
            case 33: // '!'
                if(hasFlagBit(16))
                {
                    chooseGuardState(mode);
                    ticks = 10;
                    return;
                }
                break;
            case 36: // '$'
            {
                Unit shot;
                if(ticks == 0 && (shot = spawnUnit(45, updatePitProbe + (hasFlagBit(1) ? 20 : -20), computeFlags, 35)) != null)
                {
                    if(entityFlip)
                        shot.setFlag(1, true);
                    shot.velX = entityFlip ? 2048 : -2048;
                    shot.setFlag(64, true);
                }
                if(hasFlagBit(16))
                {
                    chooseGuardState(mode);
                    ticks = 10;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gravity 1536 in the air, except while this unit is the player's mount and the player is in a
     * special move. Landing while falling clears all velocity. Each frame ends by clamping to the
     * view.
     */
    private void updateGuardFall()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(!onFloor)
        {
            if(Player2.mount != this || !Unit.player.isInSpecialMove())
                accelY = 1536;
        } else
        if(velY > 0)
        {
            accelY = 0;
            velY = 0;
            velX = 0;
        }
        clampToView();
    }

    /**
     * Same view limits as keepInBounds, but with strict comparisons and without zeroing velX.
     */
    private void clampToView()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        int newX = updatePitProbe;
        int rightEdge = GameCanvas.boundRight + 240;
        int leftEdge = GameCanvas.boundLeft;
        if(bounds[2] > rightEdge)
            newX = rightEdge - (bounds[2] - updatePitProbe);
        if(bounds[0] < leftEdge)
            newX = updatePitProbe - bounds[0] + leftEdge;
        setPosition(newX, computeFlags);
    }

    /**
     * Looks at the three ledge units at indexes actionParams[2..4]. Among those within 24 px of
     * this height, the horizontally nearest becomes the target; an existing target is kept when
     * closer.
     */
    private void findNearestLedge()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        Unit ledges[];
        (ledges = new Unit[3])[0] = Unit.units[actionParams[2]];
        ledges[1] = Unit.units[actionParams[3]];
        ledges[2] = Unit.units[actionParams[4]];
        for(int i = 0; i < 3; i++)
        {
            if(Math.abs(ledges[i].computeFlags - computeFlags) < 24)
            {
                if(targetX2 > 0 && targetY2 > 0)
                {
                    if(Math.abs(ledges[i].updatePitProbe - updatePitProbe) < Math.abs(targetX2 - updatePitProbe))
                    {
                        targetX2 = ledges[i].updatePitProbe;
                        targetY2 = ledges[i].computeFlags;
                    }
                } else
                {
                    targetX2 = ledges[i].updatePitProbe;
                    targetY2 = ledges[i].computeFlags;
                }
            }
        }
    }

    /**
     * Returns the x of the first ledge at this height (within 24 px) that is more than 24 px away,
     * or -1; callers test for > 0.
     */
    private int findLedgeX()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return 0;
        Unit ledges[];
        (ledges = new Unit[3])[0] = Unit.units[actionParams[2]];
        ledges[1] = Unit.units[actionParams[3]];
        ledges[2] = Unit.units[actionParams[4]];
        for(int i = 0; i < 3; i++)
        {
            if(Math.abs(ledges[i].computeFlags - computeFlags) < 24 && Math.abs(ledges[i].updatePitProbe - updatePitProbe) > 24)
                return ledges[i].updatePitProbe;
        }
        return -1;
    }

    /**
     * Modes 0, 1 and 2 map to guard states 0, 20 and 26. Mode 3 also uses 26, first finding a
     * ledge when the player is more than 120 px off vertically, else clearing targetX2.
     */
    private void chooseGuardState(int index)
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(index == 0)
        {
            setSubType(0);
            return;
        }
        if(index == 1)
        {
            setSubType(20);
            return;
        }
        if(index == 2)
        {
            setSubType(26);
            return;
        }
        if(Math.abs(Unit.player.computeFlags - computeFlags) > 120)
        {
            findNearestLedge();
        } else
        {
            targetX2 = 0;
        }
        setSubType(26);
    }

    /**
     * Mode 3: a ledge target means jump 27. Otherwise a 0..99 roll above 49 picks the second
     * option: within 80 px, 33 or else 27; farther, 27 or else shot 36 with ticks 8. Other modes
     * go from 0, 20 or 26 to 1, 21 or 27.
     */
    private void startGuardAttack()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        if(actionParams[1] == 3)
        {
            if(targetX2 > 0)
            {
                setSubType(27);
                return;
            }
            int roll = GameCanvas.randomRange(0, 99);
            if(distX < 80)
            {
                if(roll > 49)
                {
                    setSubType(33);
                    return;
                }
                setSubType(27);
                return;
            }
            if(roll > 49)
            {
                setSubType(27);
                return;
            }
            setSubType(36);
            ticks = 8;
            return;
        }
        if(subType == 0)
        {
            setSubType(1);
            return;
        }
        if(subType == 20)
        {
            setSubType(21);
            return;
        }
        if(subType == 26)
            setSubType(27);
    }

    /**
     * Never stunnable in 4, 5 or 18. During a cutscene, a slam or player subType 30 it is always
     * stunnable; otherwise not during attacks, throws, or the first 8 frames of 28.
     */
    public final boolean canBeStunned()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return false;
        if(subType != 5 && subType != 4 && subType != 18)
        {
            if(!Player2.isCutscene() && !Unit.player.isSlamming() && Unit.player.subType != 30)
            {
                if(subType != 6 && subType != 7 && subType != 14 && subType != 8 && subType != 9 && subType != 15 && subType != 18 && subType != 24 && subType != 21 && subType != 23 && subType != 22 && subType != 27 && subType != 33 && (subType != 28 || frameIndex >= 8))
                    return true;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Outside attack, landing and throw states the guard faces its ledge target while more than 24
     * px away. At the target with the player over 120 px below, it faces the next ledge (keeping
     * its facing if none). Otherwise it faces along entityFlip.
     */
    private void updateGuardFacing()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        if(subType != 3 && subType != 2 && subType != 4 && subType != 24 && subType != 23 && subType != 25 && subType != 30 && subType != 28 && subType != 29 && subType != 5 && (subType < 6 || subType > 15))
        {
            int gap = Math.abs(targetX2 - updatePitProbe);
            if(targetX2 > 0 && gap >= 24)
            {
                setFlag(1, updatePitProbe < targetX2);
                return;
            }
            if(targetX2 > 0 && gap < 24 && Unit.player.computeFlags - computeFlags > 120)
            {
                int ledgeX;
                if((ledgeX = findLedgeX()) > 0)
                {
                    setFlag(1, ledgeX > updatePitProbe);
                    return;
                }
            } else
            {
                setFlag(1, entityFlip);
            }
        }
    }

    /**
     * Counters zeroed and health taken from actionParams[4], which getMaxAttacks, getCooldown and
     * getReloadCount use as the full value.
     */
    private void initReset()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        stateTimer = 0;
        ticks = 0;
        chargeTimer = 0;
        timer = actionParams[4];
    }

    /**
     * Shared death of the combo unit: subType 13 with the end-of-life flags except checkAttack,
     * and a held player is released into subType 0.
     */
    private void die()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        GameCanvas.clearLevelRef();
        setSubType(13);
        Unit.player.onKill(this);
        setFlag(4096, true);
        setFlag(64, false);
        if(Player2.targetObject == this)
        {
            Player2.targetObject = null;
            Unit.player.setSubType(0);
        }
    }

    /**
     * Attacker with pattern actionParams[0]: 0 throws bombs, 1 pushes, 2 mixes bombs, double bombs
     * and teleports. actionParams[1] limits attacks before it flies off to unit actionParams[5].
     */
    private void updateCombo()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        short combo = actionParams[0];
        short attackLimit = actionParams[1];
        if(timer > 0 && subType != 13)
        {
            boolean flag = true;
            if(GameCanvas.approxHypot(updatePitProbe - Unit.player.updatePitProbe, computeFlags - Unit.player.computeFlags) > 228)
                flag = false;
            if(flag)
                registerNearest();
        }
        int baseDamage = getValue();
        if(combo == 2 && GameCanvas.difficulty >= 2)
            baseDamage -= baseDamage >> 1;
        clearDamage();
        // Hurt, teleport and cooldown states ignore damage. A survivor goes to 5 and adds the hit
        // to chargeTimer.
        if(baseDamage > 0 && timer > 0 && subType != 5 && subType != 10 && subType != 6 && subType != 7 && subType != 11)
        {
            takeDamage(baseDamage);
            if(hasHealth())
            {
                chargeTimer += baseDamage;
                setSubType(5);
            } else
            {
                die();
            }
        }
        switch(subType)
        {
            case 0: // '\0'
                // With bit 256 it flies toward the exit unit and ends once within one step on both
                // axes.
                if(hasFlagBit(256))
                {
                    setFixedPosition(centerX + velX, fixedY + velY);
                    short ti = actionParams[5];
                    if(Math.abs(units[ti].centerX - centerX) <= Math.abs(velX) && Math.abs(units[ti].fixedY - fixedY) <= Math.abs(velY))
                    {
                        setFlag(256, false);
                        checkAttack = 4;
                        setFlag(4096, true);
                        setFlag(64, false);
                        return;
                    }
                    break;
                }
                faceTarget(Unit.player);
                if(ticks++ > 15)
                {
                    ticks = 0;
                    if(combo == 0)
                    {
                        setSubType(3);
                        return;
                    }
                    if(combo == 1)
                    {
                        setSubType(1);
                        return;
                    }
                    if(combo == 2)
                    {
                        // Pattern 2, every 17 frames: within a bomb streak, or on a coin flip, it
                        // throws one bomb (3) at full health or two (12) when hurt; otherwise it
                        // pushes.
                        if(stateTimer > 0 && stateTimer <= getMaxAttacks() - 1 || GameCanvas.randomRange(0, 1) == 0)
                        {
                            setSubType(timer >= actionParams[4] ? 3 : 12);
                            return;
                        }
                        setSubType(1);
                        return;
                    }
                }
                break;

            // The push is run through Player2.moveDir, crashCounter and accelPower; the player's
            // push is stopped again after 41 frames.
            case 1: // '\001'
                if(hasFlagBit(16))
                {
                    setSubType(2);
                    ticks = 0;
                    Player2.moveDir = hasFlagBit(1) ? 1 : -1;
                    Player2.crashCounter = 0;
                    Player2.accelPower = 512;
                    return;
                }
                break;

            case 2: // '\002'
                if(ticks++ > 40)
                {
                    ticks = 0;
                    Unit.player.stopPush();
                    // Patterns 0 and 1 count attacks in stateTimer and fly off once
                    // actionParams[1] is reached; 0 means no limit.
                    if(combo != 2 && attackLimit > 0 && ++stateTimer >= attackLimit)
                    {
                        stateTimer = 0;
                        launchAtTarget();
                        return;
                    }
                    if(combo == 2)
                    {
                        setSubType(6);
                        return;
                    }
                    setSubType(0);
                    return;
                }
                break;

            case 3: // '\003'
                if(hasFlagBit(16))
                {
                    setSubType(4);
                    // With the player on the floor, patterns 0 and 1 aim between unit
                    // actionParams[2] (its x and y) and unit actionParams[3] (its x); a missing
                    // index uses this unit's own position. Otherwise the bomb aims at the player.
                    if(Unit.player.onFloor && combo != 2)
                    {
                        short s1 = actionParams[2];
                        short s2 = actionParams[3];
                        int px = updatePitProbe;
                        int tx = updatePitProbe;
                        int ty = computeFlags;
                        if(s1 >= 0)
                        {
                            px = units[s1].updatePitProbe;
                            ty = units[s1].computeFlags;
                        }
                        if(s2 >= 0)
                        {
                            tx = units[s2].updatePitProbe;
                        }
                        int aimX = GameCanvas.randomRange(px, tx);
                        Unit bomb = spawnUnit(52, updatePitProbe + (hasFlagBit(1) ? -15 : 15), computeFlags - 45, 8);
                        if(bomb != null)
                        {
                            // Velocity is a tenth of the fixed-point gap, so the bomb reaches the
                            // aim point in ten frames; linkedIndex records the thrower.
                            int dx = (aimX << 8) - bomb.centerX;
                            int dy = (ty << 8) - bomb.fixedY;
                            bomb.velX = dx / 10;
                            bomb.velY = dy / 10;
                            bomb.linkedIndex = index;
                        }
                    } else
                    {
                        Unit bomb = spawnUnit(52, updatePitProbe + (hasFlagBit(1) ? -15 : 15), computeFlags - 45, 8);
                        if(bomb != null)
                        {
                            int dx = Unit.player.centerX - bomb.centerX;
                            int dy = Unit.player.fixedY - bomb.fixedY;
                            bomb.velX = dx / 10;
                            bomb.velY = dy / 10;
                            bomb.linkedIndex = index;
                        }
                        // Streak counter: with a limit of 2 the first bomb raises it to 1 and the
                        // second resets it.
                        if(combo == 2 && stateTimer++ >= getMaxAttacks() - 1)
                        {
                            stateTimer = 0;
                        }
                    }
                    if(combo != 2 && attackLimit > 0 && ++stateTimer >= attackLimit)
                    {
                        stateTimer = 0;
                        launchAtTarget();
                        return;
                    }
                }
                break;

            case 4: // '\004'
                if(hasFlagBit(16))
                {
                    if(combo == 2)
                    {
                        setSubType(6);
                        return;
                    }
                    setSubType(0);
                    return;
                }
                break;

            case 5: // '\005'
                if(hasFlagBit(16))
                {
                    if(prevSubType == 2)
                    {
                        Unit.player.stopPush();
                    }
                    // Patterns 0 and 1 flee after a hit. Pattern 2 teleports (10) once damage
                    // since the last one reaches a fifth of full health, e.g. 20 of 100.
                    if(combo != 2)
                    {
                        launchAtTarget();
                        return;
                    }
                    if(chargeTimer >= actionParams[4] / 5)
                    {
                        chargeTimer = 0;
                        setSubType(10);
                        return;
                    }
                    setSubType(0);
                    return;
                }
                break;

            case 6: // '\006'
                if(hasFlagBit(16))
                {
                    ticks = 0;
                    setSubType(11);
                    return;
                }
                break;

            // Repeats the teleport up to getReloadCount times, then returns to 0.
            case 7: // '\007'
                if(hasFlagBit(16))
                {
                    if(stateTimer++ >= getReloadCount() - 1)
                    {
                        stateTimer = 0;
                        setSubType(0);
                        return;
                    }
                    setSubType(6);
                    return;
                }
                break;

            case 10: // '\n'
                if(hasFlagBit(16))
                    setSubType(6);
                break;

            // After the cooldown it jumps to a randomly picked unit's position; -1 leaves it in
            // place.
            case 11: // '\013'
                if(ticks++ > getCooldown())
                {
                    ticks = 0;
                    setSubType(7);
                    int j;
                    if((j = pickTargetIndex()) >= 0)
                    {
                        setPosition(units[j].updatePitProbe, units[j].computeFlags);
                        return;
                    }
                }
                break;

            // Two bombs, 15 px either side, both aimed at the player; the streak ends in 4 after
            // getMaxAttacks.
            case 12: // '\f'
                if(hasFlagBit(16))
                {
                    for(int i = 0; i < 2; i++)
                    {
                        int pw = i == 0 ? 15 : -15;
                        Unit bomb = spawnUnit(52, updatePitProbe + (hasFlagBit(1) ? -pw : pw), computeFlags - 45, 8);
                        if(bomb != null)
                        {
                            int dx = Unit.player.centerX - bomb.centerX;
                            int dy = Unit.player.fixedY - bomb.fixedY;
                            bomb.velX = dx / 10;
                            bomb.velY = dy / 10;
                            bomb.linkedIndex = index;
                        }
                    }
                    if(stateTimer++ >= getMaxAttacks() - 1)
                    {
                        stateTimer = 0;
                        setSubType(4);
                        return;
                    }
                    setSubType(0);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * With an exit unit it returns to 0 with bit 256 and a fifteenth of the distance as velocity,
     * arriving in about 15 frames; with none nothing changes.
     */
    private void launchAtTarget()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        short ti;
        if((ti = actionParams[5]) >= 0)
        {
            setSubType(0);
            int d_x = units[ti].centerX - centerX;
            int d_y = units[ti].fixedY - fixedY;
            velX = d_x / 15;
            velY = d_y / 15;
            setFlag(256, true);
        }
    }

    /**
     * One attack per streak at two thirds of full health or more, two below. Example: full 90
     * gives 1 down to 60.
     */
    private int getMaxAttacks()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return 0;
        short at = actionParams[4];
        if(timer >= at * 2 / 3)
            return 1;
        return 2;
    }

    /**
     * Frames between teleports: 10 at two thirds or more, 5 at one third or more, 2 below.
     */
    private int getCooldown()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return 0;
        short at = actionParams[4];
        if(timer >= at * 2 / 3)
            return 10;
        if(timer >= at / 3)
            return 5;
        return 2;
    }

    /**
     * Teleports per sequence: 1, 2 or 3 as health falls through the same thirds.
     */
    private int getReloadCount()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return 0;
        short at = actionParams[4];
        if(timer >= at * 2 / 3)
            return 1;
        if(timer >= at / 3)
            return 2;
        return 3;
    }

    /**
     * Picks one of the units at actionParams[2], [3] and [5] at random. If that one is missing or
     * at this unit's position, a coin flip picks one of the other two without checking it.
     */
    private int pickTargetIndex()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return 0;
        short ti1 = actionParams[2];
        short ti2 = actionParams[3];
        short ti3 = actionParams[5];
        short ti;
        int i;
        if((i = GameCanvas.randomRange(0, 2)) == 0)
        {
            ti = ti1;
            if(ti1 < 0 || units[ti1].updatePitProbe == updatePitProbe && units[ti1].computeFlags == computeFlags)
            {
                if(GameCanvas.randomRange(0, 1) == 0)
                    return ti2;
                return ti3;
            }
        } else
        if(i == 1)
        {
            ti = ti2;
            if(ti2 < 0 || units[ti2].updatePitProbe == updatePitProbe && units[ti2].computeFlags == computeFlags)
            {
                if(GameCanvas.randomRange(0, 1) == 0)
                    return ti1;
                return ti3;
            }
        } else
        {
            ti = ti3;
            if(ti3 < 0 || units[ti3].updatePitProbe == updatePitProbe && units[ti3].computeFlags == computeFlags)
            {
                if(GameCanvas.randomRange(0, 1) == 0)
                    return ti1;
                return ti2;
            }
        }
        return ti;
    }

    /**
     * Health from actionParams[2]; kind 1 sets frameTimer 90. targetId 0 means kind 3 can be hit
     * at once.
     */
    private void initFlyer()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        stateTimer = 0;
        ticks = 0;
        timer = actionParams[2];
        if(actionParams[0] == 1)
            frameTimer = 90;
        targetId = 0;
    }

    /**
     * actionParams[0] selects the flyer kind; kinds other than 0, 1 and 3 do nothing. Flyers move
     * themselves through setFixedPosition since applyMovement has no case for them.
     */
    private void updateByKind()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        switch(actionParams[0])
        {
            case 0: // '\0'
                updateFlyerKind0();
                return;

            case 1: // '\001'
                updateFlyerKind1();
                return;

            case 3: // '\003'
                updateFlyerKind3();
                break;

            default:
                break;
        }
    }

    /**
     * Kind 0: state 6 flies at 1792 and drops a claw unit every 11 frames, up to actionParams[1];
     * then state 0 with bit 256 climbs at -2048 for 26 frames and ends.
     */
    private void updateFlyerKind0()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        short maxProjectiles = actionParams[1];
        switch(subType)
        {
            case 6: // '\006'
                if(isNearHeroX())
                    registerNearest();
                velX = hasFlagBit(1) ? 1792 : -1792;
                if(ticks++ > 10)
                {
                    ticks = 0;
                    if(stateTimer >= maxProjectiles)
                    {
                        stateTimer = 0;
                        setSubType(0);
                        setFlag(256, true);
                        break;
                    }
                    Unit clawAttack = spawnUnit(57, updatePitProbe, computeFlags, 3);
                    if(clawAttack != null)
                    {
                        // The claw gets a random extra speed of 0..1536 in the facing direction on
                        // top of the flyer's own velX, and falls at 3072.
                        clawAttack.velX = ((hasFlagBit(1) ? 1 : -1) * GameCanvas.randomRange(0, 1536)) + velX;
                        clawAttack.velY = 3072;
                    }
                    stateTimer++;
                }
                break;
            case 0: // '\0'
                velX = hasFlagBit(1) ? 1280 : -1280;
                if(hasFlagBit(256))
                {
                    velY = -2048;
                    if(ticks++ > 25)
                    {
                        setFlag(256, false);
                        checkAttack = 4;
                        setFlag(64, false);
                        setFlag(4096, true);
                    }
                } else
                {
                    if(ticks++ > 15)
                    {
                        // Setting ticks to 10 makes the first drop come after two frames instead
                        // of eleven.
                        ticks = 10;
                        setSubType(6);
                    }
                }
                break;
            default:
                break;
        }
        setFixedPosition(centerX + velX, fixedY + velY);
    }

    /**
     * Kind 1 works like kind 0 but slower: velX 1024, a drop every 31 frames with 512..2048 extra
     * speed falling at 1280, and states 7 and 10.
     */
    private void updateFlyerKind1()
    {
        if( integrityKeyB != SplashScreen.decodeTable[19] )return;
        short maxProjectiles = actionParams[1];
        switch(subType)
        {
            case 7: // '\007'
                velX = hasFlagBit(1) ? 1024 : -1024;
                if(hasFlagBit(256))
                {
                    velY = -2048;
                    if(ticks++ > 25)
                    {
                        setFlag(256, false);
                        checkAttack = 4;
                        setFlag(64, false);
                        setFlag(4096, true);
                    }
                } else
                {
                    if(ticks++ > 15)
                    {
                        ticks = 30;
                        setSubType(10);
                    }
                }
                break;

            case 10: // '\n'
                if(isNearHeroX())
                    registerNearest();
                velX = hasFlagBit(1) ? 1024 : -1024;
                if(ticks++ > 30)
                {
                    ticks = 0;
                    if(stateTimer >= maxProjectiles)
                    {
                        stateTimer = 0;
                        setSubType(7);
                        setFlag(256, true);
                        break;
                    }
                    Unit clawAttack = spawnUnit(57, updatePitProbe, computeFlags, 2);
                    if(clawAttack != null)
                    {
                        clawAttack.velX = ((hasFlagBit(1) ? 1 : -1) * GameCanvas.randomRange(512, 2048)) + velX;
                        clawAttack.velY = 1280;
                    }
                    stateTimer++;
                }
                break;
            default:
                break;
        }
        setFixedPosition(centerX + velX, fixedY + velY);
    }

    /**
     * Kind 3 runs phases in linkedIndex: 0 patrol, 1 hover and catch, 2 carry, 3 patrol again, 4
     * death.
     */
    private void updateFlyerKind3()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return;
        int damage = getValue();
        if(GameCanvas.difficulty >= 2)
            damage -= damage >> 1;
        clearDamage();
        // targetId doubles as a short hit cooldown for this kind
        if(targetId > 0)
            targetId--;
        // After a hit, targetId 8 ignores damage for the next 8 frames.
        if(damage > 0 && timer > 0 && targetId == 0 && subType != 5)
        {
            takeDamage(damage);
            targetId = 8;
            if(hasHealth())
            {
                if(subType == 0 || subType == 6)
                    setSubType(5);
            } else
            {
                // Dying while carrying the player (phase 2) drops the player under gravity and
                // clears the grab. Phase 4 then plays the death.
                if(linkedIndex == 2)
                {
                    Unit.player.setSubType(8);
                    Unit.player.accelY = 1792;
                    Player2.targetObject = null;
                }
                if(subType != 8)
                    setSubType(1);
                linkedIndex = 4;
                frameTimer = depthTable[type];
                Unit.player.onKill(this);
            }
        }
        // The hurt state returns to the prior subType, except that phase 1 coming from 6 returns
        // to 0.
        if(subType == 5)
        {
            if(hasFlagBit(16))
            {
                if(linkedIndex == 1 && prevSubType == 6)
                {
                    setSubType(0);
                    return;
                }
                setSubType(prevSubType);
            }
            return;
        }
        switch(linkedIndex)
        {
            case 0: // '\0'
                if(subType == 0)
                {
                    velX = hasFlagBit(1) ? 1280 : -1280;
                    if(stateTimer < actionParams[1] && ticks++ > 20)
                    {
                        ticks = 0;
                        Unit clawAttack = spawnUnit(57, updatePitProbe, computeFlags, 3);
                        if(clawAttack != null)
                        {
                            clawAttack.velX = ((hasFlagBit(1) ? 1 : -1) * GameCanvas.randomRange(0, 1536)) + velX;
                            clawAttack.velY = 3072;
                        }
                        stateTimer++;
                        setSubType(6);
                    }
                    // Patrol: reaching a waypoint without bit 256 turns it (11, which sets bit
                    // 256); reaching one with bit 256 ends patrol, so the flyer covers one leg
                    // each way before moving on.
                    if(reachedWaypoint())
                    {
                        stateTimer = 0;
                        if(hasFlagBit(256))
                        {
                            setFlag(256, false);
                            setSubType(1);
                        } else
                        {
                            setSubType(11);
                        }
                    }
                } else
                if(subType == 6)
                {
                    velX = hasFlagBit(1) ? 1280 : -1280;
                    if(hasFlagBit(16))
                    {
                        setSubType(0);
                    }
                    if(reachedWaypoint())
                    {
                        stateTimer = 0;
                        if(hasFlagBit(256))
                        {
                            setFlag(256, false);
                            setSubType(1);
                        } else
                        {
                            setSubType(11);
                        }
                    }
                } else
                if(subType == 11)
                {
                    if(hasFlagBit(16))
                    {
                        setSubType(0);
                        setFlag(1, !hasFlagBit(1));
                        setFlag(256, true);
                    }
                } else
                if(subType == 1)
                {
                    if(hasFlagBit(16))
                    {
                        setFlag(1, !hasFlagBit(1));
                        setSubType(2);
                        linkedIndex = 1;
                    }
                } else
                if(subType == 8)
                {
                    if(hasFlagBit(16))
                    {
                        short tile;
                        if((tile = actionParams[3]) >= 0)
                        {
                            setPosition(units[tile].updatePitProbe, units[tile].computeFlags);
                        }
                        setSubType(2);
                        setFlag(1, true);
                    }
                } else
                if(subType == 2 && hasFlagBit(16))
                {
                    setSubType(0);
                }
                setFixedPosition(centerX + velX, fixedY + velY);
                return;

            // Phase 1 drops claws with a fast 2048..6400 spread. A player in subType 8 above this
            // unit and overlapping it is caught: phase 2, subType 12, the player in 141 on this
            // spot.
            case 1: // '\001'
                if(isNearHeroX())
                    registerNearest();
                if(subType == 2)
                {
                    if(hasFlagBit(16))
                    {
                        setSubType(0);
                        Player2.effectIndex = Unit.spawnUnit(5, updatePitProbe + 60, computeFlags - 70, 0, 25);
                        return;
                    }
                    break;
                }
                if(subType == 0)
                {
                    if(ticks++ > 10)
                    {
                        ticks = 0;
                        Unit clawAttack = spawnUnit(57, updatePitProbe, computeFlags, 3);
                        if(clawAttack != null)
                        {
                            clawAttack.velX = ((hasFlagBit(1) ? 1 : -1) * GameCanvas.randomRange(2048, 6400)) + velX;
                            clawAttack.velY = 3072;
                        }
                        stateTimer++;
                        setSubType(6);
                    }
                } else
                if(subType == 6 && hasFlagBit(16))
                {
                    setSubType(0);
                }
                updateBounds();
                if(Unit.player.computeFlags < computeFlags && Unit.player.subType == 8 && Unit.player.overlapsBox(bounds, true))
                {
                    if(Player2.effectIndex != -1)
                    {
                        Unit.units[Player2.effectIndex].release();
                        Player2.effectIndex = -1;
                    }
                    linkedIndex = 2;
                    setSubType(12);
                    ticks = 0;
                    stateTimer = 0;
                    Player2.targetObject = this;
                    Unit.player.setSubType(141);
                    Unit.player.faceTarget(this);
                    Unit.player.setPosition(updatePitProbe, computeFlags);
                    return;
                }
                break;

            // Carry: after 21 frames it rises at -2560 with the player and a random effect.
            case 2: // '\002'
                if(subType == 12)
                {
                    if(ticks++ > 20)
                    {
                        ticks = 0;
                        setSubType(14);
                        Unit.player.setSubType(143);
                        velY = -2560;
                        chargeTimer = 0;
                        Player2.effectIndex = Unit.spawnUnit(5, updatePitProbe + 0, computeFlags - 70, 0, GameCanvas.randomRange(0, 1) == 0 ? 8 : 10);
                        return;
                    }
                    break;
                }
                if(subType == 13)
                {
                    if(hasFlagBit(16) && hasHealth())
                    {
                        setSubType(12);
                        return;
                    }
                    break;
                }
                if(subType == 14)
                {
                    setFixedPosition(centerX, fixedY + velY);
                    Unit.player.setPosition(updatePitProbe, computeFlags);
                    if(Player2.effectIndex >= 0)
                        Unit.units[Player2.effectIndex].setPosition(updatePitProbe + 0, computeFlags - 70);
                    // velY reverses every 11 frames. Each upward turn with bit 256 set counts; the
                    // third ends the carry in phase 3 and drops the player. Past 20 frames without
                    // bit 256 the player is thrown upward (-5632, gravity 256).
                    if(++chargeTimer > 10)
                    {
                        velY = -velY;
                        chargeTimer = 0;
                        if(velY < 0 && hasFlagBit(256))
                        {
                            setFlag(256, false);
                            if(++stateTimer > 2)
                            {
                                stateTimer = 0;
                                setSubType(1);
                                linkedIndex = 3;
                                frameTimer = 90;
                                Unit.player.setSubType(8);
                                Unit.player.accelY = 1792;
                                Player2.targetObject = null;
                                return;
                            }
                            setSubType(12);
                            Unit.player.setSubType(141);
                            ticks = 0;
                            return;
                        }
                    }
                    if(ticks++ > 20 && !hasFlagBit(256))
                    {
                        ticks = 0;
                        setSubType(15);
                        Unit.player.setSubType(144);
                        Unit.player.velY = -5632;
                        Unit.player.accelY = 256;
                        Player2.targetObject = null;
                        if(Player2.effectIndex >= 0)
                            Unit.units[Player2.effectIndex].release();
                        Player2.effectIndex = -1;
                        return;
                    }
                    break;
                }
                if(subType == 15 && hasFlagBit(16))
                {
                    setSubType(1);
                    linkedIndex = 3;
                    frameTimer = 90;
                    short s1;
                    if((s1 = actionParams[3]) >= 0)
                    {
                        setPosition(updatePitProbe, units[s1].computeFlags);
                        return;
                    }
                }
                break;

            // Phase 3 patrols at 1024, turning at waypoints, and drops a claw after every 31
            // frames of flight. Contact with the tracked unit in subType 19 restarts phase 0 in
            // subType 8 and pushes this unit with strength 40.
            case 3: // '\003'
                if(isNearHeroX())
                    registerNearest();
                if(subType == 1)
                {
                    if(hasFlagBit(16))
                    {
                        setSubType(9);
                        return;
                    }
                    break;
                }
                if(subType == 9)
                {
                    if(hasFlagBit(16))
                    {
                        ticks = 0;
                        setSubType(7);
                        return;
                    }
                    break;
                }
                if(subType == 7)
                {
                    velX = hasFlagBit(1) ? 1024 : -1024;
                    if(reachedWaypoint())
                    {
                        setFlag(1, !hasFlagBit(1));
                    } else
                    if(ticks++ > 30)
                    {
                        ticks = 0;
                        setSubType(10);
                    }
                    setFixedPosition(centerX + velX, fixedY + velY);
                    if(isHoldingTarget())
                    {
                        setSubType(8);
                        linkedIndex = 0;
                        frameTimer = depthTable[type];
                        addSpeed(40, false);
                        return;
                    }
                    break;
                }
                if(subType == 10)
                {
                    velX = hasFlagBit(1) ? 1024 : -1024;
                    setFixedPosition(centerX + velX, fixedY + velY);
                    if(hasFlagBit(16))
                    {
                        Unit clawAttack = spawnUnit(57, updatePitProbe, computeFlags, 2);
                        if(clawAttack != null)
                        {
                            clawAttack.velX = velX;
                            clawAttack.velY = 1280;
                        }
                        setSubType(7);
                    }
                    if(isHoldingTarget())
                    {
                        setSubType(8);
                        linkedIndex = 0;
                        frameTimer = depthTable[type];
                        addSpeed(40, false);
                        return;
                    }
                }
                break;

            // clearLevelRef runs every frame of the death; at its end phase 5 does nothing more.
            case 4: // '\004'
                GameCanvas.clearLevelRef();
                if(hasFlagBit(16))
                {
                    checkAttack = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    setFlag(8, false);
                    linkedIndex = 5;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Moving right uses waypoint actionParams[4], left actionParams[3]. It arrives when the
     * fixed-point gap in the travel direction is at most one step, then stops and snaps x.
     * Example: velX 1280 and a 1000 gap arrives.
     */
    private boolean reachedWaypoint()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return false;
        if(velX == 0)
            return false;
        short ti;
        if(velX > 0)
            ti = actionParams[4];
        else
            ti = actionParams[3];
        if(ti < 0)
            return false;
        Unit target = units[ti];
        int dir = velX > 0 ? 1 : -1;
        // stop once this step would reach or pass the waypoint
        if((target.centerX - centerX) * dir <= velX * dir)
        {
            velX = 0;
            setPosition(target.updatePitProbe, computeFlags);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * True when the tracked unit is in subType 19, its checkAttack is not 4 and both freshly
     * updated boxes overlap.
     */
    private boolean isHoldingTarget()
    {
        if( integrityKeyA != SplashScreen.decodeTable[18] )return false;
        if(Unit.trackedUnit != null && Unit.trackedUnit.subType == 19 && Unit.trackedUnit.checkAttack != 4)
        {
            updateBounds();
            Unit.trackedUnit.updateBounds();
            if(Unit.boxesOverlap(Unit.trackedUnit.bounds, bounds))
                return true;
            else
                return false;
        } else
        {
            return false;
        }
    }

}
