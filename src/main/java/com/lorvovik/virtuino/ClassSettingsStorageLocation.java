/*
 * Holds a storage location and a folder name as two public strings.
 */
package com.lorvovik.virtuino;

public class ClassSettingsStorageLocation {
    public String location;
    public String folder;

    public ClassSettingsStorageLocation(String location_,String folder_){
        location  =location_;
        folder=folder_;

    }
}
