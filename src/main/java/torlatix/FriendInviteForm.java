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
    public TextField nicknameField = new TextField("你的昵称：", "", 10, 0);
    public TextField phoneField = new TextField("好友的手机号码：", "", 11, 3);
    /**
     * Type 4 is Command.OK and type 2 is Command.BACK. commandAction validates only the OK type.
     */
    private Command sendCommand = new Command("发送", 4, 1);
    private Command backCommand = new Command("返回", 2, 1);
    public final byte noneCode = 0;
    public byte sendCode = 1;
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
        if (command.getCommandType() == 4) {
            if (isNicknameEmpty()) {
                Display.getDisplay(this.midlet).setCurrent(new Alert("昵称为空", "请输入你的昵称", null, AlertType.ERROR));
                return;
            } else if (isPhoneInvalid()) {
                Display.getDisplay(this.midlet).setCurrent(new Alert("电话号码长度不够", "电话号码应为11位", null, AlertType.ERROR));
                return;
            }
        }
        // Send sets currentCode to noneCode (0) and Back sets it to sendCode (1). Both paths
        // switch to the canvas and call startSending.
        this.currentCode = command.getCommandType() == 4 ? this.noneCode : this.sendCode;
        this.gameCanvas.setScreen(this.gameCanvas.playing ? this.gameCanvas.stateGameMenu : this.gameCanvas.stateMainMenu);
        Display.getDisplay(this.midlet).setCurrent(this.gameCanvas);
        this.gameCanvas.startSending();
    }

    private boolean isNicknameEmpty() {
        return this.nicknameField.getString().trim().length() == 0;
    }

    private boolean isPhoneInvalid() {
        // Trimmed length must be exactly 11. The field itself is limited to 11 characters in
        // phone-number mode.
        return this.phoneField.getString().trim().length() != 11;
    }
}
