package queue.persistent;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Job 26: samples queued on disk survive a restart, and what was taken stays taken. */
public class PersistentQueueTest {
    private static final int PAGE = 2 * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queueReopensWhereItStopped() throws Exception {
        File dir = tmp.newFolder();
        PersistentQueue queue = new PersistentQueue(dir.getPath(), "AA11", PAGE, 10);
        queue.offer("s1".getBytes(StandardCharsets.UTF_8));
        queue.offer("s2".getBytes(StandardCharsets.UTF_8));
        queue.offer("s3".getBytes(StandardCharsets.UTF_8));
        assertEquals("s1", new String(queue.poll(), StandardCharsets.UTF_8));
        queue.flush();
        queue.close();

        PersistentQueue reopened = new PersistentQueue(dir.getPath(), "AA11", PAGE, 10);
        assertEquals(2, reopened.size());
        assertEquals("s2", new String(reopened.peek(), StandardCharsets.UTF_8));
        assertEquals("s3", new String(reopened.getRear(), StandardCharsets.UTF_8));
        reopened.close();
    }
}
