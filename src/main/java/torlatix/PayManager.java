/*
 * Charges for in-game purchases by sending an SMS, and keeps one integer in a device record store.
 * At construction it reads two ints from the bundled resource "w.w" and builds a send code from
 * them. If the resource is absent or unreadable, both the send code and the file tag fall back to
 * "NOFILE". sendPayment wraps an action byte into the message text, and sendSms maps the outcome
 * to a RESULT_* code. canPay drives one purchase and enables the game on success. hasRecords,
 * loadSavedValue and saveValue share the store "payRecode", where record 1 holds a single int.
 */
package torlatix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PayManager {
   MenuCanvas game;
   /**
    * SMS destination number passed to sendSms, kept as decimal text.
    */
   private final String gameCode = String.valueOf(66550);
   public static final byte ACTION_10 = 10;
   public static final byte ACTION_11 = 11;
   public static final byte ACTION_12 = 12;
   public static final byte ACTION_13 = 13;
   public static final byte ACTION_14 = 14;
   public static final byte ACTION_15 = 15;
   public static final byte ACTION_16 = 16;
   private final String prefix = "YX";
   private final String channel = "1";
   private final String recordName = "payRecode";
   /**
    * Holds the first resource int as decimal text, or "NOFILE". loadPayFile always leaves it
    * non-null after construction.
    */
   private String fileTag = null;
   /**
    * Placed in every payment message between the "YX" prefix and "PM".
    */
   private String sendCode = null;
   /**
    * Result codes returned by sendSms and sendPayment. canPay treats any value other than
    * RESULT_OK as failure.
    */
   public static final byte RESULT_OK = 0;
   public static final byte RESULT_USER_CANCEL = 1;
   public static final byte RESULT_NO_BALANCE = 2;
   public static final byte RESULT_ERROR = -1;
   /**
    * A heading line followed by four possible causes of a failed payment.
    */
   static final String[] REASONS =
   {
      "原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "其它"
   };
   private static String SKILL_NAME = "魔法波动拳";
   /**
    * SKILL_NAME is concatenated in once during class initialisation. It must stay declared above
    * this field, and reassigning it later does not change this text.
    */
   static final String HELP_TEXT = "如果按支付后,直接转到用户取消页面,请按下面步骤设置:^完全退出游戏,然后游戏->" 
      + SKILL_NAME 
      + "->右软键更多->权限->信息功能->选择'每次询问',再重新打开'" 
      + SKILL_NAME 
      + "'就可以付费,并进行游戏.^本游戏收费暂时不支持索爱K700C,诺基亚的QD和7650";
   /**
    * Public and non-final, so other classes can replace these prompts at runtime.
    */
   public static String NEXT_LEVEL_PROMPT = "下一关开始将会接受魔王的挑战，需要支付1.5个游戏币才能进入（只需支付一次），是否进入？";
   public static String RETRY_PROMPT = "很可惜，你的挑战失败了，不要这么容易就放弃，支付一个游戏币可以继续挑战，是否支付？";
   public static String MASTER_PROMPT = "这是大魔法师最得意的徒弟，只需支付1.5个游戏币就可以永久使用，是否选她？";
   public static String MODE_PROMPT = "这是非常特别的模式，只要1.5个游戏币，就可以无限体验其中的乐趣，您是否愿意尝试呢？";

   public PayManager(final MenuCanvas game) {
      super();
      this.game = game;
      // Must run here so that sendCode is set before any sendPayment call.
      this.loadPayFile();
   }
   
   private void loadPayFile() {
      final String readPayFile = this.readPayFile();
      if (readPayFile != null) {
         this.sendCode = readPayFile;
      }
      else {
         this.fileTag = "NOFILE";
         this.sendCode = "NOFILE";
      }
   }
   
   private String readPayFile() {
      String string = null;
      final InputStream resourceAsStream = this.getClass().getResourceAsStream("w.w");
      final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
      if (resourceAsStream != null) {
         try {
            this.fileTag = String.valueOf(dataInputStream.readInt());
            // Example: ints 12 and 345 give fileTag "12" and send code "G12W345". If the second
            // readInt fails, null is returned and the constructor overwrites both fields with
            // "NOFILE".
            string = "G" + this.fileTag + "W" + dataInputStream.readInt();
         }
         catch (IOException ioe) {
            ioe.printStackTrace();
         }
         finally {
            try {
               dataInputStream.close();
            }
            catch (IOException ioe) {
               ioe.printStackTrace();
            }
         }
      }
      return string;
   }
   
   public String getFileTag() {
      return this.fileTag;
   }
   
   public byte sendPayment(final byte b) {
      // Example: action 14 with send code "G12W345" sends the text "YXG12W345PM14".
      return this.sendSms(this.gameCode, "YX", String.valueOf(b));
   }
   
   private byte sendSms(final String s, final String s2, final String s3) {
      // Starts as RESULT_NO_BALANCE, which is what an IOException leaves in place, because that
      // catch does not reassign it.
      byte b = 2;
      MessageConnection messageConnection = null;
      try {
         String string = "sms://" + s;
         messageConnection = (MessageConnection)Connector.open(string);
         final TextMessage textMessage = (TextMessage)messageConnection.newMessage("text");
         textMessage.setAddress(string);
         textMessage.setPayloadText(s2 + this.sendCode + "PM" + s3);
         messageConnection.send(textMessage);
         b = 0;
      }
      catch (SecurityException ex) {
         b = 1;
         System.out.println("SEND_USERCANCLE");
      }
      catch (IOException ex2) {
         System.out.println("SEND_FAIL");
      }
      catch (Exception ex3) {
         System.out.println("SEND_NOREC");
         b = -1;
      }
      finally {
         try {
            // Closing in finally releases the connection on every path, including failures after
            // open.
            if (messageConnection != null) {
               messageConnection.close();
            }
         }
         catch (IOException ioe) {
            ioe.printStackTrace();
         }
      }
      return b;
   }
   
   public boolean hasRecords() {
      boolean b = false;
      try {
         // Passing true creates the store if it does not exist, so a first run reports false
         // instead of throwing.
         final RecordStore open = RecordStore.openRecordStore("payRecode", true);
         b = (open.getNumRecords() > 0);
         open.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex) {
         ex.printStackTrace();
      }
      catch (RecordStoreException ex2) {
         ex2.printStackTrace();
      }
      return b;
   }
   
   /**
    * Returns -1 when the store is empty or any error occurs. Record 1 is read because the first
    * addRecord in a new MIDP store receives ID 1.
    */
   public int loadSavedValue() {
      int int1 = -1;
      try {
         final RecordStore open = RecordStore.openRecordStore("payRecode", true);
         if (open.getNumRecords() > 0) {
            final byte[] record = open.getRecord(1);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int1 = dataInputStream.readInt();
            dataInputStream.close();
            byteArrayInputStream.close();
         }
         if (open != null) {
            open.closeRecordStore();
         }
      }
      catch (RecordStoreNotOpenException ex) {
         ex.printStackTrace();
      }
      catch (RecordStoreException ex2) {
         ex2.printStackTrace();
      }
      catch (IOException ex3) {
         ex3.printStackTrace();
      }
      return int1;
   }
   
   public void saveValue(final int n) {
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      try {
         dataOutputStream.writeInt(n);
         dataOutputStream.flush();
         final byte[] byteArray = byteArrayOutputStream.toByteArray();
         final RecordStore open = RecordStore.openRecordStore("payRecode", true);
         // Overwrites record 1 once it exists, so the store never holds more than one record.
         if (open.getNumRecords() > 0) {
            open.setRecord(1, byteArray, 0, byteArray.length);
         }
         else {
            open.addRecord(byteArray, 0, byteArray.length);
         }
         byteArrayOutputStream.close();
         dataOutputStream.close();
         open.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex) {
         ex.printStackTrace();
      }
      catch (InvalidRecordIDException ex2) {
         ex2.printStackTrace();
      }
      catch (RecordStoreException ex3) {
         ex3.printStackTrace();
      }
      catch (IOException ex4) {
         ex4.printStackTrace();
      }
   }
   
   /**
    * The screen is switched to 22 before sending and is left there even on failure. enableGame
    * runs only on RESULT_OK, and any exception yields false.
    */
   public boolean canPay() {
      boolean b = true;
      try {
         this.game.setScreen(22);
         if (this.sendPayment((byte)14) != 0) {
            b = false;
         }
         else {
            this.game.enableGame();
         }
      }
      catch (Exception ex) {
         b = false;
      }
      return b;
   }
}
