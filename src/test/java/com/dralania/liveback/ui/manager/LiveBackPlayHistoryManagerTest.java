package com.dralania.liveback.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.dralania.liveback.ui.greendao.gen.PBMarkPointDao;
import com.dralania.liveback.ui.model.LiveBackHistory;
import com.dralania.liveback.ui.model.PBMarkPoint;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The play history (greenDAO table LIVE_BACK_HISTORY) keeps the newest position per
 * room, which the liveback player resumes; the user's mark points are kept per video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveBackPlayHistoryManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        // the session singleton outlives a test's application; each test opens its own database
        Field instance = GreenDaoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void newestPositionPerRoomIsKeptAndResumed() {
        LiveBackPlayHistoryManager manager = new LiveBackPlayHistoryManager(context);
        manager.saveOrUpload(new LiveBackHistory(null, 1000L, 30_000, 600_000, "room1", "course1"));
        manager.saveOrUpload(new LiveBackHistory(null, 1000L, 40_000, 600_000, "room2", "course2"));
        // a later save moves the position on; an older one (e.g. from another device) does not
        manager.saveOrUpload(new LiveBackHistory(null, 2000L, 90_000, 600_000, "room1", "course1"));
        manager.saveOrUpload(new LiveBackHistory(null, 1500L, 10_000, 600_000, "room1", "course1"));

        LiveBackHistory resumed = new LiveBackPlayHistoryManager(context).query("room1");
        assertEquals(90_000, resumed.position);
        assertEquals(2000L, resumed.playTime);

        manager.delete(LiveBackPlayHistoryManager.PlayHistoryDeleteType.ByCourseNumber, "course1");
        assertNull(manager.query("room1"));
        assertEquals(40_000, manager.query("room2").position);
        // an empty number deletes nothing
        manager.delete(LiveBackPlayHistoryManager.PlayHistoryDeleteType.ByRoomNumber, "");
        assertEquals(40_000, manager.query("room2").position);
    }

    @Test
    public void markPointsAreKeptPerVideo() {
        PBMarkPointManager manager = new PBMarkPointManager(context);
        PBMarkPoint first = new PBMarkPoint(null, 11L, 60_000, 600_000, "0");
        manager.savePoint(first);
        manager.savePoint(new PBMarkPoint(null, 11L, 120_000, 600_000, "0"));
        manager.savePoint(new PBMarkPoint(null, 22L, 5_000, 600_000, "0"));

        assertEquals(2, manager.queryPoint(11L).size());
        manager.deletePoint(first.id);
        List<PBMarkPoint> left = manager.queryPoint(11L);
        assertEquals(1, left.size());
        assertEquals(120_000, left.get(0).position);

        // clearing one video's marks (as the player's "clear marks" does) leaves the others
        manager.delete(PBMarkPointDao.Properties.VideoId.eq(11L));
        assertEquals(0, manager.queryPoint(11L).size());
        assertEquals(1, manager.queryPoint(22L).size());
    }
}
