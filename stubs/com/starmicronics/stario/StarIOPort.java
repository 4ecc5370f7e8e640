// Stand-in for the receipt-printer maker's StarIO kit (not served by any registry). A printer is a
// file that receives every byte sent to it: the system property stario.printers lists them as
// portName=path[,portName=path...], e.g. TCP:127.0.0.1=/tmp/receipt.bin. A printer whose file
// cannot be written reports itself offline.
package com.starmicronics.stario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StarIOPort {
    private final String portName;
    private final File file;

    private StarIOPort(String portName, File file) {
        this.portName = portName;
        this.file = file;
    }

    private static Map<String, File> printers() {
        Map<String, File> result = new LinkedHashMap<>();
        String setting = System.getProperty("stario.printers", "");
        for (String entry : setting.split(",")) {
            int split = entry.lastIndexOf('=');
            if (split > 0)
                result.put(entry.substring(0, split).trim(), new File(entry.substring(split + 1).trim()));
        }
        return result;
    }

    /** The printers whose port name starts with target ("" finds all). */
    public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
        List<PortInfo> result = new ArrayList<>();
        for (String portName : printers().keySet()) {
            if (portName.startsWith(target))
                result.add(new PortInfo(portName, "", "file"));
        }
        return result;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMilliseconds) throws StarIOPortException {
        File file = printers().get(portName);
        if (file == null)
            throw new StarIOPortException("No printer on port " + portName);
        return new StarIOPort(portName, file);
    }

    /**
     * Does nothing here, because each writePort opens and closes the file itself; the real kit
     * closes the connection to the printer.
     */
    public static void releasePort(StarIOPort port) throws StarIOPortException {
    }

    public static String getStarIOVersion() {
        return "stand-in";
    }

    /**
     * Only offline is set, from whether the file or its folder can be written; coverOpen and
     * receiptPaperEmpty stay false, unlike the real kit, which reads them from the printer.
     */
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        StarPrinterStatus status = new StarPrinterStatus();
        File folder = file.getAbsoluteFile().getParentFile();
        status.offline = file.exists() ? !file.canWrite() : folder == null || !folder.canWrite();
        return status;
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        Map<String, String> result = new HashMap<>();
        result.put("ModelName", file.getName());
        return result;
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data, offset, length);
        } catch (IOException e) {
            throw new StarIOPortException(portName + ": " + e.getMessage());
        }
    }
}
