/*
 * Checks the shared Logger.instance: its level starts at ERROR, a level set on it is also seen by
 * a new Logger, and a null level makes the next error call throw. The finally block restores ERROR
 * for later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void levelIsErrorUntilSetAndNullMakesTheNextLogThrow() {
        assertEquals(LogLevel.ERROR, Logger.instance.getLevel());
        Logger.instance.info("quiet");
        Logger.instance.error("quiet", new RuntimeException());
        try {
            Logger.instance.setLevel(LogLevel.NONE);
            assertEquals(LogLevel.NONE, new Logger().getLevel());
            Logger.instance.setLevel(null);
            assertThrows(NullPointerException.class, () -> Logger.instance.error("boom"));
        } finally {
            Logger.instance.setLevel(LogLevel.ERROR);
        }
    }
}
