/*
 * Draws a pseudo-3D road one scanline at a time and advances it along a track script. update runs
 * processTriggers and then updateHills. processTriggers reads (frame, value) pairs from
 * activeTriggers to start curves and hills, switch colour pairs and stripe tables, and spawn
 * rivals from eventTable. updateHills turns the hill state into per-row vertical shifts (rowShade)
 * and curve shifts (rowPhase). render walks rows down from the horizon using those arrays and the
 * edge tables built by initRoad. allocate must run before resetState, which fills the arrays
 * allocate creates; most of this state is static and shared with RaceCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoadRenderer {
	public short[] hillSource;
	public int lapLength = 0;
	public short[] triggerTrack;
	public short[] eventTrack;
	public short[] activeEvents;
	public short[] activeTriggers;
	/**
	 * Curve displacement per row, written by updateHills and added into rowOffset at the end of
	 * render.
	 */
	public static short[] rowPhase = new short[120];
	/**
	 * Vertical shift per row caused by a hill; updateHills writes entries 0 to 111 and render
	 * steps currentRow toward each one.
	 */
	public static short[] rowShade = new short[720];
	/**
	 * Sixteen stripe positions in sixteenths of a hillProfile index; render uses phase >> 4 to
	 * pick the row a stripe marks.
	 */
	public static short[] stripePhase = new short[16];
	public static short[] rowDepth = new short[120];
	/**
	 * Maps a track position to a screen row; initRoad copies hillSource in from index 233 and sets
	 * index 470 to 110.
	 */
	public static short[] hillProfile = new short[500];
	/**
	 * Per-row edge x positions built by initRowCurves; render uses rows 0 and 3 as the left and
	 * right road edges.
	 */
	public static short[][] rowCurves = new short[4][120];
	public static short[] rowOffset = new short[120];
	public static int[] columnColors = new int[210];
	/**
	 * The first entry, 255, is the value render tests to pick the light colour pair instead of the
	 * dark one.
	 */
	public static int[] stripeColors = { 255, 14737632 };
	public static int horizonBase = 80;
	public static int horizonOffset = -80;
	public int hillsRemaining = 0;
	public int hillScroll = 0;
	public int steerAngle = 0;
	public int sweepOffset = 0;
	public int sweepBase = 0;
	public int stripeLength = 0;
	public int minRowValue = 0;
	public int minRowIndex = 0;
	public short currentRow;
	public int roadOffset = 0;
	public int roadPhase = 0;
	public int shakeA = 0;
	public int nextCurve = 0;
	public int shakeB = 0;
	public int triggerIndex = 0;
	public int eventIndex = 0;
	public int eventX = 0;
	public int triggerPos = 0;
	public int curveStrength = 0;
	public int inCurve = 0;
	public int screenWidth;
	public int screenHeight;
	public static int roadLight = 9654545;
	public static int roadDark = 7946501;
	public static int grassLight = 9654545;
	public static int grassDark = 7946501;
	public static int prevRoadLight = 9654545;
	public static int prevRoadDark = 7946501;
	public static int prevGrassLight = 9654545;
	public static int prevGrassDark = 7946501;
	public static int roadBlend = 0;
	public static int grassBlend = 0;
	public static int[] rowBuffer;
	public static int stripeShiftX;
	public static int stripeShiftY;
	public static int scrollOffset;
	public static int rowStepBase;
	public static int[] perspectiveDivisor;
	public static int[] rowStep;
	public static int[] rowNoise;
	public static int[] roadColumns;
	public static int[][] stripeTables;
	public static int[] activeStripes;
	public static int[] previousStripes;
	public static int stripeSwitch;
	public static int stripeTableIndex;
	public static final int[] colorPairs = new int[] { 5867551, 4221714, 5594410, 5989165, 3619867, 3948830,
			4339756, 4931120, 11969148, 9467730, 5974052, 4725787, 12632256, 8683900, 8549230, 11052452, 8421504,
			7959411, 11513775, 13881809, 12632256, 11053224, 12632319, 15461375, 12829949, 9803771, 330747, 330747 };

	/**
	 * Each non-empty entry holds triples of (kind, x offset, parameter) that are passed to
	 * RaceCanvas.addRival.
	 */
	public static final int[][] eventTable = new int[][] { {}, {}, { 2, 160, 0 }, {}, {}, {}, {}, {}, {}, {}, {}, {},
			{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} };

	/**
	 * The 111-element arrays cover rows 0 to 110, which resetState's loop and drawColumn's depth
	 * check stay within.
	 */
	public final void allocate() {
		stripeTables = new int[8][32];
		screenWidth = Engine.getScreenWidth();
		screenHeight = Engine.getScreenHeight();
		perspectiveDivisor = new int[111];
		rowStep = new int[screenWidth];
		roadColumns = new int[111];
		rowNoise = new int[111];
	}

	public static void releaseBuffers() {
		perspectiveDivisor = null;
		rowStep = null;
		rowNoise = null;
	}

	/**
	 * Needs allocate first, because it writes rowNoise, roadColumns, perspectiveDivisor and
	 * rowStep. RaceCanvas.trackIndex must be 0 to 8 to index the lap table.
	 */
	public final void resetState() {
		int i = 0;
		triggerPos = 0;
		triggerIndex = 0;
		eventIndex = 0;
		stripeLength = 0;
		curveStrength = 0;
		roadOffset = 0;
		shakeA = 0;
		inCurve = 0;
		nextCurve = 0;
		hillScroll = 400;
		steerAngle = 150;
		sweepOffset = 500;
		sweepBase = 500;
		hillsRemaining = 0;
		activeEvents = eventTrack;
		activeTriggers = triggerTrack;
		lapLength = (new int[] { 138, 142, 144, 170, 118, 141, 149, 173, 158 })[RaceCanvas.trackIndex];

		for (i = 0; i < rowNoise.length; ++i) {
			// The bound grows with depth: row 40 passes 2 + 10 = 12 to nextInt.
			rowNoise[i] = RaceCanvas.nextInt(2 + (i >> 2));
		}

		rowBuffer = new int[screenWidth];

		for (i = 0; i < rowBuffer.length; ++i) {
			rowBuffer[i] = 0;
		}

		for (i = 1; i <= 100; ++i) {
			roadColumns[i] = (100 - i) * screenWidth;
			perspectiveDivisor[i] = 10000 / i;
		}

		for (i = screenWidth - 1; i > 4; --i) {
			// Horizontal step from the screen centre: with width 176, i = 100 gives 62 * (100 -
			// 88) = 744. Indexes 0 to 4 are not written here.
			rowStep[i] = 31 * 2 * (i - (screenWidth >> 1));
		}

		stripeSwitch = 0;
	}

	public final void triggerEvents() {
		triggerPos = 0;
		eventIndex = 0;
		triggerIndex = 0;

		// Spawns the rivals for the first event slot. Because + binds tighter than <<, x is
		// (eventX + offset) << 4, so 300 + 160 gives 7360.
		for (int i = 0; i < eventTable[activeEvents[eventIndex]].length; i += 3) {
			RaceCanvas.addRival(eventTable[activeEvents[eventIndex]][i],
					eventX + eventTable[activeEvents[eventIndex]][i + 1] << 4,
					eventTable[activeEvents[eventIndex]][i + 2]);
		}

	}

	/**
	 * Triggers run before hills, so a hill started by this frame's trigger is shaded in the same
	 * call.
	 */
	public final void update(RaceCanvas raceCanvas) {
		this.processTriggers(raceCanvas);
		this.updateHills(raceCanvas);
	}

	public final void initRoad() {
		initRowCurves();

		int i;
		for (i = 0; i < hillProfile.length; ++i) {
			hillProfile[i] = 0;
		}

		// The copy starts at 233, so hillSource must have at most 267 entries to fit in the
		// 500-entry profile.
		i = 233;

		for (int i1 = 0; i1 < hillSource.length; ++i1) {
			hillProfile[i] = hillSource[i1];
			++i;
		}

		hillProfile[470] = 110;
		// stripeLength ends as 233 plus the hillSource length and serves as the wrap point for the
		// stripe phases.
		stripeLength = i;

		for (i = 0; i < 16; ++i) {
			// Spacing is in raw phase units: with stripeLength 300, stripe 1 starts at 300, which
			// is index 18 after >> 4.
			stripePhase[i] = (short) (i * stripeLength);
		}

		for (i = 0; i < rowPhase.length; ++i) {
			rowPhase[i] = rowShade[i] = 0;
		}

	}

	private static void initRowCurves() {
		int a = 0;
		int b = 0;

		for (int i = 0; i < 120; ++i) {
			// Each step moves the edge by the accumulated slope over 100: with slope 50, row 10
			// has a = 500, so the left edge moves in 5 and the right edge out 5.
			rowCurves[0][i] = (short) (RaceCanvas.curveParams[0] - a / 100);
			rowCurves[3][i] = (short) (RaceCanvas.curveParams[1] + a / 100);
			a += RaceCanvas.curveParams[2];
			rowCurves[1][i] = (short) (RaceCanvas.curveParams[3] - b / 100);
			rowCurves[2][i] = (short) (RaceCanvas.curveParams[4] + b / 100);
			b += RaceCanvas.curveParams[5];
		}

	}

	/**
	 * Runs only while hillsRemaining is non-zero, and also uses it as a divisor, so a larger
	 * trigger value gives a shallower hill: 400 gives scale 25600 / 400 = 64. The sweep window
	 * moves back by the speed step each call, and once sweepBase drops below -270 the hill ends.
	 */
	private void updateHills(RaceCanvas raceCanvas) {
		int scanIndex;
		int hills;
		if (hillsRemaining > 0) {
			hills = hillsRemaining;

			scanIndex = -999;
			int row = -1;
			int angle = 0;
			int scale = 25600 / hills;

			int j;
			for (j = 0; j < 110; ++j) {
				rowShade[j] = 0;
			}

			// at least one degree per frame while moving
			if ((j = RaceCanvas.slotSpeed[0] >> 6) == 0 && RaceCanvas.slotSpeed[0] > 0) {
				j = 1;
			}

			hillScroll = 0;
			steerAngle -= j;
			if (steerAngle < 0) {
				steerAngle += 360;
			}

			sweepBase -= j;
			if (sweepBase < -270) {
				hillsRemaining = 0;
			}

			sweepOffset = sweepBase;
			angle = steerAngle;

			// Walks profile entries 230 to 469 and handles only entries whose row differs from the
			// previous one. Angle and sweepOffset advance with every entry, so each row gets a
			// different phase.
			for (int i = 230; i < 470; ++i) {
				int value;
				if (hillProfile[i] != scanIndex) {
					if ((value = angle - 90) < 0) {
						value += 360;
					}

					if (value >= 360) {
						value -= 360;
					}

					if (value >= 360) {
						value -= 360;
					}

					value = -BaseCanvas.sinTable[value] * 100 / hills - scale;
					int col;
					// hillScroll was just set to 0, so col is the profile value itself; col below
					// 110 keeps the three writes within index 111.
					if ((col = hillProfile[i] + hillScroll) >= 510) {
						col -= 510;
					}

					if (col < 110) {
						// Only entries whose sweepOffset falls between 0 and 330 get a shift; the
						// rest are flattened to 0, so the lowered sweepBase slides the hill
						// through the rows.
						if (sweepOffset <= 330 && sweepOffset >= 0) {
							rowShade[col] = (short) value;
							rowShade[col + 1] = (short) value;
							rowShade[col + 2] = (short) value;
							if (col == 3) {
								row = angle;
							}
						} else {
							rowShade[col] = 0;
							rowShade[col + 1] = 0;
							rowShade[col + 2] = 0;
						}
					}
				}

				scanIndex = hillProfile[i];
				++angle;
				++sweepOffset;
			}

			// fill the first rows from angles just before the one found at row 3
			if (row != -1) {
				for (int i = 2; i >= 0; --i) {
					// Rows 2, 1 and 0 use the row-3 angle minus 5, 10 and 15.
					row -= 5;
					if ((j = row - 90) < 0) {
						j += 360;
					}

					if (j >= 360) {
						j -= 360;
					}

					if (j >= 360) {
						j -= 360;
					}

					rowShade[i] = (short) (-BaseCanvas.sinTable[j] * 100 / hills - scale);
				}
			}
		}

		minRowValue = horizonBase;
		minRowIndex = 0;
		int i;
		// Finds the row that lands highest on screen; render skips drawing any row before
		// minRowIndex.
		if (hillsRemaining > 0) {
			minRowValue = 1000;

			for (i = 0; i < 110; ++i) {
				if (horizonBase + rowShade[i] + i < minRowValue) {
					minRowValue = horizonBase + rowShade[i] + i;
					minRowIndex = i;
				}
			}
		}

		for (i = 0; i < 90; ++i) {
			// Each of the 90 steps writes one value into two adjacent rows. The row index comes
			// from roadOffset scaled by sinTable[i + 90] and the value from curveStrength scaled
			// by sinTable[i], both using >> 8 as fixed point. With roadOffset 0, every step writes
			// rows 0 and 1.
			rowPhase[this.roadOffset - (BaseCanvas.sinTable[i + 90] * this.roadOffset >> 8)] = (short) (-this.curveStrength
					+ (BaseCanvas.sinTable[i] * this.curveStrength >> 8));
			rowPhase[this.roadOffset - (BaseCanvas.sinTable[i + 90] * this.roadOffset >> 8) + 1] = (short) (-this.curveStrength
					+ (BaseCanvas.sinTable[i] * this.curveStrength >> 8));
		}

	}

	/**
	 * Two cursors move through the (frame, value) pairs. triggerIndex looks one frame ahead to
	 * preload nextCurve, and triggerPos acts on the current frame. The pair layout means the array
	 * length must be even for the index + 1 reads.
	 */
	private void processTriggers(RaceCanvas raceCanvas) {
		int speed;
		if ((speed = RaceCanvas.slotSpeed[0]) < 0) {
			// A negative speed counts as zero, so stripe and road phases only move forward.
			speed = 0;
		}

		this.eventX = (RaceCanvas.slotPos[0] >> 4) + 300;
		int i;
		if (this.triggerIndex < this.activeTriggers.length
				&& this.activeTriggers[this.triggerIndex] == RaceCanvas.slotFrame[0] + 1) {
			if (this.activeTriggers[this.triggerIndex + 1] < 200) {
				this.nextCurve = -this.activeTriggers[this.triggerIndex + 1];
			}

			this.triggerIndex += 2;
		}

		// trigger values: >= 400 hill, >= 300 palette, >= 200 stripe table, otherwise curve slope
		if (this.triggerPos < this.activeTriggers.length
				&& this.activeTriggers[this.triggerPos] == RaceCanvas.slotFrame[0]) {
			if (this.activeTriggers[this.triggerPos + 1] != 0) {
				if (this.activeTriggers[this.triggerPos + 1] >= 400) {
					this.sweepBase = 280;
					this.steerAngle = 290;
					this.hillsRemaining = this.activeTriggers[this.triggerPos + 1];
				} else if (this.activeTriggers[this.triggerPos + 1] >= 300) {
					applyPalette(this.activeTriggers[this.triggerPos + 1]);
				} else if (this.activeTriggers[this.triggerPos + 1] >= 200) {
					selectStripeTable(this.activeTriggers[this.triggerPos + 1]);
				} else {
					this.inCurve = 1;
					// A curve value of 30 gives curveStrength 40. A value of 0 ends the curve, and
					// render then decays curveStrength back toward 0.
					this.curveStrength = this.activeTriggers[this.triggerPos + 1] + 10;
					this.roadOffset = 0;
					this.roadPhase = 0;
					this.shakeA = 100;
					this.shakeB = 270;
				}
			} else {
				this.inCurve = 0;
			}

			this.triggerPos += 2;
			if (this.triggerPos >= this.activeTriggers.length) {
				this.shakeA = 100;
				this.shakeB = 270;
			}
		}

		this.roadPhase += speed;

		for (int i1 = 0; i1 < 16; ++i1) {
			stripePhase[i1] = (short) (stripePhase[i1] + speed);
			// When a stripe passes stripeLength it wraps back by stripeLength << 4. Only stripe
			// 0's wrap advances eventIndex and spawns that slot's rivals; slots whose event is 0
			// spawn none.
			if (stripePhase[i1] >> 4 >= this.stripeLength) {
				stripePhase[i1] = (short) (stripePhase[i1] - (this.stripeLength << 4));
				if (i1 == 0) {
					++this.eventIndex;
					if (this.eventIndex < this.activeEvents.length && this.activeEvents[this.eventIndex] != 0) {
						for (i = 0; i < eventTable[this.activeEvents[this.eventIndex]].length; i += 3) {
							RaceCanvas.addRival(eventTable[this.activeEvents[this.eventIndex]][i],
									this.eventX + eventTable[this.activeEvents[this.eventIndex]][i + 1] << 4,
									eventTable[this.activeEvents[this.eventIndex]][i + 2]);
						}
					}
				}
			}
		}

	}

	public final void render(Graphics graphics) {
		int color = stripeColors[0];
		int[] columns;
		this.currentRow = rowShade[0];
		columns = columnColors;

		int col;
		for (col = columns.length - 1; col >= 0; --col) {
			columns[col] = 0;
		}

		// Marks the row each stripe currently maps to, alternating the two stripe colours.
		// Unmarked rows keep the last colour seen, so bands run until the next marker.
		for (col = 0; col < 16; ++col) {
			columns[hillProfile[stripePhase[col] >> 4]] = stripeColors[col & 1];
		}

		int i = 0;

		// draw rows until they pass the bottom of the screen
		while (i < 110 && horizonBase + this.currentRow + i <= this.screenHeight) {
			if (columns[i] != 0) {
				color = columns[i];
			}

			rowDepth[i] = this.currentRow;
			int leftStep = 0;
			int rightStep = 0;
			int leftShift = 0;
			int rightShift = 0;
			// Edge change to this row's neighbour, spread over the scanlines needed to reach this
			// row's shade in 8.8 fixed point: an edge difference of 6 over 3 scanlines gives 512,
			// or 2 pixels per line.
			if (this.currentRow - rowShade[i] != 0) {
				leftStep = (rowCurves[0][i] + rowOffset[i] - (rowCurves[0][i + 1] + rowOffset[i + 1]) << 8)
						/ (this.currentRow - rowShade[i]);
				rightStep = (rowCurves[3][i] + rowOffset[i] - (rowCurves[3][i + 1] + rowOffset[i + 1]) << 8)
						/ (this.currentRow - rowShade[i]);
			}

			if (i > 0 && i >= minRowIndex) {
				int done = 0;

				// one scanline per step until the current row reaches this row's shade
				while (done == 0) {
					// Each pass draws one scanline, steps currentRow one unit toward rowShade[i]
					// and advances the edge shifts. A hill gap of several units is therefore
					// filled with that many lines.
					int y = horizonBase + this.currentRow + i - 1;
					int l = rowCurves[0][i] + rowOffset[i] + horizonOffset + (leftShift >> 8) + rowNoise[i];
					int r = rowCurves[3][i] + rowOffset[i] + horizonOffset + (rightShift >> 8) + rowNoise[i];
					if (RaceCanvas.slotSpeed[0] > 30) {
						l += RaceCanvas.nextInt(5);
						r += RaceCanvas.nextInt(5);
					}

					// The width is taken before r is clamped to -32, so the fill still reaches the
					// right edge.
					int s = screenWidth - r;
					// The full-width background line from drawColumn is painted first; the grass
					// and road fills are drawn over it.
					drawColumn(graphics, i + 18 + this.currentRow, 0, y, screenWidth);
					if (color == 255) {
						if (r < screenWidth) {
							if (r < -32) {
								r = -32;
							}

							if (roadBlend > 0) {
								graphics.setColor(blendColor(roadLight, prevRoadLight, roadBlend));
							} else {
								graphics.setColor(roadLight);
							}

							graphics.fillRect(r, y, s, 1);
						}

						if (l >= 0) {
							if (grassBlend > 0) {
								graphics.setColor(blendColor(grassLight, prevGrassLight, grassBlend));
							} else {
								graphics.setColor(grassLight);
							}

							graphics.fillRect(0, y, l, 1);
						}
					} else {
						if (l >= 0) {
							if (grassBlend > 0) {
								graphics.setColor(blendColor(grassDark, prevGrassDark, grassBlend));
								// The blends count down only in the dark branch, once per dark
								// scanline, so a colour change fades over up to 255 such lines.
								--grassBlend;
							} else {
								graphics.setColor(grassDark);
							}

							graphics.fillRect(0, y, l, 1);
						}

						if (r < screenWidth) {
							if (r < -32) {
								r = -32;
							}

							if (roadBlend > 0) {
								graphics.setColor(blendColor(roadDark, prevRoadDark, roadBlend));
								--roadBlend;
							} else {
								graphics.setColor(roadDark);
							}

							graphics.fillRect(r, y, s, 1);
						}
					}

					if (this.currentRow - rowShade[i] == 0) {
						done = 1;
					} else if (this.currentRow < rowShade[i]) {
						++this.currentRow;
					} else if (this.currentRow > rowShade[i]) {
						--this.currentRow;
					}

					leftShift += leftStep;
					rightShift += rightStep;
				}

				// finishRect[0] set to -1 means nothing is pending. The box is drawn after the
				// first row that produces scanlines and then cleared, so later rows can paint over
				// it.
				if (RaceCanvas.finishRect[0] != -1) {
					graphics.setColor(14737632);
					graphics.fillRect(RaceCanvas.finishRect[0], RaceCanvas.finishRect[1], RaceCanvas.finishRect[2],
							RaceCanvas.finishRect[3]);
					RaceCanvas.finishRect[0] = -1;
				}
			}

			++i;
		}

		int curve = 0;

		// Builds the offsets for the next render: each row adds another -slotX, so with slotX 50,
		// row 10 shifts by -500 / 100 = -5.
		for (col = 0; col < rowOffset.length; ++col) {
			rowOffset[col] = (short) (rowPhase[col] + curve / 100);
			curve -= RaceCanvas.slotX[0];
		}

		// Speed over 16, but at least 1 while moving, drives the shake counters: shakeA climbs to
		// 470 during a curve, shakeB climbs afterwards, and both return to 0 when shakeB is done.
		col = RaceCanvas.slotSpeed[0] >> 4;
		if (RaceCanvas.slotSpeed[0] > 0 && col == 0) {
			col = 1;
		}

		if (this.curveStrength != 0) {
			if (this.shakeA < 460) {
				this.shakeA += col;
			} else {
				this.shakeA = 470;
			}
		} else if (this.shakeB < 460) {
			this.shakeB += col;
		} else {
			this.shakeA = this.shakeB = 0;
		}

		if (this.inCurve == 1 && this.roadOffset < 90) {
			// While a curve is active, roadOffset follows the profile at the road phase until it
			// reaches 90. From phase index 440 on it is fixed at 110.
			this.roadOffset = hillProfile[this.roadPhase >> 4];
			if (this.roadPhase >> 4 >= 440) {
				this.roadOffset = 110;
			}
		} else if (this.inCurve == 0) {
			if (this.curveStrength > 0) {
				this.curveStrength -= RaceCanvas.slotSpeed[0] >> 4;
				if (this.curveStrength < 0) {
					this.curveStrength = 0;
				}
			} else if (this.curveStrength < 0) {
				this.curveStrength += RaceCanvas.slotSpeed[0] >> 4;
				if (this.curveStrength > 0) {
					this.curveStrength = 0;
				}
			}
		}

	}

	// 351 and up select a road colour pair, 301 and up a grass colour pair
	private static void applyPalette(int trigger) {
		// Trigger 353 gives pair 2, so the road uses colorPairs[4] and [5]. The old pair is kept,
		// and the blend starts at 255 to fade from it.
		if (trigger > 350) {
			trigger -= 351;
			prevRoadLight = roadLight;
			prevRoadDark = roadDark;
			roadLight = colorPairs[trigger << 1];
			roadDark = colorPairs[(trigger << 1) + 1];
			roadBlend = 255;
		} else {
			trigger -= 301;
			prevGrassLight = grassLight;
			prevGrassDark = grassDark;
			grassLight = colorPairs[trigger << 1];
			grassDark = colorPairs[(trigger << 1) + 1];
			grassBlend = 255;
		}

	}

	/**
	 * Trigger values 201 to 208 map onto the eight stripe tables. The old table and the current
	 * scrollOffset are kept so drawColumn can switch tables by depth.
	 */
	private static void selectStripeTable(int trigger) {
		previousStripes = activeStripes;
		stripeTableIndex = trigger - 201;
		activeStripes = stripeTables[stripeTableIndex];
		stripeSwitch = scrollOffset;
	}

	private void drawColumn(Graphics graphics, int depth, int xpos, int ypos, int len) {
		// Depths 1 to 99 only, which keeps perspectiveDivisor[depth] within its 111 entries and
		// avoids dividing by zero.
		if (depth < 100 && depth > 0) {
			if (ypos <= screenHeight) {
				stripeShiftX = rowStep[0] / depth >> 2;
				stripeShiftY = (perspectiveDivisor[depth] >> 2) + scrollOffset;
				// The stripe index repeats every 32. Depths where scrollOffset - depth is still
				// below the switch point draw from the previous table.
				int sx = (stripeShiftX + stripeShiftY) % 32;
				int c;
				if (scrollOffset - depth < stripeSwitch) {
					c = previousStripes[sx];
				} else {
					c = activeStripes[sx];
				}

				graphics.setColor(c);
				graphics.fillRect(xpos, ypos, len, 1);
			}
		}
	}

	/**
	 * Mixes each 8-bit channel as from + (to - from) * blend >> 8, with blend clamped to 0..255. A
	 * red of 100 toward 200 at blend 128 gives 150, and blend 0 returns from unchanged.
	 */
	private static int blendColor(int from, int to, int blend) {
		int r1 = from >> 16 & 255;
		int g1 = from >> 8 & 255;
		int b1 = from & 255;
		from = to >> 16 & 255;
		int g2 = to >> 8 & 255;
		to &= 255;
		int redChange = from - r1;
		int greenChange = g2 - g1;
		int blueChange = to - b1;
		if (blend > 255) {
			blend = 255;
		} else if (blend < 0) {
			blend = 0;
		}

		int res = (r1 += redChange * blend >> 8) & 255;
		res = res << 8 | (g1 += greenChange * blend >> 8) & 255;
		res = res << 8 | (b1 += blueChange * blend >> 8) & 255;
		return res;
	}
}
