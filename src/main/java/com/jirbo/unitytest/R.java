package com.jirbo.unitytest;

public final class R {

	public static final class attr {
		public static final int adSize = 0x7f010021;
		public static final int adSizes = 0x7f010022;
		public static final int adUnitId = 0x7f010023;
		public static final int circleCrop=0x7f010122;
		public static final int imageAspectRatio=0x7f010121;
		public static final int imageAspectRatioAdjust=0x7f010120;
	}

	public static final class id {
		public static final int adjust_height = 0x7f0b0038;
		public static final int adjust_width = 0x7f0b0039;
		public static final int none = 0x7f0b0014;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f090016;
	}

	public static final class string {
		public static final int common_google_play_services_unknown_issue = 0x7f050032;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 0x7f080157;
	}

	public static final class styleable {
		public static final int[] AdsAttrs = { 0x7f010021, 0x7f010022, 0x7f010023 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = { 0x7f010120, 0x7f010121, 0x7f010122 };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}

}
