package com.obbetia.skyclientcenter.voole;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.http.bean.InsertOrderBean;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.http.bean.Segment;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.voole.activity.BuyRecordActivity;
import com.obbetia.skyclientcenter.voole.activity.BuyRecordDetail;
import com.obbetia.skyclientcenter.voole.activity.FreeTasteActivity;
import com.obbetia.skyclientcenter.voole.activity.OpenServiceActivity;
import com.obbetia.skyclientcenter.voole.activity.OrderSureActivity;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;
import com.obbetia.skyclientcenter.voole.activity.VooleTimeCartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Voole service on a connected TV that supports it (its Voole account page answers a uid): a
 * title's detail with its episodes pushed to the TV; from its open button the free trial, the price
 * list, an order that the payment leaves unpaid, the order records and a record's detail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VooleServiceTest {
	/**
	 * The last test replaces this link, so tearDown stops whichever link is current.
	 */
	private TvLink link;
	/**
	 * Set only by openSeries, so tearDown destroys it only when a test built it.
	 */
	private ActivityController<VooleMediaDetailActivity> detailScreen;
	/**
	 * Set by openService or by the last test; null otherwise.
	 */
	private ActivityController<OpenServiceActivity> openScreen;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() {
		// the detail's banner and the service screen listen to the shared device controller
		if (detailScreen != null) {
			// The screens are destroyed before link.stop, so they stop listening before the TV
			// side goes away.
			detailScreen.destroy();
		}
		if (openScreen != null) {
			openScreen.destroy();
		}
		// Clears the logged-in user so the next test starts logged out.
		SkyUserDomain.clear();
		link.stop();
	}

	/** Opens the VOD screen as a promotion page does, and a title of its second category. */
	private VooleMediaDetailActivity openSeries() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), VooleVODActivity.class.getName());
		VooleVODActivity vod = Robolectric.buildActivity(VooleVODActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) vod.findViewById(R.id.vpPager);
		// Both category pages must exist before switching. Making page 1 current gives its
		// fragment the view that getItem(1).getView() needs.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		// PullToRefreshGridView wraps the real GridView, and getRefreshableView returns the inner
		// grid whose adapter holds the titles.
		final GridView grid = ((PullToRefreshGridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()
				.findViewById(R.id.gvList)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("长安古事", ((MediaPalyBean) grid.getAdapter().getItem(0)).getTitle());
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(vod).getNextStartedActivity();
		// The controller is kept, not just the activity, so tearDown can destroy it.
		detailScreen = Robolectric.buildActivity(VooleMediaDetailActivity.class, open).setup();
		return detailScreen.get();
	}

	/** The paid title's detail on the connected TV, for a logged-in user, once it shows the service unbought. */
	private VooleMediaDetailActivity detailUnbought() throws Exception {
		// The user is logged in and the TV connected before the detail opens, so its first status
		// request sees both.
		AccountSteps.registerAndLogin(link.web, "13600001602", "pass1234");
		link.connect();
		VooleMediaDetailActivity detail = openSeries();
		final View notBought = detail.findViewById(R.id.vBannerNotBuy);
		// The not-bought banner shows that the service status has arrived, so later clicks act on
		// a loaded detail.
		waitFor(() -> notBought.getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Opens the service from the detail's open button. */
	private OpenServiceActivity openService(VooleMediaDetailActivity detail) throws Exception {
		detail.findViewById(R.id.btnVooleOpen).performClick();
		// The open button's click only records an intent; the test builds the activity itself from
		// that intent.
		openScreen = Robolectric.buildActivity(OpenServiceActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		OpenServiceActivity open = openScreen.get();
		final ListView prices = (ListView) open.findViewById(R.id.list);
		// The screen is ready once both price rows have loaded.
		waitFor(() -> prices.getAdapter().getCount() == 2);
		return open;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailWithEpisodesPushedToTheTv() throws Exception {
		// Connects without logging in, unlike detailUnbought.
		link.connect();
		final VooleMediaDetailActivity detail = openSeries();
		final GridView episodes = (GridView) detail.findViewById(R.id.grid);
		waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 3);
		// a paid title on a device the service knows, whose service isn't bought: open it, or push the preview
		final View notBought = detail.findViewById(R.id.vBannerNotBuy);
		waitFor(() -> notBought.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.noSupportLayout).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnVoolePush1).getVisibility());

		// Selects the second episode. The push then sends it, so the TV must report episode "2".
		episodes.performItemClick(null, 1, 1);
		assertEquals("2", ((Segment) episodes.getAdapter().getItem(1)).getCollection());
		detail.findViewById(R.id.btnVoolePush1).performClick();
		waitFor(() -> "长安古事".equals(link.tv.getMediaName()));
		assertEquals("2", link.tv.getEpisode());
		// the discount answer comes last and sets the open button's look
		TvSteps.step(1000);
		Screens.png(detail, "VooleDetail");
	}

	@Test
	public void priceListOrderLeftUnpaidRecordsAndDetail() throws Exception {
		OpenServiceActivity open = openService(detailUnbought());
		ListView prices = (ListView) open.findViewById(R.id.list);
		// Inflates a fresh row for position 1 through the adapter, independent of what the list
		// has laid out.
		View year = prices.getAdapter().getView(1, null, prices);
		assertEquals("包年/240.0元", text(year, R.id.title));
		assertEquals("原价300元", text(year, R.id.zk_price));

		// The yearly row is selected first, so the order screen shows the 包年 name and its 240.0
		// price.
		prices.performItemClick(null, 1, 1);
		open.findViewById(R.id.order_btn).performClick();
		// peek rather than get, so the intent is not taken out of the queue here.
		waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
		final OrderSureActivity sure = TvLink.startedActivity(OrderSureActivity.class);
		assertEquals("优朋影视包年", text(sure.getWindow().getDecorView(), R.id.payName));
		assertEquals("240.0元", text(sure.getWindow().getDecorView(), R.id.payMoney));
		// Alipay: nothing comes back paid, so no success screen follows
		sure.findViewById(R.id.btn).performClick();
		TvSteps.step(2000);
		// Two seconds of steps after Alipay still leave no started activity, since nothing reports
		// the order paid.
		assertNull(shadowOf(sure).peekNextStartedActivity());
		// a Voole card is refused
		sure.findViewById(R.id.voolepay).performClick();
		sure.findViewById(R.id.btn).performClick();
		final VooleTimeCartActivity card = TvLink.startedActivity(VooleTimeCartActivity.class);
		((EditText) card.findViewById(R.id.et)).setText("123456789");
		card.findViewById(R.id.btn).performClick();
		waitFor(() -> "点卡密码无效".equals(ShadowToast.getTextOfLatestToast()));

		// the records list the order, unpaid
		open.getTBRightItem().performClick();
		final BuyRecordActivity records = TvLink.startedActivity(BuyRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The record row shows 300元, the original price from the list, though the order screen
		// showed 240.0元.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("优朋影视包年", text(row, R.id.name));
		assertEquals("300元", text(row, R.id.money));
		list.performItemClick(null, 0, 0);
		BuyRecordDetail detail = TvLink.startedActivity(BuyRecordDetail.class);
		final View page = detail.getWindow().getDecorView();
		// The unpaid status is the sign that the record detail has loaded; the empty value4 is
		// checked right after.
		waitFor(() -> "未支付".equals(text(page, R.id.value7)));
		assertEquals("StandIn TV", text(page, R.id.value2));
		assertEquals("", text(page, R.id.value4));
		assertEquals("7700016", text(page, R.id.value5));
	}

	@Test
	public void freeTrialOpened() throws Exception {
		OpenServiceActivity open = openService(detailUnbought());
		// not open yet: the row leads to the trial
		final View row = open.findViewById(R.id.freeLayout);
		// The click listener is attached only once the trial status arrives, so its presence marks
		// the row as ready.
		waitFor(() -> row.hasOnClickListeners());
		final View arrow = open.findViewById(R.id.free_arrow);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		row.performClick();
		final FreeTasteActivity free = TvLink.startedActivity(FreeTasteActivity.class);
		final Button button = (Button) free.findViewById(R.id.btn2);
		waitFor(() -> "立即开通".equals(button.getText().toString()));
		button.performClick();
		// The open button finishes the trial screen when it succeeds.
		waitFor(() -> free.isFinishing());
		// Robolectric does not hand results back by itself, so the trial's result code and intent
		// are fed to the open screen.
		shadowOf(open).receiveResult(free.getIntent(), shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
		final TextView state = (TextView) open.findViewById(R.id.free_text);
		waitFor(() -> "已开通".equals(state.getText().toString()));
		// Once the trial is open the row no longer leads anywhere, so its arrow goes.
		assertEquals(View.GONE, arrow.getVisibility());
	}

	@Test
	public void aPaidOrderShowsItsPeriod() throws Exception {
		// The detail is kept so it can be sent the refresh broadcast later.
		VooleMediaDetailActivity detail = detailUnbought();
		final OpenServiceActivity open = openService(detail);
		open.findViewById(R.id.order_btn).performClick();
		waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
		OrderSureActivity sure = TvLink.startedActivity(OrderSureActivity.class);
		// The order id comes from the serialized insertorderbean extra that the order screen was
		// started with.
		String orderid = ((InsertOrderBean) sure.getIntent().getSerializableExtra("insertorderbean")).getOrderid();
		// only the test, as the payment provider, pays it
		link.web.setOrderPaid(orderid, "支付宝");
		// The date twenty days ahead, as yyyy-MM-dd. Zero-padded dates compare as strings, so the
		// paid period must end later than that.
		String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 20L * 24 * 3600 * 1000));

		// Opened straight from the order id rather than through the records list.
		BuyRecordDetail record = Robolectric.buildActivity(BuyRecordDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), BuyRecordDetail.class).putExtra("orderid", orderid)).setup().get();
		final View page = record.getWindow().getDecorView();
		waitFor(() -> "支付宝".equals(text(page, R.id.value7)));
		assertTrue(text(page, R.id.value4).compareTo(end) > 0);
		// the detail, refreshed, shows the service's end
		detail.sendBroadcast(new Intent("voole_buy_success"));
		final View bought = detail.findViewById(R.id.vBannerBought);
		waitFor(() -> bought.getVisibility() == View.VISIBLE);
		// The detail's deadline must equal the end date on the paid record.
		assertEquals(text(page, R.id.value4), text(detail.getWindow().getDecorView(), R.id.tvDeadline));
	}

	@Test
	public void aTvWithoutTheServiceConnectedAgainKeepsItsNotice() throws Exception {
		// The default link is stopped before it is replaced, since tearDown stops only the current
		// one.
		link.stop();
		link = new TvLink("otherTV");
		// The connected device's id serves as the address passed to the service screen.
		String ip = link.connect().getId();
		// opened from the home screen's Voole entry
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts the service screen as the home entry does; the shadow of home records the intent.
		OpenServiceActivity.homeLauchActivity(home, "", ip, "StandIn TV", "");
		openScreen = Robolectric.buildActivity(OpenServiceActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final View noSupport = openScreen.get().findViewById(R.id.noSupportLayout);
		waitFor(() -> noSupport.getVisibility() == View.VISIBLE);
		// the TV connects again while the notice shows
		link.connect();
		// Steps after reconnecting, to show that the reconnect does not hide the notice.
		TvSteps.step(2000);
		assertEquals(View.VISIBLE, noSupport.getVisibility());
	}
}
