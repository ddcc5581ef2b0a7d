/*
 * Runs a full-screen MIDP game canvas. A background thread repaints at a fixed interval, and each
 * paint draws whichever screen screenState selects, while keyPressed and keyReleased switch
 * screens and set movement flags. startGame prepares everything in a fixed order: it opens the
 * record store to read the highest unlocked level, loads start-screen images and a sound, computes
 * the menu and text layout, wraps the help text into lines, then starts the thread. The first key
 * on the start screen swaps the start images for play images and creates the ships. During a
 * round, paint itself advances the simulation: it updates sprites, sorts them by screenY for
 * drawing, scrolls sea and sky, and counts frames until the end-of-round statistics screen.
 */
package torlatix;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

//文本页面一律都要换行显示
//图片导入都用名字读取

public class RenreLixCanvas extends GameCanvas implements Runnable {
	//变量说明
	String emptyText="";//""字符串
	/**
	 * Names the record store opened in openRecords and builds resourcePrefix below, so changing it
	 * moves both the saved progress and the image directory.
	 */
	String appName="torlatix";//程序名字与引用资源文件的目录名
	String resourcePrefix="/"+appName+"/";//引用图片的目录
	MyMIDlet midlet;
	
	//程序内界面流程变量
	int screenState;//当前界面
	final int stateSplash=0;//splash画面
	final int stateLogo=1;//logo画面
	final int stateLogo2=2;//第2张logo画面
	final int stateStart=3;//按任意键开始的画面
	final int stateMainMenu=4;//主菜单
	final int stateGameMenu=5;//游戏中菜单
	final int stateHelp=6;//游戏帮助
	final int stateAbout=7;//关于
	final int stateSpeed=8;//设置游戏速度
	final int stateLevel=9;//选择关卡
	final int stateDifficulty=10;//选择难度
	final int stateGame=11;//游戏状态
	final int stateEnd=12;//本局结束统计

	//程序外观内容参数
	int bgColor=0x2f5fb2;//背景颜色
	int textColor=0xffffff;//文本颜色
	/**
	 * Only one specific value is tested in loadImages; any other value loads start_small.png and
	 * skips big_1.png.
	 */
	String deviceModel="nokia_new40";//机型名，用于选择读取的图片
	
	/**
	 * An empty name skips both that image in loadImages and that intro screen in startGame and
	 * run. All three are empty here, so startup goes straight to stateStart.
	 */
	String splashName="";//splash画面图片名字
	String logoName="";//logo图片名字
	String logo2Name="";//第2张logo图片名字
	/**
	 * Values other than "word" and "image" make drawMenu draw only the background. Only "image"
	 * makes loadImages("play") load menu.png.
	 */
	String menuStyle="word";//文字式菜单为“word”，图片式菜单为“image”
	/**
	 * Indexed through the arrays below. keyPressed acts on the cursor position itself, not on the
	 * index stored at that position.
	 */
	String [] menuItems={"开始游戏","游戏帮助","关于","设置","退出游戏","继续游戏","重新开始"};//菜单文字
	int menuCursor;//主菜单光标位置
	int submenuCursor;//游戏中菜单光标位置
	/**
	 * drawMenu and keyPressed use the full list only when unlockedLevel equals totalLevels-1, and
	 * the short list otherwise. Both lists hold the same five entries, so the choice does not
	 * change the menu.
	 */
	int [] mainMenuIndexes={0,1,2,3,4};//主菜单中项目对应的索引号
	int [] shortMenuIndexes={0,1,2,3,4};
	/**
	 * Cursor positions map to actions in keyPressed: 0 continue, 1 help, 2 restart via level
	 * select, 3 about, 4 speed, 5 exit.
	 */
	int [] submenuIndexes={5,1,6,2,3,4};//游戏中菜单中项目对应的索引号
	int [] shortSubmenuIndexes={5,1,6,2,3,4};
	int menuImageWidth,menuImageHeight;//图片式菜单中每项的宽与高

	String []creditLines={"制作：示例游戏工作室"};//制作公司

	//程序内运行变量
	int level;//当前进行的关卡
	int levelCursor;//选择关卡的光标值
	/**
	 * Zero-based and stored as one byte in record 1, so 0 opens only the first level and 5 opens
	 * all six.
	 */
	int unlockedLevel=0;//已开放的最高关卡，保存在记录中
	int totalLevels=6;//关卡总数
	boolean trialMode=true;//是否为试用版
	int chosenDifficulty;//新开始游戏的难度等级
	int difficultyCursor;//选择难度等级的光标值
	/**
	 * Set by setScreen(stateGame) and cleared by resetGame. The help, about, speed and level
	 * screens use it to return to the in-game menu instead of the main menu.
	 */
	boolean playing=false;//是否已经开始过游戏
	int sunkCount;//击沉敌船数
	int shotsFired;//发射炮弹数
	int shipsHit;//击中敌船次数
	int hitPercent;//击中比例
	int tileWidth,tileHeight;//菜单框图片的宽与高
	int arrowWidth,arrowHeight;//箭头图片的宽与高
	int barLength;//滚动条的高度
	int barInner;//中间进度的高度
	int barTop;//滚动条顶部Y坐标
	int barTopInner;//进度块顶部Y坐标
	int tileCount;//横向铺满所需的菜单框图片数
	/**
	 * Filled by computeLayout: three frame rows at the top of the screen and one at the bottom.
	 * Text, soft keys and scroll bars are placed between them.
	 */
	int []rowY=new int[4];//各行菜单框图片的Y坐标
	int textX;//正文起始X坐标
	int textTopY;//正文顶部Y坐标
	int textAreaWidth;//正文宽度
	int innerWidth;//有滚动条时的正文宽度
	int listHeight;//正文显示区域的高度
	/**
	 * These stay zero until computeLayout runs. buildPages and drawWrappedText divide by
	 * charsPerLine, so computeLayout must come first.
	 */
	int linesPerPage=0;//每页可显示的行数
	int charsPerLine=0;//每行字符数
	int charsPerLineNarrow=0;//有滚动条时每行字符数
	int lineGap=3;//行间距
	/**
	 * Each inner array is one help page and each string one paragraph. buildPages wraps paragraphs
	 * by character count, not pixel width, and drawSpacedText gives every character the same
	 * advance.
	 */
	String [][]pageTexts={{"\u6e38\u620f\u4ecb\u7ecd\uff1a",
			"\u8fd9\u662f\u4e00\u6b3e\u7cbe\u5f69\u7684\u6d77\u4e0a\u70ae\u6218\u6e38\u620f\u3002\u8bb2\u8ff0\u7684\u662f19\u4e16\u7eaa\u521d\u7684\u6b27\u6d32\uff0c\u6cd5\u56fd\u4e3a\u4e86\u6269\u5f20\u81ea\u5df1\u52bf\u529b\uff0c\u4e89\u593a\u5236\u6d77\u6743\uff0c\u9891\u9891\u53d1\u52a8\u6218\u4e89\u3002\u4e0e\u53e6\u4e00\u4e2a\u6d77\u4e0a\u5f3a\u56fd--\u82f1\u56fd\u4e89\u593a\u6d77\u4e0a\u9738\u4e3b\u7684\u5b9d\u5ea7\u3002\u82f1\u56fd\u8230\u961f\u4e3a\u4e86\u53d6\u5f97\u6218\u4e89\u80dc\u5229\uff0c\u66f4\u662f\u4e3a\u4e86\u634d\u536b\u56fd\u5bb6\u7684\u5c0a\u4e25\u800c\u594b\u529b\u53cd\u51fb\u7684\u6545\u4e8b\u3002",
			"\u5728\u6e38\u620f\u4e2d\uff0c\u60a8\u9700\u8981\u626e\u6f14\u82f1\u519b\u201c\u65e0\u754f\u53f7\u201d\u7684\u8230\u957f\uff0c\u5e26\u9886\u8239\u5458\u62b5\u6297\u6cd5\u519b\u7684\u8fdb\u653b\uff0c\u5728\u6ce2\u6d9b\u6c79\u6d8c\u3001\u5f25\u6f2b\u7740\u785d\u70df\u4e0e\u70ae\u706b\u7684\u5927\u897f\u6d0b\u4e0a\uff0c\u91cd\u521b\u6cd5\u56fd\u8230\u961f\u3002"},
			{"\u6309\u952e\u64cd\u4f5c\uff1a","\u65b9\u5411\u5de6/4 \u5411\u5de6\u79fb",
			"\u65b9\u5411\u53f3/6 \u5411\u53f3\u79fb",
			"2\u30015\u30018 \u53d1\u5c04\u70ae\u5f39\uff0c\u5c04\u51fb\u89d2\u5ea6\u4f9d\u6b21\u589e\u5927",
			"*\u952e \u6253\u5f00/\u5173\u95ed\u97f3\u6548",
			"#\u952e \u6253\u5f00/\u5173\u95ed\u56fd\u65d7\u3001\u8840\u69fd\u4ee5\u53ca\u5f53\u524d\u53ef\u4ee5\u53d1\u5c04\u7684\u70ae\u5f39\u6570\u91cf",
			"\u4e0d\u540c\u673a\u578b\u7684\u8fd0\u884c\u901f\u5ea6\u4e0d\u4e00\u6837\uff0c\u5728\u8bbe\u7f6e\u83dc\u5355\u4e2d\u53ef\u4ee5\u7528\u5de6\u53f3\u65b9\u5411\u952e\u62164\u30016\u8c03\u8282\u6e38\u620f\u901f\u5ea6\uff1b"},
			{"\u6ce8\u610f\u4e8b\u9879\uff1a",
			"a.\u6e38\u620f\u51716\u5c40\uff0c\u8bd5\u73a9\u7248\u53ea\u80fd\u73a9\u7b2c\u4e00\u5c40\uff0c\u540e5\u5c40\u9700\u8981\u901a\u8fc7\u77ed\u4fe1\u4ed8\u8d39\uff0c\u6bcf\u5c40\u9700\u8981\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff1b",
			"b.\u5728\u9ad8\u5ea6\u4e3a128\u50cf\u7d20\u7684\u5c0f\u5c4f\u5e55\u624b\u673a\u4e2d\u7528\u65b9\u5411\u4e0a\u4e0b\u62167\u30019\u53ef\u4ee5\u4e0a\u4e0b\u6eda\u52a8\u5c4f\u5e55",
			"c.\u5728\u5bbd\u5ea6\u4e3a128\u50cf\u7d20\u7684\u5c0f\u5c4f\u5e55\u624b\u673a\u4e2d\u540c\u65f6\u6700\u591a\u80fd\u53d1\u5c044\u9897\u70ae\u5f39\uff0c\u5927\u5c4f\u5e55\u624b\u673a\u53ef\u4ee5\u53d1\u5c045\u9897",
			"d.\u6709\u7684\u673a\u578b\u5f00\u59cb\u6e38\u620f\u65f6\u58f0\u97f3\u5f88\u4f4e\uff0c\u9700\u8981\u624b\u52a8\u8c03\u8282\u97f3\u91cf",
			"e.\u7b2c1\u30013\u30016\u5c40\u4e2d\u6240\u6709\u654c\u8239\u4ee5\u53ca\u7b2c2\u30015\u5c40\u4e2d\u90e8\u5206\u654c\u8239\u53ef\u4ee5\u81ea\u52a8\u8865\u8840",
			"f.\u6bcf\u5c40\u4e2d\u540c\u65f6\u6700\u591a\u51fa\u73b0\u5728\u5c4f\u5e55\u4e0a\u7684\u5df1\u65b9\u4e0e\u654c\u65b9\u8239\u53ea\u6570\u91cf\u5206\u522b\u4e3a1:1,1:2,1:2,1:3,2:3,2:3",
			"g.\u6bcf\u5c40\u4e2d\u9700\u8981\u51fb\u6c89\u7684\u654c\u65b9\u8239\u53ea\u6570\u91cf\u5206\u522b\u4e3a1, 2, 4, 6, 8, 12"}};//帮助页面文本
	int pageCount;//帮助页数
	int pageIndex;//当前帮助页
	Vector []pageLines;//每页换行后的文本行
	/**
	 * Per page, [0] holds the total wrapped line count and [1] the first visible line. Both are
	 * read by keyPressed for scrolling and by drawHelp.
	 */
	int [][]pageScroll;//每页的总行数和滚动起始行号

