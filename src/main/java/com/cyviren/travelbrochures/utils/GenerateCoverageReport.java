package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Developer menu: writes the JaCoCo coverage data of an instrumented build to coverage.ec in the
 * app's external files folder. A build without the JaCoCo agent only logs that there is none.
 */
public class GenerateCoverageReport {
    private GenerateCoverageReport() {
    }

    public static void write() {
        File folder = MainApplication.getAppContext().getExternalFilesDir(null);
        if (folder == null) {
            DpsLog.w(DpsLogCategory.PERFORMANCE, "No external files folder for the coverage report");
            return;
        }
        File file = new File(folder, "coverage.ec");
        try {
            Object agent = Class.forName("org.jacoco.agent.rt.RT").getMethod("getAgent").invoke(null);
            byte[] data = (byte[]) agent.getClass().getMethod("getExecutionData", boolean.class).invoke(agent, false);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Coverage report written to %s", file);
        } catch (ClassNotFoundException e) {
            DpsLog.w(DpsLogCategory.PERFORMANCE, "This build has no coverage agent");
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to write the coverage report to %s", file);
        }
    }
}
