package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class Logger2Test {

    @Test
    public void levelIsErrorUntilSetAndNullMakesTheNextLogThrow() {
        assertEquals(LogLevel.ERROR, Logger2.instance.getLevel());
        Logger2.instance.info("quiet");
        Logger2.instance.error("quiet", new RuntimeException());
        try {
            Logger2.instance.setLevel(LogLevel.NONE);
            assertEquals(LogLevel.NONE, new Logger2().getLevel());
            Logger2.instance.setLevel(null);
            assertThrows(NullPointerException.class, () -> Logger2.instance.error("boom"));
        } finally {
            Logger2.instance.setLevel(LogLevel.ERROR);
        }
    }
}
