package com.valritia.productions.gardenworld.gzqzys;

public final class R {
	/**
	 * Index constants and attribute id arrays for custom view styles.
	 */
	public static final class styleable {
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_centered}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_centered = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_fillColor}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_fillColor = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_pageColor}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_pageColor = 5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_radius}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_radius = 6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_snap}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_snap = 7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_strokeColor}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_strokeColor = 8;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_strokeWidth}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_strokeWidth = 3;
		/** Attributes that can be used with a SimpleExoPlayerView.
		@see #SimpleExoPlayerView_use_controller
		@see #SimpleExoPlayerView_use_texture_view
		*/
	public static final int[] SimpleExoPlayerView = {
		0x7f010000, 0x7f010001
	};
		/**
		 * <p>This symbol is the offset where the {@link #SimpleExoPlayerView_use_controller}
		 * attribute's value can be found in the {@link #SimpleExoPlayerView} array.
		 */
		public static final int SimpleExoPlayerView_use_controller = 0;
		/**
		 * <p>This symbol is the offset where the {@link #SimpleExoPlayerView_use_texture_view}
		 * attribute's value can be found in the {@link #SimpleExoPlayerView} array.
		 */
		public static final int SimpleExoPlayerView_use_texture_view = 1;
		/**
		 * Attributes that can be used with a AsyncImageView.
		 * @see #AsyncImageView_RCCornerRadius
		 * @see #AsyncImageView_RCDefDrawable
		 * @see #AsyncImageView_RCMask
		 * @see #AsyncImageView_RCMinShortSideSize
		 * @see #AsyncImageView_RCShape
		 */
		public static final int[] AsyncImageView={
				0x7F010002, 0x7F010003, 0x7F010004, 0x7F010005, 0x7F010006
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link #AsyncImageView_RCCornerRadius}
		 * attribute's value can be found in the
		 * {@link #AsyncImageView} array.
		 */
		public static final int AsyncImageView_RCCornerRadius=1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #AsyncImageView_RCDefDrawable}
		 * attribute's value can be found in the
		 * {@link #AsyncImageView} array.
		 */
		public static final int AsyncImageView_RCDefDrawable=4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #AsyncImageView_RCMask}
		 * attribute's value can be found in the
		 * {@link #AsyncImageView} array.
		 */
		public static final int AsyncImageView_RCMask=2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #AsyncImageView_RCMinShortSideSize}
		 * attribute's value can be found in the
		 * {@link #AsyncImageView} array.
		 */
		public static final int AsyncImageView_RCMinShortSideSize=0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #AsyncImageView_RCShape}
		 * attribute's value can be found in the
		 * {@link #AsyncImageView} array.
		 */
		public static final int AsyncImageView_RCShape=3;
		/**
		 * Attributes that can be used with a ButtonBarContainerTheme.
		 * @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
		 * @see #ButtonBarContainerTheme_metaButtonBarStyle
		 */
		public static final int[] ButtonBarContainerTheme={
				0x7F010008,0x7F010009
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link #ButtonBarContainerTheme_metaButtonBarButtonStyle}
		 * attribute's value can be found in the
		 * {@link #ButtonBarContainerTheme} array.
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #ButtonBarContainerTheme_metaButtonBarStyle}
		 * attribute's value can be found in the
		 * {@link #ButtonBarContainerTheme} array.
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_android_background}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_android_background=1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link #CirclePageIndicator_android_orientation}
		 * attribute's value can be found in the
		 * {@link #CirclePageIndicator} array.
		 */
		public static final int CirclePageIndicator_android_orientation=0;
		/**
		 * Attributes that can be used with a InputView.
		 * @see #InputView_RCStyle
		 */
		public static final int[] InputView={
				0x7F010007
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link #InputView_RCStyle}
		 * attribute's value can be found in the
		 * {@link #InputView} array.
		 */
		public static final int InputView_RCStyle=0;
		/**
		 * Attributes that can be used with a ViewPagerIndicator.
		 * @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
		 */
		public static final int[] ViewPagerIndicator={
				0x7F01000A
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link #ViewPagerIndicator_vpiCirclePageIndicatorStyle}
		 * attribute's value can be found in the
		 * {@link #ViewPagerIndicator} array.
		 */
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
		/**
		 * Attributes that can be used with a CirclePageIndicator.
		 * @see #CirclePageIndicator_android_background
		 * @see #CirclePageIndicator_android_orientation
		 * @see #CirclePageIndicator_centered
		 * @see #CirclePageIndicator_fillColor
		 * @see #CirclePageIndicator_pageColor
		 * @see #CirclePageIndicator_radius
		 * @see #CirclePageIndicator_snap
		 * @see #CirclePageIndicator_strokeColor
		 * @see #CirclePageIndicator_strokeWidth
		 */
		public static final int[] CirclePageIndicator={
				0x010100C4, 0x010100D4, 0x7F01000B, 0x7F01000D, 0x7F01000F,
				0x7F010010, 0x7F010011, 0x7F010012, 0x7F010013
		};

		public static final int TitleIndicator_clipPadding=1;
		public static final int TitleIndicator_footerColor=6;
		public static final int TitleIndicator_footerLineHeight=5;
		public static final int TitleIndicator_footerTriangleHeight=7;

		public static final int TitleIndicator_textColor2=2;
		public static final int TitleIndicator_textSizeNormal=3;
		public static final int TitleIndicator_textSizeSelected=4;
		public static final int TitleIndicator_titlePadding=0;

		/**
		 * Attributes that can be used with a TitleIndicator.
		 * @see #TitleIndicator_clipPadding
		 * @see #TitleIndicator_footerColor
		 * @see #TitleIndicator_footerLineHeight
		 * @see #TitleIndicator_footerTriangleHeight
		 * @see #TitleIndicator_textColor2
		 * @see #TitleIndicator_textSizeNormal
		 * @see #TitleIndicator_textSizeSelected
		 * @see #TitleIndicator_titlePadding
		 */
		public static final int[] TitleIndicator={
				0x7F010014, 0x7F010015, 0x7F010016, 0x7F010017, 0x7F010018,
				0x7F010019, 0x7F01001A, 0x7F01001B
		};
	}
}
