import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Game canvas with a game loop on its own thread. The player moves the mouse, fires waves that
 * change the cobra's state, and a timer drains the status bars.
 */
public class GardenGameCanvas extends GameCanvas implements Runnable {
	private Random rand = new Random();
	private Image cobra, mouseImg, dreamImg, flowerFrames;
	private Sprite cobraSprite, mouseSprite, dreamSprite;
	private Image waveImg, gwaveImg, twaveImg, qwaveImg,  plusImg;
	private int pwaveX, pwaveY;
	private Sprite flowerSprite, Wave, tWave, gWave, qWave, pWave;
	private int mouseWaves = 0, numqWaves = 0, numgWaves = 0, numtWaves = 0, numpWaves = 0;
	private int mouseLife = 0;
	private int negTimes = 1;
	/**
	 * These initializers run during construction, so getWidth() gives the canvas width at that
	 * moment. The mouse starts 24 px (one sprite width) in from the right edge.
	 */
	private int mouseX = getWidth() - 24, mouseY = 0, waveX = mouseX, waveY = mouseY;
	private int gwaveX = mouseX, gwaveY = mouseY, twaveX = mouseX, twaveY = mouseY, qwaveX = mouseX, qwaveY = mouseY;
	private int direction;
	private int cobraX = 0, cobraY = 0, downSpeed = 0, rightSpeed = 0;
	private boolean stop;
	private LayerManager manager;
	//Various cobra states
	//0 walking
	//1 attacking
	//2 passive action
	//3 hungry
	//4 in pain
	//5 sleeping
	private int level = 0;
	private int state = 3;	// initialize to hungry
	private fruitMaker fruitmaker;
	private int levelColor;
	
	Player midiplayer = null;
	private Hunger worldHunger;
	private int painRoll;
	private int numDreams=0;
	private int sleepLevel =16;
	
	//Level related crud
	private Image tileSet;
	private TiledLayer levelTiles;
	private int[] confOne;
	private int[] confTwo;
	private int[] confThree;
	private boolean levelOne,levelTwo,levelThree,blackLevel;
		
	public GardenGameCanvas()
	{
		super(false);
		
		// Each layout holds 80 cells for the 8x10 TiledLayer of 16 px tiles. A value of 0 leaves a
		// cell empty, and other values pick tiles from leveltiles.png.
		int tmp[] = new int[80];
		tmp[1] = 1;
		tmp[2] = 1;
		tmp[3] = 1;
		tmp[25] = 1;
		tmp[26] = 1;
		tmp[27] = 1;
		tmp[33] = 2;
		tmp[34] = 2;
		tmp[35] = 3;
		confOne = tmp;
		
		
		int tmp2[] = new int[80];
		tmp2[0] = 3;
		tmp2[1] = 3;
		tmp2[2] = 3;
		tmp2[3] = 3;
		tmp2[4] = 3;
		tmp2[5] = 3;
		tmp2[6] = 3;
		tmp2[7] = 3;
		tmp2[10] = 2;
		tmp2[11] = 2;
		tmp2[12] = 2;
		tmp2[20] = 1;
		tmp2[21] = 1;
		tmp2[22] = 1;
		tmp2[44] = 1;
		tmp2[52] = 1;
		tmp2[60] = 2;
		tmp2[68] = 3;
		confTwo = tmp2;
		
		int tmp3[] = new int[80];
		tmp3[32] = 1;
		tmp3[33] = 1;
		tmp3[34] = 1;
		tmp3[35] = 1;
		tmp3[36] = 1;
		tmp3[37] = 1;
		tmp3[38] = 1;
		tmp3[39] = 1;
		tmp3[43] = 2;
		tmp3[44] = 2;
		tmp3[45] = 2;
		tmp3[52] = 2;
		tmp3[60] = 2;
		tmp3[68] = 2;
		tmp3[72] = 3;
		tmp3[73] = 3;
		tmp3[74] = 3;
		tmp3[75] = 3;
		tmp3[76] = 3;
		tmp3[77] = 3;
		tmp3[78] = 3;
		tmp3[79] = 3;
		confThree = tmp3;
		
		levelOne = false;
		levelTwo = false;
		levelThree = false;
		blackLevel = false;
		
		
	}
	
	public LayerManager getManager()
	{
		return this.manager;
	}
	
