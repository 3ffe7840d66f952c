/*
 * Drives saving, listing, opening and exporting of measurement documents through real activities
 * under Robolectric. Each result is checked both on screen and in the database, read back through
 * LuxMeterService. Documents are either made by the save screen or seeded straight into the
 * database by seed, whose readings have temperature lux − 10. documents and readings turn each
 * stored document into one string that a test can compare. Saving, loading and exporting finish
 * off the UI thread, so tests poll with MeterRig.await until a toast, a started screen or a hidden
 * dialog shows the work is done.
 */
package welnozo.example.android.illuminometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import welnozo.example.android.illuminometer.bean.Document;
import welnozo.example.android.illuminometer.bean.OutputData;
import welnozo.example.android.illuminometer.dao.LuxMeterService;
import welnozo.example.android.illuminometer.ui.activity.FileActivity;
import welnozo.example.android.illuminometer.ui.activity.MainActivity;
import welnozo.example.android.illuminometer.ui.activity.QueryDataActivity;
import welnozo.example.android.illuminometer.ui.activity.SaveActivity;

/** Saved documents: saving readings, the files list, opening a document and exporting it. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Date in the form saved documents carry, computed once when the class loads; saved rows are
     * compared against it, e.g. "currentValues|Desk|" + TODAY + "|north window|...".
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /** QueryDataActivity writes to this path relative to the working directory. */
    private static final File EXPORTED = new File("mnt/sdcard/LightMeter/Data/Lab2024-05-01.xls");

    /**
     * Context for preferences, strings, permissions and every LuxMeterService the helpers open.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        MeterRig.resetApp();
        // setBoolean with a null target only works on a static field, so isShow outlives any one
        // FileActivity; forcing it false keeps a test from starting with a value an earlier test
        // left.
        Field isShow = FileActivity.class.getDeclaredField("isShow");
        isShow.setAccessible(true);
        isShow.setBoolean(null, false);
        // Granted before any screen starts, so a screen that checks these permissions finds them
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void removeExport() {
        // delete just returns false when nothing was exported; in the unwritable-export test the
        // path is an empty folder, which delete also removes.
        EXPORTED.delete();
        // As the path is relative, the chain is Data, LightMeter, sdcard, mnt, then null; the loop
        // stops early at the first folder that is missing or not empty.
        for (File dir = EXPORTED.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
            // removes each folder the export made, up to mnt, while it is empty
        }
    }

    @Test
    public void saveKeepsLiveReadingsAsDocument() {
        MeterRig rig = MeterRig.connected();
        rig.main.findViewById(R.id.tv_start).performClick();
        rig.reply(0xAA, 0x55, 0x01, 0xBB);                               // start acknowledged
        rig.reply(0xAA, 0x55, 0xC1, 0x31, 0x01, 0x00, 0xFD, 0x00, 0xBB); // 76.0 Lux, 25.3 ℃
        rig.reply(0xAA, 0x55, 0xC1, 0x48, 0x13, 0x00, 0x02, 0x01, 0xBB); // 123.4 Lux, 25.8 ℃
        // With two readings taken, save starts SaveActivity; Robolectric only records the intent,
        // so the test builds the screen from it.
        rig.main.findViewById(R.id.tv_save).performClick();
        Intent toSave = shadowOf(rig.main).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), toSave.getComponent().getClassName());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, toSave).setup().get();

        // The save finishes off the UI thread; save() polls until the next screen is started.
        Intent next = save(save, "Desk", "north window");

        assertEquals(FileActivity.class.getName(), next.getComponent().getClassName());
        // The document keeps type currentValues, today's date, the remarks and both readings in
        // arrival order, written as lux/temperature.
        assertEquals(Arrays.asList("currentValues|Desk|" + TODAY + "|north window|℃|Lux|[76.0/25.3, 123.4/25.8]"),
                documents());
    }

    @Test
    public void titleOutOfRangeSavesNothing() {
        // save_type and the reading lists are static, set directly so SaveActivity runs without a
        // main screen.
        MainActivity.save_type = "currentValues";
        SaveActivity.relDates.add(new OutputData(1f, 2f));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        // An empty title and a 13-character one are both refused, each with the titleHint toast,
        // hence the count of 2.
        for (String title : new String[]{"", "thirteen char"}) {
            ((EditText) save.findViewById(R.id.et_title)).setText(title);
            save.findViewById(R.id.iv_save).performClick();
        }
        MeterRig.idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.titleHint), ShadowToast.getTextOfLatestToast());
        // No progress dialog appeared, so neither tap began a save.
        assertNull(ShadowDialog.getLatestDialog());    // no save in progress
        assertEquals(0, documents().size());
    }

    @Test
    public void storedRecordsSavedWithOwnTypeAndUnits() {
        // Preferences choose Fc and ℉, yet the stored row below still reads ℃ and Lux.
        app.getSharedPreferences("LightMeter", Context.MODE_PRIVATE).edit()
                .putString("Illum_unit", "Fc").putString("Tem_unit", "℉").commit();
        // With save_type Storage the readings come from setDates; the reading in relDates must not
        // appear in the document.
        MainActivity.save_type = "Storage";
        SaveActivity.setDates.add(new OutputData(76.0f, 0f));
        SaveActivity.setDates.add(new OutputData(5.5f, 0f));
        SaveActivity.relDates.add(new OutputData(1f, 2f));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();

        save(save, "Shelf record", "");

        assertEquals(Arrays.asList("Storage|Shelf record|" + TODAY + "||℃|Lux|[76.0/0.0, 5.5/0.0]"), documents());
    }

    @Test
    public void filesListSelectsAndDeletes() {
        // seed returns each document's id, so the readings of deleted documents can be checked
        // afterwards.
        int first = seed("First", "2024-05-01", 1f);
        seed("Second", "2024-05-02", 2f);
        int third = seed("Third", "2024-05-03", 3f);
        FileActivity files = files();
        ListView list = files.findViewById(R.id.lv_files);
        // Outside selection mode each row shows title and date.
        assertEquals("[Third 2024-05-03, Second 2024-05-02, First 2024-05-01]", rows(list));

        // A long press enters selection mode for every row, all boxes unticked.
        longPress(list, 1);
        assertEquals("[Third [ ], Second [ ], First [ ]]", rows(list));
        files.findViewById(R.id.selectAll).performClick();
        assertEquals("[Third [x], Second [x], First [x]]", rows(list));
        files.findViewById(R.id.deselectAll).performClick();
        assertEquals("[Third [ ], Second [ ], First [ ]]", rows(list));
        // Positions 0 and 2 are Third and First.
        tap(list, 0);
        tap(list, 2);
        assertEquals("[Third [x], Second [ ], First [x]]", rows(list));

        // Delete asks first; only the positive answer removes the ticked documents.
        files.findViewById(R.id.del_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("[Second 2024-05-02]", rows(list));
        // The selectAll view is gone after the delete, so the screen has left selection mode.
        assertNull(files.findViewById(R.id.selectAll));
        assertEquals(Arrays.asList("currentValues|Second|2024-05-02|near lamp|℃|Lux|[2.0/-8.0]"), documents());
        // Readings of the deleted documents went with them.
        assertEquals(0, readings(first).size() + readings(third).size());
    }

    @Test
    public void selectAllKeepsRowTickedBefore() {
        seed("First", "2024-05-01", 1f);
        seed("Second", "2024-05-02", 2f);
        FileActivity files = files();
        ListView list = files.findViewById(R.id.lv_files);

        // Row 0 is ticked before select all; select all must leave it ticked rather than toggle it
        // off, so both documents are deleted.
        longPress(list, 0);
        tap(list, 0);
        files.findViewById(R.id.selectAll).performClick();
        files.findViewById(R.id.del_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("[]", rows(list));
        assertEquals(0, documents().size());
    }

    @Test
    public void selectionModeEndsBeforeScreenCloses() {
        seed("Only", "2024-05-01", 1f);
        FileActivity files = files();
        ListView list = files.findViewById(R.id.lv_files);

        longPress(list, 0);
        // Delete with no row ticked only shows a toast and removes nothing.
        files.findViewById(R.id.del_button).performClick();
        assertEquals("请选择条目", ShadowToast.getTextOfLatestToast());
        files.findViewById(R.id.cancel_button).performClick();
        assertEquals("[Only 2024-05-01]", rows(list));
        assertNull(files.findViewById(R.id.selectAll));

        // The first back press in selection mode only leaves that mode; the second finishes the
        // screen.
        longPress(list, 0);
        files.onBackPressed();
        assertEquals("[Only 2024-05-01]", rows(list));
        assertNull(files.findViewById(R.id.selectAll));
        assertFalse(files.isFinishing());
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void openedDocumentShowsItsReadings() {
        // Readings 12.5, 20 and 36.5 give max 36.5, min 12.5 and difference 36.5 − 12.5 = 23.0.
        seed("Lab", "2024-05-01", 12.5f, 20f, 36.5f);
        QueryDataActivity query = openFirst(3);

        assertEquals("Lab near lamp 36.5 12.5 23.0", texts(query.getWindow().getDecorView(),
                R.id.tv_title, R.id.remarks, R.id.tv_max, R.id.tv_min, R.id.tv_diff));
        LineChart chart = query.findViewById(R.id.info_chart);
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());    // openFirst saw the toast "3"
    }

    @Test
    public void longRecordIsDrawnInPartsThatLeaveTheUiThreadBetween() throws Exception {
        // 2500 readings of 0 lux, each with temperature −10.
        seed("Long", "2024-05-01", new float[2500]);
        AtomicReference<Runnable> load = new AtomicReference<>();
        // The AsyncTask work is caught instead of run, so the test decides when the rows load.
        ShadowPausedAsyncTask.overrideExecutor(load::set);
        LineChart chart = openFirst().findViewById(R.id.info_chart);

        load.get().run();    // reads the rows; its thread posts the drawing, which runs one task at a time
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-thread tasks one at a time, sleeping 10 ms between them so the loading thread
        // can post more, for at most 500 rounds.
        for (int n = 0; chart.getData().getDataSetByIndex(0) == null; n++) {
            assertTrue(n < 500);
            Thread.sleep(10);
            looper.runOneTask();
        }
        // The first drawn part holds 1000 of the 2500 points, so the chart fills in parts.
        assertEquals(1000, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The progress dialog hides only after the remaining points are drawn.
        MeterRig.await(5, () -> !QueryDataActivity.progressDialog.isShowing());
        assertEquals(2500, chart.getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void exportWritesSheetOfReadings() throws Exception {
        // Temperatures are lux − 10: 8.5 gives −1.5 and 36.5 gives 26.5.
        seed("Lab", "2024-05-01", 8.5f, 36.5f);
        QueryDataActivity query = openFirst(2);

        // A header row, then per reading its number, lux with unit and temperature with unit.
        assertEquals("No.|Illuminance|Temperature|\n1|8.5Lux|-1.5℃|\n2|36.5Lux|26.5℃|\n", export(query));
    }

    @Test
    public void exportOfStoredRecordsLeavesTemperatureEmpty() throws Exception {
        seed("Storage", "Lab", "2024-05-01", 8.5f);
        // A Storage document's rows have two cells only, so the temperature column stays empty.
        assertEquals("No.|Illuminance|Temperature|\n1|8.5Lux|\n", export(openFirst(1)));
    }

    @Test
    public void exportThatCannotBeWrittenReportsNoSuccess() {
        seed("Lab", "2024-05-01", 8.5f);
        QueryDataActivity query = openFirst(1);
        EXPORTED.mkdirs();    // the file's place is taken by a folder

        Dialog saving = confirmExport(query);
        // Waits until the saving dialog closes, then checks that neither success toast was shown.
        MeterRig.await(5, () -> !saving.isShowing());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.createSuccess)));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.saveFile) + EXPORTED.getPath()));
    }

    /** Exports the opened document and gives the rows of the written sheet, cells ended by "|". */
    private String export(QueryDataActivity query) throws Exception {
        Dialog saving = confirmExport(query);
        assertTrue(saving.isShowing());    // up, and no success told, while the file is written
        String done = app.getString(R.string.createSuccess);
        assertFalse(ShadowToast.showedToast(done));
        // Success is told only after the file is written; by then the dialog must be gone and the
        // path toast shown as well.
        MeterRig.await(5, () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saving.isShowing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.saveFile) + EXPORTED.getPath()));

        // Reads the sheet back with jxl; a reading row then comes out like 1|8.5Lux|-1.5℃|.
        Workbook book = Workbook.getWorkbook(EXPORTED);
        Sheet sheet = book.getSheet(0);
        String rows = "";
        for (int r = 0; r < sheet.getRows(); r++) {
            for (Cell cell : sheet.getRow(r)) {
                rows += cell.getContents() + "|";
            }
            rows += "\n";
        }
        book.close();
        return rows;
    }

    /** Taps export and answers yes; gives the saving dialog. */
    private static Dialog confirmExport(QueryDataActivity query) {
        // Export asks first; answering yes puts up the saving dialog, which is then the latest
        // dialog.
        query.findViewById(R.id.iv_importLocal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static FileActivity files() {
        // setup runs the activity through create, start and resume, so the list is filled before
        // use.
        return Robolectric.buildActivity(FileActivity.class).setup().get();
    }

    /** Types the title and remarks, taps save and waits for the save thread to open the next screen. */
    private static Intent save(SaveActivity save, String title, String remarks) {
        ((EditText) save.findViewById(R.id.et_title)).setText(title);
        ((EditText) save.findViewById(R.id.noteContent)).setText(remarks);
        save.findViewById(R.id.iv_save).performClick();
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        MeterRig.await(5, () -> (next[0] = shadowOf(save).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the first file and opens the screen it starts, once its count readings are drawn. */
    private static QueryDataActivity openFirst(int count) {
        QueryDataActivity query = openFirst();
        // Loading is over once the progress dialog is hidden and the toast shows the reading
        // count, e.g. "3" for three readings.
        MeterRig.await(5, () -> !QueryDataActivity.progressDialog.isShowing()
                && String.valueOf(count).equals(ShadowToast.getTextOfLatestToast()));
        return query;
    }

    /** Taps the first file and opens the screen it starts. */
    private static QueryDataActivity openFirst() {
        FileActivity files = files();
        ListView list = files.findViewById(R.id.lv_files);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The started intent says which document to show; the screen is built from it.
        return Robolectric.buildActivity(QueryDataActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
    }

    /** A document of these readings (temperature lux - 10), stored as SaveActivity stores one. */
    private int seed(String title, String time, float... luxes) {
        // Default type currentValues; e.g. seed("Lab", "2024-05-01", 8.5f) stores one reading
        // 8.5/-1.5.
        return seed("currentValues", title, time, luxes);
    }

    private int seed(String type, String title, String time, float... luxes) {
        LuxMeterService service = new LuxMeterService(app);
        service.insertDocument(new Document(type, title, time, "near lamp", "℃", "Lux"));
        // Asked right after the insert to get the new document's id, which allInsert needs to tie
        // the readings to it.
        Document document = service.getTopDocument();
        List<OutputData> rows = new ArrayList<>();
        for (float lux : luxes) {
            rows.add(new OutputData(lux, lux - 10));
        }
        service.allInsert(rows, document);
        service.closeDatabase();
        return document.getId();
    }

    /** Each stored document, newest first, with its readings (lux/temperature). */
    private List<String> documents() {
        LuxMeterService service = new LuxMeterService(app);
        Cursor c = service.getAllDocument();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String row = "";
            // Columns 1 to 6 hold type, title, date, remarks and the two units, as the expected
            // rows show; column 0 is the id.
            for (int i = 1; i <= 6; i++) {
                row += c.getString(i) + "|";
            }
            rows.add(row + readings(c.getInt(0)));
        }
        c.close();
        service.closeDatabase();
        return rows;
    }

    private List<String> readings(int did) {
        LuxMeterService service = new LuxMeterService(app);
        Cursor c = service.getAllMeterdata(did);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // Column 1 is lux and column 2 temperature, matching seeded pairs such as 8.5/-1.5.
            rows.add(c.getFloat(1) + "/" + c.getFloat(2));
        }
        c.close();
        service.closeDatabase();
        return rows;
    }

    /** What the rows of the files list show: title and date, or title and its box in selection mode. */
    private static String rows(ListView list) {
        // Runs pending UI work first, so the list shows its latest state.
        MeterRig.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox box = row.findViewById(R.id.checkbox);
            // A visible box marks selection mode; then the row reads as its title plus [x] or [ ].
            rows.add(box.getVisibility() != View.VISIBLE ? texts(row, R.id.tv_fileTitle, R.id.tv_time)
                    : texts(row, R.id.tv_fileTitle) + (box.isChecked() ? " [x]" : " [ ]"));
        }
        return rows.toString();
    }

    private static void tap(ListView list, int position) {
        // The position is passed as the item id too.
        list.performItemClick(list.getChildAt(position), position, position);
        MeterRig.idle();
    }

    /** What AbsListView does on a long press of a row. */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        MeterRig.idle();
    }

    private static String texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        // Texts joined by single spaces, e.g. "Lab near lamp 36.5 12.5 23.0".
        return String.join(" ", texts);
    }
}
