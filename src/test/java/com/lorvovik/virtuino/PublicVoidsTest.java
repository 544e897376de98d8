/*
 * Exercises PublicVoids helpers under Robolectric: number formatting and rounding under a German
 * default locale, EditText parsing, and the filename, JSON, email, URL, error message and SQLite
 * header checks.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PublicVoidsTest {

    @Test
    public void numbersGoToBoardsWithADotAndNoGroupingAndParseBack() {
        Locale saved = Locale.getDefault();
        try {
            // German uses a comma as the decimal separator and a dot for grouping, so the expected
            // "12345.68" shows that the output ignores the default locale; finally restores the
            // locale for later tests.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("12345.68", PublicVoids.getNumberFormat(12345.678, 2));
            // HALF_UP rounds 2.5 to 3, where DecimalFormat's default HALF_EVEN would give 2.
            assertEquals("3", PublicVoids.getNumberFormat(2.5, 0));
            // -0.01 at one decimal formats as "-0.0"; that parses to zero, so the leading minus is
            // removed.
            assertEquals("0.0", PublicVoids.getNumberFormat(-0.01, 1));
            assertEquals(-1234.5, Double.parseDouble(PublicVoids.getNumberFormat(-1234.5, 1)), 0);
            // round goes through Double.toString, so 1.235 is rounded as the decimal text "1.235"
            // and gives 1.24 rather than rounding down the binary value just below it.
            assertEquals(1.24, PublicVoids.round(1.235, 2), 0);
        } finally {
            Locale.setDefault(saved);
        }
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setText("2,5");
        // The comma is turned into a dot before parsing, giving 2.5; "x" fails parseInt and the
        // default 7 comes back.
        assertEquals(2.5, PublicVoids.getDoubleFromEditText(text, 0), 0);
        text.setText("x");
        assertEquals(7, PublicVoids.getIntFromEditText(text, 7));
    }

    @Test
    public void validatorsAcceptGoodInputAndRefuseBad() throws Exception {
        assertTrue(PublicVoids.isValidFilename("panel 1"));
        assertFalse(PublicVoids.isValidFilename("a/b"));
        assertFalse(PublicVoids.isValidFilename(" "));
        assertTrue(PublicVoids.isJSONValid("{\"a\":1}"));
        assertTrue(PublicVoids.isJSONValid("[1,2]"));
        assertFalse(PublicVoids.isJSONValid("{a:"));
        assertTrue(PublicVoids.idValidEmail("user@example.com"));
        assertFalse(PublicVoids.idValidEmail("user.example.com"));
        assertTrue(PublicVoids.checkURL("http://127.0.0.1:8080"));
        assertFalse(PublicVoids.checkURL("not a url"));
        assertTrue(PublicVoids.getErrorMessage("timeout").startsWith("Error"));

        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.db");
        // openOrCreateDatabase writes a real database file whose first 16 bytes are the SQLite
        // header; the 200 zero bytes pass the 100-byte size check but fail the header comparison.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null).close();
        assertTrue(PublicVoids.isValidSQLite(db.getPath()));
        File other = new File(db.getParent(), "x.txt");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write(new byte[200]);
        }
        assertFalse(PublicVoids.isValidSQLite(other.getPath()));
    }
}
