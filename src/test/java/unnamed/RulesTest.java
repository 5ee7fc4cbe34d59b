/*
 * Checks single rules of input, loading, text, HUD, road, collision and career code against one
 * game booted for the class and held asleep by a huge frame delay. Because the loop is asleep,
 * tests can set static fields and call methods directly without a frame running between them.
 * Private members are reached by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run against a booted game whose loop is held asleep. */
public class RulesTest {
    /**
     * Runs once for all tests; freeze sets a 600000 ms frame delay, so every test here must finish
     * before the loop wakes.
     */
    @BeforeClass
    public static void bootAndHold() {
        Game.toMainMenu();
        Game.freeze();
    }

    @Test
    public void keyBits() {
        Canvas c = Game.canvas;
        // Digit keys and the canvas's game-action codes for the same direction must give the same
        // keys value; the soft keys and key 7 each get their own value.
        int[][] cases = { { Game.UP, 1 }, { Game.DOWN, 2 }, { Game.LEFT, 4 }, { Game.RIGHT, 8 }, { Game.FIRE, 80 },
                { c.getKeyCode(Canvas.UP), 1 }, { c.getKeyCode(Canvas.DOWN), 2 }, { c.getKeyCode(Canvas.LEFT), 4 },
                { c.getKeyCode(Canvas.RIGHT), 8 }, { c.getKeyCode(Canvas.FIRE), 80 }, { Game.SOFT1, 256 },
                { Game.SOFT2, 512 }, { Canvas.KEY_NUM7, 128 } };
        for (int[] k : cases) {
            // Cleared before each press so keys, navKey and lastKey reflect that press alone.
            Engine.clearInput();
            Game.canvas.keyPressed(k[0]);
            assertEquals("key " + k[0], k[1], Engine.keys);
            assertEquals(1, Engine.navKey);
            assertEquals(k[0], Engine.lastKey);
            Game.canvas.keyReleased(k[0]);
            // A release is expected to leave keys as it was; with the loop asleep, no frame clears
            // it.
            assertEquals("a release waits for the frame", k[1], Engine.keys);
        }
        Engine.clearInput();
        Game.canvas.keyPressed(Game.LEFT);
        Game.canvas.keyPressed(Game.UP);
        assertEquals(5, Engine.keys);
        Engine.clearInput();
    }

    @Test
    public void loaderParsesRawRecordsAndText() throws Exception {
        // The key's high 32 bits are the byte offset of its entry in resource x, and its low 32
        // bits are the id stored there after the payload length.
        long key = 79639278889835L;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/x"));
        in.skip(key >> 32);
        byte[] payload = new byte[in.readInt()];
        assertEquals((int) key, in.readInt());
        assertEquals(2, in.readUnsignedByte());
        in.readFully(payload);

        Resources loader = new Resources();
        loader.configure(0, 62, 5120, "x");
        loader.language = 0;
        loader.loadIds(new long[] { key, -4294967295L });
        // advance is polled until status reaches 2, capped at 100 steps; the progress check then
        // shows that loading finished rather than the cap running out.
        for (int i = 0; i < 100 && loader.status != 2; i++) {
            loader.advance();
        }
        assertEquals(100, loader.progress());
        // The record points into data from offset for length bytes, so the payload is copied out
        // from there before the comparison.
        DataFile record = loader.loadData(key);
        assertEquals(payload.length, record.length);
        byte[] read = new byte[record.length];
        System.arraycopy(record.data, record.offset, read, 0, record.length);
        assertArrayEquals(payload, read);
        assertEquals("L11", Resources.labels[11].toString());
        assertEquals("L146", Resources.labels[146].toString());
    }

    @Test
    public void byteTextEdits() {
        ByteText t = new ByteText("TRACK # OF #");
        // replace takes the new bytes first and the pattern second; only the first # changes and
        // the second stays.
        t.replace("12".getBytes(), "#".getBytes());
        assertEquals("TRACK 12 OF #", t.toString());
        assertEquals(13, t.bytes.length - 1);
        t.replace("x".getBytes(), "$".getBytes());
        assertEquals("TRACK 12 OF #", t.toString());
        assertEquals(6, t.indexOf("12".getBytes(), 0));
        assertEquals(-1, t.indexOf("12".getBytes(), 7));
        // The range is end-exclusive: bytes 5 to 7, the space and 12, are removed.
        t.remove(5, 8);
        assertEquals("TRACK OF #", t.toString());
        ByteText repeated = new ByteText("AAB");
        // AAB has AB at 1, after a leading A that starts no match, which gives AC.
        repeated.replace("C".getBytes(), "AB".getBytes());
        assertEquals("AC", repeated.toString());
    }

