/*
 * Tests of what the SDK reads from the installed APK and keeps on the SD card. After the base
 * setup has run, packedGame swaps in a PackedGameActivity whose APK is a zip the test writes into
 * a TemporaryFolder, and it marks external storage as mounted. promoterIdFrom packs a new APK,
 * clears ZTPromoterUtils' static promoterid by reflection and reruns init, so each lookup starts
 * from no cached id. The promoter test builds on the prefs and the SD-card file left by its
 * earlier steps, so its steps must stay in order.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.FileLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** What the SDK reads from the installed APK and keeps on the SD card. */
public class PackedApkTest extends GameTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void packedGame() {
        // Without a mounted state, the SD-card reads and writes below have no storage to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // JUnit runs the base class's @Before first, so this replaces the activity it made and
        // creates a new SDK instance for the packed one.
        activity = Robolectric.buildActivity(PackedGameActivity.class).setup().get();
        IZTLibBase.newInstance(activity);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private String promoterIdFrom(String comment, String... entries) throws Exception {
        PackedGameActivity.pack(folder.newFile(), comment, entries);
        // Clearing the static id makes init look the id up again instead of keeping the previous
        // call's result.
        setStatic(ZTPromoterUtils.class, "promoterid", "");
        ZTPromoterUtils.init();
        return ZTPromoterUtils.getPromoterId();
    }

    @Test
    public void promoterIdFromCommentEntryConfigPrefsOrSdCard() throws Exception {
        // The comment's id wins over the META-INF/proid_ entry, and the id found is also written
        // to promoterid.txt on the SD card.
        assertEquals("1001", promoterIdFrom("proid_1001", "META-INF/proid_2002"));
        String saved = "/giant/" + activity.getPackageName() + "/config/promoterid.txt";
        assertEquals("1001", ZTGiantTools.readFromSDCard(saved));
        // With no comment, the id comes from the entry and is saved in prefs.
        assertEquals("2002", promoterIdFrom(null, "META-INF/proid_2002"));
        assertEquals("2002", ZTSharedPrefs.getString(activity, "promoterid"));

        IZTLibBase.getUserInfo().set("config.promoterid", "3003");
        // With neither comment nor entry, config.promoterid from the user info gives 3003.
        assertEquals("3003", promoterIdFrom(null));
        IZTLibBase.getUserInfo().set("config.promoterid", null);
        // After config.promoterid is cleared, 3003 still comes back; prefs were just shown to keep
        // found ids.
        assertEquals("3003", promoterIdFrom(null));
        ZTSharedPrefs.putPair(activity, "promoterid", "");
        assertEquals("3003", promoterIdFrom(null));
        assertEquals(0, ZTGiantTools.writeTOSDCard("/giant/" + activity.getPackageName() + "/config/", "promoterid.txt", "4004"));
        ZTSharedPrefs.putPair(activity, "promoterid", "");
        // Once prefs are emptied, the id comes from the SD-card file: first the saved 3003, then
        // 4004 after writeTOSDCard, which answers 0 here.
        assertEquals("4004", promoterIdFrom(null));
    }

    @Test
    public void debugLogWrittenOnlyWhenTheApkHoldsTheMarker() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "giantztgamelog/log.txt");
        for (boolean marked : new boolean[] {false, true}) {
            // The marker entry is named META-INF/ followed by the MD5 hex of the game id joined to
            // the key string.
            String marker = "META-INF/" + ZTGiantCommonUtils.getMD5Str("7001" + "LOG_KEY_PLACEHOLDER");
            PackedGameActivity.pack(folder.newFile(), null, marked ? marker : "META-INF/other");
            setStatic(FileLog.class, "fileLog", null);
            // Both statics are reset so that the next init builds a fresh FileLog and checks the
            // new APK for the marker again.
            setStatic(FileLog.class, "isCanWriteLog", false);
            init("7001");
            for (int i = 0; i < 20; i++) {
                FileLog.getInstance().log("第" + i + "行日志");
            }
            String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
            // The line text is found only in the pass whose APK holds the marker.
            assertEquals(marked, text.contains("第1行日志"));
        }
        setStatic(FileLog.class, "isCanWriteLog", false);
        // The flag is cleared first, and delete must then leave no log file.
        FileLog.delete();
        assertTrue(!log.exists());
    }
}
