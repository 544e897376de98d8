/*
 * Record of one tutorial entry (a numeric type, name, URL and comment), set once by the
 * constructor.
 */
package com.lorvovik.virtuino;

public class ClassTutorial {
    int type;
    String name;
    String url;
    String comment;

    public ClassTutorial (int type, String name, String url, String comment){
        this.type = type;
        this.name = name;
        this.url = url;
        this.comment = comment;
    }
}
