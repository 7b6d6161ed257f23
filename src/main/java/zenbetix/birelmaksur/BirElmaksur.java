package zenbetix.birelmaksur;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import d.e.n1;
import d.e.s1;

import app.helpers.AppNotificationHandler;
import app.helpers.AppNotificationOpenHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class BirElmaksur extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // push notification setup
        n1.f_2 initBuilder = n1.d(this);
        initBuilder.b = new AppNotificationHandler(getApplicationContext());
        initBuilder.c = new AppNotificationOpenHandler();
        n1.r displayOption = n1.r.None;
        initBuilder.i = false;
        initBuilder.j = displayOption;
        n1.f_2 previousBuilder = n1.G;
        if (previousBuilder.i) {
            initBuilder.j = previousBuilder.j;
        }
        n1.G = initBuilder;
        Context context = initBuilder.a;
        initBuilder.a = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            String projectNumber = metaData.getString("onesignal_google_project_number");
            n1.a(context, projectNumber != null && projectNumber.length() > 4 ? projectNumber.substring(4) : projectNumber,
                    metaData.getString("onesignal_app_id"), n1.G.b, n1.G.c);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // clear shown notifications now, or queue the task until init has run
        s1 clearTask = new s1();
        if (n1.e != null && !n1.p()) {
            clearTask.run();
        } else {
            n1.a(n1.o.ERROR,
                    "OneSignal.init has not been called. Could not clear notifications at this time - moving this operation toa waiting task queue.",
                    null);
            n1.s pendingTask = new n1.s(clearTask);
            pendingTask.c = n1.p.incrementAndGet();
            ExecutorService executor = n1.n;
            if (executor == null) {
                n1.a(n1.o.INFO, "Adding a task to the pending queue with ID: " + pendingTask.c, null);
                n1.o_2.add(pendingTask);
            } else if (!executor.isShutdown()) {
                n1.a(n1.o.INFO, "Executor is still running, add to the executor with ID: " + pendingTask.c, null);
                try {
                    n1.n.submit(pendingTask);
                } catch (RejectedExecutionException e) {
                    n1.a(n1.o.INFO, "Executor is shutdown, running task manually with ID: " + pendingTask.c, null);
                    pendingTask.run();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