    @Test
    public void hudTimeFormat() {
        Image image = Image.createImage(128, 160);
        // 3600000 + 83456 ms is 1 h 1 min 23.456 s; the hour is not shown and the thousandths are
        // cut rather than rounded, giving 01'23"45.
        Hud.drawTime(image.getGraphics(), 0, 0, 3600000L + 83456L);
        assertEquals("01'23\"45", new String(Hud.timeChars, 0, 8));
    }

    /**
     * Trigger pairs (segment, value) fire as the player's segment counter reaches them: one segment
     * early a curve shows its sign, a curve bends the road by value + 10 and 0 ends it, 400 and up
     * starts a hill, 351 and up swaps the road colours, 201 and up the stripe table; the sentinel
     * is never reached; the start gate is spawned at the start and again when the lap wraps.
     */
    @Test
    public void roadTriggers() {
        // Curve 30 at 3 with its end at 5, hill 450 at 7, colours 352 at 9, stripes 203 at 11,
        // then the 32767 sentinel.
        RoadRenderer road = raceRoad(new short[] { 3, 30, 5, 0, 7, 450, 9, 352, 11, 203, 32767, 0 });
        // The start gate, kind 2 as in eventTrack, is in slot 6 at 160 << 4 after the reset.
        assertEquals(2, RaceCanvas.slotKind[6]);
        assertEquals(160 << 4, RaceCanvas.slotPos[6]);

        // Segment 2 is one before the curve, so only its sign shows as -30 and the strength stays
        // 0.
        advance(road, 2);
        assertEquals(-30, road.nextCurve);
        assertEquals(0, road.curveStrength);
        advance(road, 3);
        assertEquals(40, road.curveStrength);
        advance(road, 4);
        assertEquals(0, road.nextCurve);
        advance(road, 5);
        assertEquals(0, road.inCurve);
        advance(road, 7);
        assertEquals(450, road.hillsRemaining);
        advance(road, 9);
        assertEquals(RoadRenderer.colorPairs[2], RoadRenderer.roadLight);
        advance(road, 11);
        assertTrue(RoadRenderer.activeStripes == RoadRenderer.stripeTables[2]);
        // Runs the rest of the lap up to lapLength, past the sentinel, which never fires.
        for (int f = 12; f < road.lapLength; f++) {
            advance(road, f);
        }

        // Segment 0 with a fresh trigger pass stands for the lap wrap: a second gate is spawned in
        // slot 7 at 460 << 4, and the curve fires again.
        RaceCanvas.slotFrame[0] = 0;
        road.triggerEvents();
        assertEquals(2, RaceCanvas.slotKind[7]);
        assertEquals(460 << 4, RaceCanvas.slotPos[7]);
        advance(road, 2);
        assertEquals(-30, road.nextCurve);
        advance(road, 3);
        assertEquals(1, road.inCurve);
    }

    /** A track whose last trigger has fired runs on past it. */
    @Test
    public void roadRunsPastItsLastTrigger() {
        // A lone pair with no sentinel: steps past segment 3 must keep running with the curve's 40
        // still in place.
        RoadRenderer road = raceRoad(new short[] { 3, 30 });
        advance(road, 3);
        advance(road, 4);
        assertEquals(40, road.curveStrength);
    }

    /** Wrapped lines start after their separator; the track's colour pass starts at its first point; the road's horizon row is not drawn. */
    @Test
    public void drawing() throws Exception {
        Image image = Image.createImage(128, 160);
        Graphics g = image.getGraphics();
        RecordsScreen view = Config.screen;
        // lineBuffer ends up holding C with a 0 after it, so the separator is not copied into the
        // line.
        view.drawWrapped(g, "AB|C|\0".getBytes(), 0, 0, 160, 0);
        assertEquals('C', view.lineBuffer[0]);
        assertEquals(0, view.lineBuffer[1]);

        for (String name : new String[] { "offsetX", "offsetY", "scrollX" }) {
            field(Hud.class, name).setInt(null, 0);
        }
        Hud.showTrack = true;
        // Points are x, y pairs (0,5), (10,5), (10,15); pixel (6,5) lies on the first stretch and
        // must be red.
        Hud.paintTrack(g, new int[] { 0, 5, 10, 5, 10, 15 }, 0xFF0000);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 6, 5, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);

