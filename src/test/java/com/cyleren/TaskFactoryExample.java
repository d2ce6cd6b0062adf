package com.cyleren;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: asks TaskFactory for a task of each job type, then runs one. Robolectric is its host, so
 * main() hands this class to JUnit. Run: mvn -B -o test -Dtest=TaskFactoryExample
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFactoryExample {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(TaskFactoryExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void buildsATaskOfEachTypeAndRunsOne() {
        Context app = RuntimeEnvironment.getApplication();
        AppSingleton.instance = new AppSingleton(app);
        ServiceContainer container = new ServiceContainer(app);
        TaskFactory factory = new TaskFactory(container);
        for (JobType type : JobType.values()) {
            try {
                System.out.println(type + " -> " + factory.createTask(type, "example").getClass().getSimpleName());
            } catch (IllegalArgumentException e) {
                System.out.println(type + " -> " + e.getMessage());
            }
        }
        factory.createTask(JobType.SCHEDULER_INFO, "example").run();
        System.out.println(container.getJobLogger().getLines());
    }
}
