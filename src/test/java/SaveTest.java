import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Record store bw_save in the file store under target/home, across a restart; tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    private static int getInt(String field) throws Exception {
        return GameHost.getInt("GameCanvas", field);
    }

    private static int shortAt(byte[] r, int i) {
        return (short) ((r[i] << 8) | (r[i + 1] & 0xff));
    }

    /** Job 9: unlocked levels, difficulty, best scores and the secret are saved and read back on the next start. */
    @Test
    public void t1_progressSurvivesARestart() throws Exception {
        GameHost.deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        GameHost.bootToMenu("--rms", "file");
        byte[] saved = GameHost.record("bw_save");
        assertEquals("the defaults, written at the first start", 143, saved.length);
        assertEquals(0, saved[0]);
        assertEquals(30, shortAt(saved, 1));
        assertEquals(20, shortAt(saved, 29));

        GameHost.tap('#', '*', '0', '#');                         // all levels
        ((short[]) GameHost.get("GameCanvas", "bestScores"))[1] = 4321;   // as the game's last level leaves them
        GameHost.set("GameCanvas", "secretUnlocked", true);
        GameHost.tap(GameHost.DOWN, GameHost.DOWN, GameHost.DOWN, GameHost.FIRE, GameHost.DOWN);   // Options, Difficulty
        GameHost.tap(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);         // Normal, Hard, Hero: saved each time
        saved = GameHost.record("bw_save");
        assertEquals(2, saved[0]);
        assertEquals(3, saved[57]);
        assertEquals(4321, shortAt(saved, 58 + 2));
        assertEquals(1, saved[142]);
        GameHost.close();

        GameHost.bootToMenu("--rms", "file");
        assertEquals(2, getInt("unlockedLevels"));
        assertEquals(3, getInt("difficulty"));
        assertEquals(4321, ((short[]) GameHost.get("GameCanvas", "bestScores"))[1]);
        assertEquals(Boolean.TRUE, GameHost.get("GameCanvas", "secretUnlocked"));
        assertEquals("Continue", 7, GameHost.textLines(90, 250));
        GameHost.tap(GameHost.FIRE, GameHost.LSK);
        assertEquals(22, GameHost.state());
        assertEquals("Easy, Normal, Hard, Hero", 4, GameHost.textLines(90, 250));
        GameHost.tap(GameHost.RSK);
    }

    /** The reader at the start (saveRecord(false)): a missing record gets the defaults written, a short one is read
     *  with zeros after its end, a longer one is not read at all. */
    @Test
    public void t2_missingShortAndLongRecords() throws Exception {
        Method read = GameHost.loader().loadClass("GameCanvas").getDeclaredMethod("saveRecord", boolean.class);
        read.setAccessible(true);

        RecordStore.deleteRecordStore("bw_save");
        read.invoke(null, false);
        assertEquals(0, getInt("unlockedLevels"));
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "secretUnlocked"));
        assertEquals(30, ((short[]) GameHost.get("GameCanvas", "savedHealth"))[0]);
        assertEquals(143, GameHost.record("bw_save").length);

        RecordStore rs = RecordStore.openRecordStore("bw_save", false);
        rs.setRecord(1, new byte[] {2}, 0, 1);
        read.invoke(null, false);
        assertEquals(2, getInt("unlockedLevels"));
        assertEquals(0, ((short[]) GameHost.get("GameCanvas", "savedHealth"))[0]);

        byte[] longer = new byte[144];
        longer[0] = 1;
        rs.setRecord(1, longer, 0, 144);
        rs.closeRecordStore();
        read.invoke(null, false);
        assertEquals("not read", 2, getInt("unlockedLevels"));
        assertEquals(144, GameHost.record("bw_save").length);
    }
}
