// Stand-in for GCM Network Manager (play-services-gcm is not served): records scheduled tasks by tag.
// Nothing runs them by itself; a test runs one with runTask(tag), which makes the task's service and
// calls its onRunTask, as the scheduler would once the task is due.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {
    private static GcmNetworkManager instance;
    private final Context context;
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    /** A task whose tag is already scheduled replaces it only when it is set to update the current one. */
    public synchronized void schedule(Task task) {
        // Tasks are recorded without the check GcmNetworkManager makes that the service is
        // declared in the manifest.
        if (task.isUpdateCurrent() || !tasks.containsKey(task.getTag())) {
            tasks.put(task.getTag(), task);
        }
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> gcmTaskService) {
        for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
            if (it.next().getServiceName().equals(gcmTaskService.getName())) {
                it.remove();
            }
        }
    }

    public synchronized Task getTask(String tag) {
        return tasks.get(tag);
    }

    /** Runs the task scheduled under tag (a one-off task is then done) and returns its result. */
    public int runTask(String tag) throws ReflectiveOperationException {
        Task task;
        synchronized (this) {
            task = tasks.get(tag);
            if (!(task instanceof PeriodicTask)) {
                tasks.remove(tag);
            }
        }
        GcmTaskService service =
                (GcmTaskService) Class.forName(task.getServiceName()).getDeclaredConstructor().newInstance();
        service.attach(context);
        service.onCreate();
        // onRunTask runs on the caller's thread here, while GcmTaskService runs it on a thread of
        // its own.
        int result = service.onRunTask(new TaskParams(tag, task.getExtras()));
        service.onDestroy();
        return result;
    }
}
