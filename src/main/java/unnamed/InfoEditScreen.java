/*
 * Shows a one-field input screen, chosen by a byte mode code: either a form holding a short text
 * field or a full-screen text box. showMode sets up and displays the widget for the code. On OK,
 * commandAction reads the entered text, returns to the game canvas and passes the mode to the
 * listener; cancel returns without notifying anyone. When GameClient.started is set, screens are
 * shown through GameClient's midlet, otherwise through MyMidlet.instance.
 */
package unnamed;

import screen.MyMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InfoEditScreen implements CommandListener, ItemCommandListener {

	//监听用户底层提交操作
	public Listener listener;
	//返回，确定，取消按钮
	private Command backCommand = new Command("返回", Command.BACK, 0), okCommand = new Command("确定", Command.OK, 0), cancelCommand = new Command(
			"取消", Command.CANCEL, 0);
	//表单
	private Form form;
	//文本框，输入框，提示窗口
	private TextBox textBox;
	private TextField textField;
	private Alert alert;
	//select the input type and action type
	private byte mode;
	
	//文本框预填的文本
	public static String savedText = null;

	/**
	 * Built once on first use with this object as its command listener; later calls return the
	 * same form.
	 */
	private Form getForm() {
		if (form == null) {
			form = new Form(null);
			form.setCommandListener(this);
		}
		return form;
	}
	
	/**
	 * Built lazily with room for 100 characters and constraint 0, which is TextField.ANY; the
	 * text-box modes in showMode lower the limit to 50.
	 */
	public final TextBox getTextBox() {
		if (textBox == null) {
			textBox = new TextBox(null, null, 100, 0);
			textBox.setCommandListener(this);
		}
		return textBox;
	}

	/**
	 * Has no command listener of its own, so OK and cancel reach commandAction through the form.
	 */
	public final TextField getTextField() {
		if (textField == null) {
			textField = new TextField(null, null, 16, TextField.ANY);
		}
		return textField;
	}

	private Alert getAlert() {
		if (alert == null) {
			alert = new Alert(null);
		}
		return alert;
	}

	/**
	 * @param mode the model to set
	 */
	public final void showMode(byte mode) {
		// Kept so commandAction knows whether to read the text box or the text field, and can
		// report the code to the listener.
		this.mode = mode;
		// Codes not listed here, such as 2, leave the widgets as an earlier call set them, and the
		// second switch still shows the form.
		switch (this.mode) {
		// 表单中的任意字符输入框
		case 1:
		case 4:
		case 5:
		case 6:
			configureTextField(TextField.ANY);
			break;

		// 表单中的数字输入框
		case 10:
		case 12:
			configureTextField(TextField.NUMERIC);
			break;

		// A phone number: NUMERIC takes only an int, too small for 11 digits.
		case 3:
			configureTextField(TextField.PHONENUMBER);
			break;

		// 全屏文本框
		case 9:
		case 11:
		case 13:
		case 14:{
			TextBox s = this.getTextBox();
			String title = "信息编辑";
			s.setString("");
			s.removeCommand(this.okCommand);
			s.removeCommand(this.backCommand);
			this.textBox.setString("");
			this.textBox.setTitle(title);
			this.textBox.setMaxSize(50);
			// savedText is static, so its prefill applies to every later text-box mode until it is
			// changed; null leaves the box empty.
			if(savedText != null) {
				this.textBox.setString(savedText);
			}
			this.textBox.addCommand(this.okCommand);
			this.textBox.addCommand(this.cancelCommand);
		}
			break;
		}
		// The same four codes that set up the text box display it; every other code displays the
		// form.
		switch (this.mode) {
		case 9:
		case 11:
		case 13:
		case 14:
			if (GameClient.started) {
				Display.getDisplay(GameClient.midlet).setCurrent(this.getTextBox());
			} else {
				MyMidlet.instance.showScreen(this.getTextBox());
			}
			break;
		default:
			if (GameClient.started) {
				Display.getDisplay(GameClient.midlet).setCurrent(this.getForm());
			} else {
				MyMidlet.instance.showScreen(this.getForm());
			}
			break;
		}
	}

	/**
	 * 
	 * @param constraints input allowd style
	 */
	private void configureTextField(int constraints) {
		// getForm runs first so the direct uses of form below cannot be null; deleteAll leaves the
		// text field as the form's only item after the append.
		this.getForm().deleteAll();
		this.form.removeCommand(this.okCommand);
		this.form.removeCommand(this.backCommand);
		this.getTextField().setMaxSize(16);
		// Cleared so text typed in an earlier mode does not carry over into the new one.
		this.getTextField().setString("");
		try {
			this.getTextField().setConstraints(constraints);
		} catch (Exception e) {
		}
		this.form.addCommand(this.okCommand);
		this.form.addCommand(this.cancelCommand);
		this.form.append(this.textField);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			String input = null;
			// Modes 9, 11, 13 and 14 use the text box; every other mode reads the form's field.
			if (mode != 9 && mode != 11 && mode != 13 && mode != 14) {
				input = textField.getString();
			} else {
				input = textBox.getString();
			}
			if (input == null) {
				return;
			}

			boolean ok = true;
			
			{
				// 输入长度校验
				if ("".length() > input.length()) {
					Displayable back = this.form;
					this.getAlert().setTitle("错误");
					this.getAlert().setString("长度输入过短，正确输入为5-12位之间!");
					// The alert stays up 2000 ms, then the display moves on to the form.
					this.getAlert().setTimeout(2000);
					this.getAlert().setType(AlertType.INFO);
					if (GameClient.started)
						Display.getDisplay(GameClient.midlet).setCurrent(this.alert, back);
					else
						MyMidlet.instance.display.setCurrent(this.alert, back);
					ok = false;
				}
			}

			if (ok) {
				// The game canvas is restored before the listener runs, so a listener that
				// switches screens itself is not overridden.
				if (GameClient.started) {
					Display.getDisplay(GameClient.midlet).setCurrent(GameClient.gameCanvas);
					((Canvas) GameClient.gameCanvas).setFullScreenMode(true);
				} else {
					MyMidlet.instance.showGame();
				}
				if (listener != null) {
					listener.onAction(this, mode);
				}
			}
		} else if (c == cancelCommand) {
			// Cancel only returns to the game; the listener is not called, so the input is
			// dropped.
			if (GameClient.started) {
				Display.getDisplay(GameClient.midlet).setCurrent(GameClient.gameCanvas);
				((Canvas) GameClient.gameCanvas).setFullScreenMode(true);
			} else {
				MyMidlet.instance.showGame();
			}
		}
	}

	public final void commandAction(Command c, Item it) {
		// Appends the item's label at the end of the text box's current text.
		getTextBox().insert(it.getLabel(), getTextBox().size());
	}
}