	int screenWidth,screenHeight;
	/**
	 * Together these describe the play area. Only screens 300 or 320 pixels high get top and
	 * bottom margins; elsewhere it is the full screen.
	 */
	int offsetX;//显示区域左侧偏移
	int areaWidth;//显示区域右边界
	int topMargin;//显示区域的开始Y坐标
	int bottomY;//显示区域的结束Y坐标
	int playWidth;//显示区域的宽度
	int playHeight;//显示区域的高度
	
	int spareInt1,spareInt2,spareCounter2,spareInt3;

	final int spriteLimit=20;
	Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	/**
	 * Every character drawn by drawSpacedText advances by this width, and all text-centering
	 * offsets are multiples of it.
	 */
	int charWidth=font.stringWidth("键");
	int lineHeight=font.getHeight();
	int digitWidth=font.stringWidth("0");
	int baseLineHeight=lineHeight;
	/**
	 * Set in the constructor from the screen width. The filled part of a gauge is
	 * health/barDivisor pixels, so health 60 gives 30 pixels on wide screens and 20 on screens 128
	 * or narrower.
	 */
	int barWidth;//血槽宽度
	int lowThreshold;//血量高于此值才画出
	int barDivisor;//血量换算为像素的除数
	boolean running=true;
	boolean visible=true;
	/**
	 * run sleeps this many milliseconds per loop, and a round advances one frame per paint, so a
	 * smaller value plays faster. speedSetting is edited on the speed screen and copied here only
	 * on confirm.
	 */
	int gameSpeed;//每帧间隔的毫秒数
	int speedSetting;//设置界面中调节的速度
	/**
	 * Every loop that updates, sorts or drifts sprites covers only the first spriteCount entries.
	 */
	Actor[] sprites=new Actor[36];//所有可以移动的精灵，用于排序绘图
	/**
	 * Holds sprite indexes in ascending screenY, with -1 marking unused slots. paint walks it from
	 * the end, so sprites with larger screenY are drawn first and smaller ones end up on top.
	 */
	int[] drawOrder=new int[36];//排序后需要绘制的精灵索引
	int spriteCount=0;//精灵数量
	int drawCount;//本帧需要绘制的精灵数量
	int frameCount;//当前帧数
	/**
	 * scrollOffsetX is frameCount*scrollStepX, which spans 0 to 196 over the 50-frame cycle.
	 * scrollOffsetY is tilt*scrollStepY, which spans 0 to 30 with maxTilt 6.
	 */
	int scrollStepX=4;//X方向滚动步长
	int tilt;//视角上下移动的量
	int maxTilt=6;//最大值
	int scrollStepY=5;//Y方向滚动步长
	int scrollOffsetX,scrollOffsetY;//每一帧的水平与垂直滚动量
	boolean fireHeld;
	/**
	 * Indexed by level. Once sunkCount equals the entry, paint starts counting elapsed toward the
	 * end of the round.
	 */
	int []sinkTargets={1,2,4,6,8,12};//每局需要击沉的敌船数
	boolean roundOver;
	/**
	 * elapsed grows by one per frame after the round is decided. When it reaches roundLength,
	 * paint shows the statistics.
	 */
	int elapsed,roundLength=30;//本局结束后等待的帧数

	//方向键、确认键与左右软键的键值，不同机型在构造函数中重新设定
	static int keyUp=-1,keyDown=-2,keyLeft=-3,keyRight=-4,keyFire=-5,keySoftLeft=-6,keySoftRight=-7;
	/**
	 * Character codes for the digit, hash and star keys. keyPressed treats key0 to key9 as one
	 * range, so the digits must stay consecutive.
	 */
	static int key1=49,key2=50,key3=51,key4=52,key5=53,key6=54,key7=55,key8=56,key9=57,keyHash=35,keyStar=42,key0=48;
	boolean readingFlag;
	boolean leftHeld,rightHeld,upHeld,downHeld;//移动标志
	boolean spareFlag1,spareFlag2,spareFlag3,spareFlag4,spareFlag5,spareFlag6,spareFlag7,spareFlag8,spareFlag9,spareFlag0;

	//程序变量
	boolean soundOn=true;//是否打开声音
	/**
	 * Toggled with the hash key during play. When false, paint skips flags, gauges and shell
	 * icons.
	 */
	boolean showHud=true;//是否显示国旗、血槽以及炮弹数量

	//图片变量定义
	Image splashImage;
	Image logoImage;
	Image logo2Image;
	Image menuFrameImage;//选项框图片
	Image arrowImage;//箭头图片	
	Image startImage;//开始画面
	Image menuImage;//菜单图片	
	Image shellImage;
	Image flagShellImage;
	Image bloodFlagImage;
	Image bigBaseImage;
	Image smallBaseImage;
	Image bigBlastImage;
	Image bigSinkImage;
	Image smallBlastImage;
	Image smallSinkImage;
	Image seaAImage;
	Image seaBImage;
	Image skyImage;
	Image bigShipImage;
	Image bigShipImage2;
	Image smallShipImage;

	InputStream shootSoundStream;
	Player shootPlayer;
	Fleet[] bigShips=new Fleet[2];//大船
	Fleet[] smallShips=new Fleet[3];//小船
	Missile missile;
	/**
	 * Always bigShips[0] after initRound. Movement, firing, the left gauge and the shell count all
	 * go through it.
	 */
	Fleet playerShip;//当前使用的船只
	int resetTick,restartCount;

	int [][]bigShipPieces={{14,78,0,20},{20,72,20,42},{42,54,42,55},{6,20,10,20},{10,20,20,28}};
	int [][]smallShipPieces={{8,38,0,10},{10,35,10,21},{20,28,21,29},{3,10,5,12}};
	int [][]bigFrames={{0,0,59,16},{0,16,59,22},{0,38,59,31},{0,69,59,26},{0,95,59,31},
			{0,126,59,21},{0,0,79,21},{0,21,79,15},{0,36,79,12},{0,48,79,10},{0,58,79,18},
			{0,76,79,16},{0,92,79,13},{0,105,79,8}};
	int [][]smallFrames={{0,0,30,8},{0,8,30,11},{0,19,30,16},{0,35,30,13},{0,48,30,16},
			{0,64,30,10},{0,0,40,11},{0,11,40,8},{0,19,40,6},{0,25,40,5},{0,30,40,10},
			{0,40,40,8},{0,48,40,7},{0,55,40,4}};
	/**
	 * Each row is {x, y, third value}, passed to place() as posX, posY and color for the big ship
	 * with the same index.
	 */
	int [][]bigShipLayout={{80,6,0},{30,-6,0}};//大船的初始位置
	int [][]smallShipLayout={{10,90,0},{90,94,0},{140,100,0}};//小船的初始位置
	/**
	 * shipLayouts[level] lists {group, index} pairs, with group 0 selecting bigShips and group 1
	 * smallShips. For example, level 1 places big ship 0 and small ships 0 and 1.
	 */
	int [][][]shipLayouts={{{0,0},{1,1}},{{0,0},{1,0},{1,1}},{{0,0},{1,0},{1,1}},
			{{0,0},{1,0},{1,1},{1,2}},{{0,0},{0,1},{1,0},{1,1},{1,2}},
			{{0,0},{0,1},{1,0},{1,1},{1,2}}};//每局出场的船只：{0大船/1小船,编号}

