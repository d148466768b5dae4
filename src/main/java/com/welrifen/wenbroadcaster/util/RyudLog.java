/*
 * Static logger that sends each line to logcat when isLog is set and appends it to a file when
 * isWrite is set. init creates the log_vivider folder under external storage and a file named with
 * the current millis, storing its path in fileName; append calls init itself while fileName is
 * empty.
 */
package com.welrifen.wenbroadcaster.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public class RyudLog{

    public static boolean isLog = true;
    public static boolean isWrite = false;

    private final static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final static String DEFAULT_FILE_NAME = "VIVIDER_LOG_";
    private static String fileName = "";

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void init(){
        if(isWrite){
            File logFile = new File(DEFAULT_PATH+"/log_vivider");
            try {
                logFile.mkdirs();

                // Each call builds a new name from the current time, so calling init again starts
                // a new file.
                String path = DEFAULT_PATH+"/log_vivider"+"/"+DEFAULT_FILE_NAME+System.currentTimeMillis()+".txt";
                File file = new File(path);
                if(!file.exists()){
                    file.createNewFile();
                    fileName = path;
                }else{
                    fileName = path;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    // Synchronized because TIME_FORMAT is not thread-safe.
    public static synchronized void append(String TAG, String text){
        if(isLog){
            Log.d(TAG, text);
        }
        if(isWrite){
            if(fileName.equals("")){
                init();
            }
            // The file is opened in append mode and closed for every line, even when the write
            // fails, so each line reaches the file at once.
            try(BufferedWriter bfw = new BufferedWriter(new FileWriter(new File(fileName), true))){

                // Each line is the time, tag and text separated by tabs.
                bfw.append(TIME_FORMAT.format(System.currentTimeMillis())+"\t"+TAG+"\t"+text);
                bfw.newLine();
            }catch(Exception e ){
                e.printStackTrace();
            }
        }
    }
}
