/*
 * Posts one space-separated report line over HTTP and turns any failure into a small result code.
 * Static texts list likely failure causes and network setup steps. sendReport opens the
 * connection, sets headers and method, writes the line, then reads the response status, which is
 * only printed. Every exit closes the connection and then the output stream, ignoring any
 * IOException from either close.
 */
package torlatix;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ReportSender {
    public static final byte RESULT_OK = 0;
    public static final byte RESULT_IO_ERROR = 1;
    public static final byte RESULT_SECURITY_ERROR = 2;
    public static final byte RESULT_OTHER_ERROR = 3;
    /**
     * The first entry is a heading for the causes that follow it.
     */
    public static String[] causeTexts = {"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "其它"};
    private static String titleText = "魔法波动拳";
    /**
     * Static fields initialise in textual order, so titleText must stay declared above this line
     * or null is concatenated in its place.
     */
    public static String helpMessage = "如果排除了之前的发送失败原因,可能是设置问题,请按以下方法来设置:^ ^网络设置:^'手机设定'->'连接'->'互联网设定'->'互联网模式'->选择'移动梦网(GPRS)'^ ^游戏设置:^'游戏'->" + titleText + "->更多->'权限'->'互联网访问权限'->'每次询问',然后再次进入游戏就行了";

    /**
     * Only static members are used, so no instances are made.
     */
    private ReportSender() {
    }

    /**
     * Returns one of the RESULT_ codes. Only exceptions change the result, so any HTTP status
     * leaves RESULT_OK.
     */
    public static byte sendReport(String nickname, String phoneNumber, String extraInfo) {
        byte result = RESULT_OK;
        // Declared outside the try so every exit path can close whatever was opened; each stays
        // null if its opening failed.
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        try {
            try {
                // Read and write, with timeouts requested. The request goes to a
                // fixed gateway, and X-Online-Host names the real destination host.
                httpConnection = (HttpConnection) Connector.open("http://10.0.0.172:80/kjava.jsp", Connector.READ_WRITE, true);
                httpConnection.setRequestProperty("X-Online-Host", "game-server.example/");
                httpConnection.setRequestProperty("Connection", "close");
                // Headers and method are set before the output stream is opened, while
                // HttpConnection is still in the setup state where these calls are allowed.
                httpConnection.setRequestMethod("POST");
                dataOutputStream = httpConnection.openDataOutputStream();
                // The body reads, for example, "commend Ann 12345678901 extra"; fields are
                // separated only by single spaces.
                StringBuffer stringBuffer = new StringBuffer("commend");
                stringBuffer.append(" ");
                stringBuffer.append(nickname);
                stringBuffer.append(" ");
                stringBuffer.append(phoneNumber);
                stringBuffer.append(" ");
                stringBuffer.append(extraInfo);
                System.out.println("strBuff.toString(): " + stringBuffer.toString());
                // writeUTF prefixes a two-byte length and uses modified UTF-8, so the receiver
                // must decode it the same way.
                dataOutputStream.writeUTF(stringBuffer.toString());
                // Asking for the status sends the request and waits for the reply; no status value
                // is treated as a failure.
                System.out.println("code: " + httpConnection.getResponseCode());
            } catch (IOException e) {
                result = RESULT_IO_ERROR;
                if (httpConnection != null) {
                    try {
                        httpConnection.close();
                    } catch (IOException ignored) {
                    }
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                return result;
            } catch (SecurityException e) {
                result = RESULT_SECURITY_ERROR;
                if (httpConnection != null) {
                    try {
                        httpConnection.close();
                    } catch (IOException ignored) {
                    }
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                return result;
            } catch (Exception e) {
                result = RESULT_OTHER_ERROR;
                if (httpConnection != null) {
                    try {
                        httpConnection.close();
                    } catch (IOException ignored) {
                    }
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                return result;
            }
        } catch (Throwable t) {
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (IOException ignored) {
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            throw t;
        }
        // Normal completion closes both resources and returns RESULT_OK.
        if (httpConnection != null) {
            try {
                httpConnection.close();
            } catch (IOException ignored) {
            }
        }
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }
}
