/*
 * Loads the picture named by the "image_uri" extra into the bitmap field once, on create, and the
 * crop button works only on that field. Any load failure leaves the field null, so a later tap
 * just shows a toast instead of cropping.
 */
package in.zalrabex.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import in.zalrabex.app.R;

/**
 * Shows the image of the "image_uri" extra; the crop button cuts it to its centre square, saves it
 * to the media store and returns its content URI with result code 300.
 */
public class ImageCropActivity extends AppCompatActivity {

    public static final int RESULT_CROPPED = 300;
    private ImageView cropImageView;
    private Button cropButton;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        cropImageView = findViewById(R.id.cropImageView);
        cropButton = findViewById(R.id.cropButton);
        try {
            // A missing extra makes Uri.parse throw, and that lands in the catch like any read
            // error, leaving bitmap null.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(getIntent().getStringExtra("image_uri")));
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropButtonOnClick();
            }
        });
    }

    /* CROP TO THE CENTRE SQUARE, SAVE AND RETURN ITS URI */
    private void cropButtonOnClick() {
        if (bitmap == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For 400×300 pixels, size is 300 and the square starts at x 50, y 0; a square picture is
        // taken whole.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), cropped, "profile", "profile");
        if (saved == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // Callers must check for 300 rather than RESULT_OK; the saved image's URI rides as the
        // intent data.
        setResult(RESULT_CROPPED, new Intent().setData(Uri.parse(saved)));
        finish();
    }
}
