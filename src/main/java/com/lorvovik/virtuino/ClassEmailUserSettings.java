/*
 * Holds the account, password and theme strings used for email; each starts as an empty string
 * until the constructor replaces it.
 */
package com.lorvovik.virtuino;

public class ClassEmailUserSettings {
    public String emailAccount = "";
    public String emailPassword = "";
    public String emailTheme = "";

    public ClassEmailUserSettings(String emailAccount,String emailPassword,String emailTheme){
        this.emailAccount = emailAccount;this.emailPassword =emailPassword;this.emailTheme =emailTheme;

    }

}
