/*
 * Holds every game object of a level in one static pool and runs each object's per-frame life.
 * loadTables and prepareUnits read the level stream, reloadUnits turns the read records into live
 * objects and adds spare slots, targetUnits picks which objects run this frame, updateAll steps
 * them, and prepareDraw with the two draw passes paints them in depth order. Per-object behaviour
 * is chosen by switching on type in updateAction, endAction, initState, activate and updateState,
 * with subType serving as both animation index and state number. Positions are kept twice, as
 * whole pixels and as 8.8 fixed point, and the collision helpers share static scratch boxes and
 * tile results that stay valid only until the next call. Every method first compares a checkSeed
 * field with the SplashScreen.decodeTable entry of the same number and returns a default at once
 * when they differ.
 */
import javax.microedition.lcdui.Graphics;

public class Unit {
	/**
	 * Count of objects read from the level stream. Slots from this index up to totalUnits are
	 * spare objects that reloadUnits creates and spawnUnit reuses.
	 */
	public static int initialCount;
	/**
	 * Set by prepareUnits to initialCount plus 15, so the pool always has 15 spare slots;
	 * unloadLevel resets it to 0.
	 */
	public static int totalUnits;
	public static Unit[] units;
	/**
	 * Raw per-object records read by readUnit and indexed by object index. applyData reads fields
	 * 0 to 7 of each record, and reloadUnits then drops the whole table, so applyData cannot run
	 * again until the level is read anew.
	 */
	public static short[][] unitData;
	/**
	 * Objects chosen by targetUnits to run this frame. Only the first activeCount entries are
	 * current; entries beyond that count are stale references from earlier frames.
	 */
	public static Unit[] activeUnits;
	public static int activeCount;
	/**
	 * Rebuilt by prepareDraw from visible active objects of depth 100 or more, at most 10 of them;
	 * any further ones are not drawn in that frame.
	 */
	public static Unit[] priorityUnits;
	public static int priorityCount;
	/**
	 * Visible active objects of depth below 100, at most 40 of them, sorted by drawLowPriorityPass
	 * before painting.
	 */
	public static Unit[] lowPriorityUnits;
	public static int lowPriorityCount;
	/**
	 * Active objects whose type has bit 1 set in unitFlags (see isAlive), at most 10. Combat and
	 * hit checks loop over this list.
	 */
	public static Unit[] targetUnits;
	public static int targetCount;
	/**
	 * Per-type tables indexed by type and filled by loadTables in the order animation index,
	 * depth, flags. An animation index of -1 makes initState leave the animation unset.
	 */
	public static byte[] unitFlags;
	public static byte[] animIndexes;
	public static byte[] depthTable;
	/**
	 * Per-type default frame boxes. setType uses one when an object has no box of its own, and
	 * applyData uses one when flag bit 32 is set; the same array is shared by every object of that
	 * type.
	 */
	public static short[][] defaultBoxes;
	public static int dataSize;
	/**
	 * The type 0 object read by prepareUnits. updateAll always steps it last, and many behaviours
	 * read and steer it directly.
	 */
	public static Player2 player;
	public static Unit focusUnit;
	/**
	 * Slot number in units. spawnUnit returns it, and follower queues and path data refer to
	 * objects by this number.
	 */
	public int index;
	public int type;
	/**
	 * Bit set read with hasFlagBit. Bit 1 mirrors the sprite and boxes, 8 makes the object
	 * drawable, 16 is set when an animation passes its last frame, 128 keeps motion across one
	 * setSubType, 4096 marks a finished object, and 131072 records that endAction already ran.
	 * Each type gives other bits its own meaning.
	 */
	public int flags;
	/**
	 * Used differently per type: a spawned marker index for type 9, a motion phase for types 46
	 * and 59, and a partner state that updateRide checks on type 56.
	 */
	public int linkedIndex;
	/**
	 * Picks the animation in the sprite and also serves as each type's state number. setSubType
	 * and setSubTypeAndReset restart the animation whenever it is changed.
	 */
	public int subType;
	/**
	 * The previous subType, recorded by setSubType. updateAttack compares it with subType to
	 * detect a change made during the frame.
	 */
	public int prevSubType;
	/**
	 * Whole-pixel world x. setPosition and setFixedPosition keep it equal to centerX shifted right
	 * by 8.
	 */
	public int updatePitProbe;
	/**
	 * Fixed-point x with 8 fraction bits, so 256 is one pixel. Velocities and path targets use the
	 * same scale.
	 */
	public int centerX;
	/**
	 * Whole-pixel world y, paired with fixedY in the same way updatePitProbe is paired with
	 * centerX.
	 */
	public int computeFlags;
	/**
	 * Fixed-point y with 8 fraction bits.
	 */
	public int fixedY;
	/**
	 * Draw order in the low-priority pass: larger values are painted first and so appear behind
	 * smaller ones. A value of 100 or more moves the object to the priority pass instead.
	 */
	public int depth;
	/**
	 * World-space box laid out as [left, top, right, bottom], built from frameBox and the position
	 * by updateHitBox. It is used for view and trigger tests.
	 */
	public short[] hitBox = new short[4];
	/**
	 * Box offsets relative to the position. This is either the shared per-type box or a private
	 * box taken from the level record.
	 */
	public short[] frameBox;
	/**
	 * Per-object parameters read from the level record. Each type gives the indices its own
	 * meaning, and -1 in a slot that holds an object index means no object.
	 */
	public short[] actionParams;
	/**
	 * Run state: 1 ready to start, 2 running (set by updateAction), 3 stopped but able to start
	 * again, 4 finished. spawnUnit treats a spare slot in state 4 as free.
	 */
	public int checkAttack;
	/**
	 * Per-frame velocity and acceleration in 8.8 fixed point. setSubType clears all four unless
	 * flag bit 128 is set.
	 */
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	/**
	 * Health for damageable types, where hasHealth tests it above zero; other types use it as a
	 * general counter.
	 */
	public int timer;
	/**
	 * Damage this object deals when its boxes overlap another object; initState resets it to 1.
	 */
	public int range;
	public int palette;
	/**
	 * Fill level for bar-driven types, kept by addCharge between 0 and the type's maximum.
	 */
	public int charge;
	/**
	 * Collision box of the current animation frame in world pixels, refreshed by updateBounds,
	 * with the same layout as hitBox.
	 */
	public short[] bounds = new short[4];
	/**
	 * Attack box of the current frame. It is allocated only for some types in prepareUnits and for
	 * spare slots, and updateSweptBox skips objects where it is null.
	 */
	public short[] sweptBox;
	/**
	 * Nine tile ids around the object last passed to updateTileNeighbors: 0 below, 1 to 3 the
	 * front top, middle and bottom, 4 to 6 the same on the other side, 7 above and 8 at the
	 * centre.
	 */
	public static byte[] tileNeighbors;
	public Sprite animation;
	/**
	 * Index of the next object in a follower chain that starts at the player, or -1 at the end of
	 * the chain. addToQueue and removeFromQueue maintain it.
	 */
	public int nextIndex;
	public int counterA;
	public int ticks;
	/**
	 * Snapshot written by saveState and read back by loadState; only entries 0 to 8 are used.
	 */
	public short[] savedState = new short[10];
	/**
	 * Path in the active cutscene group that this object follows, or -1 when it has none.
	 * targetUnits always runs objects that have a path.
	 */
	public int pathIndex = -1;
	public int pathStep = 0;
	/**
	 * Dialog line shown by drawOverlay, set from path data; -1 hides the text.
	 */
	public static int lastIndex;
	/**
	 * Damage accumulated by addSpeed since the last clearDamage.
	 */
	public int pendingDamage;
	/**
	 * Current frame and the number of calls spent on it. A negative frameTimer stops advanceFrame
	 * and makes drawSprite use one of its other draw modes.
	 */
	public int frameIndex;
	public int frameTimer;
	/**
	 * Shared four-short box reused by getBounds, setTimedAction and updateCapture. Any of these
	 * calls may overwrite it.
	 */
	public static short[] scratchBox;
	/**
	 * Results of the last updateNeighbors call, valid only until the next one.
	 */
	public static boolean hitWall;
	public static boolean hitGround;
	public static boolean noFloorBelow;
	/**
	 * From the last updateNeighbors call: the tile column just past the leading edge, the column
	 * just past the trailing edge, and the box's top and bottom rows.
	 */
	public static int tileLeft;
	public static int tileRight;
	public static int tileTop;
	public static int tileBottom;
	/**
	 * True when the side tiles chosen by updateSurface let the object move on.
	 */
	public boolean canMove;
	public static boolean allClear;
	public boolean onFloor;
	public boolean inLiquid;
	public boolean hasGround;
	/**
	 * Results of scanLedges, scanRopes, scanLinks, scanLadders and scanWalls. They are statics, so
	 * they describe whichever object ran those scans last, which in updateSurface is the player.
	 */
	public static boolean hasLedge;
	public static boolean hasLedgeSide;
	public static boolean hasEdge;
	public static boolean hasPit;
	public static boolean pitDeep;
	public static boolean leftHazard;
	public static boolean linkAhead;
	public static boolean linkBelow;
	public static boolean hasWallEdge;
	public static boolean hasGapLeft;
	public static boolean hasGapRight;
	public static boolean nearWall;
	public static boolean canClimb;
	/**
	 * Tile tests filled by checkTileFlags and checkFootTiles from the last tileNeighbors sample.
	 */
	public static boolean onTile8;
	public static boolean aheadIs7;
	public static boolean sideNotFive;
	public static boolean belowIs5;
	public static boolean lowGravity;
	public static boolean belowFlag;
	public static boolean onDeadlyTile;
	public static boolean footClear;
	public static int tileDamage;
	/**
	 * Target coordinates computed by the scan methods; the comment on each scan gives its formula.
	 */
	public static int ledgeY;
	public static int ledgeX;
	public static int pitX;
	public static int pitY;
	public static int linkX;
	public static int ceilingY;
	/**
	 * Path slot passed to GameCanvas.clampToPath while the object is in liquid.
	 */
	public int rideSlot;
	/**
	 * Grip types: the current fixed-point point through which the target object is dragged, and
	 * that target's index.
	 */
	public int targetX;
	public int targetY;
	public int targetUnit;
	/**
	 * Type 4 objects follow the object at this index, placed 86 pixels above it; -1 when not
	 * attached.
	 */
	public int attachIndex;
	/**
	 * Type 10 state: the object being commanded, the number of commands left, and that object's
	 * position captured at init.
	 */
	public Unit followTarget;
	public int followCount;
	public int clearTargets;
	public int followY;
	/**
	 * Tile id saved from the middle of the tile window before updateTileWindow overwrites it;
	 * written back when the window is restored.
	 */
	public byte edgeFlag = 0;
	/**
	 * Used differently per type: the launch mode for type 18, the angular speed for type 59
	 * swings, and the start y for its lift.
	 */
	public int moveTicks;
	/**
	 * Letterbox step for cutscene objects; drawOverlay draws bars 20 pixels high for each step.
	 */
	public int attackStep;
	/**
	 * Object whose finished animation can set off a type 1 cutscene through updateCast.
	 */
	public static Unit pendingUnit;
	/**
	 * Fill level for type 22, kept in range by dropTo.
	 */
	public int chargeAmount;
	/**
	 * The type 23 object started most recently. Other behaviours test collisions against it.
	 */
	public static Unit trackedUnit;
	/**
	 * Each of these is compared at the start of every method with the SplashScreen.decodeTable
	 * entry of the same number; on a mismatch the method returns at once with false, 0 or null.
	 */
	public static int checkSeed0 = 42338;
	public static int checkSeed1 = 22291;
	public static int checkSeed2 = 41267;
	public static int checkSeed3 = 5792;
	public static int checkSeed4 = 53496;
	public static int checkSeed5 = 17820;
	public static int checkSeed6 = 25055;
	public static int checkSeed7 = 35292;

	static {
		// Allocated once here, so every object shares the same neighbour array and scratch box.
		tileNeighbors = new byte[9];
		scratchBox = new short[4];
	}

	/**
	 * Reads the object section of the level stream: a count, one short that is skipped, then for
	 * each object a type short and its record, and finally a closing short. loadTables must run
	 * first because depthTable is read here. The type picks the class: 0 becomes the Player2
	 * stored in player, one listed set becomes BattleActor, and only the first three groups get a
	 * sweptBox. Fifteen extra slots are reserved but stay null until reloadUnits fills them.
	 */
	public static void prepareUnits() throws Exception {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		initialCount = GameCanvas.readShort();
		totalUnits = initialCount + 15;
		GameCanvas.readShort();
		unitData = new short[totalUnits][];
		units = new Unit[totalUnits];
		// Fixed capacities per frame: 50 active objects, 10 targets, 10 priority draws and 40
		// low-priority draws.
		activeUnits = new Unit[50];
		targetUnits = new Unit[10];
		priorityUnits = new Unit[10];
		lowPriorityUnits = new Unit[40];
		for (int i = 0; i < initialCount; ++i) {
			final short type = GameCanvas.readShort();
			Unit unit;
			switch (type) {
			case 0: {
				// Each type 0 record replaces player, so with several such records the last one
				// wins.
				unit = player = new Player2();
				unit.sweptBox = new short[4];
				break;
			}
			case 2:
			case 3:
			case 19:
			case 29:
			case 34:
			case 35:
			case 44:
			case 51:
			case 56: {
				unit = new BattleActor();
				unit.sweptBox = new short[4];
				break;
			}
			case 7:
			case 23:
			case 43:
			case 45:
			case 46:
			case 49:
			case 55:
			case 59: {
				unit = new Unit();
				unit.sweptBox = new short[4];
				break;
			}
			default: {
				unit = new Unit();
				break;
			}
			}
			units[i] = unit;
			unit.index = i;
			unit.type = type;
			// readUnit stores into unitData by index, so the index must be set before this call.
			unit.readUnit();
			unit.depth = depthTable[unit.type];
		}
		GameCanvas.readShort();
	}