	/**
	 * Must be assigned before skipToHash or readLine is called; a missing stream only produces a
	 * printed exception.
	 */
	DataInputStream dataIn;
	InputStream dataStream;
	int recordPos;//读取缓存的长度
	int recordLength;
	/**
	 * Filled by readLine, then scanned by indexOfChar and parseNumber.
	 */
	byte [] recordBuffer=new byte[200];//读取数据到此暂存
	RecordStore recordStore;
	/**
	 * Starts as a single zero byte, so addRecord stores 0 (first level only). readRecord replaces
	 * it with the stored array.
	 */
	byte [] recordByte=new byte[1];
	int skyHeight;

	/**
	 * super(false) keeps key events flowing to keyPressed. Full-screen mode is set before getWidth
	 * and getHeight so the sizes read reflect the whole screen.
	 */
	public RenreLixCanvas(MyMIDlet midlet){
		super(false);
		setFullScreenMode(true);
		this.midlet=midlet;
		
		screenWidth=getWidth();
		screenHeight=getHeight();

		// Certain reported heights are replaced by larger ones; for example, 96 becomes 116 and
		// 266 becomes 300. For the second set of heights the key codes are also remapped, positive
		// or negative depending on appName. All later sizing uses the substituted height.
		if(screenHeight==144){
			screenHeight=208;
		}else if(screenHeight==96 || screenHeight==102 || screenHeight==131
			|| screenHeight==182 || screenHeight==266 || screenHeight==269){
			if(appName.equals("renrelix_v303")){
				keyUp=1;
				keyDown=6;
				keyLeft=2;
				keyRight=5;
				keyFire=20;
				keySoftLeft=21;
				keySoftRight=22;
			} else{
				keyUp=-1;
				keyDown=-6;
				keyLeft=-2;
				keyRight=-5;
				keyFire=-20;
				keySoftLeft=-21;
				keySoftRight=-22;
			}
			if(screenHeight==96)
				screenHeight=116;
			else if(screenHeight==102)
				screenHeight=118;
			else if(screenHeight==131)
				screenHeight=149;
			else if(screenHeight==182)
				screenHeight=204;
			else if(screenHeight==266)
				screenHeight=300;
			else if(screenHeight==269)
				screenHeight=299;
		}
		// Runs after the substitution, so a reported height of 144 (now 208) gets a 40 ms
		// interval, 182 (now 204) gets 20 ms, and every other height gets 100 ms.
		if(screenHeight==208){
			gameSpeed=40;
			speedSetting=40;
		} else if(screenHeight==204){
			gameSpeed=20;
			speedSetting=20;
		} else{
			gameSpeed=100;
			speedSetting=100;
		}
		
		// Wide screens get a 50-pixel gauge showing any health above 0, at half scale. Screens 128
		// wide or less get 33 pixels, need health above 2, and use a third of the health.
		if(screenWidth>128){
			barWidth=50;
			lowThreshold=0;
			barDivisor=2;
		}else{
			barWidth=33;
			lowThreshold=2;
			barDivisor=3;
		}
		offsetX=0;
		areaWidth=screenWidth;
		playWidth=areaWidth-offsetX;
		// Heights of 300 and 320 both leave a 260-pixel play area. Every other height uses the
		// whole screen, with playHeight equal to screenHeight.
		if(screenHeight==300){
			topMargin=20;
			bottomY=280;
		}else if(screenHeight==320){
			topMargin=30;
			bottomY=290;
		}else{
			topMargin=0;
			bottomY=screenHeight;
		}
		playHeight=bottomY-topMargin;
	}

	/**
	 * The order matters. computeLayout reads menuFrameImage and arrowImage, so loadImages("start")
	 * must come first, and buildPages needs the charsPerLine and linesPerPage computed there. The
	 * first screen is the first intro image with a non-empty name, else stateStart.
	 */
	public void startGame(){
		openRecords();
		readRecord();
		loadImages("start");//从JAR包中读取图片
		loadSound();
		computeLayout();//需要在buildPages之前调用
		buildPages();
		if(!splashName.equals("")){
			setScreen(stateSplash);
		}else if(!logoName.equals("")){
			setScreen(stateLogo);
		}else if(!logo2Name.equals("")){
			setScreen(stateLogo2);
		}else{
			setScreen(stateStart);
		}
		// Starting the thread last means run's first repaint sees images, layout and help pages
		// already prepared.
		Thread thread =new Thread(this);//此句必须在最后一句
		thread.start();
	}

	/**
	 * Opens the store, creating it if absent. An empty store gets one record, so record ID 1
	 * exists for readRecord and saveRecord. Errors are only printed, which can leave recordStore
	 * null.
	 */
	public void openRecords(){
	  try{
		   recordStore=RecordStore.openRecordStore(appName, true);
		   if(recordStore.getNumRecords()==0){//没有记录,创建新的记录
		   	addRecord();
		   }
		   else{ //Get the 1st record
				readRecord();
			}
	  } catch(Exception error){
	   error.printStackTrace();
	  }
	 }
	 
	/**
	 * Writes the current one-byte recordByte as a new record. On first launch this is 0, leaving
	 * only the first level available.
	 */
	public void addRecord(){
		try{
			recordStore.addRecord(recordByte,0,1);	
		} catch(Exception error){
			error.printStackTrace();	
		}
	}

