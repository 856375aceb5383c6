import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseCanvas
{
	static int m_pointer_x;
	static int m_pointer_y;
	
	public static final int[][] levelLayouts =
	{
		{ 0, 1, 1, 0 },
		{ 1, 3, 1, 1, 0, 0, 0, 1 },
		{ 2, 1, 1, 2 },
		{ 3, 2, 1, 3, 0, 2 },
		{ 4, 1, 1, 4 },
		{ 5, 2, 0, 3, 0, 4 },
		{ 6, 2, 1, 5, 0, 5 }
	};
	
	int selectedIndex = -1;
	
	static GloftMIDP midlet;
	
	static Sprite[] effectSprites;
	static Sprite[] frames;
	static Sprite[] iconSprites;
	static Sprite[] textFonts;
	
	SoundPlayer soundPlayer;
	public String[] labels;
	public boolean hideSky;
	public int musicOffset;
	public Image image;
	public int selectedOption;
	public boolean dialogShown;
	public StringBuffer textBuffer;
	public int[] gameOptions;
	public int scrollPos;
	/** step counter of the current state, reset on every state change */
	public int stateTransitTime;
	public int frameCount;
	public byte phase;
	public byte pending;
	public byte subState;
	public Player player;
	public int baseAmount;
	public int anchorX;
	public int maxAmount;
	public int targetAmount;
	public Inventory activeCard;
	public Inventory targetCard;
	public byte[] saveData;
	public boolean stateJustChanged;
	public boolean active;
	public int menuState;
	public boolean exiting;
	public boolean isOver;
	public boolean confirmed;
	public boolean hasExtendedData;
	public boolean forceReload;
	public boolean transitionActive;
	public boolean selectedMenuItem;
	
	static int blinkTimer;
	static boolean blinkOn;
	
	static int _keyTicks;
	static boolean hasKeyTicks_unused_placeholder_removed;
	static int inputStep;
	static int _keyPressed;
	static int lastInputKey;
	
	public boolean paused;
	public int logoTime;
	public int levelIndex;
	public int roundIndex;
	public int dealerIndex;
	public int turnIndex;
	public boolean roundOver;
	public boolean roundWon;
	public int roundCount;
	public boolean cardsVisible;
	public SoundPlayer cursorPlayer;
	public int cursorX;
	public int cursorY;
	public int[] columnX;
	public int[] columnY;
	public int textParam7;
	public int textParam8;
	public int textParam1;
	public int textParam2;
	public int textParam3;
	public int textParam4;
	public int textParam5;
	public int textParam6;
	public int _delay;
	public int pendingAction;
	public int _pending;
	public static GameScreen instance;
	public static String message;
	public static boolean animating;
	public static int messageTimer;
	static boolean hasSprite5;
	int[] colColors;
	int deckPos;
	static int unlockMask;
	static int currentSlot;
	static boolean cursorAnimating;
	
	int[] cardData;
	int cardCount;
	int chainMax;
	SoundPlayer[] cardSprites;
	short[] m_widths;
	
	static String confirmMessage;
	static String cancelMessage;
	static String infoMessage;
	static int selectedLanguage;
	static boolean firstRun;
	static String currentFile;
	static String[] languageNames;
	
	// (key->action)
	static int[] actionMap = null;
	
	String[] frameSuffixes = { "/FR" };
	
	public static int count;
	
	/**
	 * Create the animated sprites of the card layout.
	 * Each entry of cardData takes two ints: packed position, then frames index, animation,
	 * frame and flags.
	 */
	private void buildCardSprites()
	{
		int cnt = 0;
		for ( int i = 0; i < cardCount; i++ )
		{
			if ( ( ( cardData[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
			{
				cardSprites[ cnt ] = new SoundPlayer();
				cardSprites[ cnt ].setSprite( frames[ cardData[ i * 2 + 1 ] & 0xFF ] );
				
				// set flags
				cardSprites[ cnt ].setFlags( ( cardData[ i * 2 + 1 ] >> 24 ) & 0xFF );
				
				// start animation
				cardSprites[ cnt ].setAnimation( ( cardData[ i * 2 + 1 ] >> 8 ) & 0xFF, -1 );
				
				// set the position of sprite
				cardSprites[ cnt ].setPosition( cardData[ i * 2 ] & 0xFFFF, ( cardData[ i * 2 ] >> 16 ) & 0xFFFF );
				cnt++;
			}
		}
	}
	
	private void initSprites()
	{
		for ( int i = 0; i < chainMax; i++ )
		{
			cardSprites[ i ].update( BaseCanvas.deltaTime );
			stateJustChanged = true;
			active = true;
		}
	}
	
	/** Draws the layout entries without the front flag (8). */
	private void paintBack()
	{
		int cnt = 0;
		for ( int i = 0; i < cardCount; i++ )
		{
			if ( ( ( ( cardData[ i * 2 + 1 ] >> 24 ) & 0xFF ) & 8 ) != 8 )
			{
				if ( ( ( cardData[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				{
					cardSprites[ cnt ].draw();
					cnt++;
				}
				else
				{
					frames[ cardData[ i * 2 + 1 ] & 0xFF ].drawFrame( BaseCanvas.graphics, ( cardData[ i * 2 + 1 ] >> 16 ) & 0xFF, cardData[ i * 2 ] & 0xFFFF, ( cardData[ i * 2 ] >> 16 ) & 0xFFFF, ( cardData[ i * 2 + 1 ] >> 24 ) & 0xFF );
				}
			}
			else if ( ( ( cardData[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				cnt++;
		}
		BaseCanvas.setColor( 0xFFFFFF );
		BaseCanvas.drawLine( 0, 255, BaseCanvas.screenWidth(), 255 );
	}
	
	/** Draws the layout entries with the front flag (8). */
	public final void paintFront()
	{
		int cnt = 0;
		for ( int i = 0; i < cardCount; i++ )
		{
			if ( ( ( ( cardData[ i * 2 + 1 ] >> 24 ) & 0xFF ) & 8 ) == 8 )
			{
				if ( ( ( cardData[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				{
					cardSprites[ cnt ].draw();
					cnt++;
				}
				else
				{
					frames[ cardData[ i * 2 + 1 ] & 0xFF ].drawFrame( BaseCanvas.graphics, ( cardData[ i * 2 + 1 ] >> 16 ) & 0xFF, cardData[ i * 2 ] & 0xFFFF, ( cardData[ i * 2 ] >> 16 ) & 0xFFFF, ( cardData[ i * 2 + 1 ] >> 24 ) & 0xFF );
				}
			}
			else if ( ( ( cardData[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				cnt++;
		}
		BaseCanvas.setColor( 0xFFFFFF );
		BaseCanvas.drawLine( 0, 255, BaseCanvas.screenWidth(), 255 );
	}
	
	/** Reclaim memory. */
	private void releaseSprites()
	{
		cardSprites = null;
		for ( int i = 0; i < 12; i++ )
		{
			frames[ i ] = null;
		}
	}
	
	/** Draw a string with the given palette at the position specified. */
	private static void drawString( Sprite sprite, int index, String s, int x, int y, int flags ) throws Exception
	{
		sprite.setPalette( index );
		sprite.drawString( BaseCanvas.graphics, s, x, y, flags );
	}
	
	/** Draw a multiline string wrapped to the given width. */
	private void drawWrappedString( Sprite sprite, int index, String s, int x, int y, int width, int height, int PANIM, int frameData ) throws Exception
	{
		drawWrappedStringRange( sprite, index, s, x, y, width, height, PANIM, -1, frameData );
	}
	
	/** Draw a multiline string wrapped to the given width. */
	private void drawWrappedStringRange( Sprite sprite, int index, String s, int x, int y, int width, int height, int PANIM, int len, int frameData ) throws Exception
	{
		sprite.setPalette( index );
		m_widths = sprite.wrapText( s, width );
		sprite.drawPage( BaseCanvas.graphics, s, m_widths, x, y, PANIM, len, frameData );
	}
	
	/** Returns the text that replaces the tag "%" followed by the given character. */
	private String expandToken( int token )
	{
		String s = "";
		
		switch ( token )
		{
			case '1':
				s += textParam1; break;
			case '2':
				s += textParam2; break;
			case '3':
				s += textParam3; break;
			case '4':
				s += textParam4; break;
			case '5':
				s += textParam5; break;
			case '6':
				s += textParam6; break;
			case '7':
				s += textParam7; break;
			case '8':
				s += Math.abs( textParam8 ); break;
			case 'B':
				s += player.bet; break;
			case 'P':
				s += player.getPoints(); break;
			case 'S':
				s += player.score; break;
			case 'b':
				s += getStat( 1 ); break;
			case 'c':
				s = "CARDS"; break;
			case 'd':
				
				if ( player == null )
					return "0";
				
				s += player.chips; break;
			case 'g':
				s = "HE/SHE"; break;
			case 'h':
				s = player.getName(); break;
			case 'm':
				
				if ( gameOptions[ 5 ] == 0 )
				{
					s += Math.abs( anchorX - baseAmount );
					break;
				}
				s += anchorX; break;
			case 'n':
				s += getStat( 1 ) + anchorX - baseAmount; break;
			case 'p':
				s = "(" + getSlotLabel( currentSlot ) + ")"; break;
			case 'r':
				s += targetAmount; break;
			
			// application version
			case 'v':
				s = ( ( MIDlet ) midlet ).getAppProperty( "MIDlet-Version" ); break;
			case 'w':
				s = player.getTitle(); break;
			default:
				break;
		}
		
		return s;
	}
	
	/**
	 * Returns the text with the given ID, with every tag "%x" replaced.
	 * 
	 * @param id
	 * @throws Exception
	 */
	public final String formatMessage( int id ) throws Exception
	{
		String s_2;
		
		// invalid resource ID
		if ( ( s_2 = BaseCanvas.getString( id ) ) == null )
			return "null";
		
		int index;
		
		// find all tags in the message and process each one
		while ( ( index = s_2.indexOf( "%" ) ) != -1 )
		{
			char tag = s_2.charAt( index + 1 );
			s_2 = s_2.substring( 0, index ) + expandToken( tag ) + s_2.substring( index + 2 );
		}
		
		return s_2;
	}
	
	public final void update() throws Exception
	{
		if ( GameSettings.cachedImage != null )
			onDestroy();
		
		updateTimeout();
		
		switch ( BaseCanvas.currentState )
		{
			// load logo
			case 0:
				
				selectedLanguage = -1;
				firstRun = true;
				currentFile = "/FR";
				
				SoundPlayer.init( 24 );
				
				// load logo text
				BaseCanvas.setTextPath( "/0" );
				BaseCanvas.setEncoding( "ISO-8859-1" );
				BaseCanvas.loadText( currentFile, 0 );
				
				for ( int i = 0; i < 9; i++ )
				{
					labels[ i ] = BaseCanvas.getString( 0 + i );
				}
				
				// creating sprites
				BaseCanvas.openPack( "/4" );
				effectSprites[ 0 ] = new Sprite();
				effectSprites[ 0 ].load( BaseCanvas.readPackEntry( 0 ), 0 );
				BaseCanvas.closePack();
				effectSprites[ 0 ].buildCache( 0, 0, -1, -1 );
				effectSprites[ 0 ].freeData();
				soundPlayer = new SoundPlayer( effectSprites[ 0 ], BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1 );
				soundPlayer.setAnimation( 0, 1 );
				
				stateTransitTime = 0;
				setPhase2( 1 );
				
				BaseCanvas.configureSoftkeys( true, -8, 17 );
				
				unlockMask |= 0x100;
				unlockMask |= 0x200;
				unlockMask |= 0x400;
				
				break;
			
			case 1:
				
				logoTime = 0;
				stateTransitTime = 0;
				stateJustChanged = true;
				setLabelIndices( -1, -1 );
				
				setPhase2( 2 );
				
				break;
			
			// logo animation
			case 2:
				if ( soundPlayer.isAnimDone() )
				{
					logoTime += BaseCanvas.deltaTime;
					
					if ( logoTime >= 2700 )
						setPhase2( 3 );
				}
				
				clearScreen();
				
				if ( soundPlayer != null )
				{
					soundPlayer.draw();
					soundPlayer.update( BaseCanvas.deltaTime );
				}
				
				break;
			
			// load media
			case 3:
				
				if ( stateJustChanged )
				{
					clearScreen();
					
					effectSprites[ 0 ].paintFrame( BaseCanvas.graphics, 12, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0, 0, 0 );
				}
				
				BaseCanvas.fillRect( 75, 275, 92, 7 );
				
				drawProgressBar( stateTransitTime, 8 );
				
				loadScreenStep( stateTransitTime++ );
				
				if ( stateTransitTime == 8 )
				{
					menuState = 0;
					
					GameSettings.setup( BaseCanvas.settingsData );
					
					// maps key indices to the actions handled by the settings
					actionMap = new int[ 20 ];
					
					actionMap[ 0 ] = 0;
					actionMap[ 1 ] = 21;
					actionMap[ 2 ] = 32;
					actionMap[ 3 ] = 23;
					actionMap[ 4 ] = 24;
					actionMap[ 5 ] = 25;
					actionMap[ 6 ] = 1;
					actionMap[ 7 ] = 2;
					actionMap[ 8 ] = 3;
					actionMap[ 9 ] = 4;
					actionMap[ 10 ] = 5;
					actionMap[ 11 ] = 6;
					actionMap[ 12 ] = 7;
					actionMap[ 13 ] = 8;
					actionMap[ 14 ] = 9;
					actionMap[ 15 ] = 10;
					actionMap[ 16 ] = 0;
					actionMap[ 17 ] = 11;
					actionMap[ 18 ] = 25;
					actionMap[ 19 ] = 26;
					
					setPhase2( 8 );
				}
				
				break;
			
			// load misc
			case 4:
				
				firstRun = false;
				hasSprite5 = true;
				
				soundPlayer = null;
				
				stateJustChanged = true;
				active = true;
				
				setLabelIndices( 0, -1 );
				
				setPhase2( 5 );
				
				break;
			
			// sound question
			case 5:
				
				if ( BaseCanvas.resumed )
				{
					BaseCanvas.clearKeys();
					dialogShown = false;
					
					stateJustChanged = true;
					active = true;
					hideSky = false;
				}
				
				if ( stateJustChanged )
				{
					clearScreen();
					drawLabels();
					
					if ( !cursorAnimating )
					{
						stateJustChanged = false;
						active = true;
					}
				}
				
				drawOptions( BaseCanvas.getString( 0 ), BaseCanvas.getString( 153 ), BaseCanvas.getString( 154 ), hideSky );
				
				if ( BaseCanvas.m_buttons[ 1 ] < 0 || BaseCanvas.m_buttons[ 8 ] < 0
						|| BaseCanvas.m_buttons[ 2 ] < 0 || BaseCanvas.m_buttons[ 14 ] < 0 )
				{
					hideSky = !hideSky;
					cursorAnimating = true;
					active = true;
				}
				else if ( BaseCanvas.m_buttons[ 18 ] < 0 || BaseCanvas.m_buttons[ 5 ] < 0 || BaseCanvas.m_buttons[ 11 ] < 0 )
				{
					cursorAnimating = false;
					stateJustChanged = true;
					resetKeyState();
					
					effectSprites[ 0 ] = null;
					setPhase2( 6 );
				}
				break;
			
			case 6:
				
				resetBlink();
				stateJustChanged = true;
				setLabelIndices( 0, -1 );
				
				setPhase2( 7 );
				
				SoundPlayer.play( 0, 0, 1, hideSky ? 100 : 0, 0 );
				
				break;
			
			// banner with flashing "press key" text
			case 7:
			{
				if ( stateJustChanged )
				{
					drawBanner();
					stateJustChanged = false;
				}
				
				int size = textFonts[ 2 ].getFontHeight();
				int height = textFonts[ 2 ].getLineGap();
				
				BaseCanvas.setClip( 0, 276 - ( size + height * 3 ), BaseCanvas.screenWidth(), size + height * 3 );
				
				drawBanner();
				BaseCanvas.setClip( 0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() );
				
				if ( blinkTick( 500 ) )
				{
					textFonts[ 2 ].setPalette( 0 );
					textFonts[ 2 ].drawString( BaseCanvas.graphics, BaseCanvas.getString( 260 ), BaseCanvas.screenWidth() >> 1, 276, 33 );
				}
				
				if ( BaseCanvas.m_buttons[ 5 ] < 0 || BaseCanvas.m_buttons[ 11 ] < 0 )
				{
					BaseCanvas.clearKeys();
					
					menuState = 0;
					stateJustChanged = true;
					
					setPhase2( 9 );
				}
				break;
			}
			
			// loading
			case 8:
				
				if ( stateJustChanged )
				{
					clearScreen();
					
					if ( effectSprites[ 0 ] != null )
					{
						effectSprites[ 0 ].paintFrame( BaseCanvas.graphics, 12, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0, 0, 0 );
					}
				}
				
				drawProgressBar( stateTransitTime, 10 );
				
				loadStep( stateTransitTime++ );
				
				if ( stateTransitTime == 10 )
				{
					if ( menuState > 0 )
					{
						if ( menuState == 2 )
						{
							startDeal();
							
							setPhase2( 22 );
							break;
						}
						
						setPhase2( 9 );
						break;
					}
					
					setPhase2( 19 );
				}
				
				break;
			
			case 9:
				updateFrame();
				break;
			
			// level summary
			case 12:
				
				SoundPlayer.stopSounds();
				
				if ( !exiting && !confirmed )
				{
					releaseResources();
					stateTransitTime = 0;
					
					// random tip
					if ( ( BaseCanvas.frameCounter & 1 ) == 0 )
					{
						confirmMessage = BaseCanvas.getString( 80 + BaseCanvas.random( 0, 10 ) );
					}
					else
					{
						confirmMessage = BaseCanvas.getString( 41 + BaseCanvas.random( 0, 35 ) );
					}
				}
				else
				{
					confirmMessage = null;
					stateTransitTime = 0;
				}
				
				BaseCanvas.loadText( currentFile, 4 );
				
				cancelMessage = BaseCanvas.getString( 0 );
				infoMessage = BaseCanvas.getString( 4 );
				stateJustChanged = true;
				
				setLabelIndices( -1, -1 );
				
				setPhase2( 13 );
				break;
			
			case 13:
				
				if ( stateJustChanged )
				{
					int row = 0;
					stateJustChanged = false;
					
					if ( !exiting && !confirmed )
					{
						if ( iconSprites[ 0 ] != null )
						{
							drawFooter();
							iconSprites[ 0 ] = null;
						}
						else
						{
							BaseCanvas.setColor( 0 );
							BaseCanvas.fillRect( 0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() );
						}
					}
					
					if ( !exiting && !confirmed )
					{
						if ( confirmMessage != null )
						{
							try
							{
								drawWrappedString( textFonts[ 1 ], 0, confirmMessage, BaseCanvas.screenWidth() >> 1, ( BaseCanvas.screenHeight() >> 1 ) + ( BaseCanvas.screenHeight() >> 4 ), BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 3 );
							}
							catch ( Exception e )
							{
							}
						}
					}
					else
					{
						int y = 80 + textFonts[ 2 ].getLineSpacing();
						textFonts[ 1 ].setPalette( 0 );
						
						// list the visible items with their counts
						for ( int i = 0; i < player.itemCount; i++ )
						{
							if ( player.hasItem( i ) && player.getItem( i ).isVisible() )
							{
								y += textFonts[ 2 ].getLineSpacing() + textFonts[ 2 ].getFontHeight();
								textFonts[ 1 ].setPalette( 0 );
								textFonts[ 1 ].drawString( BaseCanvas.graphics, player.getItem( i ).name, 20, y, 20 );
								textFonts[ 1 ].drawString( BaseCanvas.graphics, String.valueOf( player.getItem( i ).getCount() ), 140, y, 20 );
							}
						}
					}
				}
				
				drawProgressBar( stateTransitTime, 24 );
				
				if ( stateTransitTime < 24 )
				{
					if ( !exiting && !confirmed && cancelMessage != null )
					{
						textFonts[ 1 ].setPalette( 0 );
						textFonts[ 1 ].drawString( BaseCanvas.graphics, cancelMessage, BaseCanvas.screenWidth() >> 1, 258, 17 );
					}
					
					loadStage( stateTransitTime++ );
					
					// clear the text once loading is done
					if ( !exiting && !confirmed && stateTransitTime == 24 && cancelMessage != null )
					{
						int h = textFonts[ 1 ].getFontHeight();
						int d = textFonts[ 1 ].getLineGap();
						BaseCanvas.setColor( 0 );
						BaseCanvas.fillRect( 0, 258, BaseCanvas.screenWidth(), h + d );
					}
					break;
				}
				
				// flashing "press key" message
				if ( blinkTick( 500 ) )
				{
					textFonts[ 1 ].setPalette( 0 );
				}
				else
				{
					textFonts[ 1 ].setPalette( 3 );
				}
				
				textFonts[ 1 ].drawString( BaseCanvas.graphics, infoMessage, BaseCanvas.screenWidth() >> 1, 258, 17 );
				
				if ( waitForKey() )
				{
					BaseCanvas.clearKeys();
					
					if ( !hasExtendedData )
					{
						storeState( true );
					}
					
					confirmMessage = null;
					cancelMessage = null;
					infoMessage = null;
					
					_pending = -1;
					
					message = null;
					animating = false;
					messageTimer = 0;
					
					setPhase2( 15 );
				}
				
				break;
			
			// main menu init
			case 15:
				
				if ( !exiting && !confirmed )
				{
					if ( !hasExtendedData && !forceReload )
					{
						resetStats();
						
						selectedMenuItem = true;
						
						setState( ( byte ) 0, BaseCanvas.getString( 0 ) );
					}
					else
					{
						selectedMenuItem = false;
					}
				}
				else if ( exiting )
				{
					exiting = false;
					isOver = false;
				}
				else if ( confirmed )
				{
					confirmed = false;
				}
				
				transitionActive = false;
				
				stateJustChanged = true;
				
				setLabelIndices( 4, -1 );
				
				setMenuMode( ( byte ) 1 );
				
				setPhase2( 16 );
				
				if ( !SoundPlayer.isPlaying( 0 ) )
					SoundPlayer.play( 0, 4 + musicOffset, 1, hideSky ? 100 : 0, 15 );
				
				hasExtendedData = false;
				forceReload = false;
				
				break;
			
			case 16:
				renderFrame();
				
				updateStateMachine();
				break;
			
			// language names
			case 19:
				
				languageNames = new String[ 2 ];
				
				for ( int i = 0; i < frameSuffixes.length; i++ )
				{
					currentFile = frameSuffixes[ i ];
					BaseCanvas.loadText( currentFile, 1 );
					languageNames[ i << 1 ] = BaseCanvas.getString( 182 );
					languageNames[ ( i << 1 ) + 1 ] = BaseCanvas.getString( 183 );
				}
				
				readSettings();
				applySettings();
				
				if ( selectedLanguage != -1 )
				{
					loadLanguage();
					setPhase2( 4 );
					return;
				}
				
				currentFile = "/FR";
				setPhase2( 4 );
				break;
			
			case 20:
				onDestroy();
				break;
			
			// key actions
			case 21:
			{
				// get the pressed button
				int button = 0;
				for ( int i = 0; i != actionMap.length; i++ )
				{
					if ( BaseCanvas.isKeyDown( i ) )
					{
						button = actionMap[ i ];
						
						BaseCanvas.clearKey( i );
					}
				}
				
				if ( BaseCanvas.isKeyDown( 18 ) )
				{
					button = 25;
					
					BaseCanvas.clearKey( 5 );
					BaseCanvas.clearKey( 18 );
				}
				else if ( BaseCanvas.isKeyDown( 19 ) )
				{
					button = 26;
					
					BaseCanvas.clearKey( 19 );
				}
				
				GameSettings.paint( BaseCanvas.graphics );
				
				if ( GameSettings.handleKey( button ) )
				{
					stateTransitTime = 0;
					menuState = 1;
					setPhase2( 8 );
					stateJustChanged = true;
				}
				break;
			}
			
			case 22:
				updateDeal();
				if ( anchorX > 0 )
				{
					evolveCells();
					drawCells();
				}
				break;
			
			default:
				break;
		}
		
		SoundPlayer.updateSounds();
		
		updateKey();
	}
	
	private void setPhase2( int state )
	{
		stateTransitTime = 0;
		BaseCanvas.currentState = state;
		if ( BaseCanvas.currentState == 12 )
		{
			stateJustChanged = true;
			setLabelIndices( -1, -1 );
		}
	}
	
	/**
	 * Multi-tap text input: digit keys cycle through their letters, the clear key deletes.
	 * 
	 * @return <tt>true</tt> if the text changed.
	 */
	private boolean updateInput()
	{
		boolean refresh = false;
		
		_keyTicks += BaseCanvas.deltaTime;
		
		_keyPressed = BaseCanvas.getDigitKey();
		
		if ( _keyPressed >= 6 && _keyPressed <= 15 )
		{
			// new letter
			if ( textBuffer.length() < 8 && ( _keyPressed != lastInputKey || _keyTicks > 800 ) )
			{
				textBuffer.append( keypadLetters[ _keyPressed - 6 ][ 0 ] );
				_keyTicks = 0;
				inputStep = 0;
			}
			// next letter on the same key
			else if ( textBuffer.length() <= 8 )
			{
				if ( inputStep >= keypadLetters[ _keyPressed - 6 ].length )
					inputStep = 0;
				
				if ( textBuffer.length() > 0 )
				{
					textBuffer.setCharAt( textBuffer.length() - 1, keypadLetters[ _keyPressed - 6 ][ inputStep ] );
				}
			}
			
			lastInputKey = _keyPressed;
			
			inputStep = ( inputStep + 1 ) % keypadLetters[ _keyPressed - 6 ].length;
			
			_keyTicks = 0;
			refresh = true;
		}
		else if ( BaseCanvas.m_buttons[ 17 ] < 0 )
		{
			_keyTicks = 0;
			
			if ( textBuffer.length() > 0 && textBuffer.length() <= 8 )
			{
				textBuffer.deleteCharAt( textBuffer.length() - 1 );
				lastInputKey = 0;
				inputStep = 0;
				refresh = true;
			}
		}
		
		// the softkeys depend on whether the text is empty
		if ( refresh && ( textBuffer.length() == 0 || textBuffer.length() == 1 ) )
		{
			stateJustChanged = true;
			if ( textBuffer.length() > 0 )
				setLabelIndices( 7, transitionTable[ colColors[ deckPos ] ][ 5 ] );
			else
				setLabelIndices( -1, transitionTable[ colColors[ deckPos ] ][ 5 ] );
		}
		return refresh;
	}
	
	private void checkCards()
	{
		if ( player.mode == 2 )
			return;
		
		for ( int i = 0; i < player.itemCount; i++ )
		{
			if ( player.isItemActive( i ) )
			{
				Inventory card = player.getItem( i );
				
				if ( card.isExpired() )
				{
					card.update();
					card.reset();
				}
				else
					card.update();
			}
		}
	}
	
	/** Plays the sound that fits the state of the current item. */
	private void playSfx() throws Exception
	{
		switch ( player.getCurrentItem().state )
		{
			case 0:
			case 1:
			case 2:
			case 5:
				SoundPlayer.play( 1, 14, 1, hideSky ? 100 : 0, 0 );
				return;
			case 3:
				SoundPlayer.play( 1, 13, 1, hideSky ? 100 : 0, 0 );
				return;
			case 4:
				SoundPlayer.play( 1, 23, 1, hideSky ? 100 : 0, 0 );
				break;
			default:
				break;
		}
	}
	
	private static void resetBlink()
	{
		blinkTimer = 0;
		blinkOn = false;
	}
	
	/**
	 * Toggles the blink state every time the given interval (in milliseconds) has passed.
	 * 
	 * @return the current blink state.
	 */
	private static boolean blinkTick( int interval )
	{
		blinkTimer += BaseCanvas.deltaTime;
		if ( blinkTimer > interval )
		{
			blinkTimer = 0;
			blinkOn = !blinkOn;
		}
		
		return blinkOn;
	}
	
	protected final void release()
	{
		super.release();
		
		if ( GameSettings.cachedImage != null )
		{
			BaseCanvas.releaseImage( GameSettings.cachedImage );
			GameSettings.cachedImage = null;
		}
	}
	
	/** @return <tt>true</tt> once a key has been pressed. */
	private static boolean waitForKey()
	{
		int key;
		
		if ( ( key = BaseCanvas.getPressedKey() ) != -1 && key != 0 )
			return true;
		
		BaseCanvas.clearKeys();
		
		// keep waiting
		return false;
	}
	
	/** Schedules an action to be run after a short delay. */
	private void setPending( int action, int value )
	{
		_pending = action;
		_delay = 600;
		pendingAction = value;
	}
	
	/** The scheduled action flashes while it waits. */
	private boolean allowAction( int action )
	{
		if ( _pending != -1 && action == pendingAction )
			return blinkTick( 100 );
		
		return true;
	}
	
	/**
	 * Runs the scheduled action once its delay has passed.
	 * 
	 * @return <tt>false</tt> if the action was handled here.
	 */
	private boolean updatePending()
	{
		boolean handled = true;
		
		_delay -= BaseCanvas.deltaTime;
		
		if ( _delay < 0 )
		{
			count = 0;
			pending = ( byte ) _pending;
			
			switch ( pending )
			{
				case 0:
					if ( pendingAction != 1 )
					{
						byte v;
						if ( ( v = activeCard.nextState( 1 ) ) != 5 )
						{
							activeCard.state = v;
							
							if ( v == 2 )
							{
								// limit to the space left
								int available = player.capacity - activeCard.used;
								int totalSpace = activeCard.getCount();
								
								int amount;
								if ( available > totalSpace )
									amount = totalSpace;
								else
									amount = available;
								
								activeCard.amount = amount;
							}
							handled = false;
						}
						stateJustChanged = true;
						break;
					}
					handled = false;
					break;
				case 1:
					if ( pendingAction == 4 )
						handled = false;
					else if ( pendingAction != 1 )
					{
						int v;
						if ( ( v = activeCard.getCount() - player.chips ) >= 0 )
						{
							activeCard.amount = player.chips;
						}
						else
						{
							activeCard.amount = activeCard.getCount();
						}
					}
					else
					{
						int v = player.capacity - activeCard.used + player.extraCapacity;
						if ( activeCard.getCount() <= v )
							activeCard.amount = activeCard.getCount();
						else
							activeCard.amount = v;
						
						setLabelIndices( 4, 5 );
					}
					stateJustChanged = true;
					break;
				case 2:
					dialogShown = false;
					stateJustChanged = true;
					active = true;
					break;
				case 3:
					dialogShown = false;
					stateJustChanged = true;
					active = true;
					break;
				default:
					break;
			}
			_pending = -1;
		}
		else
		{
			stateJustChanged = true;
		}
		return handled;
	}
}
