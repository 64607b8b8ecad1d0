/*
 * Drives the message-board screens from the launcher through posts, replies, photos, deletion,
 * refusals and network failures, against the GatewayServer that AppTestBase starts for each test.
 * Each test signs in and opens one board through openBoard. It then moves between screens by
 * starting the intent an activity launched last, with next(...). Gateway replies arrive
 * asynchronously, so every check on loaded data goes through await, which pumps the main looper
 * until the condition holds. The row and text helpers read the list's child views, so the
 * positions they are given must be on screen.
 */
package com.jalberel.achc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberel.achc.Activity.AddBoardsActivity;
import com.jalberel.achc.Activity.BaseActivity;
import com.jalberel.achc.Activity.BoardsActivity;
import com.jalberel.achc.Activity.BoardsMsgActivity;
import com.jalberel.achc.Activity.SingleBoardsMsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BoardsTest extends AppTestBase {
    @Test
    public void boardsListThePostsOfABoardAndANewPostComesFirst() throws Exception {
        // Board row 0 for this account; openBoard has already checked that the gateway's data
        // offers exactly two boards.
        BoardsMsgActivity posts = openBoard("chen", "1234", 0);
        ListView list = posts.findViewById(R.id.boardmsglist);
        // The board starts with exactly two posts in the gateway's data; the post sent below
        // should make the count three.
        assertEquals(2, list.getAdapter().getCount());
        // newest first, each with its author, first reply and reply count
        assertEquals("林美玲", text(list, 0, R.id.userName));
        assertEquals("台中倉下週一盤點，請提早安排出貨。", text(list, 0, R.id.postContent));
        assertEquals(posts.getString(R.string.comment_count, 1), text(list, 0, R.id.replyTotal));
        assertEquals("陳大明:收到，會提前通知客戶。", text(list, 0, R.id.replyList));
        assertEquals("陳大明", text(list, 1, R.id.userName));

        // The toolbar's right frame opens the add-post screen, and pressing the same frame there
        // sends the post.
        click(posts, R.id.toolbarRightFrame);
        Activity add = next(posts);
        assertTrue(add instanceof AddBoardsActivity);
        type(add, R.id.wantsay, "週五下午開業務會議");
        click(add, R.id.toolbarRightFrame);
        // Sending is asynchronous: the add screen finishes only after the gateway answers, so the
        // test waits on isFinishing instead of asserting at once.
        await("the post sent", add::isFinishing);
        // Pausing and resuming the board list is what the test expects to trigger a reload, so the
        // count is awaited only after backTo.
        backTo(posts);
        await("the new post", () -> list.getAdapter().getCount() == 3);
        assertEquals("週五下午開業務會議", text(list, 0, R.id.postContent));
        assertEquals("陳大明", text(list, 0, R.id.userName));
        // A post with no replies shows the no_comment string in place of a reply preview.
        assertEquals(posts.getString(R.string.no_comment), text(list, 0, R.id.replyList));
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsStoredAndShownAtItsSize() throws Exception {
        // The second board, which holds one post before this one is sent; postWithPhoto expects
        // two afterwards.
        BoardsMsgActivity posts = openBoard("lin", "5678", 1);
        click(posts, R.id.toolbarRightFrame);
        Activity add = next(posts);
        // Item 1 of the photo dialog is the gallery, which is expected to start a GET_CONTENT
        // intent.
        choosePhoto(add, R.id.add_photo, 1);
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // a 1200x600 picture in the gallery: sent at most 1000 pixels wide
        Bitmap picture = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registering the PNG bytes under this URI lets the screen's ContentResolver read the
        // picture back as if from the gallery.
        shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick result to the add screen the way the gallery would, with the URI as
        // the result's data.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The wider side is scaled to 1000, so 1200x600 becomes 1000x500: 600 * 1000 / 1200 = 500.
        postWithPhoto(posts, add, "新店門口", 1000, 500);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsStoredAndShownAtItsSize() throws Exception {
        BoardsMsgActivity posts = openBoard("chen", "1234", 1);
        click(posts, R.id.toolbarRightFrame);
        Activity add = next(posts);
        // Item 0 picks the camera, and shoot writes a 640x1280 JPEG to the file that the intent
        // names.
        Intent shoot = shoot(add, R.id.add_photo);
        assertEquals("android.media.action.IMAGE_CAPTURE", shoot.getAction());
        // The output target must be a file URI, because shoot writes straight to its path.
        assertEquals("file", ((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // the system recreates the screen while the camera is open, and the camera returns no data
        add = recreate(add);
        // The result goes to the recreated instance, so the test expects that instance still to
        // know where the shot was written.
        shadowOf(add).receiveResult(shoot, Activity.RESULT_OK, null);
        idle();
        // the longer side, the height, is sent at 1000 and the width keeps the ratio
        postWithPhoto(posts, add, "倉庫新貨架", 500, 1000);
    }

    @Test
    public void aReplySentAppearsUnderThePostAndItsCountRises() throws Exception {
        BoardsMsgActivity posts = openBoard("chen", "1234", 0);
        ListView list = posts.findViewById(R.id.boardmsglist);
        // Row 1 is the older post, which has two replies in the data; clicking its row view opens
        // the single-post screen.
        list.performItemClick(row(list, 1), 1, 1);
        SingleBoardsMsgActivity post = (SingleBoardsMsgActivity) next(posts);
        ListView replies = post.findViewById(R.id.boardreplaymsglist);
        // Replies load only after the post screen opens, so their count is awaited, not asserted.
        await("the replies", () -> replies.getAdapter().getCount() == 2);
        assertEquals("本月水泥出貨量創新高，大家辛苦了！", ((TextView) post.findViewById(R.id.postContent)).getText().toString());
        assertEquals(post.getString(R.string.comment_count, 2), ((TextView) post.findViewById(R.id.replyTotal)).getText().toString());
        assertEquals("林美玲", text(replies, 0, R.id.userName));
        assertEquals("恭喜台北營業所！", text(replies, 0, R.id.postContent));

        type(post, R.id.replay, "下個月繼續努力");
        click(post, R.id.send);
        await("the reply", () -> replies.getAdapter().getCount() == 3);
        // The new reply is appended last, at index 2 after the two existing ones, and the input
        // box is emptied.
        assertEquals("下個月繼續努力", text(replies, 2, R.id.postContent));
        assertEquals("", ((TextView) post.findViewById(R.id.replay)).getText().toString());

        // Back finishes the post screen; the resumed board list must reload to show three replies
        // and the new reply as its preview.
        click(post, R.id.back);
        assertTrue(post.isFinishing());
        backTo(posts);
        await("the count", () -> text(list, 1, R.id.replyTotal).equals(posts.getString(R.string.comment_count, 3)));
        // The preview line joins the author's name and the reply text with a colon.
        assertEquals("陳大明:下個月繼續努力", text(list, 1, R.id.replyList));
    }

    @Test
    public void aLongPressDeletesOnesOwnPostOrReplyAfterConfirmingAndOffersNothingOnOthers() throws Exception {
        BoardsMsgActivity posts = openBoard("chen", "1234", 0);
        ListView list = posts.findViewById(R.id.boardmsglist);
        // lin's post: no delete offered
        assertNull(longPress(list, 0));

        // own post 1: its replies are lin's (row 0) and chen's (row 1)
        list.performItemClick(row(list, 1), 1, 1);
        SingleBoardsMsgActivity post = (SingleBoardsMsgActivity) next(posts);
        ListView replies = post.findViewById(R.id.boardreplaymsglist);
        await("the replies", () -> replies.getAdapter().getCount() == 2);
        // Another user's reply: longPress returns null because no new dialog appeared.
        assertNull(longPress(replies, 0));
        // The signed-in user's own reply, row 1, shows the delete confirmation, which confirm
        // answers positively.
        confirm(longPress(replies, 1));
        await("the reply deleted", () -> replies.getAdapter().getCount() == 1);
        assertEquals("林美玲", text(replies, 0, R.id.userName));

        click(post, R.id.back);
        backTo(posts);
        // The reload after backTo shows the reply count down to one, which confirms the deletion
        // reached the gateway before the post itself is deleted.
        await("the reload", () -> text(list, 1, R.id.replyTotal).equals(posts.getString(R.string.comment_count, 1)));
        // Row 1 is still the user's own post; deleting it leaves only the other user's post at row
        // 0.
        confirm(longPress(list, 1));
        await("the post deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("林美玲", text(list, 0, R.id.userName));
    }

    @Test
    public void aReplysPhotoSurvivesRecreationAndGoesWithThatReplyOnly() throws Exception {
        BoardsMsgActivity posts = openBoard("chen", "1234", 0);
        Activity shown = openPost(posts, 1);
        // The reply screen's camera button opens the same choice dialog, and item 0 is the camera.
        Intent shoot = shoot(shown, R.id.camera);
        // The screen is recreated while the camera is open, so the pending photo must survive into
        // the new instance.
        SingleBoardsMsgActivity post = (SingleBoardsMsgActivity) recreate(shown);
        shadowOf(post).receiveResult(shoot, Activity.RESULT_OK, null);
        idle();
        type(post, R.id.replay, "新貨架照片");
        click(post, R.id.send);
        // boardMsgArray is null until the first load; three entries means the reply with the photo
        // is in.
        await("the reply with its photo", () -> post.boardMsgArray != null && post.boardMsgArray.size() == 3);
        type(post, R.id.replay, "補充說明");
        click(post, R.id.send);
        await("the reply without a photo", () -> post.boardMsgArray.size() == 4);
        // 640x1280 scaled so the longer side is 1000 gives a width of 640 * 1000 / 1280 = 500.
        assertEquals(500, post.boardMsgArray.get(2).postWidth);
        // The second reply has an empty photoURL, which shows the photo went with the first reply
        // only.
        assertEquals("", post.boardMsgArray.get(3).photoURL);
    }

    @Test
    public void aRefusedPostOrReplyIsToldAndKeepsTheScreenAndTheText() throws Exception {
        BoardsMsgActivity posts = openBoard("chen", "1234", 0);
        click(posts, R.id.toolbarRightFrame);
        Activity add = next(posts);
        // Sending with an empty text box brings a refusal dialog, awaited because it arrives
        // asynchronously, and the add screen stays open.
        click(add, R.id.toolbarRightFrame);
        await("the refused empty post", () -> "內容不可空白".equals(dialogMessage()));
        assertFalse(add.isFinishing());
        // The loading view must also be closed after a refusal.
        assertFalse(((BaseActivity) add).loading.isShowing());

        SingleBoardsMsgActivity post = openPost(posts, 1);
        await("the replies", () -> post.boardMsgArray != null);
        // meanwhile the post is gone from the gateway
        startGateway("{\"msgID\": \"1\", \"boardID\"", "{\"msgID\": \"9\", \"boardID\"");
        // The gateway now serves data in which that post's msgID has changed, so the reply targets
        // a post the gateway no longer holds.
        type(post, R.id.replay, "下個月繼續努力");
        click(post, R.id.send);
        await("the refused reply", () -> "查無留言".equals(dialogMessage()));
        // After a refusal the typed text stays in the box, unlike after a successful send, where
        // it is cleared.
        assertEquals("下個月繼續努力", ((TextView) post.findViewById(R.id.replay)).getText().toString());
        assertFalse(post.loading.isShowing());
    }

    @Test
    public void aNetworkFailureClosesTheLoadingOfEachBoardScreen() throws Exception {
        BoardsMsgActivity posts = openBoard("chen", "1234", 0);
        SingleBoardsMsgActivity post = openPost(posts, 1);
        await("the replies", () -> post.boardMsgArray != null);
        click(posts, R.id.toolbarRightFrame);
        Activity add = next(posts);

        // With the gateway stopped, every later request fails, and each screen is checked in turn
        // for the error dialog and a closed loading view.
        gateway.stop();
        type(add, R.id.wantsay, "週五下午開業務會議");
        click(add, R.id.toolbarRightFrame);
        // awaitFailure dismisses each error dialog, so the next screen's dialog is the latest one
        // again.
        awaitFailure(add);
        type(post, R.id.replay, "下個月繼續努力");
        click(post, R.id.send);
        awaitFailure(post);
        // Resuming the board list starts a reload, which fails as well.
        backTo(posts);
        awaitFailure(posts);
        // menu2 on the board list starts another screen, whose own load is expected to fail the
        // same way.
        click(posts, R.id.menu2);
        awaitFailure(next(posts));
    }

    /** Presses the photo button, picks the camera, and has it write a 640x1280 shot into the file it is given. */
    private Intent shoot(Activity screen, int button) throws Exception {
        // Item 0 of the choice dialog is the camera.
        choosePhoto(screen, button, 0);
        Intent shoot = shadowOf(screen).getNextStartedActivity();
        Bitmap shot = Bitmap.createBitmap(640, 1280, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // Writes the shot to the EXTRA_OUTPUT path, so the screen finds the file where a real
        // camera would leave it.
        try (FileOutputStream out = new FileOutputStream(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return shoot;
    }

    /** Opens the post at the given row of the board's list. */
    private SingleBoardsMsgActivity openPost(BoardsMsgActivity posts, int index) throws Exception {
        ListView list = posts.findViewById(R.id.boardmsglist);
        // Position and id are both passed as the index; row() fails if that row is not on screen.
        list.performItemClick(row(list, index), index, index);
        return (SingleBoardsMsgActivity) next(posts);
    }

    /** Signs in, opens the second tab and the board at the given row, and waits for its posts. */
    private BoardsMsgActivity openBoard(String account, String password, int index) throws Exception {
        Activity main = login(account, password);
        // menu2 is the second tab of the main screen.
        click(main, R.id.menu2);
        Activity boards = next(main);
        assertTrue(boards instanceof BoardsActivity);
        ListView list = boards.findViewById(R.id.boardlist);
        // The boards come from the gateway, whose data holds exactly two.
        await("the boards", () -> list.getAdapter().getCount() == 2);
        assertEquals("業務交流", text(list, 0, R.id.boardName));
        assertEquals("生活分享", text(list, 1, R.id.boardName));
        list.performItemClick(row(list, index), index, index);
        BoardsMsgActivity posts = (BoardsMsgActivity) next(boards);
        // boardMsgArray stays null until the posts arrive, so a non-null value marks the load as
        // done.
        await("the posts", () -> posts.boardMsgArray != null);
        return posts;
    }

    /** Presses the screen's photo button and the dialog's item (0 camera, 1 gallery). */
    private void choosePhoto(Activity screen, int button, int item) {
        click(screen, button);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // getChildAt needs the dialog's list to have been laid out, which the idle inside click
        // provides.
        choices.performItemClick(choices.getChildAt(item), item, item);
    }

    /**
     * Sends the post with its text and waits for it first in the board's list of two. The stand-in
     * measured the stored picture, and the row loads it from there at that size.
     */
    private void postWithPhoto(BoardsMsgActivity posts, Activity add, String content, int width, int height) throws Exception {
        ListView list = posts.findViewById(R.id.boardmsglist);
        type(add, R.id.wantsay, content);
        click(add, R.id.toolbarRightFrame);
        await("the post sent", add::isFinishing);
        backTo(posts);
        // Two rows: the board held one post before this one.
        await("the new post", () -> list.getAdapter().getCount() == 2);
        assertEquals(content, text(list, 0, R.id.postContent));
        // The stored post's width and height come back in the gateway's reply, as measured from
        // the uploaded picture.
        assertEquals(width, posts.boardMsgArray.get(0).postWidth);
        assertEquals(height, posts.boardMsgArray.get(0).postHeight);
        ImageView photo = row(list, 0).findViewById(R.id.photoURL);
        // The row's image loads asynchronously from the stored picture, so the drawable is
        // awaited.
        await("the photo", () -> photo.getDrawable() != null);
        Drawable shown = photo.getDrawable();
        // An intrinsic size equal to the post's size shows that the row loaded the picture at its
        // stored dimensions.
        assertEquals(width, shown.getIntrinsicWidth());
        assertEquals(height, shown.getIntrinsicHeight());
    }

    /** The dialog that a long press on the row shows, or null. */
    private AlertDialog longPress(ListView list, int position) {
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, position).performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If the latest dialog is the same instance as before the press, the long press showed
        // nothing, and null is returned.
        return dialog == before ? null : (AlertDialog) dialog;
    }

    /** Answers the delete confirmation with its positive button. */
    private void confirm(AlertDialog dialog) {
        assertTrue(dialog.isShowing());
        // The dialog must be the delete confirmation, identified by its del_msg text.
        assertEquals(dialog.getContext().getString(R.string.del_msg), dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private View row(ListView list, int position) {
        idle();
        // getChildAt counts from the first visible position, so a row scrolled off screen gives
        // null and fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        return row;
    }

    private String text(ListView list, int position, int id) {
        // Reads through row(), so the same rule applies: the position must be on screen.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
