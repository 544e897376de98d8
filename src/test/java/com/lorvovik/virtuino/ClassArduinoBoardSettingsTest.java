/*
 * Checks ClassArduinoBoardSettings lookups for a few boards: which digital and PWM pins are valid,
 * how many analog pins a board has, and the display names of pins, including ESP and STM boards.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassArduinoBoardSettingsTest {

    @Test
    public void pinChecksFollowTheBoard() {
        // Boards are found by name rather than by position; a name missing from the list would
        // give -1 from indexOf.
        int uno = ClassArduinoBoardSettings.getAllBoardNames().indexOf("Arduino Uno");
        assertTrue(ClassArduinoBoardSettings.isDigitalPinCorrect(uno, 13, 0));
        assertFalse(ClassArduinoBoardSettings.isDigitalPinCorrect(uno, 14, 0));
        assertTrue(ClassArduinoBoardSettings.isPWMcorrect(uno, 9, 0));
        assertFalse(ClassArduinoBoardSettings.isPWMcorrect(uno, 4, 0));
        assertFalse(ClassArduinoBoardSettings.isPWMcorrect(uno, -1, 0));
        assertEquals(6, ClassArduinoBoardSettings.getnumberOfAnalogPins(uno, 0));
        int mega = ClassArduinoBoardSettings.getAllBoardNames().indexOf("Arduino Mega 2560");
        assertTrue(ClassArduinoBoardSettings.isDigitalPinCorrect(mega, 53, 0));
    }

    @Test
    public void pinNamesFollowTheBoard() {
        int esp = ClassArduinoBoardSettings.getAllBoardNames().indexOf("ESP8266 (NodeMCU, Wemos D1 mini)");
        assertEquals("D1 (GPIO5)", ClassArduinoBoardSettings.getDigitalpinName(esp, 5, 0));
        // Boards 0 and 8 are passed as raw indexes, so these checks depend on where those boards
        // sit in the list; getName(8, 0) must equal the first STM board name.
        assertEquals("D7", ClassArduinoBoardSettings.getDigitalpinName(0, 7, 0));
        assertEquals("PB1", ClassArduinoBoardSettings.getDigitalpinName(8, 17, 0));
        assertEquals(ClassArduinoBoardSettings.getAllStmBoardNames().get(0), ClassArduinoBoardSettings.getName(8, 0));
    }
}
