/*
 * Runs the player character as a per-frame state machine keyed on subType. updateState finds the
 * platform underfoot, reads the keys and applies damage, then hands each group of states to one
 * handler, and finally moves the unit, clamps it to the level and aims the camera. Handlers switch
 * state through setSubType and setSubTypeAndReset, and most of them leave a state once flag bit 16
 * is set, which they treat as the end of the current animation. Grabbed units, push motion, screen
 * shake and camera offsets live in static fields, so they are shared across calls. updateRiding
 * and updateCaptured read input and run their own states apart from updateState, and the last
 * methods turn health, energy, kills and pickups into a score and a rank.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Static fields such as targetObject, moveDir and the shake values belong to the class, so every
 * instance reads and writes the same copies. Flag bit 1 set means facing left throughout, as the
 * velocity signs show.
 */
public final class Player2 extends Unit
{
	// Frames of state 30 during which the screen flashes white
	public static final int flashFrames[] = {0, 2, 4, 6, 8, 14, 17, 23, 28, 34, 39, 43};
	/**
	 * State to enter when an animation ends. setSubTypeAndReset stores its second argument here,
	 * and queueCombo and handleFire overwrite it to buffer a follow-up move.
	 */
	public static int previousState;
	/**
	 * Unit the player is grabbing, carrying, holding or fighting. Several handlers dereference it
	 * without a null check, so those states must only be entered after it has been set.
	 */
	public static Unit targetObject;
	/**
	 * Unit found under the feet by findPlatform this frame, or null. Handlers treat it as solid
	 * floor, alongside onFloor.
	 */
	public static Unit blockingObject;
	/**
	 * obj_left and obj_right are nulled at the end of each updateState, so tickDamage only sees
	 * contacts recorded in the current frame. It uses them to choose the hurt state and the
	 * knockback direction.
	 */
	public static Unit obj_left;
	public static Unit obj_right;
	/**
	 * Unit whose box updateContacts tests against the player's bounds.
	 */
	public static Unit obj_hit;
	/**
	 * Index into Unit.units of the spawned effect or bubble, or -1 when there is none. Each path
	 * that releases the effect also resets this field to -1.
	 */
	public static int effectIndex;
	/**
	 * Set to 30 when the player turns. updateView lowers it by 5 per frame while it blends the
	 * camera offset from lastOffset to the new side.
	 */
	public static int turnTimer;
	public static int lastOffset;
	/**
	 * hurtMode is cleared by tickHurt once hurtTimer passes 30. It is also cleared by updateCharge
	 * and the slam handler when a charge window closes without chargeReady.
	 */
	public boolean hurtMode;
	public int combo;
	public int hurtTimer;
	/**
	 * chargeActive marks a charge window opened by updateCharge or the slam, and chargeReady is
	 * set to false when the window opens. If chargeReady is still false when the window closes,
	 * hurtMode is switched off.
	 */
	public boolean chargeReady;
	public boolean chargeActive;
	/**
	 * While true, updateState skips advanceFrame, because state 50 sets the frame itself from the
	 * target's charge.
	 */
	public static boolean carrying;
	/**
	 * Push direction, -1, 0 or 1. While it is nonzero, updateState adds moveDir times accelPower
	 * to velX, using 3840 when accelPower is 0, and stopPush takes the same amount back out.
	 */
	public static int moveDir;
	/**
	 * Counts frames spent moving with the push at 2560 or more. At 18 the player enters state 117.
	 */
	public static int crashCounter;
	public static int accelPower;
	/**
	 * velX at the end of the previous updateState. It is compared each frame so the push is not
	 * added twice to a velocity that was left unchanged.
	 */
	public static int lastVelocity;
	/**
	 * Frames of damage immunity, counted down at the top of updateState. tickDamage sets it to 15
	 * after a hit the player survives.
	 */
	public static int invulnTimer;
	/**
	 * pendingHealth and pendingEnergy are the points still to be added by state 46, one of each
	 * every third tick.
	 */
	public static int pendingHealth;
	public static int pendingEnergy;
	/**
	 * Vehicle the player is attached to, from startRide or tryStartRide until endRide or
	 * endRideTo. It also changes the camera offset and adds a source of damage in damageTo.
	 */
	public Unit rideTarget;
	/**
	 * Snapshot of maxHealth, maxEnergy, objectCount, bonusCount, enemyKillCount and coinCount, in
	 * that order. saveState writes it and loadState reads it back.
	 */
	public short savedStats[] = new short[6];
	public boolean atLedge;
	/**
	 * True when the tile 15 pixels below the feet is solid while the player moves down. handleAir
	 * uses it to start the landing state before the feet touch.
	 */
	public boolean canGrab;
	/**
	 * forwardPressed and backPressed are the left and right keys taken relative to facing, so
	 * forward is the key on the side the player faces.
	 */
	public boolean forwardPressed;
	public boolean backPressed;
	public boolean leftPressed;
	public boolean rightPressed;
	/**
	 * The up-left and up-right keys have separate pressed and held fields. The pressed fields
	 * drive one-shot actions, and the held fields keep steering jumps.
	 */
	public boolean upLeftPressed;
	public boolean upRightPressed;
	public boolean upLeftHeld;
	public boolean upRightHeld;
	public boolean upPressed;
	public boolean downPressed;
	public boolean attackPressed;
	public boolean attackHeld;
	public static int score;
	/**
	 * shakeX is the horizontal screen jolt. shakeFrames counts its remaining frames, and
	 * shakeType, when nonzero, replaces the default amplitude of 9.
	 */
	public static int shakeX;
	public static int shakeY;
	public static int shakeFrames;
	public static int shakeType;
	/**
	 * When either offset is nonzero, updateView uses these offsets in place of the facing-based
	 * camera lead. The ledge climb drives them, and several paths reset them to 0.
	 */
	public static int cameraOffsetX = 0;
	public static int cameraOffsetY = 0;
	/**
	 * glideActive makes state 17 slide down at 1728 until glideFrames runs out or the floor is
	 * reached. handleHurt arms it with glideFrames 2 after a hit taken on the ladder.
	 */
	public static boolean glideActive;
	public static int glideFrames;
	/**
	 * Sum of the downward fixedY steps since the last jump or fall began. Positions are shifted by
	 * 8 to get pixels, so the limit of 98304 is 384 pixels, and landing beyond it kills the
	 * player.
	 */
	public int fallDistance;
	public int lastFallY;
	/**
	 * comboTimer keeps state 38 going while attack is pressed. comboCount is the number of extra
	 * strikes left in the bounce sequence before state 105.
	 */
	public int comboTimer;
	public int comboCount;
	/**
	 * Frames until the next hit from a damaging tile that is not deadly.
	 */
	public int hazardTimer;
	/**
	 * Value of ticks when state 113 was last entered from a correct answer, so bubble 9 can
	 * reappear from five frames later.
	 */
	public int timerStart;
	/**
	 * Unit the player acts through in states 127 to 133. handleFire calls it without a null check.
	 */
	public static BattleActor mount;
	public static Unit dragger;
	public static Unit bossTarget;
	public static boolean blocked;
	public Unit partner;
	/**
	 * Base score for each level, indexed by GameCanvas.levelIndex, so the level index must stay
	 * below 14.
	 */
	public static final short baseScores[] = {
		500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 2000
	};
	/**
	 * Amount added to the level's base score to form the 100 percent mark that getRank uses.
	 */
	public static final short scoreThresholds[] = {
		2000, 1000, 1500, 1600, 2300, 1300, 1700, 1600, 2000, 1800, 1400, 3000, 1200, 240
	};
	public int objectCount;
	public int bonusCount;
	public int enemyKillCount;
	public int coinCount;
	public int deaths;
	public int extraCount;
	public int maxHealth;
	public int maxEnergy;
	public int energy;
	public int energyPerHit;
	public int energyWhenHurt;
	// Integrity guards: each method does nothing unless its value matches the decode table
	public static int guard14 = 42338;
	public static int guard15 = 61838;
	public static int guard16 = 63840;
	public static int guard17 = 4453;

