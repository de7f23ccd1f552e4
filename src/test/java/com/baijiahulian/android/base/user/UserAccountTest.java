/*
 * Simulates app restarts by creating fresh UserAccountImpl objects on the same Application. Only
 * what initialize reads back from storage can carry the login from one instance to the next, so
 * each new instance checks what was persisted.
 */
package com.baijiahulian.android.base.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The logged-in user is kept in the account cache, so a new start restores it; logout
 * forgets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAccountTest {
    /**
     * Minimal UserInfo; its id and token are the values that have to come back after a restart.
     */
    public static class Student implements UserInfo {
        long userId;
        String token;

        @Override
        public long getUserId() {
            return userId;
        }

        @Override
        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public String getToken() {
            return token;
        }
    }

    @Test
    public void loginSurvivesRestartUntilLogout() {
        Application app = RuntimeEnvironment.getApplication();
        Student student = new Student();
        student.userId = 42;
        student.setToken("t-42");
        UserAccountImpl first = new UserAccountImpl();
        first.initialize(app, Student.class);
        // The first instance starts logged out, so the later true result must come from
        // loginWithUserInfo.
        assertFalse(first.isLogin());
        first.loginWithUserInfo(student);

        UserAccountImpl restarted = new UserAccountImpl();
        restarted.initialize(app, Student.class);
        assertTrue(restarted.isLogin());
        assertEquals(42, restarted.getCurrentUser().getUserId());
        assertEquals("t-42", restarted.getCurrentUser().getToken());

        // logout takes a code and a message; after it, a third instance starts logged out.
        restarted.logout(-5, "kicked");
        UserAccountImpl again = new UserAccountImpl();
        again.initialize(app, Student.class);
        assertFalse(again.isLogin());
    }
}
