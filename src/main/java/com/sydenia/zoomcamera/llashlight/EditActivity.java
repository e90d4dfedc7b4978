/*
 * Shows one photo from FileManager's list, chosen by the "pos" extra, and lets the user rotate it
 * and save the result. The bitmap field is the state the steps share: onCreate decodes it, each
 * Rotate replaces it with a turned copy, and save compresses whatever it holds at that moment.
 * Saving goes through FileManager.savePhoto, which writes a new file and rebuilds the list, so the
 * original photo is left as it was.
 */
package com.sydenia.zoomcamera.llashlight;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydenia.zoomcamera.llashlight.utils.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Edits the photo at "pos". Rotate turns it 90 degrees clockwise; Save writes the result as a new
 * JPEG, the newest file, and answers RESULT_OK. Leaving without saving answers nothing.
 */
public class EditActivity extends AppCompatActivity {
    private ImageView img;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        img = findViewById(R.id.img);
        String path = FileManager.getInstance().getPath(getIntent().getIntExtra("pos", 0));
        // getPath returns null for a pos outside the list, and decodeFile yields null for a file
        // it can't read, so both failures reach the same toast and finish.
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(this, "Sorry something went wrong.", Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps the listeners from being attached while bitmap is null.
            return;
        }
        img.setImageBitmap(bitmap);

        findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // The rotation makes a new bitmap with width and height swapped, so a 4x2 photo
                // becomes 2x4. The field is replaced so the next Rotate and Save act on the turned
                // image, and four clicks bring it back to its first orientation.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                img.setImageBitmap(bitmap);
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        try {
            FileManager.getInstance().savePhoto(out.toByteArray());
            // RESULT_OK is set only after the write succeeds; on IOException no result is set, so
            // the caller sees RESULT_CANCELED, as it does after Back.
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry something went wrong.", Toast.LENGTH_LONG).show();
        }
        // The screen closes whether or not the save worked.
        finish();
    }
}