	public Sprite getCobraSprite()
	{
		return cobraSprite;
	}

	
	/**
	 * This loads the images, builds the layers and starts the fruit thread and the game loop. The
	 * fruitMaker is created after the manager exists because its constructor reads getManager().
	 */
	public void start()
	{
		
		// start music track 	
		try {
			// Music failures are swallowed, so the game runs without sound if the player cannot be
			// created.
			midiplayer = Manager.createPlayer(getClass().getResourceAsStream("/skipping-stones.mid"), "audio/midi");
			midiplayer.prefetch();
			midiplayer.start();
		}  catch (Exception e) { }
			
		try
		{
			cobra = Image.createImage( "cobra.png" );
			cobraSprite = new Sprite( cobra, 24, 24); // set up the sprite
			cobraSprite.setFrame(2);

			dreamImg = Image.createImage( "dream.png" );

			waveImg = Image.createImage( "wave.png" );
			gwaveImg = Image.createImage( "gwave.png" );
			twaveImg = Image.createImage( "twave.png" );
			qwaveImg = Image.createImage( "qwave.png" );
			plusImg = Image.createImage( "plus.png" );
			mouseImg = Image.createImage( "mouse.png" );
			tileSet = Image.createImage( "leveltiles.png");
			levelTiles = new TiledLayer(8,10,tileSet,16,16);
			mouseSprite = new Sprite( mouseImg, 24, 24 ); // set up the sprite
			flowerFrames = Image.createImage( "flower-frames.png");
			flowerSprite = new Sprite( flowerFrames, 16, 16);
			
			manager = new LayerManager();
			
			
			// The LayerManager paints later-appended layers underneath earlier ones. Appending
			// levelTiles last keeps the tiles behind the cobra, mouse and flower.
			manager.append(cobraSprite);
			manager.append(mouseSprite);
			manager.append(flowerSprite);
			flowerSprite.setPosition(45, 3);
			manager.append(levelTiles);
					
			// Creates and starts the fruit factory
			fruitmaker = new fruitMaker(this);
			fruitmaker.start();
			
		}
		catch(IOException ioex)
		{
			System.err.println( ioex );
		}

		this.stop=false;
		Thread runner = new Thread( this );
		runner.start();
		direction = 0;
	}

	/**
	 * This is the game loop, one step about every 30 ms. Hunger runs on a separate Timer thread
	 * and changes the same fields.
	 */
	public void run()
	{
		this.worldHunger = new Hunger(this);
		// The first Hunger tick happens at once, then every 7 seconds, until the loop ends.
		Timer hungerTimer = new Timer();
		hungerTimer.schedule(worldHunger, 0, 7000);
		while(this.stop != true)
		{
			verifyGameState();
			checkInput();
			update( getGraphics() );
			
			System.out.println(state+sleepLevel);

			try
			{
				Thread.currentThread().sleep (30);
			}
			catch( Exception e ) { }
		}
		hungerTimer.cancel();
		// Once sleep runs out, this thread keeps painting the screen black for as long as
		// blackLevel stays set.
		while(this.blackLevel){
			Graphics g = getGraphics();
			g.setColor(0);
			g.fillRect(0,0,this.getWidth(),this.getHeight());
			flushGraphics();
		}
		
	}
	
	/**
	 * Each bar is filled to its value in pixels inside a 16 px outline. A score of 8 fills half of
	 * the blue bar.
	 */
	private void update( Graphics g )
	{

		// Draws background
		g.setColor(levelColor);
		g.fillRect(0,0,getWidth(),getHeight());
	
		// Draws level
		levelTiles.setPosition(0, 0);
		
		// Updates Cobra
		cobraSprite.setPosition(cobraX, cobraY);
	
		// Draws life boxes
		// Draw info box
		g.setColor(0x00AA00); //Color of info box
		g.fillRect(0, 0, 75, 75);
		// Draw cobra box around cobra
		g.setColor(0x0000FF); // Blues color status box
		g.fillRect(cobraX+4, cobraY-5, fruitmaker.fruitScore, 5);
		g.setColor(0x000000); // sets it back to black
		g.drawRect(cobraX+4, cobraY-5, 16, 5);
		
		// draws sleep level box above cobra
		g.setColor(0x33CC66);
		g.fillRect(cobraX+4, cobraY-12, sleepLevel, 5);
		g.setColor(0x000000);
		g.drawRect(cobraX+4, cobraY-12, 16, 5);
		
				
		// Updates Mouse
		mouseSprite.setPosition(mouseX, mouseY);
		// box for Mouse
		g.setColor(0x0000FF);
		g.fillRect(mouseX+4, mouseY-5, mouseLife, 5);
		g.setColor(0x000000);
		g.drawRect(mouseX+4, mouseY-5, 16, 5);
		
		// Update all the different waves
 		updateWaves();
 		managegWaves();
 		updatetWaves();
 		updateqWaves();
 		updatepWaves();
		cobraAI();
		
		// Paints everything
		manager.paint(g, 0, 0);

		flushGraphics();
	}
	
