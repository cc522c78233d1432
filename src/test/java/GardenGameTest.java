/*
 * Runs the real MIDlet inside MicroEmulator's headless runner and checks the game through the
 * canvas's private fields. startPhone launches it once and fills the static fields that every test
 * shares. The helpers poke fields by reflection, tap keys through the emulator's display, poll
 * with waitFor and read painted pixels. The game loop runs on its own thread, so each test changes
 * a field and then polls until the loop shows the effect. place first resets the cobra, fruit,
 * mouse and waves, so each check starts from a known layout.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the phone runs it: MicroEmulator's headless launcher starts the MIDlet once and the
 * tests press keys and watch the running game loop. The 7 s timer is cancelled after its first
 * tick, so the tests tick Hunger themselves. Game over ends the loop, so its test's name sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GardenGameTest
{
	/**
	 * Set once in startPhone and read by every test and helper.
	 */
	private static GardenGameCanvas canvas;
	private static fruitMaker fruit;
	private static LayerManager manager;
	private static int width, height;

	/**
	 * Unlike a BooleanSupplier, holds may throw, so polled lambdas can call get, num and pixel,
	 * which throw checked reflection exceptions.
	 */
	interface Condition
	{
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Headless.main(new String[] {"--usesystemclassloader", "Gardenmidlet"});
		// Once the launcher returns, the canvas is taken from the running MIDlet's garden field.
		canvas = ((Gardenmidlet) MIDletBridge.getCurrentMIDlet()).garden;
		// A non-zero painRoll is the cue that a Hunger tick has run, since Hunger.run leaves it in
		// 1..10 (see hungerDrainsTheBars).
		waitFor(() -> canvas.isShown() && get(canvas, "worldHunger") != null && num("painRoll") != 0);
		((TimerTask) get(canvas, "worldHunger")).cancel();
		fruit = (fruitMaker) get(canvas, "fruitmaker");
		manager = canvas.getManager();
		width = canvas.getWidth();
		height = canvas.getHeight();
	}

	static Object get(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's own runtime class, not its superclasses, and
		// throws NoSuchFieldException for any other name.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static int num(String name) throws Exception
	{
		// Unboxes the value, so a null or non-int field throws instead of returning a number.
		return (Integer) get(canvas, name);
	}

	static void set(String name, int value) throws Exception
	{
		Field f = GardenGameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(canvas, value);
	}

	static void waitFor(Condition c) throws Exception
	{
		// Polls about once a millisecond for up to 10 s; an exception thrown by the condition ends
		// the wait at once.
		long end = System.currentTimeMillis() + 10000;
		while(!c.holds())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	static void press(int gameAction)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// A press followed by a release mirrors a single tap of the key mapped to that game
		// action.
		display.keyPressed(canvas.getKeyCode(gameAction));
		display.keyReleased(canvas.getKeyCode(gameAction));
	}

	/** The colour of a pixel of the canvas as last painted. */
	static int pixel(int x, int y) throws Exception
	{
		// offscreenBuffer belongs to MicroEmulator's GameCanvas, so it is read from that class
		// rather than from the canvas subclass.
		Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
		f.setAccessible(true);
		int[] rgb = new int[1];
		((Image) f.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte so tests compare plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	static boolean shown(Layer layer)
	{
		// Compares by identity, so it is true only if this exact layer object is still appended.
		for(int i = 0; i < manager.getSize(); i++)
			if(manager.getLayerAt(i) == layer)
				return true;
		return false;
	}

	static Sprite cobra()
	{
		return canvas.getCobraSprite();
	}

	/** Holds the cobra still (state 4) at (x, y), parks the fruit in the top right corner and puts the mouse at (mx, my). */
	static void place(int x, int y, int mx, int my) throws Exception
	{
		set("state", 4);
		fruit.fruitX = width - 16;
		fruit.fruitY = 0;
		set("cobraX", x);
		set("cobraY", y);
		set("mouseX", mx);
		set("mouseY", my);
		// Once the sprite sits at the new spot, the loop has applied the new fields.
		waitFor(() -> cobra().getX() == x && cobra().getY() == y);
		// All five wave counters must be 0, so no wave from an earlier test is still in flight.
		waitFor(() -> num("mouseWaves") + num("numgWaves") + num("numtWaves") + num("numqWaves") + num("numpWaves") == 0);
	}

	/** The cobra at (60, 100) in the given state, the mouse level with it on the right aiming left; fires and waits for the hit. */
	static void hit(int gameAction, String count, int state) throws Exception
	{
		place(60, 100, 150, 100);
		// LEFT turns the mouse to direction 2 and steps it 3 px, from 150 to 147, so the wave
		// flies toward the cobra at x 60.
		press(Canvas.LEFT);
		waitFor(() -> num("direction") == 2);
		set("state", state);
		press(gameAction);
		// The counter rising to 1 and falling back to 0 means the wave was fired and then removed
		// on the hit.
		waitFor(() -> num(count) == 1);
		waitFor(() -> num(count) == 0);
	}

	@Test
	public void startShowsTheGarden() throws Exception
	{
		for(String image : new String[] {"cobra", "dreamImg", "waveImg", "gwaveImg", "twaveImg", "qwaveImg", "plusImg", "mouseImg", "tileSet", "flowerFrames"})
			assertNotNull(image, get(canvas, image));
		assertNotNull(canvas.midiplayer);
		// The MIDI resource must parse with exactly one track.
		assertEquals(1, MidiSystem.getSequence(getClass().getResourceAsStream("/skipping-stones.mid")).getTracks().length);
		for(String layer : new String[] {"cobraSprite", "mouseSprite", "flowerSprite", "levelTiles"})
			assertTrue(layer, shown((Layer) get(canvas, layer)));
		waitFor(() -> shown((Layer) get(fruit, "watermelonSprite")));
		int painRoll = num("painRoll");
		// At startup painRoll is already set inside 1..10.
		assertTrue(painRoll >= 1 && painRoll <= 10);
		// the loop paints the info box and the background
		waitFor(() -> pixel(66, 56) == 0x00AA00 && pixel(width - 5, height - 5) == num("levelColor"));
	}

	@Test
	public void arrowsMoveTheMouse() throws Exception
	{
		// Each arrow moves the mouse 3 px: RIGHT goes 100→103 with frame 1 and direction 3; UP
		// goes 100→97 with frame 0 and direction 1; DOWN returns to 100 with direction 0; LEFT
		// returns to 100 with direction 2.
		place(0, 0, 100, 100);
		Sprite mouse = (Sprite) get(canvas, "mouseSprite");
		press(Canvas.RIGHT);
		waitFor(() -> mouse.getX() == 103);
		assertEquals(1, mouse.getFrame());
		assertEquals(3, num("direction"));
		press(Canvas.UP);
		waitFor(() -> mouse.getY() == 97);
		assertEquals(0, mouse.getFrame());
		assertEquals(1, num("direction"));
		press(Canvas.DOWN);
		waitFor(() -> mouse.getY() == 100);
		assertEquals(0, num("direction"));
		press(Canvas.LEFT);
		waitFor(() -> mouse.getX() == 100);
		assertEquals(2, num("direction"));
	}

	@Test
	public void waveHitsChangeTheCobra() throws Exception
	{
		hit(Canvas.FIRE, "mouseWaves", 4);
		// A hit removes the wave sprite from the layer manager.
		assertFalse(shown((Layer) get(canvas, "Wave")));
		assertEquals(1, num("state"));

		hit(Canvas.GAME_A, "numgWaves", 4);
		assertEquals(2, num("state"));

		hit(Canvas.GAME_C, "numqWaves", 3);
		assertEquals(4, num("state"));

		// state 1 walks home without setting a frame, so the hit frames stay in sight
		fruit.fruitScore = 8;
		set("mouseLife", 12);
		set("negTimes", 1);
		// A t-wave on state 1 with score 8, life 12 and negTimes 1 gives score 4, life 16,
		// negTimes 2 and frame 4.
		hit(Canvas.GAME_B, "numtWaves", 1);
		assertEquals(4, fruit.fruitScore);
		assertEquals(16, num("mouseLife"));
		assertEquals(2, num("negTimes"));
		assertEquals(4, cobra().getFrame());
		// no score is taken at 4 and no life given at 16
		hit(Canvas.GAME_B, "numtWaves", 1);
		assertEquals(4, fruit.fruitScore);
		assertEquals(16, num("mouseLife"));
		assertEquals(3, num("negTimes"));

		// A p-wave lowers negTimes from 3 to 2 and shows frame 6.
		hit(Canvas.GAME_D, "numpWaves", 1);
		assertEquals(2, num("negTimes"));
		assertEquals(6, cobra().getFrame());
		// negTimes stops at 2
		hit(Canvas.GAME_D, "numpWaves", 1);
		assertEquals(2, num("negTimes"));
	}

	@Test
	public void wavesFlyFromTheMouse() throws Exception
	{
		place(0, 0, 100, 60);
		press(Canvas.UP);
		waitFor(() -> num("direction") == 1);
		press(Canvas.FIRE);
		waitFor(() -> num("mouseWaves") == 1);
		Sprite wave = (Sprite) get(canvas, "Wave");
		int layers = manager.getSize();
		// The wave starts 3 px above the mouse at y 60, so at 57, and then moves 3 px per step to
		// 54.
		waitFor(() -> wave.getY() == 57);
		waitFor(() -> wave.getY() != 57);
		assertEquals(54, wave.getY());
		// a second press adds no wave, and the mouse's turn does not turn the wave
		press(Canvas.FIRE);
		press(Canvas.RIGHT);
		waitFor(() -> num("mouseX") == 103);
		// While this wave is in flight the mouse moves to x 103 yet direction stays 1, and the
		// wave keeps x 100.
		waitFor(() -> wave.getY() < 45);
		assertSame(wave, get(canvas, "Wave"));
		assertEquals(layers, manager.getSize());
		assertEquals(1, num("direction"));
		assertEquals(100, wave.getX());
		// past the top edge it is gone, and the cobra is untouched
		waitFor(() -> num("mouseWaves") == 0);
		assertFalse(shown(wave));
		assertEquals(4, num("state"));
	}

	@Test
	public void cobraStates() throws Exception
	{
		// State 0 drives the cobra to (width-24, height-24) with frame 2; state 2 drives it to
		// (width-24, 0).
		place(width - 40, height - 30, 100, 60);
		set("state", 0);
		waitFor(() -> num("cobraX") == width - 24 && num("cobraY") == height - 24);
		waitFor(() -> cobra().getFrame() == 2);

		place(width - 30, 10, 100, 60);
		set("state", 2);
		waitFor(() -> num("cobraX") == width - 24 && num("cobraY") == 0);

		place(10, 10, 100, 60);
		set("state", 1);
		// State 1 walks to (0, 0) with frame 0 and stays in state 1 until sleepLevel 1 turns it
		// into state 5.
		waitFor(() -> num("cobraX") == 0 && num("cobraY") == 0 && cobra().getFrame() == 0);
		assertEquals(1, num("state"));
		set("sleepLevel", 1);
		waitFor(() -> num("state") == 5);
		set("sleepLevel", 5);

		// asleep: frame 8 and a dream of frame 1 or 2, awake above 15
		waitFor(() -> cobra().getFrame() == 8 && num("numDreams") == 1 && shown((Layer) get(canvas, "dreamSprite")) && ((Sprite) get(canvas, "dreamSprite")).getFrame() > 0);
		set("sleepLevel", 16);
		// Raising sleepLevel to 16, above 15, wakes the cobra into state 0.
		waitFor(() -> num("state") == 0);

		place(100, 100, 100, 60);
		set("painRoll", 7);
		set("negTimes", 3);
		// With painRoll 7, negTimes 3 shows frame 7 and negTimes 1 shows frame 5.
		waitFor(() -> cobra().getFrame() == 7);
		set("negTimes", 1);
		waitFor(() -> cobra().getFrame() == 5);
	}

	@Test
	public void cobraEatsTheFruit() throws Exception
	{
		place(40, 100, 100, 60);
		fruit.fruitScore = 0;
		fruit.fruitX = 100;
		fruit.fruitY = 100;
		Object melon = get(fruit, "watermelonSprite");
		set("state", 3);
		// In state 3 the cobra at (40, 100) reaches the fruit at (100, 100). Eating it swaps in a
		// new watermelon sprite, takes the old one out of the manager and raises the score from 0
		// to 4.
		waitFor(() -> fruit.fruitX < 90);
		waitFor(() -> get(fruit, "watermelonSprite") != melon);
		assertFalse(shown((Layer) melon));
		assertEquals(4, fruit.fruitScore);
		waitFor(() -> shown((Layer) get(fruit, "watermelonSprite")));

		// At score 16 an eaten fruit adds nothing, so the score stays 16.
		fruit.fruitScore = 16;
		Object next = get(fruit, "watermelonSprite");
		fruit.fruitX = 40;
		fruit.fruitY = 100;
		waitFor(() -> get(fruit, "watermelonSprite") != next);
		assertEquals(16, fruit.fruitScore);
	}

	@Test
	public void hungerDrainsTheBars() throws Exception
	{
		place(0, 0, 30, 30);
		Sprite flower = (Sprite) get(canvas, "flowerSprite");
		int frame = flower.getFrame();
		fruit.fruitScore = 5;
		set("mouseLife", 4);
		set("sleepLevel", 10);
		set("painRoll", 0);
		// One tick with mouse (30, 30) inside the info box: score 5→4, life 4→2, sleep 10→9,
		// painRoll 0→1..10, and the flower frame changes.
		new GardenGameCanvas.Hunger(canvas).run();
		assertTrue(num("painRoll") >= 1 && num("painRoll") <= 10);
		assertEquals(4, fruit.fruitScore);
		assertEquals(2, num("mouseLife"));
		assertEquals(9, num("sleepLevel"));
		assertNotEquals(frame, flower.getFrame());

		// the score and the life stop at 0; outside the info box the flower stays
		set("mouseX", 100);
		fruit.fruitScore = 0;
		set("mouseLife", 0);
		frame = flower.getFrame();
		new GardenGameCanvas.Hunger(canvas).run();
		assertEquals(0, fruit.fruitScore);
		assertEquals(0, num("mouseLife"));
		assertEquals(frame, flower.getFrame());
		set("sleepLevel", 15);
	}

	@Test
	public void scorePicksTheLevel() throws Exception
	{
		place(0, 0, 100, 60);
		TiledLayer tiles = (TiledLayer) get(canvas, "levelTiles");
		int[] scores = {4, 5, 10};
		int[] colours = {0x999933, 0xFFFFFF, 0xCCFFFF};
		String[] layouts = {"confOne", "confTwo", "confThree"};
		for(int n = 0; n < 3; n++)
		{
			fruit.fruitScore = scores[n];
			int colour = colours[n];
			waitFor(() -> num("levelColor") == colour && pixel(width - 5, height - 5) == colour);
			int[] layout = (int[]) get(canvas, layouts[n]);
			// Layouts are 8 cells wide, so cell i is at (i % 8, i / 8); index 72 is column 0, row
			// 9, and polling it waits until the loop has copied the whole layout.
			waitFor(() -> tiles.getCell(0, 9) == layout[72]);
			for(int i = 0; i < layout.length; i++)
				assertEquals(layouts[n] + " cell " + i, layout[i], tiles.getCell(i % 8, i / 8));
		}
	}

	@Test
	public void zeroSleepEndsTheGame() throws Exception
	{
		set("sleepLevel", 0);
		// At sleepLevel 0 the loop paints these three points black and sets stop.
		waitFor(() -> pixel(0, 0) == 0 && pixel(66, 56) == 0 && pixel(width - 1, height - 1) == 0);
		assertTrue((Boolean) get(canvas, "stop"));
	}
}
