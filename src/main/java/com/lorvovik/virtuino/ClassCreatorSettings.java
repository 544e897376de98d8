/*
 * Holds a project's creator details as plain package-visible fields: a state code, title, name,
 * info text, email, URL and image, all set once by the constructor.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public  class ClassCreatorSettings {
    int projectCreatorState;
    String projectTitle;
    String creatorName;
    String creatorInfo;
    String creatorEmail;
    String creatorURL;
    Bitmap creatorImage;

    public ClassCreatorSettings( int projectCreatorState, String projectTitle, String creatorName,String creatorInfo,String creatorEmail,String creatorURL,Bitmap creatorImage){
        this.projectTitle=projectTitle;
        this.projectCreatorState=projectCreatorState;
        this.creatorName=creatorName;
        this.creatorInfo=creatorInfo;
        this.creatorEmail=creatorEmail;
        this.creatorURL=creatorURL;
        this.creatorImage=creatorImage;
    }
}