	/**
	 * Both coordinates must be strictly between 0 and 75, which is the green info box.
	 */
	private void checkBounds()
	{
		boolean goodX = false, goodY = false;
		// first check for the X bounds
		if( (mouseX > 0) & (mouseX < 75))
			goodX = true;
		// then the Y bounds
		if( (mouseY > 0) & (mouseY < 75))
			goodY = true;
		// advance the flower while the mouse is inside the info box
		if( (goodX & goodY))
			flowerSprite.nextFrame();
	}
	
	private void setlevelTiles()
	{
		if(!levelOne)
		{
			for(int i = 0; i < this.confOne.length; i++)
			{
				// General idea, take the index of the level configuration and divide
				// by however wide we want the level to be
				// set that to x
				// set y to the integer division (index - x)/width
				// in our case 8
				int x = i % 8;
				int y = (i - x)/ 8;
				levelTiles.setCell(x, y, confOne[i]);
			}
			levelOne = true;
			this.flushGraphics();
		}
		
	}
	
	private void checkInput()
	{
		int keystate = getKeyStates();
		if ((keystate & LEFT_PRESSED) != 0)
		{
			mouseSprite.setFrame(1);
			mouseX -= 3;
			// watch out we don't swap directions on the waves
			if(mouseWaves == 0 & numtWaves == 0 & numgWaves == 0 & numqWaves == 0 & numpWaves == 0)
				direction = 2;
		}
		if ((keystate & RIGHT_PRESSED) != 0)
		{
			mouseSprite.setFrame(1);
			mouseX += 3;
			// watch out we don't swap directions on the waves
			if(mouseWaves == 0 & numtWaves == 0 & numgWaves == 0 & numqWaves == 0 & numpWaves == 0)
				direction = 3;
		}
		if ((keystate & UP_PRESSED) != 0)
		{
			mouseSprite.setFrame(0);
			mouseY -= 3;
			// watch out we don't swap directions on the waves
			if(mouseWaves == 0 & numtWaves == 0 & numgWaves == 0 & numqWaves == 0 & numpWaves == 0)
				direction = 1;
		}
		if ((keystate & DOWN_PRESSED) != 0)
		{
			mouseY += 3;
			// watch out we don't swap directions on the waves
			if(mouseWaves == 0 & numtWaves == 0 & numgWaves == 0 & numqWaves == 0 & numpWaves == 0)
				direction = 0;
		}
		
		// Each wave kind allows only one sprite on screen. Holding the key does nothing until that
		// wave leaves the screen or hits the cobra.
		if ((keystate & FIRE_PRESSED) != 0)
		{
			if(mouseWaves == 0)
			{
				waveX = mouseX;
				waveY = mouseY;
				Wave = new Sprite(waveImg, 16, 16);
				manager.insert(Wave, 0);
				mouseWaves = 1;
			}
		}
		
		if ((keystate & GAME_A_PRESSED) != 0)
		{
			if(numgWaves == 0)
			{
				gwaveX = mouseX;
				gwaveY = mouseY;
				gWave = new Sprite(gwaveImg, 16, 16);
				manager.insert(gWave, 0);
				numgWaves = 1;
			}
		}
		if ((keystate & GAME_B_PRESSED) != 0)
		{
			if(numtWaves == 0)
			{
				twaveX = mouseX;
				twaveY = mouseY;
				tWave = new Sprite(twaveImg, 16, 16);
				manager.insert(tWave, 0);
				numtWaves = 1;
			}
		}
		if ((keystate & GAME_C_PRESSED) != 0)
		{
			if(numqWaves == 0)
			{
				qwaveX = mouseX;
				qwaveY = mouseY;
				qWave = new Sprite(qwaveImg, 16, 16);
				manager.insert(qWave, 0);
				numqWaves = 1;
			}
		}
		if ((keystate & GAME_D_PRESSED) != 0)
		{
			if(numpWaves == 0)
			{
				pwaveX = mouseX;
				pwaveY = mouseY;
				pWave = new Sprite(plusImg, 16, 16);
				manager.insert(pWave, 0);
				numpWaves = 1;
			}
		}
	}

