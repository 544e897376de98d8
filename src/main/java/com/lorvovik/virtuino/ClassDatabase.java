/*
 * Persists a whole project in one SQLite file. Each record class is flattened by a *Values method
 * for inserts and full-row updates and rebuilt by a cursorTo* method, with nested lists kept as
 * JSON text and bitmaps as blobs. All reads pass through readRows or readRow, and all writes
 * through helpers that open, act, close and swallow exceptions, so failures show only as an empty
 * list, null, a default, -1 or 0. onCreate builds the schema and seeds the emulator server, the
 * first panel, the settings rows with ID 1, three empty passwords and six sounds. Widgets hang off
 * panels by panelID and off servers by serverID.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project database: panels, widgets, servers and the project settings. The whole file is a
 * project (ActivityLoadSave copies it), so every call opens and closes the database and reads the
 * file as it is now. Columns are read by name, so a project file from another schema keeps its
 * values and missing columns fall back to defaults.
 */
public class ClassDatabase extends SQLiteOpenHelper {
    /**
     * The context passed to the constructor, kept for the resource reads that seeding in onCreate
     * needs: the app name string and the raw sound files.
     */
    Context context;
    /**
     * Every table that has a panelID column: 32 names, matching the 32 widget tables created in
     * onCreate. deletePanel deletes from each of them, so a widget table left out of this list
     * would keep its rows after their panel is gone.
     */
    private static final String[] WIDGET_TABLES = {
            "analogInput", "analogOutput", "button", "chart", "counter", "customRegulator", "digitalInput",
            "digitalOutput", "frame", "function", "image", "indicator", "logicalGate", "pointer", "popUpValueEditor",
            "progTimer", "rgb", "securityButton", "slider", "slider2", "switchSelector", "talkbackButton", "terminal",
            "text", "textCommand", "textVirtual", "timeCounter", "timer", "timerAdvanced", "timerCounterAdvanced",
            "valueDisplay", "alarmView"};

    public ClassDatabase(Context context) {
        // The file name is fixed and the version stays 1, so no upgrade path is used. Column
        // differences between project files are handled at read time by the name-based readers,
        // not by migration.
        super(context, "virtuino2.db", null, 1);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this for a file that has no schema yet, during the first
     * getWritableDatabase or getReadableDatabase call. Every table keys on ID INTEGER PRIMARY KEY,
     * so an insert that leaves ID out receives the next rowid, which the insert helpers return to
     * the caller as the new record ID.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //---- widgets
        db.execSQL("CREATE TABLE analogInput (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue real, x real, y real, sizeX int, sizeY int, startValue real, endValue real, symbol TEXT, decimal int, color int, border int, minDiv real, maxDiv real, textDiv real, middleDiv real, scaleDecimal int, returnInfo int, panelID int, off_to_on int, on_to_off int, valueHigher real, valueLower real, delayON int, delayOFF int, showMinMax int, readTime int, pinMode int, serverID int, align int, alarmSwitchHigh int, alarmHighValue real, alarmHighDescription TEXT, alarmSwitchLow int, alarmLowValue real, alarmLowDescription TEXT, alarmTheme int, alarmSystemTime int, alarmTime int, alarmOptions int, description TEXT, convert int, backgroundImage blob, needleImage blob, centerX real, centerY real, needleID int, needleSize real, hideText int, hideNeedle int, angle int, angleStart int, smalllineColor int, middlelineColor int, biglineColor int, textScaleColor int, scaleRadius real, area0Color int, area1Color int, area2Color int, area3Color int, area1Start real, area1End real, area2Start real, area2End real, area3Start real, area3End real, areaRadius real, areaWidth real, areaPointerColor int, areaPointerRadius real, areaPointerWidth real, pointerAreaTransparency int, fontType int, textX real, textY real, scaleTextRadius real, fontHeightRadius real, commandsList TEXT, alarmDisableOnConnect int, smsDisableOnConnect int, refreshDateState int, refreshDateColor int, refreshDateAlign int, refreshDateXpos real, refreshDateYpos real, refreshDateFontHeight real, refreshDateFont int, refreshDateFormat int, alarmUserAllow int, smsUserAllow int, sendSmsState int, sendEmailState int, viewOrder int, valueType int, dateValueFormatID int, dateValueInput int, dataValueCustomFormat TEXT)");
        // Unlike analogInput it has colorSet instead of color and no image or JSON columns, so
        // each record field maps straight onto one column.
        db.execSQL("CREATE TABLE analogOutput (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue real, x real, y real, sizeX int, sizeY int, startValue real, endValue real, symbol TEXT, decimal int, colorSet int, border int, minDiv real, maxDiv real, textDiv real, middleDiv real, scaleDecimal int, returnInfo int, panelID int, command TEXT, showSetValue int, showScale int, pinMode int, serverID int, description TEXT, convert int, hideText int, hideEffe int, viewOrder int)");
        // The three action columns each hold one JSON object written by actionParamsToJson.
        // commandsList holds a JSON array of commands, and the four image columns hold encoded
        // bitmaps or NULL.
        db.execSQL("CREATE TABLE button (ID INTEGER PRIMARY KEY, serverID int, pin int, pinMode int, panelID int, imageNormal blob, imagePushed blob, imageDisabled blob, imageNormalOn blob, x real, y real, size int, actionDownParams TEXT, actionUpParams TEXT, actionLongClickParams TEXT, disabledPinMode int, disabledPin int, command TEXT, returnInfo int, reference TEXT, limitDown real, limitUp real, decimal int, description TEXT, pushDelay real, viewOrder int, disabledServerID int, type int, value_ON real, value_OFF real, systemButtonAction int, link TEXT, selectedPanelID int, commandsList TEXT, popUpID int, passwordLevel int, passwordON int, passwordOFF int, passwordLong int)");
        // The four trailing columns are declared DEFAULT 0 because chartValues never writes them.
        // A new chart row therefore starts with 0 there, and only their own setters change them.
        db.execSQL("CREATE TABLE chart (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue real, x real, y real, sizeX int, sizeY int, startValue real, endValue real, symbol TEXT, decimal int, color int, border int, minDiv real, maxDiv real, textDiv real, middleDiv real, scaleDecimal int, panelID int, readTime int, pinMode int, serverID int, textSize int, storedTime real, description TEXT, convert int, viewOrder int, color1 int, color2 int, color3 int, color4 int, color5 int, color6 int, color7 int, color8 int, color9 int, storePerMillis int, storeIfChanged int, filename TEXT, recStatus int, multiplier real, filter int, minStoredValue real, maxStoredValue real, heightStatus int DEFAULT 0, chartType int DEFAULT 0, average int DEFAULT 0, timeWidth int DEFAULT 0)");
        // Two input pins with separate modes, pinUp/pinModeUp and pinDown/pinModeDown, and a reset
        // pin all share the single serverID column.
        db.execSQL("CREATE TABLE counter (ID INTEGER PRIMARY KEY, pinUp int, pinModeUp int, pinDown int, pinModeDown int, panelID int, serverID int, type int, x real, y real, sizeX int, sizeY int, startValue real, endValue real, frames int, decimal int, step real, color int, border int, align int, fontType int, background int, referenceString TEXT, returnInfo int, higherEnable int, lowerEnable int, valueHigher real, valueLower real, delayON int, delayOFF int, resetButton int, alarmSwitchHigh int, alarmHighValue real, alarmHighDescription TEXT, alarmSwitchLow int, alarmLowValue real, alarmLowDescription TEXT, actionUp int, increaseValue real, actionDown int, decreaseValue real, pinModeReset int, pinReset int, resetValue real, alarmTheme int, alarmSystemTime int, alarmTime int, alarmOptions int, description TEXT, commandsList TEXT, alarmDisableOnConnect int, smsDisableOnConnect int, alarmUserAllow int, smsUserAllow int, sendSmsState int, sendEmailState int, viewOrder int)");
        // The column name instumentAngle is spelled exactly as the record field and as
        // customRegulatorValues and cursorToCustomRegulator use it; changing the spelling in one
        // place without the others breaks the read or the write.
        db.execSQL("CREATE TABLE customRegulator (ID INTEGER PRIMARY KEY, pin int, pinMode int, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, lineRadius real, steps int, routeColorDeactive int, routeColorActive int, lineWidth real, buttonDimension real, centerX real, centerY real, startValue real, endValue real, symbol TEXT, decimal int, backgroundBmp blob, buttonBmp blob, smsCommand TEXT, referenceState int, referenceText TEXT, description TEXT, disabledPinMode int, disabledPin int, startAngle real, instumentAngle real, viewOrder int, disabledServerID int)");
        // tempValue is an int column here, while analogInput stores it as real; commandsList and
        // ledStatesList hold JSON arrays, and seven columns hold images.
        db.execSQL("CREATE TABLE digitalInput (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue int, x real, y real, size int, colorSet int, panelID int, off_to_on int, on_to_off int, delayON int, delayOFF int, returnInfo int, pinMode int, animation int, revert int, serverID int, alarmSwitch int, alarmState int, alarmDescription TEXT, alarmTheme int, alarmSystemTime int, alarmTime int, alarmOptions int, commandsList TEXT, ledStatesList TEXT, imageOFF blob, imageON blob, imageDisable blob, imageAnimation1 blob, imageAnimation2 blob, imageAnimation3 blob, imageAnimation4 blob, animationDelay int, description TEXT, alarmDisableOnConnect int, smsDisableOnConnect int, sendSmsState int, sendEmailState int, viewOrder int, hideServerID int, hidePinMode int, hidePin int, hideValue real)");
        // The plainest widget table: no images and no JSON, only pin, command, layout and view
        // order.
        db.execSQL("CREATE TABLE digitalOutput (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue int, x real, y real, size int, colorSet int, panelID int, command TEXT, returnInfo int, pinMode int, serverID int, description TEXT, pushDelay real, viewOrder int)");
        // Has no serverID column; each of its two colors can follow a pin with its own server ID,
        // and no clear-server method exists for frames.
        db.execSQL("CREATE TABLE frame (ID INTEGER PRIMARY KEY, x real, y real, width int, height int, frameColor int, frameWidth int, color int, panelID int, viewOrder int, borderColor int, corner int, borderColorPin int, borderColorPinMode int, borderColorServerID int, colorPin int, colorPinMode int, colorServerID int, transparency int)");
        // Three inputs, each with pin, mode, server and register format, plus an output;
        // refreshTime1 to refreshTime3 are int columns read back as long.
        db.execSQL("CREATE TABLE function (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, type int, x real, y real, sizeX int, sizeY int, pin int, pinMode int, serverID int, registerFormatOutput int, decimal int, input1Pin int, input1PinMode int, input1ServerID int, input1RegisterFormat int, input2Pin int, input2PinMode int, input2ServerID int, input2RegisterFormat int, input3Pin int, input3PinMode int, input3ServerID int, input3RegisterFormat int, functionText TEXT, refreshTime1 int, refreshTime2 int, refreshTime3 int, unitID_1 int, functionID_1 int, unitID_2 int, functionID_2 int, unitID_3 int, functionID_3 int, unitID_out int, functionID_out int)");
        // The image blob can also be fetched alone through loadImage, so the list query and a
        // separate image load read the same column.
        db.execSQL("CREATE TABLE image (ID INTEGER PRIMARY KEY, x real, y real, width int, height int, panelID int, imgFilename TEXT, viewOrder int, image blob, visiblePinMode int, visiblePin int, visibleServerID int, compareState int, value1 real, value2 real)");
        // Its limit columns alarmHighValue, alarmLowValue, valueHigher and valueLower are the four
        // that updateUserLimits rewrites, as it does for analogInput, counter and pointer.
        db.execSQL("CREATE TABLE indicator (ID INTEGER PRIMARY KEY, pin int, pinMode int, name TEXT, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, startValue real, endValue real, colorValue1 real, colorValue2 real, startColor int, middleColor int, endColor int, borderColor int, borderSize int, orientation int, transparency int, colorsMix int, steps int, returnInfo int, off_to_on int, on_to_off int, valueHigher real, valueLower real, delayON int, delayOFF int, alarmSwitchHigh int, alarmHighValue real, alarmHighDescription TEXT, alarmSwitchLow int, alarmLowValue real, alarmLowDescription TEXT, decimal int, symbol TEXT, alarmTheme int, alarmSystemTime int, alarmTime int, alarmOptions int, description TEXT, commandsList TEXT, alarmDisableOnConnect int, smsDisableOnConnect int, alarmUserAllow int, smsUserAllow int, sendSmsState int, sendEmailState int, viewOrder int)");
        // inputStatesList holds text that ClassInputPinState writes and parses, not the JSON
        // helpers of this class.
        db.execSQL("CREATE TABLE logicalGate (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, type int, x real, y real, sizeX int, sizeY int, pin int, pinMode int, serverID int, disablePin int, disablePinMode int, disableServerID int, disablePinValue real, textColor int, backgroundColor int, borderColor int, trueColor int, borderSize int, description TEXT, alwaysHide int, falseValue real, trueValue real, hiddenStateValue real, OutfriendlyName TEXT, inputStatesList TEXT)");
        // pointerImage is a blob; the four limit columns are shared with the other alarm widgets
        // through updateUserLimits.
        db.execSQL("CREATE TABLE pointer (ID INTEGER PRIMARY KEY, pin int, pinMode int, name TEXT, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, startValue real, endValue real, pointerRoute int, pointerImage blob, hideState int, returnInfo int, off_to_on int, on_to_off int, valueHigher real, valueLower real, delayON int, delayOFF int, alarmSwitchHigh int, alarmHighValue real, alarmHighDescription TEXT, alarmSwitchLow int, alarmLowValue real, alarmLowDescription TEXT, decimal int, symbol TEXT, fontColor int, fontAlign int, fontType int, alarmTheme int, alarmSystemTime int, alarmTime int, alarmOptions int, description TEXT, commandsList TEXT, alarmDisableOnConnect int, smsDisableOnConnect int, alarmUserAllow int, smsUserAllow int, sendSmsState int, sendEmailState int, viewOrder int, fontID int)");
        // sizeX and sizeY are real in this table, where most widget tables use int, and the reader
        // keeps them as double.
        db.execSQL("CREATE TABLE popUpValueEditor (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, widgetType int, x real, y real, sizeX real, sizeY real, serverID int, pinMode int, pin int, serverType int, type int, userValueDialogIntro TEXT, userValueLimitUp real, userValueLimitDown real, userValueStep real, userValueDecimals int, textLength int, userTextType int, userValueRegulator int, sendImmediately int, popUpID int, multiplier real, lockMove int, hourCorrection int)");
        // programList holds a JSON array whose entries carry seven day values each; it and mode
        // can each be rewritten alone by updateProgTimerProgram and updateProgTimerMode.
        db.execSQL("CREATE TABLE progTimer (ID INTEGER PRIMARY KEY, pin int, name TEXT, type int, x real, y real, size int, colorSet int, panelID int, command TEXT, returnInfo int, pinMode int, serverID int, programList TEXT, disabledPinMode int, disabledPin int, buttonType int, programButtonTime int, modeButtonTime int, mode int, description TEXT, viewOrder int, disabledServerID int)");
        // Four channel pins, pin_R, pin_G, pin_B and pin_A, share one serverID and one pinMode, so
        // all channels of a widget use the same server.
        db.execSQL("CREATE TABLE rgb (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, type int, x real, y real, sizeX int, sizeY int, serverID int, pinMode int, pin_R int, pin_G int, pin_B int, refreshTime int, multiplier real, showSlides int, sendImmediatelly int, showPopUp int, popUpTitle TEXT, sliderWidth real, lockMove int, disabledServerID int, disabledPinMode int, disabledPin int, disabledState_disabled real, disabledState_hidden real, colorServerID int, colorPinMode int, colorPin int, pin_A int, alphaSupport int)");
        // password is a TEXT column that updateSecutityButtonPassword can rewrite without a
        // full-row update.
        db.execSQL("CREATE TABLE securityButton (ID INTEGER PRIMARY KEY, imageNormal blob, imageNormalOn blob, imagePushed blob, imageDisabled blob, serverID int, pin int, pinMode int, panelID int, viewOrder int, type int, x real, y real, size int, disabledServerID int, disabledPinMode int, disabledPin int, command TEXT, returnInfo int, reference TEXT, description TEXT, password TEXT, changePasswordState int, commandsList TEXT)");
        // The first slider layout keeps its route geometry (routeLength, routeX, routeY, buttonDX)
        // and two image blobs.
        db.execSQL("CREATE TABLE slider (ID INTEGER PRIMARY KEY, pin int, pinMode int, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, routeLength real, routeX real, routeY real, routeWidth real, routeColorDeactive int, routeColorActive int, buttonDX real, startValue real, endValue real, symbol TEXT, decimal int, backgroundBmp blob, buttonBmp blob, smsCommand TEXT, referenceState int, referenceText TEXT, description TEXT, disabledPinMode int, disabledPin int, viewOrder int, disabledServerID int)");
        // Uses disableServerID, not the disabledServerID spelling of slider, and both the writer
        // and the reader follow this name; moveDelay and refreshTime are read back as long.
        db.execSQL("CREATE TABLE slider2 (ID INTEGER PRIMARY KEY, pin int, pinMode int, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, routeWidth real, routeColorDeactive int, routeColorActive int, startValue real, endValue real, decimal int, buttonBmp blob, description TEXT, disabledPinMode int, disabledPin int, viewOrder int, disableServerID int, registerFormat int, registerFormatDisabled int, disabledState_disabled real, disabledState_hidden real, refreshTime int, unitID int, functionID int, moveMode int, moveDelay int, multiplier real)");
        // Stores count, startPosition and angle next to the usual pin, mode and server columns.
        db.execSQL("CREATE TABLE switchSelector (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, x real, y real, sizeX int, sizeY int, colorSet int, returnInfo int, panelID int, command TEXT, pinMode int, serverID int, count int, startPosition int, angle int, description TEXT, viewOrder int)");
        // Its commandsList is a JSON array of plain strings written by stringListToJson, not the
        // command objects stored under the same column name in other tables.
        db.execSQL("CREATE TABLE talkbackButton (ID INTEGER PRIMARY KEY, serverID int, textID int, position int, panelID int, imageNormal blob, imagePushed blob, imageDisabled blob, imageOn blob, x real, y real, size int, disabledPinMode int, disabledPin int, disabledServerID int, buttonText TEXT, mode int, dialogTitle TEXT, description TEXT, commandsList TEXT, selectPosition int, viewOrder int)");
        // pause and clear each have their own server, mode and pin, separate from the terminal's
        // own serverID.
        db.execSQL("CREATE TABLE terminal (ID INTEGER PRIMARY KEY, channel int, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, textColor int, textStyle int, textFont int, textSize int, textAlign int, scroll int, pause int, clear int, description TEXT, pauseServerID int, pausePinMode int, pausePin int, clearServerID int, clearPinMode int, clearPin int, viewOrder int, fontID int)");
        // Has no server columns. textValue is the column updateUserText changes, and type is read
        // after the constructor because the constructor does not take it.
        db.execSQL("CREATE TABLE text (ID INTEGER PRIMARY KEY, textValue TEXT, x real, y real, fontSize int, fontType int, fontColor int, panelID int, changeTextUserAllow int, viewOrder int, fontID int, type int)");
        // Same layout as talkbackButton, except that commandsList and selectPosition are replaced
        // by textType and textLength.
        db.execSQL("CREATE TABLE textCommand (ID INTEGER PRIMARY KEY, serverID int, textID int, position int, panelID int, imageNormal blob, imagePushed blob, imageDisabled blob, imageOn blob, x real, y real, size int, disabledPinMode int, disabledPin int, disabledServerID int, buttonText TEXT, mode int, dialogTitle TEXT, description TEXT, textType int, textLength int, viewOrder int)");
        // textListItems holds JSON objects with value, text, styling and compare fields, written
        // by textVirtualItemsToJson.
        db.execSQL("CREATE TABLE textVirtual (ID INTEGER PRIMARY KEY, pin int, x real, y real, width int, height int, panelID int, serverID int, textListItems TEXT, pinMode int, viewOrder int)");
        // Uses inputPin and inputMem rather than pin and virtualMemory, with a single serverID.
        db.execSQL("CREATE TABLE timeCounter (ID INTEGER PRIMARY KEY, name TEXT, type int, inputPin int, inputMem int, anDig int, startValue real, endValue real, analogValue real, analogLowHigh int, digitalOnOff int, x real, y real, sizeX int, sizeY int, color int, border int, panelID int, showReset int, serverID int, description TEXT, viewOrder int)");
        // time1 and time2 are int columns that the reader returns as long; updateTime1 and
        // updateTime2 rewrite them alone.
        db.execSQL("CREATE TABLE timer (ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue int, x real, y real, size int, colorSet int, panelID int, command TEXT, returnInfo int, pinMode int, serverID int, activationOnStart int, time1 int, time2 int, description TEXT, viewOrder int)");
        // time1 and time2 are real here (int in timer) and are written and read as double. There
        // is no serverID column, so the clear method targets inputPinServerID.
        db.execSQL("CREATE TABLE timerAdvanced (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, textColor int, align int, textFormat int, textFont int, x real, y real, sizeX int, sizeY int, inputPin int, inputPinMode int, inputPinServerID int, inputPinOnState int, inputPinValue1 real, inputPinValue2 real, outputPin int, outputPinMode int, outputPinServerID int, type int, time1 real, time2 real, allowUserTimer1 int, allowUserTimer2 int, userDialogShowState int, userDialogPin int, userDialogPinMode int, userDialogServerID int, allowUserTimer1Text TEXT, allowUserTimer2Text TEXT, disablePin int, disablePinMode int, disableServerID int, pausePin int, pausePinMode int, pauseServerID int, description TEXT, commandsList TEXT)");
        // Like timerAdvanced it has no serverID column, and its clear method also targets
        // inputPinServerID.
        db.execSQL("CREATE TABLE timerCounterAdvanced (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, textColor int, align int, textFormat int, textFont int, x real, y real, sizeX int, sizeY int, inputPin int, inputPinMode int, inputPinServerID int, inputPinOnState int, inputPinValue1 real, inputPinValue2 real, resetPin int, resetPinMode int, resetPinServerID int, frameType int, frameColor int, allowUserTimer1 int, userDialogShowState int, userDialogPin int, userDialogPinMode int, userDialogServerID int, allowUserTimer1Text TEXT, hidePin int, hidePinMode int, hideServerID int, description TEXT, commandsList TEXT)");
        // The widest settings table; refreshTime and clickDelay are int columns read back as long,
        // and sizeX and sizeY are real.
        db.execSQL("CREATE TABLE valueDisplay (ID INTEGER PRIMARY KEY, panelID int, viewOrder int, widgetType int, x real, y real, sizeX real, sizeY real, serverID int, pinMode int, pin int, serverType int, refreshTime int, textColor int, align int, textX real, textY real, textHeight real, fontID int, textType int, backgroundColor int, borderColor int, borderSize real, borderCorner real, type int, startValue real, endValue real, symbol TEXT, decimal int, showMinMax int, hideServerID int, hidePinMode int, hidePin int, hideValue real, clickAction int, clickDelay int, userValueDialogIntro TEXT, userValueLimitUp real, userValueLimitDown real, userValueStep real, userValueDecimals int, lockMove int, multiplier real, useValueCustomFormat int, valueCustomFormat TEXT, passwordLevel int, dateFormat int, hourCorrection int, dateCustomFormat TEXT, textLength int, userTextType int, commandsList TEXT)");
        // name, value1, onOffStatus, smsOnOff and emailOnOff are the columns
        // updateAlarmUserSettings changes without rewriting the rest of the row.
        db.execSQL("CREATE TABLE alarmView (ID INTEGER PRIMARY KEY, pin int, pinMode int, registerFormat int, serverID int, viewOrder int, panelID int, x real, y real, sizeX int, sizeY int, colorTextNormal int, colorBackgroundNormal int, colorTextActive int, colorBackgroundActive int, colorTextDisabled int, colorBackgroundDisabled int, colorBorder int, fontID int, roundCorners int, fontStyle int, align int, blink int, border int, disabledPinMode int, disabledPin int, disableServerID int, disabledState_disabled real, disabledState_hidden real, type int, valueStep real, alwaysHide int, isDigitalInput int, alarmFunction int, alarmValue real, value1 real, value2 real, compareState int, decimal int, symbol TEXT, onOffStatus int, alarmStatus int, name TEXT, message TEXT, allowUserChangeValue int, allowUserChangeOnOff int, onConnectDisable int, soundID int, soundDuration int, soundDurationState int, soundDefaltID int, priority int, refreshTime int, textHeight real, longClickTime int, displayStatus int, displayText TEXT, smsFunction int, smsOnOff int, smsDelay int, emailFunction int, emailOnOff int, emailDelay int, valuePinMode int, valuePin int, valueServerID int, valueRegisterFormat int, refreshTime2 int, commandsList TEXT, lastValue real, unitID int, functionID int, multiplier real, textX real, textY real, valueType int, textAlarmValue TEXT)");
        //---- panels, servers, pins
        db.execSQL("CREATE TABLE panels (ID INTEGER PRIMARY KEY, name TEXT, backgroundID int, refreshState int, backgroudType int, image blob, repeatState int, backgroundColor int, panelOrder int)");
        // cmdStart, cmdEnd and cmdQuestion are not in serverValues. They stay NULL until
        // updateServerCommandCharacters sets them, and NULL reads back as the application
        // defaults.
        db.execSQL("CREATE TABLE servers (ID INTEGER PRIMARY KEY, type int, ip TEXT, port int, password TEXT, name TEXT, boardID int, refreshTime int, status int, channel TEXT, writeKey TEXT, bluetoothRefreshSec real, extraStatus int, alternativeIP TEXT, alternativePort int, boardID2 int, serverAtemptsPin int, serverConnectionPin int, serverConnectionValueConnect real, serverConnectionValueDisconnect real, connectionType int, allowUserSelect int, connectionMode int, closeDevice int, confirmation int, protocol int, boardV5_ID int, cmdStart TEXT, cmdEnd TEXT, cmdQuestion TEXT)");
        // Every write below matches rows by memoryIndex, not by ID: updates change all rows with
        // that index, and an insert happens only when none exists.
        db.execSQL("CREATE TABLE serverMemory (ID INTEGER PRIMARY KEY, memoryIndex int, value real, date int, text TEXT, type int, retentive int, nicName TEXT, allowUser int, limitUP real, limitDown real, digits int, step real, maxChars int, userIntro TEXT)");
        // Looked up and upserted by the triple pinType, pin and serverID; delay is in seconds and
        // becomes delayMills when read.
        db.execSQL("CREATE TABLE pinSettings (ID INTEGER PRIMARY KEY, pinType int, pin int, rec int, info TEXT, decimals int, serverID int, delay real)");
        // Looked up and upserted by type, so writes through updateDeviceSensorState keep one row
        // per sensor type.
        db.execSQL("CREATE TABLE deviceSensors (ID INTEGER PRIMARY KEY, type int, enable int, name TEXT)");
        //---- settings (one row each)
        db.execSQL("CREATE TABLE settings (ID INTEGER PRIMARY KEY, orientation int, hideUnlock int, activationCheck int, emptyViewer int, splashImage blob, createSortcut int, appName TEXT, projectName TEXT, appImage blob, welcomeMessage TEXT, projectCreatorState int, projectTitle TEXT, creatorName TEXT, creatorInfo TEXT, creatorEmail TEXT, creatorURL TEXT, creatorImage blob)");
        // projectVersion is TEXT; new projects get "5".
        db.execSQL("CREATE TABLE projectSettings (ID INTEGER PRIMARY KEY, disableSMS int, disableAlarm int, disableSettings int, disbleErrors int, disableServerChanges int, disableServerDisconnect int, hideServers int, hideEmulator int, disableSave int, disableNewLoad int, disableEmail int, projectVersion TEXT)");
        // The DV and V memory sizes and the version 4 support flags, kept in one row with ID 1.
        db.execSQL("CREATE TABLE moreSettings (ID INTEGER PRIMARY KEY, communicationAttempts int, bluetoothConnectionAttempts int, talkbackStatus int, dvMemorySize int, vMemorySize int, supportVer4Widgets int, supportDV int, useDefautFolders int)");
        // One row with ID 1 holding the two start-up preferences.
        db.execSQL("CREATE TABLE userSettings (ID INTEGER PRIMARY KEY, keepScreenON int, autoConnectOnStartup int)");
        // One row with ID 1; all three values start as empty text.
        db.execSQL("CREATE TABLE emailSettings (ID INTEGER PRIMARY KEY, emailAccount TEXT, emailPassword TEXT, emailTheme TEXT)");
        // Matched by menuID; a menu item with no row reads as -1.
        db.execSQL("CREATE TABLE menuItems (ID INTEGER PRIMARY KEY, menuID int, visibleState int)");
        // Looked up by level, not by ID; when several rows share a level, the first one returned
        // decides.
        db.execSQL("CREATE TABLE passwords (ID INTEGER PRIMARY KEY, password TEXT, level int, type int, status int)");
        //---- people, messages, sounds
        db.execSQL("CREATE TABLE people (ID INTEGER PRIMARY KEY, name TEXT, number TEXT, receive int, send int, receiveCalls int)");
        // getAllEmailUsers can filter on the receive column.
        db.execSQL("CREATE TABLE emailUsers (ID INTEGER PRIMARY KEY, name TEXT, email TEXT, receive int, send int)");
        // date is an int column read as long and used to list messages newest first.
        db.execSQL("CREATE TABLE emailMessages (ID INTEGER PRIMARY KEY, message TEXT, date int, status int)");
        // delay and lastEmailDate are read back as long; the remaining columns mirror the alarm
        // fields of alarmView.
        db.execSQL("CREATE TABLE emails (ID INTEGER PRIMARY KEY, delay int, pin int, pinMode int, serverID int, registerFormat int, alarmValue real, value1 real, value2 real, compareState int, decimal int, symbol TEXT, onOffStatus int, alarmStatus int, name TEXT, message TEXT, allowUserChangeValue int, allowUserChangeOnOff int, onConnectDisable int, lastEmailDate int, widgetID int)");
        // The column names keep the spelling attemts, which insertSMS and the reader also use;
        // ioID is what getAllSMS filters on.
        db.execSQL("CREATE TABLE sms (ID INTEGER PRIMARY KEY, phoneNumber TEXT, smsText TEXT, date int, state int, attemts int, status int, ioID int, info TEXT)");
        // soundBytesArray holds a whole sound file; getAllSounds leaves this column out, so
        // listing sounds does not load every file.
        db.execSQL("CREATE TABLE sounds (ID INTEGER PRIMARY KEY, description TEXT, soundBytesArray blob)");

        // Seeding finishes before onCreate returns, so the first caller to open a new file already
        // finds the emulator server, panel 1 and the settings rows.
        createFirstSettings(db);
    }

