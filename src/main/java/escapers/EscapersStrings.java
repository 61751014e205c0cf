/*
 * String utilities over Commons Lang and java.util.regex: escaping for JavaScript, random strings,
 * index-based splicing, CSS colour text, literal replacement and multi-needle searching. Most
 * methods are thin wrappers; replaceString and indexOfFirstString carry their own loops.
 */
package escapers;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.paint.Color;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class EscapersStrings {
    
    public static String escapeForJS(String str) {
	   return StringEscapeUtils.escapeEcmaScript(str);
    }
    
    /**
     * Gives a 36-character hyphenated UUID, which tmpFilePath uses for unique names.
     */
    public static String randomString(){
        return UUID.randomUUID().toString();
    }
    public static String randomString(int i){
        
        return RandomStringUtils.randomAlphanumeric(i);
    }
    /**
     * StringBuilder.replace clamps endpos to the length, but a pos below 0, past the length or
     * beyond endpos throws StringIndexOutOfBoundsException.
     */
    public static String replaceRangeWithString(String html, int pos, int endpos, String s) {
    StringBuilder sb = new StringBuilder(html);
    sb.replace(pos, endpos, s);
    return sb.toString();
    }
    
    public static String insertStringAtIndex(String bigstring , int pos , String str)
    {
        StringBuilder sb = new StringBuilder(bigstring);
        sb.insert(pos, str);
        return sb.toString();
    }
    
     /**
      * Each colour channel is scaled from 0–1 to 0–255 and rounded. The opacity stays 0–1, as
      * the fourth value of rgba().
      */
     public static String getRgbString(Color color) {
        int r = 0, g = 0, b = 0;
        double a = 0;
        r = (int) Math.round(color.getRed() * 255);
        g = (int) Math.round(color.getGreen() * 255);
        b = (int) Math.round(color.getBlue() * 255);
        a = color.getOpacity();
        return "rgba(" + r + "," + g + "," + b + "," + a + ")";
    }
    
    public static String bitBeforeChar(String template, String c) {
        return StringUtils.substringBefore(template, c);
    }

    /**
     * Both texts are quoted so they match and go in literally, ignoring case. The whole result is
     * logged.
     */
    public static String replaceStringIgnoreCase(String target, String replacethis, String withthis) {
        replacethis = Pattern.quote(replacethis);
        target = target.replaceAll("(?i)" + replacethis, Matcher.quoteReplacement(withthis));
        EscapersLogging.log(target);

        return target;

    }
    
    
    /**
     * Plain, case-sensitive replacement of every non-overlapping occurrence, scanning left to
     * right with no regex; e.g. replacing 'aa' in 'aaa' with 'b' gives 'ba'. An empty oldValue
     * matches at the same index each time and the loop never ends, so it must not be empty.
     */
    public static String replaceString(String str, String oldValue, String newValue){
        StringBuilder sb = new StringBuilder();

        int previousIndex = 0;
        int currentIndex = str.indexOf(oldValue);
        while (currentIndex != -1) {
            sb.append(str.substring(previousIndex, currentIndex));
            sb.append(newValue);
            currentIndex += oldValue.length();
            previousIndex = currentIndex;
            currentIndex = str.indexOf(oldValue, currentIndex);
        }
        sb.append(str.substring(previousIndex));
        return sb.toString();
    }

    /**
     * Strips any run of \r and \n characters from the end, e.g. 'a\r\n\n' becomes 'a'; other
     * trailing whitespace stays.
     */
    public static String trimLineFeedsFromEnd(String s) {
        return StringUtils.stripEnd(s, "\r\n");
    }

    /**
     * Returns the smallest index at or after startingat where any needle occurs, or -1 when none
     * does, with 100000000 standing for 'nothing found yet'; e.g. needles {"c","b"} in "abc" from
     * 0 give 1.
     */
    public static int indexOfFirstString(String[] searchfor, String r, int startingat) {
    int firstpos = 100000000;
        for (String s :searchfor){
            if (r.indexOf(s,  startingat) < firstpos && r.indexOf(s,  startingat)!=-1){
                firstpos= r.indexOf(s,  startingat);
            }
        }
        if (firstpos ==100000000){
            firstpos=-1;
        }
        return firstpos;
    }
    
    /**
     * chari is where the forward search starts; both branches give -1 when s is absent.
     */
    public static int indexOf(String line , String s, int chari , boolean casesensitive){
        if (casesensitive) {
            return line.indexOf(s,chari);
        } else {
            return StringUtils.indexOfIgnoreCase(line, s ,chari);
        }
    }
    
    /**
     * Searches backwards from chari; both branches give -1 when s is absent.
     */
    public static int lastIndexOf(String line , String s, int chari , boolean casesensitive){
        if (casesensitive) {
            return line.lastIndexOf(s,chari);
        } else {
            return StringUtils.lastIndexOfIgnoreCase(line, s ,chari);
        }
    }
}