	private void moveDown()
	{
		cobraY += downSpeed;
	}
	
	private void moveRight()
	{
		cobraX += rightSpeed;
	}
	
	/**
	 * States: 0 walks down the left edge and then right along the bottom. 1 goes home to the top
	 * left and sleeps when stamina reaches 1. 2 goes right and then up. 3 pulls the fruit toward
	 * the cobra. 4 shows pain. 5 sleeps.
	 */
	private void cobraAI()
	{
		// State testing
		//First state, walk around the edge
		if(state == 0)
		{
			// Steps are 1 px, so the equality tests below land exactly on the edge positions.
			if(cobraY < (this.getHeight()-24))
			{
				cobraSprite.setFrame(0);
				this.downSpeed = 1;
				moveDown();
			}
			if((cobraY == (this.getHeight()-24)) & (cobraX < (this.getWidth()-24)))
			{
				downSpeed = 0;
				cobraSprite.setFrame(1);
				rightSpeed = 1;
				moveRight();
			}
			if(cobraX == (this.getWidth()- 24))
			{
				rightSpeed = 0;
				cobraSprite.setFrame(2);
			}
		}
		else if (state == 1) // Attacking, waver
		{
			if(this.sleepLevel == 1)
				this.state = 5;	// sleep because he's out of stamina
						
			// Send him home
			if(cobraX > 0)
			{ 
				this.rightSpeed = -1;
				moveRight();
			}
			if(cobraX == 0)
			{
				this.rightSpeed = 0;
				cobraSprite.setFrame(0);
				// This uses the downSpeed left from the previous frame, which is -1 while cobraY
				// is above 0.
				moveDown();
			}
			if(cobraY >0)
			{
				this.downSpeed = -1;
			}
			if(cobraY == 0)
			{
				this.downSpeed = 0;
			}
		}
		else if (state == 2)
		{
			cobraSprite.setFrame(2);
		
			if(cobraX <  this.getWidth()-24)
			{
				this.rightSpeed = 1;
				moveRight();
			}
			if((cobraX == this.getWidth()-24) &  cobraY > 0)
			{
				this.rightSpeed = 0;
				this.downSpeed = -1;
				moveDown();
			}
			
			if(cobraY == 0)
			{
				this.downSpeed = 0;
			}
		}
		else if(state == 3)	// hungry state
		{
			cobraSprite.setFrame(3);
			//Chase some fruit
			if(fruitmaker.fruitX < cobraX)
				fruitmaker.fruitX++;
			if(fruitmaker.fruitX > cobraX)
				fruitmaker.fruitX--;
			if(fruitmaker.fruitY < cobraY)
				fruitmaker.fruitY++;
			if(fruitmaker.fruitY > cobraY)
				fruitmaker.fruitY--;		
		}
		else if (this.state == 4)
		{			
			// painRoll is 1..10, set by Hunger. With negTimes 1 the result is always frame 5. With
			// painRoll 7 and negTimes 3 the remainder is 1, so frame 7 shows.
			if(this.painRoll % this.negTimes == 0)
				cobraSprite.setFrame(5);
			else
				cobraSprite.setFrame(7);
		}
		else if(state == 5)
		{
			if(this.sleepLevel > 15)
				this.state = 0;	// wake up once rested
			cobraSprite.setFrame(8);
			
			// randomly add some stamina
			if(rand.nextInt() % 5 ==0)
				this.sleepLevel++;
			
			// random dream stuff
			if(rand.nextInt() % 3 ==0)
			{
				if(numDreams == 0)
				{
					dreamSprite = new Sprite(dreamImg,24,24);
					dreamSprite.setPosition(cobraX, cobraY-30);
					manager.append(dreamSprite);
					this.numDreams = 1;
				}
				
				// nextInt(11) gives 0..10, so the even branch wins 6 times in 11.
				if(rand.nextInt(11) % 2 ==0)
				{
					this.sleepLevel+=2;
					dreamSprite.setFrame(1);
				}
				else
				{
					this.sleepLevel-=2;
					dreamSprite.setFrame(2);
				}
			}
			else
			{
				// The dream sprite exists only while numDreams is 1. Removing it resets the count
				// so a new one is created next time.
				if(this.numDreams>0)
					manager.remove(dreamSprite);
				this.numDreams=0;
			}
		}
		// A cobra that wakes or is hit out of sleep leaves no dream behind.
		if(this.state != 5 & this.numDreams>0)
		{
			manager.remove(dreamSprite);
			this.numDreams=0;
		}
	}
			
			
	// periodic timer that drains the score, mouse life and sleep level
	public static class Hunger extends TimerTask
	{
		final GardenGameCanvas outer;
		
