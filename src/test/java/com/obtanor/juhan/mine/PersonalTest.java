/*
 * Tests the personal screens: changing the name through PersonalActivity and MyNameActivity, the
 * name length limit, and changing the avatar from the album with crop and upload, or from the
 * camera once permission is granted. Activities are started directly with the intents Robolectric
 * records as next started. receiveResult hands back what the picker and cropper would return, so
 * neither screen really runs. signedIn registers both users and signs alice in before each test.
 */
package com.obtanor.juhan.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.activity.mine.MyAvatarActivity;
import com.obtanor.juhan.activity.mine.MyNameActivity;
import com.obtanor.juhan.activity.mine.PersonalActivity;
import com.obtanor.sdk.xcropper.clip.ClipImageActivity;
import com.obtanor.sdk.xwidget.photopicker.PhotoPickerActivity;
import com.obtanor.sdk.xwidget.photopicker.TakePhotoActivity;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Personal info, changing the name and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends MineTestBase {

    @Before
    public void signedIn() {
        twoUsers();
        signIn("alice@juhan.test", "secret12");
    }

    @Test
    public void aNewNameIsSavedAndTheMineTabShowsIt() {
        // The Mine tab is opened first so its name view can be checked after saving.
        MainActivity main = mineTab();
        PersonalActivity personal = start(PersonalActivity.class);
        personal.findViewById(R.id.stv_username).performClick();
        Intent intent = nextStarted(personal);
        assertEquals(MyNameActivity.class.getName(), intent.getComponent().getClassName());
        MyNameActivity name = start(MyNameActivity.class, intent);
        type(name, R.id.etUserName, "李小丽");
        click(name, R.id.btnSave);

        waitForToast("保存成功");
        assertEquals("李小丽", alice.name);
        assertEquals("李小丽", text(main, R.id.tvUserName));
        // The new name is also returned to the caller under "my_name".
        assertEquals("李小丽", shadowOf(name).getResultIntent().getStringExtra("my_name"));
    }

    @Test
    public void aNameLongerThan32IsRefused() {
        MyNameActivity name = start(MyNameActivity.class);
        // 33 characters, one over the limit; no "user.name" request may be sent.
        type(name, R.id.etUserName, "123456789012345678901234567890123");
        click(name, R.id.btnSave);

        waitForToast("姓名不得超过32个字符");
        assertEquals(0, server.count("user.name"));
    }

    @Test
    public void anAlbumImageIsCroppedUploadedAndServed() throws Exception {
        MyAvatarActivity avatar = start(MyAvatarActivity.class);
        click(avatar, R.id.btnAlbum);
        Intent picker = nextStarted(avatar);
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = File.createTempFile("photo", ".jpg");
        // The picked file and the cropped bytes differ, so the served avatar matching `cropped`
        // proves the cropped file was the one uploaded.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(new MediaItem(photo.getPath(), photo.getName(), photo.length(), 1, 0, 0, "image/jpeg"));
        // The picked item is returned under "extra_media_selected", after which the activity must
        // start the cropper.
        shadowOf(avatar).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_selected", picked));

        Intent clip = nextStarted(avatar);
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9};
        // The cropped bytes are written to the output path in the cropper's options, and the clip
        // intent itself is returned as the result.
        Files.write(new File(ClipImageActivity.ClipOptions.from(clip).getOutputPath()).toPath(), cropped);
        shadowOf(avatar).receiveResult(clip, Activity.RESULT_OK, clip);

        // Waits until the server holds a non-empty avatar URL and the login token carries the same
        // URL.
        waitUntil("the avatar upload", () -> !alice.avatar.isEmpty() && alice.avatar.equals(App.getLoginToken().getAvatar()));
        assertEquals(alice.avatar, shadowOf(avatar).getResultIntent().getStringExtra("my_avatar"));
        // The URL is fetched from the test server and must give back exactly the cropped bytes.
        try (InputStream in = new URL(alice.avatar).openStream()) {
            assertArrayEquals(cropped, readAll(in));
        }
    }

    @Test
    public void theCameraOpensOnceItsPermissionIsGranted() {
        MyAvatarActivity avatar = start(MyAvatarActivity.class);
        click(avatar, R.id.btnCamera);
        // Without permission the first click only requests CAMERA; after the grant a second click
        // starts TakePhotoActivity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(avatar).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(avatar.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(avatar, R.id.btnCamera);
        assertStarted(TakePhotoActivity.class, avatar);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads a byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
