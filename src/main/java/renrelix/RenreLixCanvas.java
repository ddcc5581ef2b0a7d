/*
 * Runs a MIDP naval gunnery game's screens, input, drawing and timing on one full-screen
 * GameCanvas. The constructor adapts sizes, key codes and speed to the reported screen height.
 * onInit then reads the unlocked-level byte from a RecordStore, loads the start images and the
 * shot sound, computes the layout and wraps the help text before starting the run() thread. run()
 * repaints and sleeps gameSpeed ms per pass, and screenState picks what paint draws and how
 * keyPressed reacts. In stateGame, paint itself moves the battle forward. Ship and Battlefield
 * objects are created only when the start screen is left, and initLevel places the ships from
 * shipFormations for the chosen level.
 */
package renrelix;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that onInit can hand this canvas to a new Thread, which runs the loop in
 * run().
 */
public class RenreLixCanvas extends GameCanvas implements Runnable {

	//////////////////////////////////////////////////////////////////////////////
	//全局参数
	//////////////////////////////////////////////////////////////////////////////

	String text = "";

	/**
	 * appName is both the RecordStore name and the root folder of every image path built in
	 * loadImages. As set here, the constructor's comparison with "renrelix_v303" is false.
	 */
	String appName = "renrelix";								//应用名
	String resourcePath = "/" + appName + "/";				//资源文件路径

	MyMIDlet midlet;

	/**
	 * screenState holds one of the state constants below. setState adds side effects for stateHelp
	 * and stateGame, while "continue game" and the end of a round assign the field directly to
	 * skip them.
	 */
	int screenState;										//画面
	final int stateSplash = 0;
	final int stateIntro = 1;
	final int stateTitle = 2;
	final int stateStart = 3;
	final int stateMainMenu = 4;
	final int stateGameMenu = 5;
	final int stateHelp = 6;
	final int stateAbout = 7;
	final int stateSpeed = 8;
	final int stateLevel = 9;
	final int stateDifficulty = 10;
	final int stateGame = 11;								//开始本局
	final int stateEnd = 12;								//显示打击结果

	/**
	 * Both colours are 0xRRGGBB values passed to Graphics.setColor(int).
	 */
	int bgColor = 0x2f5fb2;									//菜单页背景底色
	int fgColor = 0xffffff;									//菜单页文字颜色

	/**
	 * With this value, loadImages picks the start background by screen width and also loads
	 * big_1.png.
	 */
	String deviceProfile = "se_nokia60_moto";				//手机机型文件名
	/**
	 * An empty name skips that screen: onInit and run() test all three names against "" to decide
	 * which screen comes next.
	 */
	String splashName = "";									//启动画面名
	String introName = "";									//Logo画面名
	String titleName = "";									//欢迎词名
	/**
	 * "word" draws only the selected item, centred between two arrows. "image" draws every item as
	 * a strip cut from menu.png.
	 */
	String menuStyle = "word";								//主菜单显示方式

	/**
	 * The menu arrays below hold indices into this list, so the order of these strings is part of
	 * their meaning.
	 */
	String[] menuItems = {									//菜单条目名称
		"开始游戏",
		"游戏帮助",
		"关于",
		"设置",
		"退出游戏",
		"继续游戏",
		"重新开始",
	};

	int startSelected = 0;									//开始菜单选中项默认值
	int gameMenuSelected = 0;								//主菜单选中项默认值
	/**
	 * The Full arrays are used when every level is unlocked (unlockedLevels == totalLevels-1), and
	 * the Short arrays otherwise. keyPressed acts on the selected position, not on the item index,
	 * so changing an order here also changes what each position does.
	 */
	int[] startMenuFull = {0, 1, 2, 3, 4};					//开始菜单项1
	int[] startMenuShort = {0, 1, 2, 3, 4};					//开始菜单项2
	int[] gameMenuFull = {5, 1, 6, 2, 3, 4};				//主菜单项1
	int[] gameMenuShort = {5, 1, 6, 2, 3, 4};				//主菜单项2

	/**
	 * unlockedLevels is stored as a single byte in record 1. The level picker lets the player
	 * choose from 0 up to min(unlockedLevels, 5).
	 */
	int unlockedLevels = 0;									//已解锁的关数(count from zero)

	String[] credits = {									//版权信息
		"制作：示例游戏公司",
	};

	/**
	 * level indexes shipFormations and sinkTargets, so it must stay within 0..5.
	 */
	int level = 0;											//关数索引值
	int levelChoice = 0;									//当前选择的关数(count from zero)
	int totalLevels = 6;									//总局数
	/**
	 * The difficulty picker keeps difficulty within 0..1. On confirm, its value is copied into
	 * difficultyChoice.
	 */
	int difficultyChoice;									//设定的难度等级
	int difficulty;											//当前选中的难度等级
	/**
	 * inGame is set by setState(stateGame) and cleared by resetBattle. The help, about, speed and
	 * level screens use it to choose between the game menu and the main menu when they close.
	 */
	boolean inGame = false;									//是否进入过对战状态
	/**
	 * These counters are cleared by initLevel and shown on the end screen.
	 */
	int sunkCount;											//击沉敌船计数
	int shotsFired;											//发射炮弹计数
	int hits;

	/**
	 * hitPercent is computed with integer division when the round ends. For example, 3 hits from 8
	 * shots gives 300/8 = 37.
	 */
	int hitPercent = 0;										//命中比例

	int btnWidth;											//横线按钮宽度
	int btnHeight;											//横线按钮高度
	int arrowWidth;											//横线按钮箭头宽度
	int arrowHeight;										//横线按钮箭头高度
	int barLength;											//横线按钮箭头间文本区高度

	int barInner;
	int barTop;
	int barTopInner;

	/**
	 * tileCount is the number of menuFrame tiles needed to span drawWidth, rounded up. For
	 * example, 176 px with 50-px tiles needs 4 tiles.
	 */
	int tileCount;											//每行tile数目
	/**
	 * computeLayout fills these four row tops: the top bar, two header rows, and the bottom bar at
	 * bottomY-btnHeight.
	 */
	int[] rowY = new int[4];								//按钮纵坐标

	int textX = 0;											//文本菜单横坐标
	int textY;												//文本起始纵坐标
	int textRight;											//文本最右点坐标
	int textWidth;											//文本有效宽度
	int listHeight;											//文本区高度
	/**
	 * These values are set in computeLayout from charWidth and lineHeight. buildHelpPages then
	 * uses them to cut the help strings into lines.
	 */
	int linesPerPage;										//文本菜单显示行数
	int charsPerLine;										//文本一行最大字符数
	int charsPerLineAlt;									//文本一行最大字符数
	int lineGap = 3;										//文本行间距

	/**
	 * Each inner array is one help page, and its first string is the page title. buildHelpPages
	 * cuts every string into fixed-length slices, so each string begins on a new line.
	 */
	String[][] helpText = {
		{
			"游戏介绍：",
			"这是一款精彩的海上炮战游戏。讲述的是19世纪初的欧洲，法国为了扩张自己势力，争夺制海权，频频发动战争。与另一个海上强国--英国争夺海上霸主的宝座。英国舰队为了取得战争胜利，更是为了捍卫国家的尊严而奋力反击的故事。",
			"在游戏中，您需要扮演英军“无畏号”的舰长，带领船员抵抗法军的进攻，在波涛汹涌、弥漫着硝烟与炮火的大西洋上，重创法国舰队。"
		},
		{
			"按键操作：",
			"方向左/4 向左移",
			"方向右/6 向右移",
			"2、5、8 发射炮弹，射击角度依次增大",
			"*键 打开/关闭音效",
			"#键 打开/关闭国旗、血槽以及当前可以发射的炮弹数量",
			"不同机型的运行速度不一样，在设置菜单中可以用左右方向键或4、6调节游戏速度；"
		},
		{
			"注意事项：",
			"a.游戏共6局，试玩版只能玩第一局，后5局需要通过短信付费，每局需要发送一条短信；",
			"b.在高度为128像素的小屏幕手机中用方向上下或7、9可以上下滚动屏幕",
			"c.在宽度为128像素的小屏幕手机中同时最多能发射4颗炮弹，大屏幕手机可以发射5颗",
			"d.有的机型开始游戏时声音很低，需要手动调节音量",
			"e.第1、3、6局中所有敌船以及第2、5局中部分敌船可以自动补血",
			"f.每局中同时最多出现在屏幕上的己方与敌方船只数量分别为1:1,1:2,1:2,1:3,2:3,2:3",
			"g.每局中需要击沉的敌方船只数量分别为1, 2, 4, 6, 8, 12"
		}
	};														//帮助说明

	/**
	 * helpScroll[page][0] is the page's total line count. helpScroll[page][1] is its first visible
	 * line, which keyPressed changes and setState(stateHelp) resets to 0.
	 */
	int helpPageCount;
	int helpPage;
	Vector[] helpLines;
	int[][] helpScroll;