	    public Hunger(GardenGameCanvas canvas)
	    {
	        outer = canvas;
	    }

	    public void run(){
	   
	    	outer.painRoll = outer.rand.nextInt(10)+1;
	    	if(outer.fruitmaker.fruitScore >0)
	    		outer.fruitmaker.fruitScore--;
	    	if(outer.mouseLife > 0)
	    		outer.mouseLife -=2;
	    	outer.sleepLevel--;
	    	outer.checkBounds();
	    }
	}
	
	/**
	 * Sleep reaching 0 or below ends the loop and switches to the black screen. A bad dream can
	 * take it from 1 to -1.
	 */
	private void verifyGameState()
	{
		fruitmaker.checkForCollision();
		determineLevel();
		if(sleepLevel <= 0)
		{
			stop = true;
			blackLevel = true;
		}
	}
	
	/**
	 * Scores below 5 use layout one, 5..9 use layout two, and 10 and up use layout three. The tiles
	 * are rewritten every frame.
	 */
	private void determineLevel()
	{
		if(fruitmaker.fruitScore >= 5 & fruitmaker.fruitScore < 10)
		{
			levelColor = 0xFFFFFF;
			for(int i = 0; i < this.confTwo.length; i++)
			{
				// General idea, take the index of the level configuration and divide
				// by however wide we want the level to be
				// set that to x
				// set y to the integer division (index - x)/width
				// in our case 8
				int x = i % 8;
				int y = (i - x)/ 8;
				levelTiles.setCell(x, y, confTwo[i]);
			}
		}
		if(fruitmaker.fruitScore < 5)
		{
			levelColor = 0x999933;
			for(int i = 0; i < this.confOne.length; i++)
			{
				// General idea, take the index of the level configuration and divide
				// by however wide we want the level to be
				// set that to x
				// set y to the integer division (index - x)/width
				// in our case 8
				int x = i % 8;
				int y = (i - x)/ 8;
				levelTiles.setCell(x, y, confOne[i]);
			}
		}
		if(fruitmaker.fruitScore >= 10)
		{
			levelColor = 0xCCFFFF;
			for(int i = 0; i < this.confThree.length; i++)
			{
				// General idea, take the index of the level configuration and divide
				// by however wide we want the level to be
				// set that to x
				// set y to the integer division (index - x)/width
				// in our case 8
				int x = i % 8;
				int y = (i - x)/ 8;
				levelTiles.setCell(x, y, confThree[i]);
			}
		}
	}
	
	private void updateWaves()
	{
		if(mouseWaves != 0)
		{
			Wave.setPosition(waveX, waveY);
			switch (direction)
			{
				case 0:
					waveY += 3;
					break;
				case 1:
					waveY -= 3;
					break;
				case 2:
					waveX -= 3;
					break;
				case 3:
					waveX += 3;
				break;
			}
			// A wave is removed once it passes any screen edge, and its start point is reset to
			// the mouse.
			if((waveX < 0 ) | (waveX > this.getWidth()) | (waveY < 0 ) | (waveY>this.getHeight()))
			{
				manager.remove(Wave);
				mouseWaves = 0;
				waveX = mouseX;
				waveY = mouseY;
			}
			
			// A plain wave hit sends the cobra home, which is state 1.
			if(Wave.collidesWith(cobraSprite, false))
			{
				manager.remove(Wave);
				mouseWaves = 0;
				this.state = 1;
				waveX = mouseX;
				waveY = mouseY;
			}
		}
	}
	