	/**
	 * The stored byte is sign-extended into unlockedLevel, so values 0 to 5 come back unchanged.
	 */
	public void readRecord(){
		try{
			recordByte=this.recordStore.getRecord(1);
			unlockedLevel=recordByte[0];
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
	/**
	 * Overwrites record 1 with unlockedLevel narrowed to a byte; levels 0 to 5 fit without loss.
	 */
	public void saveRecord(){
		try{
			recordByte[0]=(byte)unlockedLevel;
			this.recordStore.setRecord(1,recordByte,0,1);
		}catch(Exception error){
	  	error.printStackTrace();
	 	}
	}

	//付费成功后取消试用版限制
	public void enableGame(){
		trialMode=false;
	}

	/**
	 * Creates two big Fleet objects (indexes 0 and 1), three small ones (0 to 2) and one Missile,
	 * all given this canvas. initRound, resetGame and drawGauge dereference these arrays, so this
	 * must run first; keyPressed calls it when leaving the start screen.
	 */
	public void createShips(){
		for(int i=0;i<2;i++){
			bigShips[i]=new Fleet(this,'B',i);
		}
		for(int i=0;i<3;i++){
			smallShips[i]=new Fleet(this,'S',i);
		}
		missile=new Missile(this);
	}

	/**
	 * Help resets to page 0 with every page scrolled to its top. Game marks play as started and
	 * places the ships for the current level. The in-game menu's continue option assigns
	 * screenState directly so the running round is not reinitialised.
	 */
	public void setScreen(int newState){
		screenState=newState;
		if(screenState==stateHelp){
			pageIndex=0;
			for(int i=0;i<pageCount;i++){
				pageScroll[i][1]=0;//当前页的第一行设置
			}
		}else if(screenState==stateGame){
			playing=true;
			initRound();
		}
	}

	/**
	 * Linear search from startIndex to the end of the 200-byte buffer, returning -1 when absent.
	 * Bytes are signed, so only characters 0 to 127 can ever match.
	 */
	public int indexOfChar(char targetChar,int startIndex){
		for(int i=startIndex;i<recordBuffer.length;i++){
			if(recordBuffer[i]==targetChar){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Reads decimal digits between startIndex and endIndex inclusive, weighting each by its
	 * distance from the end. For example, "-305" at 0..3 gives 3*100+0*10+5 = 305, then -305.
	 * Bytes other than digits are not checked and add their offset from '0' anyway.
	 */
	public int parseNumber(int startIndex,int endIndex){
		int returnValue=0;
		if(recordBuffer[startIndex]=='-'){
			for(int i=startIndex+1;i<=endIndex;i++){
				returnValue=returnValue+scaleDigit((recordBuffer[i]-48),endIndex-i);
			}
			returnValue=(0-returnValue);
		}else{
			for(int j=startIndex;j<=endIndex;j++){
				returnValue=returnValue+scaleDigit((recordBuffer[j]-48),endIndex-j);
			}
		}
		return returnValue;
	}
	
	/**
	 * Computes digit times ten to the power scale by repeated multiplication; scale 0 returns the
	 * digit unchanged.
	 */
	public int scaleDigit(int digit,int scale){
		int result=digit;
		for(int i=0;i<scale;i++){
			result=result*10;
		}
		return result;
	}
	
	/**
	 * Consumes dataIn up to and including the first '#', then discards the next two bytes.
	 * Exceptions, including those from a null stream, are printed and swallowed.
	 */
	public void skipToHash(){
		try{
			while(true){
			  if(((char)dataIn.read())=='#'){
			  	break;
			  }
		  }
		  dataIn.read();
		  dataIn.read();
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
	/**
	 * Clears recordBuffer, then copies bytes until '$' or '\r'. A '$' is kept and counted. A '\r'
	 * is dropped and the byte after it is consumed. For "12,34\r\n" the buffer holds "12,34" and
	 * recordLength is 5.
	 */
	public void readLine(){
		try{
			recordPos=0;
			//clean recordBuffer
			for(int i=0;i<recordBuffer.length;i++){
				recordBuffer[i]=(byte)0;
			}
			while(true){
				int newChar=dataIn.read();
				if(((char)newChar)=='$'){
					recordBuffer[recordPos]=(byte)newChar;
					recordPos++;
					break;
				}else if(((char)newChar!='\r')){
					recordBuffer[recordPos]=(byte)newChar;
					recordPos++;
				}else{//跳过\r之后的\n
					dataIn.read();
					break;
				}
			}
			recordLength=recordPos;
		}catch(Exception error){
			error.printStackTrace();
		}
	}

	/**
	 * Places only the ships listed for the current level; ships not listed are left as they were
	 * by this method. It then resets per-round state: tilt, frame count, end countdown, held keys
	 * and the hit, shot and sink counters shown on the end screen.
	 */
	public void initRound(){
		int [][]layout=shipLayouts[level];
		for(int i=0;i<layout.length;i++){
			if(layout[i][0]==0){//--big ship group is 0
				int posX=bigShipLayout[layout[i][1]][0];
				int posY=bigShipLayout[layout[i][1]][1];
				int color=bigShipLayout[layout[i][1]][2];
				bigShips[layout[i][1]].place(posX,posY,color);
			}else if(layout[i][0]==1){//--small ship group is 1
				int posX=smallShipLayout[layout[i][1]][0];
				int posY=smallShipLayout[layout[i][1]][1];
				int color=smallShipLayout[layout[i][1]][2];
				smallShips[layout[i][1]].place(posX,posY,color);
			}
		}
		playerShip=bigShips[0];
		tilt=0;
		frameCount=0;
		fireHeld=false;
		roundOver=false;
		elapsed=0;
		rightHeld=false;leftHeld=false;
		hitPercent=0;
		shipsHit=0;//对方舰只击中计数器
		shotsFired=0;//发射炮弹计数器
		sunkCount=0;//对方舰只击沉计数器
	}

	/**
	 * Clears every ship and the missile and marks no game in progress. paint calls it when a round
	 * ends, and the difficulty screen calls it before starting a new game over one already played.
	 */
	public void resetGame(){
		playing=false;
		for(int i=0;i<2;i++){
			bigShips[i].clear();
		}
		for(int i=0;i<3;i++){
			smallShips[i].clear();
		}
		missile.reset();
		restartCount=0;
		resetTick=0;
		System.gc();
	}

	/**
	 * Unlike images, the sound is loaded by a relative name, so getResourceAsStream resolves it
	 * against this class's package, not resourcePrefix. On failure shootPlayer stays null.
	 */
	public void loadSound(){
		try{
			shootSoundStream=this.getClass().getResourceAsStream("shoot.wav");
			shootPlayer=Manager.createPlayer(shootSoundStream,"audio/x-wav");
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
	/**
	 * Closing the player releases its resources. Both fields are nulled so later calls do not
	 * reuse them.
	 */
	public void releaseSound(){
		if(shootPlayer!=null){
			shootPlayer.close();
		}
		shootPlayer=null;
		shootSoundStream=null;
	}

	/**
	 * Plays only while soundOn is set; a null player's exception is caught and printed.
	 */
	public void playSound(){
		try{
			if(soundOn){
				shootPlayer.start();
			}
		}catch(Exception error){
			error.printStackTrace();
		}
	}

	/**
	 * "start" loads the intro images, a start picture sized by width (only for one device model),
	 * and the frame and arrow images that computeLayout and the menus need. "play" loads
	 * everything the menus and rounds draw, choosing an 84-pixel sky for heights up to 204 and a
	 * 140-pixel one above. One try covers each group, so a single missing file skips the rest.
	 */
	public void loadImages(String whichScreen){
	  try{
			if(whichScreen.equals("start")){
				if(!this.splashName.equals("")){
					splashImage=Image.createImage(resourcePrefix+splashName+".png");
				}
				if(!this.logoName.equals("")){
					logoImage=Image.createImage(resourcePrefix+logoName+".png");
				}
				if(!this.logo2Name.equals("")){
					logo2Image=Image.createImage(resourcePrefix+logo2Name+".png");
				}
				if(deviceModel.equals("se_nokia60_moto")){
					if(screenWidth<176){
						startImage=Image.createImage(resourcePrefix+"start_small.png");
					}else if(screenWidth<210){
						startImage=Image.createImage(resourcePrefix+"start_middle.png");
					}else{
						startImage=Image.createImage(resourcePrefix+"start_big.png");
					}
				}else{
					startImage=Image.createImage(resourcePrefix+"start_small.png");
				}
				menuFrameImage=Image.createImage(resourcePrefix+"menuFrame.png");
				arrowImage=Image.createImage(resourcePrefix+"menuArrow.png");			
			}else if(whichScreen.equals("play")){
				if(menuStyle.equals("image")){
					menuImage=Image.createImage(resourcePrefix+"menu.png");
				}
				shellImage=Image.createImage(resourcePrefix+"shell.png");
				flagShellImage=Image.createImage(resourcePrefix+"flagAndShell.png");
				bloodFlagImage=Image.createImage(resourcePrefix+"bloodFlag.png");
				bigBaseImage=Image.createImage(resourcePrefix+"bigBase.png");
				smallBaseImage=Image.createImage(resourcePrefix+"smallBase.png");
				seaAImage=Image.createImage(resourcePrefix+"sea_a.png");
				seaBImage=Image.createImage(resourcePrefix+"sea_b.png");
				if(screenHeight<=204){
					skyImage=Image.createImage(resourcePrefix+"sky_84.png");//顶部天空高度
					skyHeight=84;
				}else{
					skyImage=Image.createImage(resourcePrefix+"sky_140.png");//顶部天空高度
					skyHeight=140;
				}
				bigShipImage=Image.createImage(resourcePrefix+"big_0.png");
				if(deviceModel.equals("se_nokia60_moto")){
					bigShipImage2=Image.createImage(resourcePrefix+"big_1.png");
				}
				bigBlastImage=Image.createImage(resourcePrefix+"bigBlast.png");//爆炸效果
				bigSinkImage=Image.createImage(resourcePrefix+"bigSink.png");//下沉效果
				smallShipImage=Image.createImage(resourcePrefix+"small_0.png");
				smallBlastImage=Image.createImage(resourcePrefix+"smallBlast.png");
				smallSinkImage=Image.createImage(resourcePrefix+"smallSink.png");
			}
	  }catch(Exception error){
	   error.printStackTrace();
	  }
	}
	
	/**
	 * "start" drops only the intro images. "play" drops the play images plus the arrow and frame
	 * loaded with "start", and is used only when exiting. The gc call asks the VM to reclaim the
	 * memory at once.
	 */
	public void unloadImages(String whichScreen){
		if(whichScreen.equals("start")){
			startImage=null;
			logo2Image=null;
			logoImage=null;
			splashImage=null;
		}else if(whichScreen.equals("play")){
			arrowImage=null;
			menuFrameImage=null;
			bloodFlagImage=null;
			flagShellImage=null;
			shellImage=null;
			menuImage=null;
			bigSinkImage=null;//下沉效果
			bigBlastImage=null;//爆炸效果
			bigBaseImage=null;
			smallSinkImage=null;
			smallBlastImage=null;
			smallBaseImage=null;
			skyImage=null;
			seaBImage=null;
			seaAImage=null;
			smallShipImage=null;
			bigShipImage2=null;
			bigShipImage=null;
		}
		System.gc();
	}

	/**
	 * Dispatches on screenState. Each branch handles only the keys meaningful for that screen, and
	 * some branches also change screenState. Any exception from a branch is printed and the key is
	 * ignored.
	 */
	public void keyPressed(int keyCode){
	  try{
		if(screenState==stateStart){
			// Any direction, soft, digit, star or hash key leaves the start screen. Start images
			// are unloaded before play images load to limit peak memory, and ships are created
			// before any round can begin.
			if(keyCode==keyFire||keyCode==keySoftLeft||keyCode==keySoftRight||
				keyCode==keyUp||keyCode==keyDown||keyCode==keyLeft||keyCode==keyRight||
				(keyCode>=key0&&keyCode<=key9)||keyCode==keyStar||keyCode==keyHash){
				unloadImages("start");//释放开始画面的图片，以空出空间加载其他图片
				loadImages("play");
				createShips();
				setScreen(stateMainMenu);//进入主菜单
			}
		}else if(screenState==stateMainMenu){
			// Left and right wrap around the list. With five items, left from 0 goes to 4 and
			// right from 4 goes to 0.
			if(keyCode==keyLeft||keyCode==key4){
				menuCursor--;
				if(menuCursor<0){
					menuCursor=(unlockedLevel==totalLevels-1? mainMenuIndexes.length-1:shortMenuIndexes.length-1);
				}
			}else if(keyCode==keyRight||keyCode==key6){
				menuCursor++;
				if(menuCursor==(unlockedLevel==totalLevels-1? mainMenuIndexes.length:shortMenuIndexes.length)){
					menuCursor=0;
				}
			}else if(keyCode==keyFire||keyCode==keySoftLeft||keyCode==key5){
				if(menuCursor==0){//开始游戏
					setScreen(stateLevel);
				}else if(menuCursor==1){//游戏帮助
					setScreen(stateHelp);
				}else if(menuCursor==2){//关于
					setScreen(stateAbout);
				}else if(menuCursor==3){//设置
					setScreen(stateSpeed);
				}else if(menuCursor==4){//退出游戏
					// Clearing running ends run's loop. The images, player and record store are
					// then released before the MIDlet is destroyed.
					running=false;
					unloadImages("play");
					this.releaseSound();
					recordStore.closeRecordStore();
					midlet.destroyApp(false);//结束MIDlet实例
					midlet.notifyDestroyed();//结束程序运行
				}
			}
		} else if(screenState==stateGameMenu){
			if(keyCode==keyLeft||keyCode==key4){
				submenuCursor--;
				if(submenuCursor<0){
					submenuCursor=(unlockedLevel==totalLevels-1?submenuIndexes.length-1:shortSubmenuIndexes.length-1);
				}
			}else if(keyCode==keyRight||keyCode==key6){
				submenuCursor++;
				if(submenuCursor==(unlockedLevel==totalLevels-1?submenuIndexes.length:shortSubmenuIndexes.length)){
					submenuCursor=0;
				}
			}else if(keyCode==keyFire||keyCode==keySoftLeft||keyCode==key5){
				if(submenuCursor==0){
					// Assigning screenState directly instead of calling setScreen skips initRound,
					// so the paused round resumes with its ships and counters intact.
					screenState=stateGame;//继续上次开始的游戏
				}else if(submenuCursor==1){
					setScreen(stateHelp);
				}else if(submenuCursor==2){
					setScreen(stateLevel);
				}else if(submenuCursor==3){
					setScreen(stateAbout);
				}else if(submenuCursor==4){
					setScreen(stateSpeed);
				}else if(submenuCursor==5){
					running=false;
					unloadImages("play");
					this.releaseSound();
					recordStore.closeRecordStore();
					midlet.destroyApp(false);
					midlet.notifyDestroyed();
				}
			}
		}else if(screenState==stateHelp){
			if(keyCode==keyFire||keyCode==keySoftLeft||keyCode==keySoftRight||keyCode==key5){
				setScreen(playing?stateGameMenu:stateMainMenu);//游戏中进入时返回游戏中菜单
			}else if(keyCode==keyLeft||keyCode==key4){
				// Pages wrap both ways. repaint is requested right away, though run also repaints
				// every interval.
				pageIndex--;
				if(pageIndex<0){
					pageIndex=pageCount-1;
				}
				repaint();
			}else if(keyCode==keyRight||keyCode==key6){
				pageIndex++;
				if(pageIndex==pageCount){
					pageIndex=0;
				}
				repaint();
			}else if(keyCode==keyUp||keyCode==key2){
				// Scrolling stops at the top and when the last line is visible. With 12 lines and
				// 8 per page, the first visible line ranges from 0 to 4.
				if(pageScroll[pageIndex][1]>0){
					pageScroll[pageIndex][1]--;
				}
				repaint();
			}else if(keyCode==keyDown||keyCode==key8){
				if(pageScroll[pageIndex][1]+linesPerPage<pageScroll[pageIndex][0]){
					pageScroll[pageIndex][1]++;
				}
				repaint();
			}
		}else if(screenState==stateAbout){
			if(keyCode==keyFire||keyCode==keySoftLeft||keyCode==keySoftRight||keyCode==key5){
				setScreen(playing?stateGameMenu:stateMainMenu);
			}
		}else if(screenState==stateSpeed){
			if(keyCode==keySoftLeft||keyCode==keyFire||keyCode==key5){
				// Only confirm copies the slider value into gameSpeed; the right soft key leaves
				// gameSpeed unchanged. The slider moves in steps of 20 between 20 and 200.
				gameSpeed=speedSetting;
				setScreen(playing?stateGameMenu:stateMainMenu);
			}else if(keyCode==keySoftRight){
				setScreen(playing?stateGameMenu:stateMainMenu);
			}else if(keyCode==keyLeft||keyCode==key4){
				if(speedSetting>20){
					speedSetting=speedSetting-20;
				}
			}else if(keyCode==keyRight||keyCode==key6){
				if(speedSetting<200){
					speedSetting=speedSetting+20;
				}
			}
		}else if(screenState==stateLevel){
			if(keyCode==keySoftLeft||keyCode==keyFire||keyCode==key5){
				level=levelCursor;
				setScreen(stateDifficulty);
			}else if(keyCode==keySoftRight){
				setScreen(playing?stateGameMenu:stateMainMenu);
			}else if(keyCode==keyUp||keyCode==key2){
				if(levelCursor>0){
					levelCursor--;
				}
			}else if(keyCode==keyDown||keyCode==key8){
				// The cursor cannot pass the highest unlocked level, capped at index 5 for the six
				// levels drawn.
				if(levelCursor<Math.min(unlockedLevel,5)){
					levelCursor++;
				}
			}
		}else if (screenState==stateDifficulty){
			if(keyCode==keySoftLeft||keyCode==keyFire||keyCode==key5){
				// A game already played is cleared first, so setScreen(stateGame) then places
				// ships on a clean state.
				if(playing){
					resetGame();
				}
				chosenDifficulty=difficultyCursor;//开始难度
				setScreen(stateGame);
			}else if(keyCode==keySoftRight){
				setScreen(stateLevel);
			}else if(keyCode==keyUp||keyCode==key2){
				if(difficultyCursor>0){
					difficultyCursor--;
				}
			}else if(keyCode==keyDown||keyCode==key8){
				// Difficulty has two values, 0 and 1, matching the two rows paint draws.
				if(difficultyCursor<1){
					difficultyCursor++;
				}
			}
		}else if(screenState==stateGame){
			if(keyCode==keyLeft||keyCode==key4){
				leftHeld=true;
			}else if(keyCode==keyRight||keyCode==key6){
				rightHeld=true;
			}else if(keyCode==key2){
				if (screenState==stateGame){
					playerShip.fire(0);
				}
			}else if(keyCode==key5){
				if(screenState==stateGame){
					playerShip.fire(1);
				}
			}else if(keyCode==key8){
				if(screenState==stateGame){
					playerShip.fire(2);
				}
			}else if(keyCode==keyUp||keyCode==key7){
				// Tilting the view is enabled only on screens at most 128 pixels high, and
				// keyReleased applies the same test.
				if(screenHeight<=128){
					upHeld=true;
				}
			}else if(keyCode==keyDown||keyCode==key9){
				if(screenHeight<=128){
					downHeld=true;
				}
			}else if(keyCode==keyStar){
				// Star toggles sound and hash toggles the HUD; the right soft key pauses into the
				// in-game menu.
				soundOn=!soundOn;
			}else if(keyCode==keyHash){
				showHud=!showHud;
			}else if(keyCode==keySoftRight){
				setScreen(stateGameMenu);
			}
		}else if(screenState==stateEnd){
			if(keyCode==keyFire||keyCode==keySoftLeft||keyCode==keySoftRight||keyCode==key5){
				setScreen(stateLevel);
			}
		}
	  } catch(Exception error){
		System.out.println("keyPressed error!");
		error.printStackTrace();
		}
	}

	/**
	 * Clears the held flags set by keyPressed, so updateTilt acts only while a key is down.
	 */
	public void keyReleased(int keyCode){
		if(screenState==stateGame){
			if(keyCode==keyLeft||keyCode==key4){
				leftHeld=false;
			}else if(keyCode==keyRight||keyCode==key6){
				rightHeld=false;
			}else if(keyCode==keyUp||keyCode==key7){
				if(screenHeight<=128){
					upHeld=false;
				}
			}else if(keyCode==keyDown||keyCode==key9){
				if(screenHeight<=128){
					downHeld=false;
				}
			}
		}
	}

	/**
	 * Left takes priority over right, right over up, and up over down, so only one action runs per
	 * frame. tilt stays within 0 to maxTilt.
	 */
	public void updateTilt(){
		if(leftHeld){
			playerShip.move('L');
		}else if(rightHeld){
			playerShip.move('R');
		}else if(upHeld){
			if(tilt<maxTilt){
				tilt++;
			}else{
				tilt=maxTilt;
			}
		}else if(downHeld){
			if(tilt>0){
				tilt--;
			}else{
				tilt=0;
			}
		}
	}

	/**
	 * Every call clears the whole screen to black before drawing the current state. Exceptions are
	 * printed, and the next repaint tries again.
	 */
	public void paint(Graphics g){
	  try{
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor(0x000000);
		g.fillRect(0,0,screenWidth,screenHeight);
		g.setFont(font);
		g.setColor(textColor);
		if(screenState==stateSplash){
			g.setColor(0xffffff);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.drawImage(splashImage,screenWidth/2-splashImage.getWidth()/2,screenHeight/2-splashImage.getHeight()/2,Graphics.TOP|Graphics.LEFT);
		}else if(screenState==stateLogo){
			g.setColor(0xffffff);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.drawImage(logoImage,screenWidth/2-logoImage.getWidth()/2,screenHeight/2-logoImage.getHeight()/2,Graphics.TOP|Graphics.LEFT);
		}else if(screenState==stateLogo2){
			g.setColor(0xffffff);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.drawImage(logo2Image,screenWidth/2-logo2Image.getWidth()/2,screenHeight/2-logo2Image.getHeight()/2,Graphics.TOP|Graphics.LEFT);
		}else if(screenState==stateStart){
			g.drawImage(startImage,screenWidth/2-startImage.getWidth()/2,screenHeight/2-startImage.getHeight()/2,Graphics.TOP|Graphics.LEFT);
			g.drawString("按任意键开始",screenWidth/2-3*charWidth,bottomY-2*lineHeight,Graphics.TOP|Graphics.LEFT);
		}else if(screenState==stateMainMenu){//main menu
			// Skipped once running is cleared, so the exit path's released images are not drawn.
			if(running){
				drawMenu(g,(unlockedLevel==totalLevels-1?mainMenuIndexes:shortMenuIndexes),lineHeight+3,menuCursor);
			}
		}else if(screenState==stateGameMenu){//submenu
			if(running){
				drawMenu(g,(unlockedLevel==totalLevels-1?submenuIndexes:shortSubmenuIndexes),lineHeight+3,submenuCursor);
			}
		}else if(screenState==stateHelp){
			drawHelp(g);
		}else if(screenState==stateAbout){
			drawCredits(g);
		}else if(screenState==stateSpeed){
			drawSpeedScreen(g);
		}else if(screenState==stateLevel){
			drawBackground(g,2);
			// Unlocked levels are drawn in white and locked ones in magenta. Rows are centred on
			// the screen with i-3 as the offset, so six rows fall three above and three below the
			// middle.
			for(int i=0;i<6;i++){
				if(i<=unlockedLevel){
					g.setColor(0xffffff);
				}else{
					g.setColor(0xff00ff);
				}
				g.drawString("第 "+(i+1)+" 局",playWidth/2-2*charWidth,screenHeight/2+(i-3)*(lineHeight+2),Graphics.TOP|Graphics.LEFT);
			}
			g.drawImage(arrowImage,playWidth/2-2*charWidth-10,topMargin+playHeight/2+(levelCursor-3)*(lineHeight+2)+4,Graphics.TOP|Graphics.LEFT);
		}else if(screenState==stateDifficulty){
			drawBackground(g,2);
			g.setColor(0xffffff);
			g.drawString("难度等级：",screenWidth/2-2*charWidth,screenHeight/2-30,Graphics.TOP|Graphics.LEFT);
			g.drawString("低",screenWidth/2-charWidth,screenHeight/2-10,Graphics.TOP|Graphics.LEFT);
			g.drawString("高",screenWidth/2-charWidth,screenHeight/2+10,Graphics.TOP|Graphics.LEFT);
			g.drawImage(arrowImage,playWidth/2-2*charWidth,screenHeight/2-10+4+difficultyCursor*20,Graphics.TOP|Graphics.LEFT);
		}else if (screenState==stateGame){
			// When the countdown completes, the accuracy is computed as a whole percentage. For
			// example, 3 hits from 8 shots gives 300/8 = 37. Zero shots gives 0 to avoid dividing
			// by zero.
			if(elapsed==roundLength){
				if(shotsFired==0){
					hitPercent=0;
				}else{
					hitPercent=shipsHit*100/shotsFired;
				}
				// The ships are cleared before the statistics screen. screenState is set directly
				// because stateEnd needs no setup.
				resetGame();
				screenState=stateEnd;
			}else{
				if(sunkCount==sinkTargets[level]||roundOver){
					elapsed++;
				}
				// Offsets are taken before updateTilt, so a tilt change shows on the next frame.
				scrollOffsetX=frameCount*scrollStepX;
				scrollOffsetY=tilt*scrollStepY;
				updateTilt();
				// Every sprite is updated before sorting, so the draw order uses this frame's
				// screenY values.
				for(int i=0;i<spriteCount;i++){
					sprites[i].update();
				}
				sortSprites();//排序
				//画海面与天空
				if(frameCount>=0&&frameCount<25){
					g.drawImage(seaAImage,screenWidth-100+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(seaBImage,screenWidth-200+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(seaAImage,screenWidth-300+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(seaBImage,screenWidth-400+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-100+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-200+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-300+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-400+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
				}else if(frameCount>=25&&frameCount<50){
					g.drawImage(seaBImage,screenWidth-200+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(seaAImage,screenWidth-300+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(seaBImage,screenWidth-400+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(seaAImage,screenWidth-500+scrollOffsetX,bottomY-120+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-200+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-300+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-400+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
					g.drawImage(skyImage,screenWidth-500+scrollOffsetX,bottomY-120-skyHeight+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
				}
				for(int i=drawCount-1;i>=0;i--){
					sprites[drawOrder[i]].draw(g);//按排序结果绘制精灵
				}
				// On screens taller than 260 pixels, the margins are painted black so sprites and
				// scenery do not show outside the play area.
				if(screenHeight>260){//涂黑显示区域之外的部分
					g.setColor(0x000000);
					g.fillRect(0,0,playWidth,topMargin);
					g.fillRect(0,bottomY,playWidth,screenHeight-bottomY);
				}
				if(showHud){
					// Two 22x17 regions of flagShellImage are drawn, one at each top corner. The
					// left gauge shows the player ship.
					drawImagePart(g,flagShellImage,0,0,22,17,3,topMargin+3,'A');
					drawImagePart(g,flagShellImage,27,0,22,17,screenWidth-25,topMargin+3,'A');
					drawGauge(g,'L',25,topMargin+11,1);
					// Level 0 shows one enemy bar, levels 1 and 2 show two, and later levels show
					// three. The y offset changes with the bar count.
					if(level==0){
						drawGauge(g,'R',screenWidth-26,topMargin+11,1);
					}else if(level<=2){
						drawGauge(g,'R',screenWidth-26,topMargin+7,2);
					}else{
						drawGauge(g,'R',screenWidth-26,topMargin+8,3);
					}
					//画炮弹剩余数
					for(int i=0;i<playerShip.shellCount;i++){
						drawImagePart(g,flagShellImage,22,0,5,5,30+i*7,4+topMargin,'A');
					}
				}
				// frameCount cycles through 0 to 49. At each wrap, every sprite's drift is called
				// once.
				frameCount++;
				if(frameCount==50){
					frameCount=0;
					for(int i=0;i<spriteCount;i++){
						sprites[i].drift();
					}
				}
			}
		}else if(screenState==stateEnd){
			g.drawString("击沉敌船： "+sunkCount+" 艘",playWidth/2-4*charWidth,screenHeight/2-30,Graphics.TOP|Graphics.LEFT);
			g.drawString("发射炮弹： "+shotsFired+" 发",playWidth/2-4*charWidth,screenHeight/2-10,Graphics.TOP|Graphics.LEFT);
			g.drawString("击中敌船： "+shipsHit+" 发",playWidth/2-4*charWidth,screenHeight/2+10,Graphics.TOP|Graphics.LEFT);
			g.drawString("击中比例： "+hitPercent+" %",playWidth/2-4*charWidth,screenHeight/2+30,Graphics.TOP|Graphics.LEFT);
		}
	  }catch(Exception error){
		error.printStackTrace();
	  }
	}

	/**
	 * The letter selects a Sprite transform: A none, B mirror, C mirror-rot180, D rot180, E
	 * rot270, F mirror-rot90, G rot90, H mirror-rot270. Any other letter draws nothing. x, y,
	 * width and height select the source region, and x0, y0 is the destination's top-left corner.
	 */
	public void drawImagePart(Graphics gc,Image img,int x,int y,int width,int height,int x0,int y0,char direction){
		try{
			if(direction=='A'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_NONE,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if(direction =='B'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_MIRROR,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if(direction=='C'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_MIRROR_ROT180,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if(direction=='D'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_ROT180,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if (direction=='E'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_ROT270,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if(direction=='F'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_MIRROR_ROT90,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if(direction=='G'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_ROT90,x0,y0,Graphics.TOP|Graphics.LEFT);
			}else if(direction=='H'){
				gc.drawRegion(img,x,y,width,height,Sprite.TRANS_MIRROR_ROT270,x0,y0,Graphics.TOP|Graphics.LEFT);
			}
		}catch(Exception error){
			System.out.println("drawImageArea error! x0:"+x0+" y0:"+y0+" x:"+x+" y:"+y+" w:"+width+" h:"+height);
			error.printStackTrace();
		}
	}

	/**
	 * 'L' draws a bar that grows right from x and reflects playerShip. 'R' draws bars that grow
	 * left from x and reflect smallShips. The filled width is health/barDivisor, so health 40 on a
	 * wide screen fills 20 pixels. Health at or below lowThreshold leaves only the red background.
	 */
	public void drawGauge(Graphics gc,char position,int x,int y,int frames){
		if(position=='L'){
			gc.setColor(0xffffff);
			gc.drawLine(x,y,x+barWidth,y);
			gc.drawLine(x,y+8,x+barWidth,y+8);
			gc.drawLine(x+barWidth,y,x+barWidth,y+8);
			gc.setColor(0xff,0x0,0x0);//red
			gc.fillRect(x,y+1,barWidth,7);
			if(playerShip.health>lowThreshold){
				gc.setColor(0xff,0xc8,0x0);//yellow
				gc.drawLine(x,y+1,x+playerShip.health/barDivisor-1,y+1);
				gc.drawLine(x,y+7,x+playerShip.health/barDivisor-1,y+7);
				gc.setColor(0xff,0xff,0x00);//light yellow
				gc.fillRect(x,y+2,playerShip.health/barDivisor,5);
			}
		}else if(position=='R'){
			// Red box heights for one, two and three bars. frames must be 1 to 3, otherwise the
			// index throws and paint's handler catches it.
			int []frameHeight={7,11,10};
			gc.setColor(0xffffff);
			gc.drawLine(x-barWidth,y,x,y);
			gc.drawLine(x-barWidth,y+frameHeight[frames-1]+1,x,y+frameHeight[frames-1]+1);
			gc.drawLine(x-barWidth,y,x-barWidth,y+frameHeight[frames-1]+1);
			gc.setColor(0xff,0x0,0x0);//red
			gc.fillRect(x-barWidth+1,y+1,barWidth,frameHeight[frames-1]);
			if(frames==1){
				// A single bar reflects smallShips[1] only.
				if(smallShips[1].health>lowThreshold){
					gc.setColor(0xff,0xc8,0x0);//yellow
					gc.drawLine(x-smallShips[1].health/barDivisor+1,y+1,x,y+1);
					gc.drawLine(x-smallShips[1].health/barDivisor+1,y+7,x,y+7);
					gc.setColor(0xff,0xff,0x0);//light yellow
					gc.fillRect(x-smallShips[1].health/barDivisor+1,y+2,smallShips[1].health/barDivisor,5);
				}
			}else if(frames==2){
				// Two bars are 5 pixels apart starting at y+2; three bars are 3 pixels apart, each
				// only 2 pixels thick.
				for(int i=0;i<2;i++){
					if(smallShips[i].health>lowThreshold){
						gc.setColor(0xff,0xc8,0x0);//yellow
						gc.drawLine(x-smallShips[i].health/barDivisor+1,y+2+i*5,x,y+2+i*5);
						gc.drawLine(x-smallShips[i].health/barDivisor+1,y+5+i*5,x,y+5+i*5);
						gc.setColor(0xff,0xff,0x0);//light yellow
						gc.fillRect(x-smallShips[i].health/barDivisor+1,y+3+i*5,smallShips[i].health/barDivisor,2);
					}
				}
			}else if(frames==3){
				for(int i=0;i<3;i++){
					if(smallShips[i].health>lowThreshold){
						gc.setColor(0xff,0xff,0x0);//light yellow
						gc.fillRect(x-smallShips[i].health/barDivisor+1,y+2+i*3,smallShips[i].health/barDivisor,2);
					}
				}
			}
		}
	}

	//填充背景色，并按方式2（上下两条）或方式4（四条）铺菜单框图片
	public void drawBackground(Graphics gc,int direction){
		// Fills the play area with bgColor first, so the tiles sit on a solid background.
		gc.setColor(bgColor);
		gc.fillRect(0,topMargin,playWidth,playHeight);
		if(direction==2){
			// Mode 2 tiles the frame along the top and bottom edges. tileCount is rounded up so
			// the last tile reaches the right edge.
			for(int i=0;i<tileCount;i++){
				gc.drawImage(menuFrameImage,i*menuFrameImage.getWidth(),topMargin,Graphics.TOP|Graphics.LEFT); //顶部画图片
				gc.drawImage(menuFrameImage,i*menuFrameImage.getWidth(),bottomY-menuFrameImage.getHeight(),Graphics.TOP|Graphics.LEFT);
			}
		}else if(direction==4){
				// Mode 4 draws four rows at rowY. The second and fourth use 'C' (mirrored and
				// rotated 180), which flips the tile vertically.
				for(int i=0;i<tileCount;i++){
					drawImagePart(gc,menuFrameImage,0,0,tileWidth,tileHeight,i*tileWidth,rowY[0],'A');
					drawImagePart(gc,menuFrameImage,0,0,tileWidth,tileHeight,i*tileWidth,rowY[1],'C');
					drawImagePart(gc,menuFrameImage,0,0,tileWidth,tileHeight,i*tileWidth,rowY[2],'A');
					drawImagePart(gc,menuFrameImage,0,0,tileWidth,tileHeight,i*tileWidth,rowY[3],'C');
			}
		}
	}

	//文字式菜单只显示当前项，图片式菜单显示全部项与光标
	public void drawMenu(Graphics g,int[] menuIndexes,int spacing,int arrowPos){
		// spacing is the row pitch for the image style; paint passes lineHeight+3.
		drawBackground(g,2);
		int len=menuIndexes.length;
		if(menuStyle.equals("word")){
			g.setColor(textColor);
			// The word style shows only the selected label, with arrows on both sides.
			drawCenteredLabel(g,menuItems[menuIndexes[arrowPos]]);
		}else if(menuStyle.equals("image")){
			for(int i=0;i<len;i++){
				// Each item is a strip of menu.png selected by its menu index times
				// menuImageHeight. Rows are centred vertically by offsetting i by len/2, and the
				// arrow follows arrowPos the same way.
				drawImagePart(g,menuImage,0,menuIndexes[i]*menuImageHeight,menuImageWidth,menuImageHeight,playWidth/2-menuImageWidth/2,topMargin+playHeight/2+(i-len/2)*spacing,'A');
			}
			g.drawImage(arrowImage,playWidth/2-menuImageWidth/2-20,topMargin+playHeight/2+(arrowPos-len/2)*spacing+1,Graphics.TOP|Graphics.LEFT);
		}
	}

	//按字数居中逐字绘制菜单文字，两侧画箭头
	public void drawCenteredLabel(Graphics gc,String label){
		// Places the label two lines above the bottom frame row. Labels of 2, 4 or 5 characters
		// are supported; other lengths draw only the arrows.
		int labelY=rowY[3]-2*lineHeight;
		int stringWidth=label.length();
		if(stringWidth==2){//There are 2 letters
			// Two characters use the outer two of the four slots used for a four-character label,
			// so the arrows keep the same positions.
			gc.drawChar(label.charAt(0),playWidth/2-charWidth*2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(1),playWidth/2+charWidth,labelY,Graphics.TOP|Graphics.LEFT);
		}else if(stringWidth==4){//There are 4 letters
			gc.drawChar(label.charAt(0),playWidth/2-charWidth*2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(1),playWidth/2-charWidth,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(2),playWidth/2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(3),playWidth/2+charWidth,labelY,Graphics.TOP|Graphics.LEFT);
		}else if(stringWidth==5){//There are 5 letters
			gc.drawChar(label.charAt(0),playWidth/2-charWidth*2-charWidth/2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(1),playWidth/2-charWidth-charWidth/2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(2),playWidth/2-charWidth/2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(3),playWidth/2+charWidth/2,labelY,Graphics.TOP|Graphics.LEFT);
			gc.drawChar(label.charAt(4),playWidth/2+charWidth+charWidth/2,labelY,Graphics.TOP|Graphics.LEFT);
		}
		// The right arrow is drawn as stored and the left one mirrored with 'B'. Both sit 10
		// pixels outside a four-character span and are centred on the text line.
		gc.drawImage(arrowImage,playWidth/2+charWidth*2+10,labelY+lineHeight/2-arrowImage.getHeight()/2,Graphics.TOP|Graphics.LEFT);
		drawImagePart(gc,arrowImage,0,0,arrowWidth,arrowHeight,playWidth/2-charWidth*2-10-arrowWidth,labelY+lineHeight/2-arrowImage.getHeight()/2,'B');
	}

	public void drawCredits(Graphics g){
		drawBackground(g,2);
		g.setColor(textColor);
		for(int i=0;i<creditLines.length;i++){
			// Lines are stacked around the vertical centre. The 5*charWidth offset centres a line
			// about ten characters long.
			g.drawString(creditLines[i],screenWidth/2-5*charWidth,screenHeight/2+(i-creditLines.length/2)*(lineHeight+3),Graphics.TOP|Graphics.LEFT);
		}
	}

	public void drawSpeedScreen(Graphics g){
		drawBackground(g,2);
		g.setColor(textColor);
		// A 100-pixel track. The 10-pixel knob sits at (speedSetting-20)/2, from 0 at speed 20 to
		// 90 at 200, so it stays on the track. Shorter delays are faster, which is why "fast" is
		// on the left.
		g.drawLine(screenWidth/2-50,screenHeight/3,screenWidth/2+49,screenHeight/3);
		g.fillRect(screenWidth/2-50+(speedSetting-20)/2,screenHeight/3-5,10,10);
		g.drawString("游戏速度",screenWidth/2-2*charWidth,screenHeight/3+10,Graphics.TOP|Graphics.LEFT);
		if(screenWidth==128){
			g.drawString("快",screenWidth/2-40-14,screenHeight/3-20,Graphics.TOP|Graphics.LEFT);
			g.drawString("慢",screenWidth/2+40,screenHeight/3-20,Graphics.TOP|Graphics.LEFT);
		}else{
			g.drawString("快",screenWidth/2-56-14,screenHeight/3-8,Graphics.TOP|Graphics.LEFT);
			g.drawString("慢",screenWidth/2+56,screenHeight/3-8,Graphics.TOP|Graphics.LEFT);
		}
		drawSoftKeys(g,"确定","取消");
	}

	//页面标题、页码与左右翻页箭头
	public void drawPageHeader(Graphics gc,String headerText,int pageCount,int pageIndex){
		gc.setColor(textColor);
		// The title goes one pixel below the top frame row. The page number "n-total" and the
		// paging arrows appear only when there is more than one page.
		drawSpacedText(gc,headerText,screenWidth/2-2*charWidth,topMargin+tileHeight+1);
		if(pageCount>1){
			gc.drawString(""+(pageIndex+1)+"-"+pageCount,screenWidth/2+3*charWidth,topMargin+tileHeight+1,Graphics.TOP|Graphics.LEFT);
		}
		if(pageCount>1){
			drawImagePart(gc,arrowImage,0,0,arrowWidth,arrowHeight,1,topMargin+tileHeight+(lineHeight+2)/2-arrowHeight/2,'B');
			drawImagePart(gc,arrowImage,0,0,arrowWidth,arrowHeight,playWidth-1-arrowWidth,topMargin+tileHeight+(lineHeight+2)/2-arrowHeight/2,'A');
		}
	}

	public void drawSoftKeys(Graphics gc,String leftKey,String rightKey){
		gc.setColor(textColor);
		if(leftKey!=null){
			// Both labels sit just above the bottom frame row. The right label is right-aligned by
			// its length times charWidth. A null label is not drawn.
			gc.drawString(leftKey,5,rowY[3]-2-lineHeight,Graphics.TOP|Graphics.LEFT);
		}
		if(rightKey!=null){
			gc.drawString(rightKey,screenWidth-5-rightKey.length()*charWidth,rowY[3]-2-lineHeight,Graphics.TOP|Graphics.LEFT);
		}
	}

	//绘制一页中的文本行，行数超出一页时画出滚动条
	public void drawTextPage(Graphics gc,Vector pageLines,int startLine,int linesRendered,int totalLines,boolean hasHeader){
		// Draws lines from startLine up to, but not including, linesRendered; the caller clamps
		// that end to the vector size.
		for(int i=startLine;i<linesRendered;i++){
			drawSpacedText(gc,(String)pageLines.elementAt(i),textX,textTopY+(i-startLine)*(lineHeight+lineGap));
		}
		// A scroll bar appears only when the lines exceed one page. hasHeader reserves one line
		// and shortens the bar by lineHeight+4.
		if(pageLines.size()>(hasHeader? linesPerPage-1:linesPerPage)){
			// Arrows rotated with 'E' and 'G' mark the top and bottom of the bar. The rotation
			// swaps their sides, so arrowWidth serves as their height.
			drawImagePart(gc,arrowImage,0,0,arrowWidth,arrowHeight,playWidth-12,rowY[2]+tileHeight,'E');
			drawImagePart(gc,arrowImage,0,0,arrowWidth,arrowHeight,playWidth-12,rowY[3]-arrowWidth-(hasHeader? lineHeight+4:0),'G');
			gc.setColor(0xffffff);
			gc.fillRect(playWidth-9,barTop,6,barLength-(hasHeader? lineHeight+4:0));//白色底版
			gc.setColor(128,128,128);
			// The thumb's top and size are proportional to startLine/totalLines and the visible
			// count/totalLines. For example, an inner height of 60, 12 lines, 8 per page and
			// startLine 4 gives a thumb 20 pixels down and 40 pixels tall, all in integer
			// division.
			gc.fillRect(playWidth-8,barTopInner+(barInner-(hasHeader? lineHeight+4:0))*startLine/totalLines,4,(barInner-(hasHeader? lineHeight+4:0))*(hasHeader?linesPerPage-1:linesPerPage)/totalLines);//灰色进度
		}
	}

	public void drawHelp(Graphics gc){
		drawBackground(gc,4);
		drawPageHeader(gc,"游戏帮助 ",pageCount,pageIndex);
		// The last line shown is whichever comes first, the page end or startLine plus
		// linesPerPage. Help pages have no in-text header.
		drawTextPage(gc,pageLines[pageIndex],pageScroll[pageIndex][1],Math.min(pageLines[pageIndex].size(),pageScroll[pageIndex][1]+linesPerPage),pageScroll[pageIndex][0],false);
	}

	//逐字按charWidth间隔绘制字符串
	public void drawSpacedText(Graphics gc,String text,int x,int y){
		// Every character advances by charWidth whatever its real glyph width, keeping the fixed
		// columns that the character-count wrapping assumes.
		int stringWidth=text.length();
		for(int i=0;i<stringWidth;i++){
			gc.drawChar(text.charAt(i),x+i*charWidth,y,Graphics.TOP|Graphics.LEFT);
		}
	}

	public int drawWrappedText(Graphics gc,String text,int x,int y){
		// Splits the text into chunks of charsPerLine characters on successive rows and returns
		// the row count. For example, 25 characters at 10 per line give 2 full rows plus a
		// remainder, so 3. charsPerLine must be positive.
		int lineCount=0;
		lineCount=text.length()/charsPerLine;
		for(int i=0;i<lineCount;i++){
			String substring=text.substring(i*charsPerLine,(i+1)*charsPerLine);
			drawSpacedText(gc,substring,x,y+i*(lineHeight+lineGap));
		}
		if(text.length()%charsPerLine!=0){
			String substring=text.substring(lineCount*charsPerLine,text.length());
			drawSpacedText(gc,substring,x,y+lineCount*(lineHeight+lineGap));
			lineCount++;
		}
		return lineCount;
	}
	
	public void computeLayout(){
		// Depends on the images loaded by loadImages("start"); if they are missing, the resulting
		// exception propagates to the caller.
		tileWidth=menuFrameImage.getWidth();
		tileHeight=menuFrameImage.getHeight();
		arrowWidth=(arrowImage.getWidth());
		arrowHeight=(arrowImage.getHeight());
		// Rounds up. For example, playWidth 176 with 16-pixel tiles gives 11 tiles, and 170 gives
		// 10+1 = 11.
		if(playWidth%menuFrameImage.getWidth()==0){
			tileCount=playWidth/tileWidth;
		}else{
			tileCount=playWidth/tileWidth+1;
		}
		rowY[0]=topMargin;//第1行菜单框
		// Row 1 sits one title line below row 0. Row 2 follows row 1 directly, and row 3 sits at
		// the bottom of the play area.
		rowY[1]=topMargin+tileHeight+lineHeight+2;//第2行菜单框
		rowY[2]=topMargin+(tileHeight)*2+lineHeight+2;//第3行菜单框
		rowY[3]=bottomY-(tileHeight);//最后一行菜单框
		textX=4;//左边空4个像素
		textTopY=rowY[2]+tileHeight+4;//文本顶部的Y坐标位置
		textAreaWidth=playWidth-8;
		innerWidth=playWidth-16;//有滚动条时的文本宽度
		listHeight=rowY[3]-4-textTopY;//文本显示区域的高度
		// Example: playWidth 176 and charWidth 12 give 168/12 = 14 characters per line, or 160/12
		// = 13 when a scroll bar is present.
		charsPerLine=textAreaWidth/charWidth;//每行字符数
		charsPerLineNarrow=innerWidth/charWidth;//有滚动条时每行字符数
		linesPerPage=listHeight/(lineHeight+lineGap);//每页可显示的行数
		// The bar spans from below the top arrow to above the bottom arrow, using arrowWidth as
		// the height of the rotated arrows.
		barLength=rowY[3]-arrowWidth-2-(rowY[2]+tileHeight+arrowWidth);
		barInner=barLength-2;//中间进度的高度
		barTop=rowY[2]+tileHeight+arrowWidth;//滚动条从上箭头下方开始
		barTopInner=barTop+1;
	}

	public void buildPages(){
		// Pages are first wrapped at full width. A page that then exceeds linesPerPage is
		// rewrapped at the narrower width to leave room for the scroll bar. An empty paragraph
		// adds no line.
		pageCount=pageTexts.length;
		pageLines=new Vector[pageCount];
		pageScroll=new int[pageCount][2];//每页的行数和滚动起始行号
		for(int i=0;i<pageCount;i++){
			pageLines[i]=new Vector();//构造Vector对象,用于存储文本行
			for(int j=0;j<pageTexts[i].length;j++){//遍历页面的每个字符串
				int len=pageTexts[i][j].length()/charsPerLine;
				for(int k=0;k<len;k++){//逐行取得当前的行字符串
					pageLines[i].addElement(pageTexts[i][j].substring( k* charsPerLine,(k+1)*charsPerLine));
				}
				if(pageTexts[i][j].length()%charsPerLine!=0){
					pageLines[i].addElement(pageTexts[i][j].substring(len* charsPerLine, pageTexts[i][j].length()));
				}
			}
			if(pageLines[i].size()>linesPerPage){
				pageLines[i].removeAllElements();//超过一页时需要留出滚动条，按较窄的宽度重新换行
				for(int j=0;j<pageTexts[i].length;j++){
					int len=pageTexts[i][j].length()/charsPerLineNarrow;
					for(int k=0;k<len;k++){
						pageLines[i].addElement(pageTexts[i][j].substring( k* charsPerLineNarrow,(k+1)*charsPerLineNarrow));
					}
					if(pageTexts[i][j].length()%charsPerLineNarrow!=0){
						pageLines[i].addElement(pageTexts[i][j].substring(len* charsPerLineNarrow, pageTexts[i][j].length()));
					}
				}
			}
			// The total is stored after any rewrap, so scroll limits and the thumb size match the
			// lines actually drawn.
			pageScroll[i][0]=pageLines[i].size();//总行数
		}
	}

	/**
	 * Builds drawOrder as an insertion sort. Each active sprite finds its slot by screenY, and the
	 * later entries shift right by one. A sprite with a screenY equal to an existing one goes
	 * after it, so ties keep index order. Inactive sprites are left out.
	 */
	public void sortSprites(){
		//按screenY对活动精灵排序，得到绘制顺序
		drawCount=0;
		for(int i=0;i<drawOrder.length;i++){
			drawOrder[i]=-1;//初始值为-1
		}
		for(int i=0;i<spriteCount;i++){
			if(sprites[i].isActive()){
				int drawIndex=findInsertIndex(sprites[i].screenY);
				for(int j=drawCount-1;j>=drawIndex;j--){
					drawOrder[j+1]=drawOrder[j];
				}
				drawOrder[drawIndex]=i;
				drawCount++;
			}
		}
	}

	/**
	 * Returns the first slot that is empty or holds a larger screenY. While inserting sprite i,
	 * drawCount is at most i, so slot drawCount is still -1 and below spriteCount, and the search
	 * always finds a slot.
	 */
	public int findInsertIndex(int drawingDepth){
		int index=0;
		for(int i=0;i<spriteCount;i++){
			if(drawOrder[i]==-1||sprites[drawOrder[i]].screenY > drawingDepth){
				index=i;
				break;
			}
		}
		return index;
	}

	public void run(){
		// serviceRepaints waits for paint to finish, so each iteration runs exactly one game
		// frame. While hidden, nothing is painted and the round pauses.
		while(running){
			if(visible){
				repaint();
				serviceRepaints();
				// An intro screen stays up for two seconds when it has an image, then moves to the
				// next screen that has an image name, ending at stateStart.
				if(screenState==stateSplash){
					if(!splashName.equals("")){
						sleepFor(2000);
					}
					if(!logoName.equals("")){
						setScreen(stateLogo);
					}else if(!logo2Name.equals("")){
						setScreen(stateLogo2);
					}else{
						setScreen(stateStart);
					}
				}else if(screenState==stateLogo){
					if(!logoName.equals("")){
						sleepFor(2000);
					}
					if(!logo2Name.equals("")){
						setScreen(stateLogo2);
					}else{
						setScreen(stateStart);
					}
				}else if(screenState==stateLogo2){
					if(!logo2Name.equals("")){
						sleepFor(2000);
					}
					setScreen(stateStart);
				}
			}
			// This sleep runs on every iteration, including hidden ones, so it also limits how
			// fast the loop polls while paused.
			sleepFor(gameSpeed);
		}
	}
	
	/**
	 * Any interruption is printed, and the caller carries on without sleeping the rest of the
	 * interval.
	 */
	public void sleepFor(int milliseconds){
		try{
			Thread.sleep(milliseconds);
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	
	/**
	 * Cleared when the canvas leaves the screen, so run stops painting and advancing the round
	 * until showNotify sets it again.
	 */
	protected void hideNotify(){
		visible=false;
	}

	protected void showNotify(){
		visible=true;
	}
}
