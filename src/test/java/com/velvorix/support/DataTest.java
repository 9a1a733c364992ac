/*
 * Robolectric tests covering the native bridge's broadcast answers, the payment database tables,
 * trade readiness rules, shared-preference strings, property and file helpers, key-code
 * characters, log switches and resource lookups. Each test first calls TestGame.init with an empty
 * Bundle or TestGame.reset. Tests that change process-wide statics such as GameSettings.vendorType
 * or the LogUtil flags restore them in a finally block so later tests see the defaults. The
 * private helpers check answer intents, build order rows and flatten a cursor into sorted text.
 */
package com.velvorix.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;

import com.velvorix.nat.GameNative;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.beans.TradeInfo;
import com.velvorix.support.components.GameTester;
import com.velvorix.support.db.GameDBConsts;
import com.velvorix.support.db.GameDBManager;
import com.velvorix.support.utils.FileUtil;
import com.velvorix.support.utils.InputUtil;
import com.velvorix.support.utils.LogUtil;
import com.velvorix.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** GameNative, the payment database, trade info and utilities. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void nativeCoreAnswersThroughTheGameReceiver() {
        Application app = TestGame.init(new Bundle());
        List<Intent> answers = new ArrayList<>();
        // The receiver is registered before any native call, so no answer broadcast on that action
        // can be missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.egls.support.RECEIVER"));

        GameNative.initApplication(app);
        GameNative.setPassportUrl("https://passport.example");
        assertEquals("https://passport.example", GameNative.getPassportUrl());
        GameNative.requestAccountLogin("player", "secret");
        GameNative.googlePay("gem_100", "order-1", "0");
        // Answers are checked only after TestGame.idle, so both broadcasts must have arrived by
        // then, in call order.
        TestGame.idle();

        assertEquals(2, answers.size());
        // The login answer masks the password as <hidden>; the pay answer carries response code 1
        // and an unpaid marker before its parameters.
        assertAnswer(answers.get(0), 112, 0, "requestAccountLogin:account=player,password=<hidden>");
        assertAnswer(answers.get(1), 201, 1, "googlePay:unpaid:itemId=gem_100,orderNum=order-1,subscribe=0");
    }

    @Test
    public void paymentDatabaseKeepsOrderRowsInEachTable() {
        Application app = TestGame.init(new Bundle());
        // The same sequence runs against each of the three payment tables, so every table must
        // behave alike.
        for (String table : new String[]{GameDBConsts.TABLE_GOOGLE_PLAY, GameDBConsts.TABLE_MYCARD,
                GameDBConsts.TABLE_ONE_STORE}) {
            GameDBManager db = new GameDBManager(app, GameDBConsts.DB_EGLS_PAYMENT, table);
            db.tableInsert(null, order("o1", "100"));
            db.tableInsert(null, order("o2", "200"));
            db.tableInsert(null, order("o1", "999")); // same order id: refused
            // Replace overwrites the existing o2 row, raising its cost from 200 to 250 instead of
            // adding a second row.
            db.tableReplace(null, order("o2", "250"));
            db.closeDB();

            // Reopening through a new manager checks that rows were written to the database, not
            // just held by the instance.
            db = new GameDBManager(app, GameDBConsts.DB_EGLS_PAYMENT, table);
            // o1 keeps 100 because the duplicate insert was refused.
            assertEquals(table, "o1=100,o2=250", rows(db.tableSelectAll()));
            assertEquals(table, "o2=250", rows(db.tableSelect(GameDBConsts.FIELD_EGLS_ORDER_ID, "o2")));
            // The where-clause form takes a selection with placeholders plus arguments; with 200
            // as the bound, only o1 at 100 matches.
            assertEquals(table, "o1=100", rows(db.tableSelect(GameDBConsts.FIELD_PURCHASE_COST + "<?", new String[]{"200"})));
            db.tableDelete(GameDBConsts.FIELD_EGLS_ORDER_ID, "o1");
            assertEquals(table, "o2=250", rows(db.tableSelectAll()));
            db.tableInsert(null, order("o3", "300"));
            // Deleting by a where clause removes o3 through its cost, leaving only o2.
            db.tableDelete(GameDBConsts.FIELD_PURCHASE_COST + "=?", new String[]{"300"});
            assertEquals(table, "o2=250", rows(db.tableSelectAll()));
            // Clearing empties the table, which rows reports as an empty string.
            db.tableClear();
            assertEquals(table, "", rows(db.tableSelectAll()));
            db.closeDB();
        }
    }

    @Test
    public void tradeInfoNeedsProductNameAmountAndForCpGamesTheCpOrder() {
        TestGame.init(new Bundle());
        try {
            // vendorType is process-wide state, which the finally block restores to an empty
            // string.
            GameSettings.vendorType = "SELF";
            TradeInfo trade = new TradeInfo();
            // A new trade has no product id, name or amount, so it is not ready.
            assertFalse(trade.isTradeInfoReady());
            trade.setProductId("gem_100");
            trade.setProductName("100 gems");
            trade.setAmount("3.99");
            assertTrue(trade.isTradeInfoReady());
            // An empty id, a null name and an empty amount each make the trade not ready on their
            // own.
            trade.setProductId("");
            assertFalse(trade.isTradeInfoReady());
            trade.setProductId("gem_100");
            trade.setProductName(null);
            assertFalse(trade.isTradeInfoReady());
            trade.setProductName("100 gems");
            trade.setAmount("");
            assertFalse(trade.isTradeInfoReady());
            trade.setAmount("3.99");

            // Under CP the three fields no longer suffice until a CP order string is set.
            GameSettings.vendorType = "CP";
            assertFalse(trade.isTradeInfoReady());
            trade.setCpOrderInfo("cp-order-1");
            assertTrue(trade.isTradeInfoReady());
        } finally {
            GameSettings.vendorType = "";
        }
    }

    @Test
    public void sharedPreferenceStringsKeepEachOther() {
        Application app = TestGame.init(new Bundle());
        // An absent key yields the given default.
        assertEquals("def", FileUtil.getSPString(app, "a", "def"));
        FileUtil.setSPString(app, "a", "1");
        FileUtil.setSPString(app, "b", "2");
        // Rewriting a replaces its value without touching b.
        FileUtil.setSPString(app, "a", "3");
        assertEquals("3", FileUtil.getSPString(app, "a", "def"));
        assertEquals("2", FileUtil.getSPString(app, "b", "def"));
    }

    @Test
    public void propFilesLoadCrlfAndLfAndSaveRoundTrip() throws Exception {
        Application app = TestGame.init(new Bundle());
        HashMap<String, String> crlf = new HashMap<>();
        // A blank line gives an empty key and value, a line without = gives a key with an empty
        // value, and only the first = splits, so the URL keeps its query.
        FileUtil.loadPropData("OpenGodModeForWarrior=true\r\nurl=http://x/?a=b\r\n\r\nflag\r\nlast=1"
                .getBytes(StandardCharsets.UTF_8), crlf);
        HashMap<String, String> expected = new HashMap<>();
        expected.put("OpenGodModeForWarrior", "true");
        expected.put("url", "http://x/?a=b");
        expected.put("", "");
        expected.put("flag", "");
        expected.put("last", "1");
        assertEquals(expected, crlf);

        HashMap<String, String> lf = new HashMap<>();
        FileUtil.loadPropData("OpenGodModeForWarrior=true\nurl=http://x/?a=b\n\nflag\nlast=1\n"
                .getBytes(StandardCharsets.UTF_8), lf);
        // LF input ending in a newline must parse to exactly the same map as the CRLF input.
        assertEquals(expected, lf);

        File file = new File(app.getFilesDir(), "egls.prop");
        FileUtil.savePropFile(file, crlf); // only an existing file is written
        assertFalse(file.exists());
        assertTrue(file.createNewFile());
        // Once the file exists, saving writes each entry as key=value ended by CRLF.
        FileUtil.savePropFile(file, crlf);
        String saved = new String(FileUtil.readByteFromFile(file.getPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("url=http://x/?a=b\r\n"));
        HashMap<String, String> loaded = new HashMap<>();
        FileUtil.loadPropFile(file, loaded);
        // The empty key does not come back from a save and reload, so it is dropped from the
        // expectation.
        expected.remove("");
        assertEquals(expected, loaded);

        File nested = new File(app.getFilesDir(), "newdir/player.prop");
        crlf.put("name", "勇者Ä");
        expected.put("name", "勇者Ä");
        // savePropData writes to a path whose directory does not yet exist, and non-ASCII values
        // must read back unchanged.
        FileUtil.savePropData(nested.getPath(), crlf);
        loaded.clear();
        FileUtil.loadPropFile(nested, loaded);
        assertEquals(expected, loaded);
    }

    @Test
    public void fileHelpersWriteReadListAndDelete() throws IOException {
        Application app = TestGame.init(new Bundle());
        File dir = new File(app.getFilesDir(), "data");
        // Writing creates the missing subdirectory a; writing null data still leaves a file, which
        // is counted below.
        FileUtil.writeByteToFile(new File(dir, "a/one.bin").getPath(), new byte[]{1, 2, 3});
        FileUtil.writeByteToFile(new File(dir, "two.bin").getPath(), null);
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtil.readByteFromFile(new File(dir, "a/one.bin").getPath()));
        assertEquals(3, FileUtil.getFileSize(new File(dir, "a/one.bin").getPath()));
        // A missing file gives size 0 and null contents rather than an exception.
        assertEquals(0, FileUtil.getFileSize(new File(dir, "none").getPath()));
        assertNull(FileUtil.readByteFromFile(new File(dir, "none").getPath()));

        ArrayList<File> files = new ArrayList<>();
        FileUtil.getFilesInDir(files, dir.getPath());
        // The count of 2 shows the listing descends into subdirectories and returns files only,
        // not the directory a.
        assertEquals(2, files.size());
        FileUtil.deleteFileInDir(dir.getPath()); // plain files only
        assertFalse(new File(dir, "two.bin").exists());
        // deleteFileInDir removes only top-level plain files, so the nested file stays until
        // deleteFile removes the whole tree.
        assertTrue(new File(dir, "a/one.bin").exists());
        assertTrue(FileUtil.deleteFile(dir));
        assertFalse(dir.exists());

        // a stream that reports less than it holds is saved whole
        File saved = new File(app.getFilesDir(), "saved.bin");
        // SequenceInputStream reports available bytes of its current part only, 2 here, yet all 5
        // bytes must be saved.
        FileUtil.saveInputStreamToFile(new SequenceInputStream(new ByteArrayInputStream(new byte[]{1, 2}),
                new ByteArrayInputStream(new byte[]{3, 4, 5})), saved.getPath(), false, false);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, FileUtil.readByteFromFile(saved.getPath()));

        // an asset is copied from its own offset and length inside the package file
        File copy = new File(app.getFilesDir(), "copy.bin");
        // The descriptor spans offset 1 and length 3 of the bytes 1 to 5, so the copy must be 2,
        // 3, 4.
        FileUtil.transAssetsFiles(new AssetFileDescriptor(ParcelFileDescriptor.open(saved,
                ParcelFileDescriptor.MODE_READ_ONLY), 1, 3), copy.getPath(), false);
        assertArrayEquals(new byte[]{2, 3, 4}, FileUtil.readByteFromFile(copy.getPath()));
        try {
            // The destination is a directory, so the copy cannot be written and the IOException
            // must reach the caller.
            FileUtil.transAssetsFiles(new AssetFileDescriptor(ParcelFileDescriptor.open(saved,
                    ParcelFileDescriptor.MODE_READ_ONLY), 1, 3), app.getFilesDir().getPath(), false);
            fail("a copy that cannot be written reports it");
        } catch (IOException expectedFailure) {
            // the caller learns of it
        }
    }

    @Test
    public void keyCodesGiveUsKeyboardCharacters() {
        TestGame.reset();
        // Each row is key code, unshifted character, shifted character; F1 has no character and
        // maps to char 0 in both states.
        int[][] keys = {
                {KeyEvent.KEYCODE_A, 'a', 'A'}, {KeyEvent.KEYCODE_Z, 'z', 'Z'},
                {KeyEvent.KEYCODE_0, '0', ')'}, {KeyEvent.KEYCODE_1, '1', '!'}, {KeyEvent.KEYCODE_9, '9', '('},
                {KeyEvent.KEYCODE_GRAVE, '`', '~'}, {KeyEvent.KEYCODE_MINUS, '-', '_'},
                {KeyEvent.KEYCODE_EQUALS, '=', '+'}, {KeyEvent.KEYCODE_LEFT_BRACKET, '[', '{'},
                {KeyEvent.KEYCODE_RIGHT_BRACKET, ']', '}'}, {KeyEvent.KEYCODE_BACKSLASH, '\\', '|'},
                {KeyEvent.KEYCODE_SEMICOLON, ';', ':'}, {KeyEvent.KEYCODE_APOSTROPHE, '\'', '"'},
                {KeyEvent.KEYCODE_COMMA, ',', '<'}, {KeyEvent.KEYCODE_PERIOD, '.', '>'},
                {KeyEvent.KEYCODE_SLASH, '/', '?'}, {KeyEvent.KEYCODE_ENTER, '\n', '\n'},
                {KeyEvent.KEYCODE_DEL, '\b', '\b'}, {KeyEvent.KEYCODE_SPACE, ' ', ' '},
                {KeyEvent.KEYCODE_F1, 0, 0},
        };
        for (int[] key : keys) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, key[0]);
            // The key name is the assertion message, so a failure shows which key was wrong.
            assertEquals(KeyEvent.keyCodeToString(key[0]), String.valueOf((char) key[1]), InputUtil.getKeyCodeString(event, false));
            assertEquals(KeyEvent.keyCodeToString(key[0]), String.valueOf((char) key[2]), InputUtil.getKeyCodeString(event, true));
        }
    }

    @Test
    public void logLevelsAndTesterSwitches() {
        TestGame.reset();
        try {
            // With printing on, GameTester logs at all four levels under LogUtil.tag.
            GameTester.setPrint(true);
            GameTester.printDebug("d1");
            GameTester.printInfo("i1");
            GameTester.printWarn("w1");
            GameTester.printError("e1");
            // Turning showW off silences LogUtil.w while verbose and error still log.
            LogUtil.showW = false;
            LogUtil.w("w2");
            LogUtil.v("v2");
            LogUtil.e("e2");
            // After setPrint(false) neither GameTester nor LogUtil.i produce output, which is why
            // the finally block turns LogUtil.enable back on.
            GameTester.setPrint(false);
            GameTester.printError("e3");
            LogUtil.i("i3");
        } finally {
            LogUtil.enable = true;
            LogUtil.showW = true;
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.tag)) {
            String level = item.type == Log.VERBOSE ? "V" : item.type == Log.DEBUG ? "D"
                    : item.type == Log.INFO ? "I" : item.type == Log.WARN ? "W" : "E";
            // The regex keeps the text inside the last brackets of a message, so "[x][d1]" becomes
            // d1, prefixed by its level letter.
            logged.add(level + item.msg.replaceFirst("^\\[.*\\]\\[(.*)\\]$", "$1"));
        }
        assertEquals(List.of("Dd1", "Ii1", "Ww1", "Ee1", "Vv2", "Ee2"), logged);
    }

    @Test
    public void resourceLookupsFindTheLibraryResources() {
        Application app = TestGame.init(new Bundle());
        // Each lookup by name must return the same id as the generated R constant.
        assertEquals(R.layout.velvorix_support_dialog_layout, ResUtil.getLayoutId(app, "velvorix_support_dialog_layout"));
        assertEquals(R.string.egls_support_dialog_text_2, ResUtil.getStringId(app, "egls_support_dialog_text_2"));
        assertEquals(R.drawable.velvorix_push_icon, ResUtil.getDrawableId(app, "velvorix_push_icon"));
        assertEquals(R.style.EglsTheme_Dialog, ResUtil.getStyleId(app, "EglsTheme_Dialog"));
        assertEquals(R.id.wv_browser, ResUtil.getId(app, "wv_browser"));
        // An unknown name gives 0 for an id and null for a styleable array.
        assertEquals(0, ResUtil.getLayoutId(app, "no_such_layout"));
        assertArrayEquals(R.styleable.FontFamily, ResUtil.getStyleAbleArray(app, "FontFamily"));
        assertNull(ResUtil.getStyleAbleArray(app, "NoSuchStyleable"));
    }

    /**
     * Defaults of -1 make a missing extra fail the check; the answer must also be addressed to
     * this app's package.
     */
    private static void assertAnswer(Intent answer, int requestCode, int responseCode, String message) {
        assertEquals(0, answer.getIntExtra("state", -1));
        assertEquals(requestCode, answer.getIntExtra("requestCode", -1));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), answer.getPackage());
        assertEquals(responseCode, answer.getIntExtra("responseCode", -1));
        assertEquals(message, answer.getStringExtra("message"));
    }

    /**
     * Only order id and cost vary; app id and product are fixed, so rows differ by those two
     * columns alone.
     */
    private static ContentValues order(String orderId, String cost) {
        ContentValues values = new ContentValues();
        values.put(GameDBConsts.FIELD_APP_ID, "app-7");
        values.put(GameDBConsts.FIELD_EGLS_ORDER_ID, orderId);
        values.put(GameDBConsts.FIELD_PURCHASE_COST, cost);
        values.put(GameDBConsts.FIELD_PURCHASE_PRODUCT, "gem");
        return values;
    }

    /** "order=cost,..." sorted by order id; closes the cursor. */
    private static String rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow(GameDBConsts.FIELD_EGLS_ORDER_ID)) + "="
                        + cursor.getString(cursor.getColumnIndexOrThrow(GameDBConsts.FIELD_PURCHASE_COST)));
            }
        } finally {
            cursor.close();
        }
        // Natural string order makes the result independent of the order in which the cursor
        // returns rows.
        rows.sort(null);
        return String.join(",", rows);
    }
}