	private void managegWaves()
	{
		if(numgWaves != 0)
		{
			gWave.setPosition(gwaveX, gwaveY);
			switch (direction)
			{
				case 0:
					gwaveY += 3;
					break;
				case 1:
					gwaveY -= 3;
					break;
				case 2:
					gwaveX -= 3;
					break;
				case 3:
					gwaveX += 3;
				break;
			}

			if((gwaveX < 0 ) | (gwaveX > this.getWidth()) | (gwaveY < 0 ) | (gwaveY>this.getHeight()))
			{
				manager.remove(gWave);
				numgWaves = 0;
				gwaveX = mouseX;
				gwaveY = mouseY;
			}
			
			// A gWave hit switches the cobra to state 2.
			if(gWave.collidesWith(cobraSprite, false))
			{
				manager.remove(gWave);
				numgWaves = 0;
				this.state = 2;
				gwaveX = mouseX;
				gwaveY = mouseY;
			}
		}
	}
	
	private void updateqWaves()
	{
		if(numqWaves != 0)
		{
			qWave.setPosition(qwaveX, qwaveY);
			switch (direction)
			{
				case 0:
					qwaveY += 3;
					break;
				case 1:
					qwaveY -= 3;
					break;
				case 2:
					qwaveX -= 3;
					break;
				case 3:
					qwaveX += 3;
				break;
			}
			if((qwaveX < 0 ) | (qwaveX > this.getWidth()) | (qwaveY < 0 ) | (qwaveY>this.getHeight()))
			{
				manager.remove(qWave);
				numqWaves = 0;
				qwaveX = mouseX;
				qwaveY = mouseY;
			}
			
			if(qWave.collidesWith(cobraSprite, false))
			{
				manager.remove(qWave);
				numqWaves = 0;
				// A qWave hit puts the cobra in pain, which is state 4.
				this.state = 4;
				qwaveX = mouseX;
				qwaveY = mouseY;
			}
		}
	}
	
	private void updatepWaves()
	{
		if(numpWaves != 0)
		{
			pWave.setPosition(pwaveX, pwaveY);
			switch (direction)
			{
				case 0:
					pwaveY += 3;
					break;
				case 1:
					pwaveY -= 3;
					break;
				case 2:
					pwaveX -= 3;
					break;
				case 3:
					pwaveX += 3;
				break;
			}
			if((pwaveX < 0 ) | (pwaveX > this.getWidth()) | (pwaveY < 0 ) | (pwaveY>this.getHeight()))
			{
				manager.remove(pWave);
				numpWaves = 0;
				pwaveX = mouseX;
				pwaveY = mouseY;
			}
			
			if(pWave.collidesWith(cobraSprite, false))
			{
				manager.remove(pWave);
				numpWaves = 0;
				// negTimes is only lowered while it is above 2, so this hit never brings it below
				// 2.
				if(this.negTimes > 2)
					this.negTimes--;
				pwaveX = mouseX;
				pwaveY = mouseY;
				cobraSprite.setFrame(6);
			}
		}
	}
	
	private void updatetWaves()
	{
		if(numtWaves != 0)
		{
			tWave.setPosition(twaveX, twaveY);
			switch (direction)
			{
				case 0:
					twaveY += 3;
					break;
				case 1:
					twaveY -= 3;
					break;
				case 2:
					twaveX -= 3;
					break;
				case 3:
					twaveX += 3;
				break;
			}
			if((twaveX < 0 ) | (twaveX > this.getWidth()) | (twaveY < 0 ) | (twaveY>this.getHeight()))
			{
				manager.remove(tWave);
				numtWaves = 0;
				twaveX = mouseX;
				twaveY = mouseY;
			}
			
			if(tWave.collidesWith(cobraSprite, false))
			{
				// This is where we do something about your health
				manager.remove(tWave);
				// The score drops by 4 only when above 4, so it never goes below 1 here. mouseLife
				// rises by 4 only from below 16, e.g. 12 becomes 16, the full bar.
				if(this.fruitmaker.fruitScore > 4)
					this.fruitmaker.fruitScore-=4;
				if(this.mouseLife < 16)
					this.mouseLife+=4;
				// A higher negTimes changes how often frame 7 shows in state 4.
				this.negTimes++;
				
				cobraSprite.setFrame(4);
				numtWaves = 0;
				twaveX = mouseX;
				twaveY = mouseY;
			}
		}
	}
	
}
