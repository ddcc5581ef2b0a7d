/*
 * Builds a form that takes the player's nickname and a friend's 11-digit phone number. Its two
 * commands set sendState, switch back to the PurchaseScreen menu and call startSending.
 */
package renrelix;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//推荐给好友的输入画面：昵称与好友的手机号码
public final class SmsSendCanvas extends Form implements CommandListener {
	private MyMIDlet midlet;
	PurchaseScreen screen;
	/**
	 * Limited to 10 characters. 发送 rejects it when it is empty after trim.
	 */
	public TextField nicknameField = new TextField("你的昵称：", "", 10, TextField.ANY);
	public TextField phoneField = new TextField("好友的手机号码：", "", 11, TextField.PHONENUMBER);
	private Command sendCommand = new Command("发送", Command.OK, 1);
	private Command backCommand = new Command("返回", Command.BACK, 1);
	public final byte doneState = 0;
	public byte backState = 1;
	/**
	 * Stays -1 until a command is chosen.
	 */
	public byte sendState = -1;

	public SmsSendCanvas(MyMIDlet midlet, PurchaseScreen screen) {
		super("推荐好友");
		this.midlet = midlet;
		this.screen = screen;
		append(nicknameField);
		append(phoneField);
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * 发送 checks both fields and shows an alert for the first bad one; with good fields it sets
	 * doneState, so startSending posts the report. 返回 sets backState and nothing is sent.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			if (nicknameField.getString().trim().length() == 0) {
				// Alert with no next screen returns to this form when dismissed, so the user can
				// correct the field.
				Display.getDisplay(midlet).setCurrent(new Alert("昵称为空", "请输入你的昵称", null, AlertType.ERROR));
				return;
			} else if (phoneField.getString().trim().length() != 11) {
				Display.getDisplay(midlet).setCurrent(new Alert("电话号码长度不够", "电话号码应为11位", null, AlertType.ERROR));
				return;
			}
		}
		// Only a valid 发送 or any 返回 reaches here.
		sendState = command.getCommandType() == Command.OK ? doneState : backState;
		// Goes to the game menu when called from a game, otherwise to the main menu.
		screen.setState(screen.inGame ? screen.stateGameMenu : screen.stateMainMenu);
		Display.getDisplay(midlet).setCurrent(screen);
		// Runs on both paths, after sendState is set and the screen is shown.
		screen.startSending();
	}
}
