/*
 * Checks ClientMailer.mail by capturing the DEBUG message that carries the mailto URI it would
 * open, because no client opens here. A log4j appender collects those messages while each test
 * runs.
 */
package ida.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs headless (see pom.xml), so no mail client opens and mail returns false. */
public class ClientMailerTest {

    private final List<String> debug = new ArrayList<>();

    /**
     * Only DEBUG messages are kept, so other levels ClientMailer logs cannot break the exact list
     * comparison.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            if (event.getLevel() == Level.DEBUG) {
                debug.add(event.getRenderedMessage());
            }
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    private final Logger log = Logger.getLogger(ClientMailer.class);

    @Before
    public void listen() {
        // Forces DEBUG on this logger so the messages appear whatever the root configuration is.
        log.setLevel(Level.DEBUG);
        log.addAppender(appender);
    }

    @After
    public void stopListening() {
        // Detaching stops the appender from collecting in later tests that share this logger.
        log.removeAppender(appender);
    }

    @Test
    public void handsEncodedMailtoUriToDesktop() throws Exception {
        IDAMailer mailer = new ClientMailer("Attached files:");

        assertFalse(mailer.mail("ann.lee@example.org", "Hello Ann,\nsee the report & notes.", "Report ü 1",
                new File("/srv/out/report.zip"), new File("/srv/out/notes.txt")));
        // Null subject and no files: the URI carries only the body, with no subject parameter and
        // no attachment header.
        assertFalse(mailer.mail("ann@example.org", "Hi\nAnn", null));

        // Dots, @, commas and newlines are percent-encoded too, ü becomes its UTF-8 bytes %C3%BC,
        // and the body is the header line, one path per line, a blank line, then the text.
        assertEquals(List.of(
                "open client mail program with URI 'mailto:ann%2Elee%40example%2Eorg?subject=Report%20%C3%BC%201"
                        + "&body=Attached%20files%3A%0A%2Fsrv%2Fout%2Freport%2Ezip%0A%2Fsrv%2Fout%2Fnotes%2Etxt%0A%0A"
                        + "Hello%20Ann%2C%0Asee%20the%20report%20%26%20notes%2E'",
                "open client mail program with URI 'mailto:ann%40example%2Eorg?body=Hi%0AAnn'"), debug);
    }
}
