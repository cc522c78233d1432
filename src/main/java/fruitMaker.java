/*
 * Keeps at most one watermelon sprite in the canvas's layer manager: a background thread places a
 * new one at a random spot whenever none is left and repositions it every 30 ms, while the game
 * loop calls checkForCollision to remove it and raise the score when the cobra touches it.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class fruitMaker implements Runnable {
	private Image watermelon;
	private Random rand = new Random();
	private Sprite watermelonSprite;
	public int fruitX, fruitY;
	private LayerManager manager;
	private Thread runner;
	private GardenGameCanvas parent;
	private int numFruits = 0;
	private final int MAXFRUITS = 1;
	public int fruitScore = 0;
	
	public fruitMaker(GardenGameCanvas parent)
	{
		this.parent = parent;
		// The canvas must create its layer manager before this constructor runs, because the
		// reference is copied only once here.
		this.manager = parent.getManager();
	}
	
	public void start()
	{
		try
		{
			watermelon = Image.createImage( "/watermelon.png" ); // Loads the image
		}
		catch(Exception e)
		{
		}
		runner = new Thread(this);
		runner.start();
	}
	
	public void run()
	{
		try
		{
			while(true)
			{
				makeFruit();
				renderFruit();
				Thread.currentThread().sleep (30);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void makeFruit()
	{
		if(numFruits == MAXFRUITS)
			return;
		if(numFruits <0)
			numFruits = 0;
		watermelonSprite = new Sprite( watermelon, 16, 16); // set up the sprite
		fruitX = rand.nextInt(parent.getWidth());
		fruitY = rand.nextInt(parent.getHeight());
		watermelonSprite.setPosition(fruitX, fruitY);
		manager.append(watermelonSprite);
		numFruits++;
	}
	
	private void renderFruit()
	{
		if(numFruits > 0)
			watermelonSprite.setPosition(fruitX, fruitY);
	}

	public void checkForCollision()
	{
		// Adjust score when the cobra eats the fruit
		if(parent.getCobraSprite().collidesWith(watermelonSprite, false))
		{
			manager.remove(watermelonSprite);
			if(this.numFruits >0)
			{
				this.numFruits--;
				// With a score of 12, one fruit brings it to 16, and later fruits add nothing.
				if(this.fruitScore < 16)
					this.fruitScore += 4;
			}
		}
	}

}
