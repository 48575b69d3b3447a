/*
 * Runs a one-time network activation check and draws the screens around it. drawActivationPage
 * shows a price message for the configured service id and passes 112 to GameCanvas.setSoundLevel
 * when the connect key is pressed. queryOrderStatus requests the order-status URL, stores the
 * parsed status in resultCode, and on 1300 or 1301 marks the game activated and saves that flag.
 * drawSuccessPage and drawErrorPage read the serviceId and resultCode left by those steps. The
 * flag lives in record 1 of the appstate record store, so readActivationFlag can restore it.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ScreenDrawer {
    /**
     * The defaults of 240x320 size the clip, the fill area and every text anchor, and halving with
     * >>1 puts centred text at x 120.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Holds the last status parsed by queryOrderStatus, which is -1 when the status is missing or
     * not numeric. It stays 0 until a response is parsed, and drawErrorPage shows 0 as a
     * connection failure.
     */
    public static int resultCode;
    public static String serviceId;
    public static String recordStoreName = "appstate";
    public static boolean activated = false;

    public ScreenDrawer() {
        // Caches the service id that drawSuccessPage compares against, so it must be set before
        // that page is drawn.
        serviceId = ((MIDlet) GloftBEOW.instance).getAppProperty("ID-cpServiceId");
    }

    /**
     * Returns the integer between startMarker and endMarker, or -1 if the start marker is absent
     * or the text is not a number. For example, "status=1300\r..." gives start 7, end 11 and value
     * 1300.
     */
    private static int parseValueAfter(String text, String startMarker, String endMarker) {
        int start = text.indexOf(startMarker);
        if (start < 0) return -1;
        start += startMarker.length();
        int end = text.indexOf(endMarker, start);
        // With no end marker, the value runs to the end of the text, so a body without a trailing
        // carriage return still parses.
        if (end < 0) end = text.length();
        String value = text.substring(start, end);
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return -1;
        }
    }

    public static void queryOrderStatus() {
        InputStream in = null;
        ByteArrayOutputStream buf = null;

        try {
            // Build request URL
            String host = ((MIDlet) GloftBEOW.instance).getAppProperty("CHECK-URL");
            String sender = ((MIDlet) GloftBEOW.instance).getAppProperty("ID-sender");
            String cpId = ((MIDlet) GloftBEOW.instance).getAppProperty("ID-cpId");
            String cpServiceId = ((MIDlet) GloftBEOW.instance).getAppProperty("ID-cpServiceId");
            String channelId = ((MIDlet) GloftBEOW.instance).getAppProperty("ID-channelId");

            // Property values are appended unencoded, so each one must already be safe to place in
            // a query string.
            String url = new StringBuffer()
                    .append(host)
                    .append("/bizcontrol/OrderSingleGame?sender=").append(sender)
                    .append("&cpId=").append(cpId)
                    .append("&cpServiceId=").append(cpServiceId)
                    .append("&channelId=").append(channelId)
                    .toString();

            // Open connection
            HttpConnection http = (HttpConnection) Connector.open(url);
            http.setRequestProperty("X-Online-Host", "gmp.i139.cn");
            http.setRequestProperty("Accept", "*/*");

            // getResponseCode sends the request and waits for the status line. Any status other
            // than 200 returns here and leaves resultCode and the sound level untouched.
            int status = http.getResponseCode();
            if (status != HttpConnection.HTTP_OK) return;

            in = http.openInputStream();
            buf = new ByteArrayOutputStream();

            int ch;
            // The whole body is collected byte by byte before any parsing starts.
            while ((ch = in.read()) != -1) {
                buf.write(ch);
            }

            in.close();
            buf.close();
            http.close();

            // The body is decoded with the platform default encoding, and only the ASCII markers
            // and digits are read from it.
            String response = buf.toString();
            int statusCode = parseValueAfter(response, "status=", "\r");
            parseValueAfter(response, "hRet=", "\r"); // ignored

            resultCode = statusCode;
            // Only 1300 and 1301 count as success. activated is set before saving, so
            // saveActivationFlag writes 1. Any other code, including -1, passes 111.
            if (statusCode == 1300 || statusCode == 1301) {
                activated = true;
                saveActivationFlag();
                GameCanvas.setSoundLevel(110);
            } else {
                GameCanvas.setSoundLevel(111);
            }

            if (in != null) in.close();
            if (http != null) http.close();
        } catch (Exception ignored) {
            // Any I/O or parse exception passes 111 and leaves resultCode unchanged.
            GameCanvas.setSoundLevel(111);
        }
    }

    public static void drawActivationPage(Graphics g) {
        serviceId = ((MIDlet) GloftBEOW.instance).getAppProperty("ID-cpServiceId");
        String tip = null;
        String tip2 = null;
        String title = "请连接网络激活游戏！";
        String desc = "只需连网激活一次，";
        // The price lines are chosen by exact match on the service id, and each of the three ids
        // has its own text.
        if (serviceId.equals("110220511000")) {
            tip = "激活本游戏需12元。";
            tip2 = "再次进入不需激活。";
        } else if (serviceId.equals("110220512000")) {
            tip = "本款游戏免费。";
            tip2 = "激活本游戏需0元。";
        } else if (serviceId.equals("110220513000")) {
            tip = "激活本游戏需9元。";
            tip2 = "再次进入不需激活。";
        }

        String leftBtn = "退出";
        String rightBtn = "连接";

        prepareScreen(g);
        // Each text is anchored by its bottom edge at y 20, 40, 60 and 80, which gives 20-pixel
        // rows.
        g.drawString(title, screenWidth >> 1, 20, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(desc, screenWidth >> 1, 40, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(tip, screenWidth >> 1, 60, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(tip2, screenWidth >> 1, 80, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(rightBtn, 5, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(leftBtn, screenWidth - 5, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);

        // Key mask 65536 destroys the MIDlet. Mask 393728 repaints a connecting message and passes
        // 112. Keys are checked only during a draw, so the page must be redrawn to react.
        if (GameCanvas.isPressed(65536)) {
            ((MIDlet) GloftBEOW.instance).notifyDestroyed();
        } else if (GameCanvas.isPressed(393728)) {
            prepareScreen(g);
            g.drawString("网络连接中，请稍后……", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            GameCanvas.setSoundLevel(112);
        }
    }

    public static void drawSuccessPage(Graphics g) {
        String line1 = null;
        String line2 = null;

        // serviceId must be non-null here, which means the constructor or drawActivationPage has
        // run first.
        if (serviceId.equals("110220511000")) {
            line1 = "成功激活。";
            line2 = "成功扣费12元。";
        } else if (serviceId.equals("110220512000")) {
            line1 = "成功激活。";
            line2 = "成功扣费0元。";
        } else if (serviceId.equals("110220513000")) {
            line1 = "成功激活。";
            line2 = "成功扣费9元。";
        }

        String tip = "请按确定进入游戏。";
        String confirmBtn = "确定";

        prepareScreen(g);
        // The lines sit 20 pixels apart around the vertical middle, so a height of 320 gives
        // baselines at 130, 150 and 170.
        g.drawString(line1, screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(line2, screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(tip, screenWidth >> 1, (screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(confirmBtn, 5, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);

        // Mask 393728 passes 1 to GameCanvas.setSoundLevel.
        if (GameCanvas.isPressed(393728)) {
            GameCanvas.setSoundLevel(1);
        }
    }

    public static void prepareScreen(Graphics g) {
        // The clip is reset first so the black fill covers the whole screen whatever clip was set
        // before. Text is then white in Sprite.font.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.setFont(Sprite.font);
    }

    public static void drawErrorPage(Graphics g) {
        String line1;
        String line2;

        // Codes 1312 and 1316 show a not-ordered message and 0 shows a connection failure. Any
        // other code, such as -1, is printed after the error-code label.
        if (resultCode == 1312 || resultCode == 1316) {
            line1 = "您还没有订购该套餐，";
            line2 = "请向中国移动订购。";
        } else if (resultCode == 0) {
            line1 = "对不起！";
            line2 = "网络连接失败！";
        } else {
            line1 = "网络连接错误";
            line2 = "错误代码:" + resultCode;
        }

        String exitBtn = "退出";

        prepareScreen(g);
        g.drawString(line1, screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(line2, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(exitBtn, screenWidth - 5, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);

        if (GameCanvas.isPressed(65536)) {
            ((MIDlet) GloftBEOW.instance).notifyDestroyed();
        }
    }

    public static boolean readActivationFlag() {
        byte[] data = readOrWriteRecord(true, null, recordStoreName);
        // The result is true only when record 1 exists and its first byte is 1. A missing record
        // or a failed read gives null and therefore false.
        activated = data != null && data[0] == 1;
        return activated;
    }

    private static void saveActivationFlag() {
        try {
            // A single byte, 1 or 0, mirrors activated.
            byte[] data = new byte[1];
            if (activated) {
                data[0] = 1;
            } else {
                data[0] = 0;
            }
            readOrWriteRecord(false, data, recordStoreName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the store creates it if it does not exist. A write to an empty store adds the
     * record, which becomes id 1, and later writes overwrite record 1. A read from an empty store
     * returns null, and any exception also yields null.
     */
    private static byte[] readOrWriteRecord(boolean readMode, byte[] data, String recordStoreName) {
        RecordStore store;
        byte[] result = null;

        try {
            // A write with no data returns before the store is opened.
            if (data == null && !readMode) {
                return null;
            }

            store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() == 0) {
                if (!readMode) {
                    store.addRecord(data, 0, data.length);
                }
            } else {
                if (readMode) {
                    result = store.getRecord(1);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
        }

        return result;
    }
}
