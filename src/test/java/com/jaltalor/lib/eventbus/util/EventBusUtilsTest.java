/*
 * Checks that EventBusUtils delivers one message to each registered subscriber through its
 * onEventMainThread method, carrying the request code, the type and the very same Bundle object it
 * was sent with.
 */
package com.jaltalor.lib.eventbus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.jaltalor.lib.eventbus.event.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusUtilsTest {

    public static class Subscriber {
        final List<EventMessage> got = new ArrayList<EventMessage>();

        public void onEventMainThread(EventMessage message) {
            got.add(message);
        }
    }

    @Test
    public void messageReachesEveryRegisteredSubscriberOnce() {
        Subscriber first = new Subscriber();
        Subscriber second = new Subscriber();
        EventBusUtils.getInstance().init(first);
        // Registering first a second time must not make it receive the message twice; the size
        // check below expects exactly one delivery.
        EventBusUtils.getInstance().init(first);
        EventBusUtils.getInstance().init(second);
        Bundle bundle = new Bundle();
        EventBusUtils.getInstance().sendMessage(1003, "type_badge_value", bundle);
        for (Subscriber s : new Subscriber[]{first, second}) {
            assertEquals(1, s.got.size());
            assertEquals(1003, s.got.get(0).getRequestCode());
            assertEquals("type_badge_value", s.got.get(0).getType());
            // assertSame requires the subscriber to get the sent Bundle instance itself, not an
            // equal copy.
            assertSame(bundle, s.got.get(0).getBundle());
        }
    }
}
