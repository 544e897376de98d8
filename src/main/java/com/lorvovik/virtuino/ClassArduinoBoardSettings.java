/*
 * Parses the built-in board tables once, when the class loads, into Board objects that hold
 * per-pin flags, the analog pin order and display names. It answers pin questions for
 * library-protocol servers by list position, and falls back to entry 0 for an index out of range.
 * getDefaultBoards turns the same parsed tables into version 5 board maps numbered -1, -2, …; maps
 * with positive IDs come from a board database file, which is read only when it already exists.
 * The memory, text and ThingSpeak lists need no board: they are numbered labels whose counts come
 * from constants or from ActivityMain at call time.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.os.Environment;

import com.lorvovik.virtuino.ClassSelectorPinMap.ClassPinItem;
import com.lorvovik.virtuino.ClassSelectorPinMap.ClassPinMapOfBoard;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Built-in board tables (pins of the published board layouts) and the pin lists of the selectors.
 * Servers of the library protocol pick a board by list position (boardID; 8 = STM32 family with
 * boardID2 from the STM32 list). Version 5 servers store a board map ID (boardV5_ID): built-in maps
 * have IDs below 0, boards added by the user live in ClassDatabaseBoards with IDs above 0, and
 * 0 means none.
 */
public class ClassArduinoBoardSettings {
    /**
     * Length of every per-pin array in Board, so every pin number in the tables must be below it;
     * the generic board's "0-99" uses all of them.
     */
    public static final int BOARD_PINS_COUNT = 100;     // pin numbers have two digits in commands
    public static final int V_MEMORY_PINS_COUNT = 100;
    /**
     * Position of the "STM32" row in BOARDS, the ninth row counting the Uno as 0. getBoard and
     * getDefaultBoards single that row out by this index, so moving the row means changing this
     * value.
     */
    static final int STM32_BOARD_ID = 8;
    /**
     * Number of ThingSpeak field labels, field1 to field8.
     */
    static final int THINGSPEAK_FIELDS_COUNT = 8;

    // name, digital pins, analog pins in the order A0, A1, …, PWM pins, pin names.
    // Names: "p:NAME" names pin p; "PFXa-b" names consecutive pins PFXa…PFXb and "NAME" one pin,
    // counting from pin 0. Digital pins without a name are shown as "D"+pin.
    private static final String[][] BOARDS = {
            {"Arduino Uno", "0-13", "14-19", "3,5,6,9-11", ""},
            {"Arduino Nano", "0-13", "14-21", "3,5,6,9-11", ""},
            {"Arduino Mega 2560", "0-53", "54-69", "2-13,44-46", ""},
            {"Arduino Leonardo", "0-13", "18-23,4,6,8-10,12", "3,5,6,9-11,13", ""},
            {"Arduino Due", "0-53", "54-65", "2-13", ""},
            {"Arduino Pro Mini", "0-13", "14-21", "3,5,6,9-11", ""},
            {"ESP8266 (NodeMCU, Wemos D1 mini)", "0-5,12-16", "17", "0,2,4,5,12-15",
                    "16:D0 (GPIO16),5:D1 (GPIO5),4:D2 (GPIO4),0:D3 (GPIO0),2:D4 (GPIO2),14:D5 (GPIO14),12:D6 (GPIO12),13:D7 (GPIO13),15:D8 (GPIO15),3:RX (GPIO3),1:TX (GPIO1),17:A0"},
            {"ESP32 DevKit", "0-5,12-19,21-23,25-27,32-39", "36,39,32-35,4,0,2,15,13,12,14,27,25,26",
                    "0,2,4,5,12-19,21-23,25-27,32,33", "GPIO0-39"},
            {"STM32", "", "", "", ""},      // family: the board comes from STM32_BOARDS by boardID2
            {"Generic board", "0-99", "0-15", "0-99", ""},
    };
    /**
     * Indexed by boardID2, and only when boardID is STM32_BOARD_ID.
     */
    private static final String[][] STM32_BOARDS = {
            {"STM32F103C8 (Blue Pill)", "0-34", "0-7,16,17", "0-3,6-11,16,17,22-25", "PA0-15,PB0-15,PC13-15"},
            {"STM32F401/F411 (Black Pill)", "0-34", "0-7,16,17", "0-3,5-10,15-17,19-26", "PA0-15,PB0-15,PC13-15"},
            {"STM32 Nucleo-64", "0-15", "16-21", "3,5,6,9-11", ""},
    };

