/*
 * Passes two results to the image picker: a camera capture and a gallery pick, each a temp file
 * holding the same four bytes. The listener records each path it is given, so index 0 is the
 * capture and index 1 the pick. For a capture it must get a copy at a new path while the captured
 * file is deleted. For a pick it must get a path with the same bytes while the gallery file stays.
 */
package fr.quavero.api.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fr.quavero.api.app.QuaveroApplication_;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Image picker: a private copy of the captured or picked image reaches the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class ImagePickerTest {

    @Test
    public void capturedImageIsCopiedAndItsOriginalRemoved() throws Exception {
        final List<String> picked = new ArrayList<>();
        AbstractImagePicker picker = ImagePicker_.getInstance_(RuntimeEnvironment.getApplication())
                .setOnImagePickListener(new AbstractImagePicker.OnImagePickListener() {
                    @Override
                    public void onImagePicked(String imagePath) {
                        picked.add(imagePath);
                    }

                    @Override
                    public void onDeleteImage() {
                        // A delete is recorded as null, so an unexpected delete would shift the
                        // indexes checked below.
                        picked.add(null);
                    }
                });
        byte[] image = {1, 2, 3, 4};
        File captured = File.createTempFile("captured", ".jpg");
        Files.write(captured.toPath(), image);
        File gallery = File.createTempFile("gallery", ".jpg");
        Files.write(gallery.toPath(), image);

        // The request code decides the handling: capture first, then pick.
        picker.setResult(captured.getPath(), AbstractImagePicker.REQUEST_CODE_CAPTURE_IMAGE);
        picker.setResult(gallery.getPath(), AbstractImagePicker.REQUEST_CODE_PICK_IMAGE);

        assertNotEquals(captured.getPath(), picked.get(0));
        assertArrayEquals(image, Files.readAllBytes(new File(picked.get(0)).toPath()));
        assertFalse(captured.exists());
        // A gallery image stays where it is.
        assertTrue(gallery.exists());
        assertArrayEquals(image, Files.readAllBytes(new File(picked.get(1)).toPath()));
    }
}
