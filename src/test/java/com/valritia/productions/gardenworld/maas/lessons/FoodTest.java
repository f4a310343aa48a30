/*
 * Covers the food screens in two flows against the AppServer backend. The first picks two
 * catalogue dishes for lunch, checks the ParentReminder row and the photo viewer's URL list, then
 * deletes one dish and checks that the viewer now opens the other dish's photo. The second adds a
 * recipe with a type and a photo, checks its FoodSimpleCookBook row, and finds it again by
 * searching in the dish picker. Screens are opened with Ui.open from their parent, and
 * asynchronous results are polled with AppServer.await.
 */
package com.valritia.productions.gardenworld.maas.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;


import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodAddActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodBookActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodDeatailAddActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodDetailActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewTwo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The day's menu (dishes from the catalogue, deleting one) and a new recipe in the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	@ClassRule
	public static AppServer app = new AppServer();

	@Test
	public void catalogueDishesJoinTheDaysMenuAndOneIsDeleted() throws Exception {
		FoodBookActivity book = Ui.open(AppServer.home(), R.id.ivPh, FoodBookActivity.class);
		FoodDetailActivity menu = Ui.open(book, R.id.foodDetail, FoodDetailActivity.class);
		FoodDeatailAddActivity add = Ui.open(menu, R.id.mail_new, FoodDeatailAddActivity.class);
		GridView dishes = (GridView) add.findViewById(R.id.gridviewItem);
		assertTrue(AppServer.await(() -> dishes.getAdapter().getCount() == 2)); // 主食
		// Confirming with no dish selected raises a prompt.
		add.findViewById(R.id.txtSure).performClick();
		assertTrue(AppServer.toast("请先选菜"));
		// layNewmail runs the name search, as the second test shows; with an empty search box it
		// prompts instead.
		add.findViewById(R.id.layNewmail).performClick();
		assertTrue(AppServer.toast("请先输入菜名"));
		// The meal is picked from a dialog list; the lunch choice decides that the dishes land in
		// gvLunch below.
		add.findViewById(R.id.layFoodType1).performClick();
		Ui.pick("午餐");
		assertEquals("米饭", AppServer.text(AppServer.row(dishes, 0), R.id.txtName));
		// Both dishes are selected, and confirming then finishes the picker.
		AppServer.row(dishes, 0).findViewById(R.id.layGridviewItem).performClick();
		AppServer.row(dishes, 1).findViewById(R.id.layGridviewItem).performClick();
		add.findViewById(R.id.txtSure).performClick();
		assertTrue(AppServer.await(add::isFinishing));
		// Saving the menu also writes a ParentReminder row with func_id 1005; it is awaited
		// because it is written asynchronously.
		assertTrue(AppServer.await(() -> app.server.db.table("ParentReminder").stream().anyMatch(r -> "1005".equals(r.get("func_id")))));
		Ui.returnTo(menu, add);
		GridView lunch = (GridView) menu.findViewById(R.id.gvLunch);
		assertTrue(AppServer.await(() -> lunch.getAdapter().getCount() == 2));
		assertEquals("米饭", AppServer.text(AppServer.row(lunch, 0), R.id.tvFood));
		AppServer.row(lunch, 0).findViewById(R.id.imgHead).performClick();
		// The viewer gets every lunch dish photo, two here, not only the tapped one.
		assertEquals(2, AppServer.started(menu, ShowImageViewTwo.class).getIntent().getStringArrayListExtra("lsUrl").size());
		// After confirmation, the delete icon removes the dish from both the grid and
		// FoodSimpleFood.
		AppServer.row(lunch, 0).findViewById(R.id.delete_img).performClick();
		Ui.confirm();
		assertTrue(AppServer.toast("删除成功"));
		assertEquals(1, lunch.getAdapter().getCount());
		assertEquals(1, app.server.db.table("FoodSimpleFood").size());
		AppServer.row(lunch, 0).findViewById(R.id.imgHead).performClick(); // 鸡蛋面's photo, not the deleted 米饭's
		Intent photo = AppServer.started(menu, ShowImageViewTwo.class).getIntent();
		// The URL at the passed index must belong to the remaining dish; a list or index left over
		// from before the delete would point at the deleted one.
		assertTrue(photo.getStringArrayListExtra("lsUrl").get(photo.getIntExtra("index", -1)).endsWith("cookbook/fb2.jpg"));
	}

	@Test
	public void aNewRecipeWithItsPhotoIsOfferedForTheMenu() throws Exception {
		MainActivity main = AppServer.home();
		FoodBookActivity book = Ui.open(main, R.id.ivPh, FoodBookActivity.class);
		FoodAddActivity form = Ui.open(book, R.id.foodEdit, FoodAddActivity.class);
		// An empty form is rejected on the name first, and after the name is filled, on the type.
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("菜名不许为空"));
		((EditText) form.findViewById(R.id.etContent)).setText("紫菜汤");
		form.findViewById(R.id.btnOk).performClick();
		assertTrue(AppServer.toast("请选择菜谱类型！"));
		// The click is retried inside await until the latest dialog is an AlertDialog, so the test
		// waits until the type picker can open.
		assertTrue(AppServer.await(() -> {
			form.findViewById(R.id.layFoodType).performClick();
			return ShadowDialog.getLatestDialog() instanceof AlertDialog;
		}));
		Ui.pick("汤类");
		Ui.addPhoto(form);
		form.findViewById(R.id.btnOk).performClick();
		// The form finishes after a successful add, and the success toast is checked once it has.
		assertTrue(AppServer.await(form::isFinishing));
		assertTrue(AppServer.toast("添加成功"));
		// cbc_name holds the chosen type's name, and img holds the uploaded photo's path.
		Map<String, Object> recipe = app.server.db.table("FoodSimpleCookBook").stream().filter(r -> "紫菜汤".equals(r.get("name"))).findFirst().get();
		assertEquals("汤类", recipe.get("cbc_name"));
		assertTrue(String.valueOf(recipe.get("img")).endsWith(".jpg"));

		FoodDetailActivity menu = Ui.open(book, R.id.foodDetail, FoodDetailActivity.class);
		FoodDeatailAddActivity add = Ui.open(menu, R.id.mail_new, FoodDeatailAddActivity.class);
		GridView dishes = (GridView) add.findViewById(R.id.gridviewItem);
		// Before searching, the picker shows two dishes.
		assertTrue(AppServer.await(() -> dishes.getAdapter().getCount() == 2));
		((EditText) add.findViewById(R.id.atvSearch)).setText("紫菜");
		add.findViewById(R.id.layNewmail).performClick();
		// A partial name narrows the grid to the new recipe alone.
		assertTrue(AppServer.await(() -> dishes.getAdapter().getCount() == 1));
		assertEquals("紫菜汤", AppServer.text(AppServer.row(dishes, 0), R.id.txtName));
	}
}
