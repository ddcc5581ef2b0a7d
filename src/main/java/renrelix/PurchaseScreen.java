/*
 * Extends the game canvas with purchase and send-to-friend screens. It takes over keys and
 * painting for four extra states and passes every other state to the superclass. Entering a state
 * through setState prepares it: the send state puts an SmsSendCanvas on the display, the buy-help
 * state rebuilds the paged help text, and a failed result wraps the failure message into lines.
 * Confirming on the help screen runs purchase on a new thread, which records the outcome through
 * onPurchaseDone before switching to the result state. Help pages and the result text are wrapped
 * the same way, and each keeps a {line count, first visible line} pair that drives scrolling.
 */
package renrelix;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class PurchaseScreen extends RenreLixCanvas 
{
	/**
	 * Screen states handled here rather than in the superclass; setState, keyPressed and paint
	 * compare screenState against them.
	 */
	final int stateSend = 20;
    final int stateBuyHelp = 21;
    final int stateWait = 22;
    final int stateResult = 23;

    SmsSendCanvas sendCanvas = null;

    final static int codeOk = 0;
    final static int codeFail = 1;

    String channelId = "";
	
	boolean pending;
	
	/**
	 * Help source text, one row per page, each row holding strings that buildPages wraps; row 0 is
	 * left empty here and filled by setState with the current level counts.
	 */
	String[][] helpText2;
	
    int pageCount;
    int pageIndex;
    /**
     * Wrapped lines per help page; pageScroll[p] holds {line count, first visible line} for page
     * p, and both arrays are reallocated by buildPages.
     */
    Vector[] pages;
    int[][] pageScroll;
	
	/**
	 * Outcome of the last purchase; paint shows successMessage when true and the wrapped
	 * failMessage in lines otherwise.
	 */
	boolean bought;
	String successMessage = "";
	String failMessage = "";
	Vector lines = new Vector();
	/**
	 * {total wrapped lines, first visible line} for the failure text, set by buildLines.
	 */
	int[] lineScroll = new int[2];
	
	SmsSender smsSender;
			
    public PurchaseScreen (MyMIDlet midlet) {
        super(midlet);
		
        initConfig();
		smsSender = new SmsSender(this);
    }
	
	public void initConfig() {
		menuStyle = "word";
		
		splashName = "";
		introName = "huoniao";
		titleName = "";

		credits = new String[4];
        credits[0] = "制作：星河工作室";
        credits[1] = "运营：蓝湾网络";
        credits[2] = "客服：010-55550100";
        credits[3] = "邮箱：support@studio.example";

        channelId = "se_nokia";

        helpText2 = new String[5][1];
        helpText2[0][0] = "";
        helpText2[1][0] = "  每个游戏都有一些使用功能权限上的限制，如互联网访问权限、发送接收短信权限、自动启动权限等。索爱手机在<更多--权限>菜单中，诺基亚手机在<程序管理--选项--设置>中；";
        helpText2[2][0] = "  有的手机发送短信前可能会提示是否允许应用程序发送接收短信，请选择‘是’。在索爱的手机中，如果选择‘否’会关闭本游戏发送短信的权限，再次尝试发送购买短信时无法出现提示信息。此时请退出游戏，在<更多--权限--信息功能>菜单项中选择‘每次询问’，其它手机也可能会出现类似情况，请您自行设置；";
        helpText2[3][0] = "  如果无法打开游戏发送短信的权限，也可以将游戏删除后重新安装；";
        helpText2[4][0] = "  成功付费后如果删除再安装则需要重新购买；";
		
		menuItems = new String[]{ "开始游戏", "游戏帮助", "关于", "设置", "退出游戏", "继续游戏", "重新开始", "推荐给好友", "购买游戏" };
        // Menus hold indexes into menuItems; each Short list is its Full list with index 8 added
        // at the end, so it has one more entry.
        startMenuFull = new int[]{0, 1, 2, 3, 4, 7};
        startMenuShort = new int[]{0, 1, 2, 3, 4, 7, 8};
        gameMenuFull = new int[]{5, 1, 6, 2, 3, 4, 7};
        gameMenuShort = new int[]{5, 1, 6, 2, 3, 4, 7, 8};
	}

    public void onInit() {
        super.onInit();
    }

    public void setState(int newState) {
        super.setState(newState);

        // These checks run after super.setState, so screenState already holds the new state.
        if (this.screenState == stateSend) {
            // A fresh SmsSendCanvas is built on every entry and made current in place of this
            // canvas.
            sendCanvas = new SmsSendCanvas(midlet, this);
			Display.getDisplay(midlet).setCurrent(sendCanvas);
		}
        else if (this.screenState == stateBuyHelp) {
            // Page 0 is rewritten before buildPages so its wrapped lines carry the current counts:
            // with unlockedLevels 2 it names level 3 as playable and level 4 as the next purchase.
            helpText2[0][0] = "  本游戏一共6局，试玩版可以免费玩第1局，后5局每局需要发送一条付费短信，每条1元。目前可以玩到第" + (unlockedLevels + 1) + "局，如果您想玩第" +
                    (unlockedLevels + 2) + "局，请点击购买，并发送1条短信";
            buildPages();
            pageIndex = 0;
            for (int i = 0; i < pageCount; i ++) {
                pageScroll[i][1] = 0;
            }
        }
        else if (this.screenState == stateResult && !bought) {
			buildLines();
        }
    }

    public void onPurchaseDone(boolean success) {
        bought = success;
        if (bought) {
            // Incrementing before writeRecord and before building the message makes the text
            // report the new limit: unlockedLevels 0 becomes 1 and the message names level 2.
            super.unlockedLevels ++;
            writeRecord();
            successMessage = "成功购买，您可以玩到第" + (unlockedLevels + 1) + "局。";
        }
        else {
            failMessage = "未能成功购买，您只能玩到第" + (unlockedLevels + 1) + "局。失败原因：1.非中国移动用户;2.电话卡已经过期;3.余额不足;4.网络故障；5.用户取消;6.发送短信权限被关闭;7.其它";
        }
    }

    /**
     * Wraps each page's strings into chunks of charsPerLine characters, plus a shorter final chunk
     * for any remainder; a 25-character string with charsPerLine 10 gives chunks 0-10, 10-20 and
     * 20-25. If a page then needs more than linesPerPage - 1 lines, it is rewrapped with
     * charsPerLineAlt. An empty string adds no lines, and a zero width throws ArithmeticException.
     */
    public void buildPages() {
        pageCount = helpText2.length;
        pages = new Vector[pageCount];
        pageScroll = new int[pageCount][2];

        for (int p = 0; p < pageCount; p ++) {
            pages[p] = new Vector();
            for (int t = 0; t < helpText2[p].length; t ++) {
                //推算出字符串可以分成多少行

                int divideCount = helpText2[p][t].length() / charsPerLine;

                for (int l = 0; l < divideCount; l ++) {
                    pages[p].addElement(helpText2[p][t].substring(l * charsPerLine, (l + 1) * charsPerLine));
                }

                if (helpText2[p][t].length() % charsPerLine != 0) {
                    pages[p].addElement(helpText2[p][t].substring(divideCount * charsPerLine, helpText2[p][t].length()));
                }
            }
            //假如行数过多，按另一种每行字数重新分行
            if (pages[p].size() > linesPerPage - 1) {
                pages[p].removeAllElements();

                for (int t = 0; t < helpText2[p].length; t ++) {
                    //推算出字符串可以分成多少行
                    
                    int divideCount = helpText2[p][t].length() / charsPerLineAlt;

                    for (int l = 0; l < divideCount; l ++) {
                        pages[p].addElement(helpText2[p][t].substring(l * charsPerLineAlt, (l + 1) * charsPerLineAlt));
                    }

                    if (helpText2[p][t].length() % charsPerLineAlt != 0) {
                        pages[p].addElement(helpText2[p][t].substring(divideCount * charsPerLineAlt, helpText2[p][t].length()));
                    }
                }
            }
          
            // Stores the final line count for the scroll bounds; the first visible line keeps the
            // zero the new array starts with.
            pageScroll[p][0] = pages[p].size();
           
        }

    }

	/**
	 * Wraps failMessage the same way buildPages wraps a help page, then resets scrolling to the
	 * top.
	 */
	public void buildLines() {
		lines.removeAllElements();
		
		int divideCount = failMessage.length() / charsPerLine;
		for (int l = 0; l < divideCount; l ++) {
			lines.addElement(failMessage.substring(l * charsPerLine, (l + 1) * charsPerLine));
		}

		if (failMessage.length() % charsPerLine != 0) {
			lines.addElement(failMessage.substring(divideCount * charsPerLine, failMessage.length()));
		}
		
		if (lines.size() > linesPerPage - 1) {
			lines.removeAllElements();
			
			divideCount = failMessage.length() / charsPerLineAlt;
			for (int l = 0; l < divideCount; l ++) {
				lines.addElement(failMessage.substring(l * charsPerLineAlt, (l + 1) * charsPerLineAlt));
			}

			if (failMessage.length() % charsPerLineAlt != 0) {
				lines.addElement(failMessage.substring(divideCount * charsPerLineAlt, failMessage.length()));
			}
		}
        
        lineScroll[0] = lines.size();
        lineScroll[1] = 0;		
	}

    public void keyPressed (int keyCode) {
        // Positions 5 and 6 in startMenuShort, and 6 and 7 in gameMenuShort, hold menu items 7
        // and 8.
        if ((screenState == stateMainMenu && (keyCode == keyFire || keyCode == keySoftLeft || keyCode == key5)
            && startSelected == 5) || (screenState == stateGameMenu && (keyCode == keyFire || keyCode == keySoftLeft || keyCode == key5) && gameMenuSelected == 6)) {
            setState(stateSend);
        }
        else if ((screenState == stateMainMenu && (keyCode == keyFire || keyCode == keySoftLeft || keyCode == key5)
            && startSelected == 6) || (screenState == stateGameMenu && (keyCode == keyFire || keyCode == keySoftLeft || keyCode == key5) && gameMenuSelected == 7)) {
            setState(stateBuyHelp);
        }
        else if (screenState == stateBuyHelp) {
            if (keyCode == keyFire || keyCode == keySoftLeft) {
                // purchase runs on its own thread so this key handler returns at once; the result
                // state is set from that thread when sendPurchase returns.
                new Thread() {
                    public void run() {
						purchase();
                    }
                }.start();
            }
            else if (keyCode == keySoftRight || keyCode == key5) {
                // Back returns to the in-game menu during a game and to the main menu otherwise.
                setState(inGame ? stateGameMenu : stateMainMenu);
            }
            else if (keyCode == keyLeft || keyCode == key4) {
                // Left and right cycle through pages and wrap around: left from page 0 goes to
                // pageCount - 1, and right from the last page goes to 0.
                pageIndex --;
                if (pageIndex < 0) {
                    pageIndex = pageCount - 1;
                }
                repaint();
            }
            else if (keyCode == keyRight || keyCode == key6) {
                pageIndex ++;
                if (pageIndex == pageCount) {
                    pageIndex = 0;
                }
                repaint();
            }
            else if (keyCode == keyUp || keyCode == key2) {
                if (pageScroll[pageIndex][1] > 0) {
                    pageScroll[pageIndex][1] --;
                }
                repaint();
            }
            else if (keyCode == keyDown || keyCode == key8) {
                // Scrolling down stops once the window of linesPerPage - 1 lines reaches the end:
                // with 10 lines and linesPerPage 6, the first visible line can rise to at most 5.
                if (pageScroll[pageIndex][1] + (linesPerPage - 1) < pageScroll[pageIndex][0]) {
                    pageScroll[pageIndex][1] ++;
                }
                repaint();
            }
        }
        else if (screenState == stateResult) {
            // Any confirm or back key leaves the result screen for whichever menu matches inGame.
            if (keyCode == keyFire || keyCode == keySoftLeft || keyCode == keySoftRight || keyCode == key5) {
                setState(inGame ? stateGameMenu : stateMainMenu);
                // Once unlockedLevels reaches totalLevels - 1, the menu selection is reset to the
                // first entry.
                if (unlockedLevels == totalLevels - 1) {
                    if (!inGame) {
                        startSelected = 0;
                    }
                    else {
                        gameMenuSelected = 0;
                    }
                }
            }
            else if (keyCode == keyUp || keyCode == key2) {
                if (lineScroll[1] > 0) {
                    lineScroll[1] --;
                }
                repaint();
            }
            else if (keyCode == keyDown || keyCode == key8) {
                if (lineScroll[1] + (linesPerPage - 1) < lineScroll[0]) {
                    lineScroll[1] ++;
                }
                repaint();
            }
        }
        else {
            super.keyPressed(keyCode);
        }
    }

	public void keyReleased (int keyCode) {
        super.keyReleased(keyCode);
    }


	public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(fgColor);

        if (screenState == stateBuyHelp) {
            paintHelp(g);
        }
        else if (screenState == stateWait) {
            drawBackdrop(g, 2);
            g.setColor(fgColor);

            drawText(g, "正在发送，请稍等...", textX, topMargin + btnHeight + 4);
        }
        else if (screenState == stateResult) {
            drawBackdrop(g, 4);
            drawHelpHeader(g, "购买结果", 1, 0);
            g.setColor(fgColor);
			
            if (bought) {
                drawText(g, successMessage, textX, rowY[2] + btnHeight + 4);
			}
            else {
                // Draws from the first visible line up to linesPerPage - 1 lines further, clipped
                // to the number of lines, and passes the total line count on to drawHelpLines.
                drawHelpLines(g, lines, lineScroll[1], Math.min(lines.size(), lineScroll[1] + (linesPerPage - 1)), lineScroll[0], true);
            }
            drawSoftKeys(g, "确定", "返回");
        }
        else {
            super.paint(g);
        }
    }

    public void paintHelp(Graphics g) {
        drawBackdrop(g, 4);
        // The header receives the page count and the current page index.
        drawHelpHeader(g, "购买帮助 ", pageCount, pageIndex);
	
        drawHelpLines(g, pages[pageIndex], pageScroll[pageIndex][1], Math.min(pages[pageIndex].size(), pageScroll[pageIndex][1] + (linesPerPage - 1)), pageScroll[pageIndex][0], true);

        drawSoftKeys(g, "购买", "返回");
    }
	
	/**
	 * Runs on the thread started by startSending: it reads the nickname and phone fields from
	 * sendCanvas, passes them with the sender's channel to ReportSender.sendReport, logs the
	 * result code, then drops sendCanvas and repaints.
	 */
	final void finishSend() {
		System.out.println("in run");
		int result = torlatix.ReportSender.sendReport(sendCanvas.nicknameField.getString(), sendCanvas.phoneField.getString(), smsSender.getChannel());
		switch(result){
			case torlatix.ReportSender.RESULT_SECURITY_ERROR:
				System.out.println("send SEND_USERCANCEL");
			case torlatix.ReportSender.RESULT_OK:
				System.out.println("send SEND_SUCCESS");
				break;
			case torlatix.ReportSender.RESULT_IO_ERROR:
				System.out.println("send SEND_FAIL");
				break;
			case torlatix.ReportSender.RESULT_OTHER_ERROR:
				System.out.println("send SEND_NOREC");
				break;
			default:
				break;
		}
		
		System.out.println("GS_SENDTELLFRIEND  finish");
		sendCanvas = null;
		repaint();
	}

	public void startSending() {
        // Only the canvas's done state starts a send, on a new thread, and sendCanvas is kept
        // until finishSend has read its fields; any other state drops the reference at once.
        if (sendCanvas.sendState == sendCanvas.doneState) {
			repaint();
			new Thread() {
				public void run() {
					finishSend();
				}
			}.start();
		}
		else {
			System.out.println("back");
			sendCanvas = null;
		}
	}
	
	public void purchase() {
		// onPurchaseDone must run before the state change, because setState(stateResult) builds
		// the wrapped lines from the failMessage it sets.
		onPurchaseDone(smsSender.sendPurchase());
		
		setState(stateResult);
	}
}