    /**
     * Left empty: files created by onCreate already carry version 1, and columns missing from
     * other project files are covered by the readers' defaults.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Seeds a new project: the emulator as server 1 (widgets default to serverID 1), the first
     * panel, the settings rows, empty passwords for levels 1, 2 and 100 and the six built-in
     * sounds. Uses the db passed in because onCreate runs inside the open call.
     */
    private void createFirstSettings(SQLiteDatabase db) {
        // Built by hand: a ClassServer cannot be made here, its constructor needs the running app.
        ContentValues v = new ContentValues();
        // The explicit ID makes the emulator row 1, whatever rowid SQLite would otherwise assign.
        v.put("ID", 1);
        // getAllServers(5) selects servers by this type, so that policy lists this seeded row.
        v.put("type", ActivityServers.SERVER_TYPE_EMULATOR);
        v.put("ip", "");
        v.put("port", 8000);
        v.put("password", "1234");
        v.put("name", "Emulator");
        // boardID 0 is the first library-protocol board, the Arduino Uno; boardID2, seeded below
        // as 0, is the first STM32 board.
        v.put("boardID", 0);
        v.put("refreshTime", 3);
        v.put("status", 0);
        v.put("channel", "");
        v.put("writeKey", "");
        v.put("bluetoothRefreshSec", 1.0);
        v.put("extraStatus", 0);
        v.put("alternativeIP", "");
        v.put("alternativePort", 80);
        v.put("boardID2", 0);
        // -1 for both pins means none. getAllServersConnectionPinData selects serverConnectionPin
        // >= 0, so the emulator is not among those servers.
        v.put("serverAtemptsPin", -1);
        v.put("serverConnectionPin", -1);
        // 1.0 and 2.0 are the same values cursorToServer uses when these two columns are missing.
        v.put("serverConnectionValueConnect", 1.0);
        v.put("serverConnectionValueDisconnect", 2.0);
        v.put("connectionType", 0);
        v.put("allowUserSelect", 0);
        v.put("connectionMode", 0);
        v.put("closeDevice", 0);
        v.put("confirmation", 0);
        v.put("protocol", 0);
        // -1 is the first built-in board map numbered by
        // ClassArduinoBoardSettings.getDefaultBoards, the Arduino Uno, and also cursorToServer's
        // default for this column.
        v.put("boardV5_ID", -1);
        // db.insert returns -1 on failure instead of throwing, so a failed seed row does not stop
        // the rest of onCreate.
        db.insert("servers", null, v);

        // panelValues never contains ID, so the ID is added afterwards to make the first panel row
        // 1.
        v = panelValues(new ClassPanel(1, "Panel 1", 0, 0, 0, null, 0, 0));
        v.put("ID", 1);
        db.insert("panels", null, v);

        v = new ContentValues();
        v.put("ID", 1);
        // -1 is also what getOrientation returns when the row or column is missing.
        v.put("orientation", -1);
        v.put("hideUnlock", 0);
        v.put("activationCheck", 0);
        // 1 makes isEmpryViewer true for a new project until disableEmptyViewer stores 0.
        v.put("emptyViewer", 1);
        v.put("createSortcut", 0);
        // The app name is read through the stored context. splashImage, appImage and creatorImage
        // are not put, so they stay NULL.
        v.put("appName", context.getResources().getString(R.string.app_name));
        v.put("projectName", "");
        v.put("welcomeMessage", "");
        v.put("projectCreatorState", 0);
        v.put("projectTitle", "");
        v.put("creatorName", "");
        v.put("creatorInfo", "");
        v.put("creatorEmail", "");
        v.put("creatorURL", "");
        db.insert("settings", null, v);

        ClassProjectSettings projectSettings = new ClassProjectSettings();
        // Marks the new file as a version 5 project; the other fields keep the defaults of a new
        // ClassProjectSettings.
        projectSettings.projectVersion = "5";
        v = projectSettingsValues(projectSettings);
        v.put("ID", 1);
        db.insert("projectSettings", null, v);

        // Every value of the row comes from a default ClassMoreSettings; the ID is added because
        // moreSettingsValues does not include it.
        v = moreSettingsValues(new ClassMoreSettings());
        v.put("ID", 1);
        db.insert("moreSettings", null, v);

        v = new ContentValues();
        v.put("ID", 1);
        v.put("keepScreenON", 0);
        v.put("autoConnectOnStartup", 0);
        db.insert("userSettings", null, v);

        v = new ContentValues();
        v.put("ID", 1);
        v.put("emailAccount", "");
        v.put("emailPassword", "");
        v.put("emailTheme", "");
        db.insert("emailSettings", null, v);

        // Levels 1, 2 and 100 start with an empty password, so isPasswordEmpty is true for each
        // and isPasswordCorrect accepts an empty entry until one is set; the IDs are left to
        // SQLite.
        int[] levels = {1, 2, 100};
        for (int level : levels) {
            v = new ContentValues();
            v.put("password", "");
            v.put("level", level);
            v.put("type", 0);
            v.put("status", 0);
            db.insert("passwords", null, v);
        }

        // The six built-in sounds of res/raw, IDs 1 to 6 (ListAdapterSound keeps them from deletion).
        String[] soundNames = {"Beep", "Low beep", "Double beep", "Chime", "Buzz", "Sweep"};
        // soundNames and soundFiles pair by index and must keep the same length: the loop runs
        // over soundFiles and reads soundNames[i].
        int[] soundFiles = {R.raw.beep, R.raw.low_beep, R.raw.double_beep, R.raw.chime, R.raw.buzz, R.raw.sweep};
        for (int i = 0; i < soundFiles.length; i++) {
            // Row i gets ID i + 1, so IDs 1 to 6; soundValues omits the ID, hence the explicit
            // put. A resource that cannot be read gives a row with a NULL blob instead of stopping
            // the seeding.
            v = soundValues(new ClassSound(i + 1, soundNames[i], rawBytes(soundFiles[i])));
            v.put("ID", i + 1);
            db.insert("sounds", null, v);
        }
    }

