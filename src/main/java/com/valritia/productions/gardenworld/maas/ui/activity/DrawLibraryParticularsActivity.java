/*
 * Shows the details of one book, passed in the intent extra "DrawLibraryDetailOtherInfo": its
 * name, borrow time and cover image, followed by a note block, an image list, or both. Which parts
 * appear depends on whether the note is empty and whether the resource list has entries. Images
 * load with Glide from PssUrlConstants.DOWNLOAD_IMG plus a file name, and white is shown while
 * loading and on error.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherInfo;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherPalInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;

public class DrawLibraryParticularsActivity extends BaseActivity {

	private TextView tvTitle, inform_title, inform_updateTime,
			inform_content;
	private DrawLibraryDetailOtherInfo book;
	private ImageView content_imgs;
	private LinearLayout text_note;
	private UnSlideListView UnSlideListView;
	private Button btnOk;
	public DrawLibraryParticularsActivity() {
		super(R.layout.activity_drawlibraryparticulars);
	}

	/**
	 * Closes this screen.
	 */
	public void onBackBtn(View v) {
		this.finish();
	}

	@Override
	protected void initViews() {
		book = (DrawLibraryDetailOtherInfo) getIntent().getSerializableExtra(
				"DrawLibraryDetailOtherInfo");
		// The book has to be read first, because initview fills the title, time and cover from it.
		initview();
		// Note and images: both shown. Empty note with images: list only, note hidden. Note
		// without images: note only. Empty note and no images: neither view is changed here.
		if (!"".equals(book.getNote()) && book.getResource().size() > 0) {
			inform_content.setText(book.getNote());
			
			UnSlideListView.setVisibility(View.VISIBLE);
			text_note.setVisibility(View.VISIBLE);
			UnSlideListView.setAdapter(new CommonAdapter<DrawLibraryDetailOtherPalInfo>(
					this, book.getResource(),
					R.layout.item_drawlibraryparticulars) {

				@Override
				public void convert(ViewHolder holder,
						DrawLibraryDetailOtherPalInfo t) {
					// The same image view is then also loaded through Glide from the download URL.
					holder.setImagereurlNoCrile(R.id.img, t.getFile());
					ImageView img=(ImageView) holder.getView(R.id.img);
					Glide.with(DrawLibraryParticularsActivity.this)
					.load(PssUrlConstants.DOWNLOAD_IMG+t.getFile())
					.placeholder(R.color.white).error(R.color.white).into(img);
				}
			});
		} else if ("".equals(book.getNote()) && book.getResource().size() > 0) {
			System.out.println(book);
			text_note.setVisibility(View.GONE);
			UnSlideListView.setVisibility(View.VISIBLE);
			UnSlideListView
					.setAdapter(new CommonAdapter<DrawLibraryDetailOtherPalInfo>(
							this, book.getResource(),
							R.layout.item_drawlibraryparticulars) {

						@Override
						public void convert(ViewHolder holder,
								DrawLibraryDetailOtherPalInfo t) {
							ImageView img=(ImageView) holder.getView(R.id.img);
							Glide.with(DrawLibraryParticularsActivity.this)
							.load(PssUrlConstants.DOWNLOAD_IMG+t.getFile())
							.placeholder(R.color.white).error(R.color.white).into(img);
						}
					});
		} else if (!"".equals(book.getNote())) {
			inform_content.setText(book.getNote());
			text_note.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvents() {

	}

	public void initview() {
		btnOk=(Button) findViewById(R.id.btnOk);
		// INVISIBLE hides the button but keeps its space in the layout.
		btnOk.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("绘本详情");
		inform_title = (TextView) findViewById(R.id.inform_title);
		inform_title.setText(book.getName());
		inform_updateTime = (TextView) findViewById(R.id.inform_updateTime);
		inform_updateTime.setText(book.getBorrowtime());
		content_imgs = (ImageView) findViewById(R.id.content_imgs);
		Glide.with(this)
		.load(PssUrlConstants.DOWNLOAD_IMG+book.getImg())
		.placeholder(R.color.white).error(R.color.white).into(content_imgs);
		inform_content = (TextView) findViewById(R.id.inform_content);
		text_note = (LinearLayout) findViewById(R.id.text_note);
		// The field shares its name with its type, so in this class that name refers to the field.
		UnSlideListView=(UnSlideListView) findViewById(R.id.UnSlideListView);
	}

}
