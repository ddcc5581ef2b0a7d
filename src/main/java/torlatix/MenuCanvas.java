/*
 * Adds a purchase-help screen, a purchase-result screen and a friend-invite sending state on top
 * of RenreLixCanvas's menus. initData sets the menu items, credits and help text. keyPressed
 * routes menu selections to setScreen, which builds the wrapped help or failure-message lines that
 * paint and paintHelp then draw from a scroll offset. A purchase runs on a new thread:
 * startPurchase asks PayManager through canPay, onPayResult updates unlockedLevel and the
 * messages, and then the result screen is shown. An invite opens a FriendInviteForm, and
 * startSending hands its fields to ReportSender on another thread before clearing smsDialog.
 */
package torlatix;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends RenreLixCanvas {
  /**
   * Screen states handled in this class; all other states fall through to RenreLixCanvas in
   * keyPressed and paint.
   */
  final int stateSending = 20;
  final int stateBuyHelp = 21;
  final int stateSmsDialog = 22;
  final int stateResult = 23;

  /**
   * Created afresh on each entry to stateSending and reset to null by handleSmsResult or by the
   * discard branch of startSending.
   */
  FriendInviteForm smsDialog = null;

  static final int MODE_HELP = 0;

  static final int MODE_BUY = 1;

  String channelCode = "";

  boolean pending;

  /**
   * Five help pages with one string each; page 0 is rewritten from unlockedLevel each time the
   * buy-help screen opens.
   */
  String[][] helpTexts;
  int pageCount2;
  int currentPage;
  /**
   * Wrapped lines for each help page; pageScroll2[i][0] holds page i's line count and
   * pageScroll2[i][1] the index of its first visible line.
   */
  Vector /*String*/[] pageLines2;
  int[][] pageScroll2;

  boolean purchased;
  String successMessage = "";
  String failureMessage = "";


  Vector /*String*/ messageLines = new Vector();
  /**
   * Same layout as pageScroll2 but for the failure message: [0] is the line count and [1] is the
   * first visible line.
   */
  int[] messageScroll = new int[2];

  PayManager smsHelper;

  public MenuCanvas(MyMIDlet midlet) {
    super(midlet);
    initData();

    smsHelper = new PayManager(this);
  }

  public void initData() {
    menuStyle = "word";
    splashName = "";
    logoName = "huoniao";
    logo2Name = "";
    creditLines = new String[] {"制作：星海游戏工作室", "运营：蓝鲸互动娱乐", "客服：000-00000000",
                    "邮箱：game@studio.example"};

    channelCode = "se_nokia";

    // Page 0 stays empty here and is filled in setScreen(stateBuyHelp), because its text depends on
    // unlockedLevel at that moment.
    helpTexts = new String[5][1];
    helpTexts[0][0] = "";
    helpTexts[1][0] = "  每个游戏都有一些使用功能权限上的限制，如互联网访问权限、发送接收短信权限、自动启动权限等。索爱手机在<更多--权限>菜单中，诺基亚手机在<程序管理--选项--设置>中；";
    helpTexts[2][0] = "  有的手机发送短信前可能会提示是否允许应用程序发送接收短信，请选择‘是’。在索爱的手机中，如果选择‘否’会关闭本游戏发送短信的权限，再次尝试发送购买短信时无法出现提示信息。此时请退出游戏，在<更多--权限--信息功能>菜单项中选择‘每次询问’，其它手机也可能会出现类似情况，请您自行设置；";
    helpTexts[3][0] = "  如果无法打开游戏发送短信的权限，也可以将游戏删除后重新安装；";
    helpTexts[4][0] = "  成功付费后如果删除再安装则需要重新购买；";

    menuItems = new String[] {"开始游戏", "游戏帮助", "关于", "设置", "退出游戏",
                             "继续游戏", "重新开始", "推荐给好友", "购买游戏"};
    // Position 5 of mainMenuIndexes holds item 7, recommend to friends. shortMenuIndexes adds item
    // 8, buy game, at position 6. The submenu lists hold the same two items at positions 6 and 7,
    // and these are the cursor values keyPressed tests.
    mainMenuIndexes = new int[] {0, 1, 2, 3, 4, 7};
    shortMenuIndexes = new int[] {0, 1, 2, 3, 4, 7, 8};
    submenuIndexes = new int[] {5, 1, 6, 2, 3, 4, 7};
    shortSubmenuIndexes = new int[] {5, 1, 6, 2, 3, 4, 7, 8};
  }

  public void startGame() {
    super.startGame();
  }

  public void setScreen(int screen) {
    super.setScreen(screen);

    // Switches the display to a new FriendInviteForm while the canvas stays in stateSending.
    if (screenState == stateSending) {
      smsDialog = new FriendInviteForm(midlet, this);
      Display.getDisplay(midlet).setCurrent(smsDialog);
    } else if (screenState == stateBuyHelp) {
      // Playable levels are unlockedLevel + 1. For example, unlockedLevel 0 allows level 1 and
      // offers level 2.
      helpTexts[0][0] = "  本游戏一共6局，试玩版可以免费玩第1局，后5局每局需要发送一条付费短信，每条1元。目前可以玩到第" +
                        (unlockedLevel + 1) + "局，如果您想玩第" + (unlockedLevel + 2) +
          "局，请点击购买，并发送" +
          "1条短信";

      // Rewrapping here picks up the new page 0 text; the view then resets to page 0, with every
      // page scrolled to its top.
      buildPages2();
      currentPage = 0;
      for (int i = 0; i < pageCount2; i++) {
        pageScroll2[i][1] = 0;
      }
    } else if (screenState == stateResult && purchased == false) {
      // Only the failure text needs wrapping, because paint draws successMessage directly.
      buildMessageLines();
    }
  }

  /**
   * Example: with unlockedLevel 2, a successful payment raises it to 3, saves it, and the message
   * names level 4. On failure unlockedLevel is unchanged and only failureMessage is rewritten.
   */
  public void onPayResult(boolean s) {
    purchased = s;
    if (s) {
      unlockedLevel++;
      this.saveRecord();
      successMessage = "成功购买，您可以玩到第" + (unlockedLevel + 1) + "局。";
    } else {
      failureMessage = "未能成功购买，您只能玩到第" + (unlockedLevel + 1) +
          "局。失败原因：1.非中国移动用户;2.电话卡已经过期;3.余额不足;4.网络故障；" +
          "5.用户取消;6.发送短信权限被关闭;7.其它";
    }
  }

  /**
   * Cuts each page's text into chunks of charsPerLine characters, with a shorter last chunk for
   * any remainder. Example: 50 characters at 12 per line give 4 full lines plus one line of 2
   * characters, so 5 lines. An empty string yields no lines.
   */
  public void buildPages2() {
    pageCount2 = helpTexts.length;
    pageLines2 = new Vector[pageCount2];
    pageScroll2 = new int[pageCount2][2];
    for (int i = 0; i < pageCount2; i++) {
      pageLines2[i] = new Vector();
      for (int j = 0; j < helpTexts[i].length; j++) {
        int count = helpTexts[i][j].length() / charsPerLine;
        for (int k = 0; k < count; k++) {
          pageLines2[i].addElement(helpTexts[i][j].substring(k * charsPerLine,
                                                            (k + 1) *
                                                            charsPerLine));
        }
        if (helpTexts[i][j].length() % charsPerLine != 0) {
          pageLines2[i].addElement(helpTexts[i][j].substring(count *
              charsPerLine,
              helpTexts[i][j].length()));
        }
      }
      // 行数超过 linesPerPage - 1 时改用窄行宽重新分行
      if (pageLines2[i].size() > linesPerPage - 1) {
        pageLines2[i].removeAllElements();
        for (int j = 0; j < helpTexts[i].length; j++) {
          int count = helpTexts[i][j].length() / charsPerLineNarrow;
          for (int k = 0; k < count; k++) {
            pageLines2[i].addElement(helpTexts[i][j].substring(k *
                charsPerLineNarrow, (k + 1) * charsPerLineNarrow));
          }
          if (helpTexts[i][j].length() % charsPerLineNarrow != 0) {
            pageLines2[i].addElement(helpTexts[i][j].substring(count *
                charsPerLineNarrow, helpTexts[i][j].length()));
          }
        }
      }
      // Recorded after any rewrap, so the scroll limit in keyPressed uses the final line count.
      pageScroll2[i][0] = pageLines2[i].size();
    }
  }

  /**
   * Wraps failureMessage the same way buildPages2 wraps a page, including the charsPerLineNarrow
   * retry, and also returns the scroll to the top.
   */
  public void buildMessageLines() {
    messageLines.removeAllElements();
    int count = failureMessage.length() / charsPerLine;
    for (int k = 0; k < count; k++) {
      messageLines.addElement(failureMessage.substring(k * charsPerLine,
          (k + 1) * charsPerLine));
    }
    if (failureMessage.length() % charsPerLine != 0) {
      messageLines.addElement(failureMessage.substring(count * charsPerLine,
          failureMessage.length()));
    }

    if (messageLines.size() > linesPerPage - 1) {
      messageLines.removeAllElements();
      count = failureMessage.length() / charsPerLineNarrow;
      for (int k = 0; k < count; k++) {
        messageLines.addElement(failureMessage.substring(k * charsPerLineNarrow,
            (k + 1) *
            charsPerLineNarrow));
      }
      if (failureMessage.length() % charsPerLineNarrow != 0) {
        messageLines.addElement(failureMessage.substring(count * charsPerLineNarrow,
            failureMessage.length()));
      }
    }

    messageScroll[0] = messageLines.size();
    messageScroll[1] = 0;
  }

  public void keyPressed(int keyCode) {
    // Because && binds tighter than ||, this reads as the main menu with a select key at cursor 5,
    // or the game menu with a select key at submenu cursor 6.
    if (screenState == stateMainMenu && (keyCode == RenreLixCanvas.keyFire ||
                                         keyCode ==
                                         RenreLixCanvas.keySoftLeft ||
                                         keyCode ==
                                         RenreLixCanvas.key5) &&
        menuCursor == 5 ||
        screenState == stateGameMenu &&
        (keyCode == RenreLixCanvas.keyFire ||
         keyCode == RenreLixCanvas.keySoftLeft ||
         keyCode == RenreLixCanvas.key5) &&
        submenuCursor == 6) {

      setScreen(stateSending);
    } else if (screenState == stateMainMenu && (keyCode == RenreLixCanvas.keyFire ||
        keyCode == RenreLixCanvas.keySoftLeft || keyCode == RenreLixCanvas.key5) &&
               menuCursor == 6 ||
               screenState == stateGameMenu &&
               (keyCode == RenreLixCanvas.keyFire ||
                keyCode == RenreLixCanvas.keySoftLeft ||
                keyCode == RenreLixCanvas.key5) &&
               submenuCursor == 7) {
      setScreen(stateBuyHelp);
    } else if (screenState == stateBuyHelp) {
      // On this screen fire and the left soft key buy, while key5 goes back instead of selecting.
      if (keyCode == RenreLixCanvas.keyFire || keyCode == RenreLixCanvas.keySoftLeft) {
        // canPay runs on its own thread so keyPressed returns at once; startPurchase then switches
        // to the result screen from that thread.
        new Thread() {
          public void run() {
            startPurchase();
          }
        }.start();
      } else
      if (keyCode == RenreLixCanvas.keySoftRight || keyCode == RenreLixCanvas.key5) {
        setScreen(playing ? stateGameMenu : stateMainMenu);
      } else if (keyCode == RenreLixCanvas.keyUp || keyCode == RenreLixCanvas.key4) {
        // Paging wraps around: up from page 0 goes to the last page, and down past the last page
        // returns to page 0.
        currentPage--;
        if (currentPage < 0) {
          currentPage = pageCount2 - 1;
        }
        repaint();
      } else if (keyCode == RenreLixCanvas.keyDown || keyCode == RenreLixCanvas.key6) {
        currentPage++;
        if (currentPage == pageCount2) {
          currentPage = 0;
        }
        repaint();
      } else if (keyCode == RenreLixCanvas.keyLeft || keyCode == RenreLixCanvas.key2) {
        if (pageScroll2[currentPage][1] > 0) {
          pageScroll2[currentPage][1]--;
        }
        repaint();
      } else if (keyCode == RenreLixCanvas.keyRight || keyCode == RenreLixCanvas.key8) {
        // Scrolls only while lines remain below the window of linesPerPage - 1 rows. Example: with
        // 10 lines and linesPerPage 6, 5 rows show at a time, so the offset stops at 5.
        if (pageScroll2[currentPage][1] + linesPerPage - 1 < pageScroll2[currentPage][0]) {
          pageScroll2[currentPage][1]++;
        }
        repaint();
      }
    } else if (screenState == stateResult) {
      if (keyCode == RenreLixCanvas.keyFire || keyCode == RenreLixCanvas.keySoftLeft ||
          keyCode == RenreLixCanvas.keySoftRight || keyCode == RenreLixCanvas.key5) {
        setScreen(playing ? stateGameMenu : stateMainMenu);
        // unlockedLevel equal to totalLevels - 1 means every level is playable. The menu cursor
        // then returns to the first entry.
        if (unlockedLevel == totalLevels - 1) {
          if (!playing) {
            menuCursor = 0;
          } else {
            submenuCursor = 0;
          }
        }
      } else if (keyCode == RenreLixCanvas.keyLeft || keyCode == RenreLixCanvas.key2) {
        if (messageScroll[1] > 0) {
          messageScroll[1]--;
        }
        repaint();
      } else if (keyCode == RenreLixCanvas.keyRight || keyCode == RenreLixCanvas.key8) {
        if (messageScroll[1] + linesPerPage - 1 < messageScroll[0]) {
          messageScroll[1]++;
        }
        repaint();
      }
    } else {
      super.keyPressed(keyCode);
    }
  }

  public void keyReleased(int i) {
    super.keyReleased(i);
  }

  public void paint(Graphics g) {
    // Font and colour are set before the branch so that the super.paint fallback gets them too.
    g.setFont(font);
    g.setColor(textColor);

    if (screenState == stateBuyHelp) {
      paintHelp(g);
    } else if (screenState == stateSmsDialog) {
      drawBackground(g, 2);
      g.setColor(textColor);
      drawWrappedText(g, "正在发送，请稍等...", textX, (topMargin + tileHeight + 4));
    } else if (screenState == stateResult) {
      drawBackground(g, 4);
      drawPageHeader(g, "购买结果", 1, 0);
      g.setColor(textColor);
      if (purchased) {
        drawWrappedText(g, successMessage, textX, rowY[2] + tileHeight + 4);
      } else {
        // Draws up to linesPerPage - 1 lines from the scroll offset, or fewer when the message
        // ends sooner; the total line count is passed as well.
        drawTextPage(g, messageLines, messageScroll[1],
                     Math.min(messageLines.size(),
                              messageScroll[1] + linesPerPage - 1),
                     messageScroll[0], true);
      }
      drawSoftKeys(g, "确定", "返回");
    } else {
      super.paint(g);
    }
  }

  public void paintHelp(Graphics g) {
    drawBackground(g, 4);
    drawPageHeader(g, "购买帮助 ", pageCount2, currentPage);

    drawTextPage(g, pageLines2[currentPage], pageScroll2[currentPage][1],
                 Math.min(pageLines2[currentPage].size(),
                          pageScroll2[currentPage][1] + linesPerPage - 1),
                 pageScroll2[currentPage][0], true);
    drawSoftKeys(g, "购买", "返回");
  }

  /**
   * Runs on the thread started by startSending. It reads smsDialog's nickname and phone fields, so
   * smsDialog has to remain set until sendReport returns. The result is only logged; afterwards
   * smsDialog is cleared and the canvas repainted.
   */
  final void handleSmsResult() {
    System.out.println("in run");
    int result = ReportSender.sendReport(smsDialog.nicknameField.getString(),
                                          smsDialog.phoneField.getString(),
                                          smsHelper.getFileTag());
    switch (result) {
      case ReportSender.RESULT_SECURITY_ERROR:
        System.out.println("send SEND_USERCANCEL");
      case ReportSender.RESULT_OK:
        System.out.println("send SEND_SUCCESS");
        break;
      case ReportSender.RESULT_IO_ERROR:
        System.out.println("send SEND_FAIL");
        break;
      case ReportSender.RESULT_OTHER_ERROR:
        System.out.println("send SEND_NOREC");
        break;
    }
    System.out.println("GS_SENDTELLFRIEND  finish");
    smsDialog = null;
    repaint();

  }

  public void startSending() {
    // The report is sent only when the dialog's currentCode equals sendCode. Any other code
    // discards the dialog.
    if (smsDialog.currentCode == smsDialog.sendCode) {
      repaint();
      new Thread() {
        public void run() {
          handleSmsResult();
        }
      }.start();
    } else {
      System.out.println("back");
      smsDialog = null;
    }
  }

  public void startPurchase() {
    // onPayResult runs first so that purchased and failureMessage are already set when
    // setScreen(stateResult) decides whether to wrap the failure text.
    onPayResult(smsHelper.canPay());
    setScreen(stateResult);
  }

}
