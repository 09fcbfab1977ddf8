/*
 * Builds two lookup tables of resource descriptors: one array pairing drawable resources with a
 * format constant and, for some entries, wrap-mode and filter constants, and one array pairing
 * string resources with a typeface, colors and a trailing integer. Both builders create a new
 * array and new entry objects on every call, so callers never share entries between calls. The
 * only state kept across calls is the four static typefaces, which buildStringTextureList loads
 * from the activity's assets on first use and reuses afterwards. findTextureById depends on
 * buildTextureList and searches a freshly built table for one matching id.
 */
package com.gallalia.camera2.resources;

import android.app.Activity;
import android.graphics.Typeface;

import com.gallalia.camera2.R;

/**
 * Static-only holder with no instance state; the sole static fields are the typeface cache below,
 * filled by buildStringTextureList and never reset.
 */
public class TextureList {
	
	/**
	 * Null until the first buildStringTextureList call loads the regular font file; after that it
	 * keeps the loaded typeface for the life of the class, whatever activity later calls pass in.
	 */
	private static Typeface DEFAULT_FONT = null;
	/**
	 * Loaded from the bold font file on first use and also reused as the value of the semibold and
	 * mono fields, so this one typeface object backs three of the four fields.
	 */
	private static Typeface BOLD_FONT = null;
	/**
	 * Never loaded from its own file: buildStringTextureList points it at the bold typeface, so
	 * semibold entries render with the same typeface object as bold entries.
	 */
	private static Typeface SEMIBOLD_FONT = null;
	/**
	 * Like the semibold field, only ever assigned the bold typeface, so entries that pass it share
	 * that typeface.
	 */
	private static Typeface MONO_FONT = null;
	
	/**
	 * Returns the first entry of the texture table whose getId() equals id, or null when none
	 * does. The table is not cached, so each lookup costs a full build of every entry plus a
	 * linear scan; callers that look up many ids may prefer to build the table once with
	 * buildTextureList and search it themselves.
	 */
	public static Texture findTextureById(int id)
	{
		// A new array and new Texture objects are made on every call, so the entry returned is
		// never the same instance as one a caller got from an earlier lookup or from
		// buildTextureList.
		Texture [] textureList = buildTextureList();
		// Scans in array order and stops at the first hit, so if two entries ever report the same
		// id, the one earlier in the initializer below wins and the later one can never be found
		// through this method.
		for (Texture texture : textureList)
			if (texture.getId() == id)
				return texture;
		
		// Reached when no entry matches, including for any id that was never added to the table;
		// callers must handle a null result.
		return null;
	}

