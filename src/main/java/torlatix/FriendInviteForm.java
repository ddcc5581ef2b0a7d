/*
 * Collects a nickname and a friend's phone number, then hands control back to the menu canvas.
 * Send (OK type) first checks that the trimmed nickname is not blank and that the trimmed number
 * has exactly 11 characters; on failure it shows an error alert and does nothing else. Once past
 * that check, or on Back, currentCode records which command was used. The canvas is then set to
 * the game menu if playing, or else the main menu, made current, and told to startSending.
 */
package torlatix;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FriendInviteForm extends Form implements CommandListener {
    private MyMIDlet midlet;
    MenuCanvas gameCanvas;
    /**
     * Input is capped at 10 characters.
     */
    public TextField nicknameField = new TextField("你的昵称：", "", 10, TextField.ANY);
    /**
     * Capped at 11 characters, so with the check in isPhoneInvalid only a full-length entry
     * passes.
     */
    public TextField phoneField = new TextField("好友的手机号码：", "", 11, TextField.PHONENUMBER);
    /**
     * commandAction validates only the OK type.
     */
    private Command sendCommand = new Command("发送", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);
    public final byte sendCode = 0;
    public byte backCode = 1;
    public byte currentCode = -1;

    public FriendInviteForm(MyMIDlet myMIDlet, MenuCanvas menuCanvas) {
        super("推荐好友");
        this.midlet = myMIDlet;
        this.gameCanvas = menuCanvas;
        append(this.nicknameField);
        append(this.phoneField);
        addCommand(this.sendCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Back skips validation entirely.
        if (command.getCommandType() == Command.OK) {
            if (isNicknameEmpty()) {
                Display.getDisplay(this.midlet).setCurrent(new Alert("昵称为空", "请输入你的昵称", null, AlertType.ERROR));
                return;
            } else if (isPhoneInvalid()) {
                Display.getDisplay(this.midlet).setCurrent(new Alert("电话号码长度不够", "电话号码应为11位", null, AlertType.ERROR));
                return;
            }
        }
        // Send sets currentCode to sendCode (0) and Back sets it to backCode (1). Both paths
        // switch to the canvas and call startSending.
        this.currentCode = command.getCommandType() == Command.OK ? this.sendCode : this.backCode;
        this.gameCanvas.setScreen(this.gameCanvas.playing ? this.gameCanvas.stateGameMenu : this.gameCanvas.stateMainMenu);
        Display.getDisplay(this.midlet).setCurrent(this.gameCanvas);
        this.gameCanvas.startSending();
    }

    private boolean isNicknameEmpty() {
        return this.nicknameField.getString().trim().length() == 0;
    }

    private boolean isPhoneInvalid() {
        // Spaces count toward the field's cap but are trimmed here. For example, a 10-digit entry
        // plus a trailing space is 11 long in the field but 10 after trim, so it is rejected.
        return this.phoneField.getString().trim().length() != 11;
    }
}
