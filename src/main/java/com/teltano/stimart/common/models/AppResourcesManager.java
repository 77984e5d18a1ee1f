package com.teltano.stimart.common.models;

import android.content.Context;

import java.io.File;

/**
 * Folders of the content downloaded by the resources synchronisation (pictures, cards, audio,
 * xml, text resources). They live in the app's files folder, under "resources". Every path ends
 * with a separator.
 */
public class AppResourcesManager {

    private static AppResourcesManager appResourcesManager;

    private final String root;
    private final Context context;

    private AppResourcesManager(Context context) {
        this.context = context;
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        root = new File(base, "resources").getAbsolutePath() + File.separator;
    }

    /** Creates the manager of the running application (again when the application changed). */
    public static synchronized AppResourcesManager getAppResourcesManager(Context context) {
        AppResourcesManager manager = new AppResourcesManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        if (appResourcesManager == null || !appResourcesManager.root.equals(manager.root)) {
            appResourcesManager = manager;
        }
        return appResourcesManager;
    }

    /** The manager created by getAppResourcesManager(Context); null before. */
    public static AppResourcesManager getAppResourcesManager() {
        return appResourcesManager;
    }

    /** The application context. */
    public Context getContext() {
        return context;
    }

    /** The folder all downloaded content goes in. */
    public String getPathRoot() {
        return root;
    }

    public String getPathAudios() {
        return root + "audios" + File.separator;
    }

    public String getPathImages() {
        return root + "images" + File.separator;
    }

    public String getPathCards() {
        return root + "cards" + File.separator;
    }

    public String getPathXml() {
        return root + "xml" + File.separator;
    }

    public String getPathQuestionsAudios() {
        return root + "questions_audios" + File.separator;
    }

    public String getPathAudiosInstructions() {
        return root + "audios_instructions" + File.separator;
    }

    public String getPathResources() {
        return root + "resources" + File.separator;
    }

    /** Creates the content folders that do not exist yet. */
    public void createFolders() {
        for (String path : new String[]{getPathAudios(), getPathImages(), getPathCards(), getPathXml(),
                getPathQuestionsAudios(), getPathAudiosInstructions(), getPathResources()}) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }
}
