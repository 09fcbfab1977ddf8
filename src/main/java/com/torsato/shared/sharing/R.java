package com.torsato.shared.sharing;

/**
 * Ids of the app resources this package uses; the same numbers as com.gallalia.camera2.R.
 */
public final class R
{
	public static final class drawable
	{
		public static final int icon_apps = 2130837602;
		public static final int icon_facebook = 2130837603;
		public static final int icon_failure = 2130837604;
		public static final int icon_google_drive = 2130837605;
		public static final int icon_success = 2130837606;
		public static final int icon_twitter = 2130837609;
		public static final int icon_upload = 2130837610;
		public static final int icon_youtube = 2130837611;
	}
	public static final class string
	{
		public static final int app_share_dialog_message = 2131034113;
		public static final int app_share_dialog_never_again = 2131034114;
		public static final int intent_sharer_dialog_title = 2131034125;
		public static final int share_app_subtitle = 2131034121;
		public static final int share_dialog_caption = 2131034116;
		public static final int share_dialog_default_app_caption = 2131034119;
		public static final int share_dialog_default_image_caption = 2131034117;
		public static final int share_image_email_title = 2131034123;
		public static final int share_link = 2131034134;
		public static final int share_video_email_title = 2131034124;
		public static final int upload_facebook = 2131034127;
		public static final int upload_google_drive = 2131034130;
		public static final int upload_notification_completed = 2131034131;
		public static final int upload_notification_failed = 2131034132;
		public static final int upload_twitter = 2131034128;
		public static final int upload_youtube = 2131034129;
	}
}
