/*
 * Robolectric tests of TaskFactory: which task each JobType yields and with what settings, that
 * SDK_TASK_LOGGER is refused, and how getSignalSource picks a SIM. setUp builds a new
 * AppSingleton, ServiceContainer and TaskFactory before each test, so each test starts from a new
 * container and data store.
 */
package com.cyleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskFactoryTest {
    private Context app;
    private ServiceContainer container;
    private TaskFactory factory;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The AppSingleton is installed first, ahead of the container and the factory.
        AppSingleton.instance = new AppSingleton(app);
        container = new ServiceContainer(app);
        factory = new TaskFactory(container);
    }

    @Test
    public void eachTypeGetsItsTask() {
        for (JobType type : JobType.values()) {
            // The logger type is left out here because theLoggerTypeIsRefused checks that it
            // throws.
            if (type != JobType.SDK_TASK_LOGGER) {
                assertNotNull(type.name(), factory.createTask(type, "id"));
            }
        }
        JobTask all = (JobTask) factory.createTask(JobType.SEND_RESULTS, "id");
        assertEquals(JobType.SEND_RESULTS, all.getJobType());
        assertEquals(Collections.emptyList(), all.getList());
        JobTask daily = (JobTask) factory.createTask(JobType.SEND_DAILY_RESULTS, "id");
        assertEquals(JobType.SEND_DAILY_RESULTS, daily.getJobType());
        assertEquals(Arrays.asList("daily"), daily.getList());
        // A single-result task is built as a SEND_RESULTS task whose list holds the id passed in,
        // while the daily task carries "daily" and the plain one an empty list.
        JobTask single = (JobTask) factory.createTask(JobType.SEND_SINGLE_TASK_RESULT, "id");
        assertEquals(JobType.SEND_RESULTS, single.getJobType());
        assertEquals(Arrays.asList("id"), single.getList());

        // The two location tasks are named after their type and differ only in the mandatory flag.
        LocationCheckTask mandatory = (LocationCheckTask) factory.createTask(JobType.MANDATORY_LOCATION, "id");
        assertEquals("MANDATORY_LOCATION", mandatory.getName());
        assertTrue(mandatory.getMandatory());
        LocationCheckTask optional = (LocationCheckTask) factory.createTask(JobType.OPTIONAL_LOCATION, "id");
        assertEquals("OPTIONAL_LOCATION", optional.getName());
        assertFalse(optional.getMandatory());
    }

    @Test
    public void theLoggerTypeIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> factory.createTask(JobType.SDK_TASK_LOGGER, "id"));
        assertEquals("Type SDK_TASK_LOGGER cannot be instantiated by the JobFactory", e.getMessage());
    }

    @Test
    public void theSignalSourceIsTheFirstConnectedSim() {
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        SignalSource connected = new SignalSource(telephonyManager);
        container.getDataStore().simInfoBySubscription.clear();
        // Subscription 7 has no TelephonyManager, so while data is connected only the source under
        // 8 qualifies.
        container.getDataStore().simInfoBySubscription.put(7, new SignalSource(null));
        container.getDataStore().simInfoBySubscription.put(8, connected);
        shadowOf(telephonyManager).setDataState(TelephonyManager.DATA_CONNECTED);
        assertSame(connected, factory.getSignalSource());
        // With data disconnected, no SIM qualifies and the result is null.
        shadowOf(telephonyManager).setDataState(TelephonyManager.DATA_DISCONNECTED);
        assertNull(factory.getSignalSource());

        // Mode 1 takes the SIM of the current subscription, connected or not.
        ((NetworkConfig) container.getNetworkStateProvider()).sdkConfig.cellularConfig.simConfig.simSelectionMode = 1;
        // Data is still disconnected here, so the match comes from the current subscription id
        // alone.
        container.getDataStore().simInfoBySubscription.put(container.getServiceRegistry().getSubscriptionId(), connected);
        assertSame(connected, factory.getSignalSource());
    }
}
