/*
 * Drives the address book and its editor the way a user does, against the local test server.
 * addressBook signs in and reaches the book from the main page, and rowOf and click find and tap a
 * row by address id. editor follows the screen that tap opened, commit presses a button and reads
 * the toast, and backTo brings the book forward again. Tests that need existing data create it
 * with addAddress, which uses the token signIn stored, so signIn must run first.
 */
package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daldevel.R;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.ui.address.UserAddAddressActivity;
import com.velvozo.oto.ui.address.UserSetAddressActivity;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The address book and the add / edit address screen. */
public class AddressTest extends AppTestBase {

    /** Signs in and opens the address book from the mine tab's 常用地址, as the user does. */
    static ActivityController<UserSetAddressActivity> addressBook(String phone) throws Exception {
        // Signing in first stores the token that the book's list request sends.
        signIn(phone);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class);
        // The main page opens on the tab chosen by this extra, which holds the my_address row
        // tapped below.
        start.putExtra("fragment", 3);
        MainPageActivity main = start(MainPageActivity.class, start);
        settle();
        main.findViewById(R.id.my_address).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        // The book is opened in "modify" mode here, the mode in which tapping a row opens the
        // editor.
        assertEquals("modify", book.getStringExtra("mode"));
        // The controller is returned rather than the activity so that backTo can drive the book's
        // lifecycle later.
        ActivityController<UserSetAddressActivity> c = controller(UserSetAddressActivity.class, book);
        settle();
        return c;
    }

    /**
     * The header and footer items are not UserAddressData, so only data rows can match; an id not
     * in the list gives -1.
     */
    static int rowOf(Activity book, final int addressId) {
        return rowOf(book, R.id.addressList, new Match() {
            public boolean is(Object item) {
                return item instanceof UserAddressData && ((UserAddressData) item).getId() == addressId;
            }
        });
    }

    static View click(Activity book, int addressId) {
        return tapRow(book, R.id.addressList, rowOf(book, addressId));
    }

    /** The editor the book's 修改 row or 新增地址 started. */
    static UserAddAddressActivity editor(Activity book) {
        return next(book, UserAddAddressActivity.class);
    }

    /** Back from the editor: the book comes to the front again and reloads. */
    static void backTo(ActivityController<UserSetAddressActivity> book) throws Exception {
        book.pause().stop().restart().resume();
        settle();
    }

    /**
     * getTextOfLatestToast returns the last toast shown so far, so a tap that shows none returns
     * an earlier toast's text.
     */
    static String commit(Activity editor, int button) throws Exception {
        editor.findViewById(button).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Posts straight to the server with the signed-in token and returns the new address id.
     */
    static int addAddress(String location) throws Exception {
        // The greedy leading .* makes the regex keep the digits of the last "id" key, and the
        // quotes stop "cityId" from matching; a reply such as {"data":{"id":57}} becomes "57",
        // then 57.
        return Integer.parseInt(post("/api/v1/szm/biz/myAddress",
                PSConfig.getInstance(RuntimeEnvironment.getApplication()).getToken(),
                "{\"cityId\":1,\"contact\":\"钱七\",\"phone\":\"13800000042\",\"location\":\"" + location
                + "\",\"doorCode\":\"2号\",\"addressType\":\"home\"}")
                .replaceAll(".*\"id\"\\s*:\\s*(\\d+).*", "$1"));
    }

    @Test
    public void addressBookFromMineOpensTheEditor() throws Exception {
        UserSetAddressActivity book = addressBook("13800000000").get();
        assertEquals("常用地址管理", visibleTexts(book.findViewById(R.id.title_address_set)).get(0));
        // This relies on the server already holding address 2 for this user with these fields.
        View row = click(book, 2);
        assertEquals("[李明, 13800000000, 上海市浦东新区陆家嘴环球中心18楼]", visibleTexts(row).toString());
        UserAddAddressActivity editor = editor(book);
        assertEquals("李明", text(editor, R.id.contact));
        // The row shows location and door code joined, and the editor splits them back into its
        // address and addressDetail fields.
        assertEquals("上海市浦东新区陆家嘴", text(editor, R.id.address));
        assertEquals("环球中心18楼", text(editor, R.id.addressDetail));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_modify_layout).getVisibility());
    }

    @Test
    public void addressesComeInPagesOfTwenty() throws Exception {
        signIn("13800000041");
        for (int i = 0; i < 21; i++) {
            addAddress("上海市黄浦区外滩");
        }
        XListView list = (XListView) addressBook("13800000041").get().findViewById(R.id.addressList);
        // Twenty data rows plus the pull header at position 0 and the load-more footer at the end.
        assertEquals(20 + 2, list.getAdapter().getCount());
        // Tapping the footer loads the next page, which holds the one remaining address: 21 rows
        // plus 2.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        settle();
        assertEquals(21 + 2, list.getAdapter().getCount());
        assertEquals("所有地址加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAnAddressFoundBySearchAfterTheFieldChecks() throws Exception {
        ActivityController<UserSetAddressActivity> book = addressBook("13800000043");
        // A newly signed-in number has no addresses, so the empty-state view shows.
        assertEquals(View.VISIBLE, book.get().findViewById(R.id.no_addressorder_data).getVisibility());
        book.get().findViewById(R.id.addAddress).performClick();
        UserAddAddressActivity editor = editor(book.get());
        assertEquals("添加地址", visibleTexts(editor.findViewById(R.id.title_address_add)).get(0));

        // the checks, in order
        assertEquals("请输入联系人", commit(editor, R.id.commit));
        type(editor, R.id.contact, "赵六");
        assertEquals("请输入联系方式", commit(editor, R.id.commit));
        type(editor, R.id.num, "1380000004");
        // Ten digits fails the length check, and eleven passes it.
        assertEquals("手机号位数不够", commit(editor, R.id.commit));
        type(editor, R.id.num, "13800000044");
        // a twelfth digit typed at the end is not taken
        EditText num = (EditText) editor.findViewById(R.id.num);
        // Inserting at the cursor, rather than calling setText, is what a keystroke does, so an
        // input length limit rejects the twelfth digit and the cursor stays at 11.
        num.setSelection(11);
        num.getText().insert(11, "5");
        assertEquals("13800000044", num.getText().toString());
        assertEquals(11, num.getSelectionStart());
        assertEquals("请输入详细地址", commit(editor, R.id.commit));

        // the address: search box, suggestions, pick one
        editor.findViewById(R.id.address).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.search_layout).getVisibility());
        EditText search = (EditText) editor.findViewById(R.id.search_layout).findViewById(R.id.search);
        // Typing into the search box sends a suggestion request, and settle lets the two
        // suggestions arrive.
        search.getText().insert(search.getSelectionStart(), "南京");
        settle();
        ListView tips = (ListView) editor.findViewById(R.id.address_listview);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(2, tips.getAdapter().getCount());
        View tip = tips.getAdapter().getView(1, null, tips);
        assertEquals("[南京西路, 上海静安区]", visibleTexts(tip).toString());
        // Picking suggestion 1 fills the address field, closes the search layout and gives the
        // address its coordinates, checked through the result below.
        tips.performItemClick(tip, 1, 1);
        settle();
        assertEquals("南京西路", text(editor, R.id.address));
        assertEquals(View.GONE, editor.findViewById(R.id.search_layout).getVisibility());

        assertEquals("请输入门牌号", commit(editor, R.id.commit));
        type(editor, R.id.addressDetail, "8号楼302");
        assertEquals("地址添加成功！", commit(editor, R.id.commit));
        assertTrue(editor.isFinishing());
        assertEquals(101, shadowOf(editor).getResultCode());
        UserAddressData added = (UserAddressData) shadowOf(editor).getResultIntent().getSerializableExtra("address");
        assertEquals(121.459, added.getGeopoint().getX(), 1e-6);

        backTo(book);
        XListView list = (XListView) book.get().findViewById(R.id.addressList);
        // Position 1 is the first data row after the header, and its third text joins the picked
        // address and the door code.
        assertEquals("[赵六, 13800000044, 南京西路8号楼302]", visibleTexts(list.getAdapter().getView(1, null, list)).toString());
        assertEquals(View.GONE, book.get().findViewById(R.id.no_addressorder_data).getVisibility());
    }

    @Test
    public void editThenDeleteAnAddress() throws Exception {
        signIn("13800000045");
        int id = addAddress("上海市徐汇区徐家汇");
        ActivityController<UserSetAddressActivity> book = addressBook("13800000045");
        click(book.get(), id);
        UserAddAddressActivity editor = editor(book.get());
        assertEquals("修改地址", visibleTexts(editor.findViewById(R.id.title_address_add)).get(0));
        // Clearing the contact shows that save runs the same contact check as commit.
        type(editor, R.id.contact, "");
        assertEquals("请输入联系人", commit(editor, R.id.save));
        type(editor, R.id.contact, "钱七");
        type(editor, R.id.addressDetail, "5号");
        assertEquals("修改地址成功！", commit(editor, R.id.save));
        assertTrue(editor.isFinishing());
        assertEquals(101, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("data", false));
        backTo(book);
        XListView list = (XListView) book.get().findViewById(R.id.addressList);
        // Text 2 of the row is location plus door code: 上海市徐汇区徐家汇 followed by 5号.
        assertEquals("上海市徐汇区徐家汇5号", visibleTexts(list.getAdapter().getView(1, null, list)).get(2));

        click(book.get(), id);
        editor = editor(book.get());
        assertEquals("删除地址成功！", commit(editor, R.id.delete));
        assertTrue(editor.isFinishing());
        assertEquals(101, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("data", false));
        backTo(book);
        // After the delete and reload the id is gone, so rowOf finds nothing.
        assertEquals(-1, rowOf(book.get(), id));
        assertEquals(View.VISIBLE, book.get().findViewById(R.id.no_addressorder_data).getVisibility());
        assertFalse(book.get().isFinishing());
    }
}
