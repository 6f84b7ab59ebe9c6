package com.ralmenix.device_manager;

import android.content.Context;

import com.ralmenix.device_manager.androidapp.util.DefaultDataSeeder;
import com.ralmenix.device_manager.newapp.common.ActivityStackManager;
import com.ralmenix.device_manager.newapp.common.CodeMapper;
import com.ralmenix.device_manager.newapp.database.ProfileDao;
import com.ralmenix.device_manager.newapp.profile.ExtendedPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The numbering of local profiles made from the game library: the next free number, a freed
 * number handed out again, and the Ids closing up after a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePositionTest {

    @Test
    public void numbersAreHandedOutFreedAndReused() {
        Context context = RuntimeEnvironment.getApplication();
        CodeMapper.selectedCode = 1992;
        DefaultDataSeeder.seedGameLibrary();
        ProfileDao dao = ActivityStackManager.getInstance().getDeviceManager();

        com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao.advanceProfilePos(context, dao.getGameInfoByName("DEFAULT"), 0);
        com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao.advanceProfilePos(context, dao.getGameInfoByName("DEFAULT"), 0);
        // Newest first.
        List<ExtendedPacket> rows = dao.getProfilesDescending(0);
        assertEquals(2, rows.size());
        assertEquals("PS4-PROFILE(2)", rows.get(0).getLabel());
        assertEquals("PS4-PROFILE(1)", rows.get(1).getLabel());
        assertEquals(3, dao.getGameInfoByName("DEFAULT").getPs4NowPos());
        int firstId = rows.get(1).getChannel();

        com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao.deleteProfile(context, rows.get(1), 0);
        rows = dao.getProfilesDescending(0);
        assertEquals(1, rows.size());
        assertEquals("PS4-PROFILE(2)", rows.get(0).getLabel());
        assertEquals(firstId, rows.get(0).getChannel());
        assertEquals("1", dao.getGameInfoByName("DEFAULT").getPs4DeletePos());

        com.ralmenix.device_manager.newapp.e.profile.database.ProfileDao.advanceProfilePos(context, dao.getGameInfoByName("DEFAULT"), 0);
        rows = dao.getProfilesDescending(0);
        assertEquals("PS4-PROFILE(1)", rows.get(0).getLabel());
        assertEquals(firstId + 1, rows.get(0).getChannel());
        assertEquals("", dao.getGameInfoByName("DEFAULT").getPs4DeletePos());
        assertEquals(3, dao.getGameInfoByName("DEFAULT").getPs4NowPos());
    }
}