    /**
     * One parsed row of a board table, built only in the static block and not changed afterwards.
     */
    private static class Board {
        String name;
        boolean[] digital = new boolean[BOARD_PINS_COUNT];
        boolean[] pwm = new boolean[BOARD_PINS_COUNT];
        /**
         * analog[i] is the digital pin number that carries Ai, so analog.length is the number of
         * analog inputs.
         */
        int[] analog;
        /**
         * A null entry means the pin has no name of its own and digitalName falls back to "D" +
         * pin.
         */
        String[] names = new String[BOARD_PINS_COUNT];
        int digitalCount;      // highest digital pin + 1

        /**
         * Example, Arduino Uno: "0-13" sets pins 0–13 digital and digitalCount 14, "3,5,6,9-11"
         * sets six PWM flags, "14-19" gives analog = {14,…,19} so A0 is pin 14, and the empty name
         * spec leaves every name null.
         */
        Board(String[] row) {
            name = row[0];
            for (int p : parsePins(row[1])) {
                digital[p] = true;
                // This is the highest pin plus one, not a count: the ESP8266 row has eleven
                // digital pins (0–5, 12–16) but digitalCount 17.
                digitalCount = Math.max(digitalCount, p + 1);
            }
            for (int p : parsePins(row[3])) pwm[p] = true;
            // The list keeps spec order, which is A-number order: the Leonardo's
            // "18-23,4,6,8-10,12" makes A0–A5 pins 18–23, A6 pin 4 and A11 pin 12.
            ArrayList<Integer> a = parsePins(row[2]);
            analog = new int[a.size()];
            for (int i = 0; i < analog.length; i++) analog[i] = a.get(i);
            parseNames(row[4], names);
        }

        /**
         * A pin outside 0–99 comes back as its bare number. A pin inside the range without a name
         * gets "D" + pin even if the board has no such pin, so pin 7 on the ESP8266 gives "D7".
         */
        String digitalName(int pin) {
            if (pin < 0 || pin >= BOARD_PINS_COUNT) return "" + pin;
            return names[pin] != null ? names[pin] : "D" + pin;
        }

        /**
         * Linear search over at most 16 entries; returns the A number of a pin (pin 17 on the
         * ESP8266 gives 0) or -1 for a pin that is not analog.
         */
        int analogIndex(int pin) {
            for (int i = 0; i < analog.length; i++) if (analog[i] == pin) return i;
            return -1;
        }
    }

