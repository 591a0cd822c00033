package com.caltavia.ttplugins.core.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends each event sent to an analytics destination to ttpEvents.log, one JSON object a line,
 * in the directory the start sets, so what was sent can be checked on the device.
 */
public final class TTPEventsFileHandler {

    private static final TTPEventsFileHandler INSTANCE = new TTPEventsFileHandler();

    private File file;

    public static TTPEventsFileHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setDirectory(File directory) {
        file = new File(directory, "ttpEvents.log");
    }

    public synchronized void writeEvent(String eventName, String destination, JSONObject params) {
        if (file == null) {
            return;
        }
        try (Writer writer = new FileWriter(file, true)) {
            JSONObject line = new JSONObject()
                    .put("event", eventName)
                    .put("destination", destination)
                    .put("params", params);
            writer.write(line + "\n");
        } catch (IOException | JSONException e) {
            Log.e("TTPEventsFileHandler", "writeEvent " + eventName, e);
        }
    }
}
