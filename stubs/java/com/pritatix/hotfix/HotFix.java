// Stand-in for the maker's hot-fix loader (com.pritatix.hotfix.HotFix), which is not available.
// It keeps the patch directory and the patch it is handed, and applies nothing.
package com.pritatix.hotfix;

import android.app.Application;

import java.io.File;

public class HotFix {
    private static Application sApplication;
    private static File sPatchDir;
    private static File sPatch;

    public static void init(Application application, File patchDir) {
        sApplication = application;
        sPatchDir = patchDir;
    }

    /**
     * Records the patch; no code is loaded from it.
     */
    public static void applyPatch(File patch) {
        sPatch = patch;
    }
}
