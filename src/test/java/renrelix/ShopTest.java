/*
 * Exercises the two shop paths of the main menu. The recommend form sends its report over HTTP,
 * which reaches a local ReportServer through the proxy port. The purchase sends an SMS, which the
 * emulator's connection records and answers as either paid or unpaid. Both tests start from
 * JobsTest.toMainMenu, and the class gets its own temporary home, so the saved unlock stays apart
 * from other runs.
 */
package renrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import gateway.ReportServer;
import seabattle.Phone;

/** Jobs 12 and 13 in renrelix, with the same stand-ins as torlatix. */
public class ShopTest {

    @BeforeClass
    public static void reportServerAndOwnHome() throws Exception {
        // Port 0 lets the server take any free port, which then becomes the HTTP proxy port.
        int port = ReportServer.start(0).getAddress().getPort();
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    @Test
    public void recommendChecksTheFormThenPostsTheReport() throws Exception {
        PurchaseScreen game = JobsTest.toMainMenu();
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.current() instanceof SmsSendCanvas);
        SmsSendCanvas form = (SmsSendCanvas) Phone.current();
        // A blank nickname is refused first; next, a number one digit shorter than the accepted
        // one is refused as too short.
        form.nicknameField.setString(" ");
        Phone.command("发送");
        assertEquals("昵称为空", ((Alert) Phone.current()).getTitle());
        Phone.display().setCurrent(form);
        form.nicknameField.setString("Wang");
        form.phoneField.setString("1390013900");
        Phone.command("发送");
        assertEquals("电话号码长度不够", ((Alert) Phone.current()).getTitle());
        Phone.display().setCurrent(form);
        Phone.command("返回");
        // 返回 leaves the form and puts the game canvas back on the main menu.
        assertSame(game, Phone.current());
        assertEquals(4, game.screenState);
        // The menu still has the recommend item selected, so SELECT reopens the form.
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> Phone.current() instanceof SmsSendCanvas);
        form = (SmsSendCanvas) Phone.current();
        form.nicknameField.setString("Wang");
        form.phoneField.setString("13900139000");
        Phone.command("发送");
        assertSame(game, Phone.current());
        // Sending returns to the game at once, and the report arrives later, hence the wait.
        Phone.waitFor(() -> ReportServer.received.size() == 1);
        assertEquals("commend Wang 13900139000 7", ReportServer.received.get(0));
    }

    @Test
    public void buyShowsItsPagesThenTheUnpaidFailureAndPaidUnlocksAndSaves() throws Exception {
        PurchaseScreen game = JobsTest.toMainMenu();
        // LEFT from the first item wraps to 购买游戏. Its help has five pages, and LEFT from the first
        // page wraps to page 4.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateBuyHelp, game.screenState);
        assertEquals(5, game.pageCount);
        assertTrue(game.helpText2[0][0].contains("目前可以玩到第1局，如果您想玩第2局"));
        Phone.press(Phone.LEFT);
        assertEquals(4, game.pageIndex);
        // SOFT1 sends the purchase. Unpaid, the message still goes out, so its payload is recorded
        // while bought stays false.
        Phone.press(Phone.SOFT1);
        Phone.waitFor(() -> game.screenState == game.stateResult);
        assertFalse(game.bought);
        assertEquals("YXG7W3PM14", org.microemu.cldc.sms.Connection.lastPayload);
        assertTrue(game.failMessage.startsWith("未能成功购买，您只能玩到第1局。"));
        // The failure text starts scrolled to its end: lineScroll[0] equals the number of lines.
        assertEquals(game.lines.size(), game.lineScroll[0]);
        Phone.press(Phone.SOFT2);
        assertEquals(4, game.screenState);

        // Paid is reset in finally so that a failure here cannot leave later tests buying
        // successfully.
        org.microemu.cldc.sms.Connection.setPaid(true);
        try {
            Phone.press(Phone.SELECT);
            Phone.press(Phone.SELECT);
            Phone.waitFor(() -> game.screenState == game.stateResult);
        } finally {
            org.microemu.cldc.sms.Connection.setPaid(false);
        }
        assertTrue(game.bought);
        assertEquals(1, game.unlockedLevels);
        assertEquals("成功购买，您可以玩到第2局。", game.successMessage);
        // Reading the record back shows that the unlock was saved, not only set in memory.
        game.readRecord();
        assertEquals(1, game.unlockedLevels);
    }
}