	/**
	 * Creates the full texture table afresh on each call. Entry order follows the initializer
	 * exactly and is the order findTextureById searches in; adding a resource here is all that is
	 * needed for that lookup to find it.
	 */
	public static Texture[] buildTextureList()
	{
		// Entries use three constructor shapes: resource plus format; resource, format and a wrap
		// constant, either WRAP_MODE_REPEAT or WRAP_CLAMP_TO_EDGE; and, for the vertical-noise
		// entry only, a fourth FILTER_NEAREST argument. Formats used are LUMINANCE,
		// LUMINANCE_ALPHA, RGB, RGBA and RGBA_QUADRANTS, and the choice must match how the entry's
		// image is meant to be read, since the constructor is given it as is. The leading block is
		// noise, mask and pattern images, most of them with repeat wrap; the rest are interface
		// images such as buttons, sliders, panels, toasts and checkboxes, none of which pass a
		// wrap or filter argument.
		Texture [] textureList = {
				
				new Texture(R.drawable.texture_paper,			Texture.FORMAT_LUMINANCE),
				new Texture(R.drawable.texture_lines,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_verticalnoise,	Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT, Texture.FILTER_NEAREST),
				new Texture(R.drawable.texture_verticalnoise2,	Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_noise1,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_noise2,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_noise3,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_noise4,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_flare,			Texture.FORMAT_LUMINANCE),
				new Texture(R.drawable.texture_vintageblob1,	Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_vintageblob2,	Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_matrixstrip01_r,	Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_circlemask,		Texture.FORMAT_LUMINANCE),
				new Texture(R.drawable.texture_hblur_mask,		Texture.FORMAT_LUMINANCE),
				new Texture(R.drawable.texture_brush,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_canvas1,			Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_feltpen,			Texture.FORMAT_RGBA_QUADRANTS),
				new Texture(R.drawable.texture_strokes1024,		Texture.FORMAT_RGBA_QUADRANTS,	Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_strokessharp1024,Texture.FORMAT_RGBA_QUADRANTS,	Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_vignettemask,	Texture.FORMAT_LUMINANCE,		Texture.WRAP_CLAMP_TO_EDGE),
				new Texture(R.drawable.texture_filmgrain_spots,	Texture.FORMAT_LUMINANCE,		Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_font,			Texture.FORMAT_LUMINANCE,		Texture.WRAP_CLAMP_TO_EDGE),
				new Texture(R.drawable.texture_lensflare1,		Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_scratches1,		Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				new Texture(R.drawable.texture_negscratches,		Texture.FORMAT_RGB,				Texture.WRAP_MODE_REPEAT),
				
				new Texture(R.drawable.slider_zoom_background,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.slider_zoom_marker_full,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.slider_seek_bar_left,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_seek_bar_center,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_seek_marker,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_seek_background_left,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.slider_seek_background_right,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.slider_seek_background_center,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_switch_camera,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_menu,				Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_parameters,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_settings,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_thumbnail,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_camera,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_video,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_video_aspect_16_9,Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_video_aspect_4_3,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_aspect_16_9,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_aspect_4_3,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_video_active,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_video_blink,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_video_paused,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_flash_off,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_flash_on,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_flash_auto,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_flash_torch,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_flash_red_eye,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_focus_infinity,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_focus_auto,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_focus_tap,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_picture,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_picture_active,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_premium_rosette,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_reset_parameters,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_reset,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_background_blue,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_background_green,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_background_orange,Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_background_grey,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_background_gallery,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_import,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_save_originals,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_picture_folder,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_video_folder,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_save_location,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_zoom,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_software_zoom,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_blur_disabled,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_blur_circular,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_frame_disabled,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_frame_thin,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_frame_thick,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_empty,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_orange,			Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_delete,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_yes,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_no,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_share,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_about,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_hardware_encoder,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_field_background_left,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_field_background_right,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_field_background_center,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_slider_background_center,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_slider_background_left,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_slider_background_right,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_slider_bar_left,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.settings_slider_bar_center,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.settings_slider_bar_right,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.settings_connecting_circle,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_wheel_left,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.settings_wheel_right,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_save,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_pause,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_pause_active,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_exposure,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.sony_cap_camera2,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.button_awb,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_cloudy,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_daylight,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_fluorescent,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_incandescent,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_shade,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_twilight,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_timer_off,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_timer2,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_timer5,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_timer10,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_timer20,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_timer30,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.icon_timer_on,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.icon_timer_off,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_auto,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_hjr,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_100,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_200,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_400,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_800,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.button_iso_1600,			Texture.FORMAT_LUMINANCE_ALPHA),
				
				
				new Texture(R.drawable.effect_gradient,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.effect_gradient_premium,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.effect_bar,					Texture.FORMAT_RGBA),
				new Texture(R.drawable.effect_bar_big_screen,					Texture.FORMAT_RGBA),
				new Texture(R.drawable.effect_bar_gradient_top,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.effect_bar_gradient_bottom,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.effect_bar_disabled_overlay,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.effect_bar_arrow_left,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.effect_bar_arrow_right,		Texture.FORMAT_LUMINANCE_ALPHA),
				
				new Texture(R.drawable.parameter_panel_top,			Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.parameter_panel_center,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.parameter_panel_bottom,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.options_menu_arrow_left,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.options_menu_arrow_right,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.options_menu_background,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.frame_corner,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.setting_title,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.texture_overlay_play_video,	Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.toast_background_left,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.toast_background_center,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.toast_background_right,		Texture.FORMAT_LUMINANCE_ALPHA),

				new Texture(R.drawable.right_bar,				Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.effect_shadow,			Texture.FORMAT_LUMINANCE_ALPHA),

				new Texture(R.drawable.slider_background,			Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_marker,				Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_bar_left,				Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_bar_right,				Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_bar_center,			Texture.FORMAT_RGB),
				new Texture(R.drawable.slider_exposure_marker,		Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_exposure_background,	Texture.FORMAT_RGBA),
				new Texture(R.drawable.slider_exposure_bar,			Texture.FORMAT_RGBA),

				new Texture(R.drawable.checkbox_off,		Texture.FORMAT_LUMINANCE_ALPHA),
				new Texture(R.drawable.checkbox_on,			Texture.FORMAT_LUMINANCE_ALPHA),

				new Texture(R.drawable.autofocus_moving,					Texture.FORMAT_RGBA),
				new Texture(R.drawable.autofocus_success,					Texture.FORMAT_RGBA),
				new Texture(R.drawable.autofocus_failure,					Texture.FORMAT_RGBA),

		};
		
		// Hands the caller the new array directly; since it is rebuilt per call, changes a caller
		// makes to it do not affect later calls.
		return textureList;
	}
	
	/**
	 * Builds the text-entry table, first making sure the cached typefaces exist. The activity is
	 * only used to reach its assets, and only while a typeface field is still null, so after the
	 * first successful call the argument's assets are no longer read. Entries use three
	 * constructor shapes: string, typeface and color; the same plus one integer (1, 2 or 3 here);
	 * or string, typeface, two colors and an integer, used by the three entries that follow the
	 * sketch entries.
	 */
	public static StringTexture[] buildStringTextureList(Activity activity)
	{
		// As a Java int the hex literal 0xffffffff is -1; read as an Android ARGB color int it is
		// alpha 0xff with all channels at 0xff, that is opaque white, while the 0xff000000 used by
		// the first group of entries is opaque black.
		final int DEFAULT_COLOR = 0xffffffff;
		
		// Lazy load guarded by a null check, so the asset is opened only on the first call. If
		// loading throws, the field stays null and the next call tries again.
		if (DEFAULT_FONT == null)
			DEFAULT_FONT = Typeface.createFromAsset(activity.getAssets(), "fonts/open_sans_regular.ttf");
		// Must run before the two aliasing steps below, because they copy this field; if it were
		// still null at that point they would copy null, and the later entries would be built with
		// a null typeface for that call.
		if (BOLD_FONT == null)
			BOLD_FONT = Typeface.createFromAsset(activity.getAssets(), "fonts/open_sans_bold.ttf");
		// Assigned from the bold field instead of a separate font file, so after this line both
		// fields refer to the same object; the null guard keeps an existing value on later calls.
		if (SEMIBOLD_FONT == null)
			SEMIBOLD_FONT = BOLD_FONT;
		// Same aliasing as the semibold field: the monospaced entries further down receive the
		// bold typeface.
		if (MONO_FONT == null)
			MONO_FONT = BOLD_FONT;
		
		// The initializer reads the four typeface fields as it evaluates each entry, which is why
		// all the lazy loading above has to finish first. Groups in order: black bold category
		// labels with integer 1; white semibold effect names with 3, three of them taking a second
		// color; mono-typeface names with 3; white bold parameter names with no integer; settings
		// labels, focus modes, digits and colons, and the confirmation text with 2; messages and
		// hints with no integer; and white-balance modes with 2. Unlike the texture table, nothing
		// here looks entries up by id, so whatever reads this array depends only on its contents
		// and order.
		StringTexture [] textureList = {

				new StringTexture(R.string.text_original_family,	BOLD_FONT,		0xff000000,	1) ,

				new StringTexture(R.string.text_experimental,	BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_lomo,			BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_old_movie,		BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_cartoon,		BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_art,			BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_sci_fi,			BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_computer,		BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_sketch,			BOLD_FONT,		0xff000000,	1) ,
				
				new StringTexture(R.string.text_vintage,		BOLD_FONT,		0xff000000,	1) ,
				new StringTexture(R.string.text_mono,			BOLD_FONT,		0xff000000,	1) ,
				
				
				new StringTexture(R.string.text_original_effect,SEMIBOLD_FONT,	DEFAULT_COLOR,	3) ,
				
				
		new StringTexture(R.string.text_movie1,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_movie2,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_movie3,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_movie4,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_movie5,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_movie6,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo1,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo2,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo3,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo4,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo5,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo6,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo7,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_lomo8,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_mono1,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_mono2,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_mono3,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_mono4,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_redscale,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_vintage1,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_vintage2,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_vintage3,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_vintage4,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_vintage5,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_vintage6,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_comic,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_dark_novel,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_ruscha,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_dots,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_halftone_comic,		SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_waterchroma,		SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_art1,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_marker,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_hope,				SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_sketch1,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_sketch2,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		new StringTexture(R.string.text_sketch3,			SEMIBOLD_FONT,	DEFAULT_COLOR,	3),
		
		new StringTexture(R.string.text_green_rain,			SEMIBOLD_FONT,	0xff00c800 ,	0xffffffff,	3),
		new StringTexture(R.string.text_glow,				SEMIBOLD_FONT,	0xff00ffff,		0xffffffff,	3),
		new StringTexture(R.string.text_distress,			SEMIBOLD_FONT,	0xffff0000,		0xffffffff,	3),
		

		
		
		
				new StringTexture(R.string.text_monochrome,			MONO_FONT,		DEFAULT_COLOR,	3) ,
				new StringTexture(R.string.text_cga,				MONO_FONT,		DEFAULT_COLOR,	3) ,
				new StringTexture(R.string.text_ega,				MONO_FONT,		DEFAULT_COLOR,	3) ,
				new StringTexture(R.string.text_vga,				MONO_FONT,		DEFAULT_COLOR,	3) ,
				new StringTexture(R.string.text_ascii,				MONO_FONT,		DEFAULT_COLOR,	3) ,
				new StringTexture(R.string.text_game_guy,			MONO_FONT,		DEFAULT_COLOR,	3) ,
				new StringTexture(R.string.text_old_console,		MONO_FONT,		DEFAULT_COLOR,	3) ,
				
				new StringTexture(R.string.text_gamma,				BOLD_FONT,		DEFAULT_COLOR) ,
				
				new StringTexture(R.string.text_brightness,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_contrast,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_coloring,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_tone,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_edges,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_quantization,		BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_smoothness,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_saturation,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_color,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_blur,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_size,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_animation,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_noise,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_distortion,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_flicking,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_vignette,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_filmgrain,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_bleaching,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_VHScorruption,		BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_resolution,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_polarization,		BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_palette,			BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_dither,				BOLD_FONT,		DEFAULT_COLOR) ,
				new StringTexture(R.string.text_light,				BOLD_FONT,		DEFAULT_COLOR) ,

				new StringTexture(R.string.text_video_res_360p,		BOLD_FONT,		DEFAULT_COLOR, 2) ,
				new StringTexture(R.string.text_video_res_480p,		BOLD_FONT,		DEFAULT_COLOR, 2) ,
				new StringTexture(R.string.text_video_res_720p,		BOLD_FONT,		DEFAULT_COLOR, 2) ,
				new StringTexture(R.string.text_video_res_1080p,	BOLD_FONT,		DEFAULT_COLOR, 2) ,

		new StringTexture(R.string.text_zoom,					BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_geotagging,				BOLD_FONT,		DEFAULT_COLOR, 2) ,
				new StringTexture(R.string.text_video_resolution,	BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_save_originals,			BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_force_zoom,				BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_hardware_encoder,		BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_picture_folder,			BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_video_folder,			BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_picture_aspect,			BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_video_aspect,			BOLD_FONT,		DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_about,					BOLD_FONT,		DEFAULT_COLOR, 2) ,
		
		new StringTexture(R.string.text_focus_mode_infinity,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_focus_mode_auto,		DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_focus_mode_tap,			DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		
		
		
		
		
		new StringTexture(R.string.text_0,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_1,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_2,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_3,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_4,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_5,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_6,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_7,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_8,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_9,						SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_colon,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_0_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_1_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_2_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_3_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_4_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_5_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_6_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_7_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_8_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_9_big,					SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_colon_big,				SEMIBOLD_FONT,	DEFAULT_COLOR, 2) ,
		
		new StringTexture(R.string.text_confirmation,			DEFAULT_FONT,	DEFAULT_COLOR, 2) ,


		new StringTexture(R.string.text_could_not_save_file,	DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_video_too_short,		DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_quit_message,			DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_unsupported_format,		DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_already_processed,		DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_hint_blur,				DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_hint_effect_swipe,		DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_hint_force_zoom,		DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_hint_save_originals,	DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_hint_show_parameters,	DEFAULT_FONT,	DEFAULT_COLOR) ,
		new StringTexture(R.string.text_hint_hide_parameters,	DEFAULT_FONT,	DEFAULT_COLOR) ,

		new StringTexture(R.string.text_white_balance_mode_auto,DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_cloudy_daylight,	DEFAULT_FONT, DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_daylight,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_fluorescent,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_incandescent,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_shade,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_twilight,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		new StringTexture(R.string.text_white_balance_mode_warm_fluorescent,	DEFAULT_FONT,	DEFAULT_COLOR, 2) ,
		};
		
		// Returns a new array of new StringTexture objects on every call, though the typeface
		// objects inside them are the shared cached ones, so a change to one of those typefaces
		// would be seen by entries from every call.
		return textureList;
	}
	
	
}
