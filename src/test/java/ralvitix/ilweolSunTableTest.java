/*
 * Drives the real ilweolSunTable window through JavaFX. The program is started once for all tests,
 * and the tests read or change its private fields by reflection, running UI work on the FX thread
 * through onFx. It checks the title and kind list, tests both export methods by writing workbooks
 * to a temporary folder and reading them back with POI, and checks the map by running scripts in
 * its WebView. All tests share one instance, so a typed place or a chosen kind stays set for the
 * tests that follow.
 */
package ralvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.lynden.gmapsfx.GoogleMapView;
import com.lynden.gmapsfx.javascript.object.GoogleMap;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as main starts it, once, under a display (Xvfb in CI), with the Google Maps
 * stand-in from stubs/ (the stubs profile), and waits until its map is ready.
 */
class ilweolSunTableTest {

    static ilweolSunTable app;
    static Stage stage;

    /**
     * JUnit gives each test its own temporary folder for the exported files.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void startProgram() throws Exception {
        // Starts the JavaFX runtime without an Application subclass; Platform.startup throws if
        // the runtime is already running, so it is called only once here.
        Platform.startup(() -> { });
        onFx(() -> {
            app = new ilweolSunTable();
            stage = new Stage();
            app.start(stage);
            return null;
        });
        // Polls every 100 ms for at most 300 tries, about 30 seconds, until the private map field
        // is non-null; on timeout the loop just ends, so the failure shows up later in the map
        // test.
        for (int i = 0; i < 300 && onFx(() -> field("map")) == null; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Queues the job on the FX thread and blocks for up to 30 seconds; an exception thrown by the
     * job comes back wrapped in ExecutionException, and a timeout throws TimeoutException.
     */
    static <T> T onFx(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws Exception {
        // getDeclaredField finds private fields declared in ilweolSunTable itself; because the
        // cast is unchecked, a wrong type fails only where the value is used.
        Field f = ilweolSunTable.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(app);
    }

    @Test
    void startOpensWindowWithTemplate() throws Exception {
        assertEquals("점소등시간(가나다산업)", stage.getTitle());
        assertTrue(stage.isShowing());
        assertEquals(List.of("전자식보안등", "가로등"), ((ComboBox<?>) field("cbTable")).getItems());
        HSSFWorkbook workBook = field("workBook");
        assertNotNull(workBook.getSheetAt(0).getRow(35).getCell((short) 24));
    }

    /** Calls the export that a 엑셀로변환 button calls, as its save dialog would, and reads the file back. */
    static HSSFWorkbook export(String method, File file) throws Exception {
        Method save = ilweolSunTable.class.getDeclaredMethod(method, File.class);
        save.setAccessible(true);
        // Invoked on the FX thread because the export reads the window's text fields and combo
        // box.
        onFx(() -> save.invoke(app, file));
        try (InputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in);
        }
    }

    static String cell(HSSFWorkbook book, int row, int col) {
        return book.getSheetAt(0).getRow(row).getCell((short) col).getStringCellValue();
    }

