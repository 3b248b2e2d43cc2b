/*
 * The seed customer comments on finished order 1002, and the test follows the comment from the
 * order detail through the comment screen into the detail's state, the orders tab and the
 * technician's ratings. The comment screen is started for a result; the test feeds that result
 * back to the detail by hand, and the other screens are refreshed or started afresh to show the
 * change.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.daldevel.R;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.order.detail.OrderDetailServiceActivity;
import com.velvozo.oto.ui.technician.CommentActivity;
import com.velvozo.oto.ui.technician.MassagerRatingActivity;
import com.velvozo.oto.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Comments: the seed customer rates the finished order 1002. */
public class CommentTest extends AppTestBase {

    @Test
    public void commentAFinishedOrderShowsItDoneAndInTheTechniciansRatings() throws Exception {
        MainPageActivity main = OrdersTest.ordersTab("13800000000");
        OrderDetailServiceActivity detail = OrdersTest.detail(main, "1002");
        detail.findViewById(R.id.btn_comment).performClick();
        // This intent is passed to receiveResult below so the detail can match the result to its
        // request.
        Intent start = shadowOf(detail).getNextStartedActivityForResult().intent;
        CommentActivity comment = start(CommentActivity.class, start);
        assertEquals("王芳", text(comment, R.id.massager_name));
        assertEquals("支付宝支付", text(comment, R.id.pay_mode));
        assertEquals("298元", text(comment, R.id.sum_price));
        // The total is 298 and the amount paid is 278.
        assertEquals("支付宝支付278元", text(comment, R.id.real_pay));

        // no stars yet, then no text: each is asked for
        View send = comment.findViewById(R.id.btn_send_comment);
        ((EditText) comment.findViewById(R.id.comment_content)).setText("手法很好");
        // The rating is checked before the text, so a missing rating is reported first even though
        // text is present.
        send.performClick();
        assertEquals("请对技师评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.ratingBar1)).setRating(4);
        ((EditText) comment.findViewById(R.id.comment_content)).setText("  ");
        send.performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        ((EditText) comment.findViewById(R.id.comment_content)).setText("手法很好，准时");
        send.performClick();
        // Lets the submission finish; the comment screen then closes with result code 190.
        settle();
        assertTrue(comment.isFinishing());
        assertEquals(190, shadowOf(comment).getResultCode());
        // The detail receives code 190 with no data and shows the order as 完成.
        shadowOf(detail).receiveResult(start, 190, null);
        assertEquals("完成", text(detail, R.id.order_state));

        // the orders tab shows it done
        OrdersTest.pullToRefresh(main);
        // After the refresh, the row's second visible text is its state.
        assertEquals("已完成", visibleTexts(OrdersTest.row(main, "1002")).get(1));

        // the technician's ratings (王芳, id 2) list it first
        Intent ratings = new Intent(main, MassagerRatingActivity.class);
        ratings.putExtra("id", 2);
        final MassagerRatingActivity rating = start(MassagerRatingActivity.class, ratings);
        settle();
        XListView list = (XListView) rating.findViewById(R.id.lv_massager_rating);
        // Position 1 is read as the first rating row; getView with null builds it off screen, and
        // its text and four stars must match what was sent.
        assertTrue(visibleTexts(list.getAdapter().getView(1, null, list)).contains("手法很好，准时"));
        assertEquals(4f, ((RatingBar) list.getAdapter().getView(1, null, list).findViewById(R.id.comment_rating)).getRating(), 0);
    }
}
