/*
 * Hands a message to the desktop's default mail client by building a mailto URI and passing it to
 * java.awt.Desktop. Recipient, subject and body are percent-encoded byte by byte in UTF-8, leaving
 * only ASCII letters and digits as they are. Attachments are not attached; instead they are listed
 * by absolute path at the top of the body. The outcome is logged and returned as a boolean.
 */
package ida.mail;

import java.awt.Desktop;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

//opens a locally installed email client
public class ClientMailer implements IDAMailer{

    private static final Logger log = Logger.getLogger(ClientMailer.class);

    /**
     * Line written into the body just before the attachment paths.
     */
    private final String attachMessage;

    public ClientMailer(String attachMessage){
        this.attachMessage = attachMessage;
    }

    @Override
    public boolean mail(String to, String text, String subject, File... attachments){
        //encode the strings so the mail client can deal with the resulting URI
        to  = prepareString(to);
        if (subject != null){
            subject = prepareString(subject);
        }

        StringBuilder textSB = new StringBuilder();

        // Body layout is attachMessage, then one path per line, then a blank line, then text.
        if (attachments != null && attachments.length != 0){
            textSB.append(attachMessage + "\n");
            for (File f : attachments){
                textSB.append(f.getAbsolutePath() + "\n");
            }
            textSB.append("\n");
        }

        if (text != null){
            textSB.append(text);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("mailto:");
        sb.append(to);
        if (subject != null){
            sb.append("?subject=");
            sb.append(subject);
        }
        // The body parameter follows "&" when a subject already opened the query and "?"
        // otherwise, and an empty body is omitted. For example, subject "Hi" and text "x" give
        // "mailto:to?subject=Hi&body=x".
        if (textSB.length() > 0){
            sb.append(subject != null ? "&body=" : "?body=");
            // The body is encoded only after assembly, so the separating newlines become %0A.
            sb.append(prepareString(textSB.toString()));
        }

        String send = sb.toString();
        log.debug("open client mail program with URI '" + send + "'");
        try {
            Desktop.getDesktop().mail(new URI(send));
        } catch (Throwable t){
            if (t instanceof URISyntaxException){
                int idx = ((URISyntaxException) t).getIndex();
                // Logs the character at the reported index and up to five characters on either
                // side.
                String problematic = send.substring(idx, Math.min(idx + 1, send.length()));
                String surrounding = send.substring(Math.max(0, idx - 5), Math.min(idx + 5, send.length()));
                log.error("problematic character in mail uri at index " + idx + ":" + problematic + ", surrounding: " + surrounding);
            }
            log.error("cannot send mail '" + send + "'", t);
            return false;
        }
        log.info("successfully transferred mail '" + send + "' to local mail client");
        return true;
    }

    private String prepareString(String orig){
        String enc = encodeUnusualChars(orig);
        if (!enc.equals(orig)){
            log.trace("encoded mail string '" + orig + "' to '" + enc + "'");
        }
        return enc;
    }


    /**
     * Matches exactly one ASCII letter or digit.
     */
    private static final Pattern SIMPLE_CHARS = Pattern.compile("[a-zA-Z0-9]");

    /*
     * we accept only alphanumeric SIMPLE_CHARS, and encode all others
     */
    private String encodeUnusualChars(String aText){
        StringBuilder result = new StringBuilder();
        CharacterIterator iter = new StringCharacterIterator(aText);
        for (char c=iter.first(); c!=CharacterIterator.DONE; c=iter.next() ) {
            char[] chars = {c};
            // A surrogate pair is one character, so it is encoded whole, as four UTF-8 bytes.
            if (Character.isHighSurrogate(c)){
                // If the high surrogate is the last char, next returns DONE, which is not a low
                // surrogate, so previous restores the position.
                char low = iter.next();
                if (Character.isLowSurrogate(low)){
                    chars = new char[]{c, low};
                } else {
                    iter.previous();
                }
            }
            String character = new String(chars);
            // A surrogate pair is two chars and never matches the single-char pattern, so it is
            // always hex-encoded.
            if (isSimpleCharacter(character)) {
                result.append(c);
            }
            else {
                hexEncode(character, "UTF-8", result);
            }
        }

        return result.toString();
    }

    private boolean isSimpleCharacter(String aCharacter){
        Matcher matcher = SIMPLE_CHARS.matcher(aCharacter);
        return matcher.matches();
    }

    /**
     * -Convert a character into one or more bytes encoded in the given
     * encoding
     * -Convert each byte into a hex number between %00 -> %FF
     */
    private static void hexEncode(
            String aCharacter,
            String aEncoding,
            StringBuilder aOut
    ) {
        try{
            String HEX_DIGITS = "0123456789ABCDEF";
            // For example, "é" encodes to bytes C3 A9, giving "%C3%A9", and a space gives "%20".
            byte[] bytes = aCharacter.getBytes(aEncoding);
            for (byte aByte : bytes) {
                aOut.append('%');
                // Masking first promotes the byte to an int in 0..255, so negative bytes still
                // yield digits 0 to F.
                aOut.append(HEX_DIGITS.charAt((aByte & 0xf0) >> 4));
                aOut.append(HEX_DIGITS.charAt((aByte & 0x0f)));
            }
        }
        catch (UnsupportedEncodingException ex) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not expected
            // to run. If it did, the character would be dropped from the output.
            log.error("problem encoding mail contents",ex );
        }
    }

}
