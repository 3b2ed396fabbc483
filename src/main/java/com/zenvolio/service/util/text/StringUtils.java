/*
 * Static string helpers: splitting and replacing on a literal substring, UTF-8 conversion, and
 * formatting of durations as words or as a padded clock. formatMillis builds on formatClock, and
 * runDemo prints sample results of replaceAll and split through the two private test methods.
 */
package com.zenvolio.service.util.text;

import java.io.UnsupportedEncodingException;

public class StringUtils {

   /**
    * Splits on each occurrence of the delimiter and keeps empty fields: "a,,b" gives ["a","","b"],
    * and a trailing delimiter gives a trailing "". Without a delimiter the whole string is
    * returned alone. Fields pass through a 64-slot buffer, so the input may hold at most 64
    * fields.
    */
   public static String[] split(String strString, String strDelimiter){
      String[] strArray = new String[64];
      int k = strString.indexOf(strDelimiter);
      
      if(k < 0){
         return new String[] {strString};
      }
      else {
        int i=0;
        int j=-1;
        do {
          strArray[i]=strString.substring(j+1,k);
          j=k;
          i++;
          k = strString.indexOf(strDelimiter, j+1);
        }
        while(k >= 0);
        // The text after the last delimiter is the final field.
        strArray[i]=strString.substring(j+1,strString.length());
        String [] aWhole = new String[i+1];
        System.arraycopy(strArray, 0, aWhole, 0, i+1);
        return aWhole;
      }
    }
   
  /**
   * Replaces every occurrence of a literal string.
   * 
   * @param   str     String in which is to be replaced
   * @param   regexp  String to be replaced
   * @param   with    String with which regexp is replaced
   * @return  String which contains the replacements 
   */
  public static String replaceAll(String str, String regexp, String with) {
    if (str == null) {
      return null;
    }
    StringBuffer buf = new StringBuffer();
    int start = 0;
    int hit;
    // The search text is matched literally, not as a regex: "a,b" with "," and "\\," becomes
    // "a\,b".
    while (-1 != (hit = str.indexOf(regexp, start))) {
      buf.append(str.substring(start, hit));
      buf.append(with);
      start = hit + regexp.length();
    }
    // No hit means start never moved, so the original string is returned.
    if (start == 0) {
      return str;
    }
    buf.append(str.substring(start));
    return buf.toString();
  }

  /**
   * UTF-8 is a charset every Java platform must support, so the null branch is not expected to
   * run.
   */
  public static byte[] toUtf8Bytes(String s) {
      try {
        return s.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return null;
      }
  }

  public static String fromUtf8Bytes(byte[] b) {
     try {
       return new String(b,"UTF-8");
     } catch (UnsupportedEncodingException e) {
       e.printStackTrace();
       return null;
     }
  }
   
   private static String runTest() {
        String instring = "Test replace , with \\, in a string with \", lot's of comma's in it ,,";
        return replaceAll(instring,",", "\\,");
    }

    private static void splitTest() {
        String test = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
        String[] result = split(test, ",");
        for(int i=0; i<result.length;i++)
            System.out.println(result[i]);
        // Index 8 is the ninth comma-separated field of the sample.
        System.out.println("HDOP: " + result[8]);
    }

    /**
     * Takes milliseconds and truncates them to whole seconds. Minutes are shown whenever hours
     * are: 3725000 gives "1 h 2 m 5 s", 65000 gives "1 m 5 s", and 3600000 gives "1 h 0 m 0 s".
     */
    public static String formatDuration(long duration) {
        duration = duration / 1000; //millis to seconds

        long hours = duration / 3600;
        duration = duration % 3600;
        long minutes = duration / 60;
        long seconds = duration % 60;

        String result = "";
        if (hours > 0){
           result += hours + " h ";
        }
        if (minutes > 0 || hours > 0){
           result += minutes + " m ";
        }
        result += seconds + " s";
        return result;
    }

  /**
   * Takes seconds, not milliseconds. Each part is padded to two digits, but hours are not wrapped:
   * 3725 gives "01:02:05" and 90000 gives "25:00:00".
   */
  public static String formatClock(long duration) {
    long hours = duration / 3600;
    long minutes = (duration % 3600) / 60;
    long seconds = duration % 60;

    String result = "";
    if(hours < 10) result += "0";
    result += hours + ":";
    if(minutes < 10) result += "0";
    result += minutes + ":";
    if(seconds < 10) result += "0";
    result += seconds;

    return result;
  }

  /**
   * Takes milliseconds: formatClock of the whole seconds, then the milliseconds padded to three
   * digits. 3725005 gives "01:02:05.005".
   */
  public static String formatMillis(long duration) {
    String result = formatClock(duration / 1000);
    long millis = duration % 1000;
    result += ".";
    if(millis < 100) result += "0";
    if(millis < 10) result += "0";
    result += millis;
    return result;
  }

    /**
     * Prints sample output of replaceAll and split
     *
     * @param args
     * - ignored
     */
    public static void runDemo(String[] args) {
        String str = runTest();
        System.out.println("=> " + str);

        splitTest();

    }

}
