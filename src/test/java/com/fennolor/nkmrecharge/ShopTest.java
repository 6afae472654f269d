/*
 * Covers the shop screens against AppTestBase's fake server: deal, subcategory and search lists,
 * favourites, product details, cart, checkout and orders. Helpers reach a screen's RecyclerView
 * and wait for its item count, and they tell a filled heart from an empty one.
 * slidesOfARecycledCard() rebinds one card to check its image slider. checkout() gives the device
 * a GPS fix before starting the checkout intent that the previous screen launched. placeOrder()
 * presses proceed and returns the message in the checkout's dialog. Each test logs in first, and
 * balances and rows are checked in server.db after each order or change.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's lists, favourites, product details, cart, checkout and orders. */
public class ShopTest extends AppTestBase {

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    private static void waitForCount(RecyclerView rv, int n) {
        // The adapter is set only after a load, so waiting checks it is present before counting.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
    }

    private static boolean filledHeart(View card) {
        ImageButton heart = (ImageButton) card.findViewById(R.id.imfavprod);
        // Compares constant states because the heart's drawable and the resource are separate
        // instances.
        return heart.getDrawable().getConstantState()
                .equals(heart.getResources().getDrawable(R.drawable.heartchecked).getConstantState());
    }

    /** The slides of a card bound to the first product and then reused for the second. */
    private static int slidesOfARecycledCard(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        // One view holder bound to product 0 and then product 1 acts like a card reused while
        // scrolling. The tests expect one slide indicator, so the second binding must not add to
        // the first's slides.
        RecyclerView.ViewHolder card = a.createViewHolder(rv, 0);
        a.bindViewHolder(card, 0);
        a.bindViewHolder(card, 1);
        return ((SliderLayout) card.itemView.findViewById(R.id.slider)).getPagerIndicator().getChildCount();
    }

    private static JsonArray rows(String list) {
        return server.db.list(list);
    }

