/*
 * Keeps a key/value Properties store backed by the file at the given path. The constructor loads
 * the file once; when the file is missing or unreadable it prints a message and the store starts
 * empty. Each setter marks the store dirty and calls save, which rewrites the whole file through
 * writeToFile only while dirty, so every set rewrites the file at once. Integers are stored as
 * decimal text and read back as 0 when absent or not numeric.
 */
package com.fenterio.commerce;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AndroidProps {
    private Properties properties;
    /**
     * Set by the setters and cleared by save; save writes to disk only while this is true.
     */
    private boolean dirty;
    private String path;

    public AndroidProps(String path){
        this.path = path;
        properties = new Properties();
        dirty = false;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(path);
            properties.load(fis);
        }
        catch (FileNotFoundException fnfe)
        {
            System.out.println(String.format("WinProperties open failed %s", path));
        }
        catch (IOException ioe)
        {
            System.out.println(String.format("WinProperties IOException %s", path));
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }
    public boolean save()
    {
        boolean ret = true;

        if (dirty)
        {
            ret = writeToFile();
            // Cleared even when the write failed, so a later save with no new change does not
            // retry the write.
            dirty = false;
        }

        return ret;
    }

    protected boolean writeToFile()
    {
        boolean ret = true;
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(path);
            // store writes every key in the store, replacing the file's contents, with no header
            // comment because the comment argument is null.
            properties.store(fos, null);
        }
        catch (FileNotFoundException fnfe)
        {
            System.out.println(String.format("WinProperties.save open failed %s", path));
            ret = false;
        }
        catch (IOException ioe)
        {
            System.out.println(String.format("WinProperties.save IOException %s", path));
            ret = false;
        }
        finally
        {
            if (fos != null)
            {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
        dirty = true;
        save();
    }

    /**
     * Example: a stored "42" gives 42, while a missing key or "4x" gives 0, so a stored 0 cannot
     * be told apart from an absent key.
     */
    public int getInt(String key){
        int ret = 0;
        String val = properties.getProperty(key);
        if (val != null) {
            try {
                ret = Integer.parseInt(val);
            }
            catch (NumberFormatException e) {}
        }
        return ret;
    }

    public void setInt(String key, int value)
    {
        dirty = true;
        properties.setProperty(key, String.format("%d", value));
        save();
    }

}