	// 基本参数 ////////////////////////////////////////////////////////////////
	int screenWidth;										//游戏画面宽度
	/**
	 * screenHeight may be larger than getHeight() because the constructor replaces certain
	 * reported heights. The scene is drawn between topMargin and bottomY.
	 */
	int screenHeight;										//游戏画面高度
	int originX;											//游戏区域横坐标
	int playWidth;											//游戏区域宽度
	int drawWidth;											//游戏区域右边点坐标
	int topMargin;											//场景坐标上边界
	int bottomY;											//场景坐标下边界
	int drawHeight;											//游戏区域垂直高度
	int enemyCount = 0;
	int enemyIndex = 0;
	final int horizonY = 20;

	/**
	 * The font metrics are taken once, when the field is initialised. charWidth, the width of one
	 * CJK glyph, is used as the fixed advance for every character drawn by drawText and
	 * drawCenteredText.
	 */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);	//菜单字体
	int charWidth = font.stringWidth("键");					//字符宽带
	int lineHeight = font.getHeight();
	int digitWidth = font.stringWidth("0");
	int rowHeight = lineHeight;

	// gauge 图标 //////////////////////////////////////////////////////////
	int gaugeLength;
	int gaugeMin;
	int gaugeScale;

	/**
	 * running ends the loop in run(). visible is switched by showNotify and hideNotify.
	 */
	boolean running = true;									//线程控制
	boolean visible = true;									//手机是否可见

	// 速度 ////////////////////////////////////////////////////////
	int gameSpeed;
	int speedSetting;

	// 用于显示的炮弹对象数组 //////////////////////////
	Effect[] effects = new Effect[36];						//用于显示的对象数组
	int[] effectOrder = new int[36];						//随效果不同而排序的数组
	int effectCount = 0;

	/**
	 * frame counts 0..49 and then wraps. It drives both the scroll offset and which set of sea and
	 * sky tiles is drawn.
	 */
	int frame;

	/**
	 * offsetX = frame*scrollStepX, so over one 50-frame cycle the tiles shift by up to 196 px.
	 */
	int scrollStepX = 4;									//海面向左移动
	int tilt;												//角度条 0-6

	int maxTilt = 6;
	int scrollStepY = 5;
	int offsetX;
	int offsetY;

	/**
	 * sinkTargets is indexed by level. The closing countdown starts when sunkCount reaches the
	 * entry, for example 4 sinkings in level 2.
	 */
	boolean fireHeld;
	int[] sinkTargets = {1, 2, 4, 6, 8, 12};				//每局需要击沉的敌船数
	boolean roundOver;

	/**
	 * timer counts paints after the round's goal is met. At maxTimer the results are computed and
	 * stateEnd is entered.
	 */
	int timer;
	int maxTimer = 30;

	// 键参数 ////////////////////////////////////////////////////////////////
	int keyUp = -1, keyDown = -2, keyLeft = -3, keyRight = -4, keyFire = -5, keySoftLeft = -6, keySoftRight = -7;
	int key1 = '1', key2 = '2', key3 = '3', key4 = '4', key5 = '5', key6 = '6', key7 = '7', key8 = '8', key9 = '9';
	int keyPound = '#', keyStar = '*', key0 = '0';

	/**
	 * keyPressed sets these flags and keyReleased clears them. applyHeldInput reads them once per
	 * game frame, so holding a key keeps the ship moving or the view tilting.
	 */
	boolean keyLeftHeld;
	boolean keyRightHeld;
	boolean tiltUpHeld;
	boolean tiltDownHeld;

	// 菜单及对话框参数////////////////////////////////////////////////////////////
	boolean soundOn = true;
	boolean showHud = true;

	/**
	 * The splash, intro, title and start background images are loaded by loadImages("start") and
	 * released by unloadImages("start"). The remaining images belong to the "play" group.
	 */
	Image splashImage;										//启动画面
	Image introImage;										//Logo画面
	Image titleImage;										//欢迎画面
	Image menuFrame;										//按钮
	Image menuArrow;										//箭头
	Image startBackground;									//开始背景
	Image menuImage;										//主菜单
	Image shellImage;										//炮弹
	Image flagShellImage;									//国旗和炮弹
	Image bloodFlagImage;
	Image bigBaseImage;
	Image smallBaseImage;
	Image smallBlastImage;
	Image smallSinkImage;
	Image seaAImage;										//画面背景
	Image seaBImage;										//画面背景
	Image skyImage;											//画面背景
	Image bigShipImage0;
	Image bigShipImage1;
	Image smallShipImage;
	Image bigBlastImage;
	Image bigSinkImage;
	/**
	 * imageWidth and imageHeight give the size of one strip of menu.png in the "image" menu style.
	 * skyHeight matches the sky image loaded for the screen height.
	 */
	int imageWidth;
	int imageHeight;
	int skyHeight;

	// 音乐相关 ////////////////////////////////////////////////////////
	InputStream soundStream;
	Player player;

	/**
	 * Formations refer to ships by their index in these arrays. playerShip is set to bigShips[0],
	 * and the enemy health gauges read smallShips.
	 */
	Ship[] bigShips = new Ship[2];							//战舰数组
	Ship[] smallShips = new Ship[3];						//巡洋舰数组
	Battlefield missile;
	Ship playerShip;										//母舰

	int shotDelay;
	int shotTimer;


	int[][] shipLayoutBig = {
		{14, 78, 0, 20},
		{20, 72, 20, 42},
		{42, 54, 42, 55},
		{6, 20, 10, 20},
		{10, 20, 20, 28},
	};

	int[][] shipLayoutSmall = {
		{8, 38, 0, 10},
		{10, 35, 10, 21},
		{20, 28, 21, 29},
		{3, 10, 5, 12},
	};

	/**
	 * Each row is a source rectangle X,Y,W,H. The first six rows are 59 px wide and stack from y 0
	 * to 147. The next eight are 79 px wide and stack from y 0 to 113.
	 */
	int[][] bigFrames = {//X,Y,W,H
		{0, 0, 59, 16},
		{0, 16, 59, 22},
		{0, 38, 59, 31},
		{0, 69, 59, 26},
		{0, 95, 59, 31},

		{0, 126, 59, 21},

		{0, 0, 79, 21},
		{0, 21, 79, 15},
		{0, 36, 79, 12},
		{0, 48, 79, 10},
		{0, 58, 79, 18},
		{0, 76, 79, 16},
		{0, 92, 79, 13},
		{0, 105, 79, 8},
	};

	/**
	 * The same layout as bigFrames, for small ships: six rows 30 px wide, then eight rows 40 px
	 * wide.
	 */
	int[][] smallFrames = {
		{0, 0, 30, 8},
		{0, 8, 30, 11},
		{0, 19, 30, 16},
		{0, 35, 30, 13},
		{0, 48, 30, 16},
		{0, 64, 30, 10},

		{0, 0, 40, 11},
		{0, 11, 40, 8},
		{0, 19, 40, 6},
		{0, 25, 40, 5},
		{0, 30, 40, 10},
		{0, 40, 40, 8},
		{0, 48, 40, 7},
		{0, 55, 40, 4},
	};

	/**
	 * Each row is {x, y, speed}, passed to Ship.init for the big ship with the same index.
	 */
	int[][] shipSpawns = {									//己方船只的初始参数
		{80, 6, 0},
		{30, -6, 0},
	};

	/**
	 * Each row is {x, y, speed}, passed to Ship.init for the small ship with the same index.
	 */
	int[][] spawnTable = {									//敌方船只的初始参数
		{10, 90, 0},
		{90, 94, 0},
		{140, 100, 0},
	};

	/**
	 * There is one row per level. Each pair is {kind, index}: kind 0 takes bigShips and
	 * shipSpawns, and kind 1 takes smallShips and spawnTable. For example, level 3's row places
	 * one big and three small ships. Every row begins with {0, 0}, so bigShips[0], the player's
	 * ship, is set up in every level.
	 */
	int[][][] shipFormations = {							//出场的配置组合
		{{0, 0}, {1, 1}},
		{{0, 0}, {1, 0}, {1, 1}},
		{{0, 0}, {1, 0}, {1, 1}},
		{{0, 0}, {1, 0}, {1, 1}, {1, 2}},
		{{0, 0}, {0, 1}, {1, 0}, {1, 1}, {1, 2}},
		{{0, 0}, {0, 1}, {1, 0}, {1, 1}, {1, 2}},
	};

	/**
	 * dataIn is read by skipHeader and readLine. readLine copies one line into the 200-byte
	 * recordBuf, and recordLen and recordEnd count the bytes stored.
	 */
	DataInputStream dataIn;
	InputStream resStream;
	int recordLen;
	int recordEnd;
	byte[] recordBuf = new byte[200];

	//////////////////////////////////////////////////////////////////////////////

	RecordStore recordStore;
	byte[] saveBuf = new byte[1];

	//////////////////////////////////////////////////////////////////////////////
	//第一阶段：初始化
	//////////////////////////////////////////////////////////////////////////////
	public RenreLixCanvas(MyMIDlet parent) {
		// Passing false keeps key events flowing to keyPressed and keyReleased instead of
		// suppressing them.
		super(false);
		// Full-screen mode is set before getWidth and getHeight are read, so the sizes taken next
		// describe the canvas without title or soft-key areas.
		setFullScreenMode(true);

		midlet = parent;

		screenWidth = getWidth();
		screenHeight = getHeight();

		//针对不同大小的屏幕参数进行调整
		if (screenHeight==144) {
			screenHeight=208;
		}

		else if (screenHeight==96||screenHeight==102||screenHeight==131||screenHeight==182||screenHeight==266||screenHeight==269) {
			//按版本设定按键值
			if (appName.equals("renrelix_v303")) {
				keyUp=1;
				keyDown=6;
				keyLeft=2;
				keyRight=5;
				keyFire=20;
				keySoftLeft=21;
				keySoftRight=22;
			} else {
				keyUp=-1;
				keyDown=-6;
				keyLeft=-2;
				keyRight=-5;
				keyFire=-20;
				keySoftLeft=-21;
				keySoftRight=-22;
			}
			if (screenHeight==96) {
				screenHeight=116;
			}
			else if (screenHeight==102) {
				screenHeight=118;
			}
			else if (screenHeight==131) {
				screenHeight=149;
			}
			else if (screenHeight==182) {
				screenHeight=204;
			}
			else if (screenHeight==266) {
				screenHeight=300;
			}
			else if (screenHeight==269) {
				screenHeight=299;
			}
		}

		// 针对不同机型速度进行适配
		if (screenHeight==208) {
			gameSpeed=40;
			speedSetting=40;
		} else if(screenHeight==204){
			gameSpeed=20;
			speedSetting=20;
		} else {
			gameSpeed=100;
			speedSetting=100;
		}

		// Screens wider than 128 use a 50-px gauge with scale 2. Others use 33 px with scale 3, so
		// health 99 fills 33 px.
		if (screenWidth>128) {
			gaugeLength=50;
			gaugeMin=0;
			gaugeScale=2;
		} else {
			gaugeLength=33;
			gaugeMin=2;
			gaugeScale=3;
		}
		//针对不同大小的屏幕，对屏幕参数进行动态调整
		originX=0;
		playWidth=screenWidth;
		drawWidth=playWidth-originX;

		// Heights 300 and 320 reserve bands at the top and bottom: the scene runs from 20 to 280
		// or from 30 to 290, a drawHeight of 260 in both cases. Other heights use the whole
		// screen.
		if (screenHeight==300) {
			topMargin=20;
			bottomY=280;
		} else if(screenHeight==320){
			topMargin=30;
			bottomY=290;
		} else {
			topMargin=0;
			bottomY=screenHeight;
		}
		drawHeight=bottomY-topMargin;
	}

	//////////////////////////////////////////////////////////////////////////////
	//第二阶段：开始游戏
	//////////////////////////////////////////////////////////////////////////////

	public void onInit() {

		// The order matters. computeLayout reads the sizes of menuFrame and menuArrow, which
		// loadImages("start") loads. buildHelpPages needs the charsPerLine and linesPerPage values
		// that computeLayout sets.
		openRecords();
		readRecord();
		loadImages("start");
		initSound();
		computeLayout();
		buildHelpPages();

		// The first screen is the first of the splash, intro and title images that has a name. If
		// none has a name, the start menu is shown directly.
		if (!splashName.equals("")) {
			setState(stateSplash);
		} else if (!introName.equals("")) {
			setState(stateIntro);
		} else if (!titleName.equals("")) {
			setState(stateTitle);
		} else {
			setState(stateStart);
		}
		// The loop thread is started last, so its first pass sees the state chosen above.
		new Thread(this).start();
	}

	//////////////////////////////////////////////////////////////////////////////
	//读取存储
	//////////////////////////////////////////////////////////////////////////////

	public void openRecords() {
		// The store is created if it is missing. A new store gets one record holding the initial
		// zero byte of saveBuf, which becomes record ID 1, the ID that readRecord and writeRecord
		// use.
		try {
			recordStore = RecordStore.openRecordStore(appName, true);
			if (recordStore.getNumRecords()==0) {
				addDefaultRecord();
			} else {
				readRecord();
			}
		} catch (Exception ex) {
			// Any failure here is only printed, and unlockedLevels keeps its current value.
			ex.printStackTrace();
		}
	}

	public void addDefaultRecord() {
		try {
			recordStore.addRecord(saveBuf, 0, 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void readRecord() {
		try {
			// getRecord returns a new array, which replaces saveBuf. Its first byte becomes the
			// unlocked level count.
			saveBuf = recordStore.getRecord(1);
			unlockedLevels = saveBuf[0];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void writeRecord() {
		try {
			// Only the low byte of unlockedLevels is stored. The level picker also caps the choice
			// at 5.
			saveBuf[0] = (byte) unlockedLevels;
			recordStore.setRecord(1, saveBuf, 0, 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//创建精灵
	//////////////////////////////////////////////////////////////////////////////
	public void createSprites() {
		// The loop counts match the lengths of bigShips and smallShips. Each Ship receives this
		// canvas, a type letter and its index.
		for (int i = 0; i<2; i++) {
			bigShips[i] = new Ship(this, 'B', i);
		}
		for (int i = 0; i<3; i++) {
			smallShips[i] = new Ship(this, 'S', i);
		}
		// The ships and the Battlefield exist only after the start screen is left. resetBattle and
		// initLevel must not run before this.
		missile = new Battlefield(this);
	}

	//////////////////////////////////////////////////////////////////////////////
	//设置状态
	//////////////////////////////////////////////////////////////////////////////

	public void setState(int state) {
		screenState = state;
		// Entering help always starts at page 0 with every page scrolled to the top.
		if (screenState==stateHelp) {
			helpPage=0;
			for (int i = 0; i<helpPageCount; i++) {
				helpScroll[i][1]=0;
			}
		}

		else if (screenState==stateGame) {
			inGame=true;
			initLevel();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//解析文本文件
	//////////////////////////////////////////////////////////////////////////////

	public int indexOfChar(char c, int i) {
		// The scan covers the whole buffer from i, including the zero bytes past recordLen, and
		// returns -1 when c is not found.
		for (; i<recordBuf.length; i++) {
			if (recordBuf[i]==c) {
				return i;
			}
		}
		return -1;
	}

	public int parseNumber(int start, int end) {
		// Reads the decimal digits in recordBuf[start..end], both ends inclusive, with an optional
		// leading '-'. For example, "-42" at 0..2 sums 4*10 + 2 = 42 and returns -42. Bytes are
		// not checked to be digits.
		int result = 0;
		if (recordBuf[start]=='-') {
			for (int i = start+1; i<=end; i++) {
				result+=scaleByTens(recordBuf[i]-'0', end-i);
			}
			result=-result;
		} else {
			for (int i = start; i<=end; i++) {
				result+=scaleByTens(recordBuf[i]-'0', end-i);
			}
		}
		return result;
	}

	public int scaleByTens(int digit, int exp) {
		// Returns digit*10^exp by repeated multiplication, so an exp of 0 returns the digit
		// unchanged.
		int value = digit;
		for (int i = 0; i<exp; i++) {
			value*=10;
		}
		return value;
	}

	public void skipHeader() {
		try {
			// Skips bytes up to and including the first '#', then discards the two bytes that
			// follow it.
			while ((char) dataIn.read()!='#') {
			}
			dataIn.read();
			dataIn.read();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void readLine() {
		try {
			recordLen=0;
			// The buffer is zeroed first, so bytes left over from a longer previous line cannot be
			// read as part of this one.
			for (int i = 0; i<recordBuf.length; i++) {
				recordBuf[i]=0;
			}
			for (;;) {
				int read = dataIn.read();
				// A '$' ends the line and is kept in the buffer. A '\r' ends it and is dropped,
				// together with the byte after it.
				if ((char) read=='$') {
					recordBuf[recordLen]=(byte) read;
					recordLen++;
					break;
				} else if ((char) read=='\r') {
					dataIn.read();
					break;
				}
				recordBuf[recordLen]=(byte) read;
				recordLen++;
			}
			recordEnd=recordLen;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	public void initLevel() {
		// Only the ships listed in this level's formation are placed. The others keep whatever
		// state resetBattle or createSprites left them in.
		int[][] layout = shipFormations[level];
		for (int i = 0; i<layout.length; i++) {
			if (layout[i][0]==0) {
				int x = shipSpawns[layout[i][1]][0];
				int y = shipSpawns[layout[i][1]][1];
				int speed = shipSpawns[layout[i][1]][2];
				bigShips[layout[i][1]].init(x, y, speed);
			} else if (layout[i][0]==1) {
				int x = spawnTable[layout[i][1]][0];
				int y = spawnTable[layout[i][1]][1];
				int speed = spawnTable[layout[i][1]][2];
				smallShips[layout[i][1]].init(x, y, speed);
			}
		}
		//为游戏初始化必要的参数
		playerShip=bigShips[0];
		// Every per-round value is cleared here, so starting a round again from the level picker
		// begins from zero.
		tilt=0;
		frame=0;
		fireHeld=false;
		roundOver=false;
		timer=0;
		keyLeftHeld=false;
		keyRightHeld=false;
		hitPercent=0;
		hits=0;
		shotsFired=0;
		sunkCount=0;
	}

	public void resetBattle() {
		inGame=false;
		// Every ship is reset, not only those in the current formation, along with the Battlefield
		// and the shot timers. System.gc only asks the VM to collect.
		for (int i = 0; i<2; i++) {
			bigShips[i].reset();
		}
		for (int i = 0; i<3; i++) {
			smallShips[i].reset();
		}
		missile.reset();
		shotDelay=0;
		shotTimer=0;
		System.gc();
	}

	//-----------------------------------------------------------------
	//初始化声音
	//-----------------------------------------------------------------
	public void initSound() {
		try {
			// A relative resource name is resolved against this class's package, so this reads
			// shoot.wav next to the class. One Player is created and reused for every shot.
			soundStream=getClass().getResourceAsStream("shoot.wav");
			player=Manager.createPlayer(soundStream, "audio/x-wav");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void closeSound() {
		// closeSound releases the player and drops both references. It is called on quit, before
		// the record store is closed.
		if (player!=null) {
			player.close();
		}
		player=null;
		soundStream=null;
	}

	//-----------------------------------------------------------------
	//播放一次开火音效
	//-----------------------------------------------------------------
	public void playSound() {
		try {
			// soundOn is the switch toggled by '*', so shots are silent while it is false.
			if (soundOn) {
				player.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//读入图片
	//////////////////////////////////////////////////////////////////////////////

	public void loadImages(String stateName) {
		try {
			// Both groups load inside one try, so a failed image stops the rest of its group from
			// loading, and the error is only printed.
			if (stateName.equals("start")) {
				if (!splashName.equals("")) {
					splashImage=Image.createImage(resourcePath+splashName+".png");
				}
				if (!introName.equals("")) {
					introImage=Image.createImage(resourcePath+introName+".png");
				}
				if (!titleName.equals("")) {
					titleImage=Image.createImage(resourcePath+titleName+".png");
				}
				if (deviceProfile.equals("se_nokia60_moto")) {
					// The start background is chosen by width: below 176 uses small, below 210
					// uses middle, and anything wider uses big. For example, 240 px loads
					// start_big.png.
					if (screenWidth<176) {
						startBackground=Image.createImage(resourcePath+"start_small.png");
					} else if (screenWidth<210) {
						startBackground=Image.createImage(resourcePath+"start_middle.png");
					} else {
						startBackground=Image.createImage(resourcePath+"start_big.png");
					}
				} else {
					startBackground=Image.createImage(resourcePath+"start_small.png");
				}
				menuFrame=Image.createImage(resourcePath+"menuFrame.png");
				menuArrow=Image.createImage(resourcePath+"menuArrow.png");
			} else if (stateName.equals("play")) {
				if (menuStyle.equals("image")) {
					menuImage=Image.createImage(resourcePath+"menu.png");
				}
				shellImage=Image.createImage(resourcePath+"shell.png");
				flagShellImage=Image.createImage(resourcePath+"flagAndShell.png");
				bloodFlagImage=Image.createImage(resourcePath+"bloodFlag.png");

				bigBaseImage=Image.createImage(resourcePath+"bigBase.png");
				smallBaseImage=Image.createImage(resourcePath+"smallBase.png");
				seaAImage=Image.createImage(resourcePath+"sea_a.png");
				seaBImage=Image.createImage(resourcePath+"sea_b.png");

				// Screens at most 204 px tall get the 84-px sky, and taller ones get the 140-px
				// sky. skyHeight is set to match, because paint stacks the sky directly above the
				// sea.
				if (screenHeight<=204) {
					skyImage=Image.createImage(resourcePath+"sky_84.png");
					skyHeight=84;
				} else {
					skyImage=Image.createImage(resourcePath+"sky_140.png");
					skyHeight=140;
				}

				bigShipImage0=Image.createImage(resourcePath+"big_0.png");
				if (deviceProfile.equals("se_nokia60_moto")) {
					bigShipImage1=Image.createImage(resourcePath+"big_1.png");
				}

				bigBlastImage=Image.createImage(resourcePath+"bigBlast.png");
				bigSinkImage=Image.createImage(resourcePath+"bigSink.png");
				smallShipImage=Image.createImage(resourcePath+"small_0.png");
				smallBlastImage=Image.createImage(resourcePath+"smallBlast.png");
				smallSinkImage=Image.createImage(resourcePath+"smallSink.png");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void unloadImages(String stateName) {
		// Dropping the "start" group keeps menuFrame and menuArrow. The menus still draw them
		// after the start screen.
		if (stateName.equals("start")) {
			startBackground=null;
			titleImage=null;
			introImage=null;
			splashImage=null;
		} else if (stateName.equals("play")) {
			// The "play" group also releases menuFrame and menuArrow, which were loaded with the
			// "start" group. This runs only on quit.
			menuArrow=null;
			menuFrame=null;
			bloodFlagImage=null;
			flagShellImage=null;
			shellImage=null;
			menuImage=null;
			bigSinkImage=null;
			bigBlastImage=null;
			bigBaseImage=null;
			smallSinkImage=null;
			smallBlastImage=null;
			smallBaseImage=null;
			skyImage=null;
			seaBImage=null;
			seaAImage=null;
			smallShipImage=null;
			bigShipImage1=null;
			bigShipImage0=null;
		}
		System.gc();
	}

	//////////////////////////////////////////////////////////////////////////////
	//用户输入
	//////////////////////////////////////////////////////////////////////////////

	public void keyPressed(int key) {
		try {
			if (screenState==stateStart) {
				// Any listed key leaves the start screen. The start images are dropped before the
				// play images load, then the ships are created and the menu of stateMainMenu is
				// shown.
				if (key==keyFire||key==keySoftLeft||key==keySoftRight||key==keyUp||key==keyDown||key==keyLeft||key==keyRight||
				(key>=key0&&key<=key9)||key==keyStar||key==keyPound) {
					unloadImages("start");
					loadImages("play");
					createSprites();
					setState(stateMainMenu);
				}
			} else if (screenState==stateMainMenu) {
				// keyLeft/key4 step back and keyRight/key6 step forward, here and in the other
				// pickers. They are the same pairs that move the ship left and right in a level.
				if (key==keyLeft||key==key4) {
					startSelected--;
					if (startSelected<0) {
						// The array is chosen by whether every level is unlocked (unlockedLevels
						// == totalLevels-1). The wrap uses the length of the array being shown.
						startSelected=unlockedLevels==totalLevels-1 ? startMenuFull.length-1:startMenuShort.length-1;
					}
				} else if (key==keyRight||key==key6) {
					startSelected++;
					if (startSelected==(unlockedLevels==totalLevels-1 ? startMenuFull.length:startMenuShort.length)) {
						startSelected=0;
					}
				} else if (key==keyFire||key==keySoftLeft||key==key5) {
					if (startSelected==0) {
						setState(stateLevel);
					} else if (startSelected==1) {
						setState(stateHelp);
					} else if (startSelected==2) {
						setState(stateAbout);
					} else if (startSelected==3) {
						setState(stateSpeed);
					} else if (startSelected==4) {
						// Quitting stops the loop first, then frees images, closes the sound
						// player and the record store, and finally tells the MIDlet to destroy
						// itself.
						running=false;
						unloadImages("play");
						closeSound();
						recordStore.closeRecordStore();
						midlet.destroyApp(false);
						midlet.notifyDestroyed();
					}
				}
			} else if (screenState==stateGameMenu) {
				if (key==keyLeft||key==key4) {
					gameMenuSelected--;
					if (gameMenuSelected<0) {
						gameMenuSelected=unlockedLevels==totalLevels-1 ? gameMenuFull.length-1:gameMenuShort.length-1;
					}
				} else if (key==keyRight||key==key6) {
					gameMenuSelected++;
					if (gameMenuSelected==(unlockedLevels==totalLevels-1 ? gameMenuFull.length:gameMenuShort.length)) {
						gameMenuSelected=0;
					}
				} else if (key==keyFire||key==keySoftLeft||key==key5) {
					// These branches follow gameMenuFull: continue, help, restart, about,
					// settings, quit. Continue sets screenState directly so initLevel does not run
					// again.
					if (gameMenuSelected==0) {
						//返回本局，不重新初始化
						screenState=stateGame;
					} else if (gameMenuSelected==1) {
						setState(stateHelp);
					} else if (gameMenuSelected==2) {
						setState(stateLevel);
					} else if (gameMenuSelected==3) {
						setState(stateAbout);
					} else if (gameMenuSelected==4) {
						setState(stateSpeed);
					} else if (gameMenuSelected==5) {
						running=false;
						unloadImages("play");
						closeSound();
						recordStore.closeRecordStore();
						midlet.destroyApp(false);
						midlet.notifyDestroyed();
					}
				}
			} else if (screenState==stateHelp) {
				// The confirm keys and both soft keys close help. Left and right change pages with
				// wrap-around, and up and down scroll one line at a time.
				if (key==keyFire||key==keySoftLeft||key==keySoftRight||key==key5) {
					setState(inGame ? stateGameMenu:stateMainMenu);
				} else if (key==keyLeft||key==key4) {
					helpPage--;
					if (helpPage<0) {
						helpPage=helpPageCount-1;
					}
					repaint();
				} else if (key==keyRight||key==key6) {
					helpPage++;
					if (helpPage==helpPageCount) {
						helpPage=0;
					}
					repaint();
				} else if (key==keyUp||key==key2) {
					if (helpScroll[helpPage][1]>0) {
						helpScroll[helpPage][1]--;
					}
					repaint();
				} else if (key==keyDown||key==key8) {
					// The first visible line can grow only while a full page still fits below it.
					// For example, with 12 lines and 8 per page it stops at 4.
					if (helpScroll[helpPage][1]+linesPerPage<helpScroll[helpPage][0]) {
						helpScroll[helpPage][1]++;
					}
					repaint();
				}
			} else if (screenState==stateAbout) {
				if (key==keyFire||key==keySoftLeft||key==keySoftRight||key==key5) {
					setState(inGame ? stateGameMenu:stateMainMenu);
				}
			} else if (screenState==stateSpeed) {
				if (key==keySoftLeft||key==keyFire||key==key5) {
					// Only the confirm keys copy speedSetting into gameSpeed. The right soft key
					// leaves the running speed unchanged.
					gameSpeed=speedSetting;
					setState(inGame ? stateGameMenu:stateMainMenu);
				} else if (key==keySoftRight) {
					setState(inGame ? stateGameMenu:stateMainMenu);
				} else if (key==keyLeft||key==key4) {
					// speedSetting stays within 20..200. From 100, four presses of left reach 20,
					// and a further press has no effect.
					if (speedSetting>20) {
						speedSetting-=20; }
				} else if (key==keyRight||key==key6) {
					if (speedSetting<200) {
						speedSetting+=20; }
				}
			} else if (screenState==stateLevel) {
				if (key==keySoftLeft||key==keyFire||key==key5) {
					// The picked level becomes current only on confirm. The difficulty screen
					// follows, and stateGame is entered from there.
					level=levelChoice;
					setState(stateDifficulty);
				} else if (key==keySoftRight) {
					setState(inGame ? stateGameMenu:stateMainMenu);
				} else if (key==keyUp||key==key2) {
					if (levelChoice>0) {
						levelChoice--; }
				} else if (key==keyDown||key==key8) {
					// The upper bound is capped at 5, so even a larger stored byte cannot select a
					// level beyond the sixth.
					if (levelChoice< Math.min(unlockedLevels, 5)) {
						levelChoice++;
					}
				}
			} else if (screenState==stateDifficulty) {
				if (key==keySoftLeft||key==keyFire||key==key5) {
					// A running battle is reset before stateGame re-initialises the ships.
					if (inGame) {
						resetBattle();
					}
					difficultyChoice=difficulty;
					setState(stateGame);
				} else if (key==keySoftRight) {
					setState(stateLevel);
				} else if (key==keyUp||key==key2) {
					if (difficulty>0) {
						difficulty--; }
				} else if (key==keyDown||key==key8) {
					if (difficulty<1) {
						difficulty++;
					}
				}
			} else if (screenState==stateGame) {
				// Left and right only set held flags, and applyHeldInput moves the ship once per
				// frame while they stay set.
				if (key==keyLeft||key==key4) {
					keyLeftHeld=true;
				} else if (key==keyRight||key==key6) {
					keyRightHeld=true;
				} else if (key==key2) {
					if (screenState==stateGame) {
						playerShip.fire(0);
					}
				} else if (key==key5) {
					if (screenState==stateGame) {
						playerShip.fire(1);
					}
				} else if (key==key8) {
					if (screenState==stateGame) {
						playerShip.fire(2);
					}
				} else if (key==keyUp||key==key7) {
					// The tilt keys act only on screens at most 128 px tall. The release handler
					// applies the same limit, so the held flags stay paired.
					if (screenHeight<=128) {
						tiltUpHeld=true;
					}
				} else if (key==keyDown||key==key9) {
					if (screenHeight<=128) {
						tiltDownHeld=true;
					}
				} else if (key==keyStar) {
					// soundOn is read by playSound on each shot. showHud decides whether paint
					// draws the flags, gauges and shell icons.
					soundOn=!soundOn;
				} else if (key==keyPound) {
					showHud=!showHud;
				} else if (key==keySoftRight) {
					setState(stateGameMenu);
				}
			} else if (screenState==stateEnd) {
				// Leaving the result screen goes back to the level picker. resetBattle has already
				// run at the end of the round.
				if (key==keyFire||key==keySoftLeft||key==keySoftRight||key==key5) {
					setState(stateLevel);
				}
			}
		} catch (Exception ex) {
			System.out.println("keyPressed error!");
			ex.printStackTrace();
		}
	}

	public void keyReleased(int key) {
		// Releases count only in stateGame. initLevel clears the left and right flags when a new
		// level starts.
		if (screenState==stateGame) {
			if (key==keyLeft||key==key4) {
				keyLeftHeld=false;
			} else if (key==keyRight||key==key6) {
				keyRightHeld=false;
			} else if (key==keyUp||key==key7) {
				if (screenHeight<=128) {
					tiltUpHeld=false;
				}
			} else if (key==keyDown||key==key9) {
				if (screenHeight<=128) {
					tiltDownHeld=false;
				}
			}
		}
	}

	/**
	 * Only one held input is applied per frame, in the order left, right, tilt up, tilt down.
	 * Holding left and right together moves left only.
	 */
	public void applyHeldInput() {
		if (keyLeftHeld) {
			playerShip.move('L');
		} else if (keyRightHeld) {
			playerShip.move('R');
		} else if (tiltUpHeld) {
			// tilt is held within 0..maxTilt, so holding the key at either end has no further
			// effect.
			if (tilt<maxTilt) {
				tilt++;
			} else {
				tilt=maxTilt;
			}
		} else if (tiltDownHeld) {
			if (tilt>0) {
				tilt--;
			} else {
				tilt=0;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//画面输出
	//////////////////////////////////////////////////////////////////////////////

	public void paint(Graphics g) {
		try {
			// Each paint first clips to the whole screen and clears it to black. The font and
			// fgColor are set as defaults for the branches below.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(font);
			g.setColor(fgColor);

			if (screenState==stateSplash) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Splash, intro and title share one layout: a white background with the image
				// centred. For example, a 100-px-wide image on a 176-px screen is drawn at x 38.
				g.drawImage(splashImage, screenWidth/2-splashImage.getWidth()/2,
				screenHeight/2-splashImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);
			}

			else if (screenState==stateIntro) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(introImage, screenWidth/2-introImage.getWidth()/2,
				screenHeight/2-introImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);
			}

			else if (screenState==stateTitle) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(titleImage, screenWidth/2-titleImage.getWidth()/2,
				screenHeight/2-titleImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);
			}

			else if (screenState==stateStart) {
				g.drawImage(startBackground, screenWidth/2-startBackground.getWidth()/2,
				screenHeight/2-startBackground.getHeight()/2, Graphics.TOP|Graphics.LEFT);
				// The prompt starts three character widths left of centre and sits two lines above
				// bottomY.
				g.drawString("按任意键开始", screenWidth/2-3 * (charWidth), bottomY-2*(lineHeight), Graphics.TOP|Graphics.LEFT);
			}

			else if (screenState==stateMainMenu) {
				// After quit sets running to false, the menu is no longer drawn while the MIDlet
				// shuts down.
				if (running) {
					drawMenu(g, unlockedLevels==totalLevels-1 ? startMenuFull:startMenuShort, lineHeight+3, startSelected);
				}
			}

			else if (screenState==stateGameMenu) {
				if (running) {
					drawMenu(g, unlockedLevels==totalLevels-1 ? gameMenuFull:gameMenuShort, lineHeight+3, gameMenuSelected);
				}
			}

			else if (screenState==stateHelp) {
				drawHelp(g);
			}

			else if (screenState==stateAbout) {
				drawCredits(g);
			}

			else if (screenState==stateSpeed) {
				drawSpeedSetting(g);
			}

			else if (screenState==stateLevel) {
				drawBackdrop(g, 2);
				// Six level rows are drawn around the middle of the screen at offsets -3..2 rows
				// of lineHeight+2. Locked levels, those above unlockedLevels, are magenta.
				for (int i = 0; i<6; i++) {
					if (i<=unlockedLevels) {
						g.setColor(0xffffff);
					} else {
						g.setColor(0xff00ff);
					}
					g.drawString("第 "+(i+1)+" 局", drawWidth/2-2*(charWidth), screenHeight/2+(i-3)*(lineHeight+2), Graphics.TOP|Graphics.LEFT);
				}
				g.drawImage(menuArrow, drawWidth/2-2*(charWidth)-10, topMargin+drawHeight/2+(levelChoice-3)*(lineHeight+2)+4, Graphics.TOP|Graphics.LEFT);
			}

			else if (screenState==stateDifficulty) {
				drawBackdrop(g, 2);
				g.setColor(0xffffff);
				g.drawString("难度等级：", screenWidth/2-2*(charWidth), screenHeight/2-30, Graphics.TOP|Graphics.LEFT);
				g.drawString("低", screenWidth/2-1*(charWidth), screenHeight/2-10, Graphics.TOP|Graphics.LEFT);
				g.drawString("高", screenWidth/2-1*(charWidth), screenHeight/2+10, Graphics.TOP|Graphics.LEFT);
				// The arrow moves 20 px per difficulty step, matching the 20-px gap between the
				// two choices.
				g.drawImage(menuArrow, drawWidth/2-2*(charWidth), screenHeight/2-10+4+difficulty*20, Graphics.TOP|Graphics.LEFT);
			}

			else if (screenState==stateGame) {
				// Game state advances here rather than in run(). Each paint in stateGame applies
				// held input, updates effects and steps the scroll frame once, so the game runs at
				// the repaint rate that run() paces with gameSpeed.
				if (timer==maxTimer) {
					//本局结束，计算结果
					if (shotsFired==0) {
						hitPercent=0;
					} else {
						hitPercent=hits*100/shotsFired;
					}
					resetBattle();
					screenState=stateEnd;
				} else {
					// The closing countdown starts once the sunk count reaches this level's target
					// in sinkTargets, or when roundOver is set. After maxTimer (30) paints the
					// result screen appears, which is at least three seconds at a gameSpeed of
					// 100.
					if (sunkCount==sinkTargets[level]||roundOver) {
						timer++;
					}
					offsetX=frame*scrollStepX;
					// tilt (0..maxTilt) shifts the whole scene down by scrollStepY per step, so
					// tilt 6 moves it 30 px.
					offsetY=tilt*scrollStepY;
					applyHeldInput();
					for (int i = 0; i<effectCount; i++) {
						effects[i].update();
					}
					sortEffects();

					// Sea and sky tiles sit 100 px apart and move right by offsetX. At frame 25
					// the offset reaches 100, so the rightmost tile is dropped and another is
					// added 100 px further left. A full 50-frame cycle moves 200 px, one A and B
					// pair, so returning frame to 0 lines up with the starting layout.
					if (frame>=0&&frame<25) {
						g.drawImage(seaAImage, screenWidth-100+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(seaBImage, screenWidth-200+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(seaAImage, screenWidth-300+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(seaBImage, screenWidth-400+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-100+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-200+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-300+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-400+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
					}

					else if (frame>=25&&frame<50) {
						g.drawImage(seaBImage, screenWidth-200+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(seaAImage, screenWidth-300+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(seaBImage, screenWidth-400+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(seaAImage, screenWidth-500+offsetX, bottomY-120+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-200+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-300+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-400+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(skyImage, screenWidth-500+offsetX, bottomY-120-skyHeight+offsetY, Graphics.TOP|Graphics.LEFT);
					}

					// effectOrder is in ascending depth, so walking it backwards draws the
					// greatest depth first and the smallest depth last, on top.
					for (int i = drawCount-1; i>=0; i--) {
						effects[effectOrder[i]].draw(g);
					}
					// On screens taller than 260, the margins are painted black after the scene so
					// that nothing drawn there shows.
					if (screenHeight>260) {
						g.setColor(0x000000);
						g.fillRect(0, 0, drawWidth, topMargin);
						g.fillRect(0, bottomY, drawWidth, screenHeight-bottomY);
					}
					// The HUD shows two 22x17 flags from flagShellImage, the player gauge, and an
					// enemy gauge with one bar in level 0, two bars in levels 1 and 2, and three
					// bars after that. Shell icons are 5 px and sit 7 px apart, one for each shell
					// the player can fire.
					if (showHud) {
						drawSprite(g, flagShellImage, 0, 0, 22, 17, 3, topMargin+3, 'A');
						drawSprite(g, flagShellImage, 27, 0, 22, 17, screenWidth-22-3, topMargin+3, 'A');

						drawGauge(g, 'L', 25, topMargin+11, 1);
						if (level==0) {
							drawGauge(g, 'R', screenWidth-26, topMargin+11, 1);
						} else if (level <= 2) {
							drawGauge(g, 'R', screenWidth-26, topMargin+11-4, 2);
						} else {
							drawGauge(g, 'R', screenWidth-26, topMargin+11-3, 3);
						}
						//显示当前可以发射的炮弹数量
						for (int i = 0; i<playerShip.shells; i++) {
							drawSprite(g, flagShellImage, 22, 0, 5, 5, 27+3+i*7, 4+topMargin, 'A');
						}
					}
					frame++;
					// Each effect's wrapScroll is called at the same moment the scroll offset
					// falls back from 196 to 0.
					if (frame==50) {
						frame=0;
						for (int i = 0; i<effectCount; i++) {
							effects[i].wrapScroll();
						}
					}
				}
			} else if (screenState==stateEnd) {
				g.drawString("击沉敌船： "+(sunkCount)+" 艘", drawWidth/2-4*(charWidth), screenHeight/2-30, Graphics.TOP|Graphics.LEFT);
				g.drawString("发射炮弹： "+(shotsFired)+" 发", drawWidth/2-4*(charWidth), screenHeight/2-10, Graphics.TOP|Graphics.LEFT);
				g.drawString("击中敌船： "+(hits)+" 发", drawWidth/2-4*(charWidth), screenHeight/2+10, Graphics.TOP|Graphics.LEFT);
				g.drawString("击中比例： "+(hitPercent)+" %", drawWidth/2-4*(charWidth), screenHeight/2+30, Graphics.TOP|Graphics.LEFT);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void drawSprite(Graphics g, Image srcImg, int sx, int sy, int sw, int sh, int dx, int dy, char drawType) {
		try {
			// The letters map to MIDP Sprite transforms: A none, B mirror, C mirror-rotate-180, D
			// rotate-180, E rotate-270, F mirror-rotate-90, G rotate-90 and H mirror-rotate-270.
			// Any other letter draws nothing.
			if (drawType=='A') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 0, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='B') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 2, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='C') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 1, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='D') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 3, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='E') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 6, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='F') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 7, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='G') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 5, dx, dy, Graphics.TOP|Graphics.LEFT);
			} else if (drawType=='H') {
				g.drawRegion(srcImg, sx, sy, sw, sh, 4, dx, dy, Graphics.TOP|Graphics.LEFT);
			}
		} catch (Exception ex) {
			System.out.println("drawImageArea error! x0:"+dx+" y0:"+dy+" x:"+sx+" y:"+sy+" w:"+sw+" h:"+sh);
			ex.printStackTrace();
		}
	}

	public void drawGauge(Graphics g, char gaugeType, int x0, int y0, int h) {
		// The player gauge grows rightwards from x0. It draws a white outline, a red empty bar,
		// and then a yellow fill health/gaugeScale px wide with orange top and bottom edges.
		if (gaugeType=='L') {
			g.setColor(0xffffff);
			g.drawLine(x0, y0, x0+gaugeLength, y0);
			g.drawLine(x0, y0+8, x0+gaugeLength, y0+8);
			g.drawLine(x0+gaugeLength, y0, x0+gaugeLength, y0+8);
			g.setColor(255, 0, 0);
			g.fillRect(x0, y0+1, gaugeLength, 7);
			if (playerShip.health>gaugeMin) {
				g.setColor(255, 200, 0);
				g.drawLine(x0, y0+1, x0+playerShip.health/gaugeScale-1, y0+1);
				g.drawLine(x0, y0+7, x0+playerShip.health/gaugeScale-1, y0+7);
				g.setColor(255, 255, 0);
				g.fillRect(x0, y0+2, playerShip.health/gaugeScale, 5);
			}
		} else if (gaugeType=='R') {
			//敌船血槽
			int[] gaugeHeight = {7, 11, 10};
			g.setColor(0xffffff);
			g.drawLine(x0-gaugeLength, y0, x0, y0);
			g.drawLine(x0-gaugeLength, y0+gaugeHeight[h-1]+1, x0, y0+gaugeHeight[h-1]+1);
			g.drawLine(x0-gaugeLength, y0, x0-gaugeLength, y0+gaugeHeight[h-1]+1);
			g.setColor(255, 0, 0);
			g.fillRect(x0-(gaugeLength-1), y0+1, gaugeLength, gaugeHeight[h-1]);
			if (h==1) {
				// Level 0 shows smallShips[1], the only enemy placed by that level's formation.
				if (smallShips[1].health>gaugeMin) {
					g.setColor(255, 200, 0);
					g.drawLine(x0-smallShips[1].health/gaugeScale+1, y0+1, x0, y0+1);
					g.drawLine(x0-smallShips[1].health/gaugeScale+1, y0+7, x0, y0+7);
					g.setColor(255, 255, 0);
					g.fillRect(x0-smallShips[1].health/gaugeScale+1, y0+2, smallShips[1].health/gaugeScale, 5);
				}
			} else if (h==2) {
				for (int i = 0; i<2; i++) {
					if (smallShips[i].health>gaugeMin) {
						g.setColor(255, 200, 0);
						g.drawLine(x0-smallShips[i].health/gaugeScale+1, y0+2+i*5, x0, y0+2+i*5);
						g.drawLine(x0-smallShips[i].health/gaugeScale+1, y0+5+i*5, x0, y0+5+i*5);
						g.setColor(255, 255, 0);
						g.fillRect(x0-smallShips[i].health/gaugeScale+1, y0+3+i*5, smallShips[i].health/gaugeScale, 2);
					}
				}
			} else if (h==3) {
				for (int i = 0; i<3; i++) {
					if (smallShips[i].health>gaugeMin) {
						g.setColor(255, 255, 0);//颜色
						g.fillRect(x0-smallShips[i].health/gaugeScale+1, y0+2+i*3, smallShips[i].health/gaugeScale, 2);
					}
				}
			}
		}
	}

	public void drawBackdrop(Graphics g, int style) {
		// Style 2 tiles menuFrame along the top and bottom edges. Style 4 tiles four rows at rowY,
		// and rows 1 and 3 use transform C, which flips the tile vertically.
		g.setColor(bgColor);
		g.fillRect(0, topMargin, drawWidth, drawHeight);
		if (style==2) {
			for (int i = 0; i<tileCount; i++) {
				g.drawImage(menuFrame, i*menuFrame.getWidth(), topMargin, Graphics.TOP|Graphics.LEFT);
				g.drawImage(menuFrame, i*menuFrame.getWidth(), bottomY-menuFrame.getHeight(), Graphics.TOP|Graphics.LEFT);
			}
		} else if (style==4) {
			for (int i = 0; i<tileCount; i++) {
				drawSprite(g, menuFrame, 0, 0, btnWidth, btnHeight, i*btnWidth, rowY[0], 'A');
				drawSprite(g, menuFrame, 0, 0, btnWidth, btnHeight, i*btnWidth, rowY[1], 'C');
				drawSprite(g, menuFrame, 0, 0, btnWidth, btnHeight, i*btnWidth, rowY[2], 'A');
				drawSprite(g, menuFrame, 0, 0, btnWidth, btnHeight, i*btnWidth, rowY[3], 'C');
			}
		}
	}

	/**
	 * The lineHeight parameter hides the field of the same name. Callers pass the field plus 3,
	 * which becomes the row spacing in "image" style.
	 */
	public void drawMenu(Graphics g, int[] menuItem, int lineHeight, int selected) {
		drawBackdrop(g, 2);
		int length = menuItem.length;
		if (menuStyle.equals("word")) {
			g.setColor(fgColor);
			// In "word" style only the selected item is drawn, and left or right cycles it.
			drawCenteredText(g, menuItems[menuItem[selected]]);
		} else if (menuStyle.equals("image")) {
			for (int i = 0; i<length; i++) {
				// Each item's strip is taken from menu.png at row menuItem[i]*imageHeight, and the
				// rows are centred about drawHeight/2.
				drawSprite(g, menuImage, 0, menuItem[i]*imageHeight, imageWidth, imageHeight, (drawWidth)/2-imageWidth/2,
				topMargin+(drawHeight)/2+(i-length/2)*(lineHeight), 'A');
			}
			g.drawImage(menuArrow, drawWidth/2-(imageWidth/2)-20,
			topMargin+drawHeight/2+(selected-length/2)*(lineHeight)+1,
			Graphics.TOP|Graphics.LEFT);
		}
	}

	public void drawCenteredText(Graphics g, String s) {
		// Only strings of length 2, 4 or 5 are drawn, using fixed charWidth slots around
		// drawWidth/2. A two-character item uses the outer slots at -2 and +1 widths, leaving a
		// gap in the middle. Other lengths show only the arrows.
		int y = rowY[3]-2*lineHeight;
		int length = s.length();
		if (length==2) {
			g.drawChar(s.charAt(0), (drawWidth)/2-charWidth*2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(1), (drawWidth)/2+charWidth, y, Graphics.TOP|Graphics.LEFT);
		} else if (length==4) {
			g.drawChar(s.charAt(0), (drawWidth)/2-charWidth*2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(1), (drawWidth)/2-charWidth, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(2), (drawWidth)/2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(3), (drawWidth)/2+charWidth, y, Graphics.TOP|Graphics.LEFT);
		} else if (length==5) {
			g.drawChar(s.charAt(0), (drawWidth)/2-charWidth*2-charWidth/2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(1), (drawWidth)/2-charWidth-charWidth/2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(2), (drawWidth)/2-charWidth/2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(3), (drawWidth)/2+charWidth/2, y, Graphics.TOP|Graphics.LEFT);
			g.drawChar(s.charAt(4), (drawWidth)/2+charWidth+charWidth/2, y, Graphics.TOP|Graphics.LEFT);
		}
		// The arrow is drawn as is on the right and mirrored with 'B' on the left, each about 10
		// px beyond the text slots.
		g.drawImage(menuArrow, drawWidth/2+charWidth*2+10,
		y+(lineHeight)/2-menuArrow.getHeight()/2,
		Graphics.TOP|Graphics.LEFT);
		drawSprite(g, menuArrow, 0, 0, arrowWidth, arrowHeight,
		drawWidth/2-charWidth*2-10-arrowWidth,
		y+(lineHeight)/2-menuArrow.getHeight()/2, 'B');
	}

	public void drawCredits(Graphics g) {
		drawBackdrop(g, 2);
		g.setColor(fgColor);
		// Credit lines start five character widths left of centre and are stacked around the
		// screen's middle, lineHeight+3 apart.
		for (int i = 0; i<credits.length; i++) {
			g.drawString(credits[i], screenWidth/2-5*(charWidth),
			screenHeight/2+(i-(credits.length/2))*(lineHeight+3),
			Graphics.TOP|Graphics.LEFT);
		}
	}

	public void drawSpeedSetting(Graphics g) {
		drawBackdrop(g, 2);
		g.setColor(fgColor);
		// The track runs 100 px across the centre. The knob's x is (speedSetting-20)/2, so 20 puts
		// it at 0 and 200 at 90, where the 10-px knob ends at the track's end. The lower setting
		// sleeps less, so "快" (fast) is labelled on the left.
		g.drawLine(screenWidth/2-50, screenHeight/3, screenWidth/2+49, screenHeight/3);
		g.fillRect(screenWidth/2-50+(speedSetting-20)/2, screenHeight/3-5, 10, 10);
		g.drawString("游戏速度", screenWidth/2-2*(charWidth),
		screenHeight/3+10, Graphics.TOP|Graphics.LEFT);
		if (screenWidth==128) {
			g.drawString("快", screenWidth/2-40-14,
			screenHeight/3-20, Graphics.TOP|Graphics.LEFT);
			g.drawString("慢", screenWidth/2+40,
			screenHeight/3-20, Graphics.TOP|Graphics.LEFT);
		} else {
			g.drawString("快", screenWidth/2-56-14,
			screenHeight/3-8, Graphics.TOP|Graphics.LEFT);
			g.drawString("慢", screenWidth/2+56,
			screenHeight/3-8, Graphics.TOP|Graphics.LEFT);
		}
		drawSoftKeys(g, "确定", "取消");
	}

	public void drawHelpHeader(Graphics g, String title, int total, int current) {
		g.setColor(fgColor);
		drawText(g, title, screenWidth/2-2*(charWidth), topMargin+btnHeight+1);
		// The page counter, such as "2-3", and the paging arrows at both edges appear only when
		// there is more than one page.
		if (total>1) {
			g.drawString(""+(current+1)+"-"+total, screenWidth/2+3*(charWidth), topMargin+btnHeight+1, Graphics.TOP|Graphics.LEFT);
		}
		if (total>1) {
			drawSprite(g, menuArrow, 0, 0, arrowWidth, arrowHeight,
			1, topMargin+btnHeight+(lineHeight+2)/2-arrowHeight/2, 'B');
			drawSprite(g, menuArrow, 0, 0, arrowWidth, arrowHeight,
			drawWidth-1-arrowWidth,
			topMargin+btnHeight+(lineHeight+2)/2-arrowHeight/2, 'A');
		}
	}

	public void drawSoftKeys(Graphics g, String leftText, String rightText) {
		g.setColor(fgColor);
		if (leftText!=null) {
			g.drawString(leftText, 5, rowY[3]-2-lineHeight, Graphics.TOP|Graphics.LEFT);
		}
		if (rightText!=null) {
			// The right label is right-aligned using charWidth per character, which matches
			// drawText's fixed advance.
			g.drawString(rightText, screenWidth-5-rightText.length()*charWidth, rowY[3]-2-lineHeight, Graphics.TOP|Graphics.LEFT);
		}
	}

	public void drawHelpLines(Graphics g, Vector lines, int startLine, int endLine, int lineCount, boolean hasSubtitle) {
		for (int i = startLine; i<endLine; i++) {
			drawText(g, (String)lines.elementAt(i), textX, textY+(i-startLine)*(lineHeight+lineGap));
		}
		// The scroll bar appears only when the lines exceed one page, or one line fewer when
		// hasSubtitle is true. That also keeps lineCount above zero for the divisions below.
		if (lines.size()>(hasSubtitle ? linesPerPage-1:linesPerPage)) {
			drawSprite(g, menuArrow, 0, 0, arrowWidth, arrowHeight,
			drawWidth-12, rowY[2]+btnHeight, 'E');
			drawSprite(g, menuArrow, 0, 0, arrowWidth, arrowHeight,
			drawWidth-12, rowY[3]-arrowWidth-(hasSubtitle ? lineHeight+4:0), 'G');
			g.setColor(0xffffff);
			g.fillRect(drawWidth-9, barTop, 6, barLength-(hasSubtitle ? lineHeight+4:0));
			g.setColor(128, 128, 128);
			// The thumb top is barInner*startLine/lineCount and its height is
			// barInner*linesPerPage/lineCount. For example, with barInner 80, 16 lines, 8 per page
			// and startLine 4, the thumb sits 20 px down and is 40 px tall.
			g.fillRect(drawWidth-8, barTopInner+(barInner-(hasSubtitle ? lineHeight+4:0))*(startLine)/(lineCount),
			4, (barInner-(hasSubtitle ? lineHeight+4:0))*(hasSubtitle ? linesPerPage-1:linesPerPage)/(lineCount));
		}
	}

	public void drawHelp(Graphics g) {
		drawBackdrop(g, 4);
		drawHelpHeader(g, "游戏帮助 ", helpPageCount, helpPage);
		// The last line drawn is capped at the page's line count, so a short page or the end of
		// the text draws fewer than linesPerPage lines.
		drawHelpLines(g, helpLines[helpPage], helpScroll[helpPage][1], Math.min(helpLines[helpPage].size(), helpScroll[helpPage][1]+linesPerPage), helpScroll[helpPage][0], false);
	}

	public void drawText(Graphics g, String s, int x, int y) {
		int length = s.length();
		for (int i = 0; i<length; i++) {
			// Each character is placed at a fixed charWidth step, so narrow glyphs such as digits
			// get the same cell as CJK ones.
			g.drawChar(s.charAt(i), x+i*charWidth, y, Graphics.TOP|Graphics.LEFT);
		}
	}

	public int drawWrapped(Graphics graphics, String s, int x, int y) {
		// Returns the number of lines drawn. For example, 25 characters at 10 per line give two
		// full lines and one of 5, so 3.
		int lines = 0;
		int fullLines = s.length()/charsPerLine;
		for (int i = 0; i<fullLines; i++) {
			drawText(graphics, s.substring(i*charsPerLine, (i+1)*charsPerLine), x, y+i*(lineHeight+lineGap));
		}
		if (s.length()%charsPerLine!=0) {
			drawText(graphics, s.substring(fullLines*charsPerLine, s.length()), x, y+fullLines*(lineHeight+lineGap));
			lines=fullLines+1;
		} else {
			lines=fullLines;
		}
		return lines;
	}

	//////////////////////////////////////////////////////////////////////////////
	//计算布局
	//////////////////////////////////////////////////////////////////////////////

	public void computeLayout() {
		btnWidth=menuFrame.getWidth();
		btnHeight=menuFrame.getHeight();
		arrowWidth=menuArrow.getWidth();
		arrowHeight=menuArrow.getHeight();
		// An exact fit needs drawWidth/btnWidth tiles, and any remainder adds one more so the last
		// partial tile covers the edge.
		if (drawWidth%menuFrame.getWidth()==0) {
			tileCount=drawWidth/btnWidth;
		} else {
			tileCount=drawWidth/btnWidth+1;
		}
		rowY[0] = topMargin;
		rowY[1] = topMargin+btnHeight+(lineHeight)+2;
		rowY[2] = topMargin+2*btnHeight+(lineHeight)+2;
		rowY[3] = bottomY-btnHeight;
		textX = 4;
		// The text area lies between the second header row and the bottom bar, 4 px in from each.
		textY = rowY[2]+btnHeight+4;
		textRight = drawWidth-8;
		textWidth = drawWidth-2*(8);
		listHeight = rowY[3]-4-textY;
		// charsPerLine uses the full text width and charsPerLineAlt leaves 16 px for the scroll
		// bar. For example, with drawWidth 176 and charWidth 12, textRight 168 gives 14 and
		// textWidth 160 gives 13.
		charsPerLine = textRight/charWidth;

		charsPerLineAlt = textWidth/charWidth;

		// linesPerPage is the number of whole rows of lineHeight+lineGap that fit in listHeight.
		linesPerPage = listHeight/(lineHeight+lineGap);
		// barLength is the track between the two scroll arrows. barInner and barTopInner inset it
		// by a pixel for the thumb.
		barLength = rowY[3]-arrowWidth-2-(rowY[2]+btnHeight+arrowWidth);

		// barInner and barTop are read by drawHelpLines to place the thumb.
		barInner = barLength-2;
		barTop = rowY[2]+btnHeight+arrowWidth;
		barTopInner = barTop+1;
	}

	public void buildHelpPages() {
		helpPageCount = helpText.length;
		helpLines = new Vector[helpPageCount];
		helpScroll = new int[helpPageCount][2];
		for (int i = 0; i<helpPageCount; i++) {
			helpLines[i]=new Vector();
			for (int j = 0; j<helpText[i].length; j++) {
				// First pass: each string is cut into charsPerLine slices, and the remainder
				// becomes its own line.
				int fullLines = helpText[i][j].length()/charsPerLine;
				for (int k = 0; k<fullLines; k++) {
					helpLines[i].addElement(helpText[i][j].substring(k*charsPerLine, (k+1)*charsPerLine));
				}
				if (helpText[i][j].length()%charsPerLine!=0) {
					helpLines[i].addElement(helpText[i][j].substring(fullLines*charsPerLine, helpText[i][j].length()));
				}
			}
			// If the page no longer fits, it is rebuilt with the narrower charsPerLineAlt, leaving
			// room for the scroll bar that drawHelpLines then shows.
			if (helpLines[i].size()>linesPerPage) {
				helpLines[i].removeAllElements();
				for (int j = 0; j<helpText[i].length; j++) {
					int fullLines = helpText[i][j].length()/charsPerLineAlt;
					for (int k = 0; k<fullLines; k++) {
						helpLines[i].addElement(helpText[i][j].substring(k*charsPerLineAlt, (k+1)*charsPerLineAlt));
					}
					if (helpText[i][j].length()%charsPerLineAlt!=0) {
						helpLines[i].addElement(helpText[i][j].substring(fullLines*charsPerLineAlt, helpText[i][j].length()));
					}
				}
			}
			// The final line count becomes helpScroll[i][0], which sets the scroll limit and the
			// thumb size.
			helpScroll[i][0] = helpLines[i].size();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//物体渲染
	//////////////////////////////////////////////////////////////////////////////
	int drawCount;

	public void sortEffects() {
		// The order is rebuilt from empty every frame, so effects that became inactive drop out at
		// once.
		drawCount=0;
		for (int i = 0; i<effectOrder.length; i++) {
			effectOrder[i]=-1;
		}

		for (int i = 0; i<effectCount; i++) {
			if (effects[i].isActive()) {
				// This is an insertion sort by depth: the entries from slot up to the end shift
				// one place right, and then the index is stored at slot.
				int slot = findInsertIndex(effects[i].depth);
				for (int j = drawCount-1; j>=slot; j--) {
					effectOrder[j+1]=effectOrder[j];
				}
				effectOrder[slot] = i;
				drawCount++;
			}
		}
	}

	public int findInsertIndex(int depth) {
		// Returns the first slot that is empty or holds a greater depth, so equal depths keep
		// their order of insertion. Because drawCount is below effectCount at each call, the empty
		// slot at drawCount is always within the loop.
		int index = 0;
		for (int i = 0; i<effectCount; i++) {
			if (effectOrder[i]==-1||effects[effectOrder[i]].depth>depth) {
				index = i;
				break;
			}
		}
		return index;
	}

	//////////////////////////////////////////////////////////////////////////////
	//主循环
	//////////////////////////////////////////////////////////////////////////////

	public void run() {
		// Each pass paints once when visible, then sleeps gameSpeed. The splash, intro and title
		// screens each hold for 2 s before moving on.
		while (running) {
			if (visible) {
				repaint();
				serviceRepaints();
				//下面是关于画面切换的处理
				if (screenState==stateSplash) {
					if (!splashName.equals("")) {
						pause(2000);
					}
					if (!introName.equals("")) {
						setState(stateIntro);
					} else if (!titleName.equals("")) {
						setState(stateTitle);
					} else {
						setState(stateStart);
					}
				} else if (screenState==stateIntro) {
					if (!introName.equals("")) {
						pause(2000);
					}
					if (!titleName.equals("")) {
						setState(stateTitle);
					} else {
						setState(stateStart);
					}
				} else if (screenState==stateTitle) {
					if (!titleName.equals("")) {
						pause(2000);
					}
					setState(stateStart);
				}
			}
			//按游戏速度延时
			pause(gameSpeed);
		}
	}

	public void pause(int millis) {
		try {
			// An interrupted sleep is printed and the pass simply continues.
			Thread.sleep(millis);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void hideNotify() {
		// While hidden, run() stops repainting. Because stateGame advances only inside paint, the
		// battle pauses too.
		visible = false;
	}

	protected void showNotify() {
		visible = true;
	}
}
