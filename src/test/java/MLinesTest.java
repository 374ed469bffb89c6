/*
 * Runs the MLines MIDlet inside MicroEmulator's headless host, so each test gets a freshly started
 * instance from start(), which stop() destroys if it is still current. Tests send key presses to
 * the LinesCanvas and commands to commandAction. They read or overwrite the MIDlet's private
 * fields by reflection to stage and check its state. board() opens a new game with a chosen
 * layout, move() selects and sends a ball with two 5 presses, and awaitMove() polls numtr until
 * the timer-driven move ends. These tests read sostG as 0 menu, 1 game, 2 records and 3 help.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Mobile Lines in MicroEmulator's headless host and drives it as the host does. */
public class MLinesTest {
	MLines m;
	LinesCanvas canvas;

	@Before
	public void start() throws Exception {
		// The system class loader finds MLines on the test classpath, and "--rms memory" keeps
		// record stores in memory.
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "MLines"});
		m = (MLines) MIDletBridge.getCurrentMIDlet();
		Displayable d = null;
		// Polls up to 250 times at 20 ms, about five seconds, for the MIDlet's first screen; on
		// timeout canvas stays null.
		for (int i = 0; i < 250 && (d = Display.getDisplay(m).getCurrent()) == null; i++) Thread.sleep(20);
		canvas = (LinesCanvas) d;
	}

	@After
	public void stop() throws Exception {
		// The exit test has already left the MIDlet, so it is destroyed only if it is still
		// current.
		if (MIDletBridge.getCurrentMIDlet() == m) MIDletBridge.getMIDletAccess(m).destroyApp(true);
	}

	/**
	 * getDeclaredField sees only the object's own class, not inherited fields; setAccessible opens
	 * private ones.
	 */
	Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Field.set unboxes and can only widen, so callers pass a box no wider than the field, such as
	 * Byte or Short.
	 */
	void set(String name, Object value) throws Exception {
		Field f = MLines.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(m, value);
	}

	int number(String name) throws Exception {
		return ((Number) get(m, name)).intValue();
	}

	/**
	 * Returns the game's own array reference, so writes through it change the live board.
	 */
	byte[][] pole() throws Exception {
		return (byte[][]) get(m, "pole");
	}

	/**
	 * Counts positive cells of the 9 by 9 board; 0 marks an empty cell.
	 */
	int balls() throws Exception {
		int n = 0;
		for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) if (pole()[x][y] > 0) n++;
		return n;
	}

	/**
	 * Fetches the Command object held in the named field and delivers it as the host would for the
	 * canvas.
	 */
	void command(String name) throws Exception {
		m.commandAction((Command) get(m, name), canvas);
	}

	/**
	 * getCommands is not public on Displayable, so it is reached by reflection to see whether the
	 * select command is attached now.
	 */
	boolean hasSelect() throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return ((Vector) commands.invoke(canvas)).contains(get(m, "selectCommand"));
	}

	/**
	 * Column x sits at pixel 9 + 10x and row y at 12 + 10y, so cell (8, 8) is (89, 92), which
	 * still fits in a byte.
	 */
	void cursorTo(int x, int y) {
		m.xr = (byte) (9 + x * 10);
		m.yr = (byte) (12 + y * 10);
	}

	/** A new game on a board that holds only the given balls: {x, y, colour} each. */
	void board(int[][] balls) throws Exception {
		// Leaves any game or other screen first, so the 5 key below opens a new game from the
		// menu.
		if (m.sostG != 0) command("exitCommand");
		canvas.keyPressed(Canvas.KEY_NUM5);
		// Wipes the balls the new game placed before writing the given ones; numOfBalls is then
		// set to match.
		for (int x = 0; x < 9; x++) for (int y = 0; y < 9; y++) pole()[x][y] = 0;
		for (int i = 0; i < balls.length; i++) pole()[balls[i][0]][balls[i][1]] = (byte) balls[i][2];
		set("numOfBalls", Byte.valueOf((byte) balls.length));
	}

	/** Selects the ball at (x, y) and sends it to (tx, ty) with the 5 key. */
	void move(int x, int y, int tx, int ty) throws Exception {
		cursorTo(x, y);
		canvas.keyPressed(Canvas.KEY_NUM5);
		cursorTo(tx, ty);
		// The move runs on the timer, so callers that need its result call awaitMove.
		canvas.keyPressed(Canvas.KEY_NUM5);
	}

	/** A canvas on a phone that also gives the 8 key the DOWN game action. */
	LinesCanvas phone() {
		// A separate canvas over the same MIDlet, so its key events change the same fields on m.
		return new LinesCanvas(m) {
			public int getGameAction(int keyCode) {
				return keyCode == KEY_NUM8 ? DOWN : super.getGameAction(keyCode);
			}
		};
	}

	void awaitMove() throws Exception {
		for (int i = 0; i < 250 && m.numtr != 0; i++) Thread.sleep(20);
		// Fails if the move is still running after about five seconds.
		assertEquals(0, m.numtr);
	}

	@Test
	public void startShowsTheMenuWithItsImages() throws Exception {
		assertEquals(0, m.sostG);
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		m.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Samples one pixel of the off-screen menu; the mask drops alpha before comparing.
		screen.getRGB(pixel, 0, 1, 100, 127, 1, 1);
		assertEquals(0x003366, pixel[0] & 0xFFFFFF); // the tile of /2.png
		assertTrue(hasSelect());
	}

	@Test
	public void menuMarkerStopsAtTheEndsAndOpensItsItem() throws Exception {
		// UP on the first item leaves the marker at 0.
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertEquals(0, m.numMenu);
		phone().keyPressed(Canvas.KEY_NUM8);
		assertEquals(1, m.numMenu);
		// Three more downs stop at item 2, the last one.
		canvas.keyPressed(Canvas.KEY_NUM8);
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertEquals(2, m.numMenu);
		// The 2 key moves up to item 1, which the select command opens as records.
		canvas.keyPressed(Canvas.KEY_NUM2);
		command("selectCommand");
		assertEquals(2, m.sostG);
		command("exitCommand");
		// The 5 key then starts a game, so leaving the records puts the marker back on item 0.
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(1, m.sostG);
	}

	@Test
	public void newGameHasThreeBallsAndTheBestRecord() throws Exception {
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(1, m.sostG);
		assertEquals(3, balls());
		assertEquals(0, number("tecScore"));
		// 300 is the top seeded record.
		assertEquals(300, number("hiScore"));
		assertEquals(9, m.xr);
		assertEquals(12, m.yr);
	}

	@Test
	public void cursorMovesOneCellAndStaysOnTheBoard() throws Exception {
		board(new int[][] {{0, 0, 1}});
		// At cell (0, 0), up and left do not move the cursor.
		canvas.keyPressed(Canvas.KEY_NUM2);
		canvas.keyPressed(Canvas.KEY_NUM4);
		assertEquals(9, m.xr);
		assertEquals(12, m.yr);
		canvas.keyPressed(Canvas.KEY_NUM6);
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertEquals(19, m.xr);
		assertEquals(22, m.yr);
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertEquals(9, m.xr);
		assertEquals(12, m.yr);
		cursorTo(8, 8);
		// At cell (8, 8), right and down do not move it.
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(89, m.xr);
		assertEquals(92, m.yr);
		cursorTo(0, 0);
		phone().keyPressed(Canvas.KEY_NUM8);
		assertEquals(22, m.yr);
		move(0, 0, 8, 0);
		// While the ball travels the 4 key is ignored, so xr stays 89.
		canvas.keyPressed(Canvas.KEY_NUM4);
		assertEquals(89, m.xr);
		awaitMove();
	}

	@Test
	public void selectedBallWalksAFreePathAndThreeBallsCome() throws Exception {
		// A fixed seed makes the three new balls land in repeatable cells.
		m.rand = new java.util.Random(1);
		board(new int[][] {{0, 0, 1}, {1, 0, 2}, {0, 2, 3}, {8, 8, 4}});
		move(8, 8, 0, 1);
		assertTrue(m.numtr > 0);
		awaitMove();
		assertEquals(4, pole()[0][1]);
		assertEquals(0, pole()[8][8]);
		// Four balls plus three new ones, with no line to clear.
		assertEquals(7, balls());
		assertFalse(m.selSph);
		m.rand = new java.util.Random(1);
		board(new int[][] {{0, 0, 1}, {1, 0, 2}, {0, 1, 2}, {8, 8, 4}});
		// (0, 0) is walled in by (1, 0) and (0, 1), so no move starts and the ball stays selected.
		move(0, 0, 4, 4);
		assertEquals(0, m.numtr);
		assertEquals(1, pole()[0][0]);
		assertTrue(m.selSph);
		int[][] snake = new int[33][]; // rows 1, 3, 5 and 7 walled, with the gap at alternate ends
		// Rows 1 and 5 leave column 8 open, rows 3 and 7 leave column 0 open; colours cycle 1 to 7
		// so no five match.
		for (int i = 0; i < 32; i++) snake[i] = new int[] {i % 8 + i / 8 % 2, 1 + i / 8 * 2, i % 7 + 1};
		snake[32] = new int[] {0, 0, 1};
		board(snake);
		move(0, 0, 8, 8);
		// The only path is five rows of 8 steps plus four 2-step turns through the gaps: 40 + 8 =
		// 48.
		assertEquals(48, m.numtr);
	}

	@Test
	public void fiveInARowAreClearedInEveryDirection() throws Exception {
		// Right, down, down-right and up-right; from (2, 4) up-right covers (2, 4) to (6, 0).
		int[][] steps = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		for (int d = 0; d < steps.length; d++) {
			int[][] balls = new int[6][];
			for (int i = 0; i < 5; i++) balls[i] = new int[] {2 + i * steps[d][0], 4 + i * steps[d][1], 3};
			balls[5] = new int[] {0, 8, 5};
			balls[2] = new int[] {8, 0, 3}; // the middle ball comes in last
			board(balls);
			move(8, 0, 2 + 2 * steps[d][0], 4 + 2 * steps[d][1]);
			awaitMove();
			assertEquals(1, balls());
			// The ball at (0, 8) stays; clearing five scores 5 and brings no new balls.
			assertEquals(5, number("tecScore"));
		}
		// Row 4 and column 2 each lack only (2, 4), so one move completes both.
		board(new int[][] {{0, 4, 3}, {1, 4, 3}, {3, 4, 3}, {4, 4, 3}, {2, 5, 3}, {2, 6, 3}, {2, 7, 3}, {2, 8, 3}, {8, 0, 3}});
		move(8, 0, 2, 4); // a row and a column through (2, 4)
		awaitMove();
		assertEquals(0, balls());
		assertEquals(0, number("numOfBalls"));
		// Nine balls cleared, as the shared cell counts once.
		assertEquals(9, number("tecScore"));
	}

	@Test
	public void fullBoardEndsTheGameIntoTheRecords() throws Exception {
		int[][] balls = new int[76][];
		// Fills rows 0 to 7 and row 8 up to x = 3, leaving five cells; neighbours differ in colour
		// by 1, 3, 2 or 4 mod 7, so no line forms.
		for (int i = 0; i < 76; i++) balls[i] = new int[] {i % 9, i / 9, (i % 9 + 3 * (i / 9)) % 7 + 1};
		board(balls);
		set("tecScore", Short.valueOf((short) 220));
		move(3, 8, 4, 8);
		for (int i = 0; i < 250 && m.sostG != 2; i++) Thread.sleep(20);
		assertEquals(2, m.sostG);
		assertEquals(2, number("tecScore"));
		Score rec = (Score) get(m, "rec");
		// 220 enters the seeded table 300, 250, 200, 150, 100 at third place and 100 drops out.
		short[] expected = {300, 250, 220, 200, 150};
		for (byte i = 0; i < 5; i++) assertEquals(expected[i], rec.readRec(i));
		// The records screen shows no select command.
		assertFalse(hasSelect());
	}

	@Test
	public void recordsAreSeededKeptInTwoBytesAndReopenedBestFirst() throws Exception {
		Score rec = (Score) get(m, "rec");
		short[] expected = {400, 250, 200, 150, 100};
		assertEquals(300, rec.readRec((byte) 0));
		assertEquals(100, rec.readRec((byte) 4));
		// 400 does not fit in one byte, so reading it back shows two bytes are kept.
		rec.setRec((byte) 0, 400);
		rec.close();
		// A new Score reopens the same in-memory store after close.
		Score reopened = new Score();
		assertTrue(reopened.open());
		for (byte i = 0; i < 5; i++) assertEquals(expected[i], reopened.readRec(i));
	}

	@Test
	public void helpShowsAndExitBringsBackTheMenu() throws Exception {
		// Item 2 opens help.
		m.numMenu = 2;
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(3, m.sostG);
		assertFalse(hasSelect());
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// Painting help must not throw.
		m.paint(screen.getGraphics());
		command("exitCommand");
		assertEquals(0, m.sostG);
		assertTrue(hasSelect());
		board(new int[][] {{0, 0, 1}});
		move(0, 0, 0, 3);
		// Leaves the game while numtr is still counting down.
		command("exitCommand"); // while the ball moves
		m.rand = new java.util.Random(1);
		canvas.keyPressed(Canvas.KEY_NUM5);
		awaitMove();
		// Exactly three balls shows the interrupted move did not carry into the new game.
		assertEquals(3, balls());
	}

	@Test
	public void exitFromTheMenuClosesTheStoreStopsTheTimerAndLeaves() throws Exception {
		// Taken before exit, as the MIDlet is gone afterwards.
		Timer timer = (Timer) get(m, "timer");
		RecordStore store = (RecordStore) get(get(m, "rec"), "rs");
		command("exitCommand");
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
		try {
			// A closed RecordStore throws RecordStoreNotOpenException here.
			store.getNumRecords();
			throw new AssertionError("the record store is still open");
		} catch (RecordStoreNotOpenException e) {
		}
		try {
			// A cancelled Timer throws IllegalStateException on schedule.
			timer.schedule(new TimerTask() { public void run() {} }, 0);
			throw new AssertionError("the timer still runs");
		} catch (IllegalStateException e) {
		}
	}
}