    /**
     * Reads the whole raw resource into memory through an 8 KB buffer. It returns null on an I/O
     * error, and try-with-resources closes the stream in every case.
     */
    private byte[] rawBytes(int resourceID) {
        try (InputStream in = context.getResources().openRawResource(resourceID)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; the condition also ends the loop on 0, which read
            // returns only for an empty buffer.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    //=========================== generic helpers ===========================

    private interface RowReader<T> {
        /**
         * One cursor row in, one record out; an exception thrown here makes readRows skip only
         * that row.
         */
        T read(Cursor cursor);
    }

    /**
     * Turns the values into the strings SQLite binds to ? placeholders: args(7, -1) gives {"7",
     * "-1"}, and a null value becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] list = new String[values.length];
        for (int i = 0; i < values.length; i++) list[i] = String.valueOf(values[i]);
        return list;
    }

    /**
     * Returns the new rowid, or -1 when opening fails or the insert fails. SQLiteDatabase.insert
     * returns -1 instead of throwing on a constraint or schema error, so both cases reach the
     * caller the same way.
     */
    private long insertRow(String table, ContentValues values) {
        long id = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            id = db.insert(table, null, values);
            db.close();
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Returns the number of rows changed. 0 covers both "no row matched" and any failure, because
     * update throws on errors such as an unknown column and the catch swallows the exception.
     */
    private int updateRows(String table, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            count = db.update(table, values, where, whereArgs);
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Matches one row by ID; an ID without a row changes nothing and inserts nothing.
     */
    private int updateRow(String table, int ID, ContentValues values) {
        return updateRows(table, values, "ID = ?", args(ID));
    }

    /**
     * Updates the rows that match where; inserts the values as a new row when none does.
     */
    private void upsertRow(String table, ContentValues values, String where, String[] whereArgs) {
        // The update runs first, and the insert only when no row matched. The values seldom carry
        // an ID, so an inserted row gets a new rowid; if the update throws, no insert is tried and
        // nothing is written.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db.update(table, values, where, whereArgs) == 0) db.insert(table, null, values);
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * A null where clause deletes every row of the table, which deleteAllEmailMessages and
     * deleteAllSMS rely on; failures are swallowed.
     */
    private void deleteRows(String table, String where, String[] whereArgs) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(table, where, whereArgs);
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes by ID only; other tables that hold this ID are not touched.
     */
    private void deleteRow(String table, int ID) {
        deleteRows(table, "ID = ?", args(ID));
    }

    /**
     * The float coordinates are widened into the real x and y columns, which the widget readers
     * return as double.
     */
    private void updatePosition(String table, int ID, float x, float y) {
        ContentValues values = new ContentValues();
        values.put("x", x);
        values.put("y", y);
        updateRow(table, ID, values);
    }

    /**
     * The int overload serves view orders, flags and the -1 written by the clear-server methods.
     */
    private void updateColumn(String table, int ID, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, ID, values);
    }

    /**
     * The long overload keeps values such as timeWidth, storePerMillis and the timer times from
     * being narrowed to int.
     */
    private void updateColumn(String table, int ID, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, ID, values);
    }

    /**
     * The double overload, used for alarm values and the timerAdvanced times.
     */
    private void updateColumn(String table, int ID, String column, double value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, ID, values);
    }

    /**
     * A null string stores SQL NULL, which readString later turns into its default.
     */
    private void updateColumn(String table, int ID, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, ID, values);
    }

    /**
     * The bitmap is encoded before the update; a null bitmap stores NULL, which readBitmap turns
     * back into null.
     */
    private void updateColumn(String table, int ID, String column, Bitmap value) {
        ContentValues values = new ContentValues();
        values.put(column, bitmapToBlob(value));
        updateRow(table, ID, values);
    }

    /**
     * Reads every row of the query; a row that fails to read is skipped.
     */
    private <T> ArrayList<T> readRows(String query, String[] selectionArgs, RowReader<T> reader) {
        // A missing table, a failed open or a bad query lands in the outer catch and yields an
        // empty list, never an exception.
        ArrayList<T> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The ? placeholders in query are bound from selectionArgs, which is null for queries
            // that have none.
            Cursor cursor = db.rawQuery(query, selectionArgs);
            while (cursor.moveToNext()) {
                try {
                    list.add(reader.read(cursor));
                } catch (Exception e) {
                }
            }
            // The cursor and the database are closed only after the loop, because the readers work
            // on the live cursor.
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * The first row of the query, or null when there is none.
     */
    private <T> T readRow(String query, String[] selectionArgs, RowReader<T> reader) {
        // All matching rows are read before the first is kept, so which row is returned depends on
        // the query's ORDER BY or, without one, on the order SQLite returns.
        ArrayList<T> list = readRows(query, selectionArgs, reader);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The widgets of one panel, in view order (the panel adds its children in this order).
     */
    private <T> ArrayList<T> readWidgets(String table, int panelID, RowReader<T> reader) {
        // panelID is bound as a parameter, but table is joined into the SQL text, so it must be
        // one of the fixed table names.
        return readRows("SELECT * FROM " + table + " WHERE panelID = ? ORDER BY viewOrder", args(panelID), reader);
    }

    private int getIntColumn(String table, int ID, String column, int defaultValue) {
        // The column name is joined into the SQL, so a column the file lacks makes the query fail
        // and the default come back, the same result as a missing row or a NULL value.
        Integer value = readRow("SELECT " + column + " FROM " + table + " WHERE ID = ?", args(ID), c -> readInt(c, column, defaultValue));
        return value == null ? defaultValue : value;
    }

    private long getLongColumn(String table, int ID, String column, long defaultValue) {
        // Same as getIntColumn for long values such as timeWidth.
        Long value = readRow("SELECT " + column + " FROM " + table + " WHERE ID = ?", args(ID), c -> readLong(c, column, defaultValue));
        return value == null ? defaultValue : value;
    }

    //---- cursor reads by column name; a missing column or SQL NULL gives the default

    private static int readInt(Cursor c, String column) {
        // Default 0; the three-argument form lets the field-by-field readers keep a record's own
        // default instead.
        return readInt(c, column, 0);
    }

    private static int readInt(Cursor c, String column, int defaultValue) {
        // getColumnIndex returns -1 for a column the cursor lacks, so a file without a newer
        // column reads the default; a NULL value is treated the same way.
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? defaultValue : c.getInt(i);
    }

    private static long readLong(Cursor c, String column) {
        // Default 0 for a missing or NULL column.
        return readLong(c, column, 0);
    }

    private static long readLong(Cursor c, String column, long defaultValue) {
        int i = c.getColumnIndex(column);
        // getLong keeps integer values beyond the int range, which readInt would cut.
        return (i < 0 || c.isNull(i)) ? defaultValue : c.getLong(i);
    }

    private static double readDouble(Cursor c, String column) {
        // Default 0 for a missing or NULL column.
        return readDouble(c, column, 0);
    }

    private static double readDouble(Cursor c, String column, double defaultValue) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? defaultValue : c.getDouble(i);
    }

    private static float readFloat(Cursor c, String column) {
        return readFloat(c, column, 0);
    }

    private static float readFloat(Cursor c, String column, float defaultValue) {
        int i = c.getColumnIndex(column);
        // getFloat reads a real column with float precision; in this class only the analogInput
        // refresh-date fields go through it.
        return (i < 0 || c.isNull(i)) ? defaultValue : c.getFloat(i);
    }

    private static String readString(Cursor c, String column) {
        // Defaults to "", so this overload never hands a null string to a record constructor.
        return readString(c, column, "");
    }

    private static String readString(Cursor c, String column, String defaultValue) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? defaultValue : c.getString(i);
    }

    private static byte[] readBlob(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // Defaults to null rather than an empty array, so a missing image or sound stays
        // distinguishable from stored data.
        return (i < 0 || c.isNull(i)) ? null : c.getBlob(i);
    }

    private static Bitmap readBitmap(Cursor c, String column) {
        byte[] blob = readBlob(c, column);
        // A null blob skips decoding; other bytes are decoded by PublicVoids.getImage.
        return blob == null ? null : PublicVoids.getImage(blob);
    }

    private static byte[] bitmapToBlob(Bitmap bitmap) {
        // The counterpart of readBitmap: null stays null, and any other bitmap is encoded by
        // PublicVoids.getBitmapAsByteArray.
        return bitmap == null ? null : PublicVoids.getBitmapAsByteArray(bitmap);
    }

    //---- nested lists and objects as JSON text

    private static String commandsListToJson(ArrayList<ClassCommand> list) {
        // A null list is stored as "[]". A command that cannot be put, for example one holding NaN
        // or an infinite value, which JSONObject rejects, is left out while the rest are kept.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ClassCommand command : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("serverID", command.serverID);
                    o.put("pinMode", command.pinMode);
                    o.put("pin", command.pin);
                    o.put("commandValue", command.commandValue);
                    o.put("compareState", command.compareState);
                    o.put("compareValue1", command.compareValue1);
                    o.put("compareValue2", command.compareValue2);
                    o.put("serverType", command.serverType);
                    o.put("valueSetState", command.valueSetState);
                    o.put("limitUp", command.limitUp);
                    o.put("limitDown", command.limitDown);
                    o.put("type", command.type);
                    o.put("timeIndex", command.timeIndex);
                    array.put(o);
                } catch (JSONException e) {
                }
            }
        }
        // Always a JSON array text, so the column never holds NULL for a command list written
        // here.
        return array.toString();
    }

    private static ArrayList<ClassCommand> jsonToCommandsList(String json) {
        ArrayList<ClassCommand> list = new ArrayList<>();
        try {
            // Text that does not parse as a JSON array gives an empty list. An element that is not
            // an object throws out of the loop, which keeps only the commands read before it.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Missing keys take defaults: pinMode and pin -1, compareValue1 1, and every other
                // field 0.
                list.add(new ClassCommand(o.optInt("serverID", 0), o.optInt("pinMode", -1), o.optInt("pin", -1),
                        o.optDouble("commandValue", 0), o.optInt("compareState", 0), o.optDouble("compareValue1", 1),
                        o.optDouble("compareValue2", 0), o.optInt("serverType", 0), o.optInt("valueSetState", 0),
                        o.optDouble("limitUp", 0), o.optDouble("limitDown", 0), o.optInt("type", 0), o.optInt("timeIndex", 0)));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    private static String actionParamsToJson(ClassButtonActionParams params) {
        // A null parameter set is stored as an empty string, which jsonToActionParams reads back
        // as its fallback set.
        if (params == null) return "";
        JSONObject o = new JSONObject();
        try {
            o.put("actionType", params.actionType);
            o.put("value", params.value);
            o.put("step", params.step);
            o.put("delay", params.delay);
            o.put("decimal", params.decimal);
            // JSONObject.put with a null value removes the key, so a null title is not stored, and
            // the reader then gives "".
            o.put("title", params.title);
        } catch (JSONException e) {
        }
        return o.toString();
    }

    /**
     * Never null: an empty or broken column gives a "no action" parameter set.
     */
    private static ClassButtonActionParams jsonToActionParams(String json) {
        // Parsed object: a missing key falls back to value 0, step 1, delay 1000, decimal 0 and an
        // empty title.
        try {
            JSONObject o = new JSONObject(json);
            return new ClassButtonActionParams(o.optInt("actionType", 0), o.optDouble("value", 0), o.optDouble("step", 1),
                    o.optInt("delay", 1000), o.optInt("decimal", 0), o.optString("title", ""));
        } catch (JSONException e) {
            // Unparsable text gives step 0, unlike the step 1 used for a missing key, so the two
            // fallbacks are not the same set.
            return new ClassButtonActionParams(0, 0, 0, 1000, 0, "");
        }
    }

    /**
     * Same pattern as the command list: a null list becomes "[]", and a state whose compare value
     * is NaN or infinite is left out.
     */
    private static String ledStatesListToJson(ArrayList<ClassLedState> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ClassLedState state : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("stateType", state.stateType);
                    o.put("compareType", state.compareType);
                    o.put("compareValue1", state.compareValue1);
                    o.put("compareValue2", state.compareValue2);
                    array.put(o);
                } catch (JSONException e) {
                }
            }
        }
        return array.toString();
    }

    /**
     * A column with no readable states gives the default led states.
     */
    private static ArrayList<ClassLedState> jsonToLedStatesList(String json) {
        ArrayList<ClassLedState> list = new ArrayList<>();
        try {
            // A parse error ends the loop early; the states read before it are kept, and only a
            // result with no states brings in the defaults.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new ClassLedState(o.optInt("stateType", 0), o.optInt("compareType", 0),
                        o.optDouble("compareValue1", 0), o.optDouble("compareValue2", 0)));
            }
        } catch (JSONException e) {
        }
        if (list.size() == 0) list = ClassLedState.getLedDefaultStates();
        return list;
    }

    private static String programListToJson(ArrayList<ClassProgTimerProgramItem> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ClassProgTimerProgramItem item : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("hour", item.hour);
                    o.put("minute", item.minute);
                    o.put("second", item.second);
                    o.put("event", item.event);
                    JSONArray days = new JSONArray();
                    // days is written whole, whatever its length; the reader keeps only the first
                    // seven values.
                    for (int day : item.days) days.put(day);
                    o.put("days", days);
                    array.put(o);
                } catch (JSONException e) {
                }
            }
        }
        return array.toString();
    }

    private static ArrayList<ClassProgTimerProgramItem> jsonToProgramList(String json) {
        ArrayList<ClassProgTimerProgramItem> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // days always has seven entries: a missing or short array leaves the rest at 0,
                // and a longer array is cut at seven.
                int[] days = new int[7];
                JSONArray daysArray = o.optJSONArray("days");
                if (daysArray != null) {
                    for (int d = 0; d < 7 && d < daysArray.length(); d++) days[d] = daysArray.optInt(d, 0);
                }
                // Missing hour, minute, second or event keys read as 0.
                list.add(new ClassProgTimerProgramItem(o.optInt("hour", 0), o.optInt("minute", 0), o.optInt("second", 0),
                        o.optInt("event", 0), days));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    private static String textVirtualItemsToJson(ArrayList<ClassComponentTextVirtualItem> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            // One JSON object per item, holding all ten fields; an item with a NaN or infinite
            // value is left out.
            for (ClassComponentTextVirtualItem item : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("value", item.value);
                    o.put("text", item.text);
                    o.put("fontType", item.fontType);
                    o.put("color", item.color);
                    o.put("align", item.align);
                    o.put("fontSize", item.fontSize);
                    o.put("fontID", item.fontID);
                    o.put("compareState", item.compareState);
                    o.put("value1", item.value1);
                    o.put("value2", item.value2);
                    array.put(o);
                } catch (JSONException e) {
                }
            }
        }
        return array.toString();
    }

    private static ArrayList<ClassComponentTextVirtualItem> jsonToTextVirtualItems(String json) {
        ArrayList<ClassComponentTextVirtualItem> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Missing keys give 0, or "" for text.
                list.add(new ClassComponentTextVirtualItem(o.optInt("value", 0), o.optString("text", ""), o.optInt("fontType", 0),
                        o.optInt("color", 0), o.optInt("align", 0), o.optInt("fontSize", 0), o.optInt("fontID", 0),
                        o.optInt("compareState", 0), o.optDouble("value1", 0), o.optDouble("value2", 0)));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    private static String stringListToJson(ArrayList<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            // Strings are written as they are; a null list becomes "[]".
            for (String s : list) array.put(s);
        }
        return array.toString();
    }

    private static ArrayList<String> jsonToStringList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // optString with a fallback keeps one list entry per array element.
            for (int i = 0; i < array.length(); i++) list.add(array.optString(i, ""));
        } catch (JSONException e) {
        }
        return list;
    }

    //=========================== widgets ===========================
    // Per table: insert (never the ID; returns the new row ID), full-row update for the settings
    // dialogs, delete, position, view order, server clear, and the panel's rows for ActivityMain.

    //---------- analogInput (ClassComponentAnalogInput) ----------
    public long insert_AI_300(ClassComponentAnalogInput io) { return insertRow("analogInput", analogInputValues(io)); }
    /**
     * Rewrites the whole row io.ID, re-encoding both images and re-serializing commandsList.
     * updateRow never inserts, so an ID that has no row is not recreated.
     */
    public void updateComponent(ClassComponentAnalogInput io) { updateRow("analogInput", io.ID, analogInputValues(io)); }
    public void delete_AI_300(int ID) { deleteRow("analogInput", ID); }
    /**
     * Writes only x and y, so moving the widget does not re-encode its images or touch other
     * columns.
     */
    public void update_AI_300_position(int ID, float x, float y) { updatePosition("analogInput", ID, x, y); }
    /**
     * viewOrder decides the order in which getAll_AI_300 returns the panel's rows.
     */
    public void update_AI_300_viewOrder(int ID, int order) { updateColumn("analogInput", ID, "viewOrder", order); }
    /**
     * Stores -1 in serverID and leaves the rest of the widget intact.
     */
    public void clearAnalogInputServerID(int ID) { updateColumn("analogInput", ID, "serverID", -1); }
    public ArrayList<ClassComponentAnalogInput> getAll_AI_300(int panelID) { return readWidgets("analogInput", panelID, this::cursorToAnalogInput); }

    /**
     * Keys must equal the column names of CREATE TABLE analogInput. A key the file lacks makes the
     * whole insert return -1, or the whole update change nothing.
     */
    private ContentValues analogInputValues(ClassComponentAnalogInput io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        values.put("color", io.color);
        values.put("border", io.border);
        values.put("minDiv", io.minDiv);
        values.put("maxDiv", io.maxDiv);
        values.put("textDiv", io.textDiv);
        values.put("middleDiv", io.middleDiv);
        values.put("scaleDecimal", io.scaleDecimal);
        values.put("returnInfo", io.returnInfo);
        values.put("panelID", io.panelID);
        values.put("off_to_on", io.off_to_on);
        values.put("on_to_off", io.on_to_off);
        values.put("valueHigher", io.valueHigher);
        values.put("valueLower", io.valueLower);
        values.put("delayON", io.delayON);
        values.put("delayOFF", io.delayOFF);
        values.put("showMinMax", io.showMinMax);
        values.put("readTime", io.readTime);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("align", io.align);
        values.put("alarmSwitchHigh", io.alarmSwitchHigh);
        values.put("alarmHighValue", io.alarmHighValue);
        values.put("alarmHighDescription", io.alarmHighDescription);
        values.put("alarmSwitchLow", io.alarmSwitchLow);
        values.put("alarmLowValue", io.alarmLowValue);
        values.put("alarmLowDescription", io.alarmLowDescription);
        values.put("alarmTheme", io.alarmTheme);
        values.put("alarmSystemTime", io.alarmSystemTime);
        values.put("alarmTime", io.alarmTime);
        values.put("alarmOptions", io.alarmOptions);
        values.put("description", io.description);
        values.put("convert", io.convert);
        // The two images become encoded blobs; a null bitmap stores NULL.
        values.put("backgroundImage", bitmapToBlob(io.backgroundImage));
        values.put("needleImage", bitmapToBlob(io.needleImage));
        values.put("centerX", io.centerX);
        values.put("centerY", io.centerY);
        values.put("needleID", io.needleID);
        values.put("needleSize", io.needleSize);
        values.put("hideText", io.hideText);
        values.put("hideNeedle", io.hideNeedle);
        values.put("angle", io.angle);
        values.put("angleStart", io.angleStart);
        values.put("smalllineColor", io.smalllineColor);
        values.put("middlelineColor", io.middlelineColor);
        values.put("biglineColor", io.biglineColor);
        values.put("textScaleColor", io.textScaleColor);
        values.put("scaleRadius", io.scaleRadius);
        values.put("area0Color", io.area0Color);
        values.put("area1Color", io.area1Color);
        values.put("area2Color", io.area2Color);
        values.put("area3Color", io.area3Color);
        values.put("area1Start", io.area1Start);
        values.put("area1End", io.area1End);
        values.put("area2Start", io.area2Start);
        values.put("area2End", io.area2End);
        values.put("area3Start", io.area3Start);
        values.put("area3End", io.area3End);
        values.put("areaRadius", io.areaRadius);
        values.put("areaWidth", io.areaWidth);
        values.put("areaPointerColor", io.areaPointerColor);
        values.put("areaPointerRadius", io.areaPointerRadius);
        values.put("areaPointerWidth", io.areaPointerWidth);
        values.put("pointerAreaTransparency", io.pointerAreaTransparency);
        values.put("fontType", io.fontType);
        values.put("textX", io.textX);
        values.put("textY", io.textY);
        values.put("scaleTextRadius", io.scaleTextRadius);
        values.put("fontHeightRadius", io.fontHeightRadius);
        // The command list becomes one JSON array in the commandsList column.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("alarmDisableOnConnect", io.alarmDisableOnConnect);
        values.put("smsDisableOnConnect", io.smsDisableOnConnect);
        values.put("refreshDateState", io.refreshDateState);
        values.put("refreshDateColor", io.refreshDateColor);
        values.put("refreshDateAlign", io.refreshDateAlign);
        values.put("refreshDateXpos", io.refreshDateXpos);
        values.put("refreshDateYpos", io.refreshDateYpos);
        values.put("refreshDateFontHeight", io.refreshDateFontHeight);
        values.put("refreshDateFont", io.refreshDateFont);
        values.put("refreshDateFormat", io.refreshDateFormat);
        values.put("alarmUserAllow", io.alarmUserAllow);
        values.put("smsUserAllow", io.smsUserAllow);
        values.put("sendSmsState", io.sendSmsState);
        values.put("sendEmailState", io.sendEmailState);
        values.put("viewOrder", io.viewOrder);
        values.put("valueType", io.valueType);
        values.put("dateValueFormatID", io.dateValueFormatID);
        values.put("dateValueInput", io.dateValueInput);
        values.put("dataValueCustomFormat", io.dataValueCustomFormat);
        return values;
    }

    private ClassComponentAnalogInput cursorToAnalogInput(Cursor c) {
        // Arguments are positional, so their order must follow the constructor's parameters, not
        // the table's. A missing or NULL column reaches the constructor as 0, "" or null.
        ClassComponentAnalogInput io = new ClassComponentAnalogInput(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readDouble(c, "tempValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readString(c, "symbol"),
                readInt(c, "decimal"),
                readInt(c, "color"),
                readInt(c, "border"),
                readDouble(c, "minDiv"),
                readDouble(c, "maxDiv"),
                readDouble(c, "textDiv"),
                readDouble(c, "middleDiv"),
                readInt(c, "scaleDecimal"),
                readInt(c, "returnInfo"),
                readInt(c, "panelID"),
                readInt(c, "off_to_on"),
                readInt(c, "on_to_off"),
                readDouble(c, "valueHigher"),
                readDouble(c, "valueLower"),
                readInt(c, "delayON"),
                readInt(c, "delayOFF"),
                readInt(c, "showMinMax"),
                readInt(c, "readTime"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                readInt(c, "align"),
                readInt(c, "alarmSwitchHigh"),
                readDouble(c, "alarmHighValue"),
                readString(c, "alarmHighDescription"),
                readInt(c, "alarmSwitchLow"),
                readDouble(c, "alarmLowValue"),
                readString(c, "alarmLowDescription"),
                readInt(c, "alarmTheme"),
                readInt(c, "alarmSystemTime"),
                readInt(c, "alarmTime"),
                readInt(c, "alarmOptions"),
                readString(c, "description"),
                readInt(c, "convert"),
                readBitmap(c, "backgroundImage"),
                readBitmap(c, "needleImage"),
                readDouble(c, "centerX"),
                readDouble(c, "centerY"),
                readInt(c, "needleID"),
                readDouble(c, "needleSize"),
                readInt(c, "hideText"),
                readInt(c, "hideNeedle"),
                readInt(c, "angle"),
                readInt(c, "angleStart"),
                readInt(c, "smalllineColor"),
                readInt(c, "middlelineColor"),
                readInt(c, "biglineColor"),
                readInt(c, "textScaleColor"),
                readDouble(c, "scaleRadius"),
                readInt(c, "area0Color"),
                readInt(c, "area1Color"),
                readInt(c, "area2Color"),
                readInt(c, "area3Color"),
                readDouble(c, "area1Start"),
                readDouble(c, "area1End"),
                readDouble(c, "area2Start"),
                readDouble(c, "area2End"),
                readDouble(c, "area3Start"),
                readDouble(c, "area3End"),
                readDouble(c, "areaRadius"),
                readDouble(c, "areaWidth"),
                readInt(c, "areaPointerColor"),
                readDouble(c, "areaPointerRadius"),
                readDouble(c, "areaPointerWidth"),
                readInt(c, "pointerAreaTransparency"),
                readInt(c, "fontType"),
                readDouble(c, "textX"),
                readDouble(c, "textY"),
                readDouble(c, "scaleTextRadius"),
                readDouble(c, "fontHeightRadius"),
                jsonToCommandsList(readString(c, "commandsList")),
                readInt(c, "alarmDisableOnConnect"),
                readInt(c, "smsDisableOnConnect"),
                readInt(c, "refreshDateState"),
                readInt(c, "refreshDateColor"),
                readInt(c, "refreshDateAlign"),
                readFloat(c, "refreshDateXpos"),
                readFloat(c, "refreshDateYpos"),
                readFloat(c, "refreshDateFontHeight"),
                readInt(c, "refreshDateFont"),
                readInt(c, "refreshDateFormat"),
                readInt(c, "alarmUserAllow"),
                readInt(c, "smsUserAllow"),
                readInt(c, "sendSmsState"),
                readInt(c, "sendEmailState"),
                readInt(c, "viewOrder"),
                readInt(c, "valueType"),
                readInt(c, "dateValueFormatID"),
                readInt(c, "dateValueInput"),
                readString(c, "dataValueCustomFormat"));
        return io;
    }

    //---------- analogOutput (ClassComponentAnalogOutput) ----------
    public long insert_AO_400(ClassComponentAnalogOutput io) { return insertRow("analogOutput", analogOutputValues(io)); }
    /**
     * Full-row rewrite of io.ID; the table has no blob or JSON columns, so each field is copied as
     * it is.
     */
    public void updateComponent(ClassComponentAnalogOutput io) { updateRow("analogOutput", io.ID, analogOutputValues(io)); }
    public void delete_AO_400(int ID) { deleteRow("analogOutput", ID); }
    public void update_AO_400_position(int ID, float x, float y) { updatePosition("analogOutput", ID, x, y); }
    public void update_AO_400_viewOrder(int ID, int order) { updateColumn("analogOutput", ID, "viewOrder", order); }
    /**
     * -1 in serverID detaches the output from its server without deleting the widget.
     */
    public void clearAnalogOutputServerID(int ID) { updateColumn("analogOutput", ID, "serverID", -1); }
    /**
     * The panel's analog outputs in viewOrder, each built by cursorToAnalogOutput.
     */
    public ArrayList<ClassComponentAnalogOutput> getAll_AO_400(int panelID) { return readWidgets("analogOutput", panelID, this::cursorToAnalogOutput); }

    private ContentValues analogOutputValues(ClassComponentAnalogOutput io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        // colorSet here, where the analogInput values use color; each Values method follows its
        // own table's column names.
        values.put("colorSet", io.colorSet);
        values.put("border", io.border);
        values.put("minDiv", io.minDiv);
        values.put("maxDiv", io.maxDiv);
        values.put("textDiv", io.textDiv);
        values.put("middleDiv", io.middleDiv);
        values.put("scaleDecimal", io.scaleDecimal);
        values.put("returnInfo", io.returnInfo);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("showSetValue", io.showSetValue);
        values.put("showScale", io.showScale);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("description", io.description);
        values.put("convert", io.convert);
        values.put("hideText", io.hideText);
        values.put("hideEffe", io.hideEffe);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentAnalogOutput cursorToAnalogOutput(Cursor c) {
        // Positional constructor: the reads must stay in the constructor's parameter order, and
        // missing columns give 0 or "".
        ClassComponentAnalogOutput io = new ClassComponentAnalogOutput(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readDouble(c, "tempValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readString(c, "symbol"),
                readInt(c, "decimal"),
                readInt(c, "colorSet"),
                readInt(c, "border"),
                readDouble(c, "minDiv"),
                readDouble(c, "maxDiv"),
                readDouble(c, "textDiv"),
                readDouble(c, "middleDiv"),
                readInt(c, "scaleDecimal"),
                readInt(c, "returnInfo"),
                readInt(c, "panelID"),
                readString(c, "command"),
                readInt(c, "showSetValue"),
                readInt(c, "showScale"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                readString(c, "description"),
                readInt(c, "convert"),
                readInt(c, "hideText"),
                readInt(c, "hideEffe"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- button (ClassComponentButton) ----------
    public long insertButton(ClassComponentButton io) { return insertRow("button", buttonValues(io)); }
    /**
     * Full rewrite of row io.ID, including four image blobs, three action JSON objects and the
     * command list.
     */
    public void updateComponent(ClassComponentButton io) { updateRow("button", io.ID, buttonValues(io)); }
    public void deleteButton(int ID) { deleteRow("button", ID); }
    public void updateButtonPosition(int ID, float x, float y) { updatePosition("button", ID, x, y); }
    public void updateButton_viewOrder(int ID, int order) { updateColumn("button", ID, "viewOrder", order); }
    /**
     * Clears serverID only; disabledServerID is a separate column and keeps its value.
     */
    public void clearButtonServerID(int ID) { updateColumn("button", ID, "serverID", -1); }
    /**
     * The panel's buttons in viewOrder.
     */
    public ArrayList<ClassComponentButton> getAllButtons(int panelID) { return readWidgets("button", panelID, this::cursorToButton); }

    private ContentValues buttonValues(ClassComponentButton io) {
        ContentValues values = new ContentValues();
        values.put("serverID", io.serverID);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("panelID", io.panelID);
        // Four images stored as encoded blobs, each NULL when its bitmap is null.
        values.put("imageNormal", bitmapToBlob(io.imageNormal));
        values.put("imagePushed", bitmapToBlob(io.imagePushed));
        values.put("imageDisabled", bitmapToBlob(io.imageDisabled));
        values.put("imageNormalOn", bitmapToBlob(io.imageNormalOn));
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        // Each action set becomes one JSON object; a null set is stored as "".
        values.put("actionDownParams", actionParamsToJson(io.actionDownParams));
        values.put("actionUpParams", actionParamsToJson(io.actionUpParams));
        values.put("actionLongClickParams", actionParamsToJson(io.actionLongClickParams));
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("reference", io.reference);
        values.put("limitDown", io.limitDown);
        values.put("limitUp", io.limitUp);
        values.put("decimal", io.decimal);
        values.put("description", io.description);
        values.put("pushDelay", io.pushDelay);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        values.put("type", io.type);
        values.put("value_ON", io.value_ON);
        values.put("value_OFF", io.value_OFF);
        values.put("systemButtonAction", io.systemButtonAction);
        values.put("link", io.link);
        values.put("selectedPanelID", io.selectedPanelID);
        // Commands as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("popUpID", io.popUpID);
        values.put("passwordLevel", io.passwordLevel);
        values.put("passwordON", io.passwordON);
        values.put("passwordOFF", io.passwordOFF);
        values.put("passwordLong", io.passwordLong);
        return values;
    }

    private ClassComponentButton cursorToButton(Cursor c) {
        // jsonToActionParams never returns null, so the rebuilt button has all three action sets
        // even when those columns are empty or unreadable.
        ClassComponentButton io = new ClassComponentButton(
                readInt(c, "ID"),
                readInt(c, "serverID"),
                readInt(c, "pin"),
                readInt(c, "pinMode"),
                readInt(c, "panelID"),
                readBitmap(c, "imageNormal"),
                readBitmap(c, "imagePushed"),
                readBitmap(c, "imageDisabled"),
                readBitmap(c, "imageNormalOn"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                jsonToActionParams(readString(c, "actionDownParams")),
                jsonToActionParams(readString(c, "actionUpParams")),
                jsonToActionParams(readString(c, "actionLongClickParams")),
                readInt(c, "disabledPinMode"),
                readInt(c, "disabledPin"),
                readString(c, "command"),
                readInt(c, "returnInfo"),
                readString(c, "reference"),
                readDouble(c, "limitDown"),
                readDouble(c, "limitUp"),
                readInt(c, "decimal"),
                readString(c, "description"),
                readDouble(c, "pushDelay"),
                readInt(c, "viewOrder"),
                readInt(c, "disabledServerID"),
                readInt(c, "type"),
                readDouble(c, "value_ON"),
                readDouble(c, "value_OFF"),
                readInt(c, "systemButtonAction"),
                readString(c, "link"),
                readInt(c, "selectedPanelID"),
                jsonToCommandsList(readString(c, "commandsList")),
                readInt(c, "popUpID"),
                readInt(c, "passwordLevel"),
                readInt(c, "passwordON"),
                readInt(c, "passwordOFF"),
                readInt(c, "passwordLong"));
        return io;
    }

    //---------- chart (ClassComponentChart) ----------
    public long insert_chart(ClassComponentChart io) { return insertRow("chart", chartValues(io)); }
    /**
     * Rewrites every column that chartValues knows. heightStatus, chartType, average and timeWidth
     * are not among them, so a full update leaves those four untouched.
     */
    public void updateComponent(ClassComponentChart io) { updateRow("chart", io.ID, chartValues(io)); }
    public void deleteChart(int ID) { deleteRow("chart", ID); }
    public void updateChartPosition(int ID, float x, float y) { updatePosition("chart", ID, x, y); }
    public void update_chart_viewOrder(int ID, int order) { updateColumn("chart", ID, "viewOrder", order); }
    /**
     * -1 in serverID; the recording settings and the file name stay in place.
     */
    public void clearChartServerID(int ID) { updateColumn("chart", ID, "serverID", -1); }
    /**
     * The panel's charts in viewOrder.
     */
    public ArrayList<ClassComponentChart> getAllCharts(int panelID) { return readWidgets("chart", panelID, this::cursorToChart); }

    /**
     * Leaves out the four DEFAULT 0 columns, which only their own setters in the section for
     * columns set from the views write.
     */
    private ContentValues chartValues(ClassComponentChart io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        values.put("color", io.color);
        values.put("border", io.border);
        values.put("minDiv", io.minDiv);
        values.put("maxDiv", io.maxDiv);
        values.put("textDiv", io.textDiv);
        values.put("middleDiv", io.middleDiv);
        values.put("scaleDecimal", io.scaleDecimal);
        values.put("panelID", io.panelID);
        values.put("readTime", io.readTime);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("textSize", io.textSize);
        values.put("storedTime", io.storedTime);
        values.put("description", io.description);
        values.put("convert", io.convert);
        values.put("viewOrder", io.viewOrder);
        values.put("color1", io.color1);
        values.put("color2", io.color2);
        values.put("color3", io.color3);
        values.put("color4", io.color4);
        values.put("color5", io.color5);
        values.put("color6", io.color6);
        values.put("color7", io.color7);
        values.put("color8", io.color8);
        values.put("color9", io.color9);
        // storePerMillis is stored in an int column but read back with readLong, keeping its full
        // range.
        values.put("storePerMillis", io.storePerMillis);
        values.put("storeIfChanged", io.storeIfChanged);
        // filename can also be changed alone through updateChartFilename, without a full rewrite.
        values.put("filename", io.filename);
        values.put("recStatus", io.recStatus);
        values.put("multiplier", io.multiplier);
        values.put("filter", io.filter);
        values.put("minStoredValue", io.minStoredValue);
        values.put("maxStoredValue", io.maxStoredValue);
        return values;
    }

    private ClassComponentChart cursorToChart(Cursor c) {
        // Positional constructor; storePerMillis goes through readLong, and missing columns give 0
        // or "".
        ClassComponentChart io = new ClassComponentChart(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readDouble(c, "tempValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readString(c, "symbol"),
                readInt(c, "decimal"),
                readInt(c, "color"),
                readInt(c, "border"),
                readDouble(c, "minDiv"),
                readDouble(c, "maxDiv"),
                readDouble(c, "textDiv"),
                readDouble(c, "middleDiv"),
                readInt(c, "scaleDecimal"),
                readInt(c, "panelID"),
                readInt(c, "readTime"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                readInt(c, "textSize"),
                readDouble(c, "storedTime"),
                readString(c, "description"),
                readInt(c, "convert"),
                readInt(c, "viewOrder"),
                readInt(c, "color1"),
                readInt(c, "color2"),
                readInt(c, "color3"),
                readInt(c, "color4"),
                readInt(c, "color5"),
                readInt(c, "color6"),
                readInt(c, "color7"),
                readInt(c, "color8"),
                readInt(c, "color9"),
                readLong(c, "storePerMillis"),
                readInt(c, "storeIfChanged"),
                readString(c, "filename"),
                readInt(c, "recStatus"),
                readDouble(c, "multiplier"),
                readInt(c, "filter"),
                readDouble(c, "minStoredValue"),
                readDouble(c, "maxStoredValue"));
        return io;
    }

    //---------- counter (ClassComponentCounter) ----------
    public long insertCounter(ClassComponentCounter io) { return insertRow("counter", counterValues(io)); }
    /**
     * Rewrites row io.ID, including the JSON command list; both input pins and the reset pin are
     * stored together.
     */
    public void updateComponent(ClassComponentCounter io) { updateRow("counter", io.ID, counterValues(io)); }
    public void deleteCounter(int ID) { deleteRow("counter", ID); }
    public void updateCounterPosition(int ID, float x, float y) { updatePosition("counter", ID, x, y); }
    public void updateCounter_viewOrder(int ID, int order) { updateColumn("counter", ID, "viewOrder", order); }
    /**
     * -1 in serverID, the single server column shared by the up, down and reset pins.
     */
    public void clearCounterServerID(int ID) { updateColumn("counter", ID, "serverID", -1); }
    /**
     * The panel's counters in viewOrder.
     */
    public ArrayList<ClassComponentCounter> getAllCounters(int panelID) { return readWidgets("counter", panelID, this::cursorToCounter); }

    private ContentValues counterValues(ClassComponentCounter io) {
        ContentValues values = new ContentValues();
        // The up and down inputs each have their own pin and pin mode.
        values.put("pinUp", io.pinUp);
        values.put("pinModeUp", io.pinModeUp);
        values.put("pinDown", io.pinDown);
        values.put("pinModeDown", io.pinModeDown);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("frames", io.frames);
        values.put("decimal", io.decimal);
        values.put("step", io.step);
        values.put("color", io.color);
        values.put("border", io.border);
        values.put("align", io.align);
        values.put("fontType", io.fontType);
        values.put("background", io.background);
        values.put("referenceString", io.referenceString);
        values.put("returnInfo", io.returnInfo);
        values.put("higherEnable", io.higherEnable);
        values.put("lowerEnable", io.lowerEnable);
        values.put("valueHigher", io.valueHigher);
        values.put("valueLower", io.valueLower);
        values.put("delayON", io.delayON);
        values.put("delayOFF", io.delayOFF);
        values.put("resetButton", io.resetButton);
        values.put("alarmSwitchHigh", io.alarmSwitchHigh);
        values.put("alarmHighValue", io.alarmHighValue);
        values.put("alarmHighDescription", io.alarmHighDescription);
        values.put("alarmSwitchLow", io.alarmSwitchLow);
        values.put("alarmLowValue", io.alarmLowValue);
        values.put("alarmLowDescription", io.alarmLowDescription);
        values.put("actionUp", io.actionUp);
        values.put("increaseValue", io.increaseValue);
        values.put("actionDown", io.actionDown);
        values.put("decreaseValue", io.decreaseValue);
        values.put("pinModeReset", io.pinModeReset);
        values.put("pinReset", io.pinReset);
        values.put("resetValue", io.resetValue);
        values.put("alarmTheme", io.alarmTheme);
        values.put("alarmSystemTime", io.alarmSystemTime);
        values.put("alarmTime", io.alarmTime);
        values.put("alarmOptions", io.alarmOptions);
        values.put("description", io.description);
        // Commands as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("alarmDisableOnConnect", io.alarmDisableOnConnect);
        values.put("smsDisableOnConnect", io.smsDisableOnConnect);
        values.put("alarmUserAllow", io.alarmUserAllow);
        values.put("smsUserAllow", io.smsUserAllow);
        values.put("sendSmsState", io.sendSmsState);
        values.put("sendEmailState", io.sendEmailState);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentCounter cursorToCounter(Cursor c) {
        // Positional constructor; the reads follow the constructor's parameter order, and missing
        // columns give 0 or "".
        ClassComponentCounter io = new ClassComponentCounter(
                readInt(c, "ID"),
                readInt(c, "pinUp"),
                readInt(c, "pinModeUp"),
                readInt(c, "pinDown"),
                readInt(c, "pinModeDown"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                readInt(c, "type"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readInt(c, "frames"),
                readInt(c, "decimal"),
                readDouble(c, "step"),
                readInt(c, "color"),
                readInt(c, "border"),
                readInt(c, "align"),
                readInt(c, "fontType"),
                readInt(c, "background"),
                readString(c, "referenceString"),
                readInt(c, "returnInfo"),
                readInt(c, "higherEnable"),
                readInt(c, "lowerEnable"),
                readDouble(c, "valueHigher"),
                readDouble(c, "valueLower"),
                readInt(c, "delayON"),
                readInt(c, "delayOFF"),
                readInt(c, "resetButton"),
                readInt(c, "alarmSwitchHigh"),
                readDouble(c, "alarmHighValue"),
                readString(c, "alarmHighDescription"),
                readInt(c, "alarmSwitchLow"),
                readDouble(c, "alarmLowValue"),
                readString(c, "alarmLowDescription"),
                readInt(c, "actionUp"),
                readDouble(c, "increaseValue"),
                readInt(c, "actionDown"),
                readDouble(c, "decreaseValue"),
                readInt(c, "pinModeReset"),
                readInt(c, "pinReset"),
                readDouble(c, "resetValue"),
                readInt(c, "alarmTheme"),
                readInt(c, "alarmSystemTime"),
                readInt(c, "alarmTime"),
                readInt(c, "alarmOptions"),
                readString(c, "description"),
                jsonToCommandsList(readString(c, "commandsList")),
                readInt(c, "alarmDisableOnConnect"),
                readInt(c, "smsDisableOnConnect"),
                readInt(c, "alarmUserAllow"),
                readInt(c, "smsUserAllow"),
                readInt(c, "sendSmsState"),
                readInt(c, "sendEmailState"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- customRegulator (ClassComponentCustomRegulator) ----------
    public long insertCustomRegulator(ClassComponentCustomRegulator io) { return insertRow("customRegulator", customRegulatorValues(io)); }
    /**
     * Rewrites row io.ID, re-encoding the background and button images each time.
     */
    public void updateComponent(ClassComponentCustomRegulator io) { updateRow("customRegulator", io.ID, customRegulatorValues(io)); }
    public void deleteCustomRegulator(int ID) { deleteRow("customRegulator", ID); }
    public void updateCustomRegulatorPosition(int ID, float x, float y) { updatePosition("customRegulator", ID, x, y); }
    public void updateCustomRegulator_viewOrder(int ID, int order) { updateColumn("customRegulator", ID, "viewOrder", order); }
    /**
     * Clears serverID; disabledServerID keeps its value.
     */
    public void clearCustomRegulatorServerID(int ID) { updateColumn("customRegulator", ID, "serverID", -1); }
    /**
     * The panel's custom regulators in viewOrder.
     */
    public ArrayList<ClassComponentCustomRegulator> getAllCustomRegulators(int panelID) { return readWidgets("customRegulator", panelID, this::cursorToCustomRegulator); }

    private ContentValues customRegulatorValues(ClassComponentCustomRegulator io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("lineRadius", io.lineRadius);
        values.put("steps", io.steps);
        values.put("routeColorDeactive", io.routeColorDeactive);
        values.put("routeColorActive", io.routeColorActive);
        values.put("lineWidth", io.lineWidth);
        values.put("buttonDimension", io.buttonDimension);
        values.put("centerX", io.centerX);
        values.put("centerY", io.centerY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        // Both images as blobs, NULL for a null bitmap.
        values.put("backgroundBmp", bitmapToBlob(io.backgroundBmp));
        values.put("buttonBmp", bitmapToBlob(io.buttonBmp));
        values.put("smsCommand", io.smsCommand);
        values.put("referenceState", io.referenceState);
        values.put("referenceText", io.referenceText);
        values.put("description", io.description);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("startAngle", io.startAngle);
        // The key keeps the spelling instumentAngle to match both the column and the record field.
        values.put("instumentAngle", io.instumentAngle);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        return values;
    }

    private ClassComponentCustomRegulator cursorToCustomRegulator(Cursor c) {
        // Positional constructor; startAngle and instumentAngle come back as double, and the
        // images as bitmaps or null.
        ClassComponentCustomRegulator io = new ClassComponentCustomRegulator(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "pinMode"),
                readInt(c, "type"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "lineRadius"),
                readInt(c, "steps"),
                readInt(c, "routeColorDeactive"),
                readInt(c, "routeColorActive"),
                readDouble(c, "lineWidth"),
                readDouble(c, "buttonDimension"),
                readDouble(c, "centerX"),
                readDouble(c, "centerY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readString(c, "symbol"),
                readInt(c, "decimal"),
                readBitmap(c, "backgroundBmp"),
                readBitmap(c, "buttonBmp"),
                readString(c, "smsCommand"),
                readInt(c, "referenceState"),
                readString(c, "referenceText"),
                readString(c, "description"),
                readInt(c, "disabledPinMode"),
                readInt(c, "disabledPin"),
                readDouble(c, "startAngle"),
                readDouble(c, "instumentAngle"),
                readInt(c, "viewOrder"),
                readInt(c, "disabledServerID"));
        return io;
    }

    //---------- digitalInput (ClassComponentDigitalInput) ----------
    public long insertDigIO(ClassComponentDigitalInput io, int newRow) { return insertRow("digitalInput", digitalInputValues(io)); }
    /**
     * Rewrites row io.ID, including seven image blobs and two JSON lists.
     */
    public void updateComponent(ClassComponentDigitalInput io) { updateRow("digitalInput", io.ID, digitalInputValues(io)); }
    public void deleteDigIo(int ID) { deleteRow("digitalInput", ID); }
    public void updateDigIOPosition(int ID, float x, float y) { updatePosition("digitalInput", ID, x, y); }
    public void updateDigIO_viewOrder(int ID, int order) { updateColumn("digitalInput", ID, "viewOrder", order); }
    /**
     * Clears serverID only; hideServerID is a separate column and keeps its value.
     */
    public void clearDigitalInputServerID(int ID) { updateColumn("digitalInput", ID, "serverID", -1); }
    /**
     * The panel's digital inputs in viewOrder.
     */
    public ArrayList<ClassComponentDigitalInput> getAllDigIO(int panelID) { return readWidgets("digitalInput", panelID, this::cursorToDigitalInput); }

    private ContentValues digitalInputValues(ClassComponentDigitalInput io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        // tempValue goes into an int column in this table.
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("off_to_on", io.off_to_on);
        values.put("on_to_off", io.on_to_off);
        values.put("delayON", io.delayON);
        values.put("delayOFF", io.delayOFF);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("animation", io.animation);
        values.put("revert", io.revert);
        values.put("serverID", io.serverID);
        values.put("alarmSwitch", io.alarmSwitch);
        values.put("alarmState", io.alarmState);
        values.put("alarmDescription", io.alarmDescription);
        values.put("alarmTheme", io.alarmTheme);
        values.put("alarmSystemTime", io.alarmSystemTime);
        values.put("alarmTime", io.alarmTime);
        values.put("alarmOptions", io.alarmOptions);
        // Commands and led states are each written as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("ledStatesList", ledStatesListToJson(io.ledStatesList));
        // Seven images, each an encoded blob or NULL.
        values.put("imageOFF", bitmapToBlob(io.imageOFF));
        values.put("imageON", bitmapToBlob(io.imageON));
        values.put("imageDisable", bitmapToBlob(io.imageDisable));
        values.put("imageAnimation1", bitmapToBlob(io.imageAnimation1));
        values.put("imageAnimation2", bitmapToBlob(io.imageAnimation2));
        values.put("imageAnimation3", bitmapToBlob(io.imageAnimation3));
        values.put("imageAnimation4", bitmapToBlob(io.imageAnimation4));
        values.put("animationDelay", io.animationDelay);
        values.put("description", io.description);
        values.put("alarmDisableOnConnect", io.alarmDisableOnConnect);
        values.put("smsDisableOnConnect", io.smsDisableOnConnect);
        values.put("sendSmsState", io.sendSmsState);
        values.put("sendEmailState", io.sendEmailState);
        values.put("viewOrder", io.viewOrder);
        values.put("hideServerID", io.hideServerID);
        values.put("hidePinMode", io.hidePinMode);
        values.put("hidePin", io.hidePin);
        values.put("hideValue", io.hideValue);
        return values;
    }

    private ClassComponentDigitalInput cursorToDigitalInput(Cursor c) {
        // Positional constructor. jsonToLedStatesList substitutes the default states when the
        // column yields none, so a widget read without stored states gets the defaults.
        ClassComponentDigitalInput io = new ClassComponentDigitalInput(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readInt(c, "tempValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                readInt(c, "colorSet"),
                readInt(c, "panelID"),
                readInt(c, "off_to_on"),
                readInt(c, "on_to_off"),
                readInt(c, "delayON"),
                readInt(c, "delayOFF"),
                readInt(c, "returnInfo"),
                readInt(c, "pinMode"),
                readInt(c, "animation"),
                readInt(c, "revert"),
                readInt(c, "serverID"),
                readInt(c, "alarmSwitch"),
                readInt(c, "alarmState"),
                readString(c, "alarmDescription"),
                readInt(c, "alarmTheme"),
                readInt(c, "alarmSystemTime"),
                readInt(c, "alarmTime"),
                readInt(c, "alarmOptions"),
                jsonToCommandsList(readString(c, "commandsList")),
                jsonToLedStatesList(readString(c, "ledStatesList")),
                readBitmap(c, "imageOFF"),
                readBitmap(c, "imageON"),
                readBitmap(c, "imageDisable"),
                readBitmap(c, "imageAnimation1"),
                readBitmap(c, "imageAnimation2"),
                readBitmap(c, "imageAnimation3"),
                readBitmap(c, "imageAnimation4"),
                readInt(c, "animationDelay"),
                readString(c, "description"),
                readInt(c, "alarmDisableOnConnect"),
                readInt(c, "smsDisableOnConnect"),
                readInt(c, "sendSmsState"),
                readInt(c, "sendEmailState"),
                readInt(c, "viewOrder"),
                readInt(c, "hideServerID"),
                readInt(c, "hidePinMode"),
                readInt(c, "hidePin"),
                readDouble(c, "hideValue"));
        return io;
    }

    //---------- digitalOutput (ClassComponentDigitalOutput) ----------
    public long insertDigitalOutputComponent(ClassComponentDigitalOutput io) { return insertRow("digitalOutput", digitalOutputValues(io)); }
    /**
     * Rewrites row io.ID; the table holds only plain values.
     */
    public void updateComponent(ClassComponentDigitalOutput io) { updateRow("digitalOutput", io.ID, digitalOutputValues(io)); }
    public void deleteDigitalOutput(int ID) { deleteRow("digitalOutput", ID); }
    public void updateDigitalOutputPosition(int ID, float x, float y) { updatePosition("digitalOutput", ID, x, y); }
    public void updateDigitalOutputComponent_viewOrder(int ID, int order) { updateColumn("digitalOutput", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearDigitalOutputServerID(int ID) { updateColumn("digitalOutput", ID, "serverID", -1); }
    /**
     * The panel's digital outputs in viewOrder.
     */
    public ArrayList<ClassComponentDigitalOutput> getAllDigitalOutputs(int panelID) { return readWidgets("digitalOutput", panelID, this::cursorToDigitalOutput); }

    private ContentValues digitalOutputValues(ClassComponentDigitalOutput io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("description", io.description);
        values.put("pushDelay", io.pushDelay);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentDigitalOutput cursorToDigitalOutput(Cursor c) {
        // Positional constructor; tempValue is read as int and pushDelay as double.
        ClassComponentDigitalOutput io = new ClassComponentDigitalOutput(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readInt(c, "tempValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                readInt(c, "colorSet"),
                readInt(c, "panelID"),
                readString(c, "command"),
                readInt(c, "returnInfo"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                readString(c, "description"),
                readDouble(c, "pushDelay"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- frame (ClassComponentFrame) ----------
    public long insertFrame(ClassComponentFrame io) { return insertRow("frame", frameValues(io)); }
    /**
     * Rewrites row io.ID; every column is a plain number.
     */
    public void updateComponent(ClassComponentFrame io) { updateRow("frame", io.ID, frameValues(io)); }
    public void deleteFrame(int ID) { deleteRow("frame", ID); }
    public void updateFramePosition(int ID, float x, float y) { updatePosition("frame", ID, x, y); }
    public void updateFrame_viewOrder(int ID, int order) { updateColumn("frame", ID, "viewOrder", order); }
    /**
     * The panel's frames in viewOrder; frames have no serverID column, so they have no clear
     * method.
     */
    public ArrayList<ClassComponentFrame> getAllFrames(int panelID) { return readWidgets("frame", panelID, this::cursorToFrame); }

    private ContentValues frameValues(ClassComponentFrame io) {
        ContentValues values = new ContentValues();
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("width", io.width);
        values.put("height", io.height);
        values.put("frameColor", io.frameColor);
        values.put("frameWidth", io.frameWidth);
        values.put("color", io.color);
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("borderColor", io.borderColor);
        values.put("corner", io.corner);
        // The border color and the fill color each come from their own pin, mode and server
        // triple.
        values.put("borderColorPin", io.borderColorPin);
        values.put("borderColorPinMode", io.borderColorPinMode);
        values.put("borderColorServerID", io.borderColorServerID);
        values.put("colorPin", io.colorPin);
        values.put("colorPinMode", io.colorPinMode);
        values.put("colorServerID", io.colorServerID);
        values.put("transparency", io.transparency);
        return values;
    }

    private ClassComponentFrame cursorToFrame(Cursor c) {
        // Positional constructor; every column is read as int except x and y.
        ClassComponentFrame io = new ClassComponentFrame(
                readInt(c, "ID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "width"),
                readInt(c, "height"),
                readInt(c, "frameColor"),
                readInt(c, "frameWidth"),
                readInt(c, "color"),
                readInt(c, "panelID"),
                readInt(c, "viewOrder"),
                readInt(c, "borderColor"),
                readInt(c, "corner"),
                readInt(c, "borderColorPin"),
                readInt(c, "borderColorPinMode"),
                readInt(c, "borderColorServerID"),
                readInt(c, "colorPin"),
                readInt(c, "colorPinMode"),
                readInt(c, "colorServerID"),
                readInt(c, "transparency"));
        return io;
    }

    //---------- function (ClassComponentFunction) ----------
    public long insertFunction(ClassComponentFunction io) { return insertRow("function", functionValues(io)); }
    /**
     * Rewrites row io.ID with the three inputs and the output settings.
     */
    public void updateComponent(ClassComponentFunction io) { updateRow("function", io.ID, functionValues(io)); }
    public void deleteFunction(int ID) { deleteRow("function", ID); }
    public void updateFunctionPosition(int ID, float x, float y) { updatePosition("function", ID, x, y); }
    public void updateFunction_viewOrder(int ID, int order) { updateColumn("function", ID, "viewOrder", order); }
    /**
     * Clears the output serverID; the three input server IDs keep their values.
     */
    public void clearFunctionServerID(int ID) { updateColumn("function", ID, "serverID", -1); }
    /**
     * The panel's function widgets in viewOrder.
     */
    public ArrayList<ClassComponentFunction> getAllFunctions(int panelID) { return readWidgets("function", panelID, this::cursorToFunction); }

    private ContentValues functionValues(ClassComponentFunction io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("registerFormatOutput", io.registerFormatOutput);
        values.put("decimal", io.decimal);
        values.put("input1Pin", io.input1Pin);
        values.put("input1PinMode", io.input1PinMode);
        values.put("input1ServerID", io.input1ServerID);
        values.put("input1RegisterFormat", io.input1RegisterFormat);
        values.put("input2Pin", io.input2Pin);
        values.put("input2PinMode", io.input2PinMode);
        values.put("input2ServerID", io.input2ServerID);
        values.put("input2RegisterFormat", io.input2RegisterFormat);
        values.put("input3Pin", io.input3Pin);
        values.put("input3PinMode", io.input3PinMode);
        values.put("input3ServerID", io.input3ServerID);
        values.put("input3RegisterFormat", io.input3RegisterFormat);
        values.put("functionText", io.functionText);
        values.put("refreshTime1", io.refreshTime1);
        values.put("refreshTime2", io.refreshTime2);
        values.put("refreshTime3", io.refreshTime3);
        values.put("unitID_1", io.unitID_1);
        values.put("functionID_1", io.functionID_1);
        values.put("unitID_2", io.unitID_2);
        values.put("functionID_2", io.functionID_2);
        values.put("unitID_3", io.unitID_3);
        values.put("functionID_3", io.functionID_3);
        values.put("unitID_out", io.unitID_out);
        values.put("functionID_out", io.functionID_out);
        return values;
    }

    private ClassComponentFunction cursorToFunction(Cursor c) {
        // Built with the no-argument constructor and filled field by field, each read using the
        // field's current value as fallback, so a missing or NULL column keeps the record's own
        // default instead of becoming 0.
        ClassComponentFunction io = new ClassComponentFunction();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.type = readInt(c, "type", io.type);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.pin = readInt(c, "pin", io.pin);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.registerFormatOutput = readInt(c, "registerFormatOutput", io.registerFormatOutput);
        io.decimal = readInt(c, "decimal", io.decimal);
        io.input1Pin = readInt(c, "input1Pin", io.input1Pin);
        io.input1PinMode = readInt(c, "input1PinMode", io.input1PinMode);
        io.input1ServerID = readInt(c, "input1ServerID", io.input1ServerID);
        io.input1RegisterFormat = readInt(c, "input1RegisterFormat", io.input1RegisterFormat);
        io.input2Pin = readInt(c, "input2Pin", io.input2Pin);
        io.input2PinMode = readInt(c, "input2PinMode", io.input2PinMode);
        io.input2ServerID = readInt(c, "input2ServerID", io.input2ServerID);
        io.input2RegisterFormat = readInt(c, "input2RegisterFormat", io.input2RegisterFormat);
        io.input3Pin = readInt(c, "input3Pin", io.input3Pin);
        io.input3PinMode = readInt(c, "input3PinMode", io.input3PinMode);
        io.input3ServerID = readInt(c, "input3ServerID", io.input3ServerID);
        io.input3RegisterFormat = readInt(c, "input3RegisterFormat", io.input3RegisterFormat);
        io.functionText = readString(c, "functionText", io.functionText);
        // The refresh times are read as long although their columns are declared int.
        io.refreshTime1 = readLong(c, "refreshTime1", io.refreshTime1);
        io.refreshTime2 = readLong(c, "refreshTime2", io.refreshTime2);
        io.refreshTime3 = readLong(c, "refreshTime3", io.refreshTime3);
        io.unitID_1 = readInt(c, "unitID_1", io.unitID_1);
        io.functionID_1 = readInt(c, "functionID_1", io.functionID_1);
        io.unitID_2 = readInt(c, "unitID_2", io.unitID_2);
        io.functionID_2 = readInt(c, "functionID_2", io.functionID_2);
        io.unitID_3 = readInt(c, "unitID_3", io.unitID_3);
        io.functionID_3 = readInt(c, "functionID_3", io.functionID_3);
        io.unitID_out = readInt(c, "unitID_out", io.unitID_out);
        io.functionID_out = readInt(c, "functionID_out", io.functionID_out);
        return io;
    }

    //---------- image (ClassComponentImage) ----------
    public long insertImage(ClassComponentImage io) { return insertRow("image", imageValues(io)); }
    /**
     * Rewrites row io.ID, re-encoding the stored image.
     */
    public void updateComponent(ClassComponentImage io) { updateRow("image", io.ID, imageValues(io)); }
    public void deleteImage(int ID) { deleteRow("image", ID); }
    public void updateImagePosition(int ID, float x, float y) { updatePosition("image", ID, x, y); }
    public void updateImage_viewOrder(int ID, int order) { updateColumn("image", ID, "viewOrder", order); }
    /**
     * The panel's images in viewOrder, each with its bitmap already decoded.
     */
    public ArrayList<ClassComponentImage> getAllImages(int panelID) { return readWidgets("image", panelID, this::cursorToImage); }

    private ContentValues imageValues(ClassComponentImage io) {
        ContentValues values = new ContentValues();
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("width", io.width);
        values.put("height", io.height);
        values.put("panelID", io.panelID);
        // imgFilename is stored next to the encoded image blob.
        values.put("imgFilename", io.imgFilename);
        values.put("viewOrder", io.viewOrder);
        // The bitmap as an encoded blob; loadImage reads this column alone.
        values.put("image", bitmapToBlob(io.image));
        values.put("visiblePinMode", io.visiblePinMode);
        values.put("visiblePin", io.visiblePin);
        values.put("visibleServerID", io.visibleServerID);
        values.put("compareState", io.compareState);
        values.put("value1", io.value1);
        values.put("value2", io.value2);
        return values;
    }

    private ClassComponentImage cursorToImage(Cursor c) {
        // Positional constructor; the bitmap is decoded from its blob during the list read.
        ClassComponentImage io = new ClassComponentImage(
                readInt(c, "ID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "width"),
                readInt(c, "height"),
                readInt(c, "panelID"),
                readString(c, "imgFilename"),
                readInt(c, "viewOrder"),
                readBitmap(c, "image"),
                readInt(c, "visiblePinMode"),
                readInt(c, "visiblePin"),
                readInt(c, "visibleServerID"),
                readInt(c, "compareState"),
                readDouble(c, "value1"),
                readDouble(c, "value2"));
        return io;
    }

    //---------- indicator (ClassComponentIndicator) ----------
    public long insert_Indicator(ClassComponentIndicator io) { return insertRow("indicator", indicatorValues(io)); }
    /**
     * Rewrites row io.ID, including the command list.
     */
    public void updateComponent(ClassComponentIndicator io) { updateRow("indicator", io.ID, indicatorValues(io)); }
    public void deleteIndicator(int ID) { deleteRow("indicator", ID); }
    public void updateIndicatorPosition(int ID, float x, float y) { updatePosition("indicator", ID, x, y); }
    public void updateIndicator_viewOrder(int ID, int order) { updateColumn("indicator", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearIndicatorServerID(int ID) { updateColumn("indicator", ID, "serverID", -1); }
    /**
     * The panel's indicators in viewOrder.
     */
    public ArrayList<ClassComponentIndicator> getAllIndicators(int panelID) { return readWidgets("indicator", panelID, this::cursorToIndicator); }

    private ContentValues indicatorValues(ClassComponentIndicator io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("colorValue1", io.colorValue1);
        values.put("colorValue2", io.colorValue2);
        values.put("startColor", io.startColor);
        values.put("middleColor", io.middleColor);
        values.put("endColor", io.endColor);
        values.put("borderColor", io.borderColor);
        values.put("borderSize", io.borderSize);
        values.put("orientation", io.orientation);
        values.put("transparency", io.transparency);
        values.put("colorsMix", io.colorsMix);
        values.put("steps", io.steps);
        values.put("returnInfo", io.returnInfo);
        values.put("off_to_on", io.off_to_on);
        values.put("on_to_off", io.on_to_off);
        values.put("valueHigher", io.valueHigher);
        values.put("valueLower", io.valueLower);
        values.put("delayON", io.delayON);
        values.put("delayOFF", io.delayOFF);
        // The alarm high and low values, together with valueHigher and valueLower, are also
        // written alone by update_indicator_user_settings.
        values.put("alarmSwitchHigh", io.alarmSwitchHigh);
        values.put("alarmHighValue", io.alarmHighValue);
        values.put("alarmHighDescription", io.alarmHighDescription);
        values.put("alarmSwitchLow", io.alarmSwitchLow);
        values.put("alarmLowValue", io.alarmLowValue);
        values.put("alarmLowDescription", io.alarmLowDescription);
        values.put("decimal", io.decimal);
        values.put("symbol", io.symbol);
        values.put("alarmTheme", io.alarmTheme);
        values.put("alarmSystemTime", io.alarmSystemTime);
        values.put("alarmTime", io.alarmTime);
        values.put("alarmOptions", io.alarmOptions);
        values.put("description", io.description);
        // Commands as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("alarmDisableOnConnect", io.alarmDisableOnConnect);
        values.put("smsDisableOnConnect", io.smsDisableOnConnect);
        values.put("alarmUserAllow", io.alarmUserAllow);
        values.put("smsUserAllow", io.smsUserAllow);
        values.put("sendSmsState", io.sendSmsState);
        values.put("sendEmailState", io.sendEmailState);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentIndicator cursorToIndicator(Cursor c) {
        // Positional constructor; missing columns give 0 or "".
        ClassComponentIndicator io = new ClassComponentIndicator(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "pinMode"),
                readString(c, "name"),
                readInt(c, "type"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readDouble(c, "colorValue1"),
                readDouble(c, "colorValue2"),
                readInt(c, "startColor"),
                readInt(c, "middleColor"),
                readInt(c, "endColor"),
                readInt(c, "borderColor"),
                readInt(c, "borderSize"),
                readInt(c, "orientation"),
                readInt(c, "transparency"),
                readInt(c, "colorsMix"),
                readInt(c, "steps"),
                readInt(c, "returnInfo"),
                readInt(c, "off_to_on"),
                readInt(c, "on_to_off"),
                readDouble(c, "valueHigher"),
                readDouble(c, "valueLower"),
                readInt(c, "delayON"),
                readInt(c, "delayOFF"),
                readInt(c, "alarmSwitchHigh"),
                readDouble(c, "alarmHighValue"),
                readString(c, "alarmHighDescription"),
                readInt(c, "alarmSwitchLow"),
                readDouble(c, "alarmLowValue"),
                readString(c, "alarmLowDescription"),
                readInt(c, "decimal"),
                readString(c, "symbol"),
                readInt(c, "alarmTheme"),
                readInt(c, "alarmSystemTime"),
                readInt(c, "alarmTime"),
                readInt(c, "alarmOptions"),
                readString(c, "description"),
                jsonToCommandsList(readString(c, "commandsList")),
                readInt(c, "alarmDisableOnConnect"),
                readInt(c, "smsDisableOnConnect"),
                readInt(c, "alarmUserAllow"),
                readInt(c, "smsUserAllow"),
                readInt(c, "sendSmsState"),
                readInt(c, "sendEmailState"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- logicalGate (ClassComponentLogicalGate) ----------
    public long insertLogicalGate(ClassComponentLogicalGate io) { return insertRow("logicalGate", logicalGateValues(io)); }
    /**
     * Rewrites row io.ID, including the input state list.
     */
    public void updateComponent(ClassComponentLogicalGate io) { updateRow("logicalGate", io.ID, logicalGateValues(io)); }
    public void deleteLogicalGate(int ID) { deleteRow("logicalGate", ID); }
    public void updateLogicalGatePosition(int ID, float x, float y) { updatePosition("logicalGate", ID, x, y); }
    public void updateLogicalGate_viewOrder(int ID, int order) { updateColumn("logicalGate", ID, "viewOrder", order); }
    /**
     * Clears serverID only; disableServerID keeps its value.
     */
    public void clearLogicalgateServerID(int ID) { updateColumn("logicalGate", ID, "serverID", -1); }
    /**
     * The panel's logic gates in viewOrder.
     */
    public ArrayList<ClassComponentLogicalGate> getAllLogicalGates(int panelID) { return readWidgets("logicalGate", panelID, this::cursorToLogicalGate); }

    private ContentValues logicalGateValues(ClassComponentLogicalGate io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("disablePin", io.disablePin);
        values.put("disablePinMode", io.disablePinMode);
        values.put("disableServerID", io.disableServerID);
        values.put("disablePinValue", io.disablePinValue);
        values.put("textColor", io.textColor);
        values.put("backgroundColor", io.backgroundColor);
        values.put("borderColor", io.borderColor);
        values.put("trueColor", io.trueColor);
        values.put("borderSize", io.borderSize);
        values.put("description", io.description);
        values.put("alwaysHide", io.alwaysHide);
        values.put("falseValue", io.falseValue);
        values.put("trueValue", io.trueValue);
        values.put("hiddenStateValue", io.hiddenStateValue);
        values.put("OutfriendlyName", io.OutfriendlyName);
        // The input states are serialized by ClassInputPinState, which also parses them again in
        // cursorToLogicalGate.
        values.put("inputStatesList", ClassInputPinState.inputPinStateToJsonString(io.inputStatesList));
        return values;
    }

    private ClassComponentLogicalGate cursorToLogicalGate(Cursor c) {
        // Field-by-field read with the record's own values as fallbacks.
        ClassComponentLogicalGate io = new ClassComponentLogicalGate();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.type = readInt(c, "type", io.type);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.pin = readInt(c, "pin", io.pin);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.disablePin = readInt(c, "disablePin", io.disablePin);
        io.disablePinMode = readInt(c, "disablePinMode", io.disablePinMode);
        io.disableServerID = readInt(c, "disableServerID", io.disableServerID);
        io.disablePinValue = readDouble(c, "disablePinValue", io.disablePinValue);
        io.textColor = readInt(c, "textColor", io.textColor);
        io.backgroundColor = readInt(c, "backgroundColor", io.backgroundColor);
        io.borderColor = readInt(c, "borderColor", io.borderColor);
        io.trueColor = readInt(c, "trueColor", io.trueColor);
        io.borderSize = readInt(c, "borderSize", io.borderSize);
        io.description = readString(c, "description", io.description);
        io.alwaysHide = readInt(c, "alwaysHide", io.alwaysHide);
        io.falseValue = readDouble(c, "falseValue", io.falseValue);
        io.trueValue = readDouble(c, "trueValue", io.trueValue);
        io.hiddenStateValue = readDouble(c, "hiddenStateValue", io.hiddenStateValue);
        io.OutfriendlyName = readString(c, "OutfriendlyName", io.OutfriendlyName);
        // inputStatesList has no fallback value: whatever text readString gives, default included,
        // goes straight to ClassInputPinState.
        io.inputStatesList = ClassInputPinState.jsonStringToInputPinState(readString(c, "inputStatesList"));
        return io;
    }

    //---------- pointer (ClassComponentPointer) ----------
    public long insertPointer(ClassComponentPointer io) { return insertRow("pointer", pointerValues(io)); }
    /**
     * Rewrites row io.ID, re-encoding pointerImage.
     */
    public void updateComponent(ClassComponentPointer io) { updateRow("pointer", io.ID, pointerValues(io)); }
    public void deletePointer(int ID) { deleteRow("pointer", ID); }
    public void updatePointerPosition(int ID, float x, float y) { updatePosition("pointer", ID, x, y); }
    public void updatePointer_viewOrder(int ID, int order) { updateColumn("pointer", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearPointerServerID(int ID) { updateColumn("pointer", ID, "serverID", -1); }
    /**
     * The panel's pointers in viewOrder.
     */
    public ArrayList<ClassComponentPointer> getAllPointers(int panelID) { return readWidgets("pointer", panelID, this::cursorToPointer); }

    private ContentValues pointerValues(ClassComponentPointer io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("pointerRoute", io.pointerRoute);
        // The pointer image as an encoded blob, NULL when the bitmap is null.
        values.put("pointerImage", bitmapToBlob(io.pointerImage));
        values.put("hideState", io.hideState);
        values.put("returnInfo", io.returnInfo);
        values.put("off_to_on", io.off_to_on);
        values.put("on_to_off", io.on_to_off);
        values.put("valueHigher", io.valueHigher);
        values.put("valueLower", io.valueLower);
        values.put("delayON", io.delayON);
        values.put("delayOFF", io.delayOFF);
        values.put("alarmSwitchHigh", io.alarmSwitchHigh);
        values.put("alarmHighValue", io.alarmHighValue);
        values.put("alarmHighDescription", io.alarmHighDescription);
        values.put("alarmSwitchLow", io.alarmSwitchLow);
        values.put("alarmLowValue", io.alarmLowValue);
        values.put("alarmLowDescription", io.alarmLowDescription);
        values.put("decimal", io.decimal);
        values.put("symbol", io.symbol);
        values.put("fontColor", io.fontColor);
        values.put("fontAlign", io.fontAlign);
        values.put("fontType", io.fontType);
        values.put("alarmTheme", io.alarmTheme);
        values.put("alarmSystemTime", io.alarmSystemTime);
        values.put("alarmTime", io.alarmTime);
        values.put("alarmOptions", io.alarmOptions);
        values.put("description", io.description);
        // Commands as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("alarmDisableOnConnect", io.alarmDisableOnConnect);
        values.put("smsDisableOnConnect", io.smsDisableOnConnect);
        values.put("alarmUserAllow", io.alarmUserAllow);
        values.put("smsUserAllow", io.smsUserAllow);
        values.put("sendSmsState", io.sendSmsState);
        values.put("sendEmailState", io.sendEmailState);
        values.put("viewOrder", io.viewOrder);
        values.put("fontID", io.fontID);
        return values;
    }

    private ClassComponentPointer cursorToPointer(Cursor c) {
        // Positional constructor with fontID last; missing columns give 0, "" or null.
        ClassComponentPointer io = new ClassComponentPointer(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "pinMode"),
                readString(c, "name"),
                readInt(c, "type"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readInt(c, "pointerRoute"),
                readBitmap(c, "pointerImage"),
                readInt(c, "hideState"),
                readInt(c, "returnInfo"),
                readInt(c, "off_to_on"),
                readInt(c, "on_to_off"),
                readDouble(c, "valueHigher"),
                readDouble(c, "valueLower"),
                readInt(c, "delayON"),
                readInt(c, "delayOFF"),
                readInt(c, "alarmSwitchHigh"),
                readDouble(c, "alarmHighValue"),
                readString(c, "alarmHighDescription"),
                readInt(c, "alarmSwitchLow"),
                readDouble(c, "alarmLowValue"),
                readString(c, "alarmLowDescription"),
                readInt(c, "decimal"),
                readString(c, "symbol"),
                readInt(c, "fontColor"),
                readInt(c, "fontAlign"),
                readInt(c, "fontType"),
                readInt(c, "alarmTheme"),
                readInt(c, "alarmSystemTime"),
                readInt(c, "alarmTime"),
                readInt(c, "alarmOptions"),
                readString(c, "description"),
                jsonToCommandsList(readString(c, "commandsList")),
                readInt(c, "alarmDisableOnConnect"),
                readInt(c, "smsDisableOnConnect"),
                readInt(c, "alarmUserAllow"),
                readInt(c, "smsUserAllow"),
                readInt(c, "sendSmsState"),
                readInt(c, "sendEmailState"),
                readInt(c, "viewOrder"),
                readInt(c, "fontID"));
        return io;
    }

    //---------- popUpValueEditor (ClassComponentPopUpValueEditor) ----------
    public long insertPopUpValueEditorValueDisplay(ClassComponentPopUpValueEditor io) { return insertRow("popUpValueEditor", popUpValueEditorValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentPopUpValueEditor io) { updateRow("popUpValueEditor", io.ID, popUpValueEditorValues(io)); }
    public void deletePopUpValueEditor(int ID) { deleteRow("popUpValueEditor", ID); }
    public void updatePopUpValueEditor_position(int ID, float x, float y) { updatePosition("popUpValueEditor", ID, x, y); }
    public void updatePopUpValueEditor_viewOrder(int ID, int order) { updateColumn("popUpValueEditor", ID, "viewOrder", order); }
    /**
     * The panel's pop-up value editors in viewOrder; this table has no clear-server method.
     */
    public ArrayList<ClassComponentPopUpValueEditor> getAllPopUpValueEditors(int panelID) { return readWidgets("popUpValueEditor", panelID, this::cursorToPopUpValueEditor); }

    private ContentValues popUpValueEditorValues(ClassComponentPopUpValueEditor io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("widgetType", io.widgetType);
        values.put("x", io.x);
        values.put("y", io.y);
        // sizeX and sizeY go into real columns, not the int columns most widget tables use.
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("serverID", io.serverID);
        values.put("pinMode", io.pinMode);
        values.put("pin", io.pin);
        values.put("serverType", io.serverType);
        values.put("type", io.type);
        values.put("userValueDialogIntro", io.userValueDialogIntro);
        values.put("userValueLimitUp", io.userValueLimitUp);
        values.put("userValueLimitDown", io.userValueLimitDown);
        values.put("userValueStep", io.userValueStep);
        values.put("userValueDecimals", io.userValueDecimals);
        values.put("textLength", io.textLength);
        values.put("userTextType", io.userTextType);
        values.put("userValueRegulator", io.userValueRegulator);
        values.put("sendImmediately", io.sendImmediately);
        values.put("popUpID", io.popUpID);
        values.put("multiplier", io.multiplier);
        values.put("lockMove", io.lockMove);
        values.put("hourCorrection", io.hourCorrection);
        return values;
    }

    private ClassComponentPopUpValueEditor cursorToPopUpValueEditor(Cursor c) {
        // Field-by-field read, each field falling back to the record's own value; sizeX and sizeY
        // are read as double.
        ClassComponentPopUpValueEditor io = new ClassComponentPopUpValueEditor();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.widgetType = readInt(c, "widgetType", io.widgetType);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readDouble(c, "sizeX", io.sizeX);
        io.sizeY = readDouble(c, "sizeY", io.sizeY);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.pin = readInt(c, "pin", io.pin);
        io.serverType = readInt(c, "serverType", io.serverType);
        io.type = readInt(c, "type", io.type);
        io.userValueDialogIntro = readString(c, "userValueDialogIntro", io.userValueDialogIntro);
        io.userValueLimitUp = readDouble(c, "userValueLimitUp", io.userValueLimitUp);
        io.userValueLimitDown = readDouble(c, "userValueLimitDown", io.userValueLimitDown);
        io.userValueStep = readDouble(c, "userValueStep", io.userValueStep);
        io.userValueDecimals = readInt(c, "userValueDecimals", io.userValueDecimals);
        io.textLength = readInt(c, "textLength", io.textLength);
        io.userTextType = readInt(c, "userTextType", io.userTextType);
        io.userValueRegulator = readInt(c, "userValueRegulator", io.userValueRegulator);
        io.sendImmediately = readInt(c, "sendImmediately", io.sendImmediately);
        io.popUpID = readInt(c, "popUpID", io.popUpID);
        io.multiplier = readDouble(c, "multiplier", io.multiplier);
        io.lockMove = readInt(c, "lockMove", io.lockMove);
        io.hourCorrection = readInt(c, "hourCorrection", io.hourCorrection);
        return io;
    }

    //---------- progTimer (ClassComponentProgTimer) ----------
    public long insertProgTimerComponent(ClassComponentProgTimer io) { return insertRow("progTimer", progTimerValues(io)); }
    /**
     * Rewrites row io.ID, including the program list.
     */
    public void updateComponent(ClassComponentProgTimer io) { updateRow("progTimer", io.ID, progTimerValues(io)); }
    public void deleteProgTimer(int ID) { deleteRow("progTimer", ID); }
    public void updateProgTimerPosition(int ID, float x, float y) { updatePosition("progTimer", ID, x, y); }
    public void updateProgTimerComponent_viewOrder(int ID, int order) { updateColumn("progTimer", ID, "viewOrder", order); }
    /**
     * -1 in serverID; disabledServerID keeps its value.
     */
    public void clearProgTimerServerID(int ID) { updateColumn("progTimer", ID, "serverID", -1); }
    /**
     * The panel's program timers in viewOrder.
     */
    public ArrayList<ClassComponentProgTimer> getAllProgTimers(int panelID) { return readWidgets("progTimer", panelID, this::cursorToProgTimer); }

    private ContentValues progTimerValues(ClassComponentProgTimer io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        // The program list as a JSON array; updateProgTimerProgram writes the same column in the
        // same format.
        values.put("programList", programListToJson(io.programList));
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("buttonType", io.buttonType);
        values.put("programButtonTime", io.programButtonTime);
        values.put("modeButtonTime", io.modeButtonTime);
        values.put("mode", io.mode);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        return values;
    }

    private ClassComponentProgTimer cursorToProgTimer(Cursor c) {
        // Positional constructor; jsonToProgramList returns an empty list for unreadable text,
        // never null.
        ClassComponentProgTimer io = new ClassComponentProgTimer(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readString(c, "name"),
                readInt(c, "type"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                readInt(c, "colorSet"),
                readInt(c, "panelID"),
                readString(c, "command"),
                readInt(c, "returnInfo"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                jsonToProgramList(readString(c, "programList")),
                readInt(c, "disabledPinMode"),
                readInt(c, "disabledPin"),
                readInt(c, "buttonType"),
                readInt(c, "programButtonTime"),
                readInt(c, "modeButtonTime"),
                readInt(c, "mode"),
                readString(c, "description"),
                readInt(c, "viewOrder"),
                readInt(c, "disabledServerID"));
        return io;
    }

    //---------- rgb (ClassComponentRGB) ----------
    public long insertRgb(ClassComponentRGB io) { return insertRow("rgb", rgbValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentRGB io) { updateRow("rgb", io.ID, rgbValues(io)); }
    public void deleteRgb(int ID) { deleteRow("rgb", ID); }
    public void updateRgb_position(int ID, float x, float y) { updatePosition("rgb", ID, x, y); }
    public void updateRgb_viewOrder(int ID, int order) { updateColumn("rgb", ID, "viewOrder", order); }
    /**
     * Clears serverID; colorServerID and disabledServerID are separate columns and keep their
     * values.
     */
    public void clearRgbServerID(int ID) { updateColumn("rgb", ID, "serverID", -1); }
    /**
     * The panel's RGB widgets in viewOrder.
     */
    public ArrayList<ClassComponentRGB> getAllRgb(int panelID) { return readWidgets("rgb", panelID, this::cursorToRgb); }

    private ContentValues rgbValues(ClassComponentRGB io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("serverID", io.serverID);
        values.put("pinMode", io.pinMode);
        // The channel pins all use the serverID and pinMode written just above.
        values.put("pin_R", io.pin_R);
        values.put("pin_G", io.pin_G);
        values.put("pin_B", io.pin_B);
        values.put("refreshTime", io.refreshTime);
        values.put("multiplier", io.multiplier);
        values.put("showSlides", io.showSlides);
        values.put("sendImmediatelly", io.sendImmediatelly);
        values.put("showPopUp", io.showPopUp);
        values.put("popUpTitle", io.popUpTitle);
        values.put("sliderWidth", io.sliderWidth);
        values.put("lockMove", io.lockMove);
        values.put("disabledServerID", io.disabledServerID);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("disabledState_disabled", io.disabledState_disabled);
        values.put("disabledState_hidden", io.disabledState_hidden);
        values.put("colorServerID", io.colorServerID);
        values.put("colorPinMode", io.colorPinMode);
        values.put("colorPin", io.colorPin);
        values.put("pin_A", io.pin_A);
        values.put("alphaSupport", io.alphaSupport);
        return values;
    }

    private ClassComponentRGB cursorToRgb(Cursor c) {
        // Field-by-field read with the record's values as fallbacks; refreshTime is read as long.
        ClassComponentRGB io = new ClassComponentRGB();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.type = readInt(c, "type", io.type);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.pin_R = readInt(c, "pin_R", io.pin_R);
        io.pin_G = readInt(c, "pin_G", io.pin_G);
        io.pin_B = readInt(c, "pin_B", io.pin_B);
        io.refreshTime = readLong(c, "refreshTime", io.refreshTime);
        io.multiplier = readDouble(c, "multiplier", io.multiplier);
        io.showSlides = readInt(c, "showSlides", io.showSlides);
        io.sendImmediatelly = readInt(c, "sendImmediatelly", io.sendImmediatelly);
        io.showPopUp = readInt(c, "showPopUp", io.showPopUp);
        io.popUpTitle = readString(c, "popUpTitle", io.popUpTitle);
        io.sliderWidth = readDouble(c, "sliderWidth", io.sliderWidth);
        io.lockMove = readInt(c, "lockMove", io.lockMove);
        io.disabledServerID = readInt(c, "disabledServerID", io.disabledServerID);
        io.disabledPinMode = readInt(c, "disabledPinMode", io.disabledPinMode);
        io.disabledPin = readInt(c, "disabledPin", io.disabledPin);
        io.disabledState_disabled = readDouble(c, "disabledState_disabled", io.disabledState_disabled);
        io.disabledState_hidden = readDouble(c, "disabledState_hidden", io.disabledState_hidden);
        io.colorServerID = readInt(c, "colorServerID", io.colorServerID);
        io.colorPinMode = readInt(c, "colorPinMode", io.colorPinMode);
        io.colorPin = readInt(c, "colorPin", io.colorPin);
        io.pin_A = readInt(c, "pin_A", io.pin_A);
        io.alphaSupport = readInt(c, "alphaSupport", io.alphaSupport);
        return io;
    }

    //---------- securityButton (ClassComponentSecurityButton) ----------
    public long insertSecurityButton(ClassComponentSecurityButton io) { return insertRow("securityButton", securityButtonValues(io)); }
    /**
     * Rewrites row io.ID, including the images, the password and the commands.
     */
    public void updateComponent(ClassComponentSecurityButton io) { updateRow("securityButton", io.ID, securityButtonValues(io)); }
    public void deleteSecurityButton(int ID) { deleteRow("securityButton", ID); }
    public void updateSecurityButtonPosition(int ID, float x, float y) { updatePosition("securityButton", ID, x, y); }
    public void updateSecurityButton_viewOrder(int ID, int order) { updateColumn("securityButton", ID, "viewOrder", order); }
    /**
     * -1 in serverID; disabledServerID keeps its value.
     */
    public void clearSecurityButtonServerID(int ID) { updateColumn("securityButton", ID, "serverID", -1); }
    /**
     * The panel's security buttons in viewOrder.
     */
    public ArrayList<ClassComponentSecurityButton> getAllSecurityButtons(int panelID) { return readWidgets("securityButton", panelID, this::cursorToSecurityButton); }

    private ContentValues securityButtonValues(ClassComponentSecurityButton io) {
        ContentValues values = new ContentValues();
        values.put("imageNormal", bitmapToBlob(io.imageNormal));
        values.put("imageNormalOn", bitmapToBlob(io.imageNormalOn));
        values.put("imagePushed", bitmapToBlob(io.imagePushed));
        values.put("imageDisabled", bitmapToBlob(io.imageDisabled));
        values.put("serverID", io.serverID);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("disabledServerID", io.disabledServerID);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("reference", io.reference);
        values.put("description", io.description);
        // The same column that updateSecutityButtonPassword rewrites on its own.
        values.put("password", io.password);
        values.put("changePasswordState", io.changePasswordState);
        values.put("commandsList", commandsListToJson(io.commandsList));
        return values;
    }

    private ClassComponentSecurityButton cursorToSecurityButton(Cursor c) {
        // Field-by-field read, but the four images are assigned directly, so a missing or NULL
        // image column gives null rather than the record's own value.
        ClassComponentSecurityButton io = new ClassComponentSecurityButton();
        io.imageNormal = readBitmap(c, "imageNormal");
        io.imageNormalOn = readBitmap(c, "imageNormalOn");
        io.imagePushed = readBitmap(c, "imagePushed");
        io.imageDisabled = readBitmap(c, "imageDisabled");
        io.ID = readInt(c, "ID", io.ID);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.pin = readInt(c, "pin", io.pin);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.type = readInt(c, "type", io.type);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.size = readInt(c, "size", io.size);
        io.disabledServerID = readInt(c, "disabledServerID", io.disabledServerID);
        io.disabledPinMode = readInt(c, "disabledPinMode", io.disabledPinMode);
        io.disabledPin = readInt(c, "disabledPin", io.disabledPin);
        io.command = readString(c, "command", io.command);
        io.returnInfo = readInt(c, "returnInfo", io.returnInfo);
        io.reference = readString(c, "reference", io.reference);
        io.description = readString(c, "description", io.description);
        io.password = readString(c, "password", io.password);
        io.changePasswordState = readInt(c, "changePasswordState", io.changePasswordState);
        // The command list is parsed without a fallback; unreadable text gives an empty list.
        io.commandsList = jsonToCommandsList(readString(c, "commandsList"));
        return io;
    }

    //---------- slider (ClassComponentSlider) ----------
    public long insertSlider(ClassComponentSlider io) { return insertRow("slider", sliderValues(io)); }
    /**
     * Rewrites row io.ID, re-encoding both images.
     */
    public void updateComponent(ClassComponentSlider io) { updateRow("slider", io.ID, sliderValues(io)); }
    public void deleteSlider(int ID) { deleteRow("slider", ID); }
    public void updateSliderPosition(int ID, float x, float y) { updatePosition("slider", ID, x, y); }
    public void updateSlider_viewOrder(int ID, int order) { updateColumn("slider", ID, "viewOrder", order); }
    /**
     * -1 in serverID; disabledServerID keeps its value.
     */
    public void clearSliderServerID(int ID) { updateColumn("slider", ID, "serverID", -1); }
    /**
     * The panel's sliders in viewOrder.
     */
    public ArrayList<ClassComponentSlider> getAllSliders(int panelID) { return readWidgets("slider", panelID, this::cursorToSlider); }

    private ContentValues sliderValues(ClassComponentSlider io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("routeLength", io.routeLength);
        values.put("routeX", io.routeX);
        values.put("routeY", io.routeY);
        values.put("routeWidth", io.routeWidth);
        values.put("routeColorDeactive", io.routeColorDeactive);
        values.put("routeColorActive", io.routeColorActive);
        values.put("buttonDX", io.buttonDX);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        // Background and button images as encoded blobs.
        values.put("backgroundBmp", bitmapToBlob(io.backgroundBmp));
        values.put("buttonBmp", bitmapToBlob(io.buttonBmp));
        values.put("smsCommand", io.smsCommand);
        values.put("referenceState", io.referenceState);
        values.put("referenceText", io.referenceText);
        values.put("description", io.description);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        return values;
    }

    private ClassComponentSlider cursorToSlider(Cursor c) {
        // Positional constructor; the route geometry comes back as double.
        ClassComponentSlider io = new ClassComponentSlider(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "pinMode"),
                readInt(c, "type"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readDouble(c, "routeLength"),
                readDouble(c, "routeX"),
                readDouble(c, "routeY"),
                readDouble(c, "routeWidth"),
                readInt(c, "routeColorDeactive"),
                readInt(c, "routeColorActive"),
                readDouble(c, "buttonDX"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readString(c, "symbol"),
                readInt(c, "decimal"),
                readBitmap(c, "backgroundBmp"),
                readBitmap(c, "buttonBmp"),
                readString(c, "smsCommand"),
                readInt(c, "referenceState"),
                readString(c, "referenceText"),
                readString(c, "description"),
                readInt(c, "disabledPinMode"),
                readInt(c, "disabledPin"),
                readInt(c, "viewOrder"),
                readInt(c, "disabledServerID"));
        return io;
    }

    //---------- slider2 (ClassComponentSlider2) ----------
    public long insertSlider2(ClassComponentSlider2 io) { return insertRow("slider2", slider2Values(io)); }
    /**
     * Rewrites row io.ID, re-encoding the button image.
     */
    public void updateComponent(ClassComponentSlider2 io) { updateRow("slider2", io.ID, slider2Values(io)); }
    public void deleteSlider2(int ID) { deleteRow("slider2", ID); }
    public void updateSlider2Position(int ID, float x, float y) { updatePosition("slider2", ID, x, y); }
    public void updateSlider2_viewOrder(int ID, int order) { updateColumn("slider2", ID, "viewOrder", order); }
    /**
     * Clears serverID; disableServerID keeps its value.
     */
    public void clearSlider2ServerID(int ID) { updateColumn("slider2", ID, "serverID", -1); }
    /**
     * The panel's slider2 widgets in viewOrder.
     */
    public ArrayList<ClassComponentSlider2> getAllSliders2(int panelID) { return readWidgets("slider2", panelID, this::cursorToSlider2); }

    private ContentValues slider2Values(ClassComponentSlider2 io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("routeWidth", io.routeWidth);
        values.put("routeColorDeactive", io.routeColorDeactive);
        values.put("routeColorActive", io.routeColorActive);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("decimal", io.decimal);
        values.put("buttonBmp", bitmapToBlob(io.buttonBmp));
        values.put("description", io.description);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("viewOrder", io.viewOrder);
        // The key is disableServerID, matching this table's column, not the disabledServerID of
        // slider.
        values.put("disableServerID", io.disableServerID);
        values.put("registerFormat", io.registerFormat);
        values.put("registerFormatDisabled", io.registerFormatDisabled);
        values.put("disabledState_disabled", io.disabledState_disabled);
        values.put("disabledState_hidden", io.disabledState_hidden);
        values.put("refreshTime", io.refreshTime);
        values.put("unitID", io.unitID);
        values.put("functionID", io.functionID);
        values.put("moveMode", io.moveMode);
        values.put("moveDelay", io.moveDelay);
        values.put("multiplier", io.multiplier);
        return values;
    }

    private ClassComponentSlider2 cursorToSlider2(Cursor c) {
        // Field-by-field read with the record's values as fallbacks.
        ClassComponentSlider2 io = new ClassComponentSlider2();
        io.ID = readInt(c, "ID", io.ID);
        io.pin = readInt(c, "pin", io.pin);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.type = readInt(c, "type", io.type);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.routeWidth = readDouble(c, "routeWidth", io.routeWidth);
        io.routeColorDeactive = readInt(c, "routeColorDeactive", io.routeColorDeactive);
        io.routeColorActive = readInt(c, "routeColorActive", io.routeColorActive);
        io.startValue = readDouble(c, "startValue", io.startValue);
        io.endValue = readDouble(c, "endValue", io.endValue);
        io.decimal = readInt(c, "decimal", io.decimal);
        // The button image is assigned directly: null when the column is missing or NULL.
        io.buttonBmp = readBitmap(c, "buttonBmp");
        io.description = readString(c, "description", io.description);
        io.disabledPinMode = readInt(c, "disabledPinMode", io.disabledPinMode);
        io.disabledPin = readInt(c, "disabledPin", io.disabledPin);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.disableServerID = readInt(c, "disableServerID", io.disableServerID);
        io.registerFormat = readInt(c, "registerFormat", io.registerFormat);
        io.registerFormatDisabled = readInt(c, "registerFormatDisabled", io.registerFormatDisabled);
        io.disabledState_disabled = readDouble(c, "disabledState_disabled", io.disabledState_disabled);
        io.disabledState_hidden = readDouble(c, "disabledState_hidden", io.disabledState_hidden);
        io.refreshTime = readLong(c, "refreshTime", io.refreshTime);
        io.unitID = readInt(c, "unitID", io.unitID);
        io.functionID = readInt(c, "functionID", io.functionID);
        io.moveMode = readInt(c, "moveMode", io.moveMode);
        // moveDelay, like refreshTime above, is read as long.
        io.moveDelay = readLong(c, "moveDelay", io.moveDelay);
        io.multiplier = readDouble(c, "multiplier", io.multiplier);
        return io;
    }

    //---------- switchSelector (ClassComponentSwitchSelector) ----------
    public long insert_switchSelector(ClassComponentSwitchSelector io) { return insertRow("switchSelector", switchSelectorValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentSwitchSelector io) { updateRow("switchSelector", io.ID, switchSelectorValues(io)); }
    public void deleteSwitchSelector(int ID) { deleteRow("switchSelector", ID); }
    public void updateSwitchSelectorPosition(int ID, float x, float y) { updatePosition("switchSelector", ID, x, y); }
    public void update_switchSelector_viewOrder(int ID, int order) { updateColumn("switchSelector", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearSwitchSelectorServerID(int ID) { updateColumn("switchSelector", ID, "serverID", -1); }
    /**
     * The panel's switch selectors in viewOrder.
     */
    public ArrayList<ClassComponentSwitchSelector> getAllSwitchSelectors(int panelID) { return readWidgets("switchSelector", panelID, this::cursorToSwitchSelector); }

    private ContentValues switchSelectorValues(ClassComponentSwitchSelector io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("colorSet", io.colorSet);
        values.put("returnInfo", io.returnInfo);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("count", io.count);
        values.put("startPosition", io.startPosition);
        values.put("angle", io.angle);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentSwitchSelector cursorToSwitchSelector(Cursor c) {
        // Positional constructor; count, startPosition and angle come back as int.
        ClassComponentSwitchSelector io = new ClassComponentSwitchSelector(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readInt(c, "colorSet"),
                readInt(c, "returnInfo"),
                readInt(c, "panelID"),
                readString(c, "command"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                readInt(c, "count"),
                readInt(c, "startPosition"),
                readInt(c, "angle"),
                readString(c, "description"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- talkbackButton (ClassComponentTalkbackButton) ----------
    public long insertTextButton(ClassComponentTalkbackButton io) { return insertRow("talkbackButton", talkbackButtonValues(io)); }
    /**
     * The table is talkbackButton although these methods are named TextButton; this rewrites row
     * io.ID, including four images and the string list.
     */
    public void updateComponent(ClassComponentTalkbackButton io) { updateRow("talkbackButton", io.ID, talkbackButtonValues(io)); }
    public void deleteTextButton(int ID) { deleteRow("talkbackButton", ID); }
    public void updateTextButtonPosition(int ID, float x, float y) { updatePosition("talkbackButton", ID, x, y); }
    public void updateTextButton_viewOrder(int ID, int order) { updateColumn("talkbackButton", ID, "viewOrder", order); }
    /**
     * -1 in serverID; disabledServerID keeps its value.
     */
    public void clearTextButtonServerID(int ID) { updateColumn("talkbackButton", ID, "serverID", -1); }
    /**
     * The panel's talkback buttons in viewOrder.
     */
    public ArrayList<ClassComponentTalkbackButton> getAllTextButtons(int panelID) { return readWidgets("talkbackButton", panelID, this::cursorToTalkbackButton); }

    private ContentValues talkbackButtonValues(ClassComponentTalkbackButton io) {
        ContentValues values = new ContentValues();
        values.put("serverID", io.serverID);
        values.put("textID", io.textID);
        values.put("position", io.position);
        values.put("panelID", io.panelID);
        values.put("imageNormal", bitmapToBlob(io.imageNormal));
        values.put("imagePushed", bitmapToBlob(io.imagePushed));
        values.put("imageDisabled", bitmapToBlob(io.imageDisabled));
        values.put("imageOn", bitmapToBlob(io.imageOn));
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("disabledServerID", io.disabledServerID);
        values.put("buttonText", io.buttonText);
        values.put("mode", io.mode);
        values.put("dialogTitle", io.dialogTitle);
        values.put("description", io.description);
        // Here commandsList is a list of strings, so stringListToJson is used instead of
        // commandsListToJson.
        values.put("commandsList", stringListToJson(io.commandsList));
        values.put("selectPosition", io.selectPosition);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTalkbackButton cursorToTalkbackButton(Cursor c) {
        // Positional constructor; jsonToStringList returns an empty list for unreadable text.
        ClassComponentTalkbackButton io = new ClassComponentTalkbackButton(
                readInt(c, "ID"),
                readInt(c, "serverID"),
                readInt(c, "textID"),
                readInt(c, "position"),
                readInt(c, "panelID"),
                readBitmap(c, "imageNormal"),
                readBitmap(c, "imagePushed"),
                readBitmap(c, "imageDisabled"),
                readBitmap(c, "imageOn"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                readInt(c, "disabledPinMode"),
                readInt(c, "disabledPin"),
                readInt(c, "disabledServerID"),
                readString(c, "buttonText"),
                readInt(c, "mode"),
                readString(c, "dialogTitle"),
                readString(c, "description"),
                jsonToStringList(readString(c, "commandsList")),
                readInt(c, "selectPosition"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- terminal (ClassComponentTerminal) ----------
    public long insertTerminal(ClassComponentTerminal io) { return insertRow("terminal", terminalValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentTerminal io) { updateRow("terminal", io.ID, terminalValues(io)); }
    public void deleteTerminal(int ID) { deleteRow("terminal", ID); }
    public void updateTerminalPosition(int ID, float x, float y) { updatePosition("terminal", ID, x, y); }
    public void updateTerminal_viewOrder(int ID, int order) { updateColumn("terminal", ID, "viewOrder", order); }
    /**
     * Clears serverID only; pauseServerID and clearServerID keep their values.
     */
    public void clearTerminalServerID(int ID) { updateColumn("terminal", ID, "serverID", -1); }
    /**
     * The panel's terminals in viewOrder.
     */
    public ArrayList<ClassComponentTerminal> getAllTerminals(int panelID) { return readWidgets("terminal", panelID, this::cursorToTerminal); }

    private ContentValues terminalValues(ClassComponentTerminal io) {
        ContentValues values = new ContentValues();
        values.put("channel", io.channel);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("textColor", io.textColor);
        values.put("textStyle", io.textStyle);
        values.put("textFont", io.textFont);
        values.put("textSize", io.textSize);
        values.put("textAlign", io.textAlign);
        values.put("scroll", io.scroll);
        values.put("pause", io.pause);
        values.put("clear", io.clear);
        values.put("description", io.description);
        // Pause and clear each store their own server, mode and pin.
        values.put("pauseServerID", io.pauseServerID);
        values.put("pausePinMode", io.pausePinMode);
        values.put("pausePin", io.pausePin);
        values.put("clearServerID", io.clearServerID);
        values.put("clearPinMode", io.clearPinMode);
        values.put("clearPin", io.clearPin);
        values.put("viewOrder", io.viewOrder);
        values.put("fontID", io.fontID);
        return values;
    }

    private ClassComponentTerminal cursorToTerminal(Cursor c) {
        // Positional constructor; every field except x, y and description is read as int.
        ClassComponentTerminal io = new ClassComponentTerminal(
                readInt(c, "ID"),
                readInt(c, "channel"),
                readInt(c, "type"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readInt(c, "textColor"),
                readInt(c, "textStyle"),
                readInt(c, "textFont"),
                readInt(c, "textSize"),
                readInt(c, "textAlign"),
                readInt(c, "scroll"),
                readInt(c, "pause"),
                readInt(c, "clear"),
                readString(c, "description"),
                readInt(c, "pauseServerID"),
                readInt(c, "pausePinMode"),
                readInt(c, "pausePin"),
                readInt(c, "clearServerID"),
                readInt(c, "clearPinMode"),
                readInt(c, "clearPin"),
                readInt(c, "viewOrder"),
                readInt(c, "fontID"));
        return io;
    }

    //---------- text (ClassComponentText) ----------
    public long insertText(ClassComponentText io) { return insertRow("text", textValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentText io) { updateRow("text", io.ID, textValues(io)); }
    public void deleteText(int ID) { deleteRow("text", ID); }
    public void updateTextPosition(int ID, float x, float y) { updatePosition("text", ID, x, y); }
    public void updateText_viewOrder(int ID, int order) { updateColumn("text", ID, "viewOrder", order); }
    /**
     * The panel's text labels in viewOrder; text has no server column and so no clear method.
     */
    public ArrayList<ClassComponentText> getAllTexts(int panelID) { return readWidgets("text", panelID, this::cursorToText); }

    private ContentValues textValues(ClassComponentText io) {
        ContentValues values = new ContentValues();
        values.put("textValue", io.textValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("fontSize", io.fontSize);
        values.put("fontType", io.fontType);
        values.put("fontColor", io.fontColor);
        values.put("panelID", io.panelID);
        values.put("changeTextUserAllow", io.changeTextUserAllow);
        values.put("viewOrder", io.viewOrder);
        values.put("fontID", io.fontID);
        // type is written here even though the constructor in cursorToText does not take it.
        values.put("type", io.type);
        return values;
    }

    private ClassComponentText cursorToText(Cursor c) {
        // The positional constructor covers the first eleven columns; type is set after it.
        ClassComponentText io = new ClassComponentText(
                readInt(c, "ID"),
                readString(c, "textValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "fontSize"),
                readInt(c, "fontType"),
                readInt(c, "fontColor"),
                readInt(c, "panelID"),
                readInt(c, "changeTextUserAllow"),
                readInt(c, "viewOrder"),
                readInt(c, "fontID"));
        // Falls back to the type the constructor set when the column is missing or NULL.
        io.type = readInt(c, "type", io.type);
        return io;
    }

    //---------- textCommand (ClassComponentTextCommand) ----------
    public long insertTextCommand(ClassComponentTextCommand io) { return insertRow("textCommand", textCommandValues(io)); }
    /**
     * Rewrites row io.ID with its four images.
     */
    public void updateComponent(ClassComponentTextCommand io) { updateRow("textCommand", io.ID, textCommandValues(io)); }
    public void deleteTextCommand(int ID) { deleteRow("textCommand", ID); }
    public void updateTextCommandPosition(int ID, float x, float y) { updatePosition("textCommand", ID, x, y); }
    public void updateTextCommand_viewOrder(int ID, int order) { updateColumn("textCommand", ID, "viewOrder", order); }
    /**
     * -1 in serverID; disabledServerID keeps its value.
     */
    public void clearTextCommandServerID(int ID) { updateColumn("textCommand", ID, "serverID", -1); }
    /**
     * The panel's text command buttons in viewOrder.
     */
    public ArrayList<ClassComponentTextCommand> getAllTextCommands(int panelID) { return readWidgets("textCommand", panelID, this::cursorToTextCommand); }

    private ContentValues textCommandValues(ClassComponentTextCommand io) {
        ContentValues values = new ContentValues();
        values.put("serverID", io.serverID);
        values.put("textID", io.textID);
        values.put("position", io.position);
        values.put("panelID", io.panelID);
        values.put("imageNormal", bitmapToBlob(io.imageNormal));
        values.put("imagePushed", bitmapToBlob(io.imagePushed));
        values.put("imageDisabled", bitmapToBlob(io.imageDisabled));
        values.put("imageOn", bitmapToBlob(io.imageOn));
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("disabledServerID", io.disabledServerID);
        values.put("buttonText", io.buttonText);
        values.put("mode", io.mode);
        values.put("dialogTitle", io.dialogTitle);
        values.put("description", io.description);
        values.put("textType", io.textType);
        values.put("textLength", io.textLength);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTextCommand cursorToTextCommand(Cursor c) {
        // Positional constructor; textType and textLength come back as int.
        ClassComponentTextCommand io = new ClassComponentTextCommand(
                readInt(c, "ID"),
                readInt(c, "serverID"),
                readInt(c, "textID"),
                readInt(c, "position"),
                readInt(c, "panelID"),
                readBitmap(c, "imageNormal"),
                readBitmap(c, "imagePushed"),
                readBitmap(c, "imageDisabled"),
                readBitmap(c, "imageOn"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                readInt(c, "disabledPinMode"),
                readInt(c, "disabledPin"),
                readInt(c, "disabledServerID"),
                readString(c, "buttonText"),
                readInt(c, "mode"),
                readString(c, "dialogTitle"),
                readString(c, "description"),
                readInt(c, "textType"),
                readInt(c, "textLength"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- textVirtual (ClassComponentTextVirtual) ----------
    public long insertTextVirtual(ClassComponentTextVirtual io) { return insertRow("textVirtual", textVirtualValues(io)); }
    /**
     * Rewrites row io.ID, including the item list.
     */
    public void updateComponent(ClassComponentTextVirtual io) { updateRow("textVirtual", io.ID, textVirtualValues(io)); }
    public void deleteTextVirtual(int ID) { deleteRow("textVirtual", ID); }
    public void updateTextVirtualPosition(int ID, float x, float y) { updatePosition("textVirtual", ID, x, y); }
    public void updateTextVirtual_viewOrder(int ID, int order) { updateColumn("textVirtual", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearTextVirtualServerID(int ID) { updateColumn("textVirtual", ID, "serverID", -1); }
    /**
     * The panel's text-virtual widgets in viewOrder.
     */
    public ArrayList<ClassComponentTextVirtual> getAllTextVirtual(int panelID) { return readWidgets("textVirtual", panelID, this::cursorToTextVirtual); }

    private ContentValues textVirtualValues(ClassComponentTextVirtual io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("width", io.width);
        values.put("height", io.height);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        // The item list as a JSON array of objects.
        values.put("textListItems", textVirtualItemsToJson(io.textListItems));
        values.put("pinMode", io.pinMode);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTextVirtual cursorToTextVirtual(Cursor c) {
        // Positional constructor; jsonToTextVirtualItems gives an empty list for unreadable text.
        ClassComponentTextVirtual io = new ClassComponentTextVirtual(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "width"),
                readInt(c, "height"),
                readInt(c, "panelID"),
                readInt(c, "serverID"),
                jsonToTextVirtualItems(readString(c, "textListItems")),
                readInt(c, "pinMode"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- timeCounter (ClassComponentTimeCounter) ----------
    public long insertTimeCounter(ClassComponentTimeCounter io) { return insertRow("timeCounter", timeCounterValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentTimeCounter io) { updateRow("timeCounter", io.ID, timeCounterValues(io)); }
    public void deleteTimeCounter(int ID) { deleteRow("timeCounter", ID); }
    public void updateTimeCounter_position(int ID, float x, float y) { updatePosition("timeCounter", ID, x, y); }
    public void updateTimeCounter_viewOrder(int ID, int order) { updateColumn("timeCounter", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearTimeCounterServerID(int ID) { updateColumn("timeCounter", ID, "serverID", -1); }
    /**
     * The panel's time counters in viewOrder.
     */
    public ArrayList<ClassComponentTimeCounter> getAllTimeCounters(int panelID) { return readWidgets("timeCounter", panelID, this::cursorToTimeCounter); }

    private ContentValues timeCounterValues(ClassComponentTimeCounter io) {
        ContentValues values = new ContentValues();
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("inputPin", io.inputPin);
        values.put("inputMem", io.inputMem);
        values.put("anDig", io.anDig);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("analogValue", io.analogValue);
        values.put("analogLowHigh", io.analogLowHigh);
        values.put("digitalOnOff", io.digitalOnOff);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("color", io.color);
        values.put("border", io.border);
        values.put("panelID", io.panelID);
        values.put("showReset", io.showReset);
        values.put("serverID", io.serverID);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTimeCounter cursorToTimeCounter(Cursor c) {
        // Positional constructor; startValue, endValue and analogValue come back as double.
        ClassComponentTimeCounter io = new ClassComponentTimeCounter(
                readInt(c, "ID"),
                readString(c, "name"),
                readInt(c, "type"),
                readInt(c, "inputPin"),
                readInt(c, "inputMem"),
                readInt(c, "anDig"),
                readDouble(c, "startValue"),
                readDouble(c, "endValue"),
                readDouble(c, "analogValue"),
                readInt(c, "analogLowHigh"),
                readInt(c, "digitalOnOff"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "sizeX"),
                readInt(c, "sizeY"),
                readInt(c, "color"),
                readInt(c, "border"),
                readInt(c, "panelID"),
                readInt(c, "showReset"),
                readInt(c, "serverID"),
                readString(c, "description"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- timer (ClassComponentTimer) ----------
    public long insertTimerComponent(ClassComponentTimer io) { return insertRow("timer", timerValues(io)); }
    /**
     * Rewrites row io.ID.
     */
    public void updateComponent(ClassComponentTimer io) { updateRow("timer", io.ID, timerValues(io)); }
    public void deleteTimer(int ID) { deleteRow("timer", ID); }
    public void updateTimerPosition(int ID, float x, float y) { updatePosition("timer", ID, x, y); }
    public void updateTimerComponent_viewOrder(int ID, int order) { updateColumn("timer", ID, "viewOrder", order); }
    /**
     * -1 in serverID.
     */
    public void clearTimerServerID(int ID) { updateColumn("timer", ID, "serverID", -1); }
    /**
     * The panel's timers in viewOrder.
     */
    public ArrayList<ClassComponentTimer> getAllTimers(int panelID) { return readWidgets("timer", panelID, this::cursorToTimer); }

    private ContentValues timerValues(ClassComponentTimer io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("activationOnStart", io.activationOnStart);
        // The columns are declared int, which in SQLite still stores 64-bit integers, so the long
        // values that readLong returns keep their full range.
        values.put("time1", io.time1);
        values.put("time2", io.time2);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTimer cursorToTimer(Cursor c) {
        // Positional constructor; time1 and time2 are read with readLong.
        ClassComponentTimer io = new ClassComponentTimer(
                readInt(c, "ID"),
                readInt(c, "pin"),
                readInt(c, "virtualMemory"),
                readString(c, "name"),
                readInt(c, "type"),
                readInt(c, "tempValue"),
                readDouble(c, "x"),
                readDouble(c, "y"),
                readInt(c, "size"),
                readInt(c, "colorSet"),
                readInt(c, "panelID"),
                readString(c, "command"),
                readInt(c, "returnInfo"),
                readInt(c, "pinMode"),
                readInt(c, "serverID"),
                readInt(c, "activationOnStart"),
                readLong(c, "time1"),
                readLong(c, "time2"),
                readString(c, "description"),
                readInt(c, "viewOrder"));
        return io;
    }

    //---------- timerAdvanced (ClassComponentTimerAdvanced) ----------
    public long insertTimerAdvanced(ClassComponentTimerAdvanced io) { return insertRow("timerAdvanced", timerAdvancedValues(io)); }
    /**
     * Rewrites row io.ID, including the command list.
     */
    public void updateComponent(ClassComponentTimerAdvanced io) { updateRow("timerAdvanced", io.ID, timerAdvancedValues(io)); }
    public void deleteTimerAdvanced(int ID) { deleteRow("timerAdvanced", ID); }
    public void updateTimerAdvancedPosition(int ID, float x, float y) { updatePosition("timerAdvanced", ID, x, y); }
    public void updateTimerAdvanced_viewOrder(int ID, int order) { updateColumn("timerAdvanced", ID, "viewOrder", order); }
    /**
     * This table has no serverID column, so -1 goes into inputPinServerID; the output, dialog,
     * disable and pause server IDs keep their values.
     */
    public void clearTimerAdvancedServerID(int ID) { updateColumn("timerAdvanced", ID, "inputPinServerID", -1); }
    /**
     * The panel's advanced timers in viewOrder.
     */
    public ArrayList<ClassComponentTimerAdvanced> getAllTimerAdvanced(int panelID) { return readWidgets("timerAdvanced", panelID, this::cursorToTimerAdvanced); }

    private ContentValues timerAdvancedValues(ClassComponentTimerAdvanced io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("textColor", io.textColor);
        values.put("align", io.align);
        values.put("textFormat", io.textFormat);
        values.put("textFont", io.textFont);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("inputPin", io.inputPin);
        values.put("inputPinMode", io.inputPinMode);
        values.put("inputPinServerID", io.inputPinServerID);
        values.put("inputPinOnState", io.inputPinOnState);
        values.put("inputPinValue1", io.inputPinValue1);
        values.put("inputPinValue2", io.inputPinValue2);
        values.put("outputPin", io.outputPin);
        values.put("outputPinMode", io.outputPinMode);
        values.put("outputPinServerID", io.outputPinServerID);
        values.put("type", io.type);
        // time1 and time2 are doubles here, stored in real columns.
        values.put("time1", io.time1);
        values.put("time2", io.time2);
        values.put("allowUserTimer1", io.allowUserTimer1);
        values.put("allowUserTimer2", io.allowUserTimer2);
        values.put("userDialogShowState", io.userDialogShowState);
        values.put("userDialogPin", io.userDialogPin);
        values.put("userDialogPinMode", io.userDialogPinMode);
        values.put("userDialogServerID", io.userDialogServerID);
        values.put("allowUserTimer1Text", io.allowUserTimer1Text);
        values.put("allowUserTimer2Text", io.allowUserTimer2Text);
        values.put("disablePin", io.disablePin);
        values.put("disablePinMode", io.disablePinMode);
        values.put("disableServerID", io.disableServerID);
        values.put("pausePin", io.pausePin);
        values.put("pausePinMode", io.pausePinMode);
        values.put("pauseServerID", io.pauseServerID);
        values.put("description", io.description);
        values.put("commandsList", commandsListToJson(io.commandsList));
        return values;
    }

    private ClassComponentTimerAdvanced cursorToTimerAdvanced(Cursor c) {
        // Field-by-field read with the record's values as fallbacks.
        ClassComponentTimerAdvanced io = new ClassComponentTimerAdvanced();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.textColor = readInt(c, "textColor", io.textColor);
        io.align = readInt(c, "align", io.align);
        io.textFormat = readInt(c, "textFormat", io.textFormat);
        io.textFont = readInt(c, "textFont", io.textFont);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.inputPin = readInt(c, "inputPin", io.inputPin);
        io.inputPinMode = readInt(c, "inputPinMode", io.inputPinMode);
        io.inputPinServerID = readInt(c, "inputPinServerID", io.inputPinServerID);
        io.inputPinOnState = readInt(c, "inputPinOnState", io.inputPinOnState);
        io.inputPinValue1 = readDouble(c, "inputPinValue1", io.inputPinValue1);
        io.inputPinValue2 = readDouble(c, "inputPinValue2", io.inputPinValue2);
        io.outputPin = readInt(c, "outputPin", io.outputPin);
        io.outputPinMode = readInt(c, "outputPinMode", io.outputPinMode);
        io.outputPinServerID = readInt(c, "outputPinServerID", io.outputPinServerID);
        io.type = readInt(c, "type", io.type);
        // Read as double, unlike the long times of the timer table.
        io.time1 = readDouble(c, "time1", io.time1);
        io.time2 = readDouble(c, "time2", io.time2);
        io.allowUserTimer1 = readInt(c, "allowUserTimer1", io.allowUserTimer1);
        io.allowUserTimer2 = readInt(c, "allowUserTimer2", io.allowUserTimer2);
        io.userDialogShowState = readInt(c, "userDialogShowState", io.userDialogShowState);
        io.userDialogPin = readInt(c, "userDialogPin", io.userDialogPin);
        io.userDialogPinMode = readInt(c, "userDialogPinMode", io.userDialogPinMode);
        io.userDialogServerID = readInt(c, "userDialogServerID", io.userDialogServerID);
        io.allowUserTimer1Text = readString(c, "allowUserTimer1Text", io.allowUserTimer1Text);
        io.allowUserTimer2Text = readString(c, "allowUserTimer2Text", io.allowUserTimer2Text);
        io.disablePin = readInt(c, "disablePin", io.disablePin);
        io.disablePinMode = readInt(c, "disablePinMode", io.disablePinMode);
        io.disableServerID = readInt(c, "disableServerID", io.disableServerID);
        io.pausePin = readInt(c, "pausePin", io.pausePin);
        io.pausePinMode = readInt(c, "pausePinMode", io.pausePinMode);
        io.pauseServerID = readInt(c, "pauseServerID", io.pauseServerID);
        io.description = readString(c, "description", io.description);
        io.commandsList = jsonToCommandsList(readString(c, "commandsList"));
        return io;
    }

    //---------- timerCounterAdvanced (ClassComponentTimerCounterAdvanced) ----------
    public long insertTimerCounterAdvanced(ClassComponentTimerCounterAdvanced io) { return insertRow("timerCounterAdvanced", timerCounterAdvancedValues(io)); }
    /**
     * Rewrites row io.ID, including the command list.
     */
    public void updateComponent(ClassComponentTimerCounterAdvanced io) { updateRow("timerCounterAdvanced", io.ID, timerCounterAdvancedValues(io)); }
    public void deleteTimerCounterAdvanced(int ID) { deleteRow("timerCounterAdvanced", ID); }
    public void updateTimerCounterAdvancedPosition(int ID, float x, float y) { updatePosition("timerCounterAdvanced", ID, x, y); }
    public void updateTimerCounterAdvanced_viewOrder(int ID, int order) { updateColumn("timerCounterAdvanced", ID, "viewOrder", order); }
    /**
     * As in timerAdvanced, -1 goes into inputPinServerID; resetPinServerID, userDialogServerID and
     * hideServerID keep their values.
     */
    public void clearTimerCounterAdvancedServerID(int ID) { updateColumn("timerCounterAdvanced", ID, "inputPinServerID", -1); }
    /**
     * The panel's advanced time counters in viewOrder.
     */
    public ArrayList<ClassComponentTimerCounterAdvanced> getAllTimerCounterAdvanced(int panelID) { return readWidgets("timerCounterAdvanced", panelID, this::cursorToTimerCounterAdvanced); }

    private ContentValues timerCounterAdvancedValues(ClassComponentTimerCounterAdvanced io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("textColor", io.textColor);
        values.put("align", io.align);
        values.put("textFormat", io.textFormat);
        values.put("textFont", io.textFont);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("inputPin", io.inputPin);
        values.put("inputPinMode", io.inputPinMode);
        values.put("inputPinServerID", io.inputPinServerID);
        values.put("inputPinOnState", io.inputPinOnState);
        values.put("inputPinValue1", io.inputPinValue1);
        values.put("inputPinValue2", io.inputPinValue2);
        values.put("resetPin", io.resetPin);
        values.put("resetPinMode", io.resetPinMode);
        values.put("resetPinServerID", io.resetPinServerID);
        values.put("frameType", io.frameType);
        values.put("frameColor", io.frameColor);
        values.put("allowUserTimer1", io.allowUserTimer1);
        values.put("userDialogShowState", io.userDialogShowState);
        values.put("userDialogPin", io.userDialogPin);
        values.put("userDialogPinMode", io.userDialogPinMode);
        values.put("userDialogServerID", io.userDialogServerID);
        values.put("allowUserTimer1Text", io.allowUserTimer1Text);
        values.put("hidePin", io.hidePin);
        values.put("hidePinMode", io.hidePinMode);
        values.put("hideServerID", io.hideServerID);
        values.put("description", io.description);
        values.put("commandsList", commandsListToJson(io.commandsList));
        return values;
    }

    private ClassComponentTimerCounterAdvanced cursorToTimerCounterAdvanced(Cursor c) {
        // Field-by-field read with the record's values as fallbacks.
        ClassComponentTimerCounterAdvanced io = new ClassComponentTimerCounterAdvanced();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.textColor = readInt(c, "textColor", io.textColor);
        io.align = readInt(c, "align", io.align);
        io.textFormat = readInt(c, "textFormat", io.textFormat);
        io.textFont = readInt(c, "textFont", io.textFont);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.inputPin = readInt(c, "inputPin", io.inputPin);
        io.inputPinMode = readInt(c, "inputPinMode", io.inputPinMode);
        io.inputPinServerID = readInt(c, "inputPinServerID", io.inputPinServerID);
        io.inputPinOnState = readInt(c, "inputPinOnState", io.inputPinOnState);
        io.inputPinValue1 = readDouble(c, "inputPinValue1", io.inputPinValue1);
        io.inputPinValue2 = readDouble(c, "inputPinValue2", io.inputPinValue2);
        io.resetPin = readInt(c, "resetPin", io.resetPin);
        io.resetPinMode = readInt(c, "resetPinMode", io.resetPinMode);
        io.resetPinServerID = readInt(c, "resetPinServerID", io.resetPinServerID);
        io.frameType = readInt(c, "frameType", io.frameType);
        io.frameColor = readInt(c, "frameColor", io.frameColor);
        io.allowUserTimer1 = readInt(c, "allowUserTimer1", io.allowUserTimer1);
        io.userDialogShowState = readInt(c, "userDialogShowState", io.userDialogShowState);
        io.userDialogPin = readInt(c, "userDialogPin", io.userDialogPin);
        io.userDialogPinMode = readInt(c, "userDialogPinMode", io.userDialogPinMode);
        io.userDialogServerID = readInt(c, "userDialogServerID", io.userDialogServerID);
        io.allowUserTimer1Text = readString(c, "allowUserTimer1Text", io.allowUserTimer1Text);
        io.hidePin = readInt(c, "hidePin", io.hidePin);
        io.hidePinMode = readInt(c, "hidePinMode", io.hidePinMode);
        io.hideServerID = readInt(c, "hideServerID", io.hideServerID);
        io.description = readString(c, "description", io.description);
        io.commandsList = jsonToCommandsList(readString(c, "commandsList"));
        return io;
    }

    //---------- valueDisplay (ClassComponentValueDisplay) ----------
    public long insertValueDisplay(ClassComponentValueDisplay io) { return insertRow("valueDisplay", valueDisplayValues(io)); }
    /**
     * Rewrites row io.ID, including the command list.
     */
    public void updateComponent(ClassComponentValueDisplay io) { updateRow("valueDisplay", io.ID, valueDisplayValues(io)); }
    public void deleteValueDisplay(int ID) { deleteRow("valueDisplay", ID); }
    public void updateValueDisplay_position(int ID, float x, float y) { updatePosition("valueDisplay", ID, x, y); }
    /**
     * The method name keeps the spelling Diasplay; it writes viewOrder like the other widgets.
     */
    public void updateValueDiasplay_viewOrder(int ID, int order) { updateColumn("valueDisplay", ID, "viewOrder", order); }
    /**
     * Clears serverID only; hideServerID keeps its value.
     */
    public void clearValueDisplayServerID(int ID) { updateColumn("valueDisplay", ID, "serverID", -1); }
    /**
     * The panel's value displays in viewOrder.
     */
    public ArrayList<ClassComponentValueDisplay> getAllValueDisplays(int panelID) { return readWidgets("valueDisplay", panelID, this::cursorToValueDisplay); }

    private ContentValues valueDisplayValues(ClassComponentValueDisplay io) {
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("viewOrder", io.viewOrder);
        values.put("widgetType", io.widgetType);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("serverID", io.serverID);
        values.put("pinMode", io.pinMode);
        values.put("pin", io.pin);
        values.put("serverType", io.serverType);
        values.put("refreshTime", io.refreshTime);
        values.put("textColor", io.textColor);
        values.put("align", io.align);
        values.put("textX", io.textX);
        values.put("textY", io.textY);
        values.put("textHeight", io.textHeight);
        values.put("fontID", io.fontID);
        values.put("textType", io.textType);
        values.put("backgroundColor", io.backgroundColor);
        values.put("borderColor", io.borderColor);
        values.put("borderSize", io.borderSize);
        values.put("borderCorner", io.borderCorner);
        values.put("type", io.type);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        values.put("showMinMax", io.showMinMax);
        values.put("hideServerID", io.hideServerID);
        values.put("hidePinMode", io.hidePinMode);
        values.put("hidePin", io.hidePin);
        values.put("hideValue", io.hideValue);
        values.put("clickAction", io.clickAction);
        values.put("clickDelay", io.clickDelay);
        values.put("userValueDialogIntro", io.userValueDialogIntro);
        values.put("userValueLimitUp", io.userValueLimitUp);
        values.put("userValueLimitDown", io.userValueLimitDown);
        values.put("userValueStep", io.userValueStep);
        values.put("userValueDecimals", io.userValueDecimals);
        values.put("lockMove", io.lockMove);
        values.put("multiplier", io.multiplier);
        values.put("useValueCustomFormat", io.useValueCustomFormat);
        values.put("valueCustomFormat", io.valueCustomFormat);
        values.put("passwordLevel", io.passwordLevel);
        values.put("dateFormat", io.dateFormat);
        values.put("hourCorrection", io.hourCorrection);
        values.put("dateCustomFormat", io.dateCustomFormat);
        values.put("textLength", io.textLength);
        values.put("userTextType", io.userTextType);
        // Commands as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        return values;
    }

    private ClassComponentValueDisplay cursorToValueDisplay(Cursor c) {
        // Field-by-field read with the record's values as fallbacks.
        ClassComponentValueDisplay io = new ClassComponentValueDisplay();
        io.ID = readInt(c, "ID", io.ID);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.widgetType = readInt(c, "widgetType", io.widgetType);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readDouble(c, "sizeX", io.sizeX);
        io.sizeY = readDouble(c, "sizeY", io.sizeY);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.pin = readInt(c, "pin", io.pin);
        io.serverType = readInt(c, "serverType", io.serverType);
        // refreshTime, like clickDelay below, is read as long.
        io.refreshTime = readLong(c, "refreshTime", io.refreshTime);
        io.textColor = readInt(c, "textColor", io.textColor);
        io.align = readInt(c, "align", io.align);
        io.textX = readDouble(c, "textX", io.textX);
        io.textY = readDouble(c, "textY", io.textY);
        io.textHeight = readDouble(c, "textHeight", io.textHeight);
        io.fontID = readInt(c, "fontID", io.fontID);
        io.textType = readInt(c, "textType", io.textType);
        io.backgroundColor = readInt(c, "backgroundColor", io.backgroundColor);
        io.borderColor = readInt(c, "borderColor", io.borderColor);
        io.borderSize = readDouble(c, "borderSize", io.borderSize);
        io.borderCorner = readDouble(c, "borderCorner", io.borderCorner);
        io.type = readInt(c, "type", io.type);
        io.startValue = readDouble(c, "startValue", io.startValue);
        io.endValue = readDouble(c, "endValue", io.endValue);
        io.symbol = readString(c, "symbol", io.symbol);
        io.decimal = readInt(c, "decimal", io.decimal);
        io.showMinMax = readInt(c, "showMinMax", io.showMinMax);
        io.hideServerID = readInt(c, "hideServerID", io.hideServerID);
        io.hidePinMode = readInt(c, "hidePinMode", io.hidePinMode);
        io.hidePin = readInt(c, "hidePin", io.hidePin);
        io.hideValue = readDouble(c, "hideValue", io.hideValue);
        io.clickAction = readInt(c, "clickAction", io.clickAction);
        io.clickDelay = readLong(c, "clickDelay", io.clickDelay);
        io.userValueDialogIntro = readString(c, "userValueDialogIntro", io.userValueDialogIntro);
        io.userValueLimitUp = readDouble(c, "userValueLimitUp", io.userValueLimitUp);
        io.userValueLimitDown = readDouble(c, "userValueLimitDown", io.userValueLimitDown);
        io.userValueStep = readDouble(c, "userValueStep", io.userValueStep);
        io.userValueDecimals = readInt(c, "userValueDecimals", io.userValueDecimals);
        io.lockMove = readInt(c, "lockMove", io.lockMove);
        io.multiplier = readDouble(c, "multiplier", io.multiplier);
        io.useValueCustomFormat = readInt(c, "useValueCustomFormat", io.useValueCustomFormat);
        io.valueCustomFormat = readString(c, "valueCustomFormat", io.valueCustomFormat);
        io.passwordLevel = readInt(c, "passwordLevel", io.passwordLevel);
        io.dateFormat = readInt(c, "dateFormat", io.dateFormat);
        io.hourCorrection = readInt(c, "hourCorrection", io.hourCorrection);
        io.dateCustomFormat = readString(c, "dateCustomFormat", io.dateCustomFormat);
        io.textLength = readInt(c, "textLength", io.textLength);
        io.userTextType = readInt(c, "userTextType", io.userTextType);
        io.commandsList = jsonToCommandsList(readString(c, "commandsList"));
        return io;
    }

    //---------- alarmView (ClassComponentAlarmView) ----------
    public long insertAlarmView(ClassComponentAlarmView io) { return insertRow("alarmView", alarmViewValues(io)); }
    /**
     * Rewrites row io.ID, including the command list.
     */
    public void updateComponent(ClassComponentAlarmView io) { updateRow("alarmView", io.ID, alarmViewValues(io)); }
    public void deleteAlarmView(int ID) { deleteRow("alarmView", ID); }
    public void updateAlarmViewPosition(int ID, float x, float y) { updatePosition("alarmView", ID, x, y); }
    public void updateAlarmView_viewOrder(int ID, int order) { updateColumn("alarmView", ID, "viewOrder", order); }
    /**
     * The panel's alarm views in viewOrder; this table has no clear-server method.
     */
    public ArrayList<ClassComponentAlarmView> getAllAlarmViews(int panelID) { return readWidgets("alarmView", panelID, this::cursorToAlarmView); }

    private ContentValues alarmViewValues(ClassComponentAlarmView io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("registerFormat", io.registerFormat);
        values.put("serverID", io.serverID);
        values.put("viewOrder", io.viewOrder);
        values.put("panelID", io.panelID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("colorTextNormal", io.colorTextNormal);
        values.put("colorBackgroundNormal", io.colorBackgroundNormal);
        values.put("colorTextActive", io.colorTextActive);
        values.put("colorBackgroundActive", io.colorBackgroundActive);
        values.put("colorTextDisabled", io.colorTextDisabled);
        values.put("colorBackgroundDisabled", io.colorBackgroundDisabled);
        values.put("colorBorder", io.colorBorder);
        values.put("fontID", io.fontID);
        values.put("roundCorners", io.roundCorners);
        values.put("fontStyle", io.fontStyle);
        values.put("align", io.align);
        values.put("blink", io.blink);
        values.put("border", io.border);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("disableServerID", io.disableServerID);
        values.put("disabledState_disabled", io.disabledState_disabled);
        values.put("disabledState_hidden", io.disabledState_hidden);
        values.put("type", io.type);
        values.put("valueStep", io.valueStep);
        values.put("alwaysHide", io.alwaysHide);
        values.put("isDigitalInput", io.isDigitalInput);
        values.put("alarmFunction", io.alarmFunction);
        values.put("alarmValue", io.alarmValue);
        // value1 is also written alone by updateAlarmValue and, with onOffStatus, smsOnOff and
        // emailOnOff, by updateAlarmUserSettings.
        values.put("value1", io.value1);
        values.put("value2", io.value2);
        values.put("compareState", io.compareState);
        values.put("decimal", io.decimal);
        values.put("symbol", io.symbol);
        values.put("onOffStatus", io.onOffStatus);
        values.put("alarmStatus", io.alarmStatus);
        values.put("name", io.name);
        values.put("message", io.message);
        values.put("allowUserChangeValue", io.allowUserChangeValue);
        values.put("allowUserChangeOnOff", io.allowUserChangeOnOff);
        values.put("onConnectDisable", io.onConnectDisable);
        values.put("soundID", io.soundID);
        values.put("soundDuration", io.soundDuration);
        values.put("soundDurationState", io.soundDurationState);
        values.put("soundDefaltID", io.soundDefaltID);
        values.put("priority", io.priority);
        values.put("refreshTime", io.refreshTime);
        values.put("textHeight", io.textHeight);
        values.put("longClickTime", io.longClickTime);
        values.put("displayStatus", io.displayStatus);
        values.put("displayText", io.displayText);
        values.put("smsFunction", io.smsFunction);
        values.put("smsOnOff", io.smsOnOff);
        values.put("smsDelay", io.smsDelay);
        values.put("emailFunction", io.emailFunction);
        values.put("emailOnOff", io.emailOnOff);
        values.put("emailDelay", io.emailDelay);
        values.put("valuePinMode", io.valuePinMode);
        values.put("valuePin", io.valuePin);
        values.put("valueServerID", io.valueServerID);
        values.put("valueRegisterFormat", io.valueRegisterFormat);
        values.put("refreshTime2", io.refreshTime2);
        // Commands as one JSON array.
        values.put("commandsList", commandsListToJson(io.commandsList));
        values.put("lastValue", io.lastValue);
        values.put("unitID", io.unitID);
        values.put("functionID", io.functionID);
        values.put("multiplier", io.multiplier);
        values.put("textX", io.textX);
        values.put("textY", io.textY);
        values.put("valueType", io.valueType);
        values.put("textAlarmValue", io.textAlarmValue);
        return values;
    }

    private ClassComponentAlarmView cursorToAlarmView(Cursor c) {
        // Field-by-field read with the record's values as fallbacks.
        ClassComponentAlarmView io = new ClassComponentAlarmView();
        io.ID = readInt(c, "ID", io.ID);
        io.pin = readInt(c, "pin", io.pin);
        io.pinMode = readInt(c, "pinMode", io.pinMode);
        io.registerFormat = readInt(c, "registerFormat", io.registerFormat);
        io.serverID = readInt(c, "serverID", io.serverID);
        io.viewOrder = readInt(c, "viewOrder", io.viewOrder);
        io.panelID = readInt(c, "panelID", io.panelID);
        io.x = readDouble(c, "x", io.x);
        io.y = readDouble(c, "y", io.y);
        io.sizeX = readInt(c, "sizeX", io.sizeX);
        io.sizeY = readInt(c, "sizeY", io.sizeY);
        io.colorTextNormal = readInt(c, "colorTextNormal", io.colorTextNormal);
        io.colorBackgroundNormal = readInt(c, "colorBackgroundNormal", io.colorBackgroundNormal);
        io.colorTextActive = readInt(c, "colorTextActive", io.colorTextActive);
        io.colorBackgroundActive = readInt(c, "colorBackgroundActive", io.colorBackgroundActive);
        io.colorTextDisabled = readInt(c, "colorTextDisabled", io.colorTextDisabled);
        io.colorBackgroundDisabled = readInt(c, "colorBackgroundDisabled", io.colorBackgroundDisabled);
        io.colorBorder = readInt(c, "colorBorder", io.colorBorder);
        io.fontID = readInt(c, "fontID", io.fontID);
        io.roundCorners = readInt(c, "roundCorners", io.roundCorners);
        io.fontStyle = readInt(c, "fontStyle", io.fontStyle);
        io.align = readInt(c, "align", io.align);
        io.blink = readInt(c, "blink", io.blink);
        io.border = readInt(c, "border", io.border);
        io.disabledPinMode = readInt(c, "disabledPinMode", io.disabledPinMode);
        io.disabledPin = readInt(c, "disabledPin", io.disabledPin);
        io.disableServerID = readInt(c, "disableServerID", io.disableServerID);
        io.disabledState_disabled = readDouble(c, "disabledState_disabled", io.disabledState_disabled);
        io.disabledState_hidden = readDouble(c, "disabledState_hidden", io.disabledState_hidden);
        io.type = readInt(c, "type", io.type);
        io.valueStep = readDouble(c, "valueStep", io.valueStep);
        io.alwaysHide = readInt(c, "alwaysHide", io.alwaysHide);
        io.isDigitalInput = readInt(c, "isDigitalInput", io.isDigitalInput);
        io.alarmFunction = readInt(c, "alarmFunction", io.alarmFunction);
        io.alarmValue = readDouble(c, "alarmValue", io.alarmValue);
        io.value1 = readDouble(c, "value1", io.value1);
        io.value2 = readDouble(c, "value2", io.value2);
        io.compareState = readInt(c, "compareState", io.compareState);
        io.decimal = readInt(c, "decimal", io.decimal);
        io.symbol = readString(c, "symbol", io.symbol);
        io.onOffStatus = readInt(c, "onOffStatus", io.onOffStatus);
        io.alarmStatus = readInt(c, "alarmStatus", io.alarmStatus);
        io.name = readString(c, "name", io.name);
        io.message = readString(c, "message", io.message);
        io.allowUserChangeValue = readInt(c, "allowUserChangeValue", io.allowUserChangeValue);
        io.allowUserChangeOnOff = readInt(c, "allowUserChangeOnOff", io.allowUserChangeOnOff);
        io.onConnectDisable = readInt(c, "onConnectDisable", io.onConnectDisable);
        io.soundID = readInt(c, "soundID", io.soundID);
        // soundDuration, refreshTime, longClickTime, smsDelay, emailDelay and refreshTime2 are
        // read as long.
        io.soundDuration = readLong(c, "soundDuration", io.soundDuration);
        io.soundDurationState = readInt(c, "soundDurationState", io.soundDurationState);
        io.soundDefaltID = readInt(c, "soundDefaltID", io.soundDefaltID);
        io.priority = readInt(c, "priority", io.priority);
        io.refreshTime = readLong(c, "refreshTime", io.refreshTime);
        io.textHeight = readDouble(c, "textHeight", io.textHeight);
        io.longClickTime = readLong(c, "longClickTime", io.longClickTime);
        io.displayStatus = readInt(c, "displayStatus", io.displayStatus);
        io.displayText = readString(c, "displayText", io.displayText);
        io.smsFunction = readInt(c, "smsFunction", io.smsFunction);
        io.smsOnOff = readInt(c, "smsOnOff", io.smsOnOff);
        io.smsDelay = readLong(c, "smsDelay", io.smsDelay);
        io.emailFunction = readInt(c, "emailFunction", io.emailFunction);
        io.emailOnOff = readInt(c, "emailOnOff", io.emailOnOff);
        io.emailDelay = readLong(c, "emailDelay", io.emailDelay);
        io.valuePinMode = readInt(c, "valuePinMode", io.valuePinMode);
        io.valuePin = readInt(c, "valuePin", io.valuePin);
        io.valueServerID = readInt(c, "valueServerID", io.valueServerID);
        io.valueRegisterFormat = readInt(c, "valueRegisterFormat", io.valueRegisterFormat);
        io.refreshTime2 = readLong(c, "refreshTime2", io.refreshTime2);
        io.commandsList = jsonToCommandsList(readString(c, "commandsList"));
        io.lastValue = readDouble(c, "lastValue", io.lastValue);
        io.unitID = readInt(c, "unitID", io.unitID);
        io.functionID = readInt(c, "functionID", io.functionID);
        io.multiplier = readDouble(c, "multiplier", io.multiplier);
        io.textX = readDouble(c, "textX", io.textX);
        io.textY = readDouble(c, "textY", io.textY);
        io.valueType = readInt(c, "valueType", io.valueType);
        io.textAlarmValue = readString(c, "textAlarmValue", io.textAlarmValue);
        return io;
    }

    //=========================== widget columns set from the views ===========================

    // chart: heightStatus, chartType, average and timeWidth are columns without a record field
    public int getChartHeightStatus(int ID) { return getIntColumn("chart", ID, "heightStatus", 0); }
    /**
     * Each getter queries one column of one row, so a missing row, a missing column or NULL all
     * give 0.
     */
    public int getChartType(int ID) { return getIntColumn("chart", ID, "chartType", 0); }
    public int getChartAverage(int ID) { return getIntColumn("chart", ID, "average", 0); }
    /**
     * timeWidth is read as long through getLongColumn.
     */
    public long getChartTimeWidth(int ID) { return getLongColumn("chart", ID, "timeWidth", 0); }
    /**
     * Single-column writes; the columns chartValues writes are left as they are.
     */
    public void updateChartHeightStatus(int ID, int heightStatus) { updateColumn("chart", ID, "heightStatus", heightStatus); }
    public void updateChartType(int ID, int chartType) { updateColumn("chart", ID, "chartType", chartType); }
    public void updateChartAverage(int ID, int average) { updateColumn("chart", ID, "average", average); }
    public void updateChartTimeWidth(int ID, long timeWidth) { updateColumn("chart", ID, "timeWidth", timeWidth); }
    /**
     * filename and recStatus are also written by chartValues, so a later full update stores the
     * record's own values over them.
     */
    public void updateChartFilename(int ID, String filename) { updateColumn("chart", ID, "filename", filename); }
    public void updateChartRecStatus(int ID, int recStatus) { updateColumn("chart", ID, "recStatus", recStatus); }
    public void updateChartStorePerMillis(int ID, long storePerMillis) { updateColumn("chart", ID, "storePerMillis", storePerMillis); }

    /**
     * The limits a user may change in user mode: alarm high/low and sms high (valueHigher) and
     * low (valueLower).
     */
    private void updateUserLimits(String table, int ID, double alarmHighValue, double alarmLowValue, double valueHigher, double valueLower) {
        // Writes exactly these four columns: the caller's alarm high and low go to alarmHighValue
        // and alarmLowValue, and its SMS high and low go to valueHigher and valueLower.
        ContentValues values = new ContentValues();
        values.put("alarmHighValue", alarmHighValue);
        values.put("alarmLowValue", alarmLowValue);
        values.put("valueHigher", valueHigher);
        values.put("valueLower", valueLower);
        updateRow(table, ID, values);
    }

    /**
     * The four tables handed to updateUserLimits all have these four columns, as their CREATE
     * statements show.
     */
    public void update_AI_300_user_settings(int ID, double alarmHigh, double alarmLow, double smsHigh, double smsLow) { updateUserLimits("analogInput", ID, alarmHigh, alarmLow, smsHigh, smsLow); }
    public void update_counter_user_settings(int ID, double alarmHigh, double alarmLow, double smsHigh, double smsLow) { updateUserLimits("counter", ID, alarmHigh, alarmLow, smsHigh, smsLow); }
    public void update_indicator_user_settings(int ID, double alarmHigh, double alarmLow, double smsHigh, double smsLow) { updateUserLimits("indicator", ID, alarmHigh, alarmLow, smsHigh, smsLow); }
    public void update_pointer_user_settings(int ID, double alarmHigh, double alarmLow, double smsHigh, double smsLow) { updateUserLimits("pointer", ID, alarmHigh, alarmLow, smsHigh, smsLow); }

    /**
     * Writes the five user-changeable columns of one alarm view in a single update.
     */
    public void updateAlarmUserSettings(int ID, String name, double value1, int onOffStatus, int smsOnOff, int emailOnOff) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value1", value1);
        values.put("onOffStatus", onOffStatus);
        values.put("smsOnOff", smsOnOff);
        values.put("emailOnOff", emailOnOff);
        updateRow("alarmView", ID, values);
    }

    /**
     * value1 alone, without the other user settings.
     */
    public void updateAlarmValue(int ID, double value1) { updateColumn("alarmView", ID, "value1", value1); }
    public void updateProgTimerMode(int ID, int mode) { updateColumn("progTimer", ID, "mode", mode); }
    /**
     * Serializes with programListToJson, the format progTimerValues uses, so the reader parses
     * both the same way.
     */
    public void updateProgTimerProgram(int ID, ArrayList<ClassProgTimerProgramItem> programList) { updateColumn("progTimer", ID, "programList", programListToJson(programList)); }
    public void updateSecutityButtonPassword(int ID, String password) { updateColumn("securityButton", ID, "password", password); }
    public void updateUserText(int ID, String textValue) { updateColumn("text", ID, "textValue", textValue); }
    /**
     * A single column of one timer row; an ID with no row changes nothing.
     */
    public void updateTime1(int ID, long time1) { updateColumn("timer", ID, "time1", time1); }
    public void updateTime2(int ID, long time2) { updateColumn("timer", ID, "time2", time2); }
    public void updateActivationOnStart(int ID, int activationOnStart) { updateColumn("timer", ID, "activationOnStart", activationOnStart); }
    /**
     * The timerAdvanced times are doubles, so the double overload of updateColumn is used.
     */
    public void updateTime1_advanced(int ID, double time1) { updateColumn("timerAdvanced", ID, "time1", time1); }
    public void updateTime2_advanced(int ID, double time2) { updateColumn("timerAdvanced", ID, "time2", time2); }

    /**
     * The image widget's bitmap, read on its own because the view loads it lazily; null if none.
     */
    public Bitmap loadImage(int ID) {
        // null both for a missing row and for a NULL image, since readBitmap yields null and
        // readRow returns that first element.
        return readRow("SELECT image FROM image WHERE ID = ?", args(ID), c -> readBitmap(c, "image"));
    }

    //=========================== panels ===========================

    private ContentValues panelValues(ClassPanel panel) {
        // ID is not part of the values; insertPanel leaves it to SQLite, and updatePanel passes it
        // separately.
        ContentValues values = new ContentValues();
        values.put("name", panel.name);
        values.put("backgroundID", panel.backgroundID);
        values.put("refreshState", panel.refreshState);
        values.put("backgroudType", panel.backgroudType);
        // The background image as an encoded blob.
        values.put("image", bitmapToBlob(panel.image));
        values.put("repeatState", panel.repeatState);
        values.put("backgroundColor", panel.backgroundColor);
        // panelOrder is also written alone by updatePanelOrder.
        values.put("panelOrder", panel.panelOrder);
        return values;
    }

    private ClassPanel cursorToPanel(Cursor c) {
        // panelOrder is set after construction because the constructor does not take it.
        ClassPanel panel = new ClassPanel(readInt(c, "ID"), readString(c, "name"), readInt(c, "backgroundID"), readInt(c, "refreshState"),
                readInt(c, "backgroudType"), readBitmap(c, "image"), readInt(c, "repeatState"), readInt(c, "backgroundColor"));
        panel.panelOrder = readInt(c, "panelOrder");
        return panel;
    }

    public ArrayList<ClassPanel> getAllPanels() {
        // Sorted by panelOrder, then ID, so panels with equal order, such as all 0, come out in ID
        // order.
        return readRows("SELECT * FROM panels ORDER BY panelOrder, ID", null, this::cursorToPanel);
    }

    /**
     * Returns the new panel ID or -1.
     */
    public long insertPanel(ClassPanel panel) { return insertRow("panels", panelValues(panel)); }
    public void updatePanel(ClassPanel panel) { updateRow("panels", panel.ID, panelValues(panel)); }
    /**
     * Only panelOrder changes.
     */
    public void updatePanelOrder(int ID, int order) { updateColumn("panels", ID, "panelOrder", order); }

    /**
     * Deletes the panel and every widget on it.
     */
    public void deletePanel(int ID) {
        // The widget rows go first and the panel row last, in one transaction. If any delete
        // throws, endTransaction runs without setTransactionSuccessful and every delete is rolled
        // back.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Uses WIDGET_TABLES, so only the tables listed there are cleared.
                for (String table : WIDGET_TABLES) db.delete(table, "panelID = ?", args(ID));
                db.delete("panels", "ID = ?", args(ID));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
        } catch (Exception e) {
        }
    }

    //=========================== servers ===========================

    private ContentValues serverValues(ClassServer server) {
        // ID and the three command-character columns are not part of these values, so a full
        // update never changes them.
        ContentValues values = new ContentValues();
        values.put("type", server.type);
        values.put("ip", server.ip);
        values.put("port", server.port);
        values.put("password", server.password);
        values.put("name", server.name);
        values.put("boardID", server.boardID);
        values.put("refreshTime", server.refreshTime);
        values.put("status", server.status);
        values.put("channel", server.channel);
        values.put("writeKey", server.writeKey);
        values.put("bluetoothRefreshSec", server.bluetoothRefreshSec);
        values.put("extraStatus", server.extraStatus);
        values.put("alternativeIP", server.alternativeIP);
        values.put("alternativePort", server.alternativePort);
        values.put("boardID2", server.boardID2);
        values.put("serverAtemptsPin", server.serverAtemptsPin);
        values.put("serverConnectionPin", server.serverConnectionPin);
        values.put("serverConnectionValueConnect", server.serverConnectionValueConnect);
        values.put("serverConnectionValueDisconnect", server.serverConnectionValueDisconnect);
        values.put("connectionType", server.connectionType);
        values.put("allowUserSelect", server.allowUserSelect);
        values.put("connectionMode", server.connectionMode);
        values.put("closeDevice", server.closeDevice);
        values.put("confirmation", server.confirmation);
        values.put("protocol", server.protocol);
        // boardV5_ID picks a version 5 board map: negative for a built-in map, positive for a user
        // board, 0 for none.
        values.put("boardV5_ID", server.boardV5_ID);
        return values;
    }

    private ClassServer cursorToServer(Cursor c) {
        // Missing columns take the values createFirstSettings seeds: refresh 1.0, alternative port
        // 80, both pins -1, connect and disconnect values 1 and 2, and boardV5_ID -1.
        return new ClassServer(readInt(c, "ID"), readInt(c, "type"), readString(c, "ip"), readInt(c, "port"),
                readString(c, "password"), readString(c, "name"), readInt(c, "boardID"), readInt(c, "refreshTime"),
                readInt(c, "status"), readString(c, "channel"), readString(c, "writeKey"), readDouble(c, "bluetoothRefreshSec", 1),
                readInt(c, "extraStatus"), readString(c, "alternativeIP"), readInt(c, "alternativePort", 80),
                readInt(c, "boardID2"), readInt(c, "serverAtemptsPin", -1), readInt(c, "serverConnectionPin", -1),
                readDouble(c, "serverConnectionValueConnect", 1), readDouble(c, "serverConnectionValueDisconnect", 2),
                readInt(c, "connectionType"), readInt(c, "allowUserSelect"), readInt(c, "connectionMode"),
                readInt(c, "closeDevice"), readInt(c, "confirmation"), readInt(c, "protocol"), readInt(c, "boardV5_ID", -1));
    }

    /**
     * listPolicy 5 lists the emulator only (projects of version 5 without version 4 widget
     * support); every other policy lists all servers.
     */
    public ArrayList<ClassServer> getAllServers(int listPolicy) {
        // Policy 5 filters on the emulator type in SQL; any other value lists every server in ID
        // order.
        if (listPolicy == 5) {
            return readRows("SELECT * FROM servers WHERE type = ? ORDER BY ID", args(ActivityServers.SERVER_TYPE_EMULATOR), this::cursorToServer);
        }
        return readRows("SELECT * FROM servers ORDER BY ID", null, this::cursorToServer);
    }

    /**
     * null when there is no server with this ID.
     */
    public ClassServer getOneServer(int ID) {
        // One server by ID, or null.
        return readRow("SELECT * FROM servers WHERE ID = ?", args(ID), this::cursorToServer);
    }

    /**
     * True if a server other than excludeID already uses this address (Bluetooth MAC or IP).
     */
    public boolean isServerExist2(String address, int excludeID) {
        // COUNT(*) always returns one row, so count is null only if the query failed. An excludeID
        // that matches no row, such as -1, checks the address against all servers.
        Integer count = readRow("SELECT COUNT(*) FROM servers WHERE ip = ? AND ID <> ?", args(address, excludeID), c -> c.getInt(0));
        return count != null && count > 0;
    }

    /**
     * Returns the new server ID or -1.
     */
    public long insertServer(ClassServer server) { return insertRow("servers", serverValues(server)); }
    public void updateServer(ClassServer server) { updateRow("servers", server.ID, serverValues(server)); }
    /**
     * Deletes the server row only; widgets that still hold its ID keep it until their clear
     * methods run.
     */
    public void deleteServer(int ID) { deleteRow("servers", ID); }

    /**
     * Only name and ip change; the address is stored in the ip column.
     */
    public void updateServerBluetoothUserSettings(int ID, String name, String address) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ip", address);
        updateRow("servers", ID, values);
    }

    /**
     * "" when there is no server with this ID.
     */
    public String getServerName(int ID) {
        // Reads the name column alone; a missing row gives "".
        String name = readRow("SELECT name FROM servers WHERE ID = ?", args(ID), c -> readString(c, "name"));
        return name == null ? "" : name;
    }

    /**
     * -1 when there is no server with this ID.
     */
    public int getServerType(int ID) {
        // -1 when the row or the type column is missing.
        return getIntColumn("servers", ID, "type", -1);
    }

    /**
     * Never null: a server without stored characters gets the application defaults.
     */
    public ClassCommandSpecialChars getServerCommandCharacters(int ID) {
        // The defaults are the ActivityMain command characters, each as a one-character string.
        String defaultStart = String.valueOf(ActivityMain.COMMAND_START_CHAR);
        String defaultEnd = String.valueOf(ActivityMain.COMMAND_END_CHAR);
        String defaultQuestion = String.valueOf(ActivityMain.COMMAND_QUESTION_CHAR);
        // Each column falls back to its default separately, so a server with only cmdStart set
        // still gets the default end and question characters.
        ClassCommandSpecialChars chars = readRow("SELECT cmdStart, cmdEnd, cmdQuestion FROM servers WHERE ID = ?", args(ID),
                c -> new ClassCommandSpecialChars(readString(c, "cmdStart", defaultStart), readString(c, "cmdEnd", defaultEnd),
                        readString(c, "cmdQuestion", defaultQuestion)));
        // A missing server row also gets all three defaults.
        if (chars == null) chars = new ClassCommandSpecialChars(defaultStart, defaultEnd, defaultQuestion);
        return chars;
    }

    /**
     * Writes the three columns that serverValues leaves out.
     */
    public void updateServerCommandCharacters(int ID, String cmdStart, String cmdEnd, String cmdQuestion) {
        ContentValues values = new ContentValues();
        values.put("cmdStart", cmdStart);
        values.put("cmdEnd", cmdEnd);
        values.put("cmdQuestion", cmdQuestion);
        updateRow("servers", ID, values);
    }

    /**
     * The servers that report their connection state on a pin.
     */
    public ArrayList<ClassServerConnectionPinData> getAllServersConnectionPinData() {
        // Servers with a negative serverConnectionPin, as the emulator is seeded, are not listed;
        // missing values default to 1 and 2.
        return readRows("SELECT * FROM servers WHERE serverConnectionPin >= 0", null,
                c -> new ClassServerConnectionPinData(readInt(c, "ID"), readInt(c, "serverConnectionPin"),
                        readDouble(c, "serverConnectionValueConnect", 1), readDouble(c, "serverConnectionValueDisconnect", 2)));
    }

    //=========================== emulator memories ===========================

    private ContentValues memoryValues(ClassStartingPinInfo info) {
        // ID is not part of the values, because rows are matched by memoryIndex.
        ContentValues values = new ContentValues();
        values.put("memoryIndex", info.memoryIndex);
        values.put("value", info.value);
        values.put("date", info.date);
        values.put("text", info.text);
        values.put("type", info.type);
        values.put("retentive", info.retentive);
        values.put("nicName", info.nicName);
        values.put("allowUser", info.allowUser);
        values.put("limitUP", info.limitUP);
        values.put("limitDown", info.limitDown);
        values.put("digits", info.digits);
        values.put("step", info.step);
        values.put("maxChars", info.maxChars);
        values.put("userIntro", info.userIntro);
        return values;
    }

    private ClassStartingPinInfo cursorToMemory(Cursor c) {
        // Field-by-field read with the ClassStartingPinInfo defaults as fallbacks.
        ClassStartingPinInfo info = new ClassStartingPinInfo();
        info.ID_ = readInt(c, "ID", info.ID_);
        info.memoryIndex = readInt(c, "memoryIndex", info.memoryIndex);
        info.value = readDouble(c, "value", info.value);
        info.date = readLong(c, "date", info.date);
        info.text = readString(c, "text", info.text);
        info.type = readInt(c, "type", info.type);
        info.retentive = readInt(c, "retentive", info.retentive);
        info.nicName = readString(c, "nicName", info.nicName);
        info.allowUser = readInt(c, "allowUser", info.allowUser);
        info.limitUP = readDouble(c, "limitUP", info.limitUP);
        info.limitDown = readDouble(c, "limitDown", info.limitDown);
        info.digits = readInt(c, "digits", info.digits);
        info.step = readDouble(c, "step", info.step);
        info.maxChars = readInt(c, "maxChars", info.maxChars);
        info.userIntro = readString(c, "userIntro", info.userIntro);
        return info;
    }

    /**
     * One entry per emulator V memory, indexed by memoryIndex; memories without a row get the
     * defaults.
     */
    public ArrayList<ClassStartingPinInfo> getServerStartingValueSettings() {
        // The stored rows in memoryIndex order.
        ArrayList<ClassStartingPinInfo> stored = readRows("SELECT * FROM serverMemory ORDER BY memoryIndex", null, this::cursorToMemory);
        ArrayList<ClassStartingPinInfo> list = new ArrayList<>();
        // The list always has ActivityMain.numberOfAnalogMemoryValues entries, entry i a default
        // with memoryIndex i.
        for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++) {
            ClassStartingPinInfo info = new ClassStartingPinInfo();
            info.memoryIndex = i;
            list.add(info);
        }
        for (ClassStartingPinInfo info : stored) {
            // A stored row replaces its slot. A row whose index is outside the memory count, for
            // example 40 with 32 memories, is ignored; of two rows with the same index, the one
            // read later wins.
            if (info.memoryIndex >= 0 && info.memoryIndex < list.size()) list.set(info.memoryIndex, info);
        }
        return list;
    }

    /**
     * The starting values of the emulator V memories, indexed by memoryIndex.
     */
    public ArrayList<ClassValueUnit> getServerStartingValues() {
        ArrayList<ClassValueUnit> list = new ArrayList<>();
        // One ClassValueUnit per memory, in the same order and with the same length as the
        // settings list.
        for (ClassStartingPinInfo info : getServerStartingValueSettings()) {
            ClassValueUnit unit = new ClassValueUnit(info.value, info.date);
            // ID_ and the retentive flag are copied onto the unit; memories with no row carry the
            // ClassStartingPinInfo defaults.
            unit.ID = info.ID_;
            unit.isRetentive = info.retentive;
            list.add(unit);
        }
        return list;
    }

    public void updateServermemoryValueSettings(ClassStartingPinInfo info) {
        // Upsert keyed by memoryIndex: updates that memory's row, or adds one if there is none.
        upsertRow("serverMemory", memoryValues(info), "memoryIndex = ?", args(info.memoryIndex));
    }

    public void updateServermemoryValueSettingsList(ArrayList<ClassStartingPinInfo> list) {
        // All memories in one transaction, each updated or inserted by memoryIndex; a failure
        // rolls back the whole list.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (ClassStartingPinInfo info : list) {
                    ContentValues values = memoryValues(info);
                    if (db.update("serverMemory", values, "memoryIndex = ?", args(info.memoryIndex)) == 0) db.insert("serverMemory", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * index is the memory index (V0, V1 ...), not a row ID.
     */
    public void updateServerRetentiveValue(int index, double value, long date) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("date", date);
        // Updates value and date only where a row with this index exists; for a memory with no row
        // nothing is stored.
        updateRows("serverMemory", values, "memoryIndex = ?", args(index));
    }

    //=========================== pin recording settings ===========================

    /**
     * Never null: a pin without a row gets the defaults (not recorded). Also sets delayMills and
     * the file name of the pin's recorded values.
     */
    public ClassVirtuinoServerPinSettings getOnePinSettings(int pinType, int pin, int serverID, int boardID, int boardID2) {
        // The pin is looked up by type, pin and server together.
        ClassVirtuinoServerPinSettings settings = readRow("SELECT * FROM pinSettings WHERE pinType = ? AND pin = ? AND serverID = ?",
                args(pinType, pin, serverID),
                c -> new ClassVirtuinoServerPinSettings(readInt(c, "ID"), readInt(c, "pinType"), readInt(c, "pin"), readInt(c, "rec"),
                        readString(c, "info"), readInt(c, "decimals"), readInt(c, "serverID"), readDouble(c, "delay")));
        // Defaults for a pin with no row: ID -1, not recorded, empty info, 2 decimals and a delay
        // of 60.
        if (settings == null) settings = new ClassVirtuinoServerPinSettings(-1, pinType, pin, 0, "", 2, serverID, 60);
        // delay is in seconds: 60 gives 60000 ms, and 0.5 gives 500.
        settings.delayMills = (long) (settings.delay * 1000);
        // The file name is chartsFolder followed by ActivityMain.getStorageFilename, which also
        // takes boardID and boardID2.
        settings.dbFilename = ActivityMain.chartsFolder + ActivityMain.getStorageFilename(pinType, pin, serverID, boardID, boardID2);
        return settings;
    }

    public void updateOnePinSettings(ClassVirtuinoServerPinSettings settings) {
        ContentValues values = new ContentValues();
        values.put("pinType", settings.pinType);
        values.put("pin", settings.pin);
        values.put("rec", settings.rec);
        values.put("info", settings.info);
        values.put("decimals", settings.decimals);
        values.put("serverID", settings.serverID);
        values.put("delay", settings.delay);
        // Upsert keyed by the same triple as the lookup; the settings ID is not written.
        upsertRow("pinSettings", values, "pinType = ? AND pin = ? AND serverID = ?", args(settings.pinType, settings.pin, settings.serverID));
    }

    //=========================== phone sensors ===========================

    public ArrayList<ClassDeviceSensor> getAllDeviceSensors() {
        // All sensors, ordered by type.
        return readRows("SELECT * FROM deviceSensors ORDER BY type", null,
                c -> new ClassDeviceSensor(readInt(c, "type"), readInt(c, "enable"), readString(c, "name")));
    }

    public boolean isDeviceSensorEnable(int type) {
        Integer enable = readRow("SELECT enable FROM deviceSensors WHERE type = ?", args(type), c -> readInt(c, "enable"));
        // Only a stored 1 counts; no row, NULL (read as 0) or any other value gives false.
        return enable != null && enable == 1;
    }

    public void updateDeviceSensorState(ClassDeviceSensor sensor) {
        ContentValues values = new ContentValues();
        values.put("type", sensor.type);
        values.put("enable", sensor.enable);
        values.put("name", sensor.name);
        // Upsert keyed by type.
        upsertRow("deviceSensors", values, "type = ?", args(sensor.type));
    }

    //=========================== project settings (row ID 1) ===========================

    private int getSettingsInt(String column, int defaultValue) { return getIntColumn("settings", 1, column, defaultValue); }
    /**
     * Writes one column of settings row 1; if that row is missing, nothing is stored.
     */
    private void updateSettings(String column, int value) { updateColumn("settings", 1, column, value); }

    /**
     * -1 when missing, the same value createFirstSettings seeds.
     */
    public int getOrientation() { return getSettingsInt("orientation", -1); }
    public void updateOrientation(int orientation) { updateSettings("orientation", orientation); }
    public int gethideUnlock() { return getSettingsInt("hideUnlock", 0); }
    public void updatehideUnlock(int hideUnlock) { updateSettings("hideUnlock", hideUnlock); }
    public int getActivationCheckStatus() { return getSettingsInt("activationCheck", 0); }
    public void setActivationCheckStatus(int status) { updateSettings("activationCheck", status); }
    /**
     * True only when the stored value is exactly 1; a missing row or column reads as 0, which
     * gives false.
     */
    public boolean isEmpryViewer() { return getSettingsInt("emptyViewer", 0) == 1; }
    public void disableEmptyViewer() { updateSettings("emptyViewer", 0); }

    public Bitmap getSplashImage() {
        // null when the row is missing or no image is stored.
        return readRow("SELECT splashImage FROM settings WHERE ID = 1", null, c -> readBitmap(c, "splashImage"));
    }

    /**
     * A null bitmap clears the stored splash image.
     */
    public void updateSplashImage(Bitmap splashImage) { updateColumn("settings", 1, "splashImage", splashImage); }

    /**
     * Never null; projectName is never null.
     */
    public ClassAppSettings getAppSettings() {
        // Reads settings row 1; readString never returns null, so projectName is at least "".
        ClassAppSettings settings = readRow("SELECT * FROM settings WHERE ID = 1", null,
                c -> new ClassAppSettings(readInt(c, "createSortcut"), readString(c, "appName"), readString(c, "projectName"),
                        readBitmap(c, "appImage"), readString(c, "welcomeMessage")));
        // A missing row gives an object with empty values.
        if (settings == null) settings = new ClassAppSettings(0, "", "", null, "");
        return settings;
    }

    /**
     * An empty projectName leaves the stored one in place (the signature page saves the app
     * settings without it).
     */
    public void updateAppSettings(ClassAppSettings settings) {
        ContentValues values = new ContentValues();
        values.put("createSortcut", settings.createSortcut);
        values.put("appName", settings.appName);
        if (settings.projectName != null && settings.projectName.length() > 0) values.put("projectName", settings.projectName);
        // A null appImage clears the stored image.
        values.put("appImage", bitmapToBlob(settings.appImage));
        values.put("welcomeMessage", settings.welcomeMessage);
        updateRow("settings", 1, values);
    }

    public ClassCreatorSettings getCreatorSettings() {
        // Same row as getAppSettings, read into the creator fields.
        ClassCreatorSettings settings = readRow("SELECT * FROM settings WHERE ID = 1", null,
                c -> new ClassCreatorSettings(readInt(c, "projectCreatorState"), readString(c, "projectTitle"), readString(c, "creatorName"),
                        readString(c, "creatorInfo"), readString(c, "creatorEmail"), readString(c, "creatorURL"), readBitmap(c, "creatorImage")));
        // A missing row gives empty creator settings.
        if (settings == null) settings = new ClassCreatorSettings(0, "", "", "", "", "", null);
        return settings;
    }

    public void updateCreatorSettings(ClassCreatorSettings settings) {
        ContentValues values = new ContentValues();
        values.put("projectCreatorState", settings.projectCreatorState);
        values.put("projectTitle", settings.projectTitle);
        values.put("creatorName", settings.creatorName);
        values.put("creatorInfo", settings.creatorInfo);
        values.put("creatorEmail", settings.creatorEmail);
        values.put("creatorURL", settings.creatorURL);
        values.put("creatorImage", bitmapToBlob(settings.creatorImage));
        updateRow("settings", 1, values);
    }

    /**
     * ID is not included; updateProjectSettings targets row 1 through its where clause.
     */
    private ContentValues projectSettingsValues(ClassProjectSettings settings) {
        ContentValues values = new ContentValues();
        values.put("disableSMS", settings.disableSMS);
        values.put("disableAlarm", settings.disableAlarm);
        values.put("disableSettings", settings.disableSettings);
        values.put("disbleErrors", settings.disbleErrors);
        values.put("disableServerChanges", settings.disableServerChanges);
        values.put("disableServerDisconnect", settings.disableServerDisconnect);
        values.put("hideServers", settings.hideServers);
        values.put("hideEmulator", settings.hideEmulator);
        values.put("disableSave", settings.disableSave);
        values.put("disableNewLoad", settings.disableNewLoad);
        values.put("disableEmail", settings.disableEmail);
        values.put("projectVersion", settings.projectVersion);
        return values;
    }

    public ClassProjectSettings getProjectSettings() {
        // Each field falls back to the value a new ClassProjectSettings holds.
        ClassProjectSettings settings = readRow("SELECT * FROM projectSettings WHERE ID = 1", null, c -> {
            ClassProjectSettings s = new ClassProjectSettings();
            s.disableSMS = readInt(c, "disableSMS", s.disableSMS);
            s.disableAlarm = readInt(c, "disableAlarm", s.disableAlarm);
            s.disableSettings = readInt(c, "disableSettings", s.disableSettings);
            s.disbleErrors = readInt(c, "disbleErrors", s.disbleErrors);
            s.disableServerChanges = readInt(c, "disableServerChanges", s.disableServerChanges);
            s.disableServerDisconnect = readInt(c, "disableServerDisconnect", s.disableServerDisconnect);
            s.hideServers = readInt(c, "hideServers", s.hideServers);
            s.hideEmulator = readInt(c, "hideEmulator", s.hideEmulator);
            s.disableSave = readInt(c, "disableSave", s.disableSave);
            s.disableNewLoad = readInt(c, "disableNewLoad", s.disableNewLoad);
            s.disableEmail = readInt(c, "disableEmail", s.disableEmail);
            s.projectVersion = readString(c, "projectVersion", s.projectVersion);
            return s;
        });
        // A missing row gives a default object, never null.
        return settings == null ? new ClassProjectSettings() : settings;
    }

    public void updateProjectSettings(ClassProjectSettings settings) {
        // Upsert on ID 1: updates row 1, or inserts a row when it is missing.
        upsertRow("projectSettings", projectSettingsValues(settings), "ID = ?", args(1));
    }

    private ContentValues moreSettingsValues(ClassMoreSettings settings) {
        ContentValues values = new ContentValues();
        values.put("communicationAttempts", settings.communicationAttempts);
        values.put("bluetoothConnectionAttempts", settings.bluetoothConnectionAttempts);
        values.put("talkbackStatus", settings.talkbackStatus);
        values.put("dvMemorySize", settings.dvMemorySize);
        values.put("vMemorySize", settings.vMemorySize);
        values.put("supportVer4Widgets", settings.supportVer4Widgets);
        values.put("supportDV", settings.supportDV);
        values.put("useDefautFolders", settings.useDefautFolders);
        return values;
    }

    public ClassMoreSettings getMoreSettings() {
        // Same field-by-field pattern with ClassMoreSettings defaults.
        ClassMoreSettings settings = readRow("SELECT * FROM moreSettings WHERE ID = 1", null, c -> {
            ClassMoreSettings s = new ClassMoreSettings();
            s.communicationAttempts = readInt(c, "communicationAttempts", s.communicationAttempts);
            s.bluetoothConnectionAttempts = readInt(c, "bluetoothConnectionAttempts", s.bluetoothConnectionAttempts);
            s.talkbackStatus = readInt(c, "talkbackStatus", s.talkbackStatus);
            s.dvMemorySize = readInt(c, "dvMemorySize", s.dvMemorySize);
            s.vMemorySize = readInt(c, "vMemorySize", s.vMemorySize);
            s.supportVer4Widgets = readInt(c, "supportVer4Widgets", s.supportVer4Widgets);
            s.supportDV = readInt(c, "supportDV", s.supportDV);
            s.useDefautFolders = readInt(c, "useDefautFolders", s.useDefautFolders);
            return s;
        });
        return settings == null ? new ClassMoreSettings() : settings;
    }

    public void updateMoreSettings(ClassMoreSettings settings) {
        // Upsert on ID 1.
        upsertRow("moreSettings", moreSettingsValues(settings), "ID = ?", args(1));
    }

    public ClassUserSettings getUserSettings() {
        // A missing row gives 0 for both settings.
        ClassUserSettings settings = readRow("SELECT * FROM userSettings WHERE ID = 1", null,
                c -> new ClassUserSettings(readInt(c, "keepScreenON"), readInt(c, "autoConnectOnStartup")));
        return settings == null ? new ClassUserSettings(0, 0) : settings;
    }

    public void updateUserSettings(ClassUserSettings settings) {
        ContentValues values = new ContentValues();
        values.put("keepScreenON", settings.keepScreenON);
        values.put("autoConnectOnStartup", settings.autoConnectOnStartup);
        upsertRow("userSettings", values, "ID = ?", args(1));
    }

    public ClassEmailUserSettings getEmailUserSettings() {
        ClassEmailUserSettings settings = readRow("SELECT * FROM emailSettings WHERE ID = 1", null,
                c -> new ClassEmailUserSettings(readString(c, "emailAccount"), readString(c, "emailPassword"), readString(c, "emailTheme")));
        // A missing row gives empty strings.
        return settings == null ? new ClassEmailUserSettings("", "", "") : settings;
    }

    public void updateEmailUserSettings(ClassEmailUserSettings settings) {
        ContentValues values = new ContentValues();
        values.put("emailAccount", settings.emailAccount);
        values.put("emailPassword", settings.emailPassword);
        values.put("emailTheme", settings.emailTheme);
        // Upsert on ID 1.
        upsertRow("emailSettings", values, "ID = ?", args(1));
    }

    //=========================== main menu ===========================

    /**
     * The stored visibleState of the menu item, or -1 when none is stored.
     */
    public int getMenuItemState(int menuID) {
        // -1 means no row exists for this menuID; a NULL visibleState reads as 0.
        Integer state = readRow("SELECT visibleState FROM menuItems WHERE menuID = ?", args(menuID), c -> readInt(c, "visibleState"));
        return state == null ? -1 : state;
    }

    public void updateMenuItemState(int menuID, int visibleState) {
        ContentValues values = new ContentValues();
        values.put("menuID", menuID);
        values.put("visibleState", visibleState);
        // menuID is written too, so the insert branch creates a complete row.
        upsertRow("menuItems", values, "menuID = ?", args(menuID));
    }

    //=========================== passwords ===========================

    private String getPassword(int level) {
        // The first row with this level, or null when there is none.
        return readRow("SELECT password FROM passwords WHERE level = ?", args(level), c -> readString(c, "password"));
    }

    public boolean isPasswordEmpty(int level) {
        String password = getPassword(level);
        // No row and an empty password both count as empty.
        return password == null || password.length() == 0;
    }

    public boolean isPasswordCorrect(String password, int level) {
        String stored = getPassword(level);
        // No row for the level always fails. A stored "" accepts an entry of "", and a null entry
        // never matches because equals(null) is false.
        return stored != null && stored.equals(password);
    }

    public ArrayList<ClassPassword> getAllPasswords() {
        // Ordered by level, so a new project lists levels 1, 2 and 100 in that order.
        return readRows("SELECT * FROM passwords ORDER BY level", null,
                c -> new ClassPassword(readInt(c, "ID"), readString(c, "password"), readInt(c, "level"), readInt(c, "type"), readInt(c, "status")));
    }

    public void updatePassword(ClassPassword password) {
        ContentValues values = new ContentValues();
        values.put("password", password.password);
        values.put("level", password.level);
        values.put("type", password.type);
        values.put("status", password.status);
        // Upsert keyed by level; the password's ID is not used.
        upsertRow("passwords", values, "level = ?", args(password.level));
    }

    //=========================== phone numbers ===========================

    private ContentValues peopleValues(ClassPeople people) {
        // ID is not included; updatePeople passes it separately.
        ContentValues values = new ContentValues();
        values.put("name", people.name);
        values.put("number", people.number);
        values.put("receive", people.receive);
        values.put("send", people.send);
        values.put("receiveCalls", people.receiveCalls);
        return values;
    }

    public ArrayList<ClassPeople> getAllPeople() {
        // All phone entries in ID order.
        return readRows("SELECT * FROM people ORDER BY ID", null,
                c -> new ClassPeople(readInt(c, "ID"), readString(c, "name"), readString(c, "number"), readInt(c, "receive"),
                        readInt(c, "send"), readInt(c, "receiveCalls")));
    }

    /**
     * Returns the new ID or -1.
     */
    public long insertPeople(ClassPeople people) { return insertRow("people", peopleValues(people)); }
    public void updatePeople(ClassPeople people) { updateRow("people", people.ID, peopleValues(people)); }
    public void deletePeople(int ID) { deleteRow("people", ID); }

    //=========================== e-mail recipients ===========================

    private ContentValues emailUserValues(ClassEmailUser user) {
        ContentValues values = new ContentValues();
        values.put("name", user.name);
        values.put("email", user.email);
        values.put("receive", user.receive);
        values.put("send", user.send);
        return values;
    }

    private ClassEmailUser cursorToEmailUser(Cursor c) {
        // Positional constructor; missing columns give 0 or "".
        return new ClassEmailUser(readInt(c, "ID"), readString(c, "name"), readString(c, "email"), readInt(c, "receive"), readInt(c, "send"));
    }

    /**
     * receive -1 gives all recipients, otherwise those whose receive flag equals it.
     */
    public ArrayList<ClassEmailUser> getAllEmailUsers(int receive) {
        // A negative receive returns every recipient; any other value filters on an exact match.
        if (receive < 0) return readRows("SELECT * FROM emailUsers ORDER BY ID", null, this::cursorToEmailUser);
        return readRows("SELECT * FROM emailUsers WHERE receive = ? ORDER BY ID", args(receive), this::cursorToEmailUser);
    }

    /**
     * Never null: an unknown ID gives an empty recipient with ID -1.
     */
    public ClassEmailUser getOneEmailUser(int ID) {
        ClassEmailUser user = readRow("SELECT * FROM emailUsers WHERE ID = ?", args(ID), this::cursorToEmailUser);
        // An unknown ID gives a recipient with ID -1 and both receive and send set to 1.
        return user == null ? new ClassEmailUser(-1, "", "", 1, 1) : user;
    }

    /**
     * The new ID is not passed back.
     */
    public void insertEmailUser(ClassEmailUser user) { insertRow("emailUsers", emailUserValues(user)); }
    public void updateEmailuser(ClassEmailUser user) { updateRow("emailUsers", user.ID, emailUserValues(user)); }
    public void deleteEmailUser(int ID) { deleteRow("emailUsers", ID); }

    //=========================== e-mail log ===========================

    /**
     * status -1 gives the whole log, otherwise the messages with that status.
     */
    public ArrayList<ClassEmailInfo> getAllEmailMessages(int status) {
        // One reader shared by both queries.
        RowReader<ClassEmailInfo> reader = c -> new ClassEmailInfo(readInt(c, "ID"), readString(c, "message"), readLong(c, "date"), readInt(c, "status"));
        // Newest first by date; a negative status lists everything.
        if (status < 0) return readRows("SELECT * FROM emailMessages ORDER BY date DESC", null, reader);
        return readRows("SELECT * FROM emailMessages WHERE status = ? ORDER BY date DESC", args(status), reader);
    }

    public long insertEmailMessage(ClassEmailInfo info) {
        ContentValues values = new ContentValues();
        values.put("message", info.message);
        values.put("date", info.date);
        values.put("status", info.status);
        return insertRow("emailMessages", values);
    }

    public void deleteEmailMessage(int ID) { deleteRow("emailMessages", ID); }
    /**
     * Empties the log with a single delete.
     */
    public void deleteAllEmailMessages() { deleteRows("emailMessages", null, null); }

    //=========================== e-mail alarm items ===========================

    private ContentValues emailValues(ClassEmail email) {
        ContentValues values = new ContentValues();
        values.put("delay", email.delay);
        values.put("pin", email.pin);
        values.put("pinMode", email.pinMode);
        values.put("serverID", email.serverID);
        values.put("registerFormat", email.registerFormat);
        values.put("alarmValue", email.alarmValue);
        values.put("value1", email.value1);
        values.put("value2", email.value2);
        values.put("compareState", email.compareState);
        values.put("decimal", email.decimal);
        values.put("symbol", email.symbol);
        values.put("onOffStatus", email.onOffStatus);
        values.put("alarmStatus", email.alarmStatus);
        values.put("name", email.name);
        values.put("message", email.message);
        values.put("allowUserChangeValue", email.allowUserChangeValue);
        values.put("allowUserChangeOnOff", email.allowUserChangeOnOff);
        values.put("onConnectDisable", email.onConnectDisable);
        values.put("lastEmailDate", email.lastEmailDate);
        values.put("widgetID", email.widgetID);
        return values;
    }

    private ClassEmail cursorToEmail(Cursor c) {
        // Field-by-field read with ClassEmail defaults as fallbacks; delay and lastEmailDate are
        // read as long.
        ClassEmail email = new ClassEmail();
        email.ID = readInt(c, "ID", email.ID);
        email.delay = readLong(c, "delay", email.delay);
        email.pin = readInt(c, "pin", email.pin);
        email.pinMode = readInt(c, "pinMode", email.pinMode);
        email.serverID = readInt(c, "serverID", email.serverID);
        email.registerFormat = readInt(c, "registerFormat", email.registerFormat);
        email.alarmValue = readDouble(c, "alarmValue", email.alarmValue);
        email.value1 = readDouble(c, "value1", email.value1);
        email.value2 = readDouble(c, "value2", email.value2);
        email.compareState = readInt(c, "compareState", email.compareState);
        email.decimal = readInt(c, "decimal", email.decimal);
        email.symbol = readString(c, "symbol", email.symbol);
        email.onOffStatus = readInt(c, "onOffStatus", email.onOffStatus);
        email.alarmStatus = readInt(c, "alarmStatus", email.alarmStatus);
        email.name = readString(c, "name", email.name);
        email.message = readString(c, "message", email.message);
        email.allowUserChangeValue = readInt(c, "allowUserChangeValue", email.allowUserChangeValue);
        email.allowUserChangeOnOff = readInt(c, "allowUserChangeOnOff", email.allowUserChangeOnOff);
        email.onConnectDisable = readInt(c, "onConnectDisable", email.onConnectDisable);
        email.lastEmailDate = readLong(c, "lastEmailDate", email.lastEmailDate);
        email.widgetID = readInt(c, "widgetID", email.widgetID);
        return email;
    }

    /**
     * In ID order.
     */
    public ArrayList<ClassEmail> getAllEmails() { return readRows("SELECT * FROM emails ORDER BY ID", null, this::cursorToEmail); }
    public long insertEmail(ClassEmail email) { return insertRow("emails", emailValues(email)); }
    public void updateEmail(ClassEmail email) { updateRow("emails", email.ID, emailValues(email)); }
    public void deleteEmail(int ID) { deleteRow("emails", ID); }

    //=========================== SMS log ===========================

    /**
     * ioID -1 gives the whole log, otherwise the messages of that widget.
     */
    public ArrayList<ClassSMS> getAllSMS(int ioID) {
        // ioID defaults to -1 when the column is missing, the same value that selects the whole
        // log.
        RowReader<ClassSMS> reader = c -> new ClassSMS(readInt(c, "ID"), readString(c, "phoneNumber"), readString(c, "smsText"),
                readLong(c, "date"), readInt(c, "state"), readInt(c, "attemts"), readInt(c, "status"), readInt(c, "ioID", -1), readString(c, "info"));
        // Newest first by date.
        if (ioID < 0) return readRows("SELECT * FROM sms ORDER BY date DESC", null, reader);
        return readRows("SELECT * FROM sms WHERE ioID = ? ORDER BY date DESC", args(ioID), reader);
    }

    public void insertSMS(ClassSMS sms) {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", sms.phoneNumber);
        values.put("smsText", sms.smsText);
        values.put("date", sms.date);
        values.put("state", sms.state);
        values.put("attemts", sms.attemts);
        values.put("status", sms.status);
        values.put("ioID", sms.ioID);
        values.put("info", sms.info);
        // The result of the insert is not passed back.
        insertRow("sms", values);
    }

    public void deleteSMS(int ID) { deleteRow("sms", ID); }
    /**
     * Empties the SMS log.
     */
    public void deleteAllSMS() { deleteRows("sms", null, null); }

    //=========================== sounds ===========================

    /**
     * Without the sound bytes; getSound(ID) reads them.
     */
    public ArrayList<ClassSound> getAllSounds() {
        // Only ID and description are selected, so each sound's bytes stay in the file until
        // getSound reads them.
        return readRows("SELECT ID, description FROM sounds ORDER BY ID", null,
                c -> new ClassSound(readInt(c, "ID"), readString(c, "description"), null));
    }

    /**
     * null when there is no sound with this ID.
     */
    public ClassSound getSound(int ID) {
        // The full row, sound bytes included; null for an unknown ID.
        return readRow("SELECT * FROM sounds WHERE ID = ?", args(ID),
                c -> new ClassSound(readInt(c, "ID"), readString(c, "description"), readBlob(c, "soundBytesArray")));
    }

    private ContentValues soundValues(ClassSound sound) {
        ContentValues values = new ContentValues();
        values.put("description", sound.description);
        // The bytes go in unchanged; ID is not part of the values.
        values.put("soundBytesArray", sound.soundBytesArray);
        return values;
    }

    /**
     * Returns the new ID or -1.
     */
    public long insertSound(ClassSound sound) { return insertRow("sounds", soundValues(sound)); }

    public void deleteSound(int ID) { deleteRow("sounds", ID); }
}