	/**
	 * Resets the instance through the base class, then clears the static tracking fields, which
	 * would otherwise carry a grabbed unit or push motion into the next level. moveDir is zeroed
	 * before stopPush runs, so stopPush only clears its counters and, in state 4, restores the
	 * base running speed.
	 */
	public final void initState(boolean keepState)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		super.initState(keepState);
		super.linkedIndex = -1;
		effectIndex = -1;
		initDefaults();
		resetShake();
		targetObject = null;
		blockingObject = null;
		obj_left = null;
		obj_right = null;
		obj_hit = null;
		Unit.trackedUnit = null;
		carrying = false;
		moveDir = 0;
		crashCounter = 0;
		invulnTimer = 0;
		turnTimer = 0;
		stopPush();
	}

	/**
	 * Each field is narrowed to short, so a value above 32767 would wrap when saved.
	 */
	public final void saveState()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		super.saveState();
		savedStats[0] = (short)maxHealth;
		savedStats[1] = (short)maxEnergy;
		savedStats[2] = (short)objectCount;
		savedStats[3] = (short)bonusCount;
		savedStats[4] = (short)enemyKillCount;
		savedStats[5] = (short)coinCount;
	}

	/**
	 * Restores the snapshot and refills timer, which holds health here, and energy to the restored
	 * maxima. Any refill still pending and both camera offsets are dropped.
	 */
	public final void loadState()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		super.loadState();
		maxHealth = savedStats[0];
		timer = maxHealth;
		maxEnergy = savedStats[1];
		energy = maxEnergy;
		objectCount = savedStats[2];
		bonusCount = savedStats[3];
		enemyKillCount = savedStats[4];
		coinCount = savedStats[5];
		pendingHealth = 0;
		pendingEnergy = 0;
		cameraOffsetX = 0;
		cameraOffsetY = 0;
	}

	/**
	 * Queues damage on pendingDamage, scaled by difficulty: 1 doubles it, 2 triples it and 3
	 * quadruples it, so 10 at difficulty 2 becomes 30. Nothing is queued once timer is 0 or below.
	 */
	public final void addSpeed(int amount, boolean fromLeft)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (timer <= 0)
		{
			return;
		}
		int original = amount;
		// Damage grows with the difficulty level
		if (GameCanvas.difficulty == 1)
		{
			amount += original;
		} else
		if (GameCanvas.difficulty == 2)
		{
			amount += original << 1;
		} else
		if (GameCanvas.difficulty == 3)
		{
			amount = amount + (original << 1) + original;
		}
		// The hit sound is skipped during invulnerability and in state 30, but the damage is still
		// queued.
		if (invulnTimer <= 0 && subType != 30)
		{
			GameCanvas.playSound(1);
		}
		super.pendingDamage += amount;
	}

	/**
	 * Runs once per frame. Order matters here: the platform, ledge and grab checks fill in the
	 * values the handlers test, damage may switch the state before the dispatch, and the push is
	 * added after the handler so it sits on top of whatever velocity the handler set.
	 */
	public final void updateState()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		// When carrying, state 50 drives the frame from the target's charge, so the normal advance
		// must not also move it.
		if (!carrying)
		{
			advanceFrame(true);
		}
		if (invulnTimer > 0)
		{
			invulnTimer--;
		}
		// Free-flight mode. Velocities are zeroed every frame, so the player moves 3584 >> 8 = 14
		// pixels per frame only while a direction is held. The return skips damage, collisions and
		// all states.
		if (GameCanvas.cheatEnabled)
		{
			updateBounds();
			readInputs();
			velY = 0;
			velX = 0;
			if (leftPressed)
			{
				velX = -3584;
			} else
			if (rightPressed)
			{
				velX = 3584;
			} else
			if (!upPressed && !GameCanvas.heldKey(225))
			{
				if (downPressed)
				{
					velY = 3584;
				}
			} else
			{
				velY = -3584;
			}
			centerX += velX;
			fixedY += velY;
			setFixedPosition(centerX, fixedY);
			GloftBEOW.screen.setCameraTarget(updatePitProbe, computeFlags);
			return;
		}
		updateSurface();
		// Falling out of the bottom of the view ends the level. viewRect[3] < bounds[1] means the
		// player's top edge is already below the view. States 141 to 144 are exempt.
		if (GameCanvas.deathZone != -1 && subType != 141 && subType != 142 && subType != 143 && subType != 144 && GameCanvas.viewRect[3] < bounds[1])
		{
			Unit.player.timer = 0;
			Unit.player.setFlag(8, false);
			GameCanvas.subState = 5;
			GameCanvas.startUnload();
			// When the target is a type-35 unit, the camera is placed 60 pixels from it before
			// unloading: -60 + 120 puts it on the right when the unit faces left, and on the left
			// otherwise. It is also raised 160 pixels above the linked unit.
			if (targetObject != null && targetObject.type == 35)
			{
				int viewX;
				if (targetObject.hasFlagBit(1))
				{
					viewX = targetObject.updatePitProbe - 60 + 120;
				} else
				{
					viewX = targetObject.updatePitProbe + 60 - 120;
				}
				GloftBEOW.screen.setCameraTarget(viewX, Unit.units[targetObject.linkedIndex].computeFlags - 160);
				GloftBEOW.screen.updateCamera(false);
			}
			return;
		}
		// Flag 1024 is set by a ride start, and while it is set the normal state machine is
		// bypassed.
		if (hasFlagBit(1024))
		{
			updateView();
			tickHurt();
			return;
		}
		// These checks run before the handlers so that onFloor, blockingObject, atLedge and
		// canGrab are current when tested. tickDamage runs before the switch so a hit can replace
		// the state this frame.
		findPlatform();
		atLedge = checkLedge();
		updateGrabStatus();
		readInputs();
		tickDamage();
		// The counter only advances on frames where moveDir * velX is at least 2560, that is,
		// moving with the push at 10 pixels per frame or more, and slower frames do not reset it.
		// The 18th such frame, if on the floor, throws the player into state 117.
		if (moveDir * velX >= 2560 && ++crashCounter > 17 && onFloor)
		{
			crashCounter = 0;
			setFlag(128, true);
			setSubType(117);
		}
		// A pending refill interrupts any state once the player stands on floor or a platform.
		if ((onFloor || blockingObject != null) && pendingHealth > 0 && subType != 46)
		{
			GameCanvas.playSound(7);
			setSubType(46);
		}
		switch (subType)
		{
		case 0:
			handleIdle();
			break;

		case 1:
		case 2:
		case 3:
			handleWalk();
			break;

		case 4:
		case 5:
		case 11:
		case 125:
			handleRun();
			break;

		case 6:
		case 7:
		case 8:
		case 9:
			handleAir();
			break;

		case 10:
		case 12:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 48:
		case 126:
		case 127:
		case 128:
		case 129:
		case 130:
		case 131:
		case 132:
		case 133:
			handleAttack();
			break;

		case 13:
		case 14:
		case 15:
			handleLedge();
			break;

		case 16:
		case 17:
		case 18:
		case 19:
		case 47:
			handleClimb();
			break;

		case 20:
		case 21:
			handleDive();
			break;

		case 31:
		case 32:
		case 33:
		case 34:
			handlePush();
			break;

		case 35:
		case 36:
		case 37:
		case 63:
		case 134:
		case 135:
			handleHurt();
			break;

		case 38:
		case 39:
		case 40:
		case 50:
		case 51:
		case 52:
			handleSwordCombo();
			break;

		case 46:
			// One point of each moves every third tick. Energy is clamped here, while health
			// relies on collectPickup having set pendingHealth to exactly the gap to maxHealth.
			if (GameCanvas.tick % 3 == 0)
			{
				if (pendingHealth > 0)
				{
					pendingHealth--;
					timer++;
				}
				if (pendingEnergy > 0)
				{
					pendingEnergy--;
					energy++;
					energy = energy > maxEnergy ? maxEnergy : energy;
				}
			}
			// The state ends only when both queues are empty and the animation has finished.
			if (pendingHealth == 0 && pendingEnergy == 0 && hasFlagBit(16))
			{
				setSubType(0);
			}
			break;

		case 53:
			handleSlide();
			break;

		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
			handleCarry();
			break;

		case 64:
		case 65:
		case 66:
		case 67:
			handleHang();
			break;

		case 68:
		case 69:
		case 70:
		case 71:
			handleRope();
			// falls through
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
			handleWallMoves();
			break;

		case 72:
		case 73:
		case 74:
			handleTrap();
			break;

		case 75:
		case 76:
		case 77:
		case 78:
			handleCar();
			break;

		case 97:
		case 98:
		case 99:
		case 100:
		case 101:
			handleAirStrike();
			break;

		case 102:
		case 103:
		case 104:
		case 105:
			handleBounce();
			break;

		case 107:
		case 108:
		case 109:
		case 110:
		case 119:
			handleGrabTarget();
			break;

		case 111:
		case 112:
		case 120:
		case 121:
			handleChain();
			break;

		// Landing in one of these states ends the level the same way as falling out of view.
		case 113:
		case 114:
		case 115:
		case 116:
			if (onFloor)
			{
				Unit.player.timer = 0;
				Unit.player.setFlag(8, false);
				GameCanvas.subState = 5;
				GameCanvas.startUnload();
			}
			break;

		case 117:
		case 118:
			handleFlyOff();
			break;

		case 122:
		case 123:
		case 124:
			handleSlam();
			break;

		case 136:
		case 137:
		case 138:
		case 139:
		case 140:
			handleCoopGrab();
			break;

		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
			handleHold();
			break;

		case 146:
			if (hasFlagBit(16))
			{
				setSubType(0);
			}
			break;

		// At the end of the animation a type-18 unit is launched from 12 pixels ahead and 42
		// pixels above. It moves at 1792 forward and 9728 upward and carries the player's range.
		case 149:
			if (hasFlagBit(16))
			{
				setSubType(150);
				Unit spawned;
				if ((spawned = spawnUnit(18, 0, 0, 0)) != null)
				{
					int offX = hasFlagBit(1) ? -12 : 12;
					int dir = hasFlagBit(1) ? -1 : 1;
					spawned.launch(0, updatePitProbe + offX, computeFlags - 42, dir, super.range, hasFlagBit(1) ? -1792 : 1792, -9728);
				}
			}
			break;

		case 150:
			if (hasFlagBit(16))
			{
				setSubType(0);
			}
			break;

		default:
			break;
		}
		// Adds the push after the handler has set velX. The push is added only when lastVelocity
		// was 0 or velX has changed since, because an unchanged velX still holds last frame's
		// push. States 13 and 14 are exempt.
		if (moveDir != 0 && subType != 13 && subType != 14)
		{
			if (lastVelocity == 0 || velX != lastVelocity)
			{
				velX += moveDir * (accelPower == 0 ? 3840 : accelPower);
			}
			// Holding the key against the push in state 4 brakes by moveDir << 8, one pixel per
			// frame.
			if (subType == 4 && super.canMove && (moveDir == -1 && rightPressed || moveDir == 1 && leftPressed))
			{
				velX -= moveDir << 8;
			}
		}
		applyMovement();
		updateView();
		tickHurt();
		// Contacts only count for one frame. lastVelocity must be taken after every velocity
		// change so the next frame's comparison is correct.
		obj_left = null;
		obj_right = null;
		lastVelocity = velX;
	}

	/**
	 * Reports a fatal fall when fallDistance is above 98304 (384 pixels), or when the player is
	 * below the view in a level that has a death zone.
	 */
	public final boolean isFatalFall()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		if (fallDistance > 98304)
		{
			return true;
		}
		if (GameCanvas.deathZone != -1 && GameCanvas.viewRect[3] < bounds[1])
		{
			return true;
		}
		return false;
	}

	/**
	 * The states counted as on a ladder include state 48 and the grab states 136 to 140.
	 */
	public final boolean isOnLadder()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		return subType == 17 || subType == 18 || subType == 48 || subType == 136 || subType == 137 || subType == 138 || subType == 139 || subType == 140;
	}

	/**
	 * Cancels push motion. State 4 gets the plain running speed of 3072 in the facing direction,
	 * state 117 keeps its velocity for handleFlyOff, and every other state has the push amount
	 * taken back out of velX.
	 */
	public final void stopPush()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (subType == 4)
		{
			velX = hasFlagBit(1) ? -3072 : 3072;
		} else
		if (subType != 117)
		{
			velX -= moveDir * (accelPower == 0 ? 3840 : accelPower);
		}
		moveDir = 0;
		crashCounter = 0;
		accelPower = 0;
	}

	/**
	 * Finds a type 46, 23 or 59 unit to stand on and snaps the feet to its top. It skips the
	 * hanging states 64 to 67, 13 and 14, and any frame with upward velocity, since velY >> 8 is
	 * negative for every negative velY.
	 */
	private void findPlatform()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		blockingObject = null;
		if (subType >= 64 && subType <= 67 || subType == 13 || subType == 14)
		{
			return;
		}
		if ((velY >> 8) < 0)
		{
			return;
		}
		short platformBox[] = new short[4];
		short moveBox[] = new short[4];
		// If the animation has wrapped to frame 0 at its end, the box of the last frame is used
		// instead, so the footing does not jump.
		int footing = super.frameIndex;
		if (hasFlagBit(16) && super.frameIndex == 0)
		{
			footing = animation.frameCount(subType) - 1;
		}
		// moveBox is the animation box moved to next frame's position. The left edge uses X plus
		// velocity and the bottom uses Y plus velocity and acceleration, each shifted down by 8 to
		// pixels.
		animation.sampleBox(moveBox, subType, footing, hasFlagBit(1), 0);
		moveBox[0] += centerX + velX >> 8;
		moveBox[1] += fixedY >> 8;
		moveBox[2] += centerX + velX + accelX >> 8;
		moveBox[3] += fixedY + velY + accelY >> 8;
		for (int idx = 0; idx < Unit.activeCount; idx++)
		{
			Unit other;
			// A candidate needs updatePitProbe inside its horizontal extent and the player's
			// bottom edge no lower than its own. Type-23 units in states 9 and 10 cannot be stood
			// on.
			if (((other = Unit.activeUnits[idx]).type == 46 || other.type == 23 || other.type == 59) && updatePitProbe >= other.bounds[0] && updatePitProbe <= other.bounds[2]
					&& bounds[3] <= other.bounds[3] && (other.type != 23 || other.subType != 9 && other.subType != 10))
			{
				// The feet must be at most 48 pixels below the unit's top. For types 59 and 23
				// they must instead be at least 17 pixels above its bottom.
				int limitY = other.bounds[1] + 48;
				if (other.type == 59 || other.type == 23)
				{
					limitY = other.bounds[3] - 17;
				}
				if (bounds[3] <= limitY)
				{
					// Only the top 48 pixels form the landing band. The band is raised by the
					// unit's own upward speed, so a rising platform is still caught.
					System.arraycopy(other.bounds, 0, platformBox, 0, 4);
					platformBox[3] = (short)(platformBox[1] + 48);
					if (other.velY < 0)
					{
						platformBox[1] += other.velY >> 8;
					}
					if (Unit.boxesOverlap(platformBox, bounds) || Unit.boxesOverlap(platformBox, moveBox))
					{
						blockingObject = other;
						// Moves the player by the gap between its bottom edge and the platform
						// top; the shift by 8 applies to the whole sum. With a top of 190 and a
						// bottom edge of 200, the player moves 10 pixels up. The first match in
						// activeUnits wins.
						setFixedPosition(centerX, other.bounds[1] - bounds[3] + computeFlags << 8);
						return;
					}
				}
			}
		}
	}

	/**
	 * Pushes the player out sideways so its box sits one pixel beyond other's box. The horizontal
	 * move is undone if it would put the player into a wall tile.
	 */
	private void resolveCollision(Unit other)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		int startX = updatePitProbe;
		int side;
		// When the centers are equal the side comes from velocity, and moving right puts the
		// player on the left. With no velocity the side comes from facing.
		if (centerX == other.centerX)
		{
			if (velX > 0)
			{
				side = -1;
			} else
			if (velX < 0)
			{
				side = 1;
			} else
			if (hasFlagBit(1))
			{
				side = 1;
			} else
			{
				side = -1;
			}
		} else
		if (centerX > other.centerX)
		{
			side = 1;
		} else
		{
			side = -1;
		}
		if (side == 1)
		{
			// X keeps its distance to the player's own edge. If other's right edge is 100 and
			// bounds[0] lies 5 to the left of updatePitProbe, the new X is 106.
			setPosition(other.bounds[2] + 1 - (bounds[0] - updatePitProbe), computeFlags);
		} else
		{
			setPosition(other.bounds[0] - 1 - (bounds[2] - updatePitProbe), computeFlags);
		}
		// Bounds must be refreshed before the neighbour tiles are sampled. If any of tiles 1 to 3
		// is not passable, only X reverts to startX.
		updateBounds();
		updateTileNeighbors();
		byte t1 = Unit.tileNeighbors[1];
		byte t2 = Unit.tileNeighbors[2];
		byte t3 = Unit.tileNeighbors[3];
		if (!GameCanvas.isPassable(t1) || !GameCanvas.isPassable(t2) || !GameCanvas.isPassable(t3))
		{
			setPosition(startX, computeFlags);
		}
	}

	/**
	 * Returns canMove, except that an overlap with obj_hit makes the result false and sets
	 * blocked. Sideways motion into obj_hit also pushes the player out of it.
	 */
	public final boolean updateContacts()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return false;
		}
		boolean result;
		if ((result = super.canMove) && obj_hit != null)
		{
			obj_hit.updateBounds();
			// Lowering the top of the unit under the feet by one pixel stops resting on it from
			// counting as an overlap. The top is restored below.
			if (obj_hit == blockingObject)
			{
				obj_hit.bounds[1]++;
			}
			if (Unit.boxesOverlap(obj_hit.bounds, bounds))
			{
				if (velX != 0 && (obj_hit.type != 23 || velY == 0))
				{
					// When strikes 23 to 25 run into a type-23 unit, two 24-pixel tiles behind the
					// back edge are checked at mid-height. If either is blocked, the player
					// switches to state 109 and holds that unit as targetObject.
					if (obj_hit.type == 23 && (subType == 23 || subType == 24 || subType == 25))
					{
						updateBounds();
						short left = bounds[0];
						short right = bounds[2];
						short bottom = bounds[3];
						short top = bounds[1];
						int row = (top + bottom >> 1) / 24;
						int col;
						int col2;
						if (!hasFlagBit(1))
						{
							col = (left - 23) / 24;
							col2 = col - 1;
						} else
						{
							col = (right + 23) / 24;
							col2 = col + 1;
						}
						byte tileA = GameCanvas.tileAt(col, row);
						byte tileB = GameCanvas.tileAt(col2, row);
						if (!GameCanvas.isPassable(tileA) || !GameCanvas.isPassable(tileB))
						{
							Unit.player.setSubType(109);
							obj_hit.setSubType(0);
							targetObject = obj_hit;
						}
					}
					resolveCollision(obj_hit);
				}
				result = false;
				blocked = true;
			}
			if (obj_hit == blockingObject)
			{
				obj_hit.bounds[1]--;
			}
		}
		return result;
	}

	/**
	 * True when the tile one pixel past the leading edge and one pixel below the feet has index
	 * -1. This holds only when neither the player's position nor a point 48 pixels ahead is in
	 * liquid.
	 */
	private boolean checkLedge()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		short edgeX;
		int dir;
		if (hasFlagBit(1))
		{
			edgeX = bounds[0];
			dir = -1;
		} else
		{
			edgeX = bounds[2];
			dir = 1;
		}
		if (!GameCanvas.isInLiquid(this, updatePitProbe, computeFlags) && !GameCanvas.isInLiquid(this, updatePitProbe + dir * 24 * 2, computeFlags))
		{
			return GameCanvas.tileAtPixel(edgeX + dir, bounds[3] + 1) == -1;
		}
		return false;
	}

	/**
	 * Sets the velocities for each state before the base movement runs. States not listed here
	 * keep whatever velocity their handler or the push left.
	 */
	private void updateDirectional()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		// In states 4, 11, 35 and 125, unless 125 is on a ride, the player sinks at 3840 in liquid
		// and has vertical speed 0 on land.
		if (subType == 4)
		{
			if (inLiquid)
			{
				velY = 3840;
			} else
			{
				velY = 0;
			}
		} else
		if (subType != 8 && subType != 10)
		{
			if (subType == 123)
			{
				int fallStep = fixedY - lastFallY;
				fallDistance += fallStep > 0 ? fallStep : 0;
				lastFallY = fixedY;
			} else
			if (subType == 6)
			{
				// Jump impulse of 5888 upward, or 4710 in low gravity. Horizontal speed is 3072 in
				// every case; its direction comes from the ride slot, otherwise from input,
				// otherwise from facing.
				if (Unit.lowGravity)
				{
					velY = -4710;
				} else
				{
					velY = -5888;
				}
				if (isOnRide())
				{
					velX = GameCanvas.pairOrder[rideSlot] ? -3072 : 3072;
				} else
				if (!leftPressed && !upLeftHeld)
				{
					if (!rightPressed && !upRightHeld)
					{
						velX = hasFlagBit(1) ? -3072 : 3072;
					} else
					{
						velX = 3072;
					}
				} else
				{
					velX = -3072;
				}
			} else
			if (subType == 11)
			{
				if (inLiquid)
				{
					velY = 3840;
				} else
				{
					velY = 0;
				}
			} else
			if (subType == 125)
			{
				if (isOnRide())
				{
					velX = hasFlagBit(1) ? -2304 : 2304;
					velY = 2304;
					accelY = 0;
				} else
				if (inLiquid)
				{
					velY = 3840;
				} else
				{
					velY = 0;
				}
			} else
			if (subType == 36)
			{
				// In state 36, an airborne player falls with 1792 acceleration and a grounded one
				// stops sideways. Low gravity freezes vertical motion.
				if (!onFloor && blockingObject == null)
				{
					accelY = 1792;
				} else
				{
					velX = 0;
				}
				if (Unit.lowGravity)
				{
					accelY = 0;
					velY = 0;
				}
			} else
			if (subType == 35)
			{
				// Knockback of 1536 against the facing direction while movement is allowed.
				if (super.canMove)
				{
					velX = hasFlagBit(1) ? 1536 : -1536;
				} else
				{
					velX = 0;
				}
				if (inLiquid)
				{
					velY = 3840;
				} else
				{
					velY = 0;
				}
			} else
			if (subType == 23)
			{
				// Strikes 23, 24 and 25 step forward only during their first 2, 2 and 3 frames, at
				// 3072, 4224 and 3840, unless blocked or at a ledge. On a ride they slide downhill
				// at 2304 on both axes instead.
				if (super.frameIndex < 2 && !blocked)
				{
					if (super.canMove && !atLedge)
					{
						velX = hasFlagBit(1) ? -3072 : 3072;
					} else
					{
						velX = 0;
					}
					if (isOnRide())
					{
						velX = hasFlagBit(1) ? -2304 : 2304;
						velY = 2304;
						accelY = 0;
					} else
					if (inLiquid)
					{
						velY = 3840;
					} else
					{
						velY = 0;
					}
				} else
				{
					velX = 0;
					velY = 0;
				}
			} else
			if (subType == 24)
			{
				if (super.frameIndex < 2 && !blocked)
				{
					if (super.canMove && !atLedge)
					{
						velX = hasFlagBit(1) ? -4224 : 4224;
					} else
					{
						velX = 0;
					}
					if (isOnRide())
					{
						velX = hasFlagBit(1) ? -2304 : 2304;
						velY = 2304;
						accelY = 0;
					} else
					if (inLiquid)
					{
						velY = 3840;
					} else
					{
						velY = 0;
					}
				} else
				{
					velX = 0;
					velY = 0;
				}
			} else
			if (subType == 25)
			{
				if (super.frameIndex < 3 && !blocked)
				{
					if (super.canMove && !atLedge)
					{
						velX = hasFlagBit(1) ? -3840 : 3840;
					} else
					{
						velX = 0;
					}
					if (isOnRide())
					{
						velX = hasFlagBit(1) ? -2304 : 2304;
						velY = 2304;
						accelY = 0;
					} else
					if (inLiquid)
					{
						velY = 3840;
					} else
					{
						velY = 0;
					}
				} else
				{
					velX = 0;
					velY = 0;
				}
			}
		} else
		{
			// Air control: input sets velX to 3072 in either direction, and right wins when both
			// are held. Downward fixedY movement is added to fallDistance.
			if (leftPressed || upLeftHeld)
			{
				velX = -3072;
			}
			if (rightPressed || upRightHeld)
			{
				velX = 3072;
			}
			int fallStep = fixedY - lastFallY;
			fallDistance += fallStep > 0 ? fallStep : 0;
			lastFallY = fixedY;
		}
		// Low gravity adds 768 to velY every frame, starting from 0 when standing. belowFlag
		// halves velX, truncating toward zero.
		if (Unit.lowGravity)
		{
			if (subType == 0)
			{
				velY = 0;
			}
			velY += 768;
		}
		if (Unit.belowFlag)
		{
			velX /= 2;
		}
	}

	/**
	 * Velocity is set first, then the base move runs, then wall units and the level bounds correct
	 * the result.
	 */
	public final void applyMovement()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		updateDirectional();
		int startX = updatePitProbe;
		int startY = computeFlags;
		super.applyMovement();
		// If a diagonal move in state 8 or 10 made no progress, the player is nudged a full
		// 24-pixel tile in the direction of velX.
		if (startX == updatePitProbe && startY == computeFlags && velY != 0 && velX != 0 && (Unit.player.subType == 8 || subType == 10))
		{
			if (velX > 0)
			{
				updatePitProbe += 24;
			} else
			{
				updatePitProbe -= 24;
			}
			setPosition(updatePitProbe, computeFlags);
		}
		updateSurface();
		if (shouldResolveWalls())
		{
			int stepDir;
			// stepDir is the horizontal step in pixels. When velX >> 8 is 0 it becomes one pixel
			// toward the facing, so findWall still probes ahead.
			if ((stepDir = velX >> 8) == 0)
			{
				stepDir = hasFlagBit(1) ? -1 : 1;
			}
			Unit wall;
			if ((wall = findWall(stepDir, 0)) != null)
			{
				int savedX = updatePitProbe;
				int savedY = computeFlags;
				resolveCollision(wall);
				// In liquid, Y is kept on the ride path after the push. If a different wall
				// overlaps after the push, the whole correction is undone back to the saved
				// position.
				if (inLiquid)
				{
					computeFlags = GameCanvas.clampToPath(rideSlot, updatePitProbe, computeFlags, velY);
					setPosition(updatePitProbe, computeFlags);
				}
				Unit wall2;
				if ((wall2 = findWall(stepDir, 0)) != null && wall2 != wall)
				{
					setPosition(savedX, savedY);
				}
			}
		}
		// Clamping runs last, so no correction can leave the player outside the level.
		clampToLevel();
	}

	/**
	 * Wall pushing is off while on a mount, hanging, moving along walls (79 to 96), grabbing, in
	 * the bounce states, in states 127 to 133, pushing a partner, or diving. It is also off in
	 * state 8 right after states 90 or 94, or while canMove is false.
	 */
	private boolean shouldResolveWalls()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return false;
		}
		if (mount == null && subType != 13 && subType != 14 && subType != 15 && subType != 132 && subType != 133 && subType != 102 && subType != 103 && subType != 104
				&& subType != 105 && subType != 13 && (subType != 8 || prevSubType != 90 && prevSubType != 94) && (subType < 79 || subType > 96) && subType != 138 && subType != 139
				&& subType != 140 && subType != 107 && subType != 108 && subType != 109 && subType != 110 && (subType < 64 || subType > 67) && !isInSpecialMove() && subType != 31
				&& subType != 32 && subType != 20 && subType != 21 && (super.canMove || subType != 8))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the first alive unit of type 2, 44, 19 or 34 with flag 0x8000 whose box, stretched
	 * by stepX and stepY on the moving sides, overlaps the player. Type-44 units in states 6 to 15
	 * and type-2 units in state 40 are skipped. updateBounds restores the stretched box on both
	 * paths.
	 */
	private Unit findWall(int stepX, int stepY)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return null;
		}
		updateBounds();
		for (int idx = 0; idx < Unit.targetCount; idx++)
		{
			Unit other;
			if ((other = Unit.targetUnits[idx]).timer > 0 && (other.type == 2 || other.type == 44 || other.type == 19 || other.type == 34)
					&& (other.type != 44 || other.subType < 6 || other.subType > 15) && (other.type != 2 || other.subType != 40) && other.type != 56 && other.hasFlagBit(0x8000))
			{
				if (stepX > 0)
				{
					other.bounds[2] += stepX;
				} else
				{
					other.bounds[0] += stepX;
				}
				if (stepY > 0)
				{
					other.bounds[3] += stepY;
				} else
				{
					other.bounds[1] += stepY;
				}
				if (Unit.boxesOverlap(bounds, other.bounds))
				{
					other.updateBounds();
					return other;
				}
				other.updateBounds();
			}
		}
		return null;
	}

	/**
	 * previousState takes nextState before the base call. States 6, 95 and 8 restart fall
	 * tracking, except a state 8 that follows state 10, which keeps the distance already gathered.
	 */
	public final void setSubTypeAndReset(int state, int nextState)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		previousState = nextState;
		super.setSubTypeAndReset(state, nextState);
		if (state == 8 && prevSubType != 10 || state == 6 || state == 95)
		{
			fallDistance = 0;
			lastFallY = fixedY;
		}
		// A new jump turns to face the pressed direction, and right wins when both are held.
		if (subType == 6)
		{
			if (leftPressed || upLeftHeld)
			{
				setFlag(1, true);
			}
			if (rightPressed || upRightHeld)
			{
				setFlag(1, false);
			}
		}
		// When prevSubType is 30, the white flash that state 30 turns on is switched off.
		if (prevSubType == 30)
		{
			GameCanvas.whiteFlash = false;
		}
	}

	/**
	 * previousState becomes -1, so no follow-up state stays buffered.
	 */
	public final void setSubType(int state)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		setSubTypeAndReset(state, -1);
	}

	/**
	 * Returns true when other has an active hitbox (flag 0x10000) whose swept box overlaps the
	 * player. In state 30, type-44 units never hit.
	 */
	public final boolean canHit(Unit other)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return false;
		}
		if (subType == 30 && other.type == 44)
		{
			return false;
		}
		if (other.hasFlagBit(0x10000) && Unit.boxesOverlap(bounds, other.sweptBox))
		{
			return true;
		}
		return false;
	}

	/**
	 * Called on every frame of a charge-capable state. The first call opens the window, and a call
	 * at the end of the animation closes it, clearing hurtMode unless chargeReady became true in
	 * between.
	 */
	private void updateCharge()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (!chargeActive)
		{
			chargeActive = true;
			chargeReady = false;
			return;
		}
		if (hasFlagBit(16))
		{
			chargeActive = false;
			if (!chargeReady)
			{
				hurtMode = false;
			}
		}
	}

	/**
	 * hurtMode lasts 31 frames, because the counter is checked after it is incremented and resets
	 * once it reaches 31.
	 */
	private void tickHurt()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		if (hurtMode)
		{
			hurtTimer++;
			if (hurtTimer > 30)
			{
				hurtMode = false;
				hurtTimer = 0;
			}
		}
	}

	/**
	 * The fixed position is saved and restored around the base draw, so any position change made
	 * while drawing is undone.
	 */
	public final void draw(Graphics graphics, int camX, int camY)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		int savedX = centerX;
		int savedY = fixedY;
		super.draw(graphics, camX, camY);
		setFixedPosition(savedX, savedY);
	}

	private void readInputs()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		// Each argument is a key mask. Values read as pressed or held give continuous steering.
		// upPressed, the up-diagonal pressed flags and attackPressed come only from isPressed, and
		// attackHeld is never true in low gravity.
		leftPressed = GameCanvas.isPressed(260) || GameCanvas.heldKey(260);
		rightPressed = GameCanvas.isPressed(1032) || GameCanvas.heldKey(1032);
		forwardPressed = hasFlagBit(1) && leftPressed || !hasFlagBit(1) && rightPressed;
		backPressed = hasFlagBit(1) && rightPressed || !hasFlagBit(1) && leftPressed;
		upPressed = GameCanvas.isPressed(225);
		downPressed = GameCanvas.isPressed(4098) || GameCanvas.heldKey(4098);
		upLeftPressed = GameCanvas.isPressed(32);
		upRightPressed = GameCanvas.isPressed(128);
		upLeftHeld = GameCanvas.heldKey(32);
		upRightHeld = GameCanvas.heldKey(128);
		attackPressed = GameCanvas.isPressed(262656);
		attackHeld = GameCanvas.heldKey(262656) && !Unit.lowGravity;
	}

	/**
	 * Probes the tile at updatePitProbe, 15 pixels below the bottom edge (bottom + 1 + 14). In
	 * liquid, the surface check replaces the tile probe.
	 */
	private void updateGrabStatus()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		short bottom = bounds[3];
		boolean solidBelow = GameCanvas.isSolid(GameCanvas.tileAtPixel(updatePitProbe, bottom + 1 + 14));
		if (inLiquid)
		{
			solidBelow = GameCanvas.onLiquidSurface(this);
		}
		canGrab = solidBelow && velY > 0;
	}

	/**
	 * shakeFrames is left as it is, so a shake that is still running sets shakeX again on the next
	 * updateView.
	 */
	public static void resetShake()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		shakeY = 0;
		shakeX = 0;
		shakeType = 0;
	}

	/**
	 * Aims the camera at a point 40 pixels ahead of the player in the facing direction and 90
	 * pixels up, with fixed offsets on vehicles of type 8 and 22, then applies screen shake.
	 * Nothing happens once health is gone.
	 */
	public final void updateView()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		if (timer <= 0)
		{
			return;
		}
		GameCanvas canvas = GloftBEOW.screen;
		int offX = 40;
		int offY = -90;
		if (hasFlagBit(1))
		{
			offX = -40;
		}
		if (rideTarget != null)
		{
			if (rideTarget.type == 8)
			{
				offX = 50;
				offY = -14;
			} else
			if (rideTarget.type == 22)
			{
				offX = -7;
				offY = -53;
			}
		}
		// While the player is in states 113 to 116 with a type-35 target, the camera X is held 60
		// pixels from that unit: on its right when it faces left, on its left otherwise.
		if (targetObject != null && targetObject.type == 35 && (subType == 113 || subType == 116 || subType == 115 || subType == 114))
		{
			if (targetObject.hasFlagBit(1))
			{
				offX = targetObject.updatePitProbe - 60 + 120 - updatePitProbe;
			} else
			{
				offX = targetObject.updatePitProbe + 60 - 120 - updatePitProbe;
			}
		}
		if (subType == 21 || subType == 20)
		{
			offX = 0;
			offY = 0;
		}
		if (subType == 30)
		{
			offX = 0;
		}
		// Manual offsets from the ledge climb override both the facing lead and the easing.
		if (cameraOffsetX == 0 && cameraOffsetY == 0)
		{
			if (turnTimer > 0)
			{
				// Ease the camera towards the new side after turning
				int delta = offX - lastOffset;
				// With lastOffset 40, a new offset of -40 and turnTimer 15, offX = 40 + (-80 * 15)
				// / 30 = 0, halfway across.
				offX = lastOffset + delta * (30 - turnTimer) / 30;
			}
			canvas.setCameraTarget(updatePitProbe + offX, computeFlags + offY);
		} else
		{
			canvas.setCameraTarget(updatePitProbe + cameraOffsetX, computeFlags + offY + cameraOffsetY);
		}
		// turnTimer only runs down outside states 0, 5 and 17, so after a turn made while standing
		// the camera stays at the old offset until the player moves. While it runs down,
		// lastOffset follows each blended value.
		if (turnTimer > 0 && subType != 0 && subType != 5 && subType != 17)
		{
			turnTimer -= 5;
			lastOffset = offX;
		}
		// The shake flips sign on alternate ticks with amplitude shakeType, or 9 by default, and
		// shakeX is zeroed on the last frame.
		if (shakeFrames > 0)
		{
			if (--shakeFrames == 0)
			{
				shakeX = 0;
				shakeType = 0;
				return;
			}
			if (GameCanvas.tick % 2 > 0)
			{
				shakeX = shakeType != 0 ? shakeType : 9;
				return;
			}
			shakeX = shakeType != 0 ? -shakeType : -9;
		}
	}

	/**
	 * Keeps the box between boundLeft and boundRight + 240 by shifting X by the overshoot. The top
	 * is clamped only in state 18. The left clamp is applied last, so it wins when both apply.
	 */
	private void clampToLevel()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		int newX = updatePitProbe;
		int newY = computeFlags;
		int camRight = GameCanvas.boundRight + 240;
		int camLeft = GameCanvas.boundLeft;
		int camTop = GameCanvas.boundTop;
		if (bounds[2] > camRight)
		{
			newX = camRight - (bounds[2] - updatePitProbe);
		}
		if (bounds[0] < camLeft)
		{
			newX = updatePitProbe - bounds[0] + camLeft;
		}
		if (bounds[1] < camTop && subType == 18)
		{
			newY = computeFlags - bounds[1] + camTop;
		}
		setPosition(newX, newY);
	}

	/**
	 * Runs the attack states. Each branch mostly waits for the end of the animation and moves on
	 * to the next state, and updateCharge runs after every branch.
	 */
	private void handleAttack()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		// checkBlocked refreshes blocked before updateDirectional reads it for strikes 23 to 25.
		checkBlocked(82, 16);
		// An attack started in the air drops into the fall at its end. Touching ground ends it,
		// and the landing is fatal after a long fall.
		if (subType == 10)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(8, 8);
				accelY = 1792;
			}
			if (onFloor || blockingObject != null)
			{
				if (fallDistance > 98304)
				{
					timer = 0;
					setSubType(135);
				} else
				{
					setSubTypeAndReset(0, 0);
				}
			}
		} else
		if (subType == 48)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(17, 17);
			}
		} else
		if (subType == 12)
		{
			if (!tryFallRecovery() && hasFlagBit(16))
			{
				setSubTypeAndReset(2, 2);
			}
		} else
		if (subType == 23)
		{
			if (!tryFallRecovery())
			{
				queueCombo(24, 0);
			}
		} else
		if (subType == 24)
		{
			if (!tryFallRecovery())
			{
				queueCombo(25, 0);
			}
		} else
		if (subType == 25)
		{
			if (!tryFallRecovery() && hasFlagBit(16))
			{
				setSubTypeAndReset(0, 0);
			}
		} else
		if (subType == 26)
		{
			// State 26 leads to 27 with 28 queued. 27 drops back to strike 23 if attack is
			// released early, or moves to 28 at its end, and 28 moves to 29 once attack is let go.
			if (!tryFallRecovery() && hasFlagBit(16))
			{
				setSubTypeAndReset(27, 28);
			}
		} else
		if (subType == 27)
		{
			if (!hasFlagBit(16))
			{
				if (!attackHeld)
				{
					setSubTypeAndReset(23, 0);
				}
			} else
			{
				setSubTypeAndReset(28, 29);
			}
		} else
		if (subType == 28)
		{
			if (!tryFallRecovery() && !attackHeld)
			{
				setSubTypeAndReset(29, 29);
			}
		} else
		if (subType == 29)
		{
			int frame;
			if ((frame = super.frameIndex) == 4)
			{
				GameCanvas.playSound(4);
			}
			// After frame 4 the screen jolts 9 pixels left and right on alternate ticks. The jolt
			// is cleared when the move ends.
			if (frame > 4)
			{
				if (GameCanvas.tick % 2 > 0)
				{
					shakeX = 9;
				} else
				{
					shakeX = -9;
				}
			}
			if (hasFlagBit(16))
			{
				resetShake();
				setSubTypeAndReset(0, 0);
			}
		} else
		if (subType == 30)
		{
			// The flash is on only during the first tick of each listed frame, when frameTimer is
			// 0.
			if (GameCanvas.matchesIndex(super.frameIndex, flashFrames) && frameTimer == 0)
			{
				GameCanvas.whiteFlash = true;
			} else
			{
				GameCanvas.whiteFlash = false;
			}
			if (tryFallRecovery())
			{
				GameCanvas.whiteFlash = false;
			} else
			if (hasFlagBit(16))
			{
				GameCanvas.whiteFlash = false;
				setSubTypeAndReset(0, 0);
			}
		} else
		if (subType == 127)
		{
			// At the end of 127 the player enters 128 with ticks reset to 0 and spawns a type-5
			// unit, whose index is kept so it can be released later.
			if (hasFlagBit(16))
			{
				super.ticks = 0;
				setSubType(128);
				effectIndex = Unit.spawnUnit(5, updatePitProbe, computeFlags, 0, 26);
			} else
			{
				handleFire(false);
			}
		} else
		if (subType == 128)
		{
			handleFire(true);
		} else
		if (subType != 132 && subType != 133)
		{
			// Each return from 129 counts one press in ticks, and handleFire picks state 130 or
			// 131 when ticks reaches 2.
			if (subType == 129)
			{
				if (hasFlagBit(16))
				{
					setSubType(128);
					super.ticks++;
				}
			} else
			if (subType == 130)
			{
				// On the frame whose tag is 536, randomRange(0, 6) particles are emitted.
				if (animation.getFrameTag(subType, super.frameIndex) == 536)
				{
					int count = GameCanvas.randomRange(0, 6);
					for (int i = 0; i < count; i++)
					{
						emitParticle(i, 0, 0);
					}
				}
				if (hasFlagBit(16))
				{
					setSubType(0);
				}
			} else
			if (subType == 131)
			{
				if (hasFlagBit(16))
				{
					setSubType(0);
				}
			} else
			if (subType == 126 && hasFlagBit(16))
			{
				setSubType(8);
				accelY = 1792;
			}
		} else
		if (hasFlagBit(16))
		{
			if (subType == 133)
			{
				setFlag(1, !hasFlagBit(1));
			}
			setSubTypeAndReset(0, 0);
		}
		updateCharge();
	}

	/**
	 * Buffers the follow-up to a strike and applies it when the animation ends. Entering 23 with
	 * fallback 0 leaves previousState at 0. An attack press raises it to 24, so at the end the
	 * player enters 24, again with fallback 0.
	 */
	private void queueCombo(int comboState, int fallbackState)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (hasFlagBit(16))
		{
			// Buffered partner moves fall back when there is no living partner. State 31 also
			// shoves the partner, and state 33 only needs one to exist.
			if (previousState == 31)
			{
				if (!hasPartner())
				{
					previousState = fallbackState;
				} else
				{
					partner.shove(false);
				}
			}
			if (previousState == 33 && !hasPartner())
			{
				previousState = fallbackState;
			}
			setSubTypeAndReset(previousState, fallbackState);
			return;
		}
		// Input is buffered unless the strike came from 27. Forward next to a push target buffers
		// 33 and back buffers 31, and both override an attack press made in the same frame.
		if (prevSubType != 27)
		{
			if (attackPressed)
			{
				previousState = comboState;
			}
			if ((leftPressed || rightPressed) && findPushTarget())
			{
				if (hasFlagBit(1) && leftPressed || !hasFlagBit(1) && rightPressed)
				{
					previousState = 33;
				}
				if (hasFlagBit(1) && rightPressed || !hasFlagBit(1) && leftPressed)
				{
					previousState = 31;
				}
			}
		}
	}

	/**
	 * Picks the next move from input. With no direction, attack in state 128 passes through 129
	 * until ticks reaches 2, then enters 131, or 130 when the mount is not alive or lacks
	 * animation 5, and releases the effect. Forward maps to 132 and back to 133, but in state 127,
	 * where fire is false, they are only buffered in previousState.
	 */
	private void handleFire(boolean fire)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (!leftPressed && !rightPressed)
		{
			if (attackPressed && mount.hasAnimation(3) && fire)
			{
				if (super.ticks == 2)
				{
					super.ticks = 0;
					if (mount.isAlive() && mount.hasAnimation(5))
					{
						setSubType(131);
						mount.performAction(5);
					} else
					{
						GameCanvas.playSound(5);
						setSubType(130);
						mount.performAction(4);
					}
					if (effectIndex != -1)
					{
						Unit.units[effectIndex].release();
						effectIndex = -1;
					}
				} else
				{
					setSubType(129);
					mount.performAction(3);
				}
			}
		} else
		{
			if (hasFlagBit(1) && leftPressed || !hasFlagBit(1) && rightPressed)
			{
				if (mount.hasAnimation(1))
				{
					if (fire)
					{
						if (mount.timer <= 0 && mount.type != 44)
						{
							GameCanvas.playSound(5);
						}
						setSubTypeAndReset(132, 0);
						mount.performAction(1);
					} else
					{
						previousState = 132;
					}
				}
			} else
			if ((hasFlagBit(1) && rightPressed || !hasFlagBit(1) && leftPressed) && mount.hasAnimation(2))
			{
				if (fire)
				{
					if (mount.type != 44)
					{
						GameCanvas.playSound(5);
					}
					setSubTypeAndReset(133, 0);
					mount.performAction(2);
				} else
				{
					previousState = 133;
				}
			}
			// Any direction press removes the spawned effect.
			if (effectIndex != -1)
			{
				Unit.units[effectIndex].release();
				effectIndex = -1;
			}
		}
	}

	/**
	 * Ladder states. The climb flags merge the pressed and held versions of each key, so holding a
	 * key keeps the player moving.
	 */
	private void handleClimb()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		boolean climbUp = GameCanvas.isPressed(225) || GameCanvas.heldKey(225);
		boolean climbLeft = GameCanvas.isPressed(32) || GameCanvas.heldKey(32);
		boolean climbRight = GameCanvas.isPressed(128) || GameCanvas.heldKey(128);
		boolean climbDown = GameCanvas.isPressed(14338) || GameCanvas.heldKey(14338);
		boolean climbDownLeft = GameCanvas.isPressed(2048) || GameCanvas.heldKey(2048);
		boolean climbDownRight = GameCanvas.isPressed(8192) || GameCanvas.heldKey(8192);
		if (subType == 16)
		{
			if (hasFlagBit(16))
			{
				setFlag(1, false);
				setSubTypeAndReset(17, 17);
				glideActive = false;
			}
		} else
		if (subType == 17)
		{
			if (!Unit.canClimb)
			{
				setSubTypeAndReset(8, 8);
				accelY = 1792;
				glideActive = false;
			}
			// During a glide the player slides down at 1728 until glideFrames runs out or the
			// floor is reached, and direction input is ignored meanwhile.
			if (glideActive)
			{
				if (--glideFrames < 0)
				{
					glideActive = false;
				}
				if (onFloor)
				{
					setSubTypeAndReset(0, 0);
					glideActive = false;
				}
			} else
			{
				if (leftPressed || rightPressed || climbDown)
				{
					setSubTypeAndReset(18, 19);
				}
				if (climbUp && Unit.canClimb)
				{
					setSubTypeAndReset(18, 19);
				}
			}
		} else
		if (subType == 18)
		{
			// If Unit.sideNotFive is set, the player falls at once. Otherwise, once climbing is no
			// longer possible, Unit.onTile8 leads over the top through 19, and without it the
			// player falls unless Unit.belowIs5 is set.
			if (Unit.sideNotFive)
			{
				setSubTypeAndReset(8, 8);
				accelY = 1792;
				return;
			}
			if (!leftPressed && !rightPressed && !climbUp && !climbDown)
			{
				setSubTypeAndReset(17, 17);
			}
			if (!Unit.canClimb && climbUp)
			{
				setSubTypeAndReset(17, 17);
			}
			if (!Unit.canClimb)
			{
				if (Unit.onTile8)
				{
					setSubTypeAndReset(19, 19);
				} else
				if (!Unit.belowIs5)
				{
					setSubTypeAndReset(8, 8);
					accelY = 1792;
				}
			}
			if (onFloor)
			{
				setSubTypeAndReset(0, 0);
			}
		} else
		if (subType == 47)
		{
			if (hasFlagBit(16))
			{
				setFlag(1, false);
				setSubType(17);
				glideActive = false;
			}
		} else
		if (subType == 19 && hasFlagBit(16))
		{
			setFlag(1, false);
			// 13824 >> 8 lifts the player 54 pixels before standing.
			setFixedPosition(centerX, fixedY - 13824);
			setSubTypeAndReset(0, 0);
		}
		if (subType == 17 || subType == 18)
		{
			if (leftPressed)
			{
				setFlag(1, true);
				turnTimer = 30;
			}
			if (rightPressed)
			{
				setFlag(1, false);
				turnTimer = 30;
			}
			int grabResult;
			// tryGrabOther acts by itself when it finds a unit. Only a result of 0 leads to state
			// 48, after the player turns toward the nearest target within 58 by 70 pixels.
			if (attackPressed && (grabResult = tryGrabOther()) == 0)
			{
				canSteerTo(58, 70);
				setSubTypeAndReset(48, 48);
			}
		}
		// On the ladder, horizontal speed is 1536 and vertical speed 1728, and up takes priority
		// over down.
		if (subType == 18)
		{
			velY = 0;
			velX = 0;
			if (!leftPressed && !climbLeft && !climbDownLeft)
			{
				if (rightPressed || climbRight || climbDownRight)
				{
					velX = 1536;
				}
			} else
			{
				velX = -1536;
			}
			if (climbUp)
			{
				velY = -1728;
				return;
			}
			if (climbDown)
			{
				velY = 1728;
				return;
			}
		} else
		if (subType == 17 && glideActive)
		{
			velY = 1728;
		}
	}

	/**
	 * Uses the unit from findNearby(2, 25600). It returns 3 after grabbing it at the same height
	 * (dy within 2560, which is 10 pixels, and dx within 15360, which is 60 pixels). It returns 1
	 * or 2 when the unit is directly above or below within 15 pixels and dx is within 20 pixels,
	 * and 0 otherwise.
	 */
	private int tryGrabOther()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return 0;
		}
		Unit candidate;
		if ((candidate = findNearby(2, 25600)) != null && candidate.isAlive())
		{
			int dx = centerX - candidate.centerX;
			int dy = fixedY - candidate.fixedY;
			if (Math.abs(dy) <= 2560 && Math.abs(dx) <= 15360)
			{
				targetObject = candidate;
				faceTarget(targetObject);
				targetObject.setFlag(1, targetObject.updatePitProbe < updatePitProbe);
				setSubType(138);
				targetObject.setSubType(35);
				targetObject.setPosition(updatePitProbe, computeFlags);
				return 3;
			}
			if (Math.abs(dx) <= 5120)
			{
				short myTop = bounds[1];
				short myBottom = bounds[3];
				short otherTop = candidate.bounds[1];
				short otherBottom = candidate.bounds[3];
				// The unit above or below has its timer set to 0 and is given gravity.
				if (myTop > otherBottom && myTop - otherBottom <= 15)
				{
					GameCanvas.playSound(5);
					setSubType(136);
					candidate.setSubType(33);
					candidate.accelY = 1792;
					candidate.timer = 0;
					return 1;
				}
				if (otherTop > myBottom && otherTop - myBottom <= 15)
				{
					GameCanvas.playSound(5);
					setSubType(137);
					candidate.setSubType(34);
					candidate.accelY = 1792;
					candidate.timer = 0;
					return 2;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * State 138 holds the target and 139 waits for attack. 140 deals 20 damage and loops back to
	 * 139. A target without health is put into 38, and the player returns to 17. targetObject must
	 * be a BattleActor for the cast in 140.
	 */
	private void handleCoopGrab()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (subType)
		{
		case 136:
		case 137:
			if (hasFlagBit(16))
			{
				setSubType(17);
				return;
			}
			break;

		case 138:
			if (hasFlagBit(16))
			{
				setSubType(139);
				targetObject.setSubType(36);
				return;
			}
			break;

		case 139:
			if (attackPressed)
			{
				if (targetObject.hasHealth())
				{
					setSubType(140);
					targetObject.setSubType(37);
					return;
				}
				setSubType(17);
				GameCanvas.playSound(5);
				targetObject.setSubType(38);
				targetObject = null;
				return;
			}
			break;

		case 140:
			if (hasFlagBit(16))
			{
				BattleActor actor;
				(actor = (BattleActor)targetObject).takeDamage(20);
				setSubType(139);
				targetObject.setSubType(36);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * From 13, up climbs through 15 and down drops. ticks = 2 stops the air handler from grabbing
	 * again for the next frames, since its grabs wait for ticks below 0.
	 */
	private void handleLedge()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (subType == 13)
		{
			if (upPressed)
			{
				setSubTypeAndReset(15, 0);
			}
			if (downPressed)
			{
				setSubTypeAndReset(8, 0);
				accelY = 1792;
				super.ticks = 2;
				return;
			}
		} else
		if (subType == 14)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(13, 13);
				return;
			}
		} else
		if (subType == 15)
		{
			// During the climb the camera is led 10 pixels per frame up and forward. At the end
			// the offsets reset, and the player moves 11520 >> 8 = 45 pixels forward and 15616 >>
			// 8 = 61 pixels up.
			cameraOffsetX += hasFlagBit(1) ? -10 : 10;
			cameraOffsetY -= 10;
			if (hasFlagBit(16))
			{
				cameraOffsetX = 0;
				cameraOffsetY = 0;
				if (hasFlagBit(1))
				{
					setFixedPosition(centerX - 11520, fixedY - 15616);
				} else
				{
					setFixedPosition(centerX + 11520, fixedY - 15616);
				}
				setSubTypeAndReset(0, 0);
			}
		}
	}

	/**
	 * Handles jump 6, fall 8, landing 9 and state 7. Several checks can change the state in one
	 * frame, and the last call wins, so an attack press overrides a ledge grab made just before
	 * it.
	 */
	private void handleAir()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		// The scans run first so the Unit flags they set describe this frame's position. ticks
		// counts down the delay before another grab.
		scanLedges();
		scanLinks();
		scanLadders();
		super.ticks--;
		// A climbable surface catches the jump or fall unless the fall is already fatal.
		if (Unit.canClimb && !isFatalFall())
		{
			moveCollide(!hasFlagBit(1), 66, 1);
			setSubTypeAndReset(47, 19);
		}
		if (subType == 6)
		{
			if (Unit.hasEdge && super.ticks < 0)
			{
				scanRopes();
				setPosition(Unit.pitX, Unit.pitY);
				setSubType(68);
			}
			if (Unit.pitDeep && super.ticks < 0)
			{
				setTimedAction(83, -1, 1);
				updateBounds();
				setPosition(updatePitProbe, computeFlags - bounds[1] % 24);
			}
			if (Unit.hasLedge && prevSubType != 13)
			{
				moveCollide(!hasFlagBit(1), 65, 0);
				if (Unit.hasLedgeSide)
				{
					setSubType(64);
					setPosition(updatePitProbe, Unit.ledgeX + 47);
				} else
				{
					setSubTypeAndReset(14, 15);
					setPosition(updatePitProbe, Unit.ledgeY);
				}
			} else
			{
				if (leftPressed || upLeftHeld)
				{
					setFlag(1, true);
				}
				if (rightPressed || upRightHeld)
				{
					setFlag(1, false);
				}
			}
			if (attackPressed)
			{
				setFlag(128, true);
				setSubTypeAndReset(10, 10);
				accelY = 1792;
			}
			if (hasFlagBit(16))
			{
				setFlag(128, true);
				setSubTypeAndReset(8, 9);
				accelY = 1792;
			}
			// The down key starts the slam for 10 energy. Without enough energy, energyFlash is
			// set to 80 instead.
			if (GameCanvas.isPressed(4098))
			{
				if (energy >= 10)
				{
					energy -= 10;
					setSubType(122);
					return;
				}
				GameCanvas.energyFlash = 80;
				return;
			}
		} else
		if (subType == 8)
		{
			if ((leftPressed || upLeftHeld) && !hasFlagBit(1) || (rightPressed || upRightHeld) && hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
				updateSurface();
			}
			if (Unit.hasEdge && super.ticks < 0)
			{
				scanRopes();
				setPosition(Unit.pitX, Unit.pitY);
				setSubType(68);
			}
			if (Unit.pitDeep && super.ticks < 0)
			{
				setTimedAction(83, -1, 1);
				updateBounds();
				setPosition(updatePitProbe, computeFlags - bounds[1] % 24);
			}
			// A wall edge is only taken when no type-2 unit shares the player's horizontal span
			// with a computeFlags less than 200 beyond the player's own.
			if (Unit.hasWallEdge && super.ticks < 0)
			{
				boolean clear = true;
				for (int idx = 0; idx < Unit.targetCount; idx++)
				{
					Unit other;
					if ((other = Unit.targetUnits[idx]).type == 2 && other.bounds[0] <= bounds[2] && other.bounds[2] >= bounds[0] && other.computeFlags - computeFlags < 200)
					{
						clear = false;
						break;
					}
				}
				if (clear)
				{
					setTimedAction(90, -1, 1);
					updateBounds();
					// Subtracting bounds[1] % 24 moves the top edge up onto a 24-pixel grid line,
					// so a top of 100 moves up 4 pixels.
					setPosition(Unit.ceilingY, computeFlags - bounds[1] % 24);
				}
			}
			if (Unit.hasGapLeft && super.ticks < 0)
			{
				setTimedAction(94, -1, 3);
				updateBounds();
				setPosition(Unit.ceilingY, computeFlags - bounds[3] % 24);
			}
			if (Unit.hasLedge && !isFatalFall() && blockingObject == null)
			{
				moveCollide(!hasFlagBit(1), 65, 0);
				// moveCollide may clear hasLedge, and in that case nothing else runs this frame.
				if (!Unit.hasLedge)
				{
					return;
				}
				if (super.ticks < 0)
				{
					if (Unit.hasLedgeSide)
					{
						setSubType(64);
						setPosition(updatePitProbe, Unit.ledgeX + 47);
					} else
					{
						setSubTypeAndReset(14, 15);
						setPosition(updatePitProbe, Unit.ledgeY);
					}
				}
			} else
			{
				if (leftPressed || upLeftHeld)
				{
					setFlag(1, true);
				}
				if (rightPressed || upRightHeld)
				{
					setFlag(1, false);
				}
			}
			if (Unit.nearWall)
			{
				setSubTypeAndReset(15, 0);
			}
			if (Unit.aheadIs7 && !onFloor && !isFatalFall())
			{
				setSubTypeAndReset(20, 21);
			}
			if (attackPressed)
			{
				setFlag(128, true);
				setSubTypeAndReset(10, 10);
				accelY = 1792;
			}
			// canGrab sees solid ground 15 pixels below, so the landing state 9 starts just before
			// the feet touch.
			if (canGrab && !onFloor && subType != 14)
			{
				if (fallDistance > 98304)
				{
					timer = 0;
					setSubType(135);
				} else
				{
					setSubTypeAndReset(9, 0);
					accelY = 1792;
				}
			}
			if (onFloor || blockingObject != null)
			{
				if (fallDistance > 98304)
				{
					timer = 0;
					setSubType(135);
				} else
				if (isOnRide())
				{
					startSlide();
				} else
				{
					setTimedAction(9, -1, 3);
				}
			}
			// After dropping from 90 or 94 onto a type-2 unit, the player enters 102 on top of it
			// with two extra strikes and an 8-frame shake.
			if ((prevSubType == 90 || prevSubType == 94) && findOverlappingEnemy())
			{
				setFlag(128, true);
				setSubType(102);
				velX = 0;
				setPosition(targetObject.updatePitProbe, computeFlags);
				setFlag(1, !targetObject.hasFlagBit(1));
				targetObject.setSubType(15);
				comboCount = 2;
				shakeFrames = 8;
				return;
			}
			if (GameCanvas.isPressed(4098))
			{
				if (energy >= 10)
				{
					energy -= 10;
					setSubType(122);
					return;
				}
				GameCanvas.energyFlash = 80;
				return;
			}
		} else
		if (subType == 9)
		{
			// Landing stops all motion, and a direction key ends the landing early.
			if (onFloor || blockingObject != null)
			{
				accelY = 0;
				velX = 0;
				velY = 0;
				if (leftPressed || rightPressed)
				{
					setSubType(0);
				}
			}
			if (hasFlagBit(16))
			{
				setSubType(0);
				return;
			}
		} else
		if (subType == 7)
		{
			if (hasFlagBit(16))
			{
				setFlag(128, true);
				setSubTypeAndReset(8, 9);
				accelY = 1792;
			}
			// Unlike states 6 and 8, state 7 starts the slam without spending energy.
			if (GameCanvas.isPressed(4098))
			{
				setSubType(122);
			}
		}
	}

	/**
	 * State 122 ends by moving down at 1280 with gravity and opening a charge window. 123 waits
	 * for ground, where a long fall kills; otherwise it plays the impact and closes the window.
	 * 124 starts a 5-frame shake on its second frame.
	 */
	private void handleSlam()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		if (subType == 122)
		{
			if (hasFlagBit(16))
			{
				setSubType(123);
				velY = 1280;
				accelY = 1792;
				if (!chargeActive)
				{
					chargeActive = true;
					chargeReady = false;
					return;
				}
			}
		} else
		if (subType == 123)
		{
			if (onFloor || blockingObject != null)
			{
				if (fallDistance > 98304)
				{
					timer = 0;
					setSubType(135);
				} else
				{
					GameCanvas.playSound(4);
					setSubType(124);
				}
				chargeActive = false;
				if (!chargeReady)
				{
					hurtMode = false;
					return;
				}
			}
		} else
		if (subType == 124)
		{
			if (super.frameIndex == 1)
			{
				shakeFrames = 5;
			}
			if (hasFlagBit(16))
			{
				setSubType(0);
			}
		}
	}

	/**
	 * Covers states 4, 5, 11 and 125. Losing footing outside liquid switches to the fall and ends
	 * the frame.
	 */
	private void handleRun()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (!onFloor && blockingObject == null && !inLiquid)
		{
			setSubTypeAndReset(8, 8);
			accelY = 1792;
			return;
		}
		if (subType == 4)
		{
			// Releasing the keys or pressing the other way ends state 4 with 5. Up jumps, or grabs
			// a ledge when Unit.nearWall is set.
			if (!leftPressed && !rightPressed || rightPressed && hasFlagBit(1) || leftPressed && !hasFlagBit(1))
			{
				setSubTypeAndReset(5, 0);
			}
			if (upPressed || upLeftPressed || upRightPressed)
			{
				if (Unit.nearWall)
				{
					setSubTypeAndReset(14, 15);
					setPosition(updatePitProbe, Unit.ledgeY);
				} else
				{
					setTimedAction(6, hasFlagBit(1) ? 0 : 2, -1);
				}
			}
			if (attackPressed)
			{
				setSubTypeAndReset(23, 0);
			} else
			if (attackHeld)
			{
				setSubTypeAndReset(26, 26);
			}
			if (isOnRide() && downPressed)
			{
				startSlide();
				return;
			}
		} else
		if (subType == 5)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(0, 0);
			}
			if (upPressed || upLeftPressed || upRightPressed)
			{
				if (Unit.nearWall)
				{
					setSubTypeAndReset(14, 15);
					setPosition(updatePitProbe, Unit.ledgeY);
				} else
				{
					setTimedAction(6, hasFlagBit(1) ? 0 : 2, -1);
				}
			}
			if (downPressed)
			{
				setSubTypeAndReset(1, 2);
			}
			if (attackPressed)
			{
				canSteerTo(82, 16);
				setSubTypeAndReset(23, 0);
			} else
			if (attackHeld)
			{
				setSubTypeAndReset(26, 26);
			}
			if (isOnRide() && downPressed)
			{
				startSlide();
				return;
			}
		} else
		if (subType == 11)
		{
			if (!leftPressed && !rightPressed || rightPressed && hasFlagBit(1) || leftPressed && !hasFlagBit(1))
			{
				setSubTypeAndReset(2, 2);
			}
			// At the end of 11 with forward held, state 125 starts at 3840.
			if (hasFlagBit(16) && (GameCanvas.heldKey(1032) && !hasFlagBit(1) || GameCanvas.heldKey(260) && hasFlagBit(1)))
			{
				setSubType(125);
				velX = hasFlagBit(1) ? -3840 : 3840;
			}
			if (upPressed && Unit.footClear)
			{
				setSubTypeAndReset(3, 0);
			}
			if (attackPressed)
			{
				setSubTypeAndReset(12, 12);
				return;
			}
		} else
		if (subType == 125)
		{
			// Attack in 125 costs 10 energy and launches the player upward at 10240 with gravity.
			if (attackPressed)
			{
				if (energy >= 10)
				{
					energy -= 10;
					setSubType(126);
					velY = -10240;
					accelY = 1792;
					return;
				}
				GameCanvas.energyFlash = 80;
				return;
			}
			if (hasFlagBit(16))
			{
				if (GameCanvas.heldKey(1032) && !hasFlagBit(1) || GameCanvas.heldKey(260) && hasFlagBit(1))
				{
					setSubType(125);
					velX = hasFlagBit(1) ? -3840 : 3840;
					return;
				}
				setSubType(2);
			}
		}
	}

	/**
	 * State 20 ends by dropping at 3456 in 21, which lasts until floor or a platform.
	 */
	private void handleDive()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		if (subType == 20)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(21, 21);
				velY = 3456;
				return;
			}
		} else
		if (subType == 21 && (onFloor || blockingObject != null))
		{
			setSubTypeAndReset(0, 0);
		}
	}

	/**
	 * State 64 settles into 65. From 65, the up-diagonal opposite to the facing jumps off. Up
	 * moves through 66 with 5888 upward when Unit.hasLedgeSide is set, else through 15. Down drops
	 * with the grab delay. 67 rises under the lighter 1024 gravity and catches the next ledge or
	 * rope.
	 */
	private void handleHang()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (subType == 64)
		{
			if (hasFlagBit(16))
			{
				setSubType(65);
				return;
			}
		} else
		if (subType == 65)
		{
			if (upLeftPressed && !hasFlagBit(1) || upRightPressed && hasFlagBit(1))
			{
				setSubTypeAndReset(6, 8);
				return;
			}
			if (upPressed)
			{
				if (Unit.hasLedgeSide)
				{
					setSubType(66);
					velY = -5888;
					return;
				}
				setSubType(15);
				return;
			}
			if (downPressed)
			{
				setSubTypeAndReset(8, 8);
				accelY = 1792;
				super.ticks = 2;
				return;
			}
		} else
		if (subType == 66)
		{
			if (hasFlagBit(16))
			{
				setFlag(128, true);
				setSubType(67);
				accelY = 1024;
				return;
			}
		} else
		if (subType == 67)
		{
			scanLedges();
			if (Unit.hasLedge)
			{
				if (Unit.hasLedgeSide)
				{
					setSubType(64);
					setPosition(updatePitProbe, Unit.ledgeX + 47);
					return;
				}
				setSubTypeAndReset(14, 15);
				setPosition(updatePitProbe, Unit.ledgeY);
				return;
			}
			if (Unit.hasEdge)
			{
				scanRopes();
				setPosition(Unit.pitX, Unit.pitY);
				setSubType(68);
			}
		}
	}

	/**
	 * These cases fall through into handleWallMoves, which lowers ticks again, so in the rope
	 * states the grab delay runs out twice as fast.
	 */
	private void handleRope()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		super.ticks--;
		scanLedges();
		if (subType == 68)
		{
			if (hasFlagBit(16))
			{
				setSubType(69);
				return;
			}
		} else
		if (subType == 69)
		{
			if ((leftPressed || upLeftPressed) && !hasFlagBit(1) || (rightPressed || upRightPressed) && hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
				scanLedges();
			}
			if (upPressed || leftPressed || rightPressed)
			{
				setSubType(70);
				return;
			}
		} else
		if (subType == 70)
		{
			// At the end of 70 the player is launched at 4608 forward, into 71 when Unit.hasPit is
			// set, otherwise into a fall. ticks = 2 delays catching another edge.
			if (hasFlagBit(16))
			{
				setFlag(128, true);
				if (Unit.hasPit)
				{
					setSubType(71);
				} else
				{
					setSubType(8);
					accelY = 1792;
				}
				velX = hasFlagBit(1) ? -4608 : 4608;
				super.ticks = 2;
				return;
			}
		} else
		if (subType == 71 && Unit.hasEdge && super.ticks < 0)
		{
			setPosition(Unit.pitX, Unit.pitY);
			setSubType(68);
		}
	}

	/**
	 * States 79 to 83 and 84 to 87 form two levels 66 pixels apart, and 88 to 96 move along and up
	 * walls. Transitions that move the player snap updatePitProbe to Unit.linkX or shift it by a
	 * fixed step.
	 */
	private void handleWallMoves()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		super.ticks--;
		scanLinks();
		switch (subType)
		{
		case 79:
			// Turning rescans links so that linkAhead and linkBelow match the new facing.
			if ((leftPressed || upLeftPressed || upLeftHeld) && !hasFlagBit(1) || (rightPressed || upRightPressed || upRightHeld) && hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
				scanLinks();
			}
			if ((leftPressed || rightPressed) && !Unit.linkBelow)
			{
				if (Unit.linkAhead)
				{
					setTimedAction(88, -1, 1);
					setPosition(Unit.linkX, computeFlags);
				} else
				{
					setSubType(81);
					velX = hasFlagBit(1) ? -3072 : 3072;
				}
			}
			if (!upLeftPressed && !upRightPressed)
			{
				if (upPressed)
				{
					setSubType(84);
					return;
				}
				if (downPressed)
				{
					setSubType(8);
					accelY = 1792;
					super.ticks = 2;
					return;
				}
				break;
			}
			// Either up-diagonal jumps off with 5888 upward and 3072 forward.
			setSubType(6);
			accelY = 1792;
			velX = hasFlagBit(1) ? -3072 : 3072;
			velY = -5888;
			return;

		case 80:
			if (Unit.linkAhead)
			{
				setTimedAction(88, -1, 1);
				setPosition(Unit.linkX, computeFlags);
				return;
			}
			// State 80 continues while moving the way the player faces with no link below;
			// otherwise it returns to 79.
			if (!Unit.linkBelow && (leftPressed || rightPressed || upLeftHeld || upRightHeld) && (!rightPressed && !upRightHeld || !hasFlagBit(1)) && (!leftPressed && !upLeftHeld || hasFlagBit(1)))
			{
				break;
			}
			setSubType(79);
			return;

		case 81:
			if (Unit.linkAhead)
			{
				setTimedAction(88, -1, 1);
				setPosition(Unit.linkX, computeFlags);
				return;
			}
			if (!Unit.linkBelow && !hasFlagBit(16))
			{
				break;
			}
			setSubType(79);
			return;

		case 82:
			if (hasFlagBit(16))
			{
				setFlag(128, true);
				setSubType(8);
				velX = hasFlagBit(1) ? -3072 : 3072;
				accelY = 1792;
				return;
			}
			break;

		case 83:
			if (hasFlagBit(16))
			{
				setSubType(79);
				return;
			}
			break;

		case 84:
			if (hasFlagBit(16))
			{
				setSubType(85);
				setPosition(updatePitProbe, computeFlags - 66);
				return;
			}
			break;

		case 85:
			if ((leftPressed || upLeftPressed || upLeftHeld) && !hasFlagBit(1) || (rightPressed || upRightPressed || upRightHeld) && hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
				scanLinks();
			}
			if ((leftPressed || rightPressed) && !Unit.linkBelow)
			{
				if (Unit.linkAhead)
				{
					setSubType(92);
					setPosition(Unit.linkX, computeFlags);
				} else
				{
					setSubType(87);
					velX = hasFlagBit(1) ? -3072 : 3072;
				}
			}
			if (!upLeftPressed && !upRightPressed)
			{
				if (upPressed)
				{
					setSubType(6);
					return;
				}
				if (downPressed)
				{
					setSubType(8);
					accelY = 1792;
					super.ticks = 2;
					return;
				}
				break;
			}
			setSubType(6);
			accelY = 1792;
			velX = hasFlagBit(1) ? -3072 : 3072;
			velY = -5888;
			return;

		case 86:
			if (Unit.linkAhead)
			{
				setSubType(92);
				setPosition(Unit.linkX, computeFlags);
				return;
			}
			if (!Unit.linkBelow && (leftPressed || rightPressed || upLeftHeld || upRightHeld) && (!rightPressed && !upRightHeld || !hasFlagBit(1)) && (!leftPressed && !upLeftHeld || hasFlagBit(1)))
			{
				break;
			}
			setSubType(85);
			return;

		case 87:
			if (Unit.linkAhead)
			{
				setTimedAction(92, -1, 3);
				setPosition(Unit.linkX, computeFlags);
				return;
			}
			if (!Unit.linkBelow && !hasFlagBit(16))
			{
				break;
			}
			setSubType(85);
			return;

		case 88:
			if (hasFlagBit(16))
			{
				setSubType(90);
				setPosition(updatePitProbe + (hasFlagBit(1) ? -48 : 48), computeFlags);
				return;
			}
			break;

		case 89:
			if (hasFlagBit(16))
			{
				setSubType(79);
				setPosition(updatePitProbe + (hasFlagBit(1) ? -36 : 36), computeFlags);
				return;
			}
			break;

		case 90:
			if (leftPressed && !hasFlagBit(1) || rightPressed && hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
			}
			scanWalls();
			if ((leftPressed || rightPressed) && Unit.hasGapRight)
			{
				setTimedAction(89, -1, 1);
			}
			if (upPressed)
			{
				setSubType(91);
			}
			if (downPressed)
			{
				setSubType(8);
				accelY = 1792;
				super.ticks = 2;
				return;
			}
			break;

		case 91:
			if (hasFlagBit(16))
			{
				setSubType(94);
				int topY = computeFlags - 55;
				// Snaps to the 24-pixel grid: a computeFlags of 250 gives 195, and 195 - 3 = 192.
				setPosition(updatePitProbe, topY - topY % 24);
				return;
			}
			break;

		case 92:
			if (hasFlagBit(16))
			{
				setSubType(94);
				setPosition(updatePitProbe + (hasFlagBit(1) ? -46 : 46), computeFlags);
				return;
			}
			break;

		case 93:
			if (hasFlagBit(16))
			{
				setSubType(85);
				setPosition(updatePitProbe + (hasFlagBit(1) ? -36 : 36), computeFlags);
				return;
			}
			break;

		case 94:
			if (leftPressed && !hasFlagBit(1) || rightPressed && hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
			}
			scanWalls();
			if ((leftPressed || rightPressed) && Unit.hasGapRight)
			{
				setTimedAction(93, -1, 3);
			}
			if (upPressed)
			{
				setSubType(95);
				super.ticks = 2;
			}
			if (downPressed)
			{
				setSubType(8);
				accelY = 1792;
				super.ticks = 2;
				return;
			}
			break;

		case 95:
			if (hasFlagBit(16))
			{
				setSubType(96);
				velY = -5888;
				accelY = 1024;
				return;
			}
			break;

		case 96:
			{
				scanLadders();
				if (Unit.hasWallEdge)
				{
					setTimedAction(90, -1, 1);
					updateBounds();
					setPosition(updatePitProbe, computeFlags - bounds[1] % 24);
				}
				if (Unit.hasGapLeft && super.ticks < 0)
				{
					setTimedAction(94, -1, 3);
					updateBounds();
					setPosition(updatePitProbe, computeFlags - bounds[3] % 24);
				}
				// State 96 rises and then falls without passing through 8, so the fall distance is
				// tracked here as well.
				int fallStep = fixedY - lastFallY;
				fallDistance += fallStep > 0 ? fallStep : 0;
				lastFallY = fixedY;
				if (!onFloor && blockingObject == null || fallDistance <= 98304)
				{
					break;
				}
				timer = 0;
				setSubType(135);
				break;
			}

		default:
			break;
		}
	}

	/**
	 * True only with a ride slot, while in liquid whose pairFlags entry is set, and not when
	 * prevSubType is the slide 53.
	 */
	private boolean isOnRide()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return false;
		}
		if (rideSlot != -1 && prevSubType != 53)
		{
			if (inLiquid && GameCanvas.pairFlags[rideSlot])
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * rideSlot must be a valid index. The player faces the slot's direction and slides diagonally
	 * at 2304 without gravity.
	 */
	private void startSlide()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		setFlag(1, GameCanvas.pairOrder[rideSlot]);
		setSubType(53);
		velX = hasFlagBit(1) ? -2304 : 2304;
		velY = 2304;
		accelY = 0;
	}

	/**
	 * Leaving liquid turns the slide into a fall, and up jumps off, overriding the fall.
	 */
	private void handleSlide()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (!inLiquid)
		{
			setFlag(128, true);
			setSubTypeAndReset(8, 8);
		}
		if (upPressed || upLeftPressed || upRightPressed)
		{
			setSubTypeAndReset(6, 8);
		}
	}

	/**
	 * State 1 leads into 2 at its end. In 2, forward moves at 1152 with 11, back turns around, up
	 * with Unit.footClear enters 3, down starts 125, and attack enters 12 after turning toward a
	 * target within 58 by 16 pixels.
	 */
	private void handleWalk()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (subType == 1)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(2, 2);
				return;
			}
		} else
		if (subType == 2)
		{
			if (tryFallRecovery())
			{
				return;
			}
			if (leftPressed && hasFlagBit(1) || rightPressed && !hasFlagBit(1))
			{
				setSubTypeAndReset(11, 11);
				velX = hasFlagBit(1) ? -1152 : 1152;
				accelX = 0;
				accelY = 0;
			} else
			if (!leftPressed && !rightPressed)
			{
				if (upPressed && Unit.footClear)
				{
					setSubTypeAndReset(3, 0);
				} else
				if (downPressed)
				{
					setSubType(125);
					velX = hasFlagBit(1) ? -3840 : 3840;
				}
			} else
			{
				setFlag(1, !hasFlagBit(1));
			}
			if (attackPressed)
			{
				canSteerTo(58, 16);
				setSubTypeAndReset(12, 12);
				return;
			}
		} else
		if (subType == 3 && hasFlagBit(16))
		{
			setSubTypeAndReset(0, 0);
		}
	}

	/**
	 * Returns true after switching to the fall, so callers stop handling the current state.
	 */
	private boolean tryFallRecovery()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		if (!onFloor && blockingObject == null && !inLiquid)
		{
			setSubTypeAndReset(8, 8);
			accelY = 1792;
			return true;
		}
		return false;
	}

	/**
	 * Several transitions can fire in one frame, and the last one wins: forward together with
	 * attack starts the run, which strike 23 then replaces.
	 */
	private void handleIdle()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (tryFallRecovery())
		{
			return;
		}
		if (subType == 0)
		{
			if (leftPressed && hasFlagBit(1) || rightPressed && !hasFlagBit(1))
			{
				setSubTypeAndReset(4, 4);
				velX = hasFlagBit(1) ? -3072 : 3072;
				accelX = 0;
				accelY = 0;
			} else
			if (leftPressed || rightPressed)
			{
				setFlag(1, !hasFlagBit(1));
				turnTimer = 30;
			}
			if (!upPressed && !upLeftPressed && !upRightPressed)
			{
				if (downPressed)
				{
					setSubTypeAndReset(1, 2);
				}
			} else
			if (Unit.canClimb)
			{
				setSubTypeAndReset(16, 16);
			} else
			{
				setTimedAction(6, hasFlagBit(1) ? 0 : 2, -1);
				if (isOnRide())
				{
					setFlag(1, GameCanvas.pairOrder[rideSlot]);
				}
			}
			if (attackPressed)
			{
				canSteerTo(82, 16);
				setSubTypeAndReset(23, 0);
			} else
			if (attackHeld)
			{
				setSubTypeAndReset(26, 26);
			}
			// Releasing key 16 outside low gravity starts 30 for 20 energy, and key 16384 starts
			// 149 for 10 energy.
			if (GameCanvas.isReleased(16) && !Unit.lowGravity)
			{
				if (energy >= 20)
				{
					energy -= 20;
					setSubTypeAndReset(30, 0);
				} else
				{
					GameCanvas.energyFlash = 80;
				}
			}
			if (GameCanvas.isPressed(16384))
			{
				if (energy >= 10)
				{
					energy -= 10;
					setSubType(149);
					return;
				}
				GameCanvas.energyFlash = 80;
			}
			if (isOnRide() && downPressed)
			{
				startSlide();
			}
		}
	}

	/**
	 * State 31 ends by turning around into 32. State 33 shoves the partner at its end and passes
	 * through 34. Losing the partner returns the player to 0.
	 */
	private void handlePush()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (partner == null)
		{
			setSubType(0);
			return;
		}
		if (subType == 31)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(32, 32);
				setFlag(1, !hasFlagBit(1));
				return;
			}
		} else
		if (subType == 32)
		{
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(0, 0);
				return;
			}
		} else
		if (subType == 33)
		{
			if (hasFlagBit(16))
			{
				partner.shove(true);
				setSubTypeAndReset(34, 34);
				return;
			}
		} else
		if (subType == 34 && hasFlagBit(16))
		{
			setSubTypeAndReset(0, 0);
		}
	}

	/**
	 * State 36 flashes the border on even ticks. At its end, a hit taken while prevSubType was 17
	 * or 18 resumes climbing with glideFrames 2; otherwise the player falls or stands.
	 */
	private void handleHurt()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		if (subType == 36)
		{
			GameCanvas.borderFlash = false;
			if (GameCanvas.tick % 2 == 0)
			{
				GameCanvas.borderFlash = true;
			}
			if (hasFlagBit(16))
			{
				GameCanvas.borderFlash = false;
				if (prevSubType != 18 && prevSubType != 17)
				{
					if (!onFloor && blockingObject == null)
					{
						setSubTypeAndReset(8, 8);
						accelY = 1792;
						return;
					}
					setSubTypeAndReset(0, 0);
					return;
				}
				glideActive = true;
				glideFrames = 2;
				setSubTypeAndReset(17, 17);
				return;
			}
		} else
		if (subType != 35 && subType != 37)
		{
			// State 134 turns into 135 on landing. States 135 and 63 end by stopping all motion
			// and unloading the level.
			if (subType == 134)
			{
				if (onFloor || blockingObject != null)
				{
					setSubType(135);
					return;
				}
			} else
			if ((subType == 135 || subType == 63) && hasFlagBit(16))
			{
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				GameCanvas.clearLevelRef();
				GameCanvas.subState = 5;
				GameCanvas.startUnload();
			}
		} else
		if (hasFlagBit(16))
		{
			setSubTypeAndReset(0, 0);
			return;
		}
	}

	/**
	 * States 38 to 40 form a repeating strike chain, and 50 to 52 follow a target unit.
	 */
	private void handleSwordCombo()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		if (subType == 38)
		{
			if (hasFlagBit(16))
			{
				setSubType(38);
			}
			// comboTimer drops every frame and each attack press resets it to 4, so five frames
			// without a press end the chain in 40.
			if (--comboTimer < 0)
			{
				setSubTypeAndReset(40, 40);
			}
			if (GameCanvas.isPressed(262656))
			{
				comboTimer = 4;
				return;
			}
		} else
		if (subType == 39)
		{
			if (hasFlagBit(16))
			{
				setSubType(40);
				return;
			}
		} else
		if (subType == 40)
		{
			if (GameCanvas.isPressed(262656))
			{
				setSubType(38);
				comboTimer = 4;
				return;
			}
			// A key in mask 5455 leaves state 40.
			if (GameCanvas.isPressed(5455))
			{
				setSubTypeAndReset(0, 0);
				return;
			}
		} else
		if (subType == 51)
		{
			if (hasFlagBit(16))
			{
				// State 51 hands over to 50: carrying freezes the normal frame advance, and the
				// target takes its state from actionParams[5].
				carrying = true;
				setSubType(50);
				targetObject.setSubType(targetObject.actionParams[5]);
				return;
			}
		} else
		{
			if (subType == 50)
			{
				// Follow the target's charge with the own animation frame
				super.frameIndex = targetObject.charge * animation.frameCount(subType) / targetObject.actionParams[1];
				setFrame(super.frameIndex, false);
				return;
			}
			if (subType == 52 && hasFlagBit(16))
			{
				setSubTypeAndReset(0, 0);
			}
		}
	}

	public final boolean isAttacking()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return false;
		}
		boolean attacking;
		return attacking = subType == 38 || subType == 39 || subType == 40;
	}

	public final boolean isSwinging()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return false;
		}
		if (subType != 38 && subType != 50)
		{
			return false;
		}
		return true;
	}

	/**
	 * Only from states 0, 22, 23, 24 or 25, and only with mode 0: the player enters 39, takes
	 * other's facing and stands 38 pixels away on the side opposite that facing.
	 */
	public final boolean tryEnterCart(Unit other, int mode)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		if (subType != 0 && subType != 23 && subType != 24 && subType != 25 && subType != 22)
		{
			return false;
		}
		if (mode == 0)
		{
			setSubTypeAndReset(39, 39);
			setFlag(1, other.hasFlagBit(1));
			setPosition(other.updatePitProbe + (hasFlagBit(1) ? 38 : -38), computeFlags);
			return true;
		}
		return false;
	}

	/**
	 * Event 2 returns the player to state 0.
	 */
	public final void notifyAction(int event)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		if (event == 2)
		{
			setSubTypeAndReset(0, 0);
		}
	}

	/**
	 * State 72 ends by spawning a type-5 unit 120 pixels above and moving to 73. In 73 each attack
	 * press adds 16 to the target's charge, and once addCharge reports true the target becomes
	 * partner and Unit.pendingUnit. Without presses the charge drops by 3, and after nine frames
	 * at zero the player takes damage equal to current health before difficulty scaling.
	 */
	private void handleTrap()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		switch (subType)
		{
		case 72:
			if (hasFlagBit(16))
			{
				setSubType(73);
				effectIndex = Unit.spawnUnit(5, updatePitProbe + 0, computeFlags - 120, 0, 17);
				return;
			}
			break;

		case 73:
			{
				if (GameCanvas.isPressed(262656))
				{
					super.ticks = 0;
					if (targetObject.addCharge(16, 100))
					{
						if (effectIndex != -1)
						{
							Unit.units[effectIndex].release();
							effectIndex = -1;
						}
						setSubType(74);
						targetObject.setSubType(10);
						targetObject.setFlag(512, false);
						partner = targetObject;
						Unit.pendingUnit = targetObject;
						targetObject = null;
						return;
					}
					break;
				}
				targetObject.addCharge(-3, 100);
				if (targetObject.charge == 0)
				{
					super.ticks++;
					if (super.ticks > 8)
					{
						super.ticks = 0;
						boolean fromLeft = targetObject.centerX - centerX < 0;
						addSpeed(timer, fromLeft);
						targetObject.setSubType(13);
						return;
					}
				}
				break;
			}

		case 74:
			if (hasFlagBit(16))
			{
				setSubType(0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * States 55 and 56 build the target's charge through attack presses, and 56 adds 17 per press
	 * while losing 1 every frame. 57 ends by pinning the target to the player. 58 walks at 1536
	 * and 59 stands, both keeping the target at the player's position. 60 needs a second attack
	 * press to go on to 61.
	 */
	private void handleCarry()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (subType)
		{
		case 55:
			{
				if (GameCanvas.isPressed(262656))
				{
					setSubType(56);
					targetObject.setSubType(1);
					return;
				}
				// In 55 the charge drops by 3, and a direction key or a charge of 0 cancels the
				// hold.
				targetObject.addCharge(-3, 100);
				if (!leftPressed && !rightPressed && targetObject.charge != 0)
				{
					break;
				}
				targetObject.charge = 0;
				setSubType(0);
				targetObject.setSubType(0);
				targetObject.setFlag(512, false);
				return;
			}

		case 56:
			{
				if (GameCanvas.isPressed(262656))
				{
					if (targetObject.addCharge(17, 100))
					{
						setSubType(57);
						targetObject.setFlag(4096, true);
						targetObject.setFlag(1, hasFlagBit(1));
						targetObject.setSubType(2);
						targetObject.setFlag(512, false);
						shakeFrames = 5;
					}
				} else
				{
					super.ticks++;
					if (super.ticks > 8)
					{
						super.ticks = 0;
						setSubType(55);
						targetObject.setSubType(0);
					}
				}
				targetObject.addCharge(-1, 100);
				return;
			}

		case 57:
			if (hasFlagBit(16))
			{
				targetObject.setPosition(updatePitProbe, computeFlags);
				setSubType(59);
				targetObject.setSubType(3);
				return;
			}
			break;

		case 58:
			if (!leftPressed && !rightPressed)
			{
				setSubType(59);
				targetObject.setSubType(3);
				targetObject.velX = 0;
			}
			targetObject.setPosition(updatePitProbe, computeFlags);
			return;

		case 59:
			if (leftPressed && hasFlagBit(1) || rightPressed && !hasFlagBit(1))
			{
				setSubType(58);
				targetObject.setSubType(4);
				targetObject.setPosition(updatePitProbe, computeFlags);
				velX = hasFlagBit(1) ? -1536 : 1536;
				accelX = 0;
				accelY = 0;
			} else
			if (leftPressed || rightPressed)
			{
				setFlag(1, !hasFlagBit(1));
				targetObject.setFlag(1, hasFlagBit(1));
			}
			if (attackPressed)
			{
				setSubType(60);
				targetObject.setSubType(5);
				return;
			}
			break;

		case 60:
			// Flag 256 stores a second attack press during 60. With it the player moves to 61;
			// without it the player returns to 59.
			if (!hasFlagBit(256) && attackPressed)
			{
				setFlag(256, true);
			}
			if (hasFlagBit(16))
			{
				if (hasFlagBit(256))
				{
					setFlag(256, false);
					setSubType(61);
					targetObject.setSubType(6);
					return;
				}
				setSubType(59);
				return;
			}
			break;

		case 61:
		case 62:
			if (hasFlagBit(16))
			{
				setSubType(59);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * True when other is within 48 pixels vertically and under 20 pixels horizontally, and the
	 * player turns to face it.
	 */
	public final boolean canLift(Unit other)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		if (Math.abs(other.computeFlags - computeFlags) > 48)
		{
			return false;
		}
		if (Math.abs(other.updatePitProbe - updatePitProbe) < 20)
		{
			if (hasFlagBit(1) && other.updatePitProbe > updatePitProbe || !hasFlagBit(1) && other.updatePitProbe < updatePitProbe)
			{
				setFlag(1, !hasFlagBit(1));
			}
			return true;
		}
		return false;
	}

	/**
	 * In 76, attack strikes the target through 77, and up jumps away and lets the target go. State
	 * 78 also lets it go at its end.
	 */
	private void handleCar()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		switch (subType)
		{
		case 75:
			if (hasFlagBit(16))
			{
				setSubType(76);
				return;
			}
			break;

		case 76:
			if (attackPressed)
			{
				setSubType(77);
				targetObject.setSubType(18);
				return;
			}
			if (upPressed)
			{
				setSubType(6);
				targetObject = null;
				return;
			}
			break;

		case 77:
			if (hasFlagBit(16))
			{
				setSubType(76);
			}
			updateCharge();
			return;

		case 78:
			if (hasFlagBit(16))
			{
				setSubType(0);
				targetObject = null;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * In 111 and 120 each attack press adds 26 or 16 to the target's charge. On success 111 frees
	 * the target in state 14, and 120 deals it 20 damage. Without presses the charge drops by 3,
	 * and nine frames at zero end the hold, with 10 damage to the player in 111.
	 */
	private void handleChain()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (subType == 111)
		{
			if (GameCanvas.isPressed(262656))
			{
				super.ticks = 0;
				if (targetObject.addCharge(26, 100))
				{
					setSubType(112);
					targetObject.charge = 0;
					targetObject.setSubType(14);
					targetObject.setFlag(512, false);
					targetObject = null;
					return;
				}
			} else
			if (targetObject != null)
			{
				targetObject.addCharge(-3, 100);
				if (targetObject.charge == 0)
				{
					super.ticks++;
					if (super.ticks > 8)
					{
						super.ticks = 0;
						boolean fromLeft = targetObject.centerX - centerX < 0;
						// invulnTimer is cleared first so that the hit sound in addSpeed plays.
						invulnTimer = 0;
						addSpeed(10, fromLeft);
						targetObject.setSubType(13);
						targetObject.setFlag(512, false);
						targetObject = null;
						return;
					}
				}
			}
		} else
		if (subType == 112)
		{
			if (hasFlagBit(16))
			{
				setSubType(0);
				return;
			}
		} else
		if (subType == 120)
		{
			if (GameCanvas.isPressed(262656))
			{
				super.ticks = 0;
				if (targetObject.addCharge(16, 100))
				{
					setSubType(121);
					targetObject.charge = 0;
					targetObject.setSubType(24);
					targetObject.setFlag(512, false);
					targetObject.addSpeed(20, false);
					targetObject = null;
					return;
				}
			} else
			{
				targetObject.addCharge(-3, 100);
				if (targetObject.charge == 0)
				{
					super.ticks++;
					if (super.ticks > 8)
					{
						super.ticks = 0;
						setSubType(0);
						targetObject.setSubType(7);
						targetObject.setFlag(512, false);
						targetObject = null;
						return;
					}
				}
			}
		} else
		if (subType == 121 && hasFlagBit(16))
		{
			setSubType(0);
		}
	}

	/**
	 * State 117 keeps going while canMove and Unit.allClear hold, and with moveDir 0 it becomes a
	 * fall. Any blockage switches to 118 with an 8-frame shake, a cancelled push and 7 damage.
	 */
	private void handleFlyOff()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (subType)
		{
		case 117:
			updateSurface();
			if (super.canMove && Unit.allClear)
			{
				if (moveDir == 0)
				{
					setSubType(8);
					accelY = 1792;
					return;
				}
				break;
			}
			setSubType(118);
			shakeFrames = 8;
			stopPush();
			addSpeed(7, false);
			return;

		case 118:
			if (hasFlagBit(16))
			{
				if (onFloor)
				{
					setSubType(0);
					return;
				}
				setSubType(8);
				accelY = 1792;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * State 98 leads to 99 with setCameraJump at 1. Blocked in the air, the player bounces through
	 * 100; reaching ground lands through 101 with a 6-frame shake. Both paths put setCameraJump
	 * back to 0.
	 */
	private void handleAirStrike()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		switch (subType)
		{
		case 98:
			if (hasFlagBit(16))
			{
				setFlag(128, true);
				setSubType(99);
				GameCanvas.setCameraJump = 1;
				return;
			}
			break;

		case 99:
			if (!onFloor && blockingObject == null)
			{
				if (!super.canMove)
				{
					GameCanvas.setCameraJump = 0;
					setSubType(100);
					shakeFrames = 8;
					return;
				}
				break;
			}
			GameCanvas.setCameraJump = 0;
			setTimedAction(101, -1, 3);
			shakeFrames = 6;
			return;

		case 100:
			if (hasFlagBit(16))
			{
				setSubType(8);
				accelY = 1792;
				return;
			}
			break;

		case 101:
			if (hasFlagBit(16))
			{
				setTimedAction(0, -1, 3);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Attaches to vehicle in state 49. Flag 1024 then makes updateState skip the state machine.
	 */
	public final boolean startRide(Unit vehicle, boolean faceLeft)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		this.rideTarget = vehicle;
		setFlag(1024, true);
		setSubTypeAndReset(49, 49);
		setFlag(1, faceLeft);
		return true;
	}

	/**
	 * Does nothing unless vehicle is the current ride. The player detaches, stops all motion,
	 * turns around and enters state. State 8 gets gravity, and state 7 moves 3840 up and 4224 in
	 * positive X whatever the facing.
	 */
	public final void endRideTo(Unit vehicle, int state)
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		if (rideTarget == vehicle)
		{
			setFlag(1024, false);
			rideTarget = null;
			accelX = 0;
			velX = 0;
			accelY = 0;
			velY = 0;
			setFlag(1, !hasFlagBit(1));
			setSubTypeAndReset(state, state);
			if (state == 8)
			{
				accelY = 1792;
				return;
			}
			if (state == 7)
			{
				velY = -3840;
				velX = 4224;
			}
		}
	}

	/**
	 * Moves a grabbed unit. State 107 pushes it at 1280 and after 11 frames switches to 108 at
	 * 3072. 109 holds it, and 110 pulls at 1024 while checkPath stays true. updateGrabbed runs
	 * every frame to keep the player out of the target's box.
	 */
	private void handleGrabTarget()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (subType)
		{
		case 107:
			targetObject.velX = hasFlagBit(1) ? -1280 : 1280;
			super.ticks++;
			if (super.ticks > 10)
			{
				super.ticks = 0;
				setSubType(108);
				targetObject.setSubType(8);
			}
			if (!forwardPressed)
			{
				super.ticks = 0;
				setSubType(109);
				targetObject.setSubType(0);
			}
			updateGrabbed();
			return;

		case 108:
			targetObject.velX = hasFlagBit(1) ? -3072 : 3072;
			if (!forwardPressed)
			{
				setSubType(0);
				// The released unit gets accelX = -(velX >> 4), so a speed of 3072 gives -192.
				targetObject.accelX = -(targetObject.velX >> 4);
				targetObject = null;
			}
			updateGrabbed();
			return;

		case 109:
			if (forwardPressed && !targetObject.isAgainstWall())
			{
				setSubType(107);
				targetObject.setSubType(7);
				super.ticks = 0;
			} else
			if (backPressed && Unit.player.checkPath())
			{
				setSubType(110);
				targetObject.setSubType(7);
			} else
			if (attackPressed || upPressed)
			{
				// Letting go is refused when the player presses toward neighbour tile 5 and that
				// tile is not passable. Otherwise the player stands, or jumps when up is pressed.
				byte tile = Unit.tileNeighbors[5];
				boolean pressed;
				if (!(pressed = GameCanvas.isPressed(hasFlagBit(1) ? 128 : 32)))
				{
					pressed = upPressed && hasFlagBit(1) ? rightPressed : leftPressed;
				}
				if ((attackPressed || pressed) && !GameCanvas.isPassable(tile))
				{
					return;
				}
				super.ticks = 0;
				setSubType(upPressed ? 6 : 0);
				targetObject.setSubType(0);
				targetObject = null;
			}
			updateGrabbed();
			return;

		case 110:
			targetObject.velX = hasFlagBit(1) ? 1024 : -1024;
			if (!backPressed || !Unit.player.checkPath())
			{
				setSubType(109);
				targetObject.setSubType(0);
			}
			if (touchesGate())
			{
				setSubType(0);
				targetObject.setSubType(0);
				targetObject.velX = 0;
				targetObject = null;
			}
			updateGrabbed();
			return;

		case 119:
			if (hasFlagBit(16))
			{
				setSubType(0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * False when any type-32 unit without flag 4096 has its position inside the player's bounds.
	 */
	private boolean checkPath()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return false;
		}
		updateBounds();
		for (int idx = 0; idx < Unit.activeCount; idx++)
		{
			Unit other;
			if ((other = Unit.activeUnits[idx]).type == 32 && !other.hasFlagBit(4096) && Unit.containsPoint(bounds, other.updatePitProbe, other.computeFlags))
			{
				return false;
			}
		}
		return true;
	}

	private void updateGrabbed()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		if (targetObject == null)
		{
			return;
		}
		resolveCollision(targetObject);
	}

	/**
	 * Acts only when the target is Unit.trackedUnit. The target gets accelX = -(velX >> 4), and
	 * when that rounds to 0 (velX from 1 to 15) it gets -velX instead so it still stops.
	 */
	private static void dropCarried()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (targetObject != null && targetObject == Unit.trackedUnit)
		{
			targetObject.accelX = -(targetObject.velX >> 4);
			if (targetObject.velX != 0 && targetObject.accelX == 0)
			{
				targetObject.accelX = -targetObject.velX;
			}
			targetObject = null;
		}
	}

	/**
	 * Tests both pair units of the ride slot, and returns false when there is no slot.
	 */
	private boolean touchesGate()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return false;
		}
		if (rideSlot < 0)
		{
			return false;
		}
		Unit slot;
		if ((slot = GameCanvas.pairUnits[rideSlot][0]) != null)
		{
			slot.updateHitBox();
			if (Unit.boxesOverlap(slot.hitBox, bounds))
			{
				return true;
			}
		}
		Unit slot2;
		if ((slot2 = GameCanvas.pairUnits[rideSlot][1]) != null)
		{
			slot2.updateHitBox();
			if (Unit.boxesOverlap(slot2.hitBox, bounds))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * State 141 waits for attack to move to 142, which runs updateCharge. In 143 the unit at
	 * effectIndex expects left when its subType is 8 and right otherwise, and the expected key
	 * sets flag 256 on the target. 144 ends in 145, which adds 5 damage on every frame spent on
	 * floor or a platform.
	 */
	private void handleHold()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (subType)
		{
		case 141:
			if (attackPressed)
			{
				setSubType(142);
				targetObject.setSubType(13);
				return;
			}
			break;

		case 142:
			if (hasFlagBit(16))
			{
				setSubType(141);
			}
			updateCharge();
			return;

		case 143:
			{
				boolean released;
				if (effectIndex >= 0 && (released = Unit.units[effectIndex].subType == 8 ? leftPressed : rightPressed))
				{
					targetObject.setFlag(256, true);
					Unit.units[effectIndex].release();
					effectIndex = -1;
					return;
				}
				break;
			}

		case 144:
			if (hasFlagBit(16))
			{
				setSubType(145);
				accelY = 1792;
				return;
			}
			break;

		case 145:
			if (!onFloor && blockingObject == null)
			{
				break;
			}
			addSpeed(5, false);
			break;

		default:
			break;
		}
	}

	/**
	 * Each strike opens an 80-frame window. Attack within the window strikes again while
	 * comboCount lasts, and then state 105 follows. When the window expires, both units return to
	 * 0.
	 */
	private void handleBounce()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		super.ticks--;
		switch (subType)
		{
		case 102:
			if (hasFlagBit(16))
			{
				setSubType(103);
				super.ticks = 80;
				return;
			}
			break;

		case 103:
			if (attackPressed && super.ticks >= 0)
			{
				if (comboCount > 0)
				{
					setSubType(104);
					comboCount--;
				} else
				{
					setSubType(105);
					shakeFrames = 8;
				}
			}
			if (super.ticks < 0)
			{
				setSubType(0);
				targetObject.setSubType(0);
				return;
			}
			break;

		case 104:
			if (hasFlagBit(16))
			{
				setSubType(103);
				super.ticks = 80;
				return;
			}
			break;

		case 105:
			if (hasFlagBit(16))
			{
				setSubType(0);
				super.ticks = -1;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets targetObject to the first type-2 unit that overlaps the player, or clears it when none
	 * does.
	 */
	private boolean findOverlappingEnemy()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return false;
		}
		for (int idx = 0; idx < Unit.targetCount; idx++)
		{
			Unit other;
			if ((other = Unit.targetUnits[idx]).type == 2 && Unit.boxesOverlap(other.bounds, bounds))
			{
				targetObject = other;
				return true;
			}
		}
		targetObject = null;
		return false;
	}

	/**
	 * Returns the damage the player deals to other this frame, and flag 2048 on other records
	 * whether the player is to its left. With the player's own hitbox active: the listed states
	 * deal nothing to a living unit unless riding and otherwise deal range << 2, which is 40 with
	 * the range of 10; 29 deals range << 2, 60 and 61 deal 70, 105 deals the target's timer, and
	 * any other state deals range.
	 */
	public final int damageTo(Unit other)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return 0;
		}
		other.setFlag(2048, updatePitProbe - other.updatePitProbe < 0);
		if (hasFlagBit(0x10000) && Unit.boxesOverlap(other.bounds, sweptBox))
		{
			switch (subType)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 47:
				{
					boolean targetable;
					if ((targetable = other.isAlive()) && rideTarget == null)
					{
						return 0;
					}
					break;
				}

			case 29:
				break;

			case 60:
			case 61:
				return 70;

			case 105:
				return targetObject.timer;

			default:
				return super.range;
			}
			return super.range << 2;
		}
		// Without a hit from the player's own box, the partner's hitbox and then the ride's can
		// deal damage instead.
		if (partner != null && partner != other && partner.hasFlagBit(0x10000) && Unit.boxesOverlap(other.bounds, partner.sweptBox))
		{
			return partner.range;
		}
		if (rideTarget != null && rideTarget != other && rideTarget.hasFlagBit(0x10000) && Unit.boxesOverlap(other.bounds, rideTarget.sweptBox))
		{
			return super.range;
		}
		return 0;
	}

	/**
	 * Returns 6 and enters 127 when strike 23, 24 or 25 meets a unit with animation 6 that faces
	 * the same way, at the same height within 5 pixels, less than 30 pixels from the leading edge.
	 * It returns 0 otherwise, when randomRange(0, 100) is below 30, and always while on a mount.
	 */
	public final int checkCounter(Unit other)
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return 0;
		}
		if (mount != null)
		{
			return 0;
		}
		if (subType != 23 && subType != 24 && subType != 25)
		{
			return 0;
		}
		if (!Unit.boxesOverlap(other.bounds, sweptBox))
		{
			return 0;
		}
		if (other.hasFlagBit(1) != hasFlagBit(1))
		{
			return 0;
		}
		int otherY = other.computeFlags;
		if (Math.abs(computeFlags - otherY) > 5)
		{
			return 0;
		}
		int gap;
		if (hasFlagBit(1))
		{
			gap = bounds[0] - other.bounds[2];
		} else
		{
			gap = other.bounds[0] - bounds[2];
		}
		if (gap < 30 && gap > -30)
		{
			if (GameCanvas.randomRange(0, 100) < 30)
			{
				return 0;
			}
			if (other.hasAnimation(6))
			{
				setSubType(127);
				return 6;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Applies this frame's damage and picks the hurt state.
	 */
	private void tickDamage()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		boolean damaged = false;
		// Damage is ignored in the listed states and during invulnerability.
		if (subType != 36 && subType != 135 && subType != 63 && subType != 134 && subType != 127 && subType != 129 && subType != 131 && subType != 130 && subType != 132
				&& subType != 133 && subType != 7 && subType != 30 && subType != 123 && subType != 46 && invulnTimer <= 0)
		{
			// Past the fatal fall distance the method returns before clearDamage runs.
			if (fallDistance > 98304)
			{
				return;
			}
			int damage;
			// A hit resets the camera offsets and gives back energyWhenHurt, 5 by default, capped
			// at maxEnergy.
			if ((damage = getValue()) > 0)
			{
				cameraOffsetX = 0;
				cameraOffsetY = 0;
				timer -= damage;
				damaged = true;
				energy += energyWhenHurt;
				if (energy > maxEnergy)
				{
					energy = maxEnergy;
				}
			}
			// Deadly tiles hurt every frame. Other damaging tiles hurt once every 21 frames,
			// because hazardTimer restarts at 20 and fires below 0.
			if (Unit.tileDamage > 0)
			{
				if (Unit.onDeadlyTile)
				{
					timer -= Unit.tileDamage;
					damaged = true;
				} else
				if (--hazardTimer < 0)
				{
					hazardTimer = 20;
					timer -= Unit.tileDamage;
					damaged = true;
				}
			}
		}
		clearDamage();
		if (damaged)
		{
			int hurtState;
			// A survivor gets 15 frames of immunity. Its hurt state is 42 when riding in liquid,
			// and 37 when on the floor and hit by an active type-44 hitbox among the contacts. In
			// every other case it is 36. A dead player gets 134 in the air and 135 otherwise.
			if (hasHealth())
			{
				invulnTimer = 15;
				if (rideTarget != null && rideTarget.inLiquid)
				{
					hurtState = 42;
				} else
				if (obj_left == null && obj_right == null)
				{
					hurtState = 36;
				} else
				{
					Unit source = obj_left != null ? obj_left : obj_right;
					if (onFloor && source.type == 44 && source.hasFlagBit(0x10000) && Unit.boxesOverlap(bounds, source.sweptBox))
					{
						hurtState = 37;
					} else
					{
						hurtState = 36;
					}
				}
			} else
			if (!onFloor && rideTarget == null)
			{
				hurtState = 134;
			} else
			{
				hurtState = 135;
			}
			// A hit in state 128 ends the use of the mount: the mount's new state depends on its
			// type, and the effect is released.
			if (subType == 128 && mount != null)
			{
				if (mount.type == 2)
				{
					mount.setSubType(7);
				} else
				if (mount.type == 19)
				{
					mount.setSubType(6);
				} else
				if (mount.type == 44)
				{
					mount.setSubType(mount.timer > 0 ? 0 : 5);
				}
				mount = null;
				if (effectIndex != -1)
				{
					Unit.units[effectIndex].release();
					effectIndex = -1;
				}
			}
			// A type-25 target changes the hurt state to 62 or 63. A type-29 target in state 78
			// suppresses it with -1 unless the hit is fatal. A type-24 target is dropped and
			// reset.
			if (targetObject != null)
			{
				if (targetObject.type == 25)
				{
					if (hasHealth())
					{
						hurtState = 62;
					} else
					{
						hurtState = 63;
					}
					targetObject.setSubType(3);
				} else
				if (targetObject.type == 29 && subType == 78)
				{
					if (hasHealth())
					{
						hurtState = -1;
					} else
					{
						hurtState = 135;
					}
				} else
				if (targetObject.type == 24)
				{
					targetObject.setSubType(targetObject.actionParams[4]);
					targetObject.updateBounds();
					targetObject.setTileWindow(false);
					targetObject.charge = 0;
					targetObject = null;
					carrying = false;
				}
			}
			if (hurtState > 0)
			{
				dropCarried();
				setSubType(hurtState);
				// Knockback of 768 away from the contact that caused state 37.
				if (subType == 37)
				{
					velX = (obj_left != null ? obj_left : obj_right).centerX > centerX ? -768 : 768;
					return;
				}
				if (subType == 134)
				{
					accelY = 1792;
				}
			}
		}
	}

	/**
	 * Index 0 uses linkedIndex, and any other index uses the tail of the queue starting at
	 * nextIndex. With no unit the player's own centerX is returned.
	 */
	public final int getTargetX(int index)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return 0;
		}
		int slot;
		if ((slot = index == 0 ? super.linkedIndex : Unit.findQueueTail(nextIndex)) == -1)
		{
			return centerX;
		}
		return Unit.units[slot].centerX;
	}

	public final short[] getTargetBounds(int index)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return null;
		}
		int slot;
		if ((slot = index == 0 ? super.linkedIndex : Unit.findQueueTail(nextIndex)) == -1)
		{
			return bounds;
		}
		return Unit.units[slot].bounds;
	}

	/**
	 * A null box gives false. The linked unit's bounds are tested unless useOwn is set or no unit
	 * is linked.
	 */
	public final boolean overlapsBox(short box[], boolean useOwn)
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return false;
		}
		if (box == null)
		{
			return false;
		}
		if (super.linkedIndex != -1 && !useOwn)
		{
			return Unit.boxesOverlap(box, Unit.units[super.linkedIndex].bounds);
		}
		return Unit.boxesOverlap(box, bounds);
	}

	/**
	 * Knocks the player into 35 unless Unit.player is in one of states 127 to 133.
	 */
	public final void pushBack()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (!Unit.player.isInSpecialMove())
		{
			setSubTypeAndReset(35, 35);
		}
	}

	/**
	 * Turns toward the nearest target in range. The XOR is true when the target's side and the
	 * facing disagree, such as a target on the left while facing right. Returns false only when
	 * that target is below the player, with a greater computeFlags.
	 */
	private boolean canSteerTo(int rangeX, int rangeY)
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return false;
		}
		int found;
		if ((found = findNearestTargetIndex(rangeX, rangeY)) != -1)
		{
			if (Unit.targetUnits[found].updatePitProbe < updatePitProbe ^ hasFlagBit(1))
			{
				setFlag(1, !hasFlagBit(1));
			}
			if (Unit.targetUnits[found].computeFlags > computeFlags)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * blocked is reset on every call and set only for strikes 23 to 25 that touch the nearest
	 * target in range.
	 */
	private void checkBlocked(int rangeX, int rangeY)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		blocked = false;
		int found;
		if ((subType == 23 || subType == 24 || subType == 25) && (found = findNearestTargetIndex(rangeX, rangeY)) != -1 && Unit.boxesOverlap(Unit.targetUnits[found].bounds, bounds))
		{
			blocked = true;
		}
	}

	/**
	 * Returns the index into Unit.targetUnits of the living unit with the smallest horizontal
	 * distance, strictly under rangeX and within rangeY vertically, or -1 when none qualifies. On
	 * a tie the earlier index is kept.
	 */
	private int findNearestTargetIndex(int rangeX, int rangeY)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return 0;
		}
		int best = 0;
		int bestDx = rangeX;
		boolean any = false;
		for (int idx = 0; idx < Unit.targetCount; idx++)
		{
			Unit other;
			boolean targetable;
			if (targetable = (other = Unit.targetUnits[idx]).isAlive())
			{
				int otherY = other.computeFlags;
				int dx;
				if (Math.abs(computeFlags - otherY) <= rangeY && Math.abs(dx = updatePitProbe - other.updatePitProbe) < bestDx)
				{
					best = idx;
					bestDx = Math.abs(dx);
					any = true;
				}
			}
		}
		if (any)
		{
			return best;
		}
		return -1;
	}

	/**
	 * True in every state except 10 and 48.
	 */
	public final boolean isSpinning()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return false;
		}
		switch (subType)
		{
		case 10:
		case 48:
			return false;

		default:
			return true;
		}
	}

	public static boolean isCutscene()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return false;
		}
		if (targetObject != null && targetObject.type == 25)
		{
			return true;
		}
		return false;
	}

	public final boolean isSlamming()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		if (subType != 123 && subType != 124 && subType != 122)
		{
			return false;
		}
		return true;
	}

	public final boolean isInSpecialMove()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return false;
		}
		if (subType >= 127 && subType <= 133)
		{
			return true;
		}
		return false;
	}

	public final void clearPartner(Unit other)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (partner == other)
		{
			partner = null;
		}
	}

	private boolean hasPartner()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return false;
		}
		if (partner == null)
		{
			return false;
		}
		if (!partner.isAlive())
		{
			return false;
		}
		return true;
	}

	/**
	 * Picks the type-2 unit whose checkAttack is 2, at the same height within 5 pixels, whose gap
	 * to the leading edge is between -10 and 29 and smallest, and makes it the partner.
	 */
	private boolean findPushTarget()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return false;
		}
		int best = 0;
		int bestGap = 30;
		boolean any = false;
		for (int idx = 0; idx < Unit.targetCount; idx++)
		{
			Unit other;
			if ((other = Unit.targetUnits[idx]).type == 2 && other.checkAttack == 2)
			{
				int otherY = other.computeFlags;
				if (Math.abs(computeFlags - otherY) <= 5)
				{
					int gap;
					if (hasFlagBit(1))
					{
						gap = bounds[0] - other.bounds[2];
					} else
					{
						gap = other.bounds[0] - bounds[2];
					}
					if (gap <= 30 && gap >= -10 && gap < bestGap)
					{
						best = idx;
						bestGap = gap;
						any = true;
					}
				}
			}
		}
		if (any)
		{
			partner = Unit.targetUnits[best];
			return true;
		}
		return false;
	}

	/**
	 * Refused in state 135. A fall in state 8 or 123 beyond the fatal distance kills the player
	 * instead, leaving velY at 1 with no acceleration. Otherwise the player rides in state 2.
	 */
	public final boolean tryStartRide(Unit vehicle, boolean faceLeft)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return false;
		}
		if (subType == 135)
		{
			return false;
		}
		if (subType != 8 && subType != 123 || fallDistance <= 98304)
		{
			this.rideTarget = vehicle;
			setFlag(1024, true);
			setSubTypeAndReset(2, 2);
			setFlag(1, faceLeft);
			return true;
		}
		timer = 0;
		setSubTypeAndReset(135, 135);
		velX = 0;
		velY = 1;
		accelX = 0;
		accelY = 0;
		return false;
	}

	/**
	 * A player who is thrown leaves in state 7, moving 3840 upward and 4224 in positive X.
	 */
	public final void endRide(Unit vehicle, boolean thrown)
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		if (rideTarget == vehicle)
		{
			setFlag(1024, false);
			rideTarget = null;
			accelX = 0;
			velX = 0;
			accelY = 0;
			velY = 0;
			if (thrown)
			{
				setSubTypeAndReset(7, 7);
				velY = -3840;
				velX = 4224;
			}
		}
	}

	/**
	 * Input and damage run first. States 2 and 41 swap on attack, and 42, the hurt state chosen
	 * while riding in liquid, flashes the border and then returns to 2.
	 */
	public final void updateRiding()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		readInputs();
		tickDamage();
		switch (subType)
		{
		case 2:
			if (attackPressed)
			{
				setSubTypeAndReset(41, 41);
				return;
			}
			break;

		case 41:
			if (hasFlagBit(16))
			{
				setSubTypeAndReset(2, 2);
				return;
			}
			break;

		case 42:
			GameCanvas.borderFlash = false;
			if (GameCanvas.tick % 2 == 0)
			{
				GameCanvas.borderFlash = true;
			}
			if (hasFlagBit(16))
			{
				GameCanvas.borderFlash = false;
				setSubType(2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Spawns the bubble 30 pixels ahead and 40 pixels above the top edge, or changes the subType
	 * of the existing effect.
	 */
	public final void showBubble(int bubble)
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return;
		}
		int offX = 30;
		if (hasFlagBit(1))
		{
			offX = -30;
		}
		if (effectIndex == -1)
		{
			effectIndex = Unit.spawnUnit(5, updatePitProbe + offX, bounds[1] - 40, 0, bubble);
			return;
		}
		Unit.units[effectIndex].setSubType(bubble);
	}

	public static void hideBubble()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		if (effectIndex != -1)
		{
			Unit.units[effectIndex].release();
			effectIndex = -1;
		}
	}

	/**
	 * State 113 counts down: attack moves to 114, and a timeout shows bubble 27 or 28 and allows
	 * 20 frames in 115. The expected key, left for 27 and right otherwise, returns to 113 with a
	 * new countdown of 30 to 50 frames. Running out moves to 116, which falls and clears flag
	 * 1024. From five frames after a correct answer, bubble 9 is shown.
	 */
	public final void updateCaptured()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		super.ticks--;
		readInputs();
		updateBounds();
		updateSweptBox();
		if (subType == 113)
		{
			if (prevSubType == 115 && super.ticks <= timerStart - 5)
			{
				showBubble(9);
			}
			if (super.ticks < 0)
			{
				showBubble(GameCanvas.randomRange(0, 99) > 49 ? 27 : 28);
				setTimedAction(115, -1, 3);
				super.ticks = 20;
				return;
			}
			if (attackPressed)
			{
				setTimedAction(114, -1, 3);
				hideBubble();
				return;
			}
		} else
		if (subType == 114)
		{
			if (hasFlagBit(16))
			{
				setTimedAction(113, -1, 3);
				return;
			}
		} else
		if (subType == 115)
		{
			if (super.ticks > 0)
			{
				if (effectIndex < 0)
				{
					return;
				}
				boolean matched;
				if (matched = Unit.units[effectIndex].subType == 27 ? leftPressed : rightPressed)
				{
					setTimedAction(113, -1, 3);
					hideBubble();
					super.ticks = GameCanvas.randomRange(30, 50);
					timerStart = super.ticks;
					return;
				}
			} else
			{
				setTimedAction(116, -1, 3);
				accelY = 1792;
				hideBubble();
				super.ticks = 5;
				setFlag(1024, false);
			}
		}
	}

	/**
	 * Level 0 uses 30 and 20. Later levels read savedHealth and savedEnergy at levelIndex - 1, and
	 * nonpositive values fall back to the defaults.
	 */
	public final void respawn()
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		maxHealth = 30;
		maxEnergy = 20;
		if (GameCanvas.levelIndex > 0)
		{
			maxHealth = GameCanvas.savedHealth[GameCanvas.levelIndex - 1];
			maxEnergy = GameCanvas.savedEnergy[GameCanvas.levelIndex - 1];
		}
		if (maxHealth <= 0)
		{
			maxHealth = 30;
		}
		if (maxEnergy <= 0)
		{
			maxEnergy = 20;
		}
		timer = maxHealth;
		energy = maxEnergy;
	}

	/**
	 * range 10 is the value that the damage amounts in damageTo scale from.
	 */
	private void initDefaults()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		super.range = 10;
		energyPerHit = 2;
		energyWhenHurt = 5;
	}

	/**
	 * A type-20 kill adds 5 coins, or 1 when its previous state was 10 or 11, caps coins at 999
	 * and returns before the object count. The listed enemy types count as kills, type 44 only
	 * when actionParams[1] is 3. All other kills, enemies included, increment objectCount, and
	 * some type and state pairs also count as bonuses.
	 */
	public final void onKill(Unit other)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (other.type)
		{
		case 20:
			if (other.prevSubType != 10 && other.prevSubType != 11)
			{
				coinCount += 5;
			} else
			{
				coinCount++;
			}
			coinCount = coinCount <= 999 ? coinCount : 999;
			return;

		case 29:
		case 34:
		case 35:
		case 44:
		case 51:
		case 56:
			if (other.type == 44 && other.actionParams[1] != 3)
			{
				break;
			}
			enemyKillCount++;
			break;

		default:
			break;
		}
		objectCount++;
		if (other.type == 2 && (other.subType == 22 || other.subType == 27 || other.subType == 25) || other.type == 44 && other.subType == 15
				|| other.type == 19 && (other.subType == 14 || other.subType == 18 || other.subType == 16))
		{
			bonusCount++;
		}
	}

	/**
	 * Multiplies the level's base score by difficulty: by 2 at 1, 3 at 2, and 4 at 3 or above. A
	 * base of 500 at difficulty 2 gives 1500.
	 */
	public static int getBaseScore()
	{
		if (guard17 != SplashScreen.decodeTable[17])
		{
			return 0;
		}
		int base = baseScores[GameCanvas.levelIndex];
		if (GameCanvas.difficulty >= 3)
		{
			base += base * 3;
		} else
		if (GameCanvas.difficulty >= 2)
		{
			base += base * 2;
		} else
		if (GameCanvas.difficulty >= 1)
		{
			base += base;
		}
		return base;
	}

	/**
	 * Base score plus 10 per coin, 50 per object, 150 per kill and 50 per bonus, minus 500 per
	 * death, floored at 0. Base 500 with 20 coins, 10 objects, 3 kills, 2 bonuses and 1 death
	 * gives 500 + 200 + 500 + 450 + 100 - 500 = 1250.
	 */
	public final int computeScore()
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return 0;
		}
		int total;
		if ((total = getBaseScore() + coinCount * 10 + objectCount * 50 + enemyKillCount * 150 + bonusCount * 50 - deaths * 500) >= 0)
		{
			return total;
		}
		return 0;
	}

	/**
	 * Ranks value as a whole percentage of the base score plus the level threshold, in bands below
	 * 30, 50, 70 and 90, and at 90 or above. At level 0 on difficulty 0 the mark is 500 + 2000 =
	 * 2500, so 1250 is 50 percent and returns 70.
	 */
	public static int getRank(int value)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return 0;
		}
		int rank;
		if ((rank = value * 100 / (getBaseScore() + scoreThresholds[GameCanvas.levelIndex])) < 30)
		{
			return 68;
		}
		if (rank < 50)
		{
			return 69;
		}
		if (rank < 70)
		{
			return 70;
		}
		if (rank < 90)
		{
			return 71;
		}
		return 72;
	}

	/**
	 * Refills health and energy, raises both maxima by 10 and queues that 10-point gap as pending,
	 * which starts state 46 once the player is on the ground.
	 */
	public final void collectPickup()
	{
		if (guard16 != SplashScreen.decodeTable[16])
		{
			return;
		}
		timer = maxHealth;
		energy = maxEnergy;
		maxHealth += 10;
		maxEnergy += 10;
		pendingHealth = maxHealth - timer;
		pendingEnergy = maxEnergy - energy;
		GameCanvas.energyFlash = 0;
		GameCanvas.bonusFlash = 0;
	}

	/**
	 * Mode 0 heals half of maxHealth and mode 1 heals fully, and the result is capped at
	 * maxHealth.
	 */
	public final void collectOrb(int mode)
	{
		if (guard15 != SplashScreen.decodeTable[15])
		{
			return;
		}
		switch (mode)
		{
		case 0:
			timer += maxHealth >> 1;
			break;

		case 1:
			timer = maxHealth;
			break;

		default:
			break;
		}
		if (timer > maxHealth)
		{
			timer = maxHealth;
		}
	}

	/**
	 * Mode 0 adds half of maxEnergy and mode 1 adds a full bar, and the result is capped at
	 * maxEnergy.
	 */
	public final void collectGem(int mode)
	{
		if (guard14 != SplashScreen.decodeTable[14])
		{
			return;
		}
		switch (mode)
		{
		case 0:
			energy += maxEnergy >> 1;
			break;

		case 1:
			energy += maxEnergy;
			break;

		default:
			break;
		}
		if (energy > maxEnergy)
		{
			energy = maxEnergy;
		}
	}
}
