/*
 * Reads an input stream fully as UTF-8 text.
 */
package garremex.com.movistarsixseconds.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

    public static String streamToString(InputStream in) {

        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bufferedReader = null;
        try {

            bufferedReader = new BufferedReader(new InputStreamReader(in, "utf-8"));

            String line;
            // readLine drops line terminators and none are added back, so an input of "a\nb"
            // returns "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, not an exception.
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the stream passed in, so callers cannot reuse it.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }
}
