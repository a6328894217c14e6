/*
 * Checks that the running application object and its package match the code's own App class. It
 * also caches the pid, process name and package of the current process. init reads the process
 * eagerly, while getProcessInfo reads it on first use and then keeps returning the same object.
 */
package com.obtanor.juhan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.obtanor.juhan.App;

import java.util.List;

/**
 * Integrity check of the running app and facts about the current process.
 */
public class AppSecurity {

    /**
     * Filled by init or by the first getProcessInfo, and replaced whenever init runs again. Until
     * then it describes the process as it was first read.
     */
    private static ProcessInfo processInfo;

    /**
     * True only when the running application is this code's App and runs under the package this
     * code was built in; a renamed or repackaged app fails.
     */
    public static boolean isIntact() {
        Context context = App.getContext();
        // Also false when App.getContext returns null.
        if (!(context instanceof App)) {
            return false;
        }
        String className = App.class.getName();
        // For example, "com.obtanor.juhan.App" gives "com.obtanor.juhan", which must equal the
        // running package name.
        String expectedPackage = className.substring(0, className.lastIndexOf('.'));
        return expectedPackage.equals(context.getPackageName());
    }

    /**
     * Reads the current process once the app has passed the integrity check.
     */
    public static void init(Context context) {
        processInfo = readProcessInfo(context);
    }

    public static ProcessInfo getProcessInfo(Context context) {
        if (processInfo == null) {
            processInfo = readProcessInfo(context);
        }
        return processInfo;
    }

    private static ProcessInfo readProcessInfo(Context context) {
        int pid = Process.myPid();
        // Stays null when the activity manager or its process list is missing, or when no entry
        // has this pid; isMain is then false.
        String name = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    name = process.processName;
                    break;
                }
            }
        }
        return new ProcessInfo(pid, name, context.getPackageName());
    }

    /**
     * The current process; the main process carries the package's own name.
     */
    public static class ProcessInfo {

        private final int pid;
        private final String name;
        private final String packageName;

        ProcessInfo(int pid, String name, String packageName) {
            this.pid = pid;
            this.name = name;
            this.packageName = packageName;
        }

        public int getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public boolean isMain() {
            // For example, with package "com.obtanor.juhan", a process named
            // "com.obtanor.juhan:push" does not count as the main one.
            return packageName != null && packageName.equals(name);
        }
    }
}
