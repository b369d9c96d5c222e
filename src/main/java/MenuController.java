/*
 * Runs the menu side of the program: the first-run start-up, the menus, and the switch into and
 * out of the game and race screens. handleLifecycle(1) loads resources and blocks on loadLock,
 * while handleCommand, run from enqueued events and menu actions, answers the language and sound
 * prompts and steps the start-up panels. The two sides hand off through loadStage, loadProgress
 * and loadLock. After start-up, handleCommand maps action ids to Game state, prepareLevel loads
 * what that state needs, and showCurrentScreen picks the screen and music. layoutMenu trims each
 * menu by type before display and paintMenu draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public final class MenuController {
    /**
     * Either 0 or 1, set by loadLanguage from the language code. It is used as the title sprite
     * id, as the source of header sprite bytes, and as the icon of the last start-up panel.
     */
    private static int languageIndex;
    /**
     * Language-dependent string resource, 16 or 17. loadCoreResources and unloadCoreResources use
     * whatever value it holds at that moment.
     */
    private static int resourceId;
    private String languageCode;
    /**
     * Index of the item that layoutMenu removes from the main menu when more-games is off. It is 5
     * normally, or 4 after item 0 has been removed and the later items have shifted up.
     */
    private static int moreGamesItem;
    /**
     * Stays -1 until a language has been read from, or chosen for, record "L". Otherwise it is a
     * row index into languageTable.
     */
    public static int languageChoice;
    /**
     * Rows come from resource 27 and are loaded once, then cached. Column 0 is the item label, 1
     * the language code, 2 the first soft key text and 3 the header line.
     */
    private static String[][] languageTable;
    /**
     * Start-up thread progress, guarded by loadLock: 1 at first, 4 once core resources are loaded,
     * 5 when it is ready to show the main menu.
     */
    private static int loadStage;
    /**
     * Progress on the event side: 3 means a language is set, 4 the sound prompt is shown, 5 sound
     * is answered, 6 panels are showing, 7 the panels are finished. The start-up thread waits on
     * these thresholds.
     */
    private static int loadProgress;
    private static Object loadLock;
    /**
     * Run lengths handed to StatusPanel.startProgress for the second and third start-up panels.
     */
    private static final int delayShort; // = 3000;
    private static final int delayLong; // = 4000;
    /**
     * Counts start-up panels. The value -1 means none has been shown yet, and each command-6 step
     * raises it by one until it reaches 2.
     */
    private static int overlayStep;
    /**
     * Set when a pause arrives while screenState is 1, meaning a load is in progress. The resume
     * then only forces a redraw, and showCurrentScreen later returns to the menu instead of
     * showing the game.
     */
    private boolean pendingResume;
    /**
     * False between a pause and the next showScreen. While false, no music is started.
     */
    private boolean menuVisible;
    /**
     * Music id to replay on resume. It is only written or read when replayMusicOnShow is true.
     */
    public int pendingMusic;
    private Screen savedScreen;
    /**
     * Set to 1 while loading or in a transition, 2 once a menu is shown, and 3 once the game or
     * race screen is shown. Pause and resume branch on it.
     */
    public int screenState;
    /**
     * True once the race screen has been started for the current level. While true, prepareLevel
     * skips loading, and mode changes release resources first.
     */
    public static boolean gameActive;
    public static boolean demoMode = false;
    /**
     * Created lazily by prepareLevel and reused afterwards. It is started, resumed, stopped and
     * released by the methods below.
     */
    private Constants raceScreen;
    private Game game;
    public static MenuController instance;
    public static final boolean soundEnabled; // = true;
    /**
     * Copies soundEnabled in the static block, so it is true here.
     */
    private static final boolean soundReady;
    private static final boolean replayMusicOnShow; // = false;
    /**
     * Milliseconds, from 0 to 500, since the menu selection last changed. paintMenu uses it to
     * animate the highlight bar.
     */
    public static int elapsedMs;
    public static int lastItemIndex; // = 0;
    public static long lastFrameTime; // = 0;
    /**
     * Id of the track last passed to Sound.play, or -1. Setting it to -1 makes the next music
     * choice restart playback.
     */
    public static short lastMusic;
    /**
     * One string id per level. The array length, 12, also serves as the level count: a
     * Game.currentLevel at or beyond it means no level is left.
     */
    public static final short[] levelNameIds;
    /**
     * Computed by layoutMenu and never below 31. paintMenu offsets the header sprite and the lower
     * box by it.
     */
    public static int headerHeight;
    /**
     * After layoutMenu this is "off", "static" or "wap", taken from the MoreGames_Impl application
     * property. It falls back to "static" when the platform request fails.
     */
    public static String moreGamesMode; // = null;
    public static String moreGamesUri; // = null;
    /**
     * Makes preloadResources run its loads only once per instance.
     */
    private boolean soundStarted;
    static {
   	    languageIndex = 0;
   	    resourceId = 16;
   	    moreGamesItem = 5;
   	    languageChoice = -1;
   	    languageTable = null;
   	    loadStage = 1;
   	    loadProgress = 1;
   	    loadLock = new Object();
   	    delayShort = 3000;
   	    delayLong = 4000;
   	    overlayStep = -1;
   	    gameActive = false;
   	    demoMode = false;
   	    soundEnabled = true;
   	    // With soundEnabled true, soundReady is also true, so the first-run path always shows the
   	    // sound prompt.
   	    soundReady = soundEnabled;
   	    replayMusicOnShow = false;
   	    elapsedMs = 0;
   	    lastItemIndex = 0;
   	    lastFrameTime = 0;
   	    lastMusic = -1;
   	 // Twelve entries, one per level, in level order.
   	 levelNameIds = new short[]{
               144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155
           };
   	 moreGamesMode = null;
   	 moreGamesUri = null;
    }

	/**
	 * Registers itself as the shared instance. Until start-up shows the main menu, screenState
	 * stays 1.
	 */
	public MenuController() {
       this.pendingResume = false;
       this.menuVisible = true;
       this.pendingMusic = -1;
       this.savedScreen = null;
       this.screenState = 1;
       this.raceScreen = null;
       this.game = null;
       this.soundStarted = false;
       MenuController.instance = this;
   }
   
	/**
	 * Switches the language-dependent strings to languageChoice and falls back to row 0 when
	 * nothing is chosen. For example, a code of "ES" lowercases to "es" and selects resource 17
	 * and index 1; any other code selects 16 and 0.
	 */
	private void loadLanguage() {
		if (languageTable == null) {
			// A five-row array is placed in ResourceLoader before get(27) and read back
			// afterwards, so the table comes from that resource. The static slot is then cleared.
			ResourceLoader.languageTable = new String[5][];
			ResourceLoader.get(27);
			languageTable = ResourceLoader.languageTable;
			ResourceLoader.languageTable = null;
		}
		this.languageCode = languageTable[(languageChoice == -1) ? 0 : languageChoice][1];
		if (this.languageCode.toLowerCase().equals("es")) {
			MenuController.resourceId = 17;
			MenuController.languageIndex = 1;
		} else {
			MenuController.resourceId = 16;
			MenuController.languageIndex = 0;
		}
		ResourceLoader.get(MenuController.resourceId);
	}
	
	/**
	 * Builds the language list. start is the current choice or -1. The header comes from column 3.
	 * Soft key 0 carries column 2 text only on first run, and soft key 1 appears only when a
	 * language is already set.
	 */
	private Menu buildLanguageMenu(int start) {
		if (MenuController.languageTable == null) {
			ResourceLoader.languageTable = new String[5][];
			ResourceLoader.get(27);
			MenuController.languageTable = ResourceLoader.languageTable;
			ResourceLoader.languageTable = null;
		}
		Menu languageMenu = new Menu();
		languageMenu.addLine(MenuController.languageTable[(start == -1) ? 0 : start][3], -1);
		languageMenu.setSoftKey(0, (MenuController.languageChoice < 0) ? MenuController.languageTable[(start == -1) ? 0 : start][2] : "", -2, -1, true);
		if (start >= 0) {
			languageMenu.setSoftKey(1, "", -3, 39, true);
		}
		// Only the first two characters of the device locale are compared, so "es-ES" becomes
		// "es". When start is -1, the last row whose code begins with that prefix wins. With no
		// locale or no match, start stays -1 and no item is selected.
		String languagePrefix = System.getProperty("microedition.locale");
		if (languagePrefix != null) {
			if (languagePrefix.length() > 2) {
				languagePrefix = languagePrefix.substring(0, 2);
			}
			if (start == -1) {
				for (int i = 0; i < MenuController.languageTable.length; ++i) {
					if (MenuController.languageTable[i][1].startsWith(languagePrefix)) {
						start = i;
					}
				}
			}
		}
		for (int i = 0; i < MenuController.languageTable.length; ++i) {
			TextItem languageItem = new TextItem(MenuController.languageTable[i][0], -1, languageMenu);
			// Action 2 sends the pick to handleCommand, which stores owner.selectedIndex as the
			// new language.
			languageItem.actionId = 2;
			languageMenu.append(languageItem);
			if (i == start) {
				languageMenu.select(i);
			}
		}
		// Only a menu opened from settings is laid out as type 3. The first-run list is shown
		// without layoutMenu.
		if (MenuController.languageChoice >= 0) {
			languageMenu.menuType = 3;
			layoutMenu(languageMenu, 3);
		}
		return languageMenu;
	}
	
	/**
	 * Event 1 runs the whole start-up, 2 pauses, 3 resumes and 4 stops sound and saves the game.
	 */
	public final void handleLifecycle(final int event) {
		switch (event) {
			case 1: {
				if (MenuController.soundEnabled) {
					// Sound stays off until the player answers the sound prompt, or until a stored
					// setting is loaded.
					Sound.setSoundOn(false);
				}
				try {
					// The first byte of record "L" is the stored language. Any failure, including
					// a missing record, counts as unset.
					MenuController.languageChoice = AppController.readRecord("L")[0];
				} catch (Exception e) {
					MenuController.languageChoice = -1;
				}
				if (MenuController.languageChoice == -1) {
					// Command 1 shows the language list, and this thread waits until picking a
					// language sets loadProgress to 3. The while loop re-checks after every
					// wake-up.
					AppController.enqueue(1, this);
					synchronized (MenuController.loadLock) {
						while (MenuController.loadProgress < 3) {
							try {
								MenuController.loadLock.wait();
							} catch (InterruptedException e) {}
						}
					}
				} else {
					// Command 3 runs the language-reload tail of handleCommand. Because loadStage
					// is still 1, that tail goes on to show the sound prompt.
					AppController.enqueue(3, this);
				}
				ResourceLoader.addLoader(new ResourceLoader2());
				ResourceLoader.get(18);
				loadCoreResources();
				// If sound was already answered (progress 5 or more), command 6 starts the timed
				// panels now. Otherwise the sound answer sees loadStage 4 and starts them itself.
				synchronized (MenuController.loadLock) {
					MenuController.loadStage = 4;
					if (MenuController.loadProgress >= 5) {
						AppController.enqueue(6, this);
					}
				}
				ResourceLoader.get(20);
				Menu.controller = this;
				Game.prepare();
				Game.mode = 0;
				synchronized (MenuController.loadLock) {
					// Waits until the sound prompt has been answered (progress 5), so preloading
					// below matches the player's choice.
					while (MenuController.loadProgress <= 4) {
						try {
							MenuController.loadLock.wait();
						} catch (InterruptedException e) {}
					}
				}
				if (MenuController.soundReady) {
					if (Sound.isSoundOn()) {
						this.preloadResources();
					}
				}
				synchronized (MenuController.loadLock) {
					// Stage 5 tells the panel code to notify when it finishes. If the panels
					// already reached 7, the loop does not wait at all.
					MenuController.loadStage = 5;
					while (MenuController.loadProgress < 7) {
						try {
							MenuController.loadLock.wait();
						} catch (InterruptedException e) {}
					}
					this.showScreen(null);
					// The main menu is shown first; resource 18 is then released and the core
					// resources loaded again.
					ResourceLoader.release(18);
					loadCoreResources();
				}
				return;
			}
			case 2: {
				this.menuVisible = false;
				MenuController.lastMusic = -1;
				// A pause during a load, screenState 1, is only remembered. showCurrentScreen or
				// showScreen settles it later.
				if (this.screenState == 1) {
					this.pendingResume = true;
					return;
				}
				this.pendingResume = false;
				// From the game, no screen is kept and returnToGame is flagged. From a menu, the
				// current screen is saved for resume.
				if (this.screenState == 3) {
					Constants.returnToGame = true;
					this.savedScreen = null;
				} else {
					this.savedScreen = AppController.getCurrentScreen();
				}
				AppController.setScreen(null, false);
				if (MenuController.soundEnabled) {
					Sound.pauseAll();
					// The return keeps the break below from being reached while sound is enabled.
					return;
				}
				break;
			}
			case 3: {
				if (MenuController.replayMusicOnShow) {
					this.menuVisible = true;
					if (this.pendingMusic != -1) {
						Sound.play(this.pendingMusic, -1);
						MenuController.lastMusic = (short)this.pendingMusic;
					}
				}
				// While a load is still pending, resume only asks RaceHud for a full redraw.
				if (this.pendingResume) {
					RaceHud.fullRedraw = true;
					return;
				}
				if (this.screenState == 3) {
					// Resuming from the game goes through command 8, which reloads core resources
					// and shows the main menu.
					AppController.enqueue(8, this);
					return;
				}
				if (AppController.getCurrentScreen() == null) {
					// A null saved screen makes showScreen fall back to the main menu label 35.
					this.showScreen(this.savedScreen);
					this.savedScreen = null;
					return;
				}
				break;
			}
			case 4: {
				if (MenuController.soundEnabled) {
					Sound.stopAll();
				}
				Game.save();
				break;
			}
		}
	}

	/**
	 * owner is the Menu that raised the command: the source itself, or the owner of a TextItem. It
	 * stays null for any other source.
	 */
	public final void handleCommand(final int command, final Object source) {
		Menu owner = null;
		if (source instanceof Menu) {
			owner = (Menu)source;
		} else if (source instanceof TextItem) {
			owner = ((TextItem)source).owner;
		}
		// Commands that leave the switch with a plain break (2 and 3) run the language reload
		// below. break soundChoice (4 and 5) runs the sound answer. break overlay (6) runs the
		// panel step. Every other case returns.
		overlay: {
		soundChoice: {
		switch (command) {
    		case 0: {
    			if (MenuController.soundEnabled) {
    				Sound.setSoundOn(!Sound.isSoundOn());
    				if (owner != null) {
    					// Item 3 of the options menu is the sound line, and its text alternates
    					// between strings 30 and 31.
    					TextItem soundItem = owner.getItem(3);
    					soundItem.setText(ResourceLoader.getString(Sound.isSoundOn() ? 30 : 31), soundItem.owner.align);
    				}
    				if (Sound.isSoundOn()) {
    					this.preloadResources();
    					Sound.play(29, -1);
    					MenuController.lastMusic = 29;
    					AppController.setScreen(owner, true);
    					return;
    				}
    			}
    			return;
    		}
    		case 1: {
    			AppController.setScreen(this.buildLanguageMenu(MenuController.languageChoice), true);
    			return;
    		}
    		case 2: {
    			// The selected row of the language list becomes the choice. If writing record "L"
    			// fails, the choice still holds for this session.
    			MenuController.languageChoice = owner.selectedIndex;
    			try {
    				AppController.writeRecord(new byte[]{(byte)MenuController.languageChoice}, "L");
    			} catch (Exception e) {}
    			break;
    		}
    		case 3:
    			break;
    		case 4:
    		case 5:
    			break soundChoice;
    		case 6:
    			break overlay;
    		case 7: {
    			AppController.shutdown();
    			return;
    		}
    		case 8: {
    			// Leaves the game: blank screen, music stopped, core resources reloaded, then the
    			// main menu.
    			this.screenState = 1;
    			AppController.setScreen(StatusPanel.createBlank(-1), true);
    			if (MenuController.soundEnabled) {
    				MenuController.lastMusic = -1;
    				Sound.stopAll();
    			}
    			loadCoreResources();
    			this.showScreen(null);
    			return;
    		}
    		case 25: {
    			// In demo mode with levels left, this shows label 40 and stops. Otherwise control
    			// falls into case 21.
    			if (MenuController.demoMode && Game.currentLevel < MenuController.levelNameIds.length) {
    				AppController.setScreen(Menu.getLabel(40), true);
    				return;
    			}
    		}
    		// Cases 25, 21, 22, 12 and 13 have no breaks and fall through into case 9. Each guard
    		// tests the command itself, so only the entry case's own release step runs, and case
    		// 9's load and show runs for all of them. Case 21's reset also runs for 25.
    		case 21: {
    			this.releaseGameResources();
    			Constants.levelStarted = false;
    			Constants.newGame = false;
    			Game.mode = 0;
    			Game.resetLevel();
    			Game.reset();
    			Game.selectMode("G", true);
    			Game.save();
    			MenuController.demoMode = false;
    		}
    		case 22: {
    			Game.prepare();
    			// A started game of another mode holds the wrong resources, so they are released
    			// before loading.
    			if (MenuController.gameActive && command == 22 && Game.mode != 0) {
    				this.releaseGameResources();
    			}
    		}
    		case 12: {
    			if (MenuController.gameActive && command == 12 && Game.mode != 1) {
    				this.releaseGameResources();
    			}
    		}
    		case 13: {
    			if (MenuController.gameActive && command == 13 && Game.mode != 2) {
    				this.releaseGameResources();
    			}
    		}
    		case 9: {
    			this.screenState = 1;
    			AppController.setScreen(StatusPanel.createBlank(-1), true);
    			int level;
    			// Command 9 takes the level from the menu selection. Commands 12, 13 and 22 take
    			// it from the stored level or currentLevel. Commands 21 and 25 restart at
    			// currentLevel with state 3.
    			if (command != 21 && command != 25) {
    				if (command != 12 && command != 13 && command != 22) {
    					level = owner.selectedIndex;
    					if (Game.mode == 2) {
    						Game.state = 3;
    					} else {
    						Game.state = 2;
    					}
    				} else {
    					level = Constants.levelIndex;
    					if (command == 22) {
    						level = Game.currentLevel;
    					}
    					// Switching to mode 0 also picks the next state. Example: with
    					// currentLevel 12 (past the last level) the state is 7; with non-empty
    					// level data it is 6; otherwise it is 2.
    					if (command == 22 && Game.mode != 0 || Game.state == 0) {
    						Game.mode = 0;
    						MenuController.gameActive = false;
    						Game.dirty = true;
    						if (Game.currentLevel >= MenuController.levelNameIds.length) {
    							Game.state = 7;
    						} else if (Game.levelData[Game.currentLevel].length > 0) {
    							Game.state = 6;
    						} else {
    							Game.state = 2;
    						}
    					}
    				}
    			} else {
    				MenuController.gameActive = false;
					Game.state = 3;
					level = Game.currentLevel;
    			}
    			// prepareLevel loads what the chosen state needs, and then showCurrentScreen picks
    			// the screen and the music.
    			this.prepareLevel(level);
    			this.showCurrentScreen(level);
    			return;
    		}
    		case 11: {
    			AppController.setScreen(StatusPanel.createBlank(-1), true);
    			// Starts a fresh game: progress cleared, the "G" mode selected, and state,
    			// subState and subFlag zeroed before label 39 is shown.
    			Game.reset();
    			Game.clearProgress();
    			Game.selectMode("G", true);
    			MenuController.demoMode = false;
    			Game.state = 0;
    			Game.subState = 0;
    			Game.subFlag = 0;
    			AppController.setScreen(Menu.getLabel(39), true);
    			return;
    		}
    		case 14: {
    			AppController.setScreen(StatusPanel.createBlank(-1),true);
    			AppController.setScreen(Menu.getLabel(44),true);
    			return;
    		}
    		case 15: {
    			return;
    		}
    		case 16: {
    			this.screenState = 1;
    			AppController.setScreen(StatusPanel.createBlank(-1), true);
    			if (MenuController.soundEnabled) {
    				MenuController.lastMusic = -1;
    				Sound.stopAll();
    			}
    			// Resumes the saved sub-state. A subFlag of 1 with subState 5 also releases
    			// resources, so prepareLevel reloads them.
    			if (Game.subFlag == 1 && Game.subState == 5) {
    				Game.state = Game.subState;
    				this.releaseGameResources();
    			} else {
    				Game.state = Game.subState;
    			}
    			this.prepareLevel(Constants.levelIndex);
    			this.showCurrentScreen(Constants.levelIndex);
    			return;
    		}
    		case 18: {
    			Constants.vibrateOn = !Constants.vibrateOn;
    			if (owner != null) {
    				TextItem vibrationItem = owner.getItem(2);
    				vibrationItem.setText(ResourceLoader.getString(Constants.vibrateOn ? 33 : 32), vibrationItem.owner.align);
    			}
    			// The demo flag is kept in a local and restored after Game.save, so any change
    			// save makes to it is undone.
    			boolean demoMode = MenuController.demoMode;
    			Game.save();
    			MenuController.demoMode = demoMode;
    			return;
    		}
    		case 19: {
    			if (MenuController.gameActive) {
    				this.releaseGameResources();
    			}
    			Constants.levelStarted = true;
    			Constants.newGame = false;
    			// Mode 2 starts with no remembered keys and state 0 at label 47, dropping any game
    			// already started.
    			Game.lastKeys[0] = Game.lastKeys[1] = -1;
    			MenuController.gameActive = false;
    			Game.dirty = true;
    			Game.state = 0;
    			Game.resetLevel();
    			Game.mode = 2;
    			AppController.setScreen(Menu.getLabel(47), true);
    			return;
    		}
    		case 20: {
    			Game.prepare();
    			if (MenuController.gameActive) {
    				this.releaseGameResources();
    			}
    			Game.mode = 1;
    			MenuController.gameActive = false;
    			Game.dirty = true;
    			Game.state = 0;
    			Game.resetLevel();
    			AppController.setScreen(Menu.getLabel(47), true);
    			return;
    		}
    		case 23: {
    			AppController.setScreen(StatusPanel.createBlank(-1), true);
    			// The demo flag is preserved around restart and save, as in the vibration toggle.
    			boolean demoMode = MenuController.demoMode;
    			Game.restart();
    			Game.save();
    			MenuController.demoMode = demoMode;
    			AppController.setScreen(Menu.getLabel(39), true);
    			return;
    		}
    		case 24: {
    			Game.mode = 0;
    			Game.resetLevel();
    			AppController.setScreen(Menu.getLabel(37), true);
    			return;
    		}
    		case 26: {
    			return;
    		}
    		case 27: {
    			try {
    				AppController.setScreenMode(true);
    				// Hands the more-games URI to the platform and then exits. If that throws, the
    				// static more-games page (label 46) is shown instead.
    				AppController.midlet.platformRequest(MenuController.moreGamesUri);
    				AppController.shutdown();
    				return;
    			} catch (Exception e) {
    				MenuController.moreGamesMode = "static";
    				AppController.setScreen(Menu.getLabel(46),true);
    				return;
    			}
    		}
    		case 28: {
    			// Continue re-enqueues the mode's own command (22, 12 or 13), which then runs the
    			// fall-through chain. Any other mode is only logged.
    			switch (Game.mode) {
    				case 0: {
    					AppController.enqueue(22, this);
    					return;
    				}
    				case 1: {
    					AppController.enqueue(12, this);
    					return;
    				}
    				case 2: {
    					AppController.enqueue(13, this);
    					return;
    				}
    				default: {
    					DebugLog.log("Can not continue!");
    					return;
    				}
    			}
    		}
    		case 29: {
    			AppController.setScreen(StatusPanel.createBlank(-1), true);
    			AppController.setScreen(Menu.getLabel(45),true);
    			return;
    		}
    		case 30:
    			Game.save();
    			return;
    		default: {
    			return;
    		}
		}
		// a language was chosen: reload the strings for it
		AppController.setScreen(StatusPanel.createBlank(-1),true);
		ResourceLoader.setStringIndex(MenuController.languageChoice);
		this.loadLanguage();
		ResourceLoader.release(28);
		ResourceLoader.get(28);
		if (this.game != null) {
			Game.dirty = true;
		}
		// Once start-up is finished, a language change just returns to label 39.
		if (MenuController.loadStage == 5) {
			AppController.setScreen(Menu.getLabel(39),true);
			return;
		}
		synchronized (MenuController.loadLock) {
			// On first run this wakes the start-up thread waiting for progress 3. With sound ready
			// it moves to 4 and shows the sound prompt, label 43.
			MenuController.loadProgress = 3;
			MenuController.loadLock.notify();
			if (!MenuController.soundReady) {
				break soundChoice;
			}
			MenuController.loadProgress = 4;
			AppController.setScreen(Menu.getLabel(43),true);
		}
		return;
		}
		synchronized (MenuController.loadLock) {
			if (MenuController.soundReady) {
				// Command 4 turns sound on and 5 turns it off. Progress 5 releases the start-up
				// thread's wait for a value above 4.
				Sound.setSoundOn(command == 4);
			}
			MenuController.loadProgress = 5;
			MenuController.loadLock.notify();
			// If the start-up thread has already reached stage 4, step 0 makes the code below show
			// the first timed panel at once. Otherwise -1 yields the untimed panel 0, and that
			// thread's later command 6 moves on.
			MenuController.overlayStep = (MenuController.loadStage == 4) ? 0 : -1;
		}
		}
		// show the start-up panels one after another, then let the loader go on
        if (MenuController.overlayStep < 2) {
        	MenuController.loadProgress = 6;
        	MenuController.overlayStep++;
        	int[] iconIds = {-1, 36, languageIndex};
        	int[] colors = {16777215, 0, 0};
        	int[] delays = {0, MenuController.delayShort, MenuController.delayLong};
			StatusPanel statusPanel;
			if (MenuController.overlayStep == 1) {
				statusPanel = StatusPanel.createWithProgress(iconIds[MenuController.overlayStep], colors[MenuController.overlayStep]);
			} else {
				statusPanel = StatusPanel.createColored(iconIds[MenuController.overlayStep], colors[MenuController.overlayStep]);
			}
			if (MenuController.overlayStep > 0) {
				statusPanel.eventType = 6;
				statusPanel.startProgress(delays[MenuController.overlayStep]);
			}
			AppController.setScreen(statusPanel, true);
			return;
        }
        // After the last panel, eventType is cleared so the panel raises no further command 6.
        if (AppController.getCurrentScreen() instanceof StatusPanel) {
        	((StatusPanel)AppController.getCurrentScreen()).eventType = -1;
        }
		synchronized (MenuController.loadLock) {
			MenuController.loadProgress = 7;
			// Only a thread already at stage 5 may be waiting. Earlier, it will see progress 7 and
			// skip the wait.
			if (MenuController.loadStage == 5) {
				MenuController.loadLock.notify();
			}
		}
	}

	/**
	 * Trims and positions a menu by type before it is shown. Every type except 8 and 3 loses
	 * wrap-around scrolling.
	 */
	public static void layoutMenu(final Menu menu, final int type) {
		if (type != 8 && type != 3) {
			menu.setCyclic(false);
		}
		if (type == 0) {
			menu.addLine(" ", -1);
		}
		// Header height is the difference of two bytes of the title sprite plus 4. It is raised to
		// the menu's own header height, and never falls below 31.
		MenuController.headerHeight = ResourceLoader.getSpriteByte(MenuController.languageIndex, 1) - ResourceLoader.getSpriteByte(MenuController.languageIndex, 3) + 4;
		if (menu.getHeaderHeight() > MenuController.headerHeight) {
			MenuController.headerHeight = menu.getHeaderHeight();
		}
		if (MenuController.headerHeight < 31) {
			MenuController.headerHeight = 31;
		}
		// Layout value 7 centres the menu header in the area. Example: an area of 34 with a header
		// of 20 gives (34 - 20 + 1) >> 1 = 7. Value 13 is the list height, the panel height below
		// the list top.
		menu.setLayoutValue((byte)7, MenuController.headerHeight - menu.getHeaderHeight() + 1 >> 1);
		menu.setLayoutValue((byte)11, 7);
		int listTop = 0 + menu.getHeaderHeight() + menu.getLayoutValue((byte)11);
		menu.setLayoutValue((byte)13, Game.getPanelHeight() - listTop);
		menu.setLayoutValue((byte)14, 4);
		switch (type) {
			case 0: {
				// Item 0 is kept only when a level remains and some state, subState or subFlag is
				// set. Removing it shifts the more-games item from 5 to 4.
				if (Game.currentLevel < MenuController.levelNameIds.length && (Game.state != 0 || Game.subState != 0 || Game.subFlag != 0)) {
					MenuController.moreGamesItem = 5;
				} else {
					menu.removeItem(0);
					MenuController.moreGamesItem = 4;
				}
				MenuController.moreGamesMode = AppController.midlet.getAppProperty("MoreGames_Impl");
				if (MenuController.moreGamesMode == null) {
					MenuController.moreGamesMode = "off";
				} else {
					MenuController.moreGamesMode = MenuController.moreGamesMode.toLowerCase();
					// Unknown values turn more-games off. "wap" needs a non-blank URI. "wapstatic"
					// becomes "wap" with a URI and "static" without one; for example "WapStatic"
					// with a blank URI ends as "static".
					if (!MenuController.moreGamesMode.equals("static") && !MenuController.moreGamesMode.equals("wap") && !MenuController.moreGamesMode.equals("wapstatic")) {
						MenuController.moreGamesMode = "off";
					} else {
						MenuController.moreGamesUri = AppController.midlet.getAppProperty("MoreGames_WAP_URI");
						if (MenuController.moreGamesMode.equals("wap") && (MenuController.moreGamesUri == null || MenuController.moreGamesUri.trim().equals(""))) {
							MenuController.moreGamesMode = "off";
						}
						if (MenuController.moreGamesMode.equals("wapstatic")) {
							if (MenuController.moreGamesUri == null || MenuController.moreGamesUri.trim().equals("")) {
								MenuController.moreGamesMode = "static";
							} else {
								MenuController.moreGamesMode = "wap";
							}
						}
					}
				}
				if (MenuController.moreGamesMode.equals("off")) {
					menu.removeItem(MenuController.moreGamesItem);
				}
				menu.select(0);
				return;
			}
			case 2: {
				switch (Game.mode) {
					case 0: {
						// In mode 0 index 1 is removed twice, so the original items 1 and 2 go.
						// Item 0 survives only in demo mode.
						menu.removeItem(1);
						menu.removeItem(1);
						break;
					}
					case 1: {
						menu.removeItem(1);
						break;
					}
					case 2: {
						menu.removeItem(2);
						break;
					}
				}
				if (!MenuController.demoMode) {
					menu.removeItem(0);
				}
				menu.select(0);
				return;
			}
			case 4: {
				// Item 2 is the vibration line and item 3 the sound line. Without sound the sound
				// line is removed, so the appended language item, with action 1, follows the
				// vibration line.
				if (!Constants.vibrateOn) {
					TextItem vibrationItem = menu.getItem(2);
					vibrationItem.setText(ResourceLoader.getString(32), vibrationItem.owner.align);
				}
				if (MenuController.soundEnabled) {
					TextItem soundItem = menu.getItem(3);
					soundItem.setText(ResourceLoader.getString(Sound.isSoundOn() ? 30 : 31), soundItem.owner.align);
				} else {
					menu.removeItem(3);
				}
				TextItem languageItem = new TextItem(ResourceLoader.getString(13), -1, menu);
				languageItem.actionId = 1;
				menu.append(languageItem);
				if (!MenuController.demoMode) {
					menu.getItem(0).enabled = false;
					return;
				}
				break;
			}
			case 10: {
				// Item 0 is replaced by string 40, formatted with the MIDlet-Version application
				// property.
				TextItem textItem3 = new TextItem(ResourceLoader.formatString(40, new String[]{AppController.midlet.getAppProperty("MIDlet-Version")}), -1, menu);
				menu.removeItem(0);
				menu.insert(textItem3, 0);
				break;
			}
			case 11: {
				// In "wap" mode soft key 0 is bound to command 27 and item 0 is dropped. In
				// "static" mode item 1 is dropped instead.
				if (!MenuController.moreGamesMode.equals("static")) {
					menu.setSoftKey(0, "", 27, -1, true);
					menu.removeItem(0);
					return;
				}
				menu.removeItem(1);
				return;
			}
			case 12: {
				switch (Game.mode) {
					case 1: {
						menu.addLine(ResourceLoader.getString(86), -1);
						// Without unlocked[3], levels from currentLevel onwards are disabled. In
						// mode 2 the loop starts at index 1 or higher, so item 0 stays enabled.
						if (!Game.unlocked[3]) {
							for (int i = Game.currentLevel; i < MenuController.levelNameIds.length; ++i) {
								menu.getItem(i).enabled = false;
							}
						}
						return;
					}
					case 2: {
						menu.addLine(ResourceLoader.getString(85), -1);
						if (!Game.unlocked[3]) {
							for (int j = (Game.currentLevel > 0) ? Game.currentLevel : 1; j < MenuController.levelNameIds.length; ++j) {
								menu.getItem(j).enabled = false;
							}
						}
						break;
					}
					default: {
						break;
					}
				}
				return;
			}
			case 13: {
				String s = null;
				menu.append(new TextItem(ResourceLoader.getString(20) + ": " + ((Game.bestTime > 0) ? ("" + Game.bestTime) : "-"), -1, menu));
				menu.append(new TextItem(ResourceLoader.getString(21) + ": " + ((Game.totalTime > 0) ? ("" + Game.totalTime) : "-"), -1, menu));
				for (int k = 0; k < Game.lapTimes.length; ++k) {
					if (Game.lapTimes[k] > 0) {
						Game.splitTime(Game.lapTimes[k]);
						// splitTime fills three time parts, each padded to two digits. For
						// example, parts 1, 5 and 30 give "01:05:30", and a missing time shows as
						// "-".
						s = ((Game.timeParts[0] < 10) ? "0" : "") + Game.timeParts[0] + ":" + ((Game.timeParts[1] < 10) ? "0" : "") + Game.timeParts[1] + ":" + ((Game.timeParts[2] < 10) ? "0" : "") + Game.timeParts[2];
					} else {
						s = "-";
					}
					menu.append(new TextItem("" + (k + 1) + ". " + ResourceLoader.getString(MenuController.levelNameIds[k]) + "\n" + s, -1, menu));
				}
				break;
			}
			default: {
				break;
			}
		}
		
	}

	/**
	 * Draws the frame of a menu into a fixed 240 by 320 area. Nothing is drawn until start-up has
	 * finished (progress 7 and stage 5).
	 */
	public static void paintMenu(final Graphics graphics, final Menu menu, int viewHeight) {
		graphics.setClip(0, 0, 240, 320);
		int[] softKeyIcons = { -1, -1 };
		if (MenuController.loadProgress >= 7 && MenuController.loadStage >= 5) {
			int contentHeight = menu.getContentHeight();
			int visibleHeight = menu.getVisibleHeight();
			int scrollOffset = menu.scrollOffset;
			// spare is the unused height below the list, clamped at 0. Without spare, the clip
			// grows 5 pixels upward so the top row's bar is not cut.
			int spare = viewHeight - visibleHeight;
			if (spare < 0) {
				spare = 0;
			}
        // Header sprite 95 sits headerHeight - 31 down, so at the minimum height of 31 it is at 0.
        ResourceLoader.drawSprite(0, 0 + MenuController.headerHeight - 31, 95, graphics);
        int listTop = 0 + menu.getHeaderHeight() + menu.getLayoutValue((byte)11);
        int clipTop = listTop + (spare >> 1) - ((spare > 0) ? 0 : 5);
        int clipHeight = visibleHeight + ((spare > 0) ? 0 : 5);
        if (menu.menuType == 0 || menu.menuType == 12 || menu.menuType == 4 || menu.menuType == 2 || menu.menuType == 3) {
            // Restarts the highlight animation when the selection changes. Otherwise frame time is
            // added up to 500 ms; a negative sum, from a clock jump, is also clamped to 500.
            if (MenuController.lastItemIndex != menu.selectedIndex) {
    			MenuController.elapsedMs = 0;
    			MenuController.lastItemIndex = menu.selectedIndex;
    		} else if (MenuController.elapsedMs < 500) {
    			MenuController.elapsedMs += (int)(System.currentTimeMillis() - MenuController.lastFrameTime);
    			if (MenuController.elapsedMs > 500 || MenuController.elapsedMs < 0) {
    				MenuController.elapsedMs = 500;
    			}
    		}
            MenuController.lastFrameTime = System.currentTimeMillis();
            if (menu.menuType == 0) {
            	ResourceLoader.drawSprite(120, 0, MenuController.languageIndex, graphics);
		        softKeyIcons[0] = 4;
		        softKeyIcons[1] = 5;
			} else {
				// The left soft key icon shows only if the highlighted item is enabled. The main
				// menu always shows icons 4 and 5.
				if (menu.getItem(MenuController.lastItemIndex).enabled) {
					softKeyIcons[0] = 4;
				} else {
					softKeyIcons[0] = -1;
				}
				softKeyIcons[1] = 6;
			}
            ResourceLoader.drawSprite(120, 0 + MenuController.headerHeight, 92, graphics);
			int itemWidth = 0;
			TextItem textItem = null;
            for (int k = 0; k < menu.size(); k++) {
				textItem = menu.getItem(k);
				if (textItem.owner.width > itemWidth) {
					itemWidth = textItem.owner.width;
				}
            }
            // Bar width is the widest owner width plus a 10 pixel margin, capped at 240. Example:
            // a width of 180 gives 190, which is centred at x = 25.
            itemWidth += 10;
            if (itemWidth > 240) {
            	itemWidth = 240;
            }
            // With spare room, the clip is widened 5 pixels at whichever end the scroll position
            // touches.
            if (spare > 0) {
            	if (scrollOffset == 0) {
					clipTop -= 5;
					clipHeight += 5;
				} else if (scrollOffset == contentHeight - visibleHeight) {
					clipHeight += 5;
				}
            }
			graphics.setClip(0, clipTop, 240, clipHeight);
			final int itemX = 0 + (240 - itemWidth >> 1);
			int itemY = listTop - scrollOffset + (spare >> 1) - 2;
	        int activeLength = 500 - MenuController.elapsedMs;
	        // The percentage runs from 100 down to 0 as elapsedMs climbs. Example: 200 ms gives
	        // (500 - 200) * 100 / 500 = 60.
	        activeLength = activeLength * 100 / 500;
	        for (int l = 0; l < menu.size(); l++) {
				textItem = menu.getItem(l);
				if (l == MenuController.lastItemIndex && textItem == menu.getSelected()) {
					// The selected row stacks three bars: full style 3, style 3 shrinking with
					// activeLength, and style 28 on top. Other rows get style 31.
					Game.drawBar(itemX, itemY, itemWidth, textItem.getHeight() + 4, (byte)3, true, 100, 0x1e2a42, false, Game.fontImages, graphics);
					Game.drawBar(itemX, itemY, itemWidth, textItem.getHeight() + 4, (byte)3, false, activeLength, 0x1e2a42, false, Game.fontImages, graphics);
					Game.drawBar(itemX, itemY, itemWidth, textItem.getHeight() + 4, (byte)28, false, 100, 0x1e2a42, false, Game.fontImages, graphics);
				} else {
					Game.drawBar(itemX, itemY, itemWidth, textItem.getHeight() + 4, (byte)31, false, 100, 0x1e2a42, false, Game.fontImages, graphics);
				}
				itemY += textItem.getHeight() + 4;
	        }
        } else {
        	// Types without a list get a plain box below the header. Icons 8 and 9 appear for
        	// types 6, 7, 5 and 1, and for type 11 in "wap" mode.
        	if (menu.menuType == 6 || menu.menuType == 7 || menu.menuType == 5 || menu.menuType == 1 || (menu.menuType == 11 && moreGamesMode.equals("wap"))) {
        		softKeyIcons[0] = 8;
        		softKeyIcons[1] = 9;
        	} else {
        		softKeyIcons[0] = -1;
        		softKeyIcons[1] = 6;
        	}
            Game.drawBox(0, 0 + MenuController.headerHeight + 1, 240, Game.getPanelHeight() - (0 + MenuController.headerHeight + 1), graphics);
		}
        graphics.setClip(0, 0, 240, 320);
        if (softKeyIcons[0] != -1 || softKeyIcons[1] != -1) {
        	Game.drawOverlay(graphics, false, softKeyIcons[0], softKeyIcons[1]);
        }
		}
	}

	/**
	 * Loads resources 29 to 34 on first use only, so toggling sound repeatedly does not reload
	 * them.
	 */
	private void preloadResources() {
		if (MenuController.soundEnabled) {
			if (this.soundStarted) {
				return;
			}
			this.soundStarted = true;
			ResourceLoader.get(29);
			ResourceLoader.get(34);
			ResourceLoader.get(32);
			ResourceLoader.get(33);
			ResourceLoader.get(31);
			ResourceLoader.get(30);
		}
	}

	/**
	 * Shows the given screen, or the main menu label 35 when it is null, and starts track 29
	 * unless paused. It also clears any pending resume and sets screenState to 2.
	 */
	private void showScreen(final Screen screen) {
		if (MenuController.soundEnabled) {
			if (this.menuVisible) {
				if (MenuController.replayMusicOnShow) {
					this.pendingMusic = -1;
				}
				Sound.play(29, -1);
				MenuController.lastMusic = 29;
			} else if (MenuController.replayMusicOnShow) {
				this.pendingMusic = 29;
			}
		}
		
		if (screen == null) {
			AppController.setScreen(Menu.getLabel(35), true);
		} else {
			AppController.setScreen(screen,true);
		}
		if (!MenuController.replayMusicOnShow) {
			this.menuVisible = true;
		}
		this.screenState = 2;
		this.pendingResume = false;
	}

	 private void showCurrentScreen(final int level) {
	        // The race screen is started on first entry and resumed afterwards. Any other state
	        // uses the game screen, updated when dirty.
	        if (Game.state != 1) {
	            if (Game.dirty) {
	                this.game.update();
	            }
	        }
	        else if (!MenuController.gameActive) {
	            this.raceScreen.start(Game.menuMusic);
	            MenuController.gameActive = true;
	        }
	        else {
	            Constants.resume();
	        }
	        if (MenuController.soundEnabled) {
	            if (this.menuVisible) {
	                int music;
	                if (Game.state == 1) {
	                    // Race music alternates by level. Example: level 7 gives (7 + 1) % 4 = 0,
	                    // so track 31; level 5 gives track 30. State 5 uses 33 or 34 by trackMode,
	                    // and any other state uses 32.
	                    if ((level + 1) % 4 == 0) {
	                        music = 31;
	                    } else {
	                        music = 30;
	                    }
	                }
	                else if (Game.state == 5) {
	                    if (Constants.trackMode == 0) {
	                        music = 33;
	                    } else {
	                        music = 34;
	                    }
	                }
	                else {
	                    music = 32;
	                }
	                // Race music always restarts. Other tracks restart only when they differ from
	                // lastMusic.
	                if (Game.state == 1 || MenuController.lastMusic != music) {
	                    Sound.play(music, -1);
	                    MenuController.lastMusic = (short)music;
	                }
	            }
	        }
	        // A pause that arrived during the load turns this into command 8, and no game screen
	        // is shown.
	        if (this.pendingResume) {
	            AppController.enqueue(8, this);
	            return;
	        }
	        if (Game.state != 1) {
	            AppController.setScreen(this.game,true);
	        }
	        else {
	            AppController.setScreen(this.raceScreen, true);
	        }
	        this.screenState = 3;
	    }

	/**
	 * Loads resources 24 and 23 plus the current language's string set. unloadCoreResources
	 * releases the same ids.
	 */
	static void loadCoreResources() {
		ResourceLoader.get(24);
		ResourceLoader.get(23);
		ResourceLoader.get(MenuController.resourceId);
	}

	private static void unloadCoreResources() {
		ResourceLoader.release(24);
		ResourceLoader.release(23);
		ResourceLoader.release(MenuController.resourceId);
	}

	/**
	 * In the race state, resource 58 is released and level assets are loaded unless the race is
	 * already running. Elsewhere 58 is loaded. Resources 53 to 56 load only while
	 * Game.resourcesLoaded is false.
	 */
	private static void loadLevelResources(final int level) {
		   if (Game.state == 1) {
               ResourceLoader.release(58);
               if (!MenuController.gameActive) {
                   loadLevelAssets(level);
               }
           }
           else if (!Game.resourcesLoaded) {
               ResourceLoader.get(58);
           }
           if (!Game.resourcesLoaded) {
        	   ResourceLoader.get(53);
               ResourceLoader.get(54);
               ResourceLoader.get(55);
               ResourceLoader.get(56);
           }
	}

	/**
	 * Loads one resource per group of levels plus resource 57. Levels 0-2 use 49, 4-6 use 50, 8-10
	 * use 51, and 3, 7 and 11 use 52; other values get only 57.
	 */
	public static void loadSoundForLevel(final int level) {
		switch (level) {
			case 0:
			case 1:
			case 2: {
				ResourceLoader.get(49);
				break;
			}
			case 4:
			case 5:
			case 6: {
				ResourceLoader.get(50);
				break;
			}
			case 8:
			case 9:
			case 10: {
				ResourceLoader.get(51);
				break;
			}
			case 11:
			case 7:
			case 3: {
				ResourceLoader.get(52);
				break;
			}
		}
		ResourceLoader.get(57);
	}

	private static void loadLevelAssets(final int level) {
		   // Both images are built before the level's own resource is loaded. Level 9 also loads
		   // 51, and any level outside 0 to 11 gets only resource 57.
		   Constants.hudImageOne = loadImage2D(0);
	       Constants.hudImageTwo = loadImage2D(1);
	        switch (level) {
	            case 10:
	                ResourceLoader.get(10);
	                break;
	            case 1:
	                ResourceLoader.get(3);
	                break;
	            case 0:
	                ResourceLoader.get(2);
	                break;
	            case 3:
	                ResourceLoader.get(11);
	                break;
	            case 2:
	                ResourceLoader.get(4);
	                break;
	            case 7:
	                ResourceLoader.get(12);
	                break;
	            case 4:
	                ResourceLoader.get(5);
	                break;
	            case 5:
	                ResourceLoader.get(6);
	                break;
	            case 8:
	                ResourceLoader.get(8);
	                break;
	            case 9:
	            	ResourceLoader.get(51);
	                ResourceLoader.get(9);
	                break;
	            case 11:
	                ResourceLoader.get(13);
	                break;
	            case 6:
	                ResourceLoader.get(7);
	                break;
	        }
	        ResourceLoader.get(57);
	}

	public static void unloadInGameResources() {
		ResourceLoader.release(53);
		ResourceLoader.release(54);
		ResourceLoader.release(55);
		ResourceLoader.release(56);
	}

	/**
	 * Outside the race state, the menu-side set is loaded once and Game.resourcesLoaded is set.
	 * The race state requests group 0 and resource 15 on every call.
	 */
	private static void loadGameResources() {
		switch (Game.state) {
			default: {
				if (!Game.resourcesLoaded) {
					ResourceLoader.get(15);
					ResourceLoader.get(22);
					ResourceLoader.get(23);
					ResourceLoader.get(25);
					ResourceLoader.get(26);
					ResourceLoader.get(21);
					Game.resourcesLoaded = true;
				}
				return;
			}
			case 1: {
				ResourceLoader.requestGroup(0);
				ResourceLoader.get(15);
				return;
			}
		}
	}

	private static Image2D loadImage2D(final int id) {
		ResourceLoader.get(id);
		// The decoded image comes from a private copy of the bytes, built before the resource is
		// released. 100 is the Image2D.RGBA format constant.
		final byte[] data = (byte[]) ResourceLoader.getObject(id);
		final byte[] copy = new byte[data.length];
		for (int i = 0; i < data.length; ++i) {
			copy[i] = data[i];
		}
		final Image image = Image.createImage(copy, 0, copy.length);
		ResourceLoader.release(id);
		return new Image2D(100, image);
	}

	/**
	 * Releases the per-level, sound and game resources, and clears the loaded and active flags so
	 * the next prepareLevel loads again. The race screen is stopped, and it is released unless the
	 * mode is 2.
	 */
	private void releaseGameResources() {
        ResourceLoader.release(49);
        ResourceLoader.release(50);
        ResourceLoader.release(51);
        ResourceLoader.release(52);
        ResourceLoader.release(58);
        ResourceLoader.release(53);
        ResourceLoader.release(54);
        ResourceLoader.release(55);
        ResourceLoader.release(56);
        ResourceLoader.release(57);
        ResourceLoader.releaseGroup(0);
        ResourceLoader.releaseGroup(1);
        ResourceLoader.release(15);
        ResourceLoader.release(22);
        ResourceLoader.release(25);
        ResourceLoader.release(26);
        Game.resourcesLoaded = false;
        Game.levelLoaded = false;
        MenuController.gameActive = false;
        if (this.raceScreen != null) {
            Constants.stop();
            if (Game.mode != 2) {
                this.raceScreen.release();
            }
        }
        Constants.reset();
	}

	/**
	 * Stops sound, drops the core menu resources when entering a race, and records the level. It
	 * loads only when no game is active, and creates the game and race screens once for reuse.
	 */
	private void prepareLevel(final int level) {
        if (MenuController.soundEnabled) {
            Sound.stopAll();
        }
        if (Game.state == 1) {
            unloadCoreResources();
        }
        Constants.levelIndex = level;
        if (!MenuController.gameActive) {
            loadLevelResources(level);
            loadGameResources();
        }
        if (this.game == null) {
            this.game = new Game();
        }
        if (this.raceScreen == null) {
            this.raceScreen = new Constants();
        }
	}
	
}