        RoadRenderer road = new RoadRenderer();
        road.allocate();
        Method column = RoadRenderer.class.getDeclaredMethod("drawColumn", Graphics.class, int.class, int.class, int.class, int.class);
        column.setAccessible(true);
        try {
            column.invoke(road, g, 0, 0, 0, 10);
        } catch (InvocationTargetException e) {
            throw new AssertionError(e.getCause());
        }
    }

    /** A rival just ahead that the player hits gains the 30 the player loses; the other cars keep their speed. */
    @Test
    public void collisionWithARivalAhead() throws Exception {
        field(RaceCanvas.class, "countdownTicks").setInt(null, 0);
        field(RaceCanvas.class, "carImageWidth").setInt(null, 20);
        // The player's left edge on screen: its image's carX less the lateral offset.
        int carLeft = GameView.carX[field(RaceCanvas.class, "carImageIndex").getInt(null)] - RaceCanvas.lateralOffset;
        RaceCanvas.slotDistance[0] = 0;
        RaceCanvas.slotDistance[2] = 10;
        for (int i = 0; i < 3; i++) {
            RaceCanvas.slotSpeed[i] = 100;
        }
        Method push = RaceCanvas.class.getDeclaredMethod("pushApart", int.class, int.class, int.class);
        push.setAccessible(true);
        push.invoke(null, carLeft + 5, carLeft - 100, 2);
        // The player drops to 100 - 30 = 70, slot 2 rises to 100 + 30 = 130, and slot 1 stays at
        // 100.
        assertArrayEquals(new int[] { 70, 100, 130 }, new int[] { RaceCanvas.slotSpeed[0], RaceCanvas.slotSpeed[1], RaceCanvas.slotSpeed[2] });
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A road on these trigger pairs, joined to the race and set at its start. */
    private static RoadRenderer raceRoad(short[] triggers) {
        RoadRenderer road = new RoadRenderer();
        RaceCanvas.road = road;
        road.allocate();
        road.hillSource = new short[236];
        road.triggerTrack = triggers;
        road.eventTrack = new short[] { 2 };
        LearningState.place = 1;
        RaceCanvas.resetRace();
        road.initRoad();
        return road;
    }

    private static void advance(RoadRenderer road, int segment) {
        RaceCanvas.slotFrame[0] = segment;
        road.update(Game.canvas);
    }

    /** Places give 10, 8, 6 ... points; an event's best opens groups; beating the rival wins its car. */
    @Test
    public void careerPointsAndUnlocks() {
        LearningState career = Config.career;
        career.initUnlocks();
        career.resetState();
        career.gameMode = 1;
        assertTrue(career.isGroupLocked(1));
        // Place 1 gives 10 points.
        race(career, 0, 0, 1);
        assertEquals(10, career.playerPoints());
        race(career, 0, 0, 2);
        // Place 2 adds 8, so 10 + 8 = 18; event 0 is over after these two races but opens no
        // group.
        assertEquals(18, career.totalPoints());
        assertTrue(career.eventOver);
        assertEquals(-1, career.newGroup);

        assertTrue(career.isCarLocked(2));
        // Two wins in event 2 give 20 points there and 18 + 20 = 38 in all; beating its rival
        // unlocks car 2.
        race(career, 2, 0, 1);
        race(career, 2, 1, 1);
        assertEquals(20, career.playerPoints());
        assertEquals(38, career.totalPoints());
        assertEquals(2, career.newCar);
        assertFalse(career.isCarLocked(2));
        assertTrue(career.isGroupLocked(1));

        career.event = 0;
        // Event 0's points are cleared, then two wins make 20 there: 20 + 20 = 40, and that best
        // opens group 1.
        career.clearPointsAt(0, 0);
        race(career, 0, 0, 1);
        race(career, 0, 0, 1);
        assertEquals(40, career.totalPoints());
        assertEquals(1, career.newGroup);
        assertFalse(career.isGroupLocked(1));

        career.group = 0;
        career.event = 2;
        career.raceType = 1;
        career.car = 3;
        career.buildGrid();
        assertArrayEquals(new int[] { 3, 2, 0, 1, 4, 5 }, career.gridCars);
    }

    /**
     * One finished race: event and type are set before buildGrid, and place is set before endRace
     * scores it.
     */
    private static void race(LearningState career, int event, int raceType, int place) {
        career.event = event;
        career.raceType = (byte) raceType;
        career.buildGrid();
        LearningState.place = place;
        career.endRace();
    }
}
