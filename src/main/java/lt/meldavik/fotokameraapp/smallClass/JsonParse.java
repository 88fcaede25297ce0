/*
 * Holds JSON and file helpers. isJSONValid checks whether text parses as an object or an array.
 * file_writed stores the bytes of a downloaded file named by its fileList row in fileStream's
 * other folder, once isInsideFolder confirms the resolved path stays inside it, and then flags
 * that row.
 */
package lt.meldavik.fotokameraapp.smallClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lt.meldavik.fotokameraapp.db.fileList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse
{
    public static int important_messages = 0;

    String message = null;



    /**
     * Tries an object first, then an array, and returns true if either parses. Example: [1,2]
     * fails as an object and passes as an array.
     */
    public static boolean isJSONValid(String test)
    {
        try
        {
            new JSONObject(test);
        } catch (JSONException ex)
        {
            try
            {
                new JSONArray(test);
            } catch (JSONException ex1)
            {
                return false;
            }
        }
        return true;
    }
    public String getMessage()
    {
        return message;
    }

public void file_writed(int filelistId, int id,byte[] content)
{

    // The row is looked up by id, not filelistId; an unknown id writes nothing.
    fileList f = new fileList().getFile(id);

    if (f != null)
    {
        try
        {
            fileStream s = new fileStream();
            s.createFolder();
            File target = new File(s.PATH_OTHER + f.filename);
            // A name that resolves outside PATH_OTHER, such as one containing ../, throws here and
            // is caught below, so no file is written and the row stays not downloaded.
            if (!isInsideFolder(s.PATH_OTHER, target))
            {
                throw new IOException("Invalid file name: " + f.filename);
            }
            FileOutputStream fileOut = new FileOutputStream(target);
            try
            {
                fileOut.write(content);
            } finally
            {
                fileOut.close();
            }

            // Flagged only after the bytes are written and the stream is closed.
            f.isDownloaded = 1;
            f.save();


            // The text after the last dot decides the settings flag: report.settings matches and
            // report.txt doesn't. split drops trailing empty parts, so a name made only of dots
            // gives an empty array, which the length check guards against.
            String [] separated = f.filename.split("\\.");

            if(separated.length>0)
            {
                if (separated[separated.length-1].equals("settings"))
                {
                    f.isSettings = 1;
                    f.save();
                }
            }

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}

private static boolean isInsideFolder(String folder, File target) throws IOException
{
    // A null or empty folder means the working directory. Canonical paths resolve .. and symlinks
    // before the comparison.
    String basePath = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // The trailing separator keeps a sibling such as other2 from matching a base named other.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.startsWith(prefix);
}



}