    /** A checkout loaded from the intent that a screen started, with a location to order from. */
    private static productcheckout checkout(Activity from) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.1);
        here.setLongitude(72.9);
        // The checkout reads the last known GPS location when ordering, so the fix at 19.1, 72.9
        // must exist before the screen starts.
        shadowOf((LocationManager) from.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The checkout must be the intent the earlier screen started, so its extras (the product,
        // and "buynow" or the cart) are the ones under test.
        Intent i = next(from);
        assertEquals(productcheckout.class.getName(), i.getComponent().getClassName());
        productcheckout c = start(productcheckout.class, i);
        // An empty total means the checkout's data has not loaded yet.
        waitFor(() -> text(c.getWindow().getDecorView(), R.id.carttotalamnt).length() > 0);
        return c;
    }

    /** Places the order and returns the message that the dialog shows. */
    private static String placeOrder(productcheckout c) {
        ((Button) c.findViewById(R.id.bproceed)).performClick();
        // dialogBuilder stays null until an order reply, success or failure, is shown.
        waitFor(() -> c.dialogBuilder != null && c.dialogBuilder.isShowing());
        return ((TextView) c.dialogBuilder.findViewById(R.id.message)).getText().toString();
    }

    private static productDetails details(String id) {
        // A brand_name extra is supplied along with the id. The wait for the buy-now button marks
        // the end of the product's load.
        productDetails d = start(productDetails.class, new Intent().putExtra("id", id).putExtra("brand_name", "x"));
        waitFor(() -> d.findViewById(R.id.pdbuynow).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void hotDealsAreSortedAndPagedAndSubcategoriesAndSearchList() {
        login(DEALER, DEALER_PASS);
        ProductsDealsList deals = start(ProductsDealsList.class);
        RecyclerView rv = list(deals);
        View first = row(deals, R.id.recycler_view, 8, 0);
        assertEquals("Earphones E2", text(first, R.id.tppname));
        // The default order puts the Rs 300 earphones first among the eight deals.
        assertEquals("Rs 300", text(first, R.id.tdlprice));
        assertEquals(1, slidesOfARecycledCard(rv));

        shadowOf(deals).clickMenuItem(R.id.action_settings);
        ((ListView) deals.findViewById(R.id.listsort)).performItemClick(null, 3, 3);
        waitFor(() -> !deals.mLoading && rv.getAdapter().getItemCount() == 8);
        assertEquals("Nova X2", text(row(deals, R.id.recycler_view, 8, 0), R.id.tppname));
        rv.scrollBy(0, 10000);
        // Scrolling to the end loads the next page, so a ninth row appears, with the earphones
        // last.
        assertEquals("Earphones E2", text(row(deals, R.id.recycler_view, 9, 8), R.id.tppname));

        ProductsList sub = start(ProductsList.class, new Intent().putExtra("subcat", "Accessories").putExtra("subid", "2"));
        waitForCount(list(sub), 4);
        assertEquals(1, slidesOfARecycledCard(list(sub)));

        searchproduct search = start(searchproduct.class);
        ((EditText) search.findViewById(R.id.esearchtext)).setText("kiran");
        search.findViewById(R.id.imsearch).performClick();
        assertEquals("Kiran K9", text(row(search, R.id.recycler_view, 2, 0), R.id.tppname));
        assertEquals(1, slidesOfARecycledCard(list(search)));
        ((EditText) search.findViewById(R.id.esearchtext)).setText("accessories");
        search.findViewById(R.id.imsearch).performClick();
        waitForCount(list(search), 4);
        ((EditText) search.findViewById(R.id.esearchtext)).setText("no such thing");
        search.findViewById(R.id.imsearch).performClick();
        // A search with no match empties the list and shows the popularprotext message.
        waitFor(() -> search.findViewById(R.id.popularprotext).getVisibility() == View.VISIBLE);
        assertEquals(0, list(search).getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteIsAddedInTheListAndRemovedInFavourites() {
        MainActivity m = login(DEALER, DEALER_PASS);
        ProductsDealsList deals = start(ProductsDealsList.class);
        View card = row(deals, R.id.recycler_view, 8, 2);
        card.findViewById(R.id.imfavprod).performClick();
        toast("Added to favourites.");
        assertTrue(filledHeart(card));
        // Card 2 of the deals is product 7, and its favourite row is stored on the server.
        assertEquals("7", rows("shop_favourites").get(0).getAsJsonObject().get("product_id").getAsString());

        // Favourites opens through the intent that MainActivity keeps under the "My Favourites"
        // title.
        FragmentsHost host = start(FragmentsHost.class, m.intents.get(m.titles.indexOf("My Favourites")));
        RecyclerView favs = list(host);
        View fav = row(host, R.id.recycler_view, 1, 0);
        assertEquals("Fast Charger 18W", text(fav, R.id.tppname));
        assertTrue(filledHeart(fav));
        fav.findViewById(R.id.imfavprod).performClick();
        toast("Removed from favourites.");
        assertEquals(0, favs.getAdapter().getItemCount());
        // Removing the only favourite empties the list, shows the empty text and deletes the
        // server row.
        assertEquals(View.VISIBLE, host.findViewById(R.id.popularprotext).getVisibility());
        assertEquals(0, rows("shop_favourites").size());
    }

    @Test
    public void aShopRequestThatFailsSaysSo() {
        login(DEALER, DEALER_PASS);
        ProductsDealsList deals = start(ProductsDealsList.class);
        row(deals, R.id.recycler_view, 8, 2).findViewById(R.id.imfavprod).performClick();
        toast("Added to favourites.");
        deals.baseurl = OFFLINE;
        // The second tap fails offline, which must raise REQFAIL instead of a success toast.
        row(deals, R.id.recycler_view, 8, 3).findViewById(R.id.imfavprod).performClick();
        toast(REQFAIL);

        ShadowToast.reset();
        System.setProperty("nkm.baseurl", OFFLINE);
        Activity[] lists = {start(ProductsDealsList.class), start(ProductsList.class, new Intent().putExtra("subid", "2")),
                start(searchproduct.class, new Intent().putExtra("search", "kiran"))};
        // Each of the three lists toasts its own failure, so three toasts are expected.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(REQFAIL, ShadowToast.getTextOfLatestToast());
        for (Activity a : lists) {
            // A failed load must not show the empty-list message, which would claim there are no
            // products.
            assertEquals(View.GONE, a.findViewById(R.id.popularprotext).getVisibility());
        }
    }

    @Test
    public void aProductIsOpenedAndBoughtNowAndAnUnavailableOneIsComingSoon() {
        login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        productDetails d = details("1");
        assertEquals("Nova X1", text(d.getWindow().getDecorView(), R.id.pdname));
        d.findViewById(R.id.pdbuynow).performClick();
        productcheckout c = checkout(d);
        assertEquals("buynow", c.getIntent().getStringExtra("activity"));
        // Nova X1 costs Rs 9690.00 at buy-now, and paying it leaves 10000 − 9690 = 310.
        assertEquals("Rs 9690.00", text(c.getWindow().getDecorView(), R.id.carttotalamnt));
        assertTrue(placeOrder(c).startsWith("Your order has been placed."));
        assertEquals("310", user(DISTRIBUTOR).get("balance").getAsString());
        // The dialog's button2 after an order returns to MainActivity.
        c.dialogBuilder.findViewById(R.id.button2).performClick();
        assertEquals(MainActivity.class.getName(), next(c).getComponent().getClassName());

        productDetails soon = details("10");
        // Product 10 is unavailable, so its buy button reads "Coming Soon" and pressing it only
        // toasts that text.
        assertEquals("Coming Soon", ((Button) soon.findViewById(R.id.pdbuynow)).getText().toString());
        soon.findViewById(R.id.pdbuynow).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderAboveTheBalanceIsRefused() {
        login(DEALER, DEALER_PASS);
        productDetails d = details("1");
        d.findViewById(R.id.pdbuynow).performClick();
        // The dealer's 2000 cannot cover 9690, so the order is refused.
        assertEquals("Insufficient balance in your wallet.", placeOrder(checkout(d)));
        assertEquals("2000", user(DEALER).get("balance").getAsString());
        // Only the one order row already stored remains, and the balance stays 2000.
        assertEquals(1, rows("shop_orders").size());
    }

    @Test
    public void aCartItemIsCheckedOutWithAChangedQuantityAndTheOrderListed() {
        login(DEALER, DEALER_PASS);
        for (String id : new String[]{"7", "9"}) {
            productDetails d = details(id);
            d.findViewById(R.id.pdaddcart).performClick();
            toast("Added to cart.");
        }
        MyCartProducts cart = start(MyCartProducts.class);
        RecyclerView rv = list(cart);
        // Row 1 is product 9, and removing it leaves product 7 at Rs 459.00.
        row(cart, R.id.recycler_view, 2, 1).findViewById(R.id.cartremove).performClick();
        toast("Removed from cart.");
        assertEquals(1, rv.getAdapter().getItemCount());
        View item = row(cart, R.id.recycler_view, 1, 0);
        assertEquals("Fast Charger 18W", text(item, R.id.cartname));
        assertEquals("Rs 459.00", text(item, R.id.carttotalamnt));

        item.findViewById(R.id.cartcheckout).performClick();
        productcheckout c = checkout(cart);
        waitFor(() -> c.findViewById(R.id.linshipping).getVisibility() == View.VISIBLE);
        // Shipping fields are filled from the dealer's saved address once the shipping section
        // shows.
        assertEquals("Shop 4, Sector 2", text(c.getWindow().getDecorView(), R.id.dthaddress));
        assertEquals("400708", text(c.getWindow().getDecorView(), R.id.dthpincode));
        View picker = c.findViewById(R.id.number_picker_default);
        // Child 2 of the number picker is its plus button. Two presses raise the quantity from 1
        // to 3.
        View plus = ((android.view.ViewGroup) picker).getChildAt(2);
        plus.performClick();
        plus.performClick();
        assertEquals("3", text(c.getWindow().getDecorView(), R.id.cartquantity));
        // 3 × 459 = 1377, and paying it leaves 2000 − 1377 = 623.
        assertEquals("Rs 1377.00", text(c.getWindow().getDecorView(), R.id.carttotalamnt));
        assertTrue(placeOrder(c).startsWith("Your order has been placed."));
        assertEquals("623", user(DEALER).get("balance").getAsString());
        // The new order is at index 1, after the one already stored, and checking out removes
        // every cart row.
        JsonObject order = rows("shop_orders").get(1).getAsJsonObject();
        assertEquals("3", order.get("quantity").getAsString());
        assertEquals("1377.00", order.get("amount").getAsString());
        assertEquals(0, rows("shop_cart").size());

        AllOrders orders = start(AllOrders.class);
        // The orders list puts the new pending order before the older delivered one. Only the
        // delivered one shows an invoice button.
        View first = row(orders, R.id.recycler_view, 2, 0), second = row(orders, R.id.recycler_view, 2, 1);
        assertEquals("Fast Charger 18W", text(first, R.id.cartname));
        assertEquals("Pending", text(first, R.id.cartstatus));
        assertEquals("Rs 1377.00", text(first, R.id.carttotalamnt));
        assertEquals("Delivered", text(second, R.id.cartstatus));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iminvoice).getVisibility());
    }

    @Test
    public void aCartWithoutCommissionOrDealerPriceIsCheckedOutAndFailedRequestsSaySo() {
        login(DEALER, DEALER_PASS);
        for (String id : new String[]{"7", "9"}) {
            details(id).findViewById(R.id.pdaddcart).performClick();
        }
        waitFor(() -> rows("shop_cart").size() == 2);
        // Removing the shop commission and blanking product 9's dl_price makes the cart total fall
        // back to another price. Product 7 now totals Rs 450.00 where it read Rs 459.00 with the
        // commission.
        server.db.state.remove("shop_commission");
        server.db.find("shop_products", "id", "9").addProperty("dl_price", "");
        MyCartProducts cart = start(MyCartProducts.class);
        assertEquals("Earphones E2", text(row(cart, R.id.recycler_view, 2, 1), R.id.cartname));
        View item = row(cart, R.id.recycler_view, 2, 0);
        assertEquals("Rs 450.00", text(item, R.id.carttotalamnt));
        item.findViewById(R.id.cartcheckout).performClick();
        productcheckout c = checkout(cart);
        assertEquals("Rs 450.00", text(c, R.id.carttotalamnt));
        String url = c.baseurl;
        c.baseurl = OFFLINE;
        // The offline order shows REQFAIL in the same dialog. button2 closes it so the retry can
        // show its own message.
        assertEquals(REQFAIL, placeOrder(c));
        c.dialogBuilder.findViewById(R.id.button2).performClick();
        c.baseurl = url;
        // With the base URL restored, the same checkout goes through for 450.00.
        assertTrue(placeOrder(c).startsWith("Your order has been placed. 450.00 paid"));

        row(cart, R.id.recycler_view, 2, 1).findViewById(R.id.cartremove).performClick();
        toast("Removed from cart.");
        cart.baseurl = OFFLINE;
        row(cart, R.id.recycler_view, 1, 0).findViewById(R.id.cartremove).performClick();
        toast(REQFAIL);
        // The failed remove leaves the remaining item in the list.
        assertEquals(1, list(cart).getAdapter().getItemCount());
    }

    @Test
    public void aFailedFavouriteRemoveSaysSo() {
        MainActivity m = login(DEALER, DEALER_PASS);
        for (String id : new String[]{"7", "9"}) {
            JsonObject fav = new JsonObject();
            fav.addProperty("user_id", user(DEALER).get("id").getAsString());
            fav.addProperty("product_id", id);
            // Favourites are put straight into the server's table, so the screen loads two without
            // any taps.
            server.db.insert("shop_favourites", fav);
        }
        FragmentsHost host = start(FragmentsHost.class, m.intents.get(m.titles.indexOf("My Favourites")));
        row(host, R.id.recycler_view, 2, 1).findViewById(R.id.imfavprod).performClick();
        toast("Removed from favourites.");
        ((MyFavProducts) host.getSupportFragmentManager().getFragments().get(0)).baseurl = OFFLINE;
        row(host, R.id.recycler_view, 1, 0).findViewById(R.id.imfavprod).performClick();
        toast(REQFAIL);
        // The failed remove keeps the server row.
        assertEquals(1, rows("shop_favourites").size());
    }

    @Test
    public void screensWhoseLoadFailsSaySo() {
        MainActivity m = login(DEALER, DEALER_PASS);
        System.setProperty("nkm.baseurl", OFFLINE);
        for (Activity a : new Activity[]{start(AllOrders.class), start(MyCartProducts.class),
                start(FragmentsHost.class, m.intents.get(m.titles.indexOf("My Favourites")))}) {
            // Orders, cart and favourites each show REQFAIL in their empty-text view when the load
            // fails.
            waitFor(() -> REQFAIL.equals(text(a, R.id.popularprotext)));
        }
        productcheckout c = start(productcheckout.class, new Intent().putExtra("id", "7").putExtra("activity", "buynow"));
        toast(REQFAIL);
        ((ViewGroup) c.findViewById(R.id.number_picker_default)).getChildAt(2).performClick();
    }
}
