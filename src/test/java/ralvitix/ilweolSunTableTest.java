package ralvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the program as main starts it, once, under a display (Xvfb in CI). */
class ilweolSunTableTest {

    static ilweolSunTable app;
    static Stage stage;

    @BeforeAll
    static void startProgram() throws Exception {
        Platform.startup(() -> { });
        onFx(() -> {
            app = new ilweolSunTable();
            stage = new Stage();
            app.start(stage);
            return null;
        });
    }

    static <T> T onFx(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws Exception {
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
}