	/**
	 * Drops every reference the level holds so that collectGarbage can reclaim the level. player
	 * must still be set here, because its rideTarget is cleared before player itself is nulled.
	 * clearActive only resets the counts, so the static Player2 references are cleared one by one.
	 */
	public static void unloadLevel() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		defaultBoxes = null;
		for (int i = 0; i < totalUnits; ++i) {
			if (units != null) {
				units[i] = null;
			}
		}
		units = null;
		if (activeUnits != null) {
			for (int i = 0; i < activeUnits.length; ++i) {
				activeUnits[i] = null;
			}
		}
		if (targetUnits != null) {
			for (int i = 0; i < targetUnits.length; ++i) {
				targetUnits[i] = null;
			}
		}
		activeUnits = null;
		targetUnits = null;
		if (priorityUnits != null) {
			for (int i = 0; i < priorityUnits.length; ++i) {
				priorityUnits[i] = null;
			}
		}
		if (lowPriorityUnits != null) {
			for (int i = 0; i < lowPriorityUnits.length; ++i) {
				lowPriorityUnits[i] = null;
			}
		}
		priorityUnits = null;
		lowPriorityUnits = null;
		player.rideTarget = null;
		player = null;
		focusUnit = null;
		totalUnits = 0;
		initialCount = 0;
		clearActive();
		Player2.targetObject = null;
		Player2.blockingObject = null;
		Player2.obj_hit = null;
		Player2.obj_left = null;
		Player2.obj_right = null;
		trackedUnit = null;
		GameCanvas.collectGarbage();
	}

	/**
	 * Rebuilds the active and target lists each frame. Slots are scanned from the last index down,
	 * so spare objects come first in activeUnits. An object runs when it is not finished, passes
	 * the visibility test (flag bit 4 or 64, or bit 2 clear and hitBox in view) and updateAction
	 * agrees. An object that fails the visibility test gets endAction only once, because endAction
	 * sets bit 131072 and only updateAction clears it again on restart.
	 */
	public static void targetUnits() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		clearActive();
		final boolean b = GameCanvas.activeUnit != null;
		// While a cutscene object is set, objects on a path always run; other objects run only if
		// they were loaded from the level or the cutscene's subType is 7.
		if (b) {
			for (int i = totalUnits - 1; i >= 0; --i) {
				final Unit unit = units[i];
				if (unit.pathIndex != -1) {
					registerActive(unit);
				} else if (unit.checkAttack != 4 && (unit.hasFlagBit(68) || (!unit.hasFlagBit(2) && unit.isInView()))) {
					if ((i < initialCount || GameCanvas.activeUnit.subType == 7) && unit.updateAction()) {
						registerActive(unit);
					}
				} else if (!unit.hasFlagBit(131072)) {
					unit.endAction(false);
				}
			}
		} else {
			for (int i = totalUnits - 1; i >= 0; --i) {
				final Unit unit = units[i];
				if (unit.checkAttack != 4 && (unit.hasFlagBit(68) || (!unit.hasFlagBit(2) && unit.isInView()))) {
					if (unit.updateAction()) {
						registerActive(unit);
					}
				} else if (!unit.hasFlagBit(131072)) {
					unit.endAction(false);
				}
			}
		}
	}

	/**
	 * Reads a count byte and then three per-type tables of that length. The read order (animation,
	 * depth, flags) must match the stream, and this must run before prepareUnits, which reads
	 * depthTable.
	 */
	public static void loadTables() throws Exception {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		dataSize = GameCanvas.readByte();
		animIndexes = new byte[dataSize];
		depthTable = new byte[dataSize];
		unitFlags = new byte[dataSize];
		GameCanvas.readFully(animIndexes);
		GameCanvas.readFully(depthTable);
		GameCanvas.readFully(unitFlags);
	}

	/**
	 * Tests bits of the type's flag byte. Masking n2 with 0xFFFFFFFF leaves an int unchanged.
	 * Example: a flag byte of 5 gives true for masks 1 and 4 and false for mask 2.
	 */
	public static boolean hasFlag(final int n, final int n2) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		return (Unit.unitFlags[n] & (n2 & 0xFFFFFFFF)) != 0x0;
	}

	/**
	 * Steps every active object except the player, then the player. The player therefore moves
	 * after the objects that push or carry it, and it runs even when it is not in activeUnits.
	 * player must be set.
	 */
	public static void updateAll(final boolean b, final boolean b2) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		for (int i = 0; i < activeCount; ++i) {
			final Unit unit;
			if ((unit = activeUnits[i]) != player) {
				unit.update(b, b2);
			}
		}
		player.update(b, b2);
	}

	/**
	 * With b set, objects on a path follow it and the others either run their behaviour (b2 set)
	 * or only animate. With b clear, every object runs its behaviour and paths are ignored.
	 */
	public final void update(final boolean b, final boolean b2) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (b) {
			if (this.pathIndex != -1) {
				this.followPath();
			} else if (b2) {
				this.updateState();
			} else {
				this.advanceFrame(true);
			}
		} else {
			this.updateState();
		}
	}

	/**
	 * Splits the visible, animated active objects by depth into the two draw lists. Objects that
	 * do not fit in a full list are silently left out this frame.
	 */
	public static void prepareDraw() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		Unit.priorityCount = 0;
		Unit.lowPriorityCount = 0;
		for (int i = 0; i < Unit.activeCount; ++i) {
			final Unit unit;
			if ((unit = Unit.activeUnits[i]).hasFlagBit(8) && unit.animation != null) {
				if (unit.depth >= 100) {
					if (Unit.priorityCount < 10) {
						Unit.priorityUnits[Unit.priorityCount++] = unit;
					}
				} else if (Unit.lowPriorityCount < 40) {
					Unit.lowPriorityUnits[Unit.lowPriorityCount++] = unit;
				}
			}
		}
	}

	/**
	 * Draws the priority objects. Type 42 in subType 3 is painted relative to the screen at hudY
	 * instead of the camera. Every other object first has its whole-pixel position shifted by the
	 * camera movement since the last frame, less the parallax movement on x; for example, a camera
	 * move of 4 and a parallax move of 1 give a 3-pixel shift. Only updatePitProbe and
	 * computeFlags change, so a later setFixedPosition discards the shift, and a second call in
	 * the same frame shifts twice.
	 */
	public static void drawPriorityPass(final Graphics graphics, final int n, final int n2) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		if (Unit.priorityCount <= 0) {
			return;
		}
		for (int i = 0; i < Unit.priorityCount; ++i) {
			if (Unit.priorityUnits[i].type == 42 && Unit.priorityUnits[i].subType == 3) {
				Unit.priorityUnits[i].draw(graphics, 0, GameCanvas.hudY);
			} else {
				final int n3 = GameCanvas.parallaxX - GameCanvas.prevParallaxX;
				final int n4 = GameCanvas.cameraX - GameCanvas.prevCameraX;
				Unit.priorityUnits[i].updatePitProbe += n4 - n3;
				Unit.priorityUnits[i].computeFlags += GameCanvas.cameraY - GameCanvas.prevCameraY;
				Unit.priorityUnits[i].draw(graphics, n, n2);
			}
		}
	}

	/**
	 * Sorts the low-priority list by descending depth and paints it in that order, so deeper
	 * objects end up underneath.
	 */
	public static void drawLowPriorityPass(final Graphics graphics, final int n, final int n2) {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		if (Unit.lowPriorityCount <= 0) {
			return;
		}
		sortByDepth(Unit.lowPriorityUnits, 0, Unit.lowPriorityCount - 1);
		for (int i = 0; i < Unit.lowPriorityCount; ++i) {
			Unit.lowPriorityUnits[i].draw(graphics, n, n2);
		}
	}

	/**
	 * In-place quicksort over the inclusive range n to n2, ordered by descending depth around the
	 * middle element. Objects of equal depth are never swapped, so their final order is not fixed.
	 * Example: depths 10, 50, 30 become 50, 30, 10.
	 */
	private static void sortByDepth(final Unit[] array, final int n, final int n2) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		int i = n;
		int j = n2;
		final int depth = array[n + n2 >> 1].depth;
		do {
			// The i < n2 and j > n guards keep both scans inside the range when every depth equals
			// the pivot.
			while (array[i].depth > depth && i < n2) {
				++i;
			}
			while (array[j].depth < depth && j > n) {
				--j;
			}
			if (i <= j) {
				if (array[i].depth != array[j].depth) {
					final Unit unit = array[i];
					array[i] = array[j];
					array[j] = unit;
				}
				++i;
				--j;
			}
		} while (i <= j);
		if (n < j) {
			sortByDepth(array, n, j);
		}
		if (n2 > i) {
			sortByDepth(array, i, n2);
		}
	}

	/**
	 * Turns records into live objects. applyData must run for every loaded object before unitData
	 * is released. Spare slots are then built as type 18 objects with a sweptBox; initState on
	 * type 18 calls updateDone, which leaves them in state 4 and so free for spawnUnit. Loaded
	 * objects are initialised last, after the spares exist. defaultBoxes must already be loaded,
	 * because setType reads it for the spares.
	 */
	public static void reloadUnits() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		for (int i = 0; i < initialCount; ++i) {
			units[i].applyData();
		}
		unitData = null;
		GameCanvas.collectGarbage();
		for (int j = initialCount; j < totalUnits; ++j) {
			units[j] = new Unit();
			units[j].index = j;
			units[j].setType(18);
			units[j].initState(false);
			units[j].sweptBox = new short[4];
		}
		for (int k = 0; k < initialCount; ++k) {
			units[k].initState(false);
		}
	}

	/**
	 * Counts only objects in this frame's target list, so objects of the type that are inactive or
	 * not alive are not counted.
	 */
	public static int countType(final int n) {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return 0;
		}
		int n2 = 0;
		for (int i = 0; i < targetCount; ++i) {
			if (targetUnits[i].type == n) {
				++n2;
			}
		}
		return n2;
	}

	/**
	 * Appends the object to activeUnits, and also to targetUnits when its type is alive; neither
	 * count is checked against the array size.
	 */
	public static void registerActive(final Unit unit) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		activeUnits[activeCount++] = unit;
		if (unit.isAlive()) {
			targetUnits[targetCount++] = unit;
		}
	}

	/**
	 * Resets the counts only. Stale references stay in the arrays until they are overwritten.
	 */
	public static void clearActive() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		activeCount = 0;
		targetCount = 0;
	}

	/**
	 * Gives the i-th listed object path i of the active group, starting at step 0 in state 1; b is
	 * the number of entries used. Setting lastIndex to -1 hides dialog text until a path step sets
	 * a line.
	 */
	public static void activateGroup(final short[] array, final byte b) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		for (int i = 0; i < b; ++i) {
			units[array[i]].setPath(i);
		}
		Unit.lastIndex = -1;
	}

	public static void deactivateGroup(final short[] array, final byte b) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		for (int i = 0; i < b; ++i) {
			units[array[i]].clearPath();
		}
	}

	/**
	 * Frees every spare slot by setting its state to 4, making all of them available to spawnUnit.
	 */
	public static void releaseSpawned() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		for (int i = Unit.initialCount; i < Unit.totalUnits; ++i) {
			Unit.units[i].release();
		}
	}

	/**
	 * True when unit lies on the side this object faces; with flag bit 1 clear that side is the
	 * right. Example: at x 100 looking at x 150, 100 - 150 < 0 is true, and XOR with a clear bit 1
	 * keeps it true.
	 */
	public final boolean isFacing(final Unit unit) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return false;
		}
		return this.updatePitProbe - unit.updatePitProbe < 0 ^ this.hasFlagBit(1);
	}

	/**
	 * Sets bit 1 when this object is right of unit, which makes isFacing true for unit. Equal x
	 * leaves bit 1 clear.
	 */
	public final void faceTarget(final Unit unit) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.setFlag(1, this.updatePitProbe > unit.updatePitProbe);
	}

	/**
	 * Returns the closest other active object of type n within distance n2, or null when none
	 * qualifies. The distance comes from approxHypot on the fixed-point centres, so n2 is compared
	 * in those units. Each match lowers the limit to its own distance, and because the test is <=,
	 * a later object at an equal distance replaces an earlier one.
	 */
	public final Unit findNearby(final int n, int n2) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return null;
		}
		if (activeCount <= 0) {
			return null;
		}
		Unit nearest = null;
		for (int i = 0; i < activeCount; ++i) {
			final Unit unit;
			final int approxHypot;
			if ((unit = activeUnits[i]).type == n && unit != this
					&& (approxHypot = GameCanvas.approxHypot(this.centerX - unit.centerX, this.fixedY - unit.fixedY)) <= n2) {
				n2 = approxHypot;
				nearest = unit;
			}
		}
		return nearest;
	}

	/**
	 * Reads one object's record: two byte counts, then that many shorts into unitData and into
	 * actionParams. For types 34, 59 and 46, the record's subType and position (fields 1 to 3, as
	 * applyData reads them) are copied into actionParams; startFall and startRecovery read them
	 * back when restoring state. actionParams must be long enough for these writes.
	 */
	public final void readUnit() throws Exception {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final byte byte1 = GameCanvas.readByte();
		final byte byte2 = GameCanvas.readByte();
		unitData[this.index] = new short[byte1];
		for (int i = 0; i < byte1; ++i) {
			unitData[this.index][i] = GameCanvas.readShort();
		}
		this.actionParams = new short[byte2];
		for (int j = 0; j < byte2; ++j) {
			this.actionParams[j] = GameCanvas.readShort();
		}
		if (this.type == 34) {
			this.actionParams[3] = unitData[this.index][2];
			this.actionParams[4] = unitData[this.index][3];
		}
		if (this.type == 59) {
			this.actionParams[3] = unitData[this.index][2];
			this.actionParams[4] = unitData[this.index][3];
			this.actionParams[5] = unitData[this.index][1];
		}
		if (this.type == 46) {
			this.actionParams[2] = unitData[this.index][2];
			this.actionParams[3] = unitData[this.index][3];
			this.actionParams[4] = unitData[this.index][1];
		}
	}

	/**
	 * Prepares a slot for a new type. flags become only bit 8, animation and depth follow the type
	 * tables, timer becomes 1 and ticks 0. An existing frameBox is kept, so a reused spare keeps
	 * the box it got as type 18. hitBox is rebuilt at the end.
	 */
	public final void setType(final int type) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.flags = 0;
		this.setFlag(8, true);
		this.type = type;
		this.animation = GameCanvas.sprites[Unit.animIndexes[this.type]];
		this.palette = 0;
		this.depth = depthTable[this.type];
		this.ticks = 0;
		this.timer = 1;
		if (this.frameBox == null) {
			this.frameBox = defaultBoxes[this.type];
		}
		this.updateHitBox();
	}

	/**
	 * Refreshes hitBox from the current position first, so the view test never uses a stale box.
	 */
	public final boolean isInView() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return false;
		}
		this.updateHitBox();
		return boxesOverlap(GameCanvas.viewRect, this.hitBox);
	}

	/**
	 * Decides whether the object runs this frame and performs its type's start step. A finished
	 * object (state 4) never runs, a running one (state 2) always does, and only states 1 and 3
	 * reach the start step; any other state returns false. On success the state becomes 2 and bit
	 * 131072 is cleared, so endAction fires again when the object later drops out.
	 */
	public final boolean updateAction() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return false;
		}
		boolean b = true;
		if (this.checkAttack == 4) {
			return false;
		}
		if (this.checkAttack == 2) {
			return true;
		}
		if (this.checkAttack != 1 && this.checkAttack != 3) {
			return false;
		}
		// Types that set bit 64 stay in activeUnits even off-screen, because of the test in
		// targetUnits.
		switch (this.type) {
		case 1:
		case 3:
		case 8:
		case 10:
		case 12:
		case 15:
		case 22:
		case 52:
		case 57: {
			this.setFlag(64, true);
			break;
		}
		// Type 2 in subType 7 or 14 finishes at once and is reported to the player as a kill
		// instead of running.
		case 2: {
			if (this.subType != 7 && this.subType != 14) {
				break;
			}
			player.clearPartner(this);
			this.checkAttack = 4;
			this.setFlag(4096, true);
			this.setFlag(64, false);
			player.onKill(this);
			b = false;
			break;
		}
		case 4:
		case 6: {
			b = this.canStart();
			break;
		}
		case 9: {
			b = this.tryCommand();
			break;
		}
		case 11: {
			b = this.checkAdjacent();
			break;
		}
		case 13: {
			b = this.tickChase();
			break;
		}
		case 14: {
			b = this.enableByType();
			break;
		}
		case 17: {
			this.applyDecay();
			this.setFlag(64, true);
			break;
		}
		// isLevelActive always returns false, so type 18 objects never start through this path;
		// launch starts them directly.
		case 18: {
			b = isLevelActive();
			break;
		}
		case 23: {
			this.updateDig();
			break;
		}
		case 29: {
			Player2.obj_hit = this;
			this.setFlag(64, true);
			if (this.actionParams[6] == 0) {
				GameCanvas.showBossBar(this, this.actionParams[4]);
			}
			break;
		}
		case 34: {
			GameCanvas.playSound(2);
			this.setFlag(64, true);
			if (this.subType == 7) {
				GameCanvas.showBossBar(this, this.actionParams[2]);
			}
			break;
		}
		case 44: {
			if (this.actionParams[1] == 3) {
				GameCanvas.showBossBar(this, this.actionParams[0]);
			}
			break;
		}
		case 50: {
			this.resetStun();
			break;
		}
		case 51: {
			if (this.actionParams[0] == 2) {
				GameCanvas.showBossBar(this, this.actionParams[4]);
			}
			this.setFlag(64, true);
			break;
		}
		case 56: {
			GameCanvas.playSound(2);
			if (this.actionParams[0] == 3) {
				GameCanvas.showBossBar(this, this.actionParams[2]);
			}
			this.setFlag(64, true);
			break;
		}
		default:
			break;
		}
		if (b) {
			this.checkAttack = 2;
			this.setFlag(131072, false);
		}
		return b;
	}

	/**
	 * Cleanup run when an object leaves the active set. It sets bit 131072 first, so targetUnits
	 * calls it only once per exit. Most cases drop static Player2 or Unit references that still
	 * point at this object.
	 */
	public final void endAction(final boolean b) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.setFlag(131072, true);
		switch (this.type) {
		case 4:
		case 6: {
			this.resetOnStop();
			break;
		}
		case 7:
		case 16: {
			this.updateDisable();
			break;
		}
		case 9: {
			this.updateRelease();
			break;
		}
		case 11: {
			this.updateStall();
			break;
		}
		case 14: {
			this.updatePick();
			break;
		}
		case 21: {
			// Spawned type 21 effects that leave the active set are freed; effects loaded from the
			// level are kept.
			if (this.checkAttack != 4 && this.index >= Unit.initialCount) {
				this.checkAttack = 4;
			}
			break;
		}
		case 23: {
			if (Player2.blockingObject == this) {
				Player2.blockingObject = null;
			}
			if (Player2.obj_hit == this) {
				Player2.obj_hit = null;
			}
			if (Unit.trackedUnit == this) {
				Unit.trackedUnit = null;
			}
			break;
		}
		case 29: {
			if (Player2.obj_hit == this) {
				Player2.obj_hit = null;
			}
			break;
		}
		case 35: {
			// If a type 35 object leaves while the player has bit 1024, the player drops into
			// action 116 with downward acceleration. Box index 3 in setTimedAction keeps the
			// player's bottom edge in place during that switch.
			if (Unit.player.hasFlagBit(1024)) {
				Unit.player.setTimedAction(116, -1, 3);
				Unit.player.accelY = 1792;
				((Unit) Unit.player).ticks = 5;
				Player2.hideBubble();
				Unit.player.setFlag(1024, false);
			}
			break;
		}
		case 40: {
			this.updateHalo();
			break;
		}
		case 44: {
			final short n = this.actionParams[1];
			// A type 44 object in mode 2 that is falling, not grounded, and has its top below the
			// view's bottom edge is killed and reported to the player.
			if (this.checkAttack != 4 && this.velY > 0 && !this.onFloor && n == 2 && this.bounds[1] > GameCanvas.viewRect[3]) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.setFlag(64, false);
				Unit.player.onKill(this);
			}
			if (Player2.mount == this) {
				Player2.mount = null;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Finishes the object when the top it would have next frame, bounds[1] plus velY in pixels,
	 * reaches the layer's pixel height. Example: top 470 with velY 2560 (10 pixels) reaches 480 on
	 * a 480-pixel layer. bounds must be current.
	 */
	public final boolean endCheck() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return false;
		}
		if (this.bounds[1] + (this.velY >> 8) >= GameCanvas.tileHeights[2]) {
			this.checkAttack = 4;
			this.setFlag(4096, true);
			this.setFlag(64, false);
			return true;
		}
		return false;
	}

	/**
	 * Per-frame behaviour chosen by type. Types without a case do nothing, and the animation-only
	 * types just loop their animation.
	 */
	public void updateState() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		switch (this.type) {
		case 1:
			this.updateCast();
			break;
		case 4:
		case 6:
			this.updateGuard();
			break;
		case 5:
		case 27:
		case 36:
		case 39:
		case 41:
		case 42:
		case 53:
		case 54:
			this.advanceFrame(true);
			break;
		case 7:
		case 16:
			this.updateAttack();
			break;
		case 8:
			this.updateWander();
			break;
		case 9:
			this.updateViewBounds();
			break;
		case 10:
			this.updateFollow();
			break;
		case 12:
			this.updateGroupAction();
			break;
		case 13:
			this.updateGrip();
			break;
		case 14:
			this.updateSwitch();
			break;
		case 15:
			this.updateSwap();
			break;
		case 17:
			this.updateGroup();
			break;
		case 18:
			this.updateRide();
			break;
		case 20:
			this.updateVisual();
			break;
		case 21:
			this.updateMelee();
			break;
		case 22:
			this.updateEnergy();
			break;
		case 23:
			this.updateWatch();
			break;
		case 24:
			this.updateSpecial();
			break;
		case 25:
			this.updateLure();
			break;
		case 26:
			this.updateHeal();
			break;
		case 28:
			this.updateShield();
			break;
		case 30:
			this.updateProjectile();
			break;
		case 31:
			this.updateProximity();
			break;
		case 33:
			this.updateSwarm();
			break;
		case 37:
			this.updateAirDash();
			break;
		case 38:
			this.updateDash();
			break;
		case 40:
			this.updateChargeUnit();
			break;
		case 43:
			this.updateLeap();
			break;
		case 45:
			this.updateCapture();
			break;
		case 46:
			this.updateWarp();
			break;
		case 47:
			this.updateGuardPosture();
			break;
		case 48:
			this.updateFollowOrder();
			break;
		case 49:
			this.updateLaunch();
			break;
		case 50:
			this.updateStun();
			break;
		case 52:
			this.updateFly();
			break;
		case 55:
			this.updateHover();
			break;
		case 57:
			this.updateBounce();
			break;
		case 58:
			this.updateSummonTimer();
			break;
		case 59:
			this.updateSwing();
			break;
		case 60:
			this.updateShot();
			break;
		case 61:
			this.updateCharges();
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the object at its world position minus the offset (n, n2). Type 59 first draws a
	 * chain of sprite 16 frames: to the linked object when actionParams[0] is set, otherwise
	 * upward, clipped so that nothing shows above a point derived from moveTicks. drawSprite
	 * resets the clip to the full screen, so that clip affects only the chain. drawEffect receives
	 * the offset rather than the screen position, because each effect adds the object's position
	 * itself.
	 */
	public void draw(final Graphics graphics, final int n, final int n2) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		if (!this.hasFlagBit(8)) {
			return;
		}
		// With cheatEnabled, objects of types 41, 27 and 4 are not drawn.
		if (GameCanvas.cheatEnabled && (this.type == 41 || this.type == 27 || this.type == 4)) {
			return;
		}
		final int n3 = this.updatePitProbe - n;
		final int n4 = 0 + this.computeFlags - n2;
		if (this.type == 59) {
			if (this.actionParams[0] != -1) {
				final Unit unit = units[this.actionParams[0]];
				drawTether(graphics, unit.updatePitProbe, unit.computeFlags, this.updatePitProbe, this.computeFlags - 34, 16, 17, 8);
			} else {
				final int n5 = this.moveTicks - this.actionParams[2] - 68 - 20;
				graphics.setClip(0, n5 - GameCanvas.cameraY, 240, 320 - n5 + GameCanvas.cameraY);
				drawTether(graphics, this.updatePitProbe, this.computeFlags - 34, this.updatePitProbe, n5 - 26, 16, 16, 26);
			}
		}
		this.drawSprite(graphics, n3, n4);
		if (this.hasFlagBit(512) && (GameCanvas.activeUnit == null || GameCanvas.activeUnit.subType == 7)) {
			this.drawEffect(graphics, n, n2 - 0);
		}
	}

	/**
	 * Resets an object for (re)use. With b false this is a fresh start: state 1, and motion, timer
	 * and palette cleared. With b true, after loadState, those restored values are kept. In both
	 * cases the counters, queue link, damage and bits 512, 1024 and 4096 are reset before the
	 * type's own setup runs. Types whose animation index is -1 keep their current animation and
	 * frame.
	 */
	public void initState(final boolean b) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.depth = depthTable[this.type];
		if (Unit.animIndexes[this.type] != -1) {
			this.animation = GameCanvas.sprites[Unit.animIndexes[this.type]];
			// Calling setSubType with the current value still restarts the frame and sets
			// prevSubType to the same value.
			this.setSubType(this.subType);
		}
		if (!b) {
			this.checkAttack = 1;
			this.velX = 0;
			this.velY = 0;
			this.accelX = 0;
			this.accelY = 0;
			this.timer = 0;
			this.palette = 0;
			if (this.type == 42) {
				// The mask 0x404 holds bits 2 and 10, so type 42 uses palette 1 on level indices 2
				// and 10.
				if ((1 << GameCanvas.levelIndex & 0x404) != 0x0) {
					this.palette = 1;
				} else {
					this.palette = 0;
				}
			}
		}
		this.ticks = -1;
		this.counterA = -1;
		this.range = 1;
		this.setFlag(1024, false);
		this.setFlag(4096, false);
		this.setFlag(512, false);
		this.nextIndex = -1;
		this.linkedIndex = 0;
		this.clearDamage();
		switch (this.type) {
		case 1:
		case 3:
		case 11:
		case 12:
			// Bit 16384 makes updateSurface skip its tile tests for these types.
			this.setFlag(16384, true);
			break;
		case 4:
		case 6:
			this.initGuard(b);
			this.setFlag(16384, true);
			break;
		case 7:
		case 16:
			this.updateLoadStep();
			this.setFlag(16384, true);
			break;
		case 8:
			this.updateTimed();
			break;
		case 9:
			this.initViewBounds();
			this.setFlag(16384, true);
			break;
		case 10:
			this.createObject();
			this.setFlag(16384, true);
			break;
		case 13:
			this.setupGrip();
			this.setFlag(16384, true);
			break;
		case 15:
			this.initSwap();
			this.setFlag(16384, true);
			break;
		case 17:
			this.initGroup();
			break;
		case 18:
			this.updateDone();
			break;
		case 20:
			this.updateRotate();
			break;
		case 21:
			// Without blood, the first three effect variants are replaced by the three after them;
			// followPath applies the same shift to subTypes set from path data.
			if (!GameCanvas.bloodEnabled && this.subType <= 2) {
				this.subType += 3;
			}
			this.setFlag(16384, true);
			break;
		case 22:
			this.setCharge();
			break;
		case 23:
			this.updateStop();
			break;
		case 24:
			this.updateBlink();
			break;
		case 25:
			this.charge = 0;
			break;
		case 26:
			this.updateLoad();
			this.setFlag(16384, true);
			break;
		case 28:
			this.charge = 0;
			this.range = 70;
			break;
		case 39:
			if (this.subType == 0) {
				this.depth = player.depth - 1;
			}
			this.setFlag(16384, true);
			break;
		case 40:
			this.updateAttackMove();
			this.setFlag(16384, true);
			break;
		case 43:
			this.setRotation();
			this.setFlag(16384, true);
			break;
		case 46:
			this.startRecovery(b);
			this.setFlag(16384, true);
			break;
		case 58:
			this.resetZ();
			this.setFlag(16384, true);
			break;
		case 59:
			this.startFall(b);
			this.setFlag(16384, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Basic reaction to a command: forgets pending damage and bit 1024. The position arguments are
	 * not used here, and the method is not final.
	 */
	public void onCommand(final int n, final int n2) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.clearDamage();
		this.setFlag(1024, false);
	}

	/**
	 * Called by other objects (links, drops, switches) to start this one. It runs the type's
	 * trigger, then updateAction, so a ready object becomes running at once.
	 */
	public final void activate() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		switch (this.type) {
		case 1:
			this.triggerCutscene();
			break;
		case 2:
		case 3:
		case 19:
			this.onCommand(this.updatePitProbe, this.computeFlags);
			break;
		case 4:
		case 6:
			this.updateLeave();
			break;
		case 7:
		case 16:
			this.updateSummon();
			break;
		case 8:
			this.updateForward();
			break;
		case 10:
			this.initState(false);
			break;
		case 13:
			this.releaseGrip();
			break;
		case 14:
			this.triggerSpecial();
			break;
		case 15:
			this.activateLinks();
			break;
		case 20:
			this.updateHold();
			break;
		case 22:
			this.updateFlee();
			break;
		case 24:
			this.updateHalt();
			break;
		case 32:
			// Type 32 in subType 5 becomes eligible for the view test by clearing bit 2; other
			// subTypes are only marked done.
			if (this.subType == 5) {
				this.setFlag(2, false);
				break;
			}
			this.setFlag(4096, true);
			break;
		case 49:
			this.updateReturn();
			break;
		case 59:
			this.updatePath();
			break;
		default:
			break;
		}
		this.updateAction();
	}

	/**
	 * Has no effect in Unit.
	 */
	public void shove(final boolean b) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
	}

	/**
	 * Claims the first spare slot in state 4 and turns it into the requested object. Returns its
	 * index, or -1 when every spare is busy. The order matters: setType resets flags to bit 8, so
	 * the requested flags are ORed in afterwards, and updateAction runs last so the start step
	 * sees the final type and subType. Example: spawnUnit(21, x, y, 1, 12) yields a mirrored type
	 * 21 object in subType 12.
	 */
	public static int spawnUnit(final int type, final int n, final int n2, final int flags, final int subType) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return 0;
		}
		int n3 = -1;
		for (int i = Unit.initialCount; i < Unit.totalUnits; ++i) {
			if (Unit.units[i].checkAttack == 4) {
				Unit.units[i].checkAttack = 1;
				n3 = Unit.units[i].index;
				break;
			}
		}
		if (n3 != -1) {
			final Unit unit = Unit.units[n3];
			unit.setPosition(n, n2);
			unit.setType(type);
			unit.setFlag(flags, true);
			unit.setSubType(subType);
			unit.updateAction();
		}
		return n3;
	}

	/**
	 * Convenience form with no extra flags that returns the object, or null when the pool is full;
	 * it does not depend on this object.
	 */
	public final Unit spawnUnit(final int n, final int n2, final int n3, final int n4) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return null;
		}
		final int spawned;
		if ((spawned = spawnUnit(n, n2, n3, 0, n4)) == -1) {
			return null;
		}
		return Unit.units[spawned];
	}

	/**
	 * True when unit's attack box is valid for its current frame (bit 65536 from updateSweptBox)
	 * and overlaps this object's bounds. Both boxes must have been refreshed this frame for the
	 * answer to be current.
	 */
	public boolean canHit(final Unit unit) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return false;
		}
		return unit.hasFlagBit(65536) && boxesOverlap(this.bounds, unit.sweptBox);
	}

	/**
	 * Always false in Unit.
	 */
	public boolean hasAnimation(final int n) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		return false;
	}

	/**
	 * Draws the per-type bars. n and n2 are the camera offset, and each helper subtracts them from
	 * the object's own position.
	 */
	public void drawEffect(final Graphics graphics, final int n, final int n2) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		switch (this.type) {
		case 15: {
			this.drawCharge(graphics, n, n2);
			break;
		}
		case 17: {
			this.drawLoad(graphics, n, n2);
			break;
		}
		case 22: {
			this.drawHealth(graphics, n, n2);
			break;
		}
		case 24: {
			this.drawTimer(graphics, n, n2);
			break;
		}
		case 25: {
			this.drawOffset(graphics, n, n2, -15, -75);
			break;
		}
		case 28: {
			this.drawOffset(graphics, n, n2, -20, -100);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * An object counts as alive when its type has bit 1 in unitFlags; only such objects enter
	 * targetUnits.
	 */
	public boolean isAlive() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		return hasFlag(this.type, 1);
	}

	/**
	 * Copies a level record into the object: field 0 the flags, 1 the subType, 2 and 3 the pixel
	 * position, and fields 4 to 7 a private frame box unless flag bit 32 asks for the shared
	 * per-type box. The flags come from a short, so a record with bit 15 set also sets every
	 * higher bit.
	 */
	public final void applyData() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.flags = unitData[this.index][0];
		this.subType = unitData[this.index][1];
		this.updatePitProbe = unitData[this.index][2];
		this.computeFlags = unitData[this.index][3];
		this.setPosition(this.updatePitProbe, this.computeFlags);
		if (this.hasFlagBit(32)) {
			this.frameBox = defaultBoxes[this.type];
			return;
		}
		this.frameBox = new short[4];
		this.frameBox[0] = unitData[this.index][4];
		this.frameBox[1] = unitData[this.index][5];
		this.frameBox[2] = unitData[this.index][6];
		this.frameBox[3] = unitData[this.index][7];
	}

	/**
	 * Snapshots the restorable state into shorts. The 32-bit flags are split into a high half and
	 * a low half, and any value outside the short range is truncated.
	 */
	public void saveState() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		this.savedState[0] = (short) this.subType;
		this.savedState[1] = (short) this.prevSubType;
		this.savedState[2] = (short) this.palette;
		this.savedState[3] = (short) (this.flags >> 16 & 0xFFFF);
		this.savedState[4] = (short) (this.flags & 0xFFFF);
		this.savedState[5] = (short) this.updatePitProbe;
		this.savedState[6] = (short) this.computeFlags;
		this.savedState[7] = (short) this.timer;
		this.savedState[8] = (short) this.checkAttack;
	}

	/**
	 * Restores a snapshot and then calls initState(true), so the per-type setup runs without
	 * clearing the restored timer and state. A running state is lowered to ready, so updateAction
	 * repeats the start step. When a checkpoint is stored, the player instead starts at that
	 * checkpoint object's position in subType 0.
	 */
	public void loadState() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.subType = this.savedState[0];
		this.prevSubType = this.savedState[1];
		this.palette = this.savedState[2];
		// The low half is masked so its sign bit does not spill into the high half.
		this.flags = ((this.savedState[3] << 16) & 0xFFFF0000 | (this.savedState[4] & 0xFFFF));
		this.updatePitProbe = this.savedState[5];
		this.computeFlags = this.savedState[6];
		this.setPosition(this.updatePitProbe, this.computeFlags);
		this.timer = this.savedState[7];
		this.checkAttack = this.savedState[8];
		if (this.checkAttack == 2) {
			this.checkAttack = 1;
		}
		if (this == player && GameCanvas.checkpointUnit[0] != -1) {
			final Unit unit = units[GameCanvas.checkpointUnit[0]];
			this.subType = 0;
			this.setPosition(unit.updatePitProbe, unit.computeFlags);
		}
		this.initState(true);
	}

	/**
	 * Bit tests on a path step's flag byte, as used by followPath for objects other than type 1:
	 * bit 1 mirrors, 2 hides, 4 ends and frees, and 8 leaves the path.
	 */
	private static final boolean hasBitTwo(final int n) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return false;
		}
		return (n & 0x2) != 0x0;
	}

	private static final boolean hasBitOne(final int n) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return false;
		}
		return (n & 0x1) != 0x0;
	}

	private static final boolean hasBitFour(final int n) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		return (n & 0x4) != 0x0;
	}

	private static final boolean hasBitEight(final int n) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return false;
		}
		return (n & 0x8) != 0x0;
	}

	/**
	 * Path steps are 8 bytes: frame number, subType, dialog line, x as a big-endian signed short,
	 * y in the same form, and a flag byte. The result is in 8.8 fixed point; for example, bytes
	 * 0x01 0x2C give 300 pixels and are returned as 76800.
	 */
	public static final int readPathX(final byte[] array, final int n) {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return 0;
		}
		return (array[n + 3] << 8 | (array[n + 3 + 1] & 0xFF)) << 8;
	}

	/**
	 * Reads the y field at offset 5 in the same way readPathX reads x.
	 */
	public static final int readPathY(final byte[] array, final int n) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return 0;
		}
		return (array[n + 5] << 8 | (array[n + 5 + 1] & 0xFF)) << 8;
	}

	/**
	 * Moves the object along its cutscene path, keyed to GameCanvas.activeFrame. When the frame
	 * equals the current step's frame, the object takes that step's subType, flags and position,
	 * and gets the per-frame velocity that reaches the next step exactly at that step's frame.
	 * Between steps it moves by that velocity until the last step's frame. Example: a step at
	 * frame 20 and x 100 followed by one at frame 30 and x 140 gives velX (35840 - 25600) / 10 =
	 * 1024, four pixels per frame.
	 */
	public final void followPath() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.advanceFrame(true);
		if (this.pathIndex != -1) {
			final int actionSet = GameCanvas.activeGroup;
			final byte[] array = GameCanvas.groupData[actionSet][this.pathIndex];
			final byte b = GameCanvas.groupDataSizes[actionSet][this.pathIndex];
			final int n = this.pathStep * 8;
			final byte b2 = array[n + 7];
			final int n2 = array[n + 0] & 0xFF;
			final int n3 = array[(b - 1) * 8 + 0] & 0xFF;
			// On the first cutscene frame, an object whose first step lies in the future gets the
			// velocity that brings it from where it stands to that step in time.
			if (GameCanvas.activeFrame == 0 && (array[0] & 0xFF) != 0x0) {
				final int n4 = array[0] & 0xFF;
				final int n5 = readPathX(array, 0);
				final int n6 = readPathY(array, 0);
				if (n4 > 0) {
					this.velX = (n5 - this.centerX) / (n4 - 0);
					this.velY = (n6 - this.fixedY) / (n4 - 0);
				}
			}
			if (this.type == 23 && Player2.blockingObject == this) {
				Player2.blockingObject = null;
			}
			if (GameCanvas.activeFrame == n2) {
				boolean hasBitOne = false;
				// Type 1 cutscene objects ignore the hide, end and leave bits. They use the flag
				// byte as timer and bit 2 to shake the screen instead.
				if (this.type != 1) {
					if (hasBitTwo(b2)) {
						this.setFlag(8, false);
					} else {
						this.setFlag(8, true);
					}
					// The end bit frees the object and runs endAction at once, skipping the rest
					// of the step.
					if (hasBitFour(b2)) {
						this.pathIndex = -1;
						this.checkAttack = 4;
						this.setFlag(64, false);
						this.endAction(false);
						return;
					}
					this.setFlag(2, false);
					if (hasBitEight(b2)) {
						this.pathIndex = -1;
						return;
					}
					hasBitOne = hasBitOne(b2);
				}
				int n7 = array[n + 1] & 0xFF;
				if (!GameCanvas.bloodEnabled && this.type == 21 && n7 <= 2) {
					n7 += 3;
				}
				this.setSubTypeAndReset(n7, n7);
				this.centerX = readPathX(array, n);
				this.fixedY = readPathY(array, n);
				// The next step is the following record unless the current step already has the
				// last frame; in that case both positions match and velocity becomes zero.
				final int n8 = (n2 < n3) ? (n + 8) : n;
				final int n9 = array[n8 + 0] & 0xFF;
				final int n10 = readPathX(array, n8);
				final int n11 = readPathY(array, n8);
				if (this.type == 1) {
					Unit.lastIndex = array[n + 2];
					this.updateCameraPosition();
					if (hasBitTwo(b2)) {
						// The shake lasts until the next step's frame, for example 12 frames for
						// steps at frames 20 and 32.
						Player2.shakeFrames = ((n9 > n2) ? (n9 - n2) : 0);
					} else {
						Player2.shakeFrames = 0;
					}
					this.timer = b2;
				}
				if (n9 > n2) {
					this.velX = (n10 - this.centerX) / (n9 - n2);
					this.velY = (n11 - this.fixedY) / (n9 - n2);
				} else {
					this.velX = 0;
					this.velY = 0;
				}
				this.setFlag(1, hasBitOne);
				this.setFixedPosition(this.centerX, this.fixedY);
				// pathStep stops at the last step, so that step is matched again only if
				// activeFrame returns to its frame.
				if (this.pathStep < b - 1) {
					++this.pathStep;
				}
			}
			if (GameCanvas.activeFrame < n3) {
				if (this.type == 1) {
					this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
					this.updateCutsceneCamera();
					return;
				}
				this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
			}
		}
	}

	public final void setPath(final int pathIndex) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.pathIndex = pathIndex;
		this.pathStep = 0;
		this.checkAttack = 1;
	}

	/**
	 * Stops path following; a type 1 cutscene object is also marked done.
	 */
	public final void clearPath() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.pathIndex = -1;
		this.pathStep = -1;
		if (this.type == 1) {
			this.setFlag(4096, true);
		}
	}

	public final boolean hasFlagBit(final int n) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return false;
		}
		return (this.flags & n) != 0x0;
	}

	public final void setFlag(final int n, final boolean b) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (b) {
			this.flags |= n;
		} else {
			this.flags &= ~n;
		}
	}

	/**
	 * Switches state and restarts its animation at frame 0. It records the previous subType and
	 * clears the finished bit 16. It zeroes velocity and acceleration unless bit 128 is set; in
	 * that case bit 128 is cleared instead, so it protects motion for a single switch. Setting
	 * frameTimer to 0 also re-enables advanceFrame if frameTimer was negative.
	 */
	public void setSubType(final int subType) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.prevSubType = this.subType;
		this.subType = subType;
		this.setFlag(16, false);
		if (!this.hasFlagBit(128)) {
			this.accelY = 0;
			this.accelX = 0;
			this.velY = 0;
			this.velX = 0;
		} else {
			this.setFlag(128, false);
		}
		this.frameIndex = 0;
		this.frameTimer = 0;
	}

	/**
	 * Has the same effect as setSubType; the second argument is not used.
	 */
	public void setSubTypeAndReset(final int subType, final int n) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.prevSubType = this.subType;
		this.subType = subType;
		this.setFlag(16, false);
		if (!this.hasFlagBit(128)) {
			this.accelY = 0;
			this.accelX = 0;
			this.velY = 0;
			this.velX = 0;
		} else {
			this.setFlag(128, false);
		}
		this.frameIndex = 0;
		this.frameTimer = 0;
	}

	/**
	 * Switches animation while keeping one box edge fixed in the world: box index n for x and n2
	 * for y, where -1 leaves that axis alone. The position moves by the old frame's box value
	 * minus the new frame's value. Example: with n2 set to 3 (bottom), an old bottom offset of 0
	 * and a new one of 10 move y up by 10, so the bottom edge stays put. If the current frame has
	 * no box, the switch happens without adjustment.
	 */
	public final void setTimedAction(final int subType, final int n, final int n2) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		if (this.animation.sampleBox(Unit.scratchBox, this.subType, (this.hasFlagBit(16) && this.frameIndex == 0) ? (this.animation.frameCount(this.subType) - 1) : this.frameIndex, this.hasFlagBit(1), 0)) {
			if (n != -1) {
				this.updatePitProbe += Unit.scratchBox[n];
			}
			if (n2 != -1) {
				this.computeFlags += Unit.scratchBox[n2];
			}
			this.setSubType(subType);
			this.animation.sampleBox(Unit.scratchBox, this.subType, (this.hasFlagBit(16) && this.frameIndex == 0) ? (this.animation.frameCount(this.subType) - 1) : this.frameIndex, this.hasFlagBit(1), 0);
			if (n != -1) {
				this.updatePitProbe -= Unit.scratchBox[n];
			}
			if (n2 != -1) {
				this.computeFlags -= Unit.scratchBox[n2];
			}
			this.setPosition(this.updatePitProbe, this.computeFlags);
			return;
		}
		this.setSubType(subType);
	}

	public final boolean hasHealth() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return false;
		}
		return this.timer > 0;
	}

	/**
	 * Draws a 29 by 8 frame with a 25-pixel track filled to n3 percent, so 60 fills 15 pixels; n4
	 * is the fill colour.
	 */
	public static void drawBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		final int n5 = n3 * 25 / 100;
		graphics.setColor(255);
		graphics.fillRect(n, n2, 29, 8);
		graphics.setColor(0);
		graphics.fillRect(n + 2, n2 + 2, 25, 4);
		graphics.setColor(n4);
		graphics.fillRect(n + 2, n2 + 2, n5, 4);
	}

	/**
	 * Thin form: a 20 by 3 frame with an 18-pixel track, where 50 percent fills 9 pixels.
	 */
	public static void drawThinBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final int n5 = n3 * 18 / 100;
		graphics.setColor(173);
		graphics.fillRect(n, n2, 20, 3);
		graphics.setColor(11316396);
		graphics.fillRect(n + 1, n2 + 1, 18, 1);
		graphics.setColor(n4);
		graphics.fillRect(n + 1, n2 + 1, n5, 1);
	}

	/**
	 * Queues n points of damage for the object's own update to consume, and sets bit 2048 from b.
	 * Callers pass the side of the hit as b.
	 */
	public void addSpeed(final int n, final boolean b) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.setFlag(2048, b);
		this.pendingDamage += n;
	}

	public int getValue() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return 0;
		}
		return this.pendingDamage;
	}

	public final void clearDamage() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.pendingDamage = 0;
	}

	/**
	 * Scans the tile column under x, from the row holding the bottom edge down to the layer's last
	 * row, for the first tile id 0. Returns the pixels from the bottom edge to that row's top, or
	 * -1 if there is none. The starting row counts, so the result can be negative: bottom 100 in
	 * row 4 with tile 0 there gives 96 - 100 = -4.
	 */
	public final int distanceToFloor() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return 0;
		}
		this.updateBounds();
		final short n = this.bounds[3];
		final int n2 = this.updatePitProbe / 24;
		final int n3 = n / 24;
		final int n4 = GameCanvas.tileHeights[2] / 24;
		for (int i = n3; i < n4; ++i) {
			if (GameCanvas.tileAt(n2, i) == 0) {
				return i * 24 - n;
			}
		}
		return -1;
	}

	/**
	 * Moves the object so its bottom edge lands on the last pixel of its current tile row.
	 * Example: bottom 100 lies in row 4 (pixels 96 to 119), so the object moves down 19 pixels.
	 */
	public final void snapToFloor() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.updateBounds();
		final short bottom = this.bounds[3];
		int n = (bottom / 24) * 24;
		n += 24;
		n--;
		this.setFixedPosition(this.centerX, this.fixedY + (n - bottom << 8));
	}

	/**
	 * charge is used directly as the percentage, and the bar is placed at the given offset from
	 * the object's screen position.
	 */
	public final void drawOffset(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		final int n5 = this.charge * 100 / 100;
		drawBar(graphics, this.updatePitProbe - n + n3, this.computeFlags - n2 + n4, n5, 16711680);
	}

	/**
	 * Sets the clip to the full 240 by 320 screen and the sprite's palette, then draws in one of
	 * three ways: frame frameIndex of animation subType when frameTimer is not negative, the whole
	 * animation subType when it is, or a bare frame when subType is negative as well.
	 */
	public final void drawSprite(final Graphics graphics, final int n, final int n2) {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		if (this.animation == null) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		this.animation.palette = this.palette;
		final int flip = this.hasFlagBit(1) ? 1 : 0;
		if (this.frameTimer >= 0) {
			this.animation.paintAnimFrame(graphics, this.subType, this.frameIndex, n, n2, flip, 0, 0);
		} else if (this.subType >= 0) {
			this.animation.drawAnim(graphics, this.subType, n, n2, flip);
		} else if (this.frameIndex >= 0) {
			this.animation.paintFrame(graphics, this.frameIndex, n, n2, flip, 0, 0);
		}
	}

	/**
	 * Advances the animation by one call. A frame lasts frameDuration calls, then the next frame
	 * starts; with a duration of 3, each frame shows for 3 calls. Passing the last frame sets bit
	 * 16 and either wraps to frame 0 (loop) or stays on the last frame. A duration of 0 advances
	 * on every call and never wraps.
	 */
	public final void advanceFrame(boolean loop) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		if (this.animation == null) {
			return;
		}
		if (this.frameTimer < 0) {
			return;
		}
		final int duration;
		if ((duration = this.animation.frameDuration(this.subType, this.frameIndex)) == 0) {
			loop = false;
		}
		this.frameTimer++;
		if (duration > this.frameTimer) {
			return;
		}
		this.frameTimer = 0;
		this.frameIndex++;
		if (this.frameIndex >= this.animation.frameCount(this.subType)) {
			this.setFlag(16, true);
			if (loop) {
				this.frameIndex = 0;
				return;
			}
			this.frameIndex--;
		}
	}

	/**
	 * Jumps to a frame; past the end it wraps to 0 when loop is set and otherwise clamps to the
	 * last frame.
	 */
	public final void setFrame(final int frame, final boolean loop) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (this.animation == null) {
			return;
		}
		this.frameIndex = frame;
		final int count = this.animation.frameCount(this.subType);
		if (this.frameIndex >= count) {
			if (loop) {
				this.frameIndex = 0;
				return;
			}
			this.frameIndex = count - 1;
		}
	}

	/**
	 * Recomputes bounds from the current frame's collision box, mirrored by bit 1, and offsets it
	 * to world pixels. When a looping animation has just wrapped (bit 16 set and frame 0), the
	 * last frame is sampled, so the frame that just finished still counts. Without a box the
	 * result is the position as a zero-size box, and bit 32768 is cleared.
	 */
	public final void updateBounds() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		if (this.animation == null) {
			return;
		}
		int frame = this.frameIndex;
		if (this.hasFlagBit(16) && this.frameIndex == 0) {
			frame = this.animation.frameCount(this.subType) - 1;
		}
		final boolean sampled;
		if (!(sampled = this.animation.sampleBox(this.bounds, this.subType, frame, this.hasFlagBit(1), 0))) {
			for (int i = 0; i < 4; ++i) {
				this.bounds[i] = 0;
			}
		}
		this.setFlag(32768, sampled);
		this.bounds[0] += this.updatePitProbe;
		this.bounds[2] += this.updatePitProbe;
		this.bounds[3] += this.computeFlags;
		this.bounds[1] += this.computeFlags;
	}

	/**
	 * Works like updateBounds but for the attack box (box kind 1). Bit 65536 records whether the
	 * frame has an attack box, and canHit requires that bit.
	 */
	public final void updateSweptBox() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (this.animation != null && this.sweptBox != null) {
			int frame = this.frameIndex;
			if (this.hasFlagBit(16) && this.frameIndex == 0) {
				frame = this.animation.frameCount(this.subType) - 1;
			}
			this.setFlag(65536, this.animation.sampleBox(this.sweptBox, this.subType, frame, this.hasFlagBit(1), 1));
			this.sweptBox[0] += this.updatePitProbe;
			this.sweptBox[2] += this.updatePitProbe;
			this.sweptBox[3] += this.computeFlags;
			this.sweptBox[1] += this.computeFlags;
		}
	}

	/**
	 * Builds hitBox from frameBox; with bit 1 set, the x offsets are mirrored and swapped.
	 * Example: offsets -10 and 20 at x 100 give 90 to 120 normally, or 80 to 110 when mirrored.
	 * frameBox must be set.
	 */
	public final void updateHitBox() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.hitBox[1] = (short) (this.computeFlags + this.frameBox[1]);
		this.hitBox[3] = (short) (this.computeFlags + this.frameBox[3]);
		if (!this.hasFlagBit(1)) {
			this.hitBox[0] = (short) (this.updatePitProbe + this.frameBox[0]);
			this.hitBox[2] = (short) (this.updatePitProbe + this.frameBox[2]);
			return;
		}
		this.hitBox[0] = (short) (this.updatePitProbe - this.frameBox[2]);
		this.hitBox[2] = (short) (this.updatePitProbe - this.frameBox[0]);
	}

	/**
	 * Computes the same box as updateBounds, but writes it into array, or into scratchBox when
	 * array is null, without touching bounds or flags. Returns the filled array.
	 */
	public final short[] getBounds(short[] array) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return null;
		}
		if (array == null) {
			array = Unit.scratchBox;
		}
		for (int i = 0; i < 4; ++i) {
			array[i] = 0;
		}
		if (this.animation == null) {
			return array;
		}
		int frame = this.frameIndex;
		if (this.hasFlagBit(16) && this.frameIndex == 0) {
			frame = this.animation.frameCount(this.subType) - 1;
		}
		this.animation.sampleBox(array, this.subType, frame, this.hasFlagBit(1), 0);
		array[0] += this.updatePitProbe;
		array[2] += this.updatePitProbe;
		array[3] += this.computeFlags;
		array[1] += this.computeFlags;
		return array;
	}

	/**
	 * Tile probe used by moveStep for the box in array. The leading column is one pixel past the
	 * right edge when moving right, and past the left edge otherwise, including when standing
	 * still; negative pixels give column -1. hitWall is set when any tile in that column across
	 * the box's rows blocks. hitGround and noFloorBelow test the middle column at the bottom row
	 * and two pixels below it. Example: left 47 and right 70 give columns 1 and 2, and middle
	 * column 1.
	 */
	public final void updateNeighbors(final short[] array) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		Unit.hitWall = false;
		Unit.hitGround = false;
		Unit.noFloorBelow = true;
		final short left = array[0];
		final short right = array[2];
		final short top = array[1];
		final short bottom = array[3];
		int front;
		int back;
		if (this.velX > 0) {
			front = right + 1;
			back = left - 1;
		} else {
			front = left - 1;
			back = right + 1;
		}
		Unit.tileLeft = front < 0 ? -1 : front / 24;
		Unit.tileRight = back < 0 ? -1 : back / 24;
		Unit.tileTop = top / 24;
		Unit.tileBottom = bottom / 24;
		for (int row = Unit.tileTop; row <= Unit.tileBottom; ++row) {
			if (!GameCanvas.isPassable(GameCanvas.tileAt(Unit.tileLeft, row))) {
				Unit.hitWall = true;
				break;
			}
		}
		final int midColumn = ((left < 0 ? 0 : left / 24) + (right < 0 ? 0 : right / 24)) / 2;
		// The layer's last row and tile id 8 also count as ground.
		if (Unit.tileBottom >= GameCanvas.tileRows[2] - 1 || !GameCanvas.isPassable(GameCanvas.tileAt(midColumn, Unit.tileBottom)) || GameCanvas.tileAt(midColumn, Unit.tileBottom) == 8) {
			Unit.hitGround = true;
		}
		final int belowRow = (bottom + 2) / 24;
		if (!GameCanvas.isPassable(GameCanvas.tileAt(midColumn, belowRow)) || GameCanvas.tileAt(midColumn, belowRow) == 8) {
			Unit.noFloorBelow = false;
		}
		// tileNeighbors and onFloor are computed from this object's bounds, not from array.
		this.inLiquid = GameCanvas.isInLiquid(this, this.updatePitProbe, this.computeFlags);
		this.updateTileNeighbors();
		this.onFloor = this.checkOnFloor();
	}

	/**
	 * Aligns the object vertically to tile row n. With n2 negative, the top goes one pixel past
	 * the start of row n + 1. Otherwise the bottom ends two pixels above the start of row n, or
	 * above the layer bottom when n is -1. Example: top 100, bottom 140 and n 6 give a target top
	 * of 144 - 40 - 2 = 102, so y moves down 2.
	 */
	public final void snapToRow(final short[] array, final int n, final int n2) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		final short top = array[1];
		final int height = array[3] - top;
		int target;
		if (n2 < 0) {
			target = (n + 1) * 24 + 1;
		} else {
			target = n == -1 ? GameCanvas.tileHeights[2] - height - 2 : n * 24 - height - 2;
		}
		this.setPosition(this.updatePitProbe, this.computeFlags + (target - top));
	}

	/**
	 * Horizontal form of snapToRow. Otherwise the right edge ends at column n's first pixel minus
	 * one, or at the layer's right edge minus one when n is -1. With n2 negative, the left edge
	 * goes one pixel past the start of column n + 1.
	 */
	public final void snapToColumn(final short[] array, final int n, final int n2) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		final short left = array[0];
		final int width = array[2] - left;
		int target;
		if (n2 < 0) {
			target = (n + 1) * 24 + 1;
		} else {
			target = n == -1 ? GameCanvas.tileWidths[2] - width - 1 : n * 24 - width - 1;
		}
		this.setPosition(this.updatePitProbe + (target - left), this.computeFlags);
	}

	/**
	 * Simple integrator for sliding objects. It adds acceleration, forces a fixed sink speed of
	 * 3840 (15 pixels per frame) in liquid, caps horizontal speed at 5888 (23 pixels) in both
	 * directions but vertical speed only downward, then moves. With b set, it probes the tiles
	 * around the new box, snaps back from walls and ground, and zeroes motion on that axis.
	 */
	public final void moveStep(final boolean b) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.velX += this.accelX;
		this.velY += this.accelY;
		if (this.inLiquid) {
			this.velY = 3840;
		}
		if (Math.abs(this.velX) > 5888) {
			this.velX = (this.velX > 0) ? 5888 : -5888;
		}
		if (Math.abs(this.velY) > 5888) {
			this.velY = (this.velY > 0) ? 5888 : this.velY;
		}
		this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
		if (this.inLiquid) {
			this.computeFlags = GameCanvas.clampToPath(this.rideSlot, this.updatePitProbe, this.computeFlags, this.velY);
			this.setPosition(this.updatePitProbe, this.computeFlags);
		}
		if (b) {
			this.getBounds(Unit.scratchBox);
			this.updateNeighbors(Unit.scratchBox);
			if (Unit.hitWall) {
				this.snapToColumn(Unit.scratchBox, Unit.tileLeft, (this.velX > 0) ? 1 : -1);
				this.velX = 0;
				this.accelX = 0;
			}
			if (this.velY != 0 && Unit.hitGround) {
				this.snapToRow(Unit.scratchBox, Unit.tileBottom, 1);
				this.velY = 0;
				this.accelY = 0;
			}
		}
	}

	public final void updateTileNeighbors() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.updatePitProbe = this.centerX >> 8;
		this.computeFlags = this.fixedY >> 8;
		final short left = this.bounds[0];
		final short right = this.bounds[2];
		final short bottom = this.bounds[3];
		final short top = this.bounds[1];
		final int midY = top + bottom >> 1;
		final int x = this.updatePitProbe;
		int front;
		int back;
		if (this.isPlayerType() && !this.hasFlagBit(1) || !this.isPlayerType() && this.hasFlagBit(1)) {
			front = right + 1;
			back = left - 1;
		} else {
			front = left - 1;
			back = right + 1;
		}
		tileNeighbors[1] = GameCanvas.tileAtPixel(front, top);
		tileNeighbors[3] = GameCanvas.tileAtPixel(front, bottom);
		tileNeighbors[2] = GameCanvas.tileAtPixel(front, midY);
		tileNeighbors[4] = GameCanvas.tileAtPixel(back, top);
		tileNeighbors[6] = GameCanvas.tileAtPixel(back, bottom);
		tileNeighbors[5] = GameCanvas.tileAtPixel(back, midY);
		tileNeighbors[0] = GameCanvas.tileAtPixel(x, bottom + 1);
		tileNeighbors[7] = GameCanvas.tileAtPixel(x, top - 1);
		tileNeighbors[8] = GameCanvas.tileAtPixel(x, midY);
	}

	public static boolean isAheadClear() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return false;
		}
		return GameCanvas.isPassable(tileNeighbors[4]) && GameCanvas.isPassable(tileNeighbors[5]) && GameCanvas.isPassable(tileNeighbors[6]);
	}

	public final boolean checkOnFloor() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return false;
		}
		final byte below = tileNeighbors[0];
		boolean grounded = this.type == 18 ? GameCanvas.isRideSolid(below) : GameCanvas.isSolid(below);
		if (this.inLiquid) {
			grounded = GameCanvas.onLiquidSurface(this);
		}
		return grounded;
	}

	public final void scanLedges() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		hasLedge = false;
		hasLedgeSide = false;
		nearWall = false;
		final short top = this.bounds[1];
		final short left = this.bounds[0];
		final short right = this.bounds[2];
		int ahead;
		if (!this.hasFlagBit(1)) {
			ahead = right + 1;
		} else {
			ahead = left - 1;
		}
		final byte frontTile = tileNeighbors[1];
		final byte lowTile = GameCanvas.tileAtPixel(this.hasFlagBit(1) ? left + 1 : right - 1, top + 72);
		if (frontTile == 9 && lowTile == -1) {
			hasLedge = true;
			ledgeY = this.computeFlags - top % 24 + 12;
			if (GameCanvas.tileAtPixel(ahead, top - 24) != -1) {
				hasLedgeSide = true;
				ledgeX = top - top % 24 + 12;
			}
		}
		if (frontTile == 9 && lowTile == 0) {
			nearWall = true;
			ledgeY = this.computeFlags - top % 24 + 12;
		}
		if (hasLedge) {
			return;
		}
		if (this.subType == 13 && GameCanvas.tileAtPixel(ahead, top + 12) != 9 && frontTile != 9) {
			this.setSubTypeAndReset(8, 8);
			this.accelY = 1792;
		}
		for (int step = 1; step < 3; ++step) {
			int x;
			if (this.hasFlagBit(1)) {
				x = left - step * 24;
			} else {
				x = right + step * 24;
			}
			final byte tile = GameCanvas.tileAtPixel(x, top);
			final byte above = GameCanvas.tileAtPixel(x, top - 24);
			if (tile != 9 || lowTile != -1) {
				continue;
			}
			hasLedge = true;
			ledgeY = this.computeFlags - top % 24 + 12;
			if (above != -1) {
				hasLedgeSide = true;
				ledgeX = top - top % 24 + 12;
				return;
			}
			break;
		}
	}

	public final void scanRopes() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		int top = this.bounds[1];
		final int x = this.updatePitProbe;
		final int farX = x + (this.hasFlagBit(1) ? -96 : 96);
		final byte farTile = GameCanvas.tileAtPixel(farX, top - 1);
		hasEdge = tileNeighbors[7] == 10;
		if (hasEdge) {
			pitX = x - x % 24 + 12;
			pitY = this.computeFlags - (top - 1) % 24 + 24 - 1;
			hasPit = false;
			if (farTile == 10) {
				hasPit = true;
			}
			return;
		}
		top -= 24;
		hasEdge = GameCanvas.tileAtPixel(x, top - 1) == 10;
		if (hasEdge) {
			pitX = x - x % 24 + 12;
			pitY = this.computeFlags - (top - 1) % 24 - 1;
			hasPit = false;
			if (GameCanvas.tileAtPixel(farX, top) == 10) {
				hasPit = true;
			}
		}
	}

	public final void scanLinks() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		final short top = this.bounds[1];
		final short bottom = this.bounds[3];
		final int x = this.updatePitProbe;
		linkAhead = false;
		linkBelow = false;
		pitDeep = GameCanvas.tileAtPixel(x, top) == 11;
		leftHazard = GameCanvas.tileAtPixel(x, bottom) == 11;
		if (!pitDeep && !leftHazard) {
			return;
		}
		final int nextX = x + (this.hasFlagBit(1) ? -24 : 24);
		final byte nextTop = GameCanvas.tileAtPixel(nextX, top);
		final byte nextBottom = GameCanvas.tileAtPixel(nextX, bottom);
		if (pitDeep && nextTop != -1 || leftHazard && nextBottom != -1) {
			return;
		}
		final int farX = x + (this.hasFlagBit(1) ? -72 : 72);
		final byte farTop = GameCanvas.tileAtPixel(farX, top);
		final byte farBottom = GameCanvas.tileAtPixel(farX, bottom);
		if (pitDeep && farTop == 11 || leftHazard && farBottom == 11) {
			linkAhead = true;
			final int margin = pitDeep ? 48 : 46;
			if (this.hasFlagBit(1)) {
				linkX = farX - farX % 24 + 48 + margin;
				return;
			}
			linkX = farX - farX % 24 - 24 - margin;
			return;
		}
		if (pitDeep && farTop != 11 || leftHazard && farBottom != 11) {
			linkBelow = true;
		}
	}

	public final void scanLadders() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		hasWallEdge = false;
		hasGapLeft = false;
		final short top = this.bounds[1];
		final short left = this.bounds[0];
		final short right = this.bounds[2];
		final short bottom = this.bounds[3];
		final int midX = (left + right) / 2;
		byte topLeft = GameCanvas.tileAtPixel(left, top);
		byte topRight = GameCanvas.tileAtPixel(right, top);
		final byte topMid = GameCanvas.tileAtPixel(midX, top);
		byte bottomLeft = GameCanvas.tileAtPixel(left, bottom);
		byte bottomRight = GameCanvas.tileAtPixel(right, bottom);
		final byte bottomMid = GameCanvas.tileAtPixel(midX, bottom);
		if (topMid == -1) {
			int x1 = left;
			int x2 = right;
			if (topLeft == -1) {
				x1 -= 24;
				topLeft = GameCanvas.tileAtPixel(x1, top);
			}
			if (topRight == -1) {
				x2 += 24;
				topRight = GameCanvas.tileAtPixel(x2, top);
			}
			if (x2 / 24 - x1 / 24 == 3 && topLeft == 11 && topRight == 11) {
				hasWallEdge = true;
				ceilingY = GameCanvas.tileAtPixel(midX - 24, top) == -1 ? midX - midX % 24 : midX - midX % 24 + 24;
			}
		}
		if (bottomMid == -1) {
			int x1 = left;
			int x2 = right;
			if (bottomLeft == -1) {
				x1 -= 24;
				bottomLeft = GameCanvas.tileAtPixel(x1, bottom);
			}
			if (bottomRight == -1) {
				x2 += 24;
				bottomRight = GameCanvas.tileAtPixel(x2, bottom);
			}
			if (x2 / 24 - x1 / 24 == 3 && bottomLeft == 11 && bottomRight == 11) {
				hasGapLeft = true;
				ceilingY = GameCanvas.tileAtPixel(midX - 24, bottom) == -1 ? midX - midX % 24 : midX - midX % 24 + 24;
			}
		}
	}

	public final void scanWalls() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		hasGapRight = false;
		final short top = this.bounds[1];
		final short bottom = this.bounds[3];
		final int x = this.updatePitProbe + (this.hasFlagBit(1) ? -49 : 49);
		if (GameCanvas.tileAtPixel(x, top) == 11 || GameCanvas.tileAtPixel(x, bottom) == 11) {
			hasGapRight = true;
		}
	}

	public static void checkTileFlags() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		canClimb = tileNeighbors[7] == 5;
		onTile8 = tileNeighbors[7] == 8;
		sideNotFive = tileNeighbors[8] != 5 && tileNeighbors[7] != 5;
		belowIs5 = tileNeighbors[8] == 5;
	}

	public static void checkFootTiles() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		final byte below = tileNeighbors[0];
		final byte above = tileNeighbors[7];
		lowGravity = GameCanvas.isClimbable(below);
		belowFlag = GameCanvas.isHazard(below);
		tileDamage = GameCanvas.tileDamage(below);
		tileDamage += GameCanvas.tileDamage(above);
		onDeadlyTile = GameCanvas.isDeadly(below) || GameCanvas.isDeadly(above);
	}

	public final void updateSurface() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.updateBounds();
		this.updateSweptBox();
		if (this.hasFlagBit(16384)) {
			return;
		}
		if (this.hasFlagBit(8192)) {
			this.setFlag(8192, false);
			return;
		}
		this.inLiquid = GameCanvas.isInLiquid(this, this.updatePitProbe, this.computeFlags);
		this.updateTileNeighbors();
		final boolean facingLeft = this.hasFlagBit(1);
		byte tileTopSide;
		byte tileMidSide;
		byte tileBottomSide;
		if (this.isPlayerType()) {
			if (facingLeft && this.velX <= 0 || !facingLeft && this.velX >= 0) {
				tileTopSide = tileNeighbors[1];
				tileMidSide = tileNeighbors[2];
				tileBottomSide = tileNeighbors[3];
			} else {
				tileTopSide = tileNeighbors[4];
				tileMidSide = tileNeighbors[5];
				tileBottomSide = tileNeighbors[6];
			}
		} else if (!facingLeft && this.velX <= 0 || facingLeft && this.velX >= 0) {
			tileTopSide = tileNeighbors[1];
			tileMidSide = tileNeighbors[2];
			tileBottomSide = tileNeighbors[3];
		} else {
			tileTopSide = tileNeighbors[4];
			tileMidSide = tileNeighbors[5];
			tileBottomSide = tileNeighbors[6];
		}
		if (this.type == 20) {
			this.canMove = GameCanvas.isPassable(tileTopSide);
		} else {
			this.canMove = GameCanvas.isPassable(tileTopSide) && GameCanvas.isPassable(tileMidSide) && GameCanvas.isPassable(tileBottomSide);
		}
		final byte below = tileNeighbors[0];
		this.onFloor = this.type == 18 ? GameCanvas.isRideSolid(below) : GameCanvas.isSolid(below);
		if (this.inLiquid && !this.onFloor) {
			this.onFloor = GameCanvas.onLiquidSurface(this);
		}
		this.hasGround = GameCanvas.isPassable(tileNeighbors[7]);
		if (this == player) {
			player.updateContacts();
			allClear = isAheadClear();
			this.scanLedges();
			checkTileFlags();
			aheadIs7 = tileNeighbors[1] == 7;
			footClear = GameCanvas.isPassable(GameCanvas.tileAtPixel(this.updatePitProbe, this.bounds[1] - 24));
			checkFootTiles();
		}
	}

	public void applyMovement() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.velX += this.accelX;
		this.velY += this.accelY;
		if (Math.abs(this.velX) > 5888) {
			this.velX = this.velX > 0 ? 5888 : -5888;
		}
		if (Math.abs(this.velY) > 5888) {
			if (this == player && (this.subType == 99 || this.subType == 98 || this.subType == 126) || this.type == 44 || this.type == 18) {
				this.velY = this.velY > 0 ? 5888 : this.velY;
			} else {
				this.velY = this.velY > 0 ? 5888 : -5888;
			}
		}
		this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
		this.updateSurface();
		if (this.velX > 0) {
			if ((!this.canMove || this != player && !isAheadClear()) && (focusUnit != this || !this.onFloor)) {
				final int edge;
				if ((edge = this.bounds[2] + 1) > GameCanvas.tileWidths[2]) {
					this.updatePitProbe = GameCanvas.tileWidths[2] - (this.bounds[2] - this.updatePitProbe);
				} else {
					final int overlap = edge % 24;
					this.updatePitProbe -= overlap;
				}
			}
		} else if (this.velX < 0 && (!this.canMove || this != player && !isAheadClear()) && (focusUnit != this || !this.onFloor)) {
			final int edge;
			if ((edge = this.bounds[0] - 1) < 0) {
				this.updatePitProbe = this.updatePitProbe - this.bounds[0];
			} else {
				final int overlap = 23 - edge % 24;
				this.updatePitProbe += overlap;
			}
		}
		if (this.velY > 0) {
			if (this.onFloor && !lowGravity && !this.inLiquid) {
				final int edge;
				if ((edge = this.bounds[3] + 1) > GameCanvas.tileHeights[2]) {
					this.computeFlags = GameCanvas.tileHeights[2] - (this.bounds[3] - this.computeFlags);
				} else {
					final int overlap = edge % 24;
					this.computeFlags -= overlap;
				}
			}
		} else if (this.velY < 0) {
			if (!this.hasGround) {
				final short top;
				if ((top = this.bounds[1]) < 0) {
					this.computeFlags = this.computeFlags - this.bounds[1];
				} else {
					final int overlap = 24 - top % 24;
					this.computeFlags += overlap;
				}
			} else if (this.onFloor) {
				final int edge;
				if ((edge = this.bounds[3] + 1) > GameCanvas.tileHeights[2]) {
					this.computeFlags = GameCanvas.tileHeights[2] - (this.bounds[3] - this.computeFlags);
				} else {
					final int overlap = edge % 24;
					this.computeFlags -= overlap;
				}
			}
		}
		boolean stuck = false;
		if (this.velY == 0 && this.velX == 0) {
			final int drop;
			if ((drop = measureDrop(this.updatePitProbe, this.updatePitProbe, this.bounds[3], 2)) <= 20) {
				this.computeFlags -= drop;
			} else {
				stuck = true;
			}
		}
		if (this.velY != 0 || stuck) {
			this.updateBounds();
			if (this.bounds[1] != this.computeFlags || this.bounds[3] != this.computeFlags || this.bounds[0] != this.updatePitProbe || this.bounds[2] != this.updatePitProbe) {
				final int leftShift = findFreeOffset(this.bounds[1], this.bounds[3], this.bounds[0], 1);
				final int rightShift = findFreeOffset(this.bounds[1], this.bounds[3], this.bounds[2], 0);
				int shift;
				if (leftShift == 0) {
					shift = rightShift;
				} else if (rightShift == 0) {
					shift = leftShift;
				} else {
					shift = Math.abs(leftShift) < Math.abs(rightShift) ? leftShift : rightShift;
				}
				if (Math.abs(shift) <= 48) {
					this.updatePitProbe += shift;
				}
			}
		}
		if (this.inLiquid) {
			this.computeFlags = GameCanvas.clampToPath(this.rideSlot, this.updatePitProbe, this.computeFlags, this.velY);
		}
		this.setPosition(this.updatePitProbe, this.computeFlags);
	}

	public static final boolean boxesOverlap(final short[] array, final short[] array2) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		if (array[2] < array2[0]) {
			return false;
		}
		if (array[0] > array2[2]) {
			return false;
		}
		if (array[3] < array2[1]) {
			return false;
		}
		if (array[1] > array2[3]) {
			return false;
		}
		return true;
	}

	public static boolean containsPoint(final short[] array, final int x, final int y) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return false;
		}
		return array[0] <= x && array[2] >= x && array[1] <= y && array[3] >= y;
	}

	public static int adjacentSide(final short[] array, final short[] array2) {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return 0;
		}
		if (array[3] < array2[1]) {
			return -1;
		}
		if (array[1] > array2[3]) {
			return -1;
		}
		if (array[2] == array2[0] - 1) {
			return 1;
		}
		if (array2[2] == array[0] - 1) {
			return 2;
		}
		return -1;
	}

	public final void moveCollide(final boolean b, final int n, final int n2) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.updateBounds();
		int x = 0;
		switch (n2) {
		case 0:
			x = !b ? this.bounds[0] : this.bounds[2];
			break;
		case 1:
			x = this.centerX >> 8;
			break;
		default:
			break;
		}
		final int offset = findTileOffset(this.bounds[1], this.bounds[3], x, b, n, n2);
		this.centerX += offset << 8;
		this.setFixedPosition(this.centerX, this.fixedY);
		this.updateSurface();
	}

	public final void setPosition(final int x, final int y) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.updatePitProbe = x;
		this.computeFlags = y;
		this.centerX = this.updatePitProbe << 8;
		this.fixedY = this.computeFlags << 8;
	}

	public final void setFixedPosition(final int x, final int y) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.centerX = x;
		this.fixedY = y;
		this.updatePitProbe = this.centerX >> 8;
		this.computeFlags = this.fixedY >> 8;
	}

	public static int findTileOffset(final int top, final int bottom, final int x, final boolean right, final int mode, final int align) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return 0;
		}
		int row = top;
		int column = x;
		boolean done = false;
		int step = 0;
		int tries = 0;
		boolean found = false;
		while (!done) {
			for (; row <= bottom; row += 24) {
				final byte tile = GameCanvas.tileAtPixel(column, row);
				switch (mode) {
				case 65:
					found = tile == 9;
					break;
				case 66:
					found = tile == 5;
					break;
				default:
					break;
				}
				if (found) {
					break;
				}
			}
			if (!found && tries < 10) {
				switch (align) {
				case 0:
					if (right) {
						step = 24 - column % 24;
						break;
					}
					step = -(column % 24 + 1);
					break;
				case 1:
					if (right) {
						step = 12 - column % 24 + 24;
						break;
					}
					step = 12 - column % 24 - 24;
					break;
				default:
					break;
				}
				column += step;
				row = top;
			} else {
				done = true;
			}
			tries++;
		}
		if (found) {
			return column - x;
		}
		return 0;
	}

	public static int findFreeOffset(final int top, final int bottom, final int x, final int direction) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return 0;
		}
		final boolean toRight = direction == 1;
		int row = top;
		int column = x;
		boolean done = false;
		int step = 0;
		int tries = 0;
		while (!done) {
			while (row <= bottom) {
				if (GameCanvas.isPassable(GameCanvas.tileAtPixel(column, row))) {
					row += 24;
					continue;
				}
				if (!toRight) {
					step = column % 24 + 1;
				} else {
					step = 24 - column % 24;
				}
				break;
			}
			if (step != 0 && tries < 5) {
				column += !toRight ? -step : step;
			} else {
				done = true;
			}
			step = 0;
			tries++;
		}
		return column - x;
	}

	public final void snapToCeiling() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (!this.hasGround) {
			return;
		}
		final int offset = (this.bounds[1] - 1) % 24;
		this.setPosition(this.updatePitProbe, this.computeFlags - offset);
	}

	public static int measureDrop(final int left, final int right, final int y, final int direction) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return 0;
		}
		int total = 0;
		final boolean upward = direction == 2;
		int row = y;
		int column = left;
		boolean done = false;
		int step = 0;
		int tries = 0;
		while (!done) {
			while (column <= right) {
				final byte tile = GameCanvas.tileAtPixel(column, row);
				boolean free;
				if (upward) {
					free = !GameCanvas.isSolid(tile);
				} else {
					free = GameCanvas.isPassable(tile);
				}
				if (free) {
					column += 24;
					continue;
				}
				if (upward) {
					step = row % 24 + 1;
				} else {
					step = 24 - row % 24;
				}
				break;
			}
			if (step != 0 && tries < 5) {
				row += upward ? -step : step;
			} else {
				done = true;
			}
			total += step;
			step = 0;
			tries++;
		}
		return total;
	}

	public final boolean isPlayerType() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return false;
		}
		return this.type == 0 || this.type == 8;
	}

	public final void updateGrip() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.checkGripTarget();
		if (this.targetUnit == -1) {
			this.setFlag(4096, true);
			this.checkAttack = 4;
			this.setFlag(64, false);
			return;
		}
		final Unit unit = units[this.targetUnit];
		final int dx = this.centerX - this.targetX;
		final int dy = this.fixedY - this.targetY;
		unit.setFlag(1024, true);
		unit.checkAttack = 2;
		unit.setFlag(1, this.hasFlagBit(1));
		boolean arrived = dx == 0 && dy == 0;
		if (this.hasFlagBit(1024) && boxesOverlap(unit.hitBox, player.bounds)) {
			arrived = true;
		}
		if (!arrived) {
			int stepX = dx > 0 ? this.velX : -this.velX;
			int stepY = dy > 0 ? this.velY : -this.velY;
			if (Math.abs(dx) < Math.abs(stepX)) {
				stepX = dx;
			}
			if (Math.abs(dy) < Math.abs(stepY)) {
				stepY = dy;
			}
			this.targetX += stepX;
			this.targetY += stepY;
			unit.setFixedPosition(this.targetX, this.targetY);
			unit.updateState();
			return;
		}
		this.setFlag(4096, true);
		this.checkAttack = 4;
		this.setFlag(64, false);
		unit.setFlag(1024, false);
	}

	public final void setupGrip() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.targetUnit = this.actionParams[0];
		if (this.targetUnit == -1) {
			return;
		}
		final Unit unit = units[this.targetUnit];
		short steps;
		if ((steps = this.actionParams[4]) <= 0) {
			steps = 1;
		}
		this.velX = (this.actionParams[2] << 8) / steps;
		this.velY = (this.actionParams[3] << 8) / steps;
		this.velX = Math.abs(this.velX);
		this.velY = Math.abs(this.velY);
		this.centerX = unit.updatePitProbe + this.actionParams[2] << 8;
		this.fixedY = unit.computeFlags + this.actionParams[3] << 8;
		this.setFlag(1, this.actionParams[5] == 1);
		this.setFlag(1024, this.actionParams[6] == 1);
		this.targetX = unit.updatePitProbe << 8;
		this.targetY = unit.computeFlags << 8;
	}

	public final boolean tickChase() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return false;
		}
		if (this.checkAttack == 1) {
			this.checkGripTarget();
			this.setFlag(64, true);
			if (this.targetUnit == -1) {
				return true;
			}
			final Unit unit = units[this.targetUnit];
			final short next = this.actionParams[1];
			unit.setSubTypeAndReset(next, next);
		}
		return true;
	}

	public final void releaseGrip() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.checkGripTarget();
		this.setFlag(64, true);
		this.setFlag(2, false);
		if (this.targetUnit == -1) {
			return;
		}
		final Unit unit = units[this.targetUnit];
		final short next = this.actionParams[1];
		unit.setSubTypeAndReset(next, next);
		this.targetX = unit.updatePitProbe << 8;
		this.targetY = unit.computeFlags << 8;
		this.setFlag(4096, false);
		this.checkAttack = 2;
		unit.setFlag(1024, true);
		this.setupGrip();
	}

	private void checkGripTarget() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		if (this.targetUnit == -1) {
			return;
		}
		final Unit unit = units[this.targetUnit];
		if (this.subType == 1 && unit.checkAttack == 4) {
			this.targetUnit = -1;
		}
	}

	public final void updateViewBounds() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		if (this.hasFlagBit(256)) {
			if (!player.overlapsBox(this.hitBox, true)) {
				this.checkAttack = 3;
				this.setFlag(64, false);
				GameCanvas.setViewBounds(-1, -1, this.subType);
				return;
			}
			if (player.subType != 141 && player.subType != 142 && player.subType != 143 && player.subType != 144) {
				GameCanvas.setViewBounds(this.centerX >> 8, this.fixedY >> 8, this.subType);
				this.setFlag(4096, false);
			}
			return;
		}
		final short first = this.actionParams[0];
		final short second = this.actionParams[1];
		final short third = this.actionParams[2];
		final boolean firstDone = first == -1 ? true : units[first].hasFlagBit(4096);
		final boolean secondDone = second == -1 ? true : units[second].hasFlagBit(4096);
		final boolean thirdDone = third == -1 ? true : units[third].hasFlagBit(4096);
		if (firstDone && secondDone && thirdDone) {
			this.setFlag(4096, true);
			this.checkAttack = 4;
			this.setFlag(64, false);
			GameCanvas.setViewBounds(-1, -1, this.subType);
			if (this.linkedIndex != -1) {
				if (this.actionParams[3] == 1) {
					units[this.linkedIndex].setSubType(1);
				}
				this.linkedIndex = -1;
			}
		} else if (this.linkedIndex == -1) {
			GameCanvas.setViewBounds(this.updatePitProbe, this.computeFlags, this.subType);
			if (this.actionParams[3] == 1) {
				this.linkedIndex = spawnUnit(61, this.updatePitProbe, this.computeFlags, this.subType == 1 ? 1 : 0, 2);
				if (this.linkedIndex >= 0) {
					units[this.linkedIndex].setFlag(16384, true);
				}
			} else {
				this.linkedIndex = 1;
			}
		}
	}

	public final void initViewBounds() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		final short first = this.actionParams[0];
		final short second = this.actionParams[1];
		final short third = this.actionParams[2];
		this.setFlag(256, first == -1 && second == -1 && third == -1);
	}

	public final boolean tryCommand() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		this.linkedIndex = -1;
		if (!player.overlapsBox(this.hitBox, true)) {
			return false;
		}
		return true;
	}

	public final void updateRelease() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (this.checkAttack == 2) {
			if (this.hasFlagBit(256)) {
				this.setFlag(4096, true);
			}
			GameCanvas.setViewBounds(-1, -1, this.subType);
			this.checkAttack = 3;
			if (this.linkedIndex != -1) {
				if (this.actionParams[3] == 1) {
					units[this.linkedIndex].setSubType(1);
				}
				this.linkedIndex = -1;
			}
		}
	}

	public final void updateCharges() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 2) {
			if (this.hasFlagBit(16)) {
				this.setSubType(0);
			}
		} else if (this.subType == 1 && this.hasFlagBit(16)) {
			this.release();
		}
	}

	public final void updateGuard() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (this.checkAttack == 2) {
			this.advanceFrame(this.actionParams[2] == 1);
			if (this.type == 4 && this.attachIndex != -1) {
				this.updatePitProbe = units[this.attachIndex].updatePitProbe;
				this.computeFlags = units[this.attachIndex].computeFlags - 86;
			}
			if (this.type == 4 && this.actionParams[4] == 1) {
				this.updateHitBox();
				if (!player.overlapsBox(this.hitBox, true)) {
					this.checkAttack = 3;
				}
			}
		}
	}

	public final void initGuard(final boolean b) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (!b) {
			final short first = this.actionParams[0];
			this.setSubTypeAndReset(first, first);
		}
	}

	public final boolean canStart() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return false;
		}
		if (this.type == 4) {
			if (this.actionParams[4] == 1) {
				this.updateHitBox();
				if (!player.overlapsBox(this.hitBox, true)) {
					return false;
				}
			}
			this.attachIndex = this.actionParams[3];
		}
		return true;
	}

	public final void resetOnStop() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.checkAttack = 3;
		this.attachIndex = -1;
	}

	public final void updateLeave() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		short next = this.actionParams[0];
		if (this.subType == this.actionParams[0]) {
			next = this.actionParams[1];
		}
		this.setSubTypeAndReset(next, next);
	}

	public final void updateSwitch() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		switch (this.subType) {
		case 1:
			if (player.overlapsBox(this.hitBox, true)) {
				this.triggerSpecial();
			}
			break;
		case 2:
			if (GameCanvas.tick % 2 > 0) {
				Player2.shakeX = 9;
				return;
			}
			Player2.shakeX = -9;
			return;
		case 3:
			if (GameCanvas.tick % 2 > 0) {
				Player2.shakeY = 9;
				return;
			}
			Player2.shakeY = -9;
			break;
		case 4:
			if (((Unit) player).pathIndex == -1 && player.overlapsBox(this.hitBox, false)) {
				this.triggerSpecial();
			}
			break;
		case 5:
		case 6:
			if (player.overlapsBox(this.hitBox, false)) {
				this.triggerSpecial();
			}
			break;
		default:
			break;
		}
	}

	public final boolean enableByType() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return false;
		}
		boolean b = true;
		switch (this.subType) {
		case 1:
			this.setFlag(64, true);
			break;
		case 2:
		case 3:
			break;
		case 4:
			this.setFlag(64, true);
			break;
		case 5:
		case 6:
			this.setFlag(64, true);
			break;
		default:
			b = false;
			break;
		}
		return b;
	}

	public final void updatePick() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		switch (this.subType) {
		case 2:
		case 3:
			Player2.resetShake();
			break;
		default:
			break;
		}
	}

	public final void triggerSpecial() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		if (GameCanvas.subState != 5 && (player == null || player.timer > 0) && (player == null || !player.isFatalFall())) {
			switch (this.subType) {
			case 1:
				GameCanvas.bonusFlash = 10;
				this.setFlag(4096, true);
				this.checkAttack = 4;
				this.setFlag(64, false);
				GameCanvas.saveCheckpoint(this.index);
				return;
			case 2:
				this.setFlag(2, false);
				break;
			case 4:
				GameCanvas.completeLevel();
				GameCanvas.subState = 7;
				GameCanvas.wipe = 0;
				GameCanvas.startUnload();
				this.setFlag(4096, true);
				this.checkAttack = 4;
				this.setFlag(64, false);
				return;
			case 5:
				GameCanvas.subState = 5;
				GameCanvas.startUnload();
				this.setFlag(4096, true);
				this.checkAttack = 4;
				this.setFlag(64, false);
				return;
			case 6:
				releaseQueue();
				this.setFlag(4096, true);
				this.checkAttack = 4;
				this.setFlag(64, false);
				return;
			default:
				break;
			}
		}
	}

	public static void releaseQueue() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		for (int i = ((Unit) player).nextIndex; i != -1; i = units[i].nextIndex) {
			units[i].timer = 0;
			player.removeFromQueue(units[i].index);
			units[i].checkAttack = 4;
			units[i].setFlag(64, false);
		}
	}

	public final void updateFollow() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (this.followCount > 0) {
			if (this.followTarget.checkAttack == 4 || this.followTarget.checkAttack == 3 || this.followTarget.checkAttack == 1) {
				this.followTarget.onCommand(this.clearTargets, this.followY);
				this.followTarget.updateState();
				this.followCount--;
			}
		} else if (this.followTarget.checkAttack == 4) {
			this.setFlag(4096, true);
			this.setFlag(64, false);
			this.checkAttack = 4;
		}
	}

	public final void createObject() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.followTarget = null;
		this.followCount = this.actionParams[0];
		final short target = this.actionParams[1];
		this.followTarget = units[target];
		this.clearTargets = this.followTarget.updatePitProbe;
		this.followY = this.followTarget.computeFlags;
	}

	public final void updateGroupAction() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final short first = this.actionParams[0];
		final short second = this.actionParams[1];
		final boolean firstDone = first == -1 ? true : units[first].hasFlagBit(4096);
		final boolean secondDone = second == -1 ? true : units[second].hasFlagBit(4096);
		boolean inputOk = true;
		if (this.subType == 1 && !GameCanvas.isPressed(this.hasFlagBit(1) ? 262672 : 193)) {
			inputOk = false;
		}
		if (firstDone && secondDone && inputOk) {
			this.updateHitBox();
			if (boxesOverlap(player.bounds, this.hitBox)) {
				final int[] links = { this.actionParams[2], this.actionParams[3], this.actionParams[4] };
				for (int i = 0; i < 3; ++i) {
					if (links[i] != -1) {
						units[links[i]].activate();
					}
				}
				this.setFlag(4096, true);
				this.checkAttack = 4;
				this.setFlag(64, false);
			}
		}
	}

	public final void updateAttack() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		if (this.checkAttack != 2) {
			return;
		}
		if (this.hasFlagBit(1024)) {
			return;
		}
		final boolean damageable = this.actionParams[0] == 1;
		final boolean blocksTiles = this.actionParams[5] == 1;
		boolean hit = false;
		final boolean playerHits = hasFlag(this.type, 2);
		final boolean unitsHit = hasFlag(this.type, 4);
		boolean loop = false;
		if (this.type == 7) {
			loop = this.actionParams[6] == 1;
		}
		if (damageable && this.hasHealth()) {
			this.updateBounds();
			int damage = 0;
			if (this.subType != 17 && this.subType != 18 && this.subType != 4 && this.subType != 5) {
				if ((damage = player.damageTo(this)) == 0) {
					damage = this.getValue();
				}
				if (damage == 0 && this.subType == 25 && player.velY > 0 && player.subType == 8 && !this.hasFlagBit(8) && boxesOverlap(player.bounds, this.bounds)) {
					damage = 10;
				}
			} else {
				player.updateHitBox();
				if (boxesOverlap(player.hitBox, this.bounds)) {
					damage = 10;
				}
			}
			if (playerHits && damage > 0) {
				hit = true;
				this.timer -= damage;
			}
			if (unitsHit) {
				for (int i = 0; i < targetCount; ++i) {
					final Unit unit = targetUnits[i];
					if (this.canHit(unit)) {
						hit = true;
						this.timer -= unit.range;
					}
				}
			}
			if (hit && this.subType != this.actionParams[2]) {
				short next;
				if (this.hasHealth()) {
					next = this.actionParams[1];
				} else {
					if ((next = this.actionParams[2]) == 8 || next == 26) {
						this.depth = player.depth - 1;
					}
					this.setFlag(4096, true);
					final short drop;
					if ((drop = this.actionParams[4]) != -1) {
						final Unit unit = units[drop];
						if (unit.type == 20 && unit.subType == 6) {
							final int count = Math.abs(this.updatePitProbe - unit.updatePitProbe) % 10;
							for (int i = 0; i < count; ++i) {
								this.emitParticle(i, 0, 0);
							}
						} else {
							unit.updatePitProbe = this.updatePitProbe;
							unit.computeFlags = this.computeFlags;
							unit.activate();
						}
					}
				}
				if (next != this.subType) {
					this.setSubTypeAndReset(next, next);
				}
			}
		}
		if (this.actionParams[2] == 19 && !boxesOverlap(this.bounds, player.bounds)) {
			this.timer = this.actionParams[3];
			if (this.subType == 19) {
				this.setSubTypeAndReset(20, 20);
			} else {
				this.setSubTypeAndReset(17, 17);
			}
		}
		if (this.subType == 13) {
			this.updateSweptBox();
			if (this.hasFlagBit(65536)) {
				if (playerHits && player.canHit(this)) {
					final boolean left = this.centerX - player.centerX < 0;
					player.addSpeed(this.range, left);
				}
				if (unitsHit) {
					for (int i = 0; i < targetCount; ++i) {
						final Unit unit = targetUnits[i];
						if (boxesOverlap(this.sweptBox, unit.bounds)) {
							final boolean left = this.updatePitProbe - unit.updatePitProbe < 0;
							unit.addSpeed(this.range, left);
						}
					}
				}
			}
		}
		switch (this.subType) {
		case 16:
			this.updateHitBox();
			if (boxesOverlap(player.sweptBox, this.hitBox)) {
				this.setFlag(8, true);
				this.advanceFrame(loop);
				break;
			}
			if (this.hasFlagBit(16)) {
				this.setFlag(8, false);
				break;
			}
			this.advanceFrame(false);
			break;
		case 19:
			this.advanceFrame(false);
			break;
		case 20:
			if (this.hasFlagBit(16)) {
				this.setSubTypeAndReset(17, 17);
				break;
			}
			this.advanceFrame(false);
			break;
		default:
			this.advanceFrame(loop);
			break;
		}
		if (blocksTiles && this.prevSubType != this.subType) {
			this.setTileWindow(true);
			this.updateBounds();
			if (this.subType != this.actionParams[2] || 16 == this.type) {
				this.setTileWindow(false);
			}
		}
		this.prevSubType = this.subType;
	}

	public final void updateLoadStep() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.timer = this.actionParams[3];
		if (this.actionParams[5] == 1 && this.subType != this.actionParams[2]) {
			this.setTileWindow(true);
			this.updateBounds();
			this.setTileWindow(false);
		}
	}

	public final void updateSummon() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.timer = 0;
		final short next = this.actionParams[2];
		this.setFlag(4096, true);
		this.setSubTypeAndReset(next, next);
	}

	public final void updateDisable() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.checkAttack = 3;
	}

	public final void updateTileWindow(final boolean restore, final boolean withPosts) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		final int left = this.bounds[0] / 24;
		final int right = this.bounds[2] / 24 + 1;
		final int top = this.bounds[1] / 24 + 1;
		final int bottom = this.bounds[3] / 24;
		final byte value = restore ? this.edgeFlag : (byte) 0;
		int row = top;
		int offset = top * GameCanvas.tileCols[2];
		final byte[] layer = GameCanvas.tileData[2];
		if (top < bottom && left < right) {
			final int midRow = (top + bottom) / 2;
			if (!restore) {
				this.edgeFlag = layer[midRow * GameCanvas.tileCols[2] + (left + right) / 2];
			}
		}
		for (; row < bottom; ++row) {
			for (int column = left; column < right; ++column) {
				if (withPosts && !restore && row == top && (column == left || column == right - 1)) {
					layer[offset + column] = 9;
				} else {
					layer[offset + column] = value;
				}
			}
			offset += GameCanvas.tileCols[2];
		}
	}

	public final void setTileWindow(final boolean b) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.updateTileWindow(b, false);
	}

	public final boolean checkAdjacent() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return false;
		}
		final Unit unit = units[this.actionParams[0]];
		if (unit.checkAttack != 2) {
			final int computeBaseFlags = unit.centerX;
			final boolean b = this.actionParams[1] == 1 || unit.actionParams[1] == 1;
			if (this.centerX > computeBaseFlags) {
				GameCanvas.addPath(unit, this, b);
			} else {
				GameCanvas.addPath(this, unit, b);
			}
		}
		return true;
	}

	public final void updateStall() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		final Unit unit = units[this.actionParams[0]];
		if (unit.checkAttack == 3 || unit.checkAttack == 1) {
			GameCanvas.removePath(this);
		}
		this.checkAttack = 3;
	}

	public final void updateWander() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		final short n = this.actionParams[3];
		final short n2 = this.actionParams[4];
		final short n3 = this.actionParams[1];
		final short n4 = this.actionParams[2];
		this.advanceFrame(true);
		if (this.hasFlagBit(1024)) {
			return;
		}
		if (this.subType == n) {
			if (player.overlapsBox(this.hitBox, false)) {
				final boolean b = this.actionParams[0] == 1;
				if (player.tryStartRide(this, b)) {
					this.setSubTypeAndReset(n2, n2);
					player.setPosition(this.updatePitProbe, this.computeFlags - 18);
				}
				this.velX = 768;
			}
		} else if (this.subType == n2) {
			this.updateWaitA();
			if (player.hasFlagBit(1024)) {
				player.setPosition(this.updatePitProbe, this.computeFlags - 18);
				player.updateRiding();
			}
			if (!this.canMove) {
				this.setSubTypeAndReset(n4, n4);
				player.endRide(this, false);
			}
		} else {
			if (this.subType == n3) {
				return;
			}
			if (this.subType == n4) {
				this.updateBounds();
				if (this.hasFlagBit(32768) && (player.subType == 2 || player.subType == 41) && boxesOverlap(this.bounds, player.bounds)) {
					player.addSpeed(player.timer, false);
					player.timer = 0;
				}
				if (this.hasFlagBit(16)) {
					this.setFlag(4096, true);
					this.checkAttack = 4;
					this.setFlag(64, false);
				}
			}
		}
	}

	public final void updateTimed() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		final short n = this.actionParams[3];
		this.setSubTypeAndReset(n, n);
		this.range = 800;
	}

	public final void updateForward() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		player.endRide(this, true);
	}

	public final void updateWaitA() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		final short n = this.actionParams[4];
		if (this.subType != n) {
			return;
		}
		this.updateSurface();
		if (this.onFloor) {
			this.accelX = 50;
			if (!this.inLiquid) {
				this.velY = 0;
				this.accelY = 0;
			}
		} else {
			this.accelY = 3968;
		}
		this.applyMovement();
	}

	public final void updateSwap() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		final short n = this.actionParams[0];
		final short n2 = this.actionParams[2];
		final short n3 = this.actionParams[5];
		final short n4 = this.actionParams[4];
		final short n5 = this.actionParams[6];
		this.updateBounds();
		if (!this.hasFlagBit(4096) && this.subType == n4) {
			if (player.overlapsBox(this.bounds, true) && GameCanvas.isPressed(262656) && player.tryEnterCart(this, n4)) {
				this.setSubTypeAndReset(n3, n3);
			}
			this.addCharge(n2, this.actionParams[1]);
		} else if (this.subType == n3) {
			if (GameCanvas.isPressed(262656)) {
				this.setSubTypeAndReset(n5, n3);
			}
			this.addCharge(n2, this.actionParams[1]);
		} else if (this.subType == n5) {
			if (!player.isSwinging()) {
				this.setSubTypeAndReset(n3, n3);
			}
			if (this.addCharge(n, this.actionParams[1])) {
				this.activateLinks();
				this.setSubTypeAndReset(n4, n4);
				player.notifyAction(n5);
			}
		}
		if (!player.isAttacking() && this.subType != n4) {
			this.setSubTypeAndReset(n4, n4);
		}
		this.advanceFrame(true);
	}

	public final void initSwap() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		this.charge = 0;
		this.subType = this.actionParams[4];
		this.setFlag(512, true);
	}

	public final void activateLinks() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		final short n = this.actionParams[7];
		final short n2 = this.actionParams[8];
		final short n3 = this.actionParams[9];
		if (n != -1) {
			units[n].activate();
		}
		if (n2 != -1) {
			units[n2].activate();
		}
		if (n3 != -1) {
			units[n3].activate();
		}
		this.setFlag(4096, true);
		this.setFlag(64, false);
	}

	public final boolean addCharge(final int n, final int n2) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return false;
		}
		boolean b = false;
		this.charge += n;
		if (this.charge <= 0) {
			this.charge = 0;
		}
		if (this.charge >= n2) {
			this.charge = n2;
			b = true;
		}
		return b;
	}

	public final void drawCharge(final Graphics graphics, final int n, final int n2) {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		final short n3 = this.actionParams[4];
		if (this.subType == n3) {
			return;
		}
		final short n4 = this.actionParams[1];
		final int n5 = this.charge * 100 / n4;
		int n6 = this.updatePitProbe - n;
		int n7 = this.computeFlags - n2;
		n6 -= 14;
		n7 -= 50;
		drawBar(graphics, n6, n7, n5, 16711680);
	}

	public final void updateGroup() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.advanceFrame(true);
		final short n = this.actionParams[0];
		final short n2 = this.actionParams[1];
		final short n3 = this.actionParams[2];
		final short n4 = this.actionParams[3];
		final short n5 = this.actionParams[4];
		final short n6 = this.actionParams[5];
		final short n7 = this.actionParams[6];
		final boolean b = Unit.targetCount != 0;
		final boolean b2 = this.actionParams[7] == 1;
		if (b && this.subType != n5 && this.subType != n7 && this.subType != n6) {
			if (this.subType != n4) {
				this.setSubTypeAndReset(n4, n4);
			}
			int n8 = 0;
			for (int i = 0; i < Unit.targetCount; ++i) {
				final Unit unit = Unit.targetUnits[i];
				if (this.canHit(unit)) {
					n8 = 0 + unit.range;
					break;
				}
			}
			final int n9;
			if ((n9 = n8 + this.getValue()) > 0) {
				this.timer -= n9;
				if (this.hasHealth()) {
					this.setSubTypeAndReset(n5, n5);
				} else {
					this.setSubTypeAndReset(n6, n6);
				}
			}
		}
		this.clearDamage();
		if (this.subType == n) {
			if (boxesOverlap(Unit.player.bounds, this.bounds)) {
				this.setSubTypeAndReset(n2, n2);
				Unit.player.addToQueue(this.index);
			}
		} else if (this.subType == n2) {
			if (this.isOnFloorSide()) {
				this.setSubTypeAndReset(n3, n3);
			}
		} else if (this.subType == n3) {
			this.setFlag(1, !b2);
			if (!this.isOnFloorSide()) {
				this.setSubTypeAndReset(n2, n2);
			}
		} else if (this.subType == n4) {
			if (!b) {
				this.setSubTypeAndReset(n2, n2);
			}
		} else if (this.subType == n5) {
			if (this.hasFlagBit(16)) {
				this.setSubTypeAndReset(n4, n4);
			}
		} else if (this.subType == n6) {
			if (this.hasFlagBit(16)) {
				this.setSubTypeAndReset(n7, n7);
			}
		} else if (this.subType == n7 && this.hasFlagBit(16)) {
			Unit.player.removeFromQueue(this.index);
			this.setFlag(4096, true);
			this.checkAttack = 4;
			this.setFlag(64, false);
		}
		this.updateMoveStep();
	}

	public final void initGroup() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.timer = this.actionParams[8];
		this.subType = this.actionParams[0];
		this.setFlag(512, true);
	}

	public final void applyDecay() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final int n = this.computeFlags % 100;
		final int n2 = n * this.depth / (this.depth + 5) - this.depth;
		this.depth -= n2;
	}

	public final void updateMoveStep() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		final short n = this.actionParams[2];
		this.updateSurface();
		if (this.subType == n) {
			if (this.canMove) {
				this.velX = this.hasFlagBit(1) ? -1792 : 1792;
			} else {
				this.velX = 0;
			}
		} else {
			this.velX = 0;
		}
		this.velY = 0;
		this.accelY = 0;
		this.accelX = 0;
		this.applyMovement();
	}

	public final boolean isOnFloorSide() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return false;
		}
		final int depth = this.queueDepth(Unit.player.index);
		final boolean b = this.actionParams[7] == 1;
		final int offset = -32 * depth + 15;
		final int ahead = Unit.player.updatePitProbe + offset;
		if (b) {
			return ahead - this.updatePitProbe > 0;
		}
		return Unit.player.updatePitProbe + -offset - this.updatePitProbe < 0;
	}

	public final void drawLoad(final Graphics graphics, final int n, final int n2) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (this.hasFlagBit(1024)) {
			return;
		}
		if (this.actionParams[8] == 0) {
			return;
		}
		final int n3 = this.timer * 100 / this.actionParams[8];
		final int n4 = this.updatePitProbe - n - 14;
		final int n5 = this.computeFlags - n2 - 60;
		final int n6 = 29229056;
		if (n3 > 0) {
			drawThinBar(graphics, n4, n5, n3, n6);
		}
	}

	public final void addToQueue(final int n) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (n == -1 || n == this.nextIndex) {
			return;
		}
		if (this.nextIndex == -1) {
			this.nextIndex = n;
			return;
		}
		units[this.nextIndex].addToQueue(n);
	}

	public final boolean removeFromQueue(final int n) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return false;
		}
		if (n == -1) {
			return true;
		}
		if (this.nextIndex == n) {
			this.nextIndex = units[this.nextIndex].nextIndex;
			return true;
		}
		if (this.nextIndex == -1) {
			return false;
		}
		return units[this.nextIndex].removeFromQueue(n);
	}

	public static int findQueueTail(final int n) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return 0;
		}
		for (int i = n; i != -1; i = units[i].nextIndex) {
			if (units[i].nextIndex == -1) {
				return i;
			}
		}
		return -1;
	}

	public final int queueDepth(int nextIndex) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return 0;
		}
		int n = 0;
		while (nextIndex != -1) {
			if (nextIndex == this.index) {
				return n;
			}
			nextIndex = units[nextIndex].nextIndex;
			++n;
		}
		return n;
	}

	public final void updateRide() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.advanceFrame(true);
		this.updateSurface();
		if (this.endCheck()) {
			return;
		}
		boolean b = false;
		boolean b2 = this.hasGround && (!this.onFloor || this.velY <= 0) ? false : true;
		switch (this.moveTicks) {
		case 0: {
			this.updateBounds();
			for (int i = activeCount - 1; i >= 0; --i) {
				final Unit unit = activeUnits[i];
				if (unit.type == 48 && unit.subType == 0) {
					unit.updateBounds();
					if (boxesOverlap(unit.bounds, this.bounds)) {
						unit.setSubType(1);
					}
				} else if (unit.type == 7 && (unit.subType == 7 || unit.subType == 25 || unit.subType == 21 || unit.subType == 23)) {
					unit.updateBounds();
					if (boxesOverlap(unit.bounds, this.bounds)) {
						unit.addSpeed(((Unit) Unit.player).range, true);
					}
				}
			}
			for (int j = 0; j < targetCount; ++j) {
				final Unit unit = targetUnits[j];
				if ((unit.type != 56 || unit.actionParams[0] != 1 && (unit.actionParams[0] != 3 || unit.linkedIndex != 3))
						&& (unit.type != 44 || ((BattleActor) unit).canBeStunned())) {
					unit.updateBounds();
					if (boxesOverlap(this.bounds, unit.bounds)) {
						unit.addSpeed(this.range, this.updatePitProbe < unit.updatePitProbe);
					}
				}
			}
			break;
		}
		case 1: {
			b = true;
			if (this.subType == 2 && this.hasFlagBit(16)) {
				b2 = true;
			}
			break;
		}
		default:
			break;
		}
		this.updateSpeed();
		if (b) {
			if (Unit.player.damageTo(this) > 0) {
				this.setSubTypeAndReset(2, 2);
			} else {
				if (Unit.player.canHit(this)) {
					Unit.player.addSpeed(this.range, !this.hasFlagBit(1));
				}
				this.propagateMove();
			}
		}
		if (b2) {
			this.release();
		}
	}

	public final void updateDone() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.checkAttack = 4;
	}

	public static boolean isLevelActive() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return false;
		}
		return false;
	}

	public final void updateSpeed() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		switch (this.subType) {
		case 0: {
			if (!this.canMove) {
				this.setFlag(1, !this.hasFlagBit(1));
			}
			this.accelY = 1200;
			break;
		}
		case 1: {
			this.accelX = 0;
			this.accelY = 320;
			break;
		}
		default:
			break;
		}
		this.applyMovement();
	}

	public final void launch(final int moveTicks, final int n, final int n2, final int n3, final int range, final int setupTarget, final int finishChase) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.moveTicks = moveTicks;
		this.velX = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.velY = 0;
		switch (this.moveTicks) {
		case 0: {
			this.setSubType(0);
			this.velX = setupTarget;
			this.velY = finishChase;
			this.setFlag(1, n3 < 0);
			break;
		}
		case 1: {
			this.setSubTypeAndReset(1, 2);
			this.velY = -3500;
			this.velX = Math.abs(320 * n3 / (this.velY * 2));
			if (n3 < 0) {
				this.velX *= -1;
			}
			this.setFlag(1, n3 < 0);
			break;
		}
		case 2: {
			this.setSubType(0);
			this.velY = -3500;
			this.velX = Math.abs(320 * n3 / (this.velY * 2));
			this.accelY = 320;
			if (n3 < 0) {
				this.velX *= -1;
			}
			this.setFlag(1, n3 < 0);
			break;
		}
		default:
			break;
		}
		this.setFlag(64, true);
		this.checkAttack = 2;
		this.range = range;
		this.setPosition(n, n2);
	}

	public final void release() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.setFlag(64, false);
		this.checkAttack = 4;
	}

	public final void propagateMove() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		for (int i = ((Unit) player).nextIndex; i != -1; i = units[i].nextIndex) {
			if (units[i].canHit(this)) {
				units[i].addSpeed(this.range, !this.hasFlagBit(1));
			}
		}
	}

	public final void updateCast() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		if (player.overlapsBox(this.hitBox, false)) {
			this.triggerCutscene();
			return;
		}
		if (pendingUnit != null && pendingUnit.hasFlagBit(16)) {
			pendingUnit.updateBounds();
			if (boxesOverlap(this.hitBox, pendingUnit.bounds)) {
				this.triggerCutscene();
				pendingUnit = null;
			}
		}
	}

	public final void triggerCutscene() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		if (GameCanvas.subState == 5) {
			return;
		}
		if (Unit.player != null && Unit.player.timer <= 0) {
			return;
		}
		if (Unit.player != null && Unit.player.isFatalFall()) {
			return;
		}
		GameCanvas.unloadGroup();
		GameCanvas.activeGroup = GameCanvas.findGroup(this.index);
		GameCanvas.activeFrame = 0;
		GameCanvas.endPending();
		GameCanvas.activeUnit = this;
		this.setFlag(64, false);
		this.checkAttack = 4;
		this.setFlag(512, true);
		if (GameCanvas.activeUnit.subType != 7) {
			GameCanvas.clearInput();
			GameCanvas.setViewBounds(-1, -1, 0);
			GameCanvas.setViewBounds(-1, -1, 1);
			GameCanvas.setViewBounds(-1, -1, 2);
			GameCanvas.setViewBounds(-1, -1, 3);
		}
	}

	public final void updateCutsceneCamera() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		final GameCanvas screen = GloftBEOW.screen;
		int n = 0;
		int n2 = 0;
		if (this.subType == 4) {
			if (GameCanvas.tick % 2 > 0) {
				n = 6;
			} else {
				n = -6;
			}
		} else if (this.subType == 5) {
			if (GameCanvas.tick % 2 > 0) {
				n2 = 6;
			} else {
				n2 = -6;
			}
		}
		switch (this.subType) {
		case 0:
		case 6: {
			this.attackStep = 0;
			break;
		}
		case 1: {
			if (this.attackStep > 2) {
				--this.attackStep;
			}
			break;
		}
		case 2: {
			++this.attackStep;
			if (this.attackStep > 2) {
				this.attackStep = 2;
			}
			break;
		}
		case 3:
		case 4:
		case 5: {
			this.attackStep = 2;
			break;
		}
		case 7: {
			this.attackStep = 0;
			break;
		}
		default:
			break;
		}
		if (this.subType != 7) {
			screen.setCameraTarget(this.updatePitProbe + n, this.computeFlags + n2);
		}
	}

	public final void updateCameraPosition() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final GameCanvas screen = GloftBEOW.screen;
		switch (this.subType) {
		case 0: {
			this.attackStep = 0;
			this.setFixedPosition(this.centerX, this.fixedY);
			break;
		}
		case 1: {
			this.attackStep = 8;
			this.setFixedPosition(this.centerX, this.fixedY);
			break;
		}
		case 2: {
			this.attackStep = 0;
			this.setFixedPosition(this.centerX, this.fixedY);
			break;
		}
		case 3:
		case 4:
		case 5: {
			this.attackStep = 2;
			this.setFixedPosition(this.centerX, this.fixedY);
			break;
		}
		case 6: {
			this.setFixedPosition(screen.targetCenterX << 8, screen.targetCenterY << 8);
			break;
		}
		case 7: {
			this.attackStep = 0;
			break;
		}
		default:
			break;
		}
	}

	public final void drawOverlay(final Graphics graphics) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		final boolean c_5 = Unit.lastIndex >= 0 && this.subType == 7;
		if (this.attackStep == 0 && !c_5) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		final int n = c_5 ? 66 : (this.attackStep * ((Unit.lastIndex >= 0) ? 33 : 20));
		final int attackStep = this.attackStep * 20;
		final int n2 = 320 - attackStep;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, n);
		if (!c_5) {
			graphics.fillRect(0, n2, 240, attackStep);
		}
		graphics.setColor(2434341);
		graphics.drawLine(0, n, 240, n);
		if (!c_5) {
			graphics.drawLine(0, n2 - 1, 240, n2 - 1);
		}
		graphics.setColor(5592405);
		graphics.drawLine(0, n + 1, 240, n + 1);
		if (!c_5) {
			graphics.drawLine(0, n2 - 2, 240, n2 - 2);
		}
		if (this.actionParams[1] == 1) {
			GameCanvas.hudText.palette = 0;
			GameCanvas.drawSoftKeys(GameCanvas.texts[33], null);
		}
		if (Unit.lastIndex >= 0) {
			// reorders the low timer bits into an icon frame offset
			final int n3 = (this.timer & 0x1) << 2 | (this.timer & 0x4) >> 1 | (this.timer & 0x8) >> 3;
			GameCanvas.hudSprites.paintAnimFrame(graphics, 10 + n3, 0, 0, n - 60 >> 1, 0, 0, 0);
			GameCanvas.hudText.drawWrapped(graphics, GameCanvas.dialogLines[Unit.lastIndex], 142, n >> 1, 195, 3);
		}
	}

	public final void updateVisual() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		if (this.subType == 6 || this.subType == 11) {
			this.applyMovement();
			if (this.onFloor) {
				this.velY = -this.velY;
				this.setFlag(256, true);
			} else if (!this.canMove) {
				this.velX = -this.velX;
			}
			if (this.ticks++ > 50) {
				this.ticks = 0;
				this.setFlag(128, true);
				if (this.subType == 6) {
					this.setSubType(7);
				} else {
					this.setSubType(12);
				}
				this.setFlag(256, false);
			} else if (Math.abs(this.velY) <= 768 && this.onFloor) {
				if (this.subType == 6) {
					this.setSubType(7);
				} else {
					this.setSubType(12);
				}
				this.setFlag(256, false);
			}
			if (this.hasFlagBit(256) || this.inLiquid || Unit.player.isOnLadder()) {
				this.setFlag(256, false);
				this.tryCollect();
			}
		} else if (this.subType == 0 || this.subType == 10) {
			final int dx = Unit.player.updatePitProbe - this.updatePitProbe;
			final int dy = Unit.player.computeFlags - 30 - this.computeFlags;
			final int distance = GameCanvas.approxHypot(dx, dy);
			final int divisor;
			if ((divisor = distance <= 0 ? 1 : distance) <= 100) {
				this.velX = 4608 * dx / divisor;
				this.velY = 4608 * dy / divisor;
				this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
				this.tryCollect();
			}
		} else if (this.subType == 1) {
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.setFlag(64, false);
				Unit.player.onKill(this);
			}
		} else if (this.subType == 7 || this.subType == 12) {
			this.applyMovement();
			if (!this.canMove) {
				this.velX = -this.velX;
			}
			if (this.onFloor) {
				this.velY = 0;
				this.velX = 0;
			}
			this.tryCollect();
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.setFlag(64, false);
			}
		} else if (this.subType == 2 || this.subType == 3) {
			this.updateBounds();
			if (!this.hasFlagBit(4096) && player.overlapsBox(this.bounds, true) && Unit.player.timer > 0) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.spawnProjectile(this.subType, this.updatePitProbe, this.computeFlags);
			}
		} else if (this.subType == 4 || this.subType == 5) {
			this.updateBounds();
			if (!this.hasFlagBit(4096) && Unit.player.overlapsBox(this.bounds, true)) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.spawnProjectile(this.subType, this.updatePitProbe, this.computeFlags);
			}
		} else if (this.subType == 8) {
			this.updateBounds();
			if (Unit.player.overlapsBox(this.bounds, true)) {
				Unit.player.collectPickup();
				this.setSubType(9);
			}
		} else if (this.subType == 9 && this.hasFlagBit(16)) {
			this.checkAttack = 4;
			this.setFlag(4096, true);
			this.setFlag(64, false);
		}
		this.advanceFrame(true);
	}

	public final void emitParticle(final int n, final int n2, final int n3) {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		final Unit unit;
		if ((unit = this.spawnUnit(20, this.updatePitProbe + n2, this.computeFlags + n3, 6)) == null) {
			return;
		}
		unit.velX = (n % 2 == 0 ? -1 : 1) * GameCanvas.randomRange(512, 1792);
		unit.velY = -GameCanvas.randomRange(5120, 8960);
		unit.accelY = 1536;
		unit.timer = GameCanvas.randomRange(0, 2) != 0 ? 10 : 50;
		if (unit.timer < 50) {
			unit.subType = 11;
		}
		unit.setFlag(64, true);
	}

	public final boolean tryCollect() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return false;
		}
		this.updateBounds();
		if (!this.hasFlagBit(4096) && Unit.player.overlapsBox(this.bounds, true)) {
			GameCanvas.playSound(0);
			this.setSubTypeAndReset(1, 1);
			return true;
		}
		return false;
	}

	public final void updateRotate() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		if (this.subType != 6 && this.subType != 11) {
			this.setFlag(16384, true);
		}
		if (this.actionParams == null) {
			this.timer = 10;
		} else {
			this.timer = this.actionParams[0];
		}
		if (this.timer < 50 && this.subType == 0) {
			this.subType = 10;
		}
	}

	public final void updateHold() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.setFlag(2, false);
		this.checkAttack = 2;
		this.setFlag(4096, false);
		switch (this.subType) {
		case 0:
		case 1:
		case 7: {
			this.setSubTypeAndReset(0, 0);
			break;
		}
		default:
			break;
		}
	}

	public final void spawnProjectile(final int n, final int n2, final int n3) {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		int effectSubType = 0;
		int palette = 0;
		if (n == 2) {
			effectSubType = 14;
		} else if (n == 3) {
			effectSubType = 13;
		} else if (n == 4) {
			effectSubType = 14;
			palette = 1;
		} else if (n == 5) {
			effectSubType = 13;
			palette = 1;
		}
		final Unit unit;
		if ((unit = this.spawnUnit(21, n2, n3, effectSubType)) != null) {
			unit.palette = palette;
		}
	}

	public final void updateEnergy() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		final short n = this.actionParams[0];
		final short n2 = this.actionParams[2];
		final short n3 = this.actionParams[5];
		final short n4 = this.actionParams[6];
		if (this.subType == 2) {
			this.moveWithGravity();
			Unit.player.setPosition(this.updatePitProbe + 43, this.computeFlags + 30);
			if (Unit.player.startRide(this, true)) {
				this.setSubTypeAndReset(n3, n3);
				this.setFlag(512, true);
			}
			this.velX = 768;
		} else if (this.subType == n3) {
			this.moveWithGravity();
			Unit.player.applyMovement();
			if (Unit.player.inLiquid) {
				Unit.player.setPosition(this.updatePitProbe + 43, this.computeFlags + 30);
			} else {
				Unit.player.setPosition(this.updatePitProbe + 43, Unit.player.computeFlags);
			}
			if (GameCanvas.isPressed(260)) {
				this.dropTo(n);
			} else if (this.dropTo(n2)) {
				this.setFlag(128, true);
				this.setSubTypeAndReset(3, 3);
				this.setFlag(512, false);
				Unit.player.endRideTo(this, 135);
				player.timer = 0;
			} else if (!Unit.player.onFloor) {
				this.setFlag(128, true);
				this.setSubTypeAndReset(3, 3);
				this.setFlag(512, false);
				Unit.player.endRideTo(this, 8);
			}
		} else if (this.subType == n4) {
			this.moveWithGravity();
			if (Unit.onDeadlyTile) {
				this.setFlag(4096, true);
				this.checkAttack = 4;
				this.setFlag(64, false);
			}
		}
		this.advanceFrame(true);
	}

	public final void setCharge() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.chargeAmount = this.actionParams[1];
		this.setFlag(512, false);
	}

	public final void updateFlee() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.setFlag(128, true);
		this.setSubTypeAndReset(3, 3);
		this.setFlag(512, false);
		Unit.player.endRideTo(this, 7);
	}

	public final void moveWithGravity() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.updateSurface();
		this.accelY = 3968;
		if (this.onFloor) {
			this.accelX = 40;
			if (!this.inLiquid) {
				this.velY = 0;
				this.accelY = 0;
			}
		}
		this.applyMovement();
	}

	public final boolean dropTo(final int n) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return false;
		}
		boolean empty = false;
		final short max = this.actionParams[1];
		this.chargeAmount += n;
		if (this.chargeAmount <= 0) {
			this.chargeAmount = 0;
			empty = true;
		}
		if (this.chargeAmount >= max) {
			this.chargeAmount = max;
		}
		return empty;
	}

	public final void drawHealth(final Graphics graphics, final int n, final int n2) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final short max = this.actionParams[1];
		final int pct = this.chargeAmount * 100 / max;
		int x = this.updatePitProbe - n;
		int y = this.computeFlags - n2;
		x -= 14;
		y -= 60;
		drawBar(graphics, x, y, pct, 16711680);
	}

	public final void updateSpecial() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		final short n = this.actionParams[0];
		final short n2 = this.actionParams[2];
		final short n3 = this.actionParams[4];
		final short n4 = this.actionParams[5];
		final short n5 = this.actionParams[6];
		final short n6 = this.actionParams[7];
		final short n7 = this.actionParams[8];
		if (this.subType != n4) {
			this.advanceFrame(true);
		}
		if (this.subType == n3) {
			this.updateHitBox();
			if ((player.subType == 0 || player.subType == 5) && GameCanvas.isPressed(262656) && player.isFacing(this) && player.overlapsBox(this.hitBox, true)) {
				this.updateBounds();
				this.setTileWindow(true);
				Player2.targetObject = this;
				player.setSubType(51);
			}
		} else if (this.subType == n4) {
			if (GameCanvas.isPressed(262656)) {
				if (this.addCharge(n, this.actionParams[1])) {
					this.setSubType(n5);
					this.charge = 0;
					this.ticks = 0;
					Player2.carrying = false;
					Player2.targetObject = null;
					player.setSubType(52);
					this.setFlag(4096, true);
				}
			} else if (this.charge == 0 && GameCanvas.isPressed(260)) {
				Player2.carrying = false;
				Player2.targetObject = null;
				player.setSubType(0);
				this.setSubType(n3);
				this.updateBounds();
				this.setTileWindow(false);
				this.charge = 0;
			} else {
				this.addCharge(n2, this.actionParams[1]);
			}
			this.frameIndex = this.charge * this.animation.frameCount(this.subType) / this.actionParams[1];
			this.setFrame(this.frameIndex, false);
		} else if (this.subType == n5) {
			if (this.hasFlagBit(16)) {
				this.setSubType(n6);
			}
		} else if (this.subType == n6) {
			if (this.ticks++ > 25) {
				this.setSubType(n7);
			}
		} else if (this.subType == n7) {
			if (player.overlapsBox(this.hitBox, true)) {
				final boolean left = this.centerX - player.centerX < 0;
				player.addSpeed(10, left);
				player.setPosition(player.updatePitProbe + (left ? 24 : -24), player.computeFlags);
			}
			if (this.hasFlagBit(16)) {
				this.setSubType(n3);
				this.updateBounds();
				this.setTileWindow(false);
			}
		}
	}

	public final void updateBlink() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.charge = 0;
		this.subType = this.actionParams[4];
		this.setFlag(512, true);
		this.setTileWindow(true);
		this.updateBounds();
		this.setTileWindow(false);
	}

	public final void updateHalt() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.setFlag(4096, true);
		this.setFlag(64, false);
	}

	public final void drawTimer(final Graphics graphics, final int n, final int n2) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		if (this.subType != this.actionParams[5]) {
			return;
		}
		final short max = this.actionParams[1];
		final int pct = this.charge * 100 / max;
		int x = this.updatePitProbe - n;
		int y = this.computeFlags - n2;
		x -= 14;
		y -= 50;
		drawBar(graphics, x, y, pct, 16711680);
	}

	public final void updateShield() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		if (this.subType == 8) {
			if (player.subType == 0) {
				this.updateHitBox();
				player.updateBounds();
				if (player.overlapsBox(this.hitBox, true)) {
					Player2.targetObject = this;
					((Unit) player).ticks = 0;
					player.setSubType(72);
					this.setFlag(512, true);
					this.setSubType(9);
				}
			}
			this.advanceFrame(true);
			return;
		}
		if (this.subType == 10) {
			if (this.hasFlagBit(16)) {
				this.setSubType(11);
				this.launch(true);
			}
			this.advanceFrame(false);
			return;
		}
		if (this.subType == 11) {
			this.applyMovement();
			if (!(this.canMove && !this.onFloor)) {
				Player2.shakeFrames = 5;
				this.setSubType(12);
			}
			this.advanceFrame(true);
			return;
		}
		if (this.subType == 12) {
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				player.partner = null;
				pendingUnit = null;
			}
			this.advanceFrame(false);
			return;
		}
		if (this.subType == 13) {
			this.advanceFrame(false);
			return;
		}
		this.advanceFrame(true);
	}

	public final void launch(final boolean b) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		if (b) {
			this.velY = -4864;
			this.accelY = 1792;
			this.velX = player.hasFlagBit(1) ? -7680 : 7680;
		}
	}

	public final void updateLure() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 0) {
			if ((player.subType == 0 || player.subType == 5) && GameCanvas.isPressed(262656) && player.canLift(this)) {
				Player2.targetObject = this;
				player.setSubType(56);
				this.setFlag(512, true);
				this.setSubType(1);
			}
		} else if (this.subType == 3) {
			this.centerX = player.centerX;
			this.fixedY = player.fixedY;
			this.applyMovement();
		} else if (this.subType == 5) {
			if (this.hasFlagBit(16)) {
				this.setSubType(3);
			}
		} else if (this.subType == 6) {
			if (this.animation.getFrameTag(this.subType, this.frameIndex) == 38) {
				Player2.shakeFrames = 6;
			}
			if (this.hasFlagBit(16)) {
				this.setSubType(3);
			}
		} else if (this.subType == 7 && this.hasFlagBit(16)) {
			this.checkAttack = 4;
		}
	}

	public final void updateLoad() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.setTileWindow(true);
		this.updateBounds();
		this.setTileWindow(false);
	}

	public final void updateHeal() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (this.subType == 0) {
			this.advanceFrame(true);
			int force = 0;
			if (trackedUnit != null) {
				force = trackedUnit.hitStrength(this);
			}
			if (force == 0) {
				force = player.damageTo(this);
			}
			if (force >= 70) {
				this.updateBounds();
				this.setTileWindow(true);
				GameCanvas.playSound(3);
				this.setSubType(1);
				Player2.shakeFrames = 5;
				if (this.actionParams[0] == 1 && Player2.targetObject != null && Player2.targetObject.type == 25) {
					player.setSubType(0);
					Player2.targetObject.setSubType(7);
					Player2.targetObject = null;
				}
			} else if (force > 0 && player.velY == 0) {
				player.pushBack();
			}
		} else if (this.subType == 1) {
			this.advanceFrame(false);
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
			}
		}
	}

	public final void updateSwarm() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 0) {
			if (player.velY != 0 || player.accelY != 0) {
				this.updateBounds();
				if (player.subType != 36 && player.overlapsBox(this.bounds, true)) {
					this.setSubType(1);
					player.faceTarget(this);
					player.setSubType(97);
					player.setPosition(this.updatePitProbe, this.computeFlags);
				}
			}
		} else if (this.subType == 1) {
			Player2.cameraOffsetX += player.hasFlagBit(1) ? -8 : 8;
			if (this.hasFlagBit(16)) {
				Player2.cameraOffsetX = 0;
				this.setSubType(2);
				if (player.subType != 36 && player.prevSubType != 36) {
					player.setSubType(98);
					int speedX = this.actionParams[0];
					if (this.hasFlagBit(1)) {
						speedX = -speedX;
					}
					final short speedY = this.actionParams[1];
					player.velX = speedX << 8;
					player.velY = speedY << 8;
					player.accelY = 1792;
					final int offset = player.hasFlagBit(1) ? -45 : 45;
					player.setPosition(player.updatePitProbe + offset, player.computeFlags + 28);
				}
			}
		} else if (this.subType == 2 && this.hasFlagBit(16)) {
			this.setSubType(0);
		}
	}

	public final void updateProximity() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return;
		}
		this.advanceFrame(true);
		boolean touching = false;
		this.updateHitBox();
		if (player.overlapsBox(this.hitBox, true)) {
			touching = true;
		}
		if (this.subType == 7) {
			if (touching && this.hasFlagBit(16)) {
				this.setSubType(1);
			}
		} else if (this.subType == 1 && !touching && this.hasFlagBit(16)) {
			this.setSubType(7);
		}
	}

	public final void updateProjectile() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.advanceFrame(true);
		this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
		this.updateBounds();
		if (player.overlapsBox(this.bounds, true)) {
			player.addSpeed(this.actionParams[0], this.isFacing(player));
			this.setFlag(2, false);
			this.checkAttack = 4;
			this.setFlag(64, false);
		}
	}

	public final void updateAttackMove() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		if (this.subType != 6 && this.subType != 7 && this.subType != 3 && this.subType != 4) {
			this.setTileWindow(true);
			this.updateBounds();
			this.updateTileWindow(false, true);
			this.timer = this.actionParams[0];
		}
	}

	public final void updateHalo() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		if (this.subType != 6 && this.subType != 7 && this.subType != 3 && this.subType != 4) {
			final int edge = GameCanvas.cameraX;
			if (this.hitBox[2] <= edge && edge - this.hitBox[2] <= 48 && this.hitBox[1] - GameCanvas.cameraY <= 192) {
				this.setTileWindow(true);
			}
		}
	}

	public final void updateChargeUnit() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 6) {
			if (Player2.moveDir != 0) {
				this.setSubType(7);
			}
			return;
		}
		if (this.subType == 7) {
			if (this.hasFlagBit(16) && Player2.moveDir == 0) {
				this.setSubType(6);
			}
			return;
		}
		if (this.subType == 3) {
			if (Player2.moveDir != 0) {
				this.setSubType(4);
			}
			return;
		}
		if (this.subType == 4) {
			if (this.hasFlagBit(16) && Player2.moveDir == 0) {
				this.setSubType(3);
			}
			return;
		}
		final int damage = this.getValue();
		this.clearDamage();
		if (damage > 0 && this.subType != 1 && this.subType != 2) {
			this.timer -= damage;
			if (this.timer > 0) {
				this.setSubType(1);
			} else {
				this.setSubType(2);
			}
		}
		switch (this.subType) {
		case 1:
			if (this.hasFlagBit(16)) {
				this.setSubType(0);
			}
			break;
		case 2:
			this.setTileWindow(true);
			this.updateBounds();
			this.updateTileWindow(false, true);
			if (this.hasFlagBit(16)) {
				this.setTileWindow(true);
				this.checkAttack = 4;
			}
			break;
		default:
			break;
		}
	}

	public final void updateMelee() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType != 13 && this.subType != 14) {
			if (this.subType == 10) {
				this.setPosition(player.updatePitProbe, player.computeFlags);
			} else if (this.subType == 11) {
				this.setPosition(focusUnit.updatePitProbe, focusUnit.computeFlags);
				return;
			}
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(64, false);
			}
			return;
		}
		final int dx = GameCanvas.cameraX - this.updatePitProbe;
		final int dy = GameCanvas.cameraY - this.computeFlags;
		final int distance = GameCanvas.approxHypot(dx, dy);
		this.velX = 7680 * dx / distance + player.velX;
		this.velY = 7680 * dy / distance + player.velY;
		this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
		if (distance <= 100) {
			this.checkAttack = 4;
			this.setFlag(64, false);
			if (this.palette == 0) {
				player.collectOrb(this.subType == 14 ? 0 : 1);
				return;
			}
			if (this.palette == 1) {
				player.collectGem(this.subType == 14 ? 0 : 1);
			}
		}
	}

	public final void updateAirDash() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 2) {
			this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
			if (++this.ticks > 20) {
				this.checkAttack = 4;
			}
		} else {
			this.updateHitBox();
			if (player.overlapsBox(this.hitBox, true)) {
				this.setSubType(2);
				this.velY = -3328;
				final int speed = GameCanvas.randomRange(512, 3072);
				this.velX = this.hasFlagBit(1) ? -speed : speed;
				this.ticks = 0;
			}
		}
	}

	public final void updateDash() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 1) {
			this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
			if (++this.ticks > 80) {
				this.ticks = 0;
				this.checkAttack = 4;
			}
		} else {
			this.updateHitBox();
			if (player.overlapsBox(this.hitBox, true)) {
				this.setSubType(1);
				this.velX = this.hasFlagBit(1) ? -768 : 768;
				this.velY = -GameCanvas.randomRange(1280, 2560);
				this.ticks = 0;
			}
		}
	}

	public final void setRotation() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.ticks = this.actionParams[2];
	}

	public final void updateLeap() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.advanceFrame(true);
		this.ticks--;
		this.updateSweptBox();
		if (player.canHit(this)) {
			player.addSpeed(this.range, this.updatePitProbe < player.updatePitProbe);
		}
		switch (this.subType) {
		case 0:
			if (this.ticks < 0) {
				this.setSubType(1);
			}
			break;
		case 1:
			if (this.hasFlagBit(16)) {
				this.setSubType(2);
			}
			break;
		case 2:
			if (this.hasFlagBit(16)) {
				this.setSubType(3);
				this.ticks = this.actionParams[1];
			}
			break;
		case 3:
			if (this.ticks < 0) {
				this.setSubType(4);
				this.ticks = this.actionParams[0];
			}
			break;
		case 4:
			if (this.hasFlagBit(16)) {
				this.setSubType(0);
				this.ticks = this.actionParams[0];
			}
			break;
		case 5:
			if (this.ticks < 0) {
				this.setSubType(6);
			}
			break;
		case 6:
			if (this.hasFlagBit(16)) {
				this.setSubType(7);
			}
			break;
		case 7:
			if (this.hasFlagBit(16)) {
				this.setSubType(8);
				this.ticks = this.actionParams[1];
			}
			break;
		case 8:
			if (this.ticks < 0) {
				this.setSubType(9);
			}
			break;
		case 9:
			if (this.hasFlagBit(16)) {
				this.setSubType(5);
				this.ticks = this.actionParams[0];
			}
			break;
		default:
			break;
		}
	}

	public final void updateStop() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.snapToFloor();
	}

	public final void updateDig() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		Player2.obj_hit = this;
		trackedUnit = this;
		this.setFlag(64, true);
	}

	public final void updateWatch() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		if (this.subType != 10) {
			this.checkSwitchHit();
			final int side;
			if (Player2.targetObject == this && ((side = adjacentSide(player.bounds, this.bounds)) == -1 || side == 1 && player.hasFlagBit(1) || side == 2 && !player.hasFlagBit(1))) {
				player.setSubType(0);
				Player2.targetObject = null;
			}
			this.advanceFrame(true);
		} else {
			if (Player2.blockingObject == this) {
				Player2.blockingObject = null;
			}
			this.advanceFrame(false);
		}
		final short anchor = this.actionParams[0];
		switch (this.subType) {
		case 0:
			if (player.forwardPressed) {
				if (!this.hasFlagBit(256) && Player2.targetObject == this && player.subType == 109) {
					if (anchor >= 0) {
						if (player.hasFlagBit(1)) {
							if (this.updatePitProbe == units[anchor].updatePitProbe) {
								this.setSubType(7);
								this.velX = -3072;
								player.setSubType(119);
								Player2.targetObject = null;
								this.setFlag(256, true);
								return;
							}
							break;
						}
						if (this.updatePitProbe == units[anchor].updatePitProbe) {
							this.setSubType(7);
							this.velX = 3072;
							player.setSubType(119);
							Player2.targetObject = null;
							this.setFlag(256, true);
							return;
						}
					}
					break;
				}
				if (player.subType != 0 && player.subType != 4 || Math.abs(player.computeFlags - this.computeFlags) > 12) {
					break;
				}
				this.updateBounds();
				player.updateBounds();
				final int side;
				if ((side = adjacentSide(player.bounds, this.bounds)) == 1 && !player.hasFlagBit(1) || side == 2 && player.hasFlagBit(1)) {
					player.setSubType(109);
					Player2.targetObject = this;
					return;
				}
			}
			break;
		case 7:
			this.moveStep(true);
			if (this.checkFall()) {
				return;
			}
			if (Player2.targetObject == this && anchor >= 0 && !this.hasFlagBit(256)) {
				if (player.hasFlagBit(1)) {
					if (this.updatePitProbe < units[anchor].updatePitProbe) {
						this.setPosition(units[anchor].updatePitProbe, this.computeFlags);
						this.setSubType(0);
						player.setSubType(109);
					}
				} else if (this.updatePitProbe > units[anchor].updatePitProbe) {
					this.setPosition(units[anchor].updatePitProbe, this.computeFlags);
					this.setSubType(0);
					player.setSubType(109);
				}
			}
			if (hitWall) {
				this.setSubType(0);
				if (Player2.targetObject == this) {
					player.setSubType(109);
					return;
				}
				break;
			}
			if (Player2.targetObject != this && Math.abs(this.velX) <= Math.abs(this.accelX)) {
				this.setSubType(0);
				return;
			}
			break;
		case 8:
			this.moveStep(true);
			if (this.checkFall()) {
				return;
			}
			if (Player2.targetObject == this && anchor >= 0 && !this.hasFlagBit(256)) {
				if (player.hasFlagBit(1)) {
					if (this.updatePitProbe < units[anchor].updatePitProbe) {
						this.setPosition(units[anchor].updatePitProbe, this.computeFlags);
						this.setSubType(0);
						player.setSubType(109);
					}
				} else if (this.updatePitProbe > units[anchor].updatePitProbe) {
					this.setPosition(units[anchor].updatePitProbe, this.computeFlags);
					this.setSubType(0);
					player.setSubType(109);
				}
			}
			if (hitWall) {
				Player2.shakeFrames = 5;
				this.setSubType(0);
				this.setFlag(2048, false);
				if (Player2.targetObject == this) {
					this.setFlag(2048, true);
					player.setSubType(0);
					Player2.targetObject = null;
					return;
				}
				break;
			}
			if (Player2.targetObject != this && Math.abs(this.velX) <= Math.abs(this.accelX)) {
				this.setSubType(0);
				return;
			}
			break;
		case 9:
			if (Player2.blockingObject == this) {
				Player2.blockingObject = null;
			}
			this.moveStep(true);
			if (hitGround) {
				this.setSubType(0);
				Player2.shakeFrames = 5;
				GameCanvas.playSound(3);
				return;
			}
			break;
		case 10:
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.setFlag(64, false);
				final short next;
				if ((next = this.actionParams[1]) >= 0) {
					units[next].checkAttack = 1;
					units[next].activate();
					return;
				}
			}
			break;
		case 19:
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(4096, true);
				this.setFlag(64, false);
				if (Player2.obj_hit == this) {
					Player2.obj_hit = null;
				}
				final short next;
				if ((next = this.actionParams[1]) >= 0) {
					units[next].checkAttack = 1;
					units[next].activate();
				}
			}
			break;
		default:
			break;
		}
	}

	public final boolean isAgainstWall() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return false;
		}
		final short anchor;
		if ((anchor = this.actionParams[0]) >= 0 && this.updatePitProbe == units[anchor].updatePitProbe) {
			return true;
		}
		return false;
	}

	public final boolean checkFall() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return false;
		}
		if (noFloorBelow && this.actionParams[0] < 0) {
			final int speed = this.velX;
			this.setSubType(9);
			this.accelY = 1792;
			this.velX = speed;
			if (Player2.targetObject == this) {
				player.setSubType(119);
				Player2.targetObject = null;
			}
			return true;
		}
		return false;
	}

	public final boolean checkSwitchHit() {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return false;
		}
		this.updateBounds();
		for (int i = 0; i < activeCount; ++i) {
			final Unit unit;
			if ((unit = activeUnits[i]).type == 32 && unit.subType == 5 && !this.hasFlagBit(2)) {
				unit.updateHitBox();
				if (boxesOverlap(this.bounds, unit.hitBox)) {
					GameCanvas.playSound(3);
					if (Player2.targetObject == this) {
						player.setSubType(0);
						Player2.targetObject = null;
					}
					this.setSubType(10);
					Player2.obj_hit = null;
					return true;
				}
			}
		}
		return false;
	}

	public final int hitStrength(final Unit unit) {
		if (checkSeed1 != SplashScreen.decodeTable[1]) {
			return 0;
		}
		this.updateSweptBox();
		unit.updateBounds();
		if (boxesOverlap(unit.bounds, this.sweptBox)) {
			if (unit.type == 26) {
				if (this.hasFlagBit(2048)) {
					this.setFlag(2048, false);
					return 70;
				}
				if (Math.abs(this.velX) < 3072) {
					return 0;
				}
				return 70;
			}
			Player2.shakeFrames = 5;
			Player2.shakeType = 3;
			return 70;
		}
		return 0;
	}

	public final void updateCapture() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.advanceFrame(true);
		this.updateSurface();
		this.applyMovement();
		switch (this.subType) {
		case 16: {
			if (player.canHit(this)) {
				player.addSpeed(this.range, this.updatePitProbe < player.updatePitProbe);
				this.setFlag(128, true);
				this.setSubType(17);
			}
			final short[] view = scratchBox;
			System.arraycopy(GameCanvas.viewRect, 0, view, 0, 4);
			view[0] = (short) (view[0] - 240 < 0 ? 0 : view[0] - 240);
			view[2] = (short) (view[2] + 240 > GameCanvas.tileWidths[2] ? GameCanvas.tileWidths[2] : view[2] + 240);
			if (boxesOverlap(view, this.bounds)) {
				if (!this.canMove || boxesOverlap(player.sweptBox, this.bounds)) {
					this.setSubType(17);
				}
				if (trackedUnit != null) {
					trackedUnit.updateBounds();
					this.updateBounds();
					if (boxesOverlap(trackedUnit.bounds, this.bounds)) {
						this.setSubType(17);
						return;
					}
				}
				break;
			}
			this.checkAttack = 4;
			this.setFlag(64, false);
			return;
		}
		case 17:
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(64, false);
			}
			break;
		case 35: {
			boolean finished = false;
			if (player.canHit(this)) {
				player.addSpeed(this.range, this.updatePitProbe < player.updatePitProbe);
				finished = true;
			}
			final short[] view = scratchBox;
			System.arraycopy(GameCanvas.viewRect, 0, view, 0, 4);
			view[0] = (short) (view[0] - 240 < 0 ? 0 : view[0] - 240);
			view[2] = (short) (view[2] + 240 > GameCanvas.tileWidths[2] ? GameCanvas.tileWidths[2] : view[2] + 240);
			if (!this.canMove || !boxesOverlap(view, this.bounds) || boxesOverlap(player.sweptBox, this.bounds)) {
				finished = true;
			}
			if (trackedUnit != null) {
				trackedUnit.updateBounds();
				this.updateBounds();
				if (boxesOverlap(trackedUnit.bounds, this.bounds)) {
					finished = true;
				}
			}
			if (finished) {
				this.release();
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	public final void startRecovery(final boolean b) {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		if (b) {
			this.setPosition(this.actionParams[2], this.actionParams[3]);
			this.subType = this.actionParams[4];
		}
		this.linkedIndex = 0;
		this.counterA = 0;
		this.ticks = 15;
		if (this.subType == 0) {
			this.depth--;
		}
	}

	public final void updateWarp() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType != 0) {
			return;
		}
		this.ticks--;
		switch (this.linkedIndex) {
		case 0:
			if (this.ticks < 0) {
				this.linkedIndex = 1;
				this.velY = (this.counterA & 1) == 0 ? this.actionParams[0] << 8 : -this.actionParams[0] << 8;
				this.ticks = Math.abs(this.actionParams[1] / this.actionParams[0]);
				this.counterA++;
			}
			break;
		case 1:
			if (this.ticks < 0) {
				this.linkedIndex = 0;
				this.velY = 0;
				this.ticks = 15;
				Player2.shakeFrames = 5;
				Player2.shakeType = 4;
				this.spawnUnit(21, this.updatePitProbe, this.computeFlags + 100, 6);
			}
			break;
		default:
			break;
		}
		this.moveCarrying();
	}

	public final void moveCarrying() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
		this.updateBounds();
		this.updateSweptBox();
		if (Player2.blockingObject == this) {
			final int y = this.bounds[1] - player.bounds[3] + player.computeFlags << 8;
			player.setFixedPosition(player.centerX + this.velX, y);
		}
	}

	public final void updateGuardPosture() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		this.advanceFrame(true);
		if (this.subType == 5 && this.hasFlagBit(16)) {
			this.checkAttack = 4;
		}
	}

	public final void updateFollowOrder() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		if (this.subType == 0) {
			this.advanceFrame(true);
			this.updateBounds();
			if (player.damageTo(this) > 0) {
				this.setSubType(1);
			}
		} else if (this.subType == 1) {
			this.advanceFrame(false);
			if (this.frameIndex == 1) {
				final short first = this.actionParams[0];
				final short second = this.actionParams[1];
				short drop = first;
				if (GameCanvas.randomRange(0, 1) == 0) {
					drop = second;
				}
				if (drop != -1) {
					final Unit unit = units[drop];
					if (unit.type != 20 || unit.subType != 6) {
						unit.updatePitProbe = this.updatePitProbe;
						unit.computeFlags = this.computeFlags;
						unit.activate();
						return;
					}
					final int count = Math.abs(this.updatePitProbe - unit.updatePitProbe) % 10;
					for (int i = 0; i < count; ++i) {
						this.emitParticle(i, 0, 0);
					}
				}
			} else if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
			}
		}
	}

	public final void updateLaunch() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.advanceFrame(false);
		this.updateSweptBox();
		if (player.canHit(this)) {
			player.addSpeed(5, false);
		}
		if (this.hasFlagBit(16)) {
			this.checkAttack = 4;
		}
	}

	public final void updateReturn() {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		this.setFlag(2, false);
		this.checkAttack = 2;
		this.setFlag(4096, false);
	}

	public final void resetStun() {
		if (checkSeed5 != SplashScreen.decodeTable[5]) {
			return;
		}
		this.ticks = 0;
	}

	public final void updateStun() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.updateHitBox();
		if (containsPoint(this.hitBox, player.updatePitProbe, player.computeFlags)) {
			final short cooldown = this.actionParams[0] == 0 ? this.actionParams[1] : this.actionParams[2];
			if (this.ticks == 0 && (this.actionParams[0] == 0 || player.velX != 0 || player.velY != 0)) {
				if (this.subType == 8) {
					final Unit unit = this.spawnUnit(47, player.updatePitProbe, player.computeFlags, 5);
					if (unit != null) {
						unit.depth = player.depth - 1;
					}
				} else if (this.subType == 9) {
					Unit unit;
					if (player.subType >= 23 && player.subType <= 25) {
						unit = this.spawnUnit(21, player.updatePitProbe, player.computeFlags, 9);
					} else {
						unit = this.spawnUnit(21, player.updatePitProbe, player.computeFlags, 8);
					}
					if (unit != null) {
						unit.setFlag(1, player.hasFlagBit(1));
					}
				}
				this.ticks = cooldown;
			}
		}
		if (this.ticks > 0) {
			this.ticks--;
		}
	}

	public final void updateFly() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.advanceFrame(true);
		if (this.ticks++ > 100) {
			this.ticks = 0;
			this.checkAttack = 4;
			this.setFlag(64, false);
			return;
		}
		this.applyMovement();
		this.updateBounds();
		if (this.endCheck()) {
			return;
		}
		if (this.subType == 8) {
			player.updateSweptBox();
			if (boxesOverlap(this.bounds, player.sweptBox) && !this.hasFlagBit(2048)) {
				this.velX = -this.velX;
				this.velY = -this.velY;
				this.setFlag(2048, true);
				return;
			}
			if (this.onFloor) {
				Player2.shakeFrames = 5;
				Player2.shakeType = 8;
				this.setSubType(9);
			}
		} else if (this.subType == 9 && this.hasFlagBit(16)) {
			this.checkAttack = 4;
			this.setFlag(64, false);
		}
		if (player.overlapsBox(this.bounds, true) && Player2.invulnTimer <= 0) {
			player.addSpeed(3, this.isFacing(player));
			this.spawnUnit(21, player.updatePitProbe, player.computeFlags, 10);
		}
		if (this.linkedIndex >= 0) {
			final Unit unit = units[this.linkedIndex];
			unit.updateBounds();
			if (unit.subType != 5 && this.hasFlagBit(2048) && boxesOverlap(this.bounds, unit.bounds)) {
				unit.setSubType(5);
			}
		}
	}

	public final void updateHover() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.advanceFrame(true);
		if (this.ticks++ > 100) {
			this.ticks = 0;
			this.checkAttack = 4;
			this.setFlag(64, false);
			return;
		}
		this.applyMovement();
		this.updateBounds();
		if (this.subType == 0) {
			if (this.onFloor || !this.canMove || GameCanvas.onLiquidSurface(this)) {
				this.setSubType(1);
			}
		} else if (this.subType == 1) {
			this.updateSweptBox();
			if (player.canHit(this)) {
				player.addSpeed(10, !this.hasFlagBit(1));
			}
			if (this.hasFlagBit(16)) {
				this.checkAttack = 4;
				this.setFlag(64, false);
			}
		}
	}

	public final void updateBounce() {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		this.advanceFrame(true);
		if (this.ticks++ > 50) {
			this.ticks = 0;
			this.checkAttack = 4;
			this.setFlag(64, false);
			return;
		}
		this.applyMovement();
		this.updateBounds();
		if (this.endCheck()) {
			return;
		}
		if (this.subType == 3) {
			if (this.onFloor) {
				Player2.shakeFrames = 5;
				Player2.shakeType = 8;
				this.setSubType(4);
				this.depth = player.depth - 1;
			}
		} else if (this.subType == 2) {
			if (this.hasFlagBit(16)) {
				this.setFlag(128, true);
				this.setSubType(3);
			}
		} else if (this.subType == 4 && this.hasFlagBit(16)) {
			this.checkAttack = 4;
			this.setFlag(64, false);
		}
		this.updateSweptBox();
		if (player.overlapsBox(this.sweptBox, true) && Player2.invulnTimer <= 0 && player.timer > 0) {
			player.addSpeed(5, this.isFacing(player));
		}
	}

	public final void resetZ() {
		if (checkSeed0 != SplashScreen.decodeTable[0]) {
			return;
		}
		this.subType = 0;
	}

	public final void updateSummonTimer() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.advanceFrame(true);
		final Unit unit = units[this.actionParams[0]];
		this.ticks--;
		this.updateBounds();
		if (player.hasFlagBit(65536) && boxesOverlap(player.sweptBox, this.bounds)) {
			final boolean facing = player.hasFlagBit(1);
			spawnUnit(21, this.updatePitProbe, this.computeFlags, facing ? 1 : 0, 12);
			Player2.shakeFrames = 5;
			Player2.shakeType = 4;
			unit.linkedIndex = 1;
			unit.velY = -768;
			unit.ticks = 3;
			unit.counterA = 0;
			if (this.subType == 0) {
				this.setSubType(2);
			}
			this.ticks = 3;
		}
		if (this.subType == 2 && this.ticks < 0) {
			this.setSubType(0);
		}
	}

	public final void startFall(final boolean b) {
		if (checkSeed4 != SplashScreen.decodeTable[4]) {
			return;
		}
		if (b) {
			this.setPosition(this.actionParams[3], this.actionParams[4]);
			this.subType = this.actionParams[5];
			if (this.subType == 14) {
				this.linkedIndex = 0;
				this.counterA = 0;
				this.moveTicks = this.computeFlags;
				return;
			}
			if (this.subType == 15) {
				this.linkedIndex = 2;
			}
		}
	}

	public final void updateSwing() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		this.advanceFrame(true);
		this.ticks--;
		this.updateBounds();
		switch (this.linkedIndex) {
		case 1: {
			final short rise = this.actionParams[2];
			if (this.counterA == 0) {
				if (this.computeFlags <= this.moveTicks - rise) {
					this.velY = 0;
					this.setPosition(this.updatePitProbe, this.moveTicks - rise);
					this.counterA = 2;
					this.ticks = 25;
				}
				if (this.ticks < 0) {
					this.velY = 0;
					this.counterA = 2;
					this.ticks = 25;
				}
				break;
			}
			if (this.counterA == 2) {
				if (this.ticks < 0) {
					this.counterA = 1;
					this.velY = 256;
				}
				break;
			}
			if (this.counterA == 1 && this.computeFlags >= this.moveTicks) {
				this.velY = 0;
				this.setPosition(this.updatePitProbe, this.moveTicks);
				this.counterA = 0;
				this.linkedIndex = 0;
			}
			break;
		}
		case 2: {
			if (this.actionParams[1] != 0 && !this.hasFlagBit(4096)) {
				break;
			}
			this.linkedIndex = 3;
			final Unit pivot = units[this.actionParams[0]];
			final int dx = this.updatePitProbe - pivot.updatePitProbe;
			final int dy = this.computeFlags - pivot.computeFlags;
			this.counterA = GameCanvas.angleOf(dx, dy) << 8;
			this.range = Math.abs((this.counterA >> 8) - 64);
			this.moveTicks = 0;
			this.timer = GameCanvas.approxHypot(dx, dy);
			break;
		}
		case 3: {
			final Unit pivot = units[this.actionParams[0]];
			this.moveTicks += this.updatePitProbe > pivot.updatePitProbe ? 85 : -85;
			if (Math.abs(this.moveTicks) <= 85) {
				this.range = Math.abs(GameCanvas.angleOf(this.updatePitProbe - pivot.updatePitProbe, this.computeFlags - pivot.computeFlags) - 64);
			}
			if (this != Player2.blockingObject && player.subType != 16 && player.subType != 19 && player.subType != 18 && player.subType != 17 && player.hasFlagBit(65536)
					&& boxesOverlap(player.sweptBox, this.bounds)) {
				final boolean facing = player.hasFlagBit(1);
				spawnUnit(21, this.updatePitProbe, this.computeFlags - 34, facing ? 1 : 0, 12);
				Player2.shakeFrames = 5;
				Player2.shakeType = 4;
				if (player.hasFlagBit(1) ^ this.moveTicks > 0) {
					this.moveTicks += this.moveTicks > 0 ? -85 : 85;
					break;
				}
				if (this.range <= 28) {
					this.moveTicks += this.moveTicks > 0 ? 85 : -85;
				}
			}
			break;
		}
		default:
			break;
		}
		this.moveSwing();
	}

	public final void moveSwing() {
		if (checkSeed7 != SplashScreen.decodeTable[7]) {
			return;
		}
		final int oldX = this.updatePitProbe;
		final int oldY = this.computeFlags;
		if (this.linkedIndex == 1) {
			this.setFixedPosition(this.centerX + this.velX, this.fixedY + this.velY);
		} else if (this.linkedIndex == 3) {
			final Unit pivot = units[this.actionParams[0]];
			this.counterA += this.moveTicks;
			this.setPosition(pivot.updatePitProbe + GameCanvas.cosMul(this.timer, this.counterA >> 8), pivot.computeFlags + GameCanvas.sinMul(this.timer, this.counterA >> 8));
		}
		this.updateBounds();
		this.updateSweptBox();
		if (Player2.blockingObject == this && containsPoint(this.sweptBox, player.updatePitProbe + this.updatePitProbe - oldX, player.bounds[3] + this.computeFlags - oldY)) {
			int shift = 0;
			if (this.linkedIndex == 3) {
				shift = 0 + (this.updatePitProbe - oldX << 8);
			}
			final int y = this.bounds[1] - player.bounds[3] + player.computeFlags << 8;
			player.setFixedPosition(player.centerX + shift, y);
		}
	}

	public final void updatePath() {
		if (checkSeed6 != SplashScreen.decodeTable[6]) {
			return;
		}
		this.setFlag(4096, true);
	}

	public static void drawTether(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int sprite, final int frame, final int spacing) {
		if (checkSeed3 != SplashScreen.decodeTable[3]) {
			return;
		}
		final int startX = x1 - GameCanvas.cameraX;
		final int startY = y1 - GameCanvas.cameraY;
		final int endX = x2 - GameCanvas.cameraX;
		final int endY = y2 - GameCanvas.cameraY;
		final int dx = endX - startX;
		final int dy = endY - startY;
		final int angle = GameCanvas.angleOf(dx, dy);
		if (dx == 0 && dy == 0) {
			return;
		}
		final int stepX = GameCanvas.cosMul(spacing << 8, angle);
		final int stepY = GameCanvas.sinMul(spacing << 8, angle);
		final int count = Math.abs(dx) > Math.abs(dy) ? (dx << 8) / stepX : (dy << 8) / stepY;
		int x = startX << 8;
		int y = startY << 8;
		final Sprite animation = GameCanvas.sprites[sprite];
		for (int i = count; i >= 0; --i) {
			animation.paintAnimFrame(graphics, frame, 0, x >> 8, y >> 8, 0, 0, 0);
			x += stepX;
			y += stepY;
		}
	}

	public final void updateShot() {
		if (checkSeed2 != SplashScreen.decodeTable[2]) {
			return;
		}
		this.advanceFrame(true);
		switch (this.subType) {
		case 0:
			if (trackedUnit != null) {
				this.updateBounds();
				trackedUnit.updateBounds();
				if (boxesOverlap(this.bounds, trackedUnit.bounds)) {
					this.setSubType(1);
					trackedUnit.setSubType(18);
					if (Player2.targetObject == trackedUnit) {
						Player2.targetObject = null;
						player.setSubType(0);
						return;
					}
				}
			}
			break;
		case 1:
			if (player.attackPressed && player.onFloor && Math.abs(player.updatePitProbe - this.updatePitProbe) <= 20) {
				this.setSubType(2);
				trackedUnit.setSubType(19);
				player.setSubType(146);
				return;
			}
			break;
		case 2:
			if (this.hasFlagBit(16)) {
				this.setSubType(0);
			}
			break;
		default:
			break;
		}
	}
}
