/*
 * Holds the three strings that mark a command's start, end and question, all set by the
 * constructor.
 */
package com.lorvovik.virtuino;

public class ClassCommandSpecialChars {

    public String cmdStart="";
    public String cmdEnd="";
    public String cmdQuestion="";

    public ClassCommandSpecialChars(String _cmdStart,String _cmdEnd,String _cmdQuestion){
            cmdStart=_cmdStart;
            cmdEnd=_cmdEnd;
            cmdQuestion=_cmdQuestion;
    }
}
