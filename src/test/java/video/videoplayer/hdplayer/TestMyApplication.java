package video.videoplayer.hdplayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import butterknife.internal.DebouncingOnClickListener;

import video.videoplayer.hdplayer.activity.PlayerTest;

/**
 * The app as the tests run it (robolectric.properties). ButterKnife takes no click until the main
 * thread has run after the last one; a test that ends on a click leaves that runnable unrun, so
 * each test starts with clicks open, as a user's first tap finds them. Players a test left open
 * are closed at its end.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            // enabled is a static field, hence the null target below.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // This reopens clicks before every test, whatever the previous test's last click left.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nothing is needed per test instance.
     */
    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // This runs after each test, before the next one's store is used.
        PlayerTest.closeOpened();
    }
}
