package com.zenlalio.coolshare.topbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

public final class ActivityUtils {

	private ActivityUtils() {
	}

	/**
	 * getBitmaps by ids array.
	 * 
	 * @param context
	 * @param ids
	 * 
	 * @return if not found, null will be returned; otherwise, an array of
	 *         Bitmap will be returned.
	 */
	public static Bitmap[] getBitmaps(Context context, int[] ids) {
		// Only non-negative ids are kept, in order, in the first validIds slots of filted. For
		// example, {5, -1, 7} decodes two bitmaps, for 5 and 7.
		int validIds = 0;
		int[] filted = null;
		Bitmap[] bitmaps = null;

		if (ids != null) {
			filted = new int[ids.length];

			for (int id : ids) {
				if (id >= 0) {
					filted[validIds] = id;
					validIds++;
				}
			}
		}

		// Null ids, an empty array or all-negative ids return null rather than an empty array.
		if (validIds > 0) {
			bitmaps = new Bitmap[validIds];

			for (int i = 0; i < validIds; i++) {
				// decodeResource gives null for a resource it cannot decode, so that entry is left
				// null.
				bitmaps[i] = BitmapFactory.decodeResource(
						context.getResources(), filted[i]);
			}
		}

		return bitmaps;
	}

	/**
	 * start an activity by filledIntentInfos.
	 * 
	 * @param ctx
	 * @param intentInfos
	 */
	public static void startActivity(Context ctx,
			IntentUtils.IntentInfos intentInfos) {
		Intent intent = null;

		if (intentInfos != null) {
			// A context already set on intentInfos wins; ctx only fills a missing one.
			if (intentInfos.getCtx() == null) {
				intentInfos.setCtx(ctx);
			}

			intent = intentInfos.getIntent();
			startActivity(ctx, intent);
		}
	}

	/**
	 * start an activity by activity's Class<? extends Activity>.
	 * 
	 * @param ctx
	 * @param to
	 * @param flags
	 * @param extras
	 */
	public static void startActivity(Context ctx,
			Class<? extends Activity> to, int flags, Map<String, Object> extras) {
		IntentUtils.IntentInfos intentInfos = new IntentUtils.IntentInfos();

		intentInfos.setClazz(to);
		intentInfos.setCtx(ctx);
		intentInfos.setFlags(flags);
		intentInfos.setExtras(extras);

		Intent intent = intentInfos.getIntent();

		startActivity(ctx, intent);
	}

	/**
	 * start an activity by intent.
	 * 
	 * @param ctx
	 * @param intent
	 */
	public static void startActivity(Context ctx, Intent intent) {
		// A null context or intent does nothing, and the caller gets no sign that no activity
		// started.
		if (ctx != null && intent != null) {
			ctx.startActivity(intent);
		}
	}

	/**
	 * start an activity for result by filledIntentInfos.
	 * 
	 * @param activity
	 * @param reqCode
	 * @param intentInfos
	 */
	public static void startActivityForResult(Activity activity, int reqCode,
			IntentUtils.IntentInfos intentInfos) {
		Intent intent = null;

		if (intentInfos != null) {
			// A context already set on intentInfos wins; the activity only fills a missing one.
			if (intentInfos.getCtx() == null) {
				intentInfos.setCtx(activity);
			}

			intent = intentInfos.getIntent();
			startActivityForResult(activity, reqCode, intent);
		}
	}

	/**
	 * start an activity for result by activity's
	 * Class<? extends Activity>.
	 * 
	 * @param activity
	 * @param reqCode
	 * @param to
	 * @param flags
	 * @param extras
	 */
	public static void startActivityForResult(Activity activity, int reqCode,
			Class<? extends Activity> to, int flags,
			Map<String, Object> extras) {
		IntentUtils.IntentInfos intentInfos = new IntentUtils.IntentInfos();

		intentInfos.setClazz(to);
		intentInfos.setCtx(activity);
		intentInfos.setFlags(flags);
		intentInfos.setExtras(extras);

		Intent intent = intentInfos.getIntent();

		startActivityForResult(activity, reqCode, intent);
	}

	/**
	 * start an activity for result by intent.
	 * 
	 * @param activity
	 * @param reqCode
	 * @param intent
	 */
	public static void startActivityForResult(Activity activity, int reqCode,
			Intent intent) {
		// A null activity or intent does nothing; reqCode is passed through unchanged.
		if (activity != null && intent != null) {
			activity.startActivityForResult(intent, reqCode);
		}
	}

}
