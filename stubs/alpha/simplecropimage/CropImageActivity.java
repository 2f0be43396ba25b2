/*
 * Stand-in for the bundled crop-image library, whose source is not here: it crops the image at
 * "image-path" to the requested aspect without asking (centred, as the library starts its crop
 * box), scales it to outputX/outputY or within image-max-size, writes it back to "image-path"
 * and returns RESULT_OK with "image-path", "return-data-before-crop-w" and "return-data-crop-x".
 */
package alpha.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra("image-path");
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                cropHeight = width * aspectY / aspectX;
            }
        }
        int cropX = (width - cropWidth) / 2;
        int cropY = (height - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(image, cropX, cropY, cropWidth, cropHeight);

        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        int maxSize = request.getIntExtra("image-max-size", 0);
        if (outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        } else if (maxSize > 0 && Math.max(cropWidth, cropHeight) > maxSize) {
            float scale = (float) maxSize / Math.max(cropWidth, cropHeight);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropWidth * scale), Math.round(cropHeight * scale), true);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("image-path", path);
        result.putExtra("return-data-before-crop-w", width);
        result.putExtra("return-data-crop-x", cropX);
        setResult(RESULT_OK, result);
        finish();
    }
}
