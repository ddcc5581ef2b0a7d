/*
 * Builds and sends the SMS that pays for the full game. The constructor reads the billing code
 * once from a class resource. If the resource is missing or the read fails, it falls back to a
 * fixed marker instead. sendPurchase wraps that code in the message text. The PurchaseScreen
 * passed in is only told to show its wait state, and the boolean result is left for the caller to
 * act on.
 */
package renrelix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

//短信购买：发送 "YX"+计费代码+"PM14" 到 66550
public final class SmsSender {
	PurchaseScreen screen;
	private String channel = null;
	private String sendCode = null;

	public SmsSender(PurchaseScreen screen) {
		this.screen = screen;
		// w.w holds two big-endian ints, 7 and 3 give the code "G7W3"; without it the code is
		// "NOFILE".
		InputStream in = getClass().getResourceAsStream("w.w");
		if (in != null) {
			DataInputStream data = new DataInputStream(in);
			try {
				// Both ints are read before sendCode is set, so a resource holding only one int
				// throws here and leaves sendCode null; the check below then replaces both fields.
				channel = String.valueOf(data.readInt());
				sendCode = "G" + channel + "W" + data.readInt();
			} catch (IOException ex) {
				ex.printStackTrace();
				sendCode = null;
			} finally {
				try {
					data.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		// Covers both the missing resource and a failed read, so channel and sendCode are never
		// null after the constructor.
		if (sendCode == null) {
			channel = "NOFILE";
			sendCode = "NOFILE";
		}
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Shows the wait screen (22), then sends the purchase message. True only when the send went
	 * through; any failure, refused permission included, is false.
	 */
	public boolean sendPurchase() {
		screen.setState(22);
		MessageConnection connection = null;
		try {
			String address = "sms://66550";
			// The same address string opens the connection and is also set as the message's
			// destination.
			connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(address);
			message.setPayloadText("YX" + sendCode + "PM14");
			connection.send(message);
			return true;
		} catch (Exception ex) {
			System.out.println("SEND_FAIL " + ex);
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
