/*
 * Tests the friend-invite form and the purchase flow against gateway.ReportServer and the sms
 * Connection on the test classpath, which records each message and refuses payment unless
 * setPaid(true). Class setup starts the server on a free port, sets http.proxyPort to it and
 * points user.home at a new temporary directory before any MIDlet starts. The tests share that
 * file record store, so the paid-purchase test sets unlockedLevel back to 0 and saves it.
 */
package torlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import gateway.ReportServer;
import seabattle.Phone;

/** Jobs 12 and 13 with the stand-ins for the report server and SMS billing. */
public class ShopTest {

    @BeforeClass
    public static void reportServerAndOwnHome() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the bound address.
        int port = ReportServer.start(0).getAddress().getPort();
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    static MenuCanvas toMainMenu() throws Exception {
        return MenuJobsTest.toMainMenu("--rms", "file");
    }

    /** From the main menu, 推荐给好友 opens the form. */
    static FriendInviteForm openRecommend() throws Exception {
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.current() instanceof FriendInviteForm);
        return (FriendInviteForm) Phone.current();
    }

    @Test
    public void recommendChecksTheFormThenPostsTheReport() throws Exception {
        MenuCanvas game = toMainMenu();
        FriendInviteForm form = openRecommend();
        Phone.command("发送");
        // Each rejected send replaces the form with an Alert, so the test puts the form back
        // before filling it further; ten digits are too short and eleven pass.
        assertEquals("昵称为空", ((Alert) Phone.current()).getTitle());
        Phone.display().setCurrent(form);
        form.nicknameField.setString("Li");
        form.phoneField.setString("1380013800");
        Phone.command("发送");
        assertEquals("电话号码长度不够", ((Alert) Phone.current()).getTitle());
        Phone.display().setCurrent(form);
        form.phoneField.setString("13800138000");
        int before = ReportServer.received.size();
        Phone.command("发送");
        // The canvas returns to the main menu at once while the report arrives later, hence the
        // waits; the report ends with the same tag getFileTag gives.
        assertSame(game, Phone.current());
        assertEquals(game.stateMainMenu, game.screenState);
        Phone.waitFor(() -> ReportServer.received.size() > before);
        assertEquals("commend Li 13800138000 7", ReportServer.received.get(before));
        Phone.waitFor(() -> game.smsDialog == null);
    }

    @Test
    public void backLeavesTheFormWithoutSending() throws Exception {
        MenuCanvas game = toMainMenu();
        FriendInviteForm form = openRecommend();
        form.nicknameField.setString("Li");
        form.phoneField.setString("13800138000");
        int before = ReportServer.received.size();
        // Back must send nothing: after 500 ms the server's count is unchanged and no SMS dialog
        // exists.
        Phone.command("返回");
        assertSame(game, Phone.current());
        assertEquals(game.stateMainMenu, game.screenState);
        Thread.sleep(500);
        assertEquals(before, ReportServer.received.size());
        assertEquals(null, game.smsDialog);
    }

    @Test
    public void buyShowsFiveHelpPagesThenTheUnpaidFailure() throws Exception {
        MenuCanvas game = toMainMenu();
        // LEFT from 0 wraps to item 6, the buy item.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateBuyHelp, game.screenState);
        assertEquals(5, game.pageCount2);
        assertTrue(game.helpTexts[0][0].contains("目前可以玩到第1局，如果您想玩第2局"));
        // Here DOWN turns pages like '6', so two turns give page 2; three UP presses wrap 2, 1, 0,
        // 4.
        Phone.press('6');
        Phone.press(Phone.DOWN);
        assertEquals(2, game.currentPage);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(4, game.currentPage);
        // SOFT1 sends the payment, which the Connection refuses while unpaid, so the result screen
        // shows the failure, the level stays locked and trial mode holds.
        Phone.press(Phone.SOFT1);
        Phone.waitFor(() -> game.screenState == game.stateResult);
        assertFalse(game.purchased);
        assertEquals("sms://66550", org.microemu.cldc.sms.Connection.lastAddress);
        assertEquals("YXG7W3PM14", org.microemu.cldc.sms.Connection.lastPayload);
        assertTrue(game.failureMessage.startsWith("未能成功购买，您只能玩到第1局。"));
        assertTrue(game.messageLines.size() > 1);
        assertEquals(0, game.unlockedLevel);
        assertTrue(game.trialMode);
        Phone.press(Phone.SOFT2);
        assertEquals(game.stateMainMenu, game.screenState);
    }

    @Test
    public void onA128PixelPhoneEveryBuyHelpPageIsSplitIntoItsWholeText() throws Exception {
        MenuCanvas game = MenuJobsTest.toMainMenu("--rms", "file", "--resizableDevice", "128", "128");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateBuyHelp, game.screenState);
        for (int i = 0; i < game.pageCount2; i++) {
            StringBuilder text = new StringBuilder();
            for (Object line : game.pageLines2[i]) {
                // Joining a page's lines must rebuild its text exactly, with no empty line, so the
                // 128-pixel wrap neither drops nor adds characters.
                assertTrue("page " + i + " has an empty line", ((String) line).length() > 0);
                text.append(line);
            }
            assertEquals(game.helpTexts[i][0], text.toString());
        }
    }

    @Test
    public void aPaidPurchaseUnlocksTheNextLevelAndANewStartReadsItBack() throws Exception {
        MenuCanvas game = toMainMenu();
        // Paid is reset in finally so a failed wait cannot leave later tests paying.
        org.microemu.cldc.sms.Connection.setPaid(true);
        try {
            Phone.press(Phone.LEFT);
            Phone.press(Phone.SELECT);
            Phone.press(Phone.SELECT);
            Phone.waitFor(() -> game.screenState == game.stateResult);
        } finally {
            org.microemu.cldc.sms.Connection.setPaid(false);
        }
        assertTrue(game.purchased);
        assertFalse(game.trialMode);
        assertEquals(1, game.unlockedLevel);
        assertEquals("成功购买，您可以玩到第2局。", game.successMessage);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateMainMenu, game.screenState);
        // Quitting and starting again must read unlockedLevel 1 back from the file store, letting
        // the level cursor reach 1.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);

        MenuCanvas again = toMainMenu();
        assertEquals(1, again.unlockedLevel);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN);
        assertEquals(1, again.levelCursor);
        // Saving 0 restores the locked state for the tests that follow on the same store.
        again.unlockedLevel = 0;
        again.saveRecord();
    }

    @Test
    public void theMessageCarriesTheBillingCodesOrNofileWithoutThem() throws Exception {
        MenuCanvas game = toMainMenu();
        // sendPayment gives 2 when the send is refused and 0 when it goes through as paid.
        assertEquals(2, game.smsHelper.sendPayment((byte) 14));
        assertEquals("YXG7W3PM14", org.microemu.cldc.sms.Connection.lastPayload);
        assertEquals("7", game.smsHelper.getFileTag());
        // The resource is renamed on disk, which works only while classes load from a directory;
        // finally puts it back.
        File data = new File(PayManager.class.getResource("w.w").toURI());
        File away = new File(data.getPath() + ".away");
        assertTrue(data.renameTo(away));
        try {
            // A PayManager made while the resource is away reports NOFILE as its tag, and the
            // payload carries that in its place.
            PayManager bare = new PayManager(game);
            assertEquals("NOFILE", bare.getFileTag());
            org.microemu.cldc.sms.Connection.setPaid(true);
            assertEquals(0, bare.sendPayment((byte) 14));
            assertEquals("YXNOFILEPM14", org.microemu.cldc.sms.Connection.lastPayload);
        } finally {
            org.microemu.cldc.sms.Connection.setPaid(false);
            away.renameTo(data);
        }
    }

    @Test
    public void aReportThatCannotBeDeliveredIsAnIoFailure() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Another port with no server behind it makes the post fail, which sendReport reports as
        // RESULT_IO_ERROR; the old port is restored afterwards.
        System.setProperty("http.proxyPort", "9");
        try {
            assertEquals(ReportSender.RESULT_IO_ERROR, ReportSender.sendReport("Li", "13800138000", "7"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