    /**
     * Matches only a whole part such as "9-11"; a part with a prefix like "PA0-15" does not match.
     */
    private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d+)");
    /**
     * The non-digit prefix is group 1, so "PA0-15" yields prefix "PA" and bounds 0 and 15.
     */
    private static final Pattern NAME_RANGE = Pattern.compile("(\\D*)(\\d+)-(\\d+)");
    /**
     * Filled in the static block in table order, so an index into these arrays is a boardID or
     * boardID2 value.
     */
    private static final Board[] boards = new Board[BOARDS.length];
    private static final Board[] stm32Boards = new Board[STM32_BOARDS.length];

    static {
        // A spec that fails to parse throws here and stops the class from loading, so every table
        // entry must keep the syntax described above the tables.
        for (int i = 0; i < BOARDS.length; i++) boards[i] = new Board(BOARDS[i]);
        for (int i = 0; i < STM32_BOARDS.length; i++) stm32Boards[i] = new Board(STM32_BOARDS[i]);
    }

    // "0-5,12,14-16" gives 0,1,2,3,4,5,12,14,15,16 in that order.
    private static ArrayList<Integer> parsePins(String spec) {
        ArrayList<Integer> pins = new ArrayList<>();
        for (String part : spec.split(",")) {
            part = part.trim();
            // Empty parts are skipped, so an empty spec, as in the STM32 family row, gives an
            // empty list.
            if (part.length() == 0) continue;
            Matcher m = RANGE.matcher(part);
            if (m.matches()) {
                // Both ends are inclusive and the upper bound is parsed again on each pass; a
                // reversed range such as "5-3" adds nothing.
                for (int p = Integer.parseInt(m.group(1)); p <= Integer.parseInt(m.group(2)); p++) pins.add(p);
            } else pins.add(Integer.parseInt(part));
        }
        return pins;
    }

    /**
     * next is the pin that receives the next positional name, and explicit "p:NAME" parts do not
     * move it. Blue Pill example: "PA0-15,PB0-15,PC13-15" names pins 0–15 PA0–PA15, pins 16–31
     * PB0–PB15 and pins 32–34 PC13–PC15, matching its digital range 0–34.
     */
    private static void parseNames(String spec, String[] names) {
        int next = 0;
        for (String part : spec.split(",")) {
            if (part.trim().length() == 0) continue;
            int colon = part.indexOf(':');
            if (colon > 0) {
                // The pin number before the colon is trimmed, but the name after it is kept as
                // written, spaces included.
                names[Integer.parseInt(part.substring(0, colon).trim())] = part.substring(colon + 1);
                continue;
            }
            Matcher m = NAME_RANGE.matcher(part.trim());
            if (m.matches()) {
                // Also stops once pin 99 is named, so a long range cannot run past the array.
                for (int k = Integer.parseInt(m.group(2)); k <= Integer.parseInt(m.group(3)) && next < names.length; k++)
                    names[next++] = m.group(1) + k;
            } else if (next < names.length) names[next++] = part.trim();
        }
    }

    private static Board getBoard(int boardID, int boardID2) {
        // The family row has no pins, so STM32 requests are answered from the sub-list; a boardID2
        // outside it falls back to the first STM32 board.
        if (boardID == STM32_BOARD_ID)
            return stm32Boards[(boardID2 >= 0 && boardID2 < stm32Boards.length) ? boardID2 : 0];
        // Any other unknown boardID, negative or too large, is answered as the first row, the
        // Arduino Uno.
        return boards[(boardID >= 0 && boardID < boards.length) ? boardID : 0];
    }

    //---------------------------------------------------------------- boards of the library protocol

    public static ArrayList<String> getAllBoardNames() {
        ArrayList<String> list = new ArrayList<>();
        for (Board b : boards) list.add(b.name);
        return list;
    }

    public static ArrayList<String> getAllStmBoardNames() {
        ArrayList<String> list = new ArrayList<>();
        for (Board b : stm32Boards) list.add(b.name);
        return list;
    }

    public static String getName(int boardID, int boardID2) {
        return getBoard(boardID, boardID2).name;
    }

    /**
     * A loop over 0 to this value minus 1 covers every digital pin but also gaps, such as pins
     * 6–11 on the ESP8266, which isDigitalPinCorrect rejects.
     */
    public static int getnumberOfPins(int boardID, int boardID2) {
        return getBoard(boardID, boardID2).digitalCount;
    }

    public static int getnumberOfAnalogPins(int boardID, int boardID2) {
        return getBoard(boardID, boardID2).analog.length;
    }

    /**
     * The range test runs first, so a pin outside 0–99 gives false instead of an index error.
     */
    public static boolean isDigitalPinCorrect(int boardID, int pin, int boardID2) {
        return pin >= 0 && pin < BOARD_PINS_COUNT && getBoard(boardID, boardID2).digital[pin];
    }

    public static boolean isPWMcorrect(int boardID, int pin, int boardID2) {
        return pin >= 0 && pin < BOARD_PINS_COUNT && getBoard(boardID, boardID2).pwm[pin];
    }

    public static String getDigitalpinName(int boardID, int pin, int boardID2) {
        return getBoard(boardID, boardID2).digitalName(pin);
    }

    /**
     * Depends only on the number passed in, so every board names its analog inputs A0, A1, and so
     * on.
     */
    public static String getAnalogPinName(int boardID, int pin, int boardID2) {
        return "A" + pin;
    }

    public static ArrayList<ClassPin> getPinsWithInfo(int boardID, int boardID2) {
        Board b = getBoard(boardID, boardID2);
        ArrayList<ClassPin> list = new ArrayList<>();
        // Ascending pin order, with info "PWM" for PWM pins; a pin without a digital flag is left
        // out even if it is analog.
        for (int p = 0; p < BOARD_PINS_COUNT; p++)
            if (b.digital[p]) list.add(new ClassPin(p, b.digitalName(p), b.pwm[p] ? "PWM" : ""));
        return list;
    }

    public static ArrayList<ClassPin> getAnalogPinsWithInfo(int boardID, int boardID2) {
        ArrayList<ClassPin> list = new ArrayList<>();
        // Entries are numbered by A index, not by digital pin: the Uno gives pins 0–5 labelled
        // A0–A5.
        for (int i = 0; i < getBoard(boardID, boardID2).analog.length; i++) list.add(new ClassPin(i, "A" + i, ""));
        return list;
    }

    public static ArrayList<ClassPin> getPwmPinsWithInfo(int boardID, int boardID2) {
        Board b = getBoard(boardID, boardID2);
        ArrayList<ClassPin> list = new ArrayList<>();
        for (int p = 0; p < BOARD_PINS_COUNT; p++)
            if (b.pwm[p]) list.add(new ClassPin(p, b.digitalName(p), "PWM"));
        return list;
    }

    //---------------------------------------------------------------- memory pins, any board

    private static ArrayList<ClassPin> getNumberedPins(String prefix, int count, int firstNumber) {
        // The pin always starts at 0 while the label starts at firstNumber, so the ThingSpeak list
        // pairs pin 0 with "field1" and pin 7 with "field8".
        ArrayList<ClassPin> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new ClassPin(i, prefix + (i + firstNumber), ""));
        return list;
    }

    public static ArrayList<ClassPin> getVirtualPinsWithInfo(int boardID) {
        // The count is read from ActivityMain on each call, so the list follows the current value
        // of that field.
        return getNumberedPins("V", ActivityMain.numberOfAnalogMemoryValues, 0);
    }

    public static ArrayList<ClassPin> getVirtualDigitalPinsWithInfo(int boardID) {
        return getNumberedPins("DV", ActivityMain.numberOfDigitalMemoryValues, 0);
    }

    public static ArrayList<ClassPin> getVirtualPinsWithInfoVer5() {
        // Version 5 lists use the fixed count of 100, V0 to V99.
        return getNumberedPins("V", V_MEMORY_PINS_COUNT, 0);
    }

    public static ArrayList<ClassPin> getMemoryPinsWithInfo() {
        return getNumberedPins("M", V_MEMORY_PINS_COUNT, 0);
    }

    public static ArrayList<ClassPin> getTextPinsWithInfo() {
        return getNumberedPins("T", ActivityMain.terminalsCount, 0);
    }

    // Slot 0 is sent as field1 (ClassServerIoT.getSetCommandsFromBuffer).
    public static ArrayList<ClassPin> getThingSpeakPinsWithInfo(int boardID) {
        return getNumberedPins("field", THINGSPEAK_FIELDS_COUNT, 1);
    }

    //---------------------------------------------------------------- version 5 board maps

    // The built-in maps with IDs -1, -2, …; a new list on every call because callers append to it.
    public static ArrayList<ClassPinMapOfBoard> getDefaultBoards() {
        ArrayList<ClassPinMapOfBoard> list = new ArrayList<>();
        ArrayList<Board> all = new ArrayList<>();
        // The STM32 family entry stands for its sub-list; the generic 100-pin entry is left out.
        for (int i = 0; i < boards.length; i++)
            if (i != STM32_BOARD_ID && boards[i].digitalCount < BOARD_PINS_COUNT) all.add(boards[i]);
        // Appended after the ordinary boards, so the STM32 boards get the last IDs.
        for (Board b : stm32Boards) all.add(b);

        for (int i = 0; i < all.size(); i++) {
            Board b = all.get(i);
            ClassPinMapOfBoard map = new ClassPinMapOfBoard();
            // With the current tables the Uno gets -1, the ESP32 -8 and the Blue Pill -9.
            // Inserting a row in BOARDS or STM32_BOARDS shifts the IDs that servers have stored in
            // boardV5_ID.
            map.ID = -(i + 1);
            map.boardName = b.name;
            int digitalCount = 0, pwmCount = 0;
            for (int p = 0; p < BOARD_PINS_COUNT; p++) {
                int analogIndex = b.analogIndex(p);
                // A pin is listed when it is digital, analog or both; a PWM flag alone does not
                // list it.
                if (!b.digital[p] && analogIndex < 0) continue;
                // Only an analog-only pin without a name is called "A" + index: on the Uno pins
                // 14–19 become A0–A5, while ESP32 pin 36, which is also digital, keeps its name
                // GPIO36.
                String name = (b.names[p] == null && !b.digital[p]) ? "A" + analogIndex : b.digitalName(p);
                map.pinsOfMapList.add(new ClassPinItem(p, name, b.digital[p] ? 1 : 0, analogIndex >= 0 ? 1 : 0, b.pwm[p] ? 1 : 0));
                if (b.digital[p]) digitalCount++;
                if (b.pwm[p]) pwmCount++;
            }
            // For the Uno this gives "Digital: 14, Analog: 6, PWM: 6".
            map.boardInfo = "Digital: " + digitalCount + ", Analog: " + b.analog.length + ", PWM: " + pwmCount;
            list.add(map);
        }
        return list;
    }

    // Opens the user's boards database only if it already exists and storage is readable; no
    // toast and no permission request, because the pin lists are built while drawing dialogs.
    private static ClassDatabaseBoards openBoardsDatabase(Context context) {
        if (context == null || !PublicVoids.doesUserHaveStoragePermission(context)) return null;
        // The three parts are joined with no separator added between them.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + ActivityMain.boards_folder + ClassDatabaseBoards.databaseFilename);
        // The file is not created here; without it there are no user boards.
        if (!file.isFile()) return null;
        return new ClassDatabaseBoards(context, file.getPath());
    }

    private static ClassPinMapOfBoard getBoardVer5(Context context, int boardV5_ID) {
        // The whole default list is rebuilt for each lookup; -9, for example, returns the Blue
        // Pill map.
        if (boardV5_ID < 0) {
            for (ClassPinMapOfBoard map : getDefaultBoards()) if (map.ID == boardV5_ID) return map;
            return null;
        }
        // 0 means no board. A database that cannot be opened gives null, the same as an unknown
        // positive ID.
        if (boardV5_ID == 0) return null;
        ClassDatabaseBoards db = openBoardsDatabase(context);
        return db == null ? null : db.getOneBoard(boardV5_ID);
    }

    // "" means no board selected (or not found).
    public static String getBoardNameByID(Context context, int boardV5_ID) {
        ClassPinMapOfBoard map = getBoardVer5(context, boardV5_ID);
        return (map == null || map.boardName == null) ? "" : map.boardName;
    }

    // mode 0 digital, 1 analog, 2 PWM
    private static ArrayList<ClassPin> getPinsVer5(int boardV5_ID, int mode) {
        ArrayList<ClassPin> list = new ArrayList<>();
        // The context is ActivityMain.appContext, so a null value there leaves only built-in
        // boards, which have negative IDs, able to produce pins.
        ClassPinMapOfBoard map = getBoardVer5(ActivityMain.appContext, boardV5_ID);
        if (map == null) return list;
        for (ClassPinItem item : map.pinsOfMapList) {
            // mode 0 keeps digital pins, 1 analog pins, and any other value PWM pins.
            boolean add = mode == 0 ? item.isDigital == 1 : mode == 1 ? item.isAnalog == 1 : item.isPWM == 1;
            // Analog lists never carry the "PWM" info, even for a pin that can do PWM.
            if (add) list.add(new ClassPin(item.pin, item.pinName, (mode != 1 && item.isPWM == 1) ? "PWM" : ""));
        }
        return list;
    }

    public static ArrayList<ClassPin> getDigitalPinsWithInfoVer5(int boardV5_ID) {
        return getPinsVer5(boardV5_ID, 0);
    }

    public static ArrayList<ClassPin> getAnalogPinsWithInfoVer5(int boardV5_ID) {
        return getPinsVer5(boardV5_ID, 1);
    }

    public static ArrayList<ClassPin> getPwmPinsWithInfoVer5(int boardV5_ID) {
        return getPinsVer5(boardV5_ID, 2);
    }
}
