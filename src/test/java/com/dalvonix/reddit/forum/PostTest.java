/*
 * Checks PostActivity as the ACTION_SEND target: text and pictures shared from other apps are
 * posted to the dalvonix board, and a post is refused when no one is signed in or the picture is
 * too small. Each post goes through share, which builds the screen from the intent. The test then
 * reads the result from the server's listing or stories. The last test calls RedditClient's
 * uploadPhoto overloads directly and fetches the uploaded bytes again by the returned url.
 */
package com.dalvonix.reddit.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvonix.bean.Pic;
import com.dalvonix.reddit.AppTest;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.start.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Native graphics mode gives real bitmap decoding and encoding, which the picture checks and
 * recompression work on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest extends AppTest {

    @Test
    public void sharedTextIsPostedToTheAppsBoard() throws Exception {
        // The manifest must send text/plain shares to PostActivity.
        assertEquals(PostActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0).activityInfo.name);
        app.reddit.login("alice", "secret1");
        PostActivity post = share(new Intent().putExtra(Intent.EXTRA_TEXT, "Hello from another app"));
        // A text-only share has no picture view.
        assertNull(post.findViewById(R.id.post_pic));
        assertEquals("Hello from another app", ((EditText) post.findViewById(R.id.post_text)).getText().toString());
        post.findViewById(R.id.nv_right).performClick();
        assertTrue(Host.idle(post::isFinishing));
        // The post appears first in the new listing of the app's board, with alice as author.
        Story first = app.reddit.listNewStories("dalvonix", null).get(0);
        assertEquals("Hello from another app", first.text);
        assertEquals("alice", first.author);
    }

    @Test
    public void sharedPictureIsUploadedAndPosted() throws Exception {
        assertEquals(PostActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SEND).setType("image/png"), 0).activityInfo.name);
        app.reddit.login("alice", "secret1");
        File picture = picture(300, 200);
        PostActivity post = share(new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
        assertNotNull(((ImageView) post.findViewById(R.id.post_pic)).getDrawable());
        post.findViewById(R.id.nv_right).performClick();
        assertTrue(Host.idle(post::isFinishing));
        Story first = app.reddit.listNewStories("dalvonix", null).get(0);
        // The uploaded picture comes back byte for byte the same as the shared PNG.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(first.pic).openStream().readAllBytes());
    }

    @Test
    public void refusedWithoutPostingWhenTooSmallOrSignedOut() throws Exception {
        int stories = forum.stories.size();
        // Signed out, sending only shows login_first.
        PostActivity post = share(new Intent().putExtra(Intent.EXTRA_TEXT, "Anyone there?"));
        post.findViewById(R.id.nv_right).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        app.reddit.login("alice", "secret1");
        // Signed in, a 60x60 picture gets pic_wrong_size. The screen stays open and the server
        // gains no story.
        post = share(new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture(60, 60))));
        post.findViewById(R.id.nv_right).performClick();
        assertEquals(app.getString(R.string.pic_wrong_size), ShadowToast.getTextOfLatestToast());
        Host.idle(() -> true);
        assertFalse(post.isFinishing());
        assertEquals(stories, forum.stories.size());
    }

    @Test
    public void uploadsRecompressToTheLimitAndTakeTheQuality() throws Exception {
        String path = picture(400, 300).getPath();
        long size = app.reddit.getFileSize(path);
        assertEquals(new File(path).length(), size);
        // With a limit of a quarter of the file size, the upload must fit it. Its first byte 0xFF
        // is how a JPEG stream begins.
        byte[] fits = bytes(app.reddit.uploadPhoto(path, size / 4));
        assertTrue(fits.length <= size / 4);
        assertEquals((byte) 0xFF, fits[0]);
        // A small int argument acts as the quality, so quality 10 gives fewer bytes than 95. The
        // three-argument form must still meet the size limit at quality 95.
        assertTrue(bytes(app.reddit.uploadPhoto(path, 10)).length < bytes(app.reddit.uploadPhoto(path, 95)).length);
        assertTrue(bytes(app.reddit.uploadPhoto(path, size / 4, 95)).length <= size / 4);
        // Raw bytes are uploaded unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, bytes(app.reddit.uploadPhoto(new byte[]{1, 2, 3})));
    }

    private static byte[] bytes(Pic pic) throws Exception {
        // Downloads the uploaded content from the url the server returned.
        return new URL(pic.url).openStream().readAllBytes();
    }

    private PostActivity share(Intent intent) {
        // Every share goes through ACTION_SEND, whatever extras the intent carries.
        return Robolectric.buildActivity(PostActivity.class, intent.setAction(Intent.ACTION_SEND)).setup().get();
    }

    /** A PNG of that size with a pattern in it. */
    private File picture(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Colour depends on both x and y, and the mask keeps the value within 24-bit RGB.
                image.setRGB(x, y, (x * 7919 + y * 104729) * 31 & 0xFFFFFF);
            }
        }
        // Named by width only, so two pictures of the same width overwrite each other.
        File file = new File(app.getCacheDir(), "shared" + width + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
