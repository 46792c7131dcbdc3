/*
 * Exercises the album fragment BYNewUserPicFragment as the profile screen and the group album
 * screen host it, using a stub API server for uploads and a MediaStore provider for the device's
 * pictures. setUp starts the server, logs in and registers a provider whose rows are the paths in
 * pictures, so devicePictures both writes files and makes them appear in the picker. The page
 * helpers find a cell by index: page index/10 is located among the ViewPager's live children, then
 * the cell at index%10 inside that grid. Upload flows run inside synchronized (server) so the
 * in-flight state, the local copy and the progress ring, can be checked.
 */
package com.caldavex.quan_one.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.StubServer;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.date.PhotoAlbumMainActivity_;
import com.caldavex.quan_one.activity.group.GroupAlbumActivity_;
import com.caldavex.quan_one.activity.image.ImageBrowserActivity_;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.ImageBean;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.custom.NoScrollGridView;
import com.caldavex.quan_one.custom.RoundProgressBar;
import com.caldavex.quan_one.dao.UserTableDao;
import com.caldavex.quan_one.util.StaticFactory;
import com.caldavex.quan_one.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The album on profiles and in group 1 (seeded with 8 images) against the stub server; the
// device's pictures are files served by a MediaStore provider.
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees only what it uploads plus
     * what the server seeds.
     */
    private ApiServer server;
    /**
     * The logged-in account returned by StubServer.logIn; its id is the owner in the own-profile
     * tests.
     */
    private User me;
    /**
     * The screen under test, set by openProfile or openGroup and used for started activities,
     * results and view lookups.
     */
    private FragmentActivity host;
    /**
     * Set as a side effect of the awaitAlbum poll, so it is only usable after openProfile or
     * openGroup has returned.
     */
    private BYNewUserPicFragment album;
    /**
     * Paths the fake MediaStore returns; the provider reads this list on every query, so pictures
     * added after setUp still show, and index i is the i-th row the picker sees.
     */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        me = StubServer.logIn(server, "13800000020", "secret", "我");
        // Storage is reported mounted so the camera option goes ahead; the camera test later
        // switches it to removed to check the refusal toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every MediaStore query, whatever its URI, selection or order, is answered from pictures;
        // the write operations change nothing and report null or zero.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                // Each row carries one value, the path, so this serves only a query for a single
                // column, since MatrixCursor rejects a row whose length differs from the column
                // count.
                MatrixCursor cursor = new MatrixCursor(columns);
                for (String path : pictures) {
                    cursor.addRow(new Object[] {path});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @After
    public void tearDown() {
        // Stopping after every test keeps one test's uploads out of the next test's fresh server.
        server.stop();
    }

    /** A picture of 8 KB at path, as a camera or the device's gallery leaves it. */
    private static byte[] write(String path, int seed) throws Exception {
        // Every byte is the seed, so files from different seeds differ in every byte and a
        // download can be compared to its file byte for byte; seed 1 gives 8192 bytes of 0x01.
        byte[] bytes = new byte[8192];
        Arrays.fill(bytes, (byte) seed);
        // The parent may not exist yet, both for the cache's dcim folder and for the camera's
        // output path, and FileOutputStream fails on a missing folder.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
        return bytes;
    }

    private void devicePictures(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Files go under the app's cache directory, e.g. dcim/0.jpg with seed 0 and dcim/1.jpg
            // with seed 1, so each picture has its own contents.
            String path = RuntimeEnvironment.getApplication().getCacheDir() + "/dcim/" + i + ".jpg";
            write(path, i);
            pictures.add(path);
        }
    }

    /** Uploads n images to the user's album, as the user's other device would. */
    private void upload(String uid, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            HttpURLConnection c = (HttpURLConnection) new java.net.URL(server.url() + "user/album/upload").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            // A hand-built multipart body with boundary b: a uid field, then a file field whose
            // content is "image" followed by i, so the n images differ.
            c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n" + uid
                    + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a\"\r\n\r\nimage" + i
                    + "\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
            // Reading the response completes the request; a retcode other than 0 fails the test at
            // the image that was refused.
            assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("retcode"));
        }
    }

    private void openProfile(String userId) throws Exception {
        // setup() runs create, start and resume; the album fills in asynchronously afterwards, so
        // awaitAlbum polls for it.
        host = Robolectric.buildActivity(UserInfoActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity_.class).putExtra("userId", userId)).setup().get();
        awaitAlbum(R.id.user_album);
    }

    private void openGroup() throws Exception {
        // Same pattern as openProfile, for group 1, whose fragment sits in R.id.group_album.
        host = Robolectric.buildActivity(GroupAlbumActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupAlbumActivity_.class).putExtra("groupId", "1").putExtra("groupType", 2)).setup().get();
        awaitAlbum(R.id.group_album);
    }

    private void awaitAlbum(int id) throws Exception {
        // The condition assigns album on each poll and holds only once the fragment is attached,
        // its ViewPager exists and the first cell is laid out.
        StubServer.await(() -> (album = (BYNewUserPicFragment) host.getSupportFragmentManager()
                .findFragmentById(id)) != null && album.viewpager != null && cell(0) != null);
    }

    /** The grid of a page (page p shows cells 10p to 10p+9). */
    private NoScrollGridView grid(int page) {
        // The ViewPager may hold only some pages as children, in no fixed order, so a page is
        // found by comparing its first adapter item by identity with copyList[page * 10]; page 1
        // is the grid whose first item is copyList[10]. Returns null while that page is not built.
        for (int i = 0; i < album.viewpager.getChildCount(); i++) {
            NoScrollGridView grid = (NoScrollGridView) album.viewpager.getChildAt(i);
            if (grid.getAdapter().getItem(0) == album.copyList.get(page * 10)) {
                return grid;
            }
        }
        return null;
    }

    private View cell(int index) {
        // Index 13 maps to page 1, child 3; a null here lets the await polls keep trying until the
        // page exists.
        NoScrollGridView grid = grid(index / 10);
        return grid == null ? null : grid.getChildAt(index % 10);
    }

    private RoundProgressBar ring(int index) {
        return cell(index) == null ? null : (RoundProgressBar) cell(index).findViewById(R.id.loadProgressBar);
    }

    private boolean ringShown(int index) {
        return ring(index) != null && ring(index).getVisibility() == View.VISIBLE;
    }

    private ImageBean bean(int index) {
        // Unlike cell, this throws a NullPointerException if the page is not built, so tests show
        // later pages before reading them.
        return (ImageBean) grid(index / 10).getAdapter().getItem(index % 10);
    }

    private static ShadowAlertDialog dialog() {
        // The last AlertDialog shown in the test; callers use it right after the click that opens
        // one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private ShadowActivity.IntentForResult started() {
        // Consumes the next activity started for a result, so two calls see two different starts;
        // it returns null when nothing was started, which the storage-removed check relies on.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** The user picks pictures in the picker started for the album and taps 完成. */
    private void pick(int... positions) {
        // The request the album sent; the picker is built from it so extras such as maxnum and
        // paths reach it.
        Intent request = started().intent;
        PhotoAlbumMainActivity_ picker = Robolectric.buildActivity(PhotoAlbumMainActivity_.class, request).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        for (int p : positions) {
            grid.performItemClick(null, p, p);
        }
        // The done button ends the picker with its result, which is then handed back to host as if
        // the picker had returned.
        picker.findViewById(R.id.title_right_btn).performClick();
        // receiveResult finds the request code the host used for this intent and delivers the
        // picker's code and data to its onActivityResult.
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The camera takes a photo to the place it was asked to and returns. */
    private byte[] takePhoto() throws Exception {
        Intent request = started().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The camera writes to the URI the album chose, so 8 KB with seed 7 go to that path; the
        // result carries no data, so the album has to read the file it asked for.
        byte[] photo = write(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 7);
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, null);
        return photo;
    }

    private static byte[] get(String url) throws Exception {
        return new java.net.URL(url).openConnection().getInputStream().readAllBytes();
    }

    private JSONObject profile(String id) throws Exception {
        // The server's view of a user, as opposed to the local UserTableDao record.
        return StubServer.post(server.url() + "user/info", "id=" + id).getJSONObject("responses");
    }

    @Test
    public void oneOwnProfileShowsPagesOfTwoRowsOfFiveWithTheAddCellAndDotsThatFollowThePage() throws Exception {
        upload(me.getId(), 10);
        openProfile(me.getId());
        // 10 images plus the add cell make 11 cells: 10 on page 0 and 1 on page 1.
        assertEquals(2, album.viewpager.getAdapter().getCount());
        assertEquals(10, grid(0).getChildCount());
        assertEquals(1, grid(1).getChildCount());
        assertTrue(bean(10).isAdd);
        assertEquals(View.VISIBLE, album.album_selecter.getVisibility());
        // Moving to page 1 swaps the dots: page_select1 gets the selected drawable and
        // page_select0 the normal one.
        album.viewpager.setCurrentItem(1);
        assertEquals(R.drawable.ic_album_selected, shadowOf(album.page_select1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_album_normal, shadowOf(album.page_select0.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pagesAreSlicedByTwoRowsTheDotsShowForMoreThanOnePageAndTheAddCellFollowsItsRule() throws Exception {
        upload(me.getId(), 9);
        openProfile(me.getId());
        assertEquals(1, album.viewpager.getAdapter().getCount());
        // 9 images plus the add cell fill exactly one page, and the dots show only for more than
        // one page.
        assertEquals(View.GONE, album.album_selecter.getVisibility());
        ArrayList<ImageBean> list = new ArrayList<>();
        // 21 items plus the add cell make 22 cells, i.e. pages of 10, 10 and 2.
        for (int i = 0; i < 21; i++) {
            list.add(new ImageBean("file:///" + i));
        }
        album.setList(list);
        // Runs posted main-thread work so the ViewPager rebuilds its pages before they are looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, album.viewpager.getAdapter().getCount());
        assertEquals(list.get(10), bean(10));
        // Showing page 2 makes sure its grid is among the ViewPager's children before bean reads
        // indices 20 and 21.
        album.viewpager.setCurrentItem(2);
        assertEquals(list.get(20), bean(20));
        assertTrue(bean(21).isAdd);
        // With needPage false the same 21 items go into a single page.
        album.needPage = false;
        album.setList(list);
        assertEquals(1, album.viewpager.getAdapter().getCount());
        // The add cell: always for a user's album, for a group's only below 8 images.
        album.setList(new ArrayList<>(list.subList(0, 8)));
        assertTrue(album.copyList.get(8).isAdd);
        album.isGroup = true;
        album.setList(new ArrayList<>(list.subList(0, 8)));
        assertEquals(8, album.copyList.size());
    }

    @Test
    public void aVipPicksUpTo16AndEachPickIsCopiedShownUploadedWithItsRingThenShownFromTheServer() throws Exception {
        // Replaces the app's user with one flagged isvip 1, which raises the picker limit to 16;
        // the non-VIP case later gets 8.
        AppClass_.getInstance().setUserInfo(Util.jsonToBean("{\"id\":\"" + me.getId() + "\",\"isvip\":1}", User.class));
        upload(me.getId(), 9);
        devicePictures(8);
        openProfile(me.getId());
        cell(9).performClick();
        assertEquals("添加图片", dialog().getTitle());
        dialog().clickOnItem(0);
        // peek leaves the request in place, so pick can still take it with started().
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(16, request.getIntExtra("maxnum", 0));
        // The 9 album images travel in paths and count toward the limit: 9 plus 7 picks reach 16,
        // so the 8th pick is refused with the toast and the title reads 16/16.
        assertEquals(9, request.getStringArrayListExtra("paths").size());
        // This picker only checks the limit; pick builds a second one from the same request.
        PhotoAlbumMainActivity_ picker = Robolectric.buildActivity(PhotoAlbumMainActivity_.class, request).setup().get();
        for (int p = 0; p < 8; p++) {
            ((GridView) picker.findViewById(R.id.photo_grid)).performItemClick(null, p, p);
        }
        assertEquals("最多选择16张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(16/16)", ((TextView) picker.findViewById(R.id.title_right_txt)).getText().toString());
        // The server holds its answers, so each upload can be seen before it ends.
        synchronized (server) {
            pick(0, 1);
            // Before uploading, the first pick is copied under StaticFactory.APKCardPath and shown
            // from that copy, whose bytes match the device picture.
            assertTrue(bean(9).imgpath.startsWith("file://" + StaticFactory.APKCardPath));
            assertArrayEquals(get("file://" + pictures.get(0)), get(bean(9).imgpath));
            StubServer.await(() -> ringShown(9));
            // wait releases the monitor for up to 500 ms, letting the first upload's answer
            // through while the second is still pending.
            server.wait(500);
            // The second lands on page 2 (index 10, the first cell of that page).
            StubServer.await(() -> album.listSource.size() == 11 && ringShown(10));
            // A progress strictly between 0 and 100 shows the ring is reporting an upload that has
            // started and not finished.
            assertTrue(ring(10).getProgress() > 0 && ring(10).getProgress() < 100);
        }
        // Leaving the block lets the held answers go; the batch is done once index 10 holds a
        // server URL.
        StubServer.await(() -> album.listSource.get(10).imgpath.startsWith("http"));
        // The ViewPager has moved to page 1, where the second new picture lies.
        assertEquals(1, album.viewpager.getCurrentItem());
        assertArrayEquals(get("file://" + pictures.get(0)), get(bean(9).imgpath));
        assertArrayEquals(get("file://" + pictures.get(1)), get(bean(10).imgpath));
        // Both the local user record and the server list 11 images: 9 plus 2.
        assertEquals(11, UserTableDao.getInstance(host).getUser().getImglist().size());
        assertEquals(11, profile(me.getId()).getJSONArray("imglist").length());
    }

    @Test
    public void aPictureTheServerRefusesIsDroppedAndTheRestOfTheBatchStillUploads() throws Exception {
        upload(me.getId(), 2);
        devicePictures(3);
        new FileOutputStream(pictures.get(1)).close(); // an empty picture, which the server refuses
        openProfile(me.getId());
        // With two images, cell 2 is the add cell.
        cell(2).performClick();
        dialog().clickOnItem(0);
        pick(0, 1, 2);
        // Of three picks the empty file is dropped, so the list grows from 2 to 4, the kept
        // pictures fill indices 2 and 3 in pick order and the add cell follows.
        StubServer.await(() -> album.listSource.size() == 4 && album.listSource.get(3).imgpath.startsWith("http"));
        assertArrayEquals(get("file://" + pictures.get(0)), get(bean(2).imgpath));
        assertArrayEquals(get("file://" + pictures.get(2)), get(bean(3).imgpath));
        assertTrue(bean(4).isAdd);
        assertEquals(4, profile(me.getId()).getJSONArray("imglist").length());
    }

    @Test
    public void theRingIsFoundOnTheSecondPageWhileThatPageIsShown() throws Exception {
        upload(me.getId(), 10);
        openProfile(me.getId());
        // With 10 images the add cell is cell 10 on page 1, which is shown first so the cell
        // exists.
        album.viewpager.setCurrentItem(1);
        cell(10).performClick();
        // Item 1 of the add dialog starts the camera.
        dialog().clickOnItem(1);
        synchronized (server) {
            takePhoto();
            StubServer.await(() -> ringShown(10));
        }
    }

    @Test
    public void aPhotoFromTheCameraUploadsAndWithoutStorageTheToastShows() throws Exception {
        openProfile(me.getId());
        // With no images the album is only the add cell.
        assertTrue(bean(0).isAdd);
        cell(0).performClick();
        dialog().clickOnItem(1);
        byte[] photo = takePhoto();
        StubServer.await(() -> album.listSource.size() == 1 && album.listSource.get(0).imgpath.startsWith("http"));
        assertArrayEquals(photo, get(album.listSource.get(0).imgpath));
        assertTrue(bean(1).isAdd);

        cell(1).performClick();
        dialog().clickOnItem(0);
        // Without the VIP flag the limit is 8; started consumes this request, so the null check
        // below sees only later starts.
        assertEquals(8, started().intent.getIntExtra("maxnum", 0));
        // With storage removed the camera option shows a toast instead of starting anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        cell(1).performClick();
        dialog().clickOnItem(1);
        assertEquals("亲，请检查是否安装存储卡!", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void aTapOpensTheBrowserAtThatImage() throws Exception {
        upload(me.getId(), 3);
        openProfile(me.getId());
        cell(1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageBrowserActivity_.class.getName(), intent.getComponent().getClassName());
        ImageBrowserActivity_ browser = Robolectric.buildActivity(ImageBrowserActivity_.class, intent).setup().get();
        // The browser opens at the tapped index 1 and titles it 2/3, a 1-based position over the
        // count.
        assertEquals(1, ((android.support.v4.view.ViewPager) browser.findViewById(R.id.image_pager)).getCurrentItem());
        assertEquals("2/3", ((TextView) browser.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aLongPressOnOnesOwnProfileSetsTheAvatarOrDeletes() throws Exception {
        upload(me.getId(), 3);
        openProfile(me.getId());
        String first = bean(0).imgpath;
        ImageView avatar = host.findViewById(R.id.user_avatar);
        // The avatar starts empty, and the await below waits for the server round trip to fill it.
        assertNull(avatar.getDrawable());
        cell(0).performLongClick();
        assertEquals("设为头像", dialog().getItems()[0].toString());
        dialog().clickOnItem(0);
        StubServer.await(() -> avatar.getDrawable() != null);
        // The avatar is stored as the first image's own URL, both locally and on the server.
        assertEquals(first, UserTableDao.getInstance(host).getUser().getAvatar());
        assertEquals(first, profile(me.getId()).getString("avatar"));

        cell(1).performLongClick();
        // Item 1 of the long-press dialog deletes; 3 images become 2 and the add cell moves to
        // index 2.
        dialog().clickOnItem(1);
        StubServer.await(() -> album.listSource.size() == 2);
        assertTrue(bean(2).isAdd);
        assertEquals(2, UserTableDao.getInstance(host).getUser().getImglist().size());
        assertEquals(2, profile(me.getId()).getJSONArray("imglist").length());
    }

    @Test
    public void onSomeoneElsesProfileALongPressDoesNothingAndThereIsNoAddCell() throws Exception {
        upload("1", 2);
        openProfile("1");
        // Two images and no add cell on someone else's album.
        assertEquals(2, album.copyList.size());
        // Clears any recorded dialog so the null check reflects only the long press.
        ShadowAlertDialog.reset();
        cell(0).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aGroupOfEightHasNoAddCellAndItsFirstImageCanOnlyBeReplaced() throws Exception {
        openGroup();
        // A group of 8 is full, so no add cell follows.
        assertEquals(8, album.copyList.size());
        assertFalse(album.copyList.get(7).isAdd);
        cell(0).performLongClick();
        // The first image offers only replacement, from the album or the camera, with no delete.
        assertArrayEquals(new CharSequence[] {"相册", "拍照"}, dialog().getItems());
        dialog().clickOnItem(1);
        byte[] photo = takePhoto();
        // Waits until slot 0 holds a server URL under an imgid above 8, so the new image keeps the
        // first position.
        StubServer.await(() -> album.listSource.get(0).imgpath.startsWith("http") && album.listSource.get(0).imgid > 8);
        assertArrayEquals(photo, get(album.listSource.get(0).imgpath));

        cell(3).performLongClick();
        // Other images also offer delete, as item 0.
        assertArrayEquals(new CharSequence[] {"删除", "相册", "拍照"}, dialog().getItems());
        dialog().clickOnItem(0);
        StubServer.await(() -> album.listSource.size() == 7);
        // At 7 images the group is below 8, so the add cell returns at index 7.
        assertTrue(bean(7).isAdd);
        // The group screen sets RESULT_OK once its album has changed.
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(7, StubServer.post(server.url() + "group/album", "groupId=1").getJSONArray("responses").length());
    }

    @Test
    public void aReplacementFromTheAlbumTakesThePlaceOfTheLongPressedImage() throws Exception {
        devicePictures(2);
        openGroup();
        int before = album.listSource.get(5).imgid;
        cell(5).performLongClick();
        // The long press records the pressed image's id in album.imgid, which the replacement then
        // uses.
        assertEquals(before, album.imgid);
        dialog().clickOnItem(1);
        // A replacement picks exactly one picture.
        assertEquals(1, shadowOf(host).peekNextStartedActivityForResult().intent.getIntExtra("maxnum", 0));
        synchronized (server) {
            pick(1);
            // The group flow shows the device file itself, not a copy under
            // StaticFactory.APKCardPath.
            assertEquals("file://" + pictures.get(1), bean(5).imgpath);
            StubServer.await(() -> ringShown(5));
        }
        StubServer.await(() -> album.listSource.get(5).imgpath.startsWith("http"));
        // The upload yields a new id in the same slot; the server's group list has that id at
        // position 5 and the count stays 8.
        assertTrue(album.listSource.get(5).imgid != before);
        assertArrayEquals(get("file://" + pictures.get(1)), get(album.listSource.get(5).imgpath));
        assertEquals(album.listSource.get(5).imgid, StubServer.post(server.url() + "group/album", "groupId=1")
                .getJSONArray("responses").getJSONObject(5).getInt("imgid"));
        assertEquals(8, album.listSource.size());
    }
}
