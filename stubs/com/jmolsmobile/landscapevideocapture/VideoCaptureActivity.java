// Stand-in for the landscape video capture library's VideoCaptureActivity (com.jmolsmobile.landscapevideocapture),
// which stands for the phone's camera. Plain: it "records" a small placeholder file at the output path it is
// given and returns RESULT_OK with that path, as the capture screen does when the user keeps a recording.
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCaptureActivity extends Activity {
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";
    public static final String EXTRA_ERROR_MESSAGE = "com.jmolsmobile.extraerrormessage";
    public static final int RESULT_ERROR = 753245;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String output = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        Intent result = new Intent();
        try {
            FileOutputStream out = new FileOutputStream(output);
            try {
                out.write(new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } finally {
                out.close();
            }
            result.putExtra(EXTRA_OUTPUT_FILENAME, output);
            setResult(RESULT_OK, result);
        } catch (IOException | NullPointerException e) {
            result.putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e));
            setResult(RESULT_ERROR, result);
        }
        finish();
    }
}