    static String hm(int minutes) {
        // Formats minutes the way the sheets do: 1087 becomes 18:07, with the hour unpadded and
        // the minute in two digits.
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    @Test
    void locationExportWritesTimesOfTypedPlace() throws Exception {
        onFx(() -> {
            ((TextField) field("tvName")).setText("서울");
            ((TextField) field("tvLati")).setText("37.34");
            ((TextField) field("tvLongi")).setText("126.59");
            return null;
        });
        HSSFWorkbook book = export("SaveFile", new File(dir, "place.xls"));
        assertEquals("TIME TABLE", book.getSheetName(0));
        assertEquals("[서울(위도:37.34N 경도:126.59E)]", cell(book, 1, 1));
        // The fields hold degrees and minutes, so 37.34 means 37°34', about 37.5667 degrees.
        double lat = 37 + 34 / 60.0;
        double lon = 126 + 59 / 60.0;
        int year = LocalDate.now().getYear();
        int[][] days = {{1, 15}, {7, 20}};
        for (int[] day : days) {
            // Day d of month m is in row 4 + d, and month m uses columns 2m - 1 (on, dusk - 17)
            // and 2m (off, dawn + 6); 20 July is in row 24, columns 13 and 14.
            int row = 4 + day[1];
            int col = 2 * day[0] - 1;
            assertEquals(hm(app.set_rise(lat, lon, year, day[0], day[1], 1) - 17), cell(book, row, col));
            assertEquals(hm(app.set_rise(lat, lon, year, day[0], day[1], 0) + 6), cell(book, row, col + 1));
        }
        for (int month = 1; month <= 12; month++) {
            int last = YearMonth.of(year, month).lengthOfMonth();
            // The last day of every month, from 28 to 31, must hold a time, which checks that the
            // month lengths follow the current year.
            assertTrue(cell(book, 4 + last, 2 * month).matches("\\d{1,2}:\\d{2}"), "last day of month " + month);
        }
    }

    @Test
    void tableExportWritesChosenKindsTable() throws Exception {
        timeTable table = field("timeTb");
        ComboBox<String> kinds = field("cbTable");
        for (String kind : List.of("전자식보안등", "가로등")) {
            onFx(() -> { kinds.setValue(kind); return null; });
            HSSFWorkbook book = export("SaveTableFile", new File(dir, kind + ".xls"));
            assertEquals(kind + " 점소등테이블", cell(book, 0, 1));
            assertEquals("[" + kind + " 테이블]", cell(book, 1, 1));
            // Index [2][9] is 10 March: row 14 is 4 + 10, and columns 5 and 6 are March's on and
            // off columns.
            String[] march10 = (kind.equals("가로등") ? table.t_tbGaro : table.t_tbelec)[2][9];
            assertEquals(march10[2] + ":" + march10[3], cell(book, 14, 5));
            assertEquals(march10[0] + ":" + march10[1], cell(book, 14, 6));
            assertTrue(cell(book, 14, 6).matches("\\d{1,2}:\\d{2}"));
        }
        // Run after the kind exports, this checks that SaveFile writes its own heading even after
        // SaveTableFile has been called.
        HSSFWorkbook after = export("SaveFile", new File(dir, "after.xls"));
        assertEquals("점소등시간표", cell(after, 0, 1));
    }

    /** Runs a script in the map's page (the stand-in's google.maps). */
    static double eval(String script) throws Exception {
        // The view's first child is taken to be its WebView; the result is read as a number, so
        // every script must end in one, which is why the trigger call is followed by 0.
        WebView page = (WebView) ((GoogleMapView) field("mapView")).getChildren().get(0);
        return ((Number) onFx(() -> page.getEngine().executeScript(script))).doubleValue();
    }

    @Test
    void mapShowsTypedPlaceAndClickMovesMarker() throws Exception {
        String map = ((GoogleMap) field("map")).getVariableName();
        // The map starts centred on 35°49'N 128°43'E, the same place timeTable uses for its
        // tables.
        assertEquals(35 + 49 / 60.0, eval(map + ".center.lat()"), 1e-9);
        assertEquals(128 + 43 / 60.0, eval(map + ".center.lng()"), 1e-9);
        assertEquals(14, eval(map + ".zoom"));
        assertEquals(1, eval(map + ".markers.length"));
        assertEquals(35 + 49 / 60.0, eval(map + ".markers[0].position.lat()"), 1e-9);

        // A click at 36.5, 127.25 must move the only marker there and write the point back as
        // degrees and minutes: 0.5 degree is 30 minutes, giving 36.30, and 0.25 is 15, giving
        // 127.15.
        eval("google.maps.event.trigger(" + map + ", 'click', {latLng: new google.maps.LatLng(36.5, 127.25)}); 0");
        assertEquals(1, eval(map + ".markers.length"));
        assertEquals(36.5, eval(map + ".markers[0].position.lat()"));
        assertEquals(127.25, eval(map + ".markers[0].position.lng()"));
        assertEquals(36.30, Double.parseDouble(((TextField) field("tvLati")).getText()), 1e-9);
        assertEquals(127.15, Double.parseDouble(((TextField) field("tvLongi")).getText()), 1e-9);
    }
}
