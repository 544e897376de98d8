/*
 * Holds app settings: a shortcut flag, app and project names, an image and a welcome message.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassAppSettings {
    int createSortcut = 0;
    String appName, projectName, welcomeMessage = "";
    Bitmap appImage;

    public ClassAppSettings(int createSortcut, String appName, String projectName, Bitmap appImage,String welcomeMessage) {
        this.createSortcut = createSortcut;
        this.appName = appName;
        this.projectName = projectName;
        // The bitmap is stored by reference, not copied.
        this.appImage = appImage;
        this.welcomeMessage=welcomeMessage;
    }
}
