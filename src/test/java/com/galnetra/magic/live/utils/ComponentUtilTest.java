/*
 * Robolectric tests of the network-exception toast helper. Timeouts and connection failures each
 * show their own string and unknown hosts also show a toast, while other throwables, a null
 * throwable or context, and an empty text show nothing.
 */
package com.galnetra.magic.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galnetra.magic.live.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComponentUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void networkExceptionToastNamesTimeoutOrDisconnection() {
        ComponentUtilKt.showNetworkExceptionToast(app, new SocketTimeoutException());
        assertEquals(app.getString(R.string.live_module_network_exception_timeout), ShadowToast.getTextOfLatestToast());
        ComponentUtilKt.showNetworkExceptionToast(app, new ConnectException());
        assertEquals(app.getString(R.string.live_module_live_network_disconnection), ShadowToast.getTextOfLatestToast());
        // Only the count is checked here: UnknownHostException shows a third toast whose text is
        // not asserted.
        ComponentUtilKt.showNetworkExceptionToast(app, new UnknownHostException());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void otherThrowablesNullsAndEmptyTextsShowNothing() {
        ComponentUtilKt.showNetworkExceptionToast(app, new IllegalStateException());
        ComponentUtilKt.showNetworkExceptionToast(app, null);
        // A null context with a known exception must not throw, and shows nothing.
        ComponentUtilKt.showNetworkExceptionToast(null, new SocketTimeoutException());
        ComponentUtilKt.toast(app, "", true);
        // Robolectric resets its toast record for each test, so zero means none of the calls above
        // showed a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
