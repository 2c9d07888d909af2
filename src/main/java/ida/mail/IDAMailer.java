/*
 * Contract for sending a message with optional file attachments, reporting success as a boolean.
 */
package ida.mail;

import java.io.File;

public interface IDAMailer {
    boolean mail(String recipient, String text, String subject, File... attachments) throws Exception;
}
