/*
 * Drives the profile screen reached from settings, with a fake server shared by the class whose
 * first Account row is read as teacher1. One test checks the shown fields and the nickname edit: a
 * nickname with @ is refused, and a plain one is saved and read back from the table. Another
 * writes a JPEG into the shadow media store, picks it on the avatar screen, confirms the upload
 * and hands the result back to the profile screen by hand. The third binds a new phone number
 * using the code the server stored in SmsCode.
 */
package com.valritia.productions.gardenworld.maas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.AppServer;
import com.valritia.productions.gardenworld.maas.ui.activity.AddHeadImgActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SetPhoneActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/** The profile: shown and saved, the avatar uploaded from the gallery, the phone bound by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@ClassRule
	public static AppServer app = new AppServer();

	private static PersonalInfoActivity profile() throws Exception {
		PersonalInfoActivity profile = Screens.open(Screens.settings(), R.id.myinfo);
		// A filled truename marks the profile answer as arrived; callers read the other fields
		// only after this.
		assertTrue(AppServer.await(() -> AppServer.text(profile, R.id.truename).length() > 0));
		return profile;
	}

	private static Map<String, Object> teacher1() {
		// Row 0 of Account is read as the account that Screens.settings signs in.
		return app.server.db.table("Account").get(0);
	}

	@Test
	public void profileShowsTheAccountAndSavesTheNewNickname() throws Exception {
		PersonalInfoActivity profile = profile();
		assertEquals("李芳 李老师 13800000001 更换手机 teacher1", AppServer.text(profile, R.id.truename) + " " + AppServer.text(profile, R.id.nickname) + " "
				+ AppServer.text(profile, R.id.phone) + " " + AppServer.text(profile, R.id.tvchangephone) + " " + AppServer.text(profile, R.id.no));
		profile.findViewById(R.id.btnEdit).performClick();
		// The nickname field must be enabled once Edit is tapped, before anything is typed.
		assertTrue(profile.findViewById(R.id.nickname).isEnabled());
		Screens.type(profile, R.id.nickname, "李老师@");
		profile.findViewById(R.id.btnSave).performClick();
		assertTrue(AppServer.toast("昵称信息错误，请重新填写！"));
		Screens.type(profile, R.id.nickname, "芳芳老师");
		profile.findViewById(R.id.btnSave).performClick();
		assertTrue(AppServer.toast("修改成功"));
		// The value is read from the server table, so this proves the save request rather than
		// just the screen text.
		assertEquals("芳芳老师", teacher1().get("nickname"));
	}

	@Test
	public void avatarPickedFromTheGalleryIsUploadedAndSet() throws Exception {
		ContentValues photo = new ContentValues(); // a photo in the device's gallery
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "head.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		// Inserting into the shadow media provider gives a row whose DATA column holds a file
		// path; the query reads that path back so real bytes can be written there.
		Cursor scanned = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		scanned.moveToFirst();
		File file = new File(scanned.getString(0));
		// mkdirs makes the parent folders, since FileOutputStream cannot create a file in a
		// missing folder.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// A 200 by 200 bitmap, compressed as JPEG at quality 90, gives a decodable image at
			// the gallery path.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PersonalInfoActivity profile = profile();
		AddHeadImgActivity head = Screens.open(profile, R.id.btnHead);
		head.findViewById(R.id.btnSetHead).performClick();
		// Tapping set before choosing a picture must give the selection error.
		assertTrue(AppServer.toast("选择图片出现问题，请重新选择"));
		GridView grid = (GridView) head.findViewById(R.id.gridView1);
		// Renders the first grid cell with no recycled view and clicks it to pick the inserted
		// photo.
		grid.getAdapter().getView(0, null, grid).performClick();
		// This wait is not asserted; the assertEquals below fails instead if no path ever appears.
		AppServer.await(() -> AppServer.text(head, R.id.tvSelectImgPath).length() > 0);
		assertEquals(file, new File(AppServer.text(head, R.id.tvSelectImgPath)));
		head.findViewById(R.id.btnSetHead).performClick();
		// The confirm button is taken from the latest dialog, the one the second tap opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(AppServer.toast("上传头像成功"));
		String img = (String) teacher1().get("img");
		// The img value stored on the account must be the key under which the server kept the
		// uploaded file.
		assertNotNull(app.server.files.get(img));
		assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
		// The result is delivered by hand through receiveResult, matched against Screens.last, the
		// intent that started the avatar screen.
		shadowOf(profile).receiveResult(Screens.last, Activity.RESULT_OK, shadowOf(head).getResultIntent());
		assertNotNull(((ImageView) profile.findViewById(R.id.imgHead)).getDrawable());
	}

	@Test
	public void phoneIsBoundWithTheCodeSentBySms() throws Exception {
		PersonalInfoActivity profile = profile();
		SetPhoneActivity phone = Screens.open(profile, R.id.layphone);
		// Confirm is tapped with no number, then a 5-digit one, then a valid one; each of the
		// first two must be refused before the next try.
		phone.findViewById(R.id.btnconfirm).performClick();
		assertTrue(AppServer.toast("请输入手机号"));
		Screens.type(phone, R.id.etphone, "12345");
		phone.findViewById(R.id.btnconfirm).performClick();
		assertTrue(AppServer.toast("手机号格式不正确"));
		Screens.type(phone, R.id.etphone, "13912345678");
		phone.findViewById(R.id.btnconfirm).performClick();
		// With a valid number a code is requested; tvresult is filled only once the server
		// answers.
		assertTrue(AppServer.await(() -> AppServer.text(phone, R.id.tvresult).length() > 0));
		assertEquals("验证码已发送至13912345678", AppServer.text(phone, R.id.tvresult));
		Screens.type(phone, R.id.etverification, "abc");
		phone.findViewById(R.id.btnconfirm).performClick();
		assertTrue(AppServer.toast("验证码错误，请重新输入"));
		// The code comes from row 0 of SmsCode, the row the request above created in this class's
		// server.
		Screens.type(phone, R.id.etverification, (String) app.server.db.table("SmsCode").get(0).get("code"));
		phone.findViewById(R.id.btnconfirm).performClick();
		assertTrue(AppServer.toast("更换成功"));
		assertEquals("13912345678", teacher1().get("phone"));
		// After the result arrives, the profile screen must show the new number.
		shadowOf(profile).receiveResult(Screens.last, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
		assertEquals("13912345678", AppServer.text(profile, R.id.phone));
	}
}
