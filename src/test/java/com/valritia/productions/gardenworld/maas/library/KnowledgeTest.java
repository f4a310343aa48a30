/*
 * Drives the parenting-knowledge screens end to end against the AppServer rule's backend. The home
 * screen's resource tab leads to the category grid, a category to its article list, and an article
 * to its reader, whose layNewmail button steps to the next article. The second test searches by
 * keyword and then by label. Both tests share one AppServer for the class, so read counts in the
 * Information table carry over from one test to the other; readnum reads them back from the server
 * rows.
 */
package com.valritia.productions.gardenworld.maas.library;

import static com.valritia.productions.gardenworld.maas.ui.AppServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInfomationActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInfomationContentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.KnowledgeSearchListActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.KnowledgesearchActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Parenting knowledge (育儿知识): categories, a category's articles, reading them one after another, sharing, label search. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * One server serves the whole class, so rows changed by one test are what the other test sees.
	 */
	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void articlesOfACategoryAreReadOneAfterAnotherAndCounted() throws Exception {
		HealthInformationFragment cates = knowledge();
		assertEquals("育儿知识", text(cates, R.id.tvTitle));
		GridView grid = (GridView) cates.findViewById(R.id.informa_cate);
		// Screens.count gives -1 while the grid has no adapter, so this waits for the category
		// load and its two results together.
		assertTrue(AppServer.await(() -> Screens.count(grid) == 2));
		assertEquals("健康护理", AppServer.text(AppServer.row(grid, 0), R.id.cate_name));
		shadowOf(grid).performItemClick(0);
		HealthInfomationActivity articles = AppServer.started(cates, HealthInfomationActivity.class);
		ListView list = (ListView) articles.findViewById(R.id.list_consult);
		assertTrue(AppServer.await(() -> Screens.count(list) == 4)); // header, 2 articles, footer
		// Row 0 is the list's header, so the two articles sit at rows 1 and 2.
		assertEquals("宝宝发烧怎么办", AppServer.text(AppServer.row(list, 1), R.id.topic_name));
		assertEquals("怎样让孩子睡个好觉", AppServer.text(AppServer.row(list, 2), R.id.topic_name));

		int read2 = readnum("in2"); // the search test may have read it
		shadowOf(list).performItemClick(1);
		HealthInfomationContentActivity read = AppServer.started(articles, HealthInfomationContentActivity.class);
		assertTrue(AppServer.await(() -> "宝宝发烧怎么办".equals(text(read, R.id.inform_title))));
		assertEquals("先量体温，多喝水，超过38.5度及时就医。", text(read, R.id.inform_content));
		// The first article is checked as an absolute count because the search test never opens
		// it, so this single read takes it to 6.
		assertTrue(AppServer.await(() -> readnum("in1") == 6));
		read.findViewById(R.id.layShare).performClick(); // the ShareSDK stand-in opens nothing
		// In the reader, layNewmail moves to the next article of the list the reader was opened
		// from.
		read.findViewById(R.id.layNewmail).performClick();
		assertTrue(AppServer.await(() -> "怎样让孩子睡个好觉".equals(text(read, R.id.inform_title))));
		assertEquals("睡前一小时关掉屏幕，讲一个故事。", text(read, R.id.inform_content));
		// in2 must rise by exactly one over the baseline taken before the tap: for example, 3
		// before the tap gives 4 here.
		assertTrue(AppServer.await(() -> readnum("in2") == read2 + 1));
		read.findViewById(R.id.layNewmail).performClick();
		// A second step past the last article stays on that article and only toasts.
		assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keywordWithoutArticlesIsToldAndLabelSearchFindsTheArticle() throws Exception {
		HealthInformationFragment cates = knowledge();
		KnowledgesearchActivity search = Screens.tap(cates, R.id.layNewmail, KnowledgesearchActivity.class);
		GridView labels = (GridView) search.findViewById(R.id.gvSearchLabel);
		assertTrue(AppServer.await(() -> Screens.count(labels) == 2));
		TextView keyword = (TextView) search.findViewById(R.id.atvSearch);
		keyword.setText("感冒");
		Screens.tap(search, R.id.layNewmail, KnowledgeSearchListActivity.class);
		// A keyword with no match still opens the result screen, which reports the empty result in
		// a toast.
		assertTrue(AppServer.await(() -> "满足条件的结果不存在".equals(ShadowToast.getTextOfLatestToast())));
		keyword.setText("");
		// populateItems builds the grid's item views, so the item click below has a view to pass
		// to the listener.
		shadowOf(labels).populateItems();
		shadowOf(labels).performItemClick(1); // 睡眠
		KnowledgeSearchListActivity found = Screens.tap(search, R.id.layNewmail, KnowledgeSearchListActivity.class);
		ListView list = (ListView) found.findViewById(R.id.list_consult);
		// The count is header, the one article with that label, and footer.
		assertTrue(AppServer.await(() -> Screens.count(list) == 3));
		assertEquals("怎样让孩子睡个好觉", AppServer.text(AppServer.row(list, 1), R.id.topic_name));
		shadowOf(list).performItemClick(1);
		HealthInfomationContentActivity read = AppServer.started(found, HealthInfomationContentActivity.class);
		assertTrue(AppServer.await(() -> "怎样让孩子睡个好觉".equals(text(read, R.id.inform_title))));
		read.findViewById(R.id.layNewmail).performClick();
		// The search result holds a single article, so stepping on from it reaches the end at
		// once.
		assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());
	}

	/** 育儿知识 on the home screen's resource tab. */
	private static HealthInformationFragment knowledge() throws Exception {
		MainActivity main = AppServer.home();
		((RadioButton) main.findViewById(R.id.rb1)).setChecked(true);
		// Checking rb1 posts the tab switch to the main looper, and idling runs it so the tab's
		// views are in place before lay_ye is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return Screens.tap(main, R.id.lay_ye, HealthInformationFragment.class);
	}

	private static int readnum(String article) {
		// String.valueOf before parseInt accepts the count whether the row stores it as a number
		// or as a string; get(0) throws if no row has that id.
		return Integer.parseInt(String.valueOf(app.rows("Information", "id", article).get(0).get("readnum")));
	}
}
